// Stand-in for the Chartboost Android SDK 6.x/7.x (com.chartboost.sdk, a vendor jar; the
// com.chartboost:chartboost-sdk artifacts on Maven Central are AARs of a later API): the start call
// and the activity lifecycle calls that SDK needed from its host. It keeps the app id and signature
// and the host activity, records each call in memory and in logcat, and shows no ads, so the back
// key is never taken by an ad. Nothing is sent anywhere.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Chartboost {
    private static final String TAG = "Chartboost";

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private static final List<Object[]> sCalls = new CopyOnWriteArrayList<Object[]>();

    private static String sAppId;
    private static String sAppSignature;
    private static String sHostActivity;
    private static boolean sAdShowing;

    private Chartboost() {
    }

    private static void record(Object... aCall) {
        sCalls.add(aCall);
        Log.d(TAG, Arrays.deepToString(aCall));
    }

    /** The calls this SDK was given, oldest first (a live list). */
    public static List<Object[]> getRecordedCalls() {
        return sCalls;
    }

    public static void startWithAppId(Context aContext, String aAppId, String aAppSignature) {
        if (aAppId == null || aAppId.isEmpty() || aAppSignature == null || aAppSignature.isEmpty()) {
            Log.e(TAG, "startWithAppId: an app id and an app signature are needed");
            return;
        }
        sAppId = aAppId;
        sAppSignature = aAppSignature;
        record("startWithAppId", aContext.getPackageName(), aAppId, aAppSignature);
    }

    private static void lifecycle(String aCall, Activity aActivity) {
        if (sAppId == null) {
            Log.w(TAG, aCall + " before startWithAppId: ignored");
            return;
        }
        sHostActivity = aActivity.getClass().getSimpleName();
        record(aCall, sHostActivity);
    }

    public static void onCreate(Activity aActivity) {
        lifecycle("onCreate", aActivity);
    }

    public static void onStart(Activity aActivity) {
        lifecycle("onStart", aActivity);
    }

    public static void onResume(Activity aActivity) {
        lifecycle("onResume", aActivity);
    }

    public static void onPause(Activity aActivity) {
        lifecycle("onPause", aActivity);
    }

    public static void onStop(Activity aActivity) {
        lifecycle("onStop", aActivity);
    }

    public static void onDestroy(Activity aActivity) {
        lifecycle("onDestroy", aActivity);
    }

    /** True when the back key closed a showing ad; this stand-in never shows one. */
    public static boolean onBackPressed() {
        record("onBackPressed", sAdShowing);
        return sAdShowing;
    }
}
