// Stand-in for the Play Billing v3 in-app helper (IabHelper of the sources apps copy into
// com.android.vending.billing). Google Play billing is not rebuilt: there is no Play Store on this host,
// so the purchase flow answers UNPAID (the user cancels). Purchases and consumes are kept in memory
// (the owned, unconsumed purchases of this process) and every call is written to logcat. Results are
// posted to the main looper, as the helper's async calls deliver them on the UI thread.
//
// The one exception: a test (code under src/test only) may set sTestPayment. While it is set the
// purchase flow pays with the purchase that the test's code makes for the sku and developer payload.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
	private static final String KTag = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	public static final String ITEM_TYPE_INAPP = "inapp";

	/** A paid answer, made by test code alone. */
	public interface TestPayment {
		Purchase pay(Activity aActivity, String aItemType, String aSku, String aDeveloperPayload) throws Exception;
	}

	/** Set only by tests (src/test): non-null makes the purchase flow pay with the purchase it makes. */
	public static volatile TestPayment sTestPayment = null;

	/** Owned, unconsumed purchases of this process, by sku. */
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();


	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult aResult);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult aResult, Inventory aInventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult aResult, Purchase aPurchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase aPurchase, IabResult aResult);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSetupDone = false;
	private boolean mDisposed = false;

	public IabHelper(Context aContext, String aBase64PublicKey) {
		mContext = aContext.getApplicationContext();
		mSignatureBase64 = aBase64PublicKey;
		Log.d(KTag, "IabHelper created, key " + (aBase64PublicKey == null ? "null" : "set"));
	}

	private void post(Runnable aRunnable) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed) aRunnable.run();
			}
		});
	}

	public void startSetup(final OnIabSetupFinishedListener aListener) {
		Log.d(KTag, "startSetup");
		mSetupDone = true;
		post(new Runnable() {
			@Override
			public void run() {
				aListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener aListener) {
		checkSetupDone("queryInventory");
		final Inventory inv;
		synchronized (sOwned) {
			inv = new Inventory(sOwned);
		}
		Log.d(KTag, "queryInventory: " + sOwned.size() + " owned");
		post(new Runnable() {
			@Override
			public void run() {
				aListener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity aActivity, String aSku, int aRequestCode,
			final OnIabPurchaseFinishedListener aListener, String aExtraData) {
		checkSetupDone("launchPurchaseFlow");
		Log.d(KTag, "launchPurchaseFlow sku=" + aSku + " request=" + aRequestCode + " payload=" + aExtraData);
		IabResult result;
		Purchase purchase = null;
		TestPayment payment = sTestPayment;
		synchronized (sOwned) {
			if (sOwned.containsKey(aSku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item");
			}
			else if (payment == null) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			}
			else {
				try {
					purchase = payment.pay(aActivity, ITEM_TYPE_INAPP, aSku, aExtraData);
					sOwned.put(aSku, purchase);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
				catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to make purchase: " + e);
				}
			}
		}
		Log.d(KTag, "purchase flow answer: " + result);
		final IabResult fResult = result;
		final Purchase fPurchase = purchase;
		post(new Runnable() {
			@Override
			public void run() {
				aListener.onIabPurchaseFinished(fResult, fPurchase);
			}
		});
	}

	/** No Play purchase screen is ever started on this host, so no activity result is the helper's. */
	public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		return false;
	}

	public void consumeAsync(final Purchase aPurchase, final OnConsumeFinishedListener aListener) {
		checkSetupDone("consume");
		IabResult result;
		synchronized (sOwned) {
			Purchase owned = (aPurchase == null) ? null : sOwned.get(aPurchase.getSku());
			if (owned != null && owned.getToken().equals(aPurchase.getToken())) {
				sOwned.remove(aPurchase.getSku());
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + aPurchase.getSku());
			}
			else {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + (aPurchase == null ? null : aPurchase.getSku()));
			}
		}
		Log.d(KTag, "consume: " + result);
		final IabResult fResult = result;
		post(new Runnable() {
			@Override
			public void run() {
				aListener.onConsumeFinished(aPurchase, fResult);
			}
		});
	}

	public void dispose() {
		Log.d(KTag, "dispose");
		mSetupDone = false;
		mDisposed = true;
	}

	private void checkSetupDone(String aOperation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + aOperation);
		}
	}
}
