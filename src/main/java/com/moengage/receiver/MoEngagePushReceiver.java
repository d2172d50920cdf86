/*
 * Wakeful receiver that passes each broadcast to PushGCMReceiverHook and sets the result code to
 * OK only when the hook reports a GCM payload.
 */
package com.moengage.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.moe.pushlibrary.PushGCMReceiverHook;

public class MoEngagePushReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean gcmPayload = PushGCMReceiverHook.onReceiveHook(context, intent);
        if(gcmPayload)
        {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
