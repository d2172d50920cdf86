/*
 * Tests the analytics event logger that EventLoggerFactory builds from a channel bit mask and from
 * the game settings installed through SdkTestSupport, under Robolectric. Each test installs a
 * settings bundle and builds a logger. It then drives lifecycle and event calls and inspects what
 * each SDK recorded. Recorded calls are lists of Object arrays whose element 0 is the method name.
 * Amplitude's local event database and Mainspring's tracker file are also read, and both are
 * polled with waitFor because other threads write them. setUp clears every recorded-call list
 * first, so positional checks such as get(3) count only the current test's calls.
 */
package id.co.raltatec.android.analytics;

import static id.co.raltatec.android.analytics.EventLoggerFactory.*;
import static id.co.raltatec.android.sdk.SdkTestSupport.resetSdk;
import static id.co.raltatec.android.sdk.SdkTestSupport.setGameSettings;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobileapptracker.MobileAppTracker;
import com.moe.pushlibrary.MoEHelper;
import com.tendcloud.tenddata.TalkingDataGA;

import id.co.raltatec.android.analytics.chartboost.ChartBoostLogChannel;
import id.co.raltatec.android.analytics.firebase.FirebaseLogChannel;
import id.co.raltatec.android.analytics.talkingdata.TalkingDataLogChannel;
import id.co.raltatec.android.analytics.valuepotion.ValuePotionLogChannel;
import id.co.raltatec.android.common.NFileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
    /**
     * Prefix shared by most analytics meta-data keys; gameSettings appends names such as
     * "appsflyer.DEV_KEY" to it.
     */
    private static final String A = "id.co.raltatec.android.analytics.";
    /**
     * Stored as the sdk PRODUCT_ID meta-data and also used to name Mainspring's tracker file,
     * "mg_analytics_77".
     */
    private static final int PRODUCT_ID = 77;

    private Context mApp;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // Reset comes first, so the activity and SDK instances obtained below belong to a fresh
        // SDK state.
        resetSdk();
        mApp = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // One recorded-call list per SDK the tests read; clearing them all keeps index-based
        // assertions from counting earlier tests' calls. MobileAppTracker.init takes the same ad
        // id and key that gameSettings provides.
        for (List<Object[]> calls : asList(AppEventsLogger.getRecordedCalls(), AppsFlyerLib.getInstance().getRecordedCalls(),
                GoogleAnalytics.getInstance(mApp).getRecordedCalls(), AdWordsConversionReporter.getRecordedCalls(),
                FirebaseAnalytics.getInstance(mApp).getRecordedCalls(), TalkingDataGA.getRecordedCalls(), Chartboost.getRecordedCalls(),
                FlurryAgent.getRecordedCalls(), MobileAppTracker.init(mApp, "mat-ad", "mat-key").getRecordedCalls())) {
            calls.clear();
        }
    }

    /** Every key the channels read, as a game's manifest gives them. */
    private static Bundle gameSettings() {
        // Keys outside prefix A (SENDER_ID, the sdk and valuepotion config keys) are read under
        // these literal names; channelsMissingTheirKeysAreLeftOutOrStayIdle removes some of them
        // to see how each channel copes.
        Bundle meta = new Bundle();
        meta.putString("SENDER_ID", "id:123456789");
        meta.putString(A + "appsflyer.DEV_KEY", "af-dev-key");
        meta.putString(A + "appsflyer.CURRENCY", "USD");
        meta.putInt("id.co.raltatec.android.sdk.PRODUCT_ID", PRODUCT_ID);
        meta.putInt("id.co.raltatec.android.sdk.PLATFORM", 0);
        meta.putString(A + "google.TRACKING_ID", "UA-1234-5");
        meta.putString(A + "google.adwords.CONVERSION_ID", "987654321");
        meta.putString(A + "google.adwords.ALPHANUMERIC", "AbCdEf");
        meta.putString(A + "amplitude.API_KEY", "amp-key");
        meta.putString(A + "flurry.DEV_KEY", "flurry-key");
        meta.putString(A + "mat.DEV_KEY", "mat-key");
        meta.putString(A + "mat.AD_ID", "mat-ad");
        meta.putString(A + "talkingdata.APP_ID", "TD-APP");
        meta.putString(A + "chartboost.APP_ID", "cb-app");
        meta.putString(A + "chartboost.APP_SIGNATURE", "cb-signature");
        meta.putString("id.co.raltatec.android.config.valuepotion.CLIENT_ID", "vp-client");
        meta.putString("id.co.raltatec.android.config.valuepotion.SECRET_KEY", "vp-secret");
        return meta;
    }

    /** Argument aIndex of every recorded call of aMethod, in order. */
    private static List<Object> args(List<Object[]> aCalls, String aMethod, int aIndex) {
        // Index 0 of each call holds the method name, so aIndex 1 is the first recorded argument;
        // calls to other methods are skipped, and no match gives an empty list.
        List<Object> found = new ArrayList<Object>();
        for (Object[] call : aCalls) {
            if (call[0].equals(aMethod)) {
                found.add(call[aIndex]);
            }
        }
        return found;
    }

    /** The elements of aAll that are in aWanted, in aAll's order. */
    private static List<Object> only(Collection<?> aAll, List<?> aWanted) {
        // Keeps duplicates and aAll's order, so an assertion checks the order of the wanted
        // entries while ignoring any others an SDK recorded.
        List<Object> kept = new ArrayList<Object>();
        for (Object o : aAll) {
            if (aWanted.contains(o)) {
                kept.add(o);
            }
        }
        return kept;
    }

    /** Waits (10 s at most) for work that other threads do. */
    private static void waitFor(Callable<Boolean> aDone) throws Exception {
        // Polls every 50 ms until the condition holds or 10000 ms pass; it never fails on timeout,
        // leaving the assertions that follow to report it.
        long end = System.currentTimeMillis() + 10000;
        while (!aDone.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /** The events Amplitude has stored for upload. */
    private List<?> amplitudeStore() throws Exception {
        // setAccessible lets the test call these declared methods even when they are not public;
        // getDatabaseHelper is invoked statically with the application context, then getEvents on
        // the helper it returns.
        Class<?> helper = Class.forName("com.amplitude.api.DatabaseHelper");
        Method get = helper.getDeclaredMethod("getDatabaseHelper", Context.class);
        Method events = helper.getDeclaredMethod("getEvents", long.class, long.class);
        get.setAccessible(true);
        events.setAccessible(true);
        return (List<?>) events.invoke(get.invoke(null, mApp), -1L, -1L);
    }

    /** The event types Amplitude has stored for upload. */
    private List<Object> amplitudeEvents() throws Exception {
        List<Object> types = new ArrayList<Object>();
        for (Object event : amplitudeStore()) {
            // Each entry becomes "type/user", e.g. "login/42"; optString gives an empty user for
            // events without one, so "login/" would not match the wanted names.
            types.add(((JSONObject) event).getString("event_type") + "/" + ((JSONObject) event).optString("user_id"));
        }
        return types;
    }

    /** The event names in Mainspring's tracker file. */
    private List<Object> mainspringEvents() {
        List<Object> names = new ArrayList<Object>();
        // A missing file comes back as null and yields an empty list, which keeps waitFor polling.
        String text = NFileUtils.LoadFromInternalStorage(mApp, "mg_analytics_" + PRODUCT_ID);
        if (text != null) {
            // Captures each "event":"name" pair made of word characters, in file order.
            Matcher m = Pattern.compile("\"event\":\"(\\w+)\"").matcher(text);
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        return names;
    }

    @Test
    public void sdkMaskSendsEventsToEachChannelUnderItsOwnNames() throws Exception {
        // Settings go in before the logger is built, because the factory hands them to the
        // channels as it creates them.
        setGameSettings(gameSettings());
        final MoEHelper moe = new MoEHelper(mApp);
        // Snapshot taken so the later check counts only the start this test causes, not any
        // earlier ones.
        int moeStarted = moe.getStartedActivityCount();

        EventLogger logger = EventLoggerFactory.newLogger(mActivity, 4367);
        // Amplitude is the real SDK: keep its events on the device.
        Amplitude.getInstance().setOffline(true);
        assertEquals(6, logger.getNumChannels());

        // User attributes are set before any event, so every AppsFlyer trackEvent carries "42" and
        // every Amplitude event ends in "/42".
        Bundle user = new Bundle();
        user.putLong(UserAttributes.USER_ID.toString(), 42L);
        user.putLong(UserAttributes.GAME_SERVER_ID.toString(), 3L);
        logger.setUserAttributes(mApp, user);
        logger.activate(mActivity);
        logger.onStart(mActivity);
        // The screen name given here becomes the category of each Google Analytics event hit
        // checked below.
        logger.onResume(mActivity, "GameScreen");
        logger.logLogin(mApp, "facebook");
        logger.logAchieveLevel(mApp, 7);
        // One purchase yields several records: Facebook and AppsFlyer also log first_purchase,
        // Amplitude adds revenue_amount, and Mainspring records first_purchase but not purchase.
        logger.logPurchase(mApp, 2, 9.99, "USD");
        logger.logCompleteTutorial(mApp);
        logger.onPause(mActivity);

        // Facebook app events: the SDK's names, a session from resume to pause.
        assertEquals(asList("fb_mobile_activate_app", "login", "fb_mobile_level_achieved", "fb_mobile_purchase", "first_purchase",
                "fb_mobile_tutorial_completion"), args(AppEventsLogger.getRecordedCalls(), "logEvent", 1));
        // Index 3 is the fourth logged event, fb_mobile_purchase, whose value argument carries the
        // price.
        assertEquals(9.99, args(AppEventsLogger.getRecordedCalls(), "logEvent", 2).get(3));
        // Exactly one deactivateApp, from onPause, closes the session.
        assertEquals(1, args(AppEventsLogger.getRecordedCalls(), "deactivateApp", 1).size());

        // AppsFlyer: af_ names, the purchase as revenue, for customer 42.
        List<Object[]> af = AppsFlyerLib.getInstance().getRecordedCalls();
        assertEquals(asList("af_login", "af_level_achieved", "af_purchase", "first_purchase", "af_tutorial_completion"), args(af, "trackEvent", 1));
        // The third trackEvent is af_purchase; its map holds the revenue as the string "9.99".
        Map<?, ?> purchase = (Map<?, ?>) args(af, "trackEvent", 2).get(2);
        assertEquals("9.99", purchase.get("af_revenue"));
        assertEquals("USD", purchase.get("af_currency"));
        // Argument 3 of each of the five trackEvent calls is the customer id as a string.
        assertEquals(asList("42", "42", "42", "42", "42"), args(af, "trackEvent", 3));

        // Google Analytics: activity start, then one event hit per event in the resumed screen's
        // category; the purchase also reports an AdWords conversion worth its price.
        List<Object[]> ga = GoogleAnalytics.getInstance(mApp).getRecordedCalls();
        // One activity start, from the single onStart call.
        assertEquals(1, args(ga, "reportActivityStart", 1).size());
        List<Object> actions = new ArrayList<Object>();
        // Only hits whose "&t" is "event" are kept, so screen or other hit types are skipped;
        // "&ea" is the action and "&ec" the category.
        for (Object hit : args(ga, "send", 1)) {
            Map<?, ?> h = (Map<?, ?>) hit;
            if ("event".equals(h.get("&t"))) {
                actions.add(h.get("&ea"));
                assertEquals("GameScreen", h.get("&ec"));
            }
        }
        assertEquals(asList("login", "achieve_level", "purchase", "first_purchase", "complete_tutorial"), actions);
        // Argument 3 of the conversion report is the value as a string, reported once for the one
        // purchase.
        assertEquals(asList("9.99"), args(AdWordsConversionReporter.getRecordedCalls(), "reportWithConversionId", 3));

        // MoEngage: its own names; the level becomes a user attribute; the activity start counts.
        List<String> moeNames = asList("login", "achieve_level", "purchase", "first_purchase", "complete_tutorial");
        // only() drops any other names MoEngage tracked, so this checks that the five appear in
        // this order.
        assertEquals(moeNames, only(moe.getTrackedEventNames(), moeNames));
        // The 7 passed to logAchieveLevel.
        assertEquals(7, moe.getUserAttributes().get(UserAttributes.LEVEL.toString()));
        assertEquals(moeStarted + 1, moe.getStartedActivityCount());

        // Amplitude (real SDK, its local store): the events for user 42 and the purchase's revenue.
        final List<String> ampNames = asList("login/42", "achieve_level/42", "purchase/42", "revenue_amount/42", "first_purchase/42",
                "complete_tutorial/42");
        // Waits until all six wanted entries are stored, so the ordered comparison below does not
        // race the writer.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return only(amplitudeEvents(), ampNames).size() >= ampNames.size();
            }
        });
        assertEquals(ampNames, only(amplitudeEvents(), ampNames));
        // The revenue carries the price; a purchase names no product, so it has no product id.
        for (Object event : amplitudeStore()) {
            if ("revenue_amount".equals(((JSONObject) event).getString("event_type"))) {
                JSONObject revenue = ((JSONObject) event).getJSONObject("event_properties");
                assertEquals(9.99, revenue.getDouble("$price"), 0);
                assertFalse(revenue.has("$productId"));
            }
        }

        // Mainspring: its tracker file gets every event but the purchase, with the user's id.
        final List<String> msNames = asList("activate", "login", "achieve_level", "first_purchase", "complete_tutorial");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mainspringEvents().size() >= msNames.size();
            }
        });
        assertEquals(msNames, mainspringEvents());
        // The raw file text must also carry the user id 42 set through setUserAttributes.
        assertTrue(NFileUtils.LoadFromInternalStorage(mApp, "mg_analytics_" + PRODUCT_ID).contains("\"uid\":42"));
    }

    @Test
    public void factoryBuildsOneChannelPerRequestedBit() {
        setGameSettings(gameSettings());
        // An empty mask builds no channel.
        assertEquals(0, EventLoggerFactory.newLogger(mActivity, EVENT_LOG_CHANNEL_NONE).getNumChannels());
        // Flurry and MAT read their keys from the game's settings handed in by the factory; PARTY
        // has no channel.
        EventLogger flurryMat = EventLoggerFactory.newLogger(mActivity, EVENT_LOG_CHANNEL_FLURRY | EVENT_LOG_CHANNEL_MAT | EVENT_LOG_CHANNEL_PARTY);
        // Three bits requested, two channels: PARTY adds none.
        assertEquals(2, flurryMat.getNumChannels());
        flurryMat.logLogin(mApp, "facebook");
        assertEquals(asList("login"), args(FlurryAgent.getRecordedCalls(), "logEvent", 1));
        // Argument 3 of Flurry's logEvent is the key, showing that the settings value reached the
        // channel.
        assertEquals(asList("flurry-key"), args(FlurryAgent.getRecordedCalls(), "logEvent", 3));
        // init with the same ad id and key returns the instance whose calls are read.
        assertEquals(asList("login"), args(MobileAppTracker.init(mApp, "mat-ad", "mat-key").getRecordedCalls(), "measureEvent", 1));

        EventLogger logger = EventLoggerFactory.newLogger(mActivity,
                EVENT_LOG_CHANNEL_VALUEPOTION | EVENT_LOG_CHANNEL_TALKING_DATA | EVENT_LOG_CHANNEL_CHARTBOOST | EVENT_LOG_CHANNEL_FIREBASE);
        // Four bits give four channels; getChannel looks a channel up by its bit and returns null
        // for a bit outside the mask, as for MAINSPRING.
        assertEquals(4, logger.getNumChannels());
        assertTrue(logger.getChannel(EVENT_LOG_CHANNEL_VALUEPOTION) instanceof ValuePotionLogChannel);
        assertTrue(logger.getChannel(EVENT_LOG_CHANNEL_TALKING_DATA) instanceof TalkingDataLogChannel);
        assertTrue(logger.getChannel(EVENT_LOG_CHANNEL_CHARTBOOST) instanceof ChartBoostLogChannel);
        assertTrue(logger.getChannel(EVENT_LOG_CHANNEL_FIREBASE) instanceof FirebaseLogChannel);
        assertNull(logger.getChannel(EVENT_LOG_CHANNEL_MAINSPRING));
        // Chartboost is started when the logger is built, with the app id taken from the settings.
        assertEquals(asList("cb-app"), args(Chartboost.getRecordedCalls(), "startWithAppId", 2));

        logger.logLogin(mApp, "google");
        // TalkingData takes the purchase as a charge, not an event; the channels after it get it too.
        logger.logPurchase(mApp, 1, 5.0, "IDR");
        // Argument 2 of init is the app id from the settings.
        assertEquals(asList("TD-APP"), args(TalkingDataGA.getRecordedCalls(), "init", 2));
        // Only login reaches onEvent; the purchase is not logged as a TalkingData event.
        assertEquals(asList("login"), args(TalkingDataGA.getRecordedCalls(), "onEvent", 1));
        // Firebase, built after TalkingData, still receives both events.
        assertEquals(asList("login", "purchase"), args(FirebaseAnalytics.getInstance(mApp).getRecordedCalls(), "logEvent", 1));
    }

    @Test
    public void talkingDataChargesBeforeTheUserIsKnownAndSkipsAnUnknownGender() {
        setGameSettings(gameSettings());
        // A logger with only the TalkingData channel, and no user attributes set yet.
        EventLogger logger = EventLoggerFactory.newLogger(mActivity, EVENT_LOG_CHANNEL_TALKING_DATA);
        logger.logPurchase(mApp, 1, 5.0, "IDR");
        // The charge is recorded once even though no user id has been given.
        assertEquals(1, args(TalkingDataGA.getRecordedCalls(), "onChargeSuccess", 1).size());

        // "male" names no TalkingData gender: it is left out, the server is still set.
        Bundle user = new Bundle();
        user.putLong(UserAttributes.USER_ID.toString(), 42L);
        user.putString(UserAttributes.GENDER.toString(), "male");
        user.putLong(UserAttributes.GAME_SERVER_ID.toString(), 3L);
        logger.setUserAttributes(mApp, user);
        // The server id long 3 reaches setGameServer as the string "3".
        assertEquals(asList("3"), args(TalkingDataGA.getRecordedCalls(), "setGameServer", 2));
    }

    @Test
    public void channelsMissingTheirKeysAreLeftOutOrStayIdle() {
        // Starts from the full settings and removes six keys, each one some channel needs.
        Bundle meta = gameSettings();
        for (String key : asList("SENDER_ID", A + "appsflyer.CURRENCY", "id.co.raltatec.android.sdk.PRODUCT_ID",
                A + "google.adwords.ALPHANUMERIC", A + "talkingdata.APP_ID", A + "chartboost.APP_SIGNATURE")) {
            meta.remove(key);
        }
        setGameSettings(meta);
        EventLogger logger = EventLoggerFactory.newLogger(mActivity, EVENT_LOG_CHANNEL_FACEBOOK | EVENT_LOG_CHANNEL_MOENGAGE
                | EVENT_LOG_CHANNEL_MAINSPRING | EVENT_LOG_CHANNEL_APPSFLYER | EVENT_LOG_CHANNEL_GOOGLE | EVENT_LOG_CHANNEL_TALKING_DATA
                | EVENT_LOG_CHANNEL_CHARTBOOST);
        // One event is logged so that channels left idle have something they must not pass on.
        logger.logLogin(mApp, "line");

        // Without the GCM sender id Facebook and MoEngage are not built, nor Mainspring without the
        // product id.
        assertNull(logger.getChannel(EVENT_LOG_CHANNEL_FACEBOOK));
        assertNull(logger.getChannel(EVENT_LOG_CHANNEL_MOENGAGE));
        assertNull(logger.getChannel(EVENT_LOG_CHANNEL_MAINSPRING));
        // The others are built but leave their SDK unstarted.
        assertEquals(4, logger.getNumChannels());
        assertTrue(args(AppsFlyerLib.getInstance().getRecordedCalls(), "startTracking", 1).isEmpty());
        // Google records nothing at all: no activity start and no hit.
        assertTrue(GoogleAnalytics.getInstance(mApp).getRecordedCalls().isEmpty());
        assertTrue(args(TalkingDataGA.getRecordedCalls(), "init", 1).isEmpty());
        assertTrue(Chartboost.getRecordedCalls().isEmpty());
        // With no Facebook channel built, no login event is logged to Facebook.
        assertFalse(args(AppEventsLogger.getRecordedCalls(), "logEvent", 1).contains("login"));
    }
}
