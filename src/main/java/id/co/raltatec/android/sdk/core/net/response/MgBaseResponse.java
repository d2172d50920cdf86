/*
 * Carries the status part that each reply class here extends: an error number, an additional error
 * code and a message, filled by Gson from error, additional_error_code and message.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class MgBaseResponse {
	
	/**
	 * Both int fields stay 0 when their key is missing from the JSON.
	 */
	@SerializedName("error")
	private int mError;
	
	@SerializedName("additional_error_code")
	private int mErrorCode;
	
	@SerializedName("message")
	private String mMessage;
	
	public void setError(int aError) {
		this.mError = aError;
	}
	
	/**
	 * The String overloads parse with Integer.valueOf, so "3" stores 3 while null or non-numeric
	 * text throws NumberFormatException.
	 */
	public void setError(String aError) {
		this.mError = Integer.valueOf(aError);
	}
	
	public int getError() {
		return this.mError;
	}
	
	public void setErrorCode(int aErrorCode) {
		this.mErrorCode = aErrorCode;
	}
	
	public void setErrorCode(String aErrorCode) {
		this.mErrorCode = Integer.valueOf(aErrorCode);
	}
	
	public int getErrorCode() {
		return this.mErrorCode;
	}
	
	public void setMessage(String aMessage) {
		this.mMessage = aMessage;
	}
	
	public String getMessage() {
		return this.mMessage;
	}
}
