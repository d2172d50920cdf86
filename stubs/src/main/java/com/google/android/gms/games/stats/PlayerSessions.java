// Part of the Google Play Games services stand-in (the Games.Stats implementation): every connection
// of a Games client is a play session of its player, kept in memory. Player stats are worked out
// from them: number of sessions, their average length in minutes, days since the last one began.
// Purchases are none (no purchase goes through Play Games here); churn probability and the
// percentiles need other players and are PlayerStats.UNSET_VALUE.
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayerSessions implements Stats {
    private static final long MINUTE = 60L * 1000;
    private static final long DAY = 24 * 60 * MINUTE;

    /** Per player: {start, end} in ms, end 0 while the session runs. */
    private final Map<String, List<long[]>> mSessions = new HashMap<>();

    public synchronized void start(String aPlayer) {
        if (!mSessions.containsKey(aPlayer)) {
            mSessions.put(aPlayer, new ArrayList<long[]>());
        }
        mSessions.get(aPlayer).add(new long[]{System.currentTimeMillis(), 0});
    }

    public synchronized void end(String aPlayer) {
        List<long[]> sessions = mSessions.get(aPlayer);
        if (sessions != null && !sessions.isEmpty() && sessions.get(sessions.size() - 1)[1] == 0) {
            sessions.get(sessions.size() - 1)[1] = System.currentTimeMillis();
        }
    }

    @Override
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient aClient, boolean aForceReload) {
        String player = Games.currentPlayer(aClient);
        final PlayerStats stats;
        synchronized (this) {
            stats = compute(mSessions.get(player), System.currentTimeMillis());
        }
        return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
            @Override
            public PlayerStats getPlayerStats() {
                return stats;
            }

            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }
        });
    }

    private static PlayerStats compute(List<long[]> aSessions, long aNow) {
        final int sessions = aSessions == null ? 0 : aSessions.size();
        long total = 0;
        for (int i = 0; i < sessions; i++) {
            long[] s = aSessions.get(i);
            total += (s[1] == 0 ? aNow : s[1]) - s[0];
        }
        final float average = sessions == 0 ? 0 : (float) total / sessions / MINUTE;
        final int days = sessions == 0 ? 0 : (int) ((aNow - aSessions.get(sessions - 1)[0]) / DAY);
        return new PlayerStats() {
            public float getAverageSessionLength() {
                return average;
            }

            public float getChurnProbability() {
                return UNSET_VALUE;
            }

            public int getDaysSinceLastPlayed() {
                return days;
            }

            public int getNumberOfPurchases() {
                return 0;
            }

            public int getNumberOfSessions() {
                return sessions;
            }

            public float getSessionPercentile() {
                return UNSET_VALUE;
            }

            public float getSpendPercentile() {
                return UNSET_VALUE;
            }
        };
    }
}
