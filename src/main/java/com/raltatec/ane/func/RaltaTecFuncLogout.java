/*
 * Requests an SDK logout with this object as the result listener; a thrown exception dispatches a
 * logout error status. onLogoutResult dispatches a logout success status only when success is
 * true, and a false result sends no event.
 */
package com.raltatec.ane.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncLogout implements FREFunction, RaltatecAndroidSdk.ILogoutListener
{

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{			
			Log.d("RaltaTecFuncLogout", "RaltatecAndroidSdk.logout()");
			RaltatecAndroidSdk.getInstance(context.getActivity()).logout(this);
		}
		catch(Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_LOGOUT_ERROR, "logout failed");
		}

		return null;
	}


	@Override
	public void onLogoutResult(boolean success) 
	{
		if (success == true)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_LOGOUT_SUCCESS, "logout success");
		}
	}
}
