/*
 * Assembles an uploaded document on disk under uploads/<userDbId> and stores it in the document
 * server. A non-outlook request rebuilds one file from numbered comma-separated slice files; an
 * outlook request saves the chosen mail parts and attachments fetched through ExchangeService.
 * doPost builds the files first, then processRequest calls uploadToOD, which passes each file
 * through addDocumentToSMS (AddDocument_MT storage) and addDocumentToOD (NGOAddDocument, then data
 * class association via getOutDataDefXML). After the upload attempt, uploadToOD deletes the
 * working folders and purges stale ones. The instance fields check and attcahmentList carry
 * results between these steps; doPost is synchronized, so one request at a time on this instance
 * touches them.
 */
package Component.office365;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import com.google.gson.Gson;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.ini.IniReader;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.oreilly.servlet.Base64Decoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.ItemId;

import util.CustomEncoder;

public class Office365ControlManager extends HttpServlet {

	/**
	 * Status code that doPost returns after processRequest: 0 only from a successful
	 * NGOAddDocument in addDocumentToOD, 2 when the upload status contains "NOT FOUND", 4 on
	 * JPISException and 5 on the other failures.
	 */
	private int check = 0; /* Indicates error occurred, if value is non-zero */
	static final int BUFF_SIZE = 1024;
	/* Size of Byte for reading file */
	static final byte[] buffer = new byte[BUFF_SIZE];
	/**
	 * The same literal is passed to IniReader in outlookCreateFiles to read the configured ewsUrl
	 * list.
	 */
	final String CONFIG_INI = "configuration";

	/* Paths of the files saved from an Outlook mail */
	ArrayList<String> attcahmentList = new ArrayList<String>();

	/**
	 * Reads the request values, builds the working paths, checks that the named file lies in the
	 * caller's upload folder, runs uploadToOD and folds its result into check. Example with
	 * user.dir /srv, userDbId 42 and fileName a.docx: location is /srv/uploads/42/a.docx and
	 * deleteLocation is /srv/uploads/42/.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response, HttpSession session)
			throws ServletException, IOException {

		String strUserDbId = "";
		String component = "";
		String componentType = "";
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

		String[] errmsg = new String[2];
		String strCabinetName = "";
		String strVolIndex = "";
		NGOEjbApi objNGOEjbApi = null;
		String keywords = "";
		String readFileNameOutlook = "";
		try {

			// userDbId comes from the session, not from a request parameter, so each caller's
			// paths sit under their own folder.
			strUserDbId = (String) session.getAttribute("userDbId");
			strVolIndex = request.getParameter("VolIndex");
			component = request.getParameter("Component");
			componentType = request.getParameter("ComponentType");
			strApp = request.getParameter("app");
			formDataXml = request.getParameter("formDataXml");
			keywords = request.getParameter("keywords");
			objNGOEjbApi = new NGOEjbApi();
			strCabinetName = request.getParameter("CabinetName");

			// Only formDataXml is URL-decoded here; every other parameter is used as the container
			// delivers it.
			if (formDataXml != null) {
				formDataXml = URLDecoder.decode(formDataXml, "UTF-8");
			}
			dataClassId = request.getParameter("dataClassId");
			dataClassName = request.getParameter("dataClassName");
			strFolderName = request.getParameter("FolderName");
			strFolderId = request.getParameter("FolderId");

			// for outlook AddIns the file names come from the saved attachment list
			if (componentType.equals("outlook")) {

				fileNamePath = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads"
						+ System.getProperty("file.separator") + strUserDbId + System.getProperty("file.separator")
						+ componentType + System.getProperty("file.separator");
				// readFile joins the saved outlook paths with "\;"; the result only reaches the
				// logs and location, because uploadToOD takes outlook paths straight from
				// attcahmentList.
				fileName = readFile(readFileNameOutlook);

			} else {
				fileName = request.getParameter("fileName");
			}

			EWNGLogger.debug("Encoded FileName:: " + fileName, strCabinetName);

			EWNGLogger.debug("Decoded::" + fileName, strCabinetName);
			location = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads"
					+ System.getProperty("file.separator") + strUserDbId + System.getProperty("file.separator")
					+ fileName;
			uploadLocation = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads";
			deleteLocation = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads"
					+ System.getProperty("file.separator") + strUserDbId + System.getProperty("file.separator");
			// For non-outlook requests uploadToOD removes this fixed folder under uploads only if
			// it exists and is empty.
			deleteUserDbIdLocation = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads"
					+ System.getProperty("file.separator") + "123";
			// For outlook the working folder is uploads/<id>/outlook/, and the user folder
			// uploads/<id> is removed afterwards only when that leaves it empty.
			if (componentType.equals("outlook")) {

				deleteUserDbIdLocation = System.getProperty("user.dir") + System.getProperty("file.separator")
						+ "uploads" + System.getProperty("file.separator") + strUserDbId;
				uploadLocation = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads";
				deleteLocation = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads"
						+ System.getProperty("file.separator") + strUserDbId + System.getProperty("file.separator")
						+ "outlook" + System.getProperty("file.separator");
			} else if (!isInsideFolder(deleteLocation, location)) {
				location = "";
				throw new IOException("File name is outside the upload folder: " + fileName);
			}

			EWNGLogger.debug("UploadFIleToOD.jsp", strCabinetName);
			EWNGLogger.debug("strCabinetName:" + strCabinetName, strCabinetName);
			EWNGLogger.debug("strVolIndex:" + strVolIndex, strCabinetName);
			EWNGLogger.debug("component:" + component, strCabinetName);
			EWNGLogger.debug("component:" + component, strCabinetName);
			EWNGLogger.debug("componentType:" + componentType, strCabinetName);
			EWNGLogger.debug("dataClassName:" + dataClassName, strCabinetName);
			EWNGLogger.debug("dataClassId:" + dataClassId, strCabinetName);
			EWNGLogger.debug("location in UploadFileToOD.jsp:" + location, strCabinetName);
			EWNGLogger.debug("formData:" + formDataXml, strCabinetName);
			EWNGLogger.debug("strFolderName:" + strFolderName, strCabinetName);
			EWNGLogger.debug("strFolderId:" + strFolderId, strCabinetName);

		} catch (Exception e) {
			writeErrorLog(strUserDbId, "Exception in init() is " + e.getMessage());
			e.printStackTrace();
			// nothing is uploaded, and no folder is emptied, with request values that could not be read
			check = 5;
			return;
		}

		// uploadToOD always runs its cleanup, whatever the upload outcome.
		errmsg = uploadToOD(strUserDbId, componentType, fileName, location, deleteLocation, deleteUserDbIdLocation,
				uploadLocation, strApp, strFolderId, strFolderName, formDataXml, dataClassName, dataClassId,
				strCabinetName, strVolIndex, objNGOEjbApi, keywords);
		// A null status means no file was processed, e.g. app "omniflow", an empty outlook list or
		// an exception inside addDocumentToOD; it is reported as failure code 5 with status "-1".
		if (errmsg[0] == null) {
			check = 5;
			errmsg[0] = "-1";
		}
		rUploadStatus = errmsg[0];

		// Compared case-insensitively, and it replaces whatever check value the upload left with
		// 2.
		if (rUploadStatus.toUpperCase().contains("NOT FOUND")) {
			check = 2;
			errmsg[1] = "Required file is not available for processing. kindly contact to Administrator!!";
		}

		// Any status text other than exactly "0" goes to the error log.
		if (!rUploadStatus.equals("0"))
			writeErrorLog(strUserDbId, "rUploadStatus = " + rUploadStatus);

		else
			EWNGLogger.debug("rUploadStatus = " + rUploadStatus, strCabinetName);

	}


	/*
	 * This Function is being used for writing Debugging Log
	 */
	public void writeDebugLog(String strUserDbId, String msg) {
		// Debug and error logging both go through EWNGLogger.debug with an empty cabinet name,
		// prefixed with the user id.
		EWNGLogger.debug("UserDBID::" + strUserDbId + " " + msg, "");

	}

	/*
	 * This Function is being used for writing Error Log
	 */
	public void writeErrorLog(String strUserDbId, String msg) {
		EWNGLogger.debug("UserDBID::" + strUserDbId + " " + msg, "");
	}

	/**
	 * This Method is being used for uploading document to Omnidocs and cleaning up the upload folders afterwards
	 * 
	 * @param strUserDbId
	 *            holds User DBId
	 * @param componentType
	 *            Holds Component Type Information
	 * @param fileName
	 *            holds filename
	 * @param location
	 *            holds file location
	 * @param deleteLocation
	 *            Holds the folder to delete after upload
	 * @param deleteUserDbIdLocation
	 *            Holds the user folder to delete when it is empty
	 * @param uploadLocation
	 *            Holds uploadLocation
	 * @param strApp
	 *            Holds strApp name
	 * @param strFolderId
	 *            Holds Folder Id
	 * @param strFolderName
	 *            Holds Folder Name
	 * @param formDataXml
	 *            Holds Values of Form Fileds XML
	 * @param dataClassName
	 *            Holds Data Class Name
	 * @param dataClassId
	 *            Holds Data Class Id
	 * @param strCabinetName
	 *            Holds Omnidocs Cabinet Name
	 * @param strVolIndex
	 *            Holds Omnidocs VOlume Index
	 * @param objNGOEjbApi
	 *            Holds NGOEjbApi Object
	 * @param keywords
	 *            Holds comma separated keywords
	 * @return errmsg[] status of document upload status is held in it
	 * 
	 */
	public String[] uploadToOD(String strUserDbId, String componentType, String fileName, String location,
			String deleteLocation, String deleteUserDbIdLocation, String uploadLocation, String strApp,
			String strFolderId, String strFolderName, String formDataXml, String dataClassName, String dataClassId,
			String strCabinetName, String strVolIndex, NGOEjbApi objNGOEjbApi, String keywords) {

		// Each file goes through addDocumentToSMS; errmsg holds the last processed file's [status,
		// message] and stays {null, null} when nothing is processed.
		String pathOfFile = "";
		String[] errmsg = new String[2];

		String sPathOfFile = "";

		// Subfolders of uploads last modified before purgeTime are deleted in the finally block;
		// e.g. now = 1,000,000,000,000 ms gives purgeTime 999,913,600,000.
		long ms = 86400000L; // 24 hours
		long purgeTime = System.currentTimeMillis() - ms;

		EWNGLogger.debug("m[ uploadToOD ] is calling", strCabinetName);
		EWNGLogger.debug("FolderId = " + strFolderId, strCabinetName);
		EWNGLogger.debug("FolderName = " + strFolderName, strCabinetName);
		EWNGLogger.debug("FormDataXml = " + formDataXml, strCabinetName);
		EWNGLogger.debug("DataClassName = " + dataClassName, strCabinetName);
		EWNGLogger.debug("App = " + strApp, strCabinetName);

		String rStatus = "-1";

		ArrayList<String> myArr = new ArrayList<String>();

		try {
			// For outlook, pathOfFile stays "" and myArr takes the saved paths, which steers the
			// branch at the "omnidocs" check into the loop; otherwise the single file at location
			// is used.
			if (componentType.equalsIgnoreCase("outlook")) {
				EWNGLogger.debug("Outlook documents processing", strCabinetName);
				myArr = attcahmentList;
			} else

				pathOfFile = location;

			// Only app "omnidocs" uploads anything; for "omniflow" or any other value errmsg stays
			// {null, null}.
			if (strApp.equalsIgnoreCase("omnidocs")) {

				if (!pathOfFile.equals("")) {
					EWNGLogger.debug("Word Excel Powerpoint pathOfFile" + pathOfFile, strCabinetName);
					errmsg = addDocumentToSMS(strUserDbId, strFolderId, pathOfFile, formDataXml, dataClassName,
							dataClassId, strCabinetName, strVolIndex, objNGOEjbApi, keywords);
					rStatus = errmsg[0];
					pathOfFile = "";

				} else {
					// Files are stored in list order and the loop stops at the first status other
					// than "0"; files stored before that remain stored and errmsg reports the
					// failing file.
					for (String s : myArr) {

						sPathOfFile = s;
						EWNGLogger.debug("Outlook File Path:: " + sPathOfFile, strCabinetName);
						errmsg = addDocumentToSMS(strUserDbId, strFolderId, sPathOfFile, formDataXml, dataClassName,
								dataClassId, strCabinetName, strVolIndex, objNGOEjbApi, keywords);
						rStatus = errmsg[0];

						if (rStatus.equals("0")) {
						} else {
							break;
						}
					}
				}

			} else if (strApp.equalsIgnoreCase("omniflow")) {
			}
		} catch (Exception e) {

			writeErrorLog(strUserDbId, e.getMessage());
		} finally {

			// The working folder is deleted first, so the user folder below can be found empty and
			// removed in the same pass.
			try {
				delete(strUserDbId, new File(new File(deleteLocation).getCanonicalPath()));
				File fileObject = new File(new File(deleteUserDbIdLocation).getCanonicalPath());

				// The user folder is removed only when it exists and has no entries left, so other
				// pending uploads in it are kept.
				if (fileObject.exists() && fileObject.list().length == 0) {
					EWNGLogger.debug(deleteUserDbIdLocation + " Directory is empty", strCabinetName);
					delete(strUserDbId, fileObject);
				}

				File oldFile = new File(uploadLocation);

				// Only directories are listed, so loose files directly under uploads are never
				// purged; if uploads is not a directory, list returns null, the loop throws and
				// the catch only logs it.
				String[] directories = oldFile.list(new FilenameFilter() {
					@Override
					public boolean accept(File current, String name) {
						return new File(current, name).isDirectory();
					}
				}); // below method is for only folder
				for (String s : directories) {
					EWNGLogger.debug("-------Purging Process-------", strCabinetName);
					// A folder's own modification time is compared, which changes when entries are
					// added to or removed from it directly.
					if (new File(uploadLocation + "/" + s).lastModified() < purgeTime) {

						delete(strUserDbId, new File(uploadLocation + "/" + s));

					}
				}
			} catch (Exception e) {
				writeErrorLog(strUserDbId, "Error::FinalyBlock" + e.getMessage());
				e.printStackTrace();
			}
		}

		return errmsg;
	}

	/**
	 * This function is being used for adding document in SMS
	 * 
	 * @param strUserDbId
	 * @param strFolderId
	 * @param path
	 * @param formDataXml
	 * @param strDataClassName
	 * @param dataClassId
	 * @param strCabinetName
	 * @param strVolIndex
	 * @param objNGOEjbApi
	 * @param keywords
	 * @return
	 */
	String[] addDocumentToSMS(String strUserDbId, String strFolderId, String path, String formDataXml,
			String strDataClassName, String dataClassId, String strCabinetName, String strVolIndex,
			NGOEjbApi objNGOEjbApi, String keywords) {

		// Derives name, extension, document type and page count from the file, stores its bytes
		// with AddDocument_MT, then registers it through addDocumentToOD and returns that [status,
		// message] pair, or {"-1", reason} on failure.
		String docName = "";
		String strFileName = "";
		String strISIndex = "";
		String status = "-1";
		String[] msgStatus = new String[2];

		File f = null;

		EWNGLogger.debug("addDocumentToSMS Path of file " + path, strCabinetName);
		f = new File(path);

		strFileName = f.getName();
		EWNGLogger.debug("File Name " + strFileName, strCabinetName);

		docName = strFileName;

		// Splits at the last dot: "Report.final.TIF" gives docName "Report.final" and subStr "TIF"
		// (type 'I'); a name without a dot keeps the whole name and an empty extension, giving
		// type 'N'.
		int index = docName.lastIndexOf(".");
		char cDocumentType = 'N';
		String subStr = "";

		if (index == -1) {
			if (docName == null)
				docName = strFileName;
		} else {
			subStr = docName.substring(index + 1);
			docName = docName.substring(0, index);

		}

		EWNGLogger.debug("Substr " + subStr, strCabinetName);
		strFileName = f.getAbsolutePath();

		// Names longer than 255 characters are cut to their first 255.
		if (docName.length() > 255) {
			docName = docName.substring(0, 255);
		}

		if (subStr.equalsIgnoreCase("tif") || subStr.equalsIgnoreCase("tiff") || subStr.equalsIgnoreCase("bmp")
				|| subStr.equalsIgnoreCase("jpeg") || subStr.equalsIgnoreCase("jpg")) {
			cDocumentType = 'I';
		} else {
			cDocumentType = 'N';
		}

		EWNGLogger.debug("DocumentType\t" + cDocumentType, strCabinetName);
		long byte_size = f.length();
		// Pages default to 1; only non-empty TIF/TIFF files are counted by Tif6, and a counting
		// failure sets 0 pages.
		int nNoOfPages = 1;
		if ((byte_size > 0) && (subStr.equalsIgnoreCase("tif") || subStr.equalsIgnoreCase("tiff"))) {
			EWNGLogger.debug("inside byte_size ", strCabinetName);
			try {
				nNoOfPages = Tif6.getPageCount(strFileName);
				System.gc();
			} catch (Exception ipex) {

				writeErrorLog(strUserDbId, ipex.getMessage());
				ipex.printStackTrace();
				nNoOfPages = 0;
			}
		}
		// For PDF the type comes from PDFProperties and the page count is taken only when that
		// type is 'I'; if PDFProperties fails, type 'N' and 1 page stay.
		if (subStr.equalsIgnoreCase("pdf")) {
			try {
				EWNGLogger.debug("PDF File strFileName\t" + strFileName, strCabinetName);

				PDFProperties pdfPropObj = new PDFProperties(strFileName,strCabinetName);
				cDocumentType = pdfPropObj.getPDFType();
				if (cDocumentType == 'I') {
					nNoOfPages = pdfPropObj.getPageCount();
				}
				EWNGLogger.debug("cDocumentType " + cDocumentType, strCabinetName);
				EWNGLogger.debug("nNoOfPages " + nNoOfPages, strCabinetName);
			} catch (Exception ex) {
				writeErrorLog(strUserDbId, ex.getMessage());
			}
		}

		EWNGLogger.debug("Before bulk upload call object", strCabinetName);
		JPISIsIndex IsIndex = new JPISIsIndex();
		EWNGLogger.debug("After bulk upload call object", strCabinetName);

		try {
			EWNGLogger.debug("Before AddDocument/NGOBlkLoad_Input", strCabinetName);
			EWNGLogger.debug("FolderId value of ImageVolumeIndex = " + strFolderId, strCabinetName);

			JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();

			EWNGLogger.debug("strCabinetName :: " + strCabinetName, strCabinetName);
			// A null or non-numeric VolIndex makes new Short throw here; the generic catch below
			// turns it into check 5 and status "-1".
			EWNGLogger.debug("strVolIndexin :: " + new Short(strVolIndex).shortValue(), strCabinetName);
			EWNGLogger.debug("f.getPath() ::" + f.getPath(), strCabinetName);
			EWNGLogger.debug("oRecoverDocData ::" + oRecoverDocData, strCabinetName);
			EWNGLogger.debug("check value3--" + check, strCabinetName);

			String strSelectionFolder = "";

			// After the call the stored document's index and volume are read from IsIndex.
			CPISDocumentTxn.AddDocument_MT(null, "1.1.1.1", new Short("1111"), strCabinetName, new Short(strVolIndex),
					f.getPath(), oRecoverDocData, "", IsIndex);

			// Packs both values as "docIndex#volumeId#", e.g. 5012 and 3 give "5012#3#"; later
			// code reads part 0 as document index and part 1 as volume.
			strISIndex = String.valueOf(IsIndex.m_nDocIndex) + "#" + String.valueOf(IsIndex.m_sVolumeId) + "#";
			EWNGLogger.debug("ISIndex ::" + strISIndex, strCabinetName);

			if (strISIndex.equals("")) {

				msgStatus[0] = "-1";
				msgStatus[1] = "Document couldn't be uploaded successfully in SMS!!";
				return msgStatus;

			} else {
				msgStatus[0] = "0";
				EWNGLogger.debug("AddDocument_MT has been executed  .. !!!", strCabinetName);
				strSelectionFolder = "Y";
				EWNGLogger.debug("strSelectionFolder:" + strSelectionFolder, strCabinetName);
				if (strSelectionFolder.equalsIgnoreCase("Y")) {

					// The ISIndex is passed on so addDocumentToOD can remove the stored copy if
					// NGOAddDocument fails.
					msgStatus = addDocumentToOD(strUserDbId, strFolderId, formDataXml, nNoOfPages, docName,
							cDocumentType, byte_size, subStr, strISIndex, strDataClassName, dataClassId, strCabinetName,
							strVolIndex, objNGOEjbApi, keywords);
					status = msgStatus[0];

				} else {
					status = addDocumentToODBulkUpload(strUserDbId, strFolderId, strDataClassName, formDataXml, docName,
							strISIndex, subStr, byte_size, nNoOfPages, cDocumentType, strCabinetName, strVolIndex,
							objNGOEjbApi);
					if (!status.equals("0")) {
						documentDeleteFromSMS(strUserDbId, strISIndex, strCabinetName, strVolIndex, objNGOEjbApi);
					}
				}
			}

		} catch (JPISException ex) {
			// A JPISException is reported as check 4; when its message mentions "not found", the
			// text is replaced with the file-not-found message, which processRequest does not
			// match because it tests only msgStatus[0].
			check = 4;
			EWNGLogger.debug("check value1" + check, strCabinetName);
			msgStatus[0] = "-1";
			msgStatus[1] = "Error1::Document couldn't be added or SMS Service is Currently Unavailable or Session is invalid.Please try after some Time.";

			EWNGLogger.debug(
					"JPISException Document couldn't be added /SMS Service is Currently Unavailable/ Session is invalid.Please try after some Time Or SMS not start",
					strCabinetName);
			writeErrorLog(strUserDbId, ex.getMessage());
			if (ex.getMessage().toLowerCase().contains("not found")) {
				msgStatus[0] = "-1";
				msgStatus[1] = "AddDocument_MT::Specified File not found for processing!!";
			}
		} catch (Exception ex) {
			check = 5;
			EWNGLogger.debug("check value2" + check, strCabinetName);
			msgStatus[0] = "-1";
			msgStatus[1] = "Error2:Document couldn't be added or SMS Service is Currently Unavailable or Session is invalid.Please try after some Time.";

			writeErrorLog(strUserDbId,
					"EWException Document couldn't be added /SMS Service is Currently Unavailable/ Session is invalid.Please try after some Time.");
			writeErrorLog(strUserDbId, ex.getMessage());
		}
		return msgStatus;
	}

	/**
	 * This Method is being used for uploading document in a folder path built from the form values through the Bulk
	 * Upload API
	 * 
	 * @param strUserDbId
	 * @param strFolderId
	 * @param strDataClassName
	 * @param strFormDataXML
	 * @param docName
	 * @param strISIndex
	 * @param subStr
	 * @param byte_size
	 * @param nNoOfPages
	 * @param cDocumentType
	 * @param strCabinetName
	 * @param strVolIndex
	 * @param objNGOEjbApi
	 * @return
	 */
	String addDocumentToODBulkUpload(String strUserDbId, String strFolderId, String strDataClassName,
			String strFormDataXML, String docName, String strISIndex, String subStr, long byte_size, int nNoOfPages,
			char cDocumentType, String strCabinetName, String strVolIndex, NGOEjbApi objNGOEjbApi) {

		// Builds a folder path from form values and files the document there with NGOBlkLoad; it
		// returns "0" on success, otherwise an explanatory message in place of the status code.
		String status = "-1";
		String xmlin = "";
		String xmlout = "";
		DMSXmlResponse docXmlResponse = null;
		EWNGLogger.debug("-------------NGOBlkLoad processing------------", strCabinetName);

		// strFieldName and strFolderPathImport are both "" here, so the condition below fails and
		// the method returns the not-defined message from its else branch.
		String strFormName = strDataClassName + ".foldername";
		String strFieldName = "";

		EWNGLogger.debug(strFormName + " = " + strFieldName, strCabinetName);
		EWNGLogger.debug("strDataClassName\t" + strDataClassName, strCabinetName);
		String strFolderPathImport = "";

		EWNGLogger.debug(strDataClassName + ".importdocumentfolderpath = " + strFolderPathImport, strCabinetName);
		// The path is built only when both the comma-separated field list and the import base path
		// are non-empty.
		if ((strFieldName != null) && (!strFieldName.equalsIgnoreCase(""))
				&& (strFolderPathImport != null && !strFolderPathImport.equalsIgnoreCase(""))) {

			EWNGLogger.debug(strFormName + "\tvalue = " + strFieldName, strCabinetName);
			String strFolderName = "";
			String strFolderNamePath = "";

			EWNGLogger.debug("----------------------------------", strCabinetName);

			/* Map processing starts */
			TreeMap hMapFormValues = new TreeMap();

			// Collects Name/Value pairs from FieldValueBag/Field, upper-casing names so lookups
			// ignore case and skipping empty values.
			DMSXmlResponse xmlResponse = new DMSXmlResponse(strFormDataXML);
			DMSXmlList XmlList = xmlResponse.createList("FieldValueBag", "Field");
			while (XmlList.hasMoreElements()) {
				DMSXmlResponse tmpXmlResponse = new DMSXmlResponse(XmlList.toString());
				String strValue = tmpXmlResponse.getVal("Value");
				if (strValue != null && strValue.compareTo("") != 0)
					hMapFormValues.put(tmpXmlResponse.getVal("Name").toUpperCase(), strValue);
				XmlList.skip();
			}

			/* Map processing ends */

			try {
				StringTokenizer stoken = new StringTokenizer(strFieldName, ",");
				EWNGLogger.debug("hMapFormValues " + hMapFormValues, strCabinetName);
				int tockenCount = 0;
				tockenCount = stoken.countTokens();
				while (stoken.hasMoreTokens()) {

					String value = stoken.nextToken();
					Object folderName = new Object();
					try {
						// A field missing from the form gives null, the toString below throws and
						// is logged, and folderName stays null, so it adds no path segment.
						folderName = hMapFormValues.get(value.toUpperCase());
						strFolderName = folderName.toString();
						// A slash anywhere but the first character becomes a dash, e.g. "Sales/EU"
						// becomes "Sales-EU".
						if (strFolderName.indexOf("/") > 0)
							strFolderName = strFolderName.replace("/", "-");

					} catch (Exception ex) {
						writeErrorLog(strUserDbId, "StringTokenizer Exception::" + ex.getMessage());
					}
					if ((tockenCount == 0) && ((strFolderPathImport.equals("/")))) {
						EWNGLogger.debug("Total Counts of Token 1, i.e count 0 with /", strCabinetName);
						continue;
					}

					if (folderName != null) {
						strFolderNamePath = strFolderNamePath + "/" + strFolderName;
					}
				}

				if (!strFolderNamePath.equals("")) {

					// Drops the leading slash: fields Region=North and Dept=Sales/EU give
					// "/North/Sales-EU", then "North/Sales-EU".
					strFolderNamePath = strFolderNamePath.substring(1, strFolderNamePath.length());
				} else {

					EWNGLogger.debug("No value found in TreeMap for folderName keys", strCabinetName);
				}

				EWNGLogger.debug("strFolderNamePath valuie:: " + strFolderNamePath, strCabinetName);
				EWNGLogger.debug("--------------------------------------------", strCabinetName);
			} catch (Exception ex) {
				writeErrorLog(strUserDbId, "Exception in TreeMap processing " + ex.getMessage());
			}

			// With import path "/Docs/", strFolderPath becomes "/Docs/North/Sales-EU".
			String strFolderPath = strFolderPathImport + strFolderNamePath;
			// An empty or bare "/" path returns a configuration message instead of calling the
			// server.
			if (strFolderPath.equals("") || (strFolderPath.equals("/"))) {
				status = "Define keys are not appropriate in Configuration.ini. kindly contact to Administrator";
				EWNGLogger.debug("Staus ::" + status, strCabinetName);
				return status;

			}
			EWNGLogger.debug("strFolderPath above NGOBlkLoad_Input = " + strFolderPath, strCabinetName);

			try {
				// Creating XML for Bulk Upload
				StringBuffer blkUploadXml = new StringBuffer();
				blkUploadXml.append("<?xml version=\"1.0\"?>");
				blkUploadXml.append("<NGOBlkLoad_Input><Option>NGOBlkLoad</Option>");
				blkUploadXml.append("<CabinetName>" + strCabinetName + "</CabinetName>");
				blkUploadXml.append("<UserDBId>" + strUserDbId + "</UserDBId>");

				// FolderName carries the last looked-up field value, here "Sales-EU".
				blkUploadXml.append("<FolderName>" + strFolderName + "</FolderName>");
				// Root folder is the cabinet plus the path without its first character and last
				// segment, e.g. cabinet C gives "C/Docs/North/"; a path with no later slash uses
				// just "C/".
				if (strFolderPath.lastIndexOf("/") > 0)
					blkUploadXml.append("<RootFolderPath>" + strCabinetName + "/"
							+ strFolderPath.substring(1, strFolderPath.lastIndexOf("/")) + "/</RootFolderPath>");
				else
					blkUploadXml.append("<RootFolderPath>" + strCabinetName + "/</RootFolderPath>");

				blkUploadXml.append("<DocumentName>" + escapeXml(docName) + "</DocumentName>");
				blkUploadXml.append(getOutDataDefXML(strUserDbId, strFolderId, strFormDataXML, strDataClassName,
						strCabinetName, strVolIndex, objNGOEjbApi));
				// The image index and volume come back out of the ISIndex made by
				// addDocumentToSMS.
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

				// Bulk Uplaod output for FolderPath
				xmlin = blkUploadXml.toString();
				xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
				EWNGLogger.debug("xmlin ::" + xmlin, strCabinetName);
				EWNGLogger.debug("xmlout ::" + xmlout, strCabinetName);

				docXmlResponse = new DMSXmlResponse(xmlout);
				status = docXmlResponse.getVal("Status");
				EWNGLogger.debug("Status of Add document " + status, strCabinetName);

				// Server status -50018 becomes an insufficient-rights message; any other non-zero
				// status is replaced by the server's Error text.
				if (!status.equals("0")) {
					if (status.equalsIgnoreCase("-50018"))
						status = "Insufficient rights for uploading the document";
					else
						status = docXmlResponse.getVal("Error");
					return status;
				}
			} catch (Exception ex) {
				writeErrorLog(strUserDbId, "NGOBlkLoad Block:: " + ex.getMessage());
			}
			String docId = docXmlResponse.getVal("DocumentIndex");
			EWNGLogger.debug("DocumentIndex Adding doc in UploadFileTOOD = " + docId, strCabinetName);
			return status;
		} else {
			EWNGLogger.debug("folderName/importdocumentfolderpath property not defined in configuration.ini for DataClass = "
					+ strDataClassName, strCabinetName);
			status = "folderName/importdocumentfolderpath property not defined in configuration.ini for DataClass = "
					+ strDataClassName;
			return status;

		}

	}


	/**
	 * This Method is used for uploading a document in a specific folder and associating its data class
	 * 
	 * @param strUserDbId
	 * @param strFolderId
	 * @param formDataXml
	 * @param nNoOfPages
	 * @param docName
	 * @param cDocumentType
	 * @param byte_size
	 * @param subStr
	 * @param strISIndex
	 * @param strDataClassName
	 * @param strDataClassID
	 * @param strCabinetName
	 * @param strVolIndex
	 * @param objNGOEjbApi
	 * @param keywords
	 * @return status of add document to OD
	 */

	String[] addDocumentToOD(String strUserDbId, String strFolderId, String formDataXml, int nNoOfPages, String docName,
			char cDocumentType, long byte_size, String subStr, String strISIndex, String strDataClassName,
			String strDataClassID, String strCabinetName, String strVolIndex, NGOEjbApi objNGOEjbApi, String keywords) {

		// Registers the stored file as a document in folder strFolderId, then optionally attaches
		// a data class; it returns {Status, Error text} from the last server reply and {null,
		// null} if an exception occurs.
		String xmlin = "";
		String xmlout = "";
		String status = "-1";
		String[] errormsg = new String[2];
		String deleteDocFromODStatus = "-1";
		try {
			// User-supplied names are escaped with escapeXml, and keywords are built through
			// addKeyword.
			xmlin = (new StringBuilder())
					.append(

							"<?xml version='1.0'?><NGOAddDocument_Input><Option>NGOAddDocument</Option><CabinetName>")

					.append(escapeXml(strCabinetName)).append("</CabinetName>")
					.append("<UserDBId>").append(escapeXml(strUserDbId)).append("</UserDBId><GroupIndex>0</GroupIndex>")
					.append("<Document>").append("<ParentFolderIndex>").append(escapeXml(strFolderId))
					.append("</ParentFolderIndex>").append("<NoOfPages>").append(nNoOfPages).append("</NoOfPages>")
					.append("<AccessType>I</AccessType>").append("<DocumentName>").append(escapeXml(docName))
					.append("</DocumentName>").append("<DocumentType>").append(cDocumentType).append("</DocumentType>")
					.append("<DocumentSize>").append(Long.valueOf(byte_size)).append("</DocumentSize>")
					.append("<CreatedByAppName>").append(escapeXml(subStr)).append("</CreatedByAppName>").append("<ISIndex>")
					.append(escapeXml(strISIndex)).append("</ISIndex>").append("<ODMADocumentIndex></ODMADocumentIndex>")
					.append("<EnableLog>Y</EnableLog>").append("<FTSFlag>PP</FTSFlag><DataDefinition>")
					.append("</DataDefinition><Keywords>").append(addKeyword(keywords)).append("</Keywords>")// Keywords
																												// Addition
					.append("</Document>").append("</NGOAddDocument_Input>")

					.toString();

			xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);

			EWNGLogger.debug("xmlin ::" + xmlin, strCabinetName);
			EWNGLogger.debug("xmlout ::" + xmlout, strCabinetName);

			DMSXmlResponse docXmlResponse = new DMSXmlResponse(xmlout);

			// status is trimmed for the comparison below, but errormsg keeps the untrimmed Status
			// value.
			status = docXmlResponse.getVal("Status").trim();
			// The Error text is copied only when the raw reply contains an <Error> element;
			// otherwise the message is "".
			if (xmlout.indexOf("<Error>") >= 0) {
				errormsg[0] = docXmlResponse.getVal("Status");
				errormsg[1] = docXmlResponse.getVal("Error");
			} else {
				errormsg[0] = docXmlResponse.getVal("Status");
				errormsg[1] = "";
			}

			EWNGLogger.debug("Status of Add Document in OmniDocs ::" + status, strCabinetName);

			if (status.equals("0")) { // In case of if status==0
				check = 0;
				EWNGLogger.debug("check value4--" + check, strCabinetName);

				String docId = docXmlResponse.getVal("DocumentIndex");
				EWNGLogger.debug("DocumentIndex Adding  = " + docId, strCabinetName);

				EWNGLogger.debug("In NGOAddDocument upload Dataclass name = " + strDataClassName, strCabinetName);
				EWNGLogger.debug("In NGOAddDocument upload Dataclass id = " + strDataClassID, strCabinetName);

				// A null data class id becomes a space so the "Default" comparison below cannot
				// throw.
				if (strDataClassID == null) {
					strDataClassID = " ";
				}
				// Association is skipped for an empty name, the "Select Document Type" placeholder
				// or id "Default", compared ignoring case.
				if (strDataClassName != null && !(strDataClassName.equalsIgnoreCase(""))
						&& !(strDataClassName.equalsIgnoreCase("Select Document Type")) && !(strDataClassID.equalsIgnoreCase("Default"))) {
					EWNGLogger.debug(strDataClassName + " data Class will be associated with the document",
							strCabinetName);

					//associatind Dat Class in document
					String dataDefXml = getOutDataDefXML(strUserDbId, strFolderId, formDataXml, strDataClassName,
							strCabinetName, strVolIndex, objNGOEjbApi);
					// The request is built before the null check, but it is sent only when
					// getOutDataDefXML returned XML.
					xmlin = (new StringBuilder())
							.append(

									"<?xml version='1.0'?><NGOChangeDocumentProperty_Input><Option>NGOChangeDocumentProperty</Option><CabinetName>")
							.append(strCabinetName).append("</CabinetName>").append("<UserDBId>")
							.append(strUserDbId).append("</UserDBId><GroupIndex>0</GroupIndex>").append("<Document>")
							.append("<DocumentIndex>").append(docId).append("</DocumentIndex>")
							.append(dataDefXml)
							.append("</Document></NGOChangeDocumentProperty_Input>").toString();
					if (dataDefXml != null) {
						xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
						EWNGLogger.debug("xmlin ::" + xmlin, strCabinetName);
						EWNGLogger.debug("xmlout ::" + xmlout, strCabinetName);
						docXmlResponse = new DMSXmlResponse(xmlout);
						status = docXmlResponse.getVal("Status");

						if (xmlout.indexOf("<Error>") >= 0) {
							errormsg[0] = docXmlResponse.getVal("Status");
							errormsg[1] = docXmlResponse.getVal("Error");
						} else {
							errormsg[0] = docXmlResponse.getVal("Status");
							errormsg[1] = "";
						}
					} else {
						status = "-1";
						errormsg[0] = status;
						errormsg[1] = "Data class couldn't be associated with the document";
					}
					// When association fails, including a null definition, the new document is
					// deleted again with NGODeleteDocumentExt, while errormsg keeps the
					// association failure rather than the delete result.
					if (!status.equals("0")) {
						check = 5;
						writeErrorLog(strUserDbId, "NGOChangeDocumentProperty Status::" + status);
						xmlin = (new StringBuilder())
								.append("<?xml version='1.0'?><NGODeleteDocumentExt_Input><Option>NGODeleteDocumentExt</Option><CabinetName>")
								.append(strCabinetName).append("</CabinetName>").append("<UserDBId>")
								.append(strUserDbId).append("</UserDBId>")
								.append("<Documents><Document><DocumentIndex>").append(docId)
								.append("</DocumentIndex>").append("<ParentFolderIndex>").append(strFolderId)
								.append("</ParentFolderIndex>")
								.append("<ReferenceFlag>Y</ReferenceFlag></Document></Documents>")
								.append("</NGODeleteDocumentExt_Input>").toString();

						xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
						EWNGLogger.debug("xmlin ::" + xmlin, strCabinetName);
						EWNGLogger.debug("xmlout ::" + xmlout, strCabinetName);

						docXmlResponse = new DMSXmlResponse(xmlout);
						deleteDocFromODStatus = docXmlResponse.getVal("Status");
						EWNGLogger.debug("NGODeleteDocumentExt Status::" + deleteDocFromODStatus, strCabinetName);

					} else {
						EWNGLogger.debug("NGOChangeDocumentProperty Status::" + status, strCabinetName);
					}

				} else {
					EWNGLogger.debug(strDataClassName + " data Class will not be associated with the document",
							strCabinetName);
				}
			} else {
				// A failed NGOAddDocument also removes the stored bytes through
				// documentDeleteFromSMS.
				check = 5;
				documentDeleteFromSMS(strFolderId, strISIndex, strCabinetName, strVolIndex, objNGOEjbApi);

				// status is rewritten here, but the returned errormsg already holds the server's
				// Status and Error from above.
				if (status.equalsIgnoreCase("-50018"))
					status = "Insufficient rights for uploading the document";
				else
					status = docXmlResponse.getVal("Error");

			}
		} catch (Exception ex) {
			writeErrorLog(strUserDbId, "addDocumentToOD Method Block::" + ex.getMessage());
		}
		return errormsg;
	}

	/**
	 * Escapes the five XML special characters, ampersand first so the entities added later are not
	 * escaped again: "A&B<1>" becomes "A&amp;B&lt;1&gt;". null passes through.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Each comma-separated part becomes one Keyword element through XMLGenerator; parts are not
	 * trimmed, so "tax, invoice" keeps the leading space of " invoice".
	 */
	String addKeyword(String keywords) {
		if (keywords == null)
			return "";
		String arrKey[] = keywords.split(",");
		StringBuffer buffer = new StringBuffer();
		// An empty string splits into one empty part; the !"".equals check stops it, so the method
		// returns "".
		if (arrKey.length > 0 && !"".equals(keywords) && keywords != null) {
			XMLGenerator generator = new XMLGenerator();
			for (int i = 0; i < arrKey.length; i++) {
				buffer.append(generator.writeValueOf("Keyword", arrKey[i]));
			}
		}
		// A lone empty Keyword element, e.g. from a trailing comma alone, is also reduced to "".
		if (buffer.toString().equals("<Keyword></Keyword>"))
			return "";
		else
			return buffer.toString();
	}

	/**
	 * This Method Forms OutData Definition XML for Bulk Upload API and Add Document API
	 * 
	 * @param strUserDbId
	 * @param strFolderId
	 * @param strFormDataXML
	 * @param strDataClassName
	 * @param strCabinetName
	 * @param strVolIndex
	 * @param objNGOEjbApi
	 * @return
	 */
	String getOutDataDefXML(String strUserDbId, String strFolderId, String strFormDataXML, String strDataClassName,
			String strCabinetName, String strVolIndex, NGOEjbApi objNGOEjbApi) {
		// Builds the DataDefinition XML for strDataClassName from the server's field list, filling
		// each field's value from the form XML; it returns null when a step before the buffer is
		// created throws.
		String tmpVolumeID = "";
		String strDataClassID = "";
		StringBuffer OutDataDefXml = null;
		String strSelectionFolder = "";
		DMSInputXml ipXml = new DMSInputXml();

		// -----XML Form Field Processing-----

		TreeMap hMapFormValues = new TreeMap();

		// The same upper-cased name map as in the bulk upload path, used below only for logging.
		DMSXmlResponse xmlResponse = new DMSXmlResponse(strFormDataXML);
		DMSXmlList XmlList = xmlResponse.createList("FieldValueBag", "Field");
		while (XmlList.hasMoreElements()) {
			DMSXmlResponse tmpXmlResponse = new DMSXmlResponse(XmlList.toString());
			String strValue = tmpXmlResponse.getVal("Value");
			if (strValue != null && strValue.compareTo("") != 0)
				hMapFormValues.put(tmpXmlResponse.getVal("Name").toUpperCase(), strValue);
			XmlList.skip();
		}

		try {

			// ------Fetching ImageVolume_Index-------
			if ((strFolderId != null) && (!strFolderId.equals(""))) {
				EWNGLogger.debug("strFolderId value forImageVolumeIndex in elsepart " + strFolderId, strCabinetName);
				String strXml = ipXml.getGetFolderPropertyXml(strCabinetName, strUserDbId, "", strFolderId, "N");
				String outXml = objNGOEjbApi.ngoExecuteCall(strXml);
				DMSXmlResponse foldResp = new DMSXmlResponse(outXml);
				tmpVolumeID = foldResp.getVal("ImageVolumeIndex");
			} else {
				EWNGLogger.debug("strFolderId value forImageVolumeIndex in if part---- " + strFolderId, strCabinetName);
				String strRetXml = "";
				String inputXml = "<?xml version=\"1.0\"?>";
				inputXml = inputXml + "<NGOGetCabinetProperty_Input>";
				inputXml = inputXml + "<Option>NGOGetCabinetProperty</Option>";
				inputXml = inputXml + "<CabinetName>" + strCabinetName + "</CabinetName>";
				inputXml = inputXml + "<UserDBId>" + strUserDbId + "</UserDBId>";

				inputXml = inputXml + "</NGOGetCabinetProperty_Input>";

				strRetXml = objNGOEjbApi.ngoExecuteCall(inputXml);
				DMSXmlResponse cabResp = new DMSXmlResponse(strRetXml);
				tmpVolumeID = cabResp.getVal("ImageVolumeIndex");

				EWNGLogger.debug("VolumeID : -" + tmpVolumeID, strCabinetName);

			}

			String strGetUserIndexInput = "<?xml version=\"1.0\"?>";

			strGetUserIndexInput = strGetUserIndexInput + "<NGOGetCabinetProperty_Input>";
			strGetUserIndexInput = strGetUserIndexInput + "<Option>NGOGetCabinetProperty</Option>";
			strGetUserIndexInput = strGetUserIndexInput + "<CabinetName>" + strCabinetName + "</CabinetName>";
			strGetUserIndexInput = strGetUserIndexInput + "<UserDBId>" + strUserDbId + "</UserDBId>";
			strGetUserIndexInput = strGetUserIndexInput + "</NGOGetCabinetProperty_Input>";
			String strGetUserIndexOutput = objNGOEjbApi.ngoExecuteCall(strGetUserIndexInput);
			EWNGLogger.debug("strGetUserIndexInput:" + strGetUserIndexInput, strCabinetName);
			EWNGLogger.debug("strGetUserIndexOutput:" + strGetUserIndexOutput, strCabinetName);
			DMSXmlResponse responseDMS = new DMSXmlResponse(strGetUserIndexOutput);
			String validSessionStatus = responseDMS.getVal("status");
			// A failed cabinet property call is only logged; processing continues with whatever
			// LoginUserIndex the reply holds.
			if (!validSessionStatus.equals("0")) {
				String validErrorStatus = responseDMS.getVal("Error");
				writeErrorLog(strUserDbId, "NGOGetCabinetProperty: " + validErrorStatus + "\n\n");
			}
			String userIndex = responseDMS.getVal("LoginUserIndex");
			String userProp = ipXml.getUserPropertyXml(strCabinetName, strUserDbId, userIndex);

			String outXmlUserProp = objNGOEjbApi.ngoExecuteCall(userProp);
			DMSXmlResponse userPropResp = new DMSXmlResponse(outXmlUserProp);
			userPropResp.getVal("Name");

			// Getting DataDefinition Index
			String inputGetDataDef = "<?xml version=\"1.0\"?><NGOGetDataDefIdForName_Input><Option>NGOGetDataDefIdForName</Option><CabinetName>"
					+ strCabinetName + "</CabinetName><UserDBId>" + strUserDbId + "</UserDBId><DataDefName>"
					+ strDataClassName + "</DataDefName></NGOGetDataDefIdForName_Input>";
			EWNGLogger.debug("Input GetDataDef::" + inputGetDataDef, strCabinetName);
			String outputGetDataDef = objNGOEjbApi.ngoExecuteCall(inputGetDataDef);
			EWNGLogger.debug("Output GetDataDef::" + outputGetDataDef, strCabinetName);
			// Reads the data definition index straight from the raw reply:
			// "<DataDefIndex>17</DataDefIndex>" gives "17" (the tag is 14 characters long).
			// Without the tag, start becomes 13 and end -1, substring throws, and the method
			// returns null, which addDocumentToOD treats as a failed association.
			int startPosition = outputGetDataDef.indexOf("<DataDefIndex>") + "<DataDefIndex>".length();
			int endPosition = outputGetDataDef.indexOf("</DataDefIndex>", startPosition);
			String subS = outputGetDataDef.substring(startPosition, endPosition);
			EWNGLogger.debug("subS:" + subS, strCabinetName);
			strDataClassID = subS;
			EWNGLogger.debug("strDataClassID" + strDataClassID, strCabinetName);

			strSelectionFolder = "Y";

			String strXml = ipXml.getGetDataDefPropertyXml(strCabinetName, strUserDbId, strDataClassID);
			EWNGLogger.debug("strXml:" + strXml, strCabinetName);
			String outXml = objNGOEjbApi.ngoExecuteCall(strXml);
			DMSXmlResponse dataDefResp = new DMSXmlResponse(outXml);
			EWNGLogger.debug("outXml:" + outXml, strCabinetName);
			DMSXmlList childNode = null;

			childNode = dataDefResp.createList("DataDefinition", "Field");
			EWNGLogger.debug("strSelectionFolder:" + strSelectionFolder, strCabinetName);

			// strSelectionFolder was set to "Y" just above, so the DataDefinition/Fields form is
			// produced.
			if (strSelectionFolder.equalsIgnoreCase("Y")) {

				OutDataDefXml = new StringBuffer();

				OutDataDefXml.append("<DataDefinition>");
				OutDataDefXml.append("<DataDefName>" + strDataClassName + "</DataDefName>");
				OutDataDefXml.append("<Fields>");

				EWNGLogger.debug("Before for loop", strCabinetName);
				while (childNode.hasMoreElements()) {
					EWNGLogger.debug("Inside for loop", strCabinetName);
					DMSXmlResponse tmpResponse = new DMSXmlResponse(childNode.toString());

					StringBuffer strFieldXML = new StringBuffer();

					try {
						String strIndexName = tmpResponse.getVal("IndexName");
						// Both branches below emit the same elements; the IndexValue comes from
						// the form XML's Field_<IndexId> element (IndexId 4 reads Field_4), while
						// the map value is only logged.
						Object value = hMapFormValues.get(strIndexName.toUpperCase());

						if (value == null) {
							value = "";
						}

						EWNGLogger.debug("strIndexName:" + strIndexName, strCabinetName);
						EWNGLogger.debug("value:" + value.toString(), strCabinetName);

						if (strIndexName.equalsIgnoreCase("Upload_User")) {

							strFieldXML.append("<IndexName>" + strIndexName + "</IndexName>");
							strFieldXML.append("<IndexId>" + tmpResponse.getVal("IndexId") + "</IndexId>");
							strFieldXML.append("<IndexValue>"
									+ xmlResponse.getVal("Field_" + tmpResponse.getVal("IndexId")).toString()
									+ "</IndexValue>");
							strFieldXML.append("<IndexType>" + tmpResponse.getVal("IndexType") + "</IndexType>");

							OutDataDefXml.append("<Field>" + strFieldXML.toString() + "</Field>");
							EWNGLogger.debug("strFieldXML Upload_User:" + strFieldXML, strCabinetName);
						} else if (value != null) {

							strFieldXML.append("<IndexName>" + strIndexName + "</IndexName>");
							strFieldXML.append("<IndexId>" + tmpResponse.getVal("IndexId") + "</IndexId>");
							strFieldXML.append("<IndexValue>"
									+ xmlResponse.getVal("Field_" + tmpResponse.getVal("IndexId")).toString()
									+ "</IndexValue>");
							strFieldXML.append("<IndexType>" + tmpResponse.getVal("IndexType") + "</IndexType>");
							EWNGLogger.debug("FieldXML value ::" + strFieldXML, strCabinetName);

							OutDataDefXml.append("<Field>" + strFieldXML.toString() + "</Field>");
						}
					} catch (Exception ex) {
						writeErrorLog(strUserDbId, "NGOGetDataDefIdForName ifBlock::" + ex.getMessage());
						ex.printStackTrace();
					}

					childNode.skip();
				}
				OutDataDefXml.append("</Fields>");
				OutDataDefXml.append("</DataDefinition>");
			} else {

				OutDataDefXml = new StringBuffer();

				// The DocDataDefinition form uses underscores for spaces in index names and
				// Doc-prefixed element names.
				OutDataDefXml.append("<DocDataDefinition>");
				OutDataDefXml.append("<DataClassDoc>" + strDataClassName + "</DataClassDoc>");

				while (childNode.hasMoreElements()) {

					DMSXmlResponse tmpResponse = new DMSXmlResponse(childNode.toString());

					StringBuffer strFieldXML = new StringBuffer();
					try {

						String strIndexName = tmpResponse.getVal("IndexName").replaceAll(" ", "_");
						Object value = hMapFormValues.get(strIndexName.toUpperCase());
						if (value == null) {
							value = "";
						}

						if (strIndexName.equalsIgnoreCase("Upload_User")) {

							strFieldXML.append("<DocIndexName>" + strIndexName + "</DocIndexName>");
							strFieldXML.append("<DocIndexId>" + tmpResponse.getVal("IndexId") + "</DocIndexId>");
							strFieldXML.append("<DocIndexValue>"
									+ xmlResponse.getVal("Field_" + tmpResponse.getVal("IndexId")).toString()
									+ "</DocIndexValue>");
							strFieldXML.append("<DocIndexType>" + tmpResponse.getVal("IndexType") + "</DocIndexType>");

							OutDataDefXml.append("<DocField>" + strFieldXML.toString() + "</DocField>");
						} else if (value != null) {

							strFieldXML.append("<DocIndexName>" + strIndexName + "</DocIndexName>");
							strFieldXML.append("<DocIndexId>" + tmpResponse.getVal("IndexId") + "</DocIndexId>");
							strFieldXML.append("<DocIndexValue>"
									+ xmlResponse.getVal("Field_" + tmpResponse.getVal("IndexId")).toString()
									+ "</DocIndexValue>");
							strFieldXML.append("<DocIndexType>" + tmpResponse.getVal("IndexType") + "</DocIndexType>");

							OutDataDefXml.append("<DocField>" + strFieldXML.toString() + "</DocField>");
						}

					}

					catch (Exception e) {
						writeErrorLog(strUserDbId, "NGOGetDataDefIdForName elseBlock " + e.getMessage());
						e.printStackTrace();
					}

					childNode.skip();
				}
				OutDataDefXml.append("</DocDataDefinition>");
			}

		} catch (Exception ex) {
			writeErrorLog(strUserDbId, "Exception::" + ex.getMessage());
		}
		// null tells addDocumentToOD that no definition could be built.
		return OutDataDefXml == null ? null : OutDataDefXml.toString();
	}


	/*
	 * Deletes a file, or a directory with all its contents.
	 */
	public void delete(String strUserDbId, File file) throws IOException {

		// Depth-first: children are removed before their parent is retried. Results of File.delete
		// are not checked, so an entry that cannot be removed keeps its parent folder in place.
		if (file.isDirectory()) {
			if (file.list().length == 0) {
				file.delete();
				EWNGLogger.debug("Directory has deleted : " + file.getAbsolutePath(), "");
			} else {
				// list all the directory contents
				String files[] = file.list();
				for (String temp : files) {
					// construct the file structure
					File fileDelete = new File(file, temp);
					// recursive delete
					delete(strUserDbId, fileDelete);
				}

				// check the directory again, if empty then delete it
				if (file.list().length == 0) {
					file.delete();
					EWNGLogger.debug("Directory has been deleted : " + file.getAbsolutePath(), "");
				}
			}
		} else {
			// if file, then delete it
			file.delete();
			EWNGLogger.debug("File has been deleted : " + file.getAbsolutePath(), "");
		}
	}

	/*
	 * This method is being used for getting folderIndex of a folder by its name
	 */
	private String getFolderIndex(String strUserDbId, String strFolderName, String strParentIndex,
			String strCabinetName, String strVolIndex, NGOEjbApi objNGOEjbApi) {
		// Looks up a folder by name under strParentIndex with NGOGetIDFromName (object type "F");
		// it returns the ObjectIndex on status 0 and null on a non-zero status or any exception.
		String strFolderIndex = null;
		DMSInputXml ipXml = new DMSInputXml();
		try {
			String xmlStr = ipXml.getGetIDFromNameXml(strCabinetName, strUserDbId, "F", strFolderName, strParentIndex);

			String outputXml;
			try {
				outputXml = objNGOEjbApi.ngoExecuteCall(xmlStr);
			} catch (Exception e) {
				return null;
			}

			DMSXmlResponse xmlResponse = new DMSXmlResponse(outputXml);
			// The reply is narrowed to its NGOGetIDFromName_Output element before Status and
			// ObjectIndex are read.
			xmlResponse.setXmlString(xmlResponse.getVal("NGOGetIDFromName_Output"));
			if (xmlResponse.getVal("Status").compareToIgnoreCase("0") == 0) {
				strFolderIndex = xmlResponse.getVal("ObjectIndex");
			} else
				return null;
			return strFolderIndex;

		} catch (Exception ex) {
			writeErrorLog(strUserDbId, "getFolderIndex Error::" + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * This Method is being used for deleting document from SMS if something is going wrong at the time of document uloading in omnidocs
	 * 
	 * @param strUserDbId
	 * @param strISIndex
	 * @param strCabinetName
	 * @param strVolIndex
	 * @param objNGOEjbApi
	 */
	void documentDeleteFromSMS(String strUserDbId, String strISIndex, String strCabinetName, String strVolIndex,
			NGOEjbApi objNGOEjbApi) {
		// Removes the stored bytes named by an ISIndex: "5012#3#" sends VolumeIndex 3 and
		// DocumentIndex 5012. The outcome is only logged; callers are not told whether it worked.
		String xmlin = "";
		String xmlout = "";
		String deleteDocStatus = "";
		DMSXmlResponse docXmlResponse = null;

		StringBuffer deleteDoc = new StringBuffer();

		try {
			deleteDoc.append("<NGOISDeleteDoc_Input>");
			deleteDoc.append("<Option>NGOISDeleteDoc</Option>");
			deleteDoc.append("<CabinetName>" + strCabinetName + "</CabinetName>");
			deleteDoc.append("<VolumeIndex>" + strISIndex.split("#")[1] + "</VolumeIndex>");
			deleteDoc.append("<DocumentIndex>" + strISIndex.split("#")[0] + "</DocumentIndex>");
			deleteDoc.append("</NGOISDeleteDoc_Input>");
			xmlin = deleteDoc.toString();
			EWNGLogger.debug("xmlin " + xmlin, strCabinetName);
			xmlout = objNGOEjbApi.ngoExecuteCall(xmlin);
			EWNGLogger.debug("xmlout " + xmlout, strCabinetName);

			docXmlResponse = new DMSXmlResponse(xmlout);

			deleteDocStatus = docXmlResponse.getVal("Status");

			if (deleteDocStatus.equals("0")) {

				EWNGLogger.debug("Document has been deleted from SMS", strCabinetName);

			} else {

				EWNGLogger.debug("Error in deleting Document from SMS" + deleteDocStatus, strCabinetName);
			}
		} catch (Exception ex) {
			writeErrorLog(strUserDbId, "Exception:: In deleting document from SMS " + ex.getMessage());
		}

	}

	/**
	 * Appends each saved path plus a backslash and semicolon to the given start text: "" with
	 * [a.eml, b.pdf] gives "a.eml\;b.pdf\;".
	 */
	String readFile(String readFileNameOutlook) throws IOException {
		for (String attc : attcahmentList) {
			readFileNameOutlook = readFileNameOutlook + attc + "\\;";
		}
		return readFileNameOutlook;
	}

	/**
	 * Handles the HTTP <code>GET</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}

	/**
	 * Handles the HTTP <code>POST</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Synchronized, so concurrent requests to this servlet instance run one after another and
		// never interleave their use of check and attcahmentList.
		String strEncoding = "";
		Locale userLocale = null;

		HttpSession session = request.getSession(true);
		userLocale = (Locale) session.getAttribute("resourceLocale");

		EWNGLogger.debug("<<<<<<<<<--------inside inside ControlManager  --->>>>>>>", "");
		String strCabinetName = request.getParameter("CabinetName");
		EWNGLogger.debug("CabinetName-----------" + strCabinetName, strCabinetName);

		strEncoding = "utf-8";

		// Headers stop caching of the reply; the content type is switched to JSON before writing.
		response.setContentType("text/html;charset=" + strEncoding);
		response.setCharacterEncoding(strEncoding);
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		EWNGLogger.debug("AdInsLog." + strCabinetName.toString(), strCabinetName);
		EWNGLogger.debug("ErrorLog." + strCabinetName.toString(), strCabinetName);

		if (null != userLocale)
			writeDebugLog("Locale::", " " + userLocale);

		writeDebugLog("Encoding::", " " + strEncoding);

		int check1 = 5;

		Status status = null;
		// Non-outlook uploads first rebuild the file from slices; any non-zero result (1) is
		// returned as the status code without calling processRequest.
		if (!request.getParameter("ComponentType").equals("outlook")) {

			check1 = createFileFromDataSlices(request, response);
			if (check1 == 0) {
				processRequest(request, response, session);
				// check is read after processRequest, which leaves the upload outcome in that
				// field.
				if (check == 0) {
					status = new Status(check, "uploaded", "");

				} else {
					status = new Status(check, "uploaded failed", "");
					EWNGLogger.debug("SMS is not working and another error" + check, strCabinetName);

				}
			} else {

				status = new Status(check1, "uploaded failed", "");
				EWNGLogger.debug("SMS is not working and another error", strCabinetName);

			}
		}

		if (request.getParameter("ComponentType").equals("outlook")) {

			if (outlookCreateFiles(request, response)) {
				processRequest(request, response, session);
				if (check == 0) {
					status = new Status(check, "uploaded", "");

				} else {
					status = new Status(check, "uploaded failed", "");
					EWNGLogger.debug("SMS is not working and another error" + check, strCabinetName);

				}
			} else {

				// Any failure while saving outlook parts is reported with fixed code 2.
				status = new Status(2, "uploaded failed", "");
				EWNGLogger.debug("issues in outlookCreateFiles methods ", strCabinetName);

			}
		}

		EWNGLogger.debug("my code here :", strCabinetName);
		// Gson serializes the Status object as the JSON body.
		Gson gson = new Gson();
		String json = gson.toJson(status);

		EWNGLogger.debug(json, strCabinetName);

		PrintWriter out = response.getWriter();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		out.print(json);
		out.flush();
	}

	// Saves the selected parts of an Outlook mail (full mail, body, attachments) as files
	@SuppressWarnings("unused")
	private boolean outlookCreateFiles(HttpServletRequest request, HttpServletResponse response) {

		// Saves the requested mail parts into uploads/<id>/outlook and records each saved path in
		// attcahmentList for uploadToOD; it returns true only when every step finished.
		EWNGLogger.debug("inside EmailOutlookAddinService doPost ************ ", "");

		String ewsUrl = request.getParameter("ewsUrl");
		String itemId = Base64Decoder.decode(request.getParameter("itemId"));
		String token = Base64Decoder.decode(request.getParameter("token"));
		String ids = request.getParameter("ids");
		String strUserDbId = "";

		strUserDbId = (String) request.getSession().getAttribute("userDbId");

		// The decoded ids list mixes two markers with attachment ids, e.g. "fullMail,AAMk1" asks
		// for the .eml file plus one attachment, and "onlyBody" asks for an HTML copy of the body.
		String[] idsArray = Base64Decoder.decode(ids).split(",");

		boolean isBody = false, isFullMail = false;
		List<String> finalAttcahmentsIds = new ArrayList<String>();
		int countId = 0;
		EmailMessage emailMessage = null;
		String attachmentsFiles = "";
		FileOutputStream fosBody = null, fosAttach = null, fosMail = null;
		boolean isSucess = false;

		// Cleared first so uploadToOD sees only this request's files.
		attcahmentList.clear();
		for (int i = 0; i < idsArray.length; i++) {
			if (idsArray[i].trim().equals("fullMail")) {
				isFullMail = true;
			} else if (idsArray[i].trim().equals("onlyBody")) {
				isBody = true;
			} else {
				finalAttcahmentsIds.add(idsArray[i].trim());
				countId++;
			}
		}

		boolean dirFlag = false;
		try {
			// Makes sure the outlook working folder exists before any file is written into it.
			File fileDir = new File(new File(System.getProperty("user.dir") + File.separator + "uploads"
					+ File.separator + strUserDbId + File.separator + "outlook"
					+ System.getProperty("file.separator")).getCanonicalPath());

			if ((fileDir.exists()) && (fileDir.isDirectory())) {

				dirFlag = true;
			} else {

				dirFlag = fileDir.mkdirs();
			}

			EWNGLogger.debug("directory created directory in bin uploads", "");
		} catch (SecurityException Se) {

			writeErrorLog(strUserDbId, Se.getMessage());
			EWNGLogger.debug("Error while creating directory in Java:" + Se, "");
		} catch (IOException e) {

		}

		ExchangeService service = null;
		try {
			service = new ExchangeService();
			// The decoded token is sent as a bearer token on every call made through this
			// ExchangeService.
			service.getHttpHeaders().put("Authorization", "Bearer " + token);
			service.getHttpHeaders().put("Accept", "application/json; odata.metadata=none");
			service.setTraceEnabled(false);
			// Only an Exchange address that the add-ins' configuration names is called.
			if (!Arrays.asList(String.valueOf(IniReader.getIniValue("ewsUrl", "configuration")).split("\\s*,\\s*")).contains(ewsUrl))
				throw new URISyntaxException(String.valueOf(ewsUrl), "Not a configured Exchange address");
			service.setUrl(new URI(ewsUrl));

			new HashMap<String, ArrayList<String>>();

			try {
				PropertySet propSet = new PropertySet(BasePropertySet.FirstClassProperties, ItemSchema.Attachments,
						ItemSchema.Body, ItemSchema.Id, ItemSchema.DateTimeReceived);

				// With neither the full mail nor any attachment requested, the mail is bound
				// without MIME content and only the attachment names are gathered for the HTML
				// head.
				if (isFullMail == false && countId < 1) {

					emailMessage = EmailMessage.bind(service, new ItemId(itemId), propSet);

					for (Attachment attachment : emailMessage.getAttachments().getItems()) {
						FileAttachment fileAttachment = attachment instanceof FileAttachment ? (FileAttachment) attachment : null;
						attachmentsFiles += attachment.getName() + "; ";
					}

				} else {

					// MIME content is requested only when the full mail or attachments are to be
					// saved.
					propSet.add(ItemSchema.MimeContent);
					emailMessage = EmailMessage.bind(service, new ItemId(itemId), propSet);

					if (isFullMail) {
						String mimeContent = emailMessage.getMimeContent().toString();
						// Characters \ / : * ? " < > | are removed from the subject, so "Q1:
						// Report?" is saved as "Q1 Report.eml".
						fosMail = new FileOutputStream(
								new File(System.getProperty("user.dir") + File.separator + "uploads" + File.separator
										+ strUserDbId + File.separator + "outlook" + File.separator
										+ emailMessage.getSubject().replaceAll("[\\\\/:*?\"<>|]", "") + ".eml")
												.getCanonicalPath());

						attcahmentList.add(System.getProperty("user.dir") + File.separator + "uploads" + File.separator
								+ strUserDbId + File.separator + "outlook" + File.separator
								+ emailMessage.getSubject().replaceAll("[\\\\/:*?\"<>|]", "") + ".eml");

						// getBytes encodes with the platform default charset.
						byte[] byteDocdataSlices = mimeContent.getBytes();
						fosMail.write(byteDocdataSlices);
					}

					if (countId >= 1) {
						for (Attachment attachment : emailMessage.getAttachments().getItems()) {
							FileAttachment fileAttachment = attachment instanceof FileAttachment ? (FileAttachment) attachment : null;
							attachmentsFiles += attachment.getName() + "; ";
							String iAttachmentId = attachment.getId();
							// Only file attachments whose id was requested are loaded and written;
							// item attachments are named in the head text but never saved.
							if (fileAttachment != null && finalAttcahmentsIds.contains(attachment.getId())) {
								fileAttachment.load();
								byte[] attachmentContent = fileAttachment.getContent();
								// The previous attachment stream is closed before the next opens,
								// so only the last one is left for the finally block.
								if (fosAttach != null) {
									fosAttach.close();
								}
								// Two requested attachments with the same cleaned name write the
								// same file, the later content replacing the earlier, and the path
								// is listed twice.
								fosAttach = new FileOutputStream(new File(System.getProperty("user.dir") + File.separator
										+ "uploads" + File.separator + strUserDbId + File.separator + "outlook"
										+ File.separator + attachment.getName().replaceAll("[\\\\/:*?\"<>|]", ""))
												.getCanonicalPath());

								attcahmentList.add(System.getProperty("user.dir") + File.separator + "uploads"
										+ File.separator + strUserDbId + File.separator + "outlook" + File.separator
										+ attachment.getName().replaceAll("[\\\\/:*?\"<>|]", ""));
								fosAttach.write(attachmentContent);
							}
						}
					}
				}

				Date dateTimeCreated1 = emailMessage.getDateTimeCreated();

				if (isBody) {

					// The head text is built from the template with sender, creation time,
					// recipients, subject and attachment names, then the body is appended below
					// it.
					String head = htmlHead(strUserDbId, emailMessage.getSender().toString(), dateTimeCreated1.toString(),
							emailMessage.getDisplayTo(), emailMessage.getDisplayCc(), emailMessage.getSubject(),
							attachmentsFiles);
					String body = head + "\n" + emailMessage.getBody().toString();
					fosBody = new FileOutputStream(
							new File(System.getProperty("user.dir") + File.separator + "uploads" + File.separator
									+ strUserDbId + File.separator + "outlook" + File.separator
									+ emailMessage.getSubject().replaceAll("[\\\\/:*?\"<>|]", "") + ".html")
											.getCanonicalPath());

					attcahmentList.add(System.getProperty("user.dir") + File.separator + "uploads" + File.separator
							+ strUserDbId + File.separator + "outlook" + File.separator
							+ emailMessage.getSubject().replaceAll("[\\\\/:*?\"<>|]", "") + ".html");

					fosBody.write(body.getBytes());
				}
				EWNGLogger.debug(emailMessage.getSubject().toString(), "");
				EWNGLogger.debug(emailMessage.getDisplayTo().toString(), "");
				EWNGLogger.debug(emailMessage.getDisplayCc().toString(), "");
				EWNGLogger.debug(emailMessage.getSender().toString(), "");

				// Reached only after every write above succeeded; any Throwable leaves false.
				isSucess = true;
			} catch (Throwable t) {
				isSucess = false;
				EWNGLogger.debug(t.getMessage(), "");

				writeErrorLog(strUserDbId, t.getMessage());
				t.printStackTrace();
			} finally {

				// The service and every opened stream are closed whether or not saving succeeded.
				if (service != null) {
					service.close();
				}
				if (isFullMail && fosMail != null) {
					try {
						fosMail.close();
					} catch (IOException e) {
						writeErrorLog(strUserDbId, e.getMessage());
						EWNGLogger.debug(e.getMessage(), "");
						e.printStackTrace();
					}
				}
				if (countId >= 1 && fosAttach != null) {
					try {
						fosAttach.close();
					} catch (IOException e) {
						writeErrorLog(strUserDbId, e.getMessage());
						EWNGLogger.debug(e.getMessage(), "");
						e.printStackTrace();
					}
				}
				if (isBody && fosBody != null) {
					try {
						fosBody.close();
					} catch (IOException e) {
						writeErrorLog(strUserDbId, e.getMessage());
						EWNGLogger.debug(e.getMessage(), "");
						e.printStackTrace();
					}
				}

			}
		} catch (Throwable t) {
			writeErrorLog(strUserDbId, t.getMessage());
			t.printStackTrace();
			EWNGLogger.debug(t.getMessage(), "");
			isSucess = false;
		}
		return isSucess;

	}

	/**
	 * This Function forms HTML Head for Outlook Mail Body from the officebodyHead.office template
	 * 
	 * @param strUserDbId
	 * @param massageFrom
	 * @param massagesent
	 * @param massageTo
	 * @param massageCC
	 * @param massageSubject
	 * @param attachmentsFiles
	 * @return
	 */
	String htmlHead(String strUserDbId, String massageFrom, String massagesent, String massageTo, String massageCC,
			String massageSubject, String attachmentsFiles) {

		// Reads the template at user.dir\AddInsConfig\officebodyHead.office and joins its lines
		// without line breaks; a missing file is logged and gives an empty head.
		File file = new File(System.getProperty("user.dir") + "\\AddInsConfig\\officebodyHead.office");
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			writeErrorLog(strUserDbId, e.getMessage());

			e.printStackTrace();
		}

		String line = "";
		String st;

		try {
			while (br != null && (st = br.readLine()) != null) {
				line = line + st;
			}
		} catch (IOException e) {
			writeErrorLog(strUserDbId, e.getMessage());
			EWNGLogger.debug(e.getMessage(), "");
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					writeErrorLog(strUserDbId, e.getMessage());
				}
			}
		}

		// Missing sender, sent time, CC, subject and attachment names become "" before their
		// placeholders are replaced.
		if (massageFrom == null)
			massageFrom = "";
		if (massagesent == null)
			massagesent = "";
		if (massageCC == null)
			massageCC = "";
		if (massageSubject == null)
			massageSubject = "";
		if (attachmentsFiles == null)
			attachmentsFiles = "";

		return line.replace("OfficeReplacConsmassageFrom", massageFrom)
				.replace("OfficeReplacConsmassagesent", massagesent)
				.replace("OfficeReplacConsmassageTo", massageTo).replace("OfficeReplacConsmassageCC", massageCC)
				.replace("OfficeReplacConsmassageSubject", massageSubject)
				.replace("OfficeReplacConsattachmentsFiles", attachmentsFiles);
	}

	protected int createFileFromDataSlices(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		// Rebuilds the uploaded file at uploads/<id>/<fileName> from slice files 1___<id> to
		// N___<id>, where each line is comma-separated decimal byte values; it returns 0 when done
		// and 1 when the file cannot be created or a slice cannot be opened.
		EWNGLogger.debug("inside officeFinalCode -----------     ", "");
		FileOutputStream fos1 = null;
		BufferedReader docSlicesReader = null;
		String fileName = null;

		EWNGLogger.debug(
				"cout data type  -----------     " + request.getParameter("sliceCount") + "  "
						+ request.getParameter("sliceCount").getClass().getName(),
				"");

		// A non-numeric sliceCount makes parseInt throw, and that exception leaves doPost.
		int sliceCount = Integer.parseInt(request.getParameter("sliceCount"));
		sliceCount = CustomEncoder.checkIntRange(sliceCount);
		fileName = request.getParameter("fileName");

		String strUserDbId = (String) request.getSession().getAttribute("userDbId");

		String fileNamePath = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads"
				+ System.getProperty("file.separator") + strUserDbId + System.getProperty("file.separator");

		EWNGLogger.debug("fileNamePath" + fileNamePath, "");
		// The same canonical-path check as in processRequest; a name that resolves outside the
		// user folder, or to the folder itself, returns 1 before anything is written.
		if (!isInsideFolder(fileNamePath, fileNamePath + fileName)) {
			writeErrorLog(strUserDbId, "File name is outside the upload folder: " + fileName);
			return 1;
		}
		// Creating the output file is tried twice, 3 seconds apart, before giving up with 1.
		try {
			fos1 = new FileOutputStream(fileNamePath + fileName);
		} catch (Exception e)

		{
			writeErrorLog(strUserDbId, e.getMessage());
			try {
				TimeUnit.SECONDS.sleep(3);
			} catch (InterruptedException e3) {

				writeErrorLog(strUserDbId, e3.getMessage());
				e3.printStackTrace();
			}
			try {
				fos1 = new FileOutputStream(fileNamePath + fileName);
			} catch (Exception e2) {

				writeErrorLog(strUserDbId, e2.getMessage());
				EWNGLogger.debug("" + e2, "");
				return 1;
			}
		}
		String docSlicesFilePath;
		File file;

		int count = 0;
		// A sliceCount of -1000 skips reading, leaving an empty output file and returning 0.
		if (sliceCount != -1000) {
			for (int i = 1; i <= sliceCount; i++) {
				EWNGLogger.debug("" + i, "");
				docSlicesFilePath = System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads"
						+ System.getProperty("file.separator") + strUserDbId + System.getProperty("file.separator") + i
						+ "___" + strUserDbId;
				EWNGLogger.debug("docSlicesFilePath ---" + docSlicesFilePath, "");
				file = new File(docSlicesFilePath);
				// wait for a missing slice, retrying the same index up to 20 times in total
				if (!(file.exists()) && (count != 20)) {

					i--;
					count++;
					try {
						TimeUnit.SECONDS.sleep(6);
					} catch (InterruptedException e) {

						writeErrorLog(strUserDbId, e.getMessage());
						e.printStackTrace();
					}
					continue;
				}

				try {
					docSlicesReader = new BufferedReader(new FileReader(docSlicesFilePath));
				} catch (Exception e) {
					writeErrorLog(strUserDbId, e.getMessage());
					EWNGLogger.debug("file is not exist retrun 0", "");
					// The partial output file stays in the user folder, and since processRequest
					// is not called no cleanup runs for this request.
					fos1.close();
					return 1;
				}
				String line;

				try {
					while ((line = docSlicesReader.readLine()) != null) {
						String[] docSlicesSpiltArray;
						EWNGLogger.debug("line type " + line.split(",").length, "");
						docSlicesSpiltArray = line.split(",");
						for (int j = 0; j < docSlicesSpiltArray.length; j++) {
							// write(int) keeps only the low 8 bits, so "72,105" writes bytes 72
							// and 105, and 300 would be written as 44; a non-numeric value throws
							// and is handled by the RuntimeException catch.
							char character = (char) Integer.parseInt(docSlicesSpiltArray[j]);
							fos1.write(character);
						}
					}
				} catch (IOException e) {
					fos1.close();
					throw e;
				} catch (RuntimeException e) {
					fos1.close();
					throw e;
				} finally {
					docSlicesReader.close();
				}
			}

		}
		// The slice files are not deleted here; uploadToOD removes them with the rest of the user
		// folder after the upload.
		fos1.flush();
		fos1.close();

		EWNGLogger.debug((String) request.getSession().getAttribute("userDbId"), "");
		EWNGLogger.debug("second code createFileFromDataSlices  completed check " + check, "");
		return 0;

	}

	/**
	 * Canonical paths resolve ".." and links before comparing, and the separator is appended so
	 * /u/42 does not accept /u/420/x; the folder itself does not count as inside it.
	 */
	private boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Returns a short description of the servlet.
	 * 
	 * @return a String containing servlet description
	 */
	@Override
	public String getServletInfo() {
		return "Control Manager Servlet";
	}
}
