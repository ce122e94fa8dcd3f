/*
 * Gives native code static entry points into Play Games sign-in and services. Initialize builds
 * one ClientHelper, configures it and sets it up, then hands it to the profile, achievement and
 * leaderboard classes. Connect, Disconnect, Start and Stop forward to the helper's signIn,
 * signOut, start and stop. OnActivityResult offers a result to each screen handler in turn.
 * GetAccessToken fetches an OAuth token on a worker thread and reports it through JNIBridge.
 */
package com.solsatra.android.PackageUtils.GooglePlay;

import android.content.Intent;

import com.solsatra.android.PackageUtils.GooglePlayGamesPlugin;
import com.solsatra.android.PackageUtils.JNIBridge;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.games.Games;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry points called from native code. Initialize must run first: the guarded methods report a
 * failure or do nothing instead of touching a null helper. OnActivityResult skips the sign-in
 * helper until there is one; GetAccessToken does not check initialized.
 */
public class GooglePlayGames
{
    /**
     * Each Initialize call replaces this with a new ClientHelper, so setup's run-once check never
     * trips here.
     */
    private static ClientHelper helper = null;

    private static boolean initialized = false;

    public static void OnResume()
    {
    }

    public static boolean OnActivityResult( int requestCode, int resultCode, Intent data)
    {
        boolean processed = false;

        if( !processed)
        {
            // Handlers are tried in a fixed order: sign-in (9001), achievements, leaderboards,
            // then profile (9007). The || stops at the first one that claims the result. For
            // example, request 9007 passes through the first three and is handled by GPProfile.
            processed = ( helper != null && helper.handleActivityResult( requestCode, resultCode, data)) || GPAchievements.OnActivityResult( requestCode, resultCode, data);
        }

        if( !processed)
        {
            processed = GPLeaderboards.OnActivityResult( requestCode, resultCode, data);
        }

        if( !processed)
        {
            processed = GPProfile.OnActivityResult( requestCode, resultCode, data);
        }

        return processed;
    }

    /**
     * activeConnection becomes the helper's requestedApis bitmask. Bit 1 adds the Games API and
     * its scope, so 1 yields a Games client and 0 a client without it.
     */
    public static void Initialize( int activeConnection)
    {
        // This is the helper object that encapsulates the communication with the Play Games services.
        helper = new ClientHelper( GooglePlayGamesPlugin.getActivityRef(), GooglePlayGamesPlugin.getViewRef());

        // Build the Games configuration.
        Games.GamesOptions.Builder builder = Games.GamesOptions.builder();
        // Options are set before setup because the client builder reads gamesOptions when it is
        // created.
        helper.setGamesOptions( builder.build());

        // Set the requested APIs and build the client.
        helper.setup( activeConnection);

        // We keep references to the helpers.
        GPProfile.SetHelper(helper);
        GPAchievements.SetHelper(helper);
        GPLeaderboards.SetHelper(helper);

        // Set last, so the guarded methods see true only after setup and the helper hand-off are
        // done.
        initialized = true;
    }

    public static boolean IsLoggedIn()
    {
        if (initialized) {
            // True only while the client is connected, not merely after Initialize.
            return helper.isSignedIn();
        }

        return false;
    }

    public static void Connect()
    {
        if (initialized) {
            helper.signIn();
        }
        else {
            // Before Initialize, a waiting caller still gets its connect-finished callback,
            // reporting failure.
            JNIBridge.NativePlayGamesOnConnectFinished(false);
        }
    }

    public static void Disconnect()
    {
        if (initialized) {
            helper.signOut();
        }
        else {
            JNIBridge.NativePlayGamesOnDisconnectFinished(false);
        }
    }

    public static void Start()
    {
        if (initialized) {
            // The current activity and view are passed again because stop() cleared the helper's
            // activity.
            helper.start( GooglePlayGamesPlugin.getActivityRef(), GooglePlayGamesPlugin.getViewRef());
        }
        else {
            JNIBridge.NativePlayGamesOnSignStateChanged(false);
        }
    }

    /**
     * Before Initialize this does nothing and sends no callback.
     */
    public static void Stop()
    {
        if (initialized) {
            helper.stop();
        }
    }

    public static void GetAccessToken()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Before Initialize, helper is null. The NullPointerException is raised inside
                    // run and reaches the final catch, so it is reported as a failure.
                    String token = GoogleAuthUtil.getToken(GooglePlayGamesPlugin.getActivityRef().getApplicationContext(), Games.getCurrentAccountName(helper.getApiClient()), "oauth2:profile");

                    JNIBridge.NativePlayGamesOnReceivedAccessToken( true, token);
                }
                catch (GooglePlayServicesAvailabilityException playEx)
                {
                    // These catches must list subclasses before GoogleAuthException, because the
                    // availability and recoverable exceptions extend it and Java rejects an
                    // unreachable catch.
                    JNIBridge.NativePlayGamesOnReceivedAccessToken( false, "Exception thrown: " + playEx.getMessage());
                }
                catch (UserRecoverableAuthException recoverableAuthEx)
                {
                    JNIBridge.NativePlayGamesOnReceivedAccessToken( false, "Exception thrown: " + recoverableAuthEx.getMessage());
                }
                catch (IOException transientEx)
                {
                    JNIBridge.NativePlayGamesOnReceivedAccessToken( false, "Exception thrown: " + transientEx.getMessage());
                }
                catch (GoogleAuthException authEx)
                {
                    JNIBridge.NativePlayGamesOnReceivedAccessToken( false, "Exception thrown: " + authEx.getMessage());
                }
                catch (Exception e)
                {
                    JNIBridge.NativePlayGamesOnReceivedAccessToken( false, "Exception thrown: " + e.getMessage());
                }
            }
        };

        try
        {
            // The token request blocks, so it runs on its own thread.
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.submit(runnable);
            // A new executor is used for each call. shutdown lets the submitted task finish,
            // accepts no more tasks, and lets the thread end afterwards.
            service.shutdown();
        }
        catch (Exception e)
        {
            // Only a failure to create the executor or submit the task lands here. Failures inside
            // the token request are reported by run itself.
            JNIBridge.NativePlayGamesOnReceivedAccessToken( false, "Exception thrown: " + e.getMessage());
        }
    }
}
