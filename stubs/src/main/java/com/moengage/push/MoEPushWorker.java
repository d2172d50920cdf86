// Stand-in for the MoEngage Android SDK's MoEPushWorker (com.moengage.push, GCM-era SDK): the
// IntentService that does MoEngage's push work off the main thread. MOE_REG_REFRESH asks the push
// handler for a new token, "registration_id" is kept as the token, any other payload goes to the
// message listener. A wakeful start's wake lock is released at the end.
package com.moengage.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;

public class MoEPushWorker extends IntentService {
    public static final String EXTRA_REG_REFRESH = "MOE_REG_REFRESH";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    public MoEPushWorker() {
        super("MoEPushWorker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Context context = getApplicationContext();
            PushManager pushManager = PushManager.getInstance(context);
            Bundle extras = intent.getExtras();
            if (intent.getBooleanExtra(EXTRA_REG_REFRESH, false)) {
                PushManager.PushHandler handler = pushManager.getPushHandler();
                if (handler != null) {
                    handler.registerForPushToken(context);
                } else {
                    Log.e(MoEHelper.TAG, "MoEPushWorker: no push handler to register with");
                }
            } else if (intent.hasExtra(EXTRA_REGISTRATION_ID)) {
                pushManager.refreshToken(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
            } else if (extras != null && !extras.isEmpty()) {
                pushManager.getMessageListener().onMessagereceived(context, extras);
            }
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
