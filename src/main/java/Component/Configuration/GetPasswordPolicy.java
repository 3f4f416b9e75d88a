/*
 * Reads the password policy of a cabinet and returns it as a one-element JSON array.
 * generateOutputParameterlist takes the cabinet name from the JSONRequest body, not from the
 * session bean. It sends the configuration request through DMSCallBroker.execute and copies eight
 * policy values from the reply into one object. Any failure is logged and yields an empty array.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetPasswordPolicy extends ComponentBase {

	/**
	 * Empty: the request is built and sent inside generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONArray 			jsonArray 			= new JSONArray();
		JSONObject 			jsonObject			= null;
		DMSXmlResponse		xmlResp				= null;
		DMSInputXml			inXml				= null;
		DMSXmlList			reminderList		= null;
		String					retReminderXml		= "";
		String					setForUser			= null;
		String					clientDate			= null;
		String 					ipXml				= "";
		String					strStatus			= "1";		
		String	NumericCharacterCount	= "";
		String	UpperCaseCharacterCount	= "";
		String	LowerCaseCharacterCount	= "";
		String	SpecialCharacterCount	= "";
		String	PasswordLength			= "";
		String	MaxPasswordLength		= "";
		String	PWDExpiryTimeByAdmin	= "";
		String	PWDExpiryTimeByUser		= "";

		String					cabinetName			= "";
		try
		{
			// cabinetName must be present in the JSON body; getString throws otherwise, and the
			// catch below turns that into an empty result.
			JSONObject input = new JSONObject(request.getAttribute("JSONRequest").toString());

			cabinetName				= input.getString("cabinetName");	
			inXml 	= new DMSInputXml();
			String inputXml = null;
			inputXml = inXml.getConfigurationInfoForUsersXml(cabinetName, "0");
			DMSCallBroker		dmsCallBroker	 = new DMSCallBroker();
			// The call goes straight to the broker with fixed connection arguments instead of
			// through sessionBean.execute as the sibling components do.
			String outputXml = DMSCallBroker.execute(inputXml, "127.0.0.1", 3333, "UTF-8", 0, true);

			xmlResp		   = new DMSXmlResponse(outputXml);
			strStatus 		= xmlResp.getVal("Status");
			NumericCharacterCount 	= xmlResp.getVal("NumericCharacterCount");
			UpperCaseCharacterCount 	= xmlResp.getVal("UpperCaseCharacterCount");
			LowerCaseCharacterCount 	= xmlResp.getVal("LowerCaseCharacterCount");
			SpecialCharacterCount	 	= xmlResp.getVal("SpecialCharacterCount");
			PasswordLength 			= xmlResp.getVal("PasswordLength");
			MaxPasswordLength 		= xmlResp.getVal("MaxPasswordLength");
			PWDExpiryTimeByAdmin 	= xmlResp.getVal("PWDExpiryTimeByAdmin");
			PWDExpiryTimeByUser 	= xmlResp.getVal("PWDExpiryTimeByUser");	

			// Values are copied as the strings the reply holds, with no parsing or range checks.
			jsonObject 	= new JSONObject();	
			jsonObject.put("NumericCharacterCount", NumericCharacterCount);
			jsonObject.put("UpperCaseCharacterCount", UpperCaseCharacterCount);
			jsonObject.put("LowerCaseCharacterCount", LowerCaseCharacterCount);
			jsonObject.put("SpecialCharacterCount", SpecialCharacterCount);
			jsonObject.put("PasswordLength", PasswordLength);
			jsonObject.put("MaxPasswordLength", MaxPasswordLength);
			jsonObject.put("PWDExpiryTimeByAdmin", PWDExpiryTimeByAdmin);
			jsonObject.put("PWDExpiryTimeByUser", PWDExpiryTimeByUser);

			jsonArray.put(jsonObject);
		}
		catch(Exception e)
		{
			// The object is put into the array as the last step of the try, so any exception
			// leaves the array empty and the method returns [] instead of throwing.
			EWNGLogger.debug("",e,"");
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session = session;
	}
}
