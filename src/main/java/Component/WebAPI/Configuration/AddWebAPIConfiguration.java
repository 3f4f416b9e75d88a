/*
 * Registers a Web API configuration on a folder in the document store and returns a reload id for
 * it. initializeObject stores the request, session bean and session and queues OptionalParameters.
 * generateOutputParameterlist reads Configuration.jsonObject.webApiConfiguration from the
 * JSONRequest attribute and stamps an encrypted time and client IP into its metaData. It then sets
 * the ACL of the folder given by metaData.folderId and changes that folder's properties to carry
 * the System_Config fields built by getFieldConfiguration. The changed folder's name, index and
 * parent index are joined into the returned reload id.
 */
package Component.WebAPI.Configuration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddWebAPIConfiguration extends ComponentBase{

	public AddWebAPIConfiguration() {
	}
	
	@Override
	public void generateInputXml() throws Exception {
	
	}

	/**
	 * The input must nest Configuration.name and
	 * Configuration.jsonObject.webApiConfiguration.metaData.folderId; a missing level makes
	 * org.json throw before any server call.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		System.out.println("System.currentTimeMillis() = " + System.currentTimeMillis());
	
		DMSInputXml dmsInputXml = new DMSInputXml();
		StringBuffer ipxml = new StringBuffer();
		String inputxml = "";
		String outputxml = "";
		String reloadId = "";
		String configFolderId = "";
		String line = null;
		String opxml1 = "";

		HashMap<String, String> setCallMapCase1 = new HashMap<String, String>();
	
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		String configName= "WebApiConfiguration";
		JSONObject configObject = inputJson.getJSONObject("Configuration");
		JSONObject jsonObject = configObject.getJSONObject("jsonObject");
		JSONObject webApiConfigJson = jsonObject.getJSONObject("webApiConfiguration");
	
	

			// The current time in milliseconds is encrypted and stored as metaData.encryptedRno.
			// metaData is changed in place, so the serialised jsonObject passed to
			// getFieldConfiguration already carries it and the encrypted client IP.
			String RNO = new Long(System.currentTimeMillis()).toString();;

			jsonObject.getJSONObject("webApiConfiguration").getJSONObject("metaData").put("encryptedRno",DataEncryption.encrypt(RNO));

			jsonObject.getJSONObject("webApiConfiguration").getJSONObject("metaData").put("encryptedIP",DataEncryption.encrypt(EWUtility.getClientIpAddr(request)));

			String folderName = configObject.getString("name");
			String folderIndex = webApiConfigJson.getJSONObject("metaData")
					.getString("folderId");


			// setting the acl to the configuration folder as shown below

			inputxml += dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "111111111");

			// Applies the group list built just above to the folder given by folderId, using the
			// session's cabinet and database id.
			String strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), "F", folderIndex, "X", inputxml);

			outputxml = sessionBean.execute(strXml);

			// setting the acl to the folder ends here

			String fieldsXml1 = getFieldConfiguration(jsonObject.toString(), sessionBean, configName, folderName);



			// Sets the folder's data class to the System_Config fields, passing the configuration
			// name and the logged-in user's name together with fixed arguments.
			inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), 
					"", "", folderIndex, null, "1", "N", "", "", "N", configName, "N", fieldsXml1, sessionBean.getLoggedInUser().getUserName(), "N",  "255");
		

			try {

				outputxml = sessionBean.execute(inputxml);
				DMSXmlResponse xmlAddFolderResponse = null;
				xmlAddFolderResponse = new DMSXmlResponse(outputxml);
				configFolderId =xmlAddFolderResponse.getVal("FolderIndex");

			} catch (EWException ex) {
				// Two server error codes become application errors that keep the original as
				// cause: -50173 becomes Configuration Limit Reached with -90003, and -50124
				// becomes Configuration already exists with -90006. Any other EWException passes
				// through unchanged.
				if (ex.getErrorCode() == -50173) {
					throw new EWException("Configuration Limit Reached", -90003, ex);
				} else if (ex.getErrorCode() == -50124) {
					throw new EWException("Configuration already exists", -90006, ex);
				} else {
					throw ex;
				}
			}



			DMSXmlResponse xmlResp1 = new DMSXmlResponse(outputxml);
			folderIndex = xmlResp1.getVal("FolderIndex");
			String parentFoldIndex = xmlResp1.getVal("ParentFolderIndex");
			String foldName = xmlResp1.getVal("FolderName");

			// Joins name, index and parent with #, e.g. folder Cfg with index 42 under parent 7
			// gives Cfg#42#7.
			reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;


			DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
			String status1 = xmlresponse.getVal("Status");
			// A non-zero status is raised with its numeric value as the error code, and the reload
			// id built above is not returned.
			if (!status1.equals("0")) {
				throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status1));
			}

			// Each array element is a JSON object serialised to a string, so callers receive two
			// strings and must parse each again to read Success and ReloadId.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());
			jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());

			return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
		
		//*********** Storing the required parameters in the array list ****************//
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Ignores a missing, literal null or empty OptionalParameters; otherwise each
		// comma-separated token is queued in order.
		if(null!=optionalParam && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("") )
		{
			for (StringTokenizer str = new StringTokenizer(optionalParam, ",");
				 str.hasMoreElements();) {
				requiredParameters.add((String) str.nextElement());

			}
		}
		
		
		
		
	}

	/**
	 * Looks up the index ids of four System_Config fields by name and returns the Fields XML used
	 * by the change-folder call. CriterionName holds folderName, CriterionType holds configName,
	 * CriterionCategory holds the fixed text WebApi, and ConfigXML holds the whole configuration
	 * JSON as text.
	 */
	public static String getFieldConfiguration(String inputJsonString, EWSessionBean sessionBean, String configName,
											   String folderName) throws EWException, IOException
	{

		String tempString2 = inputJsonString.toString();
		DMSInputXml dmsInputXml = new DMSInputXml();
		String ipxml1 = "";
		String comment = "WebApi";
		String opxml2 = "";
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		String opxml3 = "";

		// Resolves the System_Config data definition name to its object index, which the next call
		// needs in order to list its fields.
		ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
				"System_Config", "", "", "", "");
		opxml2 = sessionBean.execute(ipxml1);
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");




		ipxml1 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				datadefIndex);
		opxml3 = sessionBean.execute(ipxml1);
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);

		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");

		// Field names are matched case-insensitively. A field that is not found leaves its id
		// empty, and the XML below is still built with an empty IndexId.
		if (fieldList != null)
		{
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

		// Every caller-supplied value is escaped; only the constant category text and the
		// looked-up ids go in unescaped. The ConfigXML field uses index type T and the other three
		// use S.
		return new StringBuilder()
				.append("<DataDefName>System_Config</DataDefName><Fields><Field><IndexId>").append(CriterionNameId)
				.append("</IndexId>").append("<IndexValue>").append(escapeXml(folderName)).append("</IndexValue>")
				.append("<IndexType>S</IndexType>").append("</Field>").append("<Field>").append("<IndexId>")
				.append(CriterionTypeId).append("</IndexId>").append("<IndexValue>").append(escapeXml(configName))
				.append("</IndexValue>").append("<IndexType>S</IndexType>").append("</Field>").append("<Field>")
				.append("<IndexId>").append(CriterionCategoryId).append("</IndexId>").append("<IndexValue>")
				.append(comment).append("</IndexValue>").append("<IndexType>S</IndexType>").append("</Field>")
				.append("<Field>").append("<IndexId>").append(ConfigXMLId).append("</IndexId>").append("<IndexValue>")
				.append(escapeXml(tempString2)).append("</IndexValue>").append("<IndexType>T</IndexType>").append("</Field>")
				.append("</Fields>").toString();
	}

	/**
	 * Replaces & first so the entities added by the later replacements are not escaped twice, e.g.
	 * a<b&c becomes a&lt;b&amp;c; null is returned unchanged.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return value;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
