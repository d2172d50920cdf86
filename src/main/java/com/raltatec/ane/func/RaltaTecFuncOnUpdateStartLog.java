/*
 * Reports the start of an update to SDK events using three string arguments: old version first,
 * new version second, type third. A missing argument, a failing read or an SDK exception dispatch
 * the update-start error status.
 */
package com.raltatec.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncOnUpdateStartLog implements FREFunction 
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			String aOldVersion = args[0].getAsString();
			String aNewVersion = args[1].getAsString();
			String aType = args[2].getAsString();
			
			RaltatecAndroidSdk.getInstance(context.getActivity()).events().onUpdateStart(aOldVersion, aNewVersion, aType);
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_ONUPDATESTART_ERROR, "onUpdateStart failed");
		}

		return null;
	}
}
