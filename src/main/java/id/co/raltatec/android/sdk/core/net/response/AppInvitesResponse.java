/*
 * Maps the four string fields of the invite init answer onto getters. Anything else comes from
 * MgBaseResponse. A key missing from the JSON leaves its field, and so its getter's result, null.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /member/invite/init: what the app invite dialog shows.
 */
public class AppInvitesResponse extends MgBaseResponse {

	@SerializedName("promotion_message")
	private String mPromotionMessage;

	@SerializedName("app_link_url")
	private String mAppLinkUrl;

	@SerializedName("preview_image_url")
	private String mPreviewImageUrl;

	@SerializedName("promo_code")
	private String mPromoCode;

	public String getPromotionMessage() {
		return mPromotionMessage;
	}

	public String getAppLinkUrl() {
		return mAppLinkUrl;
	}

	public String getPreviewImageUrl() {
		return mPreviewImageUrl;
	}

	public String getPromoCode() {
		return mPromoCode;
	}
}
