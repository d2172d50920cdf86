/*
 * Bridges the app's analytics calls to the TalkingData game SDK. The constructor initialises the
 * SDK with the app ID from TalkingDataConfig. setUserAttribute registers a TDGAAccount from the
 * user fields, and onResume/onPause hand the activity to the SDK. Each log overload turns the name
 * into a TEvent and sends it by its enum string. Calls that carry parameters first go through
 * isCustomizedEvent, which sends purchases, item use, missions, levels and rewards to dedicated
 * SDK calls instead of the generic event. mAccount is shared: setUserAttribute or a level event
 * sets it, and purchase transaction IDs read it.
 */
package id.co.raltatec.android.analytics.talkingdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.SharedPreferenceManager;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkingDataLogChannel extends BaseChannel {

    private static final String TAG = "TalkingDataLogChannel";
    private TDGAAccount mAccount = null;
    private Context mAppContext;

    public TalkingDataLogChannel(Context context, Bundle configuration) {
        super(context, configuration);
        // The application context is kept for the package name in debug lines and for
        // SharedPreferenceManager in level events.
        mAppContext = context.getApplicationContext();

        String appId;
        try {
            // A missing app ID skips TalkingDataGA.init, but the channel is still constructed, and
            // its other methods still call the SDK.
            appId = TalkingDataConfig.getInstance(context).getAppId();
        } catch (IllegalArgumentException e) {
            NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
            return;
        }

        String appBuild = "1";

        // Valid result scenario
        TalkingDataGA.init(context, appId, appBuild);
        NLog.d(TAG, String.format("TalkingData initialization successful"));
    }

    @Override
    public void setUserAttribute(Context context, Bundle userAttributesBundle) {
        super.setUserAttribute(context, userAttributesBundle);
        long userId;
        String userName;
        String loginFrom;
        long level;
        String gender;
        String age;
        long gameServer;

        NLog.d(TAG, "setUserAttribute(context, userAttributesBundle) called");

        // Numeric fields default to -1 when absent, and -1 is used below as the "not set" marker;
        // string fields default to null.
        userId = userAttributesBundle.getLong(UserAttributes.USER_ID.toString(), -1);
        userName = userAttributesBundle.getString(UserAttributes.USER_NAME.toString());
        loginFrom = userAttributesBundle.getString(UserAttributes.LOGIN_FROM.toString());
        level = userAttributesBundle.getLong(UserAttributes.LEVEL.toString(), -1);
        gender = userAttributesBundle.getString(UserAttributes.GENDER.toString());
        age = userAttributesBundle.getString(UserAttributes.AGE.toString());
        gameServer = userAttributesBundle.getLong(UserAttributes.GAME_SERVER_ID.toString(), -1);

        // Without a user ID no account is created and every other field is ignored, while mAccount
        // keeps any earlier value.
        if (userId == -1) {
            return;
        }
        mAccount = TDGAAccount.setAccount(Long.toString(userId));
        UserAttributes.LoginSource loginSource = UserAttributes.LoginSource.fromString(loginFrom);
        // UNKNOWN and PLAYNOW sources register as anonymous; every other source is a registered
        // account.
        if (loginSource == UserAttributes.LoginSource.UNKNOWN || loginSource == UserAttributes.LoginSource.PLAYNOW) {
            mAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
        } else {
            mAccount.setAccountType(TDGAAccount.AccountType.REGISTERED);
        }
        if (userName != null) {
            mAccount.setAccountName(userName);
        }
        if (age != null) {
            try {
                // Age arrives as a string: "25" becomes 25, and a non-numeric value is logged and
                // the age is left unset.
                int iAge = Integer.valueOf(age);
                mAccount.setAge(iAge);
            } catch (NumberFormatException e) {
                NLog.e(TAG, "Set age exception raised: " + e.getMessage());
            }
        }
        if (gender != null) {
            // valueOf needs the exact constant name. Any other string is logged and skipped.
            try {
                mAccount.setGender(TDGAAccount.Gender.valueOf(gender));
            } catch (IllegalArgumentException e) {
                NLog.e(TAG, "Set gender exception raised: " + e.getMessage());
            }
        }
        // Only the -1 default is skipped, so 0 is sent as a server ID; server 7 is sent as "7".
        if (gameServer > -1) {
            mAccount.setGameServer(Long.toString(gameServer));
        }

        if (level > -1) {
            try {
                // Level is read as a long and narrowed to int for the SDK.
                int iLevel = (int) level;
                mAccount.setLevel(iLevel);
            } catch (NumberFormatException e) {
                NLog.e(TAG, "Set level exception raised: " + e.getMessage());
            }
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        NLog.d(TAG, "onResume()");
        // The cast requires an Activity context; an application context throws ClassCastException
        // here and in onPause.
        TalkingDataGA.onResume((Activity)context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        NLog.d(TAG, "onPause");
        TalkingDataGA.onPause((Activity)context);
    }

    @Override
    public void log(Context applicationContext, String eventName) {
        // The SDK receives the TEvent's string form, not eventName itself, so the sent name
        // depends on how fromString maps the input.
        TEvent eventEnum = TEvent.fromString(eventName);
        String logPrint = String.format("log - event: %s  package: %s", eventEnum, mAppContext.getPackageName());
        NLog.d(TAG, logPrint);
        HashMap kv = new HashMap();
        TalkingDataGA.onEvent(eventEnum.toString(), kv);

    }

    @Override
    public void log(Context applicationContext, String eventName, Bundle parameters) {
        TEvent eventEnum = TEvent.fromString(eventName);
        String logPrint = String.format("log - event: %s  package: %s", eventEnum, mAppContext.getPackageName());
        NLog.d(TAG, logPrint);
        // A handled special event is reported only through its dedicated API; any other event is
        // sent generically, built from the Bundle.
        if (!isCustomizedEvent(eventEnum, parameters)) {
            Map<String, Object> talkingDataTEventParams =
                    mapBundleToMap(parameters);
            TalkingDataGA.onEvent(eventEnum.toString(), talkingDataTEventParams);
        }
    }

    @Override
    public void log(Context applicationContext, String eventName, Bundle parameters, List<Bundle> items) {
        log(applicationContext, eventName, parameters);
    }

    @Override
    public void log(Context applicationContext, String eventName, double valueToSum) {
        TEvent eventEnum = TEvent.fromString(eventName);
        String logPrint = String.format("log - event: %s  value: %f package: %s", eventEnum, valueToSum, mAppContext.getPackageName());
        NLog.d(TAG, logPrint);
        Map<String, Object> talkingDataTEventParams =
                new HashMap<String, Object>();

        // The sum is sent as a string under "value", so 12.5 becomes "12.5".
        talkingDataTEventParams.put("value", String.valueOf(valueToSum));
        TalkingDataGA.onEvent(eventEnum.toString(), talkingDataTEventParams);
    }

    @Override
    public void log(Context applicationContext, String eventName, double valueToSum, Bundle parameters) {

        TEvent eventEnum = TEvent.fromString(eventName);
        String logPrint = String.format("log - event: %s  value: %f package: %s", eventEnum, valueToSum, mAppContext.getPackageName());
        NLog.d(TAG, logPrint);
        // valueToSum appears only in the debug line, and both paths below use parameters alone.
        if (!isCustomizedEvent(eventEnum, parameters)) {

            Map<String, Object> talkingDataTEventParams =
                    mapBundleToMap(parameters);
            TalkingDataGA.onEvent(eventEnum.toString(), talkingDataTEventParams);
        }
    }

    @Override
    public void log(Context applicationContext, String eventName, double valueToSum, Bundle parameters, List<Bundle> items) {
        log(applicationContext, eventName, valueToSum, parameters);
    }

    /**
     * Returns true when the event was handled here, which tells the caller to skip the generic
     * event. Every handled branch reads params without a null check, so handled events need a
     * Bundle.
     */
    private boolean isCustomizedEvent(TEvent eventName, Bundle params) {
        if (eventName == TEvent.KConsumeCredits) {

            // When keys are missing, the defaults are an empty item name, price 0 and quantity 1.
            String itemName = params.getString(TEventParam.KItemName.toString(), "");
            double price = params.getDouble(TEventParam.KValue.toString(), 0);
            int quantity = params.getInt(TEventParam.KNumItems.toString(), 1 );
            TDGAItem.onPurchase(itemName, quantity, price);
            return true;
        } else if (eventName == TEvent.KUseItem) {
            String itemName = params.getString(TEventParam.KItemName.toString(), "");
            int quantity = params.getInt(TEventParam.KNumItems.toString(), 1);
            TDGAItem.onUse(itemName, quantity);
            return true;

        } else if (eventName == TEvent.KPurchase) {
            // The transaction ID is built as "<account name>-<current millis>", with an empty name
            // until setUserAttribute or a KAchieveLevel event sets mAccount.
            String transactionID = ((mAccount == null) ? "" : mAccount.getAccountName())+ "-" + Calendar.getInstance().getTimeInMillis();

            int itemNumber = params.getInt(TEventParam.KNumItems.toString(), 0);
            String itemID = params.getString(TEventParam.KType.toString(), ""); //type

            double currencyAmount = params.getDouble(TEventParam.KPrice.toString(), 0.0); //price
            String currencyType = params.getString(TEventParam.KCurrency.toString(), "IDR");
            // The charged amount is count times unit price: 3 items at 5000.0 give 15000.0. The
            // count defaults to 0, which makes the total 0.
            double virtualCurrencyAmount = itemNumber * currencyAmount;
            String paymentType = "";
            // Request and success go out back to back with the same transaction ID, so each
            // purchase is recorded as completed at once, with an empty payment type.
            TDGAVirtualCurrency.onChargeRequest(transactionID, itemID, virtualCurrencyAmount, currencyType, itemNumber, paymentType);
            TDGAVirtualCurrency.onChargeSuccess(transactionID);
            return true;
        } else if (eventName == TEvent.KCompleteTutorial) {
            String missionId = params.getString(TEventParam.KId.toString());
            // getBoolean defaults to false, so a missing success flag records the mission as
            // failed.
            boolean success = params.getBoolean(TEventParam.KSuccess.toString());
            // Tutorial completion begins and ends the mission in one call. KMissionStart and
            // KMissionComplete split these steps across two events that share one mission ID.
            TDGAMission.onBegin(missionId);
            if (success) {
                TDGAMission.onCompleted(missionId);
            } else {
                TDGAMission.onFailed(missionId, "FAILED MISSION");
            }
            return true;
        } else if (eventName == TEvent.KMissionStart) {
            String missionId = params.getString(TEventParam.KId.toString());
            TDGAMission.onBegin(missionId);
            return true;
        } else if (eventName == TEvent.KMissionComplete) {
            String missionId = params.getString(TEventParam.KId.toString());
            boolean success = params.getBoolean(TEventParam.KSuccess.toString());
            if (success) {
                TDGAMission.onCompleted(missionId);
            } else {
                TDGAMission.onFailed(missionId, "FAILED MISSION");
            }
            return true;
        } else if (eventName == TEvent.KAchieveLevel) {
            // The user ID comes from shared preferences, not from the Bundle; a null result
            // registers the account under an empty ID.
            Long userId = SharedPreferenceManager.getInstance(mAppContext).getLong(UserAttributes.USER_ID.toString());

            String level = params.getString(TEventParam.KLevel.toString(), "0");
            String gameServer = params.getString(TEventParam.KServerId.toString());
            try {
                // The account and server are set before the level is parsed, so a level such as
                // "ten" still updates mAccount and only skips setLevel.
                mAccount = TDGAAccount.setAccount((userId == null) ? "" : Long.toString(userId));
                mAccount.setGameServer(gameServer);
                mAccount.setLevel(Integer.valueOf(level));
            } catch (NumberFormatException e) {
                NLog.e(TAG, e.getMessage());
            }
            return true;
        } else if (eventName == TEvent.KRewarded) {
            // The reward amount defaults to 0.0 and the description to an empty string.
            double amount = params.getDouble(TEventParam.KValue.toString(), 0.0);
            String description = params.getString(TEventParam.KLabel.toString(), "");
            TDGAVirtualCurrency.onReward(amount, description);
            return true;
        }
        // Any unlisted event returns false, and the caller then sends it as a generic event.
        return false;
    }
}
