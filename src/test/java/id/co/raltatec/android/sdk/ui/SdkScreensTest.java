/*
 * Robolectric tests that the SDK's dialog screens and its user-center activity inflate their
 * layouts, that the parcelable models carried in screen arguments survive a Parcel round trip, and
 * that screens behave when their host is restored or recreated. Each test first stores a platform
 * and a product id through SdkTestSupport.setGameSettings and builds a plain host Activity. It
 * then drives the main looper with idle() so that the fragment transactions it commits actually
 * run.
 */
package id.co.raltatec.android.sdk.ui;

import static id.co.raltatec.android.sdk.SdkTestSupport.idle;
import static id.co.raltatec.android.sdk.SdkTestSupport.resetSdk;
import static id.co.raltatec.android.sdk.SdkTestSupport.setGameSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SNominal;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;
import id.co.raltatec.android.sdk.core.model.STransaction;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.*;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

/**
 * The Robolectric runner provides an emulated Android framework, so activities, fragments and the
 * main looper run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    /** The screens start the SDK's parts and run frames: leave the next test a fresh process. */
    @After
    public void forgetTheSdk() throws Exception {
        resetSdk();
    }

    @Test
    public void everyScreenOpensWithItsViews() {
        // The settings are passed as key/value pairs and are stored before any screen is created.
        setGameSettings("id.co.raltatec.android.sdk.PLATFORM", 0, "id.co.raltatec.android.sdk.PRODUCT_ID", 7);

        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show dialogs straight away.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentChannelsDialogFragment channels = PaymentChannelsDialogFragment.newInstance(act, 3, "sku", "100 gold");
        // The channel list is handed over after newInstance rather than through the arguments. It
        // has a "default" entry and a "web" entry with a URL, so both kinds of channel are present
        // when the chooser opens.
        channels.setSupportedChannelList(Arrays.asList(
                new SSupportedChannel("default", "Google", "", "", 2),
                new SSupportedChannel("web", "Bank", "http://pay.test", "", 1)));
        // Each entry is one screen variant. WelcomeDialogFragment and RegistrationDialogFragment
        // appear twice with different arguments, so both variants must open.
        BaseDialogFragment[] screens = {
                WelcomeDialogFragment.newInstance(act, 0x1F, false),
                WelcomeDialogFragment.newInstance(act, 0x1F, true),
                RaltatecLoginDialogFragment.newInstance(act, null, false),
                AccountListDialogFragment.newInstance(act, true),
                ForgotPasswordDialogFragment.newInstance(act, "a@b.test",
                        new ArrayList<>(Arrays.asList(new SSecretQuestion("1", "Pet name?")))),
                VerifyDialogFragment.newInstance(act, "verify"),
                RegistrationDialogFragment.newInstance(act, 25),
                RegistrationDialogFragment.newInstance(act, 27),
                ServerDialogFragment.newInstance(act),
                AboutDialogFragment.newInstance(act, ""),
                LoadingDialogFragment.newInstance(act, "wait"),
                StatusDialogFragment.newInstance(act, "status", false),
                ConfirmDialogFragment.newInstance(act, "sure?"),
                RatingDialogFragment.newInstance(act, "rate"),
                WebViewDialogFragment.newInstance(act, 10, 1, "about:blank", false, null),
                channels,
                TopupDenominationDialogFragment.newInstance(act),
                TopupDialogFragment.newInstance(act, TopupDialogFragment.TopupDialogEnum.PurchaseSuccess,
                        new STopUpDenomination(1, "100 Gold", 15000, "IDR", 100, "gold_100"), null),
                CashOutDialogFragment.newInstance(act, new ArrayList<>(Arrays.asList("+62", "+86"))),
        };
        // The container id is looked up by name once. Every screen's layout must hold a view with
        // this id, which serves as proof that the layout was inflated.
        int llLayoutContainer = ViewUtil.getId("llLayoutContainer");
        for (int i = 0; i < screens.length; i++) {
            // Each dialog is shown under its own tag ("screen0", "screen1", ...) and left open, so
            // later screens are added on top of earlier ones.
            screens[i].show(act.getFragmentManager(), "screen" + i);
            // show() only commits a transaction. idle() runs it on the main looper so that
            // onCreateView has happened and getView() is non-null.
            idle();
            // The screen's simple class name is the assertion message, so a failure names the
            // screen that did not inflate.
            assertNotNull(screens[i].getClass().getSimpleName(), screens[i].getView());
            assertNotNull(screens[i].getClass().getSimpleName(), screens[i].getView().findViewById(llLayoutContainer));
        }

        // The user-center activity is checked separately because it is a full activity with a
        // drawer, not a dialog.
        RaltatecUserCenterActivity center = Robolectric.buildActivity(RaltatecUserCenterActivity.class).setup().get();
        DrawerLayout drawer = center.findViewById(ViewUtil.getId("drawer_layout"));
        // The drawer opens on the first draw and slides in as frames are drawn.
        for (int frame = 0; frame < 40; frame++) {
            // Forty steps of 50 ms give the slide 2 s of looper time. computeScroll is called
            // after each step because it advances the drawer's settling toward its open position.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // The menu lives in the support fragment manager, unlike the dialogs above, which use the
        // framework one.
        UserCenterFragment menu = (UserCenterFragment) center.getSupportFragmentManager().findFragmentById(ViewUtil.getId("navigation_drawer"));
        assertNotNull(menu.getView().findViewById(ViewUtil.getId("btnAbout")));
        // The check is made against the menu's own view, so it fails if a different child of the
        // drawer ended up open.
        assertTrue(drawer.isDrawerOpen(menu.getView()));
    }

    /** A screen's arguments (and any model put in a bundle) as the system writes and reads them back. */
    @Test
    public void modelsInArgumentsComeBackFromAParcel() {
        // The settings must be stored before the screens are created, even though none of them is
        // shown.
        setGameSettings("id.co.raltatec.android.sdk.PLATFORM", 0, "id.co.raltatec.android.sdk.PRODUCT_ID", 7);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The fragment is used only for its arguments Bundle and is never shown.
        Bundle args = RaltatecLoginDialogFragment.newInstance(act,
                new SAccount("ann", "tok-1", "Test Game", 42L, true, false, "facebook"), false).getArguments();
        // putAll merges the top-up screen's arguments into the same bundle, so one round trip
        // covers SAccount, STopUpDenomination and SMember. This works only as long as the two
        // screens use different keys.
        args.putAll(TopupDialogFragment.newInstance(act, TopupDialogFragment.TopupDialogEnum.PurchaseSuccess,
                new STopUpDenomination(1, "100 Gold", 15000, "IDR", 100, "gold_100"),
                new SMember(7, "ann", "Ann", "tok-1", true, 99L, true, "ann@mail.example", false, "facebook", 300,
                        "http://img.example/ann.png")).getArguments());
        // Models that no screen carries are put under plain keys, so their own Parcelable code is
        // exercised too.
        args.putParcelable("nominal", new SNominal("1", "10000", "IDR", 10000, 100, "gold", "cash_10k", "10.000 IDR"));
        args.putParcelable("transaction", new STransaction("txn-1", "GPA.1", "gold_100", 100, "level=3"));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        // Without rewinding to 0, readBundle would start reading at the end of the written data.
        parcel.setDataPosition(0);
        // The test class's loader is passed so the Bundle can find the model classes when it
        // unparcels them.
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        SAccount account = back.getParcelable("id.co.raltatec.android.sdk.ui.dialogfragment.account");
        // The asserts pick fields from the start, middle and end of each constructor's arguments.
        // A field that is written and read back out of order therefore shows up as a wrong value.
        assertEquals("ann", account.getUsername());
        assertEquals("facebook", account.getLoginSource());
        assertEquals(42L, account.getTimestamp());
        assertTrue(account.isTempAccount());
        // Both screen models are read under their full package-prefixed argument keys, exactly as
        // the screens store them.
        SMember member = back.getParcelable("id.co.raltatec.android.sdk.ui.dialogfragment.member");
        assertEquals(7, member.getId());
        assertEquals("http://img.example/ann.png", member.getImageUrl());
        assertEquals(300, member.getWalletBalance());
        SNominal nominal = back.getParcelable("nominal");
        assertEquals("cash_10k", nominal.getSku());
        assertEquals(100, nominal.getInGameValue());
        STransaction transaction = back.getParcelable("transaction");
        assertEquals("level=3", transaction.getOtherParam());
        assertEquals(100, transaction.getPointAmount());
    }

    /** After the process was gone, the chooser comes back without the channels its host gave it. */
    @Test
    public void aRestoredPaymentChooserWithoutItsChannelsCloses() {
        setGameSettings("id.co.raltatec.android.sdk.PLATFORM", 0, "id.co.raltatec.android.sdk.PRODUCT_ID", 7);
        // The controller is kept, not just its activity, because saveInstanceState is later called
        // on it.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        PaymentChannelsDialogFragment channels = PaymentChannelsDialogFragment.newInstance(host.get(), 3, "sku", "100 gold");
        // The channel list exists only in the fragment instance, not in its arguments.
        channels.setSupportedChannelList(Arrays.asList(new SSupportedChannel("default", "Google", "", "", 2)));
        channels.showDialog(host.get().getFragmentManager());
        idle();
        Bundle saved = new Bundle();
        // The host's state, including the shown dialog, is written into saved, as the system does
        // before the process goes.
        host.saveInstanceState(saved);

        // The new activity rebuilds its fragments from saved alone, so the chooser comes back with
        // its arguments but without the list set by hand.
        Activity restored = Robolectric.buildActivity(Activity.class).setup(saved).get();
        // idle() lets any dismissal the restored chooser commits run before the lookup.
        idle();
        assertNull(restored.getFragmentManager().findFragmentByTag(PaymentChannelsDialogFragment.KTag));
    }

    @Test
    public void aRotatedWebPageLoadsInItsNewWebView() {
        setGameSettings("id.co.raltatec.android.sdk.PLATFORM", 0, "id.co.raltatec.android.sdk.PRODUCT_ID", 7);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // The URL travels in the screen's arguments, which is what remains for the rebuilt view
        // after recreation.
        WebViewDialogFragment web = WebViewDialogFragment.newInstance(host.get(), 10, 1, "http://pages.example/help", false, null);
        web.showDialog(host.get().getFragmentManager());
        idle();
        // recreate() destroys the activity and builds a new one from its saved state, so the
        // dialog's view and WebView are created afresh.
        host.recreate();
        idle();
        // The WebView is looked up again after recreate. The check is that the new one was given
        // the URL, not the one destroyed with the old activity.
        WebView page = web.getView().findViewById(ViewUtil.getId("wvTopupOther"));
        // Robolectric's ShadowWebView records loadUrl calls instead of loading pages, so the last
        // URL passed can be read back.
        assertEquals("http://pages.example/help", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
