package com.garlevel.MailViewer.util;

/**
 * The headers of one mail message that are read back: from a parsed message, or from the message
 * list (whose status, document and read flag, like the parsed To and Cc, nothing reads).
 */
public class MessageHeaders
{
	private String sFrom = "";
	private String sSubject = "";
	private String sDate = "";
	private long lSize;
	private boolean bAttachment;

	public MessageHeaders()
	{
	}

	public MessageHeaders(String sStatus, long lDocId, String sFrom, String sSubject, String sDate, long lSize,
			boolean bRead, boolean bAttachment, String sTo)
	{
		this.sFrom = sFrom;
		this.sSubject = sSubject;
		this.sDate = sDate;
		this.lSize = lSize;
		this.bAttachment = bAttachment;
	}

	public String getFromFieldValue()
	{
		return sFrom;
	}

	public void setFromFieldValue(String sFrom)
	{
		this.sFrom = sFrom;
	}

	public void setToFieldValue(String sTo)
	{
	}

	public void setCcFieldValue(String sCc)
	{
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
