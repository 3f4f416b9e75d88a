/*
 * Builds a MIME message with the netscape.messaging library and writes it to a file.
 * createMIMEMsgFile makes a multipart/mixed body, adds a plain-text part from createTextPart and
 * then one part per attachment through addBodyPartFromAttachments and createFilePart, sets the
 * headers, and streams the result to outDir plus outFile. The constructor fixes that target path
 * once for the object. Results are string codes, with "1" meaning success.
 */
package com.garlevel.MailViewer.compose;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import netscape.messaging.mime.MIMEBasicPart;
import netscape.messaging.mime.MIMEException;
import netscape.messaging.mime.MIMEHelper;
import netscape.messaging.mime.MIMEMessage;
import netscape.messaging.mime.MIMEMultiPart;
import netscape.messaging.mime.fileMIMEType;

public class CreateMessage{

	private String outDir;
	private String outFile;

	public CreateMessage(String outDir,String sFileName){
		this.outDir=outDir;
		String fileSeparator=System.getProperty("file.separator");
		// Makes sure outDir ends with the platform separator so that outDir+outFile forms a path:
		// "mail" becomes "mail/" where the separator is "/".
		if(!(this.outDir.endsWith(fileSeparator)))
			this.outDir=this.outDir+fileSeparator;
		outFile=sFileName;
	}
	
	/**
	 * Returns a text/plain part with charset us-ascii holding inText, or null after logging if the
	 * library throws.
	 */
	public MIMEBasicPart createTextPart(String inText)
	{
		try
		{
			MIMEBasicPart objMIMEBasicPart = new MIMEBasicPart(MIMEBasicPart.TEXT);
			objMIMEBasicPart.setContentSubType("plain");
			objMIMEBasicPart.setContentTypeParams("charset=us-ascii");
			objMIMEBasicPart.setBodyData(inText);
			return objMIMEBasicPart;
		}
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
		}
		return null;
	}
	
	public MIMEBasicPart createFilePart(String filename, int encoding){
		try{
			
			// The helper derives type, subtype, short name and default encoding from the file
			// name; null means no type was found, and the caller then skips the file.
			fileMIMEType objFileMIMEType = MIMEHelper.getFileMIMEType(filename);
		
			if (objFileMIMEType == null) 
			{
		    	return null;
			}
	    	MIMEBasicPart objMIMEBasicPart = new MIMEBasicPart(objFileMIMEType.content_type);
	    	objMIMEBasicPart.setContentSubType(objFileMIMEType.content_subtype);
	    	
	    	StringBuilder objStringBuilder=new StringBuilder();
	    	objStringBuilder.append("name=");
	    	objStringBuilder.append("\"");
	    	objStringBuilder.append(objFileMIMEType.file_shortname);
	    	objStringBuilder.append("\"");
	    	objMIMEBasicPart.setContentTypeParams(objStringBuilder.toString());
	    	
	    	// -1 selects the encoding the helper chose for this file; any other value is applied
	    	// as given.
	    	if (encoding == -1) 
	    	{
	      		objMIMEBasicPart.setContentEncoding(objFileMIMEType.mime_encoding);
	    	} 
	    	else 
	    	{
	      		objMIMEBasicPart.setContentEncoding(encoding);
	    	}
	    	objMIMEBasicPart.setContentDescription(objFileMIMEType.file_shortname);
	    	
	    	// The same quoted short name goes into both the Content-Type name parameter and the
	    	// Content-Disposition filename parameter.
	    	objStringBuilder=new StringBuilder();
	    	objStringBuilder.append("filename=");
	    	objStringBuilder.append("\"");
	    	objStringBuilder.append(objFileMIMEType.file_shortname);
	    	objStringBuilder.append("\"");
	    	
	    	objMIMEBasicPart.setContentDispParams(objStringBuilder.toString());

	    	FileInputStream objFileInputStream = new FileInputStream(filename);
	    	try
	    	{
	    		objMIMEBasicPart.setBodyData(objFileInputStream);
	    	}
	    	finally
	    	{
	    		// The stream is closed even when setBodyData fails; that exception then reaches
	    		// the outer catch and the method returns null.
	    		objFileInputStream.close();
	    	}
	    	
	    	return objMIMEBasicPart;
		}
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
		}
		return null;
	}
	
	public String createMIMEMsgFile(String sFrom,String sTo,String sCc,String sBcc,String sSubject,String sMessage,String attachments[])
	{
		// -1 is passed down so each attachment gets the encoding detected for its file.
		int encoding = -1;
		try{
			MIMEMultiPart mmp = new MIMEMultiPart();
			
			mmp.setContentSubType("mixed");
			
			MIMEBasicPart bpText = createTextPart(sMessage);
			
			// A text part that could not be built is left out instead of stopping the message.
			if(bpText!=null)
			{
				mmp.addBodyPart(bpText, false);
			}
			if(attachments!=null)
			{ 
				// Attachments whose part comes back null are skipped, so the message is still
				// written without them.
				addBodyPartFromAttachments(attachments, mmp, encoding);
			}
			
			MIMEMessage mmsg = new MIMEMessage();
			
			mmsg.setBody(mmp, false);
			mmsg.setHeader("From", sFrom);
			// To and CC are written only when given, while From and Subject are always set.
			if(sTo!=null)
			{
				mmsg.setHeader("To", sTo);
			}
			if(sCc!=null)
			{
				mmsg.setHeader("CC", sCc);
			}
			mmsg.setHeader("Subject", sSubject);
			
			// FileOutputStream replaces any existing file with the same name.
			FileOutputStream fos = new FileOutputStream(outDir+outFile);
			try
			{
				mmsg.putByteStream(fos);
			}
			finally
			{
				fos.close();
			}
			
			return "1";
		}catch(Exception e){
			// Any failure is logged and returned as a message string instead of "1".
			EWNGLogger.debug("", e, "");
			return "error creating MIME message:"+e.getMessage();
		}
	}

	private void addBodyPartFromAttachments(String[] attachments,MIMEMultiPart mmp,
			int encoding) throws MIMEException
	{
		for(int i=0;i<attachments.length;i++)
		{
			MIMEBasicPart bpFile = createFilePart(attachments[i], encoding);
			if(bpFile!=null)
			{
				mmp.addBodyPart(bpFile, true);
			}
		}
	}
}
