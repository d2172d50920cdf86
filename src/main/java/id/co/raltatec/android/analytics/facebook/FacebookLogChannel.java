/*
 * Forwards the app's analytics events to the Facebook App Events logger. The constructor
 * initializes the Facebook SDK and creates the one AppEventsLogger that the logging methods share.
 * It also reads the Google sender ID from the manifest and starts a thread that fetches a push
 * token and registers it with App Events. Each log overload turns the generic event name into a
 * Facebook event name with mapEventName, rewrites any parameter bundle with mapBundle, then calls
 * logEvent. The host must call onResume and onPause so Facebook can track when the app is in use.
 */
package id.co.raltatec.android.analytics.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.iid.InstanceID;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class FacebookLogChannel extends BaseChannel {
    private static final String TAG = "FacebookLogChannel";

    /**
     * Created once in the constructor and reused by every log call, by flush and by push-open
     * reports.
     */
    private AppEventsLogger mLogger;
    private Context mContext;

    /**
     * Written by the background token thread; it stays null until that fetch succeeds, and also
     * stays null if the fetch throws IOException.
     */
    private String mGCMToken;
    /**
     * The manifest sender ID with its first three characters removed; this is what
     * InstanceID.getToken receives.
     */
    private String mSenderId;
    private static final String SENDER_ID = "SENDER_ID";

    public FacebookLogChannel(final Context appContext, Bundle initContext) {
        super(appContext, initContext);
        // The SDK is initialized before newLogger below, so the logger is created against an
        // initialized SDK.
        FacebookSdk.sdkInitialize(appContext);
        mContext = appContext;
        mLogger = AppEventsLogger.newLogger(appContext);

        // Fetch Sender ID
        String senderId = ManifestReader.getString(appContext, SENDER_ID);
        // A missing or empty SENDER_ID entry makes construction fail with
        // IllegalArgumentException, even though the SDK and logger are already set up by then.
        if ((senderId != null) && (!senderId.isEmpty())) {
            // Keeps everything after the first three characters; for example "abc123456" gives
            // "123456".
            mSenderId = senderId.substring(3);
            NLog.d(TAG, "Retrieved " + SENDER_ID + " setting value: " + mSenderId);
        } else {
            throw new IllegalArgumentException("The Google Sender ID configuration setting is null or invalid.");
        }

        // Fetch the InstanceID token in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceId = InstanceID.getInstance(appContext);
                    String token = instanceId.getToken(mSenderId, "GCM");
                    mGCMToken = token;
                    NLog.d(TAG, "notification token=" + token);
                    // Registration only happens on success; on IOException the stack trace is
                    // printed and no token is registered.
                    AppEventsLogger.setPushNotificationsRegistrationId(token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void activate(Context context, double value) {
    }

    @Override
    public void deactivate(Context context, double value) {
    }

    /**
     * activateApp here and deactivateApp in onPause bracket each foreground period, so the two
     * should be called in matching pairs.
     */
    @Override
    public void onResume(Context context) {
        AppEventsLogger.activateApp(context);
    }

    @Override
    public void onPause(Context context) {
        AppEventsLogger.deactivateApp(context);
    }

    @Override
    public void onPushNotificationOpen(Context context, Bundle bundle, String action) {
        // A null bundle is ignored rather than passed to the logger.
        if (bundle != null) {
            mLogger.logPushNotificationOpen(bundle, action);
        }
    }

    @Override
    protected String mapEventName(TEvent event) {
        // Most events map to App Events constants, while KDeactivateApp and KConsumeCredits use
        // literal Facebook event names. Any event not listed is sent under its enum toString().
        switch (event) {
            case KActivateApp:
                return AppEventsConstants.EVENT_NAME_ACTIVATED_APP;
            case KDeactivateApp:
                return "fb_mobile_deactivate_app";
            case KCompleteRegistration:
                return AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
            case KAddPaymentInfo:
                return AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO;
            case KAddToCart:
                return AppEventsConstants.EVENT_NAME_ADDED_TO_CART;
            case KAddToWishList:
                return AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST;
            case KInitPaymentCheckout:
                return AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT;
            case KPurchase:
                return AppEventsConstants.EVENT_NAME_PURCHASED;
            case KView:
                return AppEventsConstants.EVENT_NAME_VIEWED_CONTENT;
            case KSearch:
                return AppEventsConstants.EVENT_NAME_SEARCHED;
            case KRate:
                return AppEventsConstants.EVENT_NAME_RATED;
            case KCompleteTutorial:
                return AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL;
            case KAchieveLevel:
                return AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL;
            case KUnlockAchievement:
                return AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT;
            case KConsumeCredits:
                return "fb_mobile_spent_credits";
            default:
                return event.toString();
        }
    }

    @Override
    protected String mapEventParam(TEventParam param) {
        // Only the listed parameters get Facebook names; any other, for example KPrice, is sent
        // under its enum toString().
        switch (param) {
            case KCurrency:
                return AppEventsConstants.EVENT_PARAM_CURRENCY;
            case KRegistrationMethod:
                return AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD;
            case KType:
                return AppEventsConstants.EVENT_PARAM_CONTENT_TYPE;
            case KId:
                return AppEventsConstants.EVENT_PARAM_CONTENT_ID;
            case KDescription:
                return AppEventsConstants.EVENT_PARAM_DESCRIPTION;
            case KSearchString:
                return AppEventsConstants.EVENT_PARAM_SEARCH_STRING;
            case KSuccess:
                return AppEventsConstants.EVENT_PARAM_SUCCESS;
            case KMaxRating:
                return AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE;
            case KPaymentInfoAvailable:
                return AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE;
            case KNumItems:
                return AppEventsConstants.EVENT_PARAM_NUM_ITEMS;
            case KLevel:
                return AppEventsConstants.EVENT_PARAM_LEVEL;
            default:
                return param.toString();
        }
    }

    @Override
    protected String mapEventParamValue(Object value) {
        if (value instanceof Boolean) {
            // Booleans become "1" or "0", so true gives "1"; every other value uses toString().
            return (Boolean) value == true ? "1" : "0";
        }
        return value.toString();
    }

    @Override
    protected Bundle mapBundle(Bundle bundle) {
        // Builds a new bundle, so the caller's bundle is left unchanged. Each key is renamed
        // through the String overload of mapEventParam, and numeric values keep their type.
        Bundle mapped = new Bundle();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            String param = mapEventParam(key);
            Object value = bundle.get(key);
            if (value instanceof Long) {
                mapped.putLong(param, (Long) value);
            } else if (value instanceof Boolean) {
                // Unlike mapEventParamValue, booleans here are stored as the strings "true" and
                // "false".
                mapped.putString(param, String.valueOf(value));
            } else if (value instanceof Double) {
                mapped.putDouble(param, (Double) value);
            } else if (value instanceof Float) {
                mapped.putFloat(param, (Float) value);
            } else if (value instanceof Integer) {
                mapped.putInt(param, (Integer) value);
            } else {
                // Null values become an empty string; other non-numeric values, such as strings,
                // are stored through toString().
                mapped.putString(param, value == null ? "" : value.toString());
            }
        }
        return mapped;
    }

    @Override
    public void log(Context context, String event) {
        String fbEvent = mapEventName(event);
        NLog.d(TAG, String.format("log - event: %s  package: %s", fbEvent, mContext.getPackageName()));
        // Name-only events carry no value and no parameters.
        mLogger.logEvent(fbEvent);
    }

    @Override
    public void log(Context context, String event, Bundle params) {
        String fbEvent = mapEventName(event);
        Bundle mapped = mapBundle(params);
        NLog.d(TAG, String.format("log - event: %s  package: %s", fbEvent, mContext.getPackageName()));
        mLogger.logEvent(fbEvent, mapped);
    }

    @Override
    public void log(Context context, String event, Bundle params, List<Bundle> items) {
        // The item list is not passed on; only the event and its parameters are logged.
        log(context, event, params);
    }

    @Override
    public void log(Context context, String event, double value) {
        String fbEvent = mapEventName(event);
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s", fbEvent, value, mContext.getPackageName()));
        // The value goes to logEvent as the event's valueToSum, for example a purchase total of
        // 9.99.
        mLogger.logEvent(fbEvent, value);
    }

    @Override
    public void log(Context context, String event, double value, Bundle params) {
        String fbEvent = mapEventName(event);
        Bundle mapped = mapBundle(params);
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s", fbEvent, value, mContext.getPackageName()));
        mLogger.logEvent(fbEvent, value, mapped);
    }

    @Override
    public void log(Context context, String event, double value, Bundle params, List<Bundle> items) {
        // As with the other item overload, the item list is dropped and the value and parameters
        // are logged.
        log(context, event, value, params);
    }

    @Override
    public void flush() {
        // Sends the logger's queued events now instead of waiting for the SDK's own batching.
        mLogger.flush();
    }
}
