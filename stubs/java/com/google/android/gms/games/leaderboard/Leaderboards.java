/* Stand-in for the Play Games leaderboards API (see games/PlayGamesServer): a submitted score is
 * kept when it beats the player's best, and the loads rank the kept scores, largest first. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Leaderboards
{
    public interface LoadPlayerScoreResult extends Result
    {
        LeaderboardScore getScore();
    }

    public interface LoadScoresResult extends Result
    {
        LeaderboardScoreBuffer getScores();
        Leaderboard getLeaderboard();
    }

    public interface SubmitScoreResult extends Result
    {
        ScoreSubmissionData getScoreData();
    }

    private static int status(GoogleApiClient client, Leaderboard leaderboard)
    {
        int status = PlayGamesServer.status(client);
        return status == 0 && leaderboard == null ? 1 : status;
    }

    /** The board's scores, best first. */
    private static List<LeaderboardScore> ranked(Leaderboard leaderboard)
    {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(leaderboard.scores.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries)
        {
            ranked.add(new LeaderboardScore(ranked.size() + 1, entry.getValue(), PlayGamesServer.player(entry.getKey())));
        }
        return ranked;
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, final String id, long score)
    {
        Leaderboard leaderboard = PlayGamesServer.leaderboard(id);
        final int status = status(client, leaderboard);
        if (status == 0)
        {
            Long best = leaderboard.scores.get(PlayGamesServer.player.getPlayerId());
            if (best == null || score > best) leaderboard.scores.put(PlayGamesServer.player.getPlayerId(), score);
        }
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override public Status getStatus() { return new Status(status); }
            @Override public ScoreSubmissionData getScoreData() { return new ScoreSubmissionData(id); }
        });
    }

    public void submitScore(GoogleApiClient client, String id, long score) { submitScoreImmediate(client, id, score); }

    /**
     * span and collection are ignored here, so every load sees one all-time list of every player;
     * Play Games filters scores by time span and by public or social collection.
     */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String id, int span, int collection)
    {
        Leaderboard leaderboard = PlayGamesServer.leaderboard(id);
        final int status = status(client, leaderboard);
        LeaderboardScore found = null;
        if (status == 0)
        {
            for (LeaderboardScore score : ranked(leaderboard))
            {
                if (score.getScoreHolderDisplayName().equals(PlayGamesServer.player.getDisplayName())) found = score;
            }
        }
        final LeaderboardScore mine = found;
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override public Status getStatus() { return new Status(status); }
            @Override public LeaderboardScore getScore() { return mine; }
        });
    }

    private static PendingResult<LoadScoresResult> page(GoogleApiClient client, String id, int from, int maxResults)
    {
        final Leaderboard leaderboard = PlayGamesServer.leaderboard(id);
        final int status = status(client, leaderboard);
        List<LeaderboardScore> scores = status == 0 ? ranked(leaderboard) : new ArrayList<LeaderboardScore>();
        int start = Math.min(Math.max(from, 0), scores.size());
        int end = Math.min(start + Math.max(maxResults, 0), scores.size());
        final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(id, scores.subList(start, end), end);
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            @Override public Status getStatus() { return new Status(status); }
            @Override public LeaderboardScoreBuffer getScores() { return buffer; }
            @Override public Leaderboard getLeaderboard() { return leaderboard; }
        });
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String id, int span, int collection, int maxResults, boolean forceReload)
    {
        return page(client, id, 0, maxResults);
    }

    /** The page that holds the player's score, starting at it. */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String id, int span, int collection, int maxResults, boolean forceReload)
    {
        Leaderboard leaderboard = PlayGamesServer.leaderboard(id);
        // The page starts at the player's own rank here, while Play Games returns a page centred
        // on the player with scores above and below.
        int from = 0;
        if (leaderboard != null)
        {
            List<LeaderboardScore> scores = ranked(leaderboard);
            for (int i = 0; i < scores.size(); i++)
            {
                if (scores.get(i).getScoreHolderDisplayName().equals(PlayGamesServer.player.getDisplayName())) from = i;
            }
        }
        return page(client, id, from, maxResults);
    }

    /** The page after the one the buffer holds. */
    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection)
    {
        // pageDirection is ignored here and the following page is always loaded; Play Games can
        // also page backwards.
        return page(client, buffer.leaderboardId, buffer.end, maxResults);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String id, int span, int collection)
    {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", id);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client)
    {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
