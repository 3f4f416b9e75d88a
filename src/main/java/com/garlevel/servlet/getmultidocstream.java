/*
 * Streams several documents to the browser as one zip archive written straight into the response.
 * Parallel request lists drive it: '#'-separated names, and comma-separated URIs, extensions and
 * image ids, consumed one token per document, so they must stay aligned. Entries whose URI is
 * "Cabinet" are fetched from the session's image server, and only when the user-rights string
 * allows it. Any other URI is read as a local file path. A missing session bean gets a 401; other
 * failures print an error text, and the stream is flushed and closed at the end.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.oaserver.util.oautility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class getmultidocstream extends HttpServlet 
{

	/**
	 * This method accepts the servlet request and writes the document to servlet output stream.
	 * @param request HttpServletRequest object
	 * @param response HttpServletResponse object
	 * @throws ServletException 
	 * @throws IOException 
	 * @returns void 
	 */	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		ServletOutputStream oStream = response.getOutputStream();
		// Default archive name, replaced from the odwebgen bundle when a session exists.
		String fileNameToDownLoad="File.zip";

		HttpSession session1 = request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean)session1.getAttribute("sessionBean");
		String strEncoding="";
		String imgCabinetName="";
		String jtsIpAdd="";
		int jtsPort=0;
		if(sessionBean==null)
		{
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		try
		{
		if(sessionBean==null)
		{
			strEncoding = request.getParameter("Encoding");
			imgCabinetName = request.getParameter("ImgCabinetName");
			jtsIpAdd = request.getParameter("JtsIpAdd");
			jtsPort = Integer.parseInt(request.getParameter("JtsPort"));
			if(!oautility.isODJTSServer(jtsIpAdd, String.valueOf(jtsPort)))
				throw new IOException("Not a document server of the cabinets: " + jtsIpAdd + ":" + jtsPort);
		}
		else
		{
			strEncoding = EWUtility.getResourceBundle(session1,"odwebgen").getString("Encoding");
			fileNameToDownLoad = EWUtility.getResourceBundle(session1,"odwebgen").getString("Multiple_Docs_Download_File_Name");
			imgCabinetName = sessionBean.getImgSrvrCabName();
			jtsIpAdd = sessionBean.getImgSrvrIP();
			jtsPort = sessionBean.getImgSrvrPort();
		}
		// call for setCharcaterEncoding request
		EWUtility objEWUtility = new EWUtility();
        objEWUtility.setCharcaterEncoding(request,response);
		// sets the content-disposition header of the response
        objEWUtility.setResponseContentDispositionHeader(request,response,fileNameToDownLoad,"zip");
		
		String siteId = request.getParameter("SiteId");
		// A missing SiteId falls back to site 1.
		if(siteId==null)
			siteId = "1";
		String volIndex = "", ImgId="";
		String imageIds = request.getParameter("ImageId");
		String docExts = request.getParameter("docExt");
		String docNames = request.getParameter("DocumentName");
		String docUserRights = request.getParameter("docUserRights");
		String docuris = request.getParameter("Docuri");
		docNames = URLDecoder.decode(docNames); 
			// Names are split on '#' while the other lists use ',', so document names may contain
			// commas.
			StringTokenizer stName = new StringTokenizer(docNames, "#");	
			StringTokenizer stExt = new StringTokenizer(docExts, ",");
			StringTokenizer stImgId = new StringTokenizer(imageIds, ",");
			StringTokenizer stdocuris = null;
			StringTokenizer stdocUserRights = null;
			stdocuris = new StringTokenizer(docuris, ",");

			if(docUserRights != null)
				stdocUserRights = new StringTokenizer(docUserRights, ",");
			
			String docName = null;
			ByteArrayOutputStream boutStream = null;
			String uris = null;
			// Holds every entry path added so far, so a repeated name can be detected.
			HashSet nameHashSet = new HashSet();
			String docUserLoginRights;
			// k is the numeric suffix for duplicate names and grows by one per duplicate across
			// the whole request.
			int i = 0,k = 0;
			response.setStatus(HttpServletResponse.SC_OK);
			response.setDateHeader("Date",System.currentTimeMillis());
				
				
				ZipOutputStream zipoutstream = new ZipOutputStream(oStream);
				// The name list drives the loop; each pass takes one URI and one name, and every
				// branch below takes exactly one image id and one extension.
				while(stName.hasMoreTokens())
				{
					uris = stdocuris.nextToken();
					docName = stName.nextToken();		
					if(uris.equals("Cabinet")) 
					{
						docUserLoginRights = null;
						if(stdocUserRights != null)	
							docUserLoginRights = stdocUserRights.nextToken();
						// Download needs a rights string longer than eight characters with '1' at
						// positions 7 and 8; e.g. "000000011" qualifies, while the eight-character
						// "00000001" does not.
						if(docUserLoginRights != null && docUserLoginRights.length()>8
							&& docUserLoginRights.charAt(8)=='1' && docUserLoginRights.charAt(7)=='1')
						{
						
							String encStr = "";
							String fileNamePath = "";
							StringBuilder name = new StringBuilder(docName);
							int pos;
							boolean flag = false;
							// For MSIE user agents each ';' becomes "%3B"; otherwise encStr stays
							// empty and semicolons are simply removed.
							if (request.getHeader("User-Agent").indexOf("MSIE") != -1)
							{
									encStr = java.net.URLEncoder.encode(";");
							}
								// Replacing ; with URLEncoding for this special character
							if(CustomEncoder.checkIntRange(name.length())!= -1000)
							{
								// Replaces one ';' per pass until none remain; with an empty
								// encStr each pass shortens the name by one character.
								while ((pos = name.toString().indexOf(';')) != -1)
								{
									name.replace(pos,pos+1,encStr);
								}
							}
							docName=name.toString();
							// When the only dot is the first character, "document" is prefixed so
							// the entry is not a bare extension; e.g. ".old" becomes
							// "document.old" before the extension is added.
							if (docName.lastIndexOf('.') == 0)
								docName = "document" + docName; 
							docName = docName + "." + stExt.nextToken();	
							// The leading separator is used only for the duplicate check and is
							// stripped again when the zip entry is created.
							fileNamePath =  File.separator + docName;
							boutStream = new ByteArrayOutputStream();
								//Check if the name has already come
							flag = nameHashSet.add(fileNamePath);	
								if(flag == false)
								{
									// The counter goes before the first dot; e.g. a second
									// "/report.pdf" becomes "/report0.pdf", and "/a.b.pdf" becomes
									// "/a0.b.pdf".
									fileNamePath = fileNamePath.substring(0,fileNamePath.indexOf("."))+k+fileNamePath.substring
										(fileNamePath.indexOf("."),fileNamePath.length());	
									flag = nameHashSet.add(fileNamePath);
									k+=1;
								}
								
								// Each image token has the form imageId#volume or
								// imageId#volume#more; e.g. "120#3#x" gives image 120 and volume
								// 3.
								String imgVolIndex = stImgId.nextToken();
								ImgId = imgVolIndex.substring(0,imgVolIndex.indexOf("#"));
								imgVolIndex = imgVolIndex.substring(imgVolIndex.indexOf("#")+1,imgVolIndex.length());
								if(imgVolIndex.indexOf("#") != -1)
									volIndex=imgVolIndex.substring(0,imgVolIndex.indexOf("#"));
								else
									volIndex=imgVolIndex;
								
								JPDBString siteName = new JPDBString();
								try
								{
									// The whole document is buffered before its entry is opened,
									// so a failed fetch adds no entry to the archive.
									CPISDocumentTxn.GetDocInFile_MT(null, jtsIpAdd, (short)jtsPort, imgCabinetName, Short.valueOf(siteId).shortValue(),
											Short.valueOf(volIndex).shortValue(),Integer.valueOf(ImgId).intValue(), null, boutStream, siteName);
									
									zipoutstream.putNextEntry(new ZipEntry(fileNamePath.substring(1,fileNamePath.length())));
									boutStream.writeTo(zipoutstream);
									zipoutstream.flush();
									i+=1;
								}
								catch(JPISException ex)
								{
									// A failed image-server fetch leaves that document out, and
									// the loop goes on with the next one.
									ex.printStackTrace();
									i+=1;
								}
						}
						else
						{
							// a document without the download right is left out with its image and extension
							stImgId.nextToken();
							stExt.nextToken();
						}
					}
					else
					{
						// Local-file entries do not use the image id but still consume it to keep
						// the lists aligned.
						stImgId.nextToken();
						
						docName = docName + "." + stExt.nextToken();	
						// The entry is opened before the file is tried, so a missing file still
						// appears in the archive, holding an error message instead of its content.
						zipoutstream.putNextEntry(new ZipEntry(docName));
					 	FileInputStream fis = null;  
					 	try
					 	{
							fis = new FileInputStream(uris);  
						}
						catch(FileNotFoundException fnfe)
						{      
							zipoutstream.write(("ERROR: Could not find file " + docName).getBytes());
							zipoutstream.closeEntry();
							continue;
					  	}
							
					  	BufferedInputStream fif = new BufferedInputStream(fis);      
					  	int data = 0;
					  	try
					  	{
					  	while((data = fif.read()) != -1)
							zipoutstream.write(data);
					  	}
					  	finally
					  	{
					  		fif.close();
					  	}
					  	fif.close();      
					 	zipoutstream.closeEntry();
					}
				}
				// Closing the zip writes its central directory and also closes the response stream
				// underneath.
				zipoutstream.close();
			
		}
		catch(Exception ex)
		{
			EWNGLogger.debug("",ex,"");	
			// The error text goes to the same stream and may follow part of an archive already
			// sent.
			if(sessionBean==null)
				oStream.println("Some error occured at server end. If problem persists,  please contact Administrator.");
			else
				oStream.println(EWSessionBean.getErrorPage("Some error occured at server end. If problem persists,  please contact Administrator."));
				}
		try
		{
			oStream.flush();
			oStream.close();
		}
		catch(IOException ex)
		{
			EWNGLogger.debug("",ex,"");
		}
	}

}
