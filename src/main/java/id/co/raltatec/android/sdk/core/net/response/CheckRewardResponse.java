package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SReward;

/**
 * Answer of /game/checkReward: the reward waiting for the player.
 */
public class CheckRewardResponse extends MgBaseResponse {

	@SerializedName("reward")
	private SReward mReward;

	public SReward getReward() {
		return mReward;
	}
}
