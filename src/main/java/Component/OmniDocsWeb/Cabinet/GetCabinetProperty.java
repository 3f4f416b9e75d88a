/*
 * Returns selected cabinet properties. It fetches the cabinet's properties once through the
 * session bean, then copies the value of each requested key from that response into a JSON object.
 */
package Component.OmniDocsWeb.Cabinet;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetCabinetProperty extends ComponentBase {
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.session = session;
		this.sessionBean = sessionBean;

	}

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString()), result = new JSONObject();
		// "keys" must be a JSON array of element names. For example, ["A","B"] yields
		// {"A":…,"B":…}. Values are copied whatever the response Status is.
		JSONArray keys = inputJson.getJSONArray("keys");
		try {
			DMSInputXml ipXml = new DMSInputXml();
			String xml = ipXml.getGetCabinetPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());
			String returnXml = sessionBean.execute(xml);
			DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);

			for (int i = 0; i < keys.length(); i++) {
				result.put(keys.getString(i), xmlResponse.getVal(keys.getString(i)));
			}
		} catch (Exception e) {
			throw e;
		}
		return result.toString();
	}

}
