/*
 * Encrypts and decrypts token strings with AES in CBC mode with PKCS5 padding, producing and
 * accepting Base64 text. The static initializer derives a 256-bit AES key once per class load by
 * running PBKDF2 with HMAC-SHA256 over the password and salt bytes for 65536 iterations, and it
 * builds one IV. Both cipher methods read these static fields, so a token decrypts only with the
 * same password, salt and IV that encrypted it.
 */
package com.garlevel.token.security;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureTokenEnrDcr {
	private static IvParameterSpec ivspec=null;
	private static SecretKeySpec aesKey=null;
	static {
		try {												

			byte[] password=getSecretKey();
			byte[] salt=getSalt();
			byte[] iv = new byte[16];
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			KeySpec spec = new PBEKeySpec((new String(password)).toCharArray(), salt, 65536, 256);
			SecretKey tmp = factory.generateSecret(spec);
			ivspec = new IvParameterSpec(iv);										
			aesKey = new SecretKeySpec(tmp.getEncoded(), "AES");							
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}
	
	public static String generateSecureToken(String strToEncrypt) throws Exception{
		// A new Cipher is made per call, so no cipher state is shared between calls or threads.
		Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivspec);
		return Base64.getEncoder().encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));
	}
	
	public static String retrieveSecureObject(String strToDecrypt) throws Exception{
		Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, aesKey, ivspec);
		// Base64 decoding comes before decryption; a wrong key or altered text makes doFinal throw
		// out of this method.
		return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)));
	}
	
	/**
	 * These bytes are the password for key derivation in the static initializer.
	 */
	public static byte[] getSecretKey() {
		return "<SECRET_KEY_PLACEHOLDER>".getBytes(StandardCharsets.UTF_8);
	}
	
	public static byte[] getSalt(){
		return "<SALT_PLACEHOLDER>".getBytes(StandardCharsets.UTF_8);
	}

}
