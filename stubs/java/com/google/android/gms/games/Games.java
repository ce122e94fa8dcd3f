/* Stand-in for the Play Games entry points (see PlayGamesServer). */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games
{
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");
    public static final com.google.android.gms.games.achievement.Achievements Achievements = new com.google.android.gms.games.achievement.Achievements();
    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards = new com.google.android.gms.games.leaderboard.Leaderboards();
    public static final com.google.android.gms.games.Players Players = new com.google.android.gms.games.Players();

    public static final class GamesOptions
    {
        public static Builder builder() { return new Builder(); }

        public static final class Builder
        {
            public GamesOptions build() { return new GamesOptions(); }
        }
    }

    /**
     * Does nothing and returns nothing, whereas the real call signs the player out and returns a
     * PendingResult.
     */
    public static void signOut(GoogleApiClient client) { }

    public static String getCurrentAccountName(GoogleApiClient client)
    {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return PlayGamesServer.account;
    }
}
