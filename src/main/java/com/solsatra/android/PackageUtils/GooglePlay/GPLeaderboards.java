/*
 * Bridges Google Play Games leaderboards to native code: each public static method sends a request
 * through the API client from the shared ClientHelper and reports results through JNIBridge
 * callbacks. Score loads send one row call per score and then a leaderboard summary call, and any
 * status not handled is reported as 1. The top-score and player-centered loads keep their score
 * buffers in a two-slot array so that LoadMoreScores can page from them later. The leaderboard
 * screen's display is confirmed in OnActivityResult, and score reset uses the management web API
 * over HTTPS.
 */
package com.solsatra.android.PackageUtils.GooglePlay;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.android.PackageUtils.GooglePlayGamesPlugin;
import com.solsatra.android.PackageUtils.JNIBridge;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class GPLeaderboards
{
    /**
     * Set by SetHelper; every request reads its client from it, so SetHelper must be called before
     * any other method.
     */
    private static ClientHelper helper;
    //index 0 holds the top scores buffer, index 1 the player centered one
    private static LeaderboardScoreBuffer[] scoreBuffers = new LeaderboardScoreBuffer[2];
    
    static public void SetHelper(final ClientHelper theClientHelper)
    {
        helper = theClientHelper;
    }  
     
    /**
     * Loads the current player's score on one leaderboard for the given time span and collection
     * and makes exactly one native report, with default values when no score is available.
     */
    static public void LoadCurrentPlayerScore(final String leaderboardID, final int timeSpan, final int collection)
    {    	  
    	PendingResult<Leaderboards.LoadPlayerScoreResult> pending = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(helper.getApiClient(), leaderboardID, timeSpan, collection);
    	pending.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
		        public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                    // These defaults, zeros and nulls, are what native code gets for a failed load
                    // or a player with no score.
                    long rank = 0;
                    long rawScore = 0;
                    long timestampMillis = 0;
                    String displayRank = null;
                    String displayScore = null;
                    String scoreHolderDisplayName = null;
                    String scoreHolderIconImageUri = null;
                    String scoreHolderHiResImageUri = null;
		        	int theStatus = result.getStatus().getStatusCode();
                    switch(theStatus)
                    {
                    	case 0:
		                    final LeaderboardScore score = result.getScore();
		                    // A null score on status 0 keeps the defaults, so native code gets
		                    // status 0 with empty fields.
		                    if (null != score)
		                    {
		                        rank = score.getRank();
		                        rawScore = score.getRawScore();
		                        timestampMillis = score.getTimestampMillis();
		                        displayRank = score.getDisplayRank();
		                        displayScore = score.getDisplayScore();
		                        scoreHolderDisplayName = score.getScoreHolderDisplayName();
		                        scoreHolderIconImageUri = GPProfile.imageText(score.getScoreHolderIconImageUri());
		                        scoreHolderHiResImageUri = GPProfile.imageText(score.getScoreHolderHiResImageUri());
		                    }
                    	// Case 0 has no break and falls into this block, so success and these
                    	// failure codes share the same report-and-return.
                    	case 1:
                    	case 2:
                    	case 3:
                    	case 5:
                    	case 7:
                    	{
            		        JNIBridge.NativePlayGamesOnScoreLoaded(theStatus, rank, rawScore, timestampMillis, displayRank, displayScore, scoreHolderDisplayName, scoreHolderIconImageUri, scoreHolderHiResImageUri);
                            return;
                    	}
                        // Any other code is reported as 1 with the default values by the call
                        // after the switch.
                        default:
                        	theStatus = 1; 
                            break;
                    }         
                    
		            //call native callback method!
                    JNIBridge.NativePlayGamesOnScoreLoaded(theStatus, rank, rawScore, timestampMillis, displayRank, displayScore, scoreHolderDisplayName, scoreHolderIconImageUri, scoreHolderHiResImageUri);
		        }
		    });
	}
    
    /**
     * Opens the screen for one leaderboard, or the list of all leaderboards, from the plugin's
     * activity; success is confirmed later by OnActivityResult, and failures are reported here as
     * false.
     */
    static public void ShowLeaderboars(final String leaderboardID, final int timeSpan, final int collection) 
    {
        final Activity theActivity = GooglePlayGamesPlugin.getActivityRef();
        if (null == theActivity)
        {
        	JNIBridge.NativePlayGamesOnLeaderboardsDisplayScreen(false);
            return;
        }
        
        try
        {
        	Intent theIntent;
        	// A null leaderboardID picks the all-leaderboards screen, and timeSpan and collection
        	// are then not used.
        	if (null != leaderboardID)
        	{
        		theIntent = Games.Leaderboards.getLeaderboardIntent(helper.getApiClient(), leaderboardID, timeSpan, collection);
        	}
        	else
        	{
        		theIntent = Games.Leaderboards.getAllLeaderboardsIntent(helper.getApiClient());
        	}
        	//9006 is the request code of the leaderboards screen
        	theActivity.startActivityForResult(theIntent, 9006);
        	//call native callback method later!
        }
        catch(Exception ex)
        {
        	JNIBridge.NativePlayGamesOnLeaderboardsDisplayScreen(false);
        }
    }
    
    /**
     * With waitResult true the server's status and the leaderboard id from the result are
     * reported; otherwise the score is only queued and status 0 is reported at once with the id
     * passed in.
     */
    static public void SubmitScore(final String leaderboardID, final long score, final boolean waitResult) 
    {
        if (waitResult) 
        {
        	Games.Leaderboards.submitScoreImmediate(helper.getApiClient(), leaderboardID, score).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(final SubmitScoreResult result) 
                {
                	final int theStatusCode = result.getStatus().getStatusCode();
                    // The id reported is the one in the returned score data, not the leaderboardID
                    // argument.
                    final String theLeaderboardID = result.getScoreData().getLeaderboardId();

                	//call native callback method!
                    JNIBridge.NativePlayGamesOnLeaderboardSubmitScoreDone(theStatusCode, theLeaderboardID);   
                }
            });
        }
        else 
        {
            Games.Leaderboards.submitScore(helper.getApiClient(), leaderboardID, score);

        	//call native callback method!
            JNIBridge.NativePlayGamesOnLeaderboardSubmitScoreDone(0, leaderboardID);  
        }
    	
    }
    
    /**
     * Loads scores around the current player; on success it sends one row call per entry and then
     * a leaderboard summary, and keeps the buffer in slot 1 for LoadMoreScores.
     */
    static public void LoadPlayerCenteredScores(final String leaderboardID, final int span, final int leaderboardCollection, final int maxResults, final boolean forceReload)
    {    	  
    	PendingResult<Leaderboards.LoadScoresResult> pending = Games.Leaderboards.loadPlayerCenteredScores(helper.getApiClient(), leaderboardID, span, leaderboardCollection, maxResults, forceReload);
    	pending.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
		        public void onResult(final Leaderboards.LoadScoresResult result) 
		        {
                    final int theStatus = result.getStatus().getStatusCode();
               
                    switch(theStatus) 
                    {
                    case 0:
                    {
                    	//save buffer object to be used in "LoadMoreScores" call
                    	final LeaderboardScoreBuffer theBuffer = result.getScores();
                    	// The older slot 1 buffer is released before it is replaced, since nothing
                    	// else refers to it; the new buffer stays open for later paging.
                    	if (scoreBuffers[1] != null) scoreBuffers[1].release();
                    	scoreBuffers[1] = theBuffer;

                    	//do the loop
                        for (final LeaderboardScore e : theBuffer) 
                        {
                        	// A null entry is still sent as a row of zeros and nulls, so the
                        	// number of row calls matches the buffer.
                        	if (null != e)
                        	{
                                JNIBridge.NativePlayGamesOnLeaderboardRowLoaded(
                                     e.getRank(),                               	//theRank,
                                     e.getRawScore(),                           	//theRawscore,
                                     e.getTimestampMillis(),                    	//theTimestamp,
                                     e.getDisplayRank(),                        	//theDisplayRank,
                                     e.getDisplayScore(),                       	//theDisplayScore,
                                     e.getScoreHolderDisplayName(),             	//theScoreHolderDisplayName,
                                     GPProfile.imageText(e.getScoreHolderIconImageUri()), 	//theStoreHolderIconImageUri,
                                     GPProfile.imageText(e.getScoreHolderHiResImageUri()));	//theStoreHolderIconHiResImageUri);
                        	}
                        	else
                        	{
                                JNIBridge.NativePlayGamesOnLeaderboardRowLoaded(0, 0, 0, null, null, null, null, null);
                        	}
                        }
                        
                        // With no leaderboard object the switch breaks, and the call after it
                        // reports status 1 even though the rows were already sent.
                        final Leaderboard theLeaderboard = result.getLeaderboard();
                        if (null == theLeaderboard)
                        	break;
                        
                        //call native callback method!
                        JNIBridge.NativePlayGamesOnLeaderboardLoaded(
                        		theStatus, 							//theStatus,
                        		theLeaderboard.getScoreOrder(), 	//theOrder,
                        		theLeaderboard.getLeaderboardId(),	//theId,
                        		theLeaderboard.getDisplayName(),	//theName,
                        		theLeaderboard.getIconImageUri().toString());	//theIconUri);
                        
                        return;
                    }

                    // These failure codes send no rows, only a summary with the real status and
                    // empty fields.
                    case 1:
                	case 2:
                	case 3:
                	case 4:
                	case 7:
                    {
            			//call native callback method!
                        JNIBridge.NativePlayGamesOnLeaderboardLoaded(theStatus, 0, null, null, null);
                        return;
                    }
                    }

                    //call native callback method!
                    JNIBridge.NativePlayGamesOnLeaderboardLoaded(1, 0, null, null, null);

		        }
		    });
	}
    
    /**
     * Same flow as LoadPlayerCenteredScores for the top scores, keeping the buffer in slot 0.
     */
    static public void LoadTopScores(final String leaderboardID, final int span, final int leaderboardCollection, final int maxResults, final boolean forceReload)
    {    	  
    	PendingResult<Leaderboards.LoadScoresResult> pending = Games.Leaderboards.loadTopScores(helper.getApiClient(), leaderboardID, span, leaderboardCollection, maxResults, forceReload);
    	pending.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
		        public void onResult(final Leaderboards.LoadScoresResult result) 
		        {
                    final int theStatus = result.getStatus().getStatusCode();
               
                    switch(theStatus) 
                    {
                    case 0:
                    {
                    	//save buffer object to be used in "LoadMoreScores" call
                    	final LeaderboardScoreBuffer theBuffer = result.getScores();
                    	// Slot 0 is the top-scores buffer that LoadMoreScores pages from when
                    	// pageDirection is 0.
                    	if (scoreBuffers[0] != null) scoreBuffers[0].release();
                    	scoreBuffers[0] = theBuffer;

                    	//do the loop
                        for (final LeaderboardScore e : theBuffer) 
                        {
                        	if (null != e)
                        	{
                                JNIBridge.NativePlayGamesOnLeaderboardRowLoaded(
                                     e.getRank(),                               	//theRank,
                                     e.getRawScore(),                           	//theRawscore,
                                     e.getTimestampMillis(),                    	//theTimestamp,
                                     e.getDisplayRank(),                        	//theDisplayRank,
                                     e.getDisplayScore(),                       	//theDisplayScore,
                                     e.getScoreHolderDisplayName(),             	//theScoreHolderDisplayName,
                                     GPProfile.imageText(e.getScoreHolderIconImageUri()), 	//theStoreHolderIconImageUri,
                                     GPProfile.imageText(e.getScoreHolderHiResImageUri()));	//theStoreHolderIconHiResImageUri);
                        	}
                        	else
                        	{
                                JNIBridge.NativePlayGamesOnLeaderboardRowLoaded(0, 0, 0, null, null, null, null, null);
                        	}
                        }
                        
                        final Leaderboard theLeaderboard = result.getLeaderboard();
                        if (null == theLeaderboard)
                        	break;
                        
                        //call native callback method!
                        JNIBridge.NativePlayGamesOnLeaderboardLoaded(
                        		theStatus, 							//theStatus,
                        		theLeaderboard.getScoreOrder(), 	//theOrder,
                        		theLeaderboard.getLeaderboardId(),	//theId,
                        		theLeaderboard.getDisplayName(),	//theName,
                        		theLeaderboard.getIconImageUri().toString());	//theIconUri);
                        
                        return;
                    }

                    case 1:
                	case 2:
                	case 3:
                	case 4:
                	case 7:
                    {
            			//call native callback method!
                        JNIBridge.NativePlayGamesOnLeaderboardLoaded(theStatus, 0, null, null, null);
                        return;
                    }
                    }

                    //call native callback method!
                    JNIBridge.NativePlayGamesOnLeaderboardLoaded(1, 0, null, null, null);

		        }
		    });
	}
    
    /**
     * Fetches more scores from the buffer saved by an earlier load and reports them the same way
     * those loads do; pageDirection picks slot 0 (top) or slot 1 (player-centered), and any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    static public void LoadMoreScores(final String leaderboardID, final int pageDirection, final int retrieveSize, final int maxResults)
    {	
		// A null slot, meaning no earlier successful load for that slot, is passed to the library
		// as it is.
		final LeaderboardScoreBuffer theBuffer = scoreBuffers[pageDirection];
		final GoogleApiClient theApiClient = helper.getApiClient();
    	// maxResults and retrieveSize are passed through in this order as the library's last two
    	// arguments.
    	PendingResult<Leaderboards.LoadScoresResult> pending = Games.Leaderboards.loadMoreScores(theApiClient, theBuffer, maxResults, retrieveSize);
    	pending.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
		        public void onResult(final Leaderboards.LoadScoresResult result) 
		        {
                    final int theStatus = result.getStatus().getStatusCode();
               
                    switch(theStatus) 
                    {
                    case 0:
                    {
                    	//save buffer object to be used in "LoadMoreScores" call
                    	final LeaderboardScoreBuffer theBuffer = result.getScores();
                    	// The old buffer is released only when the library returned a different
                    	// object, since releasing the returned buffer would spoil the rows about
                    	// to be read.
                    	if (scoreBuffers[pageDirection] != null && scoreBuffers[pageDirection] != theBuffer) scoreBuffers[pageDirection].release();
                    	scoreBuffers[pageDirection] = theBuffer;
                    
                    	//do the loop
                        for (final LeaderboardScore e : theBuffer) 
                        {
                        	if (null != e)
                        	{
                                JNIBridge.NativePlayGamesOnLeaderboardRowLoaded(
                                     e.getRank(),                               	//theRank,
                                     e.getRawScore(),                           	//theRawscore,
                                     e.getTimestampMillis(),                    	//theTimestamp,
                                     e.getDisplayRank(),                        	//theDisplayRank,
                                     e.getDisplayScore(),                       	//theDisplayScore,
                                     e.getScoreHolderDisplayName(),             	//theScoreHolderDisplayName,
                                     GPProfile.imageText(e.getScoreHolderIconImageUri()), 	//theStoreHolderIconImageUri,
                                     GPProfile.imageText(e.getScoreHolderHiResImageUri()));	//theStoreHolderIconHiResImageUri);
			            	}
                        	else
                        	{
                                JNIBridge.NativePlayGamesOnLeaderboardRowLoaded(0, 0, 0, null, null, null, null, null);
                        	}
                        }
                        
                        final Leaderboard theLeaderboard = result.getLeaderboard();
                        if (null == theLeaderboard)
                        	break;
                        
                        //call native callback method!
                        JNIBridge.NativePlayGamesOnLeaderboardLoaded(
                        		theStatus, 							//theStatus,
                        		theLeaderboard.getScoreOrder(), 	//theOrder,
                        		theLeaderboard.getLeaderboardId(),	//theId,
                        		theLeaderboard.getDisplayName(),	//theName,
                        		theLeaderboard.getIconImageUri().toString());	//theIconUri);
                        
                        return;
                    }

                    case 1:
                	case 2:
                	case 3:
                	case 4:
                	case 7:
                    {
            			//call native callback method!
                        JNIBridge.NativePlayGamesOnLeaderboardLoaded(theStatus, 0, null, null, null);
                        return;
                    }
                    }

                    //call native callback method!
                    JNIBridge.NativePlayGamesOnLeaderboardLoaded(1, 0, null, null, null);

		        }
		    });
	}
    
    /**
     * Returns false for any request code other than the leaderboard screen's; for a match it
     * reports a successful display whatever the result code, and returns true.
     */
    static public boolean OnActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
    	if ( requestCode != 9006 ) 
    		return false;
    	
    	JNIBridge.NativePlayGamesOnLeaderboardsDisplayScreen(true);
 	
 		//10001: the games client has to reconnect, the player is treated as signed out
 		if (resultCode == 10001)
 		{
 			JNIBridge.NativePlayGamesOnSignStateChanged(false);
 		}
 		
 		return true;
    }
    //========================================================================================================================
    //				Reset scores for a leaderboard
    //========================================================================================================================
    
    static public void ResetLeaderboardScore(final String leaderboardID, final String oauthToken)
    {
		// Mirrors the achievement reset: builds the reset URL from the id, sends the token in the
		// Authorization header, and reports true or false to native code.
		URL url;
		HttpsURLConnection connection = null;

		try 
		{
			url = new URL("https://www.googleapis.com/games/v1management/leaderboards/" + leaderboardID + "/reset");
			connection = (HttpsURLConnection) url.openConnection();
		}
		catch (Exception e) 
		{
        	JNIBridge.NativePlayGamesOnLeaderboardScoreReset(leaderboardID, false);
			// Returning here keeps the null connection away from the disconnect in the finally
			// block.
			return;
		}

		//set the connection
		try {
			// No request method is set here, unlike the achievement reset; the token is
			// URL-encoded as UTF-8.
			connection.setRequestProperty("Authorization", "OAuth "	+ URLEncoder.encode(oauthToken, "UTF-8"));
			connection.setDoOutput(true);
			connection.setDoInput(true);

			//the response is not read
			new BufferedInputStream(connection.getInputStream());

        	// True is reported once getInputStream returns without throwing; the response body is
        	// not checked.
        	JNIBridge.NativePlayGamesOnLeaderboardScoreReset(leaderboardID, true);
		}
		catch (Exception ex) 
		{
        	JNIBridge.NativePlayGamesOnLeaderboardScoreReset(leaderboardID, false);
		}
		finally 
		{
			// Runs after both outcomes so the connection is always disconnected.
			connection.disconnect();
		}
	}
    
}
