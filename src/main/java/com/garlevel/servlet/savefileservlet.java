/*
 * Receives an upload as a raw request body: a 255-byte cabinet-name field, a 255-byte file-name
 * field, then the file bytes until the stream ends. service writes the file under the FtpRoot
 * directory joined directly with the session's UserDbId and replies with a small XML Status of 0
 * or -1. replaceTagValue is a separate helper that rewrites one tag's value in an XML string.
 */
package com.garlevel.servlet;

import com.garlevel.oaserver.util.oautility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class savefileservlet extends HttpServlet {


	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		int bufferSize = 1024;	
		FileOutputStream  fOut = null;
			
		InputStream in = req.getInputStream();
		byte arr[] = new byte[bufferSize];
		
		byte[] bFileName = new byte[255];	
		byte bCabName[] = new byte[255];
		
		int i=1;		
		String strFileName = "";	
		readField(in, bCabName);
		// trim strips the zero padding left in the fixed-size field. The bytes are decoded with
		// the platform default charset.
		String strCabName = new String(bCabName).trim();
		String outXml	= "";
		OutputStream os = res.getOutputStream();

		if(strCabName==null || "".equals(strCabName))
	   	{
			outXml ="<Status>" + -1+ "</Status><Error>Stream does not contain any post data!</Error>";
			os.write(outXml.getBytes());
			os.close();
			os = null;
			return;
		}
		else
		{	
			HttpSession session = req.getSession(true);
			String strDestFile = null;
			String FtpRoutePath = null;
			File tempfile =null;
			try
			{
			// Requires "UserDbId" in the session (set at log-in); without it toString throws before
			// any file is opened.
			FtpRoutePath = oautility.getIniValue("FtpRoot")+session.getValue("UserDbId").toString();
							
				// If the stream ends before any file-name byte, readField returns -1 and the error
				// status is sent. A short field is accepted as it is.
				if (readField(in, bFileName) != -1)				
				{
					strFileName = new String(bFileName).trim();
					// keep only the last path component so the file stays inside the user's folder
					strFileName = new File(strFileName).getName();

					strDestFile = FtpRoutePath +  File.separator + strFileName;
					tempfile = new File(strDestFile);
					// Any existing file is deleted first, because the stream below opens in append
					// mode and would otherwise add to the old content.
					if(tempfile.exists())
							tempfile.delete();
					
					fOut = new FileOutputStream(strDestFile,true);

					int len = in.read(arr);						
					len = CustomEncoder.checkIntRange(len);
					// When checkIntRange returns -1000, no bytes are copied, yet an empty file is
					// left and status 0 is still returned.
					if (len == -1000) 
					{
					}
					else
					{
						// Copies the rest of the body in 1024-byte chunks until read returns -1.
						while(len != -1)
						{
							fOut.write(arr, 0, len);						
							len = in.read(arr);						
						}
					}
					fOut.flush();
					fOut.close();
					fOut = null;
					outXml = "<Status>" + 0+ "</Status>";
					
				}
				else
					outXml ="<Status>" + -1+ "</Status><Error>Unable to read the filename</Error>";
				
				os.write(outXml.getBytes());
				os.close();
				os = null;
				in.close();
				in = null;
			}
			finally
			{
				// Closes the file only when an exception skipped the normal close, since that path
				// sets fOut to null.
				if(fOut!=null)
					fOut.close();
			}
		}
	}

	/**
	 * Reads until b is full or the stream ends. Returns -1 only when nothing was read; otherwise
	 * it returns the byte count, so a partly filled field still counts.
	 */
	private static int readField(InputStream in, byte[] b) throws IOException
	{
		int total = 0;
		while (total < b.length)
		{
			int n = in.read(b, total, b.length - total);
			if (n == -1)
				return total == 0 ? -1 : total;
			total += n;
		}
		return total;
	}

	 /**
	  * Finds <strTagName> case-insensitively and replaces the text up to its closing tag, keeping
	  * the input's own tag casing, e.g. ("name", "b", "<Name>a</Name>") gives "<Name>b</Name>".
	  * When the tag is absent, a ParentFolderIndex element carrying the value is inserted right
	  * after the opening <Folder> tag.
	  */
	 public String replaceTagValue(String strTagName, String strTagValue, String strInputXML)
	 {
		strTagName = strTagName.toUpperCase();
		
		String strInputXMLUpper = strInputXML.toUpperCase();
		int nIndexOfTag = strInputXMLUpper.indexOf("<" + strTagName + ">");
		
		if(nIndexOfTag != -1)
		{
			String strModifiedXML = new String(strInputXML.substring(0, nIndexOfTag + new String("<" + strTagName + ">").length()));
			strModifiedXML = strModifiedXML + strTagValue;
			strModifiedXML = strModifiedXML + strInputXML.substring(strInputXMLUpper.indexOf("</" + strTagName + ">"));
			return strModifiedXML;
		}
		else
		{
			
			nIndexOfTag = strInputXMLUpper.indexOf("<FOLDER>") + "<Folder>".length();
			String strNewTag = "<ParentFolderIndex>" + strTagValue + "</ParentFolderIndex>";
			String strModifiedXML = strInputXML.substring(0, nIndexOfTag);
			strModifiedXML = strModifiedXML + strNewTag;
			strModifiedXML = strModifiedXML + strInputXML.substring(nIndexOfTag);
			return strModifiedXML;
		}
	}	
}
