/*
 * Streams a stored document, or one page of it, from the image server to the browser for download,
 * print or viewing, chosen by the Option parameter. The session bean supplies the image-server
 * address and cabinet; without it an error page is sent. Whole documents, and every download, are
 * fetched with GetDocInFile_MT. A viewed or printed TIFF page is fetched with GetPage_MT and may
 * be replaced by the buffer Tif6 returns. For print, docview and download, an audit-trail entry is
 * then recorded under the document's name.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class getdocstreamPrint extends HttpServlet 
{
	public void service(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
		String option = request.getParameter("Option");
		ServletOutputStream oStream =null;				
		ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
		HttpSession session = request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		// With no session bean the request is refused with an error page before any document
		// parameter is read.
		if (sessionBean == null) 
		{						
			oStream = response.getOutputStream();
			oStream.println(EWSessionBean.getErrorPage("You are not authorized to view the document."));
			oStream.close();
			return;
		}
		String imgCabinetName = sessionBean.getImgSrvrCabName();
		String jtsIpAdd = sessionBean.getImgSrvrIP();
		int jtsPort = sessionBean.getImgSrvrPort();
		String siteId=request.getParameter("SiteId"); 
		// SiteId defaults to 1 when absent; volume and image ids are parsed later and must be
		// numeric.
		if(siteId==null) siteId="1";
		String volIndex = request.getParameter("VolId" );
		String docIndex = request.getParameter("ImageId");
		String docId=request.getParameter("DocId");
		docId = CustomEncoder.TO_SANITIZE_STRING(docId);
		String pageNo=request.getParameter("PageNo");
		String docExt=request.getParameter("docExt");
		docExt= CustomEncoder.TO_SANITIZE_STRING(docExt);
		String docName=request.getParameter("DocumentName");
		docName = CustomEncoder.TO_SANITIZE_STRING(docName);
		if(docName == null) 
			docName = "";
		
		if(option.equalsIgnoreCase("download")){
			String encStr = "";
			StringBuilder name = new StringBuilder(docName);
			// For MSIE user agents each ';' in the name becomes its URL-encoded form; for other
			// agents encStr stays empty, so semicolons are removed.
			if (request.getHeader("User-Agent").indexOf("MSIE") != -1) {
				encStr = URLEncoder.encode(";");
			}
			
			/* replace ";" in the file name */
			if (CustomEncoder.checkIntRange(name.length()) != -1000){
				int pos;
				while((pos = name.toString().indexOf(';')) != -1)
					name.replace(pos, pos + 1, encStr);
			}
			docName = name.toString();
			// A name whose only dot is its first character gets a stem; for example, .pdf becomes
			// document.pdf.
			if(docName.lastIndexOf('.') == 0){
				docName = "document" + docName;
			}
			
			response.setHeader("Content-Disposition", "attachment;filename=\""+docName+"\"");
				// The download content type depends on the browser: MSIE 5.0 gets the type for
				// docExt, MSIE 5.5 gets Application/unknown, and all others get
				// Application/octet-stream.
				if (request.getHeader("User-Agent").indexOf("MSIE 5.0") != -1) {
					response.setContentType(EWUtility.getMimeType(docExt));
				}
				else if (request.getHeader("User-Agent").indexOf("MSIE 5.5") != -1) {
					response.setContentType("Application/unknown");
				}else {
					response.setContentType("Application/octet-stream");
				}
		}
		
		JPDBString siteName = new JPDBString();
		try
		{
			System.currentTimeMillis();
			// && binds tighter than ||, so this branch takes every non-TIFF document and every
			// download whatever its extension. Only a viewed or printed tif/tiff goes to the page
			// branch.
			if (!docExt.equalsIgnoreCase("tiff") && !docExt.equalsIgnoreCase("tif") || option.equalsIgnoreCase("Download"))
			{
				// The whole document is buffered in memory first, so Content-Length can be set
				// from its size before any body byte is written.
				CPISDocumentTxn.GetDocInFile_MT(null, jtsIpAdd, (short) jtsPort, imgCabinetName, Short.valueOf(siteId).shortValue(),
						Short.valueOf(volIndex).shortValue(), Integer.valueOf(docIndex).intValue(), null, boutStream, siteName);
				response.setContentLength(boutStream.size());
				response.setStatus(HttpServletResponse.SC_OK);
				response.setDateHeader("Date", System.currentTimeMillis());
				// Downloads keep the content type chosen above; other options get the type for
				// docExt.
				if (!option.equalsIgnoreCase("download")) {
					response.setContentType(EWUtility.getMimeType(docExt));
				}
				oStream = response.getOutputStream();
				boutStream.writeTo(oStream);
			}
			else
			{
				CPISDocumentTxn.GetPage_MT(null, jtsIpAdd, (short) jtsPort, imgCabinetName, Short.valueOf(siteId).shortValue(),
						Short.valueOf(volIndex).shortValue(), Integer.valueOf(docIndex).intValue(), null, Integer.valueOf(pageNo).intValue(), docExt,
						boutStream);
		

				byte[] jpgBuffer = null;
				RandomInputStream ris1 = new RandomInputStream(boutStream.toByteArray());
				try {
					// If the call throws, jpgBuffer stays null and the raw page bytes are sent.
					// Otherwise the returned buffer replaces them, and Content-Length follows
					// whichever is sent.
					jpgBuffer = Tif6.isTifJpegCompressed(ris1, Integer.parseInt("1"));
				} catch (Exception ed) {
					EWNGLogger.debug("", ed, "");
				}
				response.setContentLength(jpgBuffer != null ? jpgBuffer.length : boutStream.size());
				response.setStatus(HttpServletResponse.SC_OK);
				response.setDateHeader("Date", System.currentTimeMillis());
				response.setContentType(EWUtility.getMimeType(docExt));
		
				oStream = response.getOutputStream();
				if (jpgBuffer != null) {
					oStream.write(jpgBuffer);
				} else {
					boutStream.writeTo(oStream);
				}
				ris1.close();
				boutStream.close();
			}
			System.currentTimeMillis();
			// Auditing runs only after the content was sent without an exception, and only for
			// these three options.
			if(option.equalsIgnoreCase("print") || option.equalsIgnoreCase("docview") || option.equalsIgnoreCase("download")){
				DMSInputXml ipXml = new DMSInputXml();
				// The audit entry uses the document name read from the server's document
				// properties, not the request's DocumentName.
				String inputXml = ipXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, docId, "N", null);
				String retXml = sessionBean.execute(inputXml);
				DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);
				String docName1 = xmlResponse.getVal("DocumentName");
				// The action id depends on the option: print gives 302, download gives 306, and
				// docview keeps 301.
				String actionId = "301";
				if(option.equalsIgnoreCase("print"))
					actionId = "302";
				else if(option.equalsIgnoreCase("download"))
					actionId = "306";
				inputXml = ipXml.getGenerateAuditTrailXml(imgCabinetName, sessionBean.getUserDbId(), actionId, "D", docId, "D", "-1", "", docName1);
				// The audit request goes to the image-server address and port taken from the
				// session bean.
				DMSCallBroker.execute(inputXml, jtsIpAdd, jtsPort, 0);
			}
		} catch(JPISException ex) {
			EWNGLogger.debug("", ex,"");
			oStream = response.getOutputStream();
			oStream.println(EWSessionBean.getErrorPage("Some error occured at server end. If problem persists,  please contact Administrator."));
			oStream.close();
		} catch (Exception ex){
			EWNGLogger.debug("", ex,"");
		}
		
		// Flushes and closes whichever stream was opened; a failure here is only logged.
		try {
			if (oStream != null)
			{
				oStream.flush();
				oStream.close();
			}
		} catch (IOException ex) {
			EWNGLogger.debug("", ex,"");
		}
	}
}
