// Stand-in for the Adobe AIR runtime (com.adobe.air): the top-level name extensions implement for
// AndroidActivityWrapper's nested StateChangeCallback.
package com.adobe.air;

public interface StateChangeCallback extends AndroidActivityWrapper.StateChangeCallback {
}
