// Stand-in for the LINE SDK v4 (com.linecorp.linesdk.auth.LineLoginResult).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

/**
 * Unlike the SDK's result, this one has no isSuccess and no user profile.
 */
public class LineLoginResult {
    private final LineApiResponseCode mResponseCode;
    private final LineCredential mLineCredential;
    private final LineApiError mErrorData;

    public LineLoginResult(LineApiResponseCode aResponseCode, LineCredential aLineCredential, LineApiError aErrorData) {
        mResponseCode = aResponseCode;
        mLineCredential = aLineCredential;
        mErrorData = aErrorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
