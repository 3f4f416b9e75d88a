/*
 * Fetches the cabinet's global index definitions and returns them as a JSON array.
 * generateInputXml reads optional IndexType and IndexFlag keys from the JSONRequest attribute,
 * defaulting the flag to "G", and builds the request XML into inputXml.
 * generateOutputParameterlist executes that XML through the session bean and maps each returned
 * field to a JSON object. initializeObject stores the request and session objects and must run
 * before the other two.
 */
package Component.OmniDocsWeb.GlobalIndex;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * GlobalIndexList is a part of OmniDocsWeb component.<br>
 * It fetches list of global index based on global index flag
 * 
 * 
 */

public class GlobalIndexList extends ComponentBase {

	@Override
	/**
	 * Generates input XML for the global index list call
	 * 
	 * @throws Exception
	 */

	public void generateInputXml() throws Exception {

		DMSInputXml dmsInputXml = new DMSInputXml();
		String SClientType = null;
		// The flag stays "G" when the request body is empty or has no IndexFlag key.
		String indexFlag = "G";
		try {
			// An empty JSONRequest string skips parsing, so the request goes out with a null
			// client type and flag "G". A null attribute makes toString throw
			// NullPointerException.
			if (request.getAttribute("JSONRequest").toString().length() != 0) {
				JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
				if (jsonObject != null && jsonObject.has("IndexType")) {
					SClientType = jsonObject.getString("IndexType");
				} else {
					SClientType = null;
				}

				indexFlag = jsonObject != null && jsonObject.has("IndexFlag") ? jsonObject.getString("IndexFlag")
						: "G";

			} else {
				SClientType = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}

		inputXml = dmsInputXml.getGetGlobalIndexListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				indexFlag, SClientType, "0", "2500");

	}

	@Override
	/**
	 * Execute the input XML and return list of global index
	 * 
	 * @throws Exception
	 * @return String
	 */
	public String generateOutputParameterlist() throws Exception {

		String globalIndexList = "";
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse globalIndexListResponse;

		try {
			globalIndexList = sessionBean.execute(inputXml);
			globalIndexListResponse = new DMSXmlResponse(globalIndexList);
		} catch (Exception e) {
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}
		final DMSXmlList dmsxmlList;
		// Each entry of the "Field" list under "GlobalIndexes" becomes one object with renamed
		// keys, for example IndexName to GIName and FieldSecureFlag to Secure. When the list has
		// no entries, the result is "[]".
		dmsxmlList = globalIndexListResponse.createList("GlobalIndexes", "Field");
		JSONArray jsonArray = new JSONArray();
		dmsxmlList.reInitialize(true);
		while (dmsxmlList.hasMoreElements(true)) {

			JSONObject jsonObject = new JSONObject();

			jsonObject.put("GIName", dmsxmlList.getVal("IndexName"));
			jsonObject.put("GILength", dmsxmlList.getVal("IndexLength"));
			jsonObject.put("GIId", dmsxmlList.getVal("IndexId"));
			jsonObject.put("GIType", dmsxmlList.getVal("IndexType"));
			jsonObject.put("Pickable", dmsxmlList.getVal("Pickable"));
			jsonObject.put("Secure", dmsxmlList.getVal("FieldSecureFlag"));			
			
			jsonArray.put(jsonObject);
			dmsxmlList.skip(true);
		}
		return jsonArray.toString();

	}

	/**
	 * Stores request, session bean and session, and reads the optional parameters
	 * 
	 * @throws Exception
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// Optional Parameters
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer optionalTokens = new StringTokenizer(optionalParam, ",");
			while ((optionalTokens).hasMoreElements()) {
				requiredParameters.add((String) optionalTokens.nextElement());
			}
		}
	}
}
