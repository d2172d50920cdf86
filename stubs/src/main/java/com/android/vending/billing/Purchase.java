// Stand-in for the Play Billing v3 in-app helper (Purchase of the IabHelper sources apps copy into
// com.android.vending.billing): one in-app purchase, read from the purchase JSON Play returns and
// carrying the signature Play made over that JSON.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String aItemType, String aJsonPurchaseInfo, String aSignature) throws JSONException {
		mItemType = aItemType;
		mOriginalJson = aJsonPurchaseInfo;
		mSignature = aSignature;
		JSONObject o = new JSONObject(aJsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
