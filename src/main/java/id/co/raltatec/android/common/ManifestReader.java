/*
 * Reads the application's meta-data bundle. Every getter goes through readKey, which calls
 * getMetaData and so queries the package manager on each call. The typed getters then convert the
 * raw value, returning null or the given default when it is absent or cannot be parsed.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * <p>
 * Reads the application's &lt;meta-data&gt; values. Numeric meta-data arrive as Integer
 * (or Float), so every getter converts through Number or String.
 */
public class ManifestReader {
    private static final String KTag = "ManifestReader";

    protected ManifestReader() {
    }

    /** @return the application's meta-data bundle, or null when it has none */
    public static Bundle getMetaData(Context aContext) {
        try {
            return aContext.getPackageManager()
                    .getApplicationInfo(aContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch(Exception e) {
            NLog.e(KTag, "getMetaData: " + e.getMessage());
            return null;
        }
    }

    /** @return the raw meta-data value of aKey, or null when it is absent */
    public static Object readKey(Context aContext, String aKey) {
        Bundle metaData = getMetaData(aContext);
        // A missing bundle and a missing key both give null, so callers cannot tell them apart.
        return metaData == null ? null : metaData.get(aKey);
    }

    public static String getString(Context aContext, String aKey) {
        Object value = readKey(aContext, aKey);
        // An Integer 5 becomes "5" and a Float 1.5 becomes "1.5".
        return value == null ? null : String.valueOf(value);
    }

    public static String getString(Context aContext, String aKey, String aDefault) {
        String value = getString(aContext, aKey);
        return value == null ? aDefault : value;
    }

    public static Integer getInt(Context aContext, String aKey) {
        Object value = readKey(aContext, aKey);
        // A Float 2.9 truncates to 2. Text " 42 " is trimmed and parses to 42, while "4.2" fails
        // to parse and returns null.
        if(value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? null : Integer.valueOf(value.toString().trim());
        } catch(NumberFormatException e) {
            return null;
        }
    }

    public static int getInt(Context aContext, String aKey, int aDefault) {
        Integer value = getInt(aContext, aKey);
        return value == null ? aDefault : value;
    }

    public static Long getLong(Context aContext, String aKey) {
        Object value = readKey(aContext, aKey);
        // An Integer value is widened to long. Text follows the same trim-and-parse rule as
        // getInt.
        if(value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? null : Long.valueOf(value.toString().trim());
        } catch(NumberFormatException e) {
            return null;
        }
    }

    public static boolean getBoolean(Context aContext, String aKey) {
        return getBoolean(aContext, aKey, false);
    }

    public static boolean getBoolean(Context aContext, String aKey, boolean aDefault) {
        Object value = readKey(aContext, aKey);
        // Text is compared case-insensitively to "true", so "TRUE" gives true. Any other present
        // value, such as "yes" or the Integer 1, gives false rather than aDefault.
        if(value instanceof Boolean) return (Boolean) value;
        return value == null ? aDefault : Boolean.parseBoolean(value.toString().trim());
    }
}
