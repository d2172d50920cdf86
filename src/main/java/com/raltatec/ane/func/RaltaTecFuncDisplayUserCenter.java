/*
 * Opens the SDK user center for the calling context's activity and returns null to ActionScript;
 * any exception becomes a displayUserCenter error status event instead of reaching the caller.
 */
package com.raltatec.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncDisplayUserCenter implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{	
		try
		{
			RaltatecAndroidSdk.getInstance(context.getActivity()).displayUserCenter();
		}
		catch(Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_DISPLAYUSERCENTER_ERROR, "displayUserCenter failed");
		}
		
		return null;
	}
}
