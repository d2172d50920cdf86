// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookActivity): the screen that LoginManager and
// AppInviteDialog start for a result. It signs in one fixed local test user (TEST_USER_ID) and
// grants the requested permissions; the token handed back is "fb-test-token-<userId>". An app
// invite is "sent" and reported completed. Back before it completes gives RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class FacebookActivity extends Activity {
    private static final String TAG = "FacebookActivity";
    public static final String TEST_USER_ID = "100000000000001";
    public static final String TOKEN_PREFIX = "fb-test-token-";

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_EXPIRES = "com.facebook.expires";
    public static final String EXTRA_INVITE = "com.facebook.app_invite";
    public static final String EXTRA_RESULT = "com.facebook.result";

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setResult(RESULT_CANCELED);
        // The user's answer comes after the screen is shown.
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
        Intent data = new Intent();
        if (ACTION_APP_INVITE.equals(getIntent().getAction())) {
            Bundle invite = getIntent().getBundleExtra(EXTRA_INVITE);
            Log.d(TAG, "app invite sent by " + TEST_USER_ID + ": " + invite);
            Bundle result = new Bundle();
            result.putBoolean("didComplete", true);
            data.putExtra(EXTRA_RESULT, result);
        } else {
            ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            Log.d(TAG, "user " + TEST_USER_ID + " signed in, granted " + permissions);
            data.putExtra(EXTRA_TOKEN, TOKEN_PREFIX + TEST_USER_ID);
            data.putExtra(EXTRA_USER_ID, TEST_USER_ID);
            data.putExtra(EXTRA_PERMISSIONS, permissions);
            data.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + AccessToken.LIFETIME_MILLIS);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
