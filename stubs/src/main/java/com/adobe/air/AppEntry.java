// Stand-in for the Adobe AIR runtime (com.adobe.air.AppEntry): the AIR app's activity. It registers itself
// with AndroidActivityWrapper and forwards its activity results, lifecycle states and configuration
// changes there, as AIR's own does. Its screen is an empty stage.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

public class AppEntry extends Activity {

	private AndroidActivityWrapper wrapper() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper();
	}

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		// Only an empty layout is shown, and no AIR runtime or app content is started, unlike
		// AIR's AppEntry, which starts the runtime and shows the app's stage in this activity.
		setContentView(new FrameLayout(this));
		wrapper().setActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		wrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.STARTED);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		wrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.RESTARTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		wrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		wrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.PAUSED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		wrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.STOPPED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.DESTROYED);
		if (wrapper().getActivity() == this) {
			wrapper().setActivity(null);
		}
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		wrapper().onActivityResult(aRequestCode, aResultCode, aData);
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		super.onConfigurationChanged(aNewConfig);
		wrapper().onConfigurationChanged(aNewConfig);
	}
}
