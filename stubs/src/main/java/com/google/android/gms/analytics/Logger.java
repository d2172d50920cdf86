// Stand-in for Google Analytics v4 of Play services (com.google.android.gms.analytics): the SDK's
// own logger, of which only the log level is set.
package com.google.android.gms.analytics;

public class Logger {
    private int mLogLevel = 1;

    public void setLogLevel(int aLevel) {
        mLogLevel = aLevel;
    }
}
