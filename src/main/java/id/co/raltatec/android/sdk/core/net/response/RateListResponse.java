/*
 * Exposes the "rates" array of the billing rates answer as a list of denominations, null when the
 * key is absent.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.List;

/**
 * Answer of /billing/rates: the denominations of a channel.
 */
public class RateListResponse extends MgBaseResponse {

	@SerializedName("rates")
	private List<STopUpDenomination> mRates;

	public List<STopUpDenomination> getRates() {
		return mRates;
	}
}
