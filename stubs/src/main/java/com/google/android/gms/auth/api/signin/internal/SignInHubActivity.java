// Stand-in for Google Play services' sign-in screens (com.google.android.gms.auth.api.signin.internal
// .SignInHubActivity), reached through the resolutions of GoogleApiClient and the Credentials API.
// Sign-in: the device's fixed local test account (PlayServicesOnDevice.TEST_ACCOUNT) is signed in
// to the asked APIs and RESULT_OK comes back with "authAccount". Credential picker: the user picks
// the most recently saved credential (Credential.EXTRA_KEY). Back before it completes gives
// RESULT_CANCELED and signs in nothing.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.internal.PlayServicesOnDevice;

import java.util.ArrayList;

/**
 * Shows no screen: onCreate posts complete() to the main looper, so the result is set and the
 * activity finishes on the next turn with no user input, where Play services shows an account
 * chooser or consent screen.
 */
public class SignInHubActivity extends Activity {
    private static final String TAG = "SignInHubActivity";
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    private static final String ACTION_PICK_CREDENTIAL = "com.google.android.gms.auth.PICK_CREDENTIAL";
    private static final String EXTRA_APIS = "com.google.android.gms.auth.APIS";
    private static final String EXTRA_SCOPES = "com.google.android.gms.auth.SCOPES";
    private static final String EXTRA_CREDENTIALS = "com.google.android.gms.auth.CREDENTIALS";

    public static Intent newSignInIntent(Context aContext, ArrayList<String> aApis, ArrayList<String> aScopes) {
        return new Intent(aContext, SignInHubActivity.class).setAction(ACTION_SIGN_IN)
                .putStringArrayListExtra(EXTRA_APIS, aApis).putStringArrayListExtra(EXTRA_SCOPES, aScopes);
    }

    public static Intent newPickCredentialIntent(Context aContext, ArrayList<Credential> aCredentials) {
        return new Intent(aContext, SignInHubActivity.class).setAction(ACTION_PICK_CREDENTIAL)
                .putParcelableArrayListExtra(EXTRA_CREDENTIALS, aCredentials);
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setResult(RESULT_CANCELED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
    }

    private void complete() {
        if (isFinishing()) {
            return;
        }
        if (ACTION_PICK_CREDENTIAL.equals(getIntent().getAction())) {
            ArrayList<Credential> credentials = getIntent().getParcelableArrayListExtra(EXTRA_CREDENTIALS);
            if (credentials != null && !credentials.isEmpty()) {
                setResult(RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, credentials.get(credentials.size() - 1)));
            }
        } else {
            ArrayList<String> apis = getIntent().getStringArrayListExtra(EXTRA_APIS);
            PlayServicesOnDevice.signIn(this, PlayServicesOnDevice.TEST_ACCOUNT, apis);
            // The scopes are only logged; nothing asks the user to grant them.
            Log.d(TAG, PlayServicesOnDevice.TEST_ACCOUNT + " signed in to " + apis + ", scopes "
                    + getIntent().getStringArrayListExtra(EXTRA_SCOPES));
            setResult(RESULT_OK, new Intent().putExtra("authAccount", PlayServicesOnDevice.TEST_ACCOUNT));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
