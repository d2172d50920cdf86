// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.LGCoreLiteAPI): init needs an app id;
// login logs in one fixed local test user (LineAuthenticationActivity.TEST_USER_ID, token
// "line-test-token-<userId>") and answers the listener on the main thread, unless the test has set
// sUserCancelsLogin (the user backs out: CANCEL). isAuthValid is true once this instance is logged in.
package com.linecorp.lgcorelite;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public class LGCoreLiteAPI {
    /** The user's answer to the next login screens: true backs out. */
    public static volatile boolean sUserCancelsLogin;

    private final String mAppId;
    private final LGCoreLiteListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LGInitState mInitState = LGInitState.UNKNOWN;
    private String mAccessToken;

    LGCoreLiteAPI(String aAppId, String aLogLevel, String aPhase, LGCoreLiteListener aListener) {
        mAppId = aAppId;
        mListener = aListener;
        Log.d("LGCoreLite", "instance for " + aAppId + " (log " + aLogLevel + ", phase " + aPhase + ")");
    }

    public LGInitState init() {
        mInitState = mAppId == null || mAppId.isEmpty() ? LGInitState.UNKNOWN : LGInitState.SUCCESS;
        return mInitState;
    }

    public void login(Activity aActivity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInitState != LGInitState.SUCCESS) {
                    mListener.onLoginResult(LGLoginState.FAIL, null, new LGErrorResponse(LGLoginState.FAIL.getCode(), "not initialized"));
                } else if (sUserCancelsLogin) {
                    mListener.onLoginResult(LGLoginState.CANCEL, new LGLoginData(null),
                            new LGErrorResponse(LGLoginState.CANCEL.getCode(), "login canceled"));
                } else {
                    mAccessToken = LineAuthenticationActivity.TOKEN_PREFIX + LineAuthenticationActivity.TEST_USER_ID;
                    mListener.onLoginResult(LGLoginState.SUCCESS, new LGLoginData(mAccessToken),
                            new LGErrorResponse(LGCoreLiteError.NONE.getCode(), ""));
                }
            }
        });
    }

    public void isAuthValid(final LGCoreLiteSocialGraphListener aListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean valid = mAccessToken != null;
                aListener.onIsAuthValidAsyncComplete(LGCoreLiteError.NONE.getCode(), valid ? "valid" : "not logged in", valid);
            }
        });
    }
}
