// Stand-in for the MoEngage Android SDK's MoEHelperUtils (com.moe.pushlibrary.utils, GCM-era SDK):
// the debug switch (MoEHelper.APP_DEBUG) and a logcat dump of a bundle.
package com.moe.pushlibrary.utils;

import android.os.Bundle;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;

public class MoEHelperUtils {
    private MoEHelperUtils() {
    }

    public static boolean isDebugEnabled() {
        return MoEHelper.APP_DEBUG;
    }

    public static void dumpIntentExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Log.d(MoEHelper.TAG, "extra " + key + " = " + extras.get(key));
        }
    }
}
