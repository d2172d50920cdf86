/*
 * Writes log events to NLog.d under a fixed tag, but only while the debug flag from LogConfig is
 * on; each log call checks the flag first and returns before building any text when it is off. Map
 * entries are appended as tab-indented "key : value" lines, entries with a null key are skipped,
 * and null values print as "null".
 */
package id.co.raltatec.android.log;

import android.content.Context;

import id.co.raltatec.android.common.NLog;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CodeDebugger implements ILogWriter {

	private final Context mContext;
	private final String mTag;
	
	public CodeDebugger(Context aContext, String aTag) {
		mContext  = aContext;
		mTag      = aTag;
	}
	
	/**
	 * This is re-asked on every call, but LogConfig caches the value after its first read, so it
	 * stays the same for the process.
	 */
	public boolean getDebugState() {
		return LogConfig.getInstance(mContext).getDebugState();
	}
		
	@ Override
	public void log(final String aEvent) {
		if(!getDebugState()) return;
		NLog.d(mTag, aEvent);		
	}
	
	@ Override
	public void log(final String aEvent, final double aValue) {
		if(!getDebugState()) return;
		NLog.d(mTag, aEvent + " : " + String.valueOf(aValue));
	}
	
	@ Override
	public void log(final String aEvent, final Map<String, String> aParams) {
		if(!getDebugState()) return;
		
		String logText = aEvent;
        // aParams must not be null, or the loop throws NullPointerException. For example, event
        // "open" with {"id":"7"} gives "open\tid : 7\n", so the first entry shares the event's
        // line.
        for (Entry<String, String> entry : aParams.entrySet()) {
        	String k = entry.getKey();
        	if(k == null) continue;
        	
        	String v = entry.getValue();
        	String param = "\t" + k + " : " + ((v == null)? "null" : v) +"\n";
        	logText += param;
        }
		
        NLog.d(mTag, logText);
	}
	
	@ Override
	public void log(final String aEvent, final double aValue, final Map<String, String> aParams) {
		if(!getDebugState()) return;
		
		// String.valueOf keeps the double form, so a value of 2 prints as "open : 2.0".
		String logText = aEvent + " : " + String.valueOf(aValue);
		
        for (Entry<String, String> entry : aParams.entrySet()) {
        		String k = entry.getKey();
        		if(k == null) continue;
        		
            String v = entry.getValue();
            String param = "\t" + k + " : " + ((v == null)? "null" : v) + "\n";
            logText += param;
        }

        NLog.d(mTag, logText);
	}
	
	@ Override
	public void log(final String aEvent, final double aValue, final Map<String, Object> aParams, final Map<String, Object> aUser, List<Map<String, Object>> aItems) {
		if(!getDebugState()) return;
		
		String logText = aEvent + " : " + String.valueOf(aValue);
		
        // Each line's prefix names the map it came from; an entry whose key is null is left out of
        // the text entirely.
        for (Entry<String, Object> entry : aParams.entrySet()) {
        		String k = entry.getKey();
        		if(k == null) continue;
        		
            Object v = entry.getValue();
            String param = "params: \t" + k + " : " + ((v == null)? "null" : v) + "\n";
            logText += param;
        }

        for (Entry<String, Object> entry : aUser.entrySet()) {
    			String k = entry.getKey();
    			if(k == null) continue;
    			
            Object v = entry.getValue();
            String param = "user: \t" + k + " : " + ((v == null)? "null" : v) +"\n";
            logText += param;
        }
        
        // aUser, aItems and every map in aItems must be non-null; items are appended in list order
        // with nothing separating one item map from the next.
        for(Map<String,Object> item : aItems) {
        		for (Entry<String, Object> entry : item.entrySet()) {
	    			  String k = entry.getKey();
	    			  if(k == null) continue;
	    			  
	          	Object v = entry.getValue();
		        String param = "item: \t" + k + " : " + ((v == null)? "null" : v) +"\n";
		        logText += param;
        }
        }
        
        NLog.d(mTag, logText);
	}
	
	/**
	 * Each log call writes at once, so there is nothing to flush.
	 */
	@ Override
	public void flush() {		
		//No buffer used		
	}
	
}//class
