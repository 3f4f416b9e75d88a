/*
 * Returns cabinet configuration as a JSON array of three objects: values of the ini keys listed in
 * the request's ConfigurationKeys field, the upload extensions whose MIME setting is true, and the
 * date input format. initializeObject must run first, since generateInputXml reads the JSONRequest
 * request attribute and the output step uses the session bean's cabinet name.
 */
package Component;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FetchEworkstyleConfiguration extends ComponentBase {

	String strConfigurationKeys = null;
	/**
	 * Comma-split keys; null when ConfigurationKeys is empty, which leaves the first output object
	 * empty.
	 */
	String[] arrConfigurationKeys = null;

	@Override
	public void generateInputXml() throws Exception {
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		// Escaping happens before the split and keys are not trimmed, so "A, B" asks for "A" and "
		// B".
		strConfigurationKeys = EWUtility.escapeHtml(inputJson.getString("ConfigurationKeys"));
		if (!"".equals(strConfigurationKeys))
			arrConfigurationKeys = (strConfigurationKeys.split(","));
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		String strConfigurationValue = null;
		if (null != arrConfigurationKeys) {
			for (int i = 0; i < arrConfigurationKeys.length; i++) {

				// A key missing from the ini yields an empty string rather than being left out.
				strConfigurationValue = EWSuperSessionBean
						.getIniValue(sessionBean.getCabinetName(),arrConfigurationKeys[i], "");
				jsonObject.put(arrConfigurationKeys[i], strConfigurationValue);

			}
		}

		jsonArray.put(jsonObject);
		jsonObject = new JSONObject();
		Properties prop = new Properties();
		prop = EWUtility.getMimeUploadTypeObject(sessionBean.getCabinetName());
		Enumeration<?> propertyNames = prop.propertyNames();
		StringBuilder supportedExtensions = new StringBuilder();
		propertyNames = prop.propertyNames();
		// Produces a list like "pdf,docx," with a trailing comma, in the order the Properties
		// enumeration gives.
		while (propertyNames.hasMoreElements()) {
			String docType = (String) propertyNames.nextElement();
			if (prop.getProperty(docType).equalsIgnoreCase("true")) {
				supportedExtensions.append(docType);
				supportedExtensions.append(",");
			}
		}

		jsonObject.put("supportedExtensions", supportedExtensions);
		jsonArray.put(jsonObject);

		//setting DateFormat and pass it to UI
		jsonObject = new JSONObject();
		// Falls back to DD/MM/YYYY when the cabinet sets no DateFormat.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		jsonObject.put("dateInputFormat", dateFormat);
		jsonArray.put(jsonObject);
		
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

}
