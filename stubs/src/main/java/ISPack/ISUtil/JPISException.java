// Stand-in for the image-server client (not available here): its error. As the callers catch it
// after Exception (GetDocThumbnail), it is a Throwable that is not an Exception.
package ISPack.ISUtil;

/** An image-server call that failed, with the server's status and message. */
public class JPISException extends Throwable {
	private static final long serialVersionUID = 1L;

	/** The server's message. */
	public String m_strMsg;
	/** The server's status. */
	public int m_nError;

	public JPISException(int error, String message) {
		super(error + ": " + message);
		m_strMsg = message == null ? "" : message;
		m_nError = error;
	}
}
