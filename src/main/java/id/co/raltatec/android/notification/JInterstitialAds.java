/*
 * Wraps the ValuePotion SDK in a process-wide singleton that opens interstitial ads on an activity
 * and reports their outcome. The first getInstance call reads credentials from
 * JNotificationConfig, initializes the SDK only when both are non-empty, and registers itself as
 * the SDK listener. openInterstitial requests a placement. The ready, failed and closed callbacks
 * reach the one MInterstitialAdsListener given to setListener, and the other callbacks do nothing.
 */
package id.co.raltatec.android.notification;

import android.app.Activity;

import com.valuepotion.sdk.VPPurchase;
import com.valuepotion.sdk.VPReward;
import com.valuepotion.sdk.ValuePotion;

import id.co.raltatec.android.common.NLog;

import java.util.ArrayList;

public class JInterstitialAds implements ValuePotion.ValuePotionListener {
	private static final String TAG = "JInterstitialAds"; 
	private static JInterstitialAds mInstance;
	private Activity mActivity;
	
	private MInterstitialAdsListener mListener;
	
	private JInterstitialAds(Activity aActivity) {
		mActivity = aActivity;

		String clientId, secretKey;
		clientId = secretKey = null;

		// A missing or empty setting makes the config constructor throw IllegalArgumentException.
		// It is logged here, so both values stay null and the init branch below is skipped.
		try {
			clientId = JNotificationConfig.getInstance(mActivity).getClientId();
			secretKey = JNotificationConfig.getInstance(mActivity).getSecretKey();
		} catch (IllegalArgumentException e) {
			NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
		}

		if (clientId == null || clientId.isEmpty() ||
				secretKey == null || secretKey.isEmpty()) {

			NLog.e(TAG, "The ValuePotion initialization settings is null or missing.");

		} else {
			ValuePotion.init(mActivity, clientId, secretKey);

			NLog.d(TAG, "ValuePotion initialization successful");
		}
		
		// The listener is registered whether or not init ran above.
		ValuePotion.getInstance().setListener(this);
	}
	
	public static JInterstitialAds getInstance(Activity aActivity) {
		if (mInstance == null) {
			mInstance = new JInterstitialAds(aActivity);
		}

		// Rebinding to the latest activity means openInterstitial targets the activity most
		// recently passed in, while the constructor setup runs only once.
		if(mInstance.mActivity != aActivity)
			mInstance.mActivity = aActivity;

		return mInstance;
	}

	public void openInterstitial(String aPlacement) {
		NLog.d(TAG, String.format("Set Interstitial Ads for placement: %s", aPlacement));
		ValuePotion.getInstance().setInterstitialPlacement(mActivity, aPlacement);
	}
	
	/**
	 * Only one listener is held, and each call replaces the previous one. The instance is returned
	 * for chaining.
	 */
	public JInterstitialAds setListener(MInterstitialAdsListener aListener) {
		mInstance.mListener = aListener;
		return mInstance;
	}

	@Override
	public void onCachedInterstitial(ValuePotion vp, String aPlacement) {
	}
	
	@Override
	public void onReadyToOpenInterstitial(ValuePotion vp, String aPlacement) {
		// Readiness to open is reported as onOpened. With no listener set, these callbacks are
		// dropped.
		if (mInstance.mListener != null) {
			mInstance.mListener.onOpened(aPlacement);
		}
	}

	@Override
	public void onFailedToOpenInterstitial(ValuePotion vp, String aPlacement, String errMsg) {
		if (mInstance.mListener != null) {
			mInstance.mListener.onFailed(aPlacement, errMsg);
		}
	}

	@Override
	public void onClosedInterstitial(ValuePotion vp, String aPlacement) {
		if (mInstance.mListener != null) {
			mInstance.mListener.onClosed(aPlacement);
		}
	}
	
	@Override
	public void onRequestedOpen(ValuePotion vp, String placement, String url) {
	}

	@Override
	public void onCompleteConversion(ValuePotion vp, String aPlacement) {
	}
	
	@Override
	public void onRequestedPurchase(ValuePotion vp, String placement, VPPurchase purchase) {
	}

	@Override
	public void onRequestedReward(ValuePotion vp, String placement, ArrayList<VPReward> reward) {
	}

	@Override
	public void onFailedToCacheInterstitial(ValuePotion vp, String aPlacement, String error) {
	}	
}
