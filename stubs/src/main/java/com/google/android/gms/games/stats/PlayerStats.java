// Stand-in for Google Play Games services (com.google.android.gms.games.stats.PlayerStats).
package com.google.android.gms.games.stats;

public interface PlayerStats {
    /** A value Play Games cannot give (here: those that need other players to rank against). */
    float UNSET_VALUE = -1.0f;

    float getAverageSessionLength();

    float getChurnProbability();

    int getDaysSinceLastPlayed();

    int getNumberOfPurchases();

    int getNumberOfSessions();

    float getSessionPercentile();

    float getSpendPercentile();
}
