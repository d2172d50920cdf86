// Stand-in for the LINE SDK v4 (com.linecorp.linesdk.LineApiError): DEFAULT when there is no error.
package com.linecorp.linesdk;

public class LineApiError {
    public static final LineApiError DEFAULT = new LineApiError(null);

    private final String mMessage;

    public LineApiError(String aMessage) {
        mMessage = aMessage;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + mMessage + "'}";
    }
}
