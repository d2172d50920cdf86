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
import id.co.raltatec.android.analytics.UserAttributes.LoginSource;
import id.co.raltatec.android.common.NLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forwards analytics events and user attributes to the TalkingData game analytics SDK. A fixed set
 * of events goes to the SDK's item, currency and mission calls instead of being sent as generic
 * events.
 */
public class TalkingDataLogChannel extends BaseChannel {
    private final static String TAG = "TalkingDataLogChannel";
    private TDGAAccount mAccount;
    private Context mAppContext;

    public TalkingDataLogChannel(Context appContext, Bundle settings) {
        super(appContext, settings);
        mAccount = null;
        // Keeps the application context, not the one passed in, so the channel does not hold on to
        // an Activity.
        mAppContext = appContext.getApplicationContext();
        String appId = null;

        try {
            appId = TalkingDataConfig.getInstance(appContext).getAppId();
        } catch (IllegalArgumentException e){
            NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
            // A config failure returns before TalkingDataGA.init, so the channel object exists but
            // the SDK is never initialised.
            return;
        }

        TalkingDataGA.init(appContext, appId, "1");
        NLog.d(TAG, String.format("TalkingData initialization successful"));
    }

    @Override
    public void setUserAttribute(Context context, Bundle userAttributesBundle) {
        super.setUserAttribute(context, userAttributesBundle);

        NLog.d(TAG,"setUserAttribute(context, userAttributesBundle) called");

        // -1 marks a missing id. Without a user id no account is created and every other attribute
        // is ignored.
        long userId         = userAttributesBundle.getLong(UserAttributes.USER_ID.toString(), -1);
        String userName     = userAttributesBundle.getString(UserAttributes.USER_NAME.toString());
        String loginFrom    = userAttributesBundle.getString(UserAttributes.LOGIN_FROM.toString());
        long level          = userAttributesBundle.getLong(UserAttributes.LEVEL.toString(), -1);
        String gender       = userAttributesBundle.getString(UserAttributes.GENDER.toString());
        String age          = userAttributesBundle.getString(UserAttributes.AGE.toString());
        long gameServer     = userAttributesBundle.getLong(UserAttributes.GAME_SERVER_ID.toString(), -1);

        if( userId != -1 ) {
            mAccount = TDGAAccount.setAccount(Long.toString(userId));
            LoginSource loginSource = LoginSource.fromString(loginFrom);
            // UNKNOWN and PLAYNOW logins count as anonymous accounts. Any other source counts as
            // registered.
            if( loginSource==LoginSource.UNKNOWN || loginSource==LoginSource.PLAYNOW )
                mAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS );
            else
                mAccount.setAccountType(TDGAAccount.AccountType.REGISTERED);
            if( userName != null ){
                mAccount.setAccountName(userName);
            }
            if( age != null ) {
                try{
                    // A non-numeric age is logged and skipped, and the remaining attributes are
                    // still applied.
                    int iAge = Integer.valueOf(age).intValue();
                    mAccount.setAge(iAge);
                }catch (NumberFormatException nfe){
                    NLog.e(TAG, "Set age exception raised: " + nfe.getMessage());
                }
            }
            if( gender != null ){
                mAccount.setGender(TDGAAccount.Gender.valueOf(gender));
            }
            // Zero is accepted as a server id and as a level. Only the -1 default is skipped.
            if( gameServer > -1 ){
                mAccount.setGameServer(Long.toString(gameServer));
            }
            if( level > -1 ) {
                int iLevel = (int) level;
                try {
                    mAccount.setLevel(iLevel);
                } catch (NumberFormatException nfe) {
                    NLog.e(TAG, "Set level exception raised: " + nfe.getMessage());
                }
            }
        }

    }

    @Override
    public void onResume(Context context){
        super.onResume(context);

        NLog.d(TAG, "onResume()");
        // Needs an Activity, because any other Context type makes this cast throw
        // ClassCastException.
        TalkingDataGA.onResume((Activity)context);
    }

    @Override
    public void onPause(Context context){
        super.onPause(context);

        NLog.d(TAG, "onPause");
        TalkingDataGA.onPause((Activity)context);
    }

    @Override
    public void log(Context context, String eventName, double numInAppCurrency) {
        TEvent event = TEvent.fromString(eventName);
        String msg = String.format("log - event: %s  value: %f package: %s", event, numInAppCurrency, mAppContext.getPackageName());
        NLog.d(TAG, msg);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("value", String.valueOf(numInAppCurrency));

    }

    @Override
    public void log(Context context, String eventName, double numInAppCurrency, Bundle params) {
        TEvent event = TEvent.fromString(eventName);
        String msg = String.format("log - event: %s  value: %f package: %s", event, numInAppCurrency, mAppContext.getPackageName());
        NLog.d(TAG, msg);

        // The bundle is turned into a generic event only when no dedicated call already reported
        // it, so nothing is sent twice.
        if(!isCustomizedEvent(event, params)) {
            Map<String, Object> map = mapBundleToMap(params);
            TalkingDataGA.onEvent(event.toString(), map);
        }
    }

    @Override
    public void log(Context context, String eventName, double numInAppCurrency, Bundle params, List<Bundle> items) {
        // Items are dropped here and only params reach the SDK.
        log(context, eventName, numInAppCurrency, params);
    }

    /**
     * Returns true when the event was sent through a dedicated SDK call, so the caller does not
     * send it again as a generic event. Any event not listed here returns false.
     */
    private boolean isCustomizedEvent(TEvent tEvent, Bundle params){
        boolean customized = false;

        if(tEvent == TEvent.KConsumeCredits){
            String itemId = params.getString(TEventParam.KItemName.toString(), "");
            double price = params.getDouble(TEventParam.KValue.toString(), 0);
            int count = params.getInt(TEventParam.KNumItems.toString(), 1);
            TDGAItem.onPurchase(itemId, count, price);
            customized = true;
        } else if(tEvent==TEvent.KUseItem) {
            String itemName = params.getString(TEventParam.KItemName.toString(), "");
            int count = params.getInt(TEventParam.KNumItems.toString(), 1);
            TDGAItem.onUse(itemName, count);
            customized = true;
        } else if(tEvent==TEvent.KPurchase) {
            // The order id is the account name, "-" and the current epoch milliseconds. The same
            // id goes to the request and the success call, so the charge is recorded as completed
            // at once.
            String kOrderId = mAccount.getAccountName()+"-"+Calendar.getInstance().getTimeInMillis();
            int count = params.getInt(TEventParam.KNumItems.toString(), 0);
            String kItemType = params.getString(TEventParam.KType.toString(), "");
            double credit = params.getDouble(TEventParam.KPrice.toString(), 0);
            String kCurrency = params.getString(TEventParam.KCurrency.toString(), "IDR");
            // The amount is count times unit price: 3 items at 5000.0 give 15000.0. Currency
            // defaults to "IDR" and item count to 0.
            TDGAVirtualCurrency.onChargeRequest(kOrderId, kItemType, count*credit, kCurrency, count, "");
            TDGAVirtualCurrency.onChargeSuccess(kOrderId);
            customized = true;
        } else if(tEvent==TEvent.KCompleteTutorial) {
            String kMissionId   = params.getString(TEventParam.KId.toString());
            boolean kSuccess    = params.getBoolean(TEventParam.KSuccess.toString());

            // A tutorial is reported as a whole mission in one call: begin, then completed or
            // failed.
            TDGAMission.onBegin(kMissionId);
            if(kSuccess)
                TDGAMission.onCompleted(kMissionId);
            else TDGAMission.onFailed(kMissionId, "FAILED MISSION");
            customized = true;
        } else if(tEvent==TEvent.KMissionStart) {
            String kMissionId   = params.getString(TEventParam.KId.toString());
            TDGAMission.onBegin(kMissionId);
            customized = true;
        } else if(tEvent==TEvent.KMissionComplete) {
            String kMissionId = params.getString(TEventParam.KId.toString());
            boolean kSuccess = params.getBoolean(TEventParam.KSuccess.toString());
            // Only the end of the mission is sent here. Its begin is sent by the KMissionStart
            // branch.
            if (kSuccess)
                TDGAMission.onCompleted(kMissionId);
            else TDGAMission.onFailed(kMissionId, "FAILED MISSION");
            customized = true;
        } else if(tEvent==TEvent.KAchieveLevel) {
            // The user id comes from shared preferences, not from setUserAttribute. When none is
            // stored, the account id is an empty string.
            Long userId = SharedPreferenceManager.getInstance(mAppContext).getLong(UserAttributes.USER_ID.toString());
            String kLevel   = params.getString(TEventParam.KLevel.toString(), "0");
            String kServerId = params.getString(TEventParam.KServerId.toString());
            try{
                mAccount = TDGAAccount.setAccount(userId==null?"":Long.toString(userId));
                mAccount.setGameServer(kServerId);
                // The level string must parse as an int. If it does not, the server id stays set
                // but the level does not.
                mAccount.setLevel(Integer.valueOf(kLevel));
            } catch (NumberFormatException nfe){
                NLog.e(TAG, nfe.getMessage());
            }
            customized = true;
        } else if(tEvent==TEvent.KRewarded){
            double kAmount = params.getDouble(TEventParam.KValue.toString(), 0);
            String kReason = params.getString(TEventParam.KLabel.toString(), "");
            TDGAVirtualCurrency.onReward(kAmount, kReason);
            customized = true;

        }

        return customized;
    }

    @Override
    public void log(Context context, String eventName) {
        log(context, eventName, null);

        TEvent event = TEvent.fromString(eventName);
        String msg = String.format("log - event: %s  package: %s", event, mAppContext.getPackageName());
        NLog.d(TAG, msg);

        TalkingDataGA.onEvent(event.toString(), new HashMap<String, Object>());
    }

    @Override
    public void log(Context context, String eventName, Bundle params) {
        TEvent event = TEvent.fromString(eventName);
        String msg = String.format("log - event: %s  package: %s", event, mAppContext.getPackageName());
        NLog.d(TAG, msg);

        if(!isCustomizedEvent(event, params)) {
            Map<String, Object> map = mapBundleToMap(params);
            TalkingDataGA.onEvent(event.toString(), map);
        }
    }

    @Override
    public void log(Context context, String eventName, Bundle params, List<Bundle> items) {
        log(context, eventName, params);
    }


}
