// Stand-in for the Adobe AIR runtime (FlashRuntimeExtensions.jar, com.adobe.fre): the class an extension's
// descriptor names as its initializer. AIR calls initialize() once, createContext(type) for each
// ExtensionContext.createExtensionContext from ActionScript, and dispose() when unloading.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String aContextType);

	void dispose();
}
