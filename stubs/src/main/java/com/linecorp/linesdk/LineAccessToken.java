// Stand-in for the LINE SDK v4 (com.linecorp.linesdk.LineAccessToken).
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String mAccessToken;

    public LineAccessToken(String aAccessToken) {
        mAccessToken = aAccessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
