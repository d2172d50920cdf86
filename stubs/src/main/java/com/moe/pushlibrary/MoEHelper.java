// Stand-in for the MoEngage Android SDK's MoEHelper (com.moe.pushlibrary, GCM-era SDK): the app's
// entry point for events, user attributes and activity lifecycle. Nothing is sent to MoEngage: the
// events and user attributes are kept in memory for the process (shared by every MoEHelper) and
// written to logcat, the existing-user flag is kept in SharedPreferences.
package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {
    public static String TAG = "MoEHelper";
    public static boolean APP_DEBUG = false;

    private static final String PREFS = "moe_helper";
    private static final String KEY_EXISTING_USER = "existing_user";
    private static final String EVENT_PUSH_REG_FAILED = "MOE_PUSH_REG_FAILED";

    private static MoEHelper sInstance;
    private static final List<String> sEventNames = new ArrayList<String>();
    private static final List<JSONObject> sEventAttributes = new ArrayList<JSONObject>();
    private static final Map<String, Object> sUserAttributes = new HashMap<String, Object>();
    private static int sStartedActivities;

    private final Context mContext;
    private final Dispatcher mDispatcher = new Dispatcher();

    public MoEHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoEHelper(context);
        }
        return sInstance;
    }

    /** The SDK's internal dispatcher. */
    public Dispatcher getDelegate() {
        return mDispatcher;
    }

    public class Dispatcher {
        public void logPushFailureEvent(Context context, String reason) {
            JSONObject attrs = new JSONObject();
            try {
                attrs.put("reason", reason != null ? reason : "");
            } catch (JSONException e) {
                Log.e(TAG, "logPushFailureEvent", e);
            }
            trackEvent(EVENT_PUSH_REG_FAILED, attrs);
        }
    }

    public void trackEvent(String eventName, JSONObject attributes) {
        Log.d(TAG, "trackEvent " + eventName + " " + attributes);
        synchronized (MoEHelper.class) {
            sEventNames.add(eventName);
            sEventAttributes.add(attributes != null ? attributes : new JSONObject());
        }
    }

    public void setUserAttribute(Map<String, Object> attributes) {
        Log.d(TAG, "setUserAttribute " + attributes);
        if (attributes == null) {
            return;
        }
        synchronized (MoEHelper.class) {
            sUserAttributes.putAll(attributes);
        }
    }

    public void setExistingUser(boolean existing) {
        Log.d(TAG, "setExistingUser " + existing);
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_EXISTING_USER, existing).apply();
    }

    /** Ends the user's data: the user attributes and the existing-user flag are cleared. */
    public void logoutUser() {
        Log.d(TAG, "logoutUser");
        synchronized (MoEHelper.class) {
            sUserAttributes.clear();
        }
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_EXISTING_USER).apply();
    }

    public void onStart(Activity activity) {
        synchronized (MoEHelper.class) {
            sStartedActivities++;
        }
        Log.d(TAG, "onStart " + activity.getClass().getName());
    }

    public void onStop(Activity activity) {
        synchronized (MoEHelper.class) {
            if (sStartedActivities > 0) sStartedActivities--;
        }
        Log.d(TAG, "onStop " + activity.getClass().getName());
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getName());
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getName());
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + activity.getClass().getName() + " " + intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
    }

    // What was recorded, for the host and tests.

    public List<String> getTrackedEventNames() {
        // These read-back getters exist only in this stub, to inspect what was recorded;
        // MoEngage's MoEHelper has no such members.
        synchronized (MoEHelper.class) {
            return new ArrayList<String>(sEventNames);
        }
    }

    /** The attributes of the last tracked event of that name, or null. */
    public JSONObject getTrackedEventAttributes(String eventName) {
        synchronized (MoEHelper.class) {
            int i = sEventNames.lastIndexOf(eventName);
            return i < 0 ? null : sEventAttributes.get(i);
        }
    }

    public Map<String, Object> getUserAttributes() {
        synchronized (MoEHelper.class) {
            return new HashMap<String, Object>(sUserAttributes);
        }
    }

    /** null when setExistingUser was never called (or after logoutUser). */
    public Boolean isExistingUser() {
        android.content.SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.contains(KEY_EXISTING_USER) ? prefs.getBoolean(KEY_EXISTING_USER, false) : null;
    }

    public int getStartedActivityCount() {
        synchronized (MoEHelper.class) {
            return sStartedActivities;
        }
    }
}
