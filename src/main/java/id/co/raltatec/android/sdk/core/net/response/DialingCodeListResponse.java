package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of /cashout/countrycodes. Gson fills the list as an ArrayList.
 */
public class DialingCodeListResponse extends MgBaseResponse {

	@SerializedName("dialing_codes")
	private List<String> mDialingCodeList;

	public List<String> getDialingCodeList() {
		return mDialingCodeList;
	}
}
