package util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Checks on the content of documents before they are added to the cabinet.
 */
public class DocumentSecurityChecks {
	private static final int HEAD_LENGTH = 4096;
	private static final String[] HTML_MARKS = { "<html", "<!doctype html", "<head", "<body", "<script", "<iframe",
			"<svg", "<meta" };

	/**
	 * Whether the file holds HTML (whatever its extension): its first few kilobytes, read in the
	 * given encoding, contain an HTML element or a script. An unknown encoding reads as UTF-8.
	 */
	public static boolean isDocumentHtmType(String filePath, String encoding) throws IOException {
		byte[] head = new byte[HEAD_LENGTH];
		int length = 0;
		InputStream in = new FileInputStream(filePath);
		try {
			int read;
			while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
				length += read;
			}
		} finally {
			in.close();
		}
		Charset charset;
		try {
			charset = Charset.forName(encoding);
		} catch (IllegalArgumentException e) {
			charset = Charset.forName("UTF-8");
		}
		String text = new String(head, 0, length, charset).toLowerCase(Locale.ROOT);
		for (String mark : HTML_MARKS) {
			if (text.contains(mark)) {
				return true;
			}
		}
		return false;
	}
}
