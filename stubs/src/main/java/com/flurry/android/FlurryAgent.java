// Stand-in for the Flurry Analytics Android SDK before its Builder API (com.flurry.android; the
// served com.flurry.android:analytics artifacts are AARs): the static FlurryAgent members
// FlurryAnalyticsLogChannel calls. It keeps the API key, settings and session state and records
// each call in memory and in logcat; events logged outside a started session are recorded with
// session "none". Nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private static final List<Object[]> sCalls = new CopyOnWriteArrayList<Object[]>();

    private static String sApiKey;
    private static boolean sLogEnabled = true;
    private static boolean sLogEvents = true;
    private static int sLogLevel = Log.WARN;
    private static boolean sCaptureUncaughtExceptions;
    private static long sContinueSessionMillis = 10000;
    private static int sSessionCount;

    private FlurryAgent() {
    }

    private static void record(Object... aCall) {
        sCalls.add(aCall);
        if (sLogEnabled && sLogLevel <= Log.DEBUG) {
            Log.d(TAG, Arrays.deepToString(aCall));
        }
    }

    /** The calls this SDK was given, oldest first (a live list). */
    public static List<Object[]> getRecordedCalls() {
        return sCalls;
    }

    public static void init(Context aContext, String aApiKey) {
        if (aApiKey == null || aApiKey.isEmpty()) {
            Log.e(TAG, "init: an API key is needed");
            return;
        }
        sApiKey = aApiKey;
        record("init", aContext.getPackageName(), aApiKey);
    }

    public static void setLogEnabled(boolean aEnabled) {
        sLogEnabled = aEnabled;
        record("setLogEnabled", aEnabled);
    }

    public static void setLogEvents(boolean aLogEvents) {
        sLogEvents = aLogEvents;
        record("setLogEvents", aLogEvents);
    }

    public static void setLogLevel(int aLevel) {
        sLogLevel = aLevel;
        record("setLogLevel", aLevel);
    }

    public static void setCaptureUncaughtExceptions(boolean aCapture) {
        sCaptureUncaughtExceptions = aCapture;
        record("setCaptureUncaughtExceptions", aCapture);
    }

    public static void setContinueSessionMillis(long aMillis) {
        sContinueSessionMillis = aMillis;
        record("setContinueSessionMillis", aMillis);
    }

    /** Sessions nest: each start must be matched by an end. */
    public static void onStartSession(Context aContext, String aApiKey) {
        sSessionCount++;
        record("onStartSession", aContext.getPackageName(), aApiKey, sSessionCount);
    }

    public static void onEndSession(Context aContext) {
        if (sSessionCount > 0) {
            sSessionCount--;
        }
        record("onEndSession", aContext.getPackageName(), sSessionCount);
    }

    public static void logEvent(String aEventId) {
        logEvent(aEventId, null);
    }

    /** With event logging turned off (setLogEvents(false)) the event is not kept. */
    public static void logEvent(String aEventId, Map<String, String> aParameters) {
        if (!sLogEvents) {
            Log.d(TAG, "logEvent " + aEventId + " ignored: event logging is off");
            return;
        }
        Map<String, String> params = aParameters == null ? new HashMap<String, String>() : new HashMap<String, String>(aParameters);
        record("logEvent", aEventId, params, sSessionCount > 0 ? sApiKey : "none");
    }
}
