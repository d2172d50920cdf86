/*
 * Checks under Robolectric that interstitial ads opened through JInterstitialAds report opened and
 * closed to the listener when the ValuePotion client id and secret key are in the game settings.
 * With those settings missing, the ads must report a failure and start no screen. A token refresh
 * in JInstanceIDListenerService must pass the sender's token to AppEventsLogger. setUp clears the
 * self-typed static fields of three classes, so each test's setGameSettings call is read afresh
 * and ValuePotion starts uninitialised.
 */
package id.co.raltatec.android.notification;

import static id.co.raltatec.android.sdk.SdkTestSupport.setGameSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.iid.InstanceID;
import com.valuepotion.sdk.VPInterstitialActivity;
import com.valuepotion.sdk.ValuePotion;

import id.co.raltatec.android.notification.facebook.JInstanceIDListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JInterstitialAdsTest {
    private Activity mHost;
    /**
     * Callbacks are recorded as readable strings in arrival order, so one assertEquals checks both
     * which callbacks fired and their order.
     */
    private final List<String> mCalls = new ArrayList<>();
    private final MInterstitialAdsListener mListener = new MInterstitialAdsListener() {
        public void onOpened(String aPlacement) {
            mCalls.add("opened " + aPlacement);
        }

        public void onClosed(String aPlacement) {
            mCalls.add("closed " + aPlacement);
        }

        public void onFailed(String aPlacement, String aErrMsg) {
            mCalls.add("failed " + aPlacement + ": " + aErrMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh process: no ads singleton, no settings read, no SDK init.
        for (Class<?> c : new Class<?>[]{JInterstitialAds.class, JNotificationConfig.class, ValuePotion.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields whose type is the declaring class itself are cleared. This reaches
                // each class's own singleton field, whatever its name, and leaves other statics as
                // they are.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    // A null receiver means these fields are expected to be static.
                    f.set(null, null);
                }
            }
        }
        // setup() takes the host through create, start and resume, so it can start the ad screen
        // as a running activity would.
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void opensInterstitialAndReportsOpenedAndClosed() {
        setGameSettings("id.co.raltatec.android.config.valuepotion.CLIENT_ID", "vp-client",
                "id.co.raltatec.android.config.valuepotion.SECRET_KEY", "vp-secret", "SENDER_ID", "id:1234567890");
        JInterstitialAds.getInstance(mHost).setListener(mListener).openInterstitial("stage_clear");
        // Running the main looper's queued tasks lets any posted callback reach the listener
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("opened stage_clear"), mCalls);

        // The ad screen is started from the host, so the host's shadow holds its intent. The
        // screen is built with that intent and left with Back, which must produce the closed
        // callback.
        Intent adScreen = shadowOf(mHost).getNextStartedActivity();
        assertEquals(VPInterstitialActivity.class.getName(), adScreen.getComponent().getClassName());
        Robolectric.buildActivity(VPInterstitialActivity.class, adScreen).setup().get().onBackPressed();
        assertEquals(List.of("opened stage_clear", "closed stage_clear"), mCalls);
    }

    @Test
    public void tokenRefreshHandsFacebookTheSendersToken() throws Exception {
        setGameSettings("id.co.raltatec.android.config.valuepotion.CLIENT_ID", "vp-client",
                "id.co.raltatec.android.config.valuepotion.SECRET_KEY", "vp-secret", "SENDER_ID", "id:1234567890");
        Robolectric.setupService(JInstanceIDListenerService.class).onTokenRefresh();
        List<Object[]> calls = AppEventsLogger.getRecordedCalls();
        Object[] last = calls.get(calls.size() - 1);
        assertEquals("setPushNotificationsRegistrationId", last[0]);
        // The expected token is fetched for the sender id without its "id:" prefix, so the check
        // holds only if the service strips that prefix and hands over that exact token.
        assertEquals(InstanceID.getInstance(mHost).getToken("1234567890", "GCM"), last[1]);
    }

    @Test
    public void missingSettingsSkipInitSoOpeningFails() {
        // Only SENDER_ID is set, so the ValuePotion client id and secret are absent and
        // initialisation is expected to be skipped.
        setGameSettings("SENDER_ID", "id:1234567890");
        JInterstitialAds.getInstance(mHost).setListener(mListener).openInterstitial("stage_clear");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed stage_clear: ValuePotion is not initialized"), mCalls);
        assertNull(shadowOf(mHost).getNextStartedActivity());
    }
}
