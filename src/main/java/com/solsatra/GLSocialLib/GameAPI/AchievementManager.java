/*
 * Wraps Google Play Games achievement calls for the native game layer and reports each outcome
 * back through GameAPIAndroidGLSocialLib's native callbacks. The unlock, increment and reveal
 * methods check that the shared ClientHelper exists and is signed in. If not, they report "Client
 * not connected" at once. Otherwise they send the request and route the returned status code
 * through onAchievementUpdated, which ends in either nativeGameAPIComplete or
 * nativeGameAPIDidNotComplete with a message. showAchievements opens the achievements screen on
 * the game activity, and resetAchievement sends a REST request with the current access token
 * through a lazily created RestManager.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;
import android.content.Context;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.PackageUtils.GooglePlay.ClientHelper;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;

public class AchievementManager 
{
    /**
     * Created by the first getInstance call and then kept in this static field.
     */
    private static AchievementManager s_instance;
    
	/**
	 * Built on the first resetAchievement call and reused by later calls, even when those pass a
	 * different Context.
	 */
	private RestManager restManager;

    /**
     * Private so that callers go through getInstance.
     */
    private AchievementManager()
    {

    }

    public static AchievementManager getInstance()
    {
        if (s_instance == null)
            s_instance = new AchievementManager();

        return s_instance;
    }

    /**
     * Maps a Games status code to one native callback: the success cases call
     * nativeGameAPIComplete, and every other case sets a non-empty err that is passed to
     * nativeGameAPIDidNotComplete. For example, 3001 sets the not-found message and ends in a
     * DidNotComplete call, while an unlisted 1234 hits default and reports "onAchievementsUpdated:
     * other error.1234".
     */
    private void onAchievementUpdated(int statusCode)
    {
        // Stays empty on the success paths, so the failure report at the end is skipped for them.
        String err = "";
        switch (statusCode) 
        {
            case 0:
                ConsoleAndroidGLSocialLib.Log_Debug("onAchievementUpdated: Success");
                GameAPIAndroidGLSocialLib.nativeGameAPIComplete();
                break;
	        case 3000:
	        	err =  "onAchievementUpdated: Call to unlock achievement failed.";
	        	break;
	        case 3:
	        	err = "onAchievementUpdated: The device was unable to retrieve the latest data from the network, but has some data cached locally.";
	            break;
	        case 4:
	        	err = "onAchievementUpdated: The device was unable to retrieve any data from the network and has no data cached locally.";
	            break;
	        case 3001:
	        	err = "onAchievementUpdated: Achievement failed to update because could not find the achievement to update.";
	            break;
	        case 3002:
	        	err = "onAchievementUpdated: Achievement failed to increment since it is not an incremental achievement.";
	            break;
	        // An already-unlocked achievement is reported to native as not completed.
	        case 3003:
	        	err = "onAchievementUpdated: Achievement was already unlocked.";
	            break;
	        case 7:
	        	err = "onAchievementUpdated: The game is not licensed to the user";
	        	break;
	        case 2: 
	        	err = "onAchievementUpdated: GamesClient needs to reconnect to the service to access this data.";
	        	break;
	        case 1:
	        	err = "onAchievementUpdated: Unexpected error occurred in the service.";
	        	break;
	        // Status 5 takes the same path as 0: success is logged, nativeGameAPIComplete is
	        // called, and err stays empty so no failure report follows.
	        case 5:
	        	ConsoleAndroidGLSocialLib.Log_Debug("onAchievementUpdated: Success");
	        	GameAPIAndroidGLSocialLib.nativeGameAPIComplete();
	        	err = "";
	        	
	        	break;
	        default:
	        	err = "onAchievementsUpdated: other error." + statusCode;
	            break;
        }
        
        if(!err.isEmpty())
		{
			GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(err);
			ConsoleAndroidGLSocialLib.Log_Verbose("onAchievementUpdated: Failed");
		}
    }
    
    /**
     * The result arrives later on the callback, and its status code goes through
     * onAchievementUpdated like the unlock and reveal paths.
     */
    public void incrementAchievement (final String achievementId, int amount)
    {
    	ClientHelper helper = GameAPIAndroidGLSocialLib.GetGameHelper();
    	if (helper != null && helper.isSignedIn())
    	{
    		Games.Achievements.incrementImmediate(helper.getApiClient(), achievementId, amount).setResultCallback
    		(
    				new ResultCallback<Achievements.UpdateAchievementResult>()
    				{
		                @Override
		                public void onResult(Achievements.UpdateAchievementResult result)
		                {
		                    onAchievementUpdated(result.getStatus().getStatusCode());
		                }
    				}
    		);
    	}
    	else
    	{
    		// With no helper or no signed-in user, the call fails at once without contacting the
    		// service.
    		GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Client not connected");
    	}
    }
    
    /**
     * ctx must be an Activity, because the first call casts it to build the RestManager. The
     * request URL is formatted from a string resource with achievID and sent with the current
     * access token.
     */
    public void resetAchievement(String achievID, Context ctx)
    {
    	if( restManager == null )
    	{
    		restManager = new RestManager((Activity) ctx);
    	}
    	
    	ConsoleAndroidGLSocialLib.Log_Debug("AchievementManager: resetAchievement");
    	// The reset endpoint's address is a setting (R.string.game_api_reset_achievements_url) that takes the achievement's id.
    	restManager.getRest( ctx.getString(R.string.game_api_reset_achievements_url, achievID), GameAPIAndroidGLSocialLib.GetAccessToken() );
    }
    
    /**
     * Makes the achievement visible to the player, using the same sign-in check and status routing
     * as incrementAchievement.
     */
    public void revealAchievement(String achiev)
    {
    	ClientHelper helper = GameAPIAndroidGLSocialLib.GetGameHelper();
    	if (helper != null && helper.isSignedIn())
    	{
    		Games.Achievements.revealImmediate(helper.getApiClient(), achiev).setResultCallback
    		(
    				new ResultCallback<Achievements.UpdateAchievementResult>()
    				{
    					@Override
    					public void onResult(Achievements.UpdateAchievementResult result)
    					{
    						onAchievementUpdated(result.getStatus().getStatusCode());
    					}
    				}
    		);
    	}
    	else
    	{
    		GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Client not connected");
    	}
    }
    
    /**
     * Starts the achievements screen with request code 1001, which SocialPlugin.onActivityResult
     * forwards to the game API library. A missing activity or a user who is not signed in is
     * reported as not completed instead.
     */
    public void showAchievements()
    {
        ClientHelper helper = GameAPIAndroidGLSocialLib.GetGameHelper();
        if (helper != null && helper.isSignedIn())
        {
            Activity context = GameAPIAndroidGLSocialLib.s_instance.getGameActivity();
            if( context != null)
                context.startActivityForResult(Games.Achievements.getAchievementsIntent(helper.getApiClient()), 1001);
            else
            {
                String errMsg = "Achievements cannot be shown because there is no initialized activity!";
                GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(errMsg);
                ConsoleAndroidGLSocialLib.Log_Major_Error(errMsg);
            }
        }
        else
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("No Game Client connected");
    }
    
    /**
     * As with incrementAchievement, the status is routed through onAchievementUpdated, so 3003
     * (already unlocked) is reported as not completed.
     */
    public void unlockAchievement(String id)
    {
        ClientHelper helper = GameAPIAndroidGLSocialLib.GetGameHelper();
        if (helper != null && helper.isSignedIn())
        {
        	Games.Achievements.unlockImmediate(helper.getApiClient(), id).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>()
            {
                @Override
                public void onResult(Achievements.UpdateAchievementResult result)
                {
                    onAchievementUpdated(result.getStatus().getStatusCode());
                }
    	    });
        }
        else
        {
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Client not connected");
        }
    }
}
