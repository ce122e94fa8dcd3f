/*
 * Checked exception that Base64.decode throws for null or malformed text.
 */
package com.solsatra.android.iab.common;

/**
 * Text that is not Base64.
 */
public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message) {
		super(message);
	}
}
