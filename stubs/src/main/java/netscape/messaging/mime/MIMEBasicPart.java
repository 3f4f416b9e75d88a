// Stand-in for Netscape's messaging SDK (not served anywhere): a single-part body, built for a
// message (handed on to a JavaMail MimeBodyPart) or read from a parsed one (a JavaMail Part).
package netscape.messaging.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.PreencodedMimeBodyPart;
import javax.mail.util.ByteArrayDataSource;

public class MIMEBasicPart {
	public static final int TEXT = 0;
	public static final int APPLICATION = 4;
	private static final String[] TYPES = { "text", "audio", "image", "video", "application" };

	public static final int BASE64 = 0;
	public static final int QP = 1;
	private static final String[] ENCODINGS = { "base64", "quoted-printable", "binary", "7bit", "8bit" };

	private String type;
	private String subType = "plain";
	private String typeParams;
	private String dispParams;
	private String description;
	private int encoding = -1;
	private byte[] data;

	public MIMEBasicPart(int type) throws MIMEException {
		if (type < 0 || type >= TYPES.length) {
			throw new MIMEException("Invalid content type " + type);
		}
		this.type = TYPES[type];
	}

	/** A part of a parsed message: its type, parameters and decoded content. */
	MIMEBasicPart(Part part) throws MIMEException {
		try {
			String header = part.getContentType() == null ? "text/plain" : part.getContentType();
			ContentType contentType = new ContentType(header);
			type = contentType.getPrimaryType();
			subType = contentType.getSubType();
			typeParams = params(header);
			String[] disposition = part.getHeader("Content-Disposition");
			dispParams = disposition == null ? null : params(disposition[0]);
			try (InputStream in = part.getInputStream()) {
				data = in.readAllBytes();
			}
		} catch (MessagingException | IOException e) {
			throw new MIMEException(e.getMessage());
		}
	}

	/** The parameters after the first ";" of a header, null when there are none. */
	static String params(String header) {
		String value = javax.mail.internet.MimeUtility.unfold(header);
		int semicolon = value.indexOf(';');
		if (semicolon == -1 || value.substring(semicolon + 1).trim().isEmpty()) {
			return null;
		}
		return value.substring(semicolon + 1).trim();
	}

	static int typeOf(String name) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return APPLICATION;
	}

	public void setContentSubType(String subType) {
		this.subType = subType;
	}

	public void setContentTypeParams(String params) {
		this.typeParams = params;
	}

	public void setContentDispParams(String params) {
		this.dispParams = params;
	}

	public void setContentDescription(String description) {
		this.description = description;
	}

	public void setContentEncoding(int encoding) throws MIMEException {
		if (encoding < 0 || encoding >= ENCODINGS.length) {
			throw new MIMEException("Invalid content encoding " + encoding);
		}
		this.encoding = encoding;
	}

	public void setBodyData(String text) {
		data = text.getBytes(StandardCharsets.UTF_8);
	}

	public void setBodyData(InputStream in) throws IOException {
		data = in.readAllBytes();
	}

	public String getContentType() {
		return type;
	}

	public String getContentSubType() {
		return subType;
	}

	public String getContentTypeParams() {
		return typeParams;
	}

	public String getContentDispParams() {
		return dispParams;
	}

	/** The decoded content. */
	public InputStream getBodyData() throws MIMEException {
		if (data == null) {
			throw new MIMEException("No body data");
		}
		return new ByteArrayInputStream(data);
	}

	/** The length of the decoded content. */
	public int getMessageDataLen() {
		return data == null ? 0 : data.length;
	}

	/** The part as JavaMail writes it into a message. */
	MimeBodyPart toBodyPart() throws MIMEException {
		try {
			byte[] bytes = data == null ? new byte[0] : data;
			MimeBodyPart part = encoding == -1 ? new MimeBodyPart() : new PreencodedMimeBodyPart(ENCODINGS[encoding]);
			String contentType = type + "/" + subType + (typeParams == null ? "" : "; " + typeParams);
			part.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource(
					encoding == -1 ? bytes : encode(bytes, ENCODINGS[encoding]), contentType)));
			part.setHeader("Content-Type", contentType);
			if (description != null) {
				part.setDescription(description);
			}
			if (dispParams != null) {
				part.setHeader("Content-Disposition", new ContentDisposition("attachment; " + dispParams).toString());
			}
			return part;
		} catch (MessagingException | IOException e) {
			throw new MIMEException(e.getMessage());
		}
	}

	private static byte[] encode(byte[] bytes, String encoding) throws MessagingException, IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (java.io.OutputStream encoder = javax.mail.internet.MimeUtility.encode(out, encoding)) {
			encoder.write(bytes);
		}
		return out.toByteArray();
	}
}
