/*
 * Finds a context by falling back from the stored application context to the main activity, and
 * builds the other helpers on it: preferences by file name, the data folder and the connection
 * type all need one. Runs work on the main thread through a shared Handler. Also reads override
 * settings from a text file, deletes folder trees and reads an extra from the launch intent.
 */
package com.solsatra.android.GLUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.FrameworkApplication;
import com.solsatra.android.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Static helpers shared by the game's Java code: contexts, the UI thread, preferences, storage and
 * the connection type.
 */
public class SUtils
{
    /** Connection types handed to the engine by CheckConnectionType. */
    public static final int CONNECTION_NONE   = 0;
    public static final int CONNECTION_WIFI   = 1;
    public static final int CONNECTION_MOBILE = 2;
    public static final int CONNECTION_OTHER  = 3;

    /**
     * Created on first need under the class lock and bound to the main looper.
     */
    private static Handler uiHandler = null;
    /**
     * Set only by setContext; while it is null, getContext falls back to the application context.
     */
    private static Context context = null;

    public static Context getApplicationContext()
    {
        Context context = FrameworkApplication.getContext();
        if (context == null && MainActivity.instance != null)
        {
            // Before the Application has stored its context, the main activity's application
            // context is taken and kept.
            context = FrameworkApplication.getContext(MainActivity.instance);
        }
        // Null when neither exists; the helpers here that use this result then throw a
        // NullPointerException.
        return context;
    }

    /** The context the billing code works with (InAppBilling.init); the application's by default. */
    public static void setContext(Context ctx)
    {
        context = ctx;
    }

    public static Context getContext()
    {
        return context != null ? context : getApplicationContext();
    }

    public static Activity getActivity()
    {
        return MainActivity.getActivityContext();
    }

    /**
     * Runs the task at once on the UI thread, or posts it there from any other thread.
     */
    public static void runOnUiThread(Runnable task)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // On the main thread the task has run before this method returns; from any other
            // thread it runs later, in posting order.
            task.run();
            return;
        }
        synchronized (SUtils.class)
        {
            if (uiHandler == null) uiHandler = new Handler(Looper.getMainLooper());
        }
        uiHandler.post(task);
    }

    /**
     * The folder of the game's data: the app's external files folder, or its internal one when
     * there is no external storage.
     */
    public static String getSDFolder()
    {
        Context context = getApplicationContext();
        File dir = context.getExternalFilesDir(null);
        // The external folder is null when shared storage is not available.
        if (dir == null) dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }

    private static SharedPreferences getPreferences(String prefsName)
    {
        return getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String (any other value as its string form).
     */
    public static void setPreference(String key, Object value, String prefsName)
    {
        SharedPreferences.Editor editor = getPreferences(prefsName).edit();
        // Any other type, such as a Double 1.5, is stored as the string "1.5" and can be read back
        // only as a string; a null value removes the key.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        // apply changes the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public static boolean getPreferenceBoolean(String key, boolean defaultValue, String prefsName)
    {
        // A key stored with another type throws ClassCastException.
        return getPreferences(prefsName).getBoolean(key, defaultValue);
    }

    /** The stored string, or null. */
    public static String getPreferenceString(String key, String prefsName)
    {
        return getPreferences(prefsName).getString(key, null);
    }

    public static int getPreferenceInt(String key, int defaultValue, String prefsName)
    {
        return getPreferences(prefsName).getInt(key, defaultValue);
    }

    /**
     * CONNECTION_NONE when offline, else the kind of the active network.
     */
    public static int CheckConnectionType()
    {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return CONNECTION_NONE;
        switch (info.getType())
        {
            case ConnectivityManager.TYPE_WIFI:   return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_MOBILE: return CONNECTION_MOBILE;
            // Ethernet, Bluetooth and any other kind fall here.
            default:                              return CONNECTION_OTHER;
        }
    }

    /**
     * Reads "KEY=VALUE" lines from a settings file that QA may put on the device. Returns the
     * trimmed value of the first line with that key, or null when the file or key is missing.
     */
    public static String getOverriddenSetting(String filePath, String key)
    {
        File file = new File(filePath);
        if (!file.isFile()) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader(file)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                int eq = line.indexOf('=');
                // Splits at the first '=', so "url=a=b" gives "a=b", and " volume = 5 " matches
                // key volume with value "5". A line with no '=', or one starting with '=', is
                // skipped.
                if (eq > 0 && line.substring(0, eq).trim().equals(key))
                {
                    return line.substring(eq + 1).trim();
                }
            }
        }
        catch (Exception e)
        {
        }
        // Also null when reading the file throws.
        return null;
    }

    /**
     * Deletes a file, or a folder with all it holds. Returns true when nothing is left.
     */
    public static boolean removeDirectoryRecursively(String path)
    {
        return delete(new File(path));
    }

    private static boolean delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            // Children go first, since a folder must be empty before it can be deleted; a child
            // that stays makes the folder's delete fail.
            for (File child : children) delete(child);
        }
        // A path that was already missing counts as removed, so a nonexistent path returns true.
        return file.delete() || !file.exists();
    }

    /**
     * The IGP code a store or partner build injected into the launch intent ("injected_igp"), or
     * null.
     */
    public static String getInjectedIGP(Activity activity)
    {
        if (activity == null || activity.getIntent() == null) return null;
        return activity.getIntent().getStringExtra("injected_igp");
    }
}
