/*
 * Stand-in for the Play Games service (a sign-in service, not rebuilt here): what its server holds
 * for this game and its signed-in player, in memory. The game's achievements and leaderboards are
 * defined as on the console (defineAchievement, defineLeaderboard); what the game sends (unlock,
 * reveal, increment, set steps, a score) is kept and is what later loads. The device's player
 * signs in at once, unless a test's own call sets signInRequired: then connecting fails until the
 * player has chosen an account on the screen that the failure names. An unknown achievement answers 3001, an increment of a standard one 3002, and
 * a call through a client that is not signed in 4 (sign-in required).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayGamesServer
{
    public static final int OK = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int ACHIEVEMENT_UNKNOWN = 3001;
    public static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    public static final Player player = new Player("p1", "Player One", 3, 1200, true);
    public static final List<Player> friends = List.of(new Player("p2", "Friend Two", 5, 2400, true), new Player("p3", "Friend Three", 1, 100, true),
            new Player("p4", "Friend Four", 1, 50, false));
    public static final String account = "player.one@localhost";
    public static boolean signInRequired = false;

    static final Map<String, Achievement> achievements = new LinkedHashMap<>();
    static final Map<String, Leaderboard> leaderboards = new LinkedHashMap<>();

    /** A standard achievement when totalSteps is 0, else an incremental one; it starts hidden. */
    public static void defineAchievement(String id, String name, int totalSteps)
    {
        achievements.put(id, new Achievement(id, name, totalSteps));
    }

    public static void defineLeaderboard(String id, String name)
    {
        leaderboards.put(id, new Leaderboard(id, name));
    }

    public static int status(GoogleApiClient client)
    {
        return client.isConnected() ? OK : SIGN_IN_REQUIRED;
    }

    public static List<Achievement> achievements() { return new ArrayList<>(achievements.values()); }

    public static Achievement achievement(String id) { return achievements.get(id); }

    public static Leaderboard leaderboard(String id) { return leaderboards.get(id); }

    public static Player player(String id)
    {
        if (player.getPlayerId().equals(id)) return player;
        for (Player friend : friends) if (friend.getPlayerId().equals(id)) return friend;
        return null;
    }
}
