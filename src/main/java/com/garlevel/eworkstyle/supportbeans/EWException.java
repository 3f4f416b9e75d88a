package com.garlevel.eworkstyle.supportbeans;

/**
 * Error raised by the web layer and by server calls, carrying the server's error code.
 */
public class EWException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errorCode;

	public EWException(String message) {
		super(message);
	}

	public EWException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public EWException(String message, int errorCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
