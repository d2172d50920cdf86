/*
 * A lazily created singleton that relays activity results and lifecycle events to the SDK.
 * onActivityResult forwards every result first. It then turns a successful login into an
 * "id|username" status event and a successful top-up into "sku|points". Each lifecycle log method
 * forwards to the SDK's event tracker with the context's activity.
 */
package com.raltatec.ane.func;

import android.app.Activity;
import android.content.Intent;

import com.raltatec.ane.RaltaTecContext;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.core.model.SMember;

public class RaltaTecManager
{
	final static private String TAG = "RaltaTecManager";

	private static RaltaTecManager _instance;

	public static RaltaTecManager getInstance()
	{
		if (_instance == null)
			_instance = new RaltaTecManager();
		return _instance;
	}

	public void onActivityResult(int aRequestCode, int aResultCode, Intent data, RaltaTecContext raltatecContext)
	{
		// The SDK receives every result, including ones for other request codes, before the checks
		// below.
		RaltatecAndroidSdk.getInstance(raltatecContext.getActivity()).onActivityResult(aRequestCode, aResultCode, data);

		// check login (request code 1)
		if (aRequestCode == Constants.KMgLoginRequestCode && aResultCode == Activity.RESULT_OK)
		{
			// on login
			SMember member = RaltatecAndroidSdk.IntentToMember(data);

			loginSuccess(member);

		}

		// check purchase (request code 13)
		if (aRequestCode == Constants.KMgTopupRequestCode && aResultCode == Activity.RESULT_OK && data != null)
		{

			// on pay
			String sku = data.getStringExtra("id.co.raltatec.android.sdk.topup.sku");
			// A missing point amount defaults to 0, giving e.g. "sku|0". A missing sku makes the
			// event text begin with "null".
			int value = data.getIntExtra("id.co.raltatec.android.sdk.topup.pointAmount", 0);

			paySuccess(sku, value);
		}
	}

	public void loginSuccess(SMember member)
	{
		// The id and username are joined by '|', e.g. "42|player1", which the AIR side must split.
		RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_LOGIN_SUCCESS, member.getId() + "|" +
				member.getUsername());
	}

	public void paySuccess(String sku, int value)
	{
		RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_PAY_SUCCESS, sku + "|" + value);
	}

	public void onStartLog(RaltaTecContext raltatecContext) {
		RaltatecAndroidSdk.getInstance(raltatecContext.getActivity()).events().onStart(raltatecContext.getActivity());
	}

	public void onStopLog(RaltaTecContext raltatecContext) {
		RaltatecAndroidSdk.getInstance(raltatecContext.getActivity()).events().onStop(raltatecContext.getActivity());

	}

	public void onPauseLog(RaltaTecContext raltatecContext)
	{
		RaltatecAndroidSdk.getInstance(raltatecContext.getActivity()).events().onPause(raltatecContext.getActivity());
	}

	public void onResumeLog(RaltaTecContext raltatecContext, String activityName)
	{
		// Resume is the only lifecycle call that also passes a screen name to the SDK.
		RaltatecAndroidSdk.getInstance(raltatecContext.getActivity()).events().onResume(raltatecContext.getActivity(), activityName);
	}

	public void onDeactivateAppLog(RaltaTecContext raltatecContext)
	{
		RaltatecAndroidSdk.getInstance(raltatecContext.getActivity()).events().onDeactivateApp(raltatecContext.getActivity());
	}

	public void onActivateAppLog(RaltaTecContext raltatecContext)
	{
		RaltatecAndroidSdk.getInstance(raltatecContext.getActivity()).events().onActivateApp(raltatecContext.getActivity());
	}
}
