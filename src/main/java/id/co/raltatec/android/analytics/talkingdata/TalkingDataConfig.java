/*
 * Reads the TalkingData app ID once through ManifestReader.getString and keeps it in a lazily
 * created, process-wide singleton. The first getInstance call builds the instance with that call's
 * context, and later contexts are ignored. A missing or empty setting throws
 * IllegalArgumentException and leaves sInstance null, so the next call tries again.
 */
package id.co.raltatec.android.analytics.talkingdata;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

public class TalkingDataConfig extends ManifestReader  {

    private static final String TAG = "TalkingDataConfig";
    private static final String PACKAGE_NAME ="id.co.raltatec.android.analytics.talkingdata";
    /**
     * This resolves to "id.co.raltatec.android.analytics.talkingdata.APP_ID", which is the key
     * looked up by the constructor.
     */
    private static final String APP_ID = String.format("%s.%s", PACKAGE_NAME, "APP_ID");

    private String mAppId = null;
    private static TalkingDataConfig sInstance = null;

    private TalkingDataConfig(Context context) {

        if (context == null) {
            throw new NullPointerException("The context parameter is null.");
        }

        // Retrieve the TalkingData App Id setting
        String appId = getString(context, APP_ID);

        // Check if the App Id setting has a valid value.
        if (appId != null && !appId.isEmpty()) {
            mAppId = appId;
            NLog.d(TAG, "Retrieved " + APP_ID + " setting value: " + appId);
        } else {
            throw new IllegalArgumentException("The TalkingData " + APP_ID + " configuration setting is null or invalid.");
        }
    }

    public static TalkingDataConfig getInstance(Context context) {
        // sInstance is assigned only after the constructor succeeds, so a thrown exception leaves
        // it null.
        if (sInstance == null) {
            sInstance = new TalkingDataConfig(context);
        }
        return sInstance;
    }

    public String getAppId(){
        return mAppId;
    }
}
