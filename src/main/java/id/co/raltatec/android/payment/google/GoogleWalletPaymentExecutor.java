package id.co.raltatec.android.payment.google;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.payment.IPaymentResult;

/**
 * Implementation of billing using Google Play (in-app billing v3 helper).
 * 
 * execute() sets the helper up, looks for an owned unconsumed purchase of the sku, and otherwise
 * starts the purchase flow with the developer payload. Each step is reported to the listener with
 * its IGoogleWalletPaymentListener.EGwState* value. A purchase the user cancels is also reported to
 * the activity when it is an IPaymentResult.
 */
public class GoogleWalletPaymentExecutor {
	private static final String KTag = "GoogleWalletPaymentExecutor";
	/**
	 * Identifies this executor's activity results. It must differ from other request codes the
	 * host activity uses.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 10001;
	private static GoogleWalletPaymentExecutor mInstance;
	private Activity mActivity;
	private String mBase64LicenseKey;
	protected IGoogleWalletPaymentListener mListener;
	private String mTargetSku;
	private String mDevPayload;
	private IabHelper mHelper;

	private GoogleWalletPaymentExecutor() {
	}

	/**
	 * Returns the shared executor, now bound to the given activity, key, sku, payload and listener.
	 */
	public static GoogleWalletPaymentExecutor getInstance(Activity aActivity, String aBase64LicenseKey,
			String aSku, String aDevPayload, IGoogleWalletPaymentListener aListener) {
		if (mInstance == null) {
			mInstance = new GoogleWalletPaymentExecutor();
		}
		mInstance.mActivity = aActivity;
		mInstance.mBase64LicenseKey = aBase64LicenseKey;
		mInstance.mTargetSku = aSku;
		mInstance.mDevPayload = aDevPayload;
		mInstance.mListener = aListener;
		return mInstance;
	}

	/**
	 * Buys the sku with the developer payload.
	 */
	public void execute() {
		NLog.d(KTag, "execute() - SKU: " + mTargetSku);
		disposeHelper();
		mHelper = new IabHelper(mActivity, mBase64LicenseKey);
		final IabHelper helper = mHelper;
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult aResult) {
				NLog.d(KTag, "Setup finished: " + aResult);
				if (aResult.isFailure()) {
					notifyState(IGoogleWalletPaymentListener.EGwStateSetup, TError.KErrNotReady, null);
					notifyState(IGoogleWalletPaymentListener.EGwStatePurchaseComplete, TError.KErrGeneral, null);
					return;
				}
				notifyState(IGoogleWalletPaymentListener.EGwStateSetup, TError.KErrNone, null);
				helper.queryInventoryAsync(mInventoryListener);
			}
		});
	}

	private IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult aResult, Inventory aInventory) {
			NLog.d(KTag, "Query inventory finished: " + aResult);
			if (mHelper == null) return;

			if (aResult.isFailure()) {
				notifyState(IGoogleWalletPaymentListener.EGwStateQueryInventory, TError.KErrGeneral, null);
				notifyState(IGoogleWalletPaymentListener.EGwStatePurchaseComplete, TError.KErrGeneral, null);
				return;
			}
			notifyState(IGoogleWalletPaymentListener.EGwStateQueryInventory, TError.KErrNone, null);

			// An owned purchase not yet consumed must be confirmed and consumed before the sku can
			// be bought again.
			Purchase owned = aInventory.getPurchase(mTargetSku);
			if (owned != null) {
				notifyState(IGoogleWalletPaymentListener.EGwStatePurchaseAvailable, TError.KErrNone, owned);
				notifyState(IGoogleWalletPaymentListener.EGwStatePurchaseComplete, TError.KErrAlreadyExists, owned);
				return;
			}

			mHelper.launchPurchaseFlow(mActivity, mTargetSku, ACTIVITY_REQUEST_CODE, mPurchaseListener, mDevPayload);
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult aResult, Purchase aPurchase) {
			NLog.d(KTag, "Purchase finished: " + aResult + ", purchase: " + aPurchase);
			if (mHelper == null) return;

			if (aResult.isSuccess()) {
				notifyState(IGoogleWalletPaymentListener.EGwStatePurchaseComplete, TError.KErrNone, aPurchase);
			}
			else if (aResult.getResponse() == IabHelper.IABHELPER_USER_CANCELLED
					|| aResult.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
				notifyState(IGoogleWalletPaymentListener.EGwStatePurchaseComplete, TError.KErrAbort, null);
				if (mActivity instanceof IPaymentResult) {
					((IPaymentResult) mActivity).onTransactionComplete(TError.KErrAbort, aResult.getMessage());
				}
			}
			else {
				notifyState(IGoogleWalletPaymentListener.EGwStatePurchaseComplete, TError.KErrGeneral, null);
			}
		}
	};

	/**
	 * @return true if the result belongs to this executor's purchase flow.
	 */
	public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		if (mHelper == null) {
			return false;
		}
		return mHelper.handleActivityResult(aRequestCode, aResultCode, aData);
	}

	/**
	 * Consumes a purchase the platform has just credited. Ends in EGwStateConsume.
	 */
	public void consumePurchase(Purchase aPurchase) {
		consume(aPurchase, TError.KErrNone);
	}

	/**
	 * Consumes a purchase the platform had already credited before. Ends in EGwStateConsume with
	 * KErrAlreadyExists.
	 */
	public void consumePendingPurchase(Purchase aPurchase) {
		consume(aPurchase, TError.KErrAlreadyExists);
	}

	private void consume(final Purchase aPurchase, final TError aSuccessError) {
		NLog.d(KTag, "consume() - " + aPurchase);
		if (mHelper == null) {
			notifyState(IGoogleWalletPaymentListener.EGwStateConsume, TError.KErrNotReady, aPurchase);
			return;
		}
		mHelper.consumeAsync(aPurchase, new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase aConsumed, IabResult aResult) {
				NLog.d(KTag, "Consume finished: " + aResult);
				notifyState(IGoogleWalletPaymentListener.EGwStateConsume,
						aResult.isSuccess() ? aSuccessError : TError.KErrGeneral, aConsumed);
			}
		});
	}

	private void notifyState(byte aState, TError aError, Purchase aPurchase) {
		if (mListener == null) {
			return;
		}
		boolean accepted = mListener.onPaymentState(this, aState, aError, aPurchase);
		NLog.d(KTag, "state " + aState + " err " + aError + " accepted: " + accepted);
	}

	private void disposeHelper() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Stops the helper and drops the shared executor.
	 */
	public void dispose() {
		NLog.d(KTag, "dispose()");
		disposeHelper();
		mListener = null;
		mActivity = null;
		if (mInstance == this) {
			mInstance = null;
		}
	}
}
