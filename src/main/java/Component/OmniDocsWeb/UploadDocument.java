/*
 * Handles a multipart document upload and adds each uploaded file to a folder. Parts are read in
 * arrival order: a non-empty text part is parsed as JSON that sets the target folder, volume,
 * document name, data class fields, keywords and scan flag. The next file part is then saved to
 * disk, or a server-side scanned file is used instead, and the file is validated, type-checked,
 * optionally converted to TIFF and added through the session bean. initializeObject must run
 * first, because it supplies the request, session and session bean. Each failure sets a numeric
 * code that the final switch turns into a JSON status.
 */
package Component.OmniDocsWeb;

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
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.filters.ParameterEvaluateFilter;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;

import util.DocumentSecurityChecks;

public class UploadDocument extends ComponentBase {

	/**
	 * Stores the request, session bean and session in inherited fields, which
	 * generateOutputParameterlist reads later.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.sessionBean = sessionBean;
		this.request = request;
		this.session = session;
	}

	@Override
	public void generateInputXml() throws Exception {

	}

	private void delete(File f) throws IOException {
		if (f.isDirectory()) {
			if (f.list().length == 0) {
				f.delete();
			} else {
				String files[] = f.list();
				for (int i = 0; i < files.length; i++) {
					String temp = files[i];
					File fileDelete = new File(f, temp);
					delete(fileDelete);
				}
				if (f.list().length == 0) {
					f.delete();
				}
			}
		} else {
			f.delete();
		}
	}

	/**
	 * Returns a JSON string with Status and Message taken from the final value of code. The one
	 * exception is a failed add whose DMS response has a non-zero Status, which returns early with
	 * a StatusCode field. Exceptions never reach the caller because the outer catch only logs
	 * them.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		String docType = "";
		String retXml = "";
		int code = 0;
		String Error = "";
		String HookErrorCode = "";
		JSONObject hookMessage = null;
		try {
			// Hook messages are looked up per logged-in language. If the lookup fails, hookMessage
			// stays null, and the error branch checks for that before using it.
			hookMessage = new JSONObject((String) session.getServletContext()
					.getAttribute(
							"HookMessages_"
									+ (String) session
											.getAttribute("LoggedInLanguage")));
			System.out.println("UploadDocument::" + hookMessage.toString());
		} catch (Exception e) {
			System.out.println("Error while reading Hook Message- "
					+ e.getMessage());
			e.printStackTrace();
		}
		try {
			String fileName = null;
			String folderIndex = null;
			String imageVolumeIndex = null;
			String scanFileName = null;
			DMSInputXml dmsInputXml = new DMSInputXml();
			DMSXmlResponse docXmlResponse1 = null;

			ResourceBundle genRSB = EWUtility.getResourceBundle(session,
					"odwebgen");

			JSONObject properties = null;
			JSONArray fieldsArr = null;

			boolean scanFlag = false;
			String dataDefName = "", keywords = "";
			String fieldList = "";

			String docName = "";
			try {
				// The request size limit comes from FileSizeMB, which defaults to 10 and gives 10
				// * 1024 * 1024 = 10485760 bytes. The product is an int, so a setting of 2048 or
				// more overflows.
				int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(
						sessionBean.getCabinetName(), "FileSizeMB", "10"));
				MultipartParser multiReq = new MultipartParser(request,
						(fileSizeMB * 1024 * 1024), true, true);
				fieldsArr = new JSONArray();
				Part part = null;
				ParamPart temp = null;
				// Values from a properties part stay in effect for the file parts that follow it,
				// so the JSON part must come before its file.
				while ((part = multiReq.readNextPart()) != null) {
					if (part.isParam()) {
						temp = (ParamPart) part;
					}
					if (part.isParam() && !temp.getStringValue("UTF-8").equalsIgnoreCase("")) {
						ParamPart pPart = (ParamPart) part;
						
						properties = new JSONObject(pPart.getStringValue("UTF-8"));
						
						ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
						// A rejected JSON object throws an EWException whose message is
						// {"ErrorCode":"5001"}. Because code is still 0 at that point, the
						// EWException catch sets code to 2 and uses that text as the message.
						if (!evalFilter.validateJSONObject(properties, request)) {
							
							JSONObject json = new JSONObject();
							try {
								System.out.println("UploadDocument::Failed for request::");						
								json.put("ErrorCode", "5001");
							} catch (JSONException e) {
								EWNGLogger.debug("", e, "");
							}
							
							throw new EWException(json.toString());
						}
						EWUtility.checkWhiteListing(properties.toString(),request,"UploadDocument");

						folderIndex = properties.getString("FolderIndex");
						imageVolumeIndex = properties.getString("ImageVolumeIndex");
						docName = properties.getString("docName");

						String RestrictMultipleDotsInDocName =EWSessionBean.getIniValue(sessionBean.getCabinetName(), "RestrictMultipleDotsInDocName", "N");

						// This finds a second dot by searching from just past the first one. For
						// "a.b.pdf" the first dot is at 1 and the search from 2 finds 3, so the
						// request is rejected with code 4. For "a.pdf" the search returns -1, so
						// it is accepted.
						if ("y".equalsIgnoreCase(RestrictMultipleDotsInDocName)&& docName.indexOf('.', docName.indexOf('.') + 1) != -1) {
							code = 4;
							throw new EWException("Invalid File Type");
						}

						
						docName= EWUtility.Replace(docName, "<", "&lt;");
						docName= EWUtility.Replace(docName, ">", "&gt;");

						if (properties.has("fieldList")) {
							fieldsArr = properties.getJSONArray("fieldList");
						}
						if (properties.has("dataDefName")) {
							dataDefName = properties.getString("dataDefName");
						}
						if (properties.has("keywords_tosave")) {
							keywords = properties.getString("keywords_tosave");
							
							keywords = EWUtility.Replace(keywords,"<", "&lt;");
							keywords = EWUtility.Replace(keywords,">", "&gt;");
							keywords = EWUtility.Replace(keywords,"(", "&#40;");
							keywords = EWUtility.Replace(keywords,")", "&#41;");
						}
						
						// The flag is reset when the key is absent so that an earlier part's value
						// does not carry over.
						if (properties.has("scanFlag")) {
							scanFlag = properties.getBoolean("scanFlag");
						} else {
							scanFlag = false;
						}
						if (properties.has("scanFileName")) {
							scanFileName = properties.getString("scanFileName");
							
							scanFileName= EWUtility.Replace(scanFileName, "<", "&lt;");
							scanFileName= EWUtility.Replace(scanFileName, ">", "&gt;");
						}  
						else {
							scanFileName = "";
						}

					} else {
						// The file name and extension come from the JSON docName, not from the
						// uploaded part's own file name. That extension drives the MIME check and
						// the name of the stored file.
						fileName = docName;
						File uploadedFile = null;
						File fileDir=null;
						String docExt = FilenameUtils.getExtension(fileName);

						if (scanFlag) {
							
							// When scanning, the file is read from user.dir/ScannedDocs/omnidocs
							// and the uploaded part's content is not written anywhere.
							String folderpath = System.getProperty("user.dir")+ File.separator + "ScannedDocs"+ File.separator + "omnidocs";
							
							String scannedDocName = scanFileName;
							String scannedFilePath = "";
							if (folderpath != null && scannedDocName != null) {
								scannedFilePath = folderpath
										+ File.separator + scannedDocName;
							}
							if (scannedFilePath != null
									&& !scannedFilePath.equals("")) {

								uploadedFile = new File(
										new File(scannedFilePath)
												.getCanonicalPath());

								// the scanned file must stay inside the scan folder
								String scanFolderPath = new File(folderpath).getCanonicalPath();
								// For example, a scanFileName of "../x.pdf" resolves outside the
								// folder after canonicalisation and sets code 4.
								if (!uploadedFile.getPath().equals(scanFolderPath)
										&& !uploadedFile.getPath().startsWith(scanFolderPath + File.separator)) {
									code = 4;
									throw new EWException("Invalid File Type");
								}
								}

						} else {

							

							boolean dirFlag = false;
							// Each user gets a directory under the configuration path, named by
							// the user DB id. If mkdir fails, dirFlag stays false and uploadedFile
							// stays null.
							fileDir = new File(
									EWContext.getIniConfigurationPath()
											+ File.separator
											+ sessionBean.getUserDbId());
							try {
								if (fileDir.exists()&& fileDir.isDirectory()) {
									dirFlag = true;
								} else {
									dirFlag = fileDir.mkdir();
								}
							} catch (SecurityException Se) {
								System.err
										.println("Error while creating directory in Java:"
												+ Se);
							}
							if (dirFlag) {
								Date dt = new Date();
								FilePart filepart = (FilePart) part;
								// The stored name is "abc", then the current millisecond time,
								// then the docName extension, for example abc<millis>.pdf.
								uploadedFile = new File(fileDir,"abc"+ dt.getTime()+ "."+ docExt);

								filepart.writeTo(uploadedFile);
							} else {
								System.err
										.println("Directory was not created successfully");
							}
							
						}
						// When OptimizePerformance is Y, the DocValidate content check is skipped.
						String optimizePerformance = EWSessionBean.getIniValue(sessionBean.getCabinetName(),"OptimizePerformance", "N");

						if(!"Y".equalsIgnoreCase(optimizePerformance)) {
							DocValidate docVal = new DocValidate(uploadedFile,sessionBean.getCabinetName());

							boolean validDocument = docVal.getStatus();

							if (!validDocument) {
								if (uploadedFile.exists()) {
									uploadedFile.delete();
								}
								code = 4;
								throw new EWException("Invalid File Type");
							}
						}
						Properties prop = new Properties();
						// Upload permissions are keyed by lower-case extension, with "default" as
						// the fallback key. Only the value "true" allows the upload.
						prop = EWUtility.getMimeUploadTypeObject(sessionBean.getCabinetName());
						String temp1 = prop.getProperty(docExt.toLowerCase());

						if (temp1 == null)
							temp1 = prop.getProperty("default");
						try {
							if (!temp1.equalsIgnoreCase("true")) {
								String excep = genRSB.getString("CANOT_UPLOAD")+ "\"" + docExt + "\" "+ genRSB.getString("File");

								throw new EWException(excep);
							}
							boolean isdocHtmType = false;
							isdocHtmType = DocumentSecurityChecks
									.isDocumentHtmType(uploadedFile.getAbsolutePath()
											,genRSB.getString("Encoding"));
													
							String enableHtmlCheck=EWSessionBean
									.getIniValue(sessionBean.getCabinetName()
											,"EnableHtml","N");
							// Files that DocumentSecurityChecks detects as HTML are rejected when
							// EnableHtml is N, which is its default.
							if (isdocHtmType) {
								if (enableHtmlCheck.equalsIgnoreCase("N")) {
									String excep = genRSB
											.getString("Html_NOT_Allowed");
									throw new EWException(excep);
								}
							} else if (docExt.equalsIgnoreCase(docType)) {
							}
						} catch (EWException e) {
							// Any rejection here sets code 4, so the response uses the fixed type
							// message and the resource-bundle text is discarded. The stored file
							// is removed, and the user directory is removed only if it is empty,
							// because File.delete does not remove a non-empty directory. The loop
							// then goes on to the next part.
							code = 4;
							if (uploadedFile.exists()) {
								uploadedFile.delete();
							}
							if (fileDir != null && fileDir.isDirectory()) {
								fileDir.delete();
							}
							continue;
						}
						String path = "";

						// Empty files are dropped without changing code.
						if (uploadedFile.length() <= 0) {
							if (uploadedFile.exists()) {
								uploadedFile.delete();
							}
							if (fileDir != null && fileDir.isDirectory()) {
								fileDir.delete();
							}
							continue;
						}

						// ConvertToTif defaults to "1", which means convert, when it is unset,
						// blank or the text "null".
						String strConvertToTif = sessionBean.getConvertToTif();
						if (strConvertToTif == null
								|| "".equalsIgnoreCase(strConvertToTif.trim())
								|| "null".equalsIgnoreCase(strConvertToTif.trim())) {
							strConvertToTif = "1";
						}
						String strDocExt = "";
						docType = "";
						try {

							path = new File(uploadedFile.getAbsolutePath())
									.getCanonicalPath();
							strDocExt = path.substring(path.lastIndexOf(".") + 1);
							// The audio and video settings are matched by case-insensitive
							// substring containment, so "mp3" matches a list such as "MP3,WAV".
							String audioExtensions = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"audio","N");
							String videoExtensions = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"video","N");

							// GIF, DCX, PCX and BMP files are decoded and re-encoded as a TIFF
							// temp file with compression 5. The MediaTracker waits until the image
							// has loaded. The original file is then deleted and replaced by the
							// TIFF, and docType stays "".
							if (((strDocExt.equalsIgnoreCase("gif"))
									|| (strDocExt.equalsIgnoreCase("dcx"))
									|| (strDocExt.equalsIgnoreCase("pcx")) || (strDocExt
										.equalsIgnoreCase("bmp")))
									&& strConvertToTif.equalsIgnoreCase("1")) {
								Image img = null;
								RandomInputStreamSource rs = null;

								DecodeParam decodeParameter = new DecodeParam(1,
										128);
								rs = new RandomInputStreamSource(path);
								File fImage = null;
								try {
									img = NIPLJ.decodeToImage(rs, decodeParameter);

									Tif6EncodeParam tif6EncodeParam = new Tif6EncodeParam();
									tif6EncodeParam.setCompression(5);
									tif6EncodeParam.setWritingFormat(true);

									fImage = File.createTempFile("od_", "_web.tif");
									NIPLJ.encodeFromImage(img,
											fImage.getAbsolutePath(),
											tif6EncodeParam);
									Canvas c = new Canvas();
									MediaTracker mt = new MediaTracker(c);
									mt.addImage(img, 1);
									mt.waitForID(1);
								} catch (Exception e) {
									if (fImage != null && fImage.exists()) {
										fImage.delete();
									}
									// The partial TIFF is removed before rethrowing. The catch
									// below turns every failure here into a generic conversion
									// exception, which ends as code 2.
									throw e;
								} finally {
									if (rs != null) {
										rs.getStream().close();
									}
								}
								if (uploadedFile.exists()) {
									uploadedFile.delete();
								}
								uploadedFile = fImage;

							} else if (audioExtensions.toUpperCase().contains(strDocExt.toUpperCase())) {
								docType = "U";
							} else if (videoExtensions.toUpperCase().contains(strDocExt.toUpperCase())) {
								docType = "V";
							}
						} catch (Exception e) {
							throw new Exception(
									genRSB.getString("Exception_while_conversion"));
						}
						String dataclassName = dataDefName;
						String datadefXml = "";
						// "None#0" and "Select#0" mean no data class. Otherwise the text after "#"
						// is the data definition index, so "X#12" gives
						// <DataDefIndex>12</DataDefIndex> followed by the field XML.
						if (dataclassName != null
								&& !dataclassName.equals("None#0")
								&& !dataclassName.equals("Select#0")) {
							StringBuffer buf = new StringBuffer();
							for (int i = 0; i < fieldsArr.length(); i++) {
								JSONObject field = fieldsArr.getJSONObject(i);
								// Date values are reordered from a/b/c to c-b-a, for example
								// 05/03/2021 becomes 2021-03-05. Empty dates are left unchanged.
								if (field.getString("IndexType")
										.equalsIgnoreCase("D")) {
									if (!field.getString("IndexValue")
											.equalsIgnoreCase("")) {
										String date[] = field
												.getString("IndexValue").split(
														"/");
										field.put("IndexValue", date[2] + "-"
												+ date[1] + "-" + date[0]);
									}
								}
								buf.append(dmsInputXml
										.getChangeDocPropFieldXml(
												field.getString("IndexId"),
												field.getString("IndexType"),
												field.getString("IndexValue")));

							}
							fieldList = buf.toString();
							dataclassName = dataclassName.substring(dataclassName
									.indexOf("#") + 1);
							datadefXml = "<DataDefIndex>"
									+ dataclassName
									+ "</DataDefIndex>"
									+ fieldList;
						}
						retXml = "";

						// The name sent to the server is the JSON docName without its extension.
						// docName itself is then overwritten with the base name of the stored
						// file.
						String docNameWithoutExt= FilenameUtils.removeExtension(docName);

						docName =   FilenameUtils.removeExtension(uploadedFile.getName());
						try {
							try {
								HashMap<String, String> metaDataList = null;

								// A failed data class check throws a JSONException. The Throwable
								// catch deletes the file, and the outer catch then reports code 2
								// with a generic message.
								if (!dmsInputXml.validateDataClassFieldValues("<CabinetName>" + sessionBean.getCabinetNameCustom() + "</CabinetName><DataDefinition>" + datadefXml + "</DataDefinition>")) {
									throw new JSONException("Invalid input received.");
								}
								// Audio and video documents also send metadata read from the
								// canonical path.
								if (docType.equals("U")
										|| docType.equals("V")) {
									metaDataList = EWUtility
											.fetchMediaMetaData(path, docType);
									retXml = sessionBean.addDocumentToFolder(sessionBean.getImgSrvrCabName()
											,docNameWithoutExt,keywords
											,uploadedFile
											,folderIndex, "N", "",
											datadefXml, "1", null, null, null, imageVolumeIndex,
											metaDataList);
								} else {
									retXml = sessionBean.addDocumentToFolder(sessionBean.getImgSrvrCabName()
											,docNameWithoutExt,keywords
											, uploadedFile
											,folderIndex, "N", "",
											datadefXml, "1", null, null, null, imageVolumeIndex);
								}

							} catch (EWException e) {
								
								// The exception's error code is kept in HookErrorCode so the error
								// branch can look up a localized hook message. The Error text
								// falls back to the exception message when the response has no
								// Error value.
								code = 2;
								docXmlResponse1 = new DMSXmlResponse(retXml);
								HookErrorCode = String.valueOf(e.getErrorCode());
								Error = docXmlResponse1.getVal("Error");
								if("".equalsIgnoreCase(Error))
									Error = e.getMessage();
								throw new EWException(e.getMessage());
							}
						}catch(Throwable e){
							// Whatever fails during the add, the stored or converted file is
							// deleted before the error propagates.
							if(uploadedFile != null) {
								try{
									if(uploadedFile.exists())
										uploadedFile.delete();
								}catch(Exception e1) {
									EWNGLogger.debug("",e1,"");
								}						
							}
							throw e;
						}
						// After a successful add, the local copy is deleted and the user directory
						// is removed if it is now empty.
						try{
							if(uploadedFile != null && uploadedFile.exists())
								uploadedFile.delete();
						}catch(Exception e) {
							EWNGLogger.debug("",e,"");
						}

						if (fileDir != null && fileDir.isDirectory()) {
							fileDir.delete();
						}

					}

				}
			} catch (IOException e) {
				
				// An IOException, including one from exceeding the parser's size limit, sets code
				// 3. The wrapping ServletException is only logged by the outer catch, so the
				// response becomes the case 3 message.
				Error = "Error while adding Document";
				code = 3;
				throw new ServletException("Error while adding Document", e);
			} catch (EWException e) {
				JSONObject jsonObject = new JSONObject();
				// When a DMS response has a non-zero Status, the message is taken from the hook
				// messages by that status, then by the hook error code. Failing both, the
				// exception text is used with up to two "prefix:" segments removed. For example
				// "A: B: text" becomes "text".
				if (docXmlResponse1 != null
						&& !docXmlResponse1.getVal("Status").equalsIgnoreCase(
								"0")) {
					Error = "Error while adding Document";
					code = 2;
					if(hookMessage != null && hookMessage.has(docXmlResponse1.getVal("Status"))){
						Error = hookMessage.getString(docXmlResponse1.getVal("Status"));
						jsonObject.put("Message",
								Error);
					}else if(hookMessage != null && hookMessage.has(HookErrorCode)){
						Error = hookMessage.getString(HookErrorCode);
						jsonObject.put("Message",
								Error);
					}else{
						Error = e.getMessage();
						if(Error.contains(":")) {
							Error = Error.substring(Error.indexOf(":")+1).trim();
						}
						if(Error.contains(":")) {
							Error = Error.substring(Error.indexOf(":")+1).trim();
						}
						jsonObject.put("Message",
								Error);
					}
					
					jsonObject.put("Status",
							"Error:" + Error);
					jsonObject.put("StatusCode", docXmlResponse1.getVal("Status"));
					return jsonObject.toString();
				}
				// A code already set by an earlier stage, such as 4, is kept. Only an unset code
				// becomes 2 with the exception message.
				if (code == 0) {
					code = 2;
					Error = e.getMessage();
				}
			} catch (Exception e) {
				
				Error = "Error while adding Document";
				code = 2;
				// For hook code -50137, the exception's own message is kept instead of the generic
				// text.
				if(HookErrorCode.equalsIgnoreCase("-50137"))
					Error = e.getMessage();
				throw new ServletException("Error while adding Document", e);
			}
		} catch (Exception e) {
			// Failures are only logged here, so the response always comes from the switch below.
			EWNGLogger.debug("", e, "");
		}
		JSONObject resultObj = new JSONObject();

		// A code outside 0 to 5 leaves resultObj empty, so the method would return "{}".
		switch (code) {

		case 0:
			resultObj.put("Status", "0");
			resultObj.put("Message", "Document(s) saved successfully.");
			break;
		case 1:
			resultObj.put("Status", "1");
			resultObj.put("Message",
					"Server could not parse request. Contact Administrator.");
			break;
		case 2:
			resultObj.put("Status", "2");
			resultObj.put("Message", Error);
			break;
		case 3:
			resultObj.put("Status", "3");
			resultObj.put("Message", "File Size exceeded maximum limit.");
			break;
		case 4:
			resultObj.put("Status", "4");
			resultObj.put("Message", "File type is not supported");
			break;
		case 5:
			resultObj
					.put("Status",
							"5");
			resultObj
					.put("Message",
							"Data Class could not applied to the document(s). Contact Administrator.");
			break;

		}

		return resultObj.toString();

	}

}
