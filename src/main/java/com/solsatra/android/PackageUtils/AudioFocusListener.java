/*
 * Forwards each audio focus change to the engine as a single gained-or-not flag.
 */
package com.solsatra.android.PackageUtils;

import android.media.AudioManager;

/**
 * Tells the engine when the game gains the audio focus and when it loses it, for good or for a
 * while.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
{
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Any value other than AUDIOFOCUS_GAIN reports false, including a loss that only asks the
        // game to duck.
        JNIBridge.NativeAudioFocusChanged(focusChange == AudioManager.AUDIOFOCUS_GAIN);
    }
}
