package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.mapdb.EWUser;
import com.garlevel.eworkstyle.utilbeans.SMTP_Client;
import com.garlevel.niplj.codec.jbig2.PdfUtils;
import com.garlevel.niplj.fileformat.Tif6;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.MessagingException;

/**
 * State of a logged-in user's session: the cabinet connection, the user, the preferences and
 * batch sizes, and the calls to the document server made in that session.
 */
public class EWSessionBean extends EWSuperSessionBean {
	private static final long serialVersionUID = 1L;
	private static final AtomicInteger downloadFileNo = new AtomicInteger((int) (System.currentTimeMillis() % 100000000L));

	private String dataBaseType = "";
	private String cabinetId = "";
	private String imageVolId = "";
	private String protocol = "http";
	private int prefSiteId = 1;
	private String customizedPath = "";
	private String resellerPath = "";
	private String provisioningString = "";
	private String privileges = "";
	private String permissionToCreateFolders = "N";
	private String locale = "en-US";
	private boolean isLoggedIn = false;
	private boolean pciDss = false;
	private int loginMode = 0;
	private EWUser loggedInUser = null;
	private String currUserPass = "";
	private String jSessionId = "";
	private String preferenceXml = "";

	public static void setEncoding(String strEncoding) {
		encoding = strEncoding;
	}

	public String MakeUniqueNumber() {
		return EWUtility.MakeUniqueNumber();
	}

	public String Replace(String source, String find, String replacement) {
		return EWUtility.Replace(source, find, replacement);
	}

	public String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private boolean isJ2EE() {
		return !"0".equals(getIniValue("J2EE", "0"));
	}

	/**
	 * Sends a call to the document server and returns its answer. A non-zero status is thrown as
	 * an EWException carrying the server's error text and status.
	 */
	public String execute(String inputXml) throws EWException, IOException {
		String outputXml = DMSCallBroker.execute(inputXml, jtsIpAddress, Integer.parseInt(jtsPort), encoding, 0, isJ2EE());
		DMSXmlResponse response = new DMSXmlResponse(outputXml);
		String status = response.getVal("Status");
		if (!"0".equals(status)) {
			int errorCode;
			try {
				errorCode = Integer.parseInt(status.trim());
			} catch (NumberFormatException e) {
				errorCode = -1005;
			}
			String error = response.getVal("Error");
			throw new EWException("".equals(error) ? getMessage(errorCode) : error, errorCode);
		}
		return outputXml;
	}

	public DMSXmlResponse connectCabinet(String userName, String password, String cabinetName, String isForcefully,
			String strEncoding, String strLocale, String ipAddress, String applicationName, String applicationInfo)
			throws EWException, IOException {
		return connectCabinet(userName, password, cabinetName, isForcefully, strEncoding, strLocale, ipAddress,
				applicationName, "", applicationInfo);
	}

	/**
	 * Logs the user in to the cabinet named by the last part of "servers~databasetype~cabinet" and
	 * returns the server's answer as it is; the session is set up only when its status is 0.
	 */
	public DMSXmlResponse connectCabinet(String userName, String password, String cabinetName, String isForcefully,
			String strEncoding, String strLocale, String ipAddress, String applicationName, String validationListXml,
			String applicationInfo) throws EWException, IOException {
		String[] parts = cabinetName.split("~");
		if (parts.length >= 3) {
			dataBaseType = parts[1];
			this.cabinetName = parts[2];
		} else {
			this.cabinetName = cabinetName;
		}
		encoding = strEncoding;
		locale = strLocale;
		String inputXml = new DMSInputXml().getConnectCabinetXml(this.cabinetName, userName, password, getCurrentDateTime(),
				"Y".equalsIgnoreCase(isForcefully) ? "Y" : "N", "0", "U", strLocale, applicationName, applicationInfo,
				ipAddress);
		if (validationListXml != null && !"".equals(validationListXml)) {
			inputXml = inputXml.replace("</NGOConnectCabinet_Input>",
					"<ValidationList>" + validationListXml + "</ValidationList></NGOConnectCabinet_Input>");
		}
		DMSXmlResponse response = new DMSXmlResponse(
				DMSCallBroker.execute(inputXml, jtsIpAddress, Integer.parseInt(jtsPort), encoding, 0, isJ2EE()));
		if ("0".equals(response.getVal("Status"))) {
			userDbId = response.getVal("UserDBId");
			currUserPass = password;
			privileges = response.getVal("Privileges");
			cabinetId = response.getVal("CabinetId");
		}
		return response;
	}

	public DMSXmlResponse disconnectCabinet() throws EWException, IOException {
		DMSXmlResponse response = new DMSXmlResponse(execute(new DMSInputXml().getDisconnectCabinetXml(cabinetName, userDbId)));
		isLoggedIn = false;
		return response;
	}

	/**
	 * Fills the session for a user session id: server addresses, the user's properties and the
	 * cabinet's properties.
	 */
	public void initializeSessionBean_Ex(String strCabinetName, String strUserDbId, String strJtsIp, String strJtsPort,
			String strDataBaseType, String strEncoding, String strLocale) throws EWException, IOException {
		cabinetName = strCabinetName;
		userDbId = strUserDbId;
		jtsIpAddress = strJtsIp;
		jtsPort = strJtsPort;
		dataBaseType = strDataBaseType;
		encoding = strEncoding;
		locale = strLocale;
		imgSrvrIP = strJtsIp;
		imgSrvrPort = strJtsPort;
		imgSrvrCabName = strCabinetName;
		DMSInputXml inputXml = new DMSInputXml();
		DMSXmlResponse user = new DMSXmlResponse(execute(inputXml.getUserPropertyXml(cabinetName, userDbId, "")));
		loggedInUser = new EWUser((short) 0, Integer.parseInt(user.getVal("MainGroupIndex")),
				Integer.parseInt(user.getVal("UserIndex")), user.getVal("UserName"), user.getVal("MailId"),
				user.getVal("InboxFolderIndex"), user.getVal("SentItemFolderIndex"), user.getVal("TrashFolderIndex"), "", "",
				"", "", user.getVal("PersonalName"), user.getVal("FamilyName"));
		loggedInUser.setUserAccount(Integer.parseInt(user.getVal("UserAccount")));
		loggedInUser.setSiteId(Integer.parseInt(user.getVal("SiteId")));
		privileges = user.getVal("Privileges");
		DMSXmlResponse cabinet = new DMSXmlResponse(execute(inputXml.getGetCabinetPropertyXml(cabinetName, userDbId)));
		cabinetId = cabinet.getVal("CabinetId");
		imageVolId = cabinet.getVal("ImageVolumeIndex");
		preferenceXml = new DMSXmlResponse(execute(inputXml.getUserSqlInputXml(cabinetName, userDbId))).getVal("PreferenceXML");
	}

	/**
	 * A value of the user's stored preferences (read at log-in), "" when not stored.
	 */
	private String getPreference(String tag) {
		return new DMSXmlResponse(preferenceXml).getVal(tag);
	}

	/**
	 * Records an audit-trail entry for an action of the logged-in user.
	 */
	public void generateAuditTrail(String actionId, String category, String activeObjectId, String activeObjectType,
			String subsidiaryObjectId, String subsidiaryObjectType, String comment) throws EWException, IOException {
		execute(new DMSInputXml().getGenerateAuditTrailXml(cabinetName, userDbId, actionId, category, activeObjectId,
				activeObjectType, subsidiaryObjectId, subsidiaryObjectType, comment));
	}

	public String getCabinetName() throws EWException {
		if (cabinetName == null || "".equals(cabinetName)) {
			throw new EWException(getMessage(-50146), -50146);
		}
		return cabinetName;
	}

	public void setCabinetName(String cabinetName) {
		this.cabinetName = cabinetName;
	}

	/**
	 * The cabinet name for look-ups of the cabinet's own settings; empty before log-in.
	 */
	public String getCabinetNameCustom() {
		return cabinetName == null ? "" : cabinetName;
	}

	public EWUser getLoggedInUser() throws EWException {
		if (loggedInUser == null) {
			throw new EWException(getMessage(-50146), -50146);
		}
		return loggedInUser;
	}

	public String getLoginUserPrivileges() {
		return privileges;
	}

	public boolean getIsAdmin() {
		return privileges != null && privileges.indexOf('1') != -1;
	}

	public String getCabinetId() {
		return cabinetId;
	}

	public String getImageVolId() {
		return imageVolId;
	}

	public String getDataBaseType() {
		return dataBaseType;
	}

	public void setDataBaseType(String dataBaseType) {
		this.dataBaseType = dataBaseType;
	}

	public String getJtsIpAddress() {
		return jtsIpAddress;
	}

	public void setJtsIpAddress(String jtsIpAddress) {
		this.jtsIpAddress = jtsIpAddress;
	}

	public String getJtsPort() {
		return jtsPort;
	}

	public void setJtsPort(String jtsPort) {
		this.jtsPort = jtsPort;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getPrefSiteId() {
		return prefSiteId;
	}

	public void setPrefSiteId(int prefSiteId) {
		this.prefSiteId = prefSiteId;
	}

	public String getCustomizedPath() {
		return customizedPath;
	}

	public void setCustomizedPath(String customizedPath) {
		this.customizedPath = customizedPath;
	}

	public void setResellerPath(String resellerPath) {
		this.resellerPath = resellerPath;
	}

	public void setProvisioningString(String provisioningString) {
		this.provisioningString = provisioningString;
	}

	/**
	 * The BI provision flag: the fifth place of the provisioning string.
	 */
	public String getProvision() {
		return provisioningString != null && provisioningString.length() > 4 ? provisioningString.substring(4, 5) : "0";
	}

	public void setPermissionToCreateFolders(String permissionToCreateFolders) {
		this.permissionToCreateFolders = permissionToCreateFolders;
	}

	public void setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public void setPciDss(boolean pciDss) {
		this.pciDss = pciDss;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public String getFolderBatchSize() {
		return batchSize("FolderBatchSize", "FolderBatchSize");
	}

	public String getDocBatchSize() {
		return batchSize("DocumentBatchSize", "DocBatchSize");
	}

	public String getSearchBatchSize() {
		return batchSize("DocSearchBatchSize", "SearchBatchSize");
	}

	public String getPickListBatchSize() {
		return batchSize("PickListBatchSize", "PickListBatchSize");
	}

	/** The user's preference of that name, else the cabinet's ini value, else 10. */
	private String batchSize(String preference, String iniKey) {
		String size = getPreference(preference);
		return "".equals(size) ? getIniValue(cabinetName, iniKey, "10") : size;
	}

	public String getFtsBatchSize() {
		return getIniValue(cabinetName, "FtsBatchSize", "10");
	}

	public String getUserBatchSize() {
		return getIniValue(cabinetName, "UserBatchSize", "10");
	}

	public String getDocListSortField() {
		return getIniValue(cabinetName, "DocListSortField", "2");
	}

	public String getDocListSortOrder() {
		return getIniValue(cabinetName, "DocListSortOrder", "A");
	}

	/**
	 * The group of the stored preference "index#name", else the user's main group.
	 */
	public String getPreferedGroup() {
		String group = getPreference("PreferedGroup");
		if (group.indexOf('#') != -1) {
			return group.substring(0, group.indexOf('#'));
		}
		return loggedInUser == null ? "" : String.valueOf(loggedInUser.getMainGroupId());
	}

	public String getPreferedGroupName() {
		String group = getPreference("PreferedGroup");
		if (group.indexOf('#') != -1) {
			return group.substring(group.indexOf('#') + 1);
		}
		return getIniValue(cabinetName, "PreferedGroupName", "Everyone");
	}

	public String getPreferredFilter() {
		String filter = getPreference("PreferedFilter");
		return "".equals(filter) ? "0" : filter;
	}

	public String getNativeAppDocTypes() {
		return getIniValue(cabinetName, "NativeAppDocTypes", "");
	}

	public String getPreferredColorTheme() {
		String theme = getPreference("PreferredColorTheme");
		return "".equals(theme) ? getIniValue(cabinetName, "PreferredColorTheme", "") : theme;
	}

	public String getPreferredRepositoryConfig() {
		return getPreference("PreferredRepositoryConfig");
	}

	public String getPreferredSearchConfigurationIndex() {
		String index = getPreference("PreferedSearchConfigurationIndex");
		return "".equals(index) ? "-1" : index;
	}

	public int getMainGroupId() {
		return loggedInUser == null ? 0 : loggedInUser.getMainGroupId();
	}

	/**
	 * The index of the group the user works in: the user's main group.
	 */
	public int getGroupIndex() {
		return getMainGroupId();
	}

	/**
	 * The folder that paths are shown from: the cabinet's StartFolderId setting, else the cabinet
	 * root (0).
	 */
	public int getStartFolderId() {
		try {
			return Integer.parseInt(getIniValue(cabinetName, "StartFolderId", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The mail address of the logged-in user, that mails sent on the user's behalf come from; null
	 * before log-in.
	 */
	public String getInviteeEMailId() {
		return loggedInUser == null ? null : loggedInUser.getEmail();
	}

	/**
	 * A size in bytes as whole kilobytes, rounded up ("0KB" for none, else "n KB"); a value that
	 * is not a number is returned as it is.
	 */
	public String getSizeInKB(String sizeInBytes) {
		if (sizeInBytes == null) {
			return null;
		}
		long bytes;
		try {
			bytes = Long.parseLong(sizeInBytes.trim());
		} catch (NumberFormatException e) {
			return sizeInBytes;
		}
		if (bytes == 0) {
			return "0KB";
		}
		return ((bytes + 1023) / 1024) + " KB";
	}

	/** The logged-in user's personal name; empty before log-in. */
	public String getFirstName() {
		return loggedInUser == null ? "" : loggedInUser.getFirstName();
	}

	/** The servlet session id this cabinet session belongs to. */
	public void setJSESSIONID(String jSessionId) {
		this.jSessionId = jSessionId;
	}

	/** The name of the group the user works under. */
	public String getGroupName() {
		return getPreferedGroupName();
	}

	/**
	 * Sends a call to the document server at the given address; a non-zero status is thrown as
	 * execute(inputXml) throws it.
	 */
	public String execute(String inputXml, String ipAddress, String port) throws EWException, IOException {
		String outputXml = DMSCallBroker.execute(inputXml, ipAddress, Integer.parseInt(port.trim()), encoding, 0, isJ2EE());
		String status = new DMSXmlResponse(outputXml).getVal("Status");
		if (!"0".equals(status)) {
			int errorCode;
			try {
				errorCode = Integer.parseInt(status.trim());
			} catch (NumberFormatException e) {
				errorCode = -1005;
			}
			String error = new DMSXmlResponse(outputXml).getVal("Error");
			throw new EWException("".equals(error) ? getMessage(errorCode) : error, errorCode);
		}
		return outputXml;
	}

	/** A server date ("yyyy-MM-dd") as "dd-MM-yyyy"; anything else is returned as it is. */
	public String dateFormat(String date) {
		try {
			return new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()));
		} catch (ParseException e) {
			EWNGLogger.debug("", e, cabinetName);
			return date;
		}
	}

	public String getProvisioningString() {
		return provisioningString;
	}

	/**
	 * A number for a temporary download file that no other download of this process uses.
	 */
	public int getDownloadFileNo() {
		return downloadFileNo.incrementAndGet();
	}

	/**
	 * Whether GIF, DCX, PCX and BMP uploads are stored as TIFF: the cabinet's ConvertToTif setting
	 * ("1" yes).
	 */
	public String getConvertToTif() {
		return getIniValue(cabinetName, "ConvertToTif", "1");
	}

	/**
	 * The password the user logged in with, for the helper servers (the thumbnail server) that log
	 * in as the user.
	 */
	public String getCurrUserPass() {
		return currUserPass;
	}

	/** The document type of content by its extension: I for images the viewer pages through, else N. */
	private static String contentType(String extension) {
		String ext = extension.toLowerCase();
		return ext.equals("tif") || ext.equals("tiff") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
				|| ext.equals("gif") || ext.equals("bmp") ? "I" : "N";
	}

	/** The pages of the content: of a TIFF or a PDF as they hold, 1 for any other. */
	private static int pageCount(File content, String extension) {
		String ext = extension.toLowerCase();
		try {
			if (ext.equals("tif") || ext.equals("tiff")) {
				return Tif6.getPageCount(content.getAbsolutePath());
			}
			if (ext.equals("pdf")) {
				return PdfUtils.GetPageCountPDF(content.getAbsolutePath(), 0);
			}
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
		}
		return 1;
	}

	/** Media metadata as the server keeps it: a Field of DisplayName and Value for each entry. */
	private static String mediaMetaDataXml(HashMap<String, String> metaData) {
		if (metaData == null) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<Fields>");
		for (Map.Entry<String, String> field : metaData.entrySet()) {
			xml.append("<Field><DisplayName>").append(EWUtility.escapeHtml(field.getKey())).append("</DisplayName><Value>")
					.append(EWUtility.escapeHtml(field.getValue())).append("</Value></Field>");
		}
		return xml.append("</Fields>").toString();
	}

	/**
	 * Stores the file's content on the image server (volume volumeId, else the cabinet's image
	 * volume), then adds it as a document to folder parentFolderIndex; if the server refuses the
	 * document, the content is removed again. Returns the server's answer, with the new document
	 * under Document. The name's extension comes from the file; documentType and createdByAppName,
	 * when null, follow from it; ownerIndex null makes the user the owner.
	 */
	public String addDocumentToFolder(String imgCabinetName, String documentName, String keywords, File content,
			String parentFolderIndex, String versionFlag, String comment, String dataDefinition, String siteId,
			String documentType, String createdByAppName, String ownerIndex, String volumeId) throws EWException, IOException {
		return addDocumentToFolder(imgCabinetName, documentName, keywords, content, parentFolderIndex, versionFlag, comment,
				dataDefinition, siteId, documentType, createdByAppName, ownerIndex, volumeId, null);
	}

	/** As above, for audio and video with their media metadata (EWUtility.fetchMediaMetaData). */
	public String addDocumentToFolder(String imgCabinetName, String documentName, String keywords, File content,
			String parentFolderIndex, String versionFlag, String comment, String dataDefinition, String siteId,
			String documentType, String createdByAppName, String ownerIndex, String volumeId,
			HashMap<String, String> metaData) throws EWException, IOException {
		String extension = FilenameUtils.getExtension(content.getName());
		JPISIsIndex isIndex = addContent(imgCabinetName, content, volumeId, documentType, extension);
		String type = documentType != null ? documentType : metaData != null ? mediaType(extension) : contentType(extension);
		String inputXml = new DMSInputXml().getAddDocumentXml(cabinetName, userDbId, null, parentFolderIndex,
				String.valueOf(pageCount(content, extension)), null, documentName, type, comment, versionFlag, null,
				String.valueOf(content.length()), ownerIndex, createdByAppName != null ? createdByAppName : extension,
				isIndex.m_nDocIndex + "#" + isIndex.m_sVolumeId, keywords,
				dataDefinition == null || "".equals(dataDefinition) ? null : dataDefinition, mediaMetaDataXml(metaData), null,
				null, null, null, null, null);
		return executeOrRemoveContent(inputXml, imgCabinetName, isIndex);
	}

	/**
	 * Checks the file in as the new latest version of documentIndex, which the user has checked
	 * out: the content goes to the image server first (volume volumeId, else the cabinet's), and
	 * is removed again if the server refuses the check-in. majorVersion Y makes the next major
	 * version. Returns the server's answer, with the document under Document.
	 */
	public String checkinNewVersion(String imgCabinetName, String documentName, File content, String documentType,
			String comment, String documentIndex, String versionComment, String createdByAppName, String volumeId,
			String majorVersion) throws EWException, IOException {
		return checkinNewVersion(imgCabinetName, documentName, content, documentType, comment, documentIndex,
				versionComment, createdByAppName, volumeId, majorVersion, null);
	}

	/** As above, for audio and video with their media metadata. */
	public String checkinNewVersion(String imgCabinetName, String documentName, File content, String documentType,
			String comment, String documentIndex, String versionComment, String createdByAppName, String volumeId,
			String majorVersion, HashMap<String, String> metaData) throws EWException, IOException {
		String extension = FilenameUtils.getExtension(content.getName());
		if (createdByAppName == null || "".equals(createdByAppName)) {
			createdByAppName = extension;
		}
		JPISIsIndex isIndex = addContent(imgCabinetName, content, volumeId, documentType, extension);
		String type = documentType != null && !"".equals(documentType) ? documentType
				: metaData != null ? mediaType(extension) : contentType(extension);
		String inputXml = new DMSInputXml().getCheckInDocumentXml(cabinetName, userDbId, documentIndex,
				isIndex.m_nDocIndex + "#" + isIndex.m_sVolumeId, String.valueOf(pageCount(content, extension)),
				String.valueOf(content.length()), type, createdByAppName, versionComment,
				"Y".equalsIgnoreCase(majorVersion) || "true".equalsIgnoreCase(majorVersion) ? "Y" : "N",
				comment == null || "".equals(comment) ? null : comment, mediaMetaDataXml(metaData));
		return executeOrRemoveContent(inputXml, imgCabinetName, isIndex);
	}

	/** U for an extension the cabinet's audio setting lists, else V. */
	private String mediaType(String extension) {
		return getIniValue(cabinetName, "audio", "").toUpperCase().contains(extension.toUpperCase()) ? "U" : "V";
	}

	private JPISIsIndex addContent(String imgCabinetName, File content, String volumeId, String documentType,
			String extension) throws EWException {
		String volume = volumeId == null || "".equals(volumeId.trim()) ? getImageVolId() : volumeId.trim();
		JPDBRecoverDocData docData = new JPDBRecoverDocData();
		docData.m_cDocumentType = "I".equals(documentType != null ? documentType : contentType(extension)) ? 'I' : 'N';
		docData.m_nDocumentSize = (int) content.length();
		JPISIsIndex isIndex = new JPISIsIndex();
		try {
			docData.m_sVolumeId = Short.parseShort(volume);
			CPISDocumentTxn.AddDocument_MT(null, getImgSrvrIP(), getImgSrvrPort(), imgCabinetName,
					docData.m_sVolumeId, content.getAbsolutePath(), docData, "", isIndex);
		} catch (NumberFormatException e) {
			throw new EWException("Invalid image volume " + volume, -50017);
		} catch (JPISException e) {
			throw new EWException(e.m_strMsg, -50001);
		}
		return isIndex;
	}

	private String executeOrRemoveContent(String inputXml, String imgCabinetName, JPISIsIndex isIndex)
			throws EWException, IOException {
		try {
			return execute(inputXml);
		} catch (EWException e) {
			removeContent(imgCabinetName, isIndex);
			throw e;
		} catch (IOException e) {
			removeContent(imgCabinetName, isIndex);
			throw e;
		}
	}

	private void removeContent(String imgCabinetName, JPISIsIndex isIndex) {
		try {
			CPISDocumentTxn.DeleteDoc_MT(null, getImgSrvrIP(), getImgSrvrPort(), imgCabinetName, isIndex);
		} catch (JPISException removeFailed) {
			EWNGLogger.debug("", removeFailed, cabinetName);
		}
	}

	/**
	 * Tells a user by mail (userEmail, through the cabinet's MailServerIpAddress and MailServerPort,
	 * from its AdminMailId) that documentName was added to the folder at folderPath; subject and
	 * message, when empty, are made from the document. A user without a mail id is not told.
	 * toolbarOptions are the viewer options of a link, which a mail does not carry.
	 */
	public void addDocNotification(String userName, String userIndex, String userEmail, String documentIndex,
			String documentName, String comments, String folderIndex, String fullFolderName, String owner,
			String createdByAppName, String documentSize, String revisedDateTime, String groupName, String subject,
			String message, String folderPath, String firstName, String lastName, int toolbarOptions) throws EWException {
		if (userEmail == null || userEmail.trim().equals("")) {
			return;
		}
		String folder = fullFolderName != null && !fullFolderName.equals("") ? fullFolderName : folderPath;
		if (subject == null || subject.equals("")) {
			subject = "Document " + documentName + " added to " + folder;
		}
		if (message == null || message.equals("")) {
			message = "Dear " + (firstName + " " + (lastName == null ? "" : lastName)).trim() + ",\n\n" + owner
					+ " added the document " + documentName + " (" + createdByAppName + ", " + documentSize + ") to "
					+ folder + " on " + revisedDateTime + "." + (comments == null || comments.equals("") ? "" : "\n\n" + comments);
		}
		try {
			SMTP_Client smtpClient = new SMTP_Client();
			smtpClient.connect(getIniValue(cabinetName, "MailServerIpAddress", "").trim(),
					getIniValue(cabinetName, "MailServerPort", "25").trim());
			smtpClient.startMultiPartMimeMixed(getIniValue(cabinetName, "AdminMailId", "").trim(), userEmail.trim(), subject);
			smtpClient.addMessageBody(message);
			smtpClient.endMultiPartMime();
			EWNGLogger.debug("addDocNotification::" + userName + " told of document " + documentIndex, cabinetName);
		} catch (MessagingException e) {
			throw new EWException("Notification of " + userName + " could not be sent: " + e.getMessage(), -8010, e);
		}
	}
}
