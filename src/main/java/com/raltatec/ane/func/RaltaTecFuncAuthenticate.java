/*
 * Starts SDK authentication for the calling context's activity, dispatching a login error status
 * if starting it throws. When the SDK reports back, a KErrNone result passes the member to
 * RaltaTecManager.loginSuccess and any other result falls back to SDK login with flags 11.
 */
package com.raltatec.ane.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.raltatec.ane.RaltaTecExtension;
import com.raltatec.ane.util.RaltaTecConst;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Starts SDK authentication with this object as listener. onAuthenticated then hands the member to
 * RaltaTecManager or opens the login form.
 */
public class RaltaTecFuncAuthenticate implements FREFunction, AuthenticationManagerListener
{
	/**
	 * Set by each call and read by onAuthenticated for its activity; null until call has run once.
	 */
	private FREContext _context;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		_context = context;
		
		try
		{			
			Log.d("RaltatecFuncAuthenticate", "RaltatecAndroidSdk.authenticate()");
			RaltatecAndroidSdk.getInstance(_context.getActivity()).authenticate(this);
		}
		catch(Exception e)
		{
			RaltaTecExtension.dispatchStatusEventAsync(RaltaTecConst.CODE_LOGIN_ERROR, "login is error");
		}
					
		return null;
	}
	
	@Override
	public void onAuthenticated(TError aError, String aMessage, SMember aMember) 
	{
		// Only KErrNone counts as success; any other error, whatever its message, leads to the
		// login form.
		if (aError == TError.KErrNone)
		{		
			// success login
			RaltaTecManager.getInstance().loginSuccess(aMember);
		}
		else
		{			
			// goto login form
			int aLoginFlags = 11;
			
			RaltatecAndroidSdk.getInstance(_context.getActivity()).login(aLoginFlags);
		}
	}
}
