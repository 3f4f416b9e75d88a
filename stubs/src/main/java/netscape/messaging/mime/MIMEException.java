// Stand-in for Netscape's messaging SDK (not served anywhere): the error of its MIME classes.
package netscape.messaging.mime;

public class MIMEException extends Exception {
	public MIMEException(String message) {
		super(message);
	}
}
