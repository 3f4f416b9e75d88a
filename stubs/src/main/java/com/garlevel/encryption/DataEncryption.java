// Stand-in for the maker's encryption library (not available here): an AES encrypt and its
// decrypt, with the key from the system property omni.crypto.key.
package com.garlevel.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataEncryption {
	private static Cipher cipher(int mode) throws GeneralSecurityException {
		byte[] key = MessageDigest.getInstance("SHA-256")
				.digest(("data:" + System.getProperty("omni.crypto.key", "")).getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return cipher;
	}

	public static String encrypt(String value) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String decrypt(String value) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
