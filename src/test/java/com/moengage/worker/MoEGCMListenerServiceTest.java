/*
 * Runs MoEGCMListenerService under Robolectric with two GCM messages delivered from a worker
 * thread. The first is a MoEngage push payload, which should post one notification with its title
 * and text. The second is a registration bundle, which should store the token and mark the device
 * registered. The assertions read the shadowed NotificationManager and ConfigurationProvider.
 */
package com.moengage.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.moengage.config.ConfigurationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MoEGCMListenerServiceTest {

    @Test
    public void payloadIsShownAndRegistrationRefreshesToken() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // setupService creates the service through its lifecycle, as the system would.
        final MoEGCMListenerService service = Robolectric.setupService(MoEGCMListenerService.class);

        final Bundle payload = new Bundle();
        payload.putString("push_from", "moengage");
        payload.putString("gcm_title", "Sale");
        payload.putString("gcm_alert", "50% off today");
        final Bundle registration = new Bundle();
        registration.putString("registration_id", "tok-42");
        // GCM calls the listener off the main thread.
        Thread gcm = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived("1234", payload);
                // The registration bundle has no push_from, and the single notification asserted
                // below shows that it posts nothing.
                service.onMessageReceived("1234", registration);
            }
        });
        gcm.start();
        // join makes both messages finish before the assertions read their effects.
        gcm.join();

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(nm).getAllNotifications().size());
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50% off today", n.extras.getString(Notification.EXTRA_TEXT));

        assertEquals("tok-42", ConfigurationProvider.getInstance().getGCMToken(ctx));
        assertTrue(ConfigurationProvider.getInstance().isDeviceRegistered(ctx));
    }
}
