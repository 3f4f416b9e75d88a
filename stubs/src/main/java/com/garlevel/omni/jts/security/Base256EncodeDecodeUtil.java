// Stand-in for the document server's client library (not available here): the secure token of a
// user session id, an AES encryption whose key comes from the system property omni.crypto.key.
package com.garlevel.omni.jts.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Base256EncodeDecodeUtil {
	private static Cipher cipher(int mode) throws GeneralSecurityException {
		byte[] key = MessageDigest.getInstance("SHA-256")
				.digest(System.getProperty("omni.crypto.key", "").getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return cipher;
	}

	public static String generateSecureToken(String value) {
		try {
			return Base64.getUrlEncoder().encodeToString(
					cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String retrieveSecureObject(String token) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(token)),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
