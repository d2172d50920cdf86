// Stand-in for the Adobe AIR runtime (com.adobe.air): the top-level name extensions implement for
// AndroidActivityWrapper's nested ActivityResultCallback.
package com.adobe.air;

public interface ActivityResultCallback extends AndroidActivityWrapper.ActivityResultCallback {
}
