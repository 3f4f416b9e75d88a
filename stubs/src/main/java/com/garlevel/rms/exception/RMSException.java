// Stand-in for the maker's records-management library (not available here): an error of a
// records call, with its code, subject and description.
package com.garlevel.rms.exception;

public class RMSException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int m_iMainCode;
	private final String m_strErrSubject;

	public RMSException(String message) {
		this(-1, "", message);
	}

	public RMSException(int code, String subject, String message) {
		super(message);
		m_iMainCode = code;
		m_strErrSubject = subject;
	}

	public int getm_iMainCode() { return m_iMainCode; }
	public String getm_strErrSubject() { return m_strErrSubject; }
	public String getm_strErrDescription() { return getMessage(); }
}
