/*
 * Stand-in for Google Play services' advertising-id client (not served here). It answers as a
 * device without an advertising id: Google Play services is not available.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient
{
    public static final class Info
    {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking)
        {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() { return id; }
        public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException
    {
        // Always IOException, where the real client raises GooglePlayServicesNotAvailableException
        // when Play services is missing.
        throw new IOException("Google Play services is not available on this device");
    }
}
