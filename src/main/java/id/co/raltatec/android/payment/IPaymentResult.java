package id.co.raltatec.android.payment;

import id.co.raltatec.android.common.TError;

/**
 * Implemented by the activity a payment executor runs in. The executor reports here how a
 * transaction ended: KErrNone success, KErrAbort cancelled by the user, anything else failed with
 * aMessage.
 */
public interface IPaymentResult {
	void onTransactionComplete(TError aError, String aMessage);
}
