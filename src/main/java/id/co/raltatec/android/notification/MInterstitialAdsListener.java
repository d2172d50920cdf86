/*
 * Callback contract for interstitial outcomes, keyed by placement name.
 */
package id.co.raltatec.android.notification;

public interface MInterstitialAdsListener {
	public void onOpened(String placement);
	public void onClosed(String placement);
	public void onFailed(String placement, String errMsg);
}
