// Stand-in for the Adobe AIR runtime (FlashRuntimeExtensions.jar, com.adobe.fre): a native function that
// ActionScript calls through ExtensionContext.call by the name its FREContext maps it to.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext aContext, FREObject[] aArgs);
}
