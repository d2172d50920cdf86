// Stand-in for the Facebook Android SDK 4.x app events (com.facebook.appevents, a vendor AAR; no
// plain jar is served): AppEventsLogger with the members the analytics channel and
// JInstanceIDListenerService call. Logged events wait in memory until flush(), as the SDK batches
// them; activateApp logs the activation event and deactivateApp the time the app was active. Every
// call is recorded in memory and in logcat; nothing is sent anywhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final String PUSH_PAYLOAD_KEY = "fb_push_payload";
    private static final String PUSH_CAMPAIGN_KEY = "campaign";

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private static final List<Object[]> sCalls = new CopyOnWriteArrayList<Object[]>();
    /** Events logged and not yet flushed, each {name, valueToSum or null, parameters}. */
    private static final List<Object[]> sPending = new ArrayList<Object[]>();

    private static String sPushRegistrationId;
    private static long sActivatedAt = -1;

    private final String mPackageName;

    private AppEventsLogger(Context aContext) {
        mPackageName = aContext.getPackageName();
    }

    private static void record(Object... aCall) {
        sCalls.add(aCall);
        Log.d(TAG, Arrays.deepToString(aCall));
    }

    /** The calls this SDK was given, oldest first (a live list). */
    public static List<Object[]> getRecordedCalls() {
        return sCalls;
    }

    public static AppEventsLogger newLogger(Context aContext) {
        record("newLogger", aContext.getPackageName());
        return new AppEventsLogger(aContext);
    }

    public static void activateApp(Context aContext) {
        sActivatedAt = SystemClock.elapsedRealtime();
        record("activateApp", aContext.getPackageName());
        queue(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, new Bundle());
    }

    /** Records how long the app was active since the last activateApp, in seconds (-1 if never). */
    public static void deactivateApp(Context aContext) {
        long seconds = sActivatedAt < 0 ? -1 : (SystemClock.elapsedRealtime() - sActivatedAt) / 1000;
        sActivatedAt = -1;
        record("deactivateApp", aContext.getPackageName(), seconds);
    }

    public static void setPushNotificationsRegistrationId(String aRegistrationId) {
        sPushRegistrationId = aRegistrationId;
        record("setPushNotificationsRegistrationId", aRegistrationId);
    }

    private static synchronized void queue(String aName, Double aValueToSum, Bundle aParameters) {
        Bundle params = aParameters == null ? new Bundle() : new Bundle(aParameters);
        sPending.add(new Object[] {aName, aValueToSum, params});
        record("logEvent", aName, aValueToSum, params);
    }

    public void logEvent(String aEventName) {
        queue(aEventName, null, null);
    }

    public void logEvent(String aEventName, Bundle aParameters) {
        queue(aEventName, null, aParameters);
    }

    public void logEvent(String aEventName, double aValueToSum) {
        queue(aEventName, aValueToSum, null);
    }

    public void logEvent(String aEventName, double aValueToSum, Bundle aParameters) {
        queue(aEventName, aValueToSum, aParameters);
    }

    /**
     * Logs "fb_mobile_push_opened" for a push that carries the SDK's payload ("fb_push_payload",
     * a JSON object with a "campaign"); other payloads are not Facebook pushes and are skipped.
     */
    public void logPushNotificationOpen(Bundle aPayload, String aAction) {
        String campaign = null;
        try {
            String payload = aPayload.getString(PUSH_PAYLOAD_KEY);
            if (payload != null) {
                campaign = new JSONObject(payload).optString(PUSH_CAMPAIGN_KEY, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "logPushNotificationOpen: malformed payload: " + e);
        }
        if (campaign == null) {
            Log.d(TAG, "logPushNotificationOpen: not a Facebook push, skipped");
            return;
        }
        Bundle params = new Bundle();
        params.putString("fb_push_campaign", campaign);
        if (aAction != null) {
            params.putString("fb_push_action", aAction);
        }
        queue("fb_mobile_push_opened", null, params);
    }

    /** Hands the waiting events on (here: to the record) and empties the queue. */
    public void flush() {
        List<Object[]> sent;
        synchronized (AppEventsLogger.class) {
            sent = new ArrayList<Object[]>(sPending);
            sPending.clear();
        }
        record("flush", mPackageName, sent.size(), sPushRegistrationId);
    }
}
