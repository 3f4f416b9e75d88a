// Stand-in for the maker's security library (not available here): the text form in which the
// document server carries image bytes (thumbnails, stamps) inside its XML answers, handed on to
// java.util.Base64.
package com.garlevel.DISSecurity;

import java.util.Base64;

public class EncodeImage {
	public static StringBuffer encodeImageData(byte[] data) {
		return new StringBuffer(data == null ? "" : Base64.getEncoder().encodeToString(data));
	}

	/** Empty or absent text gives no bytes; text that is not the encoded form is refused. */
	public static byte[] decodeImageData(String data) {
		if (data == null || data.trim().isEmpty())
			return new byte[0];
		return Base64.getMimeDecoder().decode(data.trim());
	}
}
