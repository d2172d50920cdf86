// Stand-in for Google Play Games services (com.google.android.gms.games.Games, the Games.* API):
// needs the signed-in test account (see GoogleApiClient); achievements, scores and play sessions
// of each player are kept in memory by Achievements, Leaderboards and Stats.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.PlayServicesOnDevice;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerSessions;
import com.google.android.gms.games.stats.Stats;

public final class Games {
    private static final PlayerSessions SESSIONS = new PlayerSessions();

    public static final Api<GamesOptions> API = new Api<GamesOptions>("Games.API", true) {
        @Override
        public void onClientConnected(GoogleApiClient aClient) {
            SESSIONS.start(aClient.getAccountName());
        }

        @Override
        public void onClientDisconnected(GoogleApiClient aClient) {
            SESSIONS.end(aClient.getAccountName());
        }
    };
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Stats Stats = SESSIONS;

    private Games() {
    }

    /** Signs the player out of Games on this device; the client stays connected until disconnect(). */
    public static PendingResult<Status> signOut(GoogleApiClient aClient) {
        PlayServicesOnDevice.signOut(aClient.getContext(), API.getName());
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** The connected player's account; the Games calls need a connected client. */
    public static String currentPlayer(GoogleApiClient aClient) {
        if (!aClient.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return aClient.getAccountName();
    }

    public static final class GamesOptions implements Api.ApiOptions {
        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean mShowConnectingPopup = true;

            public Builder setShowConnectingPopup(boolean aShow) {
                mShowConnectingPopup = aShow;
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }
}
