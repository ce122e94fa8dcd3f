/*
 * Plugin hook that records the host activity, which the billing code needs for reflection and for
 * UI-thread calls, and passes lifecycle events and activity results to the billing helper. Each
 * callback fetches the helper again and does nothing while it is still null.
 */
package com.solsatra.android.iab;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.PackageUtils.plugins.PluginListener;

public class InAppBillingPlugin implements PluginListener {

    /**
     * Static, so every instance shares the last attached activity; it stays null until attach
     * runs.
     */
    private static Activity activity;

    public static Activity getActivityContext() {
        return activity;
    }

    public InAppBillingPlugin() {

    }

    @Override
    public void onPostPause() {
        InAppBilling mgr = InAppBilling.getInstance();
        BillingProvider provider = mgr.getHelper();
        if (provider != null) {
            provider.onResume();
        }
    }

    @Override
    public void attach(Activity activity, ViewGroup view) {
        // Stored before init runs, so later billing calls can reach the activity.
        InAppBillingPlugin.activity = activity;
        InAppBilling.init(activity);
    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        InAppBilling mgr = InAppBilling.getInstance();
        BillingProvider provider = mgr.getHelper();
        if (provider != null) {
            return provider.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void onPrePause() {
        InAppBilling mgr = InAppBilling.getInstance();
        BillingProvider provider = mgr.getHelper();
        if (provider != null) {
            provider.onPause();
        }
    }

    @Override
    public void onPreResume() {
        InAppBilling mgr = InAppBilling.getInstance();
        BillingProvider provider = mgr.getHelper();
        if (provider != null) {
            provider.onDestroy();
        }
    }

    @Override
    public void onPostResume() {
        InAppBilling mgr = InAppBilling.getInstance();
        BillingProvider provider = mgr.getHelper();
        if (provider != null) {
            provider.dispose();
        }
    }
}
