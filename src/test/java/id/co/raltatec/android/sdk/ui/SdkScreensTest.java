package id.co.raltatec.android.sdk.ui;

import static id.co.raltatec.android.sdk.SdkTestSupport.idle;
import static id.co.raltatec.android.sdk.SdkTestSupport.resetSdk;
import static id.co.raltatec.android.sdk.SdkTestSupport.setGameSettings;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.*;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    /** The screens start the SDK's parts and run frames: leave the next test a fresh process. */
    @After
    public void forgetTheSdk() throws Exception {
        resetSdk();
    }

    @Test
    public void everyScreenOpensWithItsViews() {
        setGameSettings("id.co.raltatec.android.sdk.PLATFORM", 0, "id.co.raltatec.android.sdk.PRODUCT_ID", 7);

        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentChannelsDialogFragment channels = PaymentChannelsDialogFragment.newInstance(act, 3, "sku", "100 gold");
        channels.setSupportedChannelList(Arrays.asList(
                new SSupportedChannel("default", "Google", "", "", 2),
                new SSupportedChannel("web", "Bank", "http://pay.test", "", 1)));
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
        int llLayoutContainer = ViewUtil.getId("llLayoutContainer");
        for (int i = 0; i < screens.length; i++) {
            screens[i].show(act.getFragmentManager(), "screen" + i);
            idle();
            assertNotNull(screens[i].getClass().getSimpleName(), screens[i].getView());
            assertNotNull(screens[i].getClass().getSimpleName(), screens[i].getView().findViewById(llLayoutContainer));
        }

        RaltatecUserCenterActivity center = Robolectric.buildActivity(RaltatecUserCenterActivity.class).setup().get();
        DrawerLayout drawer = center.findViewById(ViewUtil.getId("drawer_layout"));
        // The drawer opens on the first draw and slides in as frames are drawn.
        for (int frame = 0; frame < 40; frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        UserCenterFragment menu = (UserCenterFragment) center.getSupportFragmentManager().findFragmentById(ViewUtil.getId("navigation_drawer"));
        assertNotNull(menu.getView().findViewById(ViewUtil.getId("btnAbout")));
        assertTrue(drawer.isDrawerOpen(menu.getView()));
    }
}
