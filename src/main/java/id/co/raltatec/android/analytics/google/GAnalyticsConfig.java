package id.co.raltatec.android.analytics.google;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * Reads Google Analytics and Google Adwords settings from AndroidManifest.xml
 */
public class GAnalyticsConfig extends ManifestReader {
	// Logging tag
	private static final String TAG = "GAdWordsConfig";

	// Package name, which is used as the base for all the settings
	private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.google";
	
	// Setting where the tracking ID is stored
	private static final String TRACKING_ID = String.format("%s.%s", PACKAGE_NAME, "TRACKING_ID");
	
	// Setting where the debug mode for Google Analytics is activated
	private static final String DEBUG_MODE = String.format("%s.%s", PACKAGE_NAME, "DEBUG_MODE");
	
	// Setting where the google adwords id is stored
	private static final String ADWORDS_CONVERSION_ID = String.format("%s.%s", PACKAGE_NAME, "adwords.CONVERSION_ID");
	
	// Setting where the google adwords alphanumeric is stored
	private static final String ADWORDS_ALPHANUMERIC = String.format("%s.%s", PACKAGE_NAME, "adwords.ALPHANUMERIC");
	
	// Singleton instance.
	private static GAnalyticsConfig sInstance = null;

	// members
	private String mTrackingId;
	private boolean mDebugMode;
	private String mConversionId;
	private String mAlphaNumeric;
	
	/**
	 * Create the object and reads Google Analytics and Google Adwords settings from AndroidManifest.xml
	 * @param context
	 */
	private GAnalyticsConfig(Context context) {
		// Check if the context is a valid object reference.
		if (context == null) {
			throw new NullPointerException("The context parameter is null.");
		}
		
		// Reads tracking id setting.
		String trackingId = getString(context, TRACKING_ID);
		// The tracking id is mandatory. A missing or empty value throws IllegalArgumentException,
		// and GAnalyticsLogChannel catches it and runs without a tracker.
		if ((trackingId == null) || (trackingId.isEmpty())) {
			throw new IllegalArgumentException(
					"The GoogleAnalytics " 
					+ TRACKING_ID 
					+ " configuration setting is null or invalid.");			
		} else {
			// Store the tracking id.
			mTrackingId = trackingId;
			NLog.d(TAG, "Retrieved " + TRACKING_ID + " setting value: " + trackingId);
		}
		
		// Reads debug mode setting.
		mDebugMode = getBoolean(context, DEBUG_MODE);
		NLog.d(TAG, "Retrieved " + DEBUG_MODE + " setting value: " + mDebugMode);
		
		// Reads adwords conversion id setting.
		String conversionId = getString(context, ADWORDS_CONVERSION_ID);
		// The AdWords settings are mandatory too. Any one of them missing aborts the whole
		// constructor, so Analytics is disabled as well.
		if ((conversionId == null) || (conversionId.isEmpty())) {
			throw new IllegalArgumentException(
					"The GoogleAdwords " 
					+ ADWORDS_CONVERSION_ID 
					+ " configuration setting is invalid.");			
		} else {
			// Store the adwords conversion id.
			mConversionId = conversionId;
			NLog.d(TAG, "Retrieved " + ADWORDS_CONVERSION_ID + " setting value: " + conversionId);
		}
		
		// Reads adwords alphanumeric setting.
		String alphaNumeric = getString(context, ADWORDS_ALPHANUMERIC);
		if ((alphaNumeric == null) || (alphaNumeric.isEmpty())) {
			throw new IllegalArgumentException(
					"The GoogleAdwords " 
					+ ADWORDS_ALPHANUMERIC 
					+ " configuration setting is invalid.");			
		} else {
			NLog.d(TAG, "Retrieved " + ADWORDS_ALPHANUMERIC + " setting value: " + alphaNumeric);
			// Store the adwords alphanumeric.
			mAlphaNumeric = alphaNumeric;			
		}
		
	}
	
	/**
	 * Get the class instance.
	 * @param context
	 * @return
	 */
	public static GAnalyticsConfig getInstance(Context context) {
		// Built lazily, and only the first caller's context is read. If construction throws,
		// sInstance stays null, so the next call reads the manifest again.
		if (sInstance == null) {
			sInstance = new GAnalyticsConfig(context);
		}
		return sInstance;
	}
	
	/**
	 * Return the tracking id property in string type
	 * @return String
	 */
	public String getTrackingId() {
		return mTrackingId;
	}
	
	/**
	 * Return the debug mode property in boolean type
	 * @return boolean
	 */
	public boolean getDebugMode() {
		return mDebugMode;
	}
	
	/**
	 * Return the GoogleAdwords conversion id property in string type
	 * @return String
	 */
	public String getConversionId() {
		return mConversionId;
	}

	/**
	 * Return the GoogleAdwords identifier string
	 * @return String
	 */
	public String getAlphaNumeric() {
		return mAlphaNumeric;
	}
	
}
