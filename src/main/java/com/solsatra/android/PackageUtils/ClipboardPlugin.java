/*
 * Static clipboard helpers that need the activity stored by attach. Copying records the text in
 * the public clipboardText field and posts the system clipboard write to the UI thread. Pasting
 * reads the first item of the primary clip synchronously on the caller's thread.
 */
package com.solsatra.android.PackageUtils;

import com.solsatra.android.PackageUtils.plugins.PluginListener;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

public class ClipboardPlugin implements PluginListener
{
    private static Activity activity;
    public static String clipboardText;

    public static void CopyToClipboard(String text)
    {
    	// The UI-thread task reads this field when it runs, not the argument, so two quick copies
    	// can both write the later text.
    	ClipboardPlugin.clipboardText = text;

		activity.runOnUiThread(new Runnable() {
			
			public void run() {
			
				try
				{
					ClipboardManager m = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("text label",clipboardText);
					m.setPrimaryClip(clip);
				}
				catch(Exception ex)
				{
					// clipboard stuff failed..
				}
			}
		});	
    }
	
	public static String PasteFromClipboard() 
	{
		String clipBoardData;
		
		// An empty clipboard or an item without text throws inside this block, and the method
		// returns an empty string rather than null.
		try
		{
			ClipboardManager m = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = m.getPrimaryClip();
			ClipData.Item item = clip.getItemAt(0);
			clipBoardData = item.getText().toString();
		}
		catch(Exception ex)
		{
			// clipboard stuff failed..
			clipBoardData = new String();
		}
		
		return clipBoardData;
    }
 
	public ClipboardPlugin()
	{
	}
	
	@Override
	public void onPreResume() { }

	@Override
	public void attach(Activity activity, ViewGroup viewGroup) 
	{
		this.activity = activity;
	}

	@Override
	public void onPostPause() { }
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
