/*
 * Reads raw resources by id and assets by path into byte arrays, normalising asset paths first.
 * Failures come back as null or a zero length.
 */
package com.solsatra.android.GLUtils;

import java.io.DataInputStream;
import java.io.InputStream;

class ResLoader {

	/**
	 * The buffer is sized from available() and read in full; returns null on any failure.
	 */
	public static byte[] getBytes(int resId) {
		try {
			InputStream is = SUtils.getApplicationContext().getResources().openRawResource(resId);
			int length = is.available();
			byte[] tempBuffer = new byte[length];
			new DataInputStream(is).readFully(tempBuffer, 0, length);
			is.close();
			return tempBuffer;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null when the asset cannot be opened; if reading fails after allocation, the buffer
	 * sized from available() is still returned, possibly only partly filled.
	 */
	public static byte[] getBytes(String name) {
		InputStream is = getInputStream(name);
		byte[] tempBuffer = null;
		if (is != null) {
			try {
				int length = is.available();
				tempBuffer = new byte[length];
				new DataInputStream(is).readFully(tempBuffer, 0, length);
				is.close();
			} catch (Exception e) {
			}
		}
		return tempBuffer;
	}

	private static InputStream getInputStream(String name) {
		name = trimName(name);
		try {
			InputStream is = SUtils.getApplicationContext().getAssets().open(name);
			if (is != null) {
				return is;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A missing asset and an empty one both give 0.
	 */
	public static int getLength(String name) {
		InputStream is = getInputStream(name);
		if (is != null) {
			try {
				int length = is.available();
				is.close();
				return length;
			} catch (Exception e) {
			}
		}
		return 0;
	}

	private static String trimName(String name) {
		// ".//" is tested before "./" because a ".//" name also starts with "./"; for example
		// ".//tex/a.png" becomes "tex/a.png", and "./ a.png" becomes "a.png" after the trim.
		if (name.startsWith(".//")) {
			name = name.substring(3);
		} else if (name.startsWith("./")) {
			name = name.substring(2);
		}
		return name.trim();
	}
}
