package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.STransaction;

/**
 * Answer of /billing/topup/express: the transaction the purchase was credited to.
 */
public class TopupExpressResponse extends MgBaseResponse {

	@SerializedName("result")
	private STransaction mResult;

	public STransaction getResult() {
		return mResult;
	}
}
