package id.co.raltatec.android.tracker.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Log event with a value, parameters, user attributes and items; any of the maps may be null.
 */
public class SMgLogEvent extends SLogEvent
{
	private final Map<String, Object> mUser;
	private final List<Map<String, Object>> mItems;

	public SMgLogEvent(long aTime, String aEvent, double aValue, Map<String, Object> aParams, Map<String, Object> aUser, List<Map<String, Object>> aItems)
	{
		super(aTime, aEvent, aValue);
		mParams = aParams;
		mUser = aUser;
		mItems = aItems;
	}

	@Override
	protected JSONObject members() throws JSONException
	{
		JSONObject json = super.members();
		if (mUser != null)
			json.put("user", new JSONObject(mUser));
		if (mItems != null)
			json.put("items", new JSONArray(mItems));
		return json;
	}
}
