/*
 * Skips the resume that follows attach, and on each later post-resume sets Tracking flag 17 and
 * calls Tracking.onLaunchGame(2).
 */
package com.solsatra.android.GLUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.PackageUtils.plugins.PluginListener;

public class TrackingPlugin implements PluginListener {
    public boolean attached = false;

    @Override
    public void attach(Activity activity, ViewGroup root) {
        attached = true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onPrePause() {
    }

    @Override
    public void onPreResume() {
    }

    @Override
    public void onPostResume() {
        // attached acts as a one-shot flag: the first resume clears it, so only later resumes
        // reach the tracking calls.
        if (!attached) {
            Tracking.setFlag(17);
            Tracking.onLaunchGame(2);
        } else {
            attached = false;
        }
    }

    @Override
    public void onPostPause() {
    }
}
