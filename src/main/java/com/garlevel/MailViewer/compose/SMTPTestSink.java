package com.garlevel.MailViewer.compose;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import netscape.messaging.smtp.ISMTPSink;

/**
 * Takes the SMTP server's answers for one SendMessage: "SUCCESS" in its status for a positive
 * answer (2xx, or 3xx to DATA), else the server's text.
 */
public class SMTPTestSink implements ISMTPSink
{
	private final SendMessage message;

	public SMTPTestSink(SendMessage message)
	{
		this.message = message;
	}

	private void status(int code, String text)
	{
		message.status = (code >= 200 && code < 400) ? "SUCCESS" : text;
		EWNGLogger.debug("SMTP: " + code + " " + text, "");
	}

	public void connect(int code, String text)
	{
		status(code, text);
	}

	public void mailFrom(int code, String text)
	{
		status(code, text);
	}

	public void rcptTo(int code, String text)
	{
		status(code, text);
	}

	public void data(int code, String text)
	{
		status(code, text);
	}

	public void send(int code, String text)
	{
		status(code, text);
	}

	public void quit(int code, String text)
	{
		status(code, text);
	}

	public void error(Exception e)
	{
		EWNGLogger.debug("", e, "");
		message.status = e.getMessage();
	}
}
