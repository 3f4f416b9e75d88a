// Stand-in for the maker's security library (not available here): the decoding of a password kept
// in a settings file (its cipher bytes carried as ISO-8859-1 text), handed on to javax.crypto (AES,
// key from the system property omni.crypto.key).
package com.garlevel.DISSecurity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DISSecurity {
	public static String decode(String data) throws GeneralSecurityException {
		byte[] key = MessageDigest.getInstance("SHA-256")
				.digest(("dis:" + System.getProperty("omni.crypto.key", "")).getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return new String(cipher.doFinal(data.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
	}
}
