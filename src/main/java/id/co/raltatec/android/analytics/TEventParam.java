/*
 * Defines the fixed set of event parameter keys, each constant carrying the lowercase string used
 * as a key in parameter Bundles. toString yields that string and fromString maps a string back to
 * its constant, so code such as AmplitudeLogChannel reads Bundle entries by
 * TEventParam.KValue.toString() and similar calls.
 */
package id.co.raltatec.android.analytics;

public enum TEventParam {
	KUnknown("unknown"),
	KId("id"),
	KType("type"),
	KItemName("item_name"),
	KDescription("description"),
	KNumItems("num_items"),
	KNumMaxItems("max_items"),
	KPrice("price"),
	KCurrency("currency"),
	KCurrencyAmount("currency_amount"),
	KLevel("level"),
	KMaxRating("max_rating"), 
	KRate("rate"), 
	KPaymentInfoAvailable("payment_info_available"),
	KRegistrationMethod("registration_method"),
	KSearchString("search_string"),
	KSuccess("success"),	
	KMedium("medium"),
	KCategory("category"),
	KPosition("position"),
	KChannel("channel"),
	KChannelName("channel_name"),
	KChannelId("channel_id"),
	KUserId("user_id"),
	KUserName("user_name"),
	KEmail("email"),	
	KEvent("event"),
	KPage("page"),
	KTab("tab"),
	KValue("value"),
	KLabel("label"),
	KLocation("location"),
	KMultiIds("multi_ids"),
	KServerId("server_id"),
	KProductId("product_id"),
	KReason("reason"),
	KDatetime("datetime"),
	KInGameCurrency("in_game_currency"),
	KInGameValue("in_game_value"),
	KBonus("bonus"),		
	KTitle("title"),
	KDuration("duration"),
	KAverageSessionLength("gpgs_average_session_length"),
	KChurnProbability("gpgs_churn_probability"),
	KDaysSinceLastPlayed("gpgs_days_since_last_played"),
	KHighSpenderProbability("gpgs_high_spender_probability"),
	KNumberOfPurchases("gpgs_number_of_purchases"),
	KNumberOfSessions("gpgs_number_of_sessions"),
	KSessionPercentile("gpgs_session_percentile"),
	KSpendPercentile("gpgs_spend_percentile"),
	KSpendProbability("gpgs_spend_probability"),
	KTotalSpendNext28Days("gpgs_total_spend_next_28_days"),	
	KCharacterName("character_name"),
	KCharacterId("character_id"),
	KMethod("method"),
	KSource("source"),
	KName("name"),
	KOldVersion("old_version"),
	KNewVersion("new_version"),
	KAction("action"),
	;
	/**
	 * Key string returned by toString, fixed per constant at construction.
	 */
	private final String mValue;
	private TEventParam(String value) {
        mValue = value;
    }	
	/**
	 * Returns the key rather than the constant name, e.g. KNumMaxItems gives "max_items", not
	 * "KNumMaxItems".
	 */
	public String toString() {
        return mValue;
    }
	/**
	 * Scans every constant and compares the input with each key string ignoring case, so
	 * "ITEM_NAME" finds KItemName while "KItemName" finds nothing; null or unmatched input returns
	 * null, never KUnknown.
	 */
	public static TEventParam fromString(String value) {
        if (value == null) {
            return null;
        }
		TEventParam[] enumValues = TEventParam.values();
        for (TEventParam v : enumValues) {
            if (value.compareToIgnoreCase(v.toString()) == 0) {
                return v;
            }
        }
        return null;
    }
}
