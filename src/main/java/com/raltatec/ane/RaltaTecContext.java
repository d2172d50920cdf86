/*
 * Bridges the AIR activity to RaltaTecManager and exposes the extension's native functions.
 * Creating an instance registers it with the activity wrapper for activity results and lifecycle
 * changes, and dispose removes both registrations. Lifecycle states become manager logging calls:
 * start and restart log start plus activation, resume logs resume with KTag, pause logs pause, and
 * stop logs stop plus deactivation. Every forwarded call passes the static
 * RaltaTecExtension.context rather than this instance, and dispose sets that static field to null.
 * getFunctions builds the name-to-function table that ActionScript calls are dispatched through.
 */
package com.raltatec.ane;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.raltatec.ane.func.RaltaTecFuncAuthenticate;
import com.raltatec.ane.func.RaltaTecFuncDisplayUserCenter;
import com.raltatec.ane.func.RaltaTecFuncInit;
import com.raltatec.ane.func.RaltaTecFuncLogin;
import com.raltatec.ane.func.RaltaTecFuncLogout;
import com.raltatec.ane.func.RaltaTecFuncOnAchieveLevelLog;
import com.raltatec.ane.func.RaltaTecFuncOnCharacterCreationLog;
import com.raltatec.ane.func.RaltaTecFuncOnCompleteTutorialLog;
import com.raltatec.ane.func.RaltaTecFuncOnTopuplLog;
import com.raltatec.ane.func.RaltaTecFuncOnUpdateFinishLog;
import com.raltatec.ane.func.RaltaTecFuncOnUpdateStartLog;
import com.raltatec.ane.func.RaltaTecFuncOpenGPGSAchievements;
import com.raltatec.ane.func.RaltaTecFuncOpenRatingDialog;
import com.raltatec.ane.func.RaltaTecFuncPay;
import com.raltatec.ane.func.RaltaTecFuncSetServerInfo;
import com.raltatec.ane.func.RaltaTecFuncSilentRateApps;
import com.raltatec.ane.func.RaltaTecManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Native context for the extension. It exposes the functions in getFunctions and forwards activity
 * results and lifecycle states of the AIR activity to RaltaTecManager.
 */
public class RaltaTecContext extends FREContext implements  ActivityResultCallback,StateChangeCallback {
	/**
	 * Keys under which getFunctions registers each function; the ActionScript side must call with
	 * these exact strings.
	 */
	private static final String RALTATEC_FUNCTION_INIT = "RALTATEC_FUNCTION_INIT";
	private static final String RALTATEC_FUNCTION_LOGIN = "RALTATEC_FUNCTION_LOGIN";
	private static final String RALTATEC_FUNCTION_LOGOUT = "RALTATEC_FUNCTION_LOGOUT";
	private static final String RALTATEC_FUNCTION_PAY = "RALTATEC_FUNCTION_PAY";
	private static final String RALTATEC_FUNCTION_SETSERVERINFO = "RALTATEC_FUNCTION_SETSERVERINFO";
	private static final String RALTATEC_FUNCTION_OPENRATINGDIALOG = "RALTATEC_FUNCTION_OPENRATINGDIALOG";
	private static final String RALTATEC_FUNCTION_DISPLAYUSERCENTER = "RALTATEC_FUNCTION_DISPLAYUSERCENTER";
	private static final String RALTATEC_FUNCTION_OPENGPGSACHIEVEMENTS = "RALTATEC_FUNCTION_OPENGPGSACHIEVEMENTS";
	private static final String RALTATEC_FUNCTION_ONCHARACTERCREATIONLOG = "RALTATEC_FUNCTION_ONCHARACTERCREATIONLOG";
	private static final String RALTATEC_FUNCTION_ONACHIEVELEVELLOG = "RALTATEC_FUNCTION_ONACHIEVELEVELLOG";
	private static final String RALTATEC_FUNCTION_ONTOPUPLLOG = "RALTATEC_FUNCTION_ONTOPUPLLOG";
	private static final String RALTATEC_FUNCTION_ONCOMPLETETUTORIALLOG = "RALTATEC_FUNCTION_ONCOMPLETETUTORIALLOG";
	private static final String RALTATEC_FUNCTION_AUTHENTICATE = "RALTATEC_FUNCTION_AUTHENTICATE";
	private static final String RALTATEC_FUNCTION_SILENTRATEAPPS = "RALTATEC_FUNCTION_SILENTRATEAPPS";
	private static final String RALTATEC_FUNCTION_ONUPDATESTARTLOG = "RALTATEC_FUNCTION_ONUPDATESTARTLOG";
	private static final String RALTATEC_FUNCTION_ONUPDATEFINISHLOG = "RALTATEC_FUNCTION_ONUPDATEFINISHLOG";
	
	/**
	 * Wrapper the two listeners are registered on; set to null by dispose, so a second dispose
	 * skips unregistering.
	 */
	private AndroidActivityWrapper aaw = null;
	/**
	 * Label passed to onResumeLog on every RESUMED state.
	 */
	public static final String KTag = "MainActivity";
	/**
	 * Registration happens right away, so this context gets results and state changes from
	 * creation until dispose removes it.
	 */
	public RaltaTecContext()
	{
		aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        aaw.addActivityResultListener(this);
        aaw.addActivityStateChangeListner(this);
	}
	
	@Override
	public void dispose()
	{
		// The first dispose unregisters and clears aaw; later calls only reset the static context
		// below.
		if(aaw != null)
		{
			aaw.removeActivityResultListener(this);
        	aaw.removeActivityStateChangeListner(this);
        	aaw = null;
		}
        
        // After dispose, code reading RaltaTecExtension.context gets null.
        RaltaTecExtension.context = null;
	}

	//-----------------------------辅助----------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Exceptions from the manager are caught and dropped here, so they do not propagate back
		// into the wrapper's result callback.
		try
		{
			// Passes the static extension context rather than this, so the manager sees whatever
			// RaltaTecExtension holds at that moment.
			RaltaTecManager.getInstance().onActivityResult(requestCode, resultCode, data, RaltaTecExtension.context);
		}
		catch (Exception e) {
		}
		
	}

	@Override
	public void onActivityStateChanged(
			com.adobe.air.AndroidActivityWrapper.ActivityState activityState) {
		// The manager methods receive the static extension context, which is null after dispose,
		// so each call sees whatever context RaltaTecExtension holds when the state arrives.
		switch (activityState) {
		
			// Start is logged before activation, and RESTARTED repeats the same two calls in the
			// same order.
			case STARTED:
				RaltaTecManager.getInstance().onStartLog(RaltaTecExtension.context);
				RaltaTecManager.getInstance().onActivateAppLog(RaltaTecExtension.context);
				Log.d("system.out", "收到页面的开始请求");
				break;
			case RESTARTED:
				RaltaTecManager.getInstance().onStartLog(RaltaTecExtension.context);
				RaltaTecManager.getInstance().onActivateAppLog(RaltaTecExtension.context);
				Log.d("system.out", "收到页面的重启请求");			
				break;
			case RESUMED:
				RaltaTecManager.getInstance().onResumeLog(RaltaTecExtension.context, KTag);
				Log.d("system.out", "收到页面的恢复请求");
				break;
			case PAUSED:
				RaltaTecManager.getInstance().onPauseLog(RaltaTecExtension.context);
				Log.d("system.out", "收到页面的暂停请求");
				break;
			// Counterpart of STARTED: stop is logged before deactivation.
			case STOPPED:
				RaltaTecManager.getInstance().onStopLog(RaltaTecExtension.context);
				RaltaTecManager.getInstance().onDeactivateAppLog(RaltaTecExtension.context);
				Log.d("system.out", "收到页面的停止请求");
				break;
			// Only a debug log; no manager call and no unregistering happen here, that is left to
			// dispose.
			case DESTROYED:
				Log.d("system.out", "收到页面的破坏请求");
				break;
			default:
				break;
		}
	}

	/**
	 * Configuration changes are received but ignored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * ANE 方法静态列表,key 就是暴漏给 as3 使用，value：具体的实现方法。所有接口均在下面指明。
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a fresh map with fresh function objects, seventeen entries in all.
		// Within one map every name has a single instance, so a function that stores its context,
		// such as login or authenticate, keeps the one from its latest call.
		final Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(RALTATEC_FUNCTION_INIT, new RaltaTecFuncInit());
		functions.put(RALTATEC_FUNCTION_LOGIN, new RaltaTecFuncLogin());
		functions.put(RALTATEC_FUNCTION_LOGOUT, new RaltaTecFuncLogout());
		functions.put(RALTATEC_FUNCTION_PAY, new RaltaTecFuncPay());
		functions.put(RALTATEC_FUNCTION_SETSERVERINFO, new RaltaTecFuncSetServerInfo());
		functions.put(RALTATEC_FUNCTION_OPENRATINGDIALOG, new RaltaTecFuncOpenRatingDialog());
		functions.put(RALTATEC_FUNCTION_DISPLAYUSERCENTER, new RaltaTecFuncDisplayUserCenter());
		functions.put(RALTATEC_FUNCTION_OPENGPGSACHIEVEMENTS, new RaltaTecFuncOpenGPGSAchievements());
		functions.put(RALTATEC_FUNCTION_ONCHARACTERCREATIONLOG, new RaltaTecFuncOnCharacterCreationLog());
		functions.put(RALTATEC_FUNCTION_ONACHIEVELEVELLOG, new RaltaTecFuncOnAchieveLevelLog());
		functions.put(RALTATEC_FUNCTION_ONTOPUPLLOG, new RaltaTecFuncOnTopuplLog());
		functions.put(RALTATEC_FUNCTION_ONCOMPLETETUTORIALLOG, new RaltaTecFuncOnCompleteTutorialLog());
		functions.put(RALTATEC_FUNCTION_AUTHENTICATE, new RaltaTecFuncAuthenticate());
		functions.put(RALTATEC_FUNCTION_SILENTRATEAPPS, new RaltaTecFuncSilentRateApps());
		functions.put(RALTATEC_FUNCTION_ONUPDATESTARTLOG, new RaltaTecFuncOnUpdateStartLog());
		functions.put(RALTATEC_FUNCTION_ONUPDATEFINISHLOG, new RaltaTecFuncOnUpdateFinishLog());
		// Registered under a literal key rather than a constant, so ActionScript must use exactly
		// this name.
		functions.put("UmengExtion", new com.pribevik.ane.func.UmengExtion());
		return functions;
	}

}
