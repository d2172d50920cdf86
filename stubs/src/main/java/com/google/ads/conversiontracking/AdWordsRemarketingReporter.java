// Stand-in for Google's AdWords conversion tracking SDK (com.google.ads.conversiontracking,
// GoogleConversionTrackingSdk.jar, a download from Google; not served by Maven Central): the
// remarketing report GAnalyticsLogChannel makes on a purchase, recorded with a copy of its custom
// parameters in memory and in logcat. Nothing is sent anywhere.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdWordsRemarketingReporter {
    private static final String TAG = "AdWordsRemarketing";

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private static final List<Object[]> sCalls = new CopyOnWriteArrayList<Object[]>();

    /** The reports this SDK was given, oldest first (a live list). */
    public static List<Object[]> getRecordedCalls() {
        return sCalls;
    }

    public static void reportWithConversionId(Context aContext, String aConversionId, Map<String, Object> aCustomParameters) {
        Map<String, Object> params = aCustomParameters == null ? new HashMap<String, Object>() : new HashMap<String, Object>(aCustomParameters);
        Object[] call = {"reportWithConversionId", aConversionId, params};
        sCalls.add(call);
        Log.d(TAG, Arrays.deepToString(call));
    }
}
