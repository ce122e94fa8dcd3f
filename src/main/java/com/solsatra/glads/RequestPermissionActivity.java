/*
 * Asks for write-external-storage permission as soon as it is created and records the outcome in a
 * static flag. It passes that flag to native code when it is destroyed.
 */
package com.solsatra.glads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class RequestPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	
	public static boolean permissionGranted = false;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Reset so that a result from an earlier instance is not reported again.
		permissionGranted = false;
		ActivityCompat.requestPermissions( RequestPermissionActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 701 );
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// If the activity is destroyed before any result arrives, false is sent.
		nativeRequestPermissionResponse( permissionGranted );
	}
	
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		switch( requestCode )
		{
			
			case 701:
				// An empty result array leaves the flag false. Either way the activity finishes,
				// which leads to onDestroy and the native report.
				if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
				{
					permissionGranted = true;
				}
				finish();
				break;
			default:
				break;
		}
	}
	
	public static native void nativeRequestPermissionResponse( boolean granted );
}
