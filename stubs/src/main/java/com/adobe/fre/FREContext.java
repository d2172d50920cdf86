// Stand-in for the Adobe AIR runtime (FlashRuntimeExtensions.jar, com.adobe.fre): an extension context.
// getActivity() is the AIR app's activity (AndroidActivityWrapper). dispatchStatusEventAsync queues a
// StatusEvent for ActionScript: here it is written to logcat and, on the main looper, handed to the
// listeners the host (the example or a test, playing ActionScript's ExtensionContext) added.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {
	private static final String KTag = "FREContext";

	/** ActionScript's StatusEvent.STATUS listener on the ExtensionContext. */
	public interface StatusEventListener {
		void onStatusEvent(FREContext aContext, String aCode, String aLevel);
	}

	private final List<StatusEventListener> mListeners = new CopyOnWriteArrayList<StatusEventListener>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void addStatusEventListener(StatusEventListener aListener) {
		mListeners.add(aListener);
	}

	public void removeStatusEventListener(StatusEventListener aListener) {
		mListeners.remove(aListener);
	}

	public void dispatchStatusEventAsync(final String aCode, final String aLevel) {
		if (aCode == null || aLevel == null) {
			throw new IllegalArgumentException("code and level must not be null");
		}
		Log.d(KTag, "dispatchStatusEventAsync code=" + aCode + " level=" + aLevel);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusEventListener l : mListeners) {
					l.onStatusEvent(FREContext.this, aCode, aLevel);
				}
			}
		});
	}
}
