package id.co.raltatec.android.analytics.moengage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.moengage.push.PushManager;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.SharedPreferenceManager;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Channel that forwards events, user attributes and activity lifecycle calls to MoEngage through
 * MoEHelper. Every lifecycle callback casts the context to Activity, so passing any other context
 * type throws ClassCastException.
 */
public class MoEAnalyticsLogChannel extends BaseChannel {

    private static final String TAG = MoEAnalyticsLogChannel.class.getSimpleName();
    private static final String SENDER_ID = "SENDER_ID";

    private Context mContext;
    private String mSenderId;
    private String mGCMToken;
    private MoEHelper helper;

    /*
     * Public constructor.
     *
     * @param context The application, service  or activity context
     * @param configuration The Bundle containing the configuration settings
     */
    public MoEAnalyticsLogChannel(final Context context, Bundle configuration) {
        super(context, configuration);
        mContext = context;
        helper = new MoEHelper(context);

        // Retrieve the MoEngage Sender ID property
        String senderId = ManifestReader.getString(context, SENDER_ID);

        // Check if the MoEngage Sender ID property was set or not
        if (senderId != null && !senderId.isEmpty()) {
            // Drop the three-character prefix of the setting value to get the bare ID.
            mSenderId = senderId.substring(3);

            // A setting of one or two characters passes the empty check but makes substring(3)
            // throw StringIndexOutOfBoundsException before this line. For example, a ten-character
            // value leaves a seven-character ID.
            NLog.d(TAG, "Retrieved " + SENDER_ID + " setting value: " + mSenderId);

            // Retrieve the token on a background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the calling thread because getToken blocks on I/O. mGCMToken stays
                    // null until this finishes. An IOException is only printed, so the token stays
                    // null and no refresh is sent.
                    try {
                        InstanceID instanceID = InstanceID.getInstance(context);
                        mGCMToken = instanceID.getToken(mSenderId, "GCM");
                        PushManager.getInstance(context).refreshToken(context, mGCMToken);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // determine if user is a new user or an existing user
            differentiateInstallUpdate(context);

        } else {
            // The channel cannot be built without the sender ID.
            throw new IllegalArgumentException("The Google Sender ID configuration setting is null or invalid.");
        }
    }

    /**
     * Builds a single attribute map. The three fixed keys go in first, then every bundle entry is
     * copied under its own key. A bundle key equal to one of the fixed names replaces that value.
     */
    public void setUserAttribute(Context context, Bundle userAttributesBundle) {
        super.setUserAttribute(context, userAttributesBundle);
        NLog.d(TAG, "setUserAttribute(context, userAttributesBundle) called");
        NLog.d(TAG, String.format("setUserAttribute: id: %s,  user_name: %s, email: %s",
                userAttributesBundle.getLong(UserAttributes.USER_ID.toString()),
                userAttributesBundle.getString(UserAttributes.USER_NAME.toString()),
                userAttributesBundle.getString(UserAttributes.USER_EMAIL.toString())));

        Map<String, Object> userAttributesMap = new HashMap<>();
        // getLong yields 0 when the user ID key is absent or not stored as a long.
        userAttributesMap.put("USER_ATTRIBUTE_UNIQUE_ID", userAttributesBundle.getLong(UserAttributes.USER_ID.toString()));
        userAttributesMap.put("USER_ATTRIBUTE_USER_NAME", userAttributesBundle.getString(UserAttributes.USER_NAME.toString()));
        userAttributesMap.put("USER_ATTRIBUTE_USER_EMAIL", userAttributesBundle.getString(UserAttributes.USER_EMAIL.toString()));

        Set<String> userAttributeKey = userAttributesBundle.keySet();
        for (String key : userAttributeKey) {
            userAttributesMap.put(key, userAttributesBundle.get(key));
        }

        // sets user attributes for MoEngage campaign
        helper.setUserAttribute(userAttributesMap);
    }

    /**
     * MoEngage treats the user as existing exactly when SharedPreferenceManager reports that this
     * is not the first install. The constructor calls this without waiting for the token thread.
     */
    public void differentiateInstallUpdate(Context context) {

            SharedPreferenceManager pref = SharedPreferenceManager.getInstance(context);

            // tells MoEngage whether this is an existing user
            helper.setExistingUser(!pref.isFirstInstall());
    }

    /**
     * Procedures to be executed when a new intent is received
     *
     * @param context The activity context
     * @param intent The new intent
     */
    public void onNewIntent(Context context, Intent intent) {
        super.onNewIntent(context, intent);
        NLog.d(TAG, "onNewIntent(context, intent)");
        helper.onNewIntent((Activity) context, intent);
    }

    /**
     * Procedures to be executed when onPause activity lifecycle event is called
     *
     * @param context The activity context
     */
    public void onPause(Context context) {
        super.onPause(context);
        NLog.d(TAG, "onPause(context)");
        helper.onPause((Activity) context);
    }

    /**
     * Procedures to be executed when onRestoreInstanceState activity lifecycle event is called
     *
     * @param context The activity context
     * @param savedInstanceState The restored state from a previous activity
     */
    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        super.onRestoreInstanceState(context, savedInstanceState);
        NLog.d(TAG, "onRestoreInstanceState(context, savedInstanceState)");
        helper.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Procedures to be executed when onResume activity lifecycle event is called
     *
     * @param context The activity context
     */
    public void onResume(Context context) {
        super.onResume(context);
        NLog.d(TAG, "onResume(context)");
        helper.onResume((Activity) context);
    }

    /**
     * Procedures to be executed when onSaveInstanceState activity lifecycle event is called
     *
     * @param context The activity context
     * @param outState The saved state from the current activity
     */
    public void onSaveInstanceState(Context context, Bundle outState) {
        super.onSaveInstanceState(context, outState);
        NLog.d(TAG, "onSaveInstanceState(context, outState)");
        helper.onSaveInstanceState(outState);
    }

    /**
     * Procedures to be executed when onStart activity lifecycle event is called
     *
     * @param context The activity context
     */
    public void onStart(Context context) {
        super.onStart(context);
        NLog.d(TAG, "onStart(context)");
        helper.onStart((Activity) context);
    }

    /**
     * Procedures to be executed when onStop activity lifecycle event is called
     *
     * @param context The activity context
     */
    public void onStop(Context context) {
        super.onStop(context);
        NLog.d(TAG, "onStop(context)");
        helper.onStop((Activity) context);
    }

    /**
     * Log an analytics event.
     *
     * @param applicationContext The application context
     * @param eventName The name of the event to log
     */
    @Override
    public void log(Context applicationContext, String eventName) {
        // applicationContext is not used here. The package name comes from the context given to
        // the constructor.
        NLog.d(TAG, String.format("log - event: %s  package: %s", eventName, mContext.getPackageName()));

        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrString("event", eventName);

        helper.trackEvent(eventName, builder.build());
    }

    /**
     * Log an analytics event with parameters.
     *
     * @param applicationContext The application context
     * @param eventName The name of the event to log
     * @param parameters The parameters to include in the analytics event
     */
    public void log(Context applicationContext, String eventName, Bundle parameters) {
        NLog.d(TAG, String.format("log - event: %s  package: %s", eventName, mContext.getPackageName()));

        PayloadBuilder builder = new PayloadBuilder();

        // Null parameters skip the copy; isCustomizedEvent then does nothing.
        if(parameters != null) {
            putValuesFromBundle(builder, parameters);
        }

        builder.putAttrString("event", eventName);

        helper.trackEvent(eventName, builder.build());
        // The event is tracked before the logout check, so a KLogout event is still recorded for
        // the current user before MoEngage logs that user out.
        isCustomizedEvent(TEvent.fromString(eventName), parameters);
        isLogoutEvent(applicationContext, eventName);
    }

    /**
     * Log an analytics event with parameters and items.
     *
     * @param applicationContext The application context
     * @param eventName The name of the event to log
     * @param parameters The event parameters
     * @param items The event items
     */
    public void log(Context applicationContext, String eventName, Bundle parameters, List<Bundle> items) {
        // Items are dropped, and the event is sent with parameters only.
        log(applicationContext, eventName, parameters);
    }

    /**
     * Log an analytics event with summation value.
     *
     * @param applicationContext The application context
     * @param eventName The name of the event to log
     * @param valueToSum The value to be summed
     */
    public void log(Context applicationContext, String eventName, double valueToSum) {
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s", eventName, valueToSum, mContext.getPackageName()));

        PayloadBuilder builder = new PayloadBuilder();

        builder.putAttrString("event", eventName).putAttrDouble("value", valueToSum);

        helper.trackEvent(eventName, builder.build());
    }

    /**
     * Log an analytics event with summation value and parameters.
     *
     * @param applicationContext The application context
     * @param eventName The name of the event to log
     * @param valueToSum The value to be summed
     * @param parameters The parameters to include in the analytics event
     */
    public void log(Context applicationContext, String eventName, double valueToSum, Bundle parameters) {
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s", eventName, valueToSum, mContext.getPackageName()));

        PayloadBuilder builder = new PayloadBuilder();

        if(parameters != null) {
            putValuesFromBundle(builder, parameters);
        }

        // The summed value goes under the attribute "value", alongside the copied bundle values.
        builder.putAttrString("event", eventName).putAttrDouble("value", valueToSum);

        helper.trackEvent(eventName, builder.build());
        isCustomizedEvent(TEvent.fromString(eventName), parameters);
        isLogoutEvent(applicationContext, eventName);
    }

    /**
     * Log an analytics event with summation value, parameters, and items.
     *
     * @param applicationContext The application context
     * @param eventName The name of the event to log
     * @param valueToSum The value to be summed
     * @param parameters The event parameters
     * @param items The event items
     */
    public void log(Context applicationContext, String eventName, double valueToSum, Bundle parameters, List<Bundle> items) {
        log(applicationContext, eventName, valueToSum, parameters);
    }

    /**
     * Logs the MoEngage user out only when the event name equals KLogout exactly.
     */
    private boolean isLogoutEvent(Context applicationContext, String eventName) {
        if (TEvent.KLogout.toString().equals(eventName)) {
            helper.logoutUser();
            return true;
        }
        return false;
    }

    /**
     * Helper method.
     * Logs events that are specific to MoEngage campaign
     *
     * @param eventEnum The event name in the TEvent enum
     * @param params The parameters to include in the analytics event
     */
    private boolean isCustomizedEvent(TEvent eventEnum, Bundle params) {
        // getString falls back to "0" when the level is missing or stored as a non-String, for
        // example with putInt. The method returns true even when parsing fails.
        if (eventEnum == TEvent.KAchieveLevel && params != null) {
            String level = params.getString(TEventParam.KLevel.toString(), "0");
            String gameServer = params.getString(TEventParam.KServerId.toString());
            try {
                Map<String, Object> userAttr = new HashMap<>();
                // Integer.valueOf("12") gives 12. A value such as "12a" throws, so neither the
                // level nor the server ID is set.
                userAttr.put(UserAttributes.LEVEL.toString(), Integer.valueOf(level));
                userAttr.put(UserAttributes.GAME_SERVER_ID.toString(), gameServer);
                helper.setUserAttribute(userAttr);
            } catch (NumberFormatException e) {
                NLog.e(TAG, e.getMessage());
            }
            NLog.d(TAG, "Achieve Level:" + level + ", Game Server: " + gameServer);
            return true;
        }
        return false;
    }

    /**
     * Copies each bundle entry under the key returned by mapEventParam, choosing the typed put
     * from the boxed value's class. Any other type, including String, is sent as text via
     * toString, and null is sent as "".
     */
    private PayloadBuilder putValuesFromBundle(PayloadBuilder builder, Bundle parameters) {
        Set<String> keys = parameters.keySet();

        for(String key : keys)
        {
            String newKey = mapEventParam(key);
            Object value = parameters.get(key);

            if(value instanceof Long) {
                builder.putAttrLong(newKey, ((Long)value).longValue());
            } else if(value instanceof Boolean) {
                builder.putAttrBoolean(newKey, ((Boolean)value).booleanValue());
            } else if(value instanceof Double) {
                builder.putAttrDouble(newKey, ((Double)value).doubleValue());
            } else if(value instanceof Date) {
                builder.putAttrDate(newKey, (Date)value);
            } else if(value instanceof Float) {
                builder.putAttrFloat(newKey, ((Float)value).floatValue());
            } else if(value instanceof Integer) {
                builder.putAttrInt(newKey, ((Integer)value).intValue());
            } else {
                builder.putAttrString(newKey, value != null ? value.toString() : "");
            }
        }

        return builder;
    }

    /**
     * Helper method to map event parameter values.
     * This method converts parameter values to a different format.
     *
     * @param value The original parameter value to map
     */
    @Override
    protected String mapEventParamValue(Object value) {
        String param = "";

        if(value instanceof Boolean) {
            param = (Boolean)value ? "1" : "0";
        } else if(value instanceof Object[]) {
            param = Arrays.toString((Object [])value);
        } else {
            param = value.toString();
        }

        return param;
    }

}
