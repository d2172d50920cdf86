/*
 * Turns a raw server reply into a typed object: the bytes become a String in the platform default
 * charset and Gson maps it onto the given class. A null, empty or malformed reply is logged and
 * comes back as null.
 */
package id.co.raltatec.android.sdk.core.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NLog;

/**
 * Utility class to handle server's response data
 */
public final class MgSdkResponseParser {

	private static final String KTag = "MgSdkResponseParser";

	private MgSdkResponseParser() {
		
	}
	
	public static <T> T ToResponse(byte[] aResponse, Class<T> className) {
		NLog.d(KTag, "ToResponse: " + className.getName());
		
		if (aResponse == null) {
			NLog.e(KTag, "aResponse=null");
			return null;
		}
		
		if (aResponse.length == 0) {
			NLog.e(KTag, "aResponse.length==0");
			return null;
		}
		
		NLog.d(KTag, "aResponse.length=" + aResponse.length);
		
		T result = null;
		Gson gson = new Gson();
		try {
			// Gson leaves fields at their defaults for keys missing from the JSON and skips keys
			// the class lacks.
			result = gson.fromJson(new String(aResponse), className);
		} catch (JsonSyntaxException e) {
			NLog.e(KTag, e.getMessage());
			result=null;
		}

		return result;
	}

}
