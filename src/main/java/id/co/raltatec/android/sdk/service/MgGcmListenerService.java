/*
 * Turns each incoming push message into a system notification. It reads the title, body and an
 * optional img URL from the message bundle, drops the message when title or body is missing or
 * empty, fetches the picture if one is given, and looks up the app's ic_notif and ic_launcher
 * drawables and a raw tone. The notification it posts reopens the app's launch activity with the
 * whole bundle attached under the push extra.
 */
package id.co.raltatec.android.sdk.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import id.co.raltatec.android.sdk.common.SdkUtils;

public class MgGcmListenerService extends GcmListenerService {

	private static final String KTag = "MgGcmListener";

	private String mTitleKey = "title";
	private String mBodyKey = "body";
	
	private String mSmallIconName = "ic_notif";
	private String mBigIconName = "ic_launcher";
	private String mIconFolderName = "drawable";
	
	private String mNotificationToneName = "tone";

	private int mStatusDrawableResID, mLauncherDrawableResID;
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		Log.d(KTag, "onMessageReceived() from " + from);
		Context context = getApplicationContext();
		
		PackageManager manager = getPackageManager();
		// The app must declare a launcher activity: getLaunchIntentForPackage returns null
		// otherwise and the chained calls would throw.
		Intent launcherAction = manager
				.getLaunchIntentForPackage(context.getPackageName()).setAction(Intent.ACTION_VIEW)
				.putExtra("push", data);		
		
		Bitmap remotePicture = null;
		
		String imgUrl=null;
		for (String key : data.keySet()) {
			Log.d(KTag, "key=" + key + ", value=" + data.get(key));
			
			// The img key is matched regardless of case, and a later match replaces an earlier
			// one.
			if (key.equalsIgnoreCase("img")) {
				imgUrl = data.getString(key);				
			}
		}
		
		String title = data.getString(mTitleKey), 
						body = data.getString(mBodyKey);
					
		if (title==null||title.isEmpty() || body==null||body.isEmpty()){
			return;
		}

		if (imgUrl!=null&&!imgUrl.isEmpty()){
			// This call runs before the notification is built, so whatever time it takes delays
			// the notification.
			remotePicture = SdkUtils.getBitmapFromURL(imgUrl);	
		}

		String packName = getPackageName();
		Resources resources=null;
		try {
			resources = manager.getResourcesForApplication(packName);
		} catch (Exception ex) {
			return;
		}

		// getIdentifier returns 0 for a drawable that does not exist; the ids sit in fields but
		// are looked up again for every message.
		if (resources != null) {
			mStatusDrawableResID = resources.getIdentifier(mSmallIconName,
					mIconFolderName, packName);
			mLauncherDrawableResID = resources.getIdentifier(mBigIconName,
					mIconFolderName, packName);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(mStatusDrawableResID)
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								mLauncherDrawableResID))
				.setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(true)
				.setContentIntent(
						PendingIntent.getActivity(context, 0, launcherAction,
								PendingIntent.FLAG_UPDATE_CURRENT));
		
		if (remotePicture!=null) {
			// With a picture, the expanded view shows it and repeats the body as its summary text.
			builder.setStyle((new NotificationCompat.BigPictureStyle())
				.bigPicture(remotePicture)
				.setSummaryText(body));
		}
		
		Uri tone = getNotificationTone(mNotificationToneName);
		if (tone!=null)
			builder.setSound(tone);
		
		// Gets an instance of the NotificationManager service
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Every notification uses id 123, so a new message replaces one still on screen rather
		// than adding another.
		notificationManager.notify(123, builder.build());
	}
	
	private Uri getNotificationTone(String notificationToneName){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return null;
		}
		
		try {
			boolean useCustomTone = true;
			
			Uri toneUri=null;
			if (useCustomTone){
				toneUri = Uri.parse("android.resource://"+getPackageName()+"/raw/"+notificationToneName);
			} else {
				toneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
			}
			
			Log.d(KTag, "toneUri="+toneUri);
			
			if (!useCustomTone || toneUri==null){
				return null;
			}
			return toneUri;
		} catch (Exception ex) {
			Log.e(KTag, "Tone not found");
			return null;
		}
	}
}
