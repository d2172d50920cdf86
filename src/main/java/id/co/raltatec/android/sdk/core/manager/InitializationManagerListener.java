package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

/**
 * Result of the SDK start-up requests (install data, game init).
 */
public interface InitializationManagerListener {
    void onInitComplete(TError aError, String aMessage);
}
