/*
 * Sends the social libraries' messages to the Android log under one tag, with the error, warning,
 * debug and verbose levels standing for the four severities.
 */
package com.solsatra.GLSocialLib;

import android.util.Log;

/**
 * The social libraries' log, by severity.
 */
public class ConsoleAndroidGLSocialLib
{
	private static final String TAG = "GLSocialLib";

	public static void Log_Major_Error(String message)
	{
		Log.e(TAG, message);
	}

	public static void Log_Minor_Error(String message)
	{
		Log.w(TAG, message);
	}

	public static void Log_Debug(String message)
	{
		Log.d(TAG, message);
	}

	public static void Log_Verbose(String message)
	{
		Log.v(TAG, message);
	}
}
