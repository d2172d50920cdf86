// Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthUtil): hands out an
// OAuth token for an account on the device. The only account is the fixed local test account
// (PlayServicesOnDevice.TEST_ACCOUNT), and the token is "gp-test-token-<account>" whatever the
// scope. Another account: GoogleAuthException("BadUsername"); no Play services: IOException.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.PlayServicesOnDevice;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String TOKEN_PREFIX = "gp-test-token-";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context aContext, String aAccountName, String aScope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (PlayServicesOnDevice.availability(aContext) != ConnectionResult.SUCCESS) {
            throw new IOException("Google Play services is not available");
        }
        if (!PlayServicesOnDevice.TEST_ACCOUNT.equals(aAccountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        Log.d("GoogleAuthUtil", "token for " + aAccountName + " (" + aScope + ")");
        return TOKEN_PREFIX + aAccountName;
    }
}
