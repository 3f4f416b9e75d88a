package util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;

/**
 * Decrypts what a log-in page encrypted with the session's RSA public key.
 */
public class RSAUtil {
	public static String decrypt(byte[] data, PrivateKey privateKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}
}
