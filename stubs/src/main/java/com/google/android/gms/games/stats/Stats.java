// Stand-in for Google Play Games services (com.google.android.gms.games.stats.Stats).
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Stats {
    PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient aClient, boolean aForceReload);

    /**
     * Unlike Play Games, this result does not extend Releasable, so it has no release().
     */
    interface LoadPlayerStatsResult extends Result {
        PlayerStats getPlayerStats();
    }
}
