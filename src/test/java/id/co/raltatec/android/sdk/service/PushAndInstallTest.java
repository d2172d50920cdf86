/*
 * Tests the push message service and the install-referrer receiver. A push handled by
 * MgGcmListenerService posts a notification whose content intent carries the whole push bundle.
 * Opening an activity with that intent and calling RaltatecAndroidSdk.getInstance records exactly
 * one more open_push event in MoEHelper. The referrer test broadcasts a percent-escaped referrer,
 * checks that it is saved decoded, and checks that startUp sends its source and campaign to
 * /game/install. It then shows that a malformed escape leaves the saved value unchanged.
 */
package id.co.raltatec.android.sdk.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.moe.pushlibrary.MoEHelper;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

import java.util.Collections;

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
public class PushAndInstallTest extends SdkTestSupport {
    @Before
    public void gameWithItsPushSender() {
        // Sets the push sender before each test. The push below arrives from the digits that
        // follow id: in this setting.
        addGameSettings("SENDER_ID", "id:123456");
    }

    @Test
    public void pushIsNotifiedAndItsOpenReachesEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the game's launcher activity, which the notification opens
        ComponentName game = new ComponentName(app, Activity.class);
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        // The activity is registered and given a MAIN/LAUNCHER filter, so the notification has a
        // launch activity to target.
        pm.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, launcher);

        Bundle push = new Bundle();
        push.putString("title", "Raid");
        push.putString("body", "Boss at 8pm");
        // The service is created through Robolectric and handed the message directly, with no
        // broadcast in between.
        Robolectric.setupService(MgGcmListenerService.class).onMessageReceived("123456", push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 123, the id the service posts it with.
        Notification n = Shadows.shadowOf(nm).getNotification(123);
        assertEquals("Raid", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boss at 8pm", n.extras.getString(Notification.EXTRA_TEXT));
        // The content intent keeps the whole push bundle under the extra named push.
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("Boss at 8pm", open.getBundleExtra("push").getString("body"));

        MoEHelper moe = MoEHelper.getInstance(app);
        // open_push is counted before and after, so the check needs exactly one new event whatever
        // was tracked earlier.
        int opens = Collections.frequency(moe.getTrackedEventNames(), "open_push");
        Activity opened = Robolectric.buildActivity(Activity.class, open).setup().get();
        // Getting the SDK for the activity opened from the push is what records the open, with
        // ACTION_VIEW as its action attribute.
        RaltatecAndroidSdk.getInstance(opened);
        assertEquals(opens + 1, Collections.frequency(moe.getTrackedEventNames(), "open_push"));
        assertEquals(Intent.ACTION_VIEW, moe.getTrackedEventAttributes("open_push").getString("action"));
    }

    @Test
    public void installReferrerIsSavedAndSentAtStartUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The referrer arrives percent-encoded. idle lets the receiver run before the value is
        // read back decoded, with %3D as = and %26 as &.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dspring"));
        idle();
        assertEquals("utm_source=ads&utm_campaign=spring", SharedPreferencesManager.getInstance(app).loadInstallReferrer());

        // startUp splits the saved referrer and sends utm_source as ref_source and utm_campaign as
        // ref_campaign.
        startUp();
        assertEquals("ads", mBackend.lastParams("/game/install").get("ref_source"));
        assertEquals("spring", mBackend.lastParams("/game/install").get("ref_campaign"));

        // a broken escape is refused, without a crash, and the referrer saved before stays
        new MgInstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3"));
        assertEquals("utm_source=ads&utm_campaign=spring", SharedPreferencesManager.getInstance(app).loadInstallReferrer());
    }
}
