/*
 * Changes the cabinet's theme colour and caches the new value in the HTTP session.
 * generateOutputParameterlist builds the change-cabinet-property request XML by hand from the
 * session's custom cabinet name, the user database id and the escaped ThemeColor. It executes the
 * request through the session bean and returns Status "0" or "Error".
 */
package Component.OmniDocsWeb.Cabinet;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetCabinetThemeColorProperty extends ComponentBase {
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
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		// ThemeColor is required. "&" must be replaced before "<" and ">", because otherwise the
		// "&" inside "&lt;" would itself become "&amp;lt;".
		String themeColor	=	inputJson.getString("ThemeColor");
		// escape markup so the value cannot inject elements into the request XML
		themeColor = themeColor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		String ipXml = "<NGOChangeCabinetProperty_Input>" + "<Option>NGOChangeCabinetProperty</Option>" + "<CabinetName>"
				+ sessionBean.getCabinetNameCustom() + "</CabinetName>" + "<UserDBId>" + sessionBean.getUserDbId()
				+ "</UserDBId>" + "<Cabinet></Cabinet>" + "<ThemeColor>" + themeColor + "</ThemeColor>"
				+ "</NGOChangeCabinetProperty_Input>";
		DMSXmlResponse xmlResponse = new DMSXmlResponse(sessionBean.execute(ipXml));
		JSONObject result	=	new JSONObject();
		if (xmlResponse.getVal("Status").equalsIgnoreCase("0")) {
			// The cached value comes from the response's ThemeColor, not from the request, so the
			// session holds what the server returned.
			session.setAttribute("ThemeColor", xmlResponse.getVal("ThemeColor"));
			result.put("Status", "0");
		} else {
			result.put("Status", "Error");
		}
		return result.toString();
	}

}
