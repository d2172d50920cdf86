package id.co.raltatec.android.notification.facebook;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.notification.JNotificationConfig;

import java.io.IOException;

/**
 * Fetches a fresh GCM token when the instance ID changes and passes it to Facebook.
 */
public class JInstanceIDListenerService extends InstanceIDListenerService {
	
    @Override
    public void onTokenRefresh() {
    	NLog.d("JInstanceIDListenerService", "onTokenRefresh");
        // Config failures from JNotificationConfig reach the outer catch. I/O errors from the
        // token fetch are handled inside.
        try {
	        // In order to uniquely identify the app instance, GCM creates a registration ID. This is
	        // what will be used to send you device notifications.
	        synchronized (this) {
	            try {
	            	
	        		InstanceID instanceID = InstanceID.getInstance(this);
	        		
	        		// The manifest's sender ID without its "id:" prefix, as the analytics channels read it.
	        		String senderId = JNotificationConfig.getInstance(getApplicationContext()).getGcmSenderId().substring(3);
					// The token is requested for that sender ID with the "GCM" scope.
					String token = instanceID.getToken(senderId, "GCM", null);

	        		NLog.d("JInstanceIDListenerService", "notification token=" + token);
	                // Hand the fresh token to Facebook for push notifications.
	        		AppEventsLogger.setPushNotificationsRegistrationId(token);

	            } catch (IOException e) {
	            	e.printStackTrace();
	            }
	        }

        } catch (Exception e) {
            NLog.e("test", "Failed to complete token refresh", e);
        }
    }


}
