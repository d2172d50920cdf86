/*
 * Forwards analytics events from AIR. The first argument is split on '|' into a command, an event
 * id and key/value pairs; the event is recorded and its id is sent back as a status event. Any
 * exception is caught and ignored, and null is returned.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengExtion implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			String[] arr = args[0].getAsString().split("\\|");
			String command = arr[0];
			
			if(command.equals("onEventCustom")){
				HashMap<String,String> map = new HashMap<String,String>();
				
				int i = 2;
				while(i + 1<arr.length){
					map.put(arr[i], arr[i+1]);
					i+=2;
				}
				UMGameAgent.onEvent(context.getActivity(),arr[1],map);
				context.dispatchStatusEventAsync("onEvent", arr[1]);
			}
			
			if(command.equals("onEventValueCustom")){
				Map<String, String> map1 = new HashMap<String, String>();
				// Here arr[2] holds the integer value, so pairs start at index 3. For example,
				// "onEventValueCustom|lvl|5|k|v" records k=v with value 5; a trailing key without
				// a value is dropped.
				int i = 3;
				while(i + 1<arr.length){
					map1.put(arr[i], arr[i+1]);
					i+=2;
				}
				
				MobclickAgent.onEventValue(context.getActivity(), arr[1], map1, Integer.valueOf(arr[2]));
				context.dispatchStatusEventAsync("onEventValue", arr[1]+",time="+Integer.valueOf(arr[2]).intValue());
			}
			
		}catch(Exception e){
			
		}
		return null;
	}

}
