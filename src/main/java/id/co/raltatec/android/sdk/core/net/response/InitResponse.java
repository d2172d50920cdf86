/*
 * Holds the settings a server sends at start-up: logo URLs, game and platform names, a key, domain
 * and API address, a top-up page URL, an account prefix, support contacts and reward types. Gson
 * fills each private field from the JSON key named in its @SerializedName, and the status fields
 * come from MgBaseResponse. Every field here is a plain String, so a key the server omits leaves
 * its field null.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * The getters and setters only read and write the fields, with no check, trim or default, so
 * callers must handle null for any omitted key.
 */
public class InitResponse extends MgBaseResponse{
		
	@SerializedName("url_logo")
	private String mUrlLogo;
	
	@SerializedName("url_logo_small")
	private String mUrlLogoSmall;
	
	@SerializedName("game_name")
	private String mGameName;
	
	@SerializedName("platform_name")
	private String mPlatformName;
	
	@SerializedName("key")
	private String mKey;		
	
	@SerializedName("domain")
	private String mDomainName;
	
	/**
	 * The JSON key is api, not the field name; renaming the field is harmless, but changing the
	 * annotation value stops Gson from filling it.
	 */
	@SerializedName("api")
	private String mApiAddress;
	
	@SerializedName("url_topup")
	private String mTopupPageUrl;
	
	@SerializedName("account_prefix")
	private String mAccountPrefix;	
	
	@SerializedName("sup_chat_id")
	private String mSupportChatId;
	
	@SerializedName("sup_email_address")
	private String mSupportEmailAddress;
	
	@SerializedName("sup_phone_number")
	private String mSupportPhoneNumber;	
	
	/**
	 * reward_types is kept as one string exactly as received; no splitting or parsing happens in
	 * this class.
	 */
	@SerializedName("reward_types")
	private String mRewardTypes;
	
	
	public String getUrlLogo() {
		return mUrlLogo;
	}

	public void setUrlLogo(String aUrlLogo) {
		this.mUrlLogo = aUrlLogo;
	}		

	public String getUrlLogoSmall() {
		return mUrlLogoSmall;
	}

	public void setUrlLogoSmall(String aUrlLogoSmall) {
		this.mUrlLogoSmall = aUrlLogoSmall;
	}

	public String getGameName() {
		return mGameName;
	}

	public void setGameName(String aGameName) {
		this.mGameName = aGameName;
	}

	public String getPlatformName() {
		return mPlatformName;
	}

	public void setPlatformName(String aPlatformName) {
		this.mPlatformName = aPlatformName;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String aKey) {
		this.mKey = aKey;
	}
	
	public String getDomainName() {
		return mDomainName;
	}

	public void setDomainName(String aDomainName) {
		this.mDomainName = aDomainName;
	}		

	public String getApiAddress() {
		return mApiAddress;
	}

	public void setApiAddress(String aApiAddress) {
		this.mApiAddress = aApiAddress;
	}		

	public String getTopupPageUrl() {
		return mTopupPageUrl;
	}

	public void setTopupPageUrl(String aTopupPageUrl){
		this.mTopupPageUrl = aTopupPageUrl;
	}	

	public String getAccountPrefix() {
		return mAccountPrefix;
	}

	public void setAccountPrefix(String aAccountPrefix) {
		this.mAccountPrefix = aAccountPrefix;
	}			

	public String getSupportChatId() {
		return mSupportChatId;
	}

	public void setSupportChatId(String aSupportChatId) {
		this.mSupportChatId = aSupportChatId;
	}		

	public String getSupportEmailAddress() {
		return mSupportEmailAddress;
	}

	public void setSupportEmailAddress(String aSupportEmailAddress) {
		this.mSupportEmailAddress = aSupportEmailAddress;
	}			

	public String getSupportPhoneNumber() {
		return mSupportPhoneNumber;
	}

	public void setSupportPhoneNumber(String aSupportPhoneNumber) {
		this.mSupportPhoneNumber = aSupportPhoneNumber;
	}		

	public String getRewardTypes() {
		return mRewardTypes;
	}
	
	public void setRewardTypes(String aRewardTypes) {
		this.mRewardTypes = aRewardTypes;
	}	
}
