// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookSdk): keeps the initialised state, the
// debug flag and the logging behaviours in memory. No network, no Facebook app.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static Context sApplicationContext;
    private static boolean sDebugEnabled;
    private static final Set<LoggingBehavior> sLoggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context aContext) {
        sApplicationContext = aContext.getApplicationContext();
        Log.d(TAG, "sdkInitialize: " + sApplicationContext.getPackageName());
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    public static synchronized void setIsDebugEnabled(boolean aEnabled) {
        sDebugEnabled = aEnabled;
        Log.d(TAG, "setIsDebugEnabled: " + aEnabled);
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior aBehavior) {
        sLoggingBehaviors.add(aBehavior);
        Log.d(TAG, "addLoggingBehavior: " + aBehavior + " (debug " + sDebugEnabled + ")");
    }
}
