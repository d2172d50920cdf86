// Stand-in for Google Cloud Messaging's GcmListenerService (play-services-gcm,
// com.google.android.gms.gcm): the app service that receives downstream messages. GcmReceiver (or a
// test) starts it with a "com.google.android.c2dm.intent.RECEIVE" intent; the message is handed to
// onMessageReceived(from, data) on a background thread, as GCM does, without the "from" and
// "message_type" keys. Tests may also call onMessageReceived directly.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public abstract class GcmListenerService extends Service {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Called for each data message; "from" is the sender id or topic. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                    String from = data.getString("from");
                    String type = data.getString("message_type");
                    data.remove("from");
                    data.remove("message_type");
                    if (type == null || "gcm".equals(type)) {
                        onMessageReceived(from, data);
                    } else {
                        Log.d("GcmListenerService", "ignored message type " + type);
                    }
                } finally {
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                    stopSelf(startId);
                }
            }
        }, "GcmListenerService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
