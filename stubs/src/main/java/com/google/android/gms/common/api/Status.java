// Stand-in for Google Play services (com.google.android.gms.common.api.Status): a status code
// (success when <= 0), its message and, when the user can act, a resolution PendingIntent.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Has no getResolution(), isCanceled() or isInterrupted(), which the library's Status offers.
 */
public final class Status implements Result {
    private final int mStatusCode;
    private final String mStatusMessage;
    private final PendingIntent mResolution;

    public Status(int aStatusCode) {
        this(aStatusCode, null, null);
    }

    public Status(int aStatusCode, String aStatusMessage, PendingIntent aResolution) {
        mStatusCode = aStatusCode;
        mStatusMessage = aStatusMessage;
        mResolution = aResolution;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    public boolean isSuccess() {
        return mStatusCode <= CommonStatusCodes.SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity aActivity, int aRequestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            aActivity.startIntentSenderForResult(mResolution.getIntentSender(), aRequestCode, null, 0, 0, 0);
        }
    }
}
