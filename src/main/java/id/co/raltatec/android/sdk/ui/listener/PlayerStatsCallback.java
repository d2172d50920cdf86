package id.co.raltatec.android.sdk.ui.listener;

import id.co.raltatec.android.gameservices.MgPlayerStats;

/**
 * Receives the Google Play Games player stats, or null when they could not be loaded.
 */
public interface PlayerStatsCallback {
    void onResult(MgPlayerStats aStats);
}
