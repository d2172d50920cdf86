// Stand-in for the MoEngage Android SDK's PushGCMReceiverHook (com.moe.pushlibrary, GCM-era SDK):
// what MoEngage's push receiver does with a GCM broadcast. A registration, or a message sent from
// MoEngage (its "push_from" is "moengage"), goes to the push handler (PushManager.getPushHandler);
// anything else is left to the app. Returns whether MoEngage took the intent.
package com.moe.pushlibrary;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.moengage.push.PushManager;
import com.moengage.push.PushMessageListener;

public class PushGCMReceiverHook {
    private PushGCMReceiverHook() {
    }

    public static boolean onReceiveHook(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        boolean registration = "com.google.android.c2dm.intent.REGISTRATION".equals(action);
        boolean moePush = "com.google.android.c2dm.intent.RECEIVE".equals(action)
                && PushMessageListener.isFromMoEngagePlatform(intent.getExtras());
        if (!registration && !moePush) {
            return false;
        }
        PushManager.PushHandler handler = PushManager.getInstance(context).getPushHandler();
        if (handler == null) {
            Log.e(MoEHelper.TAG, "PushGCMReceiverHook: no push handler");
            return false;
        }
        handler.handleGCMPayload(context, intent);
        return true;
    }
}
