/*
 * Classifies the active network as a short label. It returns "-" when there is no connectivity
 * manager or no connected network. Wi-Fi is checked before the mobile subtype, and the subtype is
 * then sorted into generation buckets.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * <p>
 * Tells the kind of network the device uses.
 */
public final class Connectivity {
    private Connectivity() {
    }

    /** @return "wifi", "2g", "3g", "4g", "mobile" for another mobile type, or "-" when not connected */
    public static String getNetworkClass(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is handled the same way as no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if(info == null || !info.isConnected()) return "-";
        // Any other connected type goes to the subtype switch, so a subtype not listed below, such
        // as NETWORK_TYPE_UNKNOWN, yields "mobile".
        if(info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        switch(info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Subtypes not named above, for example NETWORK_TYPE_NR, also return "mobile".
            default:
                return "mobile";
        }
    }
}
