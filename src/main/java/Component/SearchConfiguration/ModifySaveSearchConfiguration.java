/*
 * Updates a saved search criterion stored as folder properties. It reads the JSON request and
 * looks up the System_Config data definition and its field index ids. It then builds a
 * DataDefinition XML holding the criterion name, a type comment, the category and the whole config
 * JSON, and sends a change-folder-property request for the folder given by folderId. The result is
 * a JSON string with Success and a localized message, or Error with the server's text.
 * initializeObject must run first, because generateOutputParameterlist reads the request,
 * sessionBean and session it stores.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModifySaveSearchConfiguration extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		// The JSONRequest attribute must be present and must carry config.outputSearchConfig with
		// type and name, plus folderId; a missing key throws JSONException before anything is
		// sent.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

		ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
		// The success text is read up front, so a missing resource key fails before any server
		// call.
		String message = adminGenRSB.getString("Criterion_Modified_Successfully");

		JSONObject config = inputJson.getJSONObject("config");
		JSONObject json = config.getJSONObject("outputSearchConfig");

		String type = json.getString("type");

		// The same string is sent as the folder comment and as the CriterionType value; for
		// example, type "Advanced" gives "SaveSearchCreteria - Advanced".
		String comment = "SaveSearchCreteria";

		comment += " - " + escapeXml(type);

		DMSInputXml dmsInputXml = new DMSInputXml();

		String outputxml;

		// If this lookup throws, the method aborts before any change is made.
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				"System_Criteria", "0", "", "", "");

		try {
			outputxml = sessionBean.execute(ipxml1);
		} catch (Exception e) {
			throw new Exception("\"Error\":\"Configuration could not be added\"");
		}

		// The ObjectIndex from this lookup is the data definition index, used both to fetch its
		// fields and inside the DataDefinition XML.
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
				"System_Config", "", "", "", "");

		String opxml2 = "";

		try {
			opxml2 = sessionBean.execute(ipxml2);
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
			throw new Exception("\"Error\":\"Configuration could not be modified\"");
		}

		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");

		// Fetches the definition's field list so that field names can be mapped to the index ids
		// the update needs.
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				datadefIndex);
		String opxml3 = "";

		try {
			opxml3 = sessionBean.execute(ipxml3);
		} catch (Exception e) {
			throw new Exception("\"Error\":\"Configuration could not be modified\"");
		}

		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		// These ids stay empty when the definition lacks a matching field, and that Field is then
		// sent with an empty IndexId.
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";

		String folderIndex = inputJson.getString("folderId");

		if (fieldList != null) {
			fieldList.reInitialize(true);

			while (fieldList.hasMoreElements(true)) {

				// Names are matched case-insensitively, and if a name repeats, the last match
				// wins.
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
					CriterionNameId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					CriterionTypeId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					CriterionCategoryId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
					ConfigXMLId = fieldList.getVal("IndexId");

				// Advances to the next Field element before hasMoreElements is checked again.
				fieldList.skip(true);
			}
		}

		// Constructing Field List XML
		String fieldsXml = "<DataDefinition>" + "<DataDefIndex>" + datadefIndex + "</DataDefIndex>"
				+ "<DataDefName>System_Config</DataDefName>" + "<Fields>" + "<Field>" + "<IndexId>" + CriterionNameId
				+ "</IndexId>" + "<IndexValue>" + escapeXml(json.getString("name")) + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>" + CriterionTypeId + "</IndexId>"
				+ "<IndexValue>" + comment + "</IndexValue>" + "<IndexType>S</IndexType>" + "</Field>" + "<Field>"
				+ "<IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>" + "SaveSearch" + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>" + ConfigXMLId + "</IndexId>"
				+ "<IndexValue>" + escapeXml(config.toString()) + "</IndexValue>" + "<IndexType>T</IndexType>" + "</Field>"
				+ "</Fields>" + "</DataDefinition>";

		// folderIndex from the request picks the folder to update, and comment is also passed as
		// the folder comment.
		String inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				"", "", folderIndex, "", "1", "N", "", "", "N", comment, "N", fieldsXml,
				sessionBean.getLoggedInUser().getUserName(), "N", "255");

		// Removes LF and CR characters from the whole request XML, including any inside field
		// values.
		inputxml = inputxml.replaceAll("\n", "");
		inputxml = inputxml.replaceAll("\r", "");

		outputxml = "";
		try {
			outputxml = sessionBean.execute(inputxml);
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
			throw new Exception("{\"Error\":\"Criterion could not be modified\"}");
		}

		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		// Any Status other than "0" is a failure; the server's Error text is returned as JSON
		// instead of being thrown.
		if (!xmlresponse.getVal("Status").equals("0"))
			return "{\"Error\":\"" + xmlresponse.getVal("Error") + "\"}";

		return "{\"Success\":\"" + message + "\"}";
	}

	/**
	 * Replaces only &, < and >, with & first so that the entities it produces are not escaped
	 * twice; for example "a<b&c" becomes "a&lt;b&amp;c". Quotes are left unchanged and null passes
	 * through.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Stores the request context for later calls. OptionalParameters is split on commas into
	 * requiredParameters, and null, "null" in any case, or an empty value adds nothing.
	 * StringTokenizer drops empty tokens, so "a,,b" adds just "a" and "b".
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		String optionalParam = null;
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		optionalParam = this.request.getParameter("OptionalParameters");
		if (null != optionalParam && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}
}
