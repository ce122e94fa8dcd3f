/* Stand-in for a page of Play Games scores (see games/PlayGamesServer). */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore>
{
    final String leaderboardId;
    final int end;

    LeaderboardScoreBuffer(String leaderboardId, List<LeaderboardScore> scores, int end)
    {
        super(scores);
        this.leaderboardId = leaderboardId;
        this.end = end;
    }
}
