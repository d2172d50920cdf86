// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesRepairableException):
// Play services is installed but must be updated first.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int aConnectionStatusCode, String aMessage, Intent aIntent) {
        super(aMessage + " (" + aConnectionStatusCode + ")");
    }
}
