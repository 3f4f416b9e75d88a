/*
 * Changes a user's password from a JSON request body. initializeObject stores the request and
 * session bean. generateOutputParameterlist reads the body and requires cabinetName, userName,
 * oldPassword, newPassword and OD_UID. It decrypts both passwords with OD_UID as the key, sends a
 * change-password request through the session bean, and returns the server's Status as JSON.
 */
package Component.OmniDocsWeb.Password;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.DISSecurity.BlowFish;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChangePassword extends ComponentBase{

	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception  {
		this.request	=	request;
		this.sessionBean=	sessionBean;
		this.session	=	session;
	}
	public void generateInputXml() throws Exception {
		
	}
	public String generateOutputParameterlist() throws Exception {
		StringBuffer jb = new StringBuffer();
		String postChar=null;
		try{
			
			BufferedReader reader = request.getReader();
			// A read failure is only logged, so whatever text was read before it is still parsed
			// below.
			while ((postChar = reader.readLine()) != null)
				jb.append(postChar);
		}
		catch (Exception e){
			EWNGLogger.debug("",e,sessionBean.getCabinetName());
		}
		JSONObject jsonObject=null;
		String cabinetName;
		String userName;
		String oldPassword;
		String newPassword;
		String OD_UID;
		
		try
		{
			
			jsonObject = new JSONObject(jb.toString());
			cabinetName=jsonObject.getString("cabinetName");
			userName=jsonObject.getString("userName");
			oldPassword=jsonObject.getString("oldPassword");
			newPassword=jsonObject.getString("newPassword");
			OD_UID=jsonObject.getString("OD_UID");
		}
		catch (JSONException e)
		{
			EWNGLogger.debug("",e,sessionBean.getCabinetName());
			// Bad JSON or any missing key becomes an IOException, so nothing is sent to the
			// server.
			throw new IOException("Error parsing JSON request string");
		}
		
		// The whitelisting check runs on the re-serialized JSON before any decryption or server
		// call.
		EWUtility.checkWhiteListing(jsonObject.toString(), request,"ChangePassword");
		DMSInputXml dmsInputXml=new DMSInputXml();
		JSONObject resultObj=new JSONObject();
		BlowFish bf=new BlowFish();
		// OD_UID is the decryption key for both passwords, so the client must encrypt both with
		// the same value.
		newPassword=bf.decrypt(newPassword,OD_UID);
		oldPassword=bf.decrypt(oldPassword, OD_UID);
		String ipxml=dmsInputXml.getChangeUserPasswordXML(cabinetName, userName, oldPassword, newPassword);
		String opxml=sessionBean.execute(ipxml);
		DMSXmlResponse outputResponse= new DMSXmlResponse(opxml);
		resultObj.put("Status",outputResponse.getVal("Status"));
		return resultObj.toString();
	}

}
