/*
 * Drives the popups library inside a Robolectric-run MainActivity and plays the WebView by calling
 * its WebViewClient callbacks by hand. The Engine record shows which calls the game makes into the
 * engine. setUp starts the game, writes a one-link page, initialises the popups and fixes their
 * frame, then drains started activities and clears the record, so each test sees only its own
 * intents and engine calls. show() opens the page for most tests and follow() builds on it for
 * links; idle() must run after each step whose UI work is queued on the main looper.
 */
package com.solsatra.popupslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.MainActivity;
import com.solsatra.igp.IGPFreemiumActivity;
import com.solsatra.igp.InGamePromotionPlugin;
import com.solsatra.ingamebrowser.InGameBrowser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import engine.Engine;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest
{
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Controller for the running game activity; the in-game promotion test finishes it and
     * replaces it.
     */
    private ActivityController<MainActivity> game;
    private String page;

    @Before
    public void setUp() throws Exception
    {
        game = Launcher.startAnswering(1);
        File html = temp.newFile("popup.html");
        // The page's only link is the "exit:" scheme, which closes the popup without starting an
        // activity.
        Files.writeString(html.toPath(), "<html><body><a href=\"exit:\">close</a></body></html>");
        page = html.getPath();
        PopUpsBridgeClass.InitPopUps();
        // The test later sees the 20 as the view's top padding and 300 by 200 as its layout size.
        PopUpsBridgeClass.SetPopUpsViewSize(10, 20, 300, 200);
        // Pulls started activities until none is left, so later getNextStartedActivity calls
        // return only intents caused by the test itself.
        while (shadowOf(game.get()).getNextStartedActivity() != null) { }
        // Drops the engine calls made while the game started up.
        Engine.clear();
    }

    private static void idle()
    {
        // Runs everything queued on the main looper; without it, visibility, dialogs and loaded
        // URLs would still show the state before the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView popupView()
    {
        // getLayout can be null before init or after destroy; i then starts at -1, the loop is
        // skipped and null is returned.
        ViewGroup layout = PopUpsManager.GetInstance().getLayout();
        // Walks the children from last to first, so the most recently added container whose first
        // child is a WebView wins.
        for (int i = layout == null ? -1 : layout.getChildCount() - 1; i >= 0; i--)
        {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0 && ((ViewGroup) child).getChildAt(0) instanceof WebView)
                return (WebView) ((ViewGroup) child).getChildAt(0);
        }
        return null;
    }

    /** Shows the page and plays the WebView's part: the page loads. */
    private WebView show()
    {
        // The test treats 0 as the show request being accepted.
        assertEquals(0, PopUpsBridgeClass.ShowPopUpsView(page, "lang=en"));
        WebView view = popupView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        idle();
        return view;
    }

    @Test
    public void aPopupPageShowsAtItsSizeRunsItsScriptAndIsHiddenAndDestroyed()
    {
        WebView view = show();
        assertEquals("file:///" + page + "?OS=android&width=300&height=200&lang=en", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getAllowFileAccess());
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(200, view.getLayoutParams().height);
        assertEquals(20, ((View) view.getParent()).getPaddingTop());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(2, PopUpsBridgeClass.PopUpsViewState());

        PopUpsBridgeClass.CallJavascript("greet('player')");
        idle();
        // CallJavascript shows up as a "javascript:" URL loaded into the popup's view.
        assertEquals("javascript:greet('player')", shadowOf(view).getLastLoadedUrl());

        PopUpsManager.GetInstance().showProgress("Loading", true);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PopUpsManager.GetInstance().showProgress("", false);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PopUpsBridgeClass.HidePopUpsView();
        idle();
        // Hiding only sets GONE and keeps the view in the layout; DestroyPopUps removes it, after
        // which popupView returns null.
        assertEquals(View.GONE, popupView().getVisibility());
        PopUpsBridgeClass.DestroyPopUps();
        idle();
        assertNull(popupView());
        // Showing reports state 2, and hiding and destroying together add only one
        // nativeOnViewState(1).
        assertEquals(List.of("nativeOnViewState(2)", "nativeOnViewState(1)"), Engine.calls());
    }

    private Intent follow(String url)
    {
        WebView view = show();
        Engine.clear();
        // Every handled link must be consumed (true); each first reports nativeOnAssetTracking
        // with the full URL and then closes the popup with state 1.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        assertEquals(List.of("nativeOnAssetTracking(" + url + ")", "nativeOnViewState(1)"), Engine.calls());
        // Null when the link started no activity, as for "exit:".
        return shadowOf(game.get()).getNextStartedActivity();
    }

    @Test
    public void popupLinksCloseItAndOpenTheBrowserAsTheirSchemeSays()
    {
        assertNull(follow("exit:"));
        // A plain https link becomes an intent whose data is the URL.
        assertEquals("https://news.test/today", follow("https://news.test/today").getDataString());
        // The "xpromo:" prefix is stripped and the rest becomes the intent data.
        assertEquals("market://details?id=game", follow("xpromo:market://details?id=game").getDataString());
        // The "browser:" prefix is stripped and the URL goes to the InGameBrowser activity in
        // EXTRA_URL.
        Intent browser = follow("browser:https://help.test/faq");
        assertEquals(InGameBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://help.test/faq", browser.getStringExtra(InGameBrowser.EXTRA_URL));
        PopUpsBridgeClass.SetDataSurvey("&player=7");
        assertEquals("https://survey.test/q?s=1&player=7", follow("survey:https://survey.test/q?s=1").getStringExtra(InGameBrowser.EXTRA_URL));
    }

    @Test
    public void backClosesAShowingPopupAndAPopupShowingAtPauseComesBack()
    {
        WebView view = show();
        Engine.clear();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try
        {
            assertTrue(game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(game.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
            idle();
        }
        finally
        {
            // Restored in finally so that later tests keep the original default locale even if an
            // assertion above fails.
            Locale.setDefault(locale);
        }
        // The page gets 0.000000 with a point although the default locale uses a comma, so this
        // number does not follow the default locale.
        assertEquals("javascript:onControllerEvent(16, 0.000000)", shadowOf(view).getLastLoadedUrl());
        // The back key reaches the engine on both down and up, and in between the popup closes as
        // if its "exit:" link had been followed.
        assertEquals(List.of("NativeKeyAction(4, true)", "nativeOnAssetTracking(exit:)", "NativeKeyAction(4, false)", "nativeOnViewState(1)"), Engine.calls());
        // With no popup showing, the back key is not taken by the popups.
        assertFalse(PopUpsManager.handleBackKey());

        show();
        game.pause();
        idle();
        // Pausing the game hides a popup that is showing.
        assertEquals(View.GONE, popupView().getVisibility());
        game.resume();
        // Resuming loads the page again; startsWith allows for the query string after the path.
        assertTrue(shadowOf(popupView()).getLastLoadedUrl().startsWith("file:///" + page));
    }

    @Test
    public void theInGamePromotionOpensInItsLanguageAndOrientationAndHandsBackControl()
    {
        // With the plugin's activity cleared, launchIGP returns false; finishing and restarting
        // the game is what lets the next launch succeed.
        ReflectionHelpers.setStaticField(InGamePromotionPlugin.class, "m_activity", null);
        assertFalse(InGamePromotionPlugin.launchIGP(3, true));
        game.get().finish();
        game = Launcher.startAnswering(1);

        assertTrue(InGamePromotionPlugin.launchIGP(-5, true));
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(400, asked.requestCode);
        // The -5 passed in arrives as language 0, and the page URL below also says lang=0.
        assertEquals(0, asked.intent.getIntExtra("language", -1));
        ActivityController<IGPFreemiumActivity> igp = Robolectric.buildActivity(IGPFreemiumActivity.class, asked.intent).setup();
        // With the second argument true, the activity asks for sensor portrait and the URL carries
        // orientation=portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, igp.get().getRequestedOrientation());
        WebView view = (WebView) ((ViewGroup) igp.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18765/igp/?lang=0&orientation=portrait", shadowOf(view).getLastLoadedUrl());
        assertNotNull(IGPFreemiumActivity.callback);

        // Back in the promotion activity ends it with RESULT_OK.
        igp.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(igp.get()).getResultCode());
        Engine.clear();
        // The game is paused and stopped before the result is handed back, so handBack brings it
        // back from the background; the record must then hold NativeOnResume() and the game must
        // not be finishing.
        game.pause().stop();
        Launcher.handBack(game, asked.intent, Activity.RESULT_OK, null);
        assertTrue(Engine.calls().contains("NativeOnResume()"));
        assertFalse(game.get().isFinishing());
    }
}
