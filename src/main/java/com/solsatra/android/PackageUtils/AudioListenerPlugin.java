/*
 * Checks on each resume whether other music is already playing. If so, the native side and
 * AndroidUtils.musicActive are told true and no focus is taken; otherwise both are told false and
 * audio focus is requested for the music stream. focusRequested records that request, so
 * onPostPause abandons focus only when it was actually asked for. attach must run before
 * onPreResume, since it creates the audio manager and focus listener.
 */
package com.solsatra.android.PackageUtils;

import com.solsatra.android.PackageUtils.plugins.PluginListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.solsatra.android.FrameworkApplication;

public class AudioListenerPlugin implements PluginListener
{
	private AudioManager audioManager = null;
	private AudioFocusListener audioFocusListener = null;
	private boolean focusRequested = false;
	
	
	public AudioListenerPlugin()
	{
		
	}

	@Override
	public void onPreResume()
	{
		if (audioManager.isMusicActive())
		{
			JNIBridge.NativeUserMusicIsPlaying(true);
			AndroidUtils.musicActive = true;
		}
		else
		{
			// Set before requesting, so the next onPostPause knows to abandon focus.
			focusRequested = true;
			JNIBridge.NativeUserMusicIsPlaying(false);
			audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			AndroidUtils.musicActive = false;
		}
	}

	@Override
	public void onPostPause() 
	{
		if (focusRequested)
		{
			focusRequested = false;
			audioManager.abandonAudioFocus(audioFocusListener);
		}
	}
	
	@Override
	public void attach(Activity activity, ViewGroup viewGroup) 
	{ 
		audioManager = ((AudioManager)FrameworkApplication.getContext().getSystemService(Context.AUDIO_SERVICE));
		audioFocusListener = new AudioFocusListener();
	}

	@Override
	public void onPrePause() { }
	@Override
	public void onPostResume() { }
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		return false;
	}
}
