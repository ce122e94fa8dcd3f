/*
 * Stand-in for androidx.core's ActivityCompat (an AAR, not on Maven's class path here): it asks
 * for the permissions through the Activity itself, which hands the answer to
 * onRequestPermissionsResult.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat
{
    public interface OnRequestPermissionsResultCallback
    {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        // Goes straight to the Activity, whereas androidx answers the request itself below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
