/*
 * Static helpers that read package, build, settings and display information. Both version lookups
 * catch any failure, log it and return a fallback of 0 or "", so callers never see an exception
 * from them.
 */
package id.co.raltatec.android.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;

/**
 * <p>
 * Application and device information.
 */
public final class NAppUtils {
    private static final String KTag = "NAppUtils";

    private NAppUtils() {
    }

    public static String GetPackageName(Context aContext) {
        return aContext.getPackageName();
    }

    public static int GetVersionCode(Context aContext) {
        try {
            // The app looks up its own package. A failed lookup returns 0.
            return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
        } catch(Exception e) {
            NLog.e(KTag, "GetVersionCode: " + e.getMessage());
            return 0;
        }
    }

    public static String GetVersionName(Context aContext) {
        try {
            return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
        } catch(Exception e) {
            NLog.e(KTag, "GetVersionName: " + e.getMessage());
            return "";
        }
    }

    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    public static int GetOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String GetAndroidId(Context aContext) {
        return Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** @return the display size in pixels */
    public static Point GetDisplayResolution(Activity aActivity) {
        // A new Point is made on each call, so the caller owns the result.
        Point size = new Point();
        // getSize puts the width in x and the height in y. It may leave out system decoration
        // areas, so it can be smaller than the physical screen.
        aActivity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
