package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.mapdb.EWUser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * State of a logged-in user's session: the cabinet connection, the user, the preferences and
 * batch sizes, and the calls to the document server made in that session.
 */
public class EWSessionBean extends EWSuperSessionBean {
	private static final long serialVersionUID = 1L;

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

	public static void setEncoding(String strEncoding) {
		encoding = strEncoding;
	}

	public String MakeUniqueNumber() {
		return EWUtility.MakeUniqueNumber();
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
		return getIniValue(cabinetName, "FolderBatchSize", "10");
	}

	public String getDocBatchSize() {
		return getIniValue(cabinetName, "DocBatchSize", "10");
	}

	public String getSearchBatchSize() {
		return getIniValue(cabinetName, "SearchBatchSize", "10");
	}

	public String getPickListBatchSize() {
		return getIniValue(cabinetName, "PickListBatchSize", "10");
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

	public String getPreferedGroup() {
		return loggedInUser == null ? "" : String.valueOf(loggedInUser.getMainGroupId());
	}

	public String getPreferedGroupName() {
		return getIniValue(cabinetName, "PreferedGroupName", "Everyone");
	}

	public String getPreferredFilter() {
		return "0";
	}

	public String getNativeAppDocTypes() {
		return getIniValue(cabinetName, "NativeAppDocTypes", "");
	}

	public String getPreferredColorTheme() {
		return getIniValue(cabinetName, "PreferredColorTheme", "");
	}

	public String getPreferredRepositoryConfig() {
		return "";
	}

	public String getPreferredSearchConfigurationIndex() {
		return "-1";
	}
}
