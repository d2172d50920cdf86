/*
 * Formats a log event as a JSON object by wrapping the event's toJson output in braces, and gives
 * a comma as the separator between events. A static helper tells whether a string parses as a JSON
 * object or as a JSON array.
 */
package id.co.raltatec.android.tracker;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.tracker.model.SLogEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JJsonFormat implements ILogFormatter
{

		
	/**
	 * 	Returning string represents an Json object
	 * 
	 */
	public String format(SLogEvent aEvent)
	{
		// A null event yields null rather than an empty pair of braces.
		if(aEvent==null)
			return null;
		
		return( "{" + aEvent.toJson() + "}" );
	}

	public String separator()
	{
		return( "," );
	}
	
	/**
	 * Tries an object parse first and then an array parse, so "[1,2]" fails the first and passes
	 * the second; other exceptions count as invalid.
	 */
	public static boolean isJSONValid(String aParam)
	{
		
		try
		{
			NLog.d("testtest", "aParam: "+aParam);
			new JSONObject(aParam);
		}
		catch(JSONException eJson)
		{
			NLog.d("testtest", "JSONObject failed");
			try
			{
				new JSONArray(aParam);
			}
			catch(JSONException jse)
			{
				NLog.d("testtest", "JSONArray failed");
				return false;
			}
		}
		catch(Exception eOther)
		{
			NLog.d("testtest", "Unknown failed");
			return false;
		}
		return true;
	}
}
