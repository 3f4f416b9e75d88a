// Stand-in for the document server's client library (not available here): the exception its
// server-side calls throw; its callers read the message.
package com.garlevel.omni.jts.excp;

public class JTSException extends Exception {
	public JTSException(int errorCode, String message) {
		super(message);
	}
}
