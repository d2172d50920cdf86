package id.co.raltatec.android.sdk.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import backend.PublisherBackend;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A game (an Activity with its meta-data) in front of the backend stand-in, as the jobs tests use it:
 * a fresh SDK per test, a player signed in through the SDK's own AccountManager, and the user's
 * taps on the SDK's screens.
 */
final class JobsStage {
    final PublisherBackend backend = new PublisherBackend("secret-8");
    final Bundle meta = new Bundle();
    Activity game;

    /** Starts the backend and the game; aMeta holds extra game settings (key, value, key, value...). */
    JobsStage(Object... aMeta) throws Exception {
        reset();
        PublisherBackend.routeHttpTo(backend.start(0));
        meta.putInt("id.co.raltatec.android.sdk.PRODUCT_ID", 8);
        meta.putString("id.co.raltatec.android.sdk.APP_ID", "app-8");
        meta.putString("id.co.raltatec.android.sdk.APP_SECRET", "secret-8");
        meta.putInt("id.co.raltatec.android.sdk.PLATFORM", 1);
        meta.putString("id.co.raltatec.android.sdk.GAME_NAME", "Test Game");
        for (int i = 0; i < aMeta.length; i += 2) {
            if (aMeta[i + 1] instanceof Integer) meta.putInt((String) aMeta[i], (Integer) aMeta[i + 1]);
            else meta.putString((String) aMeta[i], (String) aMeta[i + 1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    void close() throws Exception {
        backend.stop();
        PublisherBackend.unrouteHttp();
        reset();
    }

    private static void reset() throws Exception {
        id.co.raltatec.android.sdk.SdkTestSupport.resetSdk();
    }

    /** The SDK as the game (the AIR extension) reaches it: bound to the game's activity. */
    RaltatecAndroidSdk sdk() {
        return RaltatecAndroidSdk.getInstance(game);
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        for (int i = 0; i < 500 && !aCondition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("timed out", aCondition.getAsBoolean());
    }

    /** Gives requests the SDK may have sent time to reach the backend. */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        idle();
    }

    /** Registers aUsername (or, for null, a play-now guest) through the SDK's AccountManager. */
    SMember signIn(String aUsername) throws InterruptedException {
        final SMember[] member = new SMember[1];
        AccountManager am = AccountManager.getInstance(game, new AccountManagerListener() {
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
    SMember playOnServer(String aUsername) throws InterruptedException {
        SMember m = signIn(aUsername);
        backend.addServer(5, 1, "Server One", false);
        sdk().setServerInfo(5, "c1", "Hero", 12, 0);
        waitFor(() -> backend.requests().contains("POST /game/server/login"));
        return m;
    }

    /** The dialog of type aClass shown on aActivity, or null. */
    static <T extends Fragment> T dialog(Activity aActivity, Class<T> aClass) {
        idle();
        for (Fragment f : aActivity.getFragmentManager().getFragments())
            if (aClass.isInstance(f) && f.isAdded()) return aClass.cast(f);
        return null;
    }

    static View view(Fragment aFragment, String aIdName) {
        return aFragment.getView().findViewById(ViewUtil.getId(aIdName));
    }

    static void tap(Fragment aFragment, String aIdName) {
        view(aFragment, aIdName).performClick();
        idle();
    }

    /** Runs the SDK screen that aStarted names, as Android would. */
    static Activity run(Intent aStarted) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(aStarted.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, aStarted).setup().get();
        frames(a, 30);
        return a;
    }

    /** Lets aActivity's window draw aCount frames, 16 ms apart, so its animations run. */
    static void frames(Activity aActivity, int aCount) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < aCount; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            aActivity.getWindow().getDecorView().draw(canvas);
        }
    }
}
