/*
 * Callbacks through which SmartlockManager reports each store, delete and retrieve outcome as a
 * TError plus the credential involved, with retrieve also echoing its request code.
 */
package id.co.raltatec.android.sdk.core.manager;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.TError;

public interface SmartlockManagerListener {
    void onCredentialStored(TError aError, Credential aCredential);

    void onCredentialDeleted(TError aError, Credential aTempCredential);

    void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode);
}
