package id.co.raltatec.android.analytics.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AppsFlyerLogChannel class is used to send events to the AppsFlyer analytic network.
 */
public class AppsFlyerLogChannel extends BaseChannel {

    /** Log tag */
    private static final String TAG = "AppsFlyerLogChannel";

    /**
     * Application context, so logging does not hold on to the Activity passed to the constructor.
     */
    private Context mAppContext;

    public AppsFlyerLogChannel(Context context, Bundle initContext) {

        super(context, initContext);

        // A null context throws NullPointerException here. That exception is not caught by the
        // handler below.
        mAppContext = context.getApplicationContext();
        String devKey;
        String senderId;
        String currency;
        boolean enableHttpFallback;

        try {
            // The first getInstance call reads and checks every AppsFlyer setting. A missing one
            // throws here, before startTracking runs, so nothing is configured on the SDK.
            devKey = AppsFlyerConfig.getInstance(context).getDevKey();
            // Start AppsFlyer tracking and set api key. This must be called before reporting any other
            // event to AppsFlyer.
            AppsFlyerLib.getInstance().startTracking(((Activity)context).getApplication(), devKey);
            senderId = AppsFlyerConfig.getInstance(context).getGCMProjectNumber();
            // Set the found sender id (gcm project number)
            AppsFlyerLib.getInstance().setGCMProjectID(senderId);
            // Set the configured currency
            currency = AppsFlyerConfig.getInstance(context).getCurrency();
            AppsFlyerLib.getInstance().setCurrencyCode(currency);
            //get detail on whether use http alternate domain or not.
            enableHttpFallback = AppsFlyerConfig.getInstance(context).getEnableHttpFallback();

        } catch (IllegalArgumentException e) {

            // Only missing or empty manifest settings land here. The channel is still constructed,
            // but without tracking started, currency or sender id set.
            NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
            return;
        }
        NLog.d(TAG, String.format("AppsFlyerLogChannel initialization successful"));
    }

    /**
     * Each call overwrites the customer id, app id and, when present, the email on the
     * AppsFlyerLib singleton.
     */
    @Override
    public void setUserAttribute(Context context, Bundle parameters) {

        // A null parameters bundle throws NullPointerException on the first getLong below.
        super.setUserAttribute(context, parameters);

        // Set the app user id
        long userId = parameters.getLong(UserAttributes.USER_ID.toString());
        String userEmail = parameters.getString(UserAttributes.USER_EMAIL.toString());
        // A missing PRODUCT_ID likewise becomes app id "0".
        long appId = parameters.getLong(UserAttributes.PRODUCT_ID.toString());
        AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
        // set the user email
        if(userEmail != null && !userEmail.isEmpty()) {
            // The email is passed with MD5 as the crypt type. A null or empty email leaves any
            // previously set emails in place.
            AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, new String[]{userEmail, ""});
        }
        // set up app id
        AppsFlyerLib.getInstance().setAppId(String.valueOf(appId));

        // This checks at runtime that this package holds the permission, because getDeviceId below
        // needs READ_PHONE_STATE. Both the IMEI and the Android ID are set only when it is
        // granted.
        int permissionCheck = context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName());
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){
            NLog.d(TAG, "Have permission READ_PHONE_STATE");
            // get device info
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
            // set imei and androidId.
            AppsFlyerLib.getInstance().setImeiData(telephonyManager.getDeviceId());
            String androidId = android.provider.Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        } else {
            // you don't have the permission !
            NLog.d(TAG, "Didn't have permission READ_PHONE_STATE");
        }
    }

    /**
     * Maps Mainstream events to AppsFlyer events
     *
     * @param event Mainstream event
     * @return The AppsFlyer event that maps to a
     * Mainstream event if any exists, else the original event is
     * passed in.
     */
    @Override
    protected String mapEventName(TEvent event) {

        switch (event) {

            case KCompleteRegistration:  // AppsFlyer IAE_COMPLETE_REGISTRATION
                return "af_complete_registration";
            case KAddPaymentInfo:   // AppsFlyer IAE_ADD_PAYMENT_INFO
                return "af_add_payment_info";
            case KAddToCart:  // AppsFlyer IAE_ADD_TO_CART
                return "af_add_to_cart";
            case KAddToWishList:  // AppsFlyer IAE_ADD_TO_WISH_LIST
                return "af_add_to_wishlist";
            case KInitPaymentCheckout:  // AppsFlyer IAE_INITIATED_CHECKOUT
                return "af_initiated_checkout";
            case KPurchase:  // AppsFlyer IAE_PURCHASE
                return "af_purchase";
            case KView:  // AppsFlyer IAE_CONTENT_VIEW
                return "af_content_view";
            case KSearch: // Appsflyer IAE_SEARCH
                return "af_search";
            case KShare:  // AppsFlyer IAE_SHARE
                return "af_share";
            case KRate:  // AppsFlyer IAE_RATE
                return "af_rate";

            //Checking for AppsFlyer additional mappings
            case KCompleteTutorial:  // AppsFlyer result (af_tutorial_completion)
                return "af_tutorial_completion";
            case KAchieveLevel:  // AppsFlyer result (af_level_achieved)
                return "af_level_achieved";
            case KUnlockAchievement:  // AppsFlyer result (af_achievement_unlocked)
                return "af_achievement_unlocked";
            case KConsumeCredits:   //AppsFlyer result (af_spent_credits)
                return "af_spent_credits";
            case KLogin: // Appsflyer af_login
                return "af_login";
            case KReengage:  // Appsflyer re-engagement event
                return "af_re_engage";
            case KUpdate:   // Appsflyer reaction event on update
                return "af_update";
            // Events without a mapping are sent under their own TEvent string.
            default:
                return event.toString();
        }
    }

    /**
     * Maps Mainstream event parameters to AppsFlyer event parameters
     *
     * @param eventParam Mainstream event parameter to be mapped
     * @return The AppsFlyer event parameter if one maps to the passed in value, else its own
     */
    @Override
    protected String mapEventParam(TEventParam eventParam) {

        switch (eventParam) {

            case KCurrency:   // AppsFlyer AFInAppEventParameterName.CURRENCY
                return "af_currency";
            case KRegistrationMethod:    // AppsFlyer IAP_REGISTRATION_METHOD
                return "af_registration_method";

            case KType:    // AppsFlyer AFInAppEventParameterName.CONTENT_TYPE
                return "af_content_type";
            case KId:   // AppsFlyer.AFInAppEventParameterName.CONTENT_ID
                return "af_content_id";
            case KDescription:     // AppsFlyer IAP_DESCRIPTION
                return "af_description";
            case KSearchString:    // AppsFlyer.AFInAppEventParameterName.SEARCH_STRING
                return "af_search_string";
            case KSuccess:  // AppsFlyer IAP_SUCCESS
                return "af_success";
            case KMaxRating:  // AppsFlyer IAP_MAX_RATING_VALUE
                return "af_max_rating_value";
            case KPaymentInfoAvailable:   // AppsFlyer af_payment_info_available
                return "af_payment_info_available";
            case KNumItems: // Appsflyer AFInAppEventParameterName.QUANTITY
                return "af_quantity";
            case KPrice: // Appsflyer AFInAppEventParameterName.PRICE
                return "af_price";
            case KLevel: // Appsflyer AFInAppEventParameterName.LEVEL
                return "af_level";
            // Parameters without a mapping keep their own TEventParam string as the key.
            default:
                // Defaults to original
                return eventParam.toString();
        }
    }

    /**
     * Logs a pre-defined or custom event to the analytics channel.  Use appropriate event
     * type and corresponding
     * parameters.
     *
     * @param context   Application context
     * @param eventName Event name
     */
    @Override
    public void log(Context context, String eventName) {
        String finalEventName = mapEventName(eventName);
        String message = String.format("log - event: %s  package: %s", finalEventName, mAppContext.getPackageName());
        NLog.d(TAG, message);
        // A null map means the event is sent with no parameters.
        AppsFlyerLib.getInstance().trackEvent(mAppContext, finalEventName, null);
    }

    /**
     * Logs a pre-defined or custom event to the analytics channel.
     *
     * @param context    Application context
     * @param eventName  Event name
     * @param parameters Event parameters
     */
    @Override
    public void log(Context context, String eventName, Bundle parameters) {
        String finalEventName = mapEventName(eventName);
        Map<String, Object> finalParams = mapBundleToMap(parameters);
        String message = String.format("log - event: %s  package: %s", finalEventName,  mAppContext.getPackageName());
        NLog.d(TAG, message);

        AppsFlyerLib.getInstance().trackEvent(mAppContext, finalEventName, finalParams);
    }

    /**
     * Logs an event to the analytics channel with optional list of items data.
     *
     * @param context    Application context
     * @param eventName  Event name
     * @param parameters Parameters data
     * @param itemsData  Optional list of items data
     */
    @Override
    public void log(Context context, String eventName, Bundle parameters, List<Bundle> itemsData) {
        // itemsData is dropped; only the event name and parameters reach AppsFlyer.
        log(context, eventName, parameters);
    }

    /**
     * Returns the AppsFlyer parameter name that carries the numeric value of the given event,
     * or null if the event has none.
     */
    private String mapComputedValueParam(String eventName) {

        // This uses the caller's raw event name, not the mapped AppsFlyer name. Names that TEvent
        // does not recognise return null, and the caller then uses KValue as the key.
        TEvent event = TEvent.fromString(eventName);
        if(event != null) {
            switch (event) {
                case KAddToCart:    // Appsflyer AFInAppEventParameterName.PRICE
                case KAddToWishList:   // Appsflyer AFInAppEventParameterName.PRICE
                case KInitPaymentCheckout:  // Appsflyer AFInAppEventParameterName.PRICE
                case KView: // Appsflyer AFInAppEventParameterName.PRICE
                case KConsumeCredits:   // Appsflyer AFInAppEventParameterName.PRICE
                    return "af_price";
                // Purchases and bookings carry their value as revenue rather than price.
                case KPurchase:
                case KBook:
                    return "af_revenue";
                case KRate: // Appsflyer AFInAppEventParameterName.RATING_VALUE
                    return "af_rating_value";
                default:
                    return null;
            }
        }


        return null;
    }

    /**
     * Logs a pre-defined or custom event that has a numeric value (e.g., a purchase) to the
     * analytics
     * channel.
     *
     * @param context    Application context
     * @param eventName  Event name
     * @param eventValue Event value
     */
    @Override
    public void log(Context context, String eventName, double eventValue) {
        String finalEventName = mapEventName(eventName);
        Map<String, Object> params = new HashMap<>();
        // The value is stored as a string: 9.99 becomes "9.99", and 10000000.0 becomes "1.0E7".
        String valueParam = mapComputedValueParam(eventName);
        if (valueParam != null) {
            params.put(valueParam, String.valueOf(eventValue));
        } else {
            params.put(TEventParam.KValue.toString(), String.valueOf(eventValue));
        }
        // %f prints six decimals in the log, so 9.99 shows as "9.990000".
        String message = String.format("log - event: %s  value: %f package: %s", finalEventName, eventValue, mAppContext.getPackageName());
        NLog.d(TAG, message);
        AppsFlyerLib.getInstance().trackEvent(mAppContext, finalEventName, params);
    }

    /**
     * Logs a pre-defined or custom event that has a numeric value (e.g., a purchase) to the
     * analytics
     * channel.
     *
     * @param context    Application context
     * @param eventName  Event name
     * @param eventValue Event value
     * @param parameters Event parameters
     */
    @Override
    public void log(Context context, String eventName, double eventValue, Bundle parameters) {

        String finalEventName = mapEventName(eventName);
        // The value is put after the bundle is mapped, so it replaces any bundle entry that has
        // the same key.
        Map<String, Object> params = mapBundleToMap(parameters);
        String valueParam = mapComputedValueParam(eventName);
        if (valueParam != null) {
            params.put(valueParam, String.valueOf(eventValue));
        } else {
            params.put(TEventParam.KValue.toString(), String.valueOf(eventValue));
        }

        String message = String.format("log - event: %s  value: %f package: %s", finalEventName, eventValue, mAppContext.getPackageName());
        NLog.d(TAG, message);
        AppsFlyerLib.getInstance().trackEvent(mAppContext, finalEventName, params);
    }

    /**
     * Logs an event that has a numeric value (e.g., purchase) to the analytics channel with
     * optional list of
     * items data.
     *
     * @param context    Application context
     * @param eventName  Event name
     * @param eventValue Event value
     * @param parameters Event parameters
     * @param itemsData  Optional list of items data
     */
    @Override
    public void log(Context context, String eventName, double eventValue, Bundle parameters, List<Bundle> itemsData) {
        // itemsData is dropped; the call is the same as the overload without it.
        log(context, eventName, eventValue, parameters);
    }

    /**
     * This does nothing; every log call hands its event straight to AppsFlyerLib.
     */
    @Override
    public void flush() {

    }

}
