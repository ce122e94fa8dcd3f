/* Stand-in for the Facebook SDK (a sign-in service, not served here): starting it keeps nothing. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    /**
     * Does nothing, unlike the SDK's own setup.
     */
    public static void sdkInitialize(Context context) { }
}
