/*
 * Adds users to a group in two steps that share the inherited inputXml field. First,
 * generateInputXml reads groupIndex and userIndexList from the JSON request and builds the
 * add-member request. Then generateOutputParameterlist sends it through the session bean and
 * returns Status, plus UserIndex on success. initializeObject must run first, since both steps
 * read the request and session bean it stores.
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

public class AddMemberToGroup extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		try {

			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String groupIndex = jsonObject.getString("groupIndex");
			String userIndexList = jsonObject.getString("userIndexList");
			// userIndexList is passed through as one string, so all listed users go in a single
			// request. The final argument is an empty string.
			inputXml = dmsInputXml.getAddMemberToGroupExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					groupIndex, userIndexList, "");

		} catch (JSONException e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = "";
		retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		JSONObject resultObject = new JSONObject();
		if (!(outputXml.getVal("Status")).equalsIgnoreCase("0")) {
			resultObject.put("Status", outputXml.getVal("Error"));

		} else {
			resultObject.put("Status", "0");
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
		// Comma-separated names are appended to the inherited requiredParameters list. For
		// example, "a,b" adds "a" and "b". An absent value, an empty string or the word "null" in
		// any case adds nothing. StringTokenizer skips empty tokens, so "a,,b" also adds two.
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
