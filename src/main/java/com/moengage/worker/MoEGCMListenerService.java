/*
 * Receives GCM messages through GcmListenerService, logs their extras when debug is enabled, and
 * then either refreshes the token or forwards the payload to PushHandlerImpl.
 */
package com.moengage.worker;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.push.PushManager;
import com.moengage.push.gcm.PushHandlerImpl;

public class MoEGCMListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle extras) {
        if(null == extras)
        {
            return;
        }
        if (MoEHelperUtils.isDebugEnabled()) {
            String message = extras.getString("message");
            Log.d(MoEHelper.TAG, "MoEGCMListenerService:From: " + from);
            Log.d(MoEHelper.TAG, "MoEGCMListenerService:Message: " + message);
            MoEHelperUtils.dumpIntentExtras(extras);
        }
        // A message carrying "registration_id" is treated as a token update and sent to
        // PushManager.refreshToken. All other messages go to payload handling.
        if (extras.containsKey("registration_id")) {
            String token = extras.getString("registration_id");
            PushManager.getInstance(getApplicationContext()).refreshToken(getApplicationContext(), token);
        } else {
            // GcmListenerService calls onMessageReceived off the main thread, so the Bundle
            // overload passes the extras directly to the message listener.
            PushHandlerImpl pushHandlerImpl = new PushHandlerImpl();
            pushHandlerImpl.handleGCMPayload(getApplicationContext(),extras);
        }
    }
}
