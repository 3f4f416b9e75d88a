/*
 * Removes users from a group one at a time. generateOutputParameterlist splits the "#"-separated
 * userIndexList and sends one delete-member request per index through the session bean. It stops
 * at the first non-zero status, then reports the last response as JSON. generateInputXml is empty,
 * so building and sending the requests happen in one call.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DisAssociateUserFromGroup extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSXmlResponse outputXml = new DMSXmlResponse();
		String retXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		try {

			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String groupIndex = jsonObject.getString("groupIndex");
			String userIndexList = jsonObject.getString("userIndexList");
			// For example, "12#15#20" makes up to three requests. If the second fails, the loop
			// stops: user 12 stays removed, user 20 is never tried, and the reply shows the second
			// request's Error text. StringTokenizer skips empty tokens.
			StringTokenizer st = new StringTokenizer(userIndexList, "#");
			while (st.hasMoreElements()) {
				String userIndex = st.nextToken();
				inputXml = dmsInputXml.getDeleteMemberFromGroupXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), groupIndex, userIndex);
				retXml = sessionBean.execute(inputXml);
				outputXml = new DMSXmlResponse(retXml);
				if (!"0".equalsIgnoreCase(outputXml.getVal("Status"))) {
					break;
				}
			}

		} catch (JSONException e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}

		JSONObject resultObject = new JSONObject();
		if (!(outputXml.getVal("Status")).equalsIgnoreCase("0")) {
			resultObject.put("Status", outputXml.getVal("Error"));

		} else {
			resultObject.put("Status", "0");
			// On success, UserIndex is read from the last delete response only.
			resultObject.put("UserIndex", outputXml.getVal("UserIndex"));
		}
		return resultObject.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Comma-separated OptionalParameters entries are appended to requiredParameters. An absent
		// value, an empty string or "null" in any case adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null) {
			if (!optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

				StringTokenizer str = new StringTokenizer(optionalParam, ",");
				while (str.hasMoreElements()) {
					requiredParameters.add((String) str.nextElement());
				}
			}
		}

	}

}
