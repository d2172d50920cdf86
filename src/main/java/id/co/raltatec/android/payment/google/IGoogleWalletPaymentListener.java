package id.co.raltatec.android.payment.google;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

/**
 * Receives each step of a Google Play payment run by GoogleWalletPaymentExecutor.
 */
public interface IGoogleWalletPaymentListener {
	/**
	 * Distinct byte values 0 to 4, so a new state needs an unused value.
	 */
	public static final byte EGwStateSetup = 0;
	public static final byte EGwStateQueryInventory = 1;
	/** KErrNone with the new purchase, KErrAlreadyExists with an owned unconsumed one, else failed. */
	public static final byte EGwStatePurchaseComplete = 2;
	public static final byte EGwStateConsume = 3;
	/** An owned, unconsumed purchase of the sku was found. */
	public static final byte EGwStatePurchaseAvailable = 4;

	/**
	 * @return false when the listener rejects the purchase, true otherwise.
	 */
	boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState, TError aError, Purchase aPurchase);
}
