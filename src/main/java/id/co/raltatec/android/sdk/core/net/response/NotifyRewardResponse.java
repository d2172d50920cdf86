package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /game/reward: the message to show for the given reward.
 */
public class NotifyRewardResponse extends MgBaseResponse {

	@SerializedName("reward_message")
	private String mRewardMessage;

	public String getRewardMessage() {
		return mRewardMessage;
	}
}
