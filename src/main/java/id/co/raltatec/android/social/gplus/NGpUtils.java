/*
 * Signs a user in to Google+ with a GoogleApiClient and passes an OAuth token to an IGpObserver.
 * login keeps the activity and observer in static fields, drops any previous client and connects a
 * new one. onConnected fetches the token on an AsyncTask, while onConnectionFailed starts the Play
 * services resolution through resolveSignInError. All state is static, so only one sign-in is
 * tracked at a time. reconnect and stop let the host drive the connection after a resolution
 * started with RC_SIGN_IN.
 */
package id.co.raltatec.android.social.gplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.IOException;

@SuppressLint("NewApi")
public class NGpUtils {
	
	private static String TAG = "NGpUtils";
	
	private NGpUtils() {
		
	}
	private static String SCOPE_BASE = "oauth2:server:client_id:";
	private static String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
	private static String SCOPE = SCOPE_BASE + CLIENT_ID;
	
	/* Client used to interact with Google APIs. */
	private static GoogleApiClient mGoogleApiClient;
	/**
	 * STATE_DEFAULT is set by login and by onConnected, STATE_IN_PROGRESS while a resolution
	 * intent runs, and STATE_SIGN_IN after sending that intent failed.
	 */
	private static int mSignInProgress;
	private static PendingIntent mSignInIntent;
	private static int mSignInError;
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_SIGN_IN = 1;
	private static final int STATE_IN_PROGRESS = 2;
	/**
	 * Used both for the resolution intent and for the consent intent from
	 * UserRecoverableAuthException.
	 */
	public static final int RC_SIGN_IN = 0;
	private static final int DIALOG_PLAY_SERVICES_ERROR = 0;
	private static final String SAVED_PROGRESS = "sign_in_progress";
	private static boolean mLoggedIn = false;
	
	private static Activity mActivity;
	private static IGpObserver mObserver;
	
	@SuppressLint("NewApi")
	public static GoogleApiClient login(final Activity aActivity, IGpObserver aObserver) {
		NLog.d(TAG, "start login...");
		mActivity = aActivity;
		mObserver = aObserver;
		// Disconnects the previous client so only the new one stays connected. The callbacks use
		// the static field, so they always act on the latest client.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		mSignInProgress = STATE_DEFAULT;
		mGoogleApiClient = buildGoogleApiClient(aActivity);
		mGoogleApiClient.connect();
		return mGoogleApiClient;
	}
	
	private static GoogleApiClient buildGoogleApiClient(final Activity act) {
	 // Build a GoogleApiClient with access to the Plus API
		return new GoogleApiClient.Builder(act)
        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int cause) {
                NLog.i(TAG, "onConnectionSuspended: " + cause);
            }

            @Override
            public void onConnected(Bundle connectionHint) {
                NLog.i(TAG, "onConnected");
                // Reads the static client rather than the one that fired the callback.
                Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                if (currentUser != null) {
                    NLog.i(TAG, "onConnected: Display Name = " + currentUser.getDisplayName());
                    NLog.i(TAG, "onConnected: Email = " + email);
                    // The observer hears later from onPostExecute. mLoggedIn becomes true now,
                    // before any token arrives.
                    getAndUseAuthTokenInAsyncTask(email);
                    mSignInProgress = STATE_DEFAULT;
                    mLoggedIn = true;
                } else {
                	// Without a current person, this clears the default account, disconnects and
                	// connects again to start over.
                	logout(mActivity);
                	mGoogleApiClient.connect();
                }
            }
        })
        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                NLog.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
                // API_UNAVAILABLE is ignored entirely, and the observer gets no callback.
                if (result.getErrorCode() != ConnectionResult.API_UNAVAILABLE) {
                	
                    // When no resolution is running, the new resolution and error are stored and
                    // resolved. During a resolution, only SIGN_IN_REQUIRED or RESOLUTION_REQUIRED
                    // resolve again, reusing the intent stored earlier. Other codes are ignored.
                    if (mSignInProgress != STATE_IN_PROGRESS) {
                        NLog.i(TAG, "onConnectionFailed: mSignInProgress != STATE_IN_PROGRESS");
                    	
                        mSignInIntent = result.getResolution();
                        mSignInError = result.getErrorCode();
                        resolveSignInError();
                    } else if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                        resolveSignInError();
                    } else if (result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                        resolveSignInError();
                    }
                }
            }
        })
        .addApi(Plus.API, Plus.PlusOptions.builder().build())
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .build();
	}
	
	public static void stop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        	mGoogleApiClient.disconnect();
        }
	}
	
	public static void reconnect() {
       // Skipped while a connection attempt is already running, so repeated calls do not stack
       // attempts.
       if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
    	   mGoogleApiClient.connect();
       }
	}
	
	private static String getAndUseToken(String email) {
		String token = "";
		String scope = "oauth2:https://www.googleapis.com/auth/plus.login profile https://www.googleapis.com/auth/plus.me";
		try {
		    // getToken blocks on the network, which is why this runs from doInBackground.
		    token = GoogleAuthUtil.getToken(mActivity, email, scope);
		    NLog.i(TAG, "onConnected: Token received");
		} catch (UserRecoverableAuthException e) {
		    // Starts the consent screen with RC_SIGN_IN and still returns "", so this attempt ends
		    // with no callback.
		    mActivity.startActivityForResult(e.getIntent(), RC_SIGN_IN);
		} catch (IOException e) {
		    // Network or I/O failure; an empty token is returned.
		} catch (GoogleAuthException e) {
		    // Unrecoverable authentication failure; an empty token is returned.
		} catch (Throwable t) {
		    // Any other failure; an empty token is returned.
		}
		return token;
	}
	static void getAndUseAuthTokenInAsyncTask(final String email) {
	    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	        	return getAndUseToken(email);
	        }

	        @Override
	        protected void onPostExecute(String token) {
	        	 NLog.i(TAG, "Access token retrieved: " + !token.isEmpty());
	        	 // The observer hears only about success. An empty token just disconnects the
	        	 // client and ends the login state, with no callback.
	        	 if (token.isEmpty()) {
	        		 mGoogleApiClient.disconnect();
	        		 mLoggedIn = false;
	        	 } else {
	        		 mObserver.onAuthenticate(TError.KErrNone, token);
	        	 }
	        }

	    };
	    // doInBackground runs off the main thread; onPostExecute runs back on it, where the client
	    // and observer are touched.
	    task.execute();
	}
	
	public static void logout(final Activity act) {
		NLog.d(TAG, "logout");
		if (mGoogleApiClient != null) {
			// Clearing the default account makes the next connection ask for an account again.
			// With no client, mLoggedIn is left unchanged.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mLoggedIn = false;
		}
	}
	
	
    private static void resolveSignInError() {
        if (mSignInIntent != null) {
            try {
            	NLog.d(TAG, mSignInIntent.getIntentSender().toString());
                // Marked in progress before launching, so later failures during the resolution go
                // through the filter in onConnectionFailed.
                mSignInProgress = STATE_IN_PROGRESS;
                mActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                NLog.i(TAG, "Sign in intent could not be sent: "
                                + e.getLocalizedMessage());
                // The intent was canceled before it was sent.  Attempt to connect to
                // get an updated ConnectionResult.
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            // Google Play services wasn't able to provide an intent for some
            // error types, so we show the default Google Play services error
            // dialog which may still start an intent on our behalf if the
            // user can resolve the issue.
        	NLog.d(TAG, "Google Play services wasn't able to provide an intent for some error types");
        	// Activity.showDialog with id 0 relies on the activity's onCreateDialog to build the
        	// dialog.
        	mActivity.showDialog(DIALOG_PLAY_SERVICES_ERROR );
        }
    }
    
    /**
     * True after onConnected found a person. It becomes false after logout or an empty token.
     */
    public static boolean isLoggedIn() {
    	return mLoggedIn;
    }
}
