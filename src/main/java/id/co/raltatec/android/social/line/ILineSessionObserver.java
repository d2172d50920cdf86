package id.co.raltatec.android.social.line;

import id.co.raltatec.android.common.TError;

/**
 * Receives the outcome of a LINE login or session check (NLineFreeUtils, NLineUtils).
 */
public interface ILineSessionObserver {
	/**
	 * @param aError KErrNone on success; KErrCancel, KErrGeneral, KErrAccessDenied or KErrUnknown
	 *        otherwise
	 * @param aMessage the SDK's message, may be null or ""
	 * @param aAccessToken the LINE access token, null unless a login succeeded
	 */
	public void onAuthenticate(TError aError, String aMessage, String aAccessToken);
}
