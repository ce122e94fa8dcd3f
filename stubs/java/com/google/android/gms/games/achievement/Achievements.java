/* Stand-in for the Play Games achievements API (see games/PlayGamesServer): each call changes the
 * signed-in player's progress on the server; the plain forms are the same calls without a result. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesServer;

import java.util.ArrayList;

public class Achievements
{
    public interface LoadAchievementsResult extends Result
    {
        AchievementBuffer getAchievements();
    }

    public interface UpdateAchievementResult extends Result
    {
        String getAchievementId();
    }

    private interface Change
    {
        void apply(Achievement achievement);
    }

    /**
     * forceReload is ignored here, so every load reads the current server state; in Play Games
     * services a false value lets the answer come from locally cached data.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
    {
        final int status = PlayGamesServer.status(client);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override public Status getStatus() { return new Status(status); }
            @Override public AchievementBuffer getAchievements() { return new AchievementBuffer(status == 0 ? PlayGamesServer.achievements() : new ArrayList<Achievement>()); }
        });
    }

    private static PendingResult<UpdateAchievementResult> update(GoogleApiClient client, final String id, boolean incremental, Change change)
    {
        Achievement achievement = PlayGamesServer.achievement(id);
        int status = PlayGamesServer.status(client);
        if (status == 0 && achievement == null) status = PlayGamesServer.ACHIEVEMENT_UNKNOWN;
        else if (status == 0 && incremental && achievement.getType() != Achievement.TYPE_INCREMENTAL) status = PlayGamesServer.ACHIEVEMENT_NOT_INCREMENTAL;
        if (status == 0) change.apply(achievement);
        final int code = status;
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override public Status getStatus() { return new Status(code); }
            @Override public String getAchievementId() { return id; }
        });
    }

    private static void setSteps(Achievement achievement, int steps)
    {
        achievement.currentSteps = Math.max(achievement.currentSteps, Math.min(steps, achievement.getTotalSteps()));
        if (achievement.currentSteps >= achievement.getTotalSteps()) achievement.state = Achievement.STATE_UNLOCKED;
        else if (achievement.state == Achievement.STATE_HIDDEN) achievement.state = Achievement.STATE_REVEALED;
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
    {
        return update(client, id, false, a -> {
            a.state = Achievement.STATE_UNLOCKED;
            if (a.getTotalSteps() > 0) a.currentSteps = a.getTotalSteps();
        });
    }

    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id)
    {
        return update(client, id, false, a -> { if (a.state == Achievement.STATE_HIDDEN) a.state = Achievement.STATE_REVEALED; });
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps)
    {
        return update(client, id, true, a -> setSteps(a, a.currentSteps + numSteps));
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps)
    {
        return update(client, id, true, a -> setSteps(a, numSteps));
    }

    public void unlock(GoogleApiClient client, String id) { unlockImmediate(client, id); }
    public void reveal(GoogleApiClient client, String id) { revealImmediate(client, id); }
    public void increment(GoogleApiClient client, String id, int numSteps) { incrementImmediate(client, id, numSteps); }
    public void setSteps(GoogleApiClient client, String id, int numSteps) { setStepsImmediate(client, id, numSteps); }

    public Intent getAchievementsIntent(GoogleApiClient client)
    {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
