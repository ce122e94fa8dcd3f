/*
 * Stand-in for Firebase Analytics (not served here). It keeps the events it is given, in order,
 * and prints each one, so that a run shows what the game tracks. Nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics
{
    private static FirebaseAnalytics instance = null;
    public final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params)
    {
        StringBuilder line = new StringBuilder(name);
        if (params != null)
        {
            for (String key : new java.util.TreeSet<>(params.keySet()))
            {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        events.add(line.toString());
        System.out.println("firebase <- " + line);
    }

    public synchronized void resetAnalyticsData()
    {
        // Only the kept list is cleared here, whereas Firebase also clears the app's analytics
        // data on the device and resets the app instance id.
        events.clear();
    }
}
