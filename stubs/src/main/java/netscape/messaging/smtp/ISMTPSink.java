// Stand-in for Netscape's messaging SDK (not served anywhere): what SMTPClient reports, one call
// per server answer (its code and text) as processResponses hands them on, or the error that
// stopped a command.
package netscape.messaging.smtp;

public interface ISMTPSink {
	void connect(int code, String text);

	void mailFrom(int code, String text);

	void rcptTo(int code, String text);

	void data(int code, String text);

	void send(int code, String text);

	void quit(int code, String text);

	void error(Exception e);
}
