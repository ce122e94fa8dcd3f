/*
 * The host's part of a start, under Robolectric (not part of the game): what the launcher and the
 * window system do for it. A player's tap on the launcher builds MainActivity with the MAIN intent
 * and takes it through create, start and resume; the activity it asks for with
 * startActivityForResult (the installer) is started with that very intent, and its result is
 * handed back; then the game's window gets its focus and its surface at the display's size, the
 * display turned to the landscape that the game's manifest entry asks for. What
 * the engine stand-in was told is printed as it happens ("engine <- ..."). The device's store (the
 * billing stand-in PlayStore) is there for the game to bind to. The start serves the
 * game's data from stubs/data with the data server's stand-in (DataServer), and keeps the
 * device's storage in target/device, so that a second start finds the data there.
 *
 * Start: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.PlayStore;
import com.solsatra.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    /** How long an asked-for activity may run before the host gives up on it. */
    public static long activityTimeoutMs = 120_000;

    /** A player's tap on the launcher icon, on a device whose store the game can bind to. */
    public static ActivityController<MainActivity> tap()
    {
        Application device = RuntimeEnvironment.getApplication();
        shadowOf(device).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStore.BIND_ACTION).setPackage(PlayStore.STORE_PACKAGE),
                new ComponentName(PlayStore.STORE_PACKAGE, PlayStore.class.getName()), new PlayStore(device));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        turnDisplayFor(main.getComponent());
        return Robolectric.buildActivity(MainActivity.class, main).create().start().resume().visible();
    }

    /** The window system turns the display to landscape when the activity's manifest entry asks for it. */
    static void turnDisplayFor(ComponentName activity)
    {
        try
        {
            int asked = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(activity, 0).screenOrientation;
            if (ActivityInfo.isFixedOrientationLandscape(asked)) RuntimeEnvironment.setQualifiers("+land");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the activity the game asked for with startActivityForResult, with the intent it gave,
     * lets it run until it finishes, and hands its result back to the game. Returns the result
     * code, or null when nothing was asked for or the asked-for class is not in the build.
     */
    public static Integer runAskedActivity(ActivityController<MainActivity> game)
    {
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        if (asked == null) return null;

        String name = asked.intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try
        {
            type = Class.forName(name).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("host: " + name + " is not in the build yet; the start stops here");
            return null;
        }

        // On Android the game is paused, then the asked-for activity is created, started and
        // resumed, and only then is the game stopped. Here the game is both paused and stopped
        // before the new activity is built.
        game.pause().stop();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, asked.intent).create().start().resume().visible();
        Activity activity = controller.get();
        idleUntil(activity::isFinishing, activityTimeoutMs);
        int code = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        // On Android the finished activity is paused, then the game is restarted and resumed, and
        // only after that is the finished one stopped and destroyed. Here the finished activity is
        // fully destroyed before the game gets its result or comes back.
        controller.pause().stop().destroy();
        System.out.println("host: " + type.getSimpleName() + " returned " + code);
        handBack(game, asked.intent, code, data);
        return code;
    }

    /**
     * The start with the asked-for activity's answer given by the caller instead of the activity
     * itself (a test that is not about the installer); with 1, the window shows as in start().
     */
    public static ActivityController<MainActivity> startAnswering(int code)
    {
        ActivityController<MainActivity> game = tap();
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        game.pause().stop();
        handBack(game, asked.intent, code, null);
        if (code == 1) showWindow(game);
        return game;
    }

    /** Hands an asked-for activity's result back to the game, which comes to the front again. */
    public static void handBack(ActivityController<MainActivity> game, Intent asked, int code, Intent data)
    {
        // Here the result reaches onActivityResult while the game is still stopped, before
        // restart(). Android delivers it after onRestart and onStart, just before onResume.
        shadowOf(game.get()).receiveResult(asked, code, data);
        if (!game.get().isFinishing())
        {
            game.restart().resume();
        }
    }

    /** The window system's part once the game's window shows: focus, and its surface. */
    public static void showWindow(ActivityController<MainActivity> game)
    {
        game.windowFocusChanged(true);
        SurfaceView view = findSurfaceView(game.get().getWindow().getDecorView());
        DisplayMetrics display = game.get().getResources().getDisplayMetrics();
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
        {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, display.widthPixels, display.heightPixels);
        }
    }

    public static SurfaceView findSurfaceView(View view)
    {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                SurfaceView found = findSurfaceView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The whole start: tap, installer, window. Returns the game. */
    public static ActivityController<MainActivity> start()
    {
        ActivityController<MainActivity> game = tap();
        Integer result = runAskedActivity(game);
        if (result != null && result == 1)
        {
            showWindow(game);
        }
        else if (result != null)
        {
            System.out.println("host: the game ended (finishing=" + game.get().isFinishing() + ")");
        }
        return game;
    }

    /** Runs the main thread's work until done holds or the time is up; returns done. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** The device's storage, kept from one start to the next as a phone keeps it. */
    public static void useDeviceStorage(File folder)
    {
        ShadowEnvironment.setExternalStoragePublicDirectory(folder.getAbsoluteFile().toPath());
    }

    @Test
    public void startTheGame() throws Exception
    {
        useDeviceStorage(new File("target/device/sdcard"));
        try (DataServer server = DataServer.fromSettings(new File("stubs/data")))
        {
            start();
            System.out.println("host: the data server was asked for " + server.requests);
        }
    }
}
