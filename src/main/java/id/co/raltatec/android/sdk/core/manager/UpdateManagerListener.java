package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

/**
 * Result of the client update check: the update information, or null when there is none.
 */
public interface UpdateManagerListener {
    void onUpdateInformationReceived(TError aError, SUpdateInformation aInfo);
}
