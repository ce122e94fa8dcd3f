/*
 * Wraps java.util.Base64 and reports bad input through its own checked exception.
 */
package com.solsatra.android.iab.common;

/**
 * Base64 (RFC 4648, with padding) for the purchase payloads and signatures.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) throws Base64DecoderException {
		if (text == null) throw new Base64DecoderException("no text");
		try {
			// The MIME decoder skips line breaks and other characters outside the alphabet, so
			// wrapped text decodes too.
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
