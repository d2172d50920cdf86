/*
 * Passes log calls on to android.util.Log. A single static flag, turned on or off at runtime,
 * decides whether each level method writes anything.
 */
package id.co.raltatec.android.common;

import android.util.Log;

/**
 * <p>
 * Switchable wrapper of android.util.Log. While the log is turned off nothing is written.
 */
public final class NLog {
    /**
     * Shared by every caller in the process. Logging stays on until turnLogOff is called.
     */
    private static boolean sLogOn = true;

    private NLog() {
    }

    public static void turnLogOn() {
        sLogOn = true;
    }

    public static void turnLogOff() {
        sLogOn = false;
    }

    public static void d(String aTag, String aMessage) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if(sLogOn) Log.d(aTag, String.valueOf(aMessage));
    }

    public static void i(String aTag, String aMessage) {
        if(sLogOn) Log.i(aTag, String.valueOf(aMessage));
    }

    public static void e(String aTag, String aMessage) {
        if(sLogOn) Log.e(aTag, String.valueOf(aMessage));
    }

    public static void e(String aTag, String aMessage, Throwable aThrowable) {
        if(sLogOn) Log.e(aTag, String.valueOf(aMessage), aThrowable);
    }
}
