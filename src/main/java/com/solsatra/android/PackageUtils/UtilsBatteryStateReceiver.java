/*
 * Turns battery broadcasts into JNIBridge calls. A low-battery broadcast triggers only
 * NotifyLowBattery. A battery-changed broadcast is reduced to charging, USB, AC and a percentage.
 * getIntentFilter gives the filter that matches both actions.
 */
package com.solsatra.android.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Tells the engine the battery's charge and charger on every change, and when the system says the
 * battery is low.
 */
public class UtilsBatteryStateReceiver extends BroadcastReceiver
{
    public static IntentFilter getIntentFilter()
    {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction()))
        {
            JNIBridge.NotifyLowBattery();
            return;
        }
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) return;

        int status  = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int level   = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // A missing scale defaults to 100, so a bare level reads directly as a percentage.
        int scale   = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // BATTERY_STATUS_FULL also counts as charging.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Integer division truncates: level 37 on scale 50 gives 74, and level 1 on scale 3 gives
        // 33. A missing level or a non-positive scale gives -1.
        int percent = (level < 0 || scale <= 0) ? -1 : level * 100 / scale;

        // Any other power source, or none, leaves both the USB and the AC flag false.
        JNIBridge.SetBatteryInfo(charging, plugged == BatteryManager.BATTERY_PLUGGED_USB,
                plugged == BatteryManager.BATTERY_PLUGGED_AC, percent);
    }
}
