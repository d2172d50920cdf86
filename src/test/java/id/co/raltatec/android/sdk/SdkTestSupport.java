package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import backend.PublisherBackend;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.PlayServicesOnDevice;
import com.moe.pushlibrary.MoEHelper;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * A game (plain Activity) with a game's meta-data, the backend stand-in on a loopback port, and
 * the SDK's screens driven as a player would. PLATFORM 1 calls https://api.bluefield.example/v1,
 * which PublisherBackend.routeHttpsTo sends to the stand-in. Its static parts (resetSdk,
 * setGameSettings, startBackend, installPlayServices, waitFor) also serve tests with a host of their own.
 */
public abstract class SdkTestSupport {
    protected PublisherBackend mBackend;
    protected Activity mGame;

    static final String[] KSingletons = {"sdk.RaltatecAndroidSdk", "sdk.core.net.MgSdkOkHttp3RequestFactory",
            "sdk.core.manager.AccountManager", "sdk.core.manager.SharedPreferencesManager",
            "sdk.core.manager.SharedSettingsManager", "sdk.core.manager.InitializationManager",
            "sdk.core.manager.AppInviteManager", "sdk.core.manager.RewardManager", "sdk.core.manager.CashOutManager",
            "sdk.core.manager.SmartlockManager", "sdk.ui.dialogfragment.StaticLoadingDialogFragment",
            "gameservices.GooglePlayGameServicesExecutor"};
    /** The analytics part's process-wide store and channel settings (class, then its instance field). */
    static final String[] KAnalyticsSingletons = {"SharedPreferenceManager", "instance", "amplitude.AmplitudeConfig", "sInstance",
            "appsflyer.AppsFlyerConfig", "sInstance", "chartboost.ChartBoostConfig", "sInstance", "google.GAnalyticsConfig", "sInstance",
            "mainspring.MainspringConfig", "sInstance", "talkingdata.TalkingDataConfig", "sInstance",
            "valuepotion.ValuePotionConfig", "sInstance"};

    /**
     * The SDK's singletons and cached game settings outlive a test: each test stands for a fresh process.
     * So do NLog's switch (the SDK's start-up turns it off), the MoEngage stand-in's records and the
     * main thread's animation clock. A test that starts the SDK calls this when it ends, too.
     */
    public static void resetSdk() throws Exception {
        for (String c : KSingletons) {
            Field f = Class.forName("id.co.raltatec.android." + c).getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        for (int i = 0; i < KAnalyticsSingletons.length; i += 2) {
            Field f = Class.forName("id.co.raltatec.android.analytics." + KAnalyticsSingletons[i]).getDeclaredField(KAnalyticsSingletons[i + 1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        forgetCachedGameSettings();
        NLog.turnLogOn();
        forgetMoEngageRecords();
        forgetAnimationClock();
    }

    /** MoEHelper keeps the events, user attributes and started activities of the whole process. */
    private static void forgetMoEngageRecords() throws Exception {
        for (Field f : MoEHelper.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object value = f.get(null);
            if (value instanceof Collection) ((Collection<?>) value).clear();
            else if (value instanceof Map) ((Map<?, ?>) value).clear();
            else if (value instanceof MoEHelper) f.set(null, null);
            else if (f.getType() == int.class) f.setInt(null, 0);
        }
    }

    /**
     * Robolectric sets SystemClock back for each test but not AnimationUtils' per-thread clock, which
     * then reports the last test's later time to scrollers (the user center's drawer) while frames run.
     */
    private static void forgetAnimationClock() throws ReflectiveOperationException {
        Field f = AnimationUtils.class.getDeclaredField("sAnimationState");
        f.setAccessible(true);
        ((ThreadLocal<?>) f.get(null)).remove();
    }

    /** ManifestData keeps the game settings it read in static fields: the next read takes the meta-data anew. */
    private static void forgetCachedGameSettings() {
        try {
            for (Field f : ManifestData.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static ApplicationInfo gameInfo() {
        Application app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }

    /** The game's settings as its manifest's meta-data gives them, instead of any set before. */
    public static void setGameSettings(Bundle aMeta) {
        gameInfo().metaData = aMeta;
        forgetCachedGameSettings();
    }

    /** The same from key, value, key, value... (Integer, Boolean or String values). */
    public static void setGameSettings(Object... aKeyValues) {
        setGameSettings(new Bundle());
        addGameSettings(aKeyValues);
    }

    /** Adds game settings (key, value, key, value...) to those set, or changes them. */
    public static void addGameSettings(Object... aKeyValues) {
        Bundle meta = gameInfo().metaData;
        for (int i = 0; i < aKeyValues.length; i += 2) {
            String key = (String) aKeyValues[i];
            Object value = aKeyValues[i + 1];
            if (value instanceof Integer) meta.putInt(key, (Integer) value);
            else if (value instanceof Boolean) meta.putBoolean(key, (Boolean) value);
            else meta.putString(key, (String) value);
        }
        forgetCachedGameSettings();
    }

    /** Starts aBackend on a free loopback port and sends the SDK's API host (PLATFORM 1) to it. */
    public static PublisherBackend startBackend(PublisherBackend aBackend) throws IOException {
        PublisherBackend.routeHttpTo(aBackend.start(0));
        PublisherBackend.routeHttpsTo(aBackend.getTunnelPort());
        return aBackend;
    }

    public static void stopBackend(PublisherBackend aBackend) {
        aBackend.stop();
        PublisherBackend.unrouteHttp();
    }

    /** Installs Google Play services (com.google.android.gms) of aVersionCode on the device. */
    public static void installPlayServices(long aVersionCode) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = PlayServicesOnDevice.PACKAGE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.setLongVersionCode(aVersionCode);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /** Installs Google Play services of the version its clients need. */
    public static void installPlayServices() {
        installPlayServices(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }

    @Before
    public void startGame() throws Exception {
        resetSdk();
        mBackend = startBackend(new PublisherBackend("secret-7"));
        setGameSettings("id.co.raltatec.android.sdk.PRODUCT_ID", 7, "id.co.raltatec.android.sdk.APP_ID", "app-7",
                "id.co.raltatec.android.sdk.APP_SECRET", "secret-7", "id.co.raltatec.android.sdk.PLATFORM", 1,
                "id.co.raltatec.android.sdk.GAME_NAME", "Test Game");
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopGame() throws Exception {
        stopBackend(mBackend);
        resetSdk();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper until aCondition holds (the backend answers on its own threads) */
    public static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        for (int i = 0; i < 1000 && !aCondition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("timed out", aCondition.getAsBoolean());
    }

    /** Gives requests the SDK may have sent time to reach the backend. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(300);
        idle();
    }

    /** the SDK as the game (the ANE) reaches it before each call */
    protected RaltatecAndroidSdk sdk() {
        return RaltatecAndroidSdk.getInstance(mGame);
    }

    protected void startUp() throws Exception {
        sdk().onCreate(mGame);
        // the init answer's reward types are saved just before the SDK's init listener runs
        waitFor(() -> !SharedPreferencesManager.getInstance(mGame).loadRewardTypes().isEmpty());
    }

    /** Registers aUsername (or, for null, a play-now guest) through the SDK's AccountManager, without screens. */
    protected SMember signIn(String aUsername) throws InterruptedException {
        final SMember[] member = new SMember[1];
        AccountManager am = AccountManager.getInstance(mGame, new AccountManagerListener() {
            public void onSuccess(TError e, String m, SMember aMember) { member[0] = aMember; }
            public void onResetSuccess(TError e, String m) { }
            public void onGetSecretQuestion(TError e, String m, ArrayList<SSecretQuestion> q) { }
            public void onFailed(TError e, String m) { throw new AssertionError(e + " " + m); }
            public void onBindFacebookFailed(TError e, String m) { }
        });
        if (aUsername == null) am.doPlayNowLogin(true);
        else am.doPlatformRegistration(aUsername, "secret123", aUsername + "@mail.example");
        waitFor(() -> member[0] != null);
        return member[0];
    }

    /** Signs in, then picks game server 5 for character "c1" as the game does. */
    protected SMember playOnServer(String aUsername) throws InterruptedException {
        SMember m = signIn(aUsername);
        mBackend.addServer(5, 1, "Server One", false);
        sdk().setServerInfo(5, "c1", "Hero", 12, 0);
        waitFor(() -> mBackend.requests().contains("POST /game/server/login"));
        return m;
    }

    /** the SDK screen the game started for a result, opened as Android would */
    protected Activity screen(int aRequestCode) {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(mGame).getNextStartedActivityForResult();
        assertEquals(aRequestCode, started.requestCode);
        return open(started.intent);
    }

    /** Runs the screen that aStarted names, as Android would, and lets it draw its first frames. */
    protected static Activity open(Intent aStarted) {
        try {
            Class<? extends Activity> c = Class.forName(aStarted.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, aStarted).setup().get();
            frames(a, 30);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets aActivity's window draw aCount frames, 16 ms apart, so its animations run. */
    protected static void frames(Activity aActivity, int aCount) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < aCount; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            aActivity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** the dialog tagged aTag on aScreen, once it shows */
    protected static DialogFragment dialog(Activity aScreen, String aTag) throws InterruptedException {
        waitFor(() -> aScreen.getFragmentManager().findFragmentByTag(aTag) != null);
        return (DialogFragment) aScreen.getFragmentManager().findFragmentByTag(aTag);
    }

    /** the dialog of type aClass shown on aActivity now, or null */
    protected static <T extends Fragment> T dialog(Activity aActivity, Class<T> aClass) {
        idle();
        for (Fragment f : aActivity.getFragmentManager().getFragments())
            if (aClass.isInstance(f) && f.isAdded()) return aClass.cast(f);
        return null;
    }

    protected static <T extends View> T view(Fragment aDialog, int aId) {
        return aDialog.getView().findViewById(aId);
    }

    protected static String text(Fragment aDialog, int aId) {
        return ((TextView) view(aDialog, aId)).getText().toString();
    }

    protected static void tap(Fragment aDialog, int aId) {
        view(aDialog, aId).performClick();
        idle();
    }

    protected static void type(Activity aScreen, String aTag, int aId, String aText) throws InterruptedException {
        ((TextView) view(dialog(aScreen, aTag), aId)).setText(aText);
    }

    protected static void press(Activity aScreen, String aTag, int aId) throws InterruptedException {
        tap(dialog(aScreen, aTag), aId);
    }

    /** the message of the status dialog on top, once one shows */
    protected static String status(Activity aScreen) throws InterruptedException {
        waitFor(() -> dialog(aScreen, StatusDialogFragment.class) != null);
        return text(dialog(aScreen, StatusDialogFragment.class), R.id.txtLabel);
    }

    protected static void dismissStatus(Activity aScreen) throws InterruptedException {
        press(aScreen, "StatusDialogFragment", R.id.btnOk);
        waitFor(() -> aScreen.getFragmentManager().findFragmentByTag("StatusDialogFragment") == null);
    }

    /** the result the game gets back from a finished SDK screen */
    protected static Intent result(Activity aScreen, int aResultCode) throws InterruptedException {
        waitFor(aScreen::isFinishing);
        assertEquals(aResultCode, Shadows.shadowOf(aScreen).getResultCode());
        return Shadows.shadowOf(aScreen).getResultIntent();
    }

    /** welcome → platform login → typed name and password → login */
    protected Intent logIn(String aUsername, String aPassword) throws Exception {
        sdk().login();
        return logInOn(screen(1), aUsername, aPassword);
    }

    /** the same on a welcome screen already open; its result */
    protected static Intent logInOn(Activity aScreen, String aUsername, String aPassword) throws InterruptedException {
        press(aScreen, "WelcomeDialogFragment", R.id.btnLoginMG);
        type(aScreen, "RaltatecLoginDialogFragment", R.id.edtUsername, aUsername);
        type(aScreen, "RaltatecLoginDialogFragment", R.id.edtPassword, aPassword);
        press(aScreen, "RaltatecLoginDialogFragment", R.id.btnLogin);
        return result(aScreen, Activity.RESULT_OK);
    }

    /** fills in the registration form on aScreen and completes it */
    protected static void register(Activity aScreen, String aName, String aPassword, String aEmail) throws InterruptedException {
        type(aScreen, "RegistrationDialogFragment", R.id.edtRegistrationUsername, aName);
        type(aScreen, "RegistrationDialogFragment", R.id.edtRegistrationPassword, aPassword);
        type(aScreen, "RegistrationDialogFragment", R.id.edtRegistrationPasswordConf, aPassword);
        type(aScreen, "RegistrationDialogFragment", R.id.edtRegistrationEmail, aEmail);
        press(aScreen, "RegistrationDialogFragment", R.id.btnCompleteRegistration);
    }

    /** welcome → play now */
    protected Intent playNow() throws Exception {
        sdk().login();
        Activity screen = screen(1);
        press(screen, "WelcomeDialogFragment", R.id.btnLoginPlayNow);
        return result(screen, Activity.RESULT_OK);
    }
}
