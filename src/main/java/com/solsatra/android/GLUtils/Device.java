package com.solsatra.android.GLUtils;

import android.os.Build;

/**
 * Facts about the device the game runs on.
 */
public class Device
{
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
            port = Integer.parseInt(System.getProperty("http.proxyPort", ""));
        }
        catch (NumberFormatException e)
        {
        }
        return new Carrier(System.getProperty("http.proxyHost"), port);
    }
}
