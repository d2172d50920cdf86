/*
 * Holds a reward's id, code and message, decoded by Gson from reward_id, reward_code and
 * reward_message or set through the setters. The fields stay null until one of those fills them.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class SReward {
    @SerializedName("reward_id") private String mRewardId;
    @SerializedName("reward_code") private String mRewardCode;
    @SerializedName("reward_message") private String mRewardMessage;

    public String getRewardId() {
        return mRewardId;
    }

    public void setRewardId(String aRewardId) {
        mRewardId = aRewardId;
    }

    public String getRewardCode() {
        return mRewardCode;
    }

    public void setRewardCode(String aRewardCode) {
        mRewardCode = aRewardCode;
    }

    public String getRewardMessage() {
        return mRewardMessage;
    }

    public void setRewardMessage(String aRewardMessage) {
        mRewardMessage = aRewardMessage;
    }
}
