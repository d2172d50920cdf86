// Stand-in for the Adobe AIR runtime (FlashRuntimeExtensions.jar, com.adobe.fre): thrown when an FREObject's
// ActionScript value is not of the type asked for.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException(String aMessage) {
		super(aMessage);
	}
}
