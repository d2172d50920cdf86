package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

/**
 * Result of an app invite started by AppInviteManager.
 */
public interface AppInviteListener {
    void onFinished(TError aError, String aMessage);
}
