/*
 * Saves a configuration draft as a folder. It reads the "Configuration" JSON from the request
 * attribute "JSONRequest" and picks a type label and a category from its type. It looks up the
 * System_Criteria parent folder and the System_Config data definition, maps that definition's
 * field names to index ids, and builds fields XML from them. It adds a folder holding those fields
 * under the parent and returns a JSON array of serialised JSON objects that report either success
 * with a reload id or an error. initializeObject must run first, because it sets the request and
 * session bean used here.
 */
package Component.Configuration;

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

public class AddConfigurationDraft extends ComponentBase
{
	/**
	 * Nothing is prepared here; every server call is built and sent inside
	 * generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception
	{
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		// The "Configuration" object must contain name, type and jsonObject, or the getters throw
		// JSONException.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		JSONObject configObject = inputJson.getJSONObject("Configuration");
		String folderName = configObject.getString("name");
		String configType = configObject.getString("type");
		JSONObject jsonObject = configObject.getJSONObject("jsonObject");
		String foldOrDoc = "";
		String configName = "";
		String comment = "";

		// Each known type sets the CriterionType value (configName) and the CriterionCategory
		// value (comment); an unknown type leaves both empty, and the folder is still added with
		// those empty values.
		if (configType.equals("SearchConfiguration"))
		{
			configName = "SearchConfigurationDraft";
			comment = "Search";
			// Search drafts also carry the searchConfiguration type, e.g. type "Folder" gives
			// "SearchConfigurationDraft - Folder".
			foldOrDoc = jsonObject.getJSONObject("searchConfiguration").getString("type");
			configName = configName + " - " + foldOrDoc;
		}
		else if(configType.equals("WebApiConfigurationDraft")) 
		{
			configName = "WebApiConfigurationDraft";
			comment = "WebApi";	
		}
		else if(configType.equals("DesktopSettings - Repository")) 
		{
			configName = "DesktopSettings - Repository";
			comment = "Repository";	
		}
		else if(configType.equals("LandingPageConfigurationAdmin")) 
		{
			configName = "LandingPageConfigurationAdmin";
			comment = "LandingPage";
		}

		DMSInputXml dmsInputXml = new DMSInputXml();

		String inputxml = "";
		String outputxml = "";
		String parentFolderInputXml;

		DMSXmlResponse xmlResp;

		String jsonString = jsonObject.toString();
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();

		String parentFolderIndex;
		String parentFolderOutputXml = "";

		// Resolves the index of the folder "System_Criteria" (kind "F", parent "0"); the new
		// configuration folder is created under it.
		parentFolderInputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");

		parentFolderOutputXml = sessionBean.execute(parentFolderInputXml);

		DMSXmlResponse parentFolderResponse = new DMSXmlResponse(parentFolderOutputXml);
		parentFolderIndex = parentFolderResponse.getVal("ObjectIndex");

		String datadefInputXml;
		String datadefIndex;
		String datadefOutputXml = "";

		// Resolves the data definition "System_Config" (kind "X"), whose fields receive the
		// configuration values.
		datadefInputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");

		datadefOutputXml = sessionBean.execute(datadefInputXml);

		DMSXmlResponse datadefResponse = new DMSXmlResponse(datadefOutputXml);
		datadefIndex = datadefResponse.getVal("ObjectIndex");

		String propertyOutputXml = "";
		String propertyInputXml = "";
		String fieldsXml;
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";

		propertyInputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);

		propertyOutputXml = sessionBean.execute(propertyInputXml);

		DMSXmlResponse propertyResponse = new DMSXmlResponse(propertyOutputXml);
		DMSXmlList fieldList = propertyResponse.createList("Fields", "Field");

		// Keeps the IndexId of the four needed field names, matched without regard to case; a
		// missing field leaves its id empty, and a repeated name keeps the last id seen.
		if (fieldList != null)
		{
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true))
			{
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
				{
					CriterionNameId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
				{
					CriterionTypeId = fieldList.getVal("IndexId");
				}

				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
				{
					CriterionCategoryId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
				{
					ConfigXMLId = fieldList.getVal("IndexId");
				}
				fieldList.skip(true);
			}
		}

		// The name, type label and JSON payload are XML-escaped; the JSON goes into ConfigXML as
		// type T, and the other three values use type S.
		fieldsXml = "<DataDefName>System_Config</DataDefName>" +

				"<Fields>" +

				"<Field>" +

				"<IndexId>" + CriterionNameId + "</IndexId>" +

				"<IndexValue>" + escapeXml(folderName) + "</IndexValue>" +

				"<IndexType>S</IndexType>" +

				"</Field>" +

				"<Field>" +

				"<IndexId>" + CriterionTypeId + "</IndexId>" +

				"<IndexValue>" + escapeXml(configName) + "</IndexValue>" +

				"<IndexType>S</IndexType>" +

				"</Field>" +

				"<Field>" +

				"<IndexId>" + CriterionCategoryId + "</IndexId>" +

				"<IndexValue>" + comment + "</IndexValue>" +

				"<IndexType>S</IndexType>" +

				"</Field>" +

				"<Field>" +

				"<IndexId>" + ConfigXMLId + "</IndexId>" +

				"<IndexValue>" + escapeXml(jsonString) + "</IndexValue>" +

				"<IndexType>T</IndexType>" +

				"</Field>" +

				"</Fields>";

		inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, folderName, null,
				"S", "", "W", null, null, null, configName, ownerIndex, null, null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);

		outputxml = "";
		String reloadId = "";
		// Server codes -50173 and -50124 are rethrown as -90003 "Configuration Limit Reached" and
		// -90006 "Configuration already exists", with the original exception as cause; any other
		// EWException propagates unchanged.
		try
		{
			outputxml = sessionBean.execute(inputxml);
		}
		catch (EWException ex)
		{
			if (ex.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, ex);
			if (ex.getErrorCode() == -50124)
				throw new EWException("Configuration already exists", -90006, ex);
			throw ex;
		}

		xmlResp = new DMSXmlResponse(outputxml);
		String folderIndex = xmlResp.getVal("FolderIndex");
		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName = xmlResp.getVal("FolderName");
		// Joins folder name, index and parent index with '#', e.g. "Draft1#123#45".
		reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;

		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		JSONArray jsonArray = new JSONArray();

		// A nonzero Status is only logged; the caller receives a generic error entry instead of an
		// exception.
		if (!status.equals("0"))
		{
			EWException ex = new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
			ex.printStackTrace();
			jsonArray.put(new JSONObject().put("Error", "Error while adding Configuration").toString());
		}
		else
		{
			jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());
			jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		}

		// Each element is a JSON object already turned into a string, so the result is an array of
		// strings.
		return jsonArray.toString();
	}

	/**
	 * Replaces '&' first so that entities produced by the later replacements are not escaped a
	 * second time.
	 */
	private static String escapeXml(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Stores request, session bean and session in inherited fields, then adds each comma-separated
	 * OptionalParameters token to requiredParameters; a value that is absent, empty or "null" adds
	 * nothing.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");

			while (tokenizer.hasMoreElements())
				requiredParameters.add((String) tokenizer.nextElement());
		}
	}
}
