// Stand-in for Netscape's messaging SDK (not served anywhere): an SMTP client that sends one
// command at a time and hands the server's answers to a sink at processResponses. The protocol is
// JavaMail's SMTPTransport; the port is the system property mail.smtp.port (default 25).
package netscape.messaging.smtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.URLName;

import com.sun.mail.smtp.SMTPTransport;

public class SMTPClient {
	private final ISMTPSink sink;
	private final List<Consumer<ISMTPSink>> responses = new ArrayList<>();
	private int timeout = 0;
	private int chunkSize = 8192;
	private Connection connection;
	private OutputStream data;

	/** The transport, with its protected commands opened to this client. */
	private static final class Connection extends SMTPTransport {
		Connection(Session session) {
			super(session, new URLName("smtp", null, -1, null, null, null));
		}

		synchronized int command(String command) throws MessagingException {
			return simpleCommand(command);
		}

		synchronized OutputStream startData() throws MessagingException {
			return data();
		}

		synchronized void endData() throws IOException, MessagingException {
			finishData();
		}
	}

	public SMTPClient(ISMTPSink sink) {
		this.sink = sink;
	}

	public void setTimeout(int milliseconds) {
		this.timeout = milliseconds;
	}

	public void setChunkSize(int size) {
		this.chunkSize = size;
	}

	public void connect(String server) {
		Properties properties = new Properties();
		properties.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		properties.setProperty("mail.smtp.connectiontimeout", String.valueOf(timeout));
		properties.setProperty("mail.smtp.timeout", String.valueOf(timeout));
		connection = new Connection(Session.getInstance(properties));
		try {
			connection.connect(server, null, null);
			answer((s, code, text) -> s.connect(code, text));
		} catch (MessagingException e) {
			failed(e);
		}
	}

	public void mailFrom(String sender, String parameters) {
		command("MAIL FROM:<" + sender + ">" + (parameters == null ? "" : " " + parameters),
				(s, code, text) -> s.mailFrom(code, text));
	}

	public void rcptTo(String recipient, String parameters) {
		command("RCPT TO:<" + recipient + ">" + (parameters == null ? "" : " " + parameters),
				(s, code, text) -> s.rcptTo(code, text));
	}

	public void data() {
		if (connected()) {
			try {
				data = connection.startData();
				answer((s, code, text) -> s.data(code, text));
			} catch (MessagingException e) {
				failed(e);
			}
		}
	}

	/** The message text after data(), then its end (a line with one dot). */
	public void send(InputStream message) throws IOException {
		if (data == null) {
			failed(new IOException("No DATA command before send"));
			return;
		}
		byte[] buffer = new byte[chunkSize];
		for (int read; (read = message.read(buffer)) != -1;) {
			data.write(buffer, 0, read);
		}
		data = null;
		try {
			connection.endData();
			answer((s, code, text) -> s.send(code, text));
		} catch (MessagingException e) {
			failed(e);
		}
	}

	public void quit() {
		command("QUIT", (s, code, text) -> s.quit(code, text));
		try {
			connection.close();
		} catch (MessagingException e) {
			// the server has closed already
		}
	}

	/** Closes the connection (JavaMail's close says QUIT first); nothing once it is closed. */
	public void disconnect() throws IOException {
		if (connection != null && connection.isConnected()) {
			try {
				connection.close();
			} catch (MessagingException e) {
				throw new IOException(e);
			}
		}
	}

	/** Hands the answers so far to the sink. */
	public void processResponses() {
		List<Consumer<ISMTPSink>> due = new ArrayList<>(responses);
		responses.clear();
		for (Consumer<ISMTPSink> response : due) {
			response.accept(sink);
		}
	}

	private interface Report {
		void to(ISMTPSink sink, int code, String text);
	}

	private boolean connected() {
		if (connection == null || !connection.isConnected()) {
			failed(new IOException("Not connected"));
			return false;
		}
		return true;
	}

	private void command(String command, Report report) {
		if (connected()) {
			try {
				connection.command(command);
				answer(report);
			} catch (MessagingException e) {
				failed(e);
			}
		}
	}

	private void answer(Report report) {
		int code = connection.getLastReturnCode();
		String text = connection.getLastServerResponse();
		responses.add(s -> report.to(s, code, text));
	}

	private void failed(Exception e) {
		responses.add(s -> s.error(e));
	}
}
