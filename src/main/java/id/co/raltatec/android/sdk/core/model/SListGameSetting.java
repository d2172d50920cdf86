/*
 * Holds the per-product game settings that Gson maps to and from the "game_settings" key; the
 * getter hands back the held list itself, not a copy.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper of the shared game settings file.
 */
public class SListGameSetting {
    @SerializedName("game_settings") private List<SGameSetting> mGameSettings;

    public SListGameSetting(List<SGameSetting> aGameSettings) {
        mGameSettings = aGameSettings;
    }

    public List<SGameSetting> getGameSettings() {
        return mGameSettings;
    }
}
