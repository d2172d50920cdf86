/*
 * Forwards analytics events and user attributes to Firebase Analytics through one
 * FirebaseAnalytics instance obtained in the constructor. Generic event and parameter names become
 * Firebase's predefined names where a mapping is listed. Parameter bundles go through mapBundle,
 * and numeric values are sent as the Firebase VALUE parameter. setUserAttribute splits attributes
 * into the user ID and named user properties.
 */
package id.co.raltatec.android.analytics.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FirebaseLogChannel extends BaseChannel {
    private static final String TAG = "FirebaseLogChannel";
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseLogChannel(Context context, Bundle initContext) {
        super(context, initContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        NLog.d(TAG, String.format("FirebaseLogChannel initialization successful"));
    }

    @Override
    public void setUserAttribute(Context context, Bundle attributes) {
        // Only non-empty String values are sent; other types and empty strings are skipped, so
        // nothing here clears a property that was set before.
        Set<String> keys = attributes.keySet();
        for (String key: keys) {
            Object value = attributes.get(key);
            if (value != null && value instanceof String && ((String) value).length()>0) {
                // The key equal to UserAttributes.USER_ID's text sets the Firebase user ID; every
                // other key becomes a user property.
                if (key.equals(UserAttributes.USER_ID.toString())) {
                    mFirebaseAnalytics.setUserId((String) value);
                } else {
                    // Strips the prefix, so "USER_ATTRIBUTES.city" becomes the property name
                    // "city"; keys without the prefix are used as they are.
                    key = key.replace("USER_ATTRIBUTES.", "");
                    mFirebaseAnalytics.setUserProperty(key, (String) value);
                }
            }
        }
    }

    @Override
    protected String mapEventName(TEvent event) {
        // Only five events have Firebase equivalents here; the rest are logged under their enum
        // toString().
        switch(event) {
            case KCompleteRegistration:
                return FirebaseAnalytics.Event.SIGN_UP;
            case KCompleteTutorial:
                return FirebaseAnalytics.Event.TUTORIAL_COMPLETE;
            case KAchieveLevel:
                return FirebaseAnalytics.Event.LEVEL_UP;
            case KUnlockAchievement:
                return FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT;
            case KConsumeCredits:
                return FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY;
            default:
                return event.toString();
        }
    }
    
    @Override
    protected String mapEventParam(TEventParam param) {
        // Unlisted parameters keep their enum toString() as the Firebase parameter name.
        switch (param) {
            case KCurrency:
                return FirebaseAnalytics.Param.CURRENCY;
            case KRegistrationMethod:
                return FirebaseAnalytics.Param.SIGN_UP_METHOD;
            case KType:
                return FirebaseAnalytics.Param.CONTENT_TYPE;
            case KSearchString:
                return FirebaseAnalytics.Param.SEARCH_TERM;
            case KNumItems:
                return FirebaseAnalytics.Param.QUANTITY;
            case KPrice:
                return FirebaseAnalytics.Param.PRICE;
            case KLevel:
                return FirebaseAnalytics.Param.LEVEL;
            case KValue:
                return FirebaseAnalytics.Param.VALUE;
            default:
                return param.toString();
        }
    }

    @Override
    protected String mapEventParamValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value == true ? "1" : "0";
        } else if (value instanceof Object[]) {
            return Arrays.toString((Object[])value);
        }
        return value.toString();
    }

    @Override
    public void log(Context context, String event) {
        String firebaseEvent = mapEventName(event);
        // Passing null logs the event with no parameters.
        mFirebaseAnalytics.logEvent(firebaseEvent, null);
    }

    @Override
    public void log(Context context, String event, Bundle params) {
        String firebaseEvent = mapEventName(event);
        Bundle mapped = mapBundle(params);
        mFirebaseAnalytics.logEvent(firebaseEvent, mapped);
    }

    @Override
    public void log(Context context, String event, Bundle params, List<Bundle> items) {
        // Items are not forwarded; the event is logged with its parameters only.
        log(context, event, params);
    }

    @Override
    public void log(Context context, String event, double value) {
        String firebaseEvent = mapEventName(event);
        Bundle bundle = new Bundle();
        // The numeric value travels as the VALUE parameter, because logEvent takes no separate
        // value argument.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(firebaseEvent, bundle);
    }

    @Override
    public void log(Context context, String event, double value, Bundle params) {
        String firebaseEvent = mapEventName(event);
        Bundle mapped = mapBundle(params);
        // Added after mapping, so it overwrites any VALUE entry that came from params.
        mapped.putDouble(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(firebaseEvent, mapped);
    }

    @Override
    public void log(Context context, String event, double value, Bundle params, List<Bundle> items) {
        log(context, event, value, params);
    }

    /**
     * No explicit flush is made here; Firebase Analytics schedules its own uploads.
     */
    @Override
    public void flush() {
    }
}
