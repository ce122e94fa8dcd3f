/* Stand-in for the Facebook SDK (a sign-in service, not served here): it is started and keeps
 * nothing else. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    private static boolean initialized = false;

    public static void sdkInitialize(Context context) { initialized = true; }

    public static boolean isInitialized() { return initialized; }
}
