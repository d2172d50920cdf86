/*
 * Sends events to Flurry through the static FlurryAgent API. The constructor reads the developer
 * key and debug flag from the init bundle, initializes the agent and opens a session. activate and
 * deactivate start and end later sessions with the same key. The Context-taking log overloads drop
 * the context and any item list and delegate to the String overloads. Those convert parameters to
 * a String map and, when a value is given, add it under the KValue name. Event names are sent
 * unchanged.
 */
package id.co.raltatec.android.analytics.flurry;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.NLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAnalyticsLogChannel extends BaseChannel {
    private static final String TAG = "FlurryLogChannel";
    private static final String DEV_KEY = "id.co.raltatec.android.analytics.flurry.DEV_KEY";
    private static final String DEBUG_MODE = "id.co.raltatec.android.analytics.flurry.DEBUG_MODE";

    private String mDevKey;
    private Context mContext;
    /**
     * Result of initialize: true only when a non-empty dev key was found.
     */
    private Boolean mInit;

    public FlurryAnalyticsLogChannel(Context appContext, Bundle initContext) {
        super(appContext, initContext);
        mContext = appContext;
        mInit = false;
        mDevKey = initContext.getString(DEV_KEY);
        // Bundle.getBoolean returns false when the key is absent, so debug mode stays off unless
        // it is set.
        Boolean debugMode = initContext.getBoolean(DEBUG_MODE);
        mInit = initialize(mDevKey, debugMode);
    }

    private Boolean initialize(String key, Boolean debugMode) {
        NLog.d(TAG, String.format("Initializing Flurry Agent - key: %s  debug: %d", key, debugMode == true? 1 : 0));
        // Without a key the agent is never initialized and no session starts; an error is logged
        // and construction still succeeds.
        if ((key != null) && (!key.isEmpty())) {
            FlurryAgent.init(mContext, key);
            // Debug mode turns on verbose Flurry logging; otherwise Flurry's own logging is
            // disabled.
            if (debugMode) {
                FlurryAgent.setLogEnabled(true);
                FlurryAgent.setLogEvents(false);
                FlurryAgent.setLogLevel(Log.VERBOSE);
            } else {
                FlurryAgent.setLogEnabled(false);
                FlurryAgent.setLogEvents(true);
            }
            FlurryAgent.setCaptureUncaughtExceptions(true);
            // A session that ends and restarts within 120000 ms (two minutes) is continued rather
            // than counted as new.
            FlurryAgent.setContinueSessionMillis(120000);
            // The first session opens right away, so events logged after construction belong to
            // it.
            FlurryAgent.onStartSession(mContext, key);
            return true;
        } else {
            NLog.e(TAG, String.format("The %s setting is null or invalid.", DEV_KEY));
            return false;
        }
    }

    public void activate(Context context) {
        NLog.d(TAG, "activate app");
        // Reuses the dev key read at construction.
        FlurryAgent.onStartSession(context, mDevKey);
    }

    public void deactivate(Context context) {
        NLog.d(TAG, "deactivate app");
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void log(Context context, String event) {
        NLog.d(TAG, String.format("log - event: %s  package: %s", event, mContext.getPackageName()));
        FlurryAgent.logEvent(event);
    }

    @Override
    public void log(Context context, String event, Bundle params) {
        log(event, params);
    }

    @Override
    public void log(Context context, String event, Bundle params, List<Bundle> items) {
        log(event, params);
    }

    @Override
    public void log(Context context, String event, double value) {
        log(event, value);
    }

    @Override
    public void log(Context context, String event, double value, Bundle params) {
        log(event, value, params);
    }

    @Override
    public void log(Context context, String event, double value, Bundle params, List<Bundle> items) {
        log(event, value, params);
    }

    public void log(String event, Bundle params) {
        NLog.d(TAG, String.format("log - event: %s  package: %s", event, mContext.getPackageName()));
        Map<String,String> mapped = mapBundleToStringMap(params);
        FlurryAgent.logEvent(event, mapped);
    }

    public void log(String event, double value) {
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s", event, value, mContext.getPackageName()));
        Map<String,String> params = new HashMap<String,String>();
        // The value is sent as a string, so 12.5 becomes "12.5" under the KValue parameter name.
        params.put(TEventParam.KValue.toString(), String.valueOf(value));
        FlurryAgent.logEvent(event, params);
    }

    public void log(String event, double value, Bundle params) {
        NLog.d(TAG, String.format("log - event: %s value: %f package: %s", event, value, mContext.getPackageName()));
        Map<String,String> mapped = mapBundleToStringMap(params);
        // put replaces any KValue entry that params already held.
        mapped.put(TEventParam.KValue.toString(), String.valueOf(value));
        FlurryAgent.logEvent(event, mapped);
    }

    /**
     * No explicit flush is done here.
     */
    @Override
    public void flush() {

    }
}
