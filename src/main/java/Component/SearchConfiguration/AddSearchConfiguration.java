/*
 * Rewrites the properties of a search configuration folder under System_Criteria and grants folder
 * rights to the groups chosen in its settings. generateOutputParameterlist takes the folder from
 * flags.folderId, or else looks it up by name under System_Criteria. It then calls
 * rightsOnConfigurationAndSupportingFolders to merge the existing ACL with the new groups, and
 * getFieldConfiguration to build the System_Config fields XML. Finally it changes the folder's
 * properties. The result is a JSON array of two JSON strings: a success message and a ReloadId of
 * the form "name#index#parentIndex".
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddSearchConfiguration extends ComponentBase {

	/**
	 * Does nothing; all request building happens in generateOutputParameterlist.
	 */
	@Override

	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String reloadId = "", customConfigId = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		StringBuffer sb = new StringBuffer();
		String strInputxml = "", strOutputXml = "";
		String ipxml1 = "", opxml1 = "";
		String line = null;
		HashMap<String, String> groups = new HashMap<String, String>();

		// The payload comes from the "JSONRequest" request attribute; a missing attribute causes a
		// NullPointerException on toString.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

		// configName becomes, for example, "SearchConfiguration - Document" and is used as the
		// CriterionType value and in the property change.
		String configName = "SearchConfiguration";
		JSONObject configObject = inputJson.getJSONObject("Configuration");
		JSONObject jsonObject = configObject.getJSONObject("jsonObject");
		JSONObject searchConfigJson = jsonObject.getJSONObject("searchConfiguration");

		// To get the folder Name

		String folderName = configObject.getString("name");

		// Flags may carry the index of an existing configuration folder

		JSONObject flags = searchConfigJson.getJSONObject("flags");

		// Get System Criteria Folder ID

		ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "",
				"", "");

		// The System_Criteria index is only needed when flags has no folderId; lookup errors
		// propagate unchanged here.
		opxml1 = sessionBean.execute(ipxml1);
		com.garlevel.dmsapi.DMSXmlResponse xmlresp1 = new com.garlevel.dmsapi.DMSXmlResponse(opxml1);
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
		String folderIndex = "";

		// An explicit folderId wins; otherwise the folder named by the configuration's name is
		// looked up directly under System_Criteria.
		if (flags.has("folderId")) {

			// Set the folder Index

			folderIndex = flags.getString("folderId");

		} else {

			// Get folder Index of first level search configuration.

			ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderName,
					parentFolderIndex, "", "", "");

			opxml1 = sessionBean.execute(ipxml1);
			com.garlevel.dmsapi.DMSXmlResponse xmlresp4 = new com.garlevel.dmsapi.DMSXmlResponse(opxml1);
			folderIndex = xmlresp4.getVal("ObjectIndex");

		}

		// Whether the search is on folders or documents

		String foldOrDoc = searchConfigJson.getString("type");

		// The type is appended before it is reduced to "F" or "D", so configName keeps the
		// client's wording. Any type other than "Folder" (case-insensitive) maps to "D".
		configName += " - " + foldOrDoc;

		if (foldOrDoc.equalsIgnoreCase("Folder")) {
			foldOrDoc = "F";
		} else {
			foldOrDoc = "D";
		}

		String dataClassId = jsonObject.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass")
				.getString("dataClassId");

		// Collect the groups selected in the settings

		JSONArray userGroups = null;

		userGroups = searchConfigJson.getJSONObject("settings").getJSONArray("groups");

		// Each selected group is mapped from name to id, skipping id "2". A repeated name keeps
		// the last id because put overwrites. The map then goes to
		// rightsOnConfigurationAndSupportingFolders with flag false, so each group receives rights
		// "011110011" on folder type "F".
		for (int i = 0; i < userGroups.length(); ++i) {

			JSONObject obj = userGroups.getJSONObject(i);
			String grpName = obj.getString("name");
			String grpId = obj.getString("id");

			// Group with id 2 is left out

			if (grpId.equals("2"))
				continue;
			groups.put(grpName, grpId);
		}

		// To grant rights on configuration folders to user

		rightsOnConfigurationAndSupportingFolders(groups, folderIndex, "F", false);

		// The whole jsonObject, not only searchConfiguration, is stored as the ConfigXML text
		// field, with the folder name as CriterionName.
		String fieldsXml = getFieldConfiguration(jsonObject.toString(), sessionBean, configName, folderName);

		// Update the configuration folder's properties

		strInputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", folderIndex,
				folderName, "1", "N", "", "", "N", configName, "N", fieldsXml, sessionBean.getLoggedInUser().getUserName(), "N", "255");

		try {
			strOutputXml = sessionBean.execute(strInputxml);

			com.garlevel.dmsapi.DMSXmlResponse xmlChangeFolderResponse = null;
			xmlChangeFolderResponse = new DMSXmlResponse(strOutputXml);
			customConfigId = xmlChangeFolderResponse.getVal("FolderIndex");

		} catch (com.garlevel.eworkstyle.supportbeans.EWException excp) {
			// -50173 maps to -90003 and -50124 maps to -90006; other errors are rethrown as they
			// are.
			if (excp.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, excp);
			else if (excp.getErrorCode() == -50124)
				throw new EWException("Configuration already exists", -90006, excp);
			else
				throw excp;
		}

		// The reload id comes from the change response; for example, name "MyConfig", index "123"
		// and parent "45" give "MyConfig#123#45".
		com.garlevel.dmsapi.DMSXmlResponse xmlResp1 = new com.garlevel.dmsapi.DMSXmlResponse(strOutputXml);

		folderIndex = xmlResp1.getVal("FolderIndex");
		String parentFoldIndex = xmlResp1.getVal("ParentFolderIndex");
		String foldName = xmlResp1.getVal("FolderName");
		reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;

		// Response

		DMSXmlResponse xmlresponse = new DMSXmlResponse(strOutputXml);
		String status1 = xmlresponse.getVal("Status");

		// A non-zero status becomes the EWException code; a non-numeric status throws
		// NumberFormatException instead.
		if (!status1.equals("0")) {
			throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status1));

		}

		// Each element is a JSON string, not an object, so callers must parse the entries a second
		// time.
		JSONArray jsonArray = new JSONArray(); // create an empty array

		jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());

		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());

		return jsonArray.toString();
	}

	@Override

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");

		// Same rule as elsewhere: null, "null" in any case, or empty means no optional parameters;
		// otherwise comma-separated tokens are added.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");

			while (tokenizer.hasMoreElements()) {

				this.requiredParameters.add((String) tokenizer.nextElement());

			}

		}

	}

	// To get all fields configuration

	public static String getFieldConfiguration(String inputJsonString, EWSessionBean sessionBean, String configName, String folderName)
			throws EWException, IOException {

		// Calling toString on a String returns that same string.
		String jsonText = inputJsonString.toString();

		DMSInputXml dmsInputXml = new DMSInputXml();
		// Stored as CriterionCategory, so configurations built here are tagged "Search".
		String comment = "Search";

		com.garlevel.dmsapi.DMSXmlResponse xmlresp2;
		String ipxml2 = "", opxml2 = "", ipxml3 = "", opxml3 = "";
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";

		// To get the config Data Definition

		ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "",
				"", "");
		// Any EWException from execute, including a missing System_Config definition, propagates
		// without translation.
		opxml2 = sessionBean.execute(ipxml2);
		xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");

		// To get the datadef field property
		ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		opxml3 = sessionBean.execute(ipxml3);
		com.garlevel.dmsapi.DMSXmlResponse xmlresp3 = new com.garlevel.dmsapi.DMSXmlResponse(opxml3);
		com.garlevel.dmsapi.DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		// Field IDs are matched by IndexName, ignoring case; unmatched names leave empty IndexId
		// values in the returned XML.
		if (fieldList != null) {
			for (fieldList.reInitialize(true); fieldList.hasMoreElements(true); fieldList.skip(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
					CriterionNameId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					CriterionTypeId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					CriterionCategoryId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
					ConfigXMLId = fieldList.getVal("IndexId");
			}
		}

		// To get the fields Xml

		return "<DataDefName>System_Config</DataDefName><Fields><Field><IndexId>" + CriterionNameId + "</IndexId>"
				+ "<IndexValue>" + escapeXml(folderName) + "</IndexValue>" + "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>"
				+ CriterionTypeId + "</IndexId>" + "<IndexValue>" + escapeXml(configName) + "</IndexValue>" + "<IndexType>S</IndexType>"
				+ "</Field><Field><IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>" + comment + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field><IndexId>" + ConfigXMLId + "</IndexId>" + "<IndexValue>" + escapeXml(jsonText)
				+ "</IndexValue>" + "<IndexType>T</IndexType>" + "</Field></Fields>";

	}

	private static String escapeXml(String value) {
		// A null value yields an empty IndexValue instead of throwing.
		if (value == null)
			return "";
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public void rightsOnConfigurationAndSupportingFolders(HashMap<String, String> newAddedgroups, String folderID, String strObjType,
			boolean flag) throws JSONException {

		Map.Entry<String, String> pair = null;
		String groupName = "", groupIndex = "", inputxml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();

		String strObjRts1 = "";

		// flag selects the rights string given to every newly added group: "011111" when true,
		// "011110011" when false.
		if (flag == true)
			strObjRts1 = "011111";
		else
			strObjRts1 = "011110011";

		String strObjRts = "";
		String strOutputXml = "";
		String strInputxml = "";
		String strObjType1 = "";

		try {

			DMSXmlResponse xmlGetRightsResponse = null;

			// Get the current rights on the object

			DMSInputXml inGetRightsXml = new DMSInputXml();
			String ipXml = inGetRightsXml.getGetRightsXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strObjType, folderID);
			String retGetRightsXml = sessionBean.execute(ipXml);
			xmlGetRightsResponse = new DMSXmlResponse(retGetRightsXml);

			// Get user group ACL details

			DMSXmlList aclList = xmlGetRightsResponse.createList("UserGroupACLs", "UserGroupACL");

			// With flag false, an "Everyone" group entry with index "1" and rights "000000000" is
			// placed before all other entries.
			if (!flag)
				inputxml = inputxml + dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "000000000");

			// Existing entries are copied with their current rights, then the new groups are
			// appended. A group already in the ACL is therefore listed twice: once with its old
			// rights and once with the new ones.
			for (aclList.reInitialize(true); aclList.hasMoreElements(true); aclList.skip(true)) {

				groupName = aclList.getVal("UserGroupName");
				groupIndex = aclList.getVal("UserGroupIndex");
				strObjRts = aclList.getVal("Rights");
				strObjType1 = aclList.getVal("UserGroupType");

				inputxml = inputxml + dmsInputXml.getUserGroupACLList(groupIndex, groupName, strObjType1, strObjRts);
			}

			Iterator<Map.Entry<String, String>> it = newAddedgroups.entrySet().iterator();

			while (it.hasNext()) {
				pair = it.next();

				groupName = pair.getKey();
				groupIndex = pair.getValue();

				inputxml = inputxml + dmsInputXml.getUserGroupACLList(groupIndex, groupName, "G", strObjRts1);
			}

			// With flag true the caller's object type is used; with flag false the ACL is always
			// set on type "F".
			if (flag == true)
				strInputxml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strObjType, folderID, "X",
						inputxml);
			else
				strInputxml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderID, "X",
						inputxml);
			strOutputXml = sessionBean.execute(strInputxml);

		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
			throw new RuntimeException(e);
		}

	}

}
