package com.garlevel.MailViewer.util;

/**
 * The headers of one mail message: read from a parsed message, or from the message list, with
 * the status of that read ("1", or the error).
 */
public class MessageHeaders
{
	private String sStatus = "1";
	private long lDocId;
	private String sFrom = "";
	private String sTo = "";
	private String sCc = "";
	private String sSubject = "";
	private String sDate = "";
	private long lSize;
	private boolean bRead;
	private boolean bAttachment;

	public MessageHeaders()
	{
	}

	public MessageHeaders(String sStatus, long lDocId, String sFrom, String sSubject, String sDate, long lSize,
			boolean bRead, boolean bAttachment, String sTo)
	{
		this.sStatus = sStatus;
		this.lDocId = lDocId;
		this.sFrom = sFrom;
		this.sSubject = sSubject;
		this.sDate = sDate;
		this.lSize = lSize;
		this.bRead = bRead;
		this.bAttachment = bAttachment;
		this.sTo = sTo;
	}

	public String getStatus()
	{
		return sStatus;
	}

	public String getFromFieldValue()
	{
		return sFrom;
	}

	public void setFromFieldValue(String sFrom)
	{
		this.sFrom = sFrom;
	}

	public String getToFieldValue()
	{
		return sTo;
	}

	public void setToFieldValue(String sTo)
	{
		this.sTo = sTo;
	}

	public void setCcFieldValue(String sCc)
	{
		this.sCc = sCc;
	}

	public String getSubjectFieldValue()
	{
		return sSubject;
	}

	public void setSubjectFieldValue(String sSubject)
	{
		this.sSubject = sSubject;
	}

	public String getDateFieldValue()
	{
		return sDate;
	}

	public void setDateFieldValue(String sDate)
	{
		this.sDate = sDate;
	}

	public long getSizeFieldValue()
	{
		return lSize;
	}

	public void setSizeFieldValue(long lSize)
	{
		this.lSize = lSize;
	}

	public boolean getAttachmentFieldValue()
	{
		return bAttachment;
	}

	public void setAttachmentFieldValue(boolean bAttachment)
	{
		this.bAttachment = bAttachment;
	}
}
