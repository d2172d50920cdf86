package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON object a GPGS achievement string resource holds, e.g. {"achievements":[]}.
 */
public class SAchievementList {
    @SerializedName("achievements") private List<SAchievement> mAchievements;

    public SAchievementList(List<SAchievement> aAchievements) {
        mAchievements = aAchievements;
    }

    public List<SAchievement> getAchievements() {
        return mAchievements;
    }
}
