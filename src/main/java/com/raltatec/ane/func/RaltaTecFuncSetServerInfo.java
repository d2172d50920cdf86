/*
 * Passes five AIR arguments to the SDK: server id, character id, character name, level and VIP
 * value. The numeric ones are read as int and widened to long, so they stay within int range. Any
 * failure becomes a setServerInfo error status event.
 */
package com.raltatec.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

public class RaltaTecFuncSetServerInfo implements FREFunction
{

	public RaltaTecFuncSetServerInfo()
	{
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{

		try
		{

			long serverId = args[0].getAsInt();
			String aCharId = args[1].getAsString();
			String aCharName = args[2].getAsString();
			long aLevel = args[3].getAsInt();
			long aVipServer = args[4].getAsInt();

			RaltatecAndroidSdk.getInstance(context.getActivity()).setServerInfo(serverId, aCharId, aCharName, aLevel, aVipServer);
		}
		catch (Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_SETSERVERINFO_ERROR, "setServerInfo failed");
		}

		return null;
	}

}
