/*
 * Takes a multipart form request and creates or updates an instrument in the document store,
 * either as a folder of documents or as a single document. generateInputXml reads the form fields
 * first: a JSON object under "Object" and a submit flag. It then keys each uploaded file stream by
 * name and sends DMS XML commands through sessionBean.execute to create or rename folders, set
 * data-class fields, trash removed documents, upload new files and, if asked, move the result to
 * the submit folder. Each file goes through uploadDocumentFromJSON, which writes it to a temporary
 * file, checks extension, content and size, and picks a document type (possibly converting the
 * image to TIFF) before uploadDocument stores it. Server errors with code -50137 come back as
 * UNIQUE_KEY_VALUE_CONSTRAINT with code 20002, and most others get code 20000.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.docupload.DocValidate;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.NotifyThumbnail;
import com.garlevel.filters.ParameterEvaluateFilter;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Uses the request, sessionBean and session fields set by initializeObject, plus the inherited
 * inputXml field, which several methods overwrite as scratch space for the next command;
 * initializeObject must run before generateInputXml.
 */
public class UploadInstrument extends ComponentBase {
	/**
	 * Deletes depth-first: every child is removed before its directory, and a directory is removed
	 * only once it is empty. Results of File.delete are ignored, so an entry that cannot be
	 * removed is left in place without notice.
	 */
	private void delete(File file) throws IOException {
		if (file.isDirectory()) {
			// directory is empty, then delete it
			if (file.list().length == 0) {
				file.delete();
			} else {

				// list all the directory contents
				String files[] = file.list();

				for (int i = 0; i < files.length; i++) {
					// construct the file structure
					String temp = files[i];
					// Resolves each child name against the directory, because list() returns bare
					// names rather than paths.
					File fileDelete = new File(file, temp);

					// recursive delete
					delete(fileDelete);
				}

				// check the directory again, if empty then delete it
				if (file.list().length == 0) {
					file.delete();
				}
			}
		} else {
			// if file, then delete it
			file.delete();
		}
	}


	/**
	 * Runs the whole upload in one request: parse the form, validate the JSON, collect file
	 * streams, then branch on instrumentType ("Folder" or anything else, which is treated as a
	 * single document) and on isExisting. Each branch ends with an optional move to
	 * submitFolderID. The first failed upload stops the run, and documents already stored stay
	 * where they are.
	 */
	@Override
	public void generateInputXml() throws Exception {

		String docType = "";
		int noOfFilesUploaded = 0, noOfFilesUploadFailed = 0;
		String foldIndex = "", imageVolumeIndex = "", instrumentDocID = "";
		HashMap<String, String> mapOfParameters = new HashMap<String, String>();
		HashMap<String, InputStream> mapOfFilesToBeUploaded = new HashMap<String, InputStream>();
		// The logged-in user's index, as a string, is passed as the owner when a new instrument
		// folder is created.
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
		DMSXmlResponse xmlResp = null;
		String strFieldXml = "";
		String strDataDefXml = "";
		DMSInputXml dmsInputxml = new DMSInputXml();

		String OPUploadVO = "";
		String dataClassIndex = "", dataclassName = "", draftFolderID = "",
				draftFolder_imageVolumeIndex = "";
		String instrumentType = "", submitFolderID = "";
		String instrumentName = "";
		String isSubmitButtonPressed = "false";
		String isInstrumentNameChanged = "false";
		boolean isExisting = false;
		JSONArray dcFieldsArray = null;
		JSONArray documentsArray = null;
		JSONArray deletedDocumentsArray = null;

		List<FileItem> items;

		// The multipart body is parsed once, and the item list is read twice below: form fields
		// first, then file parts, because the file keys depend on the parsed JSON. Exceptions
		// thrown here reach the caller without the ServletException wrapper.
		items = new ServletFileUpload(new DiskFileItemFactory())
				.parseRequest(request);
		try {

			for (FileItem item : items) {
				if (item.isFormField()) {
					// Form fields are decoded as UTF-8; if a field name repeats, the last value
					// wins.
					mapOfParameters.put(item.getFieldName(), item.getString("UTF-8"));
				}
			}

		} catch (Exception e) {
			throw new ServletException("Cannot parse multipart request.", e);
		}

		String curdir = System.getProperty("user.dir");

		// Both "Object" and "isSubmitButtonPressed" must be present; a missing one makes get
		// return null and toString throw a NullPointerException.
		OPUploadVO = mapOfParameters.get("Object").toString();
		isSubmitButtonPressed = mapOfParameters.get("isSubmitButtonPressed").toString();

		JSONObject jsonOPUploadVO = new JSONObject(OPUploadVO);


		// White Listing
		ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
		// The whole JSON payload is checked before any of its fields are used; on failure an
		// EWException carrying the JSON {"ErrorCode":"5001"} is thrown.
		if (!evalFilter.validateJSONObject(jsonOPUploadVO, request)) {
			JSONObject json = new JSONObject();
			try {
				System.out.println("UploadInstrument::Failed for request::");
				json.put("ErrorCode", "5001");
			} catch (JSONException e) {
				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			}
			throw new EWException(json.toString());
		}
		EWUtility.checkWhiteListing(jsonOPUploadVO.toString(), request, "UploadInstrument");


		// getString throws JSONException if any of these three keys is missing, so all three are
		// required for both instrument types.
		draftFolderID = jsonOPUploadVO.getString("draftFolderID");
		submitFolderID = jsonOPUploadVO.getString("submitFolderID");
		instrumentType = jsonOPUploadVO.getString("instrumentType");


		try {

			// The files of a folder instrument pair in order with its documents that have no id yet,
			// the ones that are uploaded.
			int nFile = 0;
			// Example of the matching: with documents
			// [{id:"12"},{id:null,name:"a",ext:"pdf"},{id:null,name:"b",ext:"txt"}] and two file
			// parts, the first part skips index 0, is stored as "a.pdf" and leaves nFile at 2; the
			// second is stored as "b.txt". A file part beyond the last unsaved entry runs past the
			// array and ends as a ServletException.
			for (FileItem item : items) {
				if (!item.isFormField()) {
					if ("Folder".equals(instrumentType)) {

						JSONArray documents = jsonOPUploadVO.getJSONObject("instrumentFolder").getJSONArray("documents");
						while (!documents.getJSONObject(nFile).isNull("id"))
							nFile++;
						String docExt = documents.getJSONObject(nFile).getString("ext");
						String docFirstName = documents.getJSONObject(nFile++).getString("name");

						// If two entries give the same name and extension, the later stream
						// replaces the earlier one, and the earlier one is closed, so only the
						// last file under that key is uploaded.
						InputStream previousContent = mapOfFilesToBeUploaded.put(docFirstName + '.' + docExt,
								item.getInputStream());
						if (previousContent != null) {
							previousContent.close();
						}
					} else {
						// For a single document the key is the form field name;
						// uploadDocumentFromJSON later looks up "name.ext" of instrumentDocument,
						// so the field name has to match that string.
						mapOfFilesToBeUploaded.put(item.getFieldName(), item.getInputStream());
					}

				}
			}

		} catch (Exception e) {
			throw new ServletException("Cannot parse multipart request.", e);
		}



		if ("Folder".equals(instrumentType)) {
			JSONObject instrumentFolder = jsonOPUploadVO.getJSONObject("instrumentFolder");
			isExisting = instrumentFolder.getBoolean("isExisting");
			instrumentName = instrumentFolder.getString("name");

			if (isExisting) {
				isInstrumentNameChanged = instrumentFolder.getString("isNameChanged");
				if ("true".equals(isInstrumentNameChanged)) {

					String newInstrumentName = instrumentFolder.getString("newInstrumentName");

					// The new name is checked against the draft folder before any property change
					// is sent.
					EWUtility.isInstrumentExistWithSameName(sessionBean, draftFolderID, newInstrumentName, "F", null);

				}

				// The returned server response supplies the folder's own index, its real parent
				// and its image volume. The parent replaces draftFolderID, so the later submit
				// move starts from where the folder actually lives.
				String opxmlFolderProperties = updateFolderProperties(instrumentName, jsonOPUploadVO);

				DMSXmlResponse xmlRespFolderProperties = new DMSXmlResponse(opxmlFolderProperties);
				foldIndex = xmlRespFolderProperties.getVal("FolderIndex");
				draftFolderID = xmlRespFolderProperties.getVal("ParentFolderIndex");
				imageVolumeIndex = xmlRespFolderProperties.getVal("ImageVolumeIndex");

				deletedDocumentsArray = instrumentFolder.getJSONArray("deletedDocuments");
				String documentList = "";
				// All removed document ids go into one concatenated list, so they are moved to the
				// trash folder in a single command, sent only when the list is not empty.
				for (int i = 0; i < deletedDocumentsArray.length(); i++) {

					String deletedDocID = deletedDocumentsArray.getJSONObject(i).getString("id");
					documentList = documentList + dmsInputxml.getMoveDocumentIndexList(deletedDocID, foldIndex);
				}

				if (deletedDocumentsArray.length() != 0) {

					String inputxml = dmsInputxml.getMoveDocumentExt(sessionBean.getCabinetName(),
							sessionBean.getUserDbId(), documentList, sessionBean.getLoggedInUser().getTrashFolderId(),
							"", sessionBean.getCurrentDateTime(), "");

					String opxml1 = sessionBean.execute(inputxml);
					xmlResp = new DMSXmlResponse(opxml1);

				}
				documentsArray = instrumentFolder.getJSONArray("documents");

				// Entries with a null id are new files to upload; entries with an id are only
				// renamed, and only when their isNameChanged is the string "true".
				for (int i = 0; i < documentsArray.length(); i++) {

					if (documentsArray.getJSONObject(i).isNull("id")) {

						String docExt = documentsArray.getJSONObject(i).getString("ext");
						String docFirstName = documentsArray.getJSONObject(i).getString("name");

						try {
							uploadDocumentFromJSON(foldIndex, imageVolumeIndex, docFirstName, docExt, docType,
									mapOfFilesToBeUploaded);
							noOfFilesUploaded++;
						} catch (Exception ex) {
							System.out.println(docFirstName + " is failed while uploading...");
							EWNGLogger.debug("", ex, sessionBean.getCabinetName());
							noOfFilesUploadFailed++;
							// The counter is raised and the exception rethrown, so the loop stops
							// at the first failed upload; documents already uploaded in this loop
							// are kept.
							throw ex;
						}
					} else {
						String isNameChanged = documentsArray.getJSONObject(i).getString("isNameChanged");
						String docId = documentsArray.getJSONObject(i).getString("id");

						String docname = documentsArray.getJSONObject(i).getString("name");

						if ("true".equals(isNameChanged)) {
							// Only the document index and the new name are filled in; every null
							// argument leaves that property unchanged in the request.
							inputXml = dmsInputxml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(),
									sessionBean.getUserDbId(), String.valueOf(sessionBean.getMainGroupId()), docId,
									null, docname, null, null, null, null, null, null, null, null, null, null, null,
									null, null, null, null, null, null, null, null, null, null, null, null, null, null,
									null);
							sessionBean.execute(inputXml);

						}
					}
				}

			} else {

				// For a new folder the plain instrument name is checked under the draft folder
				// before anything is created.
				EWUtility.isInstrumentExistWithSameName(sessionBean, draftFolderID, instrumentName, "F", null);

				// Get draft folder Imagevolume
				try {

					// The draft folder's image volume is read so the new instrument folder is
					// created in the same volume.
					String inputxml = dmsInputxml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
							sessionBean.getUserDbId(), "", draftFolderID, "Y");

					String opxml1 = sessionBean.execute(inputxml);

					xmlResp = new DMSXmlResponse(opxml1);
					draftFolder_imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");

					// Create Instrument Folder.
					dataClassIndex = jsonOPUploadVO.getJSONObject("instrumentFolder").getJSONObject("objDataclass")
							.getString("id");
					dataclassName = jsonOPUploadVO.getJSONObject("instrumentFolder").getJSONObject("objDataclass")
							.getString("name");
					strDataDefXml = "<DataDefName>" + dataclassName + "</DataDefName>";

					// Creates the instrument folder under the draft folder with the owner index
					// and the data-class name; the response provides the new folder index and
					// image volume.
					inputxml = dmsInputxml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
							draftFolderID, instrumentName, null, "S", draftFolder_imageVolumeIndex, "G", null, null,
							null, "", ownerIndex, null, null, null, "Y", "Y", null, "", null, null, "N", "",
							strDataDefXml);

					opxml1 = sessionBean.execute(inputxml);

					xmlResp = new DMSXmlResponse(opxml1);
					foldIndex = xmlResp.getVal("FolderIndex");
					imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");

					// Set the data class properties on the new folder.
					dcFieldsArray = instrumentFolder.getJSONObject("objDataclass").getJSONArray("fields");

					for (int i = 0; i < dcFieldsArray.length(); i++) {

						String indexId = dcFieldsArray.getJSONObject(i).getString("id");
						String indexType = dcFieldsArray.getJSONObject(i).getString("type");
						String indexValue = "";
						// A field with a null value is sent as a fixed one-character marker, not
						// left out, so every data-class field gets an entry in the XML.
						if (!dcFieldsArray.getJSONObject(i).isNull("value")) {

							indexValue = dcFieldsArray.getJSONObject(i).getString("value");
						} else {
							indexValue = "\u0016";
						}
						strFieldXml = strFieldXml + dmsInputxml.getChangeDocPropFieldXml(indexId, indexType, indexValue);

					}
					String appendChangeDataDefinition = dmsInputxml.getChangeFolderPropDataDefXml(strFieldXml,
							dataClassIndex);

					// xmlResp still holds the add-folder response here, which is why FolderName
					// comes from it; reassigning xmlResp before this call would change the name
					// that is sent.
					inputxml = dmsInputxml.getChangeFolderPropertyXml(sessionBean.getCabinetName(),
							sessionBean.getUserDbId(), null, null, foldIndex, xmlResp.getVal("FolderName"),
							imageVolumeIndex, null, null, null, null, "", null, appendChangeDataDefinition, null,
							"N", null, null, null, null);
					opxml1 = sessionBean.execute(inputxml);
					xmlResp = new DMSXmlResponse(opxml1);

					// upload documents into folder.

					documentsArray = instrumentFolder.getJSONArray("documents");

					// The folder is new, so every document entry is uploaded without checking for
					// an id.
					for (int i = 0; i < documentsArray.length(); i++) {

						String docExt = documentsArray.getJSONObject(i).getString("ext");
						String docFirstName = documentsArray.getJSONObject(i).getString("name");

						try {
							uploadDocumentFromJSON(foldIndex, imageVolumeIndex, docFirstName, docExt, docType,
									mapOfFilesToBeUploaded);
							noOfFilesUploaded++;
						} catch (Exception ex) {
							System.out.println(docFirstName + " is failed while uploading...");
							EWNGLogger.debug("", ex, sessionBean.getCabinetName());
							noOfFilesUploadFailed++;
							throw ex;
						}
					}

					// After the user's files, a fixed text file from the configuration path is
					// copied to a temporary file and uploaded as an extra document. The copy
					// matters because uploadDocument deletes the file it uploads. Passing docType
					// "N" skips the extension, content and size checks in uploadDocumentFromJSON,
					// and fileDir is null so no directory is deleted.
					File defaultDocFile = new File(EWContext.getIniConfigurationPath()
							+ "DefaultDocOmniProcessOPOD" + ".txt");
					File singleFileToUpload = File.createTempFile("DefaultDocOmniProcessOPOD", ".txt");
					FileUtils.copyFile(defaultDocFile, singleFileToUpload);
					File fileDir = null;
					String docIndex = uploadDocument(fileDir, singleFileToUpload, "DefaultDocOmniProcessOPOD",
							foldIndex, imageVolumeIndex, "N");

					// Sets an ACL on that extra document, then changes one of its properties
					// through the same change-document command used for renames.
					inputxml = dmsInputxml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "D",
							docIndex, "X",
							dmsInputxml.getUserGroupACLList("1", null, "G", "000111011"));
					opxml1 = sessionBean.execute(inputxml);

					xmlResp = new DMSXmlResponse(opxml1);

					inputXml = dmsInputxml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(),
							sessionBean.getUserDbId(), String.valueOf(sessionBean.getMainGroupId()), docIndex, null,
							null, null, null, null, null, "S", null, null, null, null, null, null, null, null, null,
							null, null, null, null, null, null, null, null, null, null, null, null);
					opxml1 = sessionBean.execute(inputXml);

				} catch (EWException ewException) {
					// On this error code the folder created above is moved to the trash and the
					// error is turned into UNIQUE_KEY_VALUE_CONSTRAINT with code 20002.
					if (ewException.getErrorCode() == -50137)// constraint violation
					{
						// move the created folder to trash, as it can not be stored
						inputXml = dmsInputxml.getMoveFolderXml(sessionBean.getCabinetName(),
								sessionBean.getUserDbId(), null, foldIndex,
								sessionBean.getLoggedInUser().getTrashFolderId(), draftFolderID, "y", null, null);
						sessionBean.execute(inputXml);
						throw new EWException("UNIQUE_KEY_VALUE_CONSTRAINT", 20002);

					} else if (ewException.getErrorCode() == 0) {
						ewException.setErrorCode(0);
						String errStr = ewException.getMessage();
						if (errStr.indexOf(
								"SMS[Connect] Err Msg: Connection refused, SMS server may not be running or the port number may be incorrect") != -1) {
							// move the created folder to trash, as it can not be stored
							inputXml = dmsInputxml.getMoveFolderXml(sessionBean.getCabinetName(),
									sessionBean.getUserDbId(), null, foldIndex,
									sessionBean.getLoggedInUser().getTrashFolderId(), draftFolderID, "y", null, null);
							sessionBean.execute(inputXml);
						}
						throw ewException;
					} else {

						// Any other code is rethrown with its code replaced by 20000.
						ewException.setErrorCode(20000);
						throw ewException;
					}
				}
			}

			// Only the exact string "true" triggers submission; the whole folder is moved from
			// draftFolderID to submitFolderID. In the existing-folder case draftFolderID is the
			// parent reported by the server.
			if ("true".equals(isSubmitButtonPressed)) {
				EWUtility.moveInstrumentFolder(sessionBean, draftFolderID, submitFolderID, foldIndex,
						instrumentName);

			}

		} else {

			JSONObject instrumentDocument = jsonOPUploadVO.getJSONObject("instrumentDocument");
			isExisting = instrumentDocument.getBoolean("isExisting");
			instrumentName = instrumentDocument.getString("name");
			String docExt = instrumentDocument.getString("ext");

			if (isExisting) {

				String existingInstrumentDocID = instrumentDocument.getString("id");
				String inputxml = dmsInputxml.getGetDocumentPropertyXml(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), null, existingInstrumentDocID, "N", null);
				String opxml1 = sessionBean.execute(inputxml);
				xmlResp = new DMSXmlResponse(opxml1);
				// The existing document's parent folder becomes draftFolderID, which the rename
				// check, the delete and the submit move below all use.
				draftFolderID = xmlResp.getVal("ParentFolderIndex");

				isInstrumentNameChanged = instrumentDocument.getString("isNameChanged");
				if ("true".equals(isInstrumentNameChanged)) {

					String newInstrumentName = instrumentDocument.getString("newInstrumentName");

					EWUtility.isInstrumentExistWithSameName(sessionBean, draftFolderID, newInstrumentName, "D",
							docExt);

				}

				// When the content has changed, the old document is deleted, the folder's index
				// and image volume are read, and the new file is uploaded into that folder under a
				// new index.
				boolean isDocumentChanged = instrumentDocument.getBoolean("isDocumentChanged");
				if(isDocumentChanged) {
					String documentList = "";
					String deletedDocID = instrumentDocument.getString("id");
					documentList = documentList + dmsInputxml.getMoveDocumentIndexList(deletedDocID, draftFolderID);
					
					inputxml = dmsInputxml.getDeleteDocumentXml(sessionBean.getCabinetName(),
							sessionBean.getUserDbId(), deletedDocID, "N", draftFolderID);
					opxml1 = sessionBean.execute(inputxml);

					xmlResp = new DMSXmlResponse(opxml1);

					inputxml = dmsInputxml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
							sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), draftFolderID, "N");

					opxml1 = sessionBean.execute(inputxml);
					xmlResp = new DMSXmlResponse(opxml1);
					foldIndex = xmlResp.getVal("FolderIndex");
					imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");
					
					instrumentDocID = uploadDocumentFromJSON(foldIndex, imageVolumeIndex, instrumentName, docExt,
							docType, mapOfFilesToBeUploaded);

					// Store the new document index in the json, it is read back by updateDocumentProperties.
					instrumentDocument.put("id", instrumentDocID);
				}

				// Update DataClass attributes and Instrument Name
				instrumentDocID = updateDocumentProperties(instrumentName, jsonOPUploadVO, instrumentDocID);

			} else {

				// A new document is checked by name and extension under the draft folder, then
				// uploaded there.
				EWUtility.isInstrumentExistWithSameName(sessionBean, draftFolderID, instrumentName, "D", docExt);

				// Get Draft folder property
				String inputxml = dmsInputxml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), draftFolderID, "N");

				String opxml1 = sessionBean.execute(inputxml);
				xmlResp = new DMSXmlResponse(opxml1);
				foldIndex = xmlResp.getVal("FolderIndex");
				imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");
				instrumentDocID = uploadDocumentFromJSON(foldIndex, imageVolumeIndex, instrumentName, docExt,
						docType, mapOfFilesToBeUploaded);

				// Store the new document index in the json, it is read back by updateDocumentProperties.
				instrumentDocument.put("id", instrumentDocID);

				// Update DataClass attributes and Instrument Name
				instrumentDocID = updateDocumentProperties(instrumentName, jsonOPUploadVO, instrumentDocID);

			}

			// Submission moves just this one document from draftFolderID to submitFolderID.
			if ("true".equals(isSubmitButtonPressed)) {
				DMSInputXml dmsInputXml = new DMSInputXml();
				String documentList = "";

				documentList = documentList + dmsInputXml.getMoveDocumentIndexList(instrumentDocID, draftFolderID);

				inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
						documentList, submitFolderID, "", "", "Y", "Y");

				String opxml1 = sessionBean.execute(inputXml);
			}
		}
	}

	/**
	 * Renames an existing instrument folder and rewrites its data-class fields in one
	 * change-folder command, returning the raw server response for the caller to parse. An id of
	 * "-1" means the index is unknown, so it is looked up by the old name inside the draft folder
	 * given in the JSON.
	 */
	private String updateFolderProperties(String instrumentName, JSONObject jsonOPUploadVO)
			throws JSONException, EWException, IOException {
		String strFieldXml = "";
		DMSInputXml dmsInputxml = new DMSInputXml();
		JSONObject instrumentFolder = jsonOPUploadVO.getJSONObject("instrumentFolder");

		try {
			String instrumentFolderID = instrumentFolder.getString("id");
			String newInstrumentName = instrumentFolder.getString("newInstrumentName");
			// Example: an id of "-1" with name "Loan" sends a get-id-from-name request for folder
			// "Loan" in draftFolderID and uses the returned ObjectIndex.
			if ("-1".equals(instrumentFolderID)) {
				String draftFolderID = jsonOPUploadVO.getString("draftFolderID");

				inputXml = dmsInputxml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
						instrumentName, draftFolderID, String.valueOf(sessionBean.getMainGroupId()));
				String opxml1 = sessionBean.execute(inputXml);
				DMSXmlResponse xmlResp = new DMSXmlResponse(opxml1);
				instrumentFolderID = xmlResp.getVal("ObjectIndex");
			}

			String dataClassIndex = instrumentFolder.getJSONObject("objDataclass").getString("id");
			String dataclassName = instrumentFolder.getJSONObject("objDataclass").getString("name");
			String strDataDefXml = "<DataDefName>" + dataclassName + "</DataDefName>";
			JSONArray dcFieldsArray = instrumentFolder.getJSONObject("objDataclass").getJSONArray("fields");

			for (int i = 0; i < dcFieldsArray.length(); i++) {

				String indexId = dcFieldsArray.getJSONObject(i).getString("id");
				String indexType = dcFieldsArray.getJSONObject(i).getString("type");
				String indexValue = "";
				if (!dcFieldsArray.getJSONObject(i).isNull("value")) {
					indexValue = dcFieldsArray.getJSONObject(i).getString("value");
				} else {
					indexValue = "\u0016";
				}
				strFieldXml = strFieldXml + dmsInputxml.getChangeDocPropFieldXml(indexId, indexType, indexValue);
			}

			// The concatenated field XML is wrapped with the data-class index, so all fields
			// change in the same request as the rename.
			String appendChangeDataDefinition = dmsInputxml.getChangeFolderPropDataDefXml(strFieldXml, dataClassIndex);

			String inputxml = dmsInputxml.getChangeFolderPropertyXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), null, null, instrumentFolderID, newInstrumentName, null, null, null,
					null, null, "", null, appendChangeDataDefinition, null, "N", null, null, null, null);

			return sessionBean.execute(inputxml);

		} catch (EWException ewException) {
			// Only errors raised by execute are mapped here; a JSONException from a missing key
			// passes through unchanged.
			if (ewException.getErrorCode() == -50137)// constraint violation
			{

				throw new EWException("UNIQUE_KEY_VALUE_CONSTRAINT", 20002);

			} else {

				ewException.setErrorCode(20000);
				throw ewException;
			}
		}

	}

	/**
	 * Sets the name and data-class fields of the instrument document. The instrumentDocID argument
	 * is overwritten by the "id" in the JSON, which is why callers store the new index there
	 * first. An id of "-1" is resolved by name and extension in the JSON's draft folder. Existing
	 * documents take newInstrumentName; new ones keep instrumentName.
	 */
	private String updateDocumentProperties(String instrumentName, JSONObject jsonOPUploadVO, String instrumentDocID)
			throws JSONException, EWException, IOException {
		String strFieldXml = "";
		String strFieldXmlGI = "";
		String newInstrumentName = instrumentName;
		DMSInputXml dmsInputxml = new DMSInputXml();
		String draftFolderID = "", docExt = "";
		boolean isExisting = false;
		JSONObject instrumentDocument = jsonOPUploadVO.getJSONObject("instrumentDocument");

		try {
			// isExisting is read before anything else that can fail, so the catch block knows
			// whether the document was just created.
			isExisting = instrumentDocument.getBoolean("isExisting");
			draftFolderID = jsonOPUploadVO.getString("draftFolderID");
			instrumentDocID = instrumentDocument.getString("id");
			docExt = instrumentDocument.getString("ext");

			if ("-1".equals(instrumentDocID)) {

				inputXml = dmsInputxml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "D",
						instrumentName, draftFolderID, String.valueOf(sessionBean.getMainGroupId()), docExt);
				String opxml1 = sessionBean.execute(inputXml);
				DMSXmlResponse xmlResp = new DMSXmlResponse(opxml1);
				instrumentDocID = xmlResp.getVal("ObjectIndex");
			}

			if (isExisting) {
				newInstrumentName = instrumentDocument.getString("newInstrumentName");
			}

			String dataclassName = instrumentDocument.getJSONObject("objDataclass").getString("name");
			JSONArray dcFieldsArray = instrumentDocument.getJSONObject("objDataclass").getJSONArray("fields");

			for (int i = 0; i < dcFieldsArray.length(); i++) {

				String indexId = dcFieldsArray.getJSONObject(i).getString("id");
				String indexType = dcFieldsArray.getJSONObject(i).getString("type");
				String indexValue = "";
				if (!dcFieldsArray.getJSONObject(i).isNull("value")) {
					indexValue = dcFieldsArray.getJSONObject(i).getString("value");
				} else {
					indexValue = "\u0016";
				}
				strFieldXml = strFieldXml + dmsInputxml.getChangeDocPropFieldXml(indexId, indexType, indexValue);
			}
			// The field list is wrapped with the data-class name, so the rename and the field
			// values go in one change-document request.
			String appendChangeDataDefinition = dmsInputxml.getChangeDocPropDataDefXml(dataclassName, strFieldXml);

			inputXml = dmsInputxml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					String.valueOf(sessionBean.getMainGroupId()), instrumentDocID, null, newInstrumentName, null, null,
					null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
					null, null, null, null, appendChangeDataDefinition, null, null, null);
			sessionBean.execute(inputXml);

			return instrumentDocID;

		} catch (EWException ewException) {
			if (ewException.getErrorCode() == -50137)// constraint violation
			{
				// Only a document created in this request is moved to the trash on a constraint
				// violation; an existing document is left alone.
				if (!isExisting) {
					String documentList = "";
					documentList = dmsInputxml.getMoveDocumentIndexList(instrumentDocID, draftFolderID);

					inputXml = dmsInputxml.getMoveDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
							documentList, sessionBean.getLoggedInUser().getTrashFolderId(), "",
							sessionBean.getCurrentDateTime(), "");

					sessionBean.execute(inputXml);
				}
				throw new EWException("UNIQUE_KEY_VALUE_CONSTRAINT", 20002);

			} else {

				ewException.setErrorCode(20000);
				throw ewException;
			}
		}

	}

	/**
	 * Stores one uploaded stream as a document. The stream found under "name.ext" is written to a
	 * temporary file in a per-user directory under the configuration path. The file then goes
	 * through the extension check, the optional content check, the size limit and type detection,
	 * and uploadDocument returns the new document index. If no stream is stored under that name,
	 * nothing is written before the checks run.
	 */
	private String uploadDocumentFromJSON(String foldIndex, String imageVolumeIndex, String docFirstName, String docExt,
			String docType, HashMap<String, InputStream> mapOfFilesToBeUploaded)
			throws JSONException, EWException, IOException, FileNotFoundException, NGIMException {
		String filepath = "";
		String completeName = docFirstName + "." + docExt;
		File singleFileToUpload = null;
		File fileDir = null;
		try {

			boolean dirFlag = false;
			// Creating a per-user directory for the uploaded documents
			fileDir = new File(EWContext.getIniConfigurationPath() + File.separator + sessionBean.getUserDbId());
			try {
				if (fileDir.exists() && fileDir.isDirectory()) {
					dirFlag = true;
				} else {
					dirFlag = fileDir.mkdir();
				}
			} catch (SecurityException Se) {
				System.err.println("Error while creating directory in Java:" + Se);
			}

			if (dirFlag) {

				Date dt = new Date();

				// The temporary name is "abc" plus the current time in milliseconds plus the
				// extension; two uploads by one user in the same millisecond would get the same
				// path.
				singleFileToUpload = new File(fileDir, "abc" + dt.getTime() + "." + docExt);

				// file write to directory
				InputStream fileContent = mapOfFilesToBeUploaded.get(completeName);
				if (fileContent != null) {
					try {
						FileUtils.writeByteArrayToFile(singleFileToUpload, IOUtils.toByteArray(fileContent));
					} finally {
						// The stream is closed right after it is copied, so each stored stream can
						// be read only once.
						fileContent.close();
					}
				}

			} else {
				System.err.println("Directory was not created successfully");
			}

		} catch (IOException e) {
			throw e;
		}

		// validate the file extension/format
		validateDocumentExt(docExt, docType, singleFileToUpload);

		// The content check with DocValidate is skipped only when the cabinet setting
		// OptimizePerformance is "Y" (any case); the default "N" keeps it on.
		String optimizePerformance = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "OptimizePerformance",
				"N");

		if (!"Y".equalsIgnoreCase(optimizePerformance)) {
			DocValidate docVal = new DocValidate(singleFileToUpload, sessionBean.getCabinetName());
			boolean validDocument = docVal.getStatus();
			if (!validDocument) {
				singleFileToUpload.delete();

				throw new EWException("CANOT_UPLOAD" + docExt + "FILE_TYPE");

			}
		}

		// validate file size
		if (!validateDocumentLength(singleFileToUpload)) {
			singleFileToUpload.delete();
			throw new EWException("Length of file exceeded");
		}

		// fetchDocumentType may overwrite the temporary file with TIFF data, so it must run after
		// the checks above and before the upload.
		docType = fetchDocumentType(fileDir, singleFileToUpload, docExt, docType);

		return uploadDocument(fileDir, singleFileToUpload, docFirstName, foldIndex, imageVolumeIndex, docType);
	}

	/**
	 * Stores the file in the folder and returns the DocumentIndex, which sits inside the
	 * "Document" value of the response and needs a second parse. Any failure is rethrown as a new
	 * EWException carrying only the message, so an error code is lost. The finally block always
	 * deletes the file and tries to delete the directory, which succeeds only if it is empty.
	 */
	private String uploadDocument(File fileDir, File singleFileToUpload, String docFirstName, String foldIndex,
			String imageVolumeIndex, String docType) throws EWException, IOException {
		String retXml = null;
		DMSXmlResponse docXmlResponse;
		String document;
		DMSXmlResponse docResponse;
		try {

			String filepath = singleFileToUpload.getAbsolutePath();
			HashMap<String, String> metaDataList = null;
			// A null, empty or literal "null" image volume falls back to "1".
			if (imageVolumeIndex == null || "null".equalsIgnoreCase(imageVolumeIndex)
					|| "".equalsIgnoreCase(imageVolumeIndex)) {
				imageVolumeIndex = "1";
			}

			// Audio ("U") and video ("V") documents also carry media metadata read from the file;
			// every other type uses the shorter overload.
			if (docType.equals("U") || docType.equals("V")) {

				metaDataList = EWUtility.fetchMediaMetaData(filepath, docType);
				retXml = sessionBean.addDocumentToFolder(sessionBean.getImgSrvrCabName(), docFirstName, null,
						singleFileToUpload, foldIndex, "N", "", "", "1", null, null, null, imageVolumeIndex,
						metaDataList);
			} else {
				retXml = sessionBean.addDocumentToFolder(sessionBean.getImgSrvrCabName(), docFirstName, null,
						singleFileToUpload, foldIndex, "N", "", "", "1", null, null, null, imageVolumeIndex);

			}
		} catch (IOException e) {
			throw new EWException(e.getMessage());
		} catch (EWException e) {
			throw new EWException(e.getMessage());
		} catch (Exception e) {
			throw new EWException(e.getMessage());
		} finally {
			if (singleFileToUpload != null) {
				singleFileToUpload.delete();
			}
			if (fileDir != null && fileDir.isDirectory()) {
				fileDir.delete();
			}
		}

		docXmlResponse = new DMSXmlResponse(retXml);
		document = docXmlResponse.getVal("Document");
		docResponse = new DMSXmlResponse(document);

		return docResponse.getVal("DocumentIndex");

	}

	/**
	 * Decides the document type from the extension and cabinet settings. gif, dcx, pcx and bmp
	 * files are converted to TIFF in place when ConvertToTif is "1", and a null, blank or "null"
	 * setting also counts as "1". On any exception the temporary file and directory are deleted
	 * and the incoming docType is returned.
	 */
	private String fetchDocumentType(File fileDir, File singleFileToUpload, String docExt, String docType)
			throws IOException {

		Image img;
		Canvas canvas;
		MediaTracker mediaTracker;
		String strConvertToTif = this.sessionBean.getConvertToTif();
		strConvertToTif = strConvertToTif != null && !"".equalsIgnoreCase(strConvertToTif.trim())
				&& !"null".equalsIgnoreCase(strConvertToTif.trim()) ? strConvertToTif : "1";
		try {

			String filepath = singleFileToUpload.getAbsolutePath();

			String audioExtensions = EWSessionBean.getIniValue(this.sessionBean.getCabinetNameCustom(), "audio", "N");
			String videoExtensions = EWSessionBean.getIniValue(this.sessionBean.getCabinetNameCustom(), "video", "N");

			// gif, dcx, pcx and bmp images are converted to tif when enabled
			if ((docExt.equalsIgnoreCase("gif") || docExt.equalsIgnoreCase("dcx") || docExt.equalsIgnoreCase("pcx")
					|| docExt.equalsIgnoreCase("bmp")) && strConvertToTif.equalsIgnoreCase("1")) {
				img = null;
				RandomInputStreamSource rs = null;
				DecodeParam decodeParameter = new DecodeParam(1, 128);
				rs = new RandomInputStreamSource(filepath);
				File fImage = null;
				try {
					img = NIPLJ.decodeToImage(rs, decodeParameter);
					Tif6EncodeParam tif6EncodeParam = new Tif6EncodeParam();
					tif6EncodeParam.setCompression(5);
					tif6EncodeParam.setWritingFormat(true);
					fImage = File.createTempFile("od_", "_web.tif");
					NIPLJ.encodeFromImage(img, fImage.getAbsolutePath(), tif6EncodeParam);
					canvas = new Canvas();
					mediaTracker = new MediaTracker(canvas);
					mediaTracker.addImage(img, 1);
					mediaTracker.waitForID(1);
				} finally {
					if (rs != null) {
						rs.getStream().close();
					}
				}

				FileUtils.copyFile(fImage, singleFileToUpload);
				fImage.delete();
				docType = "I";
			} else if (audioExtensions.toUpperCase().contains(docExt.toUpperCase())) {

				docType = "U";
			} else if (videoExtensions.toUpperCase().contains(docExt.toUpperCase())) {

				docType = "V";
			} else {
				docType = "N";
			}

		} catch (RuntimeException ee) {
			singleFileToUpload.delete();
			if (fileDir != null && fileDir.isDirectory()) {
				fileDir.delete();
			}
		} catch (Exception ex) {
			singleFileToUpload.delete();
			if (fileDir != null && fileDir.isDirectory()) {
				fileDir.delete();
			}

		}

		return docType;
	}

	/**
	 * The limit comes from the cabinet setting FileSizeMB (default 10), multiplied as a long so
	 * large values cannot overflow int. Example: 10 MB gives 10,485,760 bytes; a file of exactly
	 * that size passes and one byte more fails. A non-numeric setting throws
	 * NumberFormatException.
	 */
	private boolean validateDocumentLength(File singleFileToUpload) throws EWException {
		long documentLength = singleFileToUpload.length();
		int fileSizeMB = Integer
				.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FileSizeMB", "10"));
		if (documentLength > (long) fileSizeMB * 1024 * 1024) {
			System.out.println("Length of file exceeded");
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Loads the cabinet's upload-type properties and rejects the extension only if it is listed as
	 * a key whose value is not "true" (ignoring case). An unlisted extension passes. docType is
	 * reused as the loop variable, which does not affect the caller's value.
	 */
	private void validateDocumentExt(String docExt, String docType, File singleFileToUpload)
			throws EWException, IOException, FileNotFoundException, NGIMException {

		Properties prop = new Properties();
		prop = EWUtility.getMimeUploadTypeObject(sessionBean.getCabinetName());

		Enumeration names = prop.propertyNames();
		names = prop.propertyNames();

		while (names.hasMoreElements()) {
			docType = (String) names.nextElement();

			String uploadTypeValue = prop.getProperty(docExt.toLowerCase());

			if (!"true".equalsIgnoreCase(uploadTypeValue) && docExt.equalsIgnoreCase(docType)) {
				throw new EWException("CANOT_UPLOAD" + docExt + "FILE_TYPE");

			}

		}
	}

	/**
	 * Collects the server addresses, the session credentials and the values from a document
	 * response, then sends a thumbnail notification. The thumbnail port comes from
	 * ThumbnailServerPort with a default of 9876. Any exception is discarded, so a failed
	 * notification never reaches the caller.
	 */
	private void notifyThumbnailForNewDocument(DMSXmlResponse docResponse) {

		try {
			NotifyThumbnail notifyThumb = new NotifyThumbnail();
			String cabinetName = this.sessionBean.getCabinetName();
			String jtsIpAddress = this.sessionBean.getJtsIpAddress();
			String jtsPort = this.sessionBean.getJtsPort();
			String imgSrvrIP = this.sessionBean.getImgSrvrIP();
			String imgSrvrPort = this.sessionBean.getImgSrvrPort() + "";
			String documentIndex = docResponse.getVal("DocumentIndex");
			String isIndex = docResponse.getVal("ISIndex");
			String createdByAppName = docResponse.getVal("CreatedByAppName");
			String documentType = docResponse.getVal("DocumentType");
			String documentName = docResponse.getVal("DocumentName");
			String noOfPages = docResponse.getVal("NoOfPages");
			String userName = this.sessionBean.getLoggedInUser().getUserName();
			String currUserPass = this.sessionBean.getCurrUserPass();
			String serverIP = EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "ThumbnailServerIp", "");
			int serverPort = Integer.parseInt(EWSessionBean.getIniValue(this.sessionBean.getCabinetName(),
					"ThumbnailServerPort", "9876"));
			notifyThumb.notify(cabinetName, jtsIpAddress, jtsPort, imgSrvrIP, imgSrvrPort, documentIndex, isIndex,
					createdByAppName, documentType, documentName, noOfPages, userName, currUserPass, serverIP, serverPort);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the same success JSON for folder and document instruments; failures are reported as
	 * exceptions from generateInputXml instead.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		return new JSONObject().put("Success", "Folder is submitted successfully").toString();

	}

	/**
	 * Stores the request, session bean and HTTP session that every other method reads, so it has
	 * to be called before generateInputXml.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

	}

}
