/*
 * Forwards analytics events and user attributes to the Amplitude SDK singleton as a BaseChannel.
 * The constructor configures Amplitude from AmplitudeConfig; every log overload funnels into
 * amplitudeLog, which maps the event name, converts the params Bundle to JSON, adds an optional
 * numeric value under an event-specific key, logs the event and, for purchases, records revenue.
 * Item lists passed to the overloads are dropped and flush does nothing.
 */
package id.co.raltatec.android.analytics.amplitude;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeLogChannel extends BaseChannel {
	
	private static final String TAG = "AmplitudeLogChannel";
	
	/**
	 * Application context, kept only for its package name in the debug log.
	 */
	private Context mAppContext;
		
	public AmplitudeLogChannel(Context context, Bundle initContext) {
		super(context, initContext);
		mAppContext = context.getApplicationContext();
		String apiKey = null;
		boolean enableLogging = false;
		boolean trackSessionEvents = true;
		try {
			apiKey = AmplitudeConfig.getInstance(context).getApiKey();
	        // The context must be an Activity because it is cast to reach the Application for
	        // foreground tracking; any other context throws ClassCastException, which the catch
	        // below does not cover.
	        Amplitude.getInstance().initialize(context, apiKey).enableForegroundTracking(((Activity)context).getApplication());
	        enableLogging = AmplitudeConfig.getInstance(context).getEnableLogging();
	        Amplitude.getInstance().enableLogging(enableLogging);
	        trackSessionEvents = AmplitudeConfig.getInstance(context).getTrackSessionEvents();
	        Amplitude.getInstance().trackSessionEvents(trackSessionEvents);
	        Amplitude.getInstance().useAdvertisingIdForDeviceId();
		} catch (IllegalArgumentException exception) {
			NLog.e(TAG, String.format("Exception raised: %s", exception.toString()));
			return;
		}		
		NLog.d(TAG, String.format("AmplitudeLogChannel initialization successful"));	
	}

	@Override
	public void setUserAttribute(Context context, Bundle attr) {
		super.setUserAttribute(context, attr);
		// USER_ID is read as a long and sent as its decimal string; when the key is absent getLong
		// returns 0, so the user id becomes "0".
		Amplitude.getInstance().setUserId(Long.toString(attr.getLong(UserAttributes.USER_ID.toString())));
		JSONObject userProperties = new JSONObject();
        try {
            Set<String> keys = attr.keySet();
            // Copies every attribute under its own key, so the properties carry the
            // "USER_ATTRIBUTES.*" strings; a JSONException ends the copy at that key, but
            // properties gathered so far are still sent.
            for (String key : keys) {
                userProperties.put(key, attr.get(key));
            }
        } catch (JSONException exception) {
            NLog.e(TAG, exception.getMessage());
        }
        Amplitude.getInstance().setUserProperties(userProperties);
	}
	
	/**
	 * Reads the "value" entry, not "price", and returns 0.0 when it is absent.
	 */
	private double getPrice(Bundle params) {
		if (params.containsKey(TEventParam.KValue.toString()))
			return params.getDouble(TEventParam.KValue.toString());
		return 0.0;
	}
	
	private double getQuantity(Bundle params) {
		if (params.containsKey(TEventParam.KNumItems.toString()))
			return params.getDouble(TEventParam.KNumItems.toString());
		return 0.0;
	}
		
	private void trackRevenue(String aProductId, double aPrice) {
	    Revenue revenue = new Revenue().setProductId(aProductId).setPrice(aPrice);
	    Amplitude.getInstance().logRevenueV2(revenue);
	}	
	
	private void amplitudeLog(String aEvent, Bundle aParams, final Double aValue) {
		String amplitudeEvent = mapEventName(aEvent);
		JSONObject amplitudeParams = new JSONObject();
		if (aParams != null)
			amplitudeParams = mapBundleToJSONObject(aParams);
        if (aValue != null) {
            // Chooses the key for the computed value by event, e.g. a purchase logged with 9.99
            // puts 9.99 under "price"; unmapped events use "value", and a same-named entry from
            // params is replaced.
            String param = mapComputedValueParam(aEvent);
            if (param == null) {
            	param = TEventParam.KValue.toString();
            }
            try {
            	amplitudeParams.put(param, aValue);
            } catch (JSONException e) {
            	// Pass
            }
        }
		// With no value, %f receives a null Double and prints "null".
		String msg = String.format("log - event: %s  value: %f package: %s", amplitudeEvent, aValue, mAppContext.getPackageName());
		NLog.d(TAG, msg);
	    // An empty object falls back to the one-argument logEvent.
	    if (amplitudeParams.length() == 0) {
	      Amplitude.getInstance().logEvent(amplitudeEvent);
	    } else {
	      Amplitude.getInstance().logEvent(amplitudeEvent, amplitudeParams);
	    }
	    // Revenue uses the Bundle's "id" and "value" entries, not the computed value: logging a
	    // purchase with 9.99 and no params records no revenue, and params lacking "value" give a
	    // price of 0.0.
	    if (aParams != null && TEvent.KPurchase.toString().equals(aEvent)) {
	    	trackRevenue(aParams.getString(TEventParam.KId.toString()), getPrice(aParams));
	    }
    }	
	
	@Override
	public void flush() {
		// NOOP
	}
	
	@Override
	public void log(Context context, String event) {
		amplitudeLog(event, null, null);
	}
	
	@Override
	public void log(Context context, String event, Bundle params) {
		amplitudeLog(event, params, null);
	}
	
	@Override
	public void log(Context context, String event, Bundle params, List<Bundle> items) {
		amplitudeLog(event, params, null);
	}
	
	/**
	 * Returns the parameter key for events that carry a computed value, or null for unknown or
	 * unlisted events.
	 */
	private String mapComputedValueParam(String event) {
		TEvent mapped = TEvent.fromString(event);
		if (mapped != null) {
			switch (mapped) {
			case KAddToCart:
			case KAddToWishList:				
			case KConsumeCredits:				
				return TEventParam.KNumItems.toString();	
			case KInitPaymentCheckout:
			case KPurchase:
				return TEventParam.KPrice.toString();
			case KRate:
				return TEventParam.KRate.toString();
			}
		}
		return null;
	}
	
	@Override
	public void log(Context context, String event, double value) {
		amplitudeLog(event, null, value);
	}
		
	@Override
	public void log(Context context, String event, double value, Bundle params) {
		amplitudeLog(event, params, value);
	}
		
	@Override
	public void log(Context context, String event, double value, Bundle params,	List<Bundle> items) {
		amplitudeLog(event, params, value);
	}
	
}
