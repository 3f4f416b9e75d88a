// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.exception;

public class RMSException extends Exception {
	private static final long serialVersionUID = 1L;

	public RMSException(String message) {
		super(message);
	}
}
