/*
 * Sends app events to Google Analytics through one Tracker and reports purchases to AdWords as
 * conversion and remarketing data. The constructor copies the tracking id, debug flag and AdWords
 * ids from GAnalyticsConfig. If that config throws IllegalArgumentException, the tracker stays
 * null; log then skips every Analytics hit but still runs the purchase branch. Each public log
 * overload funnels into the private log, which sends an app view hit followed by an event hit
 * built from category, action, label and rounded value. activate and deactivate forward activity
 * start and stop to the GoogleAnalytics singleton, because automatic activity tracking is switched
 * off on the tracker.
 */
package id.co.raltatec.android.analytics.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.EventLogger;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.NLog;

import java.util.List;

/**
 * Class for implementing the abstract LogChannel class for a channel that
 * supports Google Analytics.
 * 
 */
public class GAnalyticsLogChannel extends BaseChannel {
	// Tag that identifies the log channel in the logs.
	private static final String TAG = "GAnalyticsLogChannel";
	
	// Configuration.
	private Tracker mTracker;
	/**
	 * Set from GAnalyticsConfig in the constructor and left null when that config throws.
	 */
	private String mGoogleAdwordsConversionId;
	private String mGoogleAdwordsAlphanumeric;

	/**
	 * Used by the overloads that take no bundle, and by getCategory when no current category is
	 * set.
	 */
	private static final String DEFAULT_CATEGORY = "All";
	
	private Context mContext;
	
	/**
	 * Constructor - create the object passing the context.  This reads the
	 * configuration and creates the Google Analytics tracker.
	 * @param context
	 */
	public GAnalyticsLogChannel(Context context, Bundle initContext) {		
		super(context, initContext);
		
		// Kept for the package name written to debug logs.
		mContext = context;
				
		// Initialize Adwords
		String trackingId = null;
		boolean debugMode = false;
		// getInstance builds the config singleton on its first successful call. A missing or empty
		// manifest value throws before the singleton is stored, so every new channel retries the
		// read.
		try {
			// Obtain the Google Adwords configuration
			GAnalyticsConfig gAWConfig = GAnalyticsConfig.getInstance(context);
			
			// Retrieve configuration.
			trackingId = gAWConfig.getTrackingId();
			debugMode = gAWConfig.getDebugMode();
			mGoogleAdwordsConversionId = gAWConfig.getConversionId();
			mGoogleAdwordsAlphanumeric = gAWConfig.getAlphaNumeric();

		} catch (IllegalArgumentException e) {
			mTracker = null;
			NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
			// Returning here skips tracker creation, so log finds mTracker null and sends no
			// Analytics hits.
			return;
		}
			
		// Use the helper methods to create the trackers.
		mTracker = getGaTracker(mContext, trackingId, debugMode);
		NLog.d(TAG, String.format("GAnalyticsLogChannel initialization successful"));			
	}
	
	@Override
	public void activate(Context aContext, double aTimestamp) {
		NLog.d(TAG, "activate");
		
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException.
		GoogleAnalytics.getInstance(aContext).reportActivityStart((Activity)aContext);
		
	}
	
	@Override
	public void deactivate(Context aContext, double aTimestamp) {
		NLog.d(TAG, "deactivate");
		
		GoogleAnalytics.getInstance(aContext).reportActivityStop((Activity)aContext);			
		
	}
	
	/**
	 * In debug mode the app is opted out and dry run is set, so hits are built but not dispatched,
	 * and the SDK logger is set to level 0. The tracker gets a 300 second session timeout.
	 * Automatic activity tracking is disabled because activate and deactivate report starts and
	 * stops themselves. Advertising id collection is enabled.
	 */
	private Tracker getGaTracker(Context context, String trackingId, Boolean debugMode) {
		
		NLog.d(TAG, String.format("gaGetTracker - tracking id: %s  debugMode: %s", trackingId, debugMode));
		
		// Acquire an instance of the Google Analytics tracker
		GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
		// The Boolean is unboxed here; the only caller passes a primitive, so it cannot be null.
		if (debugMode == true) {
			NLog.d(TAG, "Debug mode is active.");
			
			// The following options can be used for debugging:
			GoogleAnalytics.getInstance(context).setAppOptOut(true);
			GoogleAnalytics.getInstance(context).setDryRun(true);			
			// Verbose logging
			GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
		}
		
		// Create and initialize the tracker object, using the supplied tracking id.
		Tracker tracker = ga.newTracker(trackingId);
		if (tracker != null) {
			tracker.setSessionTimeout(300);
			tracker.enableAutoActivityTracking(false); // Set false because we do it directly			
			tracker.enableAdvertisingIdCollection(true);

		}	
		
		return tracker;
	}

	/**
	 * Maps the raw name to a TEvent. Activity start sends a screen view hit named by aLabel, then
	 * clears the screen name so later hits carry none. Activity end clears the name and reports
	 * the stop. Returns true only for these two events; every other event, and any name TEvent
	 * cannot map, gives false.
	 */
	private Boolean customHandleEvent(Context aContext, String aEvent, String aCategory, String aLabel, Double aValue, Bundle aParams) {
		
		TEvent event = TEvent.fromString(aEvent);
		
		if (event != null) {
			NLog.d(TAG,	String.format("Mapped %s to a known event.", aEvent));
		
			if (event == TEvent.KActivityStart) {
				GoogleAnalytics.getInstance(aContext).reportActivityStart((Activity)aContext);
				mTracker.setScreenName(aLabel);
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				mTracker.setScreenName(null);
				NLog.d(TAG,	String.format("Custom handled event %s - screen name: %s", aEvent, aLabel));
				return true;
			} else if (event == TEvent.KActivityEnd) {
				if(mTracker != null) {
					mTracker.setScreenName(null);
				}
				GoogleAnalytics.getInstance(aContext).reportActivityStop((Activity)aContext);			
				NLog.d(TAG,	String.format("Custom handled event %s.", aEvent));
				return true;
			}
		} else {
			NLog.d(TAG,	String.format("%s is not a known event.", aEvent));
		}
		
		return false;		
	}

	/**
	 * The bundle is not read. The category comes from EventLogger, and a null or blank one such as
	 * "  " falls back to "All".
	 */
	private String getCategory(Bundle bundle){
		final String category;
		category = EventLogger.getCurrentCategory();
		if (category == null || category.trim().length() == 0)
			return DEFAULT_CATEGORY;
		else
			return category;
	}
	
	/**
	 * Callers pass a non-null bundle. A missing label key gives null, which log then leaves off
	 * the event.
	 */
	private String getLabel(Bundle bundle){
		if (bundle.containsKey(TEventParam.KLabel.toString())){
			return bundle.getString(TEventParam.KLabel.toString());
		}
		else {
			return null;
		}
	}
		
	/**
	 * Returns the KValue double as text, e.g. 9.99 gives "9.99". A null bundle or a missing key
	 * gives "0".
	 */
	private String getPrice(Bundle bundle){
		if (bundle != null && bundle.containsKey(TEventParam.KValue.toString())){
			return Double.toString(bundle.getDouble(TEventParam.KValue.toString()));
		}
		else {
			return "0";
		}
	}
	
	/**
	 * Called from log only for purchase events. The true argument is the conversion reporter's
	 * repeatable flag, so every purchase is reported.
	 */
	private void doAdWordsReport(Context aContext, Bundle aBundle){
		// Report the conversion with its price, then the remarketing data.
		AdWordsConversionReporter.reportWithConversionId(aContext, mGoogleAdwordsConversionId, mGoogleAdwordsAlphanumeric, getPrice(aBundle), true);
		AdWordsRemarketingReporter.reportWithConversionId(aContext, mGoogleAdwordsConversionId, mapBundleToMap(aBundle, true));
	}
					
	/**
	 * The action is the event name. The value is rounded to a long, e.g. 2.5 becomes 3 and 2.4
	 * becomes 2. After the hits, a purchase goes to AdWords with aParams, and a navigate event
	 * sets the screen name to an empty string.
	 */
	private void log(Context aContext, String category, String event, String label, Double value, Bundle aParams) {

		// Application tracking. 
		if (mTracker != null) {
			NLog.d(TAG,	String.format("log - event: %s  category: %s  label: %s  value: %f  package: %s", event, category, label, value == null ? 0 : value, mContext.getPackageName()));
			NLog.d(TAG,	String.format("Event %s is not custom handled.", event));
			
			mTracker.send(new HitBuilders.AppViewBuilder().build());
			
			// Event builder
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(event);
			if (label != null) builder = builder.setLabel(label);
			if (value != null) builder = builder.setValue(Math.round(value));
			// Sends the event
			mTracker.send(builder.build());	
		}
		if(TEvent.KPurchase.toString().equals(event)) 
			doAdWordsReport(aContext, aParams);
		else if(TEvent.KNavigate.toString().equals(event) && mTracker != null)
			mTracker.setScreenName("");

	}

	@Override
	public void log(Context aContext, String aEvent) {	
		log(aContext, DEFAULT_CATEGORY, aEvent, null, null, null);
	}
	
	@Override
	public void log(Context aContext, String aEvent, double value) {
		log(aContext, DEFAULT_CATEGORY, aEvent, null, value, null);
	}

	@Override
	public void log(Context aContext, String aEvent, Bundle aParams) {
		// Unlike the no-bundle overloads, a null bundle here leaves category null instead of
		// "All".
		String category = null;
		String label = null;
		if (aParams != null) {
			category = getCategory(aParams);
			label = getLabel(aParams);
		}
		
		// The bundle is not passed on, so a purchase logged through this overload reports a price
		// of "0".
		log(aContext, category, aEvent, label, null, null);
	}

	@Override
	public void log(Context aContext, String aEvent, Bundle aParams,
			List<Bundle> aItems) {
		// The item list is dropped; only the event, category and label are sent.
		log(aContext, aEvent, aParams);
	}	
	
	@Override
	public void log(Context aContext, String aEvent, double aValue, Bundle aParams) {

		String category = null;
		String label = null;
		if (aParams != null) {
			category = getCategory(aParams);
			label = getLabel(aParams);			
		}
		
		NLog.d(TAG,	String.format("log - event: %s  category: %s  label: %s  value: %f  package: %s", aEvent, category, label, aValue, mContext.getPackageName()));
		log(aContext, category, aEvent, label, aValue, aParams);
	}

	@Override
	public void log(Context aContext, String aEvent, double aValue,
			Bundle aParams, List<Bundle> aItems) {
		log(aContext, aEvent, aValue, aParams);
	}

	@Override
	public void flush() {
		// Do nothing . Handled internally by the Google SDK
	}
}
