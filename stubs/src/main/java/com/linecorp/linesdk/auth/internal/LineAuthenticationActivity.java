// Stand-in for the LINE SDK v4 login screen (com.linecorp.linesdk.auth.internal.LineAuthenticationActivity):
// it logs in one fixed local test user (TEST_USER_ID) to the channel and hands back RESULT_OK with
// the access token "line-test-token-<userId>". Back before it completes: RESULT_CANCELED with a
// CANCEL result; no channel id: an INTERNAL_ERROR result.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineAuthenticationActivity extends Activity {
    public static final String TEST_USER_ID = "U00000000000000000000000000000001";
    public static final String TOKEN_PREFIX = "line-test-token-";
    public static final String EXTRA_CHANNEL_ID = "com.linecorp.linesdk.CHANNEL_ID";
    public static final String EXTRA_RESPONSE_CODE = "com.linecorp.linesdk.RESPONSE_CODE";
    public static final String EXTRA_ACCESS_TOKEN = "com.linecorp.linesdk.ACCESS_TOKEN";
    public static final String EXTRA_ERROR = "com.linecorp.linesdk.ERROR";

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.CANCEL.name()));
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
        String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId == null || channelId.isEmpty()) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.INTERNAL_ERROR.name())
                    .putExtra(EXTRA_ERROR, "channel id is missing"));
        } else {
            Log.d("LineAuthentication", TEST_USER_ID + " logged in to channel " + channelId);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.SUCCESS.name())
                    .putExtra(EXTRA_ACCESS_TOKEN, TOKEN_PREFIX + TEST_USER_ID));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
