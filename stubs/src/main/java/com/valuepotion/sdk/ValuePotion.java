// Stand-in for the ValuePotion SDK (com.valuepotion.sdk.ValuePotion): analytics calls (sessions,
// events, purchases) are kept in memory and logcat. setInterstitialPlacement opens the placement's
// interstitial: once init has been given a client id and secret key and the placement is named,
// the listener hears onCachedInterstitial and onReadyToOpenInterstitial, VPInterstitialActivity
// shows the ad, and closing it gives onClosedInterstitial; otherwise onFailedToOpenInterstitial.
package com.valuepotion.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One shared instance is used; init only stores the ids, and isInitialized needs both to be
 * non-empty. setInterstitialPlacement posts its work to the main looper, so the callbacks and the
 * activity start run later on the UI thread, using whatever listener is set at that time.
 */
public class ValuePotion {
    private static final String TAG = "ValuePotion";
    private static ValuePotion sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mTracked = Collections.synchronizedList(new ArrayList<String>());
    private String mClientId;
    private String mSecretKey;
    private ValuePotionListener mListener;

    private ValuePotion() {
    }

    public interface ValuePotionListener {
        void onCachedInterstitial(ValuePotion vp, String placement);

        void onReadyToOpenInterstitial(ValuePotion vp, String placement);

        void onFailedToOpenInterstitial(ValuePotion vp, String placement, String errorMessage);

        void onClosedInterstitial(ValuePotion vp, String placement);

        void onRequestedOpen(ValuePotion vp, String placement, String url);

        void onCompleteConversion(ValuePotion vp, String placement);

        void onRequestedPurchase(ValuePotion vp, String placement, VPPurchase purchase);

        void onRequestedReward(ValuePotion vp, String placement, ArrayList<VPReward> rewards);

        void onFailedToCacheInterstitial(ValuePotion vp, String placement, String errorMessage);
    }

    public static synchronized ValuePotion getInstance() {
        if (sInstance == null) {
            sInstance = new ValuePotion();
        }
        return sInstance;
    }

    public static void init(Activity aActivity, String aClientId, String aSecretKey) {
        ValuePotion vp = getInstance();
        vp.mClientId = aClientId;
        vp.mSecretKey = aSecretKey;
        vp.track("init " + aActivity.getPackageName() + " client " + aClientId);
    }

    private boolean isInitialized() {
        return mClientId != null && !mClientId.isEmpty() && mSecretKey != null && !mSecretKey.isEmpty();
    }

    public void setListener(ValuePotionListener aListener) {
        mListener = aListener;
    }

    public void onStart(Activity aActivity) {
        track("session start " + aActivity.getLocalClassName());
    }

    public void onStop(Activity aActivity) {
        track("session stop " + aActivity.getLocalClassName());
    }

    public void onNewIntent(Activity aActivity, Intent aIntent) {
        track("new intent " + aIntent);
    }

    public void trackEvent(String aEvent) {
        track("event " + aEvent);
    }

    public void trackEvent(String aEvent, double aValue) {
        track("event " + aEvent + " value " + aValue);
    }

    public void trackPurchaseEvent(String aEvent, double aRevenue, String aCurrency, String aProductId,
                                   String aProductType) {
        track("purchase " + aEvent + " " + aRevenue + " " + aCurrency + " " + aProductId + " " + aProductType);
    }

    private void track(String aWhat) {
        mTracked.add(aWhat);
        Log.d(TAG, aWhat);
    }

    public void setInterstitialPlacement(final Activity aActivity, final String aPlacement) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ValuePotionListener listener = mListener;
                // The message is chosen after this check: with init done but a null or empty
                // placement it is "No placement given"; otherwise it is the not-initialized
                // message.
                if (!isInitialized() || aPlacement == null || aPlacement.isEmpty()) {
                    if (listener != null) {
                        listener.onFailedToOpenInterstitial(ValuePotion.this, aPlacement,
                                isInitialized() ? "No placement given" : "ValuePotion is not initialized");
                    }
                    return;
                }
                track("interstitial " + aPlacement);
                if (listener != null) {
                    listener.onCachedInterstitial(ValuePotion.this, aPlacement);
                    listener.onReadyToOpenInterstitial(ValuePotion.this, aPlacement);
                }
                aActivity.startActivity(new Intent(aActivity, VPInterstitialActivity.class)
                        .putExtra(VPInterstitialActivity.EXTRA_PLACEMENT, aPlacement));
            }
        });
    }

    void onInterstitialClosed(String aPlacement) {
        track("interstitial closed " + aPlacement);
        if (mListener != null) {
            mListener.onClosedInterstitial(this, aPlacement);
        }
    }
}
