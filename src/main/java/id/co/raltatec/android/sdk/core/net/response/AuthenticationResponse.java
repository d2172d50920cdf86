package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Answer of the login requests (/member, /member/auth, /member/facebook, ...): the member.
 */
public class AuthenticationResponse extends MgBaseResponse {

	@SerializedName("member")
	private SMember mMember;

	public SMember getMember() {
		return mMember;
	}
}
