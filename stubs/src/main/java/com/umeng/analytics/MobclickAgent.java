// Stand-in for the Umeng analytics Android SDK (com.umeng.analytics, a vendor jar; not served by
// Maven Central as a plain jar with these members): the custom-event calls that the project's
// UmengExtion makes. Each event is recorded with a copy of its attributes in memory and in logcat;
// a computed event keeps its value under the SDK's "__ct__" attribute. Nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private static final List<Object[]> sCalls = new CopyOnWriteArrayList<Object[]>();

    protected MobclickAgent() {
    }

    private static void record(Object... aCall) {
        sCalls.add(aCall);
        Log.d(TAG, Arrays.deepToString(aCall));
    }

    /** The calls this SDK was given, oldest first (a live list). */
    public static List<Object[]> getRecordedCalls() {
        return sCalls;
    }

    private static Map<String, String> copy(Map<String, String> aMap) {
        return aMap == null ? new HashMap<String, String>() : new HashMap<String, String>(aMap);
    }

    public static void onEvent(Context aContext, String aEventId, Map<String, String> aAttributes) {
        if (aEventId == null || aEventId.isEmpty()) {
            Log.e(TAG, "onEvent: an event id is needed");
            return;
        }
        record("onEvent", aEventId, copy(aAttributes));
    }

    public static void onEventValue(Context aContext, String aEventId, Map<String, String> aAttributes, int aValue) {
        if (aEventId == null || aEventId.isEmpty()) {
            Log.e(TAG, "onEventValue: an event id is needed");
            return;
        }
        Map<String, String> attributes = copy(aAttributes);
        attributes.put("__ct__", Integer.toString(aValue));
        record("onEventValue", aEventId, attributes);
    }
}
