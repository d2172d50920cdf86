// Stand-in for the MoEngage Android SDK's MoEController (com.moe.pushlibrary.internal, GCM-era SDK):
// schedules a retry of the push registration. An alarm starts MoEPushWorker with MOE_REG_REFRESH
// after RETRY_DELAY_MS; the worker asks the push handler for a token again.
package com.moe.pushlibrary.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.push.MoEPushWorker;

public class MoEController {
    public static final long RETRY_DELAY_MS = 60 * 60 * 1000L;

    private MoEController() {
    }

    public static void scheduleDeviceRegistrationCall(Context context) {
        Intent retry = new Intent(context, MoEPushWorker.class);
        retry.putExtra(MoEPushWorker.EXTRA_REG_REFRESH, true);
        PendingIntent pending = PendingIntent.getService(context, 0, retry,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RETRY_DELAY_MS, pending);
        Log.d(MoEHelper.TAG, "MoEController: registration retry in " + RETRY_DELAY_MS + " ms");
    }
}
