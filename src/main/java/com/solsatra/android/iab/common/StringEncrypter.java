/*
 * Holds one AES key per instance, derived once in the constructor, and shares a SecureRandom
 * across instances for IVs and tokens. encrypt writes 12 IV bytes followed by the ciphertext with
 * its 16-byte tag, and decrypt splits the same layout, so both sides need an encrypter built from
 * the same key and salt. Every failure becomes a null return rather than an exception.
 */
package com.solsatra.android.iab.common;

import com.solsatra.android.GLUtils.SUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored purchase state: AES-128/GCM with a key derived from the key and salt
 * (PBKDF2), a random IV in front of each text, all in Base64. What it encrypts, it decrypts; text
 * it can't decrypt (another key, or altered) gives null.
 */
public class StringEncrypter {

	private static final SecureRandom random = new SecureRandom();
	private final SecretKeySpec key;

	public StringEncrypter(String key, String salt) {
		SecretKeySpec derived = null;
		try {
			// String.valueOf turns a null key or salt into the text "null" instead of throwing.
			// 1000 iterations with a 128-bit output give an AES-128 key.
			PBEKeySpec spec = new PBEKeySpec(String.valueOf(key).toCharArray(), String.valueOf(salt).getBytes(StandardCharsets.UTF_8), 1000, 128);
			derived = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
		} catch (Exception e) {
		}
		// Stays null if derivation failed; encrypt and decrypt then return null, because the
		// cipher can't be initialised.
		this.key = derived;
	}

	/** A resource string, as it is. */
	public static String getString(int resId) {
		return SUtils.getContext().getString(resId);
	}

	public String encrypt(String text) {
		try {
			// A fresh 12-byte IV on every call, so encrypting the same text twice gives different
			// output.
			byte[] iv = new byte[12];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
			// Example: a 5-byte text seals to 21 bytes (5 plus the 16-byte tag), so all holds 33
			// bytes, which encode to 44 Base64 characters.
			byte[] all = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(sealed, 0, all, iv.length, sealed.length);
			return Base64.encode(all);
		} catch (Exception e) {
			return null;
		}
	}

	public String decrypt(String text) {
		try {
			byte[] all = Base64.decode(text);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The first 12 bytes are taken as the IV; text shorter than that throws and gives
			// null.
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, 12));
			return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** 32 random hex digits. */
	public String randomToken() {
		// Draws from the same shared SecureRandom as the IVs.
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
