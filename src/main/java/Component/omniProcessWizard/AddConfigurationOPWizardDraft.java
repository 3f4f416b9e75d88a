/*
 * Creates a draft wizard configuration as a new folder under the System_Criteria folder, tagged
 * with System_Config data class fields. generateOutputParameterlist makes a fixed chain of session
 * calls. It finds the parent folder index and then the data class index. It reads the class's
 * field definitions to map field names to index ids. Last, it adds the folder with those ids and
 * their values. initializeObject sets the request and sessionBean fields that this chain reads.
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

public class AddConfigurationOPWizardDraft extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		// The request JSON supplies the folder name, and the same raw string (tempString2) is
		// later stored whole as the ConfigXML value, so the saved draft is the full request rather
		// than only omniProcessData.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String configName = "OPConfigurationWizardDraft";
		JSONObject json = inputJson.getJSONObject("omniProcessData");
		String folderName = json.getJSONObject("initiateData").getString("name");
		DMSInputXml dmsInputXml = new DMSInputXml();
		String tempString2 = request.getAttribute("JSONRequest").toString();
		String comment = "Tools";
		String ownerIndex ="" + sessionBean.getLoggedInUser().getUserIndex();
		// Lookup with type F, name System_Criteria and parent 0; its ObjectIndex becomes the
		// parent of the new folder.
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				"System_Criteria", "0", "", "", "");
		String opxml1="";
		opxml1 =  sessionBean.execute(ipxml1);
		DMSXmlResponse xmlresp1=new DMSXmlResponse(opxml1);
		String parentFolderIndex=xmlresp1.getVal("ObjectIndex");
		// Type X lookup of System_Config gives the data class index whose field definitions the
		// next call reads.
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
				"System_Config", "", "", "", "");
		String opxml2="";
		opxml2 =  sessionBean.execute(ipxml2);
		DMSXmlResponse xmlresp2=new DMSXmlResponse(opxml2);
		String datadefIndex=xmlresp2.getVal("ObjectIndex");

		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				datadefIndex);
		String opxml3="";
		opxml3 =  sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3=new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		// Each id stays empty when the data class has no field of that name, or when no Fields
		// list comes back, and is then sent empty in the field XML.
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		if (fieldList != null) {
			fieldList.reInitialize(true);
			// IndexName is matched case-insensitively, and skip(true) moves the list on to the
			// next Field.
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
		// Four field values follow: the folder name, the constant configName, the Tools category
		// and the request JSON. Only the name and the JSON pass through escapeXml, and the JSON
		// field is typed T while the others are S.
		String fieldsXml = "<DataDefName>System_Config</DataDefName><Fields><Field>" + "<IndexId>"
				+ CriterionNameId + "</IndexId>" + "<IndexValue>" + escapeXml(folderName) + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>" + CriterionTypeId + "</IndexId>"
				+ "<IndexValue>" + configName + "</IndexValue>" + "<IndexType>S</IndexType>" + "</Field>" + "<Field>"
				+ "<IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>" + comment + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>" + ConfigXMLId + "</IndexId>"
				+ "<IndexValue>" + escapeXml(tempString2) + "</IndexValue>" + "<IndexType>T</IndexType>" + "</Field>"
				+ "</Fields>";
		// Adds the folder under System_Criteria, named from initiateData, carrying configName, the
		// logged-in user as owner and the fields built above.
		String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				parentFolderIndex, folderName, null, "S", "", "W", null, null, null, configName, ownerIndex, null, null,
				null, null, null, null, "50", "0", "0", "N", "", fieldsXml);
		String outputxml = "";
		String reloadId = "";
		try {
			outputxml = sessionBean.execute(inputxml);
		} catch (EWException ex) {
			// Two error codes from the add call are rethrown with wizard codes and messages:
			// -50173 as -90003 limit reached and -50124 as -90006 already exists. Any other
			// EWException passes through unchanged.
			if (ex.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, ex);
			else if (ex.getErrorCode() == -50124) {
				throw new EWException("Configuration already exists", -90006, ex);
			} else
				throw ex;

		}
		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);

		String folderIndex = xmlResp.getVal("FolderIndex");
		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName = xmlResp.getVal("FolderName");
		// The three values are joined with #, e.g. name Claims, index 120 and parent 45 give
		// Claims#120#45.
		reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;

		// status
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		// A call that returns without throwing can still report failure in Status. A non-zero
		// status is thrown with its numeric value as the error code, and a non-numeric one fails
		// in Integer.parseInt.
		if (!status.equals("0")) {
			throw new EWException(xmlresponse.getVal("Error"),Integer.parseInt(status));

		}
		// Each element is a JSON object serialized to a string, so the result is an array of two
		// strings, not of two objects.
		JSONArray jsonArray=new JSONArray();
		jsonArray.put(new JSONObject().put("Success","Configuration Added Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		return jsonArray.toString();
	}

	/**
	 * Escapes the five predefined XML entities, e.g. a<b&c becomes a&lt;b&amp;c. Null is returned
	 * as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The capacity is only the input length, so escaped characters make the builder grow.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		// Stores the request, session bean and session in inherited fields. It then splits
		// OptionalParameters on commas into requiredParameters. StringTokenizer drops empty
		// tokens, so a,,b adds a and b, while a null, empty or literal null value (any case) adds
		// nothing.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !(optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements())
				requiredParameters.add((String) tokenizer.nextElement());
		}
	}

}
