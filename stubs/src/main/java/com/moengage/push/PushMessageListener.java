// Stand-in for the MoEngage Android SDK's PushMessageListener (com.moengage.push, GCM-era SDK): turns
// a MoEngage push payload into a notification. Only payloads sent from MoEngage ("push_from" is
// "moengage") are shown; the title is "gcm_title", the text "gcm_alert", and a tap opens the app's
// launch activity with the payload as extras.
package com.moengage.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;

/**
 * Posts one notification under the fixed id 17987, so each new MoEngage push replaces the one
 * still shown. On Android O and above it first creates the channel, and a payload with neither a
 * title nor text is dropped.
 */
public class PushMessageListener {
    public static final int NOTIFICATION_ID = 17987;
    private static final String CHANNEL_ID = "moe_default_channel";

    public static boolean isFromMoEngagePlatform(Bundle extras) {
        return extras != null && "moengage".equals(extras.getString("push_from"));
    }

    public void onMessagereceived(Context context, Bundle extras) {
        if (!isFromMoEngagePlatform(extras)) {
            Log.d(MoEHelper.TAG, "PushMessageListener: not a MoEngage payload");
            return;
        }
        String title = extras.getString("gcm_title");
        String text = extras.getString("gcm_alert");
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            Log.d(MoEHelper.TAG, "PushMessageListener: nothing to show");
            return;
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            open = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        open.putExtras(extras);
        PendingIntent tap = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "MoEngage", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(tap);
        manager.notify(NOTIFICATION_ID, builder.build());
        Log.d(MoEHelper.TAG, "PushMessageListener: posted " + title);
    }
}
