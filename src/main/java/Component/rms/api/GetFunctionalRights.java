/*
 * Returns the functional rights string for one user, group or role. The request JSON in the
 * "JSONRequest" attribute must carry "UserGroupRoleID" and "UserGroupRoleFlag". A parsing error or
 * a missing key is logged and rethrown as an IOException. The id is parsed as an integer and only
 * the first character of the flag is used before NGRM_GetFunctionalRights runs.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.rights.RMFunctionalRights;
import com.garlevel.rms.session.RMSSession;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetFunctionalRights extends ComponentBase {

	public GetFunctionalRights() {
		
	}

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
		String userGroupRoleID = "";
		String userGroupRoleFlag = "";
		RMFunctionalRights rmFunctionalRights = null;

		rmFunctionalRights = new RMFunctionalRights(((RMSSession)session.getAttribute("rmsSession")));

		try {
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			userGroupRoleID = jsonObject.getString("UserGroupRoleID");
			userGroupRoleFlag = jsonObject.getString("UserGroupRoleFlag");
		} catch (JSONException e) {
			EWNGLogger.debug("",e,"");
			throw new IOException("Error parsing JSON request string");
		}

		int status = 0;
		JSONObject resultObj = new JSONObject();

		// A non-numeric id throws NumberFormatException here, outside the JSON try block.
		rmFunctionalRights.setm_iUserGroupRoleID(Integer.parseInt(userGroupRoleID));
		// Only the first character is sent, so "UX" sends 'U'; an empty flag throws
		// StringIndexOutOfBoundsException.
		rmFunctionalRights.setm_chUserGroupRoleFlag(userGroupRoleFlag.charAt(0));

		status = rmFunctionalRights.NGRM_GetFunctionalRights();

		// On failure the reply holds only ErrorCode and ErrorDescription.
		if(status != 0){
			resultObj.put("ErrorCode", status);
			resultObj.put("ErrorDescription", rmFunctionalRights.m_objRMSException.getm_strErrDescription());
			return resultObj.toString();
		}

		if(status == 0)
		{
			resultObj.put("UserGroupRoleID", rmFunctionalRights.getm_iUserGroupRoleID());
			// The flag char is made into a one-character string by concatenation, while FSCL is
			// passed on as the API returns it.
			resultObj.put("UserGroupRoleFlag", rmFunctionalRights.getm_chUserGroupRoleFlag()+"");
			resultObj.put("FSCL", rmFunctionalRights.getm_strFSCL());

			return resultObj.toString();
		}
		return resultObj.toString();
	}

}
