package id.co.raltatec.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import backend.PublisherBackend;

import com.moe.pushlibrary.MoEHelper;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** The push listener's notification and its open, and the install referrer sent at start-up. */
@RunWith(RobolectricTestRunner.class)
public class PushAndInstallTest {
    private PublisherBackend mBackend;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        for (String c : new String[] {"RaltatecAndroidSdk", "core.net.MgSdkOkHttp3RequestFactory", "core.manager.AccountManager",
                "core.manager.SharedPreferencesManager", "core.manager.InitializationManager", "core.manager.AppInviteManager",
                "ui.dialogfragment.StaticLoadingDialogFragment"}) {
            java.lang.reflect.Field f = Class.forName("id.co.raltatec.android.sdk." + c).getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);   // the SDK's singletons outlive a test; each test is a fresh process
        }
        mBackend = new PublisherBackend("secret-7");
        PublisherBackend.routeHttpTo(mBackend.start(0));
        mApp = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putInt("id.co.raltatec.android.sdk.PRODUCT_ID", 7);
        meta.putString("id.co.raltatec.android.sdk.APP_ID", "app-7");
        meta.putString("id.co.raltatec.android.sdk.APP_SECRET", "secret-7");
        meta.putInt("id.co.raltatec.android.sdk.PLATFORM", 1);
        meta.putString("SENDER_ID", "id:123456");
        Shadows.shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        mBackend.stop();
        PublisherBackend.unrouteHttp();
    }

    private static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        for (int i = 0; i < 500 && !aCondition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", aCondition.getAsBoolean());
    }

    @Test
    public void pushIsNotifiedAndItsOpenReachesEvents() throws Exception {
        // the game's launcher activity, which the notification opens
        ComponentName game = new ComponentName(mApp, Activity.class);
        ShadowPackageManager pm = Shadows.shadowOf(mApp.getPackageManager());
        pm.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, launcher);

        Bundle push = new Bundle();
        push.putString("title", "Raid");
        push.putString("body", "Boss at 8pm");
        Robolectric.setupService(MgGcmListenerService.class).onMessageReceived("123456", push);

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(123);
        assertEquals("Raid", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boss at 8pm", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("Boss at 8pm", open.getBundleExtra("push").getString("body"));

        MoEHelper moe = MoEHelper.getInstance(mApp);
        int opens = Collections.frequency(moe.getTrackedEventNames(), "open_push");
        Activity opened = Robolectric.buildActivity(Activity.class, open).setup().get();
        RaltatecAndroidSdk.getInstance(opened);
        assertEquals(opens + 1, Collections.frequency(moe.getTrackedEventNames(), "open_push"));
        assertEquals(Intent.ACTION_VIEW, moe.getTrackedEventAttributes("open_push").getString("action"));
    }

    @Test
    public void installReferrerIsSavedAndSentAtStartUp() throws Exception {
        mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dspring"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=ads&utm_campaign=spring", SharedPreferencesManager.getInstance(mApp).loadInstallReferrer());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RaltatecAndroidSdk.getInstance(game).onCreate(game);
        waitFor(() -> mBackend.requests().contains("POST /game/install"));
        assertEquals("ads", mBackend.lastParams("/game/install").get("ref_source"));
        assertEquals("spring", mBackend.lastParams("/game/install").get("ref_campaign"));
    }
}
