/*
 * Wraps the SDK's login, payment, permission, rating, Google Play Games and analytics features
 * behind one process-wide object obtained through getInstance, which binds it to the calling
 * Activity and creates the nested Events logger once. onCreate sends install data, and until that
 * succeeds, login, automaticLogin, authenticate and switchAccount park their arguments in the
 * mWaiting fields; the success callback replays the parked request. Screens open as intents to the
 * SDK's welcome, top-up and user-center activities, and their results reach the host's own
 * onActivityResult, which should also forward to onActivityResult here. User data is read from and
 * written to SharedPreferencesManager, and most user actions also report an event through Events.
 */
package id.co.raltatec.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import id.co.raltatec.android.analytics.EventLogger;
import id.co.raltatec.android.analytics.EventLoggerFactory;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.analytics.mainspring.MainspringLogChannel;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MGooglePlayGameServicesExecutorListener;
import id.co.raltatec.android.gameservices.MgPlayerStats;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.NotifyRewardListener;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AppInviteListener;
import id.co.raltatec.android.sdk.core.manager.AppInviteManager;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManager;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.manager.CashOutManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManagerListener;
import id.co.raltatec.android.sdk.core.manager.RewardManager;
import id.co.raltatec.android.sdk.core.manager.RewardManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManagerListener;
import id.co.raltatec.android.sdk.core.model.SAchievement;
import id.co.raltatec.android.sdk.core.model.SAchievementList;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SLeaderboard;
import id.co.raltatec.android.sdk.core.model.SLeaderboardList;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.AboutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RatingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.listener.AuthValidationListener;
import id.co.raltatec.android.sdk.ui.listener.MgUIListener;
import id.co.raltatec.android.sdk.ui.listener.PlayerStatsCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Singleton facade: the constructor is private and the only instance lives in mInstance, so every
 * field below is shared by all activities that call getInstance, and the most recent caller's
 * Activity is the one used for dialogs and intents.
 */
public class RaltatecAndroidSdk  {
    private static final String KTag =  "RaltatecAndroidSdk";
    /**
     * Replaced on every successful getInstance call, so dialogs and startActivityForResult calls
     * go through whichever Activity called getInstance last, not the one that created the
     * instance.
     */
    private Activity mActivity;
    private Events mEvents;
    /**
     * Loaded only in init from saved preferences; a token saved later is not seen here until
     * getInstance runs init again, so setServerInfo may still hold the older value.
     */
    private String mToken;
    /**
     * Set by fullScreenLogin and automaticLogin and read by notifyUIReady and by the
     * automatic-login replay in onCreate; a plain login call leaves any earlier listener in place.
     */
    private MgUIListener mMgUIListener;
    /**
     * Starts true, so requests made before onCreate run at once; only onCreate lowers it, and only
     * a successful install-data callback raises it again.
     */
    private boolean isInitFinished = true;
    /**
     * Holds which deferred request to replay once initialization succeeds; KMgNoneRequestCode
     * means nothing is pending, and each deferring call overwrites the previous value.
     */
    private int mWaitingRequestCode = Constants.KMgNoneRequestCode;

    /**
     * Private so instances come only from getInstance; all references start null and are filled by
     * init.
     */
    private RaltatecAndroidSdk() {
        mActivity = null;
        mEvents = null;
        mToken = null;
        mMgUIListener = null;
    }

    /**
     * Binds the singleton to an Activity; getInstance calls it on first creation and on every
     * later call, and a null Activity throws, which getInstance catches and turns into a null
     * instance.
     */
    private void init(Activity aActivity) {
        if (aActivity == null) {
            throw new NullPointerException("Activity is not ready.");
        }
        mActivity = aActivity;
        // Events is created only once and then kept, so logger state and pending item lists
        // survive switching to another Activity.
        if(mEvents == null) {
            mEvents = new Events(aActivity);
        }
        mToken = SharedPreferencesManager.getInstance(mActivity).loadMgToken();
    }

    public Events events() {
        return mEvents;
    }

    public Activity getContext() {
        return mActivity;
    }

    /**
     * Static access for code without an Activity; returns null until getInstance has succeeded at
     * least once, or after a failed init has cleared the instance.
     */
    public static Events getEvents() {
        if(mInstance == null) {
            return null;
        }
        return mInstance.mEvents;
    }

    /**
     * Non-static inner class: besides its own application context it reads the outer mActivity for
     * permission checks and achievement lookups, and calls the outer unlockAchievement and version
     * getters, so it needs a bound outer instance.
     */
    public class Events {

        private Context mContext;
        private EventLogger mEventLogger;
        private List<Bundle> mMissionItem;
        private List<Bundle> mConsumeCreditsItem;

        public Events(Context context) {
            NLog.d("Events", "Events(Context context) called");

            // Keeps the application context rather than the Activity, so the logger outlives any
            // single screen; calls that need an Activity still use the outer mActivity.
            mContext = context.getApplicationContext();

            // All logging below goes through this one logger; default category names are switched
            // on right after creation, before any event is sent.
            mEventLogger = EventLoggerFactory.newLogger(context, 4367);
            mEventLogger.setUseDefaultCategoryName(true);
        }

        /**
         * Rebuilds the full attribute set from saved preferences each time, so callers must save
         * new values before calling it; onAchieveLevel and setServerInfo rely on that order.
         */
        public void setUserAttributes() {
            NLog.d("Events", "setUserAttributes() Called");

            SharedPreferencesManager pref = SharedPreferencesManager.getInstance(mContext);

            Bundle bundle = new Bundle();

            // A saved user id of -1 means no user is stored, and then nothing is sent, leaving the
            // logger's earlier attributes untouched.
            if (pref.loadLastUserId() != -1) {
                // Set the user attributes
                addUserAttrLong(bundle, UserAttributes.USER_ID.toString(), pref.loadLastUserId());
                addUserAttrString(bundle, UserAttributes.USER_NAME.toString(), pref.loadLastUsername());
                addUserAttrString(bundle, UserAttributes.USER_EMAIL.toString(), pref.loadLastEmail());
                addUserAttrBoolean(bundle, UserAttributes.USER_IS_VIP.toString(), pref.loadIsVip());
                addUserAttrLong(bundle, UserAttributes.GAME_VIP_SERVER.toString(), pref.loadLastVipServer());
                addUserAttrLong(bundle, UserAttributes.USER_REGISTER_TIME.toString(), pref.loadRegisterTime());
                addUserAttrString(bundle, UserAttributes.LOGIN_FROM.toString(), pref.loadLoginSource());
                addUserAttrString(bundle, UserAttributes.GAME_CHAR_ID.toString(), pref.loadLastCharId());
                addUserAttrLong(bundle, UserAttributes.GAME_SERVER_ID.toString(), pref.loadLastServerId());
                addUserAttrLong(bundle, UserAttributes.PRODUCT_ID.toString(), ManifestData.getProductId(mContext));
                addUserAttrLong(bundle, UserAttributes.LEVEL.toString(), pref.loadLastLevel());
                NLog.d("Events", new StringBuilder("set ").append(bundle.size()).append(" user attributes").toString());
                // Only keys that passed the helper filters are in the bundle, so the logged count
                // can be lower than the number of attributes tried.
                mEventLogger.setUserAttributes(mContext, bundle);
            }

        }

        /**
         * Skips empty strings, so unset text attributes such as a missing character id are left
         * out of the bundle.
         */
        private void addUserAttrString (Bundle aBundle, String aKey, String aValue)
        {
            if ( !aValue.isEmpty() )
            {
                aBundle.putString(aKey, aValue);
            }
        }

        /**
         * Negative values mean unset and are dropped: a server id of -1 is omitted, while 0 and
         * any positive value are put.
         */
        private void addUserAttrLong (Bundle aBundle, String aKey, Long aValue)
        {
            if ( aValue > -1 )
            {
                aBundle.putLong(aKey, aValue);
            }
        }

        /**
         * Booleans have no unset value, so the VIP flag is always sent, false included.
         */
        private void addUserAttrBoolean (Bundle aBundle, String aKey, boolean aValue)
        {
            aBundle.putBoolean(aKey, aValue);
        }

        public void clearUserAttributes() {
            NLog.d("Events", "clearUserAttributes() Called");

            mEventLogger.clearUserAttributes();
        }

        /**
         * Geocoding runs on a background thread and the rest runs back on the main thread in
         * onPostExecute, so this returns before the attributes are set; the advertising id is
         * captured by the anonymous task.
         */
        public void setLoggerDeviceTracking(String aAdvId) {

            AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
                @Override
                protected String[] doInBackground(Void... params) {
                    // resolve city and country from the last known network location
                    String[] region = new String[2];

                    // Either location permission is enough to try the lookup; with neither, both
                    // region entries stay null.
                    if (SdkUtils.isPermissionGranted(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                            || SdkUtils.isPermissionGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                        // Uses the last cached network fix only; no new location request is made,
                        // and the result can be null if no fix is cached.
                        Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        // A null location, an empty geocoder result or an I/O failure all throw
                        // inside this block and are only logged, leaving city and country null
                        // rather than failing the task.
                        try {
                            Geocoder geo = new Geocoder(mContext, Locale.getDefault());
                            List<Address> listLoc = geo.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                            region[0] = listLoc.get(0).getLocality();
                            region[1] = listLoc.get(0).getCountryName();
                        } catch (Exception e) {
                            NLog.d(KTag, "Retrieve country and city error");
                        }
                    }

                    return region;
                }

                @Override
                protected void onPostExecute(String[] region) {

                    // Stays empty when READ_PHONE_STATE is not granted, so the logger always
                    // receives a non-null device id.
                    String deviceId = "";
                    if (SdkUtils.isPermissionGranted(mActivity, Manifest.permission.READ_PHONE_STATE) ) {
                        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = tm.getDeviceId();
                    }

                    // Sends version code and name, advertising id, device id, then city
                    // (region[0]) and country (region[1]), either of which may be null.
                    mEventLogger.setAdditionalAttribute(mContext, getVersionCode(),
                            getVersionName(), aAdvId, deviceId, region[0], region[1]);
                }
            };

            // Started with no arguments because every input is captured from the enclosing method
            // and the outer instance.
            task.execute();

        }

        public void onActivateApp(Context context) {
            mEventLogger.activate(context);
        }

        public void onDeactivateApp(Context context) {
            mEventLogger.deactivate(context);

            // do event flush immediately after app is deactivated
            mEventLogger.flush();
        }

        public void onStart(Context context) {
            mEventLogger.onStart(context);
        }

        public void onStop(Context context) {
            mEventLogger.onStop(context);
        }

        public void onDestroy(Context context) {
            mEventLogger.onDestroy(context);
        }

        public void onResume(Context context, String screenName) {
            mEventLogger.onResume(context, screenName);
        }

        public void onPause(Context context) {
            mEventLogger.onPause(context);
        }

        public void onBackPressed(Context context) {
            mEventLogger.onBackPressed(context);
        }

        public void onSaveInstanceState(Context context, Bundle outState) {
            mEventLogger.onSaveInstanceState(context, outState);
        }

        public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
            mEventLogger.onRestoreInstanceState(context, savedInstanceState);
        }

        /**
         * Forwards the intent to the logger first, then treats a "push" bundle extra as an opened
         * notification, the same as onPushNotificationOpen.
         */
        public void onNewIntent(Context context, Intent newIntent) {
            mEventLogger.onNewIntent(context, newIntent);

            Bundle pushData = newIntent.getBundleExtra("push");
            if(pushData != null) {

                for (String key : pushData.keySet()) {
                    NLog.d(KTag, new StringBuilder("pushData: ").append(key).append(
                            " - ").append(pushData.get(key)).toString());
                }
                //Push Data exist
                NLog.d(KTag, "Push Data exist");

                // The message argument is passed as an empty string and the intent action as the
                // action; the push bundle carries the notification data.
                mEventLogger.onPushNotificationOpen(context, pushData, "", newIntent.getAction());
            }
        }

        /**
         * Called by getInstance with the launch intent, so opening the app from a notification is
         * reported once when the singleton is first created.
         */
        public void onPushNotificationOpen(Context context, Intent action) {
            Bundle pushData = action.getBundleExtra("push");
            if(pushData != null) {

                for (String key : pushData.keySet()) {
                    NLog.d(KTag, new StringBuilder("pushData: ").append(key).append(
                            " - ").append(pushData.get(key)).toString());
                }
                //Push Data exist
                NLog.d(KTag, "Push Data exist");

                mEventLogger.onPushNotificationOpen(context, pushData, "", action.getAction());
            }
        }

        public void onPushNotificationReceive(Context context, String message, String action) {
            mEventLogger.onPushNotificationReceive(context, message, action);
        }

        public void onPushNotificationIgnore(Context context, String message, String action) {
            mEventLogger.onPushNotificationIgnore(context, message, action);
        }

        /**
         * Items build up until onConsumeCredits; each is a bundle with id, name and qty keys.
         */
        public void setOnConsumeCreditsItem(String aId, String aName, Double aQuantity) {
            if ( mConsumeCreditsItem == null ){
                mConsumeCreditsItem = new ArrayList<Bundle>();
            }

            Bundle reward = new Bundle();
            reward.putString("id", aId);
            reward.putString("name", aName);
            reward.putDouble("qty", aQuantity);
            mConsumeCreditsItem.add(reward);
        }

        /**
         * Sends the accumulated items; before any item has been added the list is still null and
         * null is passed.
         */
        public void onConsumeCredits(String source, double totalPrice) {
            mEventLogger.logConsumeCredits(mContext, totalPrice, source, mConsumeCreditsItem);
            // A fresh list after each report keeps items from one purchase out of the next.
            mConsumeCreditsItem = new ArrayList<Bundle>();
        }

        public void onCharacterCreation(String aCharClass, String aCharName) {
            mEventLogger.logCharacterCreation(mContext, aCharClass, aCharName);
        }

        public void onUpdateStart(String aOldVersion, String aNewVersion, String aType) {
            mEventLogger.logUpdateStart(mContext, aOldVersion, aNewVersion, aType);
        }

        public void onUpdateFinish(String aOldVersion, String aNewVersion, String aType) {
            mEventLogger.logUpdateComplete(mContext, aOldVersion, aNewVersion, aType);
        }

        /**
         * Refreshes attributes before logging so the game-start event carries the server and
         * character just saved by setServerInfo.
         */
        public void onGameStart() {
            setUserAttributes();

            mEventLogger.logGameStart(mContext);
        }

        public void onCompleteTutorial() {
            mEventLogger.logCompleteTutorial(mContext);
        }

        /**
         * Saves the level first so setUserAttributes reads it, logs the level event, then unlocks
         * the configured level achievements reached.
         */
        public void onAchieveLevel(int aLevel) {
            SharedPreferencesManager.getInstance(mContext).saveLastLevel(aLevel);

            setUserAttributes();

            mEventLogger.logAchieveLevel(mContext, aLevel);

            // achievement gpgs

            SAchievementList achievementList = SdkUtils.getAchievements(mActivity, SdkUtils.mgGpgsAchievementLevel);

            if ( achievementList == null || achievementList.getAchievements() == null ||
                 achievementList.getAchievements().size() <= 0 ) {
                return;
            }

            // Unlocks every configured achievement whose threshold is at or below the level: with
            // thresholds 5, 10 and 20, level 12 unlocks the first two, and those already unlocked
            // are requested again on each call.
            for ( SAchievement achievement : achievementList.getAchievements() ) {
                if (aLevel >= achievement.getValue()) {
                    unlockAchievement(achievement.getAchievementId());
                }
            }

        }

        public void onUnlockAchievement(String aAchievementId, String aAchievementName, String aAchievementType) {
            mEventLogger.logUnlockAchievement(mContext, aAchievementId, aAchievementName, aAchievementType);
        }

        /**
         * Logs the purchase, then unlocks at most one VIP achievement, so repeat top-ups send the
         * same unlock request again.
         */
        public void onTopup(int aTopupChannel, double aAmount, String aCurrency) {
            mEventLogger.logPurchase(mContext, aTopupChannel, aAmount, aCurrency);

            // achievement gpgs

            SAchievementList achievementList = SdkUtils.getAchievements(mActivity, SdkUtils.mgGpgsAchievementVip);

            if ( achievementList == null || achievementList.getAchievements() == null ||
                    achievementList.getAchievements().size() <= 0 ) {
                return;
            }

            // The break after the first pass means only the first configured VIP achievement is
            // ever unlocked here.
            for ( SAchievement achievement : achievementList.getAchievements() ) {
                    unlockAchievement(achievement.getAchievementId());
                    break;
            }

        }

        public void onLogin(String aSource) {
            setUserAttributes();

            mEventLogger.logLogin(mContext, aSource);
        }

        public void onLogout() {
            clearUserAttributes();
        }

        /**
         * Logs the session end with the current time, then clears attributes so later events carry
         * no user data.
         */
        public void onFinishUserSession() {
            // The source value is in milliseconds and integer division truncates it to seconds,
            // e.g. 90500 becomes 90.
            final long currentTime = NDateTimeUtils.GetCurrentDateTime()/1000; // seconds
            mEventLogger.logUserSession(mContext, currentTime);

            clearUserAttributes();
        }

        /**
         * Logs both a registration and a login event, so a new account also counts as a login.
         */
        public void onRegistration(String aSource) {
            setUserAttributes();

            mEventLogger.logCompleteRegistration(mContext, aSource);
            mEventLogger.logLogin(mContext, aSource);
        }

        /**
         * Clears before setting, so attributes not stored any more after verification are dropped
         * rather than kept from the guest account.
         */
        public void onVerify(String aSource) {
            clearUserAttributes();

            setUserAttributes();

            mEventLogger.logCompleteVerification(mContext, aSource);
        }

        /**
         * Starts an empty reward list for the mission, discarding items added since the last
         * mission report.
         */
        public void onMissionStart(String aMissionId, String aMissionType) {
            mEventLogger.logMissionStart(mContext, aMissionId, aMissionType);
            mMissionItem = new ArrayList<Bundle>();
        }

        /**
         * Turns the reward into one item whose name is the amount followed by the currency, e.g.
         * 50.0 and "gold" give "50.0 gold"; the description is not forwarded.
         */
        public void onMissionComplete(String aMissionId, String aMissionType, boolean aSuccess, double aRewardedAmount, String aCurrency, String aDescription) {
            setOnMissionCompleteItem(aMissionId, new StringBuilder(String.valueOf(aRewardedAmount)).
                    append(" ").append(aCurrency).toString(), aRewardedAmount);

            onMissionComplete(aMissionId, aMissionType, aSuccess);
        }

        public void setOnMissionCompleteItem(String aId, String aName, Double aQuantity) {
            if ( mMissionItem == null ){
                mMissionItem = new ArrayList<Bundle>();
            }

            Bundle reward = new Bundle();
            reward.putString("id", aId);
            reward.putString("name", aName);
            reward.putDouble("qty", aQuantity);
            mMissionItem.add(reward);
        }

        /**
         * Sends the items collected since onMissionStart, which may be null if no mission was
         * started or no item added, then resets the list.
         */
        public void onMissionComplete(String aMissionId, String aMissionType, boolean aSuccess) {
            mEventLogger.logMissionComplete(mContext, aMissionId, aMissionType, aSuccess, mMissionItem);
            mMissionItem = new ArrayList<Bundle>();
        }

        /**
         * The second channel id and channel data become a single item with quantity 1.0; the
         * numeric channel id and account number go to the logger as separate arguments.
         */
        public void onCashOut(int aChannelId, String aAccountNumber, double aAmount, String currency, String aChannelId2, String aChannelData) {
            List<Bundle> items = new ArrayList<Bundle>();
            Bundle reward = new Bundle();
            reward.putString("id", aChannelId2);
            reward.putString("name", aChannelData);
            reward.putDouble("qty", 1.0);
            items.add(reward);
            mEventLogger.logCashOut(mContext, aChannelId, aAccountNumber, aAmount, currency, items);
        }

        public void onNavigate(String aPage) {
            mEventLogger.logNavigate(mContext, aPage);
        }

        public void onInvite(String aAppInviteId, String aReferralCode) {
            mEventLogger.logInvite(mContext, aAppInviteId, aReferralCode);
        }

        public void onInvited(String aAppInviteId, String aReferralCode) {
            mEventLogger.logInvited(mContext, aAppInviteId, aReferralCode);
        }

        /**
         * A null stats object logs nothing; otherwise the same stats are sent twice, once as an
         * event and once as user attributes.
         */
        public void onGooglePlayGamesLoggedIn(MgPlayerStats aPlayerStats) {

            if (aPlayerStats != null) {
                mEventLogger.logPlayerStats(mContext, aPlayerStats.getAverageSessionLength(), aPlayerStats.getChurnProbability(),
                        aPlayerStats.getDaysSinceLastPlayed(), aPlayerStats.getHighSpenderProbability(), aPlayerStats.getNumberOfPurchases(),
                        aPlayerStats.getNumberOfSessions(), aPlayerStats.getSessionPercentile(), aPlayerStats.getSpendPercentile(),
                        aPlayerStats.getSpendProbability(), aPlayerStats.getTotalSpendNext28Days());

                mEventLogger.setUserGPGSAttributes(mContext, aPlayerStats.getChurnProbability(),
                        aPlayerStats.getHighSpenderProbability(), aPlayerStats.getSpendPercentile(),
                        aPlayerStats.getSpendProbability(), aPlayerStats.getTotalSpendNext28Days());
            }
        }

        /**
         * Returns null when the logger has no Mainspring channel; the channel builds the header
         * itself.
         */
        public String getAnalyticsAuthHeader() {
            MainspringLogChannel channel = (MainspringLogChannel) mEventLogger.getChannel(EventLoggerFactory.EVENT_LOG_CHANNEL_MAINSPRING);
            if(channel == null) {
                return null;
            }
            return channel.generateAuthorizationHeader();
        }
        public String getAnalyticsUserParameter() {
            MainspringLogChannel channel = (MainspringLogChannel) mEventLogger.getChannel(EventLoggerFactory.EVENT_LOG_CHANNEL_MAINSPRING);
            if(channel == null) {
                return null;
            }
            return channel.generateUserParameter();
        }
    }

    /**
     * The single shared instance; getInstance sets it back to null when init throws, so a later
     * call starts the whole first-time setup again.
     */
    private static RaltatecAndroidSdk mInstance = null;
    /**
     * Returns null for a null Activity. The first call creates and configures the instance; later
     * calls only rebind it to the new Activity and reload the token.
     */
    public static RaltatecAndroidSdk getInstance(Activity aActivity) {
        if (aActivity == null) {
            return null;
        }

        // First-time setup order: Facebook SDK flags, log toggle, init, optional Play Games
        // sign-in, app-invite link handling, then a push-open check on the launch intent.
        if (mInstance == null) {
            mInstance = new RaltatecAndroidSdk();

            // Set the Facebook SDK to run in debug mode if the 'android:debuggable' tag of the application in AndroidManifest.xml is true
            boolean isDebuggable = (0 != (aActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            FacebookSdk.setIsDebugEnabled(isDebuggable);

            // Set the Facebook SDK to track app events
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

            // Set log if necessary
            boolean toggle = SharedPreferencesManager.getInstance(aActivity).loadLogToggle();
            // The log toggle is read from saved preferences only here, so changing it takes effect
            // on the next first-time creation.
            if (toggle) {
                NLog.turnLogOn();
            } else {
                NLog.turnLogOff();
            }

            try{
                NLog.e(KTag, "success to initialize RaltaTec SDK.");
                // If init or the Play Games sign-in throws, the catch below clears the instance
                // and this call returns null.
                mInstance.init(aActivity);

                // A manifest setting decides whether Play Games sign-in starts right at creation
                // or waits for a later loginGPGS call.
                if(ManifestData.mgLoginGpgsAtBeginning(aActivity)) {
                    NLog.d(KTag, "login GPGs");
                    // Google Play Game Service
                    mInstance.loginGPGS();
                }
            }
            catch(Exception e) {
                NLog.e(KTag, "Failed to initialize RaltaTec SDK.", e);
                mInstance = null;
            }

            //check app invites
            AppInviteManager.getInstance(aActivity).doHandleAppInviteIncomingLinks();

            // Uses getEvents, which only works once the instance exists, so the push-open check is
            // skipped after a failed init; the app-invite handling above runs either way.
            if (mInstance != null) {
                getEvents().onPushNotificationOpen(aActivity, aActivity.getIntent());
            }
        }
        else {
            try {
                // A null Activity cannot reach here, so a failure comes from loading preferences,
                // and it drops the singleton.
                mInstance.init(aActivity);
            }
            catch (Exception e) {
                mInstance = null;
            }
        }

        return mInstance;
    }

    /**
     * Should run before the login calls, which are deferred until the install-data request
     * succeeds; on failure a dialog offers a retry that calls onCreate again with the same
     * Activity.
     */
    public void onCreate(final Activity aActivity) {
        NLog.d(KTag, "onCreate() Called");
        // Shows the connecting dialog, which the success branch hides with hideLoadingDialog; the
        // error branch shows a status dialog instead.
        SdkUtils.showConnectingToPlatformDialog(aActivity, false);
        // Until the install-data callback succeeds, login, automaticLogin, authenticate and
        // switchAccount only record their arguments. Only the latest of them is kept, because each
        // overwrites mWaitingRequestCode and mWaitingLoginFlags.
        isInitFinished = false;

        // The callback reaches this instance through the enclosing object, so it works even if
        // another Activity has rebound the singleton in the meantime.
        InitializationManager.getInstance(aActivity).doSendInstallData(new InitializationManagerListener() {
            @Override
            public void onInitComplete(TError aError, String aMessage) {
                NLog.d(KTag, "onInitComplete - called");

                // Any error other than KErrNone keeps isInitFinished false, so deferred requests
                // stay parked until a retry succeeds.
                if (aError != TError.KErrNone) {
                    StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(aActivity, mActivity.getString(SdkUtils.lblConnectionProblem), false);
                    statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                        @Override
                        public void onOK() {
                            // Retrying restarts the whole sequence, dialog and install-data
                            // request included; the pending request fields are untouched.
                            RaltatecAndroidSdk.this.onCreate(aActivity);
                        }
                    });
                    statusDialog.showDialog(aActivity.getFragmentManager());
                }
                else {
                    // isInitFinished is raised before replaying so the replayed call takes its
                    // direct path instead of parking itself again.
                    SdkUtils.hideLoadingDialog(aActivity);
                    isInitFinished = true;

                    // Only the last deferred request is replayed; its flags and full-screen choice
                    // come from the mWaiting fields saved when it was parked.
                    if(mWaitingRequestCode == Constants.KMgLoginRequestCode) {
                        // The pending code is cleared before each replay so a later success
                        // callback cannot run the same request twice.
                        mWaitingRequestCode = Constants.KMgNoneRequestCode;

                        RaltatecAndroidSdk.this.login(Constants.KMgLoginRequestCode, mWaitingLoginFlags, mWaitingIsFullScreen);
                    }
                    else if(mWaitingRequestCode == Constants.KMgAuthenticationRequestCode) {
                        mWaitingRequestCode = Constants.KMgNoneRequestCode;

                        RaltatecAndroidSdk.this.authenticate(authenticateListener);
                    }
                    else if(mWaitingRequestCode == Constants.KMgAutomaticLoginRequestCode) {
                        mWaitingRequestCode = Constants.KMgNoneRequestCode;

                        RaltatecAndroidSdk.this.automaticLogin(mWaitingLoginFlags, mWaitingIsFullScreen, mMgUIListener);
                    }
                    else if(mWaitingRequestCode == Constants.KMgSwitchAccountRequestCode) {
                        mWaitingRequestCode = Constants.KMgNoneRequestCode;

                        RaltatecAndroidSdk.this.switchAccount(mWaitingLoginFlags, mWaitingIsFullScreen);
                    }
                }
            }
        });
    }

    public void onStart(Activity aActivity) {

    }

    /**
     * Default overload: passes no permission list and uses the storage request code.
     */
    public void checkPermissions(Activity aActivity) {
        checkPermissions(aActivity, null, Constants.KMgStoragePermissionsRequestCode);
    }

    /**
     * Does nothing below API 23; otherwise asks for exactly the given permissions, and the answer
     * arrives in the host Activity's onRequestPermissionsResult under aRequestCode.
     */
    public void checkPermissions(Activity aActivity, List<String> aPermissions, int aRequestCode) {
        NLog.d(KTag, "checkPermissions() Called");
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissionsList = new ArrayList<>();

            if(aPermissions != null) {
                permissionsList.addAll(aPermissions);
            }

            String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(aActivity, permissions, aRequestCode);
        }
    }
    /**
     * Returns true only when it shows the explanation dialog. It stays quiet when storage is
     * already granted, when the saved app-open count is not zero, or when the question was asked
     * before.
     */
    public boolean askingForStoragePermissions(final Activity aActivity) {
        if(SdkUtils.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        // Only asks while the saved open count is zero.
        if(SharedPreferencesManager.getInstance(aActivity).loadOpenCountApps() != 0){
            return false;
        }

        if(SharedPreferencesManager.getInstance(aActivity).isAlreadyAskingForPermissions()) {
            return false;
        }

        NLog.d(KTag, "Asking for storage permissions");

        StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(aActivity, mActivity.getString(SdkUtils.msgAskingStoragePermissions), false);
        statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
            @Override
            public void onOK() {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                checkPermissions(aActivity, permissions, Constants.KMgStoragePermissionsRequestCode);
            }
        });
        statusDialog.showDialog(aActivity.getFragmentManager());
        // Marked as asked as soon as the dialog is shown, before the user taps OK, so it is not
        // shown again even if the system request never runs.
        SharedPreferencesManager.getInstance(aActivity).saveAlreadyAskingForPermissions(true);

        return true;

    }

    /**
     * Returns false only when both storage and phone state are granted; otherwise it shows the
     * dialog every time, as there is no asked-before flag here.
     */
    public boolean askingForLinePermissions(final Activity aActivity) {
        if(SdkUtils.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && SdkUtils.isPermissionGranted(aActivity, Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }

        NLog.d(KTag, "Asking for storage & phone permissions");

        {
            StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(aActivity, mActivity.getString(SdkUtils.msgAskingPhonePermissions), false);
            statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                @Override
                public void onOK() {
                    ArrayList<String> permissions = new ArrayList<>();

                    // The list is rebuilt when OK is tapped, so only permissions still missing
                    // then are requested.
                    if (!SdkUtils.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (!SdkUtils.isPermissionGranted(aActivity, Manifest.permission.READ_PHONE_STATE)) {
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                    }

                    checkPermissions(aActivity, permissions, Constants.KMgLinePermissionsRequestCode);
                }
            });
            statusDialog.showDialog(aActivity.getFragmentManager());
        }

        return true;

    }

    /**
     * Returns true when the permissions were all granted or a denial needs no action. For storage
     * and line codes the first denial decides; for custom codes the request is re-asked if
     * required; unknown codes return false.
     */
    public boolean onRequestPermissionsResult(final int aRequestCode, String[] aPermissions, int[] aGrantResults,
                                              final Activity aActivity, boolean aIsAMust, String aMessage) {

        NLog.d(KTag, "onRequestPermissionsResult()");

        if (aRequestCode == Constants.KMgStoragePermissionsRequestCode || aRequestCode == Constants.KMgLinePermissionsRequestCode ) {
            NLog.d(KTag, "KMgStoragePermissionsRequestCode()");
            int length = aGrantResults.length;
            for (int i = 0; i < length; ++i) {
                // Stops at the first denial; with aIsAMust a confirm dialog offers the app's
                // settings page, and the result is false either way. An empty results array
                // returns true.
                if (aGrantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if ( aIsAMust ) {
                        {
                            ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(mActivity, aMessage);
                            confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                                @Override
                                public void onOK() {
                                    SdkUtils.openApplicationDetails(mActivity, aRequestCode);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            confirmDialog.showDialog(mActivity.getFragmentManager());
                        }
                    }
                    return false;
                }
            }
            return true;
        }
        else if ( aRequestCode == Constants.KMgCustomPermissionsRequestCode ) {
            NLog.d(KTag, "KMgCustomPermissionsRequestCode()");
            // Collects each denied permission by index, pairing each grant result with its request
            // entry.
            ArrayList<String> permissionList = new ArrayList<>();

            for (int i=0; i<aGrantResults.length; ++i) {
                if (aGrantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionList.add(aPermissions[i]);
                }
            }

            // When required, askPermission receives the full original array, not just the denied
            // ones; it filters out granted ones itself.
            if ( permissionList.size() > 0 && aIsAMust ) {
                askPermission(aActivity, aPermissions, aMessage);
                return false;
            }

            return true;
        }
        else return false;
    }

    /**
     * Arguments of a parked login kind of request, read by the onCreate replay; flags default to 0
     * and full screen to false.
     */
    private int mWaitingLoginFlags = 0;
    private boolean mWaitingIsFullScreen = false;

    /**
     * Display and handle Raltatec Welcome Screen.
     */
    public void login() {
        // Default enabled-login flags, shared by the no-argument login, fullScreenLogin,
        // automaticLogin and switchAccount overloads.
        int loginFlags = 11;
        login(Constants.KMgLoginRequestCode, loginFlags, false);
    }

    /**
     * Display and handle Raltatec Welcome Screen.
     */
    public void login(int aLoginFlags) {
        login(Constants.KMgLoginRequestCode, aLoginFlags, false);
    }

    public void fullScreenLogin() {
        fullScreenLogin(null);
    }


    public void fullScreenLogin(MgUIListener aMgUIListener) {
        int loginFlags = 11;
        fullScreenLogin(loginFlags, aMgUIListener);
    }

    public void fullScreenLogin(int aLoginFlags) {
        fullScreenLogin(aLoginFlags, null);
    }

    /**
     * Stores the UI listener, replacing any earlier one even when null, then logs in full screen
     * under the normal login request code.
     */
    public void fullScreenLogin(int aLoginFlags, MgUIListener aMgUIListener) {
        mMgUIListener = aMgUIListener;
        login(Constants.KMgLoginRequestCode, aLoginFlags, true);
    }

    /**
     * Same deferral rule as login, with its own pending code so the replay in onCreate calls
     * automaticLogin again with the stored listener.
     */
    public void automaticLogin(int aLoginFlags, boolean isFullScreen, MgUIListener mgUIListener) {
        NLog.d(KTag, new StringBuilder("automaticLogin() Called. isFullScreen:").append(isFullScreen).toString());

        mMgUIListener = mgUIListener;

        if(!isInitFinished) {
            mWaitingLoginFlags = aLoginFlags;
            mWaitingRequestCode = Constants.KMgAutomaticLoginRequestCode;
            mWaitingIsFullScreen = isFullScreen;
        }
        else {
            Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
            i.putExtra("id.co.raltatec.android.sdk.login.enabledflags", aLoginFlags);
            i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgAutomaticLoginRequestCode);
            i.putExtra("id.co.raltatec.android.sdk.login.fullscreen", isFullScreen);
            // The intent extra carries the automatic-login code but the activity result comes back
            // under KMgLoginRequestCode, so the host handles both cases in its login branch.
            mActivity.startActivityForResult(i, Constants.KMgLoginRequestCode);
        }
    }

    public void automaticLogin(boolean isFullScreen, MgUIListener mgUIListener) {
        int loginFlags = 11;
        automaticLogin(loginFlags, isFullScreen, mgUIListener);
    }

    /**
     * Forwards to the listener from the last fullScreenLogin or automaticLogin call; does nothing
     * when there is none.
     */
    public void notifyUIReady(Constants.UIType uiType) {
        if( mMgUIListener != null) {
            mMgUIListener.onReady(uiType);
        }
    }


    /**
     * Parks the request while initialization is pending; otherwise opens the welcome screen and
     * uses the same code both as an extra and as the activity request code.
     */
    private void login(int aLoginReqCode, int aLoginFlags, boolean isFullScreen) {
        NLog.d(KTag, new StringBuilder("login() Called. isFullScreen:").append(isFullScreen).toString());

        if(!isInitFinished) {
            mWaitingLoginFlags = aLoginFlags;
            mWaitingRequestCode = aLoginReqCode;
            mWaitingIsFullScreen = isFullScreen;
        }
        else {
            Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
            i.putExtra("id.co.raltatec.android.sdk.login.enabledflags", aLoginFlags);
            i.putExtra("id.co.raltatec.android.sdk.requestCode", aLoginReqCode);
            i.putExtra("id.co.raltatec.android.sdk.login.fullscreen", isFullScreen);
            mActivity.startActivityForResult(i, aLoginReqCode);
        }
    }

    /**
     * Holds the listener of an authenticate call made before initialization finished, for the
     * replay in onCreate.
     */
    private AuthenticationManagerListener authenticateListener = null;
    /**
     * Before initialization completes only the listener is stored; afterwards a new
     * AuthenticationManager is created for each call.
     */
    public void authenticate(AuthenticationManagerListener aListener) {
        if ( !isInitFinished ) {
            mWaitingRequestCode = Constants.KMgAuthenticationRequestCode;
            authenticateListener = aListener;
        }
        else {
            AuthenticationManager am = new AuthenticationManager(mActivity, aListener);
            am.authenticateForLogin();
        }
    }

    /**
     * Starts the check at once and returns the manager so the caller can keep a reference; results
     * arrive through the listener.
     */
    public UpdateManager checkForUpdate(UpdateManagerListener aListener) {
        NLog.d(KTag, "checkForUpdate() Called");
        UpdateManager um = new UpdateManager(mActivity, aListener);
        um.checkForUpdateL();
        return um;
    }

    /**
     * Reads member fields from a login result intent; a null intent gives null, and missing extras
     * fall back to -1 for the id, 0 for times and balance, false for flags and null for strings.
     */
    public static SMember IntentToMember(Intent aData) {
        SMember m = null;
        if(aData != null) {
            m = new SMember(aData.getLongExtra("id.co.raltatec.android.sdk.member.id", -1L),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.username"),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.fullname"),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.mg_token"),
                    aData.getBooleanExtra("id.co.raltatec.android.sdk.member.vip", false),
                    aData.getLongExtra("id.co.raltatec.android.sdk.member.register_time", 0L),
                    aData.getBooleanExtra("id.co.raltatec.android.sdk.member.is_register", false),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.email"),
                    aData.getBooleanExtra("id.co.raltatec.android.sdk.member.temporary_guest", false),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.login_source"),
                    aData.getIntExtra("id.co.raltatec.android.sdk.wallet.balance", 0),
                    aData.getStringExtra("id.co.raltatec.android.sdk.member.image_url"));
        }

        return m;
    }

    /**
     * Returns the server chosen on the server list screen, or null when the intent or the extra is
     * missing.
     */
    public static SGameServer IntentToServer(Intent aData) {
        NLog.d(KTag, "IntentToServer() Called");
        SGameServer gs = null;
        if(aData != null) {

            gs = aData.getParcelableExtra("id.co.raltatec.android.sdk.server.selected");
        }

        return gs;
    }

    /**
     * Unlike the profile, support and history screens below, this one is started for a result so
     * the host can read the choice with IntentToServer.
     */
    public void displayServerList() {
        NLog.d(KTag, "displayServerList() Called");

        Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgServerSelectionRequestCode);
        mActivity.startActivityForResult(i, Constants.KMgServerSelectionRequestCode);
    }

    /**
     * Started without a result; the welcome activity picks the screen from the request code extra.
     */
    public void displayUserProfile() {
        NLog.d(KTag, "displayUserProfile() Called");

        Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgUserProfileWebViewRequestCode);
        mActivity.startActivity(i);
    }

    public void displayContactSupport() {
        NLog.d(KTag, "displayContactSupport() Called");

        Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgSupportWebViewRequestCode);
        mActivity.startActivity(i);
    }

    public void displayTopupHistory() {
        NLog.d(KTag, "displayTopupHistory() Called");

        Intent i = new Intent(mActivity, RaltatecWelcomeActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgTopupHistoryWebViewRequestCode);
        mActivity.startActivity(i);
    }

    /**
     * Clears stored user data, then logs out through AccountManager, then clears analytics
     * attributes; no dialog is shown, unlike logout.
     */
    public void silentLogout() {
        NLog.d(KTag, "silentLogout() Called");
        SharedPreferencesManager pref = SharedPreferencesManager.getInstance(mActivity);
        pref.clearUserData();

        AccountManager mngr = AccountManager.getInstance(mActivity, null);
        mngr.doLogout(mActivity);

        events().onLogout();
    }

    public SGameServer getLastServerInfo() {
        NLog.d(KTag, "getLastServerInfo() Called");
        return SharedPreferencesManager.getInstance(mActivity).loadLastServer();
    }

    /**
     * Saves the selected server and character locally, tells the server when a token is held, then
     * logs a game start with the refreshed attributes.
     */
    public void setServerInfo(long aServerId, String aCharId, String aCharName, long aLevel, long aVipServer) {
        NLog.d(KTag, new StringBuilder("setServerInfo() Called; serverId=").append(aServerId).toString());

        SharedPreferencesManager pref = SharedPreferencesManager.getInstance(mActivity);
        // Only the server id comes from the caller; the other fields are fixed placeholder values
        // kept with the saved server.
        SGameServer gs = new SGameServer(-2L, aServerId, -1, "", false, "localhost", -1);
        pref.saveLastServer(gs);
        pref.saveLastChar(aCharId, aCharName, aLevel, aVipServer);

        // The request is fire and forget: its listener ignores the status and response.
        if ( mToken != null ) {
            MgSdkOkHttp3RequestFactory.MOkHttpListener listener = new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                @Override
                public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                    // Nothing to do here
                }
            };

            MgSdkOkHttp3RequestFactory.getInstance(mActivity).postServerSelectionRequestPckg(aServerId, aCharId, aCharName, aLevel, mToken, listener);
        }

        // Must come after the saves above, because onGameStart rebuilds user attributes from the
        // stored values.
        events().onGameStart();
    }

    public interface ILogoutListener {
        void onLogoutResult(boolean aIsLogout);
    }

    /**
     * Shows a confirm dialog; OK runs silentLogout and reports true, Cancel reports false, and a
     * null listener is allowed.
     */
    public void logout(final ILogoutListener listener) {
        NLog.d(KTag, "logout() Called");

        String message = mActivity.getString(SdkUtils.msgLogoutConfirm);

        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(mActivity, message);
        confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
            @Override
            public void onOK() {
                RaltatecAndroidSdk.this.silentLogout();

                if(listener != null) {
                    listener.onLogoutResult(true);
                }
            }

            @Override
            public void onCancel() {
                if(listener != null) {
                    listener.onLogoutResult(false);
                }
            }
        });
        confirmDialog.showDialog(mActivity.getFragmentManager());
    }

    public void switchAccount() {
        int loginFlags = 11;
        switchAccount(loginFlags, false);
    }

    /**
     * Deferred like login before initialization; afterwards a confirm dialog must be accepted
     * before the session is dropped.
     */
    public void switchAccount(final int aLoginFlags, final boolean isFullScreen) {
        NLog.d(KTag, "switchAccount() Called");

        if (!isInitFinished) {
            mWaitingLoginFlags = aLoginFlags;
            mWaitingRequestCode = Constants.KMgSwitchAccountRequestCode;
            mWaitingIsFullScreen = isFullScreen;
        }
        else {
            String message = mActivity.getString(SdkUtils.mgReloginConfirm);

            ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(mActivity, message);
            confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                @Override
                public void onOK() {
                    // The user is logged out before the welcome screen opens, so cancelling the
                    // new login leaves no one logged in.
                    RaltatecAndroidSdk.this.silentLogout();

                    RaltatecAndroidSdk.this.login(Constants.KMgSwitchAccountRequestCode, aLoginFlags, isFullScreen);
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.showDialog(mActivity.getFragmentManager());
        }
    }

    /**
     * Display Raltatec Topup Screen.
     * @param aPlayerLevel The player level.
     *
     */
    public void purchase(int aPlayerLevel) {
        purchase(aPlayerLevel, null);
    }

    /**
     * @param aPlayerLevel : Optional. <= 0 will not work.
     * @param aOtherParam Optional.
     */
    public void purchase(int aPlayerLevel, String aOtherParam) {
        purchase(aPlayerLevel, null, 0, aOtherParam, null);
    }

    /**
     * @param aPlayerLevel : Optional. <= 0 will not work.
     * @param aOtherParam Optional.
     * @param aDescription Optional
     */
    public void purchase(int aPlayerLevel, String aOtherParam, String aDescription) {
        purchase(aPlayerLevel, null, 0, aOtherParam, aDescription);
    }

    /**
     * @param aPlayerLevel : Optional. <= 0 will not work.
     * @param aSku Optional.
     * @param aPointAmount Optional. Point Amount of the voucher.
     */
    public void purchase(int aPlayerLevel, String aSku, int aPointAmount) {
        purchase(aPlayerLevel, aSku, aPointAmount, null);
    }

    public void purchase(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam) {
        purchase(aPlayerLevel, aSku, aPointAmount, aOtherParam, null);
    }

    /**
     * @param aPlayerLevel : Optional. <= 0 will not work.
     * @param aSku Optional.
     * @param aPointAmount Optional. Point Amount of the voucher.
     * @param aOtherParam Optional.
     * @param aDescription Optional
     */
    public void purchase(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam, String aDescription){
        openTopupView(aPlayerLevel, aSku, aPointAmount, aOtherParam, aDescription);
    }

    /**
     * Works out which payment channels to offer, adds only the optional extras that carry a value,
     * and opens the top-up screen for a result.
     */
    private void openTopupView(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam, String aDescription){
        NLog.d(KTag, new StringBuilder("openTopupView() Called; aPlayerLevel=").
                append(aPlayerLevel).
                append(", SKU=").
                append(aSku).
                append(", amount=").
                append(aPointAmount).
                append(", otherParam=").
                append(aOtherParam).
                append(", desc=").
                append(aDescription).toString()
        );

        int levelToOpen = ManifestData.getTopupChannelLevel(mActivity);
        // The single & evaluates both sides, so Play services availability is always checked;
        // Google Wallet needs both the manifest switch and available services.
        boolean enableGoogleWallet  = ManifestData.getEnableGoogleWallet(mActivity)
                & (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS);
        // With Wallet off, other channels are always on. With Wallet on, a negative threshold
        // turns them off; otherwise the level must reach it: threshold 10 and level 5 give
        // channels 1, level 12 gives 3, and Wallet off gives 2.
        boolean enableOthers =  enableGoogleWallet ? levelToOpen < 0 ? false : aPlayerLevel >= levelToOpen : true;

        // bit 1: Google Wallet, bit 2: other channels
        int paymentChannels = 0;
        if (enableGoogleWallet) { paymentChannels |= 1; }
        if (enableOthers) { paymentChannels |= 2; }

        Intent i = new Intent(mActivity, RaltatecTopupActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.paymentchannels", paymentChannels);
        // A null SKU, a non-positive point amount or level, a null other-param and a null or empty
        // description are all left out, so the top-up screen sees them as not given.
        if(aSku != null){
            i.putExtra("id.co.raltatec.android.sdk.topup.sku", aSku);
        }
        if(aPointAmount > 0){
            i.putExtra("id.co.raltatec.android.sdk.topup.pointAmount", aPointAmount);
        }
        if(aOtherParam != null){
            i.putExtra("id.co.raltatec.android.sdk.topup.otherParam", aOtherParam);
        }
        if(aPlayerLevel > 0){
            i.putExtra("id.co.raltatec.android.sdk.topup.characterLevel", aPlayerLevel);
        }
        if(aDescription != null && !aDescription.isEmpty()) {
            i.putExtra("id.co.raltatec.android.sdk.topup.description", aDescription);
        }
        mActivity.startActivityForResult(i, 13);
    }

    /**
     * Reads only stored state, so it makes no network call.
     */
    public boolean isGuestAccount(){
        NLog.d(KTag, "isGuestAccount() Called");

        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);

        String username = mngr.loadLastUsername();
        boolean bIsGuest = mngr.loadIsTemporaryGuest();
        // True only for a logged-in temporary guest. A logged-out user counts as not a guest: logout
        // keeps the username and e-mail but clears the token.
        if ( username != null && !mngr.loadMgToken().isEmpty() && bIsGuest ) {
            // User already logged in
            return true;
        }
        return false;
    }

    private boolean verifyGuestAccount(int requestCode) {
        NLog.d(KTag, new StringBuilder("verifyGuestAccount() Called; requestCode=").
                append(requestCode).toString());

        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);

        String username = mngr.loadLastUsername();
        boolean bIsGuest = mngr.loadIsTemporaryGuest();
        // An empty token means nobody is logged in. Returns true only when a guest is found and
        // the credential-update screen has been started.
        if ( username != null && !mngr.loadMgToken().isEmpty() ) {
            // User already logged in
            if(bIsGuest) {
                NLog.d(KTag, String.format("The user account %s is a guest account, will verify.", username));
                // Opens the welcome screen in credential-update mode; the result returns under the
                // same request code.
                Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
                intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
                intent.putExtra("id.co.raltatec.android.sdk.requestCode", requestCode);
                mActivity.startActivityForResult(intent, requestCode);

                return true;
            }

            NLog.d(KTag, String.format("The user account %s is already verified.", username));
            return false;
        }

        NLog.d(KTag, "The user is not logged in, exiting account verification.");
        return false;
    }

    public boolean verifyGuestAccount(){
        return verifyGuestAccount(Constants.KMgVerifyGuestAccountRequestCode);
    }

    public int getVersionCode() {
        NLog.d(KTag, "getVersionCode() Called");

        return MgSdkOkHttp3RequestFactory.getVersionCode();
    }

    public String getVersionName() {
        NLog.d(KTag, "getVersionName() Called");

        return MgSdkOkHttp3RequestFactory.getVersionName();
    }

    /**
     * Level 1 means any manifest level threshold above 1 stops the dialog.
     */
    public void openRatingDialog() {
        openRatingDialog(1);
    }
    /**
     * Shows the rating dialog only if no rating is recorded and both the level and the login-count
     * thresholds from the manifest are met.
     */
    public void openRatingDialog(final int level) {
        NLog.d(KTag, "openRatingDialog(level) Called");

        final SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);

        boolean hasGivenRating = mngr.hasGivenRating();
        int loginCounter = mngr.loadLoginRatingCounter();
        int levelToOpen = ManifestData.getOpenRatingLevel(mActivity);
        int loginToOpen = ManifestData.getOpenRatingLogin(mActivity);
        final int minRating	= ManifestData.getMinimumRatingForGoogle(mActivity);

        NLog.d(KTag, new StringBuilder().
                append("level: ").append(level).append("\n").
                append(" minRating: ").append(minRating).append("\n").
                append(" hasGivenRating: ").append(hasGivenRating).append("\n").
                append(" loginCounter: ").append(loginCounter).append("\n").
                append(" levelToOpen: ").append(levelToOpen).append("\n").
                append(" loginToOpen: ").append(loginToOpen).
                toString());

        // Any failing condition returns silently: with a level threshold of 5, level 3 returns;
        // with a login threshold of 3 and a counter of 2 it also returns.
        if (hasGivenRating || levelToOpen > level || loginToOpen > loginCounter) {
            return;
        }

        RatingDialogFragment rdf = RatingDialogFragment.newInstance(mActivity, mActivity.getString(SdkUtils.msgRatingMessage));
        rdf.setRatingDialogFragmentListener(new RatingDialogFragment.RatingDialogFragmentListener() {
            @Override
            public void onSubmit(float rating) {
                mngr.saveRating(rating);

                // Only ratings at or above the manifest minimum send the user to the store; every
                // submit still saves the rating and shows the thank-you message.
                if(rating >= minRating) {
                    String appPackageName = mActivity.getPackageName();
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("market://details?id=").append(appPackageName).toString())));
                    } catch (ActivityNotFoundException anfe) {
                        // Falls back to the web store page when no app handles the market URI.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("https://play.google.com/store/apps/details?id=").append(appPackageName).toString())));
                    }
                }
                // The finishing message has the support e-mail address appended to it.
                String emailAddress = ManifestData.getPlatform(mActivity).getSupportEmailAddress();
                SdkUtils.showStatusDialog(mActivity, new StringBuilder().
                        append(mActivity.getString(SdkUtils.msgRatingMessageFinish)).
                        append(emailAddress).toString(), false);
            }

            @Override
            public void onCancel() {
                // Cancelling resets the login counter, so the login threshold must be reached
                // again before the dialog can reappear.
                mngr.saveLoginRatingCounter(0);
            }
        });
        rdf.showDialog(mActivity.getFragmentManager());
        // The rating is marked as given as soon as the dialog is shown, before the user submits or
        // cancels.
        mngr.saveHasGiveRating();
    }

    /**
     * Opens the store page without the dialog, using the same market-then-web fallback, and marks
     * the app as rated right after starting it.
     */
    public void silentRateApps() {
        String appPackageName = mActivity.getPackageName();
        try {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("market://details?id=").append(appPackageName).toString())),
                    Constants.KMgRatingRequestCode);
        } catch (ActivityNotFoundException anfe) {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("https://play.google.com/store/apps/details?id=").append(appPackageName).toString())),
                    Constants.KMgRatingRequestCode);
        }
        SharedPreferencesManager.getInstance(mActivity).saveHasGiveRating();
    }

    public void openAbout() {
        NLog.d(KTag, "openAbout() Called");
        AboutDialogFragment rdf = AboutDialogFragment.newInstance(mActivity, mActivity.getString(SdkUtils.msgRatingMessage));
        rdf.showDialog(mActivity.getFragmentManager());
    }

    public void displayUserCenter() {
        displayUserCenter(null);
    }
    /**
     * Needs a stored non-empty token, else it logs and returns; the character id may be null and
     * is passed as given.
     */
    public void displayUserCenter(String aCharId) {
        NLog.d(KTag, "displayUserCenter() Called");

        String mgToken = SharedPreferencesManager.getInstance(mActivity).loadMgToken();
        if( mgToken == null || mgToken.isEmpty() ) {
            NLog.e(KTag, "User not logged in");
            return;
        }

        Intent i = new Intent(mActivity, RaltatecUserCenterActivity.class);
        i.putExtra("id.co.raltatec.android.sdk.requestCode", 29);
        i.putExtra("id.co.raltatec.android.sdk.usercenter.characterId", aCharId);
        mActivity.startActivity(i);
    }

    /**
     * Uses the shared listener so a sign-in started for achievements can reopen that screen.
     */
    public void loginGPGS() {
        GooglePlayGameServicesExecutor gpgsExecutor = GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener);
        gpgsExecutor.signIn();
    }

    public void openGPGSAchievements() {
        GooglePlayGameServicesExecutor gpgsExecutor = GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener);
        gpgsExecutor.displayAchievements();
    }

    /**
     * Only the sign-in callback acts: a sign-in triggered by an achievements request opens the
     * achievements screen again, and sign-out is ignored.
     */
    private MGooglePlayGameServicesExecutorListener gpgsListener = new MGooglePlayGameServicesExecutorListener() {

        @Override
        public void onSignedOut(TError aError) { }

        @Override
        public void onSignedIn(TError aError, int aRequestCode, String aMessage) {
            // sign-in was triggered by an achievements request
            if ( aRequestCode == GooglePlayGameServicesExecutor.RC_DISPLAY_ACHIEVEMENTS ) {
                openGPGSAchievements();
            }
        }
    };

    /**
     * Uses the executor without a listener, so sign-in callbacks from this call do nothing here.
     */
    public void unlockAchievement(String aAchievementId) {
        NLog.d(KTag, new StringBuilder("unlock Achievement: ").append(aAchievementId).toString());

        GooglePlayGameServicesExecutor.getInstance(mActivity).unlockAchievement(aAchievementId);
    }

    public void unlockIncrementalAchievement(String aAchievementId, int aValue) {
        NLog.d(KTag, new StringBuilder("unlock Incremental Achievement: ").append(aAchievementId).toString());
        GooglePlayGameServicesExecutor.getInstance(mActivity).unlockIncrementalAchievement(aAchievementId, aValue);
    }

    /**
     * Returns early when no leaderboard is configured; otherwise only the first configured
     * leaderboard is shown.
     */
    public void openGPGSLeaderboards() {
        NLog.d(KTag, "openGPGSLeaderboards() called.");

        SLeaderboardList leaderboardList = SdkUtils.getLeaderboards(mActivity, SdkUtils.mgGpgsLeaderboard);
        if ( leaderboardList == null || leaderboardList.getLeaderboards() == null ||
                leaderboardList.getLeaderboards().size() <= 0 ) {
            return;
        }

        // The break after the first pass limits display to one leaderboard.
        for ( SLeaderboard leaderboard : leaderboardList.getLeaderboards() ) {
            NLog.d(KTag, new StringBuilder(" leaderboard: ").append(leaderboard.getLeaderboardId()).toString());
            GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener).displayLeaderboards(leaderboard.getLeaderboardId());
            break;
        }
    }

    public void openGPGSLeaderboards(String aLeaderboardId) {
        NLog.d(KTag, new StringBuilder("openGPGSLeaderboards(aLeaderboardId) called. aLeaderboardId: ").append(aLeaderboardId).toString());
        GooglePlayGameServicesExecutor.getInstance(mActivity, gpgsListener).displayLeaderboards(aLeaderboardId);
    }

    public void setLeaderboard(String aLeaderboardId, int aScore) {
        NLog.d(KTag, new StringBuilder("set Leaderboard: ").append(aLeaderboardId).append(" with score: ").append(aScore).toString());
        GooglePlayGameServicesExecutor.getInstance(mActivity).setLeaderboard(aLeaderboardId, aScore);
    }


    /**
     * Opens the cash-out dialog and logs a navigation event named "Cash Out" right away, before
     * the user does anything in the dialog.
     */
    public void openCashOut(Activity aActivity, CashOutManager.CashOutListener aListener) {
        NLog.d(KTag, "openCashOut() Called");

        CashOutManager manager = CashOutManager.getInstance(aActivity);
        manager.openCashOutDialog(aActivity, aListener);

        events().onNavigate("Cash Out");
    }

    /**
     * Requires a stored non-empty token before the invite flow starts; the character id is passed
     * on as an empty string when null.
     */
    public void openAppInvites(Activity aActivity, String aCharId, AppInviteListener aListener) {
        NLog.d(KTag, "openAppInvite(Activity, charId) Called");

        SharedPreferencesManager pref = SharedPreferencesManager.getInstance(aActivity);

        String mgToken = pref.loadMgToken();
        String serverId = Long.toString(pref.loadLastServerId());

        NLog.d(KTag, new StringBuilder("serverId: ").append(serverId).toString());

        if( mgToken == null || mgToken.isEmpty() ||
                serverId == null || serverId.isEmpty() ) {
            NLog.e(KTag, "User not logged in");
            return;
        }

        String appLinkUrl, previewImageUrl, promoCode, gameName;

        //mg default values
        appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
        previewImageUrl = "http://cdn.example/images/logo-small.png";
        promoCode = Long.toString(pref.loadLastUserId());
        // Replaces null with an empty string before the id reaches AppInviteManager.
        aCharId = aCharId == null ? "" : aCharId;
        gameName = ManifestData.getGameName(mActivity);

        AppInviteManager.getInstance(mActivity).doAppinvite(aCharId, aListener);
    }

    /**
     * Registers an invite event only when a token is stored and a saved promotion code is not
     * empty; otherwise it logs and returns.
     */
    public void checkAppInvites(Activity aActivity, String aCharId) {
        NLog.d(KTag, "checkAppInvites(Activity, charId) Called");

        SharedPreferencesManager pref = SharedPreferencesManager.getInstance(aActivity);

        String mgToken = pref.loadMgToken();
        String serverId = Long.toString(pref.loadLastServerId());

        NLog.d(KTag, new StringBuilder("serverId: ").append(serverId).toString());

        if( mgToken == null || mgToken.isEmpty() ||
                serverId == null || serverId.isEmpty() ||
                pref.loadAppInvitePromotionCode().isEmpty() ) {
            NLog.e(KTag, "User not logged in");
            return;
        }

        AppInviteManager.getInstance(aActivity).doRegisterAppInviteEvent(aCharId);
    }
    /**
     * Asks Play Games for player stats; on the result it logs them through the singleton's Events
     * and then passes them to the caller's callback.
     */
    public void getPlayerStats(final Activity aActivity, final PlayerStatsCallback aListener) {
        NLog.d(KTag, "getPlayerStats() Called");

        GooglePlayGameServicesExecutor.getInstance(aActivity).checkPlayerStats(
                new GooglePlayGameServicesExecutor.CheckGPGSPlayerStatsCallback() {
                    @Override
                    public void onResult(MgPlayerStats aPlayerStats) {
                        // Calling getInstance here rebinds the singleton to aActivity, so later
                        // SDK calls use that Activity.
                        getInstance(aActivity).events().onGooglePlayGamesLoggedIn(aPlayerStats);
                        aListener.onResult(aPlayerStats);
                    }
                }
        );
    }

    /**
     * Needs write-storage permission, else it only logs an error; otherwise it saves the current
     * window as a JPEG in external storage and opens the share chooser for it.
     */
    public void takeScreenshot(Activity aActivity) {
        NLog.d(KTag, "takeScreenshot() Called");

        boolean isPermissionGranted = SdkUtils.isPermissionGranted(aActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if ( isPermissionGranted ) {
            // The file name is the current local time with a .jpg suffix, so captures in the same
            // second share a name and overwrite each other.
            Date now = new Date();
            String picFilename = new StringBuilder(
                    String.valueOf(
                            new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss").format(now)
                    )
            ).append(".jpg").toString();

            try {
                String path = new StringBuilder(
                        String.valueOf(
                                Environment.getExternalStorageDirectory().toString()
                        )
                ).append("/").append(picFilename).toString();
                NLog.d(KTag, new StringBuilder("path=").append(path).toString());

                // Captures the whole window through the root view's drawing cache.
                View v = aActivity.getWindow().getDecorView().getRootView();
                v.setDrawingCacheEnabled(true);
                // A copy of the cached bitmap is taken before the cache is turned off again.
                Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                v.setDrawingCacheEnabled(false);

                File imageFile = new File(path);

                FileOutputStream outputStream = new FileOutputStream(imageFile);
                int quality = 100;
                // Quality 100 is the highest JPEG quality; the stream is flushed and closed before
                // the file is shared.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
                bitmap.recycle();

                // Sharing runs only after the file is fully written; any error from capture,
                // writing or sharing is caught below and only logged.
                shareScreenshot(aActivity, imageFile);

            } catch (Throwable e) {
                // Several errors may come out of capturing or file handling
                NLog.e(KTag, e.getMessage());
            }
        } else {
            NLog.e(KTag, "Write storage permission is needed!");
        }
    }

    /**
     * Opens the image with any viewer that handles image types, using a file URI.
     */
    public void openScreenshot(Activity aActivity, File imageFile) {
        NLog.d(KTag, "openScreenshot() Called");

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        aActivity.startActivity(intent);
    }

    /**
     * Sends the file as a JPEG stream through the system chooser titled "Share via".
     */
    public void shareScreenshot(Activity aActivity, File imageFile) {
        NLog.d(KTag, "shareScreenshot() Called");

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        aActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Same as the four-argument form with empty extra parameters.
     */
    public void notifyReward(final Activity aActivity, String aCharId, String aRewardType) {
        notifyReward(aActivity, aCharId, aRewardType, "");
    }

    public void notifyReward(final Activity aActivity, String aCharId, String aRewardType, String aParams) {
        RewardManager.getInstance(aActivity).
                doNotifyReward(aCharId, aRewardType, aParams, new RewardManagerListener() {
                    @Override
                    public void onFinished(TError aError, String aMessage) {
                        // A message dialog appears only on success with a non-empty message;
                        // errors and empty messages show nothing.
                        if ( aError == TError.KErrNone ) {
                            if ( aMessage != null && !aMessage.isEmpty() ) {
                                SdkUtils.showStatusDialog(aActivity, aMessage, false);
                            }
                        }
                    }
                });
    }

    /**
     * Passes the caller's listener straight to RewardManager, so this class shows no dialog for
     * the result.
     */
    public void checkReward(Activity aActivity, String aCharId, String aRewardType,
                            NotifyRewardListener aListener) {
        RewardManager.getInstance(aActivity).
                doCheckRewardAvailable(aCharId, aRewardType, aListener);
    }

    public void notifyRewardSuccess(Activity aActivity, String aCharId,
                                    String aRewardType, String aRewardId) {
        RewardManager.getInstance(aActivity).
                doNotifyRewardSuccess(aCharId, aRewardType, aRewardId);
    }


    /**
     * The host's onActivityResult must call this so Play Games, cash-out and app-invite results
     * reach their managers; each receives every result, in this order.
     */
    public void onActivityResult (int aRequestCode, int aResultCode, Intent aIntent) {
        GooglePlayGameServicesExecutor.getInstance(mActivity).onActivityResult(aRequestCode, aResultCode, aIntent);
        CashOutManager.getInstance(mActivity).onActivityResult(aRequestCode, aResultCode, aIntent);
        AppInviteManager.getInstance(mActivity).onActivityResult(aRequestCode, aResultCode, aIntent);
    }

    /**
     * A null listener does nothing, because the check would have nowhere to report.
     */
    public void isAuthenticationValid(AuthValidationListener aListener) {
        if (aListener != null) {
            AccountManager accountMngr = AccountManager.getInstance(mActivity, null);
            accountMngr.isAuthenticationValid(aListener);
        }
    }

    /**
     * Per-instance flag: once set, later askPermission calls show a dialog instead of asking the
     * system directly, for as long as the singleton lives.
     */
    private boolean hasAskedBefore = false;
    /**
     * Returns true whenever it runs to the end, even when a request or dialog is still pending;
     * callers learn the outcome in onRequestPermissionsResult.
     */
    public boolean askPermission(final Activity aActivity, String[] permissions, String message) {
        NLog.d(KTag, "askPermission() Called");

        // nothing to ask for
        if(permissions == null) {
            return true;
        }

        boolean showRationale = false;
        final ArrayList<String> permissionList = new ArrayList<>();
        for( String permission : permissions ){

            if(!SdkUtils.isPermissionGranted(aActivity, permission)) {

                permissionList.add(permission);

                // Any missing permission for which the system suggests a rationale switches the
                // later dialog to the re-request form.
                if (ActivityCompat.shouldShowRequestPermissionRationale(aActivity, permission)) {
                    NLog.d(KTag, new StringBuilder("permission: ").append(permission).append(", rationale = true").toString());
                    showRationale = true;
                }
                else {
                    NLog.d(KTag, new StringBuilder("permission: ").append(permission).append(", rationale = false").toString());
                }
            }
        }

        // All granted, so nothing is asked and no dialog is shown.
        if(permissionList.size() <= 0) {
            return true;
        }

        // The first call asks the system directly, with no explanation dialog.
        if ( !hasAskedBefore ) {
            //we only ask for permissions directly when !hasAskedBefore
            hasAskedBefore = true;
            checkPermissions(aActivity, permissionList, Constants.KMgCustomPermissionsRequestCode);
        }
        else {
            // When a rationale is due, the message is shown first and the permissions are
            // requested again after OK.
            if(hasAskedBefore && showRationale) {
                StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(aActivity, message, false);
                statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                    @Override
                    public void onOK() {
                        NLog.d(KTag, "askPermission's OK Called");
                        checkPermissions(aActivity, permissionList, Constants.KMgCustomPermissionsRequestCode);
                    }
                });
                statusDialog.showDialog(aActivity.getFragmentManager());
            }
            else if(!showRationale) {
                // With no rationale due, the system request is not used again; OK leads to the
                // app's settings page instead.
                StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(aActivity, message, false, false);
                statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                    @Override
                    public void onOK() {

                        // Checks again at OK time and opens the settings page once if any
                        // permission is still missing.
                        for(String permission : permissionList) {
                            if(!SdkUtils.isPermissionGranted(aActivity, permission)) {
                                NLog.d(KTag, new StringBuilder("permission: ").append(permission).append(" hasn't been granted. Open app info").toString());
                                SdkUtils.openApplicationDetails(mActivity, Constants.KMgCustomPermissionsRequestCode);
                                break;
                            }
                        }
                    }
                });
                statusDialog.showDialog(aActivity.getFragmentManager());
            }
        }

        // Reached after a request was sent or a dialog shown; the answer comes later.
        return true;
    }
}
