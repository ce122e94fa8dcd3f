/*
 * Singleton that holds the host activity, the layout that popups are added to, one
 * PopUpsViewComponent and a progress dialog, and relays bridge calls to that component. initLayout
 * must supply the activity and layout before the component builds views from them. destroy
 * releases the component and both references, so that sequence must start again. Error and state
 * values cross to native code as the integer codes of the two enums.
 */
package com.solsatra.popupslib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

public class PopUpsManager {

	/**
	 * Codes returned by ShowPopUpsView and sent through OnErrorMessage; getCode gives the integer
	 * that native code compares against.
	 */
	public enum PopUpsError{
		E_UNDEFINED(-1),
		E_SUCCESSFUL(0),
		E_FILE_NOT_VALID(1),
		E_FILE_DOWNLONDING(2),
		E_FILE_DOWNLOND_FAILED(3),
		E_BRIDGE_CLASS_NEVER_INIT(4),
		E_UNZIP_FAILED(5),
		E_FAILED_TO_CREATE_WEBVIEW(6);
		
		private final int code;
		PopUpsError(int val) { code = val; }
		public int getCode() { return code; }
	}
	
	public enum ViewState{
		E_VS_UNDEFINED(-1),
		E_VS_NOT_DOWNLOAD(0),
		E_VS_INVISIBLE(1),
		E_VS_VISIBLE(2);
		
		private final int code;
		ViewState(int val) { code = val; }
		public int getCode() { return code; }
	}
	
	private RelativeLayout layout;
	private Activity activity;
	private PopUpsViewComponent viewComponent = null;
	private ProgressDialog progressDialog;
	
	static private PopUpsManager instance = null;
	
	private PopUpsManager()
	{		
	}
	
	/**
	 * Created lazily on the first call and kept for the life of the process; destroy clears its
	 * fields but not the instance.
	 */
	public static PopUpsManager GetInstance()
	{
		if(instance == null)
		{
			instance = new PopUpsManager();
		}
		return instance;
	}

	public static boolean IsPopupShow()
	{
		// Returns false when no instance exists yet, without creating one.
		return instance != null && instance.getViewState() == ViewState.E_VS_VISIBLE.getCode();
	}
	public static boolean handleBackKey()
	{
		if(instance != null)
			return instance.consumeBack();
		return false;
	}
	private boolean consumeBack()
	{
		if(viewComponent != null)
			return viewComponent.handleBackKey();
		return false;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public PopUpsError loadPopUp(boolean shown, String path, String params)
	{
		PopUpsError err = PopUpsError.E_UNDEFINED;
		
		// No component means InitPopUps was never called; the error is both reported to native
		// code and returned.
		if(getViewComponent() == null)
		{
			err = PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
			reportError(err.getCode());
		}
		else
			err = getViewComponent().loadPopUp(shown, path, params); 

		
		return err;
	}
	
	public void reportError(int errCode)
	{
		PopUpsBridgeClass.OnErrorMessage(errCode);
	}
	
	public void sendControllerEvent(int key, double value)
	{
		viewComponent.sendControllerEvent(key, value);
	}
	
	public void setBackgroundColor(int alpha, int red, int green, int blue)
	{
		viewComponent.setBackgroundColor(alpha, red, green, blue);
	}
	
	public void initLayout(Activity activity, RelativeLayout layout)
	{
		// Null input reports E_UNDEFINED and keeps any earlier activity and layout.
		if(activity == null || layout == null)
		{
			reportError(PopUpsError.E_UNDEFINED.getCode());
			return ;
		}
		
		this.activity = activity;
		this.layout = layout;
	}
	
	public void evaluateJs(String js)
	{
		if(viewComponent != null)
			viewComponent.evaluateJs(js);
	}

	public void showProgress(final String message, final boolean show)
	{
		// Dialogs must be touched on the UI thread. Showing replaces any existing dialog, so at
		// most one is held. Hiding drops the reference, so a later show builds a new dialog.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(show)
				{
					if(progressDialog != null)
						progressDialog.dismiss();
					progressDialog = new ProgressDialog(activity);
					progressDialog.setCancelable(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(message);
					progressDialog.show();
				}
				else if(progressDialog != null)
				{
					progressDialog.hide();
					progressDialog = null;
				}
			}
		});
		
	}

	public RelativeLayout getLayout()
	{
		return layout;
	}
	
	public void setViewSize(int offsetX, int offsetY, int width, int height)
	{
		getViewComponent().setBounds(offsetX, offsetY, width, height);
	}
	
	public void openUrl(String url)
	{
		// Null or empty URLs are ignored. A failure to start a viewer, such as no app handling the
		// URL, is swallowed.
		if(url != null && !url.isEmpty())
		{
			Intent browserIntent;
			try
			{
				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(browserIntent);
			}catch (Exception e) {
			}
			
		}
	}
	
	public void hideView()
	{
		getViewComponent().dismiss();
	}
	
	public void setSurveyData(String data)
	{
		viewComponent.setSurveySuffix(data);
	}
	
	public void destroy()
	{
		if(viewComponent == null)
			return;
		
		// Without an activity nothing is released, and the component stays in place.
		if(activity != null)
		{
			viewComponent.destroy();
			showProgress("", false);
			viewComponent = null;
			layout = null;
			activity = null;
		}
	}
	
	public PopUpsViewComponent getViewComponent()
	{
		return viewComponent;
	}
	
	public int getViewState()
	{
		if(getViewComponent() != null) 
			return getViewComponent().getViewState();
		return PopUpsManager.ViewState.E_VS_UNDEFINED.getCode();
	}
	
	public boolean createViewComponent()
	{
		// Returns true in every case, since new never yields null. The new component has no bounds
		// until setViewSize runs.
		viewComponent = new PopUpsViewComponent(this);
		return viewComponent != null;		
	}
}
