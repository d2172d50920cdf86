// Stand-in for the MoEngage Android SDK's ConfigurationProvider (com.moengage.config, GCM-era SDK):
// the SDK's settings and state, kept in SharedPreferences. The GCM sender id is the app's
// "SENDER_ID" meta-data (as MoEngage's integration sets it, "id:" followed by the project number;
// the "id:" prefix is dropped).
package com.moengage.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;

public class ConfigurationProvider {
    private static final String PREFS = "moe_config";
    private static final String KEY_REGISTERED = "device_registered";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_LAST_CHAT_UPDATE = "last_chat_update";
    private static final String KEY_SMART_TRIGGERS = "smart_trigger_events";
    private static final String KEY_INAPP_DELAY = "inapp_delay_seconds";
    private static final String META_SENDER_ID = "SENDER_ID";

    private static ConfigurationProvider sInstance;

    private ConfigurationProvider() {
    }

    public static synchronized ConfigurationProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigurationProvider();
        }
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setDeviceRegistered(Context context, boolean registered) {
        prefs(context).edit().putBoolean(KEY_REGISTERED, registered).apply();
    }

    public boolean isDeviceRegistered(Context context) {
        return prefs(context).getBoolean(KEY_REGISTERED, false);
    }

    /** The GCM sender id from the "SENDER_ID" meta-data, or null when the app sets none. */
    public String getSenderIdIfAny(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(META_SENDER_ID) == null) {
                return null;
            }
            String senderId = String.valueOf(info.metaData.get(META_SENDER_ID));
            return senderId.startsWith("id:") ? senderId.substring(3) : senderId;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(MoEHelper.TAG, "ConfigurationProvider: getSenderIdIfAny", e);
            return null;
        }
    }

    public void setGCMToken(Context context, String token) {
        if (token == null) {
            prefs(context).edit().remove(KEY_GCM_TOKEN).apply();
        } else {
            prefs(context).edit().putString(KEY_GCM_TOKEN, token).apply();
        }
    }

    public String getGCMToken(Context context) {
        return prefs(context).getString(KEY_GCM_TOKEN, null);
    }

    public void setLastChatUpdatedNow(Context context) {
        prefs(context).edit().putLong(KEY_LAST_CHAT_UPDATE, System.currentTimeMillis()).apply();
    }

    public long getLastChatUpdated(Context context) {
        return prefs(context).getLong(KEY_LAST_CHAT_UPDATE, 0);
    }

    /** The events that trigger smart in-apps, joined by ';'. */
    public void saveSmartTriggerList(Context context, String eventList) {
        prefs(context).edit().putString(KEY_SMART_TRIGGERS, eventList).apply();
    }

    public String getSmartTriggerList(Context context) {
        return prefs(context).getString(KEY_SMART_TRIGGERS, null);
    }

    /** The least time between two in-apps, in seconds. */
    public void setInAppDelayDuration(Context context, int seconds) {
        prefs(context).edit().putInt(KEY_INAPP_DELAY, seconds).apply();
    }

    public int getInAppDelayDuration(Context context) {
        return prefs(context).getInt(KEY_INAPP_DELAY, 0);
    }
}
