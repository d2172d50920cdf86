// Stand-in for Google Play Games services (com.google.android.gms.games.leaderboard.Leaderboards):
// each player's best (highest) submitted score per leaderboard is kept in memory. The leaderboard
// screen Intent (action VIEW_LEADERBOARD_SCORES) carries EXTRA_LEADERBOARD_ID and, once the player
// has a score there, EXTRA_PLAYER_SCORE.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {
    public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_PLAYER_SCORE = "com.google.android.gms.games.PLAYER_SCORE";

    private final Map<String, Long> mBest = new HashMap<>();

    public void submitScore(GoogleApiClient aClient, String aLeaderboardId, long aScore) {
        String key = Games.currentPlayer(aClient) + "/" + aLeaderboardId;
        synchronized (mBest) {
            Long best = mBest.get(key);
            if (best == null || aScore > best) {
                mBest.put(key, aScore);
            }
        }
        Log.d("Leaderboards", key + " submitted " + aScore);
    }

    public Intent getLeaderboardIntent(GoogleApiClient aClient, String aLeaderboardId) {
        String key = Games.currentPlayer(aClient) + "/" + aLeaderboardId;
        Intent intent = new Intent(ACTION_VIEW).putExtra(EXTRA_LEADERBOARD_ID, aLeaderboardId);
        synchronized (mBest) {
            if (mBest.containsKey(key)) {
                intent.putExtra(EXTRA_PLAYER_SCORE, mBest.get(key).longValue());
            }
        }
        return intent;
    }
}
