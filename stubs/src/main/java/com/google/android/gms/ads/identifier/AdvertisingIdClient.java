// Stand-in for Google Play services ads-identifier (com.google.android.gms.ads.identifier
// .AdvertisingIdClient): the device's advertising id is a random UUID made once per process; without
// Play services on the device (PlayServicesOnDevice) the lookup throws as the real one does.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.internal.PlayServicesOnDevice;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static String sAdvertisingId;

    /**
     * Unlike Play services, this stub does not throw IllegalStateException on the main thread, and
     * its id is new in each process, not the device's stored one.
     */
    public static Info getAdvertisingIdInfo(Context aContext) throws IOException, IllegalStateException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int availability = PlayServicesOnDevice.availability(aContext);
        if (availability == ConnectionResult.SERVICE_MISSING) {
            throw new GooglePlayServicesNotAvailableException(availability);
        }
        if (availability != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesRepairableException(availability, "Google Play services must be updated",
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PlayServicesOnDevice.PACKAGE)));
        }
        synchronized (AdvertisingIdClient.class) {
            if (sAdvertisingId == null) {
                sAdvertisingId = UUID.randomUUID().toString();
            }
            return new Info(sAdvertisingId);
        }
    }

    /**
     * This Info lacks isLimitAdTrackingEnabled, which the real Info has.
     */
    public static final class Info {
        private final String mId;

        public Info(String aId) {
            mId = aId;
        }

        public String getId() {
            return mId;
        }
    }
}
