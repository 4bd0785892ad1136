package com.teldalia.kt.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The password cipher: DECODE turns a password into the form kept in the preferences, ENCODE
 * turns that form back. Keyed by the key that the native mydeskey library gives.
 */
public class DES {

	static {
		// Loaded with the class, so the native getCodeKey is ready before first use.
		System.loadLibrary("mydeskey");
	}

	// Implemented in the native mydeskey library
	public static native String getCodeKey();

	/**
	 * @param operation "DECODE" enciphers the text, "ENCODE" deciphers what DECODE gave
	 * @return "" for "" and for text that can't be deciphered
	 */
	public String authcode(String text, String operation, String key) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			// ECB has no IV, so the same password and key always give the same stored text.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// An MD5 of the key is taken, and its first 8 bytes become the DES key.
			byte[] digest = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
			SecretKeySpec spec = new SecretKeySpec(digest, 0, 8, "DES");
			if ("DECODE".equals(operation)) {
				cipher.init(Cipher.ENCRYPT_MODE, spec);
				// NO_WRAP keeps the stored text on one line, and deciphering uses the same flag.
				return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
			}
			cipher.init(Cipher.DECRYPT_MODE, spec);
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
