/* Stand-in for a score on a Play Games leaderboard (see games/PlayGamesServer). */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
    private final long rank;
    private final long rawScore;
    private final Player holder;

    LeaderboardScore(long rank, long rawScore, Player holder)
    {
        this.rank = rank;
        this.rawScore = rawScore;
        this.holder = holder;
    }

    public long getRank() { return rank; }
    public long getRawScore() { return rawScore; }
    /**
     * Always 0 in this stub, whereas Play Games gives the time the score was achieved.
     */
    public long getTimestampMillis() { return 0; }
    public String getDisplayRank() { return String.valueOf(rank); }
    public String getDisplayScore() { return String.valueOf(rawScore); }
    public String getScoreHolderDisplayName() { return holder.getDisplayName(); }
    public Uri getScoreHolderIconImageUri() { return holder.getIconImageUri(); }
    public Uri getScoreHolderHiResImageUri() { return holder.getHiResImageUri(); }
}
