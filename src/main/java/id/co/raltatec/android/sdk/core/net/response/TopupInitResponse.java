/*
 * Describes how to open a top-up: a transaction id plus a url value that may be a plain string or
 * an object holding url and a post map. getUrl and getPostData both read that one JsonElement, and
 * getFormUrlEncodedPostData turns the post map into a form body.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TopupInitResponse extends MgBaseResponse {

	@SerializedName("txn_id")
	private String mTxnId;
	
	@SerializedName("url")
	private JsonElement mUrlObject;
	
	public void setTxnId(String aTxnId) {
		this.mTxnId = aTxnId;
	}
	
	public String getTxnId(){
		return mTxnId;
	}
	
	public String getUrl(){
		// A string url is returned as is; from an object only its url member is used; an array,
		// JSON null or missing member gives null.
		if (mUrlObject!=null && (mUrlObject.isJsonPrimitive() || mUrlObject.isJsonObject())){
			if (mUrlObject.isJsonPrimitive()){
				return mUrlObject.getAsString();	
			}
			
			JsonObject obj = mUrlObject.getAsJsonObject();
			if (obj.has("url")){
				return obj.get("url").getAsString();
			}
		}
		return null;
	}
	
	public HashMap<String, String> getPostData(){
		if (mUrlObject!=null){
			if (mUrlObject.isJsonObject()){
				JsonObject obj = mUrlObject.getAsJsonObject();
				if (obj.has("post")){
					// LinkedHashMap keeps the post members in the order the JSON gives them, so
					// the encoded body follows that order.
					HashMap<String, String> postData = new LinkedHashMap<String, String>();
					JsonObject postObj = obj.getAsJsonObject("post");
					if (postObj!=null){
						for (Map.Entry<String, JsonElement> entry :postObj.entrySet()){
							// getAsString throws on a nested object or array value, and that
							// exception leaves this method.
							postData.put(entry.getKey(), entry.getValue().getAsString());
						}
						return postData;
					}
					return postData;
				}
			}
		}
		return null;
	}
	
	public String getFormUrlEncodedPostData(){
		try{
			HashMap<String, String> postData = getPostData();
			if (postData!=null){
				StringBuilder sb = new StringBuilder();
				boolean first = true;
				// For post {"a":"1 2","b":"x&y"} this builds a=1+2&b=x%26y; keys are appended
				// unencoded, and any exception, such as from a null value, makes the whole result
				// null.
				for(String key : postData.keySet()){
					if (!first) sb.append("&");
					sb.append(key+"="+URLEncoder.encode(postData.get(key),"UTF-8"));
					first = false;
				}
				return sb.toString();
			}
			return null;
		} catch(Exception ex){
			return null;
		}
	}
}
