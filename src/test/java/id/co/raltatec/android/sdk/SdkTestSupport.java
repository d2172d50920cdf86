package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import backend.PublisherBackend;

import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * A game (plain Activity) with a game's meta-data, the backend stand-in on a loopback port, and
 * the SDK's screens driven as a player would. PLATFORM 1 calls http://api.bluefield.example/v1,
 * which PublisherBackend.routeHttpTo sends to the stand-in.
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

    /** The SDK's singletons and cached game settings outlive a test: each test stands for a fresh process. */
    public static void resetSdk() throws Exception {
        for (String c : KSingletons) {
            java.lang.reflect.Field f = Class.forName("id.co.raltatec.android." + c).getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        for (java.lang.reflect.Field f : id.co.raltatec.android.sdk.common.ManifestData.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    @Before
    public void startGame() throws Exception {
        resetSdk();
        mBackend = new PublisherBackend("secret-7");
        PublisherBackend.routeHttpTo(mBackend.start(0));
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putInt("id.co.raltatec.android.sdk.PRODUCT_ID", 7);
        meta.putString("id.co.raltatec.android.sdk.APP_ID", "app-7");
        meta.putString("id.co.raltatec.android.sdk.APP_SECRET", "secret-7");
        meta.putInt("id.co.raltatec.android.sdk.PLATFORM", 1);
        meta.putString("id.co.raltatec.android.sdk.GAME_NAME", "Test Game");
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        mBackend.stop();
        PublisherBackend.unrouteHttp();
    }

    /** runs the main looper until aCondition holds (the backend answers on its own threads) */
    protected static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        for (int i = 0; i < 1000 && !aCondition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", aCondition.getAsBoolean());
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

    /** the SDK screen the game started for a result, opened as Android would */
    protected Activity screen(int aRequestCode) {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(mGame).getNextStartedActivityForResult();
        assertEquals(aRequestCode, started.requestCode);
        return Robolectric.buildActivity(RaltatecWelcomeActivity.class, started.intent).setup().get();
    }

    protected static DialogFragment dialog(Activity aScreen, String aTag) throws InterruptedException {
        waitFor(() -> aScreen.getFragmentManager().findFragmentByTag(aTag) != null);
        Fragment f = aScreen.getFragmentManager().findFragmentByTag(aTag);
        return (DialogFragment) f;
    }

    protected static void type(Activity aScreen, String aTag, int aId, String aText) throws InterruptedException {
        ((TextView) dialog(aScreen, aTag).getDialog().findViewById(aId)).setText(aText);
    }

    protected static void press(Activity aScreen, String aTag, int aId) throws InterruptedException {
        dialog(aScreen, aTag).getDialog().findViewById(aId).performClick();
    }

    /** the message of the status dialog on top, once one shows */
    protected static String status(Activity aScreen) throws InterruptedException {
        return ((TextView) dialog(aScreen, "StatusDialogFragment").getDialog().findViewById(R.id.txtLabel)).getText().toString();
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
        Activity screen = screen(1);
        press(screen, "WelcomeDialogFragment", R.id.btnLoginMG);
        type(screen, "RaltatecLoginDialogFragment", R.id.edtUsername, aUsername);
        type(screen, "RaltatecLoginDialogFragment", R.id.edtPassword, aPassword);
        press(screen, "RaltatecLoginDialogFragment", R.id.btnLogin);
        return result(screen, Activity.RESULT_OK);
    }

    /** welcome → play now */
    protected Intent playNow() throws Exception {
        sdk().login();
        Activity screen = screen(1);
        press(screen, "WelcomeDialogFragment", R.id.btnLoginPlayNow);
        return result(screen, Activity.RESULT_OK);
    }
}
