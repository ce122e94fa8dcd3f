/* Stand-in for the Play Games players API (see PlayGamesServer). */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Players
{
    public interface LoadPlayersResult extends Result
    {
        PlayerBuffer getPlayers();
    }

    public Player getCurrentPlayer(GoogleApiClient client)
    {
        return client.isConnected() ? PlayGamesServer.player : null;
    }

    /**
     * forceReload is ignored in this stub and in loadPlayer, since it keeps no cache; in Play
     * Games, true makes the call skip locally cached data.
     */
    public PendingResult<LoadPlayersResult> loadConnectedPlayers(GoogleApiClient client, boolean forceReload)
    {
        return result(PlayGamesServer.status(client), PlayGamesServer.friends);
    }

    public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId, boolean forceReload)
    {
        List<Player> found = new ArrayList<>();
        Player player = PlayGamesServer.player(playerId);
        if (player != null) found.add(player);
        return result(PlayGamesServer.status(client), found);
    }

    private static PendingResult<LoadPlayersResult> result(final int status, final List<Player> players)
    {
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
            @Override public Status getStatus() { return new Status(status); }
            @Override public PlayerBuffer getPlayers() { return new PlayerBuffer(status == 0 ? players : new ArrayList<Player>()); }
        });
    }
}
