package id.co.raltatec.android.analytics.chartboost;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * ChartBoostConfig class is used to read the configuration information for the ChartBoost included in
 * the App's AndroidManifest.xml file.
 *
 * The Singleton pattern is used to provide a globally shared static instance.
 *
 */
public class ChartBoostConfig extends ManifestReader {

    /** Log tag */
    private static final String TAG = "ChartBoostConfig";

    /**
     * The package name used to identify configuration settings in the App's AndroidManifest.xml file.
     */
    private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.chartboost";

    /**
     * App id key in the manifest
     */
    private static final String APP_ID = String.format("%s.%s", PACKAGE_NAME, "APP_ID");
    /**
     * App signature key in the manifest
     */
    private static final String APP_SIGNATURE = String.format("%s.%s", PACKAGE_NAME, "APP_SIGNATURE");

    /** The singleton instance of this class */
    private static ChartBoostConfig sInstance = null;

    /**
     * The Chart Boost App ID.
     */
    private String mAppId;
    /**
     * The Chart Boost App Signature
     */
    private String mAppSignature;


    /**
     * Initializes the {@link ChartBoostConfig} and internal variables.
     *
     * @param context Application context.
     */
    private ChartBoostConfig(Context context) {
        // A null context fails here with an explicit message, before any manifest lookup.
        if (context == null) {
            throw new NullPointerException("The context parameter is null.");
        }
        // Get the app id  from the config
        String appId = getString(context, APP_ID);
        // The app id is checked before the signature. If the app id is missing, this throws and
        // the signature is never read.
        if(appId == null  || appId.isEmpty()) {
            throw new IllegalArgumentException("The ChartBoost "+ APP_ID+" configuration setting is null or invalid.");
        }
        mAppId = appId;
        // The app id value is logged in full; the signature below is logged by key name only.
        NLog.d(TAG, "Retrieved "+ APP_ID+" setting value: "+ appId);

        //Get app signature from the config
        String appSignature = getString(context, APP_SIGNATURE);
        if(appSignature == null  || appSignature.isEmpty()) {
            throw new IllegalArgumentException("The ChartBoost "+ APP_SIGNATURE+" configuration setting is null or invalid.");
        }
        mAppSignature = appSignature;
        NLog.d(TAG, "Retrieved "+ APP_SIGNATURE+" setting value.");

    }

    /**
     * Gets the singleton instance of this class.
     *
     * @param context This application's context.
     * @return The singleton instance of this class.
     */
    public static ChartBoostConfig getInstance(Context context) {

        // The context is used only on the first successful build; later calls ignore their
        // argument. If the constructor throws, sInstance stays null, so the next call reads the
        // manifest again.
        if (sInstance == null) {
            sInstance = new ChartBoostConfig(context);
        }
        return sInstance;
    }

    /**
     * Returns the ChartBoost App Id.
     *
     * @return The Chart Boost App Id.
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Returns the Chart Boost App Signature.
     *
     * @return The Chart Boost App Signature.
     */
    public String getAppSignature() {
        return mAppSignature;
    }

}
