// Stand-in for the MoEngage Android SDK's PushManager (com.moengage.push, GCM-era SDK): holds the
// push handler (the GCM module's com.moengage.push.gcm.PushHandlerImpl, loaded by name as MoEngage
// does, so the SDK works without it) and the message listener, and keeps the app's push token
// (refreshToken saves it through ConfigurationProvider and marks the device registered).
package com.moengage.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.config.ConfigurationProvider;

public class PushManager {
    private static final String PUSH_HANDLER_CLASS = "com.moengage.push.gcm.PushHandlerImpl";

    private static PushManager sInstance;

    private PushHandler mPushHandler;
    private PushMessageListener mMessageListener = new PushMessageListener();

    /** What a push module (GCM here) provides to MoEngage. */
    public interface PushHandler {
        String registerForGCM(Context context);

        void handleGCMPayload(Context context, android.content.Intent intent);

        void handleGCMPayload(Context context, android.os.Bundle extras);

        String registerForPushToken(Context context);

        void handlePushPayload(Context context, android.os.Bundle extras);

        void handlePushPayload(Context context, android.content.Intent intent);

        void deleteGCMToken(Context context, String senderId);
    }

    private PushManager() {
        try {
            mPushHandler = (PushHandler) Class.forName(PUSH_HANDLER_CLASS).newInstance();
        } catch (Exception e) {
            Log.e(MoEHelper.TAG, "PushManager: no push handler " + PUSH_HANDLER_CLASS + ": " + e);
        }
    }

    public static synchronized PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    /** null when the push module is not in the app. */
    public PushHandler getPushHandler() {
        return mPushHandler;
    }

    public PushMessageListener getMessageListener() {
        return mMessageListener;
    }

    public void setMessageListener(PushMessageListener listener) {
        mMessageListener = listener != null ? listener : new PushMessageListener();
    }

    /** Keeps a new push token; an empty one is ignored. */
    public void refreshToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            Log.d(MoEHelper.TAG, "PushManager: refreshToken ignored an empty token");
            return;
        }
        ConfigurationProvider config = ConfigurationProvider.getInstance();
        if (!token.equals(config.getGCMToken(context))) {
            Log.d(MoEHelper.TAG, "PushManager: new push token " + token);
            config.setGCMToken(context, token);
        }
        config.setDeviceRegistered(context, true);
    }
}
