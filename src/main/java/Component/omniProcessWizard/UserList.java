/*
 * Returns the users of one group as a JSON array string, using group index "0" when none is given.
 * initializeObject stores the request, session bean and session and collects OptionalParameters.
 * generateOutputParameterlist then reads groupIndex from the JSONRequest attribute, executes a
 * user-list request and maps each User element to a JSON object.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UserList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
	}

	@SuppressWarnings("unused")
	@Override
	public String generateOutputParameterlist() throws Exception {
		// groupIndex is optional. A missing key, an empty string or "undefined" all end as "0";
		// e.g. {"groupIndex":"undefined"} sends "0".
		String GroupIndex = "0";
		JSONObject inputJson = new JSONObject(this.request.getAttribute("JSONRequest").toString());
		if (inputJson.has("groupIndex")) {
			GroupIndex = inputJson.getString("groupIndex");
		}

		DMSInputXml inputXml = new DMSInputXml();

		if (GroupIndex == null || "".equals(GroupIndex) || "undefined".equals(GroupIndex)) {
			GroupIndex = "0";
		}
		
		// The local DMSInputXml is named inputXml, so the inherited request field must be written
		// through this.inputXml.
		this.inputXml = inputXml.getUserListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), GroupIndex,
				"2", "A", "0", "", "10");
		String userList = "";
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse userListResponse = null;
		try {
			userList = sessionBean.execute(this.inputXml);
			userListResponse = new DMSXmlResponse(userList);
		} catch (Exception e) {
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}

		DMSXmlList dmsxmlList = userListResponse.createList("Users", "User");
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
		// Each User element under Users yields Name, UserIndex, Mail and ParentGroupIndex. With no
		// users the result is "[]".
		dmsxmlList.reInitialize(true);
		while (dmsxmlList.hasMoreElements(true)) {
			jsonObject = new JSONObject();
			jsonObject.put("Name", dmsxmlList.getVal("Name"));
			jsonObject.put("UserIndex", dmsxmlList.getVal("UserIndex"));
			jsonObject.put("Mail", dmsxmlList.getVal("Mail"));
			jsonObject.put("ParentGroupIndex", dmsxmlList.getVal("ParentGroupIndex"));
			jsonArray.put(jsonObject);
			dmsxmlList.skip(true);
		}
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
        // StringTokenizer drops empty tokens, so "a,,b" adds only a and b to requiredParameters.
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer optional = new StringTokenizer(optionalParam, ",");
            while (optional.hasMoreElements()) {
                requiredParameters.add((String) (optional.nextElement()));
            }
        }
	}
}
