/* Stand-in for a Play Games player (see PlayGamesServer). */
package com.google.android.gms.games;

import android.net.Uri;

public class Player
{
    private final String id;
    private final String name;
    private final PlayerLevelInfo levelInfo;

    public Player(String id, String name, int level, long xp)
    {
        this.id = id;
        this.name = name;
        this.levelInfo = new PlayerLevelInfo(xp, new PlayerLevel(level));
    }

    public String getPlayerId() { return id; }
    public String getDisplayName() { return name; }
    public Uri getIconImageUri() { return Uri.parse("content://games/images/" + id + "/icon"); }
    public boolean hasIconImage() { return true; }
    public Uri getHiResImageUri() { return Uri.parse("content://games/images/" + id + "/hires"); }
    public boolean hasHiResImage() { return true; }
    public long getLastPlayedWithTimestamp() { return 0; }
    public PlayerLevelInfo getLevelInfo() { return levelInfo; }
}
