package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * One Google Play Games achievement read by Gson from a string resource
 * (mg_gpgs_achievement_level, mg_gpgs_achievement_vip). The value is the level from which the
 * achievement unlocks.
 */
public class SAchievement {
    @SerializedName("achievement_id") private String mAchievementId;
    @SerializedName("value")          private int mValue;

    public SAchievement(String aAchievementId, int aValue) {
        mAchievementId = aAchievementId;
        mValue = aValue;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public int getValue() {
        return mValue;
    }
}
