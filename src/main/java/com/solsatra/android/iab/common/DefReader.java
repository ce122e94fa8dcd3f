/*
 * Eagerly created singleton whose decrypt ignores both of its arguments and always gives null.
 */
package com.solsatra.android.iab.common;

/**
 * Reads the billing key the build may hide. This build hides none: decrypt gives back no key, so
 * the caller falls back to the key it embeds.
 */
public class DefReader {

	private static final DefReader instance = new DefReader();

	public static DefReader getInstance() {
		return instance;
	}

	public String decrypt(String data, String name) {
		return null;
	}
}
