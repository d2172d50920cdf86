/*
 * Reads Amplitude settings through the inherited ManifestReader getters, using names prefixed with
 * the package name, e.g. "id.co.raltatec.android.analytics.amplitude.API_KEY". One lazily built
 * instance holds the API key plus logging and session-tracking flags; getInstance creates it on
 * the first call and returns that same object afterwards, whatever context is passed.
 */
package id.co.raltatec.android.analytics.amplitude;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

public class AmplitudeConfig extends ManifestReader {
	
	private static final String TAG = "AmplitudeConfig";
	
	/* Package name prefix for the Amplitude configuration setting names. */
	private static final String PACKAGE_NAME = "id.co.raltatec.android.analytics.amplitude";
	
	/* The configuration setting name for the Amplitude API key. */
	private static final String API_KEY = String.format("%s.%s", PACKAGE_NAME, "API_KEY");
	
	/* The configuration setting name for enabling Amplitude logging. */
	private static final String ENABLE_LOGGING = String.format("%s.%s", PACKAGE_NAME, "ENABLE_LOGGING");
	
	/**
	 * Setting name for session-event tracking, built with the same prefix scheme.
	 */
	private static final String TRACK_SESSION_EVENTS = String.format("%s.%s", PACKAGE_NAME, "TRACK_SESSION_EVENTS");
	
	private String mApiKey;
	
	private boolean mEnableLogging;
	
	private boolean mTrackSessionEvents;
		
	private static AmplitudeConfig sInstance = null;
	
	private AmplitudeConfig(Context context) {
		if (null == context)
			throw new NullPointerException("The context parameter is null.");
		// The API key is required: null or empty throws IllegalArgumentException, and because
		// sInstance is assigned only after construction completes, the next getInstance call tries
		// again.
		String apiKey = this.getString(context, API_KEY);
		if (null == apiKey || apiKey.isEmpty())
			throw new IllegalArgumentException("The AppsFlyer " + API_KEY + " configuration setting is null or invalid.");
		mApiKey = apiKey;
		NLog.d(TAG, "Retrieved " + API_KEY + " setting value: " + apiKey);
		mEnableLogging = this.getBoolean(context, ENABLE_LOGGING);
		mTrackSessionEvents = this.getBoolean(context, TRACK_SESSION_EVENTS);
	}
	
	/**
	 * The context is used only when no instance exists yet; later contexts are ignored.
	 */
	public static AmplitudeConfig getInstance(Context context) {
		if (null == sInstance){
			sInstance = new AmplitudeConfig(context);
		}
		return sInstance;
	}
	
	public String getApiKey() {
		return mApiKey;
	}

	public boolean getEnableLogging() {
		return mEnableLogging;
	}
	
	public boolean getTrackSessionEvents() {
		return mTrackSessionEvents;
	}	
}
