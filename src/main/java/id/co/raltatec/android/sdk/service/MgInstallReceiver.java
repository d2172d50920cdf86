/*
 * Receives an install broadcast, takes its referrer extra, URL-decodes it as UTF-8 and stores the
 * result through SharedPreferencesManager.
 */
package id.co.raltatec.android.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MgInstallReceiver extends BroadcastReceiver {

	private static final String KTag = "MgInstallReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		registerInstallation(context, intent);
	}
	
	/**
	 * Public so it can also be called directly; a null intent, no extras, no referrer key, a null
	 * or empty value, or a decoding failure each return early without writing anything.
	 */
	public void registerInstallation(Context context, Intent intent){
		if (intent==null) return;
		Bundle extras = intent.getExtras();
		if (extras==null) return;
		if (extras.containsKey("referrer")){
			String referrerString = extras.getString("referrer");
			Log.d(KTag, "referrer: "+referrerString);
			if (referrerString==null) return;
			if (referrerString.isEmpty()) return;
			
			String decodedReferrer = null;
			try {
				// For example "utm_source%3Dx" decodes to "utm_source=x". A broken escape such
				// as "%3" is refused, and nothing is saved.
				decodedReferrer = URLDecoder.decode(referrerString, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				Log.d(KTag, "registerInstallation: " + e);
				return;
			}			
			Log.d(KTag, "decodedReferrer: "+decodedReferrer);
			
			// Only a fully decoded referrer reaches this point, and each save passes the new value
			// to saveInstallReferrer.
			SharedPreferencesManager man = SharedPreferencesManager.getInstance(context);
			man.saveInstallReferrer(decodedReferrer);
		}
	}

}
