/*
 * Reports the device model, the system HTTP proxy and the advertising id. initGoogleAdId fetches
 * the id once on a background thread, moving googleAdIdStatus from not asked to pending and then
 * to ready or unavailable. The fields are volatile so other threads can read them, and
 * resetGoogleAdIdStatus allows another fetch.
 */
package com.solsatra.android.GLUtils;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Facts about the device the game runs on.
 */
public class Device
{
    /** The advertising id's state: not asked yet, being fetched, fetched, or none on this device. */
    public static final int AD_ID_NOT_ASKED = 0;
    public static final int AD_ID_PENDING = 1;
    public static final int AD_ID_READY = 2;
    public static final int AD_ID_UNAVAILABLE = 3;

    public static volatile int googleAdIdStatus = AD_ID_NOT_ASKED;
    /** The advertising id, or "" while there is none. */
    public static volatile String googleAdId = "";
    public static volatile boolean limitAdTracking = true;

    public Device()
    {
    }

    public static String getDeviceName()
    {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    /**
     * The proxy the system sets for HTTP connections; a port that is not a number counts as none.
     */
    public static Carrier getCarrier()
    {
        int port = -1;
        try
        {
            // An unset port reads as "", which fails to parse and leaves -1, so hasProxy is false.
            port = Integer.parseInt(System.getProperty("http.proxyPort", ""));
        }
        catch (NumberFormatException e)
        {
        }
        return new Carrier(System.getProperty("http.proxyHost"), port);
    }

    public static synchronized void resetGoogleAdIdStatus()
    {
        googleAdIdStatus = AD_ID_NOT_ASKED;
    }

    /** Fetches the advertising id off the UI thread, unless it is being fetched or was fetched. */
    public static synchronized void initGoogleAdId()
    {
        final Context context = SUtils.getApplicationContext();
        // Without a context the status stays not asked, so a later call tries again.
        if (googleAdIdStatus != AD_ID_NOT_ASKED || context == null) return;
        googleAdIdStatus = AD_ID_PENDING;
        // The advertising id client must not be called on the main thread, hence the worker
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    googleAdId = info.getId() != null ? info.getId() : "";
                    limitAdTracking = info.isLimitAdTrackingEnabled();
                    // Written after the id, so a reader that checks the status first and sees
                    // READY also sees the id.
                    googleAdIdStatus = AD_ID_READY;
                }
                catch (Exception e)
                {
                    // limitAdTracking keeps its earlier value, which is true unless a fetch
                    // succeeded.
                    googleAdId = "";
                    googleAdIdStatus = AD_ID_UNAVAILABLE;
                }
            }
        }, "google-ad-id").start();
    }
}
