/*
 * Button that loads its typeface from an asset font named by a string resource. Every constructor
 * applies it, so inflated and code-built buttons look the same.
 */
package com.solsatra.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.solsatra.android.ANMP.GloftD6HM.R;

public class DataDownloaderButton extends Button
{

	public DataDownloaderButton(Context context, AttributeSet attrs,
			int defStyle) 
    {
		super(context, attrs, defStyle);
		initFont();
    }

    public DataDownloaderButton(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initFont();
    }

    public DataDownloaderButton (Context context) 
    {
    	super (context);
        initFont();
    }
    
    private void initFont()
    {
    	// Skipped in the layout editor's preview, where the asset font is not loaded.
    	if(!isInEditMode())
		{
	    	try
	    	{
	    		// Any failure, such as a missing asset or resource, is caught and leaves the
	    		// default typeface.
	    		Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.data_downloader_custom_font_name));
	    		setTypeface(customFont);
	        }
	        catch (Exception e)
	        {
				//Do nothing
			}
    	}
    }
}
