// Stand-in for Google's BaseGameUtils sample module (com.google.example.games.basegameutils,
// play-games samples; not a published artifact): resolveConnectionFailure starts the failure's
// resolution for a result, or shows the fallback message in a dialog when there is none.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
    /**
     * @return true when a resolution was started (its result comes back under aRequestCode)
     */
    public static boolean resolveConnectionFailure(Activity aActivity, GoogleApiClient aClient,
                                                   ConnectionResult aResult, int aRequestCode,
                                                   String aFallbackErrorMessage) {
        if (aResult.hasResolution()) {
            try {
                aResult.startResolutionForResult(aActivity, aRequestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was cancelled before it was sent: try to connect again.
                aClient.connect();
                return false;
            }
        }
        new AlertDialog.Builder(aActivity).setMessage(aFallbackErrorMessage)
                .setNeutralButton(android.R.string.ok, null).create().show();
        return false;
    }
}
