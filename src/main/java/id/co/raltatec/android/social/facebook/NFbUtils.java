/*
 * Runs Facebook login and Account Kit login for an activity, and passes each result to an
 * IFbSessionObserver as a TError code plus a token or authorization code. Login reuses a live
 * Facebook token by refreshing it; otherwise it falls back to doLogin, which logs out, registers a
 * new callback manager and asks for read permissions. Facebook tokens are saved through
 * JFbSharedPreferencesManager, and isLoggedIn and getAccessToken read that stored copy. The static
 * callbackmanager and mObserver are read by onActivityResult, so the host activity has to forward
 * its results here. The two Account Kit request codes tell those results apart from Facebook ones.
 */
package id.co.raltatec.android.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.util.Arrays;

public class NFbUtils {

	private static final String TAG = "NFbUtils"; 

	
	/**
	 * Set on successful Facebook logins and cleared by Logout. isLoggedIn does not read it; it
	 * checks the stored token instead.
	 */
	private static boolean mLoggedIn = false;
	/**
	 * Replaced on every doLogin or doLoginToPublish. It stays null until the first of these runs,
	 * and onActivityResult then skips Facebook results.
	 */
	private static CallbackManager callbackmanager;
	/**
	 * These two codes choose the Account Kit login type in doLoginAccountKit and route results in
	 * onActivityResult.
	 */
	public static final int AccountKitPhoneRequestCode = 999;
	public static final int AccountKitEmailRequestCode = 998;
	/**
	 * Only LoginAccountKit sets this. The Facebook callbacks capture their own observer instead.
	 */
	private static IFbSessionObserver mObserver;
	
	public static void Login(
			final Activity aActivity, 
			IFbSessionObserver aObserver) {
		// Invoke user login
		NLog.d(TAG, "login()");
		
		// Check if Facebook SDK is ready
		if(!FacebookSdk.isInitialized()) {
			// The SDK has to be initialized before AccessToken can be queried below.
			FacebookSdk.sdkInitialize(aActivity);
		}
		
		// Check if access token is still exist
		if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
			// AccessToken is still exist. Refresh it
			NLog.d(TAG, "AccessToken already exist. Refreshing access token");
			// The refresh is asynchronous. On success the current token is stored and reported; on
			// failure the code falls back to a full interactive login.
			AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
				public void OnTokenRefreshed (AccessToken accessToken){
					NLog.d(TAG, "Login.AccessTokenRefreshCallback.OnTokenRefreshed");
					String accTkn = AccessToken.getCurrentAccessToken().getToken();
					NLog.d(TAG, "accessToken received");
					JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accTkn);
					mLoggedIn = true;
					aObserver.onAuthenticate(TError.KErrNone, accTkn);					
				}
	
				@Override
				public void OnTokenRefreshFailed(FacebookException exception) {
					NLog.d(TAG, "Login.AccessTokenRefreshCallback.OnTokenRefreshFailed");
					NLog.d(TAG, exception.getMessage());
					NLog.d(TAG, "Login.AccessTokenRefreshCallback.retryLogin");
					
					// Retry normal login
					doLogin(aActivity, aObserver);					
				}
			});
		}
		else {
			doLogin(aActivity, aObserver);
		}
	}
	
	private static void doLogin(final Activity aActivity,
			final IFbSessionObserver aObserver ) {
		
		// Create new request
		NLog.d(TAG, "Going to do normal facebook login.");
		
		// Logout first to clear cache (if any)
		Logout(aActivity);
		// A new CallbackManager per login lets onActivityResult feed the manager whose callback
		// was just registered on the LoginManager singleton.
		callbackmanager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackmanager, 
				new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess (LoginResult loginResult) {
				NLog.d(TAG, "doLogin Login.FacebookCallback.onSuccess");
				String accessToken = loginResult.getAccessToken().getToken();
				NLog.d(TAG, "accessToken received");
				JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accessToken);
				// The token is stored before the observer is called, so getAccessToken already
				// returns it inside onAuthenticate.
				aObserver.onAuthenticate(TError.KErrNone, accessToken);
				mLoggedIn = true;
			}
			
			@Override
			public void onCancel (){
				NLog.d(TAG, "doLogin Login.FacebookCallback.onCancel");
				// Cancel and error both report a null token. The two codes let the caller tell a
				// user cancel from a failure.
				aObserver.onAuthenticate(TError.KErrCancel, null);
			}
			
			@Override
			public void onError (FacebookException error) {
				NLog.d(TAG, "doLogin Login.FacebookCallback.onError");
				NLog.d(TAG, error.getMessage());
				aObserver.onAuthenticate(TError.KErrGeneral, null);
			}
		});
		
		// Request read permissions
		LoginManager.getInstance().logInWithReadPermissions(aActivity, 
				Arrays.asList("email", "user_photos", "public_profile"));
	}
	
	/**
	 * Like doLogin, but it asks for publish_actions and does not log out first. On success it
	 * posts a fixed message to the feed before reporting.
	 */
	private static void doLoginToPublish(final Activity aActivity,
			final IFbSessionObserver aObserver ) {
		
		// Create new request
		NLog.d(TAG, "Going to ask publish permissions");
		
		callbackmanager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackmanager, 
				new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess (LoginResult loginResult) {
				NLog.d(TAG, "doLoginToPublish Login.FacebookCallback.onSuccess");
				String accessToken = loginResult.getAccessToken().getToken();
				NLog.d(TAG, "accessToken received");
				JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accessToken);
				
				/* make the API call */
				GraphRequest.Callback cb = new GraphRequest.Callback() {
					@Override
					public void  onCompleted(GraphResponse response) {
						NLog.e(TAG, response.toString()); 
					}					
				};

	    		Bundle postParams = new Bundle();
			    postParams.putString("message", "test automatic posts");
			    // The message is POSTed as a parameter to the "feed" path with the newly granted
			    // token. executeAsync returns at once, so the observer is told of success before
			    // the post completes, and the post's response is only logged.
			    GraphRequest request = new GraphRequest(
			        loginResult.getAccessToken(),
			        "feed",
			        postParams,
			        HttpMethod.POST,
			        cb);
			    request.executeAsync();
				
				aObserver.onAuthenticate(TError.KErrNone, accessToken);
				mLoggedIn = true;
			}
			
			@Override
			public void onCancel (){
				NLog.d(TAG, "doLoginToPublish Login.FacebookCallback.onCancel");
				aObserver.onAuthenticate(TError.KErrCancel, null);
			}
			
			@Override
			public void onError (FacebookException error) {
				NLog.d(TAG, "doLoginToPublish Login.FacebookCallback.onError");
				NLog.d(TAG, error.getMessage());
				aObserver.onAuthenticate(TError.KErrGeneral, null);
			}
		});
		
		// Request permissions with publish feeds
		LoginManager.getInstance().logInWithPublishPermissions(aActivity, Arrays.asList("publish_actions"));		
		
	}
	
	/**
	 * Without a current SDK token it returns before touching the stored token, so whatever value
	 * is stored stays as it was.
	 */
	public static void Logout(Activity aActivity) {
    	if (!FacebookSdk.isInitialized()) {
    		FacebookSdk.sdkInitialize(aActivity);
    	}
    	
    	if (AccessToken.getCurrentAccessToken() == null) {
    		NLog.d(TAG, "Facebook already logged out.");
    		return;
    	}
    	
		NLog.d(TAG, "Facebook is going to be logged out.");
		LoginManager.getInstance().logOut();
		JFbSharedPreferencesManager.getInstance(aActivity).clearAccessToken();
    	mLoggedIn = false;
    }
	
	/**
	 * Reads the persisted copy, not the SDK's current token.
	 */
	public static String getAccessToken(Activity aActivity) {
		return JFbSharedPreferencesManager.getInstance(aActivity).loadAccessToken();
	}
	
	public static boolean isLoggedIn(Activity aActivity) {
		// True only for a non-empty stored token. For example, after clearAccessToken stores "",
		// this returns false.
		return !getAccessToken(aActivity).isEmpty();
	}
	
	//AccountKit
	public static void LoginAccountKit(
			final Activity aActivity, 
			final int aRequestCode,
			final IFbSessionObserver aObserver,
			final String aEmail) {
		
		NLog.d(TAG, "LoginAccountKit()");
		
		// Stored before initialization so onActivityResult can report the Account Kit result,
		// which arrives with no other reference to the observer.
		mObserver = aObserver;
		// Initialize AccountKit SDK
		if (!AccountKit.isInitialized()) {
			// Initialization is asynchronous, so the actual login runs from its callback.
			AccountKit.initialize(aActivity, new AccountKit.InitializeCallback() {
				@Override
				public void onInitialized() {
					// Invoke actual login
					doLoginAccountKit(aActivity, aRequestCode, aObserver, aEmail);
				}
			});
		}
		else {
			// Invoke actual login
			doLoginAccountKit(aActivity, aRequestCode, aObserver, aEmail);
		}
	}
	
	public static void doLoginAccountKit(
			final Activity aActivity, 
			final int aRequestCode,
			final IFbSessionObserver aObserver,
			final String aEmail) {
		
		// Check existing AccountKit AccessToken
		com.facebook.accountkit.AccessToken accessToken = AccountKit.getCurrentAccessToken();
        // A returning user is reported at once with the existing Account Kit token, and no UI is
        // shown.
        if (accessToken != null) {
            //Handle Returning User
        	aObserver.onAuthenticate(TError.KErrNone, accessToken.getToken());
        }
        else {
            //Handle new login
        	Intent intent = new Intent(aActivity, AccountKitActivity.class);
            LoginType loginType = null;
        	// The request code selects the login type: 999 gives PHONE and 998 gives EMAIL. Any
        	// other code reports KErrGeneral and starts nothing.
        	if (aRequestCode == AccountKitPhoneRequestCode) {
        		loginType = LoginType.PHONE;
        	}
        	else if (aRequestCode == AccountKitEmailRequestCode) {
        		loginType = LoginType.EMAIL;
        	}
        	else {
        		aObserver.onAuthenticate(TError.KErrGeneral, null);
        		return;
        	}
            
        	// With ResponseType.CODE the result carries an authorization code rather than a token,
        	// and onActivityResult reports that code.
        	AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = 
        			new AccountKitConfiguration.AccountKitConfigurationBuilder(
        					loginType,
        					AccountKitActivity.ResponseType.CODE); // or .ResponseType.TOKEN
            
        	// Prefill the email address if one was given
        	if (aEmail != null && !aEmail.isEmpty()) {
        		configurationBuilder.setInitialEmail(aEmail);
        	}
        	
            // The built configuration is handed to AccountKitActivity under this extra key.
            intent.putExtra("com.facebook.accountkit.sdk.ACCOUNT_KIT_ACTIVITY_CONFIGURATION", 
                    configurationBuilder.build());
            
            // The same request code is used, so onActivityResult routes the result to the Account
            // Kit branch.
            aActivity.startActivityForResult(intent, aRequestCode);
        }
	}
	
    //When we receive the result from the Facebook SDK, we call onActivityResult of CallbackManager.
    //If the result is from the AccountKit SDK, we report the login result to the observer.
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		NLog.d(TAG, "onActivityResult()");
		if (requestCode == AccountKitPhoneRequestCode 
				|| requestCode == AccountKitEmailRequestCode) {
			
			// With no observer registered by LoginAccountKit, the result is dropped.
			if (mObserver == null) {
				return;
			}
			
			// Confirm login result
			AccountKitLoginResult loginResult
				= data.getParcelableExtra("account_kit_log_in_result");
			// The error is checked first, then cancellation, then the code. Success needs a
			// non-empty code; an empty or null code reports KErrGeneral.
			if (loginResult.getError() != null) {
				mObserver.onAuthenticate(TError.KErrGeneral, null);
			}
			else {
				if (loginResult.wasCancelled()) {
					mObserver.onAuthenticate(TError.KErrCancel, null);
				}
				else {
					if (loginResult.getAuthorizationCode() != null 
							&& !loginResult.getAuthorizationCode().isEmpty()) {
						mObserver.onAuthenticate(TError.KErrNone, loginResult.getAuthorizationCode());						
					}
					else {
						NLog.d(TAG, "authorizationCode: null");
						mObserver.onAuthenticate(TError.KErrGeneral, null);
					}
				}
			}
		}
		else {
			if (callbackmanager == null) {
				return;
			}
			// The manager dispatches to the FacebookCallback registered by the latest doLogin or
			// doLoginToPublish.
			callbackmanager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
