/*
 * Serves a stored document's bytes over HTTP. service() reads two per-cabinet settings, then
 * initializeDocProperty builds a per-request DocumentProperties from the session bean or request
 * parameters plus a document-property call through DMSCallBroker. From the extension, document
 * type, option and page range, service picks a fetch path: whole file through getJpgImageDocument
 * or getNonImageDocument, or page-level through getImageDocument. For types U and V, HTTP Range
 * requests get single or multipart partial responses; when EnableDisableOpAllFlag is Y, image
 * results are cut to a first-page PDF. Failures become a text body from getErrorMessage or
 * getPnfileLocation, and the finally block in service writes the collected bytes and closes the
 * output stream.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.CPISReportTxn;
import ISPack.ISPDFConvertorService;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.codec.pdf.PdfImageExtract;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class getdocstream extends HttpServlet {
	/**
	 * Starts at the JVM working directory; init appends the configured subfolder to it.
	 */
	String logFilePath=System.getProperty("user.dir");
	String debugLevel="0";
	/**
	 * Resolves the log directory from user.dir: with log-File-path set to "logs", logFilePath
	 * becomes user.dir, the platform separator, then "logs", and the directory tree is created if
	 * missing. debug-Level replaces the default "0" only when the init parameter is present.
	 */
	public void init() throws ServletException
	 {
		String logfile  = getInitParameter("log-File-path");
		if(logfile != null){
			logFilePath =  logFilePath +  File.separator +logfile;
		}
		File debugFile = new File(logFilePath);
		if (!debugFile.exists()) {
			debugFile.mkdirs();
		}
		String debugLvl = getInitParameter("debug-Level");
		if(debugLvl != null){
			debugLevel = debugLvl;	
		}
	}
	

	/**
	 * Fills per-request state in a fixed order: identity and server endpoint, permission flags,
	 * properties fetched from the server, page range, download rights, media codec, then the
	 * option override. Any exception raised inside is logged and rethrown as an EWException that
	 * carries only the message, so callers see a single exception type.
	 */
	public DocumentProperties initializeDocProperty(HttpServletRequest request,
			HttpServletResponse response) throws EWException, IOException {

		DocumentProperties docProp = new DocumentProperties();
		try {			
			// getSession(false) never creates a session. Without a session or bean, request
			// parameters and local defaults supply the cabinet, user and endpoint.
			HttpSession session = request.getSession(false);
			EWSessionBean sessionBean = null;
			if (session != null) {
				sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			}
			if (sessionBean == null) {
				docProp.strEncoding = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("Encoding"));
				// When there is no session, null is passed to the sanitizer for the user DB id.
				docProp.strUserDbId = CustomEncoder.TO_SANITIZE_STRING(session != null ? (String) session.getAttribute("userDbId") : null);
				docProp.imgCabinetName = CustomEncoder.TO_SANITIZE_STRING(request
						.getParameter("ImgCabinetName"));
				// Fallback endpoint used whenever no session bean exists: local host, port 3333.
				docProp.jtsIpAdd = "127.0.0.1";
				docProp.jtsPort = 3333;

				// The UTF-8 default applies only in this branch. The bean branch reads Encoding
				// from the odwebgen resource bundle instead.
				if (docProp.strEncoding == null)
					docProp.strEncoding = "UTF-8";
			} else {
				docProp.strUserDbId = sessionBean.getUserDbId();
				docProp.imgCabinetName = sessionBean.getImgSrvrCabName();
				docProp.jtsIpAdd = sessionBean.getImgSrvrIP();
				docProp.jtsPort = sessionBean.getImgSrvrPort();
				// rsb is assigned only here, in the bean branch. getPnfileLocation reads
				// PN_FILE_NOT_FOUND from it.
				docProp.rsb = EWUtility.getResourceBundle(session, "odwebgen");
				docProp.strEncoding = docProp.rsb.getString("Encoding");
				// Empty bean values fall back: an empty cabinet name is read from the
				// ImgCabinetName parameter, and an empty server IP becomes the local host.
				if ("".equalsIgnoreCase(docProp.imgCabinetName)) {
					docProp.imgCabinetName = CustomEncoder.TO_SANITIZE_STRING(request
							.getParameter("ImgCabinetName"));
				}
				if ("".equalsIgnoreCase(docProp.jtsIpAdd)) {
					docProp.jtsIpAdd = "127.0.0.1";
				}
			}
			if (sessionBean != null && sessionBean.getUserDbId().equals(docProp.strUserDbId) == false) {
				throw new EWException("Invalid Session");
			}
			
			
			docProp.docId = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("DocId"));
			docProp.versionNum = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("VersionNo"));
			// Each flag changes only when its parameter is present. Boolean.valueOf yields true
			// only for "true" in any case, so any other present value sets the flag to false.
			if(request.getParameter("bCopy")!=null)
				docProp.bCopy = Boolean.valueOf(request.getParameter("bCopy"));
			if(request.getParameter("bModify")!=null)
				docProp.bModify = Boolean.valueOf(request.getParameter("bModify"));
			if(request.getParameter("bPrinting")!=null)
				docProp.bPrinting = Boolean.valueOf(request.getParameter("bPrinting"));
			if(request.getParameter("bScreenReader")!=null)
				docProp.bScreenReader = Boolean.valueOf(request.getParameter("bScreenReader"));
			if(request.getParameter("bWindowUI")!=null)
				docProp.bWindowUI = Boolean.valueOf(request.getParameter("bWindowUI"));
			if(request.getParameter("bAllow")!=null)
				docProp.bAllow = Boolean.valueOf(request.getParameter("bAllow"));
			if(request.getParameter("bAssembly")!=null)
				docProp.bAssembly = Boolean.valueOf(request.getParameter("bAssembly"));

			EWNGLogger.debug("initializing services ... ", "");
			request.setCharacterEncoding(docProp.strEncoding);
			docProp.siteId = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("SiteId"));
			// SiteId defaults to "1". Every fetch later parses it with Short.valueOf, so a
			// non-numeric value fails there and ends in an error body.
			if (docProp.siteId == null)
				docProp.siteId = "1";

			docProp.option = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("Option"));
			if (docProp.option != null)
				docProp.option = docProp.option.trim();
			EWNGLogger.debug("goForFiledump", "");
			// Without a bean, strJ2EE stays "1". With a bean, the J2EE ini value decides,
			// defaulting to "1". Only "1" after trimming sets isJ2ee, which is passed to every
			// DMSCallBroker.execute call.
			String strJ2EE = "1";
			if (sessionBean != null)
				strJ2EE = EWSuperSessionBean.getIniValue("J2EE", "1");
			if ("1".equals(strJ2EE.trim()))
				docProp.isJ2ee = true;
			
			/*getDocumentProperty*/
			docProp.inputXml = docProp.ipXml.getGetDocumentPropertyXml(docProp.imgCabinetName, docProp.strUserDbId, null,
					docProp.docId, "N",docProp.versionNum);
			EWNGLogger.debug("inputXml  for docprop ...  "+docProp.inputXml,"");
			// The property request always travels as UTF-8, whatever strEncoding holds. The Status
			// check below turns any non-"0" status into an exception carrying the Error text.
			docProp.retXml = DMSCallBroker.execute(docProp.inputXml, docProp.jtsIpAdd, docProp.jtsPort, "UTF-8", 0,
					docProp.isJ2ee);
			EWNGLogger.debug("inputXml  for docprop ...  "+docProp.retXml, "");
			docProp.xmlResponse = new DMSXmlResponse(docProp.retXml);
			String status = docProp.xmlResponse.getVal("Status");
			
			// docExt is lowercased and appended to DocumentName. A missing parameter therefore
			// yields a name ending in ".null", because Java string concatenation renders null that
			// way.
			docProp.docExt = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("docExt"));
			if (docProp.docExt != null)
				docProp.docExt = docProp.docExt.toLowerCase();
			if (!"0".equalsIgnoreCase(status)) {
				throw new EWException(docProp.xmlResponse.getVal("Error"));
			}
			
			docProp.docName = docProp.xmlResponse.getVal("DocumentName");
			docProp.docName = docProp.docName + "."+ docProp.docExt;
			// ISIndex is split on '#': "1234#5" gives imageId "1234" and volIndex "5". A value
			// without '#' has no index 1, and the resulting exception is converted to an
			// EWException by the catch below.
			docProp.imageId = docProp.xmlResponse.getVal("ISIndex").trim().split("#")[0];
			docProp.volIndex = docProp.xmlResponse.getVal("ISIndex").trim().split("#")[1];
			// Only an exact "Y" marks the document secure, which makes service forward the request
			// to SecureGetDocStreamServlet.
			if("Y".equals(docProp.xmlResponse.getVal("ISSecureFlag"))){
				docProp.bSecureDoc = true;
			}
			EWNGLogger.debug("Image  " + docProp.imageId + "  VOL  " + docProp.volIndex, "");
			// AuthorInfo holds its own XML. Its Index value becomes userId, which the whole-file
			// fetches pass to GetDocInFile_MT.
			String userindexlist = docProp.xmlResponse.getVal("AuthorInfo");
			DMSXmlResponse userindexlisttXmlResp = new DMSXmlResponse(userindexlist);
			docProp.userId = userindexlisttXmlResp.getVal("Index");
			docProp.pageNo = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("PageNo"));
			docProp.viewImage =  CustomEncoder.TO_SANITIZE_STRING(request.getParameter("ViewImage"));
			
			docProp.docType=docProp.xmlResponse.getVal("DocumentType");

			docProp.strContentType = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("Content"));

			docProp.option_Download =  CustomEncoder.TO_SANITIZE_STRING(request.getParameter("optionSelected"));
			if (docProp.option_Download == null)
			{
				docProp.option_Download = "";
			}
				
			docProp.startPageNo =  CustomEncoder.TO_SANITIZE_STRING(request.getParameter("StartPageNo"));
			docProp.endPageNo =  CustomEncoder.TO_SANITIZE_STRING(request.getParameter("EndPageNo"));

			// With no StartPageNo, start becomes "1". A non-empty PageNo also sets the end: PageNo
			// "3" gives range 1..3. A null PageNo takes the else branch too, leaving endPageNo
			// null so that NoOfPages fills it below. An empty PageNo keeps the request's
			// EndPageNo.
			if ((docProp.startPageNo == null) || ("".equals(docProp.startPageNo))) {
				if("".equals(docProp.pageNo)){ 
					docProp.startPageNo = "1";
				}
				else{
					docProp.startPageNo = "1";
					docProp.endPageNo = docProp.pageNo;
				}
			}
			String loginUserRights = docProp.xmlResponse.getVal("LoginUserRights");
			
			// Download needs LoginUserRights of at least nine characters with '1' at both index 7
			// and index 8. For example, "000000011" passes, while "00000001" fails on length.
			if ("Download".equalsIgnoreCase(docProp.option)){
				if(loginUserRights ==null || loginUserRights.length()<=8
					|| loginUserRights.charAt(8)!= '1' || loginUserRights.charAt(7) !='1'){
					 throw new EWException("Insufficient rights to download"); 
				}
			}
			// A missing end page defaults to the document's NoOfPages, so a request without page
			// parameters spans page 1 through the last page.
			if ((docProp.endPageNo == null) || ("".equals(docProp.endPageNo)))
				docProp.endPageNo = docProp.xmlResponse.getVal("NoOfPages");
			String metadata = "";
			String metaDataFieldName = "";
			String metaDataFieldValue = "";
			String codecValue = "";
			
			// For types U and V, the Field entries of MediaMetaData are scanned for the first
			// DisplayName equal to CODEC in any case. Its Value, with null treated as empty,
			// becomes codecValue. The break leaves the loop before skip(), so skip() only advances
			// past entries that do not match.
			if (docProp.docType.equals("U") || docProp.docType.equals("V")) {
				metadata = docProp.xmlResponse.getVal("MediaMetaData");
				DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(metadata);
				DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");
				metaDataFieldsList.reInitialize();
				while (metaDataFieldsList.hasMoreElements()) {
					metaDataFieldName = metaDataFieldsList.getVal("DisplayName");
					metaDataFieldValue = metaDataFieldsList.getVal("Value");
					if (metaDataFieldValue == null)
						metaDataFieldValue = "";
					if (metaDataFieldName.toUpperCase().equals("CODEC")) {
						codecValue = metaDataFieldValue;
						break;
					}
					metaDataFieldsList.skip();
				}
	
			}
			
			// Only type V can be forced to Download here. That choice later changes the content
			// type, the disposition and the audit action.
			if (overrideOption(docProp.docType, docProp.docExt, codecValue)) {
				docProp.option = "Download";
			}
		} catch (Exception ex) {
			EWNGLogger.debug("", ex, "");
			throw new EWException(ex.getMessage());
		}
		return docProp;
	}
	
	/**
	 * Returns true only for type V whose extension is outside the playable set: mp4, 3gp, mov, m4v
	 * or 3g2 with codec AVC1, or flv with any codec. For example, ("V", "mp4", "H264") gives true,
	 * ("V", "flv", "") gives false, and any other type gives false.
	 */
	public boolean overrideOption(String strDocType, String strDocExt, String codecValue) {
		boolean boolOverrideOption = false;
		// if videofiles are with non flash extensions then override download
		// Option.
		if (strDocType.equalsIgnoreCase("V")) {
			if (((strDocExt.equalsIgnoreCase("mp4")) && (codecValue.equalsIgnoreCase("AVC1")))
					|| ((strDocExt.equalsIgnoreCase("3gp")) && (codecValue.equalsIgnoreCase("AVC1")))
					|| ((strDocExt.equalsIgnoreCase("mov")) && (codecValue.equalsIgnoreCase("AVC1")))
					|| ((strDocExt.equalsIgnoreCase("m4v")) && (codecValue.equalsIgnoreCase("AVC1")))
					|| ((strDocExt.equalsIgnoreCase("3g2")) && (codecValue.equalsIgnoreCase("AVC1")))
					|| (strDocExt.equalsIgnoreCase("FLV"))) {
				boolOverrideOption = false;
			} else {

				boolOverrideOption = true;
			}
		}
		return boolOverrideOption;
	}

	private ByteArrayOutputStream getErrorMessage(String message,String doctype) {
		byte[] chkMssgBytes = (message != null ? message : "").getBytes();
		byte[] b1 = {};
		byte[] b2 = chkMssgBytes;
		if("I".equalsIgnoreCase(doctype)){
			 b1 = new byte[]{ 0x49, 0x56 };
			 b2 = new byte[b1.length + chkMssgBytes.length];
			 b2[0] = b1[0];
			 b2[1] = b1[1];
			 
			for (int i = 0; i < chkMssgBytes.length; i++) {
			    b2[i + b1.length] = chkMssgBytes[i];
			}
		}
		ByteArrayOutputStream msgboutStream = new ByteArrayOutputStream();
		msgboutStream.write(b2, 0, b2.length);
		return msgboutStream;
	}

	/**
	 * Builds the PN_FILE_NOT_FOUND text from the resource bundle. Only when that text holds
	 * <location> or <pnfilename> does it ask the image server, through GetDocForRemoteAccess_MT,
	 * for the disk volume block path and image file name, and substitute them. Every outcome,
	 * failures included, returns a stream from getErrorMessage, so the caller always has a body to
	 * write.
	 */
	private ByteArrayOutputStream getPnfileLocation(DocumentProperties docProp) {
		JPISIsIndex NewIsIndex = new JPISIsIndex();
		// volIndex and imageId come from the ISIndex split. A parse failure here is caught by the
		// generic catch and returned as message text.
		NewIsIndex.m_sVolumeId = Short.parseShort(docProp.volIndex);
		NewIsIndex.m_nDocIndex = Integer.parseInt(docProp.imageId);
		JPDBString VolBlockPath = new JPDBString();
		JPDBString DiskVolBlockPath = new JPDBString();
		JPDBString ImgFilename = new JPDBString();
		JPDBInteger DocSize = new JPDBInteger();
		JPDBInteger DocOffset = new JPDBInteger();
		String pnFileMessage = docProp.rsb.getString("PN_FILE_NOT_FOUND");
		try {
			EWNGLogger.debug(" before CPISReportTxn.GetDocForRemoteAccess_MT ","");
			if (pnFileMessage.contains("<location>") || pnFileMessage.contains("<pnfilename>")) {
				CPISReportTxn.GetDocForRemoteAccess_MT(null, docProp.jtsIpAdd, (short) docProp.jtsPort, docProp.imgCabinetName,
						NewIsIndex, VolBlockPath, DiskVolBlockPath, ImgFilename, DocSize, DocOffset);
				EWNGLogger.debug(" after CPISReportTxn.GetDocForRemoteAccess_MT ","");
				pnFileMessage = pnFileMessage.replace("<pnfilename>", ImgFilename.value);
				pnFileMessage = pnFileMessage.replace("<location>", DiskVolBlockPath.value);
			}
			EWNGLogger.debug("pnFileMessage == " + pnFileMessage, docProp.imgCabinetName);
			return getErrorMessage(pnFileMessage,docProp.docType);

		} catch (JPISException jp) {
			EWNGLogger.debug("Exception file fetching PNFILE PATCH "+jp.getMessage(),"");
			return getErrorMessage(jp.getMessage(), docProp.docType);
		} catch (Exception ex) {
			EWNGLogger.debug("Exception  " + ex.getMessage(), docProp.imgCabinetName);
			return getErrorMessage(ex.getMessage(), docProp.docType);
		}
	}

	/**
	 * Audits only the print, docview and download options. Download always logs action 306. Print
	 * and docview log action 301 only for PageNo "1", so requests for other pages write no audit
	 * entry. The call overwrites docProp.inputXml and retXml, and its response is not inspected.
	 */
	public void generateAuditlog(DocumentProperties docProp) throws IOException {
		if ("print".equalsIgnoreCase(docProp.option) || "docview".equalsIgnoreCase(docProp.option)
				|| "download".equalsIgnoreCase(docProp.option)) {
			String actionId = "301";
			if ("1".equalsIgnoreCase(docProp.pageNo)||"download".equalsIgnoreCase(docProp.option)) {
				if ("download".equalsIgnoreCase(docProp.option))
					actionId = "306";
				docProp.inputXml = docProp.ipXml.getGenerateAuditTrailXml(docProp.imgCabinetName, docProp.strUserDbId, actionId, "D", docProp.docId,
						"D", "-1", "", docProp.docName);
				EWNGLogger.debug("XMLIN   generateAuditlog " + docProp.inputXml, docProp.imgCabinetName);
				docProp.retXml = DMSCallBroker.execute(docProp.inputXml, docProp.jtsIpAdd, docProp.jtsPort, "UTF-8", 0, docProp.isJ2ee);
				EWNGLogger.debug("XMLOUT   generateAuditlog " + docProp.retXml, docProp.imgCabinetName);
			}
		}
	}

	/**
	 * Reverses four entity escapes before EWUtility.encode. A name stored as "a&#40;1&#41;.pdf" is
	 * encoded from "a(1).pdf". The patterns contain no regex metacharacters, so replaceAll matches
	 * them literally.
	 */
	private String getDocNameforDownload(String browserInfo, String docName)throws UnsupportedEncodingException {
		String docName1 = docName;
		docName1 = docName1.replaceAll("&lt;", "<");
		docName1 = docName1.replaceAll("&gt;", ">");
		docName1 = docName1.replaceAll("&#40;", "(");
		docName1 = docName1.replaceAll("&#41;", ")");
		docName1 = EWUtility.encode(docName1);
		
		return docName1;
	}

	/**
	 * Has two paths. For tif/tiff, or pdf of type I, when the request is not a download or
	 * optionSelected is "1", the result is in memory: the whole file for a download or for pdf at
	 * PageNo "1", otherwise page PageNo. Any other case fetches pages start..end, or returns null
	 * when the end is missing, PageNo is "1", or start equals end with optionSelected other than
	 * "0". service casts the result to ByteArrayOutputStream.
	 */
	private OutputStream getImageDocument(DocumentProperties docProp) throws NumberFormatException, JPISException, IOException {
		ByteArrayOutputStream boutStream = null;
		FileOutputStream fos = null;
		try {

			JPDBString siteName = new JPDBString();
			if (("tiff".equalsIgnoreCase(docProp.docExt) || "tif".equalsIgnoreCase(docProp.docExt)
					|| (("pdf".equalsIgnoreCase(docProp.docExt)) && ("I".equalsIgnoreCase(docProp.docType))))
					&& (("1".equals(docProp.option_Download)) || !("Download").equalsIgnoreCase(docProp.option))) {
				
				boutStream = new ByteArrayOutputStream();
				if (("Download").equalsIgnoreCase(docProp.option)
						|| (("pdf".equalsIgnoreCase(docProp.docExt)) && ("1".equals(docProp.pageNo)))) {

					EWNGLogger.debug("before CPISDocumentTxn.GetDocInFile_MT option set full download "+ docProp.docName, docProp.imgCabinetName);
					CPISDocumentTxn.GetDocInFile_MT(null, docProp.jtsIpAdd, (short) docProp.jtsPort, docProp.imgCabinetName, Short.valueOf(docProp.siteId).shortValue(),
							Short.valueOf(docProp.volIndex).shortValue(), Integer.valueOf(docProp.imageId).intValue(), docProp.userId, boutStream, siteName);
					EWNGLogger.debug(" after CPISDocumentTxn.GetDocInFile_MT image id option set full download  "+ docProp.imageId,docProp.imgCabinetName);
				} else {
					EWNGLogger.debug("before CPISDocumentTxn.GetPage_MT view "+ docProp.docName, docProp.imgCabinetName);
					// The single-page variant of GetPage_MT takes the page number and the
					// extension, and writes one page into the buffer.
					CPISDocumentTxn.GetPage_MT(null, docProp.jtsIpAdd,(short) docProp.jtsPort, docProp.imgCabinetName,
							Short.valueOf(docProp.siteId).shortValue(),
							Short.valueOf(docProp.volIndex).shortValue(),
							Integer.valueOf(docProp.imageId).intValue(), null,
							Integer.valueOf(docProp.pageNo).intValue(),
							docProp.docExt,
							boutStream);
					EWNGLogger.debug("after CPISDocumentTxn.GetPage_MT view "+ docProp.docName, docProp.imgCabinetName);
				}
				EWNGLogger.debug("image size is " + boutStream.size(),docProp.imgCabinetName);
				return boutStream;
			}
			else{
				if ((docProp.endPageNo == null) || ("".equals(docProp.endPageNo))||("1".equals(docProp.pageNo)))
					return null;
				else{
					
					EWNGLogger.debug("before CPISDocumentTxn.GetPage_MT option set download with range set   "+ docProp.docName, docProp.imgCabinetName);
					if ((Integer.parseInt(docProp.startPageNo) == Integer.parseInt(docProp.endPageNo))&&(!"0".equals(docProp.option_Download)))
						return null;
					EWNGLogger.debug("frm page  " + docProp.startPageNo + " to " + docProp.endPageNo, docProp.imgCabinetName);
				
					EWNGLogger.debug("after CPISDocumentTxn.GetPage_MT option set download with range set   "+ docProp.docName,docProp.imgCabinetName);
					boutStream = new ByteArrayOutputStream();
					// The range variant passes start and end page numbers. Either value being
					// non-numeric throws NumberFormatException to the caller.
					CPISDocumentTxn.GetPage_MT(null, docProp.jtsIpAdd, (short) docProp.jtsPort, docProp.imgCabinetName,
							Short.valueOf(docProp.siteId).shortValue(),
							Short.valueOf(docProp.volIndex).shortValue(),
							Integer.valueOf(docProp.imageId).intValue(), null,
							Integer.valueOf(docProp.startPageNo).intValue(),
							Integer.valueOf(docProp.endPageNo).intValue(),
							boutStream);
					EWNGLogger.debug("size frm page range " + boutStream.size(),docProp.imgCabinetName);
					return boutStream;
				}
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Fetches the whole stored file into memory with GetDocInFile_MT, keyed by site, volume, image
	 * id and userId. Number-format errors from those strings propagate to service's generic catch.
	 */
	private ByteArrayOutputStream getJpgImageDocument(DocumentProperties docProp) throws NumberFormatException, JPISException, IOException {

		JPDBString siteName = new JPDBString();
		
		ByteArrayOutputStream boutStream = null;
	
			boutStream = new ByteArrayOutputStream();
			CPISDocumentTxn.GetDocInFile_MT(null,  docProp.jtsIpAdd,(short) docProp.jtsPort,
					docProp.imgCabinetName, new Short(docProp.siteId)
							.shortValue(), new Short(docProp.volIndex)
							.shortValue(), new Integer(docProp.imageId)
							.intValue(), docProp.userId, boutStream, siteName);

		
		return boutStream;
	}

	/**
	 * Returns either the response's own output stream, after writing to it directly, or an
	 * in-memory buffer. service tells the two apart with instanceof. A json document is turned
	 * into an HTML page when parsing succeeds; on any failure it continues like other documents.
	 */
	private OutputStream getNonImageDocument(DocumentProperties docProp, ServletResponse resp) throws NumberFormatException, JPISException, IOException {
		JPDBString siteName = new JPDBString();

		ByteArrayOutputStream boutStream = null;

		boutStream = new ByteArrayOutputStream();
		ServletOutputStream oStream = resp.getOutputStream();
		
		EWNGLogger.debug("CPISDocumentTxn.GetDocInFile_MT "+ docProp.docName,docProp.imgCabinetName);
		if(docProp.docExt.equalsIgnoreCase("json")){
			  ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				CPISDocumentTxn.GetDocInFile_MT(null,  docProp.jtsIpAdd,(short) docProp.jtsPort,
						docProp.imgCabinetName, new Short(docProp.siteId)
								.shortValue(), new Short(docProp.volIndex)
								.shortValue(), new Integer(docProp.imageId)
								.intValue(), docProp.userId, bStream, siteName);
				
				String msgcontent="",timeInSeconds="",senderName="",conversationKey="",postKey="",socialSite="";
				// The JSON bytes are decoded with the platform default charset.
				String jsonString=new String(bStream.toByteArray());
				// CRLF pairs are removed first, then lone LFs: "a\r\nb\nc" becomes "abc".
				jsonString=jsonString.replaceAll("\\r\\n", "");
				jsonString=jsonString.replaceAll("\\n", "");
				
				try {
					// The parser is loaded by name through reflection and must offer
					// socialMsgForJSON(String) returning a map. If the class is absent or the call
					// fails, the catch below logs the error and the generic fetch path runs.
					Class<HashMap<String, String>> requestCallClass = (Class<HashMap<String, String>>) Class.forName("com.garlevel.social.parser.SocialJSONParser");
					Object parseJSON = requestCallClass.newInstance();
					Class[] paramString = new Class[1];
					paramString[0] = String.class;
					Method method=null;
					method=requestCallClass.getDeclaredMethod("socialMsgForJSON", paramString);
					HashMap<String, String> msgJSONHash = (HashMap<String, String>) method.invoke(parseJSON, jsonString);
					msgcontent = msgJSONHash.get("content");
					socialSite = msgJSONHash.get("socialSite");

                    senderName = msgJSONHash.get("senderName");
                    postKey = msgJSONHash.get("postKey");
                    conversationKey = msgJSONHash.get("conversationKey");
                    timeInSeconds = msgJSONHash.get("timeInSeconds");

					String channelImgClass = socialSite;

					oStream.println("<html>");
					oStream.println("<head>");
					oStream.println("<link href=\"/omnisocial/static/css/ewgeneralsocial.css\" rel=\"stylesheet\" type=\"text/css\">");
					oStream.println("<script LANGUAGE=\"JavaScript\" SRC=\"/omnisocial/static/js/social.js\"></script>");
					oStream.println("<script type=\"text/javascript\" src=\"http://code.jquery.com/jquery-1.7.1.min.js\"></script>");

					oStream.println("</head>");
					oStream.println("<body bgcolor=\"white\">");
					oStream.println("<div id=\"header\" class=\"SocialMessageDiv\">");
					// Every map value goes through escapeHtml before it enters the markup. A
					// missing key prints as the text "null", because escapeHtml uses
					// String.valueOf.
					oStream.println("<span class=\""+escapeHtml(channelImgClass)+"\"></span>");
					oStream.println("<span class=\"user\"><table><tr><td><span class=\"userName\">" + escapeHtml(senderName)+ "</span></td><td></td></tr>");
					oStream.println("<tr><td><span class=\"timestamp\">"+ escapeHtml(timeInSeconds) + "</span></td></tr></table></span>");
					oStream.println("<span class=\"msgIndicator\">A</span></div>");

					oStream.println("<div id=\"Body\" class=\"MessageBodyRms\" onmousemove=\"\" onmouseout=\"\">");
					oStream.println("<span class=\"defaultRms\"></span><span class=\"contentrms\" >" + escapeHtml(msgcontent) + "</span></div><div id=\"conversationOptions\">");
					
					oStream.println("<span class=\"ConversationActionsRms\">");

					oStream.println("<div id=\"viewfullconvDocView\"> </div>");
					oStream.println("<div id=\"replyDiv\"></div>");
					oStream.println("</body>");
					oStream.println("</html>");
					
					return oStream;
				}catch(Exception ex){
					Logger.getLogger(getdocstream.class.getName()).log(Level.SEVERE, null, ex);
				}
			} 
		// when the JSON rendering fails, the document is served like any other
		if(!isExternalOpAllSupportedExt(docProp.imgCabinetName, docProp.docExt) && !docProp.docType.equals("U")
					&& !docProp.docType.equals("V")){ 
			// Streams straight to the response, so nothing is buffered and the Range and
			// conversion handling in service never applies to this path.
			CPISDocumentTxn.GetDocInFile_MT(null,  docProp.jtsIpAdd,(short) docProp.jtsPort,
							docProp.imgCabinetName, new Short(docProp.siteId)
									.shortValue(), new Short(docProp.volIndex)
									.shortValue(), new Integer(docProp.imageId)
									.intValue(), docProp.userId, oStream, siteName);
				EWNGLogger.debug(" after CPISDocumentTxn.GetDocInFile_MT image id  "+ docProp.imageId,docProp.imgCabinetName);
				return oStream;
		}else{
			// Buffered path for extensions listed in ExternalOpAllSupportedExt and for types U and
			// V. service needs these bytes in memory for PDF conversion or byte-range slicing.
			CPISDocumentTxn.GetDocInFile_MT(null,  docProp.jtsIpAdd,(short) docProp.jtsPort,
					docProp.imgCabinetName, new Short(docProp.siteId)
							.shortValue(), new Short(docProp.volIndex)
							.shortValue(), new Integer(docProp.imageId)
							.intValue(), docProp.userId, boutStream, siteName);
				EWNGLogger.debug(" after CPISDocumentTxn.GetDocInFile_MT image id  "+ docProp.imageId, docProp.imgCabinetName);
				return boutStream;
		}

	}

	/**
	 * A non-download gets the MIME type for the extension. A download gets octet-stream, except
	 * that two old user-agent version tokens select the MIME type or Application/unknown. Every
	 * result carries ;charset=UTF-8.
	 */
	private String findContentType(DocumentProperties docProp, String browserInfo) throws UnsupportedEncodingException {

		String fullContenttype = "Application/octet-stream;charset=UTF-8";

		if (!"download".equalsIgnoreCase(docProp.option)) {

			fullContenttype = EWUtility.getMimeType(docProp.docExt) + ";charset=UTF-8";

		} else {

			if (browserInfo.indexOf("MSIE 5.0") != -1) {

				fullContenttype = EWUtility.getMimeType(docProp.docExt) + ";charset=UTF-8";

			} else if (browserInfo.indexOf("MSIE 5.5") != -1) {

				fullContenttype = "Application/unknown;charset=UTF-8";

			}
		}
		return fullContenttype;

	}

	/**
	 * A non-download with an extension in the inline list gets inline. Any other case gets
	 * attachment: the extended filename*=UTF-8'' form when the User-Agent holds the token tested,
	 * and a quoted filename otherwise. Downloads pass the name through getDocNameforDownload
	 * first.
	 */
	private String findContentDisposition(DocumentProperties docProp, String browserInfo) throws UnsupportedEncodingException {

		String fullContentDisposition = "attachment;filename=\"" + EWUtility.encode(docProp.docName) + "\"";

		if (!"download".equalsIgnoreCase(docProp.option)) {

			if (docProp.docExt.equalsIgnoreCase("png") || docProp.docExt.equalsIgnoreCase("txt")
					|| docProp.docExt.equalsIgnoreCase("pdf") || docProp.docExt.equalsIgnoreCase("htm")
					|| docProp.docExt.equalsIgnoreCase("html") || docProp.docExt.equalsIgnoreCase("json")
					||docProp.docExt.equalsIgnoreCase("mht") || docProp.docExt.equalsIgnoreCase("mhtml")
					||docProp.docExt.equalsIgnoreCase("pptx") ||docProp.docExt.equalsIgnoreCase("ppt")
					||docProp.docExt.equalsIgnoreCase("xlsx") ||docProp.docExt.equalsIgnoreCase("xls")
					||docProp.docExt.equalsIgnoreCase("docx") ||docProp.docExt.equalsIgnoreCase("doc")) {

				fullContentDisposition = "inline;filename=\"" + EWUtility.encode(docProp.docName) + "\"";

			} else {

				if( browserInfo.indexOf("Firefox") != -1  )
					fullContentDisposition = "attachment; filename*=UTF-8''" + EWUtility.encode(docProp.docName);
				else
					fullContentDisposition = "attachment; filename=\"" + EWUtility.encode(docProp.docName) + "\"";
			}

		} else {

			String docName1 = getDocNameforDownload(browserInfo, docProp.docName);

			if (browserInfo.indexOf("Firefox") != -1){
				fullContentDisposition = "attachment; filename*=UTF-8''" +docName1;
			}else{
				fullContentDisposition = "attachment; filename=\""+docName1+"\"";
			}
		}
		return fullContentDisposition;

	}

	/*
	 * Streams the requested document to the client.
	 */
	
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		
		// Sets up the request and hands it to one fetch path. Each catch resets the response to
		// text with an inline FileLocation.htm disposition and loads an error body, and the
		// finally block writes whichever of jpgBuffer or boutStream is set.
		ServletOutputStream oStream = null;
		DocumentProperties docProp = new DocumentProperties();
		byte[] jpgBuffer = null;
		boolean tif = false;
		RandomInputStream ris = null;
		ByteArrayOutputStream boutStream = null;
		String browserInfo = request.getHeader("User-Agent");
		String strContType = EWUtility.getMimeType("txt")+";charset=UTF-8";
		String strContentDispos = "";
		HttpSession session = request.getSession(false);
		EWSessionBean sessionBean = null;
		if (session != null) {
			sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		}
		// Without a bean, the flags become "N" and "true". If the ini lookup throws, the exception
		// is only logged and both keep their initial values, which match neither "Y" nor "true".
		String opalViewerEnabled = "";
		String serverSupportMultiPage = "";
		
		try {
		if (sessionBean != null) {
			opalViewerEnabled = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "EnableDisableOpAllFlag", "N");
			serverSupportMultiPage = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ServerSupportMultiPage","true");
					} else {
			opalViewerEnabled = "N";
			serverSupportMultiPage = "true";
		}
		} catch (EWException e1) {
			EWNGLogger.debug("", e1, "");
		}

		try {
			
			// The output stream is obtained before initialization, so the error paths in finally
			// have somewhere to write.
			oStream = response.getOutputStream();
			docProp = initializeDocProperty(request, response);
			// Secure documents are forwarded and the method returns. The finally block still runs
			// afterwards and closes oStream.
			if(docProp.bSecureDoc){
				EWNGLogger.debug("Calling SecureGetDocStreamServlet services ... ", docProp.imgCabinetName);
				RequestDispatcher rd = request.getSession().getServletContext().getRequestDispatcher("/servlet/SecureGetDocStreamServlet?rid="+EWUtility.MakeUniqueNumber());
				rd.forward(request,response);
				return;
			}
			EWNGLogger.debug("initialized services ... ", docProp.imgCabinetName);
			// Java precedence groups this as (A && B && C) || D || E. A is "not tif/tiff and not a
			// type-I pdf, or Download"; B is start equal to end; C is optionSelected not "0"; D is
			// multipage support not "true"; E is an external extension. For example, a docx on
			// pages 1..1 takes the whole-file branch, while a tif viewed on pages 1..5 goes to
			// getImageDocument.
			if (((!("tiff".equalsIgnoreCase(docProp.docExt) || "tif".equalsIgnoreCase(docProp.docExt))
					&& (!("pdf".equalsIgnoreCase(docProp.docExt)) || !("I".equalsIgnoreCase(docProp.docType))))
					|| ("Download".equalsIgnoreCase(docProp.option)))
					&& (Integer.parseInt(docProp.startPageNo) == Integer.parseInt(docProp.endPageNo))
					&& (!"0".equals(docProp.option_Download)) || !"true".equalsIgnoreCase(serverSupportMultiPage)
					|| isExternalOpAllSupportedExt(docProp.imgCabinetName, docProp.docExt)) {
			
			strContType = findContentType(docProp, browserInfo);
			
			EWNGLogger.debug("strContType find as " + strContType, docProp.imgCabinetName);

			strContentDispos = findContentDisposition(docProp, browserInfo);
			
			EWNGLogger.debug("strContentDispos find as " + strContentDispos, docProp.imgCabinetName);

			response.setContentType(strContType);

			EWNGLogger.debug("response.setContentType   " + strContType, docProp.imgCabinetName);

			response.setHeader("Content-Disposition", strContentDispos);

			EWNGLogger.debug("response.setHeader   " + strContentDispos, docProp.imgCabinetName);

			// Image extensions with the opal flag Y, or multipage support "false", take the plain
			// buffered whole-file fetch. That applies only when the extension is not listed as
			// external. Everything else goes through getNonImageDocument.
			if ((((docProp.docExt.equalsIgnoreCase("jpg") || docProp.docExt.equalsIgnoreCase("jpeg")
					|| docProp.docExt.equalsIgnoreCase("bmp") || docProp.docExt.equalsIgnoreCase("png") || docProp.docExt
					.equalsIgnoreCase("gif")) && ("Y".equals(opalViewerEnabled)))
					|| ("false".equals(serverSupportMultiPage)))
					&& !isExternalOpAllSupportedExt(docProp.imgCabinetName, docProp.docExt)) {
					
					boutStream = getJpgImageDocument(docProp);
					
				} else {
					OutputStream tempStream = getNonImageDocument(docProp,response);
					EWNGLogger.debug("after getNonImageDocument ", docProp.imgCabinetName);

					if (tempStream instanceof ByteArrayOutputStream) {

						boutStream = (ByteArrayOutputStream) tempStream;
						// The bytes move into out and boutStream is nulled, so the finally block
						// does not write the whole file again after the ranges.
						if (docProp.docType.equals("U") || docProp.docType.equals("V")) {
							byte[] out = boutStream.toByteArray();
							boutStream = null;
							ServletOutputStream sos = oStream;
							long length = out.length;
							Range full = new Range(0, length - 1, length);
							List<Range> ranges = new ArrayList<Range>();
							String range = request.getHeader("Range");
							if (range != null) {
								if (!range.matches("^bytes=\\d*-\\d*(,\\d*-\\d*)*$")) {
									response.setHeader("Content-Range", "bytes */" + length);
									response.sendError(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
									return;
								}
								if (ranges.isEmpty()) {
									for (String part : range.substring(6).split(",")) {
										long start = sublong(part, 0, part.indexOf("-"));
										long end = sublong(part, part.indexOf("-") + 1, part.length());
										if (start == -1) {
											start = Math.max(0, length - end);
											end = length - 1;
										} else if (end == -1 || end > length - 1) {
											end = length - 1;
										}
										if (start > end) {
											response.setHeader("Content-Range", "bytes */" + length);
											response.sendError(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
											return;
										}
										ranges.add(new Range(start, end, length));
									}
								}
							}
							// No ranges sends the whole body with a Content-Length, and finally
							// supplies the 200. One range sends a 206 with, for example, "bytes
							// 500-999/1000" and Content-Length 500. Several ranges send a
							// multipart/byteranges body in which every part carries its own type
							// and range.
							if (ranges.isEmpty() || ranges.get(0) == full) {
								Range r = full;
								response.setHeader("Content-Length", String.valueOf(r.length));
								copy(out, sos, r.start, r.length);
							} else if (ranges.size() == 1) {
								Range r = ranges.get(0);
								response.setHeader("Content-Range", "bytes " + r.start + "-" + r.end + "/" + r.total);
								response.setHeader("Content-Length", String.valueOf(r.length));
								response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
								// flushBuffer commits the 206 status and headers, so the later
								// setStatus(SC_OK) in finally cannot replace them.
								response.flushBuffer();
								copy(out, sos, r.start, r.length);
							} else {
								response.setContentType("multipart/byteranges; boundary=MULTIPART_BYTERANGES");
								response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
								response.flushBuffer();
								for (Range r : ranges) {
									sos.println();
									sos.println("--MULTIPART_BYTERANGES");
									sos.println("Content-Type: " + strContType);
									sos.println("Content-Range: bytes " + r.start + "-" + r.end + "/" + r.total);
									sos.println();
									copy(out, sos, r.start, r.length);
								}
								sos.println();
								sos.println("--MULTIPART_BYTERANGES--");
							}
						} else if (!docProp.option.equalsIgnoreCase("Download")
								&& isExternalOpAllSupportedExt(docProp.imgCabinetName, docProp.docExt)) {
							// For non-download documents with an external extension, the class
							// named by CustomPDFConversionClass must implement
							// ISPDFConvertorService with a no-argument constructor. Any failure is
							// logged and the unconverted buffer is kept.
							String CustomPDFConversionClass = EWSuperSessionBean.getIniValue(docProp.imgCabinetName,
									"CustomPDFConversionClass", "");

							if (CustomPDFConversionClass != null && !("".equals(CustomPDFConversionClass))) {
								try {
									byte[] docByteArray = boutStream.toByteArray();
									@SuppressWarnings("rawtypes")
									Class customConversionClass = Class.forName(CustomPDFConversionClass);
									ISPDFConvertorService obj = (ISPDFConvertorService) customConversionClass
											.newInstance();
									boutStream = obj.convertToPDF(docByteArray, docProp.docExt);
								} catch (ClassNotFoundException cnfe) {
									EWNGLogger.debug("", cnfe, docProp.imgCabinetName);
								} catch (Exception ex) {
									EWNGLogger.debug("", ex, docProp.imgCabinetName);
								}
							}
						}
					} else if (tempStream instanceof ServletOutputStream) {
						// This is the response stream that getNonImageDocument has already written
						// to. The finally block closes it.
						oStream = (ServletOutputStream) tempStream;
					}
					}
			} else {
				EWNGLogger.debug("docExt is tif & option not download  " + docProp.docName, docProp.imgCabinetName);
				EWNGLogger.debug("before getImageDocument " + docProp.docName, docProp.imgCabinetName);
					// The headers are set before the fetch. A JPISException from the fetch
					// replaces them in the catch below.
					strContType = findContentType(docProp, browserInfo);
					EWNGLogger.debug("strContType find as " + strContType, docProp.imgCabinetName);
					strContentDispos = findContentDisposition(docProp, browserInfo);
					EWNGLogger.debug("strContentDispos find as " + strContentDispos, docProp.imgCabinetName);
					response.setContentType(strContType);
					EWNGLogger.debug("response.setContentType   " + strContType, docProp.imgCabinetName);
					response.setHeader("Content-Disposition", strContentDispos);
					EWNGLogger.debug("response.setHeader   " + strContentDispos, docProp.imgCabinetName);
				// The cast relies on getImageDocument producing either a ByteArrayOutputStream or
				// null.
				boutStream = (ByteArrayOutputStream) getImageDocument(docProp);
				EWNGLogger.debug("after getImageDocument " + docProp.docName, docProp.imgCabinetName);

				ris = new RandomInputStream(boutStream.toByteArray());

				if (ris != null) {
						// Type-I pdfs and downloads are passed through unchanged. Tif views call
						// isTifJpegCompressed for page 1, and a non-null result becomes jpgBuffer,
						// which finally prefers over boutStream.
						if ((("pdf".equalsIgnoreCase(docProp.docExt)) && ("I".equalsIgnoreCase(docProp.docType)))
							|| ("Download".equalsIgnoreCase(docProp.option))) {
						EWNGLogger.debug("NOT calling Tif6.isTifJpegCompressed", docProp.imgCabinetName);
						jpgBuffer = boutStream.toByteArray();
						
					} else {
						EWNGLogger.debug("calling  Tif6.isTifJpegCompressed", docProp.imgCabinetName);
							jpgBuffer = Tif6.isTifJpegCompressed(ris, Integer.parseInt("1"));
						
					}

				}
			}
			EWNGLogger.debug("before  generateAuditlog ", docProp.imgCabinetName);
			// The audit entry is written only after a fetch succeeds. Any exception above skips
			// it.
			generateAuditlog(docProp);
			EWNGLogger.debug("after  generateAuditlog ", docProp.imgCabinetName);
			
		} catch (JPISException e) {
			strContType =EWUtility.getMimeType("txt")+";charset=UTF-8";
			strContentDispos = "inline;filename=\""+ EWUtility.encode("FileLocation.htm") + "\"";
			EWNGLogger.debug("strContentDispos find as " + strContentDispos, docProp.imgCabinetName);
			response.setContentType(strContType);
			EWNGLogger.debug("response.setContentType   " + strContType, docProp.imgCabinetName);
			response.setHeader("Content-Disposition", strContentDispos);
			EWNGLogger.debug("response.setHeader   " + strContentDispos, docProp.imgCabinetName);
			EWNGLogger.debug("in  JPISException " + e.getMessage(), docProp.imgCabinetName);
			// getPnfileLocation is used only when one of the two phrases appears after position 0
			// of m_strMsg. Any other JPISException sends its own message.
			if (e.m_strMsg.indexOf("File was not found") >0 || e.m_strMsg.indexOf("Directory path was not found.") >0){ 
				boutStream = getPnfileLocation(docProp);
			}
			else{
				boutStream=getErrorMessage(e.getMessage(),docProp.docType);
			}

		} catch (Exception ex) {
			
			EWNGLogger.debug("in  Exception " + ex.getMessage(), docProp.imgCabinetName);
			
			strContType =EWUtility.getMimeType("txt")+";charset=UTF-8";
			strContentDispos = "inline;filename=\""+ EWUtility.encode("FileLocation.htm") + "\"";
			EWNGLogger.debug("strContentDispos find as " + strContentDispos, docProp.imgCabinetName);
			response.setContentType(strContType);
			EWNGLogger.debug("response.setContentType   " + strContType, docProp.imgCabinetName);
			response.setHeader("Content-Disposition", strContentDispos);
			EWNGLogger.debug("response.setHeader   " + strContentDispos, docProp.imgCabinetName);
			// docProp may still be the empty instance here. The docType parameter, defaulting to
			// I, decides whether the two-byte prefix goes in front of the message.
			String docType=request.getParameter("docType");
			if(docType == null){
				docType = "I";	
			}
			boutStream=getErrorMessage(ex.getMessage(),docType);
			
			
		} finally {

			try {
				
				// 200 is set on every exit, but it has no effect once sendError or flushBuffer has
				// committed the response.
				response.setStatus(HttpServletResponse.SC_OK);
				response.setDateHeader("Date", System.currentTimeMillis());
				
				// The opal branch needs the flag Y, an image extension or a type-I pdf, and an
				// option other than Download. It takes jpgBuffer when set, and otherwise the
				// buffer contents.
				byte[] finalBytes = null;	
				
				//opal viewer code 
				if ("Y".equals(opalViewerEnabled)  && docProp.docExt != null && ((docProp.docExt.equalsIgnoreCase("tiff") || docProp.docExt.equalsIgnoreCase("tif") || docProp.docExt.equalsIgnoreCase("jpg")
						|| docProp.docExt.equalsIgnoreCase("jpeg") || docProp.docExt.equalsIgnoreCase("gif")
						|| docProp.docExt.equalsIgnoreCase("png") || docProp.docExt.equalsIgnoreCase("bmp"))
						|| ((docProp.docExt.equalsIgnoreCase("pdf")) && (docProp.docType.equalsIgnoreCase("I"))))
						        && !docProp.option.equalsIgnoreCase("Download")) {

					if (jpgBuffer != null) {
						EWNGLogger.debug("jpgBuffer.length   " + jpgBuffer.length, docProp.imgCabinetName);
						finalBytes = jpgBuffer;
						
					} else if (boutStream != null) {
						EWNGLogger.debug("boutStream size   " + boutStream.size(), docProp.imgCabinetName);
						finalBytes = boutStream.toByteArray();
						boutStream.close();
					}
				
					// For Print, bytes with format code 9 under multipage support are cut to page
					// 1 with PdfCopy. That page is then run through RetrieveISPagePDF when
					// checkPDFSupport returns 1, or otherwise rendered at 96 dpi and re-encoded
					// with Tif6EncodeParam. A null result keeps the earlier bytes. Every other
					// option goes through changeToPDFForOpal.
					if(docProp.option.equalsIgnoreCase("Print")){
						if(finalBytes != null){
							int iFileFormat = NIPLJ.getFileFormat(new RandomInputStreamSource(finalBytes));
							if (iFileFormat == 9 && "true".equalsIgnoreCase(serverSupportMultiPage)) {
								PdfReader pdfReader = new PdfReader(finalBytes);
								Document TempDocument = null;
								PdfImportedPage page = null;


									byte[] data = null;
									int iPageNo = 1;
									
									ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
									try {
										int iNoOfPages = pdfReader.getNumberOfPages();
										// Only page 1 is copied. A document reporting zero pages
										// throws NGIMException, which the catch below absorbs,
										// leaving finalBytes unchanged.
										if (iPageNo > iNoOfPages) {
											throw new NGIMException(-6009);
										}

										TempDocument = new Document(
												pdfReader.getPageSizeWithRotation(iPageNo));
										PdfCopy TempWriter = new PdfCopy(TempDocument, outputStream);
										TempDocument.open();
										page = TempWriter.getImportedPage(pdfReader, iPageNo);
										TempWriter.addPage(page);
										TempDocument.close();
										pdfReader.close();
										data = outputStream.toByteArray();

										byte[] recievedata = null;
										RandomInputStream randomStrm = new RandomInputStream(data);
										ByteArrayOutputStream baos = null;
																				
										int checkPDFSupport = PdfImageExtract.checkPDFSupport(randomStrm);
										if (checkPDFSupport == 1) {
											try{
											recievedata = PdfImageExtract.RetrieveISPagePDF(randomStrm, 0, data.length, 1);
											}catch(StackOverflowError s)
											{
											EWNGLogger.debug(" ", s, docProp.imgCabinetName);
											}catch(Exception e1)
											{
											EWNGLogger.debug("", e1, docProp.imgCabinetName);
											}finally{
												if (randomStrm != null) {
													randomStrm.close();
													randomStrm = null;
												}
											}
										} else {
											ByteArrayOutputStream outputStream1 = new ByteArrayOutputStream();
											try {
												PdfImageExtract.RetrieveISPageVectorPDF(data, null, 1, 96,outputStream1);
												RandomInputStreamSource riss3 = new RandomInputStreamSource(outputStream1.toByteArray());
												int fileFormat = NIPLJ.getFileFormat(riss3);
												RandomOutputStreamSource outputSource = null;
												Image imgObj = null;
												// Format code 3 is decoded through the AWT Toolkit.
												// Any other code goes through NIPLJ.decodeToImage
												// with DecodeParam(1, 0).
												if (3 == fileFormat) {
													imgObj = Toolkit.getDefaultToolkit().createImage(
															riss3.getStream().getByteSource());
												} else {

													DecodeParam decode = new DecodeParam(1, 0);
													imgObj = NIPLJ.decodeToImage(riss3.getStream(), decode);
												}

												baos = new ByteArrayOutputStream();
												outputSource = new RandomOutputStreamSource(baos);
												Tif6EncodeParam eParam = new Tif6EncodeParam(5, 96, 96);
												NIPLJ.encodeFromImage(imgObj, outputSource, eParam);

												outputSource.getStream().close();
												recievedata = baos.toByteArray();
												riss3.getStream().close();
											} catch (Exception e1) {
												EWNGLogger.debug("", e1, docProp.imgCabinetName);
											} finally {
												if (baos != null) {
													baos.close();
													baos = null;
												}
												if (outputStream1 != null) {
													outputStream1.close();
													outputStream1 = null;
												}
											}

										}
										if (recievedata != null) {
											finalBytes = recievedata;
										}
									}

									catch (Exception e1) {
									
										if (pdfReader != null) {
											pdfReader.close();
										}
										if (TempDocument != null) {
											TempDocument.close();

										}
										if (page != null) {
											page = null;
										}
									
									}finally{
										if (outputStream != null) {
											outputStream.close();
											outputStream = null;
										}
									
									}
								}
							}
					}
					else{
						finalBytes = changeToPDFForOpal(finalBytes, serverSupportMultiPage);
					}
					// Converted bytes are always served as pdf: docExt is set to "pdf" so that
					// findContentType yields the pdf type.
					if (finalBytes != null) {
						boutStream.close();
						docProp.docExt = "pdf";
						strContType = findContentType(docProp, browserInfo);						
						EWNGLogger.debug("strContType find as " + strContType, docProp.imgCabinetName);
						response.setContentType(strContType);
						oStream.write(finalBytes);
				    }
					
					else if (boutStream != null) {
						boutStream.writeTo(oStream);
						boutStream.close();
				    	}	
					//opal viewer code
				} else if (jpgBuffer != null) {
					EWNGLogger.debug("jpgBuffer.length   " + jpgBuffer.length, docProp.imgCabinetName);
					oStream.write(jpgBuffer);
					
				} else if (boutStream != null) {
					EWNGLogger.debug("boutStream size   " + boutStream.size(), docProp.imgCabinetName);
					boutStream.writeTo(oStream);
					boutStream.close();
				}
				if (ris != null) {
					ris.close();
				}
				
				// The response stream is closed on every path. An IOException during writing or
				// closing is only logged.
				oStream.close();

				EWNGLogger.debug("streams closed", docProp.imgCabinetName);
			} catch (IOException ioex) {
				EWNGLogger.debug("EXCEPTION MSG  " + ioex.getMessage(), docProp.imgCabinetName);
				EWNGLogger.debug("", ioex, docProp.imgCabinetName);
				
			}

		}
	}

	/**
	 * Produces first-page PDF bytes from finalBytes. Format code 1 under multipage support writes
	 * page 1, either from isTifJpegCompressed or from retrieveTif6Page. Format code 9 under
	 * multipage support copies page 1 with PdfCopy. Whenever that format-9 branch is not taken,
	 * the raw input bytes are also appended. Output that is not format 9 then goes through
	 * convertImageToPDF. On an exception, data keeps its last assignment, which is null if the
	 * failure comes before the first one.
	 */
	private byte[] changeToPDFForOpal(byte[] finalBytes,String serverSupportMultiPage) throws IOException {

		RandomInputStreamSource riss = null;

		byte[] data = null;
		int iPageNo = 1;

		RandomOutputStream ros = new RandomOutputStream(new ByteArrayOutputStream());

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			if (finalBytes != null) {
				
				riss =  new RandomInputStreamSource(finalBytes);
				
			}
			int iFileFormat = NIPLJ.getFileFormat(riss);
			// iPageNo is fixed at 1, so only the first TIFF page is taken. A null
			// isTifJpegCompressed result falls back to retrieveTif6Page.
			if ("true".equalsIgnoreCase(serverSupportMultiPage) && iFileFormat == 1) {
				// Open input stream i.e. image
				data = Tif6.isTifJpegCompressed(riss.getStream(), iPageNo);
				if (data == null) {
					Tif6.retrieveTif6Page(riss.getStream(), iPageNo, ros);
					outputStream.write(ros.getByteSource());
				} else {
					outputStream.write(data);
				}
			}
			if (iFileFormat == 9 && "true".equalsIgnoreCase(serverSupportMultiPage)) {
				// Open input stream i.e. pdf
				PdfReader pdfReader=null;
				if(finalBytes != null)
					pdfReader = new PdfReader(finalBytes);
				Document TempDocument = null;
				PdfImportedPage page = null;
				// Errors inside the page copy are absorbed here: the reader and document are
				// closed and outputStream keeps whatever was written.
				try {
					int iNoOfPages = pdfReader.getNumberOfPages();
					if (iPageNo > iNoOfPages) {
						throw new NGIMException(-6009);
					}

					TempDocument = new Document(pdfReader.getPageSizeWithRotation(iPageNo));
					PdfCopy TempWriter = new PdfCopy(TempDocument, outputStream);
					TempDocument.open();
					page = TempWriter.getImportedPage(pdfReader, iPageNo);
					TempWriter.addPage(page);
					TempDocument.close();
					pdfReader.close();

				} catch (Exception e) {
					if (pdfReader != null) {
						pdfReader.close();
					}
					if (TempDocument != null) {
						TempDocument.close();
					}
					if (page != null) {
						page = null;
					}

				}
			} else {
				RandomInputStream ris = null;

				try {
					ris = riss.getStream();
					byte[] arr = ris.getByteSource();
					ris.close();
					outputStream.write(arr);
				} catch (Exception e) {

					if (ris != null) {
						ris.close();
					}

				}

			}

			// Format code 9 output is already a PDF copy and is returned as-is. All other buffered
			// bytes are handed to convertImageToPDF.
			if (iFileFormat != 9) {
				NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();


				ByteArrayOutputStream pdfStream = pdfobj.convertImageToPDF(outputStream);
				data = pdfStream.toByteArray();
			}
			else{
				data = outputStream.toByteArray();
			}
		} catch (Exception e) {

			EWNGLogger.debug("", e, "");
			if (outputStream != null) {
				outputStream.close();
			}

			if (ros != null) {
				ros.close();

			}

		}

		return data;
	}
	
//END -Opal viewer code


public boolean isExternalOpAllSupportedExt(String cabinet, String docExt) {
	// Reads ExternalOpAllSupportedExt for the cabinet as a comma-separated list and compares
	// trimmed entries case-insensitively: "pdf, DOCX" matches "docx". An empty or missing setting
	// gives false. A null docExt throws inside the try, is logged, and also gives false.
	boolean isSupportedExt = false;

	String asposextentions = EWSuperSessionBean.getIniValue(cabinet,	"ExternalOpAllSupportedExt", "");
	
	if (asposextentions != null && !"".equals(asposextentions)) {
		try {
			String[] asposExtArrr = asposextentions.split(",");

			for (int i = 0; i < asposExtArrr.length; i++) {
				if (docExt.equalsIgnoreCase(asposExtArrr[i].trim())) {
					isSupportedExt = true;
					break;
				}
			}
		} catch (Exception ex) {
			EWNGLogger.debug("", ex, "");
		}
	}
	return isSupportedExt;
}
	
/**
 * Inclusive byte span: length is end - start + 1, so 500..999 gives 500. total is the full size
 * reported after the slash in Content-Range.
 */
protected class Range {
	long start;
	long end;
	long length;
	long total;

	public Range(long start, long end, long total) {
		this.start = start;
		this.end = end;
		this.length = end - start + 1;
		this.total = total;
	}

}

/**
 * Null becomes "null" through String.valueOf. Five characters are replaced with entities: a<b &
 * "c" becomes a&lt;b &amp; &quot;c&quot;. Every other character is copied unchanged.
 */
private static String escapeHtml(String value) {
	String text = String.valueOf(value);
	StringBuilder sb = new StringBuilder(text.length());
	for (int i = 0; i < text.length(); i++) {
		char c = text.charAt(i);
		switch (c) {
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '&': sb.append("&amp;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(c);
		}
	}
	return sb.toString();
}

/**
 * Parses one side of a range part. An empty side returns -1 to mark an open end: for "500-", start
 * is 500 and end is -1. A digit run too long for a long throws NumberFormatException, which
 * service turns into an error body.
 */
private static long sublong(String value, int beginIndex, int endIndex) {
	String substring = value.substring(beginIndex, endIndex);
	return (substring.length() > 0) ? Long.parseLong(substring) : -1;
}

/**
 * When the requested length equals the whole array, the array is written in full, which is only
 * reached with start 0. Otherwise start and length are cast to int for the slice, which holds
 * because a byte array is indexed by int.
 */
private static void copy(byte[] input, OutputStream output, long start, long length) throws IOException {
	if (input.length == length) {
		output.write(input);
	} else {
		output.write(input, (int) start, (int) length);
	}
}
}
