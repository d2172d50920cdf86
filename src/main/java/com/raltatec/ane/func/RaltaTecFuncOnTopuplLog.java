package com.raltatec.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncOnTopuplLog implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// The SDK always receives top-up channel 1. Price comes from args[1] and currency from
		// args[2], so fewer than three arguments dispatch the error.
		int topupChannel = 1;
		try
		{
			double price = args[1].getAsDouble();
			String currency = args[2].getAsString();
			
			RaltatecAndroidSdk.getInstance(context.getActivity()).events().onTopup(topupChannel, price, currency);
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_ONTOPUPLOG_ERROR, "onTopuplLog failed");
		}

		return null;
	}

}
