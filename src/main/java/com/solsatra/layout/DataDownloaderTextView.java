/*
 * TextView counterpart of DataDownloaderButton: each constructor applies the same asset font named
 * by a string resource.
 */
package com.solsatra.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD6HM.R;

public class DataDownloaderTextView extends TextView {
	
	public DataDownloaderTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTextView(context);
	}

    public DataDownloaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextView(context);
    }

    public DataDownloaderTextView(Context context) {
        super(context);
        initTextView(context);
    }
    
    private void initTextView(Context context)
    {
    	// In edit mode, the layout editor's preview, the default font is kept.
    	if(!isInEditMode())
		{
	    	// Use custom font here
	    	try{
	    	// Uses the constructor's context rather than getContext(); any failure leaves the
	    	// default typeface.
	    	Typeface tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.data_downloader_custom_font_name));
	    	setTypeface(tf);
	        }catch (Exception e) {
			}
    	}
    }
}
