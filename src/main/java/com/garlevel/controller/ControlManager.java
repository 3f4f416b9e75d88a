/*
 * Takes a file that a client add-in has staged under a per-user upload folder, stores its bytes on
 * the image server (SMS), and then registers a document record for it on the document server
 * through XML calls. doPost sets the reply headers and hands off to processRequest, which reads
 * the request parameters, Base64-decodes the file name, builds the staging paths and calls
 * uploadToOD. uploadToOD checks that every path stays inside the uploads tree, runs
 * addDocumentToSMS for each file and afterwards deletes staged and stale folders. addDocumentToSMS
 * chooses addDocumentToOD or addDocumentToODBulkUpload from the selectionFolder setting, and both
 * build their data-class fields with getOutDataDefXML. Per request, the component type passes
 * through a ThreadLocal, and an "M"/"C"-prefixed list of document indexes lets processRequest link
 * parent and child documents at the end.
 */
package com.garlevel.controller;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;
import com.garlevel.ini.IniReader;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

/**
 * Only POST does work here; GET returns an empty reply.
 */
public class ControlManager extends HttpServlet{

	static final long serialVersionUID = 1L;
	static final int BUFF_SIZE = 1024;
	static final byte[] buffer = new byte[BUFF_SIZE];
	/**
	 * Section name passed to IniReader for the selectionFolder, per-data-class folder, autofill,
	 * senderMail and subjectName keys.
	 */
	final String CONFIG_INI = "configuration";
	/**
	 * Section holding configPath, the root directory under which the "uploads" staging tree lives.
	 */
	final String ADDINSPATH_INI = "AddinsPath";
	final String CONFIG_SERVER_INI="server";
	/**
	 * Carries the request's ComponentType to getOutDataDefXML, whose parameters do not include it.
	 * It is set in processRequest and removed in its finally block, so a pooled thread never sees
	 * a previous request's value.
	 */
	private final ThreadLocal<String> requestComponentType = new ThreadLocal<String>();
	

	/**
	 * Writes exactly one text reply: either the bundle's Document_Success text, or "Problem in
	 * processing request: " followed by a message. That message comes from parameter parsing or
	 * from the [status, message] pair that uploadToOD returns.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response, HttpSession session)
			throws ServletException, IOException {
		PrintWriter out = response.getWriter();
		ArrayList<String> pcArrayList=null;
		pcArrayList=new ArrayList<String>();
		String strUserDbId = "";
		String component = "";
		String strApp = "";
		String strFolderName = "";
		String strFolderId = "";
		String formDataXml = "";
		String dataClassName = "";
		String dataClassId = "";
		String fileName = "";
		String location = "";
		String deleteLocation = "";
		String uploadLocation = "";
		String deleteUserDbIdLocation = "";
		String rUploadStatus = "-1";
		String fileNamePath = "";
		boolean isParentFound = false;
		String pIndex = "";
		String cIndex = "";
		String xmlin = "";
		String xmlout = "";
		DMSXmlResponse docXmlResponse = null;
		String linkStatus = "";
		String strCabinetName = "";
		String strVolIndex = "";
		String isNewForm = "";
		String componentType = "";
		String keywords = "";
		NGOEjbApi objNGOEjbApi = null;
		String addinsConfigPath = "";
		String[] errmsg = new String[2];
		// The root falls back in order: configPath from the INI, then the config locator's
		// location, then the JVM working directory.
		addinsConfigPath = IniReader.getIniValue("configPath", ADDINSPATH_INI);
		OmniConfigLocator omniConfigLocator = OmniConfigLocator.getInstance();
		
		String PropPath=omniConfigLocator.getLocation("Omni_Config_Location");
		if(PropPath==null || PropPath.trim().equalsIgnoreCase("")){
			PropPath=System.getProperty("user.dir");
		}
		if(addinsConfigPath==null) {
			addinsConfigPath = PropPath;
		}
		
		try {
			try{
				strUserDbId = (String) session.getAttribute("userDbId");
				strUserDbId = CustomEncoder.encode(strUserDbId);
				strUserDbId = CustomEncoder.decode(strUserDbId);
				strVolIndex = request.getParameter("VolIndex");
				component   = request.getParameter("Component");
				componentType=request.getParameter("ComponentType");
				// Must be set before uploadToOD runs, because getOutDataDefXML reads it further
				// down the call chain.
				requestComponentType.set(componentType);
				strApp      = request.getParameter("app");
				formDataXml = request.getParameter("formDataXml");
				objNGOEjbApi = new NGOEjbApi();
				isNewForm = request.getParameter("isNewForm");
				keywords =request.getParameter("keywords");
				strCabinetName = request.getParameter("CabinetName");
				// URL-decoded here on top of the container's parameter decoding, so a client that
				// encodes twice gets plain XML.
				if(formDataXml != null && !"".equals(formDataXml)){
					formDataXml = URLDecoder.decode(formDataXml, "UTF-8");
				}

				dataClassName = request.getParameter("dataClassName");
				dataClassName = CustomEncoder.encode(dataClassName);
				dataClassName = CustomEncoder.decode(dataClassName);
				strFolderName = request.getParameter("FolderName");
				strFolderId = request.getParameter("FolderId");
				// For component type "outlook", the Base64 name list is read from FileNames.html
				// in the user's staging folder instead of the request. readFile returns the text
				// "NOT_FOUND" if that file is absent.
				if ("outlook".equals(componentType)) {
					fileNamePath = addinsConfigPath + System.getProperty("file.separator") + "uploads" + System.getProperty("file.separator")
							+ strUserDbId + System.getProperty("file.separator") + componentType
							+ System.getProperty("file.separator") + "FileNames.html";
					fileName = readFile(fileNamePath, "UTF-8");
				} else {
					// The single-argument decode uses the platform default charset. A missing
					// fileName parameter throws here and ends in the invalid-parameters reply
					// below.
					fileName =URLDecoder.decode(request.getParameter("fileName"));
				}
				writeDebugLog(strUserDbId, "Encoded FileName:: " + fileName);
				// Turns the Base64 text into the real file name. For "outlook" the result holds
				// several names joined by ';', which uploadToOD splits apart.
				fileName = new String(Base64.decode(fileName));
				writeDebugLog(strUserDbId, "Decoded::" + fileName);
				// Staging layout is <root>/uploads/<userDbId>/<componentType>/<fileName>; for
				// example, root /opt/add, user 77, type word and file a.docx give
				// /opt/add/uploads/77/word/a.docx.
				location = addinsConfigPath + System.getProperty("file.separator") + "uploads" + System.getProperty("file.separator") + strUserDbId
						+ System.getProperty("file.separator") + componentType + System.getProperty("file.separator") + fileName;

				// These three folders nest inside one another: uploads, then the user folder, then
				// the component folder. uploadToOD checks that nesting and removes the inner
				// folders once the upload is over.
				uploadLocation = addinsConfigPath + System.getProperty("file.separator") + "uploads";
				deleteLocation = addinsConfigPath + System.getProperty("file.separator") + "uploads" + System.getProperty("file.separator") + strUserDbId
						+ System.getProperty("file.separator") + componentType;
				deleteUserDbIdLocation = addinsConfigPath + System.getProperty("file.separator") + "uploads" + System.getProperty("file.separator")
						+ strUserDbId;

				writeDebugLog(strUserDbId, "------ControlManager is processing------");
				writeDebugLog(strUserDbId, "strCabinetName:" + strCabinetName);
				writeDebugLog(strUserDbId, "strVolIndex:" + strVolIndex);
				writeDebugLog(strUserDbId, "component:" + component);
				writeDebugLog(strUserDbId, "componentType:" + componentType);
				writeDebugLog(strUserDbId, "strApp:" + strApp);
				writeDebugLog(strUserDbId, "dataClassName:" + dataClassName);
				writeDebugLog(strUserDbId, "dataClassId:" + dataClassId);
				writeDebugLog(strUserDbId, "location in UploadFileToOD.jsp:" + location);
				writeDebugLog(strUserDbId, "formData:" + formDataXml);
				writeDebugLog(strUserDbId, "strFolderName:" + strFolderName);
				writeDebugLog(strUserDbId, "strFolderId:" + strFolderId);
				writeDebugLog(strUserDbId, "keywords :: " + keywords);
			}catch (Exception e) {
				writeErrorLog(strUserDbId, "Exception in init() is " + e.getMessage());
				EWNGLogger.debug("",e, strCabinetName);
				out.print("Problem in processing request: Invalid request parameters!!");
				return;
			}
			
			errmsg = uploadToOD(strUserDbId, componentType, fileName, location, deleteLocation, deleteUserDbIdLocation, uploadLocation, strApp,
					strFolderId, strFolderName, formDataXml, dataClassName, dataClassId, keywords, addinsConfigPath, strCabinetName, strVolIndex,
					objNGOEjbApi,isNewForm,pcArrayList);
		
			// A null status is treated as "-1"; only "0" counts as success.
			rUploadStatus = errmsg[0] != null ? errmsg[0] : "-1";
			// Messages containing "not found" in any case, such as the AddDocument_MT file-missing
			// text, are replaced by one message that points the user to an administrator.
			if (errmsg[1] != null && errmsg[1].toUpperCase().contains("NOT FOUND")) {
				errmsg[1] = "Required file is not available for processing. kindly contact to Administrator!!";
			}

			// Parent/child linking only runs after a fully successful upload, and only when some
			// entry carries the "M" prefix that addDocumentToSMS gives a marked parent document.
			if ("0".equals(rUploadStatus)) {
				for (String l : pcArrayList) {
					if (l.indexOf("M") > -1) {
						isParentFound = true;
						break;
					}
				}
				if (isParentFound) {
					// pIndex holds the most recent "M" entry seen so far, so each "C" entry is
					// linked to the parent that comes before it in the list. A "C" entry ahead of
					// every "M" entry is sent with the initial empty pIndex.
					for (String l : pcArrayList) {
						if (l.indexOf("M") > -1) {
							pIndex = l.substring(1);
						} else {
							cIndex = l.substring(1);

							// Two NGOAddGlobalIndexToDocument calls are made per child: this one
							// writes the parent's index into the child's field 1, and the next
							// writes the child's index into the parent's. This makes the link
							// visible from both sides.
							xmlin = "<?xml version=\"1.0\"?><NGOAddGlobalIndexToDocument_Input><Option>NGOAddGlobalIndexToDocument</Option>"
									+ "<CabinetName>" + strCabinetName + "</CabinetName>" + "<UserDBId>" + strUserDbId + "</UserDBId>"
									+ "<DocumentIndex>" + cIndex + "</DocumentIndex>" + "<Fields>" + "<Field>" + "<IndexId>1</IndexId>"
									+ "<IndexType>X</IndexType>" + "<IndexValue>" + pIndex + "</IndexValue>" + "</Field>" + "</Fields>"
									+ "</NGOAddGlobalIndexToDocument_Input>";

							writeDebugLog(strUserDbId, "Input XML:: " + xmlin);
							xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
							writeDebugLog(strUserDbId, "Output XML::" + xmlout);

							docXmlResponse = new DMSXmlResponse(xmlout);
							linkStatus = docXmlResponse.getVal("Status");
							writeDebugLog(strUserDbId, "Parent->Child linkStatus:: " + linkStatus);

							xmlin = "<?xml version=\"1.0\"?><NGOAddGlobalIndexToDocument_Input><Option>NGOAddGlobalIndexToDocument</Option>"
									+ "<CabinetName>" + strCabinetName + "</CabinetName>" + "<UserDBId>" + strUserDbId + "</UserDBId>"
									+ "<DocumentIndex>" + pIndex + "</DocumentIndex>" + "<Fields>" + "<Field>" + "<IndexId>1</IndexId>"
									+ "<IndexType>X</IndexType>" + "<IndexValue>" + cIndex + "</IndexValue>" + "</Field>" + "</Fields>"
									+ "</NGOAddGlobalIndexToDocument_Input>";

							writeDebugLog(strUserDbId, "Input XML:: " + xmlin);
							xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
							writeDebugLog(strUserDbId, "Output XML::" + xmlout);

							docXmlResponse = new DMSXmlResponse(xmlout);
							// Link status is only logged, so a failed link does not change the
							// success reply.
							linkStatus = docXmlResponse.getVal("Status");
							writeDebugLog(strUserDbId, "Child->Parent linkStatus:: " + linkStatus);
						}
					}

				} else {
					writeDebugLog(strUserDbId, "Parent not found");
				}

				writeDebugLog(strUserDbId, "rUploadStatus = " + rUploadStatus);
				out.print(EWUtility.getResourceBundle(session, "odwebgen").getString("Document_Success"));
			} else {
				writeErrorLog(strUserDbId, "rUploadStatus = " + rUploadStatus);
				out.print("Problem in processing request: " + errmsg[1]);
			}

		} finally {
			// Clearing the ThreadLocal here keeps the component type from leaking to the next
			// request served on this thread.
			requestComponentType.remove();
			out.close();
			pcArrayList=null;
		}

	}

	/**
	 * Every log line is prefixed with the user DB id so that lines from concurrent requests can be
	 * told apart.
	 */
	public void writeDebugLog(String strUserDbId, String msg) {
		EWNGLogger.debug("UserDBID::"+strUserDbId+" "+msg, "");
	}

	/**
	 * Goes through the same EWNGLogger.debug call as writeDebugLog, so error lines differ from
	 * debug lines only in their message text.
	 */
	public void writeErrorLog(String strUserDbId, String msg) {
		EWNGLogger.debug("UserDBID::"+strUserDbId+" "+msg, "");
	}

	/**
	 * Returns {status, message} with "0" meaning success. It checks paths, uploads one file or
	 * each "outlook" file through addDocumentToSMS, and then cleans the staging tree in its
	 * finally block.
	 */
	public String[] uploadToOD(String strUserDbId, String componentType, String fileName, String location, String deleteLocation,
			String deleteUserDbIdLocation, String uploadLocation, String strApp, String strFolderId, String strFolderName, String formDataXml,
			String dataClassName, String dataClassId, String keywords, String addinsConfigPath, String strCabinetName, String strVolIndex,
			NGOEjbApi objNGOEjbApi,String isNewForm,ArrayList<String> pcArrayList){
		String pathOfFile = "";
		String[] errmsg = new String[2];
		writeDebugLog(strUserDbId, "m[ uploadToOD ] is calling");
		writeDebugLog(strUserDbId, "FolderId = " + strFolderId);
		writeDebugLog(strUserDbId, "FolderName = " + strFolderName);
		writeDebugLog(strUserDbId, "FormDataXml = " + formDataXml);
		writeDebugLog(strUserDbId, "DataClassName = " + dataClassName);
		writeDebugLog(strUserDbId, "App = " + strApp);
		// Cutoff of 24 hours (86,400,000 ms): any directory directly under uploads last modified
		// before this point is purged during cleanup.
		long purgeTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
		String rStatus = "-1";
		ArrayList<String> myArr = new ArrayList<String>();
		// Checked with canonical paths, so a user id or component type containing ".." that climbs
		// out of its parent fails here. For example, component type "../x" resolves to uploads/x,
		// outside uploads/<user>. This return comes before the try block, so no cleanup runs.
		if (!isWithin(uploadLocation, deleteUserDbIdLocation) || !isWithin(deleteUserDbIdLocation, deleteLocation)) {
			writeErrorLog(strUserDbId, "Upload location outside of upload folder: " + deleteLocation);
			errmsg[0] = "-1";
			errmsg[1] = "Invalid file location for processing!!";
			return errmsg;
		}
		try {

			if ("outlook".equalsIgnoreCase(componentType)) {
				writeDebugLog(strUserDbId, "Outlook documents processing");
				// Each ';'-separated name is resolved and checked before any upload starts, so one
				// escaping name rejects the whole batch. Returning from inside the try still
				// triggers the cleanup in finally.
				String[] multiFn = fileName.split("\\;");
				for (int i = 0; i < multiFn.length; i++) {
					String fn1 = multiFn[i];
					location = addinsConfigPath + System.getProperty("file.separator") + "uploads" + System.getProperty("file.separator") + strUserDbId
							+ System.getProperty("file.separator") + componentType + System.getProperty("file.separator") + fn1;
					writeDebugLog(strUserDbId, "UploadFileto Od Location in selectionfolder y:: " + location);
					if (!isWithin(deleteLocation, location)) {
						writeErrorLog(strUserDbId, "File location outside of upload folder: " + location);
						errmsg[0] = "-1";
						errmsg[1] = "Invalid file location for processing!!";
						return errmsg;
					}
					myArr.add(location);
				}
			} else {
				if (!isWithin(deleteLocation, location)) {
					writeErrorLog(strUserDbId, "File location outside of upload folder: " + location);
					errmsg[0] = "-1";
					errmsg[1] = "Invalid file location for processing!!";
					return errmsg;
				}
				pathOfFile = location;
			}
			// Only app "omnidocs" uploads anything. For any other app, errmsg keeps its null
			// entries, which processRequest reports as status "-1".
			if ("omnidocs".equalsIgnoreCase(strApp)) {
				// pathOfFile is non-empty only on the single-file path; the "outlook" path fills
				// myArr instead.
				if (!"".equals(pathOfFile)) {
					writeDebugLog(strUserDbId, "Word Excel Powerpoint pathOfFile" + pathOfFile);
					errmsg = addDocumentToSMS(strUserDbId, strFolderId, pathOfFile, formDataXml, dataClassName, dataClassId, keywords, strCabinetName,
							strVolIndex, objNGOEjbApi,isNewForm,addinsConfigPath,componentType,pcArrayList);
					rStatus = errmsg[0];
					pathOfFile = "";
				} else {
					// Stops at the first failed file, so errmsg reflects the last file attempted.
					// Files already added before the failure stay on the servers.
					for (String sPathOfFile : myArr) {
						writeDebugLog(strUserDbId, "Outlook File Path:: " + sPathOfFile);
						errmsg = addDocumentToSMS(strUserDbId, strFolderId, sPathOfFile, formDataXml, dataClassName, dataClassId, keywords,
								strCabinetName, strVolIndex, objNGOEjbApi,isNewForm,addinsConfigPath, componentType,pcArrayList);
						rStatus = errmsg[0];
						if ("0".equals(rStatus)) {
							continue;
						} else {
							break;
						}
					}
				}

			} else if ("omniflow".equalsIgnoreCase(strApp)) {
			}

		} catch (Exception e) {
			// Exceptions are only logged; errmsg keeps whatever the last completed step put there.
			writeErrorLog(strUserDbId, e.getMessage());
		} finally {
			try {
				// Cleanup runs after success or failure: first the component folder, then the user
				// folder if it is now empty, then any stale user folders. If the user folder is
				// already gone, list() returns null and the resulting exception skips the rest,
				// including the purge.
				delete(strUserDbId,new File(deleteLocation));
				if (new File(deleteUserDbIdLocation).list().length == 0) {
					writeDebugLog(strUserDbId, deleteUserDbIdLocation + " Directory is empty");
					delete(strUserDbId,new File(deleteUserDbIdLocation));
				}
				File oldFile = new File(uploadLocation);
				// Only subdirectories of uploads are considered for purging; loose files there are
				// left alone.
				String[] directories = oldFile.list(new FilenameFilter() {
					@Override
					public boolean accept(File current, String name) {
						return new File(current, name).isDirectory();
					}
				});
				for (String s : directories) {
					writeDebugLog(strUserDbId, "-------Purging Process-------");
					if ((new File(uploadLocation + "/" + s)).lastModified() < purgeTime) {
						delete(strUserDbId,new File(uploadLocation + "/" + s));
					}
				}
			} catch (Exception ex) {
				writeErrorLog(strUserDbId, "Error::FinalyBlock" + ex.getMessage());
				EWNGLogger.debug("",ex,"");
			}
		}

		return errmsg;
	}

	/**
	 * Stores the file on the image server, builds an ISIndex of the form "docIndex#volumeId#", and
	 * registers the document on the document server. Depending on the marker, it then appends "M"
	 * or "C" plus the new document index to pcArrayList. Returns {status, message, documentIndex}.
	 */
	String[] addDocumentToSMS(String strUserDbId, String strFolderId, String path, String formDataXml, String strDataClassName, String dataClassId,
			String keywords, String strCabinetName, String strVolIndex, NGOEjbApi objNGOEjbApi,String isNewForm,String addinsConfigPath,String componentType,ArrayList<String> pcArrayList) {

		String docName = "";
		String strFileName = "";
		String strISIndex = "";
		String status = "-1";
		// a document name carrying this marker is the parent document
		String uniqueIdentifire="$123456$";
		String[] msgStatus = new String[3];
		File f = null;
		writeDebugLog(strUserDbId, "addDocumentToSMS Path of file " + path);

		f = new File(path);
		strFileName = f.getName();
		writeDebugLog(strUserDbId, "File Name " + strFileName);

		docName = strFileName;
		// The name is split at its last dot: "report.final.pdf" gives docName "report.final" and
		// subStr "pdf". A name with no dot keeps subStr "" and type 'N'.
		int index = docName.lastIndexOf(".");
		char cDocumentType = 'N';
		String subStr = "";

		if (index != -1) {
			subStr = docName.substring(index + 1);
			docName = docName.substring(0, index);
		}
		writeDebugLog(strUserDbId, "Substr " + subStr);
		strFileName = f.getAbsolutePath();

		// The document name is cut to 255 characters; the extension is already removed at this
		// point.
		if (docName.length() > 255) {
			docName = docName.substring(0, 255);
		}

		// These image extensions set type 'I'; for PDFs, the type is reset below from the file's
		// own properties.
		if ("tif".equalsIgnoreCase(subStr) || "tiff".equalsIgnoreCase(subStr) || "bmp".equalsIgnoreCase(subStr) || "jpeg".equalsIgnoreCase(subStr)
				|| "jpg".equalsIgnoreCase(subStr)) {
			cDocumentType = 'I';
		} else {
			cDocumentType = 'N';
		}

		writeDebugLog(strUserDbId, "DocumentType\t" + cDocumentType);

		long byte_size = f.length();

		int nNoOfPages = 1;

		// Only non-empty TIFFs are counted page by page. If counting fails, the page count becomes
		// 0, and every other format keeps 1.
		if (byte_size > 0 && ("tif".equalsIgnoreCase(subStr) || "tiff".equalsIgnoreCase(subStr))) {

			writeDebugLog(strUserDbId, "inside byte_size ");
			try {
				nNoOfPages = Tif6.getPageCount(strFileName);
				System.gc();
			} catch (Exception ipex) {
				writeErrorLog(strUserDbId, ipex.getMessage());
				EWNGLogger.debug("",ipex,"");
				nNoOfPages = 0;
			}

		}

		// A PDF's type comes from PDFProperties, and its page count is read only when that type is
		// 'I'. On failure, the values already set ('N' and 1 page) remain, unless getPDFType had
		// already returned.
		if ("pdf".equalsIgnoreCase(subStr)) {
			try {
				writeDebugLog(strUserDbId, "PDF File strFileName\t" + strFileName);
				PDFProperties pdfPropObj = new PDFProperties(strFileName, strCabinetName);
				cDocumentType = pdfPropObj.getPDFType();
				if (cDocumentType == 'I') {
					nNoOfPages = pdfPropObj.getPageCount();
				}
				writeDebugLog(strUserDbId, "cDocumentType " + cDocumentType);
				writeDebugLog(strUserDbId, "nNoOfPages " + nNoOfPages);
			} catch (Exception ex) {
				writeErrorLog(strUserDbId, "CompressTextFile Block Error:: " + ex.getMessage());
			}
		}

		writeDebugLog(strUserDbId, "Before bulk upload call object");
		JPISIsIndex IsIndex = new JPISIsIndex();
		writeDebugLog(strUserDbId, "After bulk upload call object");

		try {
			
			writeDebugLog(strUserDbId, "Before AddDocument/NGOBlkLoad_Input");
			writeDebugLog(strUserDbId, "FolderId value of ImageVolumeIndex = " + strFolderId);
			JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
			writeDebugLog(strUserDbId, "strCabinetName :: " + strCabinetName);
			// Parsing the volume index here means a non-numeric VolIndex throws at once and ends
			// in the generic failure status below.
			writeDebugLog(strUserDbId, "strVolIndexin :: " + (new Short(strVolIndex)).shortValue());
			writeDebugLog(strUserDbId, "f.getPath() ::" + f.getPath());
			writeDebugLog(strUserDbId, "oRecoverDocData ::" + oRecoverDocData);
			String strSelectionFolder = "";
			// AddDocument_MT fills IsIndex with the stored document index and volume id, and these
			// make up the ISIndex below.
			CPISDocumentTxn.AddDocument_MT(null, "1.1.1.1", new Short("1111"), strCabinetName, new Short(strVolIndex), f.getPath(),
					oRecoverDocData, "", IsIndex);
			// For example, document 42 on volume 3 gives "42#3#", and split("#") later yields
			// ["42", "3"].
			strISIndex = String.valueOf(IsIndex.m_nDocIndex) + "#" + String.valueOf(IsIndex.m_sVolumeId) + "#";
			writeDebugLog(strUserDbId, "ISIndex ::" + strISIndex);
			if ("".equals(strISIndex)) {
				msgStatus[0] = "-1";
				msgStatus[1] = "Document couldn't be uploaded successfully in SMS!!";
				return msgStatus;
			} else {
				msgStatus[0] = "0";
				writeDebugLog(strUserDbId, "AddDocument_MT has been executed  .. !!!");
			}
			// When selectionFolder is "Y", the document is added into the given folder id with
			// NGOAddDocument. Otherwise it is bulk-loaded into a folder path built from
			// configuration and form values.
			strSelectionFolder = IniReader.getIniValue("selectionFolder", CONFIG_INI);
			writeDebugLog(strUserDbId, "strSelectionFolder:" + strSelectionFolder);
			if ("Y".equalsIgnoreCase(strSelectionFolder)) {
				// The marker and anything after its last occurrence are removed from the name. For
				// example, "Mail$123456$.msg" becomes docName "Mail" and is recorded as parent
				// "M<index>".
				if (docName.indexOf(uniqueIdentifire) > -1) {
					index = docName.lastIndexOf(uniqueIdentifire);
					docName = docName.substring(0,index);
					msgStatus = addDocumentToOD(strUserDbId, strFolderId, formDataXml, nNoOfPages, docName, cDocumentType, byte_size, subStr, strISIndex,
							strDataClassName, dataClassId, keywords, strCabinetName, objNGOEjbApi,isNewForm);				
					writeDebugLog(strUserDbId, "Parent:: M" + msgStatus[2] + "  " + docName);
					pcArrayList.add("M" + msgStatus[2]);
				} else {
					msgStatus = addDocumentToOD(strUserDbId, strFolderId, formDataXml, nNoOfPages, docName, cDocumentType, byte_size, subStr, strISIndex,
							strDataClassName, dataClassId, keywords, strCabinetName, objNGOEjbApi,isNewForm);				
					writeDebugLog(strUserDbId, "Child:: C" + msgStatus[2] + "  " + docName);
					pcArrayList.add("C" + msgStatus[2]);
				}
			} else {
			
				if (docName.indexOf(uniqueIdentifire) > -1) {
					index = docName.lastIndexOf(uniqueIdentifire);
					docName = docName.substring(0,index);
					msgStatus = addDocumentToODBulkUpload(strUserDbId, strFolderId, strDataClassName, formDataXml, docName, strISIndex, subStr, byte_size,
							nNoOfPages, cDocumentType, keywords, strCabinetName, strVolIndex, objNGOEjbApi,isNewForm,addinsConfigPath,componentType);					
					writeDebugLog(strUserDbId, "Parent:: M" + msgStatus[2]+  "  " + docName);
					pcArrayList.add("M" + msgStatus[2]);
				} else {
					msgStatus = addDocumentToODBulkUpload(strUserDbId, strFolderId, strDataClassName, formDataXml, docName, strISIndex, subStr, byte_size,
							nNoOfPages, cDocumentType, keywords, strCabinetName, strVolIndex, objNGOEjbApi,isNewForm,addinsConfigPath,componentType);					
					writeDebugLog(strUserDbId, "Child:: C" + msgStatus[2] + "  " + docName);
					pcArrayList.add("C" + msgStatus[2]);
				}
				
			}
			// When registration fails, the image just stored is removed from the image server so
			// it is not left without a document record.
			if (!"0".equals(msgStatus[0])) {
				documentDeleteFromSMS(strUserDbId, strISIndex, strCabinetName, objNGOEjbApi);
			} else {
				writeErrorLog(strUserDbId, "Document could not be marked deleted in SMS");
			}
		} catch (JPISException ex) {
			msgStatus[0] = "-1";
			msgStatus[1] = "Error::Document couldn't be added or SMS Service is Currently Unavailable or Session is invalid.Please try after some Time.";
			writeDebugLog(strUserDbId, "JPISException Document couldn't be added /SMS Service is Currently Unavailable/ Session is invalid.Please try after some Time.");
			writeErrorLog(strUserDbId, ex.getMessage());
			if (ex.getMessage().toLowerCase().contains("not found")) {
				msgStatus[0] = "-1";
				msgStatus[1] = "AddDocument_MT::Specified File not found for processing!!";
			}
		} catch (Exception ex) {
			msgStatus[0] = "-1";
			msgStatus[1] = "Error:Document couldn't be added or SMS Service is Currently Unavailable or Session is invalid.Please try after some Time.";
			writeErrorLog(strUserDbId, "EWException Document couldn't be added /SMS Service is Currently Unavailable/ Session is invalid.Please try after some Time.");
			writeErrorLog(strUserDbId, ex.getMessage());
		}

		return msgStatus;
	}

	/**
	 * Requires <dataClass>.foldername (a comma list of form field names) and
	 * <dataClass>.importdocumentfolderpath. From the form values it builds a target folder path
	 * and sends an NGOBlkLoad call. Returns {status, message, documentIndex}.
	 */
	String[] addDocumentToODBulkUpload(String strUserDbId, String strFolderId, String strDataClassName, String strFormDataXML, String docName,
			String strISIndex, String subStr, long byte_size, int nNoOfPages, char cDocumentType, String keywords, String strCabinetName,
			String strVolIndex, NGOEjbApi objNGOEjbApi,String isNewForm,String addinsConfigPath,String componentType) {

		String status = "-1";
		String xmlin = "";
		String xmlout = "";
		String [] msgStatus=new String[3];
		DMSXmlResponse docXmlResponse = null;
		String[] keywordsArray = null;
		writeDebugLog(strUserDbId, "-------------NGOBlkLoad processing------------");
		String strFormName = strDataClassName + ".foldername";
		String strFieldName = IniReader.getIniValue(strFormName, CONFIG_INI);
		writeDebugLog(strUserDbId, strFormName + " = " + strFieldName);

		writeDebugLog(strUserDbId, "strDataClassName\t" + strDataClassName);
		String strFolderPathImport = IniReader.getIniValue(strDataClassName + ".importdocumentfolderpath", CONFIG_INI);

		writeDebugLog(strUserDbId, strDataClassName + ".importdocumentfolderpath = " + strFolderPathImport);

		if (strFieldName != null && !"".equalsIgnoreCase(strFieldName) && strFolderPathImport != null && !"".equalsIgnoreCase(strFolderPathImport)) {

			writeDebugLog(strUserDbId, strFormName + "\tvalue = " + strFieldName);

			String strFolderName = "";
			String strFolderNamePath = "";

			writeDebugLog(strUserDbId, "----------------------------------");
			// Keys are upper-cased field names from each FieldValueBag/Field Name-Value pair,
			// which makes later lookups case-insensitive. Empty values are skipped, so they count
			// as absent.
			TreeMap<String, String> hMapFormValues = new TreeMap<String, String>();
			DMSXmlResponse xmlResponse = new DMSXmlResponse(strFormDataXML);
			DMSXmlList XmlList = xmlResponse.createList("FieldValueBag", "Field");
			while (XmlList.hasMoreElements()) {
				DMSXmlResponse tmpXmlResponse = new DMSXmlResponse(XmlList.toString());
				String strValue = tmpXmlResponse.getVal("Value");
				if (strValue != null && strValue.compareTo("") != 0) {
					hMapFormValues.put(tmpXmlResponse.getVal("Name").toUpperCase(), strValue);
				}
				XmlList.skip();
			}
			try {
				StringTokenizer stoken = new StringTokenizer(strFieldName, ",");

				writeDebugLog(strUserDbId, "hMapFormValues " + hMapFormValues);
				int tockenCount = 0;
				tockenCount = stoken.countTokens();
				// Each configured field name adds one folder level. For example, foldername
				// "Region,Dept" with Region=North and Dept=Sales, plus import path "/Imports/",
				// gives "/Imports/North/Sales".
				while (stoken.hasMoreTokens()) {
					String value = stoken.nextToken();
					Object folderName = new Object();
					try {
						folderName = hMapFormValues.get(value.toUpperCase());
						// When the form XML carries an Attributes element, the value is looked up
						// through variableDefinition.xml by system-defined name instead of the
						// Name/Value map.
						if(xmlResponse.getVal("Attributes") != "" && xmlResponse.getVal("Attributes") != null) {
							folderName = systemDefinedNameExist(value,strUserDbId,xmlResponse,addinsConfigPath,componentType);
						}
						strFolderName = folderName.toString();
						// A "/" inside a value becomes "-" so that it does not add an extra folder
						// level: "A/B" becomes "A-B". Only a slash after the first character is
						// replaced.
						if (strFolderName.indexOf("/") > 0) {
							strFolderName = strFolderName.replace("/", "-");
						}
					} catch (Exception ex) {
						writeErrorLog(strUserDbId, "StringTokenizer Exception::" + ex.getMessage());
					}

					if (tockenCount == 0 && "/".equals(strFolderPathImport)) {
						writeDebugLog(strUserDbId, "Total Counts of Token 1, i.e count 0 with /");
					} else {

						if (folderName != null) {
							strFolderNamePath += "/" + strFolderName;
						}

					}
				}
				// Removes the leading "/" that the first appended segment brought with it.
				if (!"".equals(strFolderNamePath)) {
					strFolderNamePath = strFolderNamePath.substring(1, strFolderNamePath.length());
				} else {
					writeDebugLog(strUserDbId, "No value found in TreeMap for folderName keys");
					
				}
				writeDebugLog(strUserDbId, "strFolderNamePath valuie:: " + strFolderNamePath);
				writeDebugLog(strUserDbId, "--------------------------------------------");
			} catch (Exception ex) {
				writeErrorLog(strUserDbId, "Exception in TreeMap processing " + ex.getMessage());
			}

			String strFolderPath = strFolderPathImport + strFolderNamePath;
			// An empty path or a bare "/" means neither the configuration nor the form gave a
			// usable folder, so the upload is refused.
			if ("".equals(strFolderPath) || "/".equals(strFolderPath)) {
				status = "Define keys are not appropriate in Configuration.ini. kindly contact to Administrator";
				writeDebugLog(strUserDbId, "Staus ::" + status);
				msgStatus[0] = "-1";
				msgStatus[1] = status;
				return msgStatus;

			} else {
				writeDebugLog(strUserDbId, "strFolderPath above NGOBlkLoad_Input = " + strFolderPath);
				try {
					StringBuilder blkUploadXml = new StringBuilder();

					blkUploadXml.append("<?xml version=\"1.0\"?>");
					blkUploadXml.append("<NGOBlkLoad_Input><Option>NGOBlkLoad</Option>");
					blkUploadXml.append("<CabinetName>" + strCabinetName + "</CabinetName>");
					blkUploadXml.append("<UserDBId>" + strUserDbId + "</UserDBId>");
					// FolderName is the last segment built, the value of the last configured field
					// that was found.
					blkUploadXml.append("<FolderName>" + strFolderName + "</FolderName>");
					// The root path is the cabinet name plus everything between the first
					// character and the last "/": "/Imports/North/Sales" in cabinet C gives
					// "C/Imports/North/". A path whose only "/" is at index 0 gives "C/".
					if (strFolderPath.lastIndexOf("/") > 0) {
						blkUploadXml.append("<RootFolderPath>" + strCabinetName + "/" + strFolderPath.substring(1, strFolderPath.lastIndexOf("/"))
								+ "/</RootFolderPath>");
					} else {
						blkUploadXml.append("<RootFolderPath>" + strCabinetName + "/</RootFolderPath>");
					}

					blkUploadXml.append("<DocumentName>" + escapeXml(docName) + "</DocumentName>");

					// getOutDataDefXML throws when it cannot build the fields, and that exception
					// lands in the catch below as a failed upload.
					blkUploadXml.append(getOutDataDefXML(strUserDbId, strFolderId, strFormDataXML, strDataClassName, strCabinetName, objNGOEjbApi,isNewForm));
					blkUploadXml.append("<Keywords>");
					// Keywords must end with a comma: "a,b," becomes "a,b" and produces two
					// Keyword elements. A non-empty list with no comma makes substring throw,
					// which ends the same way as any other failure here.
					if (keywords.length() > 0) {
						keywords = keywords.substring(0, keywords.lastIndexOf(','));
						keywordsArray = keywords.split(",");
						for (String kewword : keywordsArray) {
							blkUploadXml.append("<Keyword>" + escapeXml(kewword) + "</Keyword>");
						}
					}
					blkUploadXml.append("</Keywords>");
					// The first two "#" parts of ISIndex give the image index and the volume
					// index.
					blkUploadXml.append("<Imageindex>" + String.valueOf(strISIndex.split("#")[0]) + "</Imageindex>");
					blkUploadXml.append("<VolumeIndex>" + String.valueOf(strISIndex.split("#")[1]) + "</VolumeIndex>");
					blkUploadXml.append("<CreatedbyApp>0</CreatedbyApp>");
					blkUploadXml.append("<CreatedbyAppname>" + subStr + "</CreatedbyAppname>");
					blkUploadXml.append("<DocSize>" + Long.toString(byte_size) + "</DocSize>");
					blkUploadXml.append("<DocPages>" + nNoOfPages + "</DocPages>");
					blkUploadXml.append("<TransFlag>Y</TransFlag>");
					blkUploadXml.append("<DocumentType>" + cDocumentType + "</DocumentType>");
					blkUploadXml.append("<OwnerInheritanceFlag>I</OwnerInheritanceFlag>");
					blkUploadXml.append("<DuplicateDocFlag>Y</DuplicateDocFlag>");
					blkUploadXml.append("<FastMode>N</FastMode>");
					blkUploadXml.append("</NGOBlkLoad_Input>");

					xmlin = blkUploadXml.toString();
					xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
					writeDebugLog(strUserDbId, "xmlin ::" + xmlin);
					writeDebugLog(strUserDbId, "xmlout ::" + xmlout);
					docXmlResponse = new DMSXmlResponse(xmlout);
					status = docXmlResponse.getVal("Status");
					msgStatus[0] = status;
					writeDebugLog(strUserDbId, "Status of Add document " + status);
					// Status -50018 is reported as missing rights; any other non-zero status
					// passes the server's Error text on to the caller.
					if (!"0".equals(status)) {
						if ("-50018".equalsIgnoreCase(status)) {
							status = "Insufficient rights for uploading the document";
							msgStatus[0] = "-1";
							msgStatus[1] = status;
							return msgStatus;
						}else{
						status = docXmlResponse.getVal("Error");
						msgStatus[0] = "-1";
						msgStatus[1] = status;
						return msgStatus;
						}
					}else{
						// On success the new document index goes in slot 2, which addDocumentToSMS
						// uses to build the parent/child list.
						msgStatus[2] = docXmlResponse.getVal("DocumentIndex");
					}

				} catch (Exception ex) {
					writeErrorLog(strUserDbId, "NGOBlkLoad Block:: " + ex.getMessage());
					msgStatus[0] = "-1";
					msgStatus[1] = "Document couldn't be added in OmniDocs!!";
					return msgStatus;
				}

				writeDebugLog(strUserDbId, "DocumentIndex Adding doc in UploadFileTOOD = " + docXmlResponse.getVal("DocumentIndex"));

			}

		} else {
			writeDebugLog(strUserDbId, "folderName/importdocumentfolderpath property not defined in configuration.ini for DataClass = "
					+ strDataClassName);
			status = "folderName/importdocumentfolderpath property not defined in configuration.ini for DataClass = " + strDataClassName;
			msgStatus[0] = "-1";
			msgStatus[1] = status;
			return msgStatus;
		}
		return msgStatus;
	}
	
	/**
	 * Reads variableDefinition.xml from the staging folder and splits it on "<Field_", so each
	 * chunk after the first starts with a field id followed by a space. The first chunk whose
	 * SystemDefinedName matches value (exactly, then trimmed) supplies the id. For example, chunk
	 * 7 SystemDefinedName="Region" returns the form's Field_7 value.
	 */
	private String systemDefinedNameExist(String value, String strUserDbId,DMSXmlResponse xmlResponse,  String addinsConfigPath, String componentType) {
		
		String fileNamePath = addinsConfigPath + System.getProperty("file.separator") + "uploads" + System.getProperty("file.separator")
		+ strUserDbId + System.getProperty("file.separator") + componentType
		+ System.getProperty("file.separator") + "variableDefinition.xml";
		try {
			String variableDefinition = readFile(fileNamePath, "UTF-8");
			
			String[] variableDefinitionArr= variableDefinition.split("<Field_");
				
			for(int i=1; i<variableDefinitionArr.length; i++) {
				if(variableDefinitionArr[i].indexOf("SystemDefinedName=\""+value+"\"") >= 0) {
					return xmlResponse.getVal("Field_"+variableDefinitionArr[i].split(" ")[0]);
				}else if(variableDefinitionArr[i].indexOf("SystemDefinedName=\""+value.trim()+"\"") >= 0) {
					return xmlResponse.getVal("Field_"+variableDefinitionArr[i].split(" ")[0]);
				}
			}
			
		} catch (IOException e) {
			// If the file is missing, readFile returns "NOT_FOUND", which contains no "<Field_",
			// so the method falls through to return null; only read errors reach this catch.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds a document record under folder strFolderId with NGOAddDocument, pointing at the stored
	 * image through ISIndex. Returns {"0", "", documentIndex} on success and {"-1", message} on
	 * failure.
	 */
	String[] addDocumentToOD(String strUserDbId, String strFolderId, String formDataXml, int nNoOfPages, String docName, char cDocumentType,
			long byte_size, String subStr, String strISIndex, String strDataClassName, String strDataClassID, String keywords,
			String strCabinetName, NGOEjbApi objNGOEjbApi,String isNewForm) {

		String xmlin = "";
		String xmlout = "";
		String status = "-1";
		String[] statusMsg = new String[3];
		String deleteDocFromODStatus = "-1";
		String[] keywordsArray = null;
		writeDebugLog(strUserDbId, "Debug: In NGOAddDocument upload Dataclass name = " + strDataClassName);
		writeDebugLog(strUserDbId, "Debug: In NGOAddDocument upload Dataclass id = " + strDataClassID);

		try {
			xmlin = "<?xml version='1.0'?>"
					+ "<NGOAddDocument_Input><Option>NGOAddDocument</Option>"
					+ "<CabinetName>" + escapeXml(strCabinetName) + "</CabinetName>"
					+ "<UserDBId>" + strUserDbId + "</UserDBId><GroupIndex>0</GroupIndex>" 
					+ "<Document>"					
					+ "<ParentFolderIndex>" + strFolderId + "</ParentFolderIndex>" 
					+ "<NoOfPages>" + nNoOfPages + "</NoOfPages>"
					+ "<AccessType>I</AccessType>" 
					+ "<DocumentName>" + escapeXml(docName) + "</DocumentName>" 
					+ "<CreationDateTime></CreationDateTime>" 
					+ "<DocumentType>" + cDocumentType + "</DocumentType>"
					+ "<DocumentSize>" + Long.valueOf(byte_size) + "</DocumentSize>" 
					+ "<CreatedByAppName>" + subStr + "</CreatedByAppName>" 
					+ "<ISIndex>" + strISIndex + "</ISIndex>"
					+ "<ODMADocumentIndex></ODMADocumentIndex>"
					+ "<Comment></Comment><EnableLog>Y</EnableLog>" 
					+ "<FTSFlag>PP</FTSFlag>";

			// A null id becomes a single space so that the "Default" comparison below always has a
			// value to compare.
			if (strDataClassID == null) {
				strDataClassID = " ";
			}
			// Placeholder selections such as "Select Document Type" or an empty name mean the
			// document is added with no data-class fields.
			if (strDataClassName == null || "".equalsIgnoreCase(strDataClassName) || "Select Document Type".equalsIgnoreCase(strDataClassName)||
					"Default".equalsIgnoreCase(strDataClassID) || "Select DataClass".equalsIgnoreCase(strDataClassName)) {
				writeDebugLog(strUserDbId, strDataClassName + " data Class will not be associated with the document");
			} else {
				writeDebugLog(strUserDbId, strDataClassName + " data Class will be associated with the document");
				xmlin = xmlin + getOutDataDefXML(strUserDbId, strFolderId, formDataXml, strDataClassName, strCabinetName, objNGOEjbApi,isNewForm);
			}
			xmlin = xmlin + "<Keywords>";
			// Same keyword rule as the bulk path: a trailing comma is expected and is removed
			// before splitting.
			if (keywords.length() > 0) {
				keywords = keywords.substring(0, keywords.lastIndexOf(','));
				keywordsArray = keywords.split(",");

				for (String kewword : keywordsArray) {
					xmlin = xmlin + "<Keyword>" + escapeXml(kewword) + "</Keyword>";
				}
			}
			xmlin = xmlin + "</Keywords>" + "</Document>" + "</NGOAddDocument_Input>";

			xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
			writeDebugLog(strUserDbId, "xmlin ::" + xmlin);
			writeDebugLog(strUserDbId, "xmlout ::" + xmlout);
			DMSXmlResponse docXmlResponse = new DMSXmlResponse(xmlout);
			status = docXmlResponse.getVal("Status").trim();
			writeDebugLog(strUserDbId, "Status of Add Document in OmniDocs ::" + status);
			// On failure, the stored image is also deleted here before the status is returned.
			if (!"0".equals(status)) {
				statusMsg[0] = "-1";
				documentDeleteFromSMS(strFolderId, strISIndex, strCabinetName, objNGOEjbApi);
				if ("-50018".equalsIgnoreCase(status)) {
					status = "Insufficient rights for uploading the document";
					statusMsg[1] = status;
					return statusMsg;
				}else{
				status = docXmlResponse.getVal("Error");
				statusMsg[1] = status;
				return statusMsg;
				}
			} else {
				statusMsg[0] = docXmlResponse.getVal("Status");
				statusMsg[1] = "";
				statusMsg[2] = docXmlResponse.getVal("DocumentIndex");

			}
			writeDebugLog(strUserDbId, "DocumentIndex Adding  = " + docXmlResponse.getVal("DocumentIndex"));
			writeDebugLog(strUserDbId, "In NGOAddDocument upload Dataclass name = " + strDataClassName);
			writeDebugLog(strUserDbId, "In NGOAddDocument upload Dataclass id = " + strDataClassID);

		} catch (Exception ex) {
			writeErrorLog(strUserDbId, "addDocumentToOD Method Block::" + ex.getMessage());
			writeErrorLog(strUserDbId, "Exception::" + ex.getMessage());
			statusMsg[0] = "-1";
			statusMsg[1] = "Document couldn't be added in OmniDocs!!";
		}

		return statusMsg;
	}

	/**
	 * Looks up the user's owner name, the data class index and its field definitions, then builds
	 * an XML fragment. With selectionFolder "Y" the fragment is <DataDefinition>, otherwise
	 * <DocDataDefinition>. Each field's value comes from the form's Name/Value map, or for new
	 * forms from Field_<IndexId>. Any failure is rethrown as a RuntimeException.
	 */
	String getOutDataDefXML(String strUserDbId, String strFolderId, String strFormDataXML, String strDataClassName, String strCabinetName,
			NGOEjbApi objNGOEjbApi, String isNewForm) {
		String tmpVolumeID = "";
		String strDataClassID = "";
		StringBuilder OutDataDefXml = null;
		String strSelectionFolder = "";
		DMSInputXml ipXml = new DMSInputXml();
		TreeMap<String, String> hMapFormValues = new TreeMap<String, String>();
		DMSXmlResponse xmlResponse = null;
		try {
			// With a folder id, the image volume is read from the folder's properties; without
			// one, it comes from the cabinet properties.
			if (strFolderId != null && !"".equals(strFolderId)) {
				writeDebugLog(strUserDbId, "strFolderId value forImageVolumeIndex in elsepart " + strFolderId);
				String strXml = ipXml.getGetFolderPropertyXml(strCabinetName, strUserDbId, "", strFolderId, "N");

				String outXml = objNGOEjbApi.ngoExecuteCall(strXml);
				DMSXmlResponse foldResp = new DMSXmlResponse(outXml);
				tmpVolumeID = foldResp.getVal("ImageVolumeIndex");
			} else {
				
					writeDebugLog(strUserDbId, "strFolderId value forImageVolumeIndex in if part---- "+strFolderId);
					String strRetXml = "";
					String inputXml="<?xml version=\"1.0\"?>";
					inputXml =inputXml+ "<NGOGetCabinetProperty_Input>" ;
					inputXml =inputXml+ "<Option>NGOGetCabinetProperty</Option>";
					inputXml =inputXml+ "<CabinetName>"+strCabinetName+"</CabinetName>";
					inputXml =inputXml+ "<UserDBId>"+strUserDbId+"</UserDBId>";        
					inputXml =inputXml+ "</NGOGetCabinetProperty_Input>";
					strRetXml= objNGOEjbApi.ngoExecuteCall(inputXml);
					xmlResponse = new DMSXmlResponse(strRetXml);
					tmpVolumeID = xmlResponse.getVal("ImageVolumeIndex");
					writeDebugLog(strUserDbId, "VolumeID : -"+tmpVolumeID);
				
			}
			
			// getting user index
			String strGetUserIndexInput = "<?xml version=\"1.0\"?>";
			strGetUserIndexInput = strGetUserIndexInput + "<NGOGetCabinetProperty_Input>";
			strGetUserIndexInput = strGetUserIndexInput + "<Option>NGOGetCabinetProperty</Option>";
			strGetUserIndexInput = strGetUserIndexInput + "<CabinetName>" + strCabinetName + "</CabinetName>";
			strGetUserIndexInput = strGetUserIndexInput + "<UserDBId>" + strUserDbId + "</UserDBId>";
			strGetUserIndexInput = strGetUserIndexInput + "</NGOGetCabinetProperty_Input>";
			String strGetUserIndexOutput = objNGOEjbApi.ngoExecuteCall(strGetUserIndexInput);
			writeDebugLog(strUserDbId, "strGetUserIndexInput:" + strGetUserIndexInput);
			writeDebugLog(strUserDbId, "strGetUserIndexOutput:" + strGetUserIndexOutput);
			DMSXmlResponse responseDMS = new DMSXmlResponse(strGetUserIndexOutput);
			String validSessionStatus = responseDMS.getVal("status");
			// A bad status is only logged, and the method carries on with whatever LoginUserIndex
			// the reply holds.
			if (!"0".equals(validSessionStatus)) {
				writeErrorLog(strUserDbId, "NGOGetCabinetProperty: " + responseDMS.getVal("Error") + "\n\n");

			}
			String userIndex = responseDMS.getVal("LoginUserIndex");

			String userProp = ipXml.getUserPropertyXml(strCabinetName, strUserDbId, userIndex);
			String outXmlUserProp = objNGOEjbApi.ngoExecuteCall(userProp);
			DMSXmlResponse userPropResp = new DMSXmlResponse(outXmlUserProp);
			String strOwner = userPropResp.getVal("Name");

			String inputGetDataDef = "<?xml version=\"1.0\"?><NGOGetDataDefIdForName_Input>" + "<Option>NGOGetDataDefIdForName</Option>"
					+ "<CabinetName>" + strCabinetName + "</CabinetName>" + "<UserDBId>" + strUserDbId + "</UserDBId>" + "<DataDefName>"
					+ strDataClassName + "</DataDefName>" + "</NGOGetDataDefIdForName_Input>";

			writeDebugLog(strUserDbId, "Input GetDataDef::" + inputGetDataDef);
			String outputGetDataDef = objNGOEjbApi.ngoExecuteCall(inputGetDataDef);
			writeDebugLog(strUserDbId, "Output GetDataDef::" + outputGetDataDef);
			// The index is cut out by plain string search; "<DataDefIndex>" is 14 characters long.
			// If the tag is missing, start becomes 13 and end becomes -1, substring throws, and
			// the method ends in its RuntimeException.
			int startPosition = outputGetDataDef.indexOf("<DataDefIndex>") + "<DataDefIndex>".length();
			int endPosition = outputGetDataDef.indexOf("</DataDefIndex>", startPosition);
			String subS = outputGetDataDef.substring(startPosition, endPosition);
			writeDebugLog(strUserDbId, "subS:" + subS);
			strDataClassID = subS;
			writeDebugLog(strUserDbId, "strDataClassID" + strDataClassID);

			String strXml = ipXml.getGetDataDefPropertyXml(strCabinetName, strUserDbId, strDataClassID);
			writeDebugLog(strUserDbId, "strXml:" + strXml);
			String outXml = objNGOEjbApi.ngoExecuteCall(strXml);
			
			DMSXmlResponse foldResp = new DMSXmlResponse(outXml);
			writeDebugLog(strUserDbId, "outXml:" + outXml);
			// The autofill step below can use up this list, which is why it is built again after
			// that step.
			DMSXmlList DataDefList = foldResp.createList("DataDefinition", "Field");

			strSelectionFolder = IniReader.getIniValue("selectionFolder", CONFIG_INI);
			writeDebugLog(strUserDbId, "strSelectionFolder:" + strSelectionFolder);
			
			String addinsConfigPath="";
			
			// Same root fallback as processRequest, worked out again here because the path is not
			// passed in.
			addinsConfigPath = IniReader.getIniValue("configPath", ADDINSPATH_INI);
			OmniConfigLocator omniConfigLocator = OmniConfigLocator.getInstance();
			String PropPath=omniConfigLocator.getLocation("Omni_Config_Location");
			if(PropPath==null || PropPath.trim().equalsIgnoreCase("")){
				PropPath=System.getProperty("user.dir");
			}
			if(addinsConfigPath==null) {
				addinsConfigPath = PropPath;
			}
			

			String componentType = requestComponentType.get();
			if ("Y".equalsIgnoreCase(isNewForm) && "outlook".equalsIgnoreCase(componentType)) {
				String senderEmailId = "";
				String mailSubject ="";				
				// The isIform file is expected to hold text of the form
				// "..._addonsmail_SENDER_addonssubject_SUBJ", which yields sender "SENDER" and
				// subject "SUBJ".
				String data = readFile(addinsConfigPath + System.getProperty("file.separator") + "uploads" + System.getProperty("file.separator") 
				+ strUserDbId + System.getProperty("file.separator") + componentType + System.getProperty("file.separator") + "isIform", "UTF-8");
				try {
					senderEmailId = data.split("_addonsmail_")[1].split("_addonssubject_")[0];
					mailSubject = data.split("_addonsmail_")[1].split("_addonssubject_")[1];
				} catch (Exception e) {
					// markers missing: sender and subject stay empty
				}
				
				String autoFillFlag = "N";
				if (!isNullOrEmpty(IniReader.getIniValue(strDataClassName + ".autofill", CONFIG_INI))) {
					autoFillFlag = IniReader.getIniValue(strDataClassName + ".autofill", CONFIG_INI);
				}

				// Autofill runs only when <dataClass>.autofill is "Y" and the isIform text names
				// this data class as "dataclassID_<id>_iform".
				if (autoFillFlag.equalsIgnoreCase("Y") && data.contains("dataclassID_"+strDataClassID+"_iform")) {
					TreeMap<String, String> hMapFormValuesForm = new TreeMap<String, String>();
				
					
					// Maps each upper-cased index name to its IndexId so that configured field
					// names can be turned into Field_<id> tags.
					while (DataDefList.hasMoreElements()) {
						hMapFormValuesForm.put(DataDefList.getVal("IndexName").toUpperCase(), DataDefList.getVal("IndexId"));					
						DataDefList.skip();
					}
					
					String senderEmailIdFileds = "";
					String subjectName = "";
										
					// All three values are needed: sender, subject and form XML must be non-empty,
					// or no fields are filled.
					if(!(isNullOrEmpty(senderEmailId) || isNullOrEmpty(mailSubject) ||isNullOrEmpty(strFormDataXML))) {			
					
						if (!isNullOrEmpty(IniReader.getIniValue(strDataClassName + ".senderMail", CONFIG_INI))) {
							senderEmailIdFileds = IniReader.getIniValue(strDataClassName + ".senderMail", CONFIG_INI);					
						}
						
						if (!isNullOrEmpty(IniReader.getIniValue(strDataClassName + ".subjectName", CONFIG_INI))) {
							subjectName = IniReader.getIniValue(strDataClassName + ".subjectName", CONFIG_INI);
						}
						
						// senderMail and subjectName are comma lists of index names. For example,
						// "From" with IndexId 5 becomes <Field_5>sender</Field_5>.
						String[] senderEmailIdFiledsArray = senderEmailIdFileds.split(",");
						String[] senderEmailSubjectFiledsArray = subjectName.split(",");
					
						// An empty attributes element is rebuilt with the sender and subject
						// fields. Otherwise each field is inserted before </Attributes>, but only
						// if the form does not already contain that field.
						if(strFormDataXML.equalsIgnoreCase("<Attributes />")) {
							strFormDataXML = "<Attributes>";
							for (String values : senderEmailIdFiledsArray) {
								values = hMapFormValuesForm.get(values.toUpperCase()) ;
									strFormDataXML += "<Field_"+values+">"+senderEmailId+"</Field_"+values+">";						
							}
							
							for(String values : senderEmailSubjectFiledsArray) {
								values = hMapFormValuesForm.get(values.toUpperCase());
								strFormDataXML += "<Field_"+values+">"+mailSubject+"</Field_"+values+">";
							}
							strFormDataXML += "</Attributes>";
						}else {					
							for (String values : senderEmailIdFiledsArray) {
								values = hMapFormValuesForm.get(values.toUpperCase()) ;
								if(strFormDataXML.indexOf("<Field_"+values+">") == -1) {
									strFormDataXML = strFormDataXML.replace("</Attributes>", "<Field_"+values+">"+senderEmailId+"</Field_"+values+"></Attributes>");
								}
							}
							
							for(String values : senderEmailSubjectFiledsArray) {
								values = hMapFormValuesForm.get(values.toUpperCase());
								if(strFormDataXML.indexOf("<Field_"+values+">") == -1) {
									strFormDataXML = strFormDataXML.replace("</Attributes>", "<Field_"+values+">"+mailSubject+"</Field_"+values+"></Attributes>");
								}
							}
						}				

					}
				}
			}
			DataDefList = foldResp.createList("DataDefinition", "Field");
			xmlResponse = new DMSXmlResponse(strFormDataXML);
			DMSXmlList XmlList = xmlResponse.createList("FieldValueBag", "Field");
			
			// Builds the upper-cased Name-to-Value map used for field lookups; empty values are
			// left out.
			while (XmlList.hasMoreElements()) {
				DMSXmlResponse tmpXmlResponse = new DMSXmlResponse(XmlList.toString());
				String strValue = tmpXmlResponse.getVal("Value");
				if (strValue != null && strValue.compareTo("") != 0) {
					hMapFormValues.put(tmpXmlResponse.getVal("Name").toUpperCase(), strValue);
				}
				XmlList.skip();
			}

			if ("Y".equalsIgnoreCase(strSelectionFolder)) {

				OutDataDefXml = new StringBuilder();
				OutDataDefXml.append("<DataDefinition>");
				OutDataDefXml.append("<DataDefIndex>" + strDataClassID + "</DataDefIndex>");
				OutDataDefXml.append("<DataDefName>" + strDataClassName + "</DataDefName>");
				writeDebugLog(strUserDbId, "Before for loop");
				while (DataDefList.hasMoreElements()) {
					writeDebugLog(strUserDbId, "Inside for loop");
					DMSXmlResponse tmpResponse = new DMSXmlResponse(DataDefList.toString());
					StringBuilder strFieldXML = new StringBuilder();
					try {

						String strIndexName = tmpResponse.getVal("IndexName");
						Object value = hMapFormValues.get(strIndexName.toUpperCase());
						// For new forms a missing value becomes "", so every defined field is
						// emitted. For other forms, fields without a value are skipped, except
						// Upload_User.
						if (value == null && isNewForm.equals("Y")) {
							value = "";
						}
						writeDebugLog(strUserDbId, "strIndexName:" + strIndexName);
						writeDebugLog(strUserDbId, "value:" + value.toString());
						if ("Upload_User".equalsIgnoreCase(strIndexName)) {
							strFieldXML.append("<IndexName>" + strIndexName + "</IndexName>");
							strFieldXML.append("<IndexId>" + tmpResponse.getVal("IndexId") + "</IndexId>");
							if(isNewForm.equals("Y")) {
								// New forms take the value from the attributes XML by
								// Field_<IndexId>, not from the Name/Value map. A per-field
								// exception is logged and that field is left out.
								strFieldXML.append("<IndexValue>" + xmlResponse.getVal("Field_"+tmpResponse.getVal("IndexId")).toString() + "</IndexValue>");	
							}else {
								strFieldXML.append("<IndexValue>" + value.toString() + "</IndexValue>");
							}						
							strFieldXML.append("<IndexType>" + tmpResponse.getVal("IndexType") + "</IndexType>");
							OutDataDefXml.append("<Field>" + strFieldXML.toString() + "</Field>");
							writeDebugLog(strUserDbId, "strFieldXML Upload_User:" + strFieldXML);
						} else if (value != null) {
							strFieldXML.append("<IndexName>" + strIndexName + "</IndexName>");
							strFieldXML.append("<IndexId>" + tmpResponse.getVal("IndexId") + "</IndexId>");
							if(isNewForm.equals("Y")) {
								strFieldXML.append("<IndexValue>" + xmlResponse.getVal("Field_"+tmpResponse.getVal("IndexId")).toString() + "</IndexValue>");	
							}else {
								strFieldXML.append("<IndexValue>" + value.toString() + "</IndexValue>");
							}						
							strFieldXML.append("<IndexType>" + tmpResponse.getVal("IndexType") + "</IndexType>");
							writeDebugLog(strUserDbId, "FieldXML value ::" + strFieldXML);
							OutDataDefXml.append("<Field>" + strFieldXML.toString() + "</Field>");
						}

					} catch (Exception ex) {
						writeErrorLog(strUserDbId, "NGOGetDataDefIdForName ifBlock::" + ex.getMessage());
						EWNGLogger.debug("",ex,"");
					}
					DataDefList.skip();
				}

				OutDataDefXml.append("</DataDefinition>");
			} else {

				OutDataDefXml = new StringBuilder();
				OutDataDefXml.append("<DocDataDefinition>");
				OutDataDefXml.append("<DataClassDoc>" + strDataClassName + "</DataClassDoc>");
				while (DataDefList.hasMoreElements()) {
					DMSXmlResponse tmpResponse = new DMSXmlResponse(DataDefList.toString());
					StringBuilder strFieldXML = new StringBuilder();
					try {

						// In this shape, spaces in index names become underscores before the
						// lookup, so "Invoice No" is looked up as "INVOICE_NO".
						String strIndexName = tmpResponse.getVal("IndexName").replaceAll(" ", "_");
						Object value = hMapFormValues.get(strIndexName.toUpperCase());
						if (value == null && isNewForm.equals("Y")) {
							value = "";
						}
						if ("Upload_User".equalsIgnoreCase(strIndexName)) {
							strFieldXML.append("<DocIndexName>" + strIndexName + "</DocIndexName>");
							strFieldXML.append("<DocIndexId>" + tmpResponse.getVal("IndexId") + "</DocIndexId>");
							if(isNewForm.equals("Y")) {
								strFieldXML.append("<DocIndexValue>" + xmlResponse.getVal("Field_"+tmpResponse.getVal("IndexId")).toString() + "</DocIndexValue>");	
							}else {
								// For existing forms, Upload_User is filled with the owner name
								// read from the user's properties, not a form value.
								strFieldXML.append("<DocIndexValue>" + strOwner + "</DocIndexValue>");
							}							
							strFieldXML.append("<DocIndexType>" + tmpResponse.getVal("IndexType") + "</DocIndexType>");
							OutDataDefXml.append("<DocField>" + strFieldXML.toString() + "</DocField>");
						} else if (value != null) {
							strFieldXML.append("<DocIndexName>" + strIndexName + "</DocIndexName>");
							strFieldXML.append("<DocIndexId>" + tmpResponse.getVal("IndexId") + "</DocIndexId>");
							if(isNewForm.equals("Y")) {
								strFieldXML.append("<DocIndexValue>" + xmlResponse.getVal("Field_"+tmpResponse.getVal("IndexId")).toString() + "</DocIndexValue>");	
							}else {
								strFieldXML.append("<DocIndexValue>" + value.toString() + "</DocIndexValue>");
							}						
							strFieldXML.append("<DocIndexType>" + tmpResponse.getVal("IndexType") + "</DocIndexType>");
							OutDataDefXml.append("<DocField>" + strFieldXML.toString() + "</DocField>");
						}

					} catch (Exception e) {
						writeErrorLog(strUserDbId, "NGOGetDataDefIdForName elseBlock " + e.getMessage());
						EWNGLogger.debug("",e, "");
					}
					DataDefList.skip();
				}
				OutDataDefXml.append("</DocDataDefinition>");
			}
		} catch (Exception ex) {
			writeErrorLog(strUserDbId, "Exception::" + ex.getMessage());
			// Rethrown so that both add paths turn a data-class failure into status "-1" rather
			// than sending a document without its fields.
			throw new RuntimeException("Data class definition could not be built: " + ex.getMessage(), ex);
		}
		return OutDataDefXml.toString();
	}

	/**
	 * Deletes depth-first: files first, then each directory once its listing is empty. File.delete
	 * results are not checked, so an entry that cannot be removed leaves its parent directory in
	 * place.
	 */
	public void delete(String strUserDbId,File file) throws IOException {
		if (file.isDirectory()) {
			if (file.list().length == 0) {
				file.delete();
				writeDebugLog(strUserDbId, "Directory has deleted : " + file.getAbsolutePath());
			} else {
				String files[] = file.list();
				for (String temp : files) {
					delete(strUserDbId,new File(file, temp));
				}
				if (file.list().length == 0) {
					file.delete();
					writeDebugLog(strUserDbId, "Directory has been deleted : " + file.getAbsolutePath());
				}
			}
		} else {
			file.delete();
			writeDebugLog(strUserDbId, "File has been deleted : " + file.getAbsolutePath());
		}
	}

	/**
	 * Removes a stored image using the two ISIndex parts: "42#3#" gives VolumeIndex 3 and
	 * DocumentIndex 42. Errors are only logged, so callers keep the status they already have.
	 */
	void documentDeleteFromSMS(String strUserDbId, String strISIndex, String strCabinetName, NGOEjbApi objNGOEjbApi) {
		String xmlin = "";
		String xmlout = "";
		String deleteDocStatus = "";
		DMSXmlResponse docXmlResponse = null;
		StringBuilder deleteDoc = new StringBuilder();

		try {
			deleteDoc.append("<NGOISDeleteDoc_Input>");
			deleteDoc.append("<Option>NGOISDeleteDoc</Option>");
			deleteDoc.append("<CabinetName>" + strCabinetName + "</CabinetName>");
			deleteDoc.append("<VolumeIndex>" + strISIndex.split("#")[1] + "</VolumeIndex>");
			deleteDoc.append("<DocumentIndex>" + strISIndex.split("#")[0] + "</DocumentIndex>");
			deleteDoc.append("</NGOISDeleteDoc_Input>");

			xmlin = deleteDoc.toString();
			writeDebugLog(strUserDbId, "xmlin " + xmlin);
			xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
			writeDebugLog(strUserDbId, "xmlout " + xmlout);

			docXmlResponse = new DMSXmlResponse(xmlout);
			deleteDocStatus = docXmlResponse.getVal("Status");
			if ("0".equals(deleteDocStatus)) {
				writeDebugLog(strUserDbId, "Document has been deleted from SMS");
			} else
				writeDebugLog(strUserDbId, "Error in deleting Document from SMS" + deleteDocStatus);
		} catch (Exception ex) {
			writeErrorLog(strUserDbId, "Exception:: In deleting document from SMS " + ex.getMessage());
		}

	}
	/**
	 * Reads the file with a single read into a buffer sized by available(). A missing file yields
	 * the text "NOT_FOUND" rather than an exception, and callers parse or match on that text.
	 */
	public static String readFile(String filePath, String charset)
			throws IOException {
		File fileObject = new File(filePath);
		if (fileObject.exists()) {
			FileInputStream fileInputStream = new FileInputStream(filePath);
			byte[] buffer = new byte[fileInputStream.available()];
			int length = fileInputStream.read(buffer);
			fileInputStream.close();
			return new String(buffer, 0, length, charset);
		} else {
			return "NOT_FOUND";
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strEncoding = "";
    	Locale userLocale = null;
        HttpSession session = request.getSession(true);
        userLocale = (Locale)session.getAttribute("resourceLocale");
		String strCabinetName = request.getParameter("CabinetName");
		// The reply charset comes from the user's "odwebgen" resource bundle, and the same bundle
		// supplies the success text.
		strEncoding= EWUtility.getResourceBundle(session,"odwebgen").getString("Encoding");
        response.setContentType("text/html;charset="+strEncoding);
        response.setCharacterEncoding(strEncoding);
        // The three headers keep browsers and proxies from caching the upload reply.
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
        EWNGLogger.debug("AdInsLog."+strCabinetName.toString(),"");
        EWNGLogger.debug("ErrorLog."+strCabinetName.toString(),"");
        if(userLocale!=null)
        writeDebugLog("Locale::"," "+userLocale);
        writeDebugLog("Encoding::"," "+strEncoding);
		processRequest(request, response, session);
	}
	
	@Override
	public String getServletInfo() {
		return "Control Manager Servlet";
	}
	
	/**
	 * Compares canonical paths, which resolves "..". The base gets a trailing separator, so
	 * "/up/7" does not accept "/up/70/x" but does accept "/up/7/x" and "/up/7" itself. An
	 * IOException counts as outside.
	 */
	private static boolean isWithin(String basePath, String path) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// "&" is replaced first so that the entities added afterwards are not escaped again:
		// "A&B<1>" becomes "A&amp;B&lt;1&gt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * A string of only spaces counts as non-empty here.
	 */
	private boolean isNullOrEmpty(String str) {
		if(str != null && !str.isEmpty())
		        return false;
		    return true;
		}

}
