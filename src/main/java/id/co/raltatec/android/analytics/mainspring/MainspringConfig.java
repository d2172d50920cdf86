package id.co.raltatec.android.analytics.mainspring;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * Reads mainspring settings from AndroidManifest.xml
 */
public class MainspringConfig extends ManifestReader {
	// Logging tag
	private static final String TAG = "MainspringConfig";

	// Package name of this channel
	private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.mainspring";
	
	// Setting where the product id is stored
	private static final String PRODUCT_ID = String.format("id.co.raltatec.android.sdk.PRODUCT_ID");
	
	// Setting where the platform is stored
	private static final String PLATFORM = "id.co.raltatec.android.sdk.PLATFORM";
	
	// Singleton instance.
	private static MainspringConfig sInstance = null;

	// members
	private int mProductId;
	private int mPlatform			= -1;
	
	/**
	 * Create the object and reads Mainspring settings from AndroidManifest.xml
	 * @param context
	 */
	private MainspringConfig(Context context) {
		// Check if the context is a valid object reference.
		if (context == null) {
			throw new NullPointerException("The context parameter is null.");
		}
		
		// Get product id
		int productId = getInt(context, PRODUCT_ID);
		
		// Get Platform
		int platform = getInt(context, PLATFORM);
		
		// Reads product id.
		if (productId <= 0) {
			throw new IllegalArgumentException(
					"The Mainspring " 
					+ PRODUCT_ID 
					+ " configuration setting is null or invalid.");			
		} else {
			// Store the product id.
			mProductId = productId;
			NLog.d(TAG, "Retrieved " + PRODUCT_ID + " setting value: " + productId);
		}
		
		//Reads platform setting
		if(platform < 0) {
			throw new IllegalArgumentException(
					"The Mainspring " 
					+ PLATFORM 
					+ " configuration setting is null or invalid.");	
		} else {
			// Store the platform.
			mPlatform = platform;
			NLog.d(TAG, "Retrieved " + PLATFORM + " setting value: " + platform);
		}
	}
	
	/**
	 * Get the class instance.
	 * @param context
	 * @return
	 */
	public static MainspringConfig getInstance(Context context) {
		// Lazily built from the first caller's context. A failed construction leaves sInstance
		// null, so the next call retries.
		if (sInstance == null) {
			sInstance = new MainspringConfig(context);
		}
		return sInstance;
	}
	
	/**
	 * Return the product id property in int type
	 * @return int
	 */
	public int getProductId() {
		return mProductId;
	}
	
	/**
	 * Return the platform id property in int type
	 * @return int
	 */
	public int getPlatform() {
		return mPlatform;
	}	
}
