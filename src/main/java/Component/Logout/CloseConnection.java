/*
 * Disconnects the user's cabinet connection only when configuration for the requesting application
 * says so, and reports the outcome as JSON. initializeObject stores the request, session bean and
 * HTTP session, which generateOutputParameterlist then reads: it takes AppName from the JSON
 * request attribute, looks up a per-cabinet setting under that name, and only on "DeleteSession"
 * writes an audit entry and disconnects.
 */
package Component.Logout;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CloseConnection extends ComponentBase{
	
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
	}
	@Override
	public void generateInputXml() throws Exception {		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSXmlResponse xrep = null;
		// Stays "-1" when the setting is anything else or when any step throws, since the catch
		// block leaves it unchanged.
		String strStatus="-1";
		try{
			String appName="";
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			if(jsonObject.has("AppName")){
				appName= jsonObject.getString("AppName");
			}
			// With no AppName in the request, the lookup uses an empty application key; the match
			// below ignores case.
			String isDeleteSession=EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),  appName.trim(), "");
			if(isDeleteSession.equalsIgnoreCase("DeleteSession")){
				sessionBean.generateAuditTrail("102", "C", sessionBean.getLoggedInUser().getUserIndex()+"", "U", "-1", "", "");
				xrep= sessionBean.disconnectCabinet();
				strStatus = xrep.getVal("Status");
			}
		}catch(Exception e){
			
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("status", strStatus);		
		return jsonObject.toString();
	}
}
