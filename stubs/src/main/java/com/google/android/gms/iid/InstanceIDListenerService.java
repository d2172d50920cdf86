// Stand-in for Google Play services InstanceIDListenerService (play-services-iid,
// com.google.android.gms.iid): the service Play services starts with action
// "com.google.android.gms.iid.InstanceID" when the app's tokens must be refreshed. Here Android (or a
// test) starts it with that intent, or calls onTokenRefresh() directly; onTokenRefresh runs on a
// background thread as in Play services, because subclasses fetch tokens there.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class InstanceIDListenerService extends Service {
    public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    /** Called when the app's tokens must be fetched again. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            Log.d("InstanceIDListener", "token refresh for " + getClass().getName());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onTokenRefresh();
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "InstanceIDListener").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
