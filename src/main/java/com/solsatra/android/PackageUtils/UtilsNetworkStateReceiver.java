/*
 * Reports the current connection type to the engine each time this receiver gets a broadcast.
 */
package com.solsatra.android.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android.GLUtils.SUtils;

/**
 * Tells the engine the connection type on every connectivity change.
 */
public class UtilsNetworkStateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent's contents are ignored; the type is read afresh from SUtils, so any broadcast
        // delivered here triggers a new report.
        JNIBridge.SetConnectionType(SUtils.CheckConnectionType());
    }
}
