/*
 * Drives the Google Play Games bridge (GooglePlayGames, GPAchievements, GPLeaderboards, GPProfile)
 * against PlayGamesServer and checks the NativePlayGames callbacks that Engine records. Each test
 * sets up the server's achievements, leaderboard and sign-in behaviour. Initialize must come
 * before Connect, and most calls need a signed-in player, which signIn provides. Screens the
 * bridge opens are answered through the activity's result path, matched by their request codes.
 * The reset calls go over HTTPS, so one test routes them through a local TLS proxy that records
 * the request and never answers.
 */
package com.solsatra.android.PackageUtils.GooglePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.PlayGamesServer;
import com.solsatra.android.MainActivity;
import com.solsatra.android.PackageUtils.GooglePlayGamesPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import engine.Engine;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
    private ActivityController<MainActivity> game;

    @Before
    public void setUp()
    {
        // initialized and helper are static, so without resetting them a sign-in from an earlier
        // test would carry over.
        ReflectionHelpers.setStaticField(GooglePlayGames.class, "initialized", false); // a fresh process
        ReflectionHelpers.setStaticField(GooglePlayGames.class, "helper", null);
        game = Launcher.startAnswering(1);
        // ach_win is defined with 0 steps and ach_collect with 10, which decides which
        // achievements accept step changes; the clear afterwards drops start-up calls.
        PlayGamesServer.defineAchievement("ach_win", "First win", 0);
        PlayGamesServer.defineAchievement("ach_collect", "Collector", 10);
        PlayGamesServer.defineLeaderboard("lb_score", "High score");
        Engine.clear();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn()
    {
        // Connect needs Initialize first. idle delivers the connection callbacks, and the clear
        // leaves tests only their own calls.
        GooglePlayGames.Initialize(1);
        GooglePlayGames.Connect();
        idle();
        Engine.clear();
    }

    /** The screen the game asked for closes, and its result comes back through the plugins. */
    private void screenCloses(int expectedRequest)
    {
        // Each screen is started for a result, and checking its request code ties the screen to
        // the call that opened it.
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(expectedRequest, asked.requestCode);
        game.pause().stop();
        Launcher.handBack(game, asked.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void beforeInitializeEachCallFailsAsItsGuardSays()
    {
        // Before Initialize these four calls produce only the three failure callbacks below, and
        // OnActivityResult does not claim request 42.
        GooglePlayGames.Connect();
        GooglePlayGames.Disconnect();
        GooglePlayGames.Start();
        GooglePlayGames.Stop();
        assertFalse(GooglePlayGames.IsLoggedIn());
        assertFalse(GooglePlayGames.OnActivityResult(42, Activity.RESULT_OK, null)); // another plugin's screen
        assertEquals(List.of("NativePlayGamesOnConnectFinished(false)", "NativePlayGamesOnDisconnectFinished(false)",
                "NativePlayGamesOnSignStateChanged(false)"), Engine.calls());
    }

    @Test
    public void thePlayerSignsInGetsAnAccessTokenAndSignsOut() throws Exception
    {
        GooglePlayGames.Initialize(1);
        GooglePlayGames.Connect();
        idle();
        assertTrue(GooglePlayGames.IsLoggedIn());
        GooglePlayGames.GetAccessToken();
        // GetAccessToken answers from another thread, so the test polls up to five seconds for the
        // third callback before signing out.
        long end = System.currentTimeMillis() + 5000;
        while (Engine.calls().size() < 3 && System.currentTimeMillis() < end) Thread.sleep(10);
        GooglePlayGames.Disconnect();
        List<String> calls = Engine.calls();
        // The sign state changes before the connect-finished callback, on sign-in and on sign-out
        // alike.
        assertEquals(List.of("NativePlayGamesOnSignStateChanged(true)", "NativePlayGamesOnConnectFinished(true)"), calls.subList(0, 2));
        assertTrue(calls.get(2), calls.get(2).startsWith("NativePlayGamesOnReceivedAccessToken(true, token-"));
        assertEquals(List.of("NativePlayGamesOnSignStateChanged(false)", "NativePlayGamesOnDisconnectFinished(true)"), calls.subList(3, 5));
        assertFalse(GooglePlayGames.IsLoggedIn());
    }

    @Test
    public void aSignInThatTheAccountScreenResolvesCanBeCancelledAndTriedAgain()
    {
        // With signInRequired set, Connect opens the account screen with request 9001 instead of
        // signing in.
        PlayGamesServer.signInRequired = true;
        GooglePlayGames.Initialize(1);
        GooglePlayGames.Connect();
        idle();
        // A cancelled screen reports a failed sign-in, and the next Connect opens the screen
        // again.
        accountScreenCloses(Activity.RESULT_CANCELED);
        GooglePlayGames.Connect(); // the player taps sign in again
        PlayGamesServer.signInRequired = false;
        accountScreenCloses(Activity.RESULT_OK);
        idle();
        assertEquals(List.of("NativePlayGamesOnSignStateChanged(false)", "NativePlayGamesOnConnectFinished(false)",
                "NativePlayGamesOnSignStateChanged(true)", "NativePlayGamesOnConnectFinished(true)"), playGamesCalls());

        Engine.clear(); // a screen that answers with another code ends the pending sign-in too
        GooglePlayGames.Disconnect();
        PlayGamesServer.signInRequired = true;
        GooglePlayGames.Connect();
        idle();
        accountScreenCloses(Activity.RESULT_FIRST_USER);
        PlayGamesServer.signInRequired = false;
        assertEquals(List.of("NativePlayGamesOnSignStateChanged(false)", "NativePlayGamesOnDisconnectFinished(true)",
                "NativePlayGamesOnSignStateChanged(false)", "NativePlayGamesOnConnectFinished(false)"), playGamesCalls());
    }

    private static List<String> playGamesCalls()
    {
        // Only bridge callbacks are kept, so other engine calls made while the screen is up don't
        // disturb the order checked.
        return Engine.calls().stream().filter(call -> call.startsWith("NativePlayGames")).collect(Collectors.toList());
    }

    /** The account screen closes with the given code, and the plugin hands its result on. */
    private void accountScreenCloses(int code)
    {
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(9001, asked.requestCode);
        // The account screen's result goes straight to a new GooglePlayGamesPlugin, which must
        // claim request 9001.
        assertTrue(new GooglePlayGamesPlugin().onActivityResult(asked.requestCode, code, null));
    }

    @Test
    public void achievementsChangeAndLoadBackAndTheirScreenShows()
    {
        signIn();
        // The last number in each achievement callback identifies the action, as the order of
        // calls shows: reveal 2, unlock 1, increment 4 and set steps 3.
        GPAchievements.RevealAchievement("ach_win", true);
        GPAchievements.UnlockAchievement("ach_win", true);
        GPAchievements.IncrementAchievement("ach_collect", 4, true);
        // Four steps added and then steps set to 6 load back below as 6 of 10.
        GPAchievements.SetAchievementSteps("ach_collect", 6, false);
        GPAchievements.RevealMultipleAchievements(new String[]{"ach_win", "ach_collect"}, true);
        // Each achievement is reported with its state, steps, names and image URIs, followed by
        // one summary call with status 0.
        GPAchievements.LoadAchievements();
        assertEquals(List.of("NativePlayGamesOnAchievementActionDone(0, ach_win, 2)", "NativePlayGamesOnAchievementActionDone(0, ach_win, 1)",
                "NativePlayGamesOnAchievementActionDone(0, ach_collect, 4)", "NativePlayGamesOnAchievementActionDone(0, ach_collect, 3)",
                "NativePlayGamesOnAchievementMultipleActionsDone(true)",
                "NativePlayGamesOnAchievementLoaded(0, 0, 0, 0, 100, ach_win, First win, First win, content://games/achievements/ach_win/unlocked, content://games/achievements/ach_win/revealed)",
                "NativePlayGamesOnAchievementLoaded(1, 1, 6, 10, 100, ach_collect, Collector, Collector, content://games/achievements/ach_collect/unlocked, content://games/achievements/ach_collect/revealed)",
                "NativePlayGamesOnAchievementsLoaded(0)"), Engine.calls());

        Engine.clear();
        GPAchievements.ShowAchievements();
        // The achievements screen uses request 9005, and closing it with RESULT_OK reports the
        // screen as shown.
        screenCloses(9005);
        assertTrue(Engine.calls().contains("NativePlayGamesOnAchievementDisplayScreen(true)"));
    }

    @Test
    public void scoresGoUpAndLoadAsTopPlayerCentredAndMoreAndTheBoardsShow()
    {
        signIn();
        GPLeaderboards.SubmitScore("lb_score", 500, true);
        // Submitting 300 after 500 leaves 500 as the player's score in every load below.
        GPLeaderboards.SubmitScore("lb_score", 300, false);
        GPLeaderboards.LoadCurrentPlayerScore("lb_score", 2, 0);
        GPLeaderboards.LoadTopScores("lb_score", 2, 0, 10, false);
        GPLeaderboards.LoadPlayerCenteredScores("lb_score", 2, 0, 10, false);
        // Top and player-centred loads each report a row and then the board, while LoadMoreScores
        // here reports only the board.
        GPLeaderboards.LoadMoreScores("lb_score", 0, 1, 10);
        String row = "NativePlayGamesOnLeaderboardRowLoaded(1, 500, 0, 1, 500, Player One, content://games/images/p1/icon, content://games/images/p1/hires)";
        String board = "NativePlayGamesOnLeaderboardLoaded(0, 1, lb_score, High score, content://games/leaderboards/lb_score/icon)";
        assertEquals(List.of("NativePlayGamesOnLeaderboardSubmitScoreDone(0, lb_score)", "NativePlayGamesOnLeaderboardSubmitScoreDone(0, lb_score)",
                "NativePlayGamesOnScoreLoaded(0, 1, 500, 0, 1, 500, Player One, content://games/images/p1/icon, content://games/images/p1/hires)",
                row, board, row, board, board), Engine.calls());

        Engine.clear();
        GPLeaderboards.ShowLeaderboars("lb_score", 2, 0);
        screenCloses(9006);
        // A null id still opens the leaderboard screen with request 9006.
        GPLeaderboards.ShowLeaderboars(null, 0, 0);
        screenCloses(9006);
        assertEquals(2, Engine.calls().stream().filter(c -> c.equals("NativePlayGamesOnLeaderboardsDisplayScreen(true)")).count());
    }

    /**
     * The proxy on this machine through which the management endpoint is reached: it opens the
     * tunnel, ends the TLS itself (the client trusts its key), keeps the request's head in
     * "request" and closes without an answer, as an endpoint that can't be reached (the client
     * may try once more).
     */
    private static final StringBuilder request = new StringBuilder();

    private static ServerSocket proxy(File keys) throws Exception
    {
        // keytool writes a key pair for the API host into a PKCS12 file. The same store serves as
        // the proxy's key and as the client's trust, so the client accepts the proxy's
        // certificate.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "api",
                "-keyalg", "RSA", "-dname", "CN=www.googleapis.com", "-ext", "san=dns:www.googleapis.com", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) { store.load(in, "secret".toCharArray()); }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // Making this the default SSL factory is what lets HttpsURLConnection trust the proxy; the
        // test puts the previous factory back afterwards.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Listens on an ephemeral loopback port with a backlog of 1, and the test passes that port
        // as https.proxyPort.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed())
            {
                try (Socket plain = server.accept())
                {
                    plain.setSoTimeout(10000);
                    BufferedReader connect = new BufferedReader(new InputStreamReader(plain.getInputStream()));
                    // Reads the CONNECT request head up to the blank line, then confirms the
                    // tunnel before TLS starts on the same socket.
                    while (!connect.readLine().isEmpty()) { }
                    plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    // Wraps the accepted socket in TLS in server mode, so the client's encrypted
                    // request head can be read as plain text.
                    SSLSocket inside = (SSLSocket) tls.getSocketFactory().createSocket(plain, "www.googleapis.com", 443, false);
                    inside.setUseClientMode(false);
                    BufferedReader head = new BufferedReader(new InputStreamReader(inside.getInputStream()));
                    for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine())
                    {
                        synchronized (request) { request.append(line).append('\n'); }
                    }
                    // Closing without any response makes the client's call fail, which the bridge
                    // reports as false.
                    inside.close();
                }
                catch (Exception e)
                {
                    // Errors after close come from accept and are not recorded; any others are
                    // kept in request and show up in the assertion message.
                    if (!server.isClosed()) synchronized (request) { request.append(e).append('\n'); }
                }
            }
        }).start();
        return server;
    }

    @Test
    public void theResetsReportFailureWhenTheManagementServerCannotBeReached() throws Exception
    {
        signIn();
        SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
        ServerSocket server = proxy(new File(Files.createTempDirectory("keys").toFile(), "api.p12"));
        // These properties route HTTPS calls to the local proxy. They and the SSL factory are
        // restored in finally so later tests connect normally.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        try
        {
            GPAchievements.ResetAchievement("ach_win", "player token");
            server.close(); // from here on nothing answers
            GPLeaderboards.ResetLeaderboardScore("lb_score", "token");
        }
        finally
        {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(tls);
        }
        // Both resets fail: the first because the proxy closes without answering, the second
        // because nothing is listening any more.
        assertEquals(List.of("NativePlayGamesOnAchievementReset(ach_win, false)", "NativePlayGamesOnLeaderboardScoreReset(lb_score, false)"), Engine.calls());
        synchronized (request)
        {
            assertTrue(request.toString(), request.toString().startsWith("POST /games/v1management/achievements/ach_win/reset HTTP/1.1\n"));
            // The token's space arrives encoded as a plus in the OAuth header, so player token
            // becomes player+token.
            assertTrue(request.toString(), request.toString().contains("Authorization: OAuth player+token\n"));
        }
    }

    @Test
    public void profilesOfThePlayerFriendsAndAnotherPlayer()
    {
        signIn();
        // Each request's callbacks share their middle number: 0 for the current player, 4 for
        // friends and 2 for a single profile.
        GPProfile.RetrieveCurrentGamesProfile();
        GPProfile.RetrieveGamesFriends(false);
        GPProfile.RetrieveGamesProfile("p3");
        // An unknown player id loads nothing and reports status 1 for that request.
        GPProfile.RetrieveGamesProfile("nobody");
        // A friend without images, such as p4, gets empty URIs with false flags.
        assertEquals(List.of(
                "NativePlayGamesOnPlayerLoaded(0, p1, content://games/images/p1/icon, true, content://games/images/p1/hires, true, Player One, 0, 1200, 3)",
                "NativePlayGamesOnProfileActionDone(0, 0, null)",
                "NativePlayGamesOnPlayerLoaded(4, p2, content://games/images/p2/icon, true, content://games/images/p2/hires, true, Friend Two, 0, 2400, 5)",
                "NativePlayGamesOnPlayerLoaded(4, p3, content://games/images/p3/icon, true, content://games/images/p3/hires, true, Friend Three, 0, 100, 1)",
                "NativePlayGamesOnPlayerLoaded(4, p4, , false, , false, Friend Four, 0, 50, 1)",
                "NativePlayGamesOnProfileActionDone(0, 4, null)",
                "NativePlayGamesOnPlayerLoaded(2, p3, content://games/images/p3/icon, true, content://games/images/p3/hires, true, Friend Three, 0, 100, 1)",
                "NativePlayGamesOnProfileActionDone(0, 2, null)",
                "NativePlayGamesOnProfileActionDone(1, 2, null)"), Engine.calls());
    }

    @Test
    public void failedStatusesReachTheEngine()
    {
        signIn();
        // An unknown achievement, a step increment on ach_win (defined with no steps) and an
        // unknown leaderboard each report a failure status instead of 0.
        GPAchievements.UnlockAchievement("ach_unknown", true);
        GPAchievements.IncrementAchievement("ach_win", 1, true);
        GPLeaderboards.SubmitScore("lb_unknown", 5, true);
        assertEquals(List.of("NativePlayGamesOnAchievementActionDone(3001, ach_unknown, 1)", "NativePlayGamesOnAchievementActionDone(3002, ach_win, 4)",
                "NativePlayGamesOnLeaderboardSubmitScoreDone(1, lb_unknown)"), Engine.calls());
        // After Disconnect, the calls below report failure statuses instead of loading.
        GooglePlayGames.Disconnect();
        Engine.clear();
        GPAchievements.LoadAchievements();
        // A multiple-achievement call reports each failed id, then a done callback with false.
        GPAchievements.UnlockMultipleAchievements(new String[]{"ach_win"}, true);
        GPProfile.RetrieveCurrentGamesProfile();
        GPProfile.RetrieveGamesFriends(true);
        assertEquals(List.of("NativePlayGamesOnAchievementsLoaded(4)", "NativePlayGamesOnAchievementMultipleActionsFailed(4, ach_win, 1)",
                "NativePlayGamesOnAchievementMultipleActionsDone(false)", "NativePlayGamesOnProfileActionDone(1, 0, null)",
                "NativePlayGamesOnProfileActionDone(4, 4, null)"), Engine.calls());
    }
}
