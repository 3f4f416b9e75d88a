/*
 * Serves a stored document's bytes as the HTTP response. service asks initializeDocProperty for a
 * DocumentProp built from the session bean or request parameters plus a document-property call to
 * the DMS server, and that object carries the per-request state through every later method.
 * service then sends most documents straight to the response, reads image files whole into memory,
 * and fetches TIF files and image-type PDFs one page at a time. In its finally block, buffered
 * bytes are scaled and recompressed through temp files and converted to PDF before they are
 * written. Failures become a short text body.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.CPISReportTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.codec.pdf.PdfImageExtract;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class GetDocumentByteArray extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	String logFilePath = System.getProperty("user.dir");
	String debugLevel = "0";
	/**
	 * Builds a DocumentProp for one request. Server address, cabinet, user DB id and encoding come
	 * from the session bean when one exists, otherwise from request parameters. The document's
	 * name, type, image index and secure flag come from the DMS property response. Any failure is
	 * thrown as an EWException that keeps only the message.
	 */
	public DocumentProp initializeDocProperty(HttpServletRequest request, HttpServletResponse response) throws EWException, IOException
	{
		DocumentProp docProp = new DocumentProp();
		try{

			// getSession(false) never creates a session, so a request without one takes the
			// parameter-based branch below.
			HttpSession session = request.getSession(false);
			EWSessionBean sessionBean = null;
			if(session != null)
			{
				sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
			}
			if ( sessionBean == null ) // user session is not available in servlet, that's why from parameter read and initialized.
			{
				// Here the cabinet and encoding come from the request, the server falls back to
				// the local host on port 3333, and userDbId is still read from the session
				// attribute whenever a session exists.
				docProp.strEncoding = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("Encoding"));
				docProp.strUserDbId = CustomEncoder.TO_SANITIZE_STRING(session != null ? (String)session.getAttribute("userDbId") : null);
				docProp.imgCabinetName = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("ImgCabinetName"));
				docProp.jtsIpAdd = "127.0.0.1";
				docProp.jtsPort = 3333;
				if(docProp.strEncoding == null)
				{
					docProp.strEncoding = "UTF-8";	// application encoding
				}
			}
			else
			{			
				// The empty-string checks below use "".equalsIgnoreCase, so an empty cabinet name
				// or IP is replaced but a null one is left as null.
				docProp.strUserDbId = sessionBean.getUserDbId();  
				docProp.imgCabinetName = sessionBean.getImgSrvrCabName();
				docProp.jtsIpAdd = sessionBean.getImgSrvrIP();
				docProp.jtsPort = sessionBean.getImgSrvrPort();
		                docProp.rsb = EWUtility.getResourceBundle(session,"odwebgen");
				docProp.strEncoding = docProp.rsb.getString("Encoding");
				if("".equalsIgnoreCase(docProp.imgCabinetName))
				{
					docProp.imgCabinetName = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("ImgCabinetName"));				
				}
				if("".equalsIgnoreCase(docProp.jtsIpAdd))
				{
					docProp.jtsIpAdd = "127.0.0.1";			
				}
					
			}
			docProp.docId = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("DocId"));
			docProp.versionNum = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("VersionNo"));
			// document permission flags used for encryption
				if(request.getParameter("bCopy") != null) docProp.bCopy = Boolean.valueOf(request.getParameter("bCopy")).booleanValue();
				// As with bCopy, each flag changes only when its parameter is present.
				// Boolean.valueOf gives true only for "true" in any letter case, so values such as
				// "yes" or "1" set the flag to false.
				if(request.getParameter("bModify") != null) docProp.bModify = Boolean.valueOf(request.getParameter("bModify")).booleanValue();
				if(request.getParameter("bPrinting") != null) docProp.bPrinting = Boolean.valueOf(request.getParameter("bPrinting")).booleanValue();
				if(request.getParameter("bScreenReader") != null) docProp.bScreenReader = Boolean.valueOf(request.getParameter("bScreenReader")).booleanValue();
				if(request.getParameter("bWindowUI") != null) docProp.bWindowUI = Boolean.valueOf(request.getParameter("bWindowUI")).booleanValue();	
				if(request.getParameter("bAllow") != null) docProp.bAllow = Boolean.valueOf(request.getParameter("bAllow")).booleanValue();
				if(request.getParameter("bAssembly") != null) docProp.bAssembly = Boolean.valueOf(request.getParameter("bAssembly")).booleanValue();
				
			EWNGLogger.debug("initializing services ... ", docProp.imgCabinetName);
			
			request.setCharacterEncoding(docProp.strEncoding);
			
			docProp.siteId = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("SiteId"));
			
			// siteId defaults to "1". The fetch methods later parse it as a short, so it must stay
			// numeric.
			if(docProp.siteId == null)
				docProp.siteId = "1";
                                docProp.option = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("Option"));
                                if( docProp.option != null)
			        docProp.option = (docProp.option).trim();  
                                
                              // Without a session the flag stays "1", so isJ2ee becomes true. With
                              // a session the ini value decides, and any value other than "1"
                              // after trimming leaves isJ2ee at its default.
                              String strJ2EE = "1";
			if (sessionBean !=null){
				 strJ2EE = EWSuperSessionBean.getIniValue("J2EE","1");
			}
			
			if("1".equals(strJ2EE.trim()))
			{
				docProp.isJ2ee = true;
			}	

			docProp.inputXml = docProp.ipXml.getGetDocumentPropertyXml(docProp.imgCabinetName,docProp.strUserDbId,null,docProp.docId,"N",docProp.versionNum);
			EWNGLogger.debug("inputXml  for docprop ...  " +docProp.inputXml,docProp.imgCabinetName);
			
			// The property request is always sent as UTF-8, whatever strEncoding holds, and its
			// XML reply is parsed below.
			docProp.retXml = DMSCallBroker.execute(docProp.inputXml,docProp.jtsIpAdd,docProp.jtsPort,"UTF-8",0,docProp.isJ2ee);
			EWNGLogger.debug("inputXml  for docprop ...  " +docProp.retXml,docProp.imgCabinetName);
			
			docProp.xmlResponse = new DMSXmlResponse(docProp.retXml);
			String status = docProp.xmlResponse.getVal("Status");
			// docExt is read and lower-cased before the status check, and a missing value becomes
			// "", so the many equals calls on it later never meet null.
			docProp.docExt = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("docExt"));
			
			if(docProp.docExt != null)
			{
				docProp.docExt = (docProp.docExt).toLowerCase();
			}
			else
				docProp.docExt = "";
			
			// Any Status other than "0" aborts with the server's Error text; the catch at the end
			// of this method then rewraps it.
			if(!"0".equalsIgnoreCase(status))
				throw new EWException(docProp.xmlResponse.getVal("Error"));
			
			docProp.docName = docProp.xmlResponse.getVal("DocumentName");
			// Example: DocumentName "Report" with docExt "pdf" gives "Report.pdf"; an empty docExt
			// gives "Report.".
			docProp.docName = docProp.docName + "." + docProp.docExt;

			// ISIndex has the form imageId#volumeIndex
			docProp.imageId = docProp.xmlResponse.getVal("ISIndex").trim().split("#")[0];
			// Example: ISIndex " 1234#5 " is trimmed and split to imageId "1234" and volIndex "5".
			// An ISIndex without "#" makes the [1] access throw, which the catch below turns into
			// an EWException.
			docProp.volIndex = docProp.xmlResponse.getVal("ISIndex").trim().split("#")[1];
			
			// Only the exact value "Y" marks the document as secure; "y" or any other value leaves
			// bSecureDoc unchanged.
			if("Y".equals(docProp.xmlResponse.getVal("ISSecureFlag"))){
				docProp.bSecureDoc = true;
				
			}
			
			EWNGLogger.debug("Image  "+docProp.imageId + "  VOL  "+docProp.volIndex,docProp.imgCabinetName);

			docProp.userId = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("UserId"));
			docProp.pageNo = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("PageNo"));
			docProp.viewImage = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("ViewImage"));
			docProp.docType = docProp.xmlResponse.getVal("DocumentType");
			docProp.strContentType = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("Content"));
			docProp.option_Download=CustomEncoder.TO_SANITIZE_STRING(request.getParameter("optionSelected"));
			if(docProp.option_Download==null)  docProp.option_Download="";
                           
						  
			docProp.startPageNo = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("StartPageNo"));
			docProp.endPageNo = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("EndPageNo"));
			
			// With no StartPageNo the range starts at "1". An empty PageNo leaves endPageNo as
			// read, while any other PageNo, null included, is copied into it. Example: PageNo "3"
			// gives pages 1 to 3.
			if((docProp.startPageNo==null) || ("".equals(docProp.startPageNo))){
				if("".equals(docProp.pageNo))
					docProp.startPageNo = "1";
				else{
					docProp.startPageNo="1";
					docProp.endPageNo = docProp.pageNo;
				}
			}
			
			String	metadata = "";
			String	codecValue = "";

			// for audio/video documents, read the codec from the media metadata
			if(docProp.docType.equals("U") || docProp.docType.equals("V")) {
				// MediaMetaData is itself an XML document. The loop walks its Field entries and
				// stops at the first one whose DisplayName, upper-cased, equals "CODEC". skip()
				// moves to the next entry otherwise, and codecValue stays "" when no such field
				// exists.
				metadata = docProp.xmlResponse.getVal("MediaMetaData");
				DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(metadata);
				DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields","Field");
				String	metaDataFieldName = "";
				String	metaDataFieldValue = "";
				metaDataFieldsList.reInitialize();		
				while(metaDataFieldsList.hasMoreElements()) {
					metaDataFieldName = metaDataFieldsList.getVal("DisplayName");
					metaDataFieldValue = metaDataFieldsList.getVal("Value");
					if(metaDataFieldValue == null)
						metaDataFieldValue = "";
					if(metaDataFieldName.toUpperCase().equals("CODEC")) {
						codecValue = metaDataFieldValue;
						break;
					}
					metaDataFieldsList.skip();
				}
			}
					
			// A true result forces the Download option, which findContentType and
			// findContentDisposition compare case-insensitively.
			if(overrideOption(docProp.docType,docProp.docExt,codecValue)) {
				docProp.option="Download";
			}
			}catch(Exception ex)
			{
				// Every exception, including the EWException thrown for a bad status, is rewrapped
				// with only its message, so the caller sees one exception type.
				ex.printStackTrace();
				throw new EWException(ex.getMessage());
			}
			
		return docProp;
	}//initializeDocProperty method close
	
	/**
	 * Returns true only for video type "V" (any case) whose extension and codec do not match the
	 * kept list. mp4, 3gp, mov, m4v and 3g2 are kept when the codec is AVC1, and FLV is always
	 * kept. Example: V with "avi" gives true, V with "mp4" and codec "HEVC" gives true, V with
	 * "mp4" and "avc1" gives false, and any other type gives false.
	 */
	public boolean overrideOption(String strDocType,String strDocExt,String codecValue) {
		boolean boolOverrideOption = false;
		if(strDocType.equalsIgnoreCase("V")){
				if((strDocExt.equalsIgnoreCase("mp4") && ((codecValue.equalsIgnoreCase("AVC1"))) )||
                                                  (strDocExt.equalsIgnoreCase("3gp") && ((codecValue.equalsIgnoreCase("AVC1")))) ||
                                                   (strDocExt.equalsIgnoreCase("mov") && ((codecValue.equalsIgnoreCase("AVC1")))) ||
                                                   (strDocExt.equalsIgnoreCase("m4v") && ((codecValue.equalsIgnoreCase("AVC1")))) ||
                                                   (strDocExt.equalsIgnoreCase("3g2") && ((codecValue.equalsIgnoreCase("AVC1")))) ||
                                                    strDocExt.equalsIgnoreCase("FLV")  ){
						boolOverrideOption = false;
					}
					else{
						boolOverrideOption = true;
					}
				}
			return boolOverrideOption;
		}
	
	/**
	 * Headers are set before any body bytes are written. Every outcome, error ones included, ends
	 * in the finally block, which picks the bytes to send, writes them and closes the output
	 * stream.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		DocumentProp docProp = null;
		
		String browserInfo = request.getHeader("User-Agent");
		
		String strContType = EWUtility.getMimeType("txt") + ";charset=UTF-8";		
		String strContentDispos = "";
		ServletOutputStream oStream = null;	
		
		HttpSession session = request.getSession(false); 
			
		ByteArrayOutputStream	boutStream = null;
		RandomInputStream ris = null;		
		byte[] jpgBuffer = null;
		EWSessionBean sessionBean = null;
		boolean	isErrorInFetchingDoc = false;	// flag used to represent success or error occured in fetching document, so that we can use with if cond. in finally block.
		String opalViewerEnabled="";
		String serverSupportMultiPage= "";
		if(session != null)
		{
			sessionBean = (EWSessionBean)session.getAttribute("sessionBean");						
		}
		
		try {
			// Without a session the defaults "N" and "true" apply. If getIniValue throws, both
			// keep "", which counts as not "true" in the branch test below and as not "false" in
			// the inner test.
			if(sessionBean != null){
				opalViewerEnabled = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"EnableDisableOpAllFlag", "N");
				serverSupportMultiPage = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"ServerSupportMultiPage", "true");
			}else{
				opalViewerEnabled = "N";
				serverSupportMultiPage = "true";}
		} catch (EWException e1) {
			EWNGLogger.debug("",e1,"");
		}
		
		// The response stream is taken once, up front. The init-failure path below writes to it
		// and returns before any other header is set.
		oStream = response.getOutputStream();
		try
		{
			docProp = initializeDocProperty(request, response);
		}
		catch(EWException e)
		{
			e.printStackTrace();
			// The document type comes from the request's docType parameter and defaults to "I", so
			// the error text gets the image marker prefix unless the caller says otherwise.
			String docType = request.getParameter("docType");
			if(docType == null)
			{docType = "I";}
			response.setContentType(strContType);
			oStream.write(getErrorMessage(String.valueOf(e.getMessage()), docType).toByteArray());
			oStream.close();
			return;
		}
		String ext = docProp.docExt.toLowerCase(); 
		String type = docProp.docType;
		
		EWNGLogger.debug("initialized services ... ",docProp.imgCabinetName);
		try
		{
			// used following condtion to check whether it is a TIF doc or normal doc (eg doc/pdf etc.)
			if( !(ext.equals("tif") || ext.equals("tiff") || (ext.equals("pdf") && type.equalsIgnoreCase("I") && "true".equalsIgnoreCase(serverSupportMultiPage))))
			{
				strContType = findContentType(docProp, browserInfo);
				EWNGLogger.debug("strContType find as "+strContType,docProp.imgCabinetName);
				strContentDispos = findContentDisposition(docProp, browserInfo);
				EWNGLogger.debug("strContentDispos find as "+strContentDispos,docProp.imgCabinetName);
				response.setContentType(strContType);
				EWNGLogger.debug("response.setContentType   "+strContType,docProp.imgCabinetName);				
				response.setHeader("Content-Disposition", strContentDispos);				
				EWNGLogger.debug("response.setHeader   "+strContentDispos,docProp.imgCabinetName);
				// The document is streamed directly unless its extension is jpg, jpeg, bmp or png,
				// or it is gif with EnableDisableOpAllFlag "Y", or ServerSupportMultiPage is
				// exactly "false". Those cases are buffered instead.
				if(!docProp.docExt.equalsIgnoreCase("jpg") && !docProp.docExt.equalsIgnoreCase("jpeg")
						&& !docProp.docExt.equalsIgnoreCase("bmp")
						&& !docProp.docExt.equalsIgnoreCase("png")
						&& (!docProp.docExt.equalsIgnoreCase("gif") || !"Y".equals(opalViewerEnabled))
						&& !"false".equals(serverSupportMultiPage))
				{
					// getNonImageDocument writes the whole document straight into the response and
					// returns that same stream. jpgBuffer therefore stays null and the finally
					// block writes nothing more.
					OutputStream tempStream = getNonImageDocument(docProp, response);
					EWNGLogger.debug("after getNonImageDocument ",docProp.imgCabinetName);
					if(tempStream instanceof ByteArrayOutputStream)
					{
						boutStream = (ByteArrayOutputStream)tempStream;
					}
					else if(tempStream instanceof ServletOutputStream)
					{
						oStream = (ServletOutputStream)tempStream;
					}
				}
				else
				{
					// The whole document is held in memory here; in the finally block it is
					// scaled, recompressed and converted to PDF before being sent.
					boutStream = getJpgImageDocument(docProp);
					jpgBuffer = boutStream.toByteArray();
				}
			}
			else
			{
				EWNGLogger.debug("before getImageDocument "+docProp.docName,docProp.imgCabinetName);
				strContType = findContentType(docProp, browserInfo);
				EWNGLogger.debug("strContType find as "+strContType,docProp.imgCabinetName);
				strContentDispos = findContentDisposition(docProp, browserInfo);
				EWNGLogger.debug("strContentDispos find as "+strContentDispos,docProp.imgCabinetName);
				response.setContentType(strContType);
				EWNGLogger.debug("response.setContentType   "+strContType,docProp.imgCabinetName);				
				response.setHeader("Content-Disposition", strContentDispos);				
				EWNGLogger.debug("response.setHeader   "+strContentDispos,docProp.imgCabinetName);
				// Only the page named by PageNo is fetched. An empty buffer, which a missing or
				// non-numeric PageNo also produces, is handled as a fetch failure and replaced by
				// the file-location message.
				boutStream = getImageDocument(docProp);					
				if(boutStream.size()<=0){
					isErrorInFetchingDoc = true;// open file cab when get document tif/tiff doc
					boutStream = getPnfileLocation(docProp);// open file cab when get document tif/tiff doc
				}
				EWNGLogger.debug("after getImageDocument "+docProp.docName,docProp.imgCabinetName);
				jpgBuffer = boutStream.toByteArray(); 
			}
		}catch ( JPISException e )
		{
			// Both catch blocks switch the headers to inline text named FileLocation.htm. Here, a
			// message saying the file or directory path was not found gets the location text from
			// getPnfileLocation, and any other message is sent as it is.
			isErrorInFetchingDoc = true;// open file cab is path is wrong
			strContType = EWUtility.getMimeType("txt") + ";charset=UTF-8";		
			strContentDispos = "inline;filename=\"" + EWUtility.encode("FileLocation.htm") + "\"";
			EWNGLogger.debug("strContentDispos find as "+strContentDispos,docProp.imgCabinetName);
			
			response.setContentType(strContType);  
			EWNGLogger.debug("response.setContentType   "+strContType,docProp.imgCabinetName);
			response.setHeader("Content-Disposition", strContentDispos);
			EWNGLogger.debug("response.setHeader   "+strContentDispos,docProp.imgCabinetName); 
			EWNGLogger.debug("in  JPISException "+e.getMessage(),docProp.imgCabinetName);
			
			if((e.m_strMsg.indexOf("File was not found")>=0)||(e.m_strMsg.indexOf("Directory path was not found.")>=0)){
				boutStream = getPnfileLocation(docProp);
			}else
			{
				boutStream = getErrorMessage(e.getMessage(),docProp.docType);
			}
		}
		catch ( Exception ex )
		{	
			isErrorInFetchingDoc = true;// open file cab is path is wrong
			EWNGLogger.debug("in  Exception "+ex.getMessage(),docProp.imgCabinetName);
			strContType = EWUtility.getMimeType("txt") + ";charset=UTF-8";		
			strContentDispos = "inline;filename=\"" + EWUtility.encode("FileLocation.htm") + "\"";
			EWNGLogger.debug("strContentDispos find as "+strContentDispos,docProp.imgCabinetName);
			response.setContentType(strContType);  
			EWNGLogger.debug("response.setContentType   "+strContType,docProp.imgCabinetName);
			response.setHeader("Content-Disposition", strContentDispos); 
			EWNGLogger.debug("response.setHeader   "+strContentDispos,docProp.imgCabinetName);
			// Unlike the JPISException path, the marker prefix here follows the request's docType
			// parameter rather than docProp.docType.
			String docType = request.getParameter("docType");
			 if(docType == null)
			 {docType = "I";}
			 boutStream = getErrorMessage(ex.getMessage(),docType);			
		}// end of catch block.	
		 finally {
			 // Status 200 is set on every path, because error messages are sent as the response
			 // body and not as HTTP errors.
			 response.setStatus(HttpServletResponse.SC_OK); 
			 response.setDateHeader("Date", System.currentTimeMillis());
			 
			 byte[] finalBytes = null;
			 finalBytes = jpgBuffer;
			 try {		
				 
			 		try {
			 			// Choice of body: on an error the message buffer is sent. An image-type
			 			// PDF goes through page-by-page compression. Any other buffered document
			 			// is compressed and converted to PDF. When the document was streamed,
			 			// finalBytes is null and nothing is written.
			 			if(isErrorInFetchingDoc)
					 {
							finalBytes = boutStream.toByteArray();
						}
				       else if(ext.equals("pdf") && type.equalsIgnoreCase("I"))
					{
						finalBytes = getCompressedBytesPdf(finalBytes, docProp, sessionBean);
					}
				    else if(finalBytes != null){
			 			finalBytes = getCompressedBytes(finalBytes, docProp, sessionBean);
			 			// Example: docName "scan.tif" with docExt "tif" becomes "scan.pdf", and
			 			// the content type and disposition are then set again from the new name
			 			// and extension.
			 			finalBytes = convertToPDF(finalBytes);
			 			// the image is sent as the PDF it became, under the document's name
			 			docProp.docName = docProp.docName.substring(0, docProp.docName.length() - docProp.docExt.length()) + "pdf";
			 			docProp.docExt = "pdf";
			 			response.setContentType(findContentType(docProp, browserInfo));
			 			response.setHeader("Content-Disposition", findContentDisposition(docProp, browserInfo));
				    }
			 		} catch (Exception e1) {
						// If convertToPDF throws after compression succeeded, finalBytes still
						// holds the compressed image and the name and headers stay as they were,
						// so that image is what gets written.
						e1.printStackTrace();
				}
			 		if(boutStream != null)
			 			boutStream.close();
			 		if(finalBytes != null)
					oStream.write(finalBytes);					
				} catch (IOException ioex) {
					EWNGLogger.debug("EXCEPTION MSG  "+ioex.getMessage(),"");
					ioex.printStackTrace();
				
				}
				if(ris !=null)
				{
					ris.close();
				}			
				oStream.close();			 	
				EWNGLogger.debug("streams closed","");
			} //end of finally         
	}

	/**
	 * Parses siteId and volIndex as shorts and imageId and pageNo as ints, then asks the image
	 * server for that single page in docExt format. A NumberFormatException is printed and an
	 * empty buffer is returned, while a JPISException propagates to service's catch.
	 */
	private ByteArrayOutputStream getImageDocument(DocumentProp docProp) throws JPISException
	{
		ByteArrayOutputStream boutStream = null;
		FileOutputStream fos = null;
		JPDBString siteName = new JPDBString();
		try {
			boutStream = new ByteArrayOutputStream();					
			CPISDocumentTxn.GetPage_MT(null,docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, Short.valueOf(docProp.siteId).shortValue(), Short.valueOf(docProp.volIndex).shortValue(), Integer.valueOf(docProp.imageId).intValue(),null, Integer.valueOf(docProp.pageNo).intValue(), docProp.docExt, boutStream );
			EWNGLogger.debug("after CPISDocumentTxn.GetPage_MT view "+docProp.docName,docProp.imgCabinetName);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		EWNGLogger.debug("image size is " + boutStream.size(),"");
		  return boutStream;	
	}

	/**
	 * Outside Download mode the type comes from the extension's MIME type. In Download mode it
	 * stays octet-stream, except that user agents containing "MSIE 5.0" get the extension's type
	 * and "MSIE 5.5" gets Application/unknown. Every value ends in ";charset=UTF-8".
	 */
	private String findContentType(DocumentProp docProp, String browserInfo) throws UnsupportedEncodingException
	{		
	   	String fullContenttype = "Application/octet-stream;charset=UTF-8";
		if (!"download".equalsIgnoreCase(docProp.option))
		{
			fullContenttype = EWUtility.getMimeType(docProp.docExt)+";charset=UTF-8";
		}
	   else
	   {
		  if(browserInfo.indexOf("MSIE 5.0") !=-1)
		  {
		      fullContenttype = EWUtility.getMimeType(docProp.docExt)+";charset=UTF-8";
		  }else if(browserInfo.indexOf("MSIE 5.5") !=-1)
		         {
		      fullContenttype = "Application/unknown;charset=UTF-8";
		         } 
	   }
	   return fullContenttype;
	}
	/**
	 * Outside Download mode, txt, pdf, htm and html are shown inline and other extensions are sent
	 * as attachments. Download mode always sends an attachment and first undoes the HTML escapes
	 * in the name. Firefox gets the filename*=UTF-8'' form, while other user agents get a quoted
	 * filename.
	 */
	private String findContentDisposition(DocumentProp docProp, String browserInfo) throws UnsupportedEncodingException
	{
		String fullContentDisposition = "attachment;filename=\"" + EWUtility.encode(docProp.docName) + "\"";
		if (!"download".equalsIgnoreCase(docProp.option))
		{
			 if(docProp.docExt.equalsIgnoreCase("txt") || docProp.docExt.equalsIgnoreCase("pdf") || docProp.docExt.equalsIgnoreCase("htm") || docProp.docExt.equalsIgnoreCase("html"))
			 {
				fullContentDisposition = "inline;filename=\"" + EWUtility.encode(docProp.docName) + "\"";
			 }
			 else
			 {
				if(browserInfo.indexOf("Firefox") !=-1)
				{
				      fullContentDisposition = "attachment; filename*=UTF-8''" + EWUtility.encode(docProp.docName);
				}else{
					fullContentDisposition = "attachment; filename=\""+ EWUtility.encode(docProp.docName) + "\"";
				}
			 } 
		}else{
			String docName1 = getDocNameforDownload(browserInfo, docProp.docName);				
			if (browserInfo.indexOf("Firefox") != -1) {
				fullContentDisposition = "attachment; filename*=UTF-8''" + docName1;
			} else {
				fullContentDisposition = "attachment; filename=\""+ docName1 + "\"";
			}
	}
		return fullContentDisposition;
	}
	private String getDocNameforDownload(String browserInfo, String docName)
			throws UnsupportedEncodingException {
		// Example: "a&lt;b&gt;&#40;1&#41;.pdf" becomes "a<b>(1).pdf" before EWUtility.encode is
		// applied.
		String docName1 = docName;

		// undo HTML escaping of the document name before encoding it
		docName1 = docName1.replaceAll("&lt;", "<");
		docName1 = docName1.replaceAll("&gt;", ">");
		docName1 = docName1.replaceAll("&#40;", "(");
		docName1 = docName1.replaceAll("&#41;", ")");
		
		docName1 = EWUtility.encode(docName1);
		return docName1;
	}
		// builds a message telling where the missing image file is expected
		private ByteArrayOutputStream getPnfileLocation(DocumentProp docProp) 
				
		{
			
			JPISIsIndex NewIsIndex = new JPISIsIndex();
			NewIsIndex.m_sVolumeId = Short.parseShort(docProp.volIndex);
			NewIsIndex.m_nDocIndex = Integer.parseInt(docProp.imageId);
			JPDBString VolBlockPath = new JPDBString();
			JPDBString DiskVolBlockPath = new JPDBString();
			JPDBString ImgFilename = new JPDBString();
			JPDBInteger DocSize = new JPDBInteger();
			JPDBInteger DocOffset = new JPDBInteger();
			 String pnFileMessage;
		     
			pnFileMessage = docProp.rsb.getString("PN_FILE_NOT_FOUND");
			try
			{
			EWNGLogger.debug(" before CPISReportTxn.GetDocForRemoteAccess_MT ", docProp.imgCabinetName);
			CPISReportTxn.GetDocForRemoteAccess_MT( null, docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, NewIsIndex, VolBlockPath,DiskVolBlockPath, ImgFilename, DocSize, DocOffset);
			EWNGLogger.debug(" after CPISReportTxn.GetDocForRemoteAccess_MT ",docProp.imgCabinetName);
		   
		    String pnFileName = ImgFilename.value;
		    String location = DiskVolBlockPath.value;
		    String chkMssg = pnFileName+" "+pnFileMessage+" "+location;
		    EWNGLogger.debug("chkMssg == "+chkMssg,docProp.imgCabinetName);
		    return getErrorMessage(chkMssg, docProp.docType);
			}catch(JPISException jp)
			{
				EWNGLogger.debug("Exception file fetching PNFILE PATCH "+jp.getMessage(),docProp.imgCabinetName);
				return getErrorMessage(pnFileMessage, docProp.docType);
			}
			catch(Exception ex)
			{
				EWNGLogger.debug("Exception  "+ex.getMessage(),docProp.imgCabinetName);
				return getErrorMessage(pnFileMessage, docProp.docType);
			}
		
		}
		/**
		 * The message is turned into bytes with the platform default charset. For doc type "I", in
		 * any case, two marker bytes come first: "Err" (3 bytes) becomes 5 bytes with the message
		 * at indexes 2 to 4. Other types get the bare message bytes.
		 */
		private ByteArrayOutputStream getErrorMessage(String message, String doctype)
		{
			byte[] chkMssgBytes = message.getBytes();
		    byte[] b2 = chkMssgBytes;
		    if ( "I".equalsIgnoreCase(doctype) )
		    {
		    	// image documents get the message prefixed with the "IV" marker
		    	byte b1[] = { (byte)0x49, (byte)0x56 };
				
		        b2 = new byte[b1.length + chkMssgBytes.length];
		        b2[0] = b1[0];
		        b2[1] = b1[1];
		        
		        for(int i=0; i<chkMssgBytes.length; i++)
		        	b2[i+2] = chkMssgBytes[i];		        	
		    }
		    ByteArrayOutputStream msgboutStream =  new ByteArrayOutputStream();
		    msgboutStream.write(b2, 0, b2.length);
		return msgboutStream;
	}
		 /**
		  * Fetches the whole stored document into memory. The new Short and new Integer
		  * conversions throw NumberFormatException on non-numeric ids, which reaches service's
		  * general catch.
		  */
		 private ByteArrayOutputStream getJpgImageDocument(DocumentProp docProp) throws NumberFormatException, JPISException, IOException
			{				
			JPDBString siteName = new JPDBString();
			ByteArrayOutputStream boutStream = null;				
			boutStream = new ByteArrayOutputStream();	
			CPISDocumentTxn.GetDocInFile_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, (new Short(docProp.siteId)).shortValue(), (new Short(docProp.volIndex)).shortValue(), (new Integer(docProp.imageId)).intValue(), null, boutStream,siteName );
				
				
			   return boutStream;	
			}		  
		/**
		 * Writes the whole stored document directly into the response's output stream and returns
		 * that stream, so nothing is buffered here.
		 */
		private OutputStream getNonImageDocument(DocumentProp docProp, ServletResponse resp) throws NumberFormatException, JPISException, IOException
		{				
			JPDBString siteName = new JPDBString();
				ServletOutputStream oStream = resp.getOutputStream();	
				EWNGLogger.debug("CPISDocumentTxn.GetDocInFile_MT "+docProp.docName,docProp.imgCabinetName);
				CPISDocumentTxn.GetDocInFile_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, (new Short(docProp.siteId)).shortValue(), (new Short(docProp.volIndex)).shortValue(), (new Integer(docProp.imageId)).intValue(), null, oStream,siteName );
				EWNGLogger.debug(" after CPISDocumentTxn.GetDocInFile_MT image id  "+docProp.imageId,docProp.imgCabinetName);
			return oStream;
		}				

		/**
		 * Canonicalizes both paths and accepts the name only if its canonical parent is the folder
		 * itself. Example: "temp12_7.tif" resolves to <folder>/temp12_7.tif, while "../x" or "a/b"
		 * throws an IOException.
		 */
		private String resolveInTempDir(File dir, String name) throws IOException
		{
			File base = dir.getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			if (!base.equals(target.getParentFile()))
				throw new IOException("Invalid file name: " + name);
			return target.getPath();
		}
	
		/**
		 * Copies the image bytes into a ByteArrayOutputStream for NGIP_PDFImplementation; a null
		 * result is raised as NGIMException(-7081). Closing a ByteArrayOutputStream has no effect,
		 * so toByteArray after the finally block still returns the PDF bytes.
		 */
		public byte[] convertToPDF(byte[] imageBytes)throws IOException, Exception{
			RandomInputStreamSource riss = null;
			ByteArrayOutputStream pdfStream = null;
			ByteArrayOutputStream tifStream = null;
			try{
					byte[] byteArray = imageBytes;
					tifStream = new ByteArrayOutputStream();
					tifStream.write(byteArray);

					NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();  
					
		        	pdfStream = pdfobj.convertImageToPDF(tifStream);
		
					if(pdfStream == null)
						throw new NGIMException(-7081);
			} finally {
				if(riss != null)
					riss.getStream().close();
				if(tifStream != null)
					tifStream.close();
				if(pdfStream != null)
					pdfStream.close();
	
			}
			return pdfStream.toByteArray();
		}

		/**
		 * Rebuilds a PDF page by page: each page image is extracted, compressed by
		 * getCompressedBytes, converted to a one-page PDF and merged into one file, which is then
		 * read back. Any exception is printed and the current finalBytes, possibly null, is
		 * returned; the temp files are deleted in the finally block.
		 */
		public byte[] getCompressedBytesPdf(byte[] docBytes, DocumentProp doc,EWSessionBean sessionBean){
			String tempDir = "",inputfile = "",Tempfile = "";;
			byte[] finalBytes = null;
			String Tempfile1 = "";
			RandomInputStreamSource riss = null;
			try{
				
				
			    // sessionBean must be non-null here; otherwise the exception is caught by the
			    // outer catch and null is returned.
			    String userDBId = "_" + sessionBean.getUserDbId();	
			    // temp files are kept in the configuration folder
				File parentDir = new File(EWContext.getIniConfigurationPath()+ File.separator + "TempCompression");
				try {
	 
					 // mkdir creates only the last folder. If it fails, the file writes below
					 // throw and the outer catch handles it.
					 if (!parentDir.exists() || !parentDir.isDirectory() ) {
					  parentDir.mkdir();
					 } 
				    } catch(SecurityException Se){
				    	System.err.println("Error while creating directory in Java:" + Se);
				    }
				tempDir = parentDir.getAbsolutePath();
			    
				// Temp names are keyed by image id and user DB id: imageId "1234", user "7" and
				// ext "pdf" give pdfTemp1234_7.pdf, pdfTemp21234_7.pdf and pdfTemp31234_7.pdf.
				// Only the input name goes through resolveInTempDir.
				inputfile = resolveInTempDir(parentDir, "pdfTemp" + doc.imageId + userDBId + "." + doc.docExt);
				Tempfile = tempDir + File.separator +"pdfTemp2" +  doc.imageId + userDBId + ".pdf";
				Tempfile1 = tempDir + File.separator +"pdfTemp3" +  doc.imageId + userDBId + ".pdf";
				
				
				File file1 = new File(new File(inputfile).getCanonicalPath());
				FileOutputStream fileout = null;
				fileout = new FileOutputStream(file1);
				fileout.write(docBytes);
				fileout.flush();
				fileout.close();
				
				riss = new RandomInputStreamSource(inputfile);
				 byte[] imageBytes = null;
				int pagecount = 0;
				int status = 0;
				ByteArrayOutputStream pdfStream = null;
				ByteArrayOutputStream tifStream = null;
				 status=PdfImageExtract.checkPDFSupport(riss.getStream());
					
					
					pagecount = PdfImageExtract.getNumberOfPages(riss.getStream());
					File file3 = new File(new File(Tempfile1).getCanonicalPath());
					pagecount = CustomEncoder.checkIntRange(pagecount);
					// The per-page loop runs only when checkPDFSupport returned 1 and
					// checkIntRange did not return -1000. Otherwise the whole document is passed
					// to convertToPDF unchanged.
					if(pagecount != -1000 && status == 1) {
					// compress every page and append it to the output PDF
					for(int i = 1;i<= pagecount;i++){
						tifStream = new ByteArrayOutputStream();
						// Page i is extracted over the file's full length. getCompressedBytes uses
						// its own "temp"-prefixed files, so they do not clash with the pdfTemp
						// files here.
						PdfImageExtract.RetrieveISPagePDF(inputfile, 0, riss.getStream().getTotalLength(), i, tifStream);
						imageBytes=tifStream.toByteArray();
						imageBytes= getCompressedBytes(imageBytes, doc, sessionBean);
					
						try{
								byte[] byteArray = imageBytes;
								tifStream = new ByteArrayOutputStream();
								tifStream.write(byteArray);

								NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();  
								
					        	pdfStream = pdfobj.convertImageToPDF(tifStream);
					
					
								if(pdfStream == null)
									throw new NGIMException(-7081);
					        	// Page 1 creates the merged file Tempfile1; every later page is
					        	// written to Tempfile and inserted into Tempfile1 at position i.
					        	// An exception on one page is printed and the loop goes on to the
					        	// next page.
					        	if(i==1)
					        	{
					        		fileout = new FileOutputStream(file3);
					                fileout.write(pdfStream.toByteArray());
					                fileout.flush();
					                fileout.close();
					        	}
					        	else{
									File file2 = new File(new File(Tempfile).getCanonicalPath());
									fileout = new FileOutputStream(file2);
									fileout.write(pdfStream.toByteArray());
									fileout.flush();
									fileout.close();
									NGIP_PDFImplementation.insertPage(Tempfile1, "", Tempfile, "",i);
									
					        	}
							
						}catch(Exception e) {
								e.printStackTrace();
						}
				        finally {
							// Tempfile is deleted after every page, so each later page is written
							// to a new file.
							File f3 = new File(Tempfile);
							if(f3.exists())
								f3.delete();
							if(tifStream != null)
								tifStream.close();
							if(pdfStream != null)
								pdfStream.close();
					    }
					}
					
					Path pdfPath = Paths.get(Tempfile1);
					finalBytes = Files.readAllBytes(pdfPath);
					// ISO-8859-1 maps every byte to one char and back, so the String conversion on
					// its own keeps all bytes of the PDF.
					String strfinalBytes = new String(finalBytes, StandardCharsets.ISO_8859_1);
					strfinalBytes =CustomEncoder.encode(strfinalBytes);
					strfinalBytes =CustomEncoder.decode(strfinalBytes);
					finalBytes = strfinalBytes.getBytes(StandardCharsets.ISO_8859_1);
		
					
				}else {
					finalBytes = docBytes;
					finalBytes = convertToPDF(finalBytes);
				}
					
				
			}catch(Exception e) {
				e.printStackTrace();	
			}
			finally{
				if(riss != null)
				{
					try {
						riss.getStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					riss = null;
				}
				// The input copy and the merged PDF are deleted on success and on failure alike.
				File f = new File(inputfile);
				if(f.exists())
					f.delete();
				File f1 = new File(Tempfile1);
				if(f1.exists())
					f1.delete();
			}
			return finalBytes;
		}
		/**
		 * Writes the bytes to a temp file, detects the format and re-encodes the image with its
		 * longer side capped at 2500 pixels, then reads the result back. Format code 1 is
		 * processed page by page, while codes 3 and 8 use only the first image. For any other code
		 * no output file is written, the read-back fails inside its own try, and the original
		 * bytes are returned.
		 */
		public byte[] getCompressedBytes(byte[] docBytes, DocumentProp doc,EWSessionBean sessionBean) {
			String tempDir = "",inputfile = "",outputfile = "",Tempfile = "";;
			String Tempfile1 = "";
			RandomInputStreamSource riss = null;
			try {
				
		        
			    String userDBId = "_" + sessionBean.getUserDbId();	
				
			    // temp files are kept in the configuration folder
				File parentDir = new File(EWContext.getIniConfigurationPath()+ File.separator + "TempCompression");
				try {
	 
					 if (!parentDir.exists() || !parentDir.isDirectory() ) {
					  parentDir.mkdir();
					 } 
				    } catch(SecurityException Se){
				    	System.err.println("Error while creating directory in Java:" + Se);
				    }
				tempDir = parentDir.getAbsolutePath();
			    
			    
				// Temp names follow the pattern temp<imageId>_<userDbId>, with the document's
				// extension for the input and .tiff for the output and the two scratch files.
				inputfile = resolveInTempDir(parentDir, "temp" + doc.imageId + userDBId + "." + doc.docExt);
				outputfile = tempDir + File.separator +"temp1" + doc.imageId + userDBId + ".tiff";
				Tempfile = tempDir + File.separator +"temp2" +  doc.imageId + userDBId + ".tiff";
				Tempfile1 = tempDir + File.separator +"temp3" +  doc.imageId + userDBId + ".tiff";
				
				File file1 = new File(new File(inputfile).getCanonicalPath());
				FileOutputStream fileout = null;
				fileout = new FileOutputStream(file1);
				fileout.write(docBytes);
				fileout.flush();
				fileout.close();
				
				riss = new RandomInputStreamSource(inputfile);
				
				int pagecount = 0;
				int fileFormate = NIPLJ.getFileFormat(riss.getStream());
				if(fileFormate == 1 ) {
					pagecount = Tif6.getPageCount(riss.getStream());
				
					DecodeParam decode = null;
					Image img = null;
					NG_BufferedImageOperations ngbuff = null;
					NG_BufferedImageOperations ngbuffout = null;
					byte[] jpeg = null;
					RandomInputStreamSource riss2 = null;
					
					pagecount = CustomEncoder.checkIntRange(pagecount);
					if(pagecount != -1000) {
					for(int i = 1;i<= pagecount;i++) {
						// JPEG compressed TIF pages are decoded from their embedded JPEG data
						jpeg = Tif6.isTifJpegCompressed(riss.getStream(), i);
						// Pages with embedded JPEG data are built with Toolkit. Other pages are
						// decoded by NIPLJ from a second source opened on the input file, which is
						// closed at the end of the iteration.
						if(jpeg == null)
						{
							decode = new DecodeParam(i,0);
							
							riss2 = new RandomInputStreamSource(inputfile);
							img = com.garlevel.niplj.NIPLJ.decodeToImage(riss2, decode);
						}
						else
						{
							img = Toolkit.getDefaultToolkit().createImage(jpeg);
						}
						ngbuff = new NG_BufferedImageOperations();
						ngbuffout = new NG_BufferedImageOperations();
						

						ngbuff.FillInImage(img, true);
						// scale the longer side down to at most MAXDIMENSION pixels
						double MAXDIMENSION = 2500;
						// Only shrinking happens, and the aspect ratio is kept. Example: a 3000
						// wide and 5000 high page becomes 1500 by 2500. A 4000 wide and 2000 high
						// page becomes 2500 by 1250. A 3000 by 3000 page fails the first test and
						// becomes 2500 by 2500.
						double height = ngbuff.ImageDimension.getHeight();
						double width = ngbuff.ImageDimension.getWidth();
						
						if( (height > width) && (height > MAXDIMENSION) )
						{
							width *= (MAXDIMENSION/height);
							height = MAXDIMENSION;
						}
						else if( (width > MAXDIMENSION) )
						{
							height *= (MAXDIMENSION/width);
							width = MAXDIMENSION;
						}
						
						// fx is taken from the height ratio and fy from the width ratio, both as
						// percentages. In the 3000 by 5000 example both are 50, and in the 4000 by
						// 2000 example both are 62.5.
						float fx = (float) height / (float) ngbuff.ImageDimension.getHeight() * 100f;
						float fy = (float) width / (float) ngbuff.ImageDimension.getWidth() * 100f;
						 
						
						ngbuffout = NIPLJ.ResizeXY( ngbuff,fx,fy );
						NG_SimpleImageProducer ng = new NG_SimpleImageProducer(ngbuffout);
						Image image = Toolkit.getDefaultToolkit().createImage(ng);

						EncodeParam enc = null;
						// Each page keeps its source compression code: codes 6 and 7 are encoded
						// with JpegEncodeParam, and any other code is passed to Tif6EncodeParam as
						// it stands.
						int compression = Tif6.getCompressionType(riss.getStream(),i);
						if((compression == 6)||(compression == 7))
							enc = new JpegEncodeParam();
						else
							enc = new Tif6EncodeParam(compression);
						
						// Page 1 creates the output file, passing through Tempfile and
						// concatenateTif for codes 6 and 7. Later pages are written to Tempfile,
						// converted through Tempfile1 for codes 6 and 7, and appended to the
						// output, and the scratch files are deleted after each append.
						if(i == 1)
						{
							if((compression == 6)||(compression == 7))
							{
								NIPLJ.encodeFromImage(image, Tempfile, enc);
								Tif6.concatenateTif(new String[]{Tempfile},outputfile);
							}
							else
							{
								NIPLJ.encodeFromImage(image, outputfile, enc);			
							}
						}
						else
						{
							NIPLJ.encodeFromImage(image, Tempfile, enc);
							if((compression == 6)||(compression == 7))
							{
								Tif6.concatenateTif(new String[]{Tempfile},Tempfile1);
								Tif6.appendTif6IntoTif6(Tempfile1, outputfile);
								(new File(Tempfile1)).delete();
							}
							else
								Tif6.appendTif6IntoTif6(Tempfile, outputfile);
							(new File(Tempfile)).delete();
						}
						img = null;
						ngbuff = null;
						ngbuffout = null;
					
						if(riss2 != null)
						{
							try {
								riss2.getStream().close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							riss2 = null;
						}

					}
					
					}
					
				}
				else if(fileFormate == 3 )
				{
					DecodeParam decode = null;
					Image img = null;
					NG_BufferedImageOperations ngbuff = null;
					NG_BufferedImageOperations ngbuffout = null;
					byte[] jpeg = null;
					RandomInputStreamSource riss2 = null;
					// Format code 3: only the first image is decoded and scaled, and it is always
					// encoded with JpegEncodeParam.
					jpeg = Tif6.isTifJpegCompressed(riss.getStream(), 1);
					if(jpeg == null)
					{
						decode = new DecodeParam(1,0);
						
						riss2 = new RandomInputStreamSource(inputfile);
						img = com.garlevel.niplj.NIPLJ.decodeToImage(riss2, decode);
					}
					else
					{
						img = Toolkit.getDefaultToolkit().createImage(jpeg);
					}
					ngbuff = new NG_BufferedImageOperations();
					ngbuffout = new NG_BufferedImageOperations();
					

					ngbuff.FillInImage(img, true);
					double MAXDIMENSION = 2500;
					double height = ngbuff.ImageDimension.getHeight();
					double width = ngbuff.ImageDimension.getWidth();
					
					if( (height > width) && (height > MAXDIMENSION) )
					{
						width *= (MAXDIMENSION/height);
						height = MAXDIMENSION;
					}
					else if( (width > MAXDIMENSION) )
					{
						height *= (MAXDIMENSION/width);
						width = MAXDIMENSION;
					}
					
					float fx = (float) height / (float) ngbuff.ImageDimension.getHeight() * 100f;
					float fy = (float) width / (float) ngbuff.ImageDimension.getWidth() * 100f;
					 
					
					ngbuffout = NIPLJ.ResizeXY( ngbuff,fx,fy );
					NG_SimpleImageProducer ng = new NG_SimpleImageProducer(ngbuffout);
					Image image = Toolkit.getDefaultToolkit().createImage(ng);

					EncodeParam enc =  new JpegEncodeParam();
					
					NIPLJ.encodeFromImage(image, outputfile, enc);			
					
					if(riss2 != null)
					{
						try {
							riss2.getStream().close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						riss2 = null;
					}
				
				}
				else if(fileFormate == 8)
				{
					DecodeParam decode = null;
					Image img = null;
					NG_BufferedImageOperations ngbuff = null;
					NG_BufferedImageOperations ngbuffout = null;
					RandomInputStreamSource riss2 = null;
					// Format code 8: the first image is decoded from a second source, scaled, and
					// encoded with Tif6EncodeParam(4).
					decode = new DecodeParam(1,0);
					riss2 = new RandomInputStreamSource(inputfile);
					img = com.garlevel.niplj.NIPLJ.decodeToImage(riss2, decode);
					ngbuff = new NG_BufferedImageOperations();
					ngbuffout = new NG_BufferedImageOperations();
					

					ngbuff.FillInImage(img, true);
					double MAXDIMENSION = 2500;
					double height = ngbuff.ImageDimension.getHeight();
					double width = ngbuff.ImageDimension.getWidth();
					
					if( (height > width) && (height > MAXDIMENSION) )
					{
						width *= (MAXDIMENSION/height);
						height = MAXDIMENSION;
					}
					else if( (width > MAXDIMENSION) )
					{
						height *= (MAXDIMENSION/width);
						width = MAXDIMENSION;
					}
					
					float fx = (float) height / (float) ngbuff.ImageDimension.getHeight() * 100f;
					float fy = (float) width / (float) ngbuff.ImageDimension.getWidth() * 100f;
					 
					
					ngbuffout = NIPLJ.ResizeXY( ngbuff,fx,fy );
					NG_SimpleImageProducer ng = new NG_SimpleImageProducer(ngbuffout);
					Image image = Toolkit.getDefaultToolkit().createImage(ng);

					EncodeParam enc =  null;
					enc = new Tif6EncodeParam(4);
					NIPLJ.encodeFromImage(image, outputfile, enc);			
					img = null;
					ngbuff = null;
					ngbuffout = null;
					if(riss2 != null)
					{
						try {
							riss2.getStream().close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						riss2 = null;
					}
				}
				FileInputStream fileInputStream = null;
				File file = null;
				try {
					
					// The output is read back into a new array sized by file.length() using a
					// single read call, and the output file is deleted in the finally block.
					file = new File(new File(outputfile).getCanonicalPath());
					
					fileInputStream = new FileInputStream(file);				 
		            docBytes = new byte[(int) file.length()];
		            fileInputStream.read(docBytes);		           
		            
		        } catch (Exception e) {
		        	e.printStackTrace();
		        } finally {
		        	if(fileInputStream != null){
		        		try {
							fileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
		        	}		            
		        	
		           if (file.exists()) 
		            	   file.delete();		            		           
		        }
				
			}catch(Exception e) {
				e.printStackTrace();	
			}finally {
				if(riss != null){
					try {
						riss.getStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					riss = null;
				}
				// The input copy is deleted whether or not the conversion succeeded.
				File f = new File(inputfile);
				if(f.exists())
					f.delete();
			}
			return docBytes;
		}

}//GetDocumentByteArray class close
