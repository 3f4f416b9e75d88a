/*
 * Saves a search configuration sent by the client as a new folder under the System_Criteria
 * folder, with the System_Config data-definition fields filled in. generateOutputParameterlist
 * reads the JSON request, looks up the parent folder index and the data definition index, and
 * resolves the definition's field IDs by name. It then builds the fields XML and adds the folder.
 * It uses the request, session bean and session that initializeObject stores. Server error codes
 * are mapped to application codes -90002, -90003 and -90006, and success returns JSON with the new
 * folder index.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddSaveSearchConfiguration extends ComponentBase {

	/**
	 * Does nothing; every server request is built and run inside generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		com.garlevel.dmsapi.DMSXmlResponse xmlresp1, xmlresp2;
		String ipxml1 = "", opxml1 = "", ipxml2 = "", opxml2 = "", ipxml3 = "", opxml3 = "";
		String ipxml4 = "", opxml4 = "";

		// The payload comes from the request attribute "JSONRequest", not a parameter; if the
		// attribute is absent, calling toString on null throws NullPointerException.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

		ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
		adminGenRSB.getString("Configuration_Limit_Reached");
		adminGenRSB.getString("Configuration_already_exists");

		// Saved search configuration sent by the client

		JSONObject json = inputJson.getJSONObject("outputSearchConfig");

		String folderName = json.getString("name");
		String type = json.getString("type");
		String comment = "SaveSearchCreteria";

		// For type "Folder" this gives "SaveSearchCreteria - Folder", which is stored both as the
		// CriterionType field and as the folder comment.
		comment += " - " + type;

		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();

		DMSInputXml dmsInputXml = new DMSInputXml();
		// Get System Criteria Folder ID

		ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "",
				"", "");
		// A -50017 error from the System_Criteria lookup becomes -90002 "System Folders Not
		// Created"; any other error is rethrown unchanged.
		try {
			opxml1 = sessionBean.execute(ipxml1);
		} catch (EWException excp) {
			if (excp.getErrorCode() == -50017)
				throw new EWException("System Folders Not Created", -90002, excp);
			else
				throw excp;
		}
		xmlresp1 = new DMSXmlResponse(opxml1);
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
		// Get System Config's DataDef ID

		ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "",
				"", "");
		try {
			opxml2 = sessionBean.execute(ipxml2);
		} catch (EWException excp) {
			// Same translation for the System_Config lookup, here keyed on -50028.
			if (excp.getErrorCode() == -50028)
				throw new EWException("System Folders Not Created", -90002, excp);
			else
				throw excp;
		}
		xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");
		// Get the field indexes of the System_Config data definition

		ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		opxml3 = sessionBean.execute(ipxml3);
		com.garlevel.dmsapi.DMSXmlResponse xmlresp3 = new com.garlevel.dmsapi.DMSXmlResponse(opxml3);
		com.garlevel.dmsapi.DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		// Each field's IndexName is matched case-insensitively; a name that is not found leaves
		// its ID empty, which produces an empty IndexId in the fields XML.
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
		// Construct fields xml

		String fieldsXml = "<DataDefName>System_Config</DataDefName><Fields><Field><IndexId>" + CriterionNameId + "</IndexId>"
				+ "<IndexValue>" + escapeXml(folderName) + "</IndexValue>" + "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>"
				+ CriterionTypeId + "</IndexId>" + "<IndexValue>" + escapeXml(comment) + "</IndexValue>" + "<IndexType>S</IndexType>"
				+ "</Field><Field><IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>" + "SaveSearch" + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field><IndexId>" + ConfigXMLId + "</IndexId>" + "<IndexValue>"
				+ escapeXml(inputJson.toString()) + "</IndexValue>" + "<IndexType>T</IndexType>" + "</Field></Fields>";

		// fieldsXml holds the folder name as CriterionName, the type comment as CriterionType,
		// "SaveSearch" as CriterionCategory, and the whole request JSON as text-type (T)
		// ConfigXML. escapeXml keeps markup characters in these values from breaking the XML.
		ipxml4 = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, folderName, null,
				"S", "", "W", null, null, null, comment, ownerIndex, null, null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);

		try {
			opxml4 = sessionBean.execute(ipxml4);
		} catch (EWException ex) {
			// -50173 becomes -90003 (limit reached) and -50124 becomes -90006 (already exists).
			if (ex.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, ex);
			else if (ex.getErrorCode() == -50124)
				throw new EWException("Configuration already exists", -90006, ex);
			else
				throw ex;
		}
		// Response
		DMSXmlResponse xmlresponse = new DMSXmlResponse(opxml4);
		String status = xmlresponse.getVal("Status");

		// Any status other than "0" raises a plain Exception carrying the server's Error text.
		if (!status.equals("0")) {
			throw new Exception(xmlresponse.getVal("Error"));

		}

		// The result has the form {"Status":"0","FolderId":"<new folder index>"}.
		JSONObject successObj = new JSONObject();
		successObj.put("Status", "0");
		successObj.put("FolderId", xmlresponse.getVal("FolderIndex"));

		return successObj.toString();

	}

	/**
	 * "&" is replaced first so the ampersands of the later entities are not escaped again; for
	 * example, "a<b" becomes "a&lt;b". A null value throws NullPointerException.
	 */
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// The parameter counts as absent when it is null, the word "null" in any case, or empty.
		// "a,b" adds "a" and "b"; StringTokenizer skips empty tokens, so "a,,b" also adds two.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements())
				requiredParameters.add((String) tokenizer.nextElement());
		}
	}
}
