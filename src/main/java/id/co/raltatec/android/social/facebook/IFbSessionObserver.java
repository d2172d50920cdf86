package id.co.raltatec.android.social.facebook;

import id.co.raltatec.android.common.TError;

/**
 * Receives the outcome of a Facebook or AccountKit login started through NFbUtils.
 */
public interface IFbSessionObserver {
	/**
	 * @param aError KErrNone, KErrCancel or KErrGeneral
	 * @param aAccessToken the Facebook access token (AccountKit: the authorization code, or the
	 *        token of a returning user); null unless aError is KErrNone
	 */
	public void onAuthenticate(TError aError, String aAccessToken);
}
