// Part of the Google Play services stand-in (not a Play services API): the device's side of Play
// services. It is "installed" when the package com.google.android.gms is, at a version of at least
// GOOGLE_PLAY_SERVICES_VERSION_CODE. The device holds one fixed local test account (TEST_ACCOUNT);
// which APIs it is signed in to is kept in the app's preferences, set by SignInHubActivity and
// cleared by a sign-out.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Collection;

public final class PlayServicesOnDevice {
    public static final String PACKAGE = "com.google.android.gms";
    public static final String TEST_ACCOUNT = "test.player@gmail.com";
    public static final String TEST_DISPLAY_NAME = "Test Player";
    private static final String PREFS = "com.google.android.gms.standin.signin";

    private PlayServicesOnDevice() {
    }

    /** @return ConnectionResult.SUCCESS, SERVICE_MISSING or SERVICE_VERSION_UPDATE_REQUIRED */
    public static int availability(Context aContext) {
        try {
            long version = aContext.getPackageManager().getPackageInfo(PACKAGE, 0).getLongVersionCode();
            return version >= GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE
                    ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** @return the account signed in to aApi, or null */
    public static String signedInAccount(Context aContext, String aApi) {
        return prefs(aContext).getString(aApi, null);
    }

    public static void signIn(Context aContext, String aAccount, Collection<String> aApis) {
        SharedPreferences.Editor editor = prefs(aContext).edit();
        for (String api : aApis) {
            editor.putString(api, aAccount);
        }
        editor.apply();
    }

    public static void signOut(Context aContext, String aApi) {
        prefs(aContext).edit().remove(aApi).apply();
    }

    private static SharedPreferences prefs(Context aContext) {
        return aContext.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
