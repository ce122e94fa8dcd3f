/* Stand-in for a Play Games level (see PlayGamesServer). */
package com.google.android.gms.games;

public class PlayerLevel
{
    private final int number;

    PlayerLevel(int number) { this.number = number; }

    public int getLevelNumber() { return number; }
}
