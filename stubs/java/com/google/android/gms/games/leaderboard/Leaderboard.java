/* Stand-in for a Play Games leaderboard and its scores (see games/PlayGamesServer): larger is better. */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class Leaderboard
{
    public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;

    private final String id;
    private final String name;
    /** Each player's best score. */
    final Map<String, Long> scores = new LinkedHashMap<>();

    public Leaderboard(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getLeaderboardId() { return id; }
    public String getDisplayName() { return name; }
    /**
     * Always larger-is-better in this stub, while Play Games leaderboards can also be ordered
     * smaller-is-better.
     */
    public int getScoreOrder() { return SCORE_ORDER_LARGER_IS_BETTER; }
    public Uri getIconImageUri() { return Uri.parse("content://games/leaderboards/" + id + "/icon"); }
}
