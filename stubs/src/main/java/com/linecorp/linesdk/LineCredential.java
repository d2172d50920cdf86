// Stand-in for the LINE SDK v4 (com.linecorp.linesdk.LineCredential).
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken mAccessToken;

    public LineCredential(LineAccessToken aAccessToken) {
        mAccessToken = aAccessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}
