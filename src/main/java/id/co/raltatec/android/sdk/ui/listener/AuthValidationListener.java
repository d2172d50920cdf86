package id.co.raltatec.android.sdk.ui.listener;

/**
 * Tells whether the stored login is still valid.
 */
public interface AuthValidationListener {
    void onComplete(boolean aValid);
}
