/* Stand-in for Google Play services' connection result (see games/Games): a failure whose
 * resolution, where it has one, is a screen the game starts for its result. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult
{
    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution)
    {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() { return resolution != null; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        if (resolution == null) throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
        // Starts a plain Intent, while the real class sends a PendingIntent through
        // startIntentSenderForResult.
        activity.startActivityForResult(resolution, requestCode);
    }
}
