/*
 * Reports reaching a level to SDK events, reading the level as an int from the first argument; a
 * missing or non-int argument, or an SDK failure, dispatches the achieve-level error status.
 */
package com.raltatec.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncOnAchieveLevelLog implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			int level = args[0].getAsInt();
			
			RaltatecAndroidSdk.getInstance(context.getActivity()).events().onAchieveLevel(level);
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_ONACHIEVELEVELLOG_ERROR,
					"onAchieveLevelLog failed");
		}

		return null;
	}

}
