// Stand-in for Google Play services (com.google.android.gms.common.GoogleApiAvailability): answers
// from the Play services package installed on the device (see PlayServicesOnDevice).
package com.google.android.gms.common;

import android.content.Context;

import com.google.android.gms.common.internal.PlayServicesOnDevice;

public class GoogleApiAvailability {
    /** The client library version this stand-in plays; the device needs at least this one. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 11020000;

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context aContext) {
        return PlayServicesOnDevice.availability(aContext);
    }
}
