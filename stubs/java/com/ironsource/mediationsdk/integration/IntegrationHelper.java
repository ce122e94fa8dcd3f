/* Stand-in for the IronSource SDK's integration check (see IronSource): every adapter checks out. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper
{
    /**
     * Empty here, while the IronSource SDK checks each adapter and logs the result.
     */
    public static void validateIntegration(Activity activity) { }
}
