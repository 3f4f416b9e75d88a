/*
 * Updates a custom-operation configuration folder from a multipart request.
 * generateOutputParameterlist reads a JSON parameter part, validates it, and writes any uploaded
 * icon into the stamps/AllImages directory under the configured path. It then builds a
 * configuration name from four type flags, has getFieldConfiguration build field XML from the
 * System_Config data definition, and sends a folder-property change. initializeObject must run
 * first, because it supplies the request and session bean that generateOutputParameterlist uses.
 * The JSON part must come before the file part, since the icon file name is taken from it.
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

public class ModifyCustomOperations extends ComponentBase {

	

	/**
	 * Does nothing; every request to the server is built and sent inside
	 * generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {
		    
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		// The upload limit in bytes comes from the cabinet's FileSizeMB setting, which defaults to
		// 10, so the default allows 10 * 1024 * 1024 = 10485760 bytes.
		int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FileSizeMB", "10"));
		MultipartParser multiReq = new MultipartParser(request, fileSizeMB*1024*1024, true, true);
		JSONObject properties = null;
		String folderName = "";
		String fileName = "";
		ParamPart pPart = null;
		String folderIndex = "";
		JSONArray type = new JSONArray();
		Part part = null;
		// Each parameter part replaces the parsed properties, so with several parameter parts the
		// last one wins; pPart keeps that last part for the field XML below.
		while ((part = multiReq.readNextPart()) != null) {
			if (part.isParam()) {
				pPart = (ParamPart) part;
				properties = new JSONObject(pPart.getStringValue("UTF-8"));
			    ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
				// A request that fails validation is rejected with an EWException whose message is
				// the JSON {"ErrorCode":"5001"}.
				if (!evalFilter.validateJSONObject(properties, this.request)) {
					JSONObject json = new JSONObject();
					try {
						System.out.println("ModifyCustomOperations::Failed for request::");
						json.put("ErrorCode", "5001");
						} catch (JSONException e) {
						e.printStackTrace();
					}
					
					throw new EWException(json.toString());
				}
				/* call white listing logic*/
				EWUtility.checkWhiteListing(properties.toString(), request,"ModifyCustomOperations");
				// getString and getJSONArray throw JSONException when a key is missing, so all
				// four keys are required.
				folderName = properties.getString("name");
				fileName = properties.getString("uploadIconName");
				folderIndex = properties.getString("FolderId");
				type = properties.getJSONArray("type");

			} else {
				File uploadedFile = null;
				// Uses the uploadIconName read from the JSON part; if no JSON part came first, the
				// name is "" and the path resolves to the directory itself.
				String imagename = fileName;
				String Img = EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages"
						+ File.separator + imagename;
				FilePart filepart = (FilePart) part;
				uploadedFile = new File(Img);
				File imagesDir = new File(EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages");
				// Canonical paths resolve ".." and links, so a name such as "../x.png" lands
				// outside AllImages and is refused; an empty name gives exactly the directory
				// path, which lacks the trailing separator and is refused too.
				if (!uploadedFile.getCanonicalPath().startsWith(imagesDir.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + imagename);
				}
				filepart.writeTo(uploadedFile);
			}
		}
		String inputxml = "", outputxml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		String configName1 = "CustomOperation";
		// The type array must hold at least four objects, in the order document, folder, record,
		// file part; each "checked" value is compared to "true" ignoring case.
		String documentType = type.getJSONObject(0).getString("checked");
		String folderType = type.getJSONObject(1).getString("checked");
		String recordType = type.getJSONObject(2).getString("checked");
		String filePartType = type.getJSONObject(3).getString("checked");
		// Each checked flag appends a suffix in fixed order, e.g. document and record checked give
		// "CustomOperation-Document-Record"; with none checked the name stays "CustomOperation".
		if (documentType.equalsIgnoreCase("true")) {
			configName1 = configName1 + "-" + "Document";
		}
		if (folderType.equalsIgnoreCase("true")) {
			configName1 = configName1 + "-" + "Folder";
		}
		if (recordType.equalsIgnoreCase("true")) {
			configName1 = configName1 + "-" + "Record";
		}
		if (filePartType.equalsIgnoreCase("true")) {
			configName1 = configName1 + "-" + "FilePart";
		}
		
		//prepare a field's xml
		String fieldsXml=getFieldConfiguration(pPart.getStringValue("UTF-8"),this.sessionBean,configName1,folderName);
								
		// Looks up System_Criteria by name; the response is discarded, so this call only matters
		// if execute throws.
		inputxml = dmsInputXml.getGetIDFromNameXml(this.sessionBean.getCabinetName(),
				this.sessionBean.getUserDbId(), "F","System_Criteria", "0", "", "", "");
		sessionBean.execute(inputxml);
		
		inputxml = dmsInputXml.getChangeFolderPropertyXml(this.sessionBean.getCabinetName(),
				this.sessionBean.getUserDbId(), "", "", folderIndex, folderName, "1", "N", "", "", "N", configName1,
				"N", fieldsXml, this.sessionBean.getLoggedInUser().getUserName(), "N", "255");

		try {
			outputxml = sessionBean.execute(inputxml);
			DMSXmlResponse xmlChangeFolderResponse = null;
			xmlChangeFolderResponse = new DMSXmlResponse(outputxml);
			xmlChangeFolderResponse.getVal("FolderIndex");
		} catch (EWException ex) {
			// Only errors from the folder change are translated: -50173 becomes -90003 and -50124
			// becomes -90006; other codes propagate unchanged.
			if (ex.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, ex);
			else if (ex.getErrorCode() == -50124)
				throw new EWException("Configuration already exists", -90006, ex);
			else
				throw ex;
		
		}

		// The result is a one-element array holding the success object as a string, e.g.
		// ["{\"Success\":\"Configuration Modified Successfully\"}"].
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(new JSONObject().put("Success", "Configuration Modified Successfully").toString());
		return jsonArray.toString();
	}
	/**
	 * Resolves the System_Config data definition by name, reads its field list, and records the
	 * IndexId of the fields named CriterionName, CriterionType, CriterionCategory and ConfigXML,
	 * matched ignoring case. It returns XML with one Field per id: the escaped folder name,
	 * configName, the fixed category "Tools", and the escaped JSON as a text (T) field. A field
	 * that is not found, or a missing list, leaves its IndexId empty.
	 */
	public static String getFieldConfiguration(String inputJsonString, EWSessionBean sessionBean, String configName,
			String folderName) throws EWException, IOException {
		String tempString2 = inputJsonString.toString();

		DMSInputXml dmsInputXml = new DMSInputXml();
		String comment = "Tools";
		String opxml2 = "";
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		String opxml3 = "";
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
				"System_Config", "", "", "", "");
		opxml2 = sessionBean.execute(ipxml2);

		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");

		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),

				datadefIndex);
		opxml3 = sessionBean.execute(ipxml3);

		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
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

				fieldList.skip(true);
			}

		}
		
		return new StringBuilder().append("<DataDefName>").append("System_Config").append("</DataDefName>")
				.append("<Fields>").append("<Field>").append("<IndexId>").append(CriterionNameId)
				.append("</IndexId>").append("<IndexValue>").append(escapeXml(folderName)).append("</IndexValue>")
				.append("<IndexType>S</IndexType>").append("</Field>").append("<Field>").append("<IndexId>")
				.append(CriterionTypeId).append("</IndexId>").append("<IndexValue>").append(configName)
				.append("</IndexValue>").append("<IndexType>S</IndexType>").append("</Field>").append("<Field>")
				.append("<IndexId>").append(CriterionCategoryId).append("</IndexId>").append("<IndexValue>").append(comment)
				.append("</IndexValue>").append("<IndexType>S</IndexType>").append("</Field>").append("<Field>").append("<IndexId>")
				.append(ConfigXMLId).append("</IndexId>").append("<IndexValue>").append(escapeXml(tempString2)).append("</IndexValue>")
				.append("<IndexType>T</IndexType>").append("</Field>").append("</Fields>").toString();
	}
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// OptionalParameters is ignored when it is absent, empty or the literal text "null" in any
		// case.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
				// StringTokenizer drops empty tokens, so "A,,B" adds only "A" and "B" to
				// requiredParameters.
				StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
				while (tokenizer.hasMoreElements()) {
					requiredParameters.add((String) tokenizer.nextElement());
				}
			}


	}

	/**
	 * Escapes & first so that the ampersands of the later entities are not escaped again; e.g.
	 * "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
