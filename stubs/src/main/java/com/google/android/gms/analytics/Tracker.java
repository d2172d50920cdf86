// Stand-in for Google Analytics v4 of Play services (com.google.android.gms.analytics): a tracker
// for one tracking id. send() merges the tracker's fields (tracking id "&tid", screen name "&cd")
// into the hit, as the SDK does, and hands it to GoogleAnalytics' record.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new HashMap<String, String>();
    private long mSessionTimeout = 30;
    private boolean mAutoActivityTracking;
    private boolean mAdvertisingIdCollection;

    Tracker(GoogleAnalytics aAnalytics, String aTrackingId) {
        mAnalytics = aAnalytics;
        mFields.put("&tid", aTrackingId);
    }

    public void setSessionTimeout(long aSeconds) {
        mSessionTimeout = aSeconds;
    }

    public void enableAutoActivityTracking(boolean aEnabled) {
        mAutoActivityTracking = aEnabled;
    }

    public void enableAdvertisingIdCollection(boolean aEnabled) {
        mAdvertisingIdCollection = aEnabled;
    }

    /** A null name removes the screen name from later hits. */
    public void setScreenName(String aScreenName) {
        if (aScreenName == null) {
            mFields.remove("&cd");
        } else {
            mFields.put("&cd", aScreenName);
        }
    }

    public void send(Map<String, String> aHit) {
        if (mAnalytics.isAppOptOut()) {
            Log.d(TAG, "send: app opted out, hit dropped: " + aHit);
            return;
        }
        Map<String, String> hit = new HashMap<String, String>(mFields);
        hit.putAll(aHit);
        mAnalytics.record("send", hit, mAnalytics.isDryRun());
    }
}
