/*
 * Bridges Google Play Games achievements to native code: each public static method issues an
 * achievement request through the API client held by the shared ClientHelper and reports the
 * outcome through a JNIBridge callback. SetHelper must run first, since every request reads its
 * client from that helper. Single actions either wait for the server result and forward its
 * status, or queue the change and report success at once. Batch actions share two static fields to
 * count callbacks and combine their results into one final report. Showing the achievements screen
 * is completed by OnActivityResult, and reset goes to the management web API over HTTPS.
 */
package com.solsatra.android.PackageUtils.GooglePlay;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.android.PackageUtils.GooglePlayGamesPlugin;
import com.solsatra.android.PackageUtils.JNIBridge;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class GPAchievements
{
    /**
     * Set by SetHelper and read by every request method through getApiClient(), so a call made
     * before SetHelper throws NullPointerException.
     */
    private static ClientHelper helper;
    
    /**
     * Callbacks counted so far in the current batch; each batch method resets it to zero, and the
     * last callback is found when it equals the array length.
     */
    private static int _completedCount;
    /**
     * Stays true until any callback in the current batch gets one of the failure codes; each batch
     * method sets it back to true when it starts.
     */
    private static boolean _successAll = true;

    //Action types reported to native code: 1 - unlock, 2 - reveal, 3 - set steps, 4 - increment

    static public void SetHelper(final ClientHelper theClientHelper)
    {
        helper = theClientHelper;
    }

    /**
     * Loads every achievement, sends one row per achievement to native code on success, then sends
     * a summary carrying the status code; the false argument is the library's forceReload flag.
     */
    static public void LoadAchievements() 
    {
		Games.Achievements.load(helper.getApiClient(), false).setResultCallback(new ResultCallback<LoadAchievementsResult>() {
		        public void onResult(final LoadAchievementsResult result) {
		            final Status theStatus = result.getStatus();
		            final int achievementStatusCode = theStatus.getStatusCode();
		            switch (achievementStatusCode) 
		            {
		                // These codes send no rows but still break to the summary call below, so
		                // native code learns the load failed.
		                case 1:
		                case 2:
		                case 3:
		                case 4:
		                case 7:
		                    break;

		                // On status 0 each achievement is copied into native call arguments one at
		                // a time, so the row calls always come before the summary.
		                case 0:
		                    final AchievementBuffer theBuffer = result.getAchievements();
		                    for (int i = 0; i < theBuffer.getCount(); i++) 
		                    {
		                        final Achievement theAchi = theBuffer.get(i);
		                        JNIBridge.NativePlayGamesOnAchievementLoaded(
		                        		theAchi.getType(),                     //theAchiType,
		                        		theAchi.getState(),                    //theAchiState,
		                        		theAchi.getCurrentSteps(),             //theCurSteps,
		                        		theAchi.getTotalSteps(),               //theTotalSteps,
		                        		theAchi.getXpValue(),                  //theXpValue,
								        theAchi.getAchievementId(),            //theId,
								        theAchi.getName(),                     //theName,
								        theAchi.getDescription(),              //theDesc,
								        theAchi.getUnlockedImageUri().toString(),  //theUrlUnlockedImage,
								        theAchi.getRevealedImageUri().toString()); //theUrlRevealedImage);
		                    }
		                    // The rows are read from the buffer, so it is released only after the
		                    // loop has sent every one of them.
		                    theBuffer.release();
		                    break;

		                // Any code not listed returns here, so native code gets neither rows nor a
		                // summary.
		                default:
		                    //other status codes are not reported
		                    return;
		            }
		            JNIBridge.NativePlayGamesOnAchievementsLoaded(achievementStatusCode);
		        }
		    });	
	}
       
    /**
     * With waitResult true the Immediate variant reports the server's status through
     * onAchievementUpdated; otherwise the unlock is only queued and status 0 is reported at once,
     * with action type 1 in both cases.
     */
    static public void UnlockAchievement(final String achievementID,final boolean waitResult) 
    {    	
        if (waitResult) 
        {
            Games.Achievements.unlockImmediate(helper.getApiClient(), achievementID).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(final UpdateAchievementResult result) 
                {
                    onAchievementUpdated(result, 1);
                }
            });
        }
        else 
        {
            Games.Achievements.unlock(helper.getApiClient(), achievementID);
            // Status 0 here means only that the request was queued, not that the server accepted
            // it.
            JNIBridge.NativePlayGamesOnAchievementActionDone(0, achievementID, 1);
        }
    }
    
    /**
     * Same two paths as UnlockAchievement, reported with action type 2.
     */
    static public void RevealAchievement(final String achievementID,final boolean waitResult) 
    {    	
        if (waitResult) 
        {
            Games.Achievements.revealImmediate(helper.getApiClient(), achievementID).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(final UpdateAchievementResult result) 
                {
                    onAchievementUpdated(result, 2);
                }
            });
        }
        else 
        {
            Games.Achievements.reveal(helper.getApiClient(), achievementID);
            JNIBridge.NativePlayGamesOnAchievementActionDone(0, achievementID, 2);
        }
    }
    
    /**
     * Same two paths as UnlockAchievement; numSteps is added to the current progress and the
     * report uses action type 4.
     */
    static public void IncrementAchievement(final String achievementID, final int numSteps, final boolean waitResult) 
    {    	
        if (waitResult) 
        {
            Games.Achievements.incrementImmediate(helper.getApiClient(), achievementID, numSteps).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(final UpdateAchievementResult result) 
                {
                	onAchievementUpdated(result, 4);
                }
            });
        }
        else 
        {
            Games.Achievements.increment(helper.getApiClient(), achievementID, numSteps);
            JNIBridge.NativePlayGamesOnAchievementActionDone(0, achievementID, 4);
        }
    }
    
    /**
     * Same two paths as UnlockAchievement, but numSteps is the new step count rather than an
     * amount added, and the report uses action type 3.
     */
    static public void SetAchievementSteps(final String achievementID, final int numSteps, final boolean waitResult) 
    {    	
        if (waitResult) 
        {
            Games.Achievements.setStepsImmediate(helper.getApiClient(), achievementID, numSteps).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(final UpdateAchievementResult result) 
                {
                    onAchievementUpdated(result, 3);
                }
            });
        }
        else 
        {
            Games.Achievements.setSteps(helper.getApiClient(), achievementID, numSteps);
            JNIBridge.NativePlayGamesOnAchievementActionDone(0, achievementID, 3);
        }
    }
    
    /**
     * Unlocks every id in the array; with waitResult the one shared callback reports each failure
     * and then a single done call once all results are in, while without it done(true) is sent
     * right after the loop.
     */
    static public void UnlockMultipleAchievements(final String[] achievementIDs, final boolean waitResult) 
    {    
    	// Resetting here makes the counter and flag describe only this batch.
    	_completedCount = 0;
    	_successAll = true;
    	final int theCount = achievementIDs.length;
        
        // One callback object serves every id; the id of a failed unlock is taken from the result,
        // not from the array.
        ResultCallback<UpdateAchievementResult> theCallBack = new ResultCallback<Achievements.UpdateAchievementResult>()
        {
        	@Override
        	public void onResult(UpdateAchievementResult result) 
        	{
        		// Counting comes before the status check, so a failed last result still triggers
        		// the done call. Example: with 3 ids where the second returns 4, one failure
        		// report is sent, and the third result sends done(false).
        		_completedCount ++;
        		
                final Status theStatus = result.getStatus();
                final int theStatusCode = theStatus.getStatusCode();
                switch (theStatusCode) 
                {
                // Only these codes clear _successAll; 0 and any code not listed count as success.
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                	_successAll = false;
                	//call native callback method to indicate achievement status
                	JNIBridge.NativePlayGamesOnAchievementMultipleActionsFailed(theStatusCode, result.getAchievementId(), 1);
                	break;
                case 0:
                	//say nothing, everything went OK
                	break;
                }            	
                
            	//If has updated the last achievement
            	if (_completedCount == theCount)
            	{
            		//call native callback method to indicate operation result 
            		JNIBridge.NativePlayGamesOnAchievementMultipleActionsDone(_successAll);
            	}
        	}
        };
        
    	for(int i = 0; i < theCount; i++)
    	{
    		final Achievements theAchievements = Games.Achievements;
    		final GoogleApiClient theApiClient = helper.getApiClient();
    		if (waitResult)
    		{
    			theAchievements.unlockImmediate(theApiClient, achievementIDs[i]).setResultCallback(theCallBack);
    		}
    		else
    		{
    			// Without waitResult nothing is registered, so individual failures are never
    			// reported.
    			theAchievements.unlock(theApiClient, achievementIDs[i]);
    		}
    	}
    	
    	//if is done is calling (not waiting for results)
    	if (!waitResult)
    	{
    		//call native callback method to indicate operation result 
    		JNIBridge.NativePlayGamesOnAchievementMultipleActionsDone(true);
    	}
    	
    }
    
    /**
     * Increments each achievementIDs[i] by numSteps[i], so numSteps must be at least as long as
     * achievementIDs or the loop throws ArrayIndexOutOfBoundsException; results are combined as in
     * UnlockMultipleAchievements, with failures reported as action type 4.
     */
    static public void IncrementMultipleAchievements(final String[] achievementIDs, final int[] numSteps, final boolean waitResult) 
    {
    	_completedCount = 0;
    	_successAll = true;
    	final int theCount = achievementIDs.length;
        
        ResultCallback<UpdateAchievementResult> theCallBack = new ResultCallback<Achievements.UpdateAchievementResult>()
        {
        	@Override
        	public void onResult(UpdateAchievementResult result) 
        	{
        		_completedCount ++;
        		
                final Status theStatus = result.getStatus();
                final int theStatusCode = theStatus.getStatusCode();
                switch (theStatusCode) 
                {
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                	_successAll = false;
                	//call native callback method to indicate achievement status
                	JNIBridge.NativePlayGamesOnAchievementMultipleActionsFailed(theStatusCode, result.getAchievementId(), 4);
                	break;
                case 0:
                	//say nothing, everything went OK
                	break;
                }               	
            	
                //If has updated the last achievement
            	if (_completedCount == theCount)
            	{
            		//call native callback method to indicate operation result 
            		JNIBridge.NativePlayGamesOnAchievementMultipleActionsDone(_successAll);
            	}
        	}
        };
        
    	for(int i = 0; i < theCount; i++)
    	{
    		final GoogleApiClient theApiClient = helper.getApiClient();
    		final Achievements theAchievements = Games.Achievements;
    		if (waitResult)
    		{
    			theAchievements.incrementImmediate(theApiClient, achievementIDs[i], numSteps[i]).setResultCallback(theCallBack);
    		}
    		else
    		{
    			theAchievements.increment(theApiClient, achievementIDs[i], numSteps[i]);
    		}
    	}
    	
    	//if is done is calling (not waiting for results)
    	if (!waitResult)
    	{
    		//call native callback method to indicate operation result 
    		JNIBridge.NativePlayGamesOnAchievementMultipleActionsDone(true);
    	}
    }
    
    /**
     * Sets each achievementIDs[i] to numSteps[i] steps, with the same length rule and result
     * handling as IncrementMultipleAchievements; failures use action type 3.
     */
    static public void SetStepsOnMultipleAchievements(final String[] achievementIDs, final int[] numSteps, final boolean waitResult) 
    {
    	_completedCount = 0;
    	_successAll = true;
    	final int theCount = achievementIDs.length;
    	
        ResultCallback<UpdateAchievementResult> theCallBack = new ResultCallback<Achievements.UpdateAchievementResult>()
        {
        	@Override
        	public void onResult(UpdateAchievementResult result) 
        	{
        		_completedCount ++;
        		
                final Status theStatus = result.getStatus();
                final int theStatusCode = theStatus.getStatusCode();
                switch (theStatusCode) 
                {
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                	_successAll = false;
                	//call native callback method to indicate achievement status
                	JNIBridge.NativePlayGamesOnAchievementMultipleActionsFailed(theStatusCode, result.getAchievementId(), 3);
                	break;
                case 0:
                	//say nothing, everything went OK
                	break;
                }               	
            	
                //If has updated the last achievement
            	if (_completedCount == theCount)
            	{
            		//call native callback method to indicate operation result 
            		JNIBridge.NativePlayGamesOnAchievementMultipleActionsDone(_successAll);
            	}
        	}
        };
        
    	for(int i = 0; i < theCount; i++)
    	{
    		final GoogleApiClient theApiClient = helper.getApiClient();
    		final Achievements theAchievements = Games.Achievements;
    		if (waitResult)
    		{
    			theAchievements.setStepsImmediate(theApiClient, achievementIDs[i], numSteps[i]).setResultCallback(theCallBack);
    		}
    		else
    		{
    			theAchievements.setSteps(theApiClient, achievementIDs[i], numSteps[i]);
    		}
    	}
    	
    	//if is done is calling (not waiting for results)
    	if (!waitResult)
    	{
    		//call native callback method to indicate operation result 
    		JNIBridge.NativePlayGamesOnAchievementMultipleActionsDone(true);
    	}
    }
    
    /**
     * Reveals each id, combining results as in UnlockMultipleAchievements; failures use action
     * type 2.
     */
    static public void RevealMultipleAchievements(final String[] achievementIDs, final boolean waitResult) 
    {
    	_completedCount = 0;
    	_successAll = true;
    	final int theCount = achievementIDs.length;
    	
        ResultCallback<UpdateAchievementResult> theCallBack = new ResultCallback<Achievements.UpdateAchievementResult>()
        {
        	@Override
        	public void onResult(UpdateAchievementResult result) 
        	{
        		_completedCount ++;
        		
                final Status theStatus = result.getStatus();
                final int theStatusCode = theStatus.getStatusCode();
                switch (theStatusCode) 
                {
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                	_successAll = false;
                	//call native callback method to indicate achievement status
                	JNIBridge.NativePlayGamesOnAchievementMultipleActionsFailed(theStatusCode, result.getAchievementId(), 2);
                	break;
                case 0:
                	//say nothing, everything went OK
                	break;
                }               	
            	
                //If has updated the last achievement
            	if (_completedCount == theCount)
            	{
            		//call native callback method to indicate operation result 
            		JNIBridge.NativePlayGamesOnAchievementMultipleActionsDone(_successAll);
            	}
            	         		
        	}
        };
        
    	for(String achievementID : achievementIDs)
    	{
			final GoogleApiClient theApiClient = helper.getApiClient();
    		final Achievements theAchievements = Games.Achievements;
    		if (waitResult)
    		{
    			theAchievements.revealImmediate(theApiClient, achievementID).setResultCallback(theCallBack);
    		}
    		else
    		{
    			theAchievements.reveal(theApiClient, achievementID);
    		}
    	}
    	
    	//if is done is calling (not waiting for results)
    	if (!waitResult)
    	{
    		//call native callback method to indicate operation result 
    		JNIBridge.NativePlayGamesOnAchievementMultipleActionsDone(true);
    	}
    }
    
    /**
     * Opens the achievements screen from the plugin's activity; failures are reported here as
     * false, and the success report comes later from OnActivityResult.
     */
    static public void ShowAchievements() 
    {
        final Activity theActivity = GooglePlayGamesPlugin.getActivityRef();
        // Without an activity there is nothing to start the screen from, so failure is reported at
        // once.
        if (null == theActivity)
        {
        	JNIBridge.NativePlayGamesOnAchievementDisplayScreen(false);
            return;
        }
        
        // Any exception from building or starting the intent is reported as a failed display
        // instead of being thrown to the caller.
        try
        {
        	final Intent theIntent = Games.Achievements.getAchievementsIntent(helper.getApiClient());
        	//9005 is the request code of the achievements screen
        	theActivity.startActivityForResult(theIntent, 9005);
        	//call native callback method later!
        }
        catch(Exception ex)
        {
        	JNIBridge.NativePlayGamesOnAchievementDisplayScreen(false);
        }
    }
    
    /**
     * Returns false for any request code other than the achievements screen's, so the result is
     * left for other handlers; for a match it returns true.
     */
    static public boolean OnActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
    	if ( requestCode != 9005 ) 
    		return false;
    	
    	// Every result code, including cancel, counts as the screen having been shown.
    	JNIBridge.NativePlayGamesOnAchievementDisplayScreen(true);
 	
 		//10001: the games client has to reconnect, the player is treated as signed out
 		if (resultCode == 10001)
 		{
 			JNIBridge.NativePlayGamesOnSignStateChanged(false);
 		}
 		
 		return true;
    }
    
    /**
     * Shared report step for the waiting single actions: every status code, listed or not, is
     * passed to native code unchanged together with the id from the result and the action type
     * given by the caller.
     */
    static private void onAchievementUpdated(UpdateAchievementResult result, int actionType) 
    {
        final Status theStatus = result.getStatus();
        final int achievementStatusCode = theStatus.getStatusCode();
        final String theAchieveID = result.getAchievementId();
        
        switch (achievementStatusCode) 
        {
        case 7:
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        	break;
        	
        	
        case 3000:
        case 3001:
        case 3002:
        case 3003:
            break;
        default:
            break;
        }

        //call native callback method!
        JNIBridge.NativePlayGamesOnAchievementActionDone(achievementStatusCode, theAchieveID, actionType);              
    }
    
    /**
     * Asks the games management web API to reset one achievement, authorized by the OAuth token,
     * and reports true or false to native code; the call blocks while the request runs.
     */
    static public void ResetAchievement(final String achievementID, final String oauthToken) 
    {
		URL url;
		HttpsURLConnection connection = null;
		try 
		{
			// The id is joined into the path as given, without URL encoding.
			url = new URL("https://www.googleapis.com/games/v1management/achievements/" + achievementID + "/reset");
			connection = (HttpsURLConnection) url.openConnection();
		}
		catch (Exception e) 
		{
			//call native callback method!
			JNIBridge.NativePlayGamesOnAchievementReset(achievementID, false);
			// Returning here keeps the null connection away from the disconnect call in the
			// finally block below.
			return;
        }

		try 
		{
			connection.setRequestMethod("POST");
			// The token is URL-encoded as UTF-8 before it is put after the OAuth prefix in the
			// header.
			connection.setRequestProperty("Authorization", "OAuth "	+ URLEncoder.encode(oauthToken, "UTF-8"));
			connection.setDoOutput(false);
			connection.setDoInput(true);
			// Reading the response is what sends the request; an HTTP error status throws here.
			new BufferedInputStream(connection.getInputStream());

			//call native callback method!
			JNIBridge.NativePlayGamesOnAchievementReset(achievementID, true);
		}
		catch (Exception ex) 
		{
			JNIBridge.NativePlayGamesOnAchievementReset(achievementID, false);
		}
		finally 
		{
			// Runs on both success and failure, so the connection is released either way.
			connection.disconnect();
		}
        }
}
