package com.garlevel.dmsapi;

/**
 * Builds the input XML of each document-server call: &lt;X_Input&gt;&lt;Option&gt;X&lt;/Option&gt;...&lt;/X_Input&gt;.
 * 
 * @see DMSCallBroker
 */
public class DMSInputXml {

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String call(String option, String cabinetName, String userDbId, String body) {
		return "<" + option + "_Input><Option>" + option + "</Option>" + tag("CabinetName", cabinetName)
				+ tag("UserDBId", userDbId) + body + "</" + option + "_Input>";
	}

	public String getConnectCabinetXml(String cabinetName, String userName, String userPassword, String currentDateTime,
			String userExist, String mainGroupIndex, String userType, String locale, String applicationName,
			String applicationInfo, String clientIpAddress) {
		return "<NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option>" + tag("CabinetName", cabinetName)
				+ tag("UserName", userName) + tag("UserPassword", userPassword) + tag("CurrentDateTime", currentDateTime)
				+ tag("UserExist", userExist) + tag("MainGroupIndex", mainGroupIndex) + tag("UserType", userType)
				+ tag("Locale", locale) + tag("ApplicationName", applicationName) + tag("ApplicationInfo", applicationInfo)
				+ tag("ClientIPAddress", clientIpAddress) + "</NGOConnectCabinet_Input>";
	}

	public String getDisconnectCabinetXml(String cabinetName, String userDbId) {
		return call("NGODisconnectCabinet", cabinetName, userDbId, "");
	}

	public String getUserPropertyXml(String cabinetName, String userDbId, String userIndex) {
		return call("NGOGetUserProperty", cabinetName, userDbId, tag("UserIndex", userIndex));
	}

	public String getGetCabinetPropertyXml(String cabinetName, String userDbId) {
		return call("NGOGetCabinetProperty", cabinetName, userDbId, "");
	}

	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex) {
		return call("NGOGetIDFromName", cabinetName, userDbId, tag("ObjectType", objectType) + tag("ObjectName", objectName)
				+ tag("ParentFolderIndex", parentFolderIndex));
	}

	public String getGetDataDefPropertyXml(String cabinetName, String userDbId, String dataDefIndex) {
		return call("NGOGetDataDefProperty", cabinetName, userDbId, tag("DataDefIndex", dataDefIndex));
	}

	public String getGetFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String dataAlsoFlag) {
		return call("NGOGetFolderProperty", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("FolderIndex", folderIndex) + tag("DataAlsoFlag", dataAlsoFlag));
	}

	public String getGenerateAuditTrailXml(String cabinetName, String userDbId, String actionId, String category,
			String activeObjectId, String activeObjectType, String subsidiaryObjectId, String subsidiaryObjectType,
			String comment) {
		return call("NGOGenerateAuditTrail", cabinetName, userDbId, tag("ActionId", actionId) + tag("Category", category)
				+ tag("ActiveObjectId", activeObjectId) + tag("ActiveObjectType", activeObjectType)
				+ tag("SubsdiaryObjectId", subsidiaryObjectId) + tag("SubsdiaryObjectType", subsidiaryObjectType)
				+ tag("Comment", comment));
	}

	/**
	 * Mode G stores a token for the user session id and answers it in TokenValue; mode D answers
	 * the user session id for a token.
	 */
	public String getManageTokenXml(String cabinetName, String value, String mode) {
		return call("NGOManageToken", cabinetName, "", tag("TokenValue", value) + tag("Mode", mode));
	}

	public String getTwoFactorAuthenticationFieldXml(String userName, String message, String tokenValue) {
		return "<ValidationRequest>" + tag("UserName", userName) + tag("Message", message) + tag("TokenValue", tokenValue)
				+ "</ValidationRequest>";
	}
}
