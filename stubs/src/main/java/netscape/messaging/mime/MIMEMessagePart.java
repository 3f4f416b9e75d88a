// Stand-in for Netscape's messaging SDK (not served anywhere): a body part that holds a whole
// message (message/rfc822 and the other message types), read from a parsed message.
package netscape.messaging.mime;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;

public class MIMEMessagePart {
	private final String type;
	private final String subType;
	private final Part part;

	MIMEMessagePart(Part part) throws MIMEException {
		try {
			ContentType contentType = new ContentType(part.getContentType());
			this.type = contentType.getPrimaryType();
			this.subType = contentType.getSubType();
			this.part = part;
		} catch (MessagingException e) {
			throw new MIMEException(e.getMessage());
		}
	}

	public String getContentType() {
		return type;
	}

	public String getContentSubType() {
		return subType;
	}

	/** The message it holds. */
	public MIMEMessage getMessage(boolean clone) throws MIMEException {
		try {
			Object content = part.getContent();
			if (content instanceof MimeMessage) {
				return new MIMEMessage((MimeMessage) content);
			}
			return new MIMEParser().parseEntireMessage(part.getInputStream());
		} catch (MessagingException | IOException e) {
			throw new MIMEException(e.getMessage());
		}
	}
}
