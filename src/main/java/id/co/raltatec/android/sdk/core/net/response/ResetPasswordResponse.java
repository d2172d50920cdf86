/*
 * Reads the one "url" field of the forgot password answer, null when absent.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /member/forgotpassword.
 */
public class ResetPasswordResponse extends MgBaseResponse {

	@SerializedName("url")
	private String mUrl;

	public String getUrl() {
		return mUrl;
	}
}
