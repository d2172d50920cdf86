// Stand-in for Google's AdWords conversion tracking SDK (com.google.ads.conversiontracking,
// GoogleConversionTrackingSdk.jar, a download from Google; not served by Maven Central): the
// conversion report GAnalyticsLogChannel makes on a purchase. A conversion that is not repeatable
// is reported once per conversion id and label, as the SDK does; every report is recorded in memory
// and in logcat. Nothing is sent anywhere.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdWordsConversionReporter {
    private static final String TAG = "AdWordsConversion";

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private static final List<Object[]> sCalls = new CopyOnWriteArrayList<Object[]>();
    private static final Set<String> sReportedOnce = new HashSet<String>();

    /** The reports this SDK was given, oldest first (a live list). */
    public static List<Object[]> getRecordedCalls() {
        return sCalls;
    }

    public static synchronized void reportWithConversionId(Context aContext, String aConversionId, String aLabel, String aValue, boolean aIsRepeatable) {
        if (!aIsRepeatable && !sReportedOnce.add(aConversionId + "/" + aLabel)) {
            Log.d(TAG, "conversion " + aConversionId + "/" + aLabel + " was already reported once");
            return;
        }
        Object[] call = {"reportWithConversionId", aConversionId, aLabel, aValue, aIsRepeatable};
        sCalls.add(call);
        Log.d(TAG, Arrays.deepToString(call));
    }
}
