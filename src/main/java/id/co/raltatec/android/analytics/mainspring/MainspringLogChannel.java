/*
 * Records app events through a JRaltatecTracker, which receives a log file name, a JJsonFormat, a
 * size limit, a JTimeBasedFileRotator and a service URL. The constructor reads the product id and
 * platform from MainspringConfig, derives the file settings and picks the URL from the platform.
 * An invalid config leaves no tracker, and then log and flush do nothing. Every log overload,
 * including those behind activate and deactivate, funnels into the five-argument log, which
 * attaches user attributes read from SharedPreferenceManager. flush builds a fresh authorization
 * header before forcing an upload.
 */
package id.co.raltatec.android.analytics.mainspring;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.SharedPreferenceManager;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.Connectivity;
import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.file.JTimeBasedFileRotator;
import id.co.raltatec.android.tracker.JJsonFormat;
import id.co.raltatec.android.tracker.JRaltatecTracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This LogChannel supports Mainspring as a 'back-end' for logging
 */
public class MainspringLogChannel extends BaseChannel {
	// Tag that identifies the log channel in the logs.
	private static final String TAG = "MainspringLogChannel";
		
	private JRaltatecTracker mTracker;
	private String mLogFilename;
	/**
	 * Set to 10240 and passed as the tracker's size argument.
	 */
	private int mLogFileSize;
	/**
	 * Stays empty when the config read fails.
	 */
	private String mServiceURL = "";
	/**
	 * Always 5 here; passed to the file rotator.
	 */
	private int mMaxSaveFile;
	/**
	 * Zero until the config is read; used in the log file name and in the authorization header.
	 */
	private int mProductID;
	
	private Context mContext;
	
	/**
	 * Constructor - create the object passing the context and initialisation context.  This creates all the
	 * data structures, and opens the log file.
	 * @param aContext The application context
	 * @param aInitContext The initialisation context
	 */
	public MainspringLogChannel(Context aContext, Bundle aInitContext) {
		super(aContext, aInitContext);
		mContext = aContext;
		
		// Obtain the Mainspring configuration
		try {
			// getInstance throws IllegalArgumentException for a product id of zero or less or for
			// a negative platform. The singleton stays unset in that case, so each new channel
			// retries the read.
			MainspringConfig mainspringConfig = MainspringConfig.getInstance(mContext);
			mProductID = mainspringConfig.getProductId();
			mMaxSaveFile = 5;
			mLogFileSize = 1024 * 10;
			// e.g. a product id of 42 gives "mg_analytics_42".
			mLogFilename = "mg_analytics_" + mProductID;
			
			// Platform 0 selects the first endpoint; any other non-negative value selects the
			// second.
			if (mainspringConfig.getPlatform() == 0){				
				// Service url uses SSL only
				mServiceURL = "https://api-analytics.vendor-a.example/v1/log/games";
			}else{
				mServiceURL = "https://api-analytics.vendor-b.example/v1/log/games";
			}
			
		} catch (IllegalArgumentException e) {
			NLog.e(TAG, String.format("Exception raised: %s", e.toString()));						
			// Returning here leaves mTracker null, which log and flush test before using it.
			return;
		}
				
		// Mainspring uses the JRaltatecTracker class to perform logging
		mTracker = new JRaltatecTracker(mContext, mLogFilename, new JJsonFormat(), mLogFileSize, new JTimeBasedFileRotator(mContext, mMaxSaveFile), mServiceURL);
						
	}
	
	@Override
	public void setUserAttribute(Context context, Bundle bundle)
	{
		super.setUserAttribute(context, bundle);
	}
	
	@Override
	public void activate(Context aContext, double aTimestamp) {
		// The timestamp is sent as the event's value.
		log(aContext, TEvent.KActivateApp.toString(), aTimestamp);
	}

	@Override
	public void deactivate(Context aContext, double aTimestamp) {
		log(aContext, TEvent.KDeactivateApp.toString(), aTimestamp);
	}

	@Override
	public void log(Context aContext, String aEvent) {
		NLog.d(TAG,	String.format("log - event: %s  package: %s", aEvent, mContext.getPackageName()));
		// Overloads without a value pass 0, and those without items pass null.
		log(aContext, aEvent, 0, null, null);
	}

	@Override
	public void log(Context aContext, String aEvent, Bundle aParams) {
		NLog.d(TAG,	String.format("log - event: %s  package: %s", aEvent, mContext.getPackageName()));
		log(aContext, aEvent, 0, aParams, null);
	}

	@Override
	public void log(Context aContext, String aEvent, Bundle aParams,
			List<Bundle> aItems) {
		NLog.d(TAG,	String.format("log - event: %s  package: %s", aEvent, mContext.getPackageName()));
		log(aContext, aEvent, 0, aParams, aItems);
	}

	@Override
	public void log(Context aContext, String aEvent, double value) {
		NLog.d(TAG,	String.format("log - event: %s  value: %f package: %s", aEvent, value, mContext.getPackageName()));
		log(aContext, aEvent, value, null, null);
	}

	@Override
	public void log(Context aContext, String aEvent, double aValue,
			Bundle aParams) {
		NLog.d(TAG,	String.format("log - event: %s  value: %f package: %s", aEvent, aValue, mContext.getPackageName()));
		log(aContext, aEvent, aValue, aParams, null);
	}
	
	@Override
	public void log(Context aContext, String aEvent, double aValue,
			Bundle aParams, List<Bundle> aItems) {	
		
		String msEvent = mapEventName(aEvent);
		
		// Purchase and player stats events are dropped by this channel. The check uses the raw
		// name, not msEvent.
		if (TEvent.KPurchase.toString().equals(aEvent) || TEvent.KPlayerStats.toString().equals(aEvent)) {
			NLog.d(TAG, "Ignore event for " + aEvent );
			return;
		}
				
		// Mainspring logs everything by default
		NLog.d(TAG,	String.format("log - event: %s  value: %f package: %s", msEvent, aValue, mContext.getPackageName()));
		
		// Convert the bundle to a Map		
		Map<String, Object> paramsMap = mapBundleToMap(aParams);
		// Each item bundle becomes its own map. A null list gives an empty list rather than null.
		List<Map<String, Object>> itemsListMap = new ArrayList<Map<String, Object>> ();
		if(aItems != null){
			for (Bundle item : aItems) {
				itemsListMap.add(mapBundleToMap(item));
			}
		}
		
		// A configuration error left no tracker, and then nothing is logged.
		if (mTracker == null) {
			return;
		}
		// User attributes are read again at every call, so preference changes made after
		// construction appear on later events.
		mTracker.log(msEvent, aValue, paramsMap, getUserParameter(), itemsListMap);
		
			
	}
	
	@Override
	public void flush() {
		// Force send logs directly to server
		NLog.d(TAG,	"send the log");
		if (mTracker == null) {
			return;
		}
		// The header is rebuilt at every flush, so its time, network and user fields are current.
		mTracker.setAuth(this.generateAuthorizationHeader());
		mTracker.forceSend((byte) 0, true);	
	}
	
	/*
	 * 	Generate a header for authorization
	 */

	public String generateAuthorizationHeader(){
		// Joins key=value pairs with semicolons, then URL-encodes the whole string as UTF-8, so
		// each ';' becomes %3B, each '=' becomes %3D and spaces become '+'. ip is always empty. If
		// encoding throws, the exception is logged and an empty string is returned.
		SharedPreferenceManager pref = SharedPreferenceManager.getInstance(mContext);
		String pid = Integer.toString(mProductID);
		String ver = NAppUtils.GetVersionName(mContext);
		String verid = Integer.toString(NAppUtils.GetVersionCode(mContext));
		String sdk = pref.getSdkVerName();
		String devmod = Build.MODEL;
		String devman = Build.MANUFACTURER;
		String os = "android";
		String osv = String.valueOf(NAppUtils.GetOsVersion());
		String uid = "";
		String tim = "";
		String advid = "";
		String devid = "";
		String net = "";
		String city = "";
		String ctry = "";
		String lang = "";
		String ip = "";
		

		String authorization = "";

		// A stored user id of -1 means none, e.g. 1234 gives uid=1234, while -1 gives an empty
		// uid.
		uid = (pref.getLong(UserAttributes.USER_ID.toString()) == -1)?"":Long.toString(pref.getLong(UserAttributes.USER_ID.toString()));
		tim = Long.toString(NDateTimeUtils.GetCurrentDateTime());
		advid = pref.getAdvertisingId();
		devid = pref.getDeviceId();
		net = Connectivity.getNetworkClass(mContext);
		city = pref.getGeoCity();
		ctry = pref.getGeoCountry();
		lang = Locale.getDefault().getLanguage();
		ip = "";
		try {
			authorization = URLEncoder.encode( 
					String.format("pid=%s;ver=%s;verid=%s;sdk=%s;devmod=%s;devman=%s;os=%s;osv=%s;"
							+ "uid=%s;tim=%s;advid=%s;devid=%s;net=%s;city=%s;ctry=%s;lang=%s;ip=%s", 
							pid, ver, verid, sdk, devmod, devman, os, osv, uid, tim, advid, devid, net, city, ctry, lang, ip), "UTF-8");
			NLog.d(TAG, "authorization: " + authorization);
		} catch (Exception e) {
			NLog.d(TAG, "Exception raised when encoding authorization");
		}
		return authorization;
	}
	
	/**
	 * Writes the user attributes as a brace-wrapped list, e.g. {"uid": 7,"char_id": "abc"}.
	 * Entries follow HashMap iteration order, not insertion order. A null or empty map gives "{}".
	 */
	public String generateUserParameter() {
		
		String str = "";
		
		Map<String, Object> user = getUserParameter();
		if((user == null) || (user.size() == 0)) {
			// empty user parameter
			str += "{}";			
			
		} else {
			
			str += "{";
			
			int index  = 0;		
			for (String key: user.keySet()) {
				String strTemp = objectToJson(key, user.get(key));
				if(strTemp != null) {
					if(index != 0) {
						str += ",";
					}
					str += strTemp;
				}
				index++;
			}
			
			str += "}";
		}
	
		return str;
	}

	/**
	 * Obtain a property string for the given key and value.
	 * @param aKey
	 * @param aObj
	 * @return String with the key and the value; if the value is null or an empty string, only the key part.
	 */
	private String objectToJson(String aKey, Object aObj) {
		
		// A non-string value is written unquoted with toString, e.g. a Float 3.5 gives "lvl": 3.5.
		// A blank string such as "  " counts as empty.
		String str = "\"" + aKey + "\": "; 		
		
		if(aObj != null) {
			if(!(aObj instanceof String)) {
				// if the obj type is not a String
				return str + aObj.toString();
			} 
			if(!aObj.toString().trim().equals("")) {
				// if the obj is not empty
				return str + "\"" + aObj + "\"" ;
			}	
		} 			
		return str;
	}
	
	
	/**
	 * The map is filled only when a user id other than -1 is stored, so an anonymous user gets an
	 * empty map. Each value passes through addUserAttribute, which drops unset ones; the keys are
	 * the short names sent with each event.
	 */
	private Map<String, Object> getUserParameter() {

		Map<String, Object> userAttributes = new HashMap<String, Object>(); 
		
		SharedPreferenceManager pref = SharedPreferenceManager.getInstance(mContext);
		
		if(pref.getLong(UserAttributes.USER_ID.toString()) != -1) {
			addUserAttribute(userAttributes, "uid", pref.getLong(UserAttributes.USER_ID.toString()));
			addUserAttribute(userAttributes, "level", pref.getLong(UserAttributes.LEVEL.toString()));
			addUserAttribute(userAttributes, "vip_server", pref.getLong(UserAttributes.GAME_VIP_SERVER.toString()));
			addUserAttribute(userAttributes, "char_id", pref.getString(UserAttributes.GAME_CHAR_ID.toString()));
			addUserAttribute(userAttributes, "server_id", pref.getLong(UserAttributes.GAME_SERVER_ID.toString()));
			addUserAttribute(userAttributes, "register_time", pref.getLong(UserAttributes.USER_REGISTER_TIME.toString()));
			
			//add google play game services user personas
			addUserAttribute(userAttributes, "gpgs_churn_probability", pref.getFloat(UserAttributes.GPGS_CHURN_PROBABILITY.toString()));
			addUserAttribute(userAttributes, "gpgs_high_spender_probability", pref.getFloat(UserAttributes.GPGS_HIGH_SPENDER_PROBABILITY.toString()));
			addUserAttribute(userAttributes, "gpgs_spend_percentile", pref.getFloat(UserAttributes.GPGS_SPEND_PERCENTILE.toString()));
			addUserAttribute(userAttributes, "gpgs_spend_probability", pref.getFloat(UserAttributes.GPGS_SPEND_PROBABILITY.toString()));
			addUserAttribute(userAttributes, "gpgs_total_spend_next_28_days", pref.getFloat(UserAttributes.GPGS_TOTAL_SPEND_NEXT_28_DAYS.toString()));
		}
		
		return userAttributes;
	}
	
	/**
	 * A value is skipped when it is null, an Integer or Long equal to -1, a Float equal to -1.0 or
	 * an empty String. Other types are stored as they are. e.g. a level of -1 is skipped, a level
	 * of 0 is kept, and a whitespace-only string is kept because only its length is tested.
	 */
	private void addUserAttribute(Map<String, Object> aMap, String aKey, Object aValue) {
		if(aValue == null) {
			return;
		}
		
		if(aValue instanceof Integer) {
			if(((Integer)aValue).intValue() == -1) {
				return;
			}
		} else if (aValue instanceof Long) {
			if (((Long)aValue).longValue() == -1) {
				return;
			}
			
		} else if (aValue instanceof Float) {
			if((((Float)aValue).floatValue() == -1.0f)) {
				return;
			}
		} else if (aValue instanceof String) {
			if(aValue.toString().length() == 0) {
				return;
			}
		} 
		
		aMap.put(aKey, aValue);
	}
}
