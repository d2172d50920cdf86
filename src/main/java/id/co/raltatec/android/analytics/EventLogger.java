package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The analytics hub: it keeps the channels EventLoggerFactory built, one per channel bit, and hands
 * every event and lifecycle call to each of them. Events go out under their TEvent names with
 * TEventParam keys; each channel gets its own copy of the parameter bundle, because some channels
 * change the bundle they are given. A channel that throws is logged and skipped, so the others
 * still get the call. User attributes, start times and the first top-up marker are kept in the
 * analytics SharedPreferenceManager; the current screen is kept as the category that
 * GAnalyticsLogChannel reads.
 */
public class EventLogger
{
    private static final String TAG = "EventLogger";

    /** The screen last resumed, read by GAnalyticsLogChannel as its event category. */
    private static volatile String sCurrentCategory = null;

    private final Context mContext;
    private final Map<Integer, BaseChannel> mChannels = new LinkedHashMap<Integer, BaseChannel>();
    private boolean mUseDefaultCategoryName = false;

    private interface ChannelCall
    {
        void call(BaseChannel aChannel);
    }

    public EventLogger(Context aContext)
    {
        mContext = aContext;
    }

    // ------------------------------------------------------------------ channels

    /** A channel added under a bit that is already taken replaces the earlier one. */
    public void addChannel(int aBit, BaseChannel aChannel)
    {
        if (aChannel == null) {
            return;
        }
        mChannels.put(aBit, aChannel);
    }

    public int getNumChannels()
    {
        return mChannels.size();
    }

    /** The channel added under aBit, or null when there is none. */
    public BaseChannel getChannel(int aBit)
    {
        return mChannels.get(aBit);
    }

    public static String getCurrentCategory()
    {
        return sCurrentCategory;
    }

    /**
     * With true, a screen resumed without a name takes its activity's class name as the category;
     * with false it leaves no category, and GAnalyticsLogChannel then uses its default.
     */
    public void setUseDefaultCategoryName(boolean aUseDefault)
    {
        mUseDefaultCategoryName = aUseDefault;
    }

    private void forEachChannel(String aWhat, ChannelCall aCall)
    {
        for (Map.Entry<Integer, BaseChannel> entry : mChannels.entrySet()) {
            try {
                aCall.call(entry.getValue());
            } catch (Exception e) {
                NLog.e(TAG, aWhat + " failed on channel " + entry.getKey(), e);
            }
        }
    }

    private SharedPreferenceManager prefs()
    {
        return SharedPreferenceManager.getInstance(mContext);
    }

    private static long now()
    {
        return NDateTimeUtils.GetCurrentDateTime();
    }

    // ------------------------------------------------------------------ user attributes

    public void setUserAttributes(final Context aContext, final Bundle aAttributes)
    {
        if (aAttributes == null) {
            return;
        }
        prefs().saveUserAttributes(aAttributes);
        forEachChannel("setUserAttribute", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.setUserAttribute(aContext, new Bundle(aAttributes));
            }
        });
    }

    public void clearUserAttributes()
    {
        prefs().clearUserAttributes();
    }

    public void setAdditionalAttribute(Context aContext, int aSdkVerCode, String aSdkVerName, String aAdvId, String aDevId, String aCity, String aCountry)
    {
        prefs().setAdditionalAttribute(aSdkVerCode, aSdkVerName, aAdvId, aDevId, aCity, aCountry);
    }

    /** Kept as float attributes, which MainspringLogChannel reads with getFloat. */
    public void setUserGPGSAttributes(Context aContext, float aChurnProbability, float aHighSpenderProbability, float aSpendPercentile, float aSpendProbability, float aTotalSpendNext28Days)
    {
        Bundle attributes = new Bundle();
        attributes.putFloat(UserAttributes.GPGS_CHURN_PROBABILITY.toString(), aChurnProbability);
        attributes.putFloat(UserAttributes.GPGS_HIGH_SPENDER_PROBABILITY.toString(), aHighSpenderProbability);
        attributes.putFloat(UserAttributes.GPGS_SPEND_PERCENTILE.toString(), aSpendPercentile);
        attributes.putFloat(UserAttributes.GPGS_SPEND_PROBABILITY.toString(), aSpendProbability);
        attributes.putFloat(UserAttributes.GPGS_TOTAL_SPEND_NEXT_28_DAYS.toString(), aTotalSpendNext28Days);
        prefs().saveUserAttributes(attributes);
    }

    // ------------------------------------------------------------------ lifecycle

    /** Every channel gets the same timestamp in milliseconds. */
    public void activate(final Context aContext)
    {
        final long timestamp = now();
        prefs().setAppActivateTime(timestamp);
        prefs().resetAppDeactivateTime();
        forEachChannel("activate", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.activate(aContext, timestamp);
            }
        });
    }

    public void deactivate(final Context aContext)
    {
        final long timestamp = now();
        prefs().setAppDeactivateTime(timestamp);
        forEachChannel("deactivate", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.deactivate(aContext, timestamp);
            }
        });
    }

    public void flush()
    {
        forEachChannel("flush", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.flush();
            }
        });
    }

    public void onStart(final Context aContext)
    {
        forEachChannel("onStart", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onStart(aContext);
            }
        });
    }

    public void onStop(final Context aContext)
    {
        forEachChannel("onStop", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onStop(aContext);
            }
        });
    }

    public void onDestroy(final Context aContext)
    {
        forEachChannel("onDestroy", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onDestroy(aContext);
            }
        });
    }

    /** The resumed screen becomes the current category before the channels hear of it. */
    public void onResume(final Context aContext, String aScreenName)
    {
        if (aScreenName != null && aScreenName.trim().length() > 0) {
            sCurrentCategory = aScreenName;
        } else {
            sCurrentCategory = (mUseDefaultCategoryName && aContext != null) ? aContext.getClass().getSimpleName() : null;
        }
        forEachChannel("onResume", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onResume(aContext);
            }
        });
    }

    public void onPause(final Context aContext)
    {
        forEachChannel("onPause", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onPause(aContext);
            }
        });
    }

    public void onBackPressed(final Context aContext)
    {
        forEachChannel("onBackPressed", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onBackPressed(aContext);
            }
        });
    }

    public void onSaveInstanceState(final Context aContext, final Bundle aOutState)
    {
        forEachChannel("onSaveInstanceState", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onSaveInstanceState(aContext, aOutState);
            }
        });
    }

    public void onRestoreInstanceState(final Context aContext, final Bundle aSavedInstanceState)
    {
        forEachChannel("onRestoreInstanceState", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onRestoreInstanceState(aContext, aSavedInstanceState);
            }
        });
    }

    public void onNewIntent(final Context aContext, final Intent aIntent)
    {
        forEachChannel("onNewIntent", new ChannelCall() {
            public void call(BaseChannel aChannel) {
                aChannel.onNewIntent(aContext, aIntent);
            }
        });
    }

    // ------------------------------------------------------------------ push notifications

    /**
     * The channels get the push payload with the intent's action (Facebook logs the open with it);
     * then an open_push event is logged.
     */
    public void onPushNotificationOpen(final Context aContext, final Bundle aPayload, String aHostname, final String aAction)
    {
        if (aPayload != null) {
            forEachChannel("onPushNotificationOpen", new ChannelCall() {
                public void call(BaseChannel aChannel) {
                    aChannel.onPushNotificationOpen(aContext, new Bundle(aPayload), aAction);
                }
            });
        }
        Bundle params = new Bundle();
        putString(params, TEventParam.KAction, aAction);
        log(aContext, TEvent.KOpenPush, null, params, null);
    }

    public void onPushNotificationReceive(Context aContext, String aMessage, String aAction)
    {
        log(aContext, TEvent.KReceivePush, null, pushParams(aMessage, aAction), null);
    }

    public void onPushNotificationIgnore(Context aContext, String aMessage, String aAction)
    {
        log(aContext, TEvent.KIgnorePush, null, pushParams(aMessage, aAction), null);
    }

    private static Bundle pushParams(String aMessage, String aAction)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KDescription, aMessage);
        putString(params, TEventParam.KAction, aAction);
        return params;
    }

    // ------------------------------------------------------------------ events

    private static void putString(Bundle aBundle, TEventParam aKey, String aValue)
    {
        if (aValue != null) {
            aBundle.putString(aKey.toString(), aValue);
        }
    }

    /**
     * Hands one event to every channel through the log overload that matches what is given: a
     * value or not, items or not. The parameters are never null; each channel gets its own copy of
     * them and of the items.
     */
    private void log(final Context aContext, TEvent aEvent, final Double aValue, final Bundle aParams, final List<Bundle> aItems)
    {
        // toString returns the enum's own String instance, which channels compare with ==.
        final String event = aEvent.toString();
        NLog.d(TAG, "log - event: " + event + "  value: " + aValue + "  channels: " + mChannels.size());
        forEachChannel(event, new ChannelCall() {
            public void call(BaseChannel aChannel) {
                Bundle params = new Bundle(aParams);
                List<Bundle> items = null;
                if (aItems != null) {
                    items = new ArrayList<Bundle>();
                    for (Bundle item : aItems) {
                        items.add(item == null ? new Bundle() : new Bundle(item));
                    }
                }
                if (aValue == null) {
                    if (items == null) {
                        aChannel.log(aContext, event, params);
                    } else {
                        aChannel.log(aContext, event, params, items);
                    }
                } else if (items == null) {
                    aChannel.log(aContext, event, aValue, params);
                } else {
                    aChannel.log(aContext, event, aValue, params, items);
                }
            }
        });
    }

    /** Seconds from a stored start time (ms) to now, or -1 when no start was stored. */
    private static long secondsSince(long aStartMillis)
    {
        return aStartMillis > 0 ? (now() - aStartMillis) / 1000 : -1;
    }

    public void logConsumeCredits(Context aContext, double aTotalPrice, String aSource, List<Bundle> aItems)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KSource, aSource);
        params.putDouble(TEventParam.KValue.toString(), aTotalPrice);
        if (aItems != null) {
            params.putInt(TEventParam.KNumItems.toString(), aItems.size());
        }
        log(aContext, TEvent.KConsumeCredits, aTotalPrice, params, aItems);
    }

    public void logCharacterCreation(Context aContext, String aCharacterClass, String aCharacterName)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KType, aCharacterClass);
        putString(params, TEventParam.KCharacterName, aCharacterName);
        log(aContext, TEvent.KCharacterCreation, null, params, null);
    }

    private static Bundle updateParams(String aOldVersion, String aNewVersion, String aType)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KOldVersion, aOldVersion);
        putString(params, TEventParam.KNewVersion, aNewVersion);
        putString(params, TEventParam.KType, aType);
        return params;
    }

    public void logUpdateStart(Context aContext, String aOldVersion, String aNewVersion, String aType)
    {
        prefs().saveUpdateStartTime(now());
        log(aContext, TEvent.KUpdateStart, null, updateParams(aOldVersion, aNewVersion, aType), null);
    }

    /** Carries the seconds since logUpdateStart as its duration and value, when a start was logged. */
    public void logUpdateComplete(Context aContext, String aOldVersion, String aNewVersion, String aType)
    {
        Bundle params = updateParams(aOldVersion, aNewVersion, aType);
        long duration = secondsSince(prefs().loadUpdateStartTime());
        if (duration >= 0) {
            params.putLong(TEventParam.KDuration.toString(), duration);
            log(aContext, TEvent.KUpdateComplete, (double) duration, params, null);
        } else {
            log(aContext, TEvent.KUpdateComplete, null, params, null);
        }
    }

    public void logGameStart(Context aContext)
    {
        log(aContext, TEvent.KGameStart, null, new Bundle(), null);
    }

    /** The tutorial is logged as a succeeded mission named after the event. */
    public void logCompleteTutorial(Context aContext)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KId, TEvent.KCompleteTutorial.toString());
        params.putBoolean(TEventParam.KSuccess.toString(), true);
        log(aContext, TEvent.KCompleteTutorial, null, params, null);
    }

    /** The level and the stored game server go as text, the type MoEngage and TalkingData read. */
    public void logAchieveLevel(Context aContext, int aLevel)
    {
        Bundle params = new Bundle();
        params.putString(TEventParam.KLevel.toString(), Integer.toString(aLevel));
        long serverId = prefs().getUserServerId();
        if (serverId >= 0) {
            params.putString(TEventParam.KServerId.toString(), Long.toString(serverId));
        }
        log(aContext, TEvent.KAchieveLevel, null, params, null);
    }

    public void logUnlockAchievement(Context aContext, String aAchievementId, String aAchievementName, String aAchievementType)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KId, aAchievementId);
        putString(params, TEventParam.KName, aAchievementName);
        putString(params, TEventParam.KType, aAchievementType);
        log(aContext, TEvent.KUnlockAchievement, null, params, null);
    }

    /**
     * The amount goes as the event value and under both KValue (read by Amplitude, Google AdWords
     * and ValuePotion) and KPrice (read by TalkingData), for one item. A user's first top-up is
     * logged again as first_purchase.
     */
    public void logPurchase(Context aContext, int aTopupChannel, double aAmount, String aCurrency)
    {
        Bundle params = new Bundle();
        params.putInt(TEventParam.KChannelId.toString(), aTopupChannel);
        putString(params, TEventParam.KCurrency, aCurrency);
        params.putDouble(TEventParam.KValue.toString(), aAmount);
        params.putDouble(TEventParam.KPrice.toString(), aAmount);
        params.putInt(TEventParam.KNumItems.toString(), 1);
        log(aContext, TEvent.KPurchase, aAmount, params, null);
        if (!prefs().hasTopup()) {
            log(aContext, TEvent.KFirstPurchase, aAmount, params, null);
        }
    }

    /** A login starts the user session that logUserSession measures. */
    public void logLogin(Context aContext, String aSource)
    {
        prefs().setUserActivateTime(now());
        prefs().setUserActivateState(true);
        Bundle params = new Bundle();
        putString(params, TEventParam.KSource, aSource);
        log(aContext, TEvent.KLogin, null, params, null);
    }

    /**
     * Ends the user session at aSeconds (epoch seconds). While a login started a session, its
     * length in seconds goes as the duration and value.
     */
    public void logUserSession(Context aContext, long aSeconds)
    {
        Bundle params = new Bundle();
        Long started = prefs().getUserActivateTime();
        if (prefs().getUserActivateState() && started != null && started > 0) {
            long duration = Math.max(0, aSeconds - started / 1000);
            params.putLong(TEventParam.KDuration.toString(), duration);
            log(aContext, TEvent.KUserSession, (double) duration, params, null);
        } else {
            log(aContext, TEvent.KUserSession, null, params, null);
        }
        prefs().resetUserActivateTime();
        prefs().setUserActivateState(false);
    }

    public void logCompleteRegistration(Context aContext, String aSource)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KRegistrationMethod, aSource);
        log(aContext, TEvent.KCompleteRegistration, null, params, null);
    }

    public void logCompleteVerification(Context aContext, String aSource)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KMethod, aSource);
        log(aContext, TEvent.KCompleteVerification, null, params, null);
    }

    public void logMissionStart(Context aContext, String aMissionId, String aMissionType)
    {
        prefs().saveMissionStartTime(now());
        Bundle params = new Bundle();
        putString(params, TEventParam.KId, aMissionId);
        putString(params, TEventParam.KType, aMissionType);
        log(aContext, TEvent.KMissionStart, null, params, null);
    }

    /** Carries the seconds since logMissionStart as its duration, when a start was logged. */
    public void logMissionComplete(Context aContext, String aMissionId, String aMissionType, boolean aSuccess, List<Bundle> aItems)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KId, aMissionId);
        putString(params, TEventParam.KType, aMissionType);
        params.putBoolean(TEventParam.KSuccess.toString(), aSuccess);
        long duration = secondsSince(prefs().loadMissionStartTime());
        if (duration >= 0) {
            params.putLong(TEventParam.KDuration.toString(), duration);
        }
        log(aContext, TEvent.KMissionComplete, null, params, aItems);
    }

    public void logCashOut(Context aContext, int aChannelId, String aAccountNumber, double aAmount, String aCurrency, List<Bundle> aItems)
    {
        Bundle params = new Bundle();
        params.putInt(TEventParam.KChannelId.toString(), aChannelId);
        putString(params, TEventParam.KId, aAccountNumber);
        putString(params, TEventParam.KCurrency, aCurrency);
        params.putDouble(TEventParam.KValue.toString(), aAmount);
        log(aContext, TEvent.KCashOut, aAmount, params, aItems);
    }

    public void logNavigate(Context aContext, String aPage)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KPage, aPage);
        log(aContext, TEvent.KNavigate, null, params, null);
    }

    private static Bundle inviteParams(String aAppInviteId, String aReferralCode)
    {
        Bundle params = new Bundle();
        putString(params, TEventParam.KId, aAppInviteId);
        putString(params, TEventParam.KSource, aReferralCode);
        return params;
    }

    public void logInvite(Context aContext, String aAppInviteId, String aReferralCode)
    {
        log(aContext, TEvent.KInvite, null, inviteParams(aAppInviteId, aReferralCode), null);
    }

    public void logInvited(Context aContext, String aAppInviteId, String aReferralCode)
    {
        log(aContext, TEvent.KInvited, null, inviteParams(aAppInviteId, aReferralCode), null);
    }

    public void logPlayerStats(Context aContext, float aAverageSessionLength, float aChurnProbability, int aDaysSinceLastPlayed, float aHighSpenderProbability,
            int aNumberOfPurchases, int aNumberOfSessions, float aSessionPercentile, float aSpendPercentile, float aSpendProbability, float aTotalSpendNext28Days)
    {
        Bundle params = new Bundle();
        params.putFloat(TEventParam.KAverageSessionLength.toString(), aAverageSessionLength);
        params.putFloat(TEventParam.KChurnProbability.toString(), aChurnProbability);
        params.putInt(TEventParam.KDaysSinceLastPlayed.toString(), aDaysSinceLastPlayed);
        params.putFloat(TEventParam.KHighSpenderProbability.toString(), aHighSpenderProbability);
        params.putInt(TEventParam.KNumberOfPurchases.toString(), aNumberOfPurchases);
        params.putInt(TEventParam.KNumberOfSessions.toString(), aNumberOfSessions);
        params.putFloat(TEventParam.KSessionPercentile.toString(), aSessionPercentile);
        params.putFloat(TEventParam.KSpendPercentile.toString(), aSpendPercentile);
        params.putFloat(TEventParam.KSpendProbability.toString(), aSpendProbability);
        params.putFloat(TEventParam.KTotalSpendNext28Days.toString(), aTotalSpendNext28Days);
        log(aContext, TEvent.KPlayerStats, null, params, null);
    }
}
