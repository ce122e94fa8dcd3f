/* Stand-in for a Play Games achievement and its progress (see games/PlayGamesServer). */
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement
{
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final String name;
    private final int totalSteps;
    int state = STATE_HIDDEN;
    int currentSteps = 0;

    public Achievement(String id, String name, int totalSteps)
    {
        this.id = id;
        this.name = name;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() { return id; }
    public String getName() { return name; }
    /**
     * The description is just the name, and every achievement is worth a fixed 100 XP, whatever
     * the console would hold.
     */
    public String getDescription() { return name; }
    public int getType() { return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD; }
    public int getState() { return state; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return totalSteps; }
    public long getXpValue() { return 100; }
    public Uri getUnlockedImageUri() { return Uri.parse("content://games/achievements/" + id + "/unlocked"); }
    public Uri getRevealedImageUri() { return Uri.parse("content://games/achievements/" + id + "/revealed"); }
}
