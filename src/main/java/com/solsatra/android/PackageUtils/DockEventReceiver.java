/*
 * Receives dock broadcasts and passes the dock state to the running MainActivity.
 */
package com.solsatra.android.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android.MainActivity;

/**
 * Hands the dock type of each dock event to the game, which updates the second screen.
 */
public class DockEventReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Other actions are dropped, and so are dock events that arrive while no MainActivity
        // instance exists; nothing is queued.
        if (!Intent.ACTION_DOCK_EVENT.equals(intent.getAction()) || MainActivity.instance == null) return;
        // A broadcast without the state extra counts as undocked.
        MainActivity.instance.onDongleTypeChanged(intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
    }
}
