package com.solsatra.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.asus.ims.rogproxy.RogFeatureManager;
import com.solsatra.android.GLUtils.CutoutHelper;
import com.solsatra.android.GLUtils.Device;
import com.solsatra.android.GLUtils.LowProfileListener;
import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.GLUtils.TopLayer;
import com.solsatra.android.GoogleFirebase.GoogleFirebase;
import com.solsatra.android.PackageUtils.AndroidUtils;
import com.solsatra.android.PackageUtils.DockEventReceiver;
import com.solsatra.android.PackageUtils.JNIBridge;
import com.solsatra.android.PackageUtils.UtilsBatteryStateReceiver;
import com.solsatra.android.PackageUtils.UtilsNetworkStateReceiver;
import com.solsatra.android.PackageUtils.input.InputEventHandler;
import com.solsatra.android.PackageUtils.input.LifecycleHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends Activity implements SurfaceHolder.Callback
{
    private static ExtraScreenPresentation extraScreen  = null;

    private static boolean presentationSuppressed = false;
    /**
     * Set when a dongle change arrives while the main surface is gone. surfaceChanged runs the
     * update and clears it.
     */
    private static boolean presentationPending    = false;

    private static UtilsNetworkStateReceiver networkReceiver = null;
    private static UtilsBatteryStateReceiver batteryReceiver = null;
    private static DockEventReceiver dockReceiver = null;

    private static String getpropPath = "/system/bin/getprop";

    // ASUS ROG related
    RogFeatureManager rogManager;
	/**
	 * The last requested rate, reapplied in onResume on ROG devices. The starting value of 60 maps
	 * to the 60 Hz setting.
	 */
	private static float refreshRate = 60;
    private static boolean rogDevice = false; // ROG device (I, II, III)
    private static int rogLevel = 0;  // 0 = not set, 1 = ROG 1, 2 = ROG 2, 3 = ROG 3
    private static boolean extraScreenTwinView = true; // false when the selected route presents on the default display

    /** logging **/
    private static String logTag = "ACP_LOGGER";

    /** MediaRouter Callback to handle extra screen detection */
    private final MediaRouter.SimpleCallback routeCallback = new MediaRouter.SimpleCallback() {
        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            Log.d(logTag, "onRouteSelected: type=" + type + ", info=" + info);
            updatePresentation();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            Log.d(logTag, "onRouteUnselected: type=" + type + ", info=" + info);
            updatePresentation();
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(logTag, "onRoutePresentationDisplayChanged: info=" + info);
            updatePresentation();
        }
    };

    private static boolean presentationShown = false;
    private static int dongleType = 0;
    private static boolean extraScreenEnabled = true;

    /** When the presentation of the second screen is dismissed */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs only while the field still refers to this dialog. Paths that cleared the field
            // before the callback arrived skip the native call here.
            if (extraScreen != null && dialog == extraScreen) {
                Log.d(logTag, "Presentation was dismissed.");
                JNIBridge.NativeOnPresentationDisplayDismissed(extraScreen.getSurfaceView().getHolder().getSurface());
                extraScreen = null;
                presentationShown = false;
                presentationSuppressed = false;
            }
        }
    };

    /**
     * True if the app needs to be relaunched when it is restarted after finishing.
     */
    private boolean relaunchRequested = false;

    private RelativeLayout rootLayout = null;
    private SurfaceView    surfaceView = null;

    private InputEventHandler inputHandler  = null;
    private LifecycleHandler lifecycleHandler = null;

    // various flags
    private boolean engineReady;        // the engine is initialized
    private int orientation;            // the last target orientation

    private MediaRouter mediaRouter;    // for dual screen on rog phones


    boolean landscape = false;  // if device is landscape
    public CutoutHelper cutoutHelper = null;

    /** The instance of this class */
    public static MainActivity instance = null;
    /** The intent that launched the activity, used for deeplinks */
    public Intent launchIntent = null;
    /** true if the intent received by onNewIntent has already been handled (this is for launchMode="singleTop") */
    public boolean intentHandled = false;

    // If the library for whatever reason was not loaded on launch
    // Do not execute further (prevents crash)
    private boolean libraryLoaded = false;
    /**
     * Starts true so nothing uses the main surface before surfaceChanged hands it to native. Only
     * surfaceChanged clears it, and only once the engine is ready.
     */
    private boolean surfaceLost   = true;

    /**
     * This method can be used to call getprop shell commands
     * @param propName The property you wish to read
     * @return The value of the system property
     */
    public static String ReadSystemProp(String propName)
    {
        // Returns only the first output line. Returns an empty string when the property is unset,
        // the process cannot start, or anything throws. stderr is merged, so an error message
        // would come back as the value. Blocks the calling thread until getprop answers.
        java.lang.Process process = null;
        BufferedReader reader = null;
        String value = "";

        try {

            process = new ProcessBuilder().command(getpropPath, propName).redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = reader.readLine();

            if( line != null && line.length() > 0 ) {
                value = line;
            }

        } catch (Exception e) {} finally {
            // Close the stream reader and stop the process we've started
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }if( process != null ) {
                // Stops the getprop child on every path, including after an exception.
                process.destroy();
            }
        }

        return value;
    }

    /**
     * Sets only the view flag. setupSurface also sets FLAG_KEEP_SCREEN_ON on the window, so
     * passing false here leaves the window flag in effect. surfaceView is null until setupSurface
     * runs.
     */
    private void setScreenKeepOn(boolean on) {
        surfaceView.setKeepScreenOn(on);
    }



    /**
     * Gets the instance of the GLUtils activity class
     * @return the current activity instance
     */
    public static Activity getActivityContext()
    {
        return instance;
    }

    /**
     * Setup the engine by initialising the essential classes that depend on Android
     */
    private void setupEngine()
    {
        // Input handlers are created before NativeInit. Callers run this only once the installer
        // has returned 1.
        initInputHandlers();
        initNative();

        // schedule the visibility change
        LowProfileListener.ActivateImmersiveMode(this);
    }

    private void initInputHandlers()
    {
        inputHandler   = new InputEventHandler();
        lifecycleHandler = new LifecycleHandler();

        lifecycleHandler.attach(this, rootLayout);
    }

    private void initNative()
    {
        JNIBridge.NativeInit();
    }

    /**
     * Ends the process. When relaunchRequested is set, it first schedules the same intent to
     * start again 900 ms later with an RTC alarm, which does not wake a sleeping device.
     */
    private void restartApp()
    {
        if(relaunchRequested)
        {
            AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent intent    = new Intent(getIntent());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 900, pendingIntent);
        }

        if(android.os.Build.VERSION.SDK_INT > 7)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            System.exit(0);
        }
    }
    /**
     * Setup the rendering surface and root layout
     */
    private void setupSurface()
    {
        rootLayout = new RelativeLayout(this);

        surfaceView = new SurfaceView(this);

        surfaceView.setEnabled(true);

        // set focus so we can receive inputs
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // insert into root
        rootLayout.addView(surfaceView);
        setContentView(rootLayout);

        if(android.os.Build.VERSION.SDK_INT >= 28) {
            rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets (View v, WindowInsets insets) {
                    // Rebuilt on every insets pass so it follows the current cutout. It stays null
                    // until the first pass, and always below API 28.
                    cutoutHelper = new CutoutHelper (insets.getDisplayCutout(), instance);
                    return insets;
                }
            });
        }

        TopLayer.SetContainer(rootLayout);

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        GoogleFirebase.Init(this);
    }

    /**
     * Updates the presentation of the second screen
     */
    private void updatePresentation()
    {
        // Does nothing while the main surface is lost. Route callbacks that arrive in that window
        // are dropped; only onDongleTypeChanged sets presentationPending for a later retry.
        if(surfaceLost) return; // only when the main surface is available

        boolean accept = false;
        // rogManager is only created from API 23, so it is only used under this check. Below 23,
        // the dongle-type system property decides when it is set. Otherwise dongleType 7, or an
        // existing presentation whose display name contains "station", decides.
        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            if(rogManager.isROG())
            {
                accept = rogManager.isTwinViewDock();
            }
        }
        else // for older asus devices
        {
            // from device properties
            String dongleTypeProp = ReadSystemProp("sys.asus.dongletype");
            if(!dongleTypeProp.isEmpty())
            {
                accept =  dongleTypeProp.equals("2");
            }
            else if(dongleType == 7 || (extraScreen != null && extraScreen.getDisplay().toString().contains("station")))
            {
                accept = true;
            }
        }

		if(!accept) return;

        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

		DisplayManager dm = (DisplayManager) this.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);

        Display activeDisplay = null;
        boolean twinView = true;

        // If the selected live-video route presents on the default display, the presentation goes
        // on the default display and twin view is off. Otherwise it uses the route's presentation
        // display, which can be null.
        if (route != null && route.getPresentationDisplay() != null && MainActivity.instance.getWindowManager().getDefaultDisplay().getDisplayId() == route.getPresentationDisplay().getDisplayId()) {
            activeDisplay = dm.getDisplay(Display.DEFAULT_DISPLAY);
            twinView = false;
        } else if (route != null) {
            activeDisplay = route.getPresentationDisplay();
        }

        // A presentation on a display other than the chosen one is removed first, and the soft
        // keyboard returns to rootLayout.
        if (extraScreen != null && extraScreen.getDisplay() != activeDisplay) {
            Log.d(logTag, "Dismissing presentation because the current route no longer "
                    + "has a presentation display.");

            dismissPresentation();

            AndroidUtils.ChangeVKeyboardViewGroup(rootLayout);
        }

        extraScreenTwinView = twinView;

        // show a new presentation if needed
        if (extraScreen == null && activeDisplay != null && extraScreenEnabled) {
            Log.d(logTag, "Showing presentation on display: " + activeDisplay);
            extraScreen = new ExtraScreenPresentation(this, activeDisplay, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            extraScreen.setOnDismissListener(dismissListener);

            try {
                extraScreen.show();
                // A presentation can be on screen while presentationShown is false, because the
                // flag takes the result of isPresentationAllowed, not of show(). The flag then
                // decides which screen's touches reach the engine.
                presentationShown = isPresentationAllowed();
            } catch (WindowManager.InvalidDisplayException ex) {
                Log.w(logTag, "Couldn't show presentation!  Display was removed in "
                        + "the meantime.!!!!!!!", ex);
                // The display went away between the route lookup and show(). Clearing the field
                // lets a later route change try again.
                extraScreen = null;
            }
        }
    }

    /**
     * Initialises the helper class for handling ROG devices
     */
    public void initRogFeatures()
    {
        // rogDevice becomes true for any ROG device, but rogLevel stays 0 when none of the three
        // generation checks match.
        rogManager = new RogFeatureManager(this);

        if(rogManager.isROG())
        {
            MainActivity.rogDevice = true;

            if( rogManager.isROGI() )
            {
                rogLevel = 1;
            }
            else
            {
                if ( rogManager.isROGII() )
                {
                    rogLevel = 2;
                }
                else if ( rogManager.isROGIII() )
                {
                    rogLevel = 3;
                }
                else return;
            }
        }
    }

    /**
     * Only acts above API 28 and needs rogManager; onResume calls it only on ROG devices. The
     * value rounds up to the next supported step: 75 gives 90, 100 gives 120, 144 gives 144, and
     * 165 gives MAX. Values of 60 or less, including 0 and negatives, give 60. NaN fails every
     * test and gives MAX.
     */
    public void setRefreshRate(float value)
    {
        if (android.os.Build.VERSION.SDK_INT > 28)
        {
            refreshRate = value;
            if(refreshRate <= 60)
            {
                rogManager.setFps(RogFeatureManager.FPS._60);
            }
            else if(refreshRate > 60 && refreshRate <= 90)
            {
                rogManager.setFps(RogFeatureManager.FPS._90);
            }
            else if(refreshRate > 90 && refreshRate <= 120)
            {
                rogManager.setFps(RogFeatureManager.FPS._120);
            }
            else if(refreshRate > 120 && refreshRate <= 144)
            {
                rogManager.setFps(RogFeatureManager.FPS._144);
            }
            else
            {
                rogManager.setFps(RogFeatureManager.FPS._MAX);
            }
        }
    }

    /**
     * Stores the dongle type and updates the presentation, or defers the update until the surface is available
     * @param newDongleType The new type of dongle
     */
    public void onDongleTypeChanged(int newDongleType)
    {
        // Only one deferred update is kept. surfaceChanged runs it once, using whatever dongleType
        // is current at that time.
        dongleType = newDongleType;

        if(!surfaceLost)
        {
            updatePresentation();
        }
        else
        {
            presentationPending = true;
        }
    }

    /**
     * Set the relaunch flag and finish the activity
     * @param relaunch True if the app needs to be actually re-launched
     */
    public void setRelaunchPending(boolean relaunch)
    {
        // The flag is set before finish() is posted, so onPause, seeing isFinishing, hands it to
        // restartApp.
        relaunchRequested = relaunch;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    //--------------------------------------------------------------------------

	/**
     * Captures a touch event and sends it to the input event handler
     * @param event The event
     * @return True to consume the event
     */
	public boolean handleTouch(MotionEvent event)
    {
        // inputHandler is null until setupEngine, so events are refused until engineReady.
        if(engineReady)
        {
            return inputHandler.handleTouchEvent(event);
        }
        return false;
    }


    //--------------------------------------------------------------------------
    // Getters and setters

    /** Gets the dongle type attached to the device. */
    public int getDongleType()
    {
        return dongleType;
    }
    /** Sets the 'presentationSuppressed' boolean */
    public void setPresentationSuppressed(boolean value) {
        presentationSuppressed = value;
    }
    /** Gets the target orientation (used for forced rotation) */
    public int getTargetOrientation() {
        // When the current size matches the rotation's usual shape, the rotation maps directly,
        // for example ROTATION_90 gives LANDSCAPE. Otherwise the mapping is shifted by a quarter
        // turn: a 2560x1600 screen at ROTATION_0 gives LANDSCAPE. Square screens always take the
        // second branch.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;

        if(((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            if(rotation == Surface.ROTATION_90)
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else if(rotation == Surface.ROTATION_180)
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            else if(rotation == Surface.ROTATION_270)
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            else
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            if(rotation == Surface.ROTATION_0)
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else if(rotation == Surface.ROTATION_90)
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else if(rotation == Surface.ROTATION_180)
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            else if(rotation == Surface.ROTATION_270)
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            else
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return orientation;
    }

    /**
     * Sets the value of extra screen enabled. When this value is
     * false, no presentation is shown on the extra screen. The value is stored in the preferences.
     */
    public void setExtraScreenEnabled(final boolean enabled)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Does nothing if the value is unchanged, so the preference is written only on a
                // real change. Enabling still needs the surface and a dock to show anything.
                if(extraScreenEnabled == enabled) return;

                extraScreenEnabled = enabled;

                if(enabled)
                {
                    updatePresentation();
                }
                else if(extraScreen != null)
                {
                    dismissPresentation();
                }
                SUtils.setPreference("EXTRA_SCREEN_ENABLED", extraScreenEnabled, "EXTRA_SCREEN_SETTINGS_SHARED_PREFS");

            }
        });
    }

    public int getRogLevel()
    {
        return rogLevel;
    }

    /**
     * Sets the keepScreenOn flag on the main surface. Must run this on the ui thread.
     */
    public void setScreenKeepOnAsync(final boolean value)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setScreenKeepOn(value);
            }
        });
    }

    /**
     * false locks to the current target orientation. true lets rotation follow within the
     * landscape or portrait family chosen in onCreate. From API 18 the USER_ variants also respect
     * the user's rotation lock.
     */
    public void setOrientationLock(boolean useSensorOrientation)
    {
        int orientationValue;
        if(!useSensorOrientation)
        {
            orientationValue = this.getTargetOrientation();
        }
        else
        {
            // let the sensor or user rotate within the natural orientation
            if(this.landscape)
            {
                orientationValue = (Build.VERSION.SDK_INT >= 18) ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            else
            {
                orientationValue = (Build.VERSION.SDK_INT >= 18) ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
        }

        setRequestedOrientation(orientationValue);
    }

    /**
     * return true if the presentation is actually shown
     */
    public boolean isPresentationShown() {
        return presentationShown;
    }

    /**
     * Returns true if this is an ROG phone
     */
    public boolean isRog()
    {
        return rogDevice;
    }

    public boolean isPresentationSuppressed()
    {
        return presentationSuppressed;
    }


    //--------------------------------------------------------------------------
    // Public methods

    /**
     * Moves the game task to the background
     */
    public void moveToBack()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moveTaskToBack(true);
            }
        });
    }

    /**
     * check if the presentation should be shown based on the dongle type and other factors
     */
    public boolean isPresentationAllowed() {
        // Always false when no presentation exists. Below API 23, station and desktop come from
        // the dongle-type property, or from dongleType when the property is empty. From API 23,
        // both are replaced by the ROG dock queries, which give false on non-ROG devices. In twin
        // view, a station counts only on a first-generation ROG. Otherwise a desktop dock counts,
        // or a station on a second- or third-generation ROG. Below API 23 the generation comes
        // from the device model string.
        boolean station = false, allowed = false, desktop = false;

        // from device properties
        String dongleTypeProp = ReadSystemProp("sys.asus.dongletype");
        if(dongleTypeProp.isEmpty())
        {
            station = (dongleType == 7 || (extraScreen != null && extraScreen.getDisplay().toString().contains("station")));
        }else
        {
            station = dongleTypeProp.equals("2");
        }
        desktop = dongleTypeProp.isEmpty() ? dongleType == 8 : dongleTypeProp.equals("3");

        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            station  = rogManager.isROG() ? rogManager.isTwinViewDock()  : false;
            desktop  = rogManager.isROG() ? rogManager.isDesktopDock() : false;
        }

        if( extraScreen != null ) {
            if( extraScreenTwinView ) {
                boolean rogI = android.os.Build.VERSION.SDK_INT >= 23 ? (rogManager.isROGI() ) : !(AndroidUtils.GetDeviceModel().contains("I001D"));

                //Accept first ROG
                if(station && rogI) {
                    allowed = true;
                }
            }else {
                boolean laterRog = android.os.Build.VERSION.SDK_INT >= 23 ? (rogManager.isROGII() || rogManager.isROGIII()) : (AndroidUtils.GetDeviceModel().contains("I001D"));

                if(desktop || (station && laterRog)) {
                    allowed = true;
                }
            }
        }

        return allowed;
    }
    /** Removes the extra screen */
    void dismissPresentation() {
        // Needs a non-null extraScreen, which every caller checks first. Native is told before
        // dismiss() while the presentation's surface still exists. The flags are reset so touches
        // go back to the main screen.
        JNIBridge.NativeOnPresentationDisplayDismissed(extraScreen.getSurfaceView().getHolder().getSurface());
        extraScreen.dismiss();
        extraScreen = null;
        presentationShown = false;
        presentationSuppressed = false;
    }


    //--------------------------------------------------------------------------
    // Overrides

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Before the engine is ready, only request 100, the installer started in onResume, is
        // handled. Only result code 1 brings up the engine. Any other code, including RESULT_OK
        // (-1) and RESULT_CANCELED (0), finishes and ends the process.
        if(engineReady)
        {
            lifecycleHandler.activityResult(requestCode, resultCode, data);
        }
        else if (requestCode == 100)
        {
            // the intent has returned from the installer
            if(resultCode == 1)
            {
                // setupEngine must run before engineReady is set, because input callbacks use
                // inputHandler and lifecycleHandler as soon as the flag is true.
                setupEngine();
                engineReady = true;
            }
            else
            {
                //restart app
                finish();
                restartApp();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (!AndroidUtils.isChromeOSDevice || !engineReady)
            return;

        // Native is called only on a change of keyboard state, never twice for the same state.
        // This only happens on Chrome OS after the engine is ready.
        if (AndroidUtils.hardKeyboardHidden && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            AndroidUtils.hardKeyboardHidden = false;
            JNIBridge.TriggerHardKeyboardConnectionCallback(true);
        }
        else if (!AndroidUtils.hardKeyboardHidden && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
            AndroidUtils.hardKeyboardHidden = true;
            JNIBridge.TriggerHardKeyboardConnectionCallback(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        launchIntent = this.getIntent();
        intentHandled = false;

        // if launched from stack
        if (!this.isTaskRoot())
        {
            // A second instance started with ACTION_MAIN while the task already has a root
            // finishes at once. The running instance keeps the static instance field.
            String intentAction = this.getIntent().getAction();
            if (intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
            {
                finish();
                return;
            }
        }

        // assign the static instance of this activity
        instance = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Measured once at creation. setOrientationLock relies on it and it is not updated on
        // rotation.
        landscape = dm.widthPixels > dm.heightPixels;

        setOrientationLock(true);

        engineReady = false;

        if(android.os.Build.VERSION.SDK_INT >= 28) {
            //do not use the notch/cutout area on some models or if the user manually disabled it.
            WindowManager.LayoutParams lp =  getWindow().getAttributes();
            boolean manualDisabled = AndroidUtils.GetPreferenceBool("disableCutout", "secureStorageValue", false);
            if((Device.getDeviceName().contains("SM-F90")) || manualDisabled) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            } else {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            getWindow().setAttributes(lp);
        }
        
        //load extra screen preference
        FrameworkApplication.getContext(this);
        extraScreenEnabled = SUtils.getPreferenceBoolean("EXTRA_SCREEN_ENABLED", true, "EXTRA_SCREEN_SETTINGS_SHARED_PREFS");

        // Throwable is caught so that a load failure, which is an Error, ends onCreate here.
        // libraryLoaded stays false, so onPause, onResume, onWindowFocusChanged and onTrimMemory
        // return early. No surface or receivers are set up.
        try {
            System.loadLibrary("nativeengine");

            MainActivity.networkReceiver = new UtilsNetworkStateReceiver();
            MainActivity.batteryReceiver = new UtilsBatteryStateReceiver();

            this.libraryLoaded = true;

            dockReceiver = new DockEventReceiver();
        }
        catch(Throwable ex) {
            this.libraryLoaded = false;
            return;
        }

        // insert a surface into the layout
        setupSurface();

        // check if the device has chrome OS
        AndroidUtils.isChromeOSDevice = getPackageManager().hasSystemFeature("org.chromium.arc.device_management");

        // Any value other than HARDKEYBOARDHIDDEN_NO and _YES leaves the previous flag.
        int hardKeyboardHidden = getResources().getConfiguration().hardKeyboardHidden;
        if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            AndroidUtils.hardKeyboardHidden = false;
        } else if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            AndroidUtils.hardKeyboardHidden = true;
        }

         ///always set initial set orientation value.
        this.orientation = getTargetOrientation();

        //register orientation change listener.
        DisplayManager.DisplayListener orientationChangeListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) { }
            @Override
            public void onDisplayRemoved(int displayId) { }
            @Override
            public void onDisplayChanged(int displayId) {
                // Native is told only when the new orientation is SCREEN_ORIENTATION_LANDSCAPE (0)
                // or SCREEN_ORIENTATION_REVERSE_LANDSCAPE (8) and differs from the last one.
                // Changes to portrait values only update the field. The callback fires for every
                // display, including the second screen.
                int newOrientation = getTargetOrientation();
                if((newOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || newOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) && orientation != newOrientation)
                {
                    JNIBridge.SetOrientation(getTargetOrientation());
                }
                orientation =  newOrientation;
            }
        };

        ((DisplayManager)getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(orientationChangeListener, null);

        // Every later use of rogManager is behind this same API check, or behind rogDevice, which
        // only this path sets.
        if(Build.VERSION.SDK_INT >= 23)
        {
            initRogFeatures();
        }
    }


    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        if(engineReady && inputHandler.handleGenericMotion(event))
        {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // hide nav flags on key press
        LowProfileListener.onKeyDown(this, keyCode);

        // && binds tighter than ||, so super gets the key when the engine is not ready or the
        // handler declines it. LowProfileListener sees every key in either case.
        return engineReady && inputHandler.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(engineReady && inputHandler.handleKeyUp(keyCode, event))
        {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // launchIntent keeps the newest intent for later deeplink handling. getIntent() still
        // returns the original one, because setIntent is not called. That original intent is what
        // the installer receives as extras.
        this.intentHandled = false;
        this.launchIntent = intent;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // if the library was not loaded, do not execute further
        if(!this.libraryLoaded) return;
        else if( AndroidUtils.ignorePause ) return;

        if(engineReady)
        {
            lifecycleHandler.pause();
        }

        // A finishing activity ends the process in restartApp, which may first schedule a
        // relaunch, so the unregister calls below are not reached.
        if(this.isFinishing())
        {
            engineReady = false;
            restartApp();
        }

        unregisterReceiver(MainActivity.networkReceiver);
        unregisterReceiver(MainActivity.batteryReceiver);
        unregisterReceiver(dockReceiver);
        mediaRouter.removeCallback(routeCallback);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // if the library was not loaded, do not execute further
        if(!this.libraryLoaded) return;

        // onActivityResult runs before onResume, so after a result of 1 this resume already sees
        // engineReady. Until then, every resume starts the installer again.
        if(engineReady)
        {
            lifecycleHandler.resume();
        }
        else // install the app if it was not installed
        {
            try
            {
                // Launch the installer and get the result back in this activity
                Intent installerIntent = new Intent();
                installerIntent.setClassName("com.solsatra.android.ANMP.GloftD6HM", "com.solsatra.android.installer.GameInstaller");
                installerIntent.putExtras(getIntent());
                startActivityForResult(installerIntent, 100);
            }
            catch( Exception e )
            {
                Log.e(logTag, "Starting Installer caused an exception:");
                e.printStackTrace();
            }
        }

        registerReceiver(MainActivity.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(MainActivity.batteryReceiver, UtilsBatteryStateReceiver.getIntentFilter());
        registerReceiver(dockReceiver, new IntentFilter(Intent.ACTION_DOCK_EVENT));

        mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback);

        // Reapplies the last requested refresh rate after each resume.
        if( MainActivity.rogDevice ) setRefreshRate(refreshRate);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(extraScreen != null) {
            // Dismiss the presentation when the activity is not visible.
            Log.d(logTag, "Dismissing presentation because the activity is no longer visible.");
            // Unlike dismissPresentation, this does not call native directly. The flags are reset
            // so the main screen takes touches again.
            extraScreen.dismiss();
            extraScreen = null;
            presentationShown = false;
            presentationSuppressed = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // The main screen feeds the engine only when presentationShown and presentationSuppressed
        // agree, meaning both false or both true. The presentation's onTouchEvent uses the
        // opposite test, so exactly one screen drives the engine at any time.
        if((!presentationShown && !presentationSuppressed) || (presentationShown && presentationSuppressed)) {
            if(handleTouch(event)) {
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        if(libraryLoaded)
        {
            JNIBridge.NotifyTrimMemory(level);
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // if the library was not loaded, do not execute further
        if(!this.libraryLoaded) return;

        if(hasFocus)
        {

            // On every focus gain native gets the current orientation. The requested orientation
            // then overrides the one set in onCreate.
            JNIBridge.SetOrientation(getTargetOrientation());

            // ACCELEROMETER_ROTATION is 1 when system auto-rotate is on; a missing setting reads
            // as 0. With auto-rotate off, only REVERSE_LANDSCAPE is kept and every other target
            // becomes LANDSCAPE.
            int rotationLock = Settings.System.getInt( SUtils.getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0 );
            if(rotationLock == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // auto rotation
            } else {
                int targetOrientation = this.getTargetOrientation();
                if(targetOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || targetOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    setRequestedOrientation(targetOrientation);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            LowProfileListener.ActivateImmersiveMode(this);
        }
    }


    //--------------------------------------------------------------------------
    // Surface

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if(engineReady)
        {
            // Native receives the main surface only on the first change after it was lost; later
            // size changes are not forwarded. Calls that arrive before engineReady leave
            // surfaceLost true and do not reach native.
            if(surfaceLost)
            {
                // pass the new surface to native
                surfaceLost = false;
                JNIBridge.NativeSurfaceChanged(holder.getSurface(), width, height);
            }
        }

        // Runs the single update deferred by onDongleTypeChanged, once, and only while the extra
        // screen is enabled and the main surface is back.
        if(extraScreenEnabled)
        {
            if(presentationPending && !surfaceLost)
            {
                presentationPending = false;
                updatePresentation();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if(engineReady)
        {
            surfaceLost = true;
            // A null surface with size 0x0 tells native the main surface is gone. surfaceLost
            // makes updatePresentation return early until surfaceChanged clears it.
            JNIBridge.NativeSurfaceChanged(null, 0, 0);
        }
    }


    //--------------------------------------------------------------------------
    // Extra Screen (Presentation)
    /**
    * The presentation to show on the second screen.
    * <p>
    * Note that this display may have different metrics from the display on
    * which the main activity appears so we must be careful to use the
    * presentation's own {@link Context} whenever we load resources.
    * </p>
    */
    private static final class ExtraScreenPresentation extends Presentation implements SurfaceHolder.Callback2
    {
        /**
         * Holds its own SurfaceView, which is handed to native as the extra surface. Keys and
         * scaled touches are forwarded to the activity.
         */
        private MainActivity activity = null;
        private boolean touchActive = false;
        private SurfaceView surfaceView = null;
        private RelativeLayout contentLayout = null;
        private Display presentationDisplay = null;
        private View.OnSystemUiVisibilityChangeListener uiVisibilityListener = null;

        /**
         * Creates the presentation.
         * @param outerContext The context of the main activity.
         * @param display The display on which to show the presentation.
         * @param theme The theme to use.
         */
        public ExtraScreenPresentation(MainActivity outerContext, Display display, int theme) {
            super(outerContext, display, theme);

            this.activity = outerContext;

            this.presentationDisplay = display;
        }

        public RelativeLayout getContentLayout() {
            return contentLayout;
        }
        public SurfaceView getSurfaceView() {
            return surfaceView;
        }
        public boolean isTouchActive() {
            return touchActive;
        }
        /**
         * Returns the display given at construction, which updatePresentation compares by
         * reference with the chosen display.
         */
        @Override
        public Display getDisplay() {
            return presentationDisplay;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Context presentationContext = getContext();
            this.contentLayout = new RelativeLayout(presentationContext);
            this.surfaceView = new SurfaceView(presentationContext);

            this.surfaceView.setEnabled(true);
            this.surfaceView.getHolder().addCallback(this);
            this.contentLayout.addView(this.surfaceView);

            this.setContentView(this.contentLayout);

            // show() in updatePresentation runs this onCreate after extraScreen and
            // extraScreenTwinView are already set, so isPresentationAllowed sees this
            // presentation. The soft keyboard moves here only when the presentation is allowed.
            if(this.activity.isPresentationAllowed())
            {
                AndroidUtils.ChangeVKeyboardViewGroup(this.getContentLayout());
            }
        }

        //key events
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return this.activity.onKeyDown(keyCode, event);
        }
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return this.activity.onKeyUp(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // touchActive is true while a gesture is down or moving; any other action clears it.
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.touchActive = true;
                    break;
                default:
                    this.touchActive = false;
                    break;
            }

            // The copy is the one that gets moved, so the original event stays as it was for
            // super.onTouchEvent.
            MotionEvent mainEvent = MotionEvent.obtain(event);

            // map the touch position to the main screen size
            DisplayMetrics mainScreen = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(mainScreen);
            int mainScreenWidth  = mainScreen.widthPixels;
            int mainScreenHeight = mainScreen.heightPixels;

            // Scales the position from second-screen pixels to main-screen pixels, so the engine
            // always sees main-screen coordinates. For example, with a 1920x1080 second screen and
            // a 2340x1080 main screen, x = 960 becomes 960 * 2340 / 1920 = 1170 and y is
            // unchanged.
            mainEvent.setLocation(
                    (event.getX() * mainScreenWidth / this.getDisplay().getWidth()) ,
                    (event.getY() * mainScreenHeight / this.getDisplay().getHeight())
            );

            // This is the opposite of the activity's onTouchEvent test: touches from the second
            // screen reach the engine only when exactly one of shown and suppressed is true.
            if( ( this.activity.isPresentationShown() && !this.activity.isPresentationSuppressed()) ||
                    (!this.activity.isPresentationShown() &&  this.activity.isPresentationSuppressed()) ) {
                if(this.activity.handleTouch(mainEvent))
                {
                    return true;
                }
            }

            return super.onTouchEvent(event);
        }
        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            super.onWindowFocusChanged(hasFocus);

            if(hasFocus)
            {
                applyImmersiveFlags();
                installUiVisibilityListener();
            }
        }

        private void applyImmersiveFlags() {
            int flags =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        private void installUiVisibilityListener() {
            if (uiVisibilityListener == null) {
                uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        applyImmersiveFlags(); // Needed to re-hide nav/status on focus change.
                    }
                };
            }

            View decor = getWindow().getDecorView();
            decor.setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
        }

        /**
         * Native receives the extra surface only on the first surfaceChanged after creation or
         * destruction; resizes in between are not forwarded. surfaceDestroyed sets this back to
         * true.
         */
        boolean firstSurface = true;
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            applyImmersiveFlags();
            installUiVisibilityListener();
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // Before engineReady nothing reaches native and firstSurface stays true, so the first
            // change after the engine is ready forwards the surface.
            if( ! this.activity.engineReady ) return;

            if( this.firstSurface ) {

                JNIBridge.NativeExtraSurfaceChanged(holder.getSurface());

                this.firstSurface = false;
            }
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            if( ! this.activity.engineReady ) return;

            JNIBridge.NativeExtraSurfaceDestroyed(holder.getSurface());
            this.firstSurface = true;
        }
        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder)
        {
        }

    }
}
