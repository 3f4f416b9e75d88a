// Stand-in for the document server, for local runs and tests: an error answer.
package standin;

/** A call that fails: becomes an answer with this non-zero Status and an Error element. */
final class CallException extends Exception {
	private static final long serialVersionUID = 1L;

	static final int UNKNOWN_CALL = -50000;
	static final int INTERNAL = -50001;
	static final int BAD_PARAMETER = -50005;
	static final int NOT_FOUND = -50017;
	/** A name or value that is there already. */
	static final int EXISTS = -50018;
	static final int NO_CABINET = -50023;
	static final int BAD_LOGIN = -50127;
	static final int INVALID_SESSION = -50146;
	/** An object that another user has locked. */
	static final int LOCKED = -50059;

	final int status;

	CallException(int status, String message) {
		super(message);
		this.status = status;
	}

	static CallException notFound(String what) {
		return new CallException(NOT_FOUND, what + " not found.");
	}
}
