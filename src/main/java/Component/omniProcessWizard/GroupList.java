/*
 * Fetches the groups for the session's cabinet and user and returns them as a JSON array string.
 * initializeObject must run first, because generateOutputParameterlist reads the request, session
 * bean and session it stores. generateInputXml does nothing here: the request XML is built and
 * executed inside generateOutputParameterlist.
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

public class GroupList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
	}

	@SuppressWarnings("unused")
	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dMSInputXml = new DMSInputXml();
		String inputXml = "";
		inputXml = dMSInputXml.getGetGroupListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, "2",
				"A", "0", "", "10", "0");
		String groupList = "";
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse groupListResponse = null;
		try {
			groupList = sessionBean.execute(inputXml);
			groupListResponse = new DMSXmlResponse(groupList);
		} catch (Exception e) {
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}
		DMSXmlList dmsxmlList = groupListResponse.createList("Groups", "Group");
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
		// Each Group element under Groups becomes one object with GroupName, GroupIndex and
		// GroupType. With no groups the result is "[]".
		dmsxmlList.reInitialize(true);
		while (dmsxmlList.hasMoreElements(true)) {
			jsonObject = new JSONObject();
			jsonObject.put("GroupName", dmsxmlList.getVal("GroupName"));
			jsonObject.put("GroupIndex", dmsxmlList.getVal("GroupIndex"));
			jsonObject.put("GroupType", dmsxmlList.getVal("GroupType"));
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
		
        // OptionalParameters is split on commas into requiredParameters. Null, an empty string or
        // the text "null" in any case adds nothing, and StringTokenizer drops empty pieces, so
        // "a,,b" adds a and b.
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer optional = new StringTokenizer(optionalParam, ",");
            while (optional.hasMoreElements()) {
                requiredParameters.add((String) (optional.nextElement()));
            }
        }
	}
}
