// Stand-in for the Facebook SDK 4.x (com.facebook.login.LoginManager): a login starts FacebookActivity
// for a result; the result, passed back through the CallbackManager, makes the current AccessToken
// and reaches the registered callback (RESULT_CANCELED: onCancel).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager aCallbackManager, final FacebookCallback<LoginResult> aCallback) {
        ((CallbackManagerImpl) aCallbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, aCallback);
                    }
                });
    }

    /**
     * Unlike the SDK, which throws FacebookException when a publish permission is asked for here
     * or a read permission in logInWithPublishPermissions, this stub checks nothing and both
     * methods start the same login.
     */
    public void logInWithReadPermissions(Activity aActivity, Collection<String> aPermissions) {
        logIn(aActivity, aPermissions);
    }

    public void logInWithPublishPermissions(Activity aActivity, Collection<String> aPermissions) {
        logIn(aActivity, aPermissions);
    }

    private void logIn(Activity aActivity, Collection<String> aPermissions) {
        Intent intent = new Intent(aActivity, FacebookActivity.class).setAction(FacebookActivity.ACTION_LOGIN);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(aPermissions));
        aActivity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * Clears only the current access token, while the SDK's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    boolean onActivityResult(int aResultCode, Intent aData, FacebookCallback<LoginResult> aCallback) {
        if (aResultCode == Activity.RESULT_CANCELED) {
            aCallback.onCancel();
            return true;
        }
        String token = aData == null ? null : aData.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        if (aResultCode != Activity.RESULT_OK || token == null) {
            aCallback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            return true;
        }
        ArrayList<String> permissions = aData.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token, aData.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                permissions == null ? new ArrayList<String>() : permissions,
                aData.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0));
        AccessToken.setCurrentAccessToken(accessToken);
        aCallback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
