// Stand-in for Netscape's messaging SDK (not served anywhere): a whole message, built and written
// out, or parsed; handed on to JavaMail's MimeMessage.
package netscape.messaging.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MIMEMessage {
	private MimeMessage parsed;
	private MIMEMultiPart body;
	private final Map<String, String> headers = new LinkedHashMap<>();

	public MIMEMessage() {
	}

	MIMEMessage(MimeMessage parsed) {
		this.parsed = parsed;
	}

	/** The body of a part, as the SDK gives it: a MIMEBasicPart, MIMEMultiPart or MIMEMessagePart. */
	static Object bodyOf(Part part) throws MIMEException {
		try {
			if (part.isMimeType("multipart/*")) {
				Object content = part.getContent();
				if (content instanceof MimeMultipart) {
					return new MIMEMultiPart((MimeMultipart) content);
				}
			}
			if (part.isMimeType("message/*")) {
				return new MIMEMessagePart(part);
			}
			return new MIMEBasicPart(part);
		} catch (MessagingException | IOException e) {
			throw new MIMEException(e.getMessage());
		}
	}

	/** The first value of a header, unfolded; null when the message has none. */
	public String getHeader(String name) throws MIMEException {
		if (parsed == null) {
			return headers.get(name);
		}
		try {
			String value = parsed.getHeader(name, null);
			return value == null ? null : MimeUtility.unfold(value);
		} catch (MessagingException e) {
			throw new MIMEException(e.getMessage());
		}
	}

	public void setHeader(String name, String value) throws MIMEException {
		if (value == null) {
			throw new MIMEException("No value for header " + name);
		}
		headers.put(name, value);
	}

	public Object getBody(boolean clone) throws MIMEException {
		if (parsed == null) {
			if (body == null) {
				throw new MIMEException("No body");
			}
			return body;
		}
		return bodyOf(parsed);
	}

	public void setBody(MIMEMultiPart body, boolean clone) throws MIMEException {
		if (body == null) {
			throw new MIMEException("No body");
		}
		this.body = body;
	}

	/** Writes the message as RFC 822 text. */
	public void putByteStream(OutputStream out) throws MIMEException {
		try {
			if (parsed != null) {
				parsed.writeTo(out);
				return;
			}
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
			for (Map.Entry<String, String> header : headers.entrySet()) {
				message.setHeader(header.getKey(), header.getValue());
			}
			if (body != null) {
				message.setContent(body.toMultipart());
			}
			message.saveChanges();
			message.writeTo(out);
		} catch (MessagingException | IOException e) {
			throw new MIMEException(e.getMessage());
		}
	}
}
