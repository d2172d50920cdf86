package id.co.raltatec.android.analytics.appsflyer;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * AppsFlyerConfig class is used to read the configuration information for the AppsFlyer included in
 * the App's AndroidManifest.xml file.
 *
 * The Singleton pattern is used to provide a globally shared static instance.
 *
 */
public class AppsFlyerConfig extends ManifestReader {

    /** Log tag */
    private static final String TAG = "AppsFlyerConfig";

    /**
     * The package name used to identify configuration settings in the App's AndroidManifest.xml file.
     */
    private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.appsflyer";

    /**
     * Dev key name key in the manifest
     */
    private static final String DEV_KEY = String.format("%s.%s", PACKAGE_NAME, "DEV_KEY");
    /**
     * Currency name in the manifest
     */
    private static final String CURRENCY = String.format("%s.%s", PACKAGE_NAME, "CURRENCY");
    /**
     * Http fall back enabled for this property
     */
    private static final String ENABLE_HTTP_FALLBACK = String.format("%s.%s", PACKAGE_NAME, "ENABLE_HTTP_FALLBACK");
    /**
     * Sender id for gcm. Appsflyer push notification
     */
    private static final String SENDER_ID = "SENDER_ID";
    /** The singleton instance of this class */
    private static AppsFlyerConfig sInstance = null;

    /**
     * The api key from AppsFlyer.
     */
    private String mDevKey;
    /**
     * The app's currency value.
     */
    private String mCurrency;
    /**
     * This property, if set to true, will enable an alternate way to send events to AppsFlyer servers.
     */
    private boolean mEnableHttpFallback;
    /**
     * This is used only for Push notification enabled apps.
     */
    private String mSenderId;

    /**
     * Initializes the {@link AppsFlyerConfig} and internal variables.
     *
     * @param context Application context.
     */
    private AppsFlyerConfig(Context context) {
        // A null context fails here with an explicit message, before any manifest lookup.
        if (context == null) {
            throw new NullPointerException("The context parameter is null.");
        }
        // Get the api key from the config
        String devKey = getString(context, DEV_KEY);
        // Settings are checked in a fixed order: dev key, currency, sender id. The first missing
        // or empty one throws, and the ones after it are never read.
        if(devKey == null  || devKey.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer "+ DEV_KEY+" configuration setting is null or invalid.");
        }
        mDevKey = devKey;
        // Only the key name is logged here, not the dev key value; the currency and sender id
        // values are logged in full.
        NLog.d(TAG, "Retrieved "+ DEV_KEY+" setting value.");

        //Get currency from the config
        String currency = getString(context, CURRENCY);
        if(currency == null  || currency.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer "+ CURRENCY+" configuration setting is null or invalid.");
        }
        mCurrency = currency;
        NLog.d(TAG, "Retrieved "+ CURRENCY+" setting value: "+ currency);

        String senderId = getString(context, SENDER_ID);
        // Below, the first three characters are dropped, so the value needs a three-character
        // prefix such as "id:". For example, "id:123456" is stored as "123456". A non-empty value
        // shorter than three characters makes substring throw StringIndexOutOfBoundsException
        // rather than IllegalArgumentException.
        if(senderId == null  || senderId.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer "+SENDER_ID+" configuration setting is null or invalid.");
        }
        // Android SDK required to have the sender id only as the number. Remove the alphabetical string 'id:' from
        // the start of the value
        mSenderId = senderId.substring(3);
        // This logs the raw manifest value, prefix included, not the stripped value that was
        // stored.
        NLog.d(TAG, "Retrieved "+ SENDER_ID+" setting value: "+ senderId);

        // Get ENABLE_HTTP_FALLBACK property from the config
        mEnableHttpFallback = getBoolean(context, ENABLE_HTTP_FALLBACK);
        NLog.d(TAG, "Retrieved "+ ENABLE_HTTP_FALLBACK+" setting value: "+ mEnableHttpFallback);
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @param context This application's context.
     * @return The singleton instance of this class.
     */
    public static AppsFlyerConfig getInstance(Context context) {

        // The context is used only on the first successful build; later calls ignore their
        // argument. If the constructor throws, sInstance stays null, so the next call reads the
        // manifest again.
        if (sInstance == null) {
            sInstance = new AppsFlyerConfig(context);
        }
        return sInstance;
    }

    /**
     * Returns the AppsFlyer App Id (i.e. developer's key).
     *
     * @return The AppsFlyer App Id (i.e. developer's key).
     */
    public String getDevKey() {
        return mDevKey;
    }

    /**
     * Returns the app's currency
     *
     * @return The app's currency
     */
    public String getCurrency() {
        return mCurrency;
    }

    /**
     * Returns whether http fallback has been enabled for this app
     *
     * @return true if http fallback has been enabled for this app otherwise false
     */
    public boolean getEnableHttpFallback() {
        return mEnableHttpFallback;
    }

    /**
     * Returns the sender id which identifies your google project number
     *
     * @return the sender id which identifies your google project number
     */
    public String getGCMProjectNumber() {
        // Returns the sender id with its first three characters removed.
        return mSenderId;
    }
}
