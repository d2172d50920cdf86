// Stand-in for the LINE SDK v4 (com.linecorp.linesdk.auth.LineLoginApi): the login Intent opens
// LineAuthenticationActivity; its result Intent is read back into a LineLoginResult.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

/**
 * Builds the login intent and reads its result; its activity here logs in a fixed test user
 * locally, where LINE's SDK signs in via LINE's app or browser.
 */
public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context aContext, String aChannelId) {
        return new Intent(aContext, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, aChannelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent aIntent) {
        if (aIntent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("Callback intent is null"));
        }
        String code = aIntent.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE);
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("No login result"));
        }
        String token = aIntent.getStringExtra(LineAuthenticationActivity.EXTRA_ACCESS_TOKEN);
        String error = aIntent.getStringExtra(LineAuthenticationActivity.EXTRA_ERROR);
        return new LineLoginResult(LineApiResponseCode.valueOf(code),
                token == null ? null : new LineCredential(new LineAccessToken(token)),
                error == null ? LineApiError.DEFAULT : new LineApiError(error));
    }
}
