package com.raltatec.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's entry point, named as the initializer in the ANE descriptor. AIR calls
 * createContext when ActionScript creates the ExtensionContext; the context made there is kept in
 * the static context that the functions and RaltaTecManager read.
 */
public class RaltaTecExtension implements FREExtension
{
	private static final String KTag = "RaltaTecExtension";

	public static RaltaTecContext context;

	@Override
	public void initialize()
	{
		Log.d(KTag, "initialize");
	}

	@Override
	public FREContext createContext(String aContextType)
	{
		Log.d(KTag, "createContext " + aContextType);
		context = new RaltaTecContext();
		return context;
	}

	@Override
	public void dispose()
	{
		Log.d(KTag, "dispose");
		// Disposing the context unregisters it from the activity wrapper and clears the static context.
		if (context != null)
		{
			context.dispose();
		}
	}

	/**
	 * Sends a status event to ActionScript through the current context. Without a context (before
	 * createContext or after dispose) the event is only written to logcat.
	 */
	public static void dispatchStatusEventAsync(String code, String level)
	{
		RaltaTecContext ctx = context;
		if (ctx == null)
		{
			Log.d(KTag, "no context, event dropped: " + code + " " + level);
			return;
		}
		ctx.dispatchStatusEventAsync(code, level);
	}
}
