// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (play-services-gcm,
// com.google.android.gms.gcm), the pre-InstanceID registration API. register() issues the app's
// registration token for the given senders through the InstanceID stand-in (derived from the senders
// and the app, kept in memory); unregister() drops every token of the app.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return InstanceID.getInstance(mContext).getToken(TextUtils.join(",", senderIds), "GCM");
    }

    public void unregister() throws IOException {
        InstanceID.getInstance(mContext).deleteInstanceID();
    }

    /**
     * The type of a received message: the "message_type" extra, "gcm" for a data message, or null
     * when the intent is not a GCM message.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
