/* Stand-in for a Play Games player's level info (see PlayGamesServer). */
package com.google.android.gms.games;

public class PlayerLevelInfo
{
    private final long xp;
    private final PlayerLevel level;

    PlayerLevelInfo(long xp, PlayerLevel level)
    {
        this.xp = xp;
        this.level = level;
    }

    public long getCurrentXpTotal() { return xp; }
    public PlayerLevel getCurrentLevel() { return level; }
}
