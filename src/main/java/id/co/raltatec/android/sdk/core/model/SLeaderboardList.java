package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON object the mg_gpgs_leaderboard string resource holds, e.g. {"leaderboards":[]}.
 */
public class SLeaderboardList {
    @SerializedName("leaderboards") private List<SLeaderboard> mLeaderboards;

    public SLeaderboardList(List<SLeaderboard> aLeaderboards) {
        mLeaderboards = aLeaderboards;
    }

    public List<SLeaderboard> getLeaderboards() {
        return mLeaderboards;
    }
}
