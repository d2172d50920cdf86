// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): why a
// GoogleApiClient could not connect, with the resolution (a PendingIntent) when the user can fix it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Defines six of the library's error codes, without others such as NETWORK_ERROR, and has no
 * isSuccess().
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int API_UNAVAILABLE = 16;

    private final int mErrorCode;
    private final PendingIntent mResolution;
    private final String mErrorMessage;

    public ConnectionResult(int aErrorCode, PendingIntent aResolution, String aErrorMessage) {
        mErrorCode = aErrorCode;
        mResolution = aResolution;
        mErrorMessage = aErrorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public PendingIntent getResolution() {
        return mResolution;
    }

    public void startResolutionForResult(Activity aActivity, int aRequestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            aActivity.startIntentSenderForResult(mResolution.getIntentSender(), aRequestCode, null, 0, 0, 0);
        }
    }
}
