// Stand-in for Facebook AccountKit (com.facebook.accountkit.ui.AccountKitActivity): the phone/email
// login screen. It verifies one fixed local test user (TEST_EMAIL or TEST_PHONE, by login type) and
// hands back the authorization code "ak-test-code-<email or phone>" under
// "account_kit_log_in_result". Back before it completes hands back a cancelled result.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String TEST_PHONE = "+620000000001";
    public static final String TEST_EMAIL = "test.user@example.com";
    public static final String CODE_PREFIX = "ak-test-code-";
    private static final String KEY_CONFIGURATION = "com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION";
    private static final String KEY_RESULT = "account_kit_log_in_result";

    public enum ResponseType {
        CODE
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(KEY_RESULT, new AccountKitLoginResult(null, null, true)));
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
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(KEY_CONFIGURATION);
        AccountKitLoginResult result;
        if (configuration == null) {
            result = new AccountKitLoginResult(null, "missing AccountKitConfiguration", false);
        } else {
            String identity = configuration.mLoginType == LoginType.EMAIL ? TEST_EMAIL : TEST_PHONE;
            result = new AccountKitLoginResult(CODE_PREFIX + identity, null, false);
        }
        setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT, result));
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
