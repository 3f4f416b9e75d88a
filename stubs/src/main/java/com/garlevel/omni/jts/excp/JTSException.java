// Stand-in for the document server's client library (not available here): the exception its
// server-side calls throw, with the server's error code.
package com.garlevel.omni.jts.excp;

public class JTSException extends Exception {
	private final int errorCode;

	public JTSException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
