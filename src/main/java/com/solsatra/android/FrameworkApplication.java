/*
 * Stores the application context in a static field. onCreate sets it, and before that the first
 * getContext call given a non-null context does.
 */
package com.solsatra.android;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application. It keeps the application context for code that runs before, or
 * without, an activity.
 */
public class FrameworkApplication extends Application
{
    private static Context context = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Takes the application context from the given one when none is kept yet, and returns it.
     */
    public static Context getContext(Context from)
    {
        if (context == null && from != null)
        {
            // Only the first context is taken; later calls keep it, whatever they pass.
            context = from.getApplicationContext();
        }
        return context;
    }

    public static Context getContext()
    {
        return context;
    }
}
