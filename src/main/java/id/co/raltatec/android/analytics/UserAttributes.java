/*
 * Names the user attribute keys, each mapping to a "USER_ATTRIBUTES."-prefixed string returned by
 * toString, and nests LoginSource, the lowercase sign-in source names with a lookup that falls
 * back to UNKNOWN. AmplitudeLogChannel reads USER_ID from an attribute Bundle by this key string.
 */
package id.co.raltatec.android.analytics;

public enum UserAttributes {
	USER_ID("USER_ATTRIBUTES.USER_ID"),
	USER_NAME("USER_ATTRIBUTES.USER_NAME"),
	USER_EMAIL("USER_ATTRIBUTES.USER_EMAIL"),
	USER_REGISTER_TIME("USER_ATTRIBUTES.USER_REGISTER_TIME"),
	USER_IS_VIP("USER_ATTRIBUTES.USER_IS_VIP"),
	
	/**
	 * The key is not built from the constant name: PRODUCT_ID maps to
	 * "USER_ATTRIBUTES.MG_PRODUCT_ID".
	 */
	PRODUCT_ID("USER_ATTRIBUTES.MG_PRODUCT_ID"),
	LOGIN_FROM("USER_ATTRIBUTES.LOGIN_FROM"),	
	LEVEL("USER_ATTRIBUTES.LEVEL"),
	GENDER("USER_ATTRIBUTES.GENDER"),
	AGE("USER_ATTRIBUTES.AGE"),
	
	GAME_CHAR_ID("USER_ATTRIBUTES.GAME_CHAR_ID"),	
	GAME_SERVER_ID("USER_ATTRIBUTES.GAME_SERVER_ID"),
	GAME_VIP_SERVER("USER_ATTRIBUTES.GAME_VIP_SERVER"),
	
	GPGS_CHURN_PROBABILITY("USER_ATTRIBUTES.GPGS_CHURN_PROBABILITY"),
	GPGS_HIGH_SPENDER_PROBABILITY("USER_ATTRIBUTES.GPGS_HIGH_SPENDER_PROBABILITY"),
	GPGS_SPEND_PERCENTILE("USER_ATTRIBUTES.GPGS_SPEND_PERCENTILE"),
	GPGS_SPEND_PROBABILITY("USER_ATTRIBUTES.GPGS_SPEND_PROBABILITY"),
	GPGS_TOTAL_SPEND_NEXT_28_DAYS("USER_ATTRIBUTES.GPGS_TOTAL_SPEND_NEXT_28_DAYS"),		
	;
	
	private final String mValue;
	
	private UserAttributes(String value) {
        mValue = value;
    }
	
	public String toString() {
        return mValue;
    }
	
	public enum LoginSource {
		FACEBOOK("facebook"),
		GOOGLE("google"),
		PLATFORM("platform"),
		PLAYNOW("playnow"),
		LINE("line"),
		ANONYMOUS("anonymous"),
		UNKNOWN("unknown"),
		;
		private final String mValue;
		private LoginSource(String value) {
	        mValue = value;
	    }	
		@Override
		public String toString() {
	        return mValue;
	    }
		/**
		 * Matches case-sensitively against the lowercase names, so "Google" and null both give
		 * UNKNOWN; the result is never null.
		 */
		public static LoginSource fromString(String value) {
			if (null == value)
				return UNKNOWN;
			LoginSource[] enumValues = LoginSource.values();
			for (LoginSource v : enumValues) {
				if (value.compareTo(v.toString()) == 0)
					return v;
			}
			return UNKNOWN;
		}
	}	
}
