package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Result of an authentication with the stored token (or of a login): the member on KErrNone.
 */
public interface AuthenticationManagerListener {
    void onAuthenticated(TError aError, String aMessage, SMember aMember);
}
