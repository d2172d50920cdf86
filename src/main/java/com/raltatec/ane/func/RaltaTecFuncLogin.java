/*
 * Opens the SDK login with flags 11 for the calling context's activity, dispatching a login error
 * status if that call throws. As an authentication listener, a KErrNone result hands the member to
 * RaltaTecManager.loginSuccess, while any other result reopens login with flags 15 instead.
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

public class RaltaTecFuncLogin implements FREFunction, AuthenticationManagerListener
{
	/**
	 * Saved by call for onAuthenticated, which needs its activity; stays null if call never ran.
	 */
	private FREContext _context;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		_context = context;
		
		try
		{			
			Log.d("RaltaTecFuncLogin", "RaltatecAndroidSdk.login()");
			int aLoginFlags = 11;
			
			RaltatecAndroidSdk.getInstance(_context.getActivity()).login(aLoginFlags);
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
		if (aError == TError.KErrNone)
		{
			// success login
			RaltaTecManager.getInstance().loginSuccess(aMember);
		}
		else
		{
			// goto login form
			int aLoginFlags = 15;
			
			RaltatecAndroidSdk.getInstance(_context.getActivity()).login(aLoginFlags);
		}
	}
}
