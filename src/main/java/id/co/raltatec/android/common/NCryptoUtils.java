package id.co.raltatec.android.common;

import java.security.MessageDigest;

/**
 * <p>
 * Digest helpers.
 */
public final class NCryptoUtils {
    private static final String KTag = "NCryptoUtils";

    private NCryptoUtils() {
    }

    /** @return the MD5 digest of the UTF-8 bytes of aText as 32 lowercase hex digits, or null on error */
    public static String Md5(String aText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for(byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch(Exception e) {
            NLog.e(KTag, "Md5 failed: " + e.getMessage());
            return null;
        }
    }
}
