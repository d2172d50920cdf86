package id.co.raltatec.android.common;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * <p>
 * Network helpers.
 */
public final class NNetUtils {
    private NNetUtils() {
    }

    /** @return the first non-loopback IPv4 address of this device, or "" when there is none */
    public static String GetIpAddress() {
        try {
            for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for(InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if(!addr.isLoopbackAddress() && addr.getAddress().length == 4) return addr.getHostAddress();
                }
            }
        } catch(Exception e) {
        }
        return "";
    }
}
