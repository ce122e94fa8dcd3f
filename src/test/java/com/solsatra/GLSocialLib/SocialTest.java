/*
 * Robolectric tests of the social layer against a started MainActivity. They cover activity
 * results routed to the libraries and GameAPI sign-in, the login WebView, URL fetches from a local
 * data server, achievements through the signed-in client with a REST reset, and REST errors.
 * Engine records the native calls each step makes and is cleared after setup, so each test sees
 * only its own. The main looper only runs posted work when idle is called.
 */
package com.solsatra.GLSocialLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.games.PlayGamesServer;
import com.solsatra.GLSocialLib.GameAPI.AchievementManager;
import com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib;
import com.solsatra.GLSocialLib.GameAPI.RestManager;
import com.solsatra.GLSocialLib.twitch.TwitchAndroid;
import com.solsatra.android.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import engine.Engine;
import host.DataServer;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private ActivityController<MainActivity> game;
    private DataServer server;

    @Before
    public void setUp() throws Exception
    {
        game = Launcher.startAnswering(1);
        PlayGamesServer.defineAchievement("ach_win", "First win", 0);
        PlayGamesServer.defineAchievement("ach_collect", "Collector", 10);
        // TemporaryFolder deletes this folder after each test; news.txt is the file the data
        // server hands out.
        File data = temp.newFolder("data");
        Files.writeString(new File(data, "news.txt").toPath(), "today's news");
        server = DataServer.fromSettings(data);
        // Runs the work startup posted before Engine is cleared, so its native calls don't show up
        // in the assertions.
        idle();
        Engine.clear();
    }

    @After
    public void tearDown()
    {
        server.close();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reflection is needed because onActivityResult is protected; the data Intent is always null
     * here.
     */
    private void result(int requestCode, int resultCode)
    {
        // what the system does when a screen the game started for a result closes
        ReflectionHelpers.callInstanceMethod(game.get(), "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode), ReflectionHelpers.ClassParameter.from(Intent.class, null));
    }

    @Test
    public void activityResultsReachTheirLibraryAndResumeSignsTheGameApiIn()
    {
        // The game must already be signed in to GameAPI when setup finishes.
        assertTrue(GameAPIAndroidGLSocialLib.GetGameHelper().isSignedIn());
        for (int code = 64206; code <= 64210; code++) result(code, Activity.RESULT_OK);
        // Each of the five request codes must reach CallbackManager with RESULT_OK, recorded as
        // -1.
        assertEquals(List.of("64206 -1", "64207 -1", "64208 -1", "64209 -1", "64210 -1"), CallbackManager.Factory.handed);

        result(1001, Activity.RESULT_OK);
        // 1001 with RESULT_OK completes, 1002 with 10001 fails with the sign-in-again message, and
        // 9001 adds no native call.
        result(1002, 10001);
        result(9001, Activity.RESULT_OK);
        assertEquals(List.of("nativeGameAPIComplete()", "nativeGameAPIDidNotComplete(The client has to sign in again)"), Engine.calls());
        // The failed result also signs the helper out; a pause and resume must then sign it back
        // in.
        assertFalse(GameAPIAndroidGLSocialLib.GetGameHelper().isSignedIn());
        game.pause();
        game.resume();
        idle();
        assertTrue(GameAPIAndroidGLSocialLib.GetGameHelper().isSignedIn());
    }

    private WebView loginView(ViewGroup root)
    {
        // The login view is expected as the root's last child; anything else there counts as no
        // login view.
        return root.getChildAt(root.getChildCount() - 1) instanceof WebView ? (WebView) root.getChildAt(root.getChildCount() - 1) : null;
    }

    @Test
    public void twitchLoginOpensItsPageAndHandsTheRedirectOrTheCloseToTheEngine()
    {
        // The login view is added to the parent of the game's SurfaceView.
        ViewGroup root = (ViewGroup) Launcher.findSurfaceView(game.get().getWindow().getDecorView()).getParent();
        TwitchAndroid login = new TwitchAndroid(42);
        login.Login("https://id.twitch.tv/oauth2/authorize?client_id=game");
        WebView view = loginView(root);
        assertEquals("https://id.twitch.tv/oauth2/authorize?client_id=game", shadowOf(view).getLastLoadedUrl());
        // Pages inside the login flow load in place (false); the localhost redirect is taken over
        // (true) and removes the view.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://id.twitch.tv/next"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/cb?code=abc"));
        assertNull(loginView(root));

        // The second object's view appears without a Login call; clicking its first child closes
        // it and reports only NativeOnCloseWebView.
        new TwitchAndroid(43);
        loginView(root).getChildAt(0).performClick();
        assertNull(loginView(root));
        // The redirect is reported with the first object's id, 42.
        assertEquals(List.of("NativeSetRedirectResponse(http://localhost/cb?code=abc, 42)", "NativeOnCloseWebView()"), Engine.calls());
    }

    @Test
    public void dataFromAUrlIsTheServedBytesOrNull()
    {
        // The served bytes are those of news.txt even though the path names data.pack, so the
        // server's mapping decides which file a path gets.
        assertArrayEquals("today's news".getBytes(), PlatformAndroid.GetDataFromURL("http://127.0.0.1:18765/data/data.pack"));
        assertNull(PlatformAndroid.GetDataFromURL("http://127.0.0.1:18765/data/missing"));
        // Both a missing path and a port nothing answers on give null rather than an exception.
        assertNull(PlatformAndroid.GetDataFromURL("http://127.0.0.1:1/"));
    }

    @Test
    public void achievementsGoThroughTheSignedInClientAndTheResetThroughRest()
    {
        AchievementManager achievements = AchievementManager.getInstance();
        achievements.revealAchievement("ach_win");
        achievements.unlockAchievement("ach_win");
        achievements.incrementAchievement("ach_collect", 3);
        // An unknown achievement id fails with the library's message, after the three known calls
        // complete.
        achievements.unlockAchievement("ach_unknown");
        assertEquals(List.of("nativeGameAPIComplete()", "nativeGameAPIComplete()", "nativeGameAPIComplete()",
                "nativeGameAPIDidNotComplete(onAchievementUpdated: Achievement failed to update because could not find the achievement to update.)"),
                Engine.calls());
        // Revealing and unlocking ach_win leaves state 0, and three of ach_collect's ten steps are
        // recorded.
        assertEquals(0, PlayGamesServer.achievement("ach_win").getState());
        assertEquals(3, PlayGamesServer.achievement("ach_collect").getCurrentSteps());

        achievements.showAchievements();
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        // showAchievements starts an activity for result with 1001, the code the first test
        // completes through onActivityResult.
        assertEquals(1001, asked.requestCode);

        Engine.clear();
        achievements.resetAchievement("ach_win", game.get());
        assertEquals(List.of("nativeGameAPICompleteWithData({\"kind\":\"gamesManagement#achievementResetResponse\",\"results\":[]}, false, null)"), Engine.calls());
        // The reset reaches the local server as a POST whose logged line carries the OAuth token.
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("POST /games/v1management/achievements/ach_win/reset OAuth token-"));

        GameAPIAndroidGLSocialLib.GetGameHelper().disconnect();
        Engine.clear();
        achievements.unlockAchievement("ach_win");
        achievements.showAchievements();
        // Once disconnected, unlock and show both fail at once with their own messages.
        assertEquals(List.of("nativeGameAPIDidNotComplete(Client not connected)", "nativeGameAPIDidNotComplete(No Game Client connected)"), Engine.calls());
    }

    @Test
    public void restErrorsReportOnlyTheError()
    {
        // A 401 reply is reported with its status line and invalidates the token used; an
        // unreachable host gets a generic message instead.
        RestManager rest = new RestManager(game.get());
        rest.getRest("http://127.0.0.1:18765/games/v1management/achievements/ach_win/reset", "expired");
        rest.getRest("http://127.0.0.1:1/reset", "token-x");
        // Each failure must produce exactly one native call.
        assertEquals(2, Engine.calls().size());
        assertTrue(Engine.calls().get(0), Engine.calls().get(0).startsWith("nativeGameAPIDidNotComplete(Rest Error:Error HTTP/1.1 401"));
        assertEquals("nativeGameAPIDidNotComplete(Rest Error:Something went wrong)", Engine.calls().get(1));
        assertTrue(GoogleAuthUtil.invalidated.contains("expired"));
    }
}
