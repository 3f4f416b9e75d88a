package com.garlevel.MailViewer.checkmessages;

/**
 * One POP3 account of a user as LocalDatabase reads it: the status of the read ("1", or the
 * error), the server number, address and mail id (the password it is given is not kept).
 */
public class POP3ServerInfo
{
	public String sStatus;
	public long lServerNo;
	public String sServerIp;
	public String sMailId;

	public POP3ServerInfo(String sStatus, long lServerNo, String sServerIp, String sMailId, String sPasswd)
	{
		this.sStatus = sStatus;
		this.lServerNo = lServerNo;
		this.sServerIp = sServerIp;
		this.sMailId = sMailId;
	}
}
