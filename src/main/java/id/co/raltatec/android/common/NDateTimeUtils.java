package id.co.raltatec.android.common;

/**
 * <p>
 * Date and time helpers.
 */
public final class NDateTimeUtils {
    private NDateTimeUtils() {
    }

    /** @return the current time in milliseconds since the epoch */
    public static long GetCurrentDateTime() {
        return System.currentTimeMillis();
    }
}
