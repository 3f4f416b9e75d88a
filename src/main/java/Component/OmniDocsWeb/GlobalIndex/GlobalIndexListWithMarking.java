/*
 * Collects global index definitions for one or more index flags into a single JSON array.
 * generateInputXml does nothing. generateOutputParameterlist reads the comma-separated IndexFlag
 * from the JSONRequest attribute, then builds and executes one request per flag through the
 * session bean, overwriting inputXml each time. initializeObject only stores the request, the
 * session bean and the session.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GlobalIndexListWithMarking extends ComponentBase {

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

	}

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String indexFlag = "G";
		try {
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

			// Without an IndexFlag key the text "null" is used, so one request is sent with that
			// text as the flag.
			indexFlag = jsonObject != null && jsonObject.has("IndexFlag") ? jsonObject.getString("IndexFlag") : "null";
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}

		// For example, "G,X" yields two requests whose entries are appended, in flag order, to the
		// same array.
		String[] arrOfIndexFlag = indexFlag.split(",");

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < arrOfIndexFlag.length; i++) {
			inputXml = dmsInputXml.getGetGlobalIndexListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					arrOfIndexFlag[i], null, "0", "2500");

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
			dmsxmlList = globalIndexListResponse.createList("GlobalIndexes", "Field");
			// Entries map to the same renamed keys as in GlobalIndexList, with no key telling
			// which flag produced them.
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
		}
		return jsonArray.toString();
	}

}
