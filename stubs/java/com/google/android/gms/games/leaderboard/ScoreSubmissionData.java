/* Stand-in for the answer to a Play Games score submission (see games/PlayGamesServer). */
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData
{
    private final String leaderboardId;

    ScoreSubmissionData(String leaderboardId) { this.leaderboardId = leaderboardId; }

    public String getLeaderboardId() { return leaderboardId; }
}
