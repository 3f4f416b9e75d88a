// Stand-in for Netscape's messaging SDK (not served anywhere): a multipart body, built for a
// message or read from a parsed one, handed on to JavaMail's MimeMultipart.
package netscape.messaging.mime;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;

public class MIMEMultiPart {
	private String subType = "mixed";
	private final List<Object> parts = new ArrayList<>();

	public MIMEMultiPart() {
	}

	/** The parts of a parsed multipart body. */
	MIMEMultiPart(MimeMultipart multipart) throws MIMEException {
		try {
			subType = new ContentType(multipart.getContentType()).getSubType();
			for (int i = 0; i < multipart.getCount(); i++) {
				parts.add(MIMEMessage.bodyOf(multipart.getBodyPart(i)));
			}
		} catch (MessagingException e) {
			throw new MIMEException(e.getMessage());
		}
	}

	public void setContentSubType(String subType) {
		this.subType = subType;
	}

	public String getContentSubType() {
		return subType;
	}

	public void addBodyPart(MIMEBasicPart part, boolean clone) throws MIMEException {
		if (part == null) {
			throw new MIMEException("No body part");
		}
		parts.add(part);
	}

	public int getBodyPartCount() {
		return parts.size();
	}

	/** The part at index (MIMEBasicPart, MIMEMultiPart or MIMEMessagePart). */
	public Object getBodyPart(int index, boolean clone) throws MIMEException {
		if (index < 0 || index >= parts.size()) {
			throw new MIMEException("No body part " + index);
		}
		return parts.get(index);
	}

	MimeMultipart toMultipart() throws MIMEException {
		MimeMultipart multipart = new MimeMultipart(subType);
		try {
			for (Object part : parts) {
				if (part instanceof MIMEBasicPart) {
					multipart.addBodyPart(((MIMEBasicPart) part).toBodyPart());
				} else if (part instanceof MIMEMultiPart) {
					javax.mail.internet.MimeBodyPart inner = new javax.mail.internet.MimeBodyPart();
					inner.setContent(((MIMEMultiPart) part).toMultipart());
					multipart.addBodyPart(inner);
				}
			}
		} catch (MessagingException e) {
			throw new MIMEException(e.getMessage());
		}
		return multipart;
	}
}
