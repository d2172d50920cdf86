/*
 * Defines a sink for named events, each with an optional numeric value and string parameters, or
 * with parameter, user and item maps, plus flush for writers that buffer.
 */
package id.co.raltatec.android.log;

import java.util.List;
import java.util.Map;

public interface ILogWriter {

	public void log(String aEvent);
	public void log(String aEvent, double aValue);
	public void log(String aEvent, Map<String, String> aParams);
	public void log(String aEvent, double aValue, Map<String, String> aParams);
	public void log(String aEvent, double aValue, Map<String, Object> aParams, Map<String, Object> aUser, List<Map<String, Object>> aItems);
	
	public void flush();
	
}
