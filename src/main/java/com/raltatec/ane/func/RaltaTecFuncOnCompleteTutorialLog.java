/*
 * Reports tutorial completion to SDK events and ignores its arguments. Any exception, including
 * one from getting the SDK instance for the context's activity, becomes the complete-tutorial
 * error status event.
 */
package com.raltatec.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncOnCompleteTutorialLog implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			RaltatecAndroidSdk.getInstance(context.getActivity()).events().onCompleteTutorial();
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_ONCOMPLETETUTORIALLOG_ERROR,
					"onCompleteTutorialLog failed");
		}

		return null;
	}
}
