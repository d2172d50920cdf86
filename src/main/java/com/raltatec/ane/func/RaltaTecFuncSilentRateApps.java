/*
 * Logs the call, then asks the SDK instance for the current activity to run silentRateApps. It
 * takes no arguments, reports any exception as a silentRateApps error status event, and always
 * returns null.
 */
package com.raltatec.ane.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncSilentRateApps implements FREFunction
{
	
	public RaltaTecFuncSilentRateApps()
	{
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		
		try
		{
			
			Log.d("RaltaTecFuncSilentRateApps", "RaltatecAndroidSdk.silentRateApps()");
			
			RaltatecAndroidSdk.getInstance(context.getActivity()).silentRateApps();
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_SILENTRATEAPPS_ERROR, "silentRateApps failed");
		}
		
		return null;
	}
	
}
