/*
 * Declares the state of an Amazon billing flow: a singleton slot, the hosting activity, a
 * listener, and the target SKU, developer payload and receipt, behind a private constructor.
 */
package id.co.raltatec.android.sdk.payment;

import android.app.Activity;

/**
 * Implementation of billing using Amazon.
 */
public class AmazonPaymentExecutor {
	private static final String KTag = "AmazonPaymentExecutor";
	public static final int ACTIVITY_REQUEST_CODE = 10002;	
	private static AmazonPaymentExecutor mInstance;
	private Activity mActivity;
	protected IAmazonPaymentListener mListener;
	private String mTargetSku;
	private String mDevPayload;
	private String mReceipt;
	
	private AmazonPaymentExecutor() {
	}	 

}
