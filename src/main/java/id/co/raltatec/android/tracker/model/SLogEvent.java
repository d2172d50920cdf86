package id.co.raltatec.android.tracker.model;

import id.co.raltatec.android.common.NLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One log event: its time (milliseconds), name, and optionally a value and parameters.
 */
public class SLogEvent
{
	private static final String KTag = "SLogEvent";

	protected final long mTime;
	protected final String mEvent;
	protected final Double mValue;
	protected Map<String, ?> mParams;

	public SLogEvent(long aTime, String aEvent)
	{
		this(aTime, aEvent, null, null);
	}

	public SLogEvent(long aTime, String aEvent, double aValue)
	{
		this(aTime, aEvent, Double.valueOf(aValue), null);
	}

	public SLogEvent(long aTime, String aEvent, Map<String, String> aParams)
	{
		this(aTime, aEvent, null, aParams);
	}

	public SLogEvent(long aTime, String aEvent, double aValue, Map<String, String> aParams)
	{
		this(aTime, aEvent, Double.valueOf(aValue), aParams);
	}

	private SLogEvent(long aTime, String aEvent, Double aValue, Map<String, ?> aParams)
	{
		mTime = aTime;
		mEvent = aEvent;
		mValue = aValue;
		mParams = aParams;
	}

	/**
	 * The event's members; absent value and null maps are left out.
	 */
	protected JSONObject members() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("time", mTime);
		json.put("event", mEvent);
		if (mValue != null)
			json.put("value", mValue.doubleValue());
		if (mParams != null)
			json.put("params", new JSONObject(mParams));
		return json;
	}

	/**
	 * The members as JSON without the enclosing braces, e.g. "time":1,"event":"open" (the
	 * formatter adds the braces).
	 */
	public String toJson()
	{
		String text;
		try
		{
			text = members().toString();
		}
		catch (JSONException e)
		{
			NLog.e(KTag, "toJson - " + e.getMessage());
			return "";
		}
		return text.substring(1, text.length() - 1);
	}
}
