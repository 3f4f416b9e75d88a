/*
 * Handles a multipart upload that creates a custom tab configuration. The JSON parameter part is
 * validated and read for the tab name, icon file name and the selected groups, users and roles,
 * and a file part is written as the icon. The raw JSON is then wrapped into System_Config field
 * XML by getFieldConfiguration, and a folder with the tab name is added under the System_Criteria
 * folder. rightsOnConfigurationAndSupportingFolders then sets ACLs on that folder once per
 * principal kind, and the method returns a success JSON carrying a reload id built from the new
 * folder's name, index and parent index.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.filters.ParameterEvaluateFilter;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddCustomTab extends ComponentBase {

	/**
	 * Left empty; all request handling happens in generateOutputParameterlist.
	 */
	public void generateInputXml() throws Exception {
	}

	public String generateOutputParameterlist() throws Exception {
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
		// The upload limit comes from the cabinet's FileSizeMB ini value, defaulting to 10; for
		// example 10 gives 10 * 1024 * 1024 = 10485760 bytes as the parser's maximum.
		int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FileSizeMB", "10"));
		MultipartParser multiReq = new MultipartParser(request, fileSizeMB * 1024 * 1024, true, true);
		JSONObject properties = null;
		String folderName = "";
		String fileName = "";
		ParamPart pPart = null;
		Part part = null;
		File uploadedFile = null;
		String Img = "";
		FilePart filepart = null;
		JSONArray groupsList = new JSONArray();
		JSONArray usersList = new JSONArray();
		JSONArray rolesList = new JSONArray();

		// Parts are handled in stream order, and a file part's target name comes from fileName, so
		// the param part has to come before the file part in the request.
		while ((part = multiReq.readNextPart()) != null) {
			if (part.isParam()) {
				pPart = (ParamPart) part;
				// Each param part must be a complete JSON object in UTF-8; other text makes the
				// JSONObject constructor throw JSONException.
				properties = new JSONObject(pPart.getStringValue("UTF-8"));
				ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
				// A validation failure ends the request with an EWException whose message is the
				// JSON {"ErrorCode":"5001"}.
				if (!evalFilter.validateJSONObject(properties, request)) {
					JSONObject json = new JSONObject();
					try {
						System.out.println("AddCustomTab::Failed for request::");
						json.put("ErrorCode", "5001");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					throw new EWException(json.toString());
				}
				EWUtility.checkWhiteListing(properties.toString(), request, "AddCustomTab");

				// getString and getJSONArray throw JSONException when a key is missing, so
				// tabName, iconURL, selectedGroups, selectedUsers and selectedRoles are all
				// required.
				folderName = properties.getString("tabName");

				fileName = properties.getString("iconURL");

				groupsList = properties.getJSONArray("selectedGroups");

				usersList = properties.getJSONArray("selectedUsers");

				rolesList = properties.getJSONArray("selectedRoles");

			} else {
				// Every part that is not a parameter is cast to FilePart and written into the
				// AllImages folder under the ini configuration path.
				filepart = (FilePart) part;
				// Only the bare file name is kept so the icon cannot be written outside the images folder
				Img = EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages" + File.separator
						+ new File(fileName).getName();
				uploadedFile = new File(Img);
				filepart.writeTo(uploadedFile);
			}

		}
		String inputxml = "", outputxml = "", opxml1 = "", addedFolderId = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		String configName1 = "CustomTab";
		// The stored configuration is the param part's raw text as sent, not the parsed and
		// re-serialised object.
		String fieldsXml = getFieldConfiguration(pPart.getStringValue("UTF-8"), sessionBean, configName1, folderName);
		// The System_Criteria folder under parent 0 is looked up; its ObjectIndex becomes the
		// parent of the new tab folder.
		inputxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0",
				"", "", "");
		opxml1 = sessionBean.execute(inputxml);
		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
		// The tab folder is named after tabName and tagged with the CustomTab config name, the
		// owner index and the System_Config fields XML.
		inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, folderName,
				null, "S", "", "W", null, null, null, configName1, ownerIndex, null, null, null, null, null, null, "50", "0", "0",
				"N", "", fieldsXml);
		try {
			outputxml = sessionBean.execute(inputxml);
			DMSXmlResponse xmlAddFolderResponse = null;
			xmlAddFolderResponse = new DMSXmlResponse(outputxml);
			addedFolderId = xmlAddFolderResponse.getVal("FolderIndex");
			// Groups, users and roles are applied in that order. Each call reads the folder's
			// current ACL and sets it again with its own list appended, so grants from earlier
			// calls carry into later ones.
			rightsOnConfigurationAndSupportingFolders(groupsList, addedFolderId, "F", false, "G");
			rightsOnConfigurationAndSupportingFolders(usersList, addedFolderId, "F", false, "U");
			rightsOnConfigurationAndSupportingFolders(rolesList, addedFolderId, "F", false, "R");
		} catch (EWException ex) {
			// -50173 is mapped to "Configuration Limit Reached" with code -90003, and -50124 to
			// "Configuration already exists" with code -90006; any other code is rethrown
			// unchanged.
			if (ex.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003, ex);
			} else if (ex.getErrorCode() == -50124) {
				throw new EWException("Configuration already exists", -90006, ex);
			} else {
				throw ex;
			}

		}
		// The add-folder response is parsed again to build the reload id; for example name
		// Reports, index 120 and parent 45 give "Reports#120#45".
		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		String folderIndex = xmlResp.getVal("FolderIndex");
		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName = xmlResp.getVal("FolderName");
		String reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		// A non-zero Status is raised as an EWException carrying the server's Error text, with the
		// parsed status as its code.
		if (!status.equals("0"))
			throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
		JSONObject resultObj = new JSONObject();
		resultObj.put("Status", "Success");
		resultObj.put("Success", "Configuration Added Successfully");
		resultObj.put("ReloadId", reloadId);
		return resultObj.toString();
	}

	/**
	 * Builds the System_Config field XML for a configuration folder. Two lookups fetch the data
	 * definition's index and then its field list, and the IndexIds are matched by field name. Four
	 * fields are emitted: criterion name (the folder name), criterion type (configName), the fixed
	 * category Tools, and the escaped input JSON as the text-typed ConfigXML field.
	 */
	public static String getFieldConfiguration(String inputJsonString, EWSessionBean sessionBean, String configName, String folderName)
			throws EWException, IOException {
		String tempString2 = inputJsonString.toString();

		DMSInputXml dmsInputXml = new DMSInputXml();
		String opxml2 = "", CriterionNameId = "", ConfigXMLId = "", CriterionTypeId = "", CriterionCategoryId = "", opxml3 = "";

		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config",
				"", "", "", "");
		opxml2 = sessionBean.execute(ipxml2);
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		opxml3 = sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");

		// Names are compared case-insensitively. A field missing from the definition, or a null
		// list, leaves its id empty, so that field's IndexId element is written empty.
		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
					CriterionNameId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					CriterionTypeId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					CriterionCategoryId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
					ConfigXMLId = fieldList.getVal("IndexId");
				// The cursor moves to the next Field only here, after all four name checks have
				// run on the current one.
				fieldList.skip(true);
			}
		}

		// Folder name, config name and JSON are escaped because they can contain &, < or >; the
		// ids and the constant Tools are inserted as they are.
		return "<DataDefName>System_Config</DataDefName><Fields>"
				+ "<Field><IndexId>"
				+ CriterionNameId
				+ "</IndexId>"
				+ "<IndexValue>"
				+ escapeXmlText(folderName)
				+ "</IndexValue>"
				+ "<IndexType>S</IndexType>"
				+ "</Field>"
				+ "<Field>"
				+ "<IndexId>"
				+ CriterionTypeId
				+ "</IndexId>"
				+ "<IndexValue>"
				+ escapeXmlText(configName)
				+ "</IndexValue>"
				+ "<IndexType>S</IndexType>"
				+ "</Field>"
				+ "<Field>"
				+ "<IndexId>"
				+ CriterionCategoryId
				+ "</IndexId>"
				+ "<IndexValue>"
				+ "Tools"
				+ "</IndexValue>"
				+ "<IndexType>S</IndexType>"
				+ "</Field>"
				+ "<Field>"
				+ "<IndexId>"
				+ ConfigXMLId
				+ "</IndexId>"
				+ "<IndexValue>"
				+ escapeXmlText(tempString2)
				+ "</IndexValue>"
				+ "<IndexType>T</IndexType>"
				+ "</Field>"
				+ "</Fields>";
	}

	/**
	 * Escapes only &, < and > because the output always lands in element text, never in
	 * attributes; for example "a<b&c" becomes "a&lt;b&amp;c". Null gives "".
	 */
	private static String escapeXmlText(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Stores the request, session bean and session used by generateOutputParameterlist. A missing
	 * or empty OptionalParameters value, or the literal "null" in any case, adds nothing to
	 * requiredParameters.
	 */
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			// StringTokenizer drops empty tokens, so "a,,b" adds only a and b.
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}

	}

	/**
	 * Grants rights on folderID to every entry in list and sends the whole ACL in one set-ACL
	 * call. Groups and users are read from itemName and itemIndex, and roles from RoleName and
	 * RoleId. userGroupRole becomes each new entry's type.
	 */
	public void rightsOnConfigurationAndSupportingFolders(JSONArray list, String folderID, String strObjType, boolean flag,
			String userGroupRole) throws JSONException {
		String name = "";
		String index = "";
		String inputxml = "";

		DMSInputXml dmsInputXml = new DMSInputXml();

		String strObjRts1 = "";
		if (flag)
			strObjRts1 = "0100000000";
		else
			strObjRts1 = "0100000000";

		String strObjRts = "";
		String strXml = "";
		String strObjType1 = "";

		try {
			DMSXmlResponse xmlGetRightsResponse = null;
			DMSInputXml inGetRightsXml = new DMSInputXml();
			String ipXml = inGetRightsXml.getGetRightsXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strObjType, folderID);
			String retGetRightsXml = sessionBean.execute(ipXml);
			xmlGetRightsResponse = new DMSXmlResponse(retGetRightsXml);
			// Existing entries are copied first with their own rights and type, so principals
			// already on the folder stay in the ACL that is sent.
			DMSXmlList aclList = xmlGetRightsResponse.createList("UserGroupACLs", "UserGroupACL");
			aclList.reInitialize(true);

			while (aclList.hasMoreElements(true)) {
				name = aclList.getVal("UserGroupName");
				index = aclList.getVal("UserGroupIndex");
				strObjRts = aclList.getVal("Rights");
				strObjType1 = aclList.getVal("UserGroupType");
				inputxml += dmsInputXml.getUserGroupACLList(index, name, strObjType1, strObjRts);
				aclList.skip(true);
			}

			// With an empty list the loop is skipped and the existing ACL is sent back unchanged.
			for (int i = 0; i < list.length(); i++) {
				JSONObject grp = list.getJSONObject(i);

				if (!userGroupRole.equalsIgnoreCase("R")) {
					name = grp.getString("itemName");
					index = grp.getString("itemIndex");
				} else {
					name = grp.getString("RoleName");
					index = grp.getString("RoleId");
				}

				// For group lists with flag false, an Everyone entry with index 1 and rights
				// 000000000 is appended before each group entry, once per group.
				if (!flag && userGroupRole.equalsIgnoreCase("G")) {
					inputxml += dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "000000000");
				}
				inputxml += dmsInputXml.getUserGroupACLList(index, name, userGroupRole, strObjRts1);
			}

			// With flag false the object type sent is always F; with flag true the caller's
			// strObjType is used.
			if (flag)
				strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strObjType, folderID, "X",
						inputxml);
			else
				strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderID, "X", inputxml);
			sessionBean.execute(strXml);

		}

		catch (Exception e) {
			// Failures are printed and rethrown, so the caller does not report the tab as added
			// without its rights.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
