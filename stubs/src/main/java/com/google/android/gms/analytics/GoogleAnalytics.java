// Stand-in for Google Analytics v4 of Play services (com.google.android.gms.analytics; the
// play-services-analytics AARs are on Google's own repository, not Maven Central): the members
// GAnalyticsLogChannel calls. It keeps the opt-out and dry-run switches, hands out trackers, and
// records activity reports and every hit its trackers send, in memory and in logcat. Hits sent
// while the app is opted out are dropped, as the SDK does. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics sInstance;

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private final List<Object[]> mCalls = new CopyOnWriteArrayList<Object[]>();
    private final Logger mLogger = new Logger();
    private boolean mAppOptOut;
    private boolean mDryRun;
    private int mStartedActivities;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    void record(Object... aCall) {
        mCalls.add(aCall);
        Log.d(TAG, Arrays.deepToString(aCall));
    }

    /** The calls and hits this SDK was given, oldest first (a live list). */
    public List<Object[]> getRecordedCalls() {
        return mCalls;
    }

    boolean isAppOptOut() {
        return mAppOptOut;
    }

    boolean isDryRun() {
        return mDryRun;
    }

    public void reportActivityStart(Activity aActivity) {
        mStartedActivities++;
        record("reportActivityStart", aActivity.getClass().getSimpleName(), mStartedActivities);
    }

    public void reportActivityStop(Activity aActivity) {
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
        record("reportActivityStop", aActivity.getClass().getSimpleName(), mStartedActivities);
    }

    public void setAppOptOut(boolean aOptOut) {
        mAppOptOut = aOptOut;
        record("setAppOptOut", aOptOut);
    }

    public void setDryRun(boolean aDryRun) {
        mDryRun = aDryRun;
        record("setDryRun", aDryRun);
    }

    public Logger getLogger() {
        return mLogger;
    }

    public Tracker newTracker(String aTrackingId) {
        record("newTracker", aTrackingId);
        return new Tracker(this, aTrackingId);
    }
}
