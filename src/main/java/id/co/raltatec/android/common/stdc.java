package id.co.raltatec.android.common;

/**
 * <p>
 * C-like helpers.
 */
public final class stdc {
    private stdc() {
    }

    /** Fills the first aCount bytes of aBuffer with aValue. */
    public static void memset(byte[] aBuffer, int aValue, int aCount) {
        java.util.Arrays.fill(aBuffer, 0, aCount, (byte) aValue);
    }
}
