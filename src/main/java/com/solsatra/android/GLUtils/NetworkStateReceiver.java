/*
 * Forwards each broadcast it receives to native code as a connection-type value from
 * SUtils.CheckConnectionType, but only while the static monitoring flag is true.
 */
package com.solsatra.android.GLUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver
{
    public static boolean monitoring = false;

    native public static void setConnectionType(int type);     

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	if (monitoring)
    		setConnectionType(SUtils.CheckConnectionType());
    }
}
