/*
 * Reads the first AIR argument as an int and passes it to the SDK instance for the current
 * activity. A missing or non-int argument, or any SDK error, is reported as an error status event
 * instead of being thrown.
 */
package com.raltatec.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

/**
 * Opens the SDK's rating dialog for the player level given as the first argument.
 */
public class RaltaTecFuncOpenRatingDialog implements FREFunction
{

	public RaltaTecFuncOpenRatingDialog()
	{
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{

		try
		{

			int playerLevel = args[0].getAsInt();

			RaltatecAndroidSdk.getInstance(context.getActivity()).openRatingDialog(playerLevel);
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_OPENRATINGDIALOG_ERROR, "openRatingDialog failed");
		}

		return null;
	}
}
