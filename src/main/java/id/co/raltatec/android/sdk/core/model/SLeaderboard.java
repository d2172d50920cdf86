package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * One Google Play Games leaderboard read by Gson from the mg_gpgs_leaderboard string resource.
 */
public class SLeaderboard {
    @SerializedName("leaderboard_id") private String mLeaderboardId;

    public SLeaderboard(String aLeaderboardId) {
        mLeaderboardId = aLeaderboardId;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }
}
