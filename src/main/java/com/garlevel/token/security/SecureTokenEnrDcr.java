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
	private static SecretKeySpec kyforsrt=null;
	static {
		try {												

			byte[] fistStringky=getDynamicKy();
			byte[] anotherkyslt=anotherkyslt();
			byte[] iv = new byte[16];
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			KeySpec spec = new PBEKeySpec((new String(fistStringky)).toCharArray(), anotherkyslt, 65536, 256);
			SecretKey tmp = factory.generateSecret(spec);
			ivspec = new IvParameterSpec(iv);										
			kyforsrt = new SecretKeySpec(tmp.getEncoded(), "AES");							
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}
	
	public static String generateSecureToken(String strToEncrypt) throws Exception{
		Cipher kycpr=Cipher.getInstance("AES/CBC/PKCS5Padding");
		kycpr.init(Cipher.ENCRYPT_MODE, kyforsrt, ivspec);
		String enrpt= Base64.getEncoder().encodeToString(kycpr.doFinal(strToEncrypt.getBytes("UTF-8")));	
		return enrpt;
	}
	
	public static String retrieveSecureObject(String strToDecrypt) throws Exception{
		Cipher kycpr=Cipher.getInstance("AES/CBC/PKCS5Padding");
		kycpr.init(Cipher.DECRYPT_MODE, kyforsrt, ivspec);
		String strorignl=new String(kycpr.doFinal(Base64.getDecoder().decode(strToDecrypt)));
		return strorignl;
	}
	
	public static byte[] getDynamicKy() {
		byte[] fistStringky="<SECRET_KEY_PLACEHOLDER>".getBytes(StandardCharsets.UTF_8);
		return fistStringky;
	}
	
	public static byte[] anotherkyslt(){
		byte[] anotherkyslt="<SALT_PLACEHOLDER>".getBytes(StandardCharsets.UTF_8);
		return anotherkyslt;
	}

}
