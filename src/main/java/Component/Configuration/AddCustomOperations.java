/*
 * Registers a custom operation from a multipart upload. A parameter part carries JSON properties,
 * which are validated and checked against a whitelist. A file part carries an icon that is written
 * into stamps/AllImages under the configuration path, named by the properties' uploadIconName. The
 * parameter part must come before the file part, because the icon's file name is taken from the
 * parsed properties. The checked object types form a type label, getFieldConfiguration turns the
 * raw JSON into System_Config fields XML, and a folder holding those fields is added under
 * System_Criteria. initializeObject must run first.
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

public class AddCustomOperations extends ComponentBase
{

	/**
	 * Sets the inherited request, session bean and session, and adds each comma-separated
	 * OptionalParameters token to requiredParameters unless the value is absent, empty or "null".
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

	/**
	 * Left empty; all server calls happen in generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception
	{

	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
		// The upload limit comes from the cabinet ini value FileSizeMB, default 10, converted to
		// bytes: 10 gives 10485760.
		int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FileSizeMB", "10"));

		MultipartParser multipartParser = new MultipartParser(request, fileSizeMB * 1024 * 1024, true, true);
		JSONObject properties = null;
		String folderName = "";
		String fileName = "";

		ParamPart paramPart = null;
		JSONArray type = new JSONArray();

		Part part = null;
		// A later parameter part overwrites properties, folderName and type, and paramPart keeps
		// the last one, whose text is later passed to getFieldConfiguration.
		while (((part = multipartParser.readNextPart()) != null))
		{
			if (part.isParam())
			{
				paramPart = (ParamPart) part;
				properties = new JSONObject(paramPart.getStringValue("UTF-8"));
				ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
				// When validation fails, the request stops with an EWException whose message is
				// the JSON {"ErrorCode":"5001"}.
				if (!evalFilter.validateJSONObject(properties, request))
				{
					JSONObject json = new JSONObject();
					try
					{
						System.out.println("AddCustomOperations::Failed for request::");
						json.put("ErrorCode", "5001");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					throw new EWException(json.toString());
				}

				EWUtility.checkWhiteListing(properties.toString(), request, "AddCustomOperations");

				folderName = properties.getString("name");
				// uploadIconName names the next file written; if a file part arrives before any
				// parameter part, fileName is still empty.
				fileName = properties.getString("uploadIconName");
				type = properties.getJSONArray("type");
			}
			else
			{
				String imagename;
				File uploadedFile = null;
				imagename = fileName;

				String imageDirPath = EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages";
				String imagePath = imageDirPath + File.separator + imagename;

				FilePart uploadPart = (FilePart) part;

				uploadedFile = new File(imagePath);
				String imageDirCanonical = new File(imageDirPath).getCanonicalPath();
				// Comparing canonical paths against the image directory plus a separator rejects
				// names that resolve outside that directory, such as ones using "..", and also an
				// empty name, which resolves to the directory itself.
				if (!uploadedFile.getCanonicalPath().startsWith(imageDirCanonical + File.separator))
				{
					throw new IOException("Invalid file name: " + imagename);
				}
				uploadPart.writeTo(uploadedFile);
			}

		}

		String inputxml = "";
		String parentFolderOutputXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();

		String configName = "CustomOperation";

		// The type array is read by position: entries 0 to 3 stand for Document, Folder, Record
		// and FilePart; fewer than four entries, or no parameter part at all, ends the request
		// with an exception.
		String documentType = type.getJSONObject(0).getString("checked");
		String folderType = type.getJSONObject(1).getString("checked");
		String recordType = type.getJSONObject(2).getString("checked");
		String filePartType = type.getJSONObject(3).getString("checked");

		// Checked types are appended in fixed order, e.g. Document and Record checked give
		// "CustomOperation-Document-Record"; with none checked, the label stays "CustomOperation".
		if (documentType.equalsIgnoreCase("true"))
		{
			configName = configName + "-" + "Document";
		}
		if (folderType.equalsIgnoreCase("true"))
		{
			configName = configName + "-" + "Folder";
		}
		if (recordType.equalsIgnoreCase("true"))
		{
			configName = configName + "-" + "Record";
		}
		if (filePartType.equalsIgnoreCase("true"))
		{
			configName = configName + "-" + "FilePart";
		}

		// The stored configuration is the raw parameter text, not the properties object serialised
		// again.
		String fieldsXml = getFieldConfiguration(paramPart.getStringValue("UTF-8"), sessionBean, configName, folderName);

		inputxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");

		parentFolderOutputXml = sessionBean.execute(inputxml);

		DMSXmlResponse parentFolderResponse = new DMSXmlResponse(parentFolderOutputXml);
		String parentFolderIndex = parentFolderResponse.getVal("ObjectIndex");
		inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, folderName, null, "S", "",
				"W", null, null, null, configName, ownerIndex, null, null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);
		// Maps the same two server codes to -90003 and -90006 as the draft path does; any other
		// EWException propagates unchanged.
		try
		{
			sessionBean.execute(inputxml);
		}
		catch (EWException ex)
		{
			if (ex.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, ex);
			if (ex.getErrorCode() == -50124)
				throw new EWException("Configuration already exists", -90006, ex);
			throw ex;
		}

		// Success is reported whenever execute returns without throwing; the response body is not
		// inspected.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());

		return jsonArray.toString();
	}

	/**
	 * Looks up the System_Config data definition, finds the ids of its CriterionName,
	 * CriterionType, CriterionCategory and ConfigXML fields, and returns fields XML setting them
	 * to folderName, configName, "Tools" and the JSON text; it needs only the session bean passed
	 * in.
	 */
	public static String getFieldConfiguration(String inputJsonString, EWSessionBean sessionBean, String configName, String folderName)
			throws EWException, IOException
	{

		String jsonString = inputJsonString.toString();
		DMSInputXml dmsInputXml = new DMSInputXml();

		String comment = "Tools";

		String datadefInputXml;
		String datadefIndex;
		String datadefOutputXml = "";
		String fieldsXml;
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		String propertyOutputXml = "";
		String propertyInputXml = "";

		datadefInputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");

		datadefOutputXml = sessionBean.execute(datadefInputXml);

		DMSXmlResponse datadefResponse = new DMSXmlResponse(datadefOutputXml);
		datadefIndex = datadefResponse.getVal("ObjectIndex");

		propertyInputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);

		propertyOutputXml = sessionBean.execute(propertyInputXml);

		DMSXmlResponse propertyResponse = new DMSXmlResponse(propertyOutputXml);
		DMSXmlList fieldList = propertyResponse.createList("Fields", "Field");

		// Ids are matched by field name without regard to case; a name that is absent leaves an
		// empty IndexId, and a repeated name keeps the last id seen.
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

		// folderName and the JSON text are escaped; configName and the category are inserted as
		// given.
		fieldsXml = "<DataDefName>System_Config</DataDefName>" +

				"<Fields>" +

				"<Field>" +

				"<IndexId>" + CriterionNameId + "</IndexId>" +

				"<IndexValue>" + escapeXml(folderName) + "</IndexValue>" +

				"<IndexType>S</IndexType>" +

				"</Field>" +

				"<Field>" +

				"<IndexId>" + CriterionTypeId + "</IndexId>" +

				"<IndexValue>" + configName + "</IndexValue>" +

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

		return fieldsXml;
	}

	/**
	 * Replaces '&' before the other characters so that the entities it creates are not escaped
	 * twice.
	 */
	private static String escapeXml(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
