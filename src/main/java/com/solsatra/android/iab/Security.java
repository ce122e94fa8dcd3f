/*
 * Checks purchase signatures before building PurchaseData. vp calls v with gk(InAppBilling.gk())
 * as the key, and only when v returns true does it parse the signed JSON. v runs SHA1withRSA
 * verification over the text and reports false for every checked exception.
 */
package com.solsatra.android.iab;

import android.text.TextUtils;

import com.solsatra.android.iab.common.Base64;
import com.solsatra.android.iab.common.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

class Security {

	/**
	 * Rewraps the checked InvalidKeySpecException as an unchecked IllegalArgumentException, so
	 * callers need no throws clause.
	 */
	public static PublicKey generatePublicKey(KeyFactory keyFactory, X509EncodedKeySpec keySpec) {
		try {
			return keyFactory.generatePublic(keySpec);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static native long gn();

	public static native void rn(long handle);

	public static native PublicKey gk(String base64EncodedKey);

	public static native int bq(PublicKey publicKey, String data, String signature);

	public static native boolean in(long handle);

	public static boolean v(PublicKey publicKey, String text, String signature) {
		Signature sig;
		boolean result = false;
		try {
			sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// The text is signed as bytes in the platform default charset, and the signature
			// arrives Base64-encoded and is decoded before verify.
			sig.update(text.getBytes());
			if (!(result = sig.verify(Base64.decode(signature)))) {
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeyException e) {
		} catch (SignatureException e) {
		} catch (Base64DecoderException e) {
		}
		// Reached from any caught exception: a missing algorithm, an unusable key, a signature
		// error or bad Base64 all count as not verified.
		return false;
	}

	public static PurchaseData vp(String signedData, String signature) {
		if (signedData == null)
			return null;

		// A null or empty signature returns null without verifying, as do failed verification and
		// unparseable JSON.
		if (!TextUtils.isEmpty(signature)) {
			if (!v(gk(InAppBilling.gk()), signedData, signature)) {
				return null;
			}
			try {
				return new PurchaseData(signedData, signature);
			} catch (JSONException e) {
			}
		}
		return null;
	}
}
