package id.co.raltatec.android.common;

/**
 * <p>
 * Error codes shared by the SDK and its backend. The numbers are the backend's
 * <code>error</code> values (Symbian numbering).
 */
public enum TError {
    KErrNone(0),
    KErrNotFound(-1),
    KErrGeneral(-2),
    KErrCancel(-3),
    KErrArgument(-6),
    KErrBadHandle(-8),
    KErrAlreadyExists(-11),
    KErrInUse(-14),
    KErrNotReady(-18),
    KErrUnknown(-19),
    KErrCorrupt(-20),
    KErrAccessDenied(-21),
    KErrLocked(-22),
    KErrCouldNotConnect(-34),
    KErrBadDescriptor(-38),
    KErrAbort(-39),
    KErrPermissionDenied(-46);

    private final int mNumber;

    TError(int aNumber) {
        mNumber = aNumber;
    }

    public int Number() {
        return mNumber;
    }
}
