/*
 * Writes the ad code's messages to the log under one tag as "file function: message", so
 * ("Banner", "Show", "no fill") logs "Banner Show: no fill". PostAndLogException moves work to a
 * view's UI thread and has a fallback. PlacementState hands out a provider's placement names to
 * one holder at a time.
 */
package com.solsatra.adsmanager;

import android.util.Log;
import android.view.View;

import java.util.LinkedHashSet;

/**
 * Helpers the ad providers share: logging, posting work to the UI thread, and the placement pools.
 */
public class JavaUtils {

	private static final String TAG = "AdsManager";

	public static void AdsManagerLogError(String file, String function, String message) {
		Log.e(TAG, file + " " + function + ": " + message);
	}

	public static void AdsManagerLogWarning(String file, String function, String message) {
		Log.w(TAG, file + " " + function + ": " + message);
	}

	public static void AdsManagerLogInfo(String file, String function, String message) {
		Log.i(TAG, file + " " + function + ": " + message);
	}

	public static void LogException(String file, String function, Exception exception) {
		Log.e(TAG, file + " " + function + ": " + exception, exception);
	}

	/**
	 * Logs an error and returns false when the class is not on the class path.
	 */
	public static boolean LogErrorIfClassIsMissing(String className) {
		try {
			// Class.forName also initialises the class, which runs its static initialisers.
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			AdsManagerLogError("JavaUtils", "LogErrorIfClassIsMissing", "missing class " + className);
			return false;
		}
	}

	/**
	 * Runs the task on the view's UI thread, logging what it throws. When there is no view, or
	 * the view's thread does not take the task, the fallback runs instead, on the calling thread.
	 */
	public static void PostAndLogException(View view, final Runnable task, Runnable fallback) {
		boolean posted = false;
		try {
			// View.post returns false only when the task cannot be queued, and a view not yet
			// attached holds the task and returns true. The task's own exceptions are logged, not
			// rethrown.
			posted = view != null && view.post(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} catch (Exception e) {
						LogException("JavaUtils", "PostAndLogException", e);
					}
				}
			});
		} catch (Exception e) {
			LogException("JavaUtils", "PostAndLogException", e);
		}
		if (!posted) {
			// The fallback runs without a guard, so it must not be null here, and anything it
			// throws reaches the caller.
			fallback.run();
		}
	}

	/**
	 * A provider's placements that no ad object holds, in the order they were given. A placement
	 * pushed back while it is already free is held once.
	 */
	public static class PlacementState {
		/**
		 * Insertion-ordered and without duplicates: {"a","b","a",""} becomes [a, b], with null and
		 * empty names skipped.
		 */
		private final LinkedHashSet<String> free = new LinkedHashSet<String>();

		public PlacementState(String[] placements) {
			if (placements != null) {
				for (String placement : placements) {
					if (placement != null && !placement.isEmpty()) free.add(placement);
				}
			}
		}

		/** Takes the first free placement; "" when none is free. */
		public synchronized String PopValidPlacement() {
			// "" can never be a real placement, because the constructor and PushPlacement both
			// reject it.
			if (free.isEmpty()) return "";
			String placement = free.iterator().next();
			free.remove(placement);
			return placement;
		}

		/** Takes this placement when it is free. */
		public synchronized boolean PopSpecificPlacement(String placement) {
			return free.remove(placement);
		}

		public synchronized void PushPlacement(String placement) {
			// Popping "a" from [a, b] leaves [b]; pushing "a" back gives [b, a], so "a" is handed
			// out last.
			if (placement != null && !placement.isEmpty()) free.add(placement);
		}
	}
}
