// Stand-in for the TalkingData Game Analytics Android SDK (com.tendcloud.tenddata, a vendor jar
// downloaded from TalkingData; not served by Maven Central): the members TalkingDataLogChannel calls.
// It keeps the app id and channel id and records each call of TalkingDataGA and of the TDGA* classes
// in memory and in logcat. Calls before init are dropped, as the SDK ignores them. Nothing is sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private static final List<Object[]> sCalls = new CopyOnWriteArrayList<Object[]>();

    private static String sAppId;
    private static String sChannelId;

    /** Records a call of this SDK, or drops it when init has not run. */
    static boolean record(Object... aCall) {
        if (sAppId == null) {
            Log.w(TAG, "not initialized, dropped: " + Arrays.deepToString(aCall));
            return false;
        }
        sCalls.add(aCall);
        Log.d(TAG, Arrays.deepToString(aCall));
        return true;
    }

    /** The calls this SDK was given, oldest first (a live list). */
    public static List<Object[]> getRecordedCalls() {
        return sCalls;
    }

    public static void init(Context aContext, String aAppId, String aChannelId) {
        if (aAppId == null || aAppId.isEmpty()) {
            Log.e(TAG, "init: an app id is needed");
            return;
        }
        sAppId = aAppId;
        sChannelId = aChannelId;
        record("init", aContext.getPackageName(), aAppId, aChannelId);
    }

    public static void onResume(Activity aActivity) {
        record("onResume", aActivity.getClass().getSimpleName());
    }

    public static void onPause(Activity aActivity) {
        record("onPause", aActivity.getClass().getSimpleName());
    }

    public static void onEvent(String aEventId, Map<String, Object> aEventData) {
        Map<String, Object> data = aEventData == null ? new HashMap<String, Object>() : new HashMap<String, Object>(aEventData);
        record("onEvent", aEventId, data, sChannelId);
    }
}
