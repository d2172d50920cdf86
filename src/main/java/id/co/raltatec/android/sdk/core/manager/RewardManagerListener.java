package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

/**
 * Result of a reward notification: the reward message on KErrNone.
 */
public interface RewardManagerListener {
    void onFinished(TError aError, String aMessage);
}
