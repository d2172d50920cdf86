// Stand-in for the Adobe AIR runtime (runtimeClasses, com.adobe.air.AndroidActivityWrapper): the runtime's
// handle on the AIR app's activity. AppEntry (the AIR app's activity) registers itself here and forwards
// its activity results, lifecycle states and configuration changes; extensions listen through
// add/removeActivityResultListener and add/removeActivityStateChangeListner (AIR's own spelling).
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper {
	private static final String KTag = "AndroidActivityWrapper";

	public enum ActivityState {
		STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
	}

	public interface ActivityResultCallback {
		void onActivityResult(int aRequestCode, int aResultCode, Intent aData);
	}

	public interface StateChangeCallback {
		void onActivityStateChanged(ActivityState aState);

		void onConfigurationChanged(Configuration aConfig);
	}

	private static AndroidActivityWrapper sWrapper;

	private Activity mActivity;
	private final List<ActivityResultCallback> mResultListeners = new CopyOnWriteArrayList<ActivityResultCallback>();
	private final List<StateChangeCallback> mStateListeners = new CopyOnWriteArrayList<StateChangeCallback>();

	private AndroidActivityWrapper() {
	}

	public static synchronized AndroidActivityWrapper GetAndroidActivityWrapper() {
		if (sWrapper == null) {
			sWrapper = new AndroidActivityWrapper();
		}
		return sWrapper;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void addActivityResultListener(ActivityResultCallback aCallback) {
		if (!mResultListeners.contains(aCallback)) mResultListeners.add(aCallback);
	}

	public void removeActivityResultListener(ActivityResultCallback aCallback) {
		mResultListeners.remove(aCallback);
	}

	public void addActivityStateChangeListner(StateChangeCallback aCallback) {
		if (!mStateListeners.contains(aCallback)) mStateListeners.add(aCallback);
	}

	public void removeActivityStateChangeListner(StateChangeCallback aCallback) {
		mStateListeners.remove(aCallback);
	}

	// Called by AppEntry.

	void setActivity(Activity aActivity) {
		mActivity = aActivity;
	}

	void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		Log.d(KTag, "onActivityResult request=" + aRequestCode + " result=" + aResultCode);
		for (ActivityResultCallback cb : mResultListeners) {
			cb.onActivityResult(aRequestCode, aResultCode, aData);
		}
	}

	void onActivityStateChanged(ActivityState aState) {
		Log.d(KTag, "onActivityStateChanged " + aState);
		for (StateChangeCallback cb : mStateListeners) {
			cb.onActivityStateChanged(aState);
		}
	}

	void onConfigurationChanged(Configuration aConfig) {
		for (StateChangeCallback cb : mStateListeners) {
			cb.onConfigurationChanged(aConfig);
		}
	}
}
