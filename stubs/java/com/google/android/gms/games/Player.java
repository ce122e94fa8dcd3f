/* Stand-in for a Play Games player (see PlayGamesServer); one without a picture has no image Uris. */
package com.google.android.gms.games;

import android.net.Uri;

public class Player
{
    private final String id;
    private final String name;
    private final PlayerLevelInfo levelInfo;
    private final boolean images;

    public Player(String id, String name, int level, long xp, boolean images)
    {
        this.id = id;
        this.name = name;
        this.levelInfo = new PlayerLevelInfo(xp, new PlayerLevel(level));
        this.images = images;
    }

    public String getPlayerId() { return id; }
    public String getDisplayName() { return name; }
    public Uri getIconImageUri() { return images ? Uri.parse("content://games/images/" + id + "/icon") : null; }
    public boolean hasIconImage() { return images; }
    public Uri getHiResImageUri() { return images ? Uri.parse("content://games/images/" + id + "/hires") : null; }
    public boolean hasHiResImage() { return images; }
    /**
     * Always 0, neither a real last-played time nor the library's TIMESTAMP_UNKNOWN.
     */
    public long getLastPlayedWithTimestamp() { return 0; }
    public PlayerLevelInfo getLevelInfo() { return levelInfo; }
}
