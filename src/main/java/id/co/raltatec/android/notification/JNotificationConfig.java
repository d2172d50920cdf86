/*
 * Reads the ValuePotion client ID, secret key and GCM sender ID from the app manifest through
 * ManifestReader.getString, once per process, and caches them for the getters. The constructor
 * checks each value in turn and throws on the first one that is null or empty, so a built instance
 * holds all three as non-empty strings.
 */
package id.co.raltatec.android.notification;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

public class JNotificationConfig extends ManifestReader {
	private static final String TAG = "JNotificationConfig";
	private static final String PACKAGE_NAME = "id.co.raltatec.android.config.valuepotion";
	/**
	 * Expands to "id.co.raltatec.android.config.valuepotion.CLIENT_ID".
	 */
	private static final String CLIENT_ID = String.format("%s.%s", PACKAGE_NAME, "CLIENT_ID");
	private static final String SECRET_KEY = String.format("%s.%s", PACKAGE_NAME, "SECRET_KEY");
	/**
	 * Unlike the two keys above, the sender ID key has no package prefix.
	 */
	private static final String GCM_SENDER_ID = "SENDER_ID";
	
	
	/**
	 * Stays null if construction throws, so the next getInstance call retries the manifest read.
	 */
	private static JNotificationConfig sInstance = null;

	private String mClientId;
	private String mSecretKey;
	private String mGcmSenderId;
	
	private JNotificationConfig(Context context) {
		String rawString;

		// A null context is rejected up front with NullPointerException before any manifest
		// lookup.
		if (context == null) {
			throw new NullPointerException("The context parameter is null.");
		}

		rawString = getString(context, CLIENT_ID);
		if (rawString == null || rawString.isEmpty()) {
			NLog.e(TAG, "The " + CLIENT_ID +" parameter is null or invalid.");
			throw new IllegalArgumentException("The " + CLIENT_ID + " configuration setting is invalid.");
		}
		mClientId = rawString;
		NLog.d(TAG, "Retrieved " + CLIENT_ID +" setting value: " + rawString);

		rawString = getString(context, SECRET_KEY);
		if (rawString == null || rawString.isEmpty()) {
			NLog.e(TAG, "The " + SECRET_KEY +" parameter is null or invalid.");
			throw new IllegalArgumentException("The " + SECRET_KEY + " configuration setting is invalid.");
		}
		mSecretKey = rawString;
		// The secret value itself is kept out of the log.
		NLog.d(TAG, "Retrieved " + SECRET_KEY +" setting value.");

		rawString = getString(context, GCM_SENDER_ID);
		if (rawString == null || rawString.isEmpty()) {
			NLog.e(TAG, "The " + GCM_SENDER_ID +" parameter is null or invalid.");
			throw new IllegalArgumentException("The " + GCM_SENDER_ID + " configuration setting is invalid.");
		}
		mGcmSenderId = rawString;
		NLog.d(TAG, "Retrieved " + GCM_SENDER_ID +" setting value: " + rawString);
	}

	/**
	 * The context matters only on the first successful call. Later calls return the cached
	 * instance and ignore it.
	 */
	public static JNotificationConfig getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new JNotificationConfig(context);
		}

		return sInstance;
	}

	public String getClientId() {
		return mClientId;
	}

	public String getSecretKey() {
		return mSecretKey;
	}
	
	public String getGcmSenderId() {
		return mGcmSenderId;
	}
}
