package id.co.raltatec.android.sdk.common;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SReward;

/**
 * Result of a reward check: the waiting reward on KErrNone, otherwise null.
 */
public interface NotifyRewardListener {
    void onFinished(TError aError, SReward aReward);
}
