/*
 * Wraps java.util.Base64: decode(String) needs strict Base64 and yields UTF-8 text, while
 * decode(byte[]) uses the MIME decoder, which skips line breaks.
 */
package util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of strings and bytes.
 */
public class Base64 {
	public static String decode(String value) {
		return new String(java.util.Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}

	public static byte[] decode(byte[] value) {
		return java.util.Base64.getMimeDecoder().decode(value);
	}

	public static byte[] encode(byte[] value) {
		return java.util.Base64.getEncoder().encode(value);
	}
}
