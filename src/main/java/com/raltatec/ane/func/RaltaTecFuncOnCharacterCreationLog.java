/*
 * Reports character creation to SDK events with two strings, detail from the first argument and
 * character name from the second. Both values go to the debug log before the call. Fewer than two
 * arguments, a non-string argument or an SDK failure dispatch the character-creation error status.
 */
package com.raltatec.ane.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncOnCharacterCreationLog implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			Log.d("RaltaTecFuncOnCharacterCreationLog", "RaltatecAndroidSdk.onCharacterCreation()");
			
			String detail = args[0].getAsString();
			String charName = args[1].getAsString();

			Log.d("RaltaTecFuncOnCharacterCreationLog", "detail= " + detail + " charName=" + charName);

			RaltatecAndroidSdk.getInstance(context.getActivity()).events().onCharacterCreation(detail, charName);
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_ONCHARACTERCREATIONLOG_ERROR,
					"onCharacterCreationLog failed");
		}

		return null;
	}

}
