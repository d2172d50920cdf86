// Stand-in for the Facebook SDK 4.x (com.facebook.share.widget.AppInviteDialog): shows the invite in
// FacebookActivity for a result (request code from registerCallback, else the SDK's app-invite
// code); RESULT_OK reaches onSuccess with the dialog's result data, RESULT_CANCELED onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private final Activity mActivity;
    private int mRequestCode = CallbackManagerImpl.APP_INVITE_REQUEST_CODE;

    public AppInviteDialog(Activity aActivity) {
        mActivity = aActivity;
    }

    public static final class Result {
        private final Bundle mData;

        Result(Bundle aData) {
            mData = aData;
        }

        public Bundle getData() {
            return mData;
        }
    }

    /** The web dialog can be shown once the SDK is initialised. */
    public static boolean canShow() {
        // Only initialisation is checked here; the SDK's canShow instead asks whether the native
        // dialog or its web fallback is available.
        return FacebookSdk.isInitialized();
    }

    public static void show(Activity aActivity, AppInviteContent aContent) {
        new AppInviteDialog(aActivity).show(aContent);
    }

    /**
     * A manager that is not a CallbackManagerImpl fails with ClassCastException here, where the
     * SDK throws FacebookException.
     */
    public void registerCallback(CallbackManager aCallbackManager, final FacebookCallback<Result> aCallback,
                                 int aRequestCode) {
        mRequestCode = aRequestCode;
        ((CallbackManagerImpl) aCallbackManager).registerCallback(aRequestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                Bundle result = data == null ? null : data.getBundleExtra(FacebookActivity.EXTRA_RESULT);
                if (resultCode == Activity.RESULT_CANCELED) {
                    aCallback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && result != null) {
                    aCallback.onSuccess(new Result(result));
                } else {
                    aCallback.onError(new FacebookException("App invite dialog gave no result"));
                }
                return true;
            }
        });
    }

    public void show(AppInviteContent aContent) {
        Intent intent = new Intent(mActivity, FacebookActivity.class).setAction(FacebookActivity.ACTION_APP_INVITE);
        intent.putExtra(FacebookActivity.EXTRA_INVITE, aContent.toBundle());
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
