// Stand-in for Netscape's messaging SDK (not served anywhere): the MIME type of a file, from its
// name through JavaMail's type map (javax.activation), text sent quoted-printable and the rest
// base64.
package netscape.messaging.mime;

import java.io.File;

import javax.activation.MimetypesFileTypeMap;

public class MIMEHelper {
	/** The type of a readable file, null for a file that is not there. */
	public static fileMIMEType getFileMIMEType(String fileName) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return null;
		}
		String type = new MimetypesFileTypeMap().getContentType(file).toLowerCase();
		if (file.getName().toLowerCase().endsWith(".txt")) {
			type = "text/plain";
		} else if (file.getName().toLowerCase().matches(".*\\.html?")) {
			type = "text/html";
		}
		fileMIMEType result = new fileMIMEType();
		int slash = type.indexOf('/');
		result.content_type = MIMEBasicPart.typeOf(type.substring(0, slash));
		result.content_subtype = type.substring(slash + 1);
		result.file_shortname = file.getName();
		result.mime_encoding = result.content_type == MIMEBasicPart.TEXT ? MIMEBasicPart.QP : MIMEBasicPart.BASE64;
		return result;
	}
}
