/*
 * Checks in a new version of a document from a multipart request, or reverts a checkout. The
 * upload content comes either from a file part or from a Google Drive file. generateInputXml walks
 * the request parts in order. A form field's JSON fills the instance fields: type "G" downloads
 * from Drive and calls masterUpload, and type "U" sends a checkin/checkout call with an audit
 * entry. A file part goes to masterUpload using fields set by an earlier form field. masterUpload
 * writes the stream to a temporary file, classifies it, validates its extension and size, uploads
 * it and then notifies the thumbnail server. Failures set the shared code field, which
 * generateOutputParameterlist returns, and initializeObject must run first.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import util.DocumentSecurityChecks;

/**
 * Instance fields carry one request's values from generateInputXml through masterUpload to the
 * output, so one instance serves one request.
 */
public class CheckInDocument extends ComponentBase {
	String docType = "";
	/**
	 * Stays 0 unless a step fails: 1 when an exception escapes the request loop, 2 for conversion
	 * or upload failures, 3 for an oversized file, 5 for a failed revert; nothing resets it.
	 */
	int code = 0;
	String docIndex = "";
	String versionComments = "";
	String createdByAppName = "";
	/**
	 * Read by getFileFromGoogleDrive to decide between export and direct download; only the "G"
	 * branch sets it.
	 */
	String mimeType = "";
	String imageVolumeIndex = "";
	String documentName = "";
	String majorVersion = "";
	String oAuthToken = "";
	String selectedGoogleFileId = "";
	/**
	 * Also read by masterUpload, where "G" makes an extensionless name default to "docx".
	 */
	String checkInType = "";

	private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
	private static final String APPLICATION_NAME = "OmniDocs";

	/**
	 * Authenticates with the bare access token, so an expired token makes the Drive calls fail
	 * rather than refresh.
	 */
	private static Drive getDriveService(String token) throws IOException {
		GoogleCredential credential = new GoogleCredential().setAccessToken(token);
		return new Drive.Builder(new NetHttpTransport(), JSON_FACTORY, setHttpTimeout(credential))
				.setApplicationName(APPLICATION_NAME).build();
	}

	/**
	 * Runs the credential's initializer first so the authorization header is set, then gives every
	 * request 3 * 60000 = 180000 ms connect and read timeouts.
	 */
	private static HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
		return new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest httpRequest) throws IOException {
				requestInitializer.initialize(httpRequest);
				httpRequest.setConnectTimeout(3 * 60000);
				httpRequest.setReadTimeout(3 * 60000);
			}
		};
	}

	/**
	 * Google-native Docs, Sheets and Slides files have no binary content to download, so they are
	 * exported to the matching Office Open XML format; any other MIME type is streamed as-is. The
	 * caller owns and must close the returned stream.
	 */
	public InputStream getFileFromGoogleDrive(String fileId, String token) throws IOException {
		InputStream istream = null;
		Drive service = getDriveService(token);
		// Built for every call but executed only in the final else branch.
		Drive.Files.Get get = service.files().get(fileId);
		if (mimeType.equalsIgnoreCase("application/vnd.google-apps.document")) {
			istream = service.files().export(fileId,
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document")
					.executeMediaAsInputStream();

		} else if (mimeType.equalsIgnoreCase("application/vnd.google-apps.spreadsheet")) {
			istream = service.files().export(fileId,
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet").executeMediaAsInputStream();

		}

		else if (mimeType.equalsIgnoreCase("application/vnd.google-apps.presentation")) {
			istream = service.files().export(fileId,
					"application/vnd.openxmlformats-officedocument.presentationml.presentation")
					.executeMediaAsInputStream();

		} else {
			istream = get.executeMediaAsInputStream();

		}

		return istream;

	}

	/**
	 * Must run before generateInputXml, which reads all three fields.
	 */
	@Override
	public void initializeObject(HttpServletRequest httpServletRequest, EWSessionBean ewSessionBean,
			HttpSession httpSession) throws Exception {
		request = httpServletRequest;
		sessionBean = ewSessionBean;
		session = httpSession;
	}

	@Override
	public void generateInputXml() throws Exception {
		try {
			// Cleared first so a request without a form field leaves masterUpload without the "G"
			// extension default.
			checkInType = "";
			InputStream fileContent = null;
			DMSInputXml dmsInputXml = new DMSInputXml();
			com.garlevel.dmsapi.DMSXmlResponse res = null;
			try {

				List<FileItem> items = null;
				JSONObject obj = null;
				DiskFileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload upload = new ServletFileUpload(factory);
				// Consumes the request body; every non-file part is expected to hold one JSON
				// object.
				items = upload.parseRequest(request);
				for (FileItem item : items) {
					if (item.isFormField()) {
						// Each getString below throws if its key is missing, which lands in the
						// catch that sets code 1.
						obj = new JSONObject(item.getString("UTF-8"));
						ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
						// A rejected object becomes an EWException carrying ErrorCode 5001, which
						// escapes to the catch that sets code 1.
						if (evalFilter.validateJSONObject(obj, request) == false) {
							JSONObject json = new JSONObject();
							try {
								System.out.println("CheckInDocument::Failed for request::");
								json.put("ErrorCode", "5001");
							} catch (JSONException e) {
								EWNGLogger.debug("", e, sessionBean.getCabinetName());
							}
							throw new EWException(json.toString());
						}
						EWUtility.checkWhiteListing(obj.toString(), request,"CheckInDocument");
						checkInType = obj.getString("CheckInType");
						docIndex = obj.getString("DocumentIndex");
						versionComments = obj.getString("VersionComments");
						createdByAppName = obj.getString("CreatedByAppName");
						imageVolumeIndex = obj.getString("ImageVolumeIndex");
						documentName = obj.getString("DocumentName");
						majorVersion = obj.getString("MajorVersion");

						// For "G" the upload happens right here, and the stream is closed even if
						// masterUpload throws.
						if (checkInType.equalsIgnoreCase("G")) {
							oAuthToken = obj.getString("OAuthToken");
							selectedGoogleFileId = obj.getString("SelectedGoogleFileId");
							mimeType = obj.getString("MimeType");

							fileContent = getFileFromGoogleDrive(selectedGoogleFileId, oAuthToken);
							try {
								masterUpload(fileContent);
							} finally {
								IOUtils.closeQuietly(fileContent);
							}

						} else if (checkInType.equalsIgnoreCase("U")) {

							// Reverts the checkout by sending flag "U" for this single document
							// index.
							try {
								String documentList = dmsInputXml.getCheckinCheckoutIndexList(docIndex, null, null,
										null, null, null, null);
								inputXml = dmsInputXml.getCheckinCheckoutExtXml(sessionBean.getCabinetName(),
										sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), "1000", "U", "N",
										documentList);
								String xmlresponse = sessionBean.execute(inputXml);
								res = new DMSXmlResponse(xmlresponse);
								DMSXmlResponse xmlResponse1 = new DMSXmlResponse();
								// The property fetch and the 319 audit entry happen only when the
								// revert returns status "0".
								if (res.getVal("Status").equalsIgnoreCase("0")) {

									inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(),
											sessionBean.getUserDbId(), null, docIndex, "N", null);
									xmlresponse = sessionBean.execute(inputXml);

									xmlResponse1.setXmlString(xmlresponse);
									String docName = xmlResponse1.getVal("DocumentName");
									sessionBean.generateAuditTrail("319", "D", docIndex, "D", "-1", "",
											docName + "'s checkout reverted");
								}

								else {
									code = 5;
								}

							} catch (Exception e) {
								// Any failure while reverting the checkout is reported as code 5.
								code = 5;
								EWNGLogger.debug("", e, sessionBean.getCabinetName());
							}
						}
					} else {// Not formfield start
						// A file part relies on documentName, docIndex and the other fields
						// already set by a preceding form field; if it arrives first, those fields
						// still hold their empty defaults.
						fileContent = item.getInputStream();
						try {
							masterUpload(fileContent);
						} finally {
							IOUtils.closeQuietly(fileContent);
						}
					} // Not formfield end
				}
			} catch (Exception e) {
				// Any exception from parsing, validation, Drive access or thumbnail notification
				// ends the loop with code 1.
				code = 1;
				throw new ServletException("Cannot parse multipart request.", e);
			}
		} // main try end
		catch (Exception e) {
			// Logs and swallows the failure, so callers learn about it only through code.
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		}
	}

	/**
	 * Does nothing for a null stream, leaving code unchanged. For example, documentName "report"
	 * with type "G" gives docExt "docx".
	 */
	private void masterUpload(InputStream istream) throws EWException {

		String fileName = documentName;
		String docExt = FilenameUtils.getExtension(fileName);
		if (docExt.equals("") && checkInType.equalsIgnoreCase("G")) {
			docExt = "docx";
		}
		boolean dirFlag = false;
		File fileDir = null;
		File uploadedFile = null;
		if (null != istream) {
			try {
				// Uses the configured ini path as the temporary directory, creating it if needed;
				// if that fails, the file is written relative to the working directory.
				fileDir = new File(EWContext.getIniConfigurationPath());
				if (fileDir.exists() && fileDir.isDirectory()) {
					dirFlag = true;
				} else {
					dirFlag = fileDir.mkdir();
				}
			} catch (SecurityException se) {
				System.err.println("Error while creating directory in Java:" + se);
				EWNGLogger.debug("", se, "");
			}
			try {
				Date date = new Date();
				if (dirFlag) {
					// The name is "abc" plus the current millisecond time plus the extension.
					uploadedFile = new File(fileDir, "abc" + date.getTime() + '.' + docExt);
				} else {
					uploadedFile = new File("abc" + date.getTime() + '.' + docExt);
					System.err.println("Directory was not created successfully");
				}
				// Buffers the entire stream in memory before writing it.
				FileUtils.writeByteArrayToFile(uploadedFile, IOUtils.toByteArray(istream));

				// Classifies using the extension of documentName itself, so "report" under "G"
				// passes "" here and gets type "N", while the "docx" default is validated on the
				// next line.
				docType = fetchDocumentType(uploadedFile, FilenameUtils.getExtension(fileName));
				validateDocumentExt(docExt, uploadedFile);// If invalid extension found, file will be deleted and exception will be thrown.
				
				// An oversized file is removed here with code 3 already set by
				// validateDocumentLength.
				if (!validateDocumentLength(uploadedFile)) {
					uploadedFile.delete();
					return;
				}

				DMSXmlResponse xmlResp = null;
				// uploadDocument deletes the temporary file whether or not the upload succeeds.
				xmlResp = uploadDocument(uploadedFile, majorVersion, FilenameUtils.removeExtension(fileName), docIndex, imageVolumeIndex, versionComments, docExt);

				// Reads the index, name, type and page count from the upload response; the
				// thumbnail port falls back to 9876.
				NotifyThumbnail notifyThumb = new NotifyThumbnail();
				notifyThumb.notify(sessionBean.getCabinetName(), sessionBean.getJtsIpAddress(), sessionBean.getJtsPort(),
						sessionBean.getImgSrvrIP(), sessionBean.getImgSrvrPort() + "", xmlResp.getVal("DocumentIndex"),
						xmlResp.getVal("ISIndex"), xmlResp.getVal("CreatedByAppName"), xmlResp.getVal("DocumentType"),
						xmlResp.getVal("DocumentName"), xmlResp.getVal("NoOfPages"), sessionBean.getLoggedInUser().getUserName(),
						sessionBean.getCurrUserPass(),
						EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ThumbnailServerIp", ""),
						Integer.parseInt(EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ThumbnailServerPort", "9876")));

			} catch (IOException e) {
				// These failures are logged and reported as code 2.
				code = 2;
				EWNGLogger.debug("", e, "");
			}catch(EWException|NGIMException e){code = 2;EWNGLogger.debug("",e,"");}
		}
	}

	/**
	 * Audio ("U") and video ("V") types also send media metadata read from the file; all other
	 * types use the plain check-in. Every failure becomes an EWException with code 2.
	 */
	private DMSXmlResponse uploadDocument(File singleFileToUpload, String majorVersion, String docFirstName, String docIndex,
			String imageVolumeIndex, String versionComments, String createdByAppName) throws EWException {
		String filepath = "";
		String retXml = null;
		try {
			filepath = singleFileToUpload.getAbsolutePath();
			HashMap<String, String> metaDataList = null;
			if (docType.equals("U") || docType.equals("V")) {
				metaDataList = EWUtility.fetchMediaMetaData(filepath, docType);
				retXml = sessionBean.checkinNewVersion(sessionBean.getImgSrvrCabName(), docFirstName, singleFileToUpload, "",
						"", docIndex, versionComments, createdByAppName, imageVolumeIndex, majorVersion, metaDataList);

			} else {
				retXml = sessionBean.checkinNewVersion(sessionBean.getImgSrvrCabName(), docFirstName, singleFileToUpload, "",
						"", docIndex, versionComments, createdByAppName, imageVolumeIndex, majorVersion);
			}
		} catch (IOException e) {
			code = 2;
			throw new EWException(e.getMessage());
		} catch (EWException e) {
			code = 2;
			throw new EWException(e.getMessage());
		} catch (Exception e) {
			code = 2;
			throw new EWException(e.getMessage());
		} finally {
			if (singleFileToUpload != null)
				singleFileToUpload.delete();
		}
		// Unwraps the "Document" element into its own response so the caller can read
		// DocumentIndex and similar values directly.
		DMSXmlResponse docXmlResponse = new com.garlevel.dmsapi.DMSXmlResponse(retXml);
		return new DMSXmlResponse(docXmlResponse.getVal("Document"));
	}

	/**
	 * Conversion is on when ConvertToTif is null, blank or "null", which all default to "1".
	 */
	private String fetchDocumentType(File singleFileToUpload, String docExt) {
		String strConvertToTif = sessionBean.getConvertToTif();
		strConvertToTif = strConvertToTif != null && !"".equalsIgnoreCase(strConvertToTif.trim())
				&& !"null".equalsIgnoreCase(strConvertToTif.trim()) ? strConvertToTif : "1";
		try {
			String filepath = singleFileToUpload.getAbsolutePath();
			String audioExtensions = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "audio", "N");
			String videoExtensions = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "video", "N");

			// With conversion on, gif, dcx, pcx and bmp files are decoded and re-encoded as TIFF
			// into a temporary file that then overwrites the uploaded file, giving type "I".
			if ((docExt.equalsIgnoreCase("gif") || docExt.equalsIgnoreCase("dcx") || docExt.equalsIgnoreCase("pcx")
					|| docExt.equalsIgnoreCase("bmp")) && strConvertToTif.equalsIgnoreCase("1")) {
				Image img = null;
				RandomInputStreamSource rs = null;
				DecodeParam decodeParameter = new DecodeParam(1, 128);
				rs = new RandomInputStreamSource(filepath);
				File fImage = null;
				try {
					try {
						img = NIPLJ.decodeToImage(rs, decodeParameter);
						Tif6EncodeParam tif6EncodeParam = new Tif6EncodeParam();
						tif6EncodeParam.setCompression(5);
						tif6EncodeParam.setWritingFormat(true);
						fImage = File.createTempFile("od_", "_web.tif");
						NIPLJ.encodeFromImage(img, fImage.getAbsolutePath(), tif6EncodeParam);
						// The AWT MediaTracker blocks until the decoded image has fully loaded.
						Canvas c = new Canvas();
						MediaTracker mt = new MediaTracker(c);
						mt.addImage(img, 1);
						mt.waitForID(1);
					} finally {
						if (rs != null) {
							// Closes the source stream before the copy so the original file can be
							// overwritten.
							rs.getStream().close();
						}
					}
					FileUtils.copyFile(fImage, singleFileToUpload);
				} finally {
					if (fImage != null)
						fImage.delete();
				}
				// Only the local extension changes; the caller's docExt is left as it was.
				docExt = "tif";
				docType = "I";
			}

			else if (!"".equals(docExt) && audioExtensions.toUpperCase().contains(docExt.toUpperCase()))
				docType = "U";
			else if (!"".equals(docExt) && videoExtensions.toUpperCase().contains(docExt.toUpperCase()))
				docType = "V";
			else
				docType = "N";
		} catch (NGIMException ee) {
			code = 2;
			singleFileToUpload.delete();
		} catch (Exception ex) {
			code = 2;
			singleFileToUpload.delete();
		}
		return docType;
	}
	
	
	/**
	 * With the default FileSizeMB of 10 the limit is 10 * 1024 * 1024 = 10485760 bytes, so a
	 * 10485761-byte file sets code 3 and returns false.
	 */
	private boolean  validateDocumentLength(File singleFileToUpload ) throws EWException{
		
		// Document length checking
		long documentLength=singleFileToUpload.length();
		int fileSizeMB=Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FileSizeMB", "10"));				
		if(documentLength>(fileSizeMB*1024*1024)){
			code=3;
			return false;  
		}
		return true; 
	}

	private void validateDocumentExt(String docExt, File singleFileToUpload)
			throws EWException, IOException, FileNotFoundException, NGIMException 
	{
		// The per-cabinet upload type list is used unless EnableCloud is set to anything other
		// than "N".
		String enableCloud = EWSessionBean.getIniValue("EnableCloud", "N");
		Properties prop = new Properties();
		ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");		
		if (enableCloud.equalsIgnoreCase("N"))		
		{			
			prop = EWUtility.getMimeUploadTypeObject(sessionBean.getCabinetName());		
		}		
		else		
		{			
			prop = EWUtility.getMimeUploadTypeObject();
		}
		// Looks up the lowercased extension; an extension not in the list falls back to the
		// "default" entry.
		String temp1 = prop.getProperty(docExt.toLowerCase());
		String excep = "";		
		if (temp1 == null)			
		{				
			temp1 = prop.getProperty("default");			
		}
		try {
			// Allowed types are still rejected if the content looks like HTML and EnableHtml is
			// "N".
			if (temp1.equalsIgnoreCase("true")) 
			{
				boolean isdocHtmType = false;
				String enableHtmlCheck = EWSessionBean.getIniValue(sessionBean.getCabinetName(),
						"EnableHtml", "N");				
				isdocHtmType = DocumentSecurityChecks.isDocumentHtmType(singleFileToUpload.getAbsolutePath(),
				genRSB.getString("Encoding"));
				if(isdocHtmType && enableHtmlCheck.equalsIgnoreCase("N")){

					throw new EWException("Invalid " + docExt + " type document.");
				}

			} else {
				// Builds the rejection message from the localized resource strings around the
				// extension.
				excep = genRSB.getString("CANOT_UPLOAD") + docExt + " "
						+ genRSB.getString("TYPE_DOCUMENT");
				throw new EWException(excep);
			}

		} catch (EWException e) {
			// Every rejection deletes the file before rethrowing, so masterUpload's catch only has
			// to set code 2.
			singleFileToUpload.delete();
			throw new EWException(e.getMessage());
		}
		
		
	}

	/**
	 * Status is the accumulated code; docType is added only when code is 4.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject result = new JSONObject();
		result.put("Status", code);
		if (code == 4) {
			result.put("docType", docType);
		}
		return result.toString();
	}
}
