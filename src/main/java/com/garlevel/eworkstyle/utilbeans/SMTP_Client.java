package com.garlevel.eworkstyle.utilbeans;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * This Class contains the utilities to send email
 */
public class SMTP_Client {

	/** The multipart object. */
	Multipart mp;

	/** The message object. */
	MimeMessage msg;

	/** The property object. */
	Properties props = new Properties();

	/** The session object. */
	Session session;

	/** The MimeBodyPart object. */
	MimeBodyPart mbp;

	/**
	 * This function connects to a SMTP server
	 * 
	 * @param HostName
	 *            IPAddress of the SMTP server
	 */
	public void connect(String HostName) {
		// The props field is kept across calls, so a port from an earlier connect on this instance
		// still applies.
		props.put("mail.smtp.host", HostName);
		// A new session is built from props on each call.
		session = Session.getInstance(props, null);
	}

	/**
	 * This function connects to a SMTP server
	 * 
	 * @param HostName
	 *            IPAddress of the SMTP server
	 * @param MailServerPort
	 *            the mail server port
	 */
	public void connect(String HostName, String MailServerPort) {
		props.put("mail.smtp.host", HostName);
		props.put("mail.smtp.port", MailServerPort);
		session = Session.getInstance(props, null);
	}

	/**
	 * This function connects to a SMTP server over SSL
	 * 
	 * @param HostName
	 *            IPAddress of the SMTP server
	 * @param MailServerPort
	 *            the mail server port
	 * @param Password
	 *            Password used to authenticate
	 * @param UserName
	 *            Username used to authenticate
	 */
	public void connect(String HostName, String MailServerPort,
			String Password, String UserName) {
		// A fresh Properties keeps settings from earlier connects out of this session.
		props = new Properties();
		props.put("mail.smtp.host", HostName);
		props.put("mail.smtp.port", MailServerPort);
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.debug", "true");
		// Sets both an SSL socket factory and STARTTLS; fallback false stops a retry over a plain
		// socket.
		props.put("mail.smtp.socketFactory.port", MailServerPort);
		props.put("mail.smtp.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");
		// With sendpartial false, one invalid recipient stops the whole send.
		props.put("mail.smtp.sendpartial", "false");
		// A null UserName means no authentication.
		if (UserName == null) {
			session = Session.getInstance(props, null);
		} else {
			props.put("mail.smtp.auth", "true");
			Authenticator auth = new SMTPAuthenticator(UserName, Password);
			session = Session.getInstance(props, auth);
			session.setDebug(false);
		}
	}

	/**
	 * This function connects to a SMTP server
	 * 
	 * @param HostName
	 *            IPAddress of the SMTP server
	 * @param MailServerPort
	 *            the mail server port
	 * @param Password
	 *            Password used to authenticate
	 * @param UserName
	 *            Username used to authenticate
	 * @param sslEnabled
	 *            SSLEnabled or Not
	 * @param startTLSEnabled
	 *            StartTLSEnabled or Not
	 */
	public void connect(String HostName, String MailServerPort,
			String Password, String UserName, String sslEnabled,
			String startTLSEnabled) {
		// sslEnabled must not be null and must equal "true" exactly, in that case.
		if (sslEnabled.equals("true")) {
			connect(HostName, MailServerPort, Password, UserName);
		} else {
			props = new Properties();
			props.put("mail.smtp.host", HostName);
			props.put("mail.smtp.port", MailServerPort);
			if ("true".equals(startTLSEnabled)) {
				props.put("mail.smtp.starttls.enable", "true");
			} else {
				props.put("mail.smtp.starttls.enable", "false");
			}
			if (UserName == null) {
				session = Session.getInstance(props, null);
			} else {
				props.put("mail.smtp.auth", "true");
				Authenticator auth = new SMTPAuthenticator(UserName, Password);
				session = Session.getInstance(props, auth);
				session.setDebug(false);
			}
		}
	}

	/**
	 * This function connects to a SMTP server
	 * 
	 * @param HostName
	 *            IPAddress of the SMTP server
	 * @param MailServerPort
	 *            the mail server port
	 * @param Password
	 *            Password used to authenticate
	 * @param UserName
	 *            Username used to authenticate
	 * @param sslEnabled
	 *            SSLEnabled or Not
	 */
	public void connect(String HostName, String MailServerPort,
			String Password, String UserName, String sslEnabled) {
		if (sslEnabled.equals("true")) {
			connect(HostName, MailServerPort, Password, UserName);
		} else {
			props = new Properties();
			props.put("mail.smtp.host", HostName);
			props.put("mail.smtp.port", MailServerPort);
			props.put("mail.smtp.starttls.enable", "false");
			if (UserName == null) {
				session = Session.getInstance(props, null);
			} else {
				props.put("mail.smtp.auth", "true");
				Authenticator auth = new SMTPAuthenticator(UserName, Password);
				session = Session.getInstance(props, auth);
				session.setDebug(false);
			}
		}
	}

	/**
	 * This function connects to a SMTP server
	 * 
	 * @param HostName
	 *            IPAddress of the SMTP server
	 * @param Password
	 *            Password used to authenticate
	 * @param UserName
	 *            Username used to authenticate
	 */
	public void connect(String HostName, String Password, String UserName) {
		// Reads the JVM system properties as defaults; settings made here stay in this object.
		props = new Properties(System.getProperties());
		props.put("mail.smtp.host", HostName);
		if (UserName == null) {
			session = Session.getInstance(props, null);
		} else {
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.starttls.enable", "true");
			Authenticator auth = new SMTPAuthenticator(UserName, Password);
			session = Session.getInstance(props, auth);
		}
	}

	/**
	 * Inits the mail transport.
	 * 
	 * @param FromName
	 *            From whom email is sent
	 * @param ToName
	 *            To whom email is to be sent
	 * @throws MessagingException
	 *             the messaging exception
	 */
	private void initMailTransport(String FromName, String ToName)
			throws MessagingException {
		// A connect call must come first; endMultiPartMime clears the session, so each message
		// needs a new connect.
		msg = new MimeMessage(session);
		// An empty FromName makes JavaMail derive the sender from the session settings.
		if (!FromName.equals(""))
			msg.setFrom(new InternetAddress(FromName));
		else
			msg.setFrom();
		// ToName may be a comma-separated list; parsing is non-strict.
		msg.setRecipients(Message.RecipientType.TO,
				InternetAddress.parse(ToName, false));
	}

	/**
	 * This function adds recipient in TO
	 * 
	 * @param ToName
	 *            To whom email is to be sent
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void addTo(String ToName) throws MessagingException {
		// addTo, addCC and addBCC work only after a start method has built msg.
		msg.addRecipients(Message.RecipientType.TO,
				InternetAddress.parse(ToName, false));
	}

	/**
	 * This function adds recipient in CC
	 * 
	 * @param CCName
	 *            To whom email is to be sent in CC
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void addCC(String CCName) throws MessagingException {
		msg.addRecipients(Message.RecipientType.CC,
				InternetAddress.parse(CCName, false));
	}

	/**
	 * This function adds recipient in BCC
	 * 
	 * @param BCCName
	 *            To whom email is to be sent in BCC
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void addBCC(String BCCName) throws MessagingException {
		msg.addRecipients(Message.RecipientType.BCC,
				InternetAddress.parse(BCCName, false));
	}

	/**
	 * This function starts building an email related data by differentiating
	 * mime contentType in mixed way
	 * 
	 * @param FromName
	 *            From whom email is sent
	 * @param ToName
	 *            To whom email is to be sent
	 * @param Subject
	 *            Subject of the email to be sent
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void startMultiPartMimeMixed(String FromName, String ToName,
			String Subject) throws MessagingException {
		initMailTransport(FromName, ToName);
		msg.setSubject(Subject, "UTF-8");
		msg.setSentDate(new Date());
		mp = new MimeMultipart();
	}

	/**
	 * This function starts building an email related data by differentiating
	 * mime contentType in alternate way
	 * 
	 * @param FromName
	 *            From whom email is sent
	 * @param ToName
	 *            To whom email is to be sent
	 * @param Subject
	 *            Subject of the of the message to be sent
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void startMultiPartMimeAlternative(String FromName, String ToName,
			String Subject) throws MessagingException {
		initMailTransport(FromName, ToName);
		msg.setSubject(Subject, "UTF-8");
		msg.setSentDate(new Date());
		// In an alternative multipart, readers show the last part they support, so add plain text
		// before HTML.
		mp = new MimeMultipart("alternative");
	}

	/**
	 * This function adds the message body in MessageBody Part as plain text
	 * 
	 * @param MessageBody
	 *            Message Body of the email to be sent
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void addMessageBody(String MessageBody) throws MessagingException {
		// The part is kept in the mbp field.
		mbp = new MimeBodyPart();
		mbp.setText(MessageBody, "UTF-8");
		mp.addBodyPart(mbp);
	}

	/**
	 * This function adds the message body in MessageBody Part as html type
	 * 
	 * @param MessageBody
	 *            Message Body of the email to be sent
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void addMessageBodyAsHtml(String MessageBody)
			throws MessagingException {
		MimeBodyPart mbp = new MimeBodyPart();
		mbp.setText(MessageBody, "UTF-8");
		mbp.removeHeader("Content-Type");
		mbp.setHeader("Content-Type", "text/html;charset=UTF-8");
		mp.addBodyPart(mbp);
	}

	/**
	 * This function adds file as an attachment
	 * 
	 * @param FileName
	 *            File Name to be added as attachment
	 * @throws MessagingException
	 *             the messaging exception
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	public void addFileAsAttachment(String FileName) throws MessagingException,
			UnsupportedEncodingException {
		// Adds the file in a new part. The full path becomes the attachment name.
		MimeBodyPart attachment = new MimeBodyPart();
		FileDataSource fds = new FileDataSource(FileName);
		attachment.setDataHandler(new DataHandler(fds));
		attachment.setFileName(MimeUtility.encodeText(FileName, "UTF-8", null));
		mp.addBodyPart(attachment);
	}

	/**
	 * This function adds the attachment in MessageBody part.
	 * 
	 * @param FileSource
	 *            File Name which has to be added as attachment
	 * @param FileName
	 *            or Attachment Name
	 * @throws MessagingException
	 *             the messaging exception
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	public void addFileAsAttachment(String FileSource, String FileName)
			throws MessagingException, UnsupportedEncodingException {
		MimeBodyPart attachment = new MimeBodyPart();
		FileDataSource fds = new FileDataSource(FileSource);
		attachment.setDataHandler(new DataHandler(fds));
		attachment.setFileName(MimeUtility.encodeText(FileName, "UTF-8", null));
		attachment.removeHeader("Content-Type");
		// The attachment's Content-Type follows the file type.
		attachment.setHeader("Content-Type", fds.getContentType());
		mp.addBodyPart(attachment);
	}

	/**
	 * This function sends the email
	 * 
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void endMultiPartMime() throws MessagingException {
		// Transport.send opens the connection, sends and closes it; the session is then cleared.
		msg.setContent(mp);
		Transport.send(msg);
		session = null;
	}

	/**
	 * The Class SMTPAuthenticator.
	 */
	class SMTPAuthenticator extends Authenticator {

		/** The user. */
		String user;

		/** The sequence. */
		String sequence;

		/**
		 * Instantiates a new SMTP authenticator.
		 * 
		 * @param user
		 *            the user
		 * @param sequence
		 *            the sequence
		 */
		SMTPAuthenticator(String user, String sequence) {
			this.user = user;
			this.sequence = sequence;
		}

		/**
		 * Gets the password authentication.
		 * 
		 * @return the password authentication
		 */
		public PasswordAuthentication getPasswordAuthentication() {
			// Returns the same credentials every time the mail session asks.
			return new PasswordAuthentication(user, sequence);
		}
	}
}
