/*
 * Holds a proxy host and port exactly as given.
 */
package com.solsatra.android.GLUtils;

/**
 * The HTTP proxy of the current network, if it has one.
 */
public class Carrier
{
    private final String proxyHost;
    private final int proxyPort;

    public Carrier(String proxyHost, int proxyPort)
    {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public boolean hasProxy()
    {
        // A port of 0 or less, such as the -1 that Device.getCarrier uses for no number, means no
        // proxy.
        return proxyHost != null && !proxyHost.isEmpty() && proxyPort > 0;
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }
}
