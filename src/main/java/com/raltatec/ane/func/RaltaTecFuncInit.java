/*
 * Logs start then app activation through RaltaTecManager, the same pair the context sends on
 * STARTED, using the static extension context; arguments are ignored and exceptions dropped.
 */
package com.raltatec.ane.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;

public class RaltaTecFuncInit implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			Log.d("RaltaTecFuncInit", "events().onStart");
			Log.d("RaltaTecFuncInit", "events().onActivateApp");
			RaltaTecManager.getInstance().onStartLog(RaltaTecExtension.context);
			RaltaTecManager.getInstance().onActivateAppLog(RaltaTecExtension.context);
		}
		catch(Exception e)
		{
			
		}
		
		return null;
	}
	
}
