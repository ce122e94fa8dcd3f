/*
 * Wraps one native ad for a single placement and renders it into shared views held by JavaUtils.
 * The constructor posts creation of the SDK ad and its listener. Show posts a task that prepares
 * the layout through JavaUtils.SetNativeSettings and then calls ShowInternal. ShowInternal wraps
 * JavaUtils.nativeAdView in a new RelativeLayout, fills the text fields, registers views for
 * clicks, adds the AdChoices view and attaches the layout to AdsManager.relativeLayout. Close
 * (triggered by the optional close button) and Destroy both go through InternalClose, which
 * detaches and destroys everything and returns the placement to the parent's native pool; only
 * Close reports OnClosed.
 */
package com.solsatra.adsmanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.solsatra.adsmanager.Native.BaseNativeObject;

public class FANNative extends BaseNativeObject
{
	private FAN          fanParent;
	private String       sdkLocation;
	private FANNative    localThis;
	private boolean      isOnScreen;
	private NativeAd     nativeAd;
	private RelativeLayout nativeAdLayout;

	public FANNative(FAN parent, final String loc)
	{
		super(parent);
		sdkLocation = loc;
		fanParent = parent;
		localThis = this;
		isOnScreen = false;
		final String _sdkLocation = loc;
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				nativeAd = new NativeAd(AdsManager.mainActivity, _sdkLocation);
				nativeAd.setAdListener(new NativeAdListener()
				{
					@Override
					public void onError(Ad ad, AdError adError)
					{
						int code = adError != null ? adError.getErrorCode() : -1;
						// Errors before Show go to the parent as load errors and errors after Show
						// go out as show errors; no audio is paused for natives.
						if (!isOnScreen)
						{
							localThis.fanParent.OnNativeLoadError(code, _sdkLocation);
						}
						else
						{
							OnShowError(code, _sdkLocation);
						}
					}
					@Override
					public void onAdLoaded(Ad ad)
					{
						localThis.fanParent.OnNativeAvailable(localThis);
					}

					@Override
					public void onAdClicked(Ad ad)
					{
						OnClick(_sdkLocation);
					}

					@Override
					public void onLoggingImpression(Ad ad)
					{
					}

					@Override
					public void onMediaDownloaded(Ad ad)
					{

					}
				});
			}
		}, new Runnable(){
			public void run()
			{
				localThis.fanParent.OnNativeLoadError(8888, _sdkLocation);
			}
		});
	}

	/**
	 * Only x and y are applied, through JavaUtils.ChangeNativePosition, before the shared
	 * nativeLayoutParams are reapplied; the size and extra offsets are ignored. Does nothing until
	 * ShowInternal has built the layout.
	 */
	public void ChangeBounds(final int x, final int y, final int width, final int height, final int extraX, final int extraY)
	{
		if (AdsManager.parentViewGroup != null)
		{
			JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
			{
				public void run()
				{
					if (nativeAdLayout != null)
					{
						JavaUtils.ChangeNativePosition(x, y);
						nativeAdLayout.setLayoutParams(JavaUtils.nativeLayoutParams);
					}
				}
			});
		}
	}

	/**
	 * Called from the close button; fires OnClosed after teardown.
	 */
	public void Close()
	{
		InternalClose(true);
	}

	public void Destroy()
	{
		isOnScreen = false;
		InternalClose(false);
	}

	void InternalClose(final boolean callCallback)
	{
		isOnScreen = false;
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				if (AdsManager.parentViewGroup != null)
					AdsManager.parentViewGroup.removeView(nativeAdLayout);
				if (nativeAdLayout != null)
				{
					// Clearing the layout's children frees the shared JavaUtils views, which would
					// otherwise still have a parent when a later ShowInternal adds them again.
					nativeAdLayout.removeAllViews();
					nativeAdLayout = null;
				}

				if (nativeAd != null)
				{
					nativeAd.destroy();
					nativeAd = null;
				}
				if (callCallback)
				{
					localThis.OnClosed(sdkLocation);
				}

				localThis.fanParent.natives.PushPlacement(sdkLocation);
			}
		});
	}

	public boolean IsValid()
	{
		return true;
	}

	public void Load()
	{
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
			{
				public void run()
				{
					nativeAd.loadAd();
				}
			},
		new Runnable(){
			public void run()
			{
				fanParent.OnNativeLoadError(8888, sdkLocation);
			}
		});
	}
	
	public void Show(final String loc, final int x, final int y, final int width, final int height, final int extraX, final int extraY, final String prefixViewId, final String fontLocation, String text)
	{
		isOnScreen = true;
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				// The FAN variant of the layout is selected by the "_fan" suffix
				if(JavaUtils.SetNativeSettings(width, height, x, y, prefixViewId + "_fan", fontLocation))
				{
					ShowInternal();
				}
				else
				{
					JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/FAN/Android/FANNative.java[134]", "Show", "could not set native settings"); 
					// ShowInternal is skipped here, so no layout exists and ChangeBounds has
					// nothing to move.
					OnShowError(-1, sdkLocation);
				}
			}
		},
		new Runnable()
		{
			public void run()
			{
				OnShowError(8888, sdkLocation);
			}
		});
	}

	public void ShowInternal()
	{
		JavaUtils.AdsManagerLogInfo("NativeFAN.java", "ShowNative", "");
		
		// If the ad was destroyed before this runs, nothing is built and OnDisplay is not
		// reported.
		if (nativeAd != null) {
			nativeAdLayout = new RelativeLayout(AdsManager.mainActivity);
			nativeAdLayout.setLayoutParams(JavaUtils.nativeLayoutParams);
			nativeAdLayout.addView(JavaUtils.nativeAdView);

			if (JavaUtils.hasCloseButton) {
				JavaUtils.AdsManagerLogInfo("NativeFAN.java", "ShowNative", "hasCloseButton");
				// The close button's params are copied into RelativeLayout params pinned
				// top-right, keeping its margins when the old params carry them.
				ViewGroup.LayoutParams prevLayout = JavaUtils.closeAdButton.getLayoutParams();
				RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(prevLayout);
				newLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				newLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				if(prevLayout instanceof ViewGroup.MarginLayoutParams)
				{
					ViewGroup.MarginLayoutParams prevLayout2 = (ViewGroup.MarginLayoutParams) prevLayout;
					newLayout.setMargins(prevLayout2.leftMargin, prevLayout2.topMargin, prevLayout2.rightMargin, prevLayout2.bottomMargin);
				}

				// Android allows a view only one parent, so the shared button is detached from any
				// earlier layout before being added here.
				JavaUtils.RemoveViewFromParent(JavaUtils.closeAdButton);
				nativeAdLayout.addView(JavaUtils.closeAdButton, newLayout);

				JavaUtils.closeAdButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JavaUtils.AdsManagerLogInfo("NativeFAN.java", "ShowNative", "Click closeAdButton(FAN) native");
						Close();
					}
				});
			}

			if(nativeAd.getAdCallToAction() != null)
			{
				if(JavaUtils.nativeAdCallToAction != null)
				{
					JavaUtils.nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
				}
			}

			if(nativeAd.getAdHeadline() != null)
			{
				if(JavaUtils.nativeAdTitle != null)
				{
					JavaUtils.nativeAdTitle.setText(nativeAd.getAdHeadline());
				}
			}

			if(nativeAd.getAdBodyText() != null)
			{
				if(JavaUtils.nativeAdBody != null)
				{
					JavaUtils.nativeAdBody.setText(nativeAd.getAdBodyText());
				}
			}

			MediaView nativeAdMedia;

			// With a cover image, the ad view and media view are registered; if an icon is also
			// present, registration runs again with the icon view included.
			if(nativeAd.getAdCoverImage() != null)
			{
				if(JavaUtils.nativeMediaView != null)
				{
					nativeAdMedia = (MediaView) JavaUtils.nativeMediaView;
					nativeAd.registerViewForInteraction(JavaUtils.nativeAdView, nativeAdMedia);
				}
			}

			if(nativeAd.getAdSocialContext() != null)
			{
				if(JavaUtils.nativeAdSocialContext != null)
				{
					JavaUtils.nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
				}
			}

			if(nativeAd.getAdIcon() != null)
			{
				if(JavaUtils.nativeAdIcon != null)
				{
					if(JavaUtils.nativeMediaView != null)
					{
						nativeAdMedia = (MediaView) JavaUtils.nativeMediaView;
						nativeAd.registerViewForInteraction(JavaUtils.nativeAdView, nativeAdMedia, JavaUtils.nativeAdIcon);
					}
				}
			}

			if(JavaUtils.nativeAdFavIcon != null)
			{
				// Cleared first so repeated shows do not stack AdChoices views; the new one is
				// inserted at index 0.
				JavaUtils.nativeAdFavIcon.removeAllViews();
				AdChoicesView adChoicesView = new AdChoicesView(AdsManager.mainActivity, nativeAd, true);
				JavaUtils.nativeAdFavIcon.addView(adChoicesView, 0);
			}

			// The layout goes on AdsManager.relativeLayout, and OnDisplay is reported only after
			// it is attached.
			AdsManager.relativeLayout.addView(nativeAdLayout);

			OnDisplay(sdkLocation);
		}
	}
}
