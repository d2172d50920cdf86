// Stand-in for Google Play services Smart Lock (com.google.android.gms.auth.api.credentials.CredentialRequestResult).
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Here a final class; Play services declares an interface.
 */
public final class CredentialRequestResult implements Result {
    private final Status mStatus;
    private final Credential mCredential;

    CredentialRequestResult(Status aStatus, Credential aCredential) {
        mStatus = aStatus;
        mCredential = aCredential;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public Credential getCredential() {
        return mCredential;
    }
}
