/*
 * Saves the wizard's draft configuration onto an existing folder and reports which folder to
 * reload. generateOutputParameterlist resolves the System_Config data definition and reads its
 * field ids. It then builds a DataDefinition block that stores the folder name, a fixed criterion
 * type and category, and the whole request JSON, and sends a change-folder-property request.
 * initializeObject must run first to set request, sessionBean and session; generateInputXml is
 * empty.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModifyOPConfigurationWizard extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// The JSONRequest request attribute holds the wizard payload.
		// omniProcessData.flags.folderId and omniProcessData.initiateData.name must be present, or
		// getJSONObject/getString throws JSONException.
		JSONObject inputJson = new JSONObject(this.request.getAttribute("JSONRequest").toString());

		String ipxml1, ipxml2, ipxml3;
		String opxml2, opxml3;

		DMSInputXml dmsInputXml = new DMSInputXml();
		ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				"System_Criteria", "0", "", "", "");
		// Only the error of this lookup is used: error code -50017 becomes an EWException "System
		// Folders Not Created" with code -90002, and any other EWException is rethrown unchanged.
		try {
			ipxml1 = sessionBean.execute(ipxml1);
		} catch (EWException ea) {
			if (ea.getErrorCode() == -50017) {
				throw new EWException("System Folders Not Created", -90002, ea);
			}
			throw ea;
		}

		ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
				"System_Config", "", "", "", "");
		opxml2 = "";

		try {
			opxml2 = sessionBean.execute(ipxml2);
		} catch (EWException ea) {
			if (ea.getErrorCode() == -50017) {
				throw new EWException("System Folders Not Created", -90002, ea);
			}
			throw ea;
		}

		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);

		// The ObjectIndex from the System_Config lookup is the data definition index whose field
		// list supplies the index ids used below.
		String datadefIndex = xmlresp2.getVal("ObjectIndex");

		ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				datadefIndex);
		opxml3 = "";
		opxml3 = sessionBean.execute(ipxml3);

		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");

		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";

		String configName = "OPConfigurationWizardDraft";
		JSONObject json = inputJson.getJSONObject("omniProcessData");
		String folderIndex = json.getJSONObject("flags").getString("folderId");
		String folderName = json.getJSONObject("initiateData").getString("name");
		String comment = "Tools";

		// Field names match case-insensitively. An id that is not found stays "", and a later
		// duplicate name overwrites an earlier one.
		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName")) {
					CriterionNameId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")) {
					CriterionTypeId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory")) {
					CriterionCategoryId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) {
					ConfigXMLId = fieldList.getVal("IndexId");
				}
				fieldList.skip(true);
			}
		}
		String fieldsXml;

		// Folder name and request JSON are free text placed inside XML, so they are escaped. The
		// ConfigXML field carries the full JSONRequest string as type T, which
		// configDetailsOPWizard later parses back.
		fieldsXml = "<DataDefinition><DataDefIndex>19</DataDefIndex><DataDefName>System_Config</DataDefName><Fields>"
				+ "<Field><IndexId>" + CriterionNameId + "</IndexId>" + "<IndexValue>" + escapeXmlText(folderName) + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>" + CriterionTypeId + "</IndexId>"
				+ "<IndexValue>" + configName + "</IndexValue>" + "<IndexType>S</IndexType>" + "</Field>" + "<Field>"
				+ "<IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>" + comment + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>" + ConfigXMLId + "</IndexId>"
				+ "<IndexValue>" + escapeXmlText(request.getAttribute("JSONRequest").toString()) + "</IndexValue>"
				+ "<IndexType>T</IndexType>" + "</Field>" + "</Fields>" + "</DataDefinition>";

		String inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "", "", folderIndex, folderName, "1", "N", "", "", "N", null, "N",
				fieldsXml, sessionBean.getLoggedInUser().getUserName(), "N", "255");

		// Every newline and carriage return is removed from the whole request, including any
		// inside the embedded JSON text.
		inputxml = inputxml.replaceAll("\n", "");
		inputxml = inputxml.replaceAll("\r", "");

		String outputxml = "";
		String reloadId = "";
		outputxml = sessionBean.execute(inputxml);
		
		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		String foldIndex = xmlResp.getVal("FolderIndex");
		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName = xmlResp.getVal("FolderName");
		// reloadId joins name, index and parent index with '#', e.g. "Draft1#45#12".
		reloadId = foldName + "#" + foldIndex + "#" + parentFoldIndex;
		
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		// A Status other than "0" returns {"Error":"..."} built by string concatenation, so the
		// Error text goes in as-is.
		if (!xmlresponse.getVal("Status").equals("0")) {
			return "{\"Error\":\"" + xmlresponse.getVal("Error") + "\"}";
		}
		JSONArray jsonArray = new JSONArray();
		// Each array element is a serialized JSON object, so the result is an array of two
		// strings, e.g. ["{\"Success\":...}","{\"ReloadId\":...}"].
		jsonArray.put(new JSONObject().put("Success", "Configuration Modified Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		return jsonArray.toString();
	}

	/**
	 * Replaces & first so the ampersands added by the later replacements are not escaped again:
	 * "a<b&c" becomes "a&lt;b&amp;c". Null returns null, which string concatenation writes as
	 * "null".
	 */
	private static String escapeXmlText(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
        // Splits OptionalParameters on commas into requiredParameters, skipping null, empty and
        // the text "null".
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer optional = new StringTokenizer(optionalParam, ",");
            while (optional.hasMoreElements()) {
                requiredParameters.add((String) (optional.nextElement()));
            }
        }
	}

}
