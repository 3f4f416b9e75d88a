// Stand-in for Netscape's messaging SDK (not served anywhere): parses a whole RFC 822 message
// with JavaMail. Like the SDK, it refuses a message/partial message.
package netscape.messaging.mime;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MIMEParser {
	public MIMEMessage parseEntireMessage(InputStream input) throws MIMEException {
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), input);
			if (message.isMimeType("message/partial")) {
				throw new MIMEException("Error: Unsupported Partial SubType");
			}
			return new MIMEMessage(message);
		} catch (MessagingException e) {
			throw new MIMEException(e.getMessage());
		}
	}
}
