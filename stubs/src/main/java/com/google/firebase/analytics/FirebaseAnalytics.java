// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, an AAR from Google's own
// repository; not on Maven Central): the members FirebaseLogChannel calls, with the SDK's event and
// parameter names. It keeps the user id and user properties and records each call in memory and in
// logcat. Like the SDK it refuses event names that are not 1-40 letters, digits or underscores
// starting with a letter, or that use a reserved prefix. Nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String LEVEL_UP = "level_up";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String SIGN_UP_METHOD = "sign_up_method";
        public static final String CONTENT_TYPE = "content_type";
        public static final String SEARCH_TERM = "search_term";
        public static final String QUANTITY = "quantity";
        public static final String PRICE = "price";
        public static final String LEVEL = "level";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics sInstance;

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private final List<Object[]> mCalls = new CopyOnWriteArrayList<Object[]>();
    private final Map<String, String> mUserProperties = new HashMap<String, String>();
    private String mUserId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    private void record(Object... aCall) {
        mCalls.add(aCall);
        Log.d(TAG, Arrays.deepToString(aCall));
    }

    /** The calls this SDK was given, oldest first (a live list). */
    public List<Object[]> getRecordedCalls() {
        return mCalls;
    }

    public void setUserId(String aUserId) {
        mUserId = aUserId;
        record("setUserId", aUserId);
    }

    public void setUserProperty(String aName, String aValue) {
        if (aValue == null) {
            mUserProperties.remove(aName);
        } else {
            mUserProperties.put(aName, aValue);
        }
        record("setUserProperty", aName, aValue);
    }

    public void logEvent(String aName, Bundle aParams) {
        if (aName == null || !aName.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
                || aName.startsWith("firebase_") || aName.startsWith("google_") || aName.startsWith("ga_")) {
            Log.e(TAG, "logEvent: invalid event name, dropped: " + aName);
            return;
        }
        record("logEvent", aName, aParams == null ? new Bundle() : new Bundle(aParams), mUserId);
    }
}
