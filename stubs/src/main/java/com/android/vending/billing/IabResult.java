// Stand-in for the Play Billing v3 in-app helper (IabResult of the IabHelper sources apps copy into
// com.android.vending.billing): the response code and message of one billing operation.
package com.android.vending.billing;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int aResponse, String aMessage) {
		mResponse = aResponse;
		mMessage = aMessage + " (response: " + aResponse + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
