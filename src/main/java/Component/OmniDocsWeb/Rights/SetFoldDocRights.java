/*
 * Replaces the access list of one folder or document. generateInputXml turns the SetRights entries
 * from the JSONRequest attribute into one set-ACL request stored in inputXml.
 * generateOutputParameterlist sends it and reduces the server status to a short JSON result. The
 * keys here are camelCase (objectType, objectId, userGroupAcl), unlike the keys GetFoldDocRights
 * reads.
 */
package Component.OmniDocsWeb.Rights;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetFoldDocRights extends ComponentBase {
	@Override
	public void initializeObject(HttpServletRequest request,
            EWSessionBean sessionBean,HttpSession session) throws Exception{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		// Optional parameter names are split on commas. A null, empty or "null" value adds
		// nothing.
		String optionalParam  = this.request.getParameter("OptionalParameters");
		if(optionalParam !=null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)){
			StringTokenizer str = new StringTokenizer(optionalParam,",");
			while(str.hasMoreElements()){
				requiredParameters.add((String)str.nextElement());
			}
		}
	}

	@Override
	public void generateInputXml() throws Exception {
		String retXml="",aclxml="";
		
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String objectType = (String) inputJson.getJSONObject("SetRights").get("objectType");
		String objectId = (String) inputJson.getJSONObject("SetRights").get("objectId");
		JSONArray userGroupAcl=inputJson.getJSONObject("SetRights").getJSONArray("userGroupAcl");
		// Each array entry needs string userGroupName, userGroupIndex, userGroupType and rights.
		// Its ACL fragment is appended in array order. An empty array produces an empty fragment,
		// which is still sent.
		for(int i=0;i<userGroupAcl.length();i++) {
			String userGroupName=(String)((JSONObject)userGroupAcl.get(i)).get("userGroupName");
			String userGroupIndex=(String)((JSONObject)userGroupAcl.get(i)).get("userGroupIndex");
			String userGroupType=(String)((JSONObject)userGroupAcl.get(i)).get("userGroupType");
			String rights=(String)((JSONObject)userGroupAcl.get(i)).get("rights");
			aclxml +=dmsInputXml.getUserGroupACLList(userGroupIndex, userGroupName, userGroupType, rights);
		}
		// The concatenated fragments go into a single request with the fixed flag "X".
		inputXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),objectType,objectId,"X",aclxml);
	}

	@Override
	public String generateOutputParameterlist() throws Exception {	
		String retXml = sessionBean.execute(inputXml);
		JSONObject result=new JSONObject();
		DMSXmlResponse xmlResponse=new DMSXmlResponse(retXml);
		// Only status 0 counts as success, and -50073 gets its own message. Any other status is
		// reported as "Failed", without the server's error text.
		if("0".equalsIgnoreCase(xmlResponse.getVal("Status"))) {
			result.put("Status","0");
			result.put("Success","Rights sets successfully");
		} else if("-50073".equalsIgnoreCase(xmlResponse.getVal("Status"))) {
			result.put("Status","Cannot assign rights");
		} else {
			result.put("Status","Failed");
		}
		return result.toString();
	}

}
