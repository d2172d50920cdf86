package id.co.raltatec.android.sdk.ui.listener;

import id.co.raltatec.android.sdk.common.Constants;

/**
 * Told when an SDK screen of the given type is shown and ready.
 */
public interface MgUIListener {
    void onReady(Constants.UIType aUIType);
}
