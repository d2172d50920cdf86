/*
 * Starts a purchase from four AIR arguments in fixed order: level, sku, amount and an extra
 * parameter. A missing argument or SDK failure becomes a pay error status event. Success is
 * reported separately, by RaltaTecManager.onActivityResult when the top-up activity returns.
 */
package com.raltatec.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncPay implements FREFunction
{

	public RaltaTecFuncPay()
	{
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{

		try
		{

			int playerLevel = args[0].getAsInt();
			String sku = args[1].getAsString();
			int amount = args[2].getAsInt();
			String otherParam = args[3].getAsString();

			RaltatecAndroidSdk.getInstance(context.getActivity()).purchase(playerLevel, sku, amount, otherParam);
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_PAY_ERROR, "pay error");
		}

		return null;
	}

}
