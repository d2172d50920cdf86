// Stand-in for Google Cloud Messaging's GcmReceiver (play-services-gcm, com.google.android.gms.gcm):
// the manifest receiver that gets GCM's "com.google.android.c2dm.intent.RECEIVE" broadcast and hands
// it, under a wake lock, to the app's service that filters that action (its GcmListenerService).
package com.google.android.gms.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "GcmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(intent.getAction());
        service.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info == null || info.serviceInfo == null) {
            Log.e(TAG, "no service in " + context.getPackageName() + " handles " + intent.getAction());
            return;
        }
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        service.setClassName(context.getPackageName(), info.serviceInfo.name);
        startWakefulService(context, service);
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
