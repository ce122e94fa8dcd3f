/*
 * Takes player-profile requests from native code to the Play Games Players API and reports the
 * results back through JNIBridge. SetHelper must run first, because every retrieval method reads
 * its client through the stored helper. The current player is read synchronously, while friend and
 * single-player lookups answer later from a ResultCallback. Each player found becomes one
 * NativePlayGamesOnPlayerLoaded call, and then one NativePlayGamesOnProfileActionDone call closes
 * the request. Both calls carry the same kind number: 0 for the current player, 4 for friends and
 * 2 for a looked-up player. OnActivityResult handles the result of the profile screen.
 */
package com.solsatra.android.PackageUtils.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solsatra.android.PackageUtils.JNIBridge;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.Players;

public class GPProfile
{
    /**
     * Shared with GooglePlayGames, which sets it in Initialize. Until then it is null, and any
     * retrieval method throws a NullPointerException when it calls helper.getApiClient().
     */
    private static ClientHelper helper = null;

    /** An image's address as native code gets it: "" for a player who has no such image. */
    static String imageText(Uri image)
    {
        // The has*Image flag is sent next to each address, so native code gets a non-null string
        // even when the Uri is null.
        return image == null ? "" : image.toString();
    }

    /**
     * Returning false tells GooglePlayGames.OnActivityResult that the request belongs to some
     * other screen.
     */
    public static boolean OnActivityResult( int requestCode, int resultCode, Intent resultData)
    {
        // 9007 is the request code of the profile screen.
        if( requestCode != 9007) return false;

        // This runs before the result code is checked, so it is reported for every 9007 result,
        // including codes matched by none of the branches below.
        JNIBridge.NativePlayGamesOnLeaderboardsDisplayScreen(true);

        // Profile action 6 reports the result of the profile screen.
        if( resultCode == 10001)
        {
            // Here 10001 is reported as signed out, followed by status 2. ClientHelper treats the
            // same code like RESULT_OK for its own request.
            JNIBridge.NativePlayGamesOnSignStateChanged(false);
            JNIBridge.NativePlayGamesOnProfileActionDone( 2, 6, null);
        }
        else if( resultCode == Activity.RESULT_OK)
        {
            // Reported as status 0.
            JNIBridge.NativePlayGamesOnProfileActionDone( 0, 6, null);
        }
        else if( resultCode == Activity.RESULT_CANCELED)
        {
            // Reported as status -1.
            JNIBridge.NativePlayGamesOnProfileActionDone( -1, 6, null);
        }

        // True even when no branch matched, so a 9007 result is always consumed here.
        return true;
    }

    public static void SetHelper( ClientHelper helper)
    {
        // We keep a reference,
        GPProfile.helper = helper;
    }

    /**
     * Synchronous call. If no current player is returned, no player is reported and the action
     * finishes with status 1.
     */
    public static void RetrieveCurrentGamesProfile()
    {
        // We just need to make sure to read from the current player.
        Player player = Games.Players.getCurrentPlayer(helper.getApiClient());

        int requestResult;

        if( player != null)
        {
            PlayerLevelInfo levelInfo = player.getLevelInfo();

            // Argument order: kind, id, icon address, has icon, hi-res address, has hi-res,
            // display name, last-played timestamp, total XP, level number. The other two load
            // calls use the same order.
            JNIBridge.NativePlayGamesOnPlayerLoaded
            (
                0,
                player.getPlayerId(),
                imageText(player.getIconImageUri()),
                player.hasIconImage(),
                imageText(player.getHiResImageUri()),
                player.hasHiResImage(),
                player.getDisplayName(),
                player.getLastPlayedWithTimestamp(),
                levelInfo.getCurrentXpTotal(),
                levelInfo.getCurrentLevel().getLevelNumber()
            );

            requestResult = 0;
        }
        else
        {
            requestResult = 1;
        }

        // Action 0 finishes with status 0 when a player was sent, and 1 otherwise.
        JNIBridge.NativePlayGamesOnProfileActionDone( requestResult, 0, null);
    }

    /**
     * forceReload is passed straight to the API. The result comes back later on the callback, not
     * before this method returns.
     */
    public static void RetrieveGamesFriends( boolean forceReload)
    {
        Games.Players.loadConnectedPlayers(helper.getApiClient(), forceReload).setResultCallback
        (
            new ResultCallback<Players.LoadPlayersResult>()
            {
                @Override
                public void onResult(Players.LoadPlayersResult peopleData) {

                    // The API status code is passed through unchanged as the action status, on
                    // success and on failure alike.
                    int requestResult = peopleData.getStatus().getStatusCode();

                    if( peopleData.getStatus().isSuccess())
                    {
                        AbstractDataBuffer<Player> peopleBuffer = peopleData.getPlayers();

                        // Each non-null entry produces one kind-4 call. An empty list produces
                        // only the done call that follows.
                        for( Player friend : peopleBuffer)
                        {
                            if( friend != null)
                            {
                                PlayerLevelInfo levelInfo = friend.getLevelInfo();

                                JNIBridge.NativePlayGamesOnPlayerLoaded
                                (
                                    4,
                                    friend.getPlayerId(),
                                    imageText(friend.getIconImageUri()),
                                    friend.hasIconImage(),
                                    imageText(friend.getHiResImageUri()),
                                    friend.hasHiResImage(),
                                    friend.getDisplayName(),
                                    friend.getLastPlayedWithTimestamp(),
                                    levelInfo.getCurrentXpTotal(),
                                    levelInfo.getCurrentLevel().getLevelNumber()
                                );
                            }
                        }

                        // Sent once after the loop, so native code can treat it as the end of the
                        // friend list.
                        JNIBridge.NativePlayGamesOnProfileActionDone( requestResult, 4, null);

                        // Released only after the loop, because the Player objects are read from
                        // this buffer.
                        peopleBuffer.release();
                    }
                    else
                    {
                        JNIBridge.NativePlayGamesOnProfileActionDone( requestResult, 4, null);
                    }
                }
            }
        );
    }

    public static void RetrieveGamesProfile( String playerId)
    {
        // Passing false does not force a reload, unlike RetrieveGamesFriends, which lets the
        // caller choose.
        Games.Players.loadPlayer(helper.getApiClient(), playerId, false).setResultCallback
        (
            new ResultCallback<Players.LoadPlayersResult>()
            {
                @Override
                public void onResult(Players.LoadPlayersResult peopleData) {

                    int requestResult = peopleData.getStatus().getStatusCode();

                    if( peopleData.getStatus().isSuccess())
                    {
                        PlayerBuffer playerBuffer = peopleData.getPlayers();

                        Player friend = null;

                        // Only the first entry is used. An empty buffer or a null first entry
                        // turns a successful API status into status 1.
                        if( playerBuffer.getCount() > 0)
                        {
                            friend = playerBuffer.get(0);

                            if( friend != null)
                            {
                                PlayerLevelInfo levelInfo = friend.getLevelInfo();

                                JNIBridge.NativePlayGamesOnPlayerLoaded
                                (
                                    2,
                                    friend.getPlayerId(),
                                    imageText(friend.getIconImageUri()),
                                    friend.hasIconImage(),
                                    imageText(friend.getHiResImageUri()),
                                    friend.hasHiResImage(),
                                    friend.getDisplayName(),
                                    friend.getLastPlayedWithTimestamp(),
                                    levelInfo.getCurrentXpTotal(),
                                    levelInfo.getCurrentLevel().getLevelNumber()
                                );
                            }
                            else
                            {
                                requestResult = 1;
                            }
                        }
                        else
                        {
                            requestResult = 1;
                        }

                        JNIBridge.NativePlayGamesOnProfileActionDone( requestResult, 2, null);

                        // Released after the done call. By then nothing reads the player taken
                        // from this buffer.
                        playerBuffer.release();
                    }
                    else
                    {
                        JNIBridge.NativePlayGamesOnProfileActionDone( requestResult, 2, null);
                    }
                }
            }
        );
    }

    public static void RetrieveCurrentPlusProfile()
    {
    }

    public static void RetrievePlusFriends( String message)
    {
    }

    public static void RetrievePlusProfile( String userId)
    {
    }

    public static void Share( String contentDeepId, String callToActionUrl, String callToActionLabel)
    {
    }
}
