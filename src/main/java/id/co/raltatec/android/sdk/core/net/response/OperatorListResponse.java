package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SOperator;

import java.util.List;

/**
 * Answer of /cashout/operators: the operators serving the phone number.
 */
public class OperatorListResponse extends MgBaseResponse {

	@SerializedName("operators")
	private List<SOperator> mOperatorList;

	public List<SOperator> getOperatorList() {
		return mOperatorList;
	}
}
