/*
 * Saves an edited configuration as the data-definition properties of an existing folder and
 * returns JSON reporting the outcome. It first checks that the System_Criteria folder and the
 * System_Config data definition exist, turning error -50017 into -90002 System Folders Not
 * Created. Next it reads the definition's field ids and derives a criterion name and category from
 * the configuration type. Web API configurations are stamped with an encrypted timestamp and
 * client IP. Rights on the folder go to the configured groups, and the four fields are then
 * written with a change-folder-property call. initializeObject must run first so request and
 * sessionBean are set.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModifyConfigurationDraft extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// The request body must hold a Configuration object with name, type, folderId and a nested
		// jsonObject.
		JSONObject inputJson = new JSONObject(request.getAttribute(
				"JSONRequest").toString());
		DMSInputXml dmsInputXml = new DMSInputXml();
		String criteriaFolderXml = dmsInputXml.getGetIDFromNameXml(sessionBean
				.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "",
						"", "");
		try {
			// Only checks that the folder exists; the reply is not read, and a failure code other
			// than -50017 is rethrown unchanged.
			sessionBean.execute(criteriaFolderXml);
		}catch(EWException e){
			if(e.getErrorCode() == -50017) {
				throw new EWException("System Folders Not Created", -90002, e);
			}
			else
				throw e;
		}

		String configFolderXml = dmsInputXml.getGetIDFromNameXml(sessionBean
				.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "",
						"", "");

		String configFolderOutput = "";
		try {
			configFolderOutput = ((sessionBean.execute(configFolderXml)));
		}catch(EWException e){
			if(e.getErrorCode() == -50017) {
				throw new EWException("System Folders Not Created", -90002, e);
			}
			else
				throw e;
		}

		DMSXmlResponse configFolderResponse = new DMSXmlResponse(
				configFolderOutput);
		// This index is used both to fetch the field list and as DataDefIndex in the saved fields.
		String datadefIndex = configFolderResponse.getVal("ObjectIndex");

		// System_Config DDT
		String dataDefXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean
				.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);

		String dataDefOutput = "";
		dataDefOutput = ((sessionBean.execute(dataDefXml)));

		DMSXmlResponse dataDefResponse = new DMSXmlResponse(dataDefOutput);
		DMSXmlList fieldList = dataDefResponse.createList("Fields", "Field");

		// Each id stays "" if the definition has no field with the matching name.
		String criterionNameId = "";
		String configXmlId = "";
		String criterionTypeId = "";
		String criterionCategoryId = "";

		String configName = "";
		String comment = "";

		JSONObject configObject = inputJson.getJSONObject("Configuration");
		String folderName = configObject.getString("name");
		String configType = configObject.getString("type");
		String folderIndex = configObject.getString("folderId");
		JSONObject jsonObject = configObject.getJSONObject("jsonObject");

		String foldOrDoc = "";

		// Maps type to criterion name and category: SearchConfiguration with
		// searchConfiguration.type Folder gives SearchConfigurationDraft - Folder and Search.
		// SearchConfigurationModify gives SearchConfiguration - Folder. A type matching no branch
		// leaves both name and category "".
		if (configType.equals("SearchConfiguration")) {
			configName = "SearchConfigurationDraft";
			comment = "Search";
			foldOrDoc = jsonObject.getJSONObject("searchConfiguration")
					.getString("type");
			configName += " - " + foldOrDoc;
		}
		else if (configType.equals("SearchConfigurationModify")) {
			configName = "SearchConfiguration";
			comment = "Search";
			foldOrDoc = jsonObject.getJSONObject("searchConfiguration")
					.getString("type");
			configName += " - " + foldOrDoc;
		}
		else if (configType.equals("LandingPageConfigurationAdmin")) {
			configName = "LandingPageConfigurationAdmin";
			comment = "LandingPage";
		}else if (configType.startsWith("WebApiConfiguration")) {
			// Any type starting with WebApiConfiguration gets category WebApi, but only the Draft
			// and Modify variants set a criterion name.
			if (configType.equals("WebApiConfigurationDraft")) {
				configName = "WebApiConfigurationDraft";
			}
			else if (configType.equals("WebApiConfigurationModify")) {
				configName = "WebApiConfiguration";
			}
			comment = "WebApi";
			// Earlier encryptedRno and encryptedIP values are removed and fresh ones written: the
			// current time in milliseconds and the client address, each passed through
			// DataEncryption.encrypt.
			if (jsonObject.getJSONObject("webApiConfiguration")
					.getJSONObject("metaData").has("encryptedRno")) {
				jsonObject.getJSONObject("webApiConfiguration").getJSONObject(
						"metaData").remove("encryptedRno");
			}
			if (jsonObject.getJSONObject("webApiConfiguration")
					.getJSONObject("metaData").has("encryptedIP")) {
				jsonObject.getJSONObject("webApiConfiguration").getJSONObject(
						"metaData").remove("encryptedIP");
			}
			String rno = new Long(System.currentTimeMillis()).toString();
			jsonObject.getJSONObject("webApiConfiguration").getJSONObject(
					"metaData").put("encryptedRno",
					DataEncryption.encrypt(rno));
			jsonObject.getJSONObject("webApiConfiguration").getJSONObject(
					"metaData").put("encryptedIP",
					DataEncryption.encrypt(EWUtility.getClientIpAddr(request)));
		}
		else if (configType.equals("DesktopSettings - Repository")) {
			configName = configType;
			comment = "Repository";
		}

		if (fieldList != null) {
			fieldList.reInitialize(true);
			// One pass over the fields collects all four ids by name, ignoring case; if a name
			// occurs twice, the later field's id is kept.
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName")
						.equalsIgnoreCase("CriterionName")) {
					criterionNameId = fieldList.getVal("IndexId");
				}

				if (fieldList.getVal("IndexName")
						.equalsIgnoreCase("CriterionType")) {
					criterionTypeId = fieldList.getVal("IndexId");
				}

				if (fieldList.getVal("IndexName").equalsIgnoreCase(
						"CriterionCategory")) {
					criterionCategoryId = fieldList.getVal("IndexId");
				}

				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) {
					configXmlId = fieldList.getVal("IndexId");
				}
				fieldList.skip(true);
			}
		}

		// Grant rights on the configuration folder to the configured groups,
		// except the Supervisors group
		try {
			// Failures anywhere in the group-rights block, including a jsonObject with no
			// searchConfiguration.settings.groups, are only logged, and the save goes on.
			JSONObject searchConfigJson = jsonObject
					.getJSONObject("searchConfiguration");
			JSONArray userGroups = null;
			String grpIdByName = "";

			userGroups = searchConfigJson.getJSONObject("settings")
					.getJSONArray("groups");
			HashMap<String, String> groups = new HashMap<String, String>();
			for (int i = 0; i < userGroups.length(); i++) {
				JSONObject obj = userGroups.getJSONObject(i);
				String grpName = obj.getString("name");
				String grpId = obj.getString("id");
				try {
					// The Supervisors group id is fetched on every iteration, and a group whose id
					// equals it is not granted rights.
					String groupXml = dmsInputXml.getGetIDFromNameXml(
							sessionBean.getCabinetName(), sessionBean
									.getUserDbId(), "G", "Supervisors", "");
					String groupOutput = "";
					groupOutput = ((sessionBean.execute(groupXml)));
					DMSXmlResponse groupResponse = new DMSXmlResponse(
							groupOutput);
					grpIdByName = groupResponse.getVal("ObjectIndex");
				}
				catch (Exception e) {
					throw e;
				}
				if (!grpId.equals(grpIdByName)) {
					// Keyed by group name, so a repeated name keeps only its last id.
					groups.put(grpName, grpId);
				}

			}
			// Applies the collected groups as rights on the configuration folder.
			rightsOnConfigurationAndSupportingFolders(groups, folderIndex, "F");
		}
		catch (Exception e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		}

		// Writes CriterionName as the folder name, CriterionType as the derived name and
		// CriterionCategory as the category, each typed S. ConfigXML is typed T and holds the
		// whole jsonObject as escaped JSON text.
		String fieldsXml = new StringBuilder().append(
				"<DataDefinition><DataDefIndex>").append(datadefIndex)
				.append("</DataDefIndex>").append(
						"<DataDefName>System_Config</DataDefName>").append(
						"<Fields>").append("<Field>").append("<IndexId>")
				.append(criterionNameId).append("</IndexId>").append(
						"<IndexValue>").append(escapeXml(folderName)).append("</IndexValue>")
				.append("<IndexType>S</IndexType>").append("</Field>").append(
						"<Field>").append("<IndexId>").append(criterionTypeId)
				.append("</IndexId>").append("<IndexValue>").append(escapeXml(configName))
				.append("</IndexValue>").append("<IndexType>S</IndexType>")
				.append("</Field>").append("<Field>").append("<IndexId>")
				.append(criterionCategoryId).append("</IndexId>").append(
						"<IndexValue>").append(comment).append("</IndexValue>")
				.append("<IndexType>S</IndexType>").append("</Field>").append(
						"<Field>").append("<IndexId>").append(configXmlId)
				.append("</IndexId>").append("<IndexValue>").append(
						escapeXml(jsonObject.toString()))
				.append("</IndexValue>").append("<IndexType>T</IndexType>")
				.append("</Field>").append("</Fields>").append(
						"</DataDefinition>").toString();

		// The fields XML is embedded in the change request along with the logged-in user's name;
		// the other positional arguments are fixed.
		String folderChangeXml = dmsInputXml.getChangeFolderPropertyXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "",
				folderIndex, null, "1", "N", "", "", "N", null, "N", fieldsXml,
				sessionBean.getLoggedInUser().getUserName(), "N", "255");

		// Strips every newline and carriage return from the whole request, including any inside
		// the embedded JSON text.
		folderChangeXml = folderChangeXml.replaceAll("\n", "");
		folderChangeXml = folderChangeXml.replaceAll("\r", "");
		String outputXml = "";
		String reloadId = "";
		outputXml = ((sessionBean.execute(folderChangeXml)));
		DMSXmlResponse changeResponse = new DMSXmlResponse(outputXml);
		String foldIndex = changeResponse.getVal("FolderIndex");
		String parentFoldIndex = changeResponse.getVal("ParentFolderIndex");
		String foldName = changeResponse.getVal("FolderName");
		// Joins name, index and parent with #, e.g. Cfg, 12 and 5 give Cfg#12#5; it is built
		// before the status check.
		reloadId = foldName + '#' + foldIndex + '#' + parentFoldIndex;

		DMSXmlResponse statusResponse = new DMSXmlResponse(outputXml);
		// A Status other than "0" is logged and returned as an Error object built from the reply's
		// Error text, and the reload id is dropped.
		if (!statusResponse.getVal("Status").equals("0")) {
			EWNGLogger.debug("", new EWException(statusResponse.getVal("Error")), sessionBean
					.getCabinetName());
			return "{\"Error\":\"" + statusResponse.getVal("Error") + "\"}";
		}

		JSONArray jsonArray = new JSONArray();
		// Each object is turned into a string before being added, so the array holds two JSON
		// strings, not nested objects.
		jsonArray.put(new JSONObject().put("Success",
				"Configuration Modified Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());

		return jsonArray.toString();
	}

	private static String escapeXml(String value) {
		// Null becomes "", and ampersands are replaced first so the entities added after them are
		// not escaped twice.
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Stores the request, session bean and session for later use
	 */
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

	/**
	 * Runs a get-rights request on the folder, then builds one ACL in which the Everyone group (id
	 * "1") gets all zeros and each listed group gets the same rights string. That ACL is set on
	 * the folder with type F. Any failure is logged and swallowed, so callers see no error from
	 * the ACL calls.
	 */
	public void rightsOnConfigurationAndSupportingFolders(
			HashMap<String, String> newGroups, String folderId,
			String objectType) throws JSONException {

		Iterator<Map.Entry<String, String>> entries = newGroups.entrySet().iterator();
		Map.Entry<String, String> pair = null;
		String groupName = "";
		String groupIndex = "";
		String aclXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();

		String rights = "";
		rights = "011110011";
		String setAclXml = "";

		try {
			DMSInputXml getRightsDmsInput = new DMSInputXml();
			String rightsXml = getRightsDmsInput.getGetRightsXml(sessionBean
					.getCabinetName(), sessionBean.getUserDbId(), objectType, folderId);

			sessionBean.execute(rightsXml);

			// Everyone gets no rights; the listed groups get the configured rights
			aclXml += dmsInputXml.getUserGroupACLList("1", "Everyone", "G",
					"000000000");

			while (entries.hasNext()) {
				pair = entries.next();

				groupName = pair.getKey();
				groupIndex = pair.getValue();
				aclXml += dmsInputXml.getUserGroupACLList(groupIndex, groupName,
						"G", rights);

			}

			setAclXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), "F", folderId, "X", aclXml);

			sessionBean.execute(setAclXml);
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
		}

	}
}
