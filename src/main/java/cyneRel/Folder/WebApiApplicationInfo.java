/*
 * Resolves one named application from the application configuration XML into a JSON object of its
 * settings, logging in to the application's cabinet first when its login option needs it.
 * initializeObject stores the request, session bean, session and configuration XML and collects
 * the optional parameter names. generateInputXml then copies the request's application name,
 * preview flag and credentials, plus the session's user DB id, into fields.
 * generateOutputParameterlist walks the Applications list and picks a login route for the matching
 * entry by its loginOption. A successful connect puts the returned user DB id into the session
 * bean, while a failed connect returns only the server's error text.
 */
package cyneRel.Folder;

import org.json.JSONObject;

import com.garlevel.DISSecurity.DISSecurity;
import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import cyneRel.WebApiComponentBase;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebApiApplicationInfo  extends WebApiComponentBase{
	
	
	/**
	 * These fields are filled by generateInputXml and read by generateOutputParameterlist, so
	 * generateInputXml must run first for appName to hold the requested name; status keeps its
	 * last value between calls on the same object.
	 */
	String appName ="";
	String  userDbId="";
	String  userName="";
	String  userPassword="";
	String status="";
	String strInputXml="";
	String strOutputXml="";
	String searchOption ="";
	String folderID ="";
	String folderName="";
	String sortOrder="";
	String orderBy="";
	String enableAddDocFlag="";
	String timeOut="";
	String strPreviewFlag="";
	int searchType=-1;
	
	
	DMSInputXml inputXml =new DMSInputXml();
	@Override
	public void generateInputXml() throws Exception{
		appName = request.getParameter("applicationName");
		userDbId=(String)session.getAttribute("userDbId");	
		strPreviewFlag = request.getParameter("PreviewFlag");
		folderName =request.getParameter("folderName");
		
		userName = request.getParameter("userName");
		userPassword = request.getParameter("userPassword");
		
	}
	@Override
	public String generateOutputParameterlist() throws Exception{
		DMSXmlResponse appListResponse = new DMSXmlResponse(appConfigurationXml);
		DMSXmlList dmsAppXmlList = appListResponse.createList("Applications","Application");
		JSONObject jsonObject=new JSONObject();
		// reInitialize, hasMoreElements and the skip at the end of the loop body walk the
		// Application elements; skip runs for every element, matched or not, so the loop always
		// advances.
		dmsAppXmlList.reInitialize(true);
		while(dmsAppXmlList.hasMoreElements(true)){

			// The match is exact and case-sensitive; when no entry matches, the method returns
			// "{}", and when several match, later entries overwrite the same JSON keys.
			if(appName.equals(dmsAppXmlList.getVal("Application-Name"))){
					jsonObject.put("loginOption",dmsAppXmlList.getVal("loginOption"));

					// Preview requests only check that the session already holds a user DB id; no
					// cabinet connect is made on this route.
					if("P".equals(strPreviewFlag)){
						
				if(EWUtility.isNullOrBlankStringOrNullConstant(userDbId)){
					status ="UserDbId not found";
				}else{ 
						
					status ="Success";
				}
					}else if(dmsAppXmlList.getVal("loginOption").equalsIgnoreCase("UserId")){
						if(EWUtility.isNullOrBlankStringOrNullConstant(userDbId)){
						status ="UserDbId not found";
						}else{
						status ="Success";
						sessionBean.initializeSessionBean_Ex(dmsAppXmlList.getVal("CabinetName"),userDbId,"127.0.0.1","3333","mssql","UTF-8","en-us");

						}
					}else {
						if(dmsAppXmlList.getVal("loginOption").equalsIgnoreCase("External_Login")) {
						// With External_Login the request's user name and password are used, and
						// either one blank stops the connect while the JSON still reports this
						// status.
						if(EWUtility.isNullOrBlankStringOrNullConstant(userName)||EWUtility.isNullOrBlankStringOrNullConstant(userPassword)){
							status="Enter valid login information";
										
						}else
						{
							status="Success";
						}
					}else if(dmsAppXmlList.getVal("loginOption").equalsIgnoreCase("UserName")){
						// With the UserName option the credentials come from the configuration
						// entry, and the stored password is unpacked in two steps, first
						// EncodeImage.decodeImageData read as ISO-8859-1 text and then
						// DISSecurity.decode.
						userName=dmsAppXmlList.getVal("UserName");
						userPassword = dmsAppXmlList.getVal("UserPassword");
						String decodePassword = new String(EncodeImage.decodeImageData(userPassword), "ISO-8859-1");
						userPassword = DISSecurity.decode(decodePassword);
						status="Success";
					}
					// Any other loginOption leaves status unchanged, so the connect runs only when
					// one of the two branches above has just set Success or an earlier call left
					// it set.
					if(status.equalsIgnoreCase("Success")){
					strInputXml = inputXml.getConnectCabinetXml(dmsAppXmlList.getVal("CabinetName"), userName, userPassword, "", "N", "0", "U", "en-US");
					try {
						// A failed broker call is logged and rethrown, so the caller gets the
						// exception instead of a JSON answer.
						strOutputXml = DMSCallBroker.execute(strInputXml, "127.0.0.1", 3333, "UTF-8", 0,true);
					} catch (Exception e) {
						EWNGLogger.debug("",e,"");
						throw e;
					}
					DMSXmlResponse connectCabinetResponse = new DMSXmlResponse(strOutputXml);
						// Status "0" means the connect succeeded; the new UserDBId replaces the
						// session's value and is what the JSON reports. Any other status returns
						// at once with the Error text, skipping the remaining list entries.
						if(connectCabinetResponse.getVal("Status").equalsIgnoreCase("0")){
						userDbId=connectCabinetResponse.getVal("UserDBId");
						sessionBean.initializeSessionBean_Ex(dmsAppXmlList.getVal("CabinetName"),userDbId,"127.0.0.1","3333","mssql","UTF-8","en-us");
						}else {
							JSONObject faultJsonObject = new JSONObject();
							faultJsonObject.put("Status", connectCabinetResponse.getVal("Error"));
							return faultJsonObject.toString();
						}
					}
				}
				searchOption = dmsAppXmlList.getVal("SearchOption");
				sortOrder= dmsAppXmlList.getVal("SortOrder");
				orderBy =dmsAppXmlList.getVal("OrderBy");
				enableAddDocFlag = dmsAppXmlList.getVal("enableAddDocument");
				timeOut =dmsAppXmlList.getVal("TimeOut");
				jsonObject.put("Status", status);
				jsonObject.put("userDbId", userDbId);
				jsonObject.put("CabName", dmsAppXmlList.getVal("CabinetName"));
				jsonObject.put("searchOption", searchOption);
				jsonObject.put("SortOrder", sortOrder);
				jsonObject.put("OrderBy", orderBy);
				jsonObject.put("enableAddDocument", enableAddDocFlag);
				jsonObject.put("sTimedOut", timeOut);
				
			}
			dmsAppXmlList.skip(true);

		}

		return jsonObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session, String appConfigurationXml) throws Exception
	{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		this.appConfigurationXml=appConfigurationXml;
		String optionalParam =this. request.getParameter("OptionalParameters");

		//Maintain list of optional parameters
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer optionalParamToken = new StringTokenizer(optionalParam,",");
			while(optionalParamToken.hasMoreElements()) {
				requiredParameters.add((String)optionalParamToken.nextElement());
			}
		}
	}
}
