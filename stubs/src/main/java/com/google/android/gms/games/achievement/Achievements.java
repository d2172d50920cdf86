// Stand-in for Google Play Games services (com.google.android.gms.games.achievement.Achievements):
// unlocked achievements and incremental steps are kept in memory per player. The achievements
// screen Intent (action VIEW_ACHIEVEMENTS) carries what the player has: EXTRA_UNLOCKED (ids) and
// EXTRA_STEPS (id -> steps).
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Achievements {
    public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "com.google.android.gms.games.UNLOCKED_ACHIEVEMENTS";
    public static final String EXTRA_STEPS = "com.google.android.gms.games.ACHIEVEMENT_STEPS";

    private final Map<String, TreeSet<String>> mUnlocked = new HashMap<>();
    private final Map<String, TreeMap<String, Integer>> mSteps = new HashMap<>();

    /**
     * Unlocks are kept only in this process's memory, unlike Play Games, which records them on its
     * servers for the player's account.
     */
    public void unlock(GoogleApiClient aClient, String aAchievementId) {
        String player = Games.currentPlayer(aClient);
        synchronized (this) {
            if (!mUnlocked.containsKey(player)) {
                mUnlocked.put(player, new TreeSet<String>());
            }
            mUnlocked.get(player).add(aAchievementId);
        }
        Log.d("Achievements", player + " unlocked " + aAchievementId);
    }

    /**
     * Steps here are only added up: they are never capped, and reaching an achievement's total
     * steps never unlocks it, unlike Play Games, which unlocks it then.
     */
    public void increment(GoogleApiClient aClient, String aAchievementId, int aNumSteps) {
        String player = Games.currentPlayer(aClient);
        synchronized (this) {
            if (!mSteps.containsKey(player)) {
                mSteps.put(player, new TreeMap<String, Integer>());
            }
            Integer steps = mSteps.get(player).get(aAchievementId);
            mSteps.get(player).put(aAchievementId, (steps == null ? 0 : steps) + aNumSteps);
        }
        Log.d("Achievements", player + " incremented " + aAchievementId + " by " + aNumSteps);
    }

    public Intent getAchievementsIntent(GoogleApiClient aClient) {
        String player = Games.currentPlayer(aClient);
        Intent intent = new Intent(ACTION_VIEW);
        synchronized (this) {
            TreeSet<String> unlocked = mUnlocked.get(player);
            intent.putStringArrayListExtra(EXTRA_UNLOCKED,
                    unlocked == null ? new ArrayList<String>() : new ArrayList<>(unlocked));
            Bundle steps = new Bundle();
            if (mSteps.containsKey(player)) {
                for (Map.Entry<String, Integer> entry : mSteps.get(player).entrySet()) {
                    steps.putInt(entry.getKey(), entry.getValue());
                }
            }
            intent.putExtra(EXTRA_STEPS, steps);
        }
        return intent;
    }
}
