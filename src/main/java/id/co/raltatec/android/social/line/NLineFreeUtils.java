package id.co.raltatec.android.social.line;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

/**
 * Static fields hold one pending login at a time. A second Login replaces the first one's request
 * code and observer.
 */
public class NLineFreeUtils {
	private static final String KTag = "NLineFreeUtils";

	// Request code for LINE login
	private static int mLineRequestCode = -1;
	private static ILineSessionObserver mObserver = null;

	/**
	 * <p>Start the LINE login activity</p>
	 *
	 * @param aActivity - activity object
	 * @param aChannelID - Your LINE Login Channel ID
	 * @param aRequestCode - Request Code
	 * @param aObserver - Line session observer
	 */
	public static void Login( final Activity aActivity, final String aChannelID, final int aRequestCode, final ILineSessionObserver aObserver) {
		// Recorded so onActivityResult handles only the result of this request.
		mLineRequestCode = aRequestCode;
		mObserver = aObserver;
		final Intent loginIntent = LineLoginApi.getLoginIntent(aActivity, aChannelID );
		aActivity.startActivityForResult(loginIntent, aRequestCode );
	}

	/**
	 * <p>Catch on activity result</p>
	 *
	 * @param requestCode - Request code of the finished activity
	 * @param resultCode - Result, can be OK / Cancel
	 * @param data - Data
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before any Login are dropped, because no observer is stored yet.
		if (mObserver == null) {
			NLog.e(KTag, "Observer is null");
			return;
		}
		
		if (requestCode != mLineRequestCode) {
			NLog.e(KTag, "Unsupported Request");
			return;
		}

        LineLoginResult result  = LineLoginApi.getLoginResultFromIntent(data);
        NLog.e("ERROR", result.getErrorData().toString() );
        
        // SUCCESS gives KErrNone with the token, CANCEL gives KErrCancel, and anything else gives
        // KErrGeneral. The message is always "", and the token is null unless the login succeeded.
        switch (result.getResponseCode()) {
	        case SUCCESS:{
	        	final String token = result.getLineCredential().getAccessToken().getAccessToken();
	        	mObserver.onAuthenticate(TError.KErrNone, "", token );
	            break;
	        }
	        case CANCEL:{
	            NLog.e(KTag, "LINE Login Canceled by user!!");
	        	mObserver.onAuthenticate(TError.KErrCancel, "", null );
	            break;
	        }
	        default:
        		NLog.e(KTag, "Login FAILED!");
        		NLog.e(KTag, result.getErrorData().toString() );
	        	mObserver.onAuthenticate(TError.KErrGeneral, "", null );
	            break;
        }
		
	}
}
