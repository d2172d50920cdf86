/*
 * Runs LINE login through LGCoreLiteAPI and reports each outcome to an ILineSessionObserver as a
 * TError code, a message and, on success only, a token. Login creates the API with a listener and
 * keeps it in a static field that isAuthValid also uses. It then runs init and starts login only
 * if init succeeds. The listener's login callback turns cancel and fail states into error codes.
 * On any other state it first asks isAuthValid, and only then reports the token. isAuthValid
 * depends on Login having created the API.
 */
package id.co.raltatec.android.social.line;

import android.app.Activity;

import com.linecorp.lgcorelite.LGCoreLiteAPI;
import com.linecorp.lgcorelite.LGCoreLiteAPIFactory;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public class NLineUtils {
	private static final String KTag = "NLineUtils";

	//VARIABLES
	private static LGCoreLiteAPI mLGCoreLiteAPI = null;
	
	/**
	 * <p>Initialize LGCoreLiteAPI and login with LINE</p>
	 *
	 * @param aAppID - Line app id
	 * @param aLogLevel - LGCoreLite log level
	 * @param aPhase - Stage environment
	 */
	public static void Login(final Activity aActivity, final String aAppID, final String aLogLevel, final String aPhase, final ILineSessionObserver aObserver ) {
		NLog.d(KTag, "doLineLogin() called");

		// Placeholder only; init() below replaces it.
		LGInitState lgInitState = LGInitState.UNKNOWN;

		//STEP 1. Initializing LGCoreLiteAPI
		mLGCoreLiteAPI = LGCoreLiteAPIFactory.createInstance(aActivity, aAppID, aLogLevel, aPhase, new LGCoreLiteListener() {
			
			/**
			 *  This method is called when LGUniSocial is calling for re-login
			 */
			@Override
			public void onRetryLogin() {
				// Only logs; the observer is not told about a retry.
				NLog.d(KTag, "LGCoreLiteListener.onRetryLogin() called");				
			}

			/**
			 * This method is called when LGCoreLiteAPI.login() is called.
			 * @param state LGLoginState
			 * @param data LGLoginData
			 * @param error LGErrorResponse
			 */
			@Override
			public void onLoginResult(LGLoginState state, final LGLoginData data, final LGErrorResponse error) {
				NLog.d(KTag, "LGCoreLiteListener.onLoginResult() called");
				// error is read before data is checked, so every callback needs a non-null error.
				// This msg goes into each observer report in this callback.
				final String msg = error.msg();
				
				if (data != null) {
					NLog.i(KTag, "statusCode : " + state.getCode() + "("+state+"), data:" + data.toString());
					NLog.i(KTag, "err.code   : " + error.code() + ", err.msg:" + error.msg());

					// The static field is set only when createInstance returns, so a callback that
					// arrives while it is null is reported as KErrGeneral.
					if (mLGCoreLiteAPI == null) {
						NLog.e(KTag, "lgCoreLiteAPI is null");		
						aObserver.onAuthenticate(TError.KErrGeneral, msg, null );
						return;
					}
					
					// LINEにより、キャンセルされた場合
					if (state.getCode() == LGLoginState.CANCEL.getCode()) {
						// Cancel is checked before fail. Both return before isAuthValid, so
						// neither reports a token.
						NLog.e(KTag, "login line canceled");						
						aObserver.onAuthenticate(TError.KErrCancel, msg, null );
						return;
					}
					// LINEにより、エラーの場合
					if (state.getCode() == LGLoginState.FAIL.getCode()) {
						NLog.e(KTag, "login line failed");						
						aObserver.onAuthenticate(TError.KErrGeneral, msg, null );
						return;
					}

					//	LINE正常ログイン処理が終わったら、UniSocialに対してisAuthValid()を実行する
					NLog.e(KTag, "login line success");
					// A state that is neither cancel nor fail is still not final. The token from
					// data is reported only when isAuthValid completes with status NONE. Any other
					// status gives KErrAccessDenied.
					mLGCoreLiteAPI.isAuthValid(new LGCoreLiteSocialGraphListener() {
						
						// The other listener methods are empty; only onIsAuthValidAsyncComplete
						// moves this flow forward.
						@Override
						public void onSendMessageAsyncComplete(int arg0, String arg1) {}				
						@Override
						public void onIsAuthValidAsyncComplete(final int status, String statusMessage, final boolean result) {
							NLog.e(KTag, "onIsAuthValidAsyncComplete() called");
							if (status == LGCoreLiteError.NONE.getCode()) {
								// LINE獲得処理完了(success)
								aObserver.onAuthenticate(TError.KErrNone, msg, data.accessToken() );
							} else {
								// LINE獲得処理失敗
								aObserver.onAuthenticate(TError.KErrAccessDenied, msg, null );
							}											
						}
						
						@Override
						public void onGetProfilesAsyncComplete(int arg0, String arg1, Users arg2) {}
						@Override
						public void onGetMyProfileAsyncComplete(int arg0, String arg1, Profile arg2) {}
						@Override
						public void onGetMyNonGameFriendsAsyncComplete(int arg0, String arg1, Users arg2) {}
						@Override
						public void onGetMyGameFriendsAsyncComplete(int arg0, String arg1, Users arg2) {}
						@Override
						public void onGetMyFriendsAsyncComplete(int arg0, String arg1, Users arg2) {}
					});
				}else{
					// A null data is reported as KErrGeneral whatever the state is.
					NLog.e(KTag, "data is null" );
					aObserver.onAuthenticate(TError.KErrGeneral, error.msg(), null );
				}
			}
		});		
				
		// init must follow createInstance and come before login. Any state other than SUCCESS
		// reports KErrUnknown with a null message, and login is never started.
		lgInitState = mLGCoreLiteAPI.init();
		if (lgInitState.equals(LGInitState.SUCCESS)) {
			NLog.d(KTag, "LGCoreLite Init Success");
			mLGCoreLiteAPI.login(aActivity);
		}else{
			NLog.d(KTag, "LGCoreLite Init Fail");
			aObserver.onAuthenticate(TError.KErrUnknown, null, null );
		}
	}
	
	
	/**
	 * <p>Call isAuthValid</p>
	 *
	 * @param aObserver - Line session observer
	 */
	public static void isAuthValid(final ILineSessionObserver aObserver) {
		// Without a prior Login there is no API, so the observer gets KErrUnknown at once and no
		// request is made.
		if ( mLGCoreLiteAPI == null ){
			aObserver.onAuthenticate(TError.KErrUnknown, null, null );
			return;
		}
		
		// Uses the API from the most recent Login, since each Login replaces the static field.
		mLGCoreLiteAPI.isAuthValid(new LGCoreLiteSocialGraphListener() {
			
			@Override
			public void onSendMessageAsyncComplete(int arg0, String arg1) {}				
			@Override
			public void onIsAuthValidAsyncComplete(final int status, String statusMessage, final boolean isValid) {
				NLog.e(KTag, "onIsAuthValidAsyncComplete() called");
				// Worked cases: status NONE with isValid true gives KErrNone; status NONE with
				// isValid false gives KErrAccessDenied; any other status also gives
				// KErrAccessDenied. The token is always null here, because this path only checks
				// validity.
				if (status == LGCoreLiteError.NONE.getCode()) {
					if ( isValid ){
						// LINE獲得処理完了(success)
						aObserver.onAuthenticate(TError.KErrNone, statusMessage, null );
					}else{
						// LINE獲得処理失敗
						aObserver.onAuthenticate(TError.KErrAccessDenied, statusMessage, null );
					}
				} else {
					// LINE獲得処理失敗
					aObserver.onAuthenticate(TError.KErrAccessDenied, statusMessage, null );
				}											
			}
			
			@Override
			public void onGetProfilesAsyncComplete(int arg0, String arg1, Users arg2) {}
			@Override
			public void onGetMyProfileAsyncComplete(int arg0, String arg1, Profile arg2) {}
			@Override
			public void onGetMyNonGameFriendsAsyncComplete(int arg0, String arg1, Users arg2) {}
			@Override
			public void onGetMyGameFriendsAsyncComplete(int arg0, String arg1, Users arg2) {}
			@Override
			public void onGetMyFriendsAsyncComplete(int arg0, String arg1, Users arg2) {}
		});
	}
}
