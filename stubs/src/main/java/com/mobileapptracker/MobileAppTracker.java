// Stand-in for the MobileAppTracking (MAT, later TUNE) Android SDK (com.mobileapptracker, a vendor
// jar; not served by Maven Central): the tracker MATLogChannel creates and measures with. It keeps
// the advertiser id and conversion key, counts sessions, and records each measurement in memory and
// in logcat. Without both ids nothing is measured, as the SDK refuses to start. Nothing is sent.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";

    private static MobileAppTracker sInstance;

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private final List<Object[]> mCalls = new CopyOnWriteArrayList<Object[]>();
    private final String mAdvertiserId;
    private final String mConversionKey;
    private int mSessions;

    private MobileAppTracker(String aAdvertiserId, String aConversionKey) {
        mAdvertiserId = aAdvertiserId;
        mConversionKey = aConversionKey;
    }

    /** The one tracker of the app; a later init with other ids replaces it. */
    public static synchronized MobileAppTracker init(Context aContext, String aAdvertiserId, String aConversionKey) {
        if (sInstance == null || !String.valueOf(aAdvertiserId).equals(sInstance.mAdvertiserId)
                || !String.valueOf(aConversionKey).equals(sInstance.mConversionKey)) {
            sInstance = new MobileAppTracker(aAdvertiserId, aConversionKey);
        }
        sInstance.record("init", aContext.getPackageName(), aAdvertiserId, aConversionKey);
        return sInstance;
    }

    private void record(Object... aCall) {
        mCalls.add(aCall);
        Log.d(TAG, Arrays.deepToString(aCall));
    }

    /** The calls this tracker was given, oldest first (a live list). */
    public List<Object[]> getRecordedCalls() {
        return mCalls;
    }

    private boolean hasIds() {
        if (mAdvertiserId == null || mAdvertiserId.isEmpty() || mConversionKey == null || mConversionKey.isEmpty()) {
            Log.e(TAG, "no advertiser id or conversion key: nothing is measured");
            return false;
        }
        return true;
    }

    public void measureSession() {
        if (hasIds()) {
            mSessions++;
            record("measureSession", mSessions);
        }
    }

    public void measureEvent(MATEvent aEvent) {
        if (hasIds()) {
            record("measureEvent", aEvent.getEventName(), mSessions);
        }
    }
}
