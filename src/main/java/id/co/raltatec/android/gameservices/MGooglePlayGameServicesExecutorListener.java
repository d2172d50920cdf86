package id.co.raltatec.android.gameservices;

import id.co.raltatec.android.common.TError;

/**
 * Receives the sign-in and sign-out results of GooglePlayGameServicesExecutor.
 */
public interface MGooglePlayGameServicesExecutorListener {
	/**
	 * @param aError KErrNone when connected, KErrGeneral when the sign-in resolution failed
	 * @param aRequestCode the action that started the sign-in: RC_SIGN_IN (9001),
	 *        RC_DISPLAY_ACHIEVEMENTS (9002) or RC_DISPLAY_LEADERBOARDS (9003)
	 * @param aMessage "" on success, otherwise a text to show
	 */
	public void onSignedIn(TError aError, int aRequestCode, String aMessage);

	public void onSignedOut(TError aError);
}
