package id.co.raltatec.android.social.gplus;

import id.co.raltatec.android.common.TError;

/**
 * Receives the Google access token of a login started through NGpUtils.
 */
public interface IGpObserver {
	public void onAuthenticate(TError aError, String aAccessToken);
}
