/*
 * Authenticates a user from a JSON POST body and writes the outcome back as a JSON array. doPost
 * first resolves the credentials, the cabinet and an optional user DB id (plain, encoded,
 * encrypted or token-exchanged) according to the login method. It then connects to the cabinet
 * through the session bean or a direct broker call, and maps the returned status or thrown error
 * to a flag and message for the client. The HTTP session holds state across requests: the first
 * step stores the user name, password, cabinet and page, a second-factor or resend request reuses
 * them, and an RSA private key under "privateSequence" must already be in the session before a
 * plain password can be decrypted. decryptPasswordRSA, getJtsString and isBase64 serve doPost's
 * decoding and cabinet lookup.
 */
package Component.Login;

import Component.Configuration.GetConfigurationList;
import Component.omniProcessWizard.configDetailsOPWizard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.DISSecurity.BlowFish;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.security.Base256EncodeDecodeUtil;
import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.rmsapi.cabinet.RMCabinet;
import com.garlevel.rms.rmsapi.rights.RMFunctionalRights;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.token.security.SecureToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.Base64;
import util.RSAUtil;

/**
 * Servlet implementation class LoginServlet
 */
public class LoginServlet extends HttpServlet {
	/**
	 * Overrides the inherited handler with an empty body, so a GET gets an empty response instead
	 * of the servlet container's default method-not-allowed error.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}

	/**
	 * Runs the whole login in three phases: parsing the input into locals and session attributes,
	 * connecting and interpreting the status inside one large try, and building the response from
	 * whatever those phases left behind. Early returns write their own JSON or a 403 status and
	 * skip the final response block.
	 */
	@SuppressWarnings("deprecation")
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException{
		String landingPageConfigurationList = null;
		String landingPageConfigurationFolderData=null;
		String strlocale=null;
		String strCurrentLocale=null;
		String userName = "";
		String password = "";
		String cValue="";
		String cabinetName = "";
		String showlogout = "";
		String CallerIdentity = "";
		String strCompanyName = "";
		String strIsForcefully="";
		String loginafterpassexpirewarn = "";
		String errMessage = "";
		String strIPAddress = "";
		String webpage="";
		EWSessionBean sessionBean = null;
		HttpSession session = request.getSession(true);
		String line = null;
		String inputJsonString = null;
		StringBuffer inputJsonStringBuffer = null;
		String loginMethod = "";
		String strJtsList ="";
		String logOutUrl = "";
		String userThemeColor = "";
		String userRepositoryConfig = "";
		// Stays "-1" unless user preferences are read on a successful non-admin login.
		String userFavouriteSearchIndex = "-1";
		String omnidocsUID = "";
		String extOD_UID = "";
		String userDbId ="";
		// These flags are kept as the strings "true" and "false" and compared as strings when the
		// returned user DB id is chosen.
		String webApIOutsideFlag = "false";
		String isuserDbIdEncryptedSSO = "false";
		String isuserDbIdEncryptedwebApi = "false";
		String CriterionCategory="";
		String orignalcabinetName = "";
		String CabinetNameParts[] = null;
		// Holds the encryptedUserDbId ini value once the login succeeds; it is echoed back as
		// isUserDbInEncrypted.
		String encryptedUserDbIdBase = "N";

		// A JSONRequest request attribute, when set and non-empty, takes precedence over the
		// request body.
		inputJsonString = (String) request.getAttribute("JSONRequest");

		if (inputJsonString == null || "".equals(inputJsonString))
		{
			inputJsonStringBuffer = new StringBuffer();

			try
			{
				BufferedReader reader = request.getReader();

				// Lines are joined without separators, so line breaks in the body are dropped
				// before parsing.
				while ((line = reader.readLine()) != null)
					inputJsonStringBuffer.append(line);

				inputJsonString = inputJsonStringBuffer.toString();

			}
			catch (Exception e)
			{
				// On a read failure the text stays empty, so the JSONObject constructor below
				// throws and parsing ends in the JSONException handler.
				EWNGLogger.debug("",e,"");
			}
		}

		// A new session bean is created for every request and stored in the session further down,
		// replacing any earlier one.
		sessionBean = new EWSessionBean();
		// An empty string marks a first-step login; any non-empty value marks a second-factor
		// step, and the connect call later picks its overload on that test.
		String twoFactorAuthFieldListXML="";
		boolean isResendOTP = false;
			try{
			JSONObject inputJson = new JSONObject(inputJsonString);

			// A resend request is marked non-empty here so the stored first-step values are not
			// overwritten, then cleared again before the connect call.
			if(inputJson.has("resendOTP")){
				isResendOTP = true;
				twoFactorAuthFieldListXML = "dummy";
			}

			if(inputJson.has("twoFactorValidationList"))
			{
				JSONArray fieldList = new JSONArray();
				StringBuffer buf = new StringBuffer();
				DMSInputXml dmsInputXml = new DMSInputXml();
				fieldList = inputJson.getJSONArray("twoFactorValidationList");
				// The user name comes from the session, where the first step stored it, not from
				// this request.
				String stUserName =(String) session.getAttribute("storedUserName");
				for(int i=0;i<fieldList.length();i++)
				{
					JSONObject field = fieldList.getJSONObject(i);
					// One field XML fragment per validation entry is appended in array order,
					// using its message and token value.
					buf.append(dmsInputXml.getTwoFactorAuthenticationFieldXml(stUserName, field.getString("message"),field.getString("tokenValue")));
				}
				twoFactorAuthFieldListXML += buf.toString();
			}

			// getString throws JSONException on a missing key, which jumps to the handler at the
			// end of this try and leaves every later field at its default.
			userName = inputJson.getString("userName");

			// The captcha value is required in the body only when the failure-count setting is
			// something other than "-1".
			String DisplayCaptchaOnFailureAttemptCount = EWSuperSessionBean.getIniValue("DisplayCaptchaOnFailureAttemptCount",
					"-1");
			if (!DisplayCaptchaOnFailureAttemptCount.equals("-1")) {
				cValue=inputJson.getString("captchaValue");
			}
			cabinetName = EWUtility.escapeHtml(inputJson.getString("cabinetName"));
			// loginMethod is optional; when absent it stays empty, which the rest of the method
			// treats as a plain form login.
			try{
			loginMethod = inputJson.getString("loginMethod");
			}catch(Exception e)
			{}
			if("SSO".equalsIgnoreCase(loginMethod)){
				logOutUrl = EWUtility.escapeHtml(inputJson.getString("logOutUrl"));
				session.setAttribute("logOutUrl", logOutUrl);
				session.setAttribute("loginMethod", "SSO");
			}
 			if(cabinetName != null && cabinetName.indexOf("~") != -1 ){
				CabinetNameParts = cabinetName.split("~");
				orignalcabinetName = CabinetNameParts[2];
			}else{
				orignalcabinetName = cabinetName;
			}	
	
			// The user DB id arrives in one of three forms: Mode "E" carries an encoded token,
			// isuserDbIdEncrypted "true" carries encrypted text, and anything else carries the id
			// as is.
			if(inputJson.has("Mode")){
				if("E".equalsIgnoreCase(inputJson.getString("Mode"))){
					Base256EncodeDecodeUtil objBase256EncodeDecodeUtil = new Base256EncodeDecodeUtil();
					userDbId = inputJson.getString("userDbId");
					// Spaces are turned back into '+', since a '+' in a form or URL value decodes
					// to a space and the encoded token needs the original character.
					userDbId = userDbId.replaceAll(" ", "+");
					userDbId = Base256EncodeDecodeUtil.retrieveSecureObject(userDbId);
					isuserDbIdEncryptedSSO = "true";
					session.setAttribute("EncrypetedUserDbIdLogin","Y");
				}else {
					userDbId = inputJson.getString("userDbId");
				}
			}else if(inputJson.has("isuserDbIdEncrypted")){
				if("true".equalsIgnoreCase(inputJson.getString("isuserDbIdEncrypted"))){
					userDbId = DataEncryption.decrypt(inputJson.getString("userDbId"));
					isuserDbIdEncryptedwebApi = "true";
					session.setAttribute("EncrypetedUserDbIdWebApi","Y");
				}
				else {
					userDbId = inputJson.getString("userDbId");
				}
			}
			else{
				userDbId = inputJson.getString("userDbId");
			}
			
	
			// With the default setting "A", any id longer than 10 characters is treated as a token
			// and exchanged through a manage-token call. A non-zero status ends the request with
			// 403 and no body; otherwise the returned TokenValue becomes the id under both session
			// keys.
			String isEncryptForCustom = EWSuperSessionBean.getIniValue(cabinetName, "isEncryptForCustom", "A");
			if(isEncryptForCustom.equals("A") && userDbId != null && !userDbId.equals("") && userDbId.length()>10){
			 NGOEjbApi ngoEjbApi = new NGOEjbApi();
			 DMSInputXml dmsInputXml = new DMSInputXml();
			 String inputXml = dmsInputXml.getManageTokenXml(cabinetName,userDbId,"D");
			 String outputxml = "";
			 outputxml = ngoEjbApi.ngoExecuteCall(inputXml);
			 DMSXmlResponse xmlResponse = new DMSXmlResponse(outputxml);
			  if (!"0".equals(xmlResponse.getVal("Status"))) {
				  response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			  }else{
				userDbId = xmlResponse.getVal("TokenValue");
				session.setAttribute("userDbId", userDbId);
				session.setAttribute("UserDbId", userDbId);
 			  }
			}else if(isEncryptForCustom.equals("Y") && userDbId != null && !userDbId.equals("") && userDbId.length()>10){
				try{
					SecureToken secureToken = new SecureToken("","");
					secureToken = secureToken.retrieveUniqueToken(inputJson.getString("userDbId"));
					long currentTimeInMilisec = System.currentTimeMillis();
					long difference = currentTimeInMilisec - Long.parseLong(secureToken.getTimeInMilisec());
					long allowedConfiguredDifference = Long.parseLong(EWSuperSessionBean.getIniValue(secureToken.getCabinetName(),"allowedTimeDifference","10000"));
					if(difference > allowedConfiguredDifference ){
						session.setAttribute("cabinetName",orignalcabinetName);
						session.setAttribute("userDbId","");
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
						return;
					}else{
						session.setAttribute("cabinetName",orignalcabinetName);
						userDbId = secureToken.getUserDbId();
						session.setAttribute("userDbId", userDbId);
						session.setAttribute("UserDbId", userDbId);
					}
				}catch(Exception e){
					EWNGLogger.debug("",e,cabinetName);
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			}

			// This key is required; when it is empty, the optional external UID below replaces it.
			omnidocsUID = inputJson.getString("omnidocsUID");
			session.setAttribute("loginMethod",loginMethod);
			if(inputJson.has("externalLogin")){
				webApIOutsideFlag = inputJson.getString("externalLogin");
			}else{
				webApIOutsideFlag = "false";
			}
			// SSO logins use a fixed placeholder password; plain, cloud and mobile logins read it
			// from the body; any other method leaves it empty.
			if("SSO".equalsIgnoreCase(loginMethod))
			{
				password = "<SSO_AUTH_PASSWORD>";
			}else if("".equalsIgnoreCase(loginMethod) || "cloud".equalsIgnoreCase(loginMethod) || "mobile".equalsIgnoreCase(loginMethod))
			{
				password = inputJson.getString("password");
			}
			try{
				extOD_UID = inputJson.getString("externalOD_UID");
			}catch(Exception e){
				EWNGLogger.debug("",e,cabinetName);
			}
			try{
				if("".equals(omnidocsUID) || omnidocsUID.equals(null))
				{
					omnidocsUID = extOD_UID;
				}
			}catch(Exception e){
				omnidocsUID = "";
			}
	
			// For external callers the password is decrypted, and for the docView page it is
			// Base64-decoded first.
			if(webApIOutsideFlag.equals("true")){
				if("docView".equalsIgnoreCase(inputJson.getString("webpage"))){
					password = Base64.decode(password);
				} 
				password = DataEncryption.decrypt(password);
			}
			// For any method other than plain or mobile, the cabinet name is replaced by the
			// lookup string from getJtsString, shaped "<jts value>~<database type>~<cabinet>",
			// which the split below relies on.
			if(!"".equalsIgnoreCase(loginMethod) && !"mobile".equalsIgnoreCase(loginMethod))
			{
				cabinetName = getJtsString(cabinetName);
			}
			strIsForcefully = inputJson.getString("IsForceFully");
			loginafterpassexpirewarn = inputJson.getString("loginafterpassexpirewarn");
			webpage=inputJson.getString("webpage");
			

			}
			catch (JSONException e) {
				// A JSON error here does not stop the login; the flow continues with whatever
				// fields were parsed before it.
				e.printStackTrace();
			}

		HashMap<String, String> hash_map = new HashMap<String, String>();
		// The locale helper returns the locale values used later for the connect call and the bean
		// initialisation.
		hash_map = EWUtility.setLocaleToSession(request,session);
		strlocale = hash_map.get("strlocale");
		strCurrentLocale = hash_map.get("strCurrentLocale");
		session.setAttribute("LoggedInLanguage", hash_map.get("userLocale"));

		// The tilde form supplies the database type at index 1 and the cabinet at index 2. A bare
		// name such as "CAB" splits into one element, so index 1 throws, the error is logged, and
		// the bean keeps neither value.
		if (cabinetName != null) {
			try {
				String arrCabinetNameParts[] = cabinetName.split("~");
				sessionBean.setDataBaseType(arrCabinetNameParts[1]);
				sessionBean.setCabinetName(arrCabinetNameParts[2]);
			} catch (Exception e) {
				EWNGLogger.debug("", e, cabinetName);
			}
		}

		// On a first step for methods other than plain or mobile, the working cabinet name is
		// narrowed back to the bare name the bean now holds.
		if(!"".equalsIgnoreCase(loginMethod) && !"mobile".equalsIgnoreCase(loginMethod) && "".equalsIgnoreCase(twoFactorAuthFieldListXML))
		{
			try {
				cabinetName = sessionBean.getCabinetName();
			} catch (EWException e) {
				EWNGLogger.debug("", e, cabinetName);
			}
		}
		
		// A second-factor step takes the UID from the session rather than from this request.
		if(!"".equalsIgnoreCase(twoFactorAuthFieldListXML))
		{
			omnidocsUID = (String)session.getAttribute("omnidocsUID");
		}


		// These defaults describe the connection the bean starts with; the protocol is replaced
		// with the request's own one after a successful login.
		sessionBean.setProtocol("http");
		sessionBean.setPrefSiteId(1);
		sessionBean.setJtsIpAddress("127.0.0.1");
		sessionBean.setJtsPort("3333");
		sessionBean.setomnidocsUID(omnidocsUID);
		String strTokenName = "EWS" + omnidocsUID;
		String strTokenValue = omnidocsUID;
		// When the value contains '-', its first character is removed, e.g. "-42" is stored as
		// "42".
		int index = strTokenValue.indexOf('-');
		if (index != -1)
			strTokenValue = strTokenValue.substring(1);
		session.setAttribute("PWDToken", strTokenName);
		session.setAttribute(strTokenName, strTokenValue);
		session.setAttribute("sessionBean", sessionBean);
		session.setAttribute("loginStatus", "true");

		// A second random-named token pair is stored, its name read back through the TokenName
		// attribute.
		String strTokenName1 = "ABC" + sessionBean.MakeUniqueNumber();
		String strTokenValue1 = sessionBean.MakeUniqueNumber();
		session.setAttribute("TokenName", strTokenName1);
		session.setAttribute(strTokenName1, strTokenValue1);
		session.setAttribute("LoggedIn", "Yes");
		// Carries the processing code returned to the client, e.g. "17" for a password-expiry
		// warning, "2" for an existing login and "11" for a first-time login.
		String strFlagForProcessing = "0";
		
		String passwordExpiryDaysLeft = null;
		String loginUserRights = "";
		DMSXmlResponse xrep = null;
		
		String leftLoginAttempts = "";
		String userPasswordExpire = "";
		
		String lastLoginTime = "", lastLoginTimeWithoutFormat = "", lastLoginFailureTime = "";
		String failureAttemptCount = "";
		String strPrivilege = "";
		String permissionToCreateFolders = "";
		String retstatus = "";
		String strUserDbId = "";
		// Default theme, replaced by the server's Themecolor or the user's preferred theme on
		// success.
		String theme = "1281dd";
		String buildVersion = "";
		
		boolean isEncryptPassword = false;
		String themeSetByAdmin = "";

		JSONObject rmsSessionJson = new JSONObject();

		try {
			String prot = request.getRequestURL().toString();
			prot = prot.substring(0, prot.indexOf(':'));
			String jtsip = request.getRequestURL().toString();
			jtsip = jtsip.substring(jtsip.indexOf(':') + 3);
			if (jtsip.indexOf(':') != -1) {
				jtsip = jtsip.substring(0, jtsip.indexOf(':'));
			} else {
				jtsip = jtsip.substring(0, jtsip.indexOf('/'));
			}

			if ((CallerIdentity.equalsIgnoreCase("ExistingSession")) && (showlogout == null || showlogout.equalsIgnoreCase("") || !showlogout.equalsIgnoreCase("yes"))) {
				showlogout = "no";
			}

			// The fixed service string splits at its first and last commas into the reseller name,
			// the provisioning "11011" and an empty company name. Since "11011".substring(2, 3) is
			// "0", the customized path becomes "/" plus the reseller name alone.
			String strService = "estyle,11011,";
			int intLastIndex = strService.lastIndexOf(",");
			int intFirstIndex = strService.indexOf(",");
			String strResellerName = strService.substring(0, intFirstIndex);
			String strProvisioningString = "";
			if (intLastIndex != intFirstIndex) {
				strProvisioningString = strService.substring(intFirstIndex + 1, intLastIndex);
				strCompanyName = strService.substring(intLastIndex + 1, strService.length());
			} else {
				strProvisioningString = strService.substring(intFirstIndex + 1, strService.length());
			}

			if("".equalsIgnoreCase(loginMethod) || "cloud".equalsIgnoreCase(loginMethod) || "mobile".equalsIgnoreCase(loginMethod)) 
			{
				sessionBean.setProvisioningString(strProvisioningString);
			}

			if (strProvisioningString.substring(2, 3).equalsIgnoreCase("0")) {
				sessionBean.setCustomizedPath("/" + strResellerName);
			} else {
				sessionBean.setCustomizedPath("/" + strResellerName + "/company/" + strCompanyName.replace(' ', '_'));
			}


			// EncryptPassword defaults to "1", meaning plain form passwords arrive encrypted.
			String encryptPassword = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "EncryptPassword",
					"1");
			if(encryptPassword.equals("1")){
				isEncryptPassword = true;
			}

			if(strIsForcefully == null){
				strIsForcefully ="";
			}
			
			// Grouped as (not external and encrypted and plain) or cloud or mobile: in these cases
			// the password is decrypted here.
			if(("false".equals(webApIOutsideFlag) && isEncryptPassword && "".equalsIgnoreCase(loginMethod)) || "cloud".equalsIgnoreCase(loginMethod) || "mobile".equalsIgnoreCase(loginMethod)){
				//decrypt the password if required here
				if("false".equals(webApIOutsideFlag) && isEncryptPassword && "".equalsIgnoreCase(loginMethod) && isBase64(password)){
					password = Base64.decode(password);
				}
				BlowFish bf = new BlowFish();
				// With an external UID, Blowfish decryption keyed by that UID is used. Otherwise
				// the captcha is checked and the RSA key stored in the session decrypts the
				// password.
				if(!"".equals(extOD_UID)){
					password = bf.decrypt(password,extOD_UID);
				}else{
					String DisplayCaptchaOnFailureAttemptCount = EWSuperSessionBean.getIniValue("DisplayCaptchaOnFailureAttemptCount",
							"-1");
					// A captcha mismatch returns a JSON array with Invalid_captcha and a "403"
					// status field inside the body; the HTTP status itself is left unchanged.
					if (!DisplayCaptchaOnFailureAttemptCount.equals("-1") && !session.getAttribute("captchaValue").equals(cValue)) {
						JSONObject jsonObject = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						jsonObject.put("ErrorMessage","Invalid_captcha");
						jsonObject.put("Status","403");
						jsonArray.put(jsonObject);
						response.getWriter().write(jsonArray.toString());
						return;
					}
					
					// Without the private key in the session the password cannot be decrypted, so
					// the client is asked to refresh.
					if(session.getAttribute("privateSequence") == null || session.getAttribute("privateSequence").equals("")){
						JSONObject jsonObject = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						jsonObject.put("ErrorMessage","session is idle for too long, please refresh");
						jsonArray.put(jsonObject);
						response.getWriter().write(jsonArray.toString());
						return;
					}
					password = decryptPasswordRSA(password, (PrivateKey) session.getAttribute("privateSequence"));
				}
			}

			if(!cabinetName.contains("$,~") && ( "".equalsIgnoreCase(loginMethod) || "mobile".equalsIgnoreCase(loginMethod)) || "cloud".equalsIgnoreCase(loginMethod)){
				cabinetName = "127.0.0.1$3333$0$None$,~mssql~"+cabinetName;
			}
			
			// A UserDbId login skips the whole connect step, since the id resolved earlier already
			// identifies the user.
			if(!"UserDbId".equalsIgnoreCase(loginMethod)){
			strIPAddress = EWUtility.getClientIpAddr(request);
			// Only the first step stores the credentials; the reads right after always take the
			// stored values, so a second-factor step signs in with the first step's user,
			// password, cabinet and page.
			if("".equalsIgnoreCase(twoFactorAuthFieldListXML))
			{
				session.setAttribute("storedUserName", userName);
				session.setAttribute("storedUserPassword", password);
				session.setAttribute("storedCabinetName", cabinetName);
				session.setAttribute("storedwebpage", webpage);
			}
			userName = (String)session.getAttribute("storedUserName");
			password=(String)session.getAttribute("storedUserPassword");
			cabinetName=(String)session.getAttribute("storedCabinetName");
			webpage=(String)session.getAttribute("storedwebpage");
			// A resend clears the field list, so the connect call below runs as on a first step,
			// without field XML.
			if(isResendOTP)
			{
				twoFactorAuthFieldListXML = "";
			}
			// For methods other than plain, cloud and mobile, only SSO connects here, through a
			// direct broker call to the host taken from the request URL on port 3333.
			if(!"".equalsIgnoreCase(loginMethod) && !"cloud".equalsIgnoreCase(loginMethod) && !"mobile".equalsIgnoreCase(loginMethod)){
				if("SSO".equalsIgnoreCase(loginMethod))
				{
					DMSInputXml ewinputxml=new DMSInputXml();
					String inXml=ewinputxml.getConnectCabinetXml(cabinetName,userName,password,"","N","0","U",strlocale,"", "", "No");
					xrep = new DMSXmlResponse(DMSCallBroker.execute(inXml, jtsip,3333, "UTF-8",0,true));
				}
			} else {
				if("".equalsIgnoreCase(twoFactorAuthFieldListXML))
				{
					 xrep = sessionBean.connectCabinet(userName, password, cabinetName,strIsForcefully,"UTF-8",strCurrentLocale,strIPAddress,"Omnidocs Client","omnidocs " +webpage);
				}
				else if(!"".equalsIgnoreCase(twoFactorAuthFieldListXML))
				{
					xrep = sessionBean.connectCabinet(userName, password, cabinetName,strIsForcefully,"UTF-8",strCurrentLocale,strIPAddress,"Omnidocs Client",twoFactorAuthFieldListXML,"omnidocs " +webpage);
				}
				
			}

			retstatus = xrep.getVal("Status");

			// A non-empty expiry value sets flag 17. Unless the client has already confirmed the
			// warning, the status becomes -50999 and the thrown EWException is mapped to
			// PasswordExpiryDaysLeft_WARN in the handler below.
			if (xrep.getVal("PasswordExpiryDaysLeft") != null && !xrep.getVal("PasswordExpiryDaysLeft").equalsIgnoreCase("")) {
				strFlagForProcessing = "17";
				passwordExpiryDaysLeft = xrep.getVal("PasswordExpiryDaysLeft");
				if (!loginafterpassexpirewarn.equalsIgnoreCase("true")) {
					retstatus = "-50999";
					throw new EWException("PasswordExpiryDaysLeft_WARN", -50999);
				}
			}
			
			// -50285 replies with the status object, a webpage object and one object per
			// validation message. The stored credentials stay in the session so the next request
			// can send the second factor.
			if(retstatus.equals("-50285"))
			{
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				jsonObject.put("Message","Second Factor Authentication Required");
				jsonObject.put("Status","-50285");
				jsonArray.put(jsonObject);
				jsonObject = new JSONObject();
				jsonObject.put("webpage", webpage);
				jsonArray.put(jsonObject);
				DMSXmlList itrValidationList = xrep.createList("ValidationRequestList","ValidationRequest");
				itrValidationList.reInitialize(true);
				while(itrValidationList.hasMoreElements(true))
				{
					jsonObject = new JSONObject();
					jsonObject.put("message", itrValidationList.getVal("Message"));
					jsonArray.put(jsonObject);
					itrValidationList.skip(true);
				}
				response.getWriter().write(jsonArray.toString());
				return;
			}
			
			// -50286 replies without a webpage entry and removes the stored credentials and UID,
			// so the next request starts a new login.
			if(retstatus.equalsIgnoreCase("-50286"))
			{
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				jsonObject.put("Message","Token Generation Failed");
				jsonObject.put("Status","-50286");
				jsonArray.put(jsonObject);
				DMSXmlList itrValidationList = xrep.createList("ValidationRequestList","ValidationRequest");
				itrValidationList.reInitialize(true);
				while(itrValidationList.hasMoreElements(true))
				{
					jsonObject = new JSONObject();
					jsonObject.put("message", itrValidationList.getVal("Message"));
					jsonArray.put(jsonObject);
					itrValidationList.skip(true);
				}
				
				session.removeAttribute("storedUserName");
				session.removeAttribute("storedUserPassword");
				session.removeAttribute("storedCabinetName");
				session.removeAttribute("storedwebpage");
				session.removeAttribute("omnidocsUID");
				response.getWriter().write(jsonArray.toString());
				return;
			}
			
			// -50287 keeps the stored credentials so the user can enter the OTP again.
			if(retstatus.equalsIgnoreCase("-50287"))
			{
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				jsonObject.put("Message","Validation Failed.Re-enter OTP");
				jsonObject.put("Status","-50287");
				jsonArray.put(jsonObject);
				jsonObject = new JSONObject();
				jsonObject.put("webpage", webpage);
				jsonArray.put(jsonObject);
				DMSXmlList itrValidationList = xrep.createList("ValidationRequestList","ValidationRequest");
				itrValidationList.reInitialize(true);
				while(itrValidationList.hasMoreElements(true))
				{
					jsonObject = new JSONObject();
					jsonObject.put("message", itrValidationList.getVal("Message"));
					jsonArray.put(jsonObject);
					itrValidationList.skip(true);
				}
				response.getWriter().write(jsonArray.toString());
				return;
			}
			
			// -50288 removes the stored credentials and UID, like -50286.
			if(retstatus.equalsIgnoreCase("-50288"))
			{
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				jsonObject.put("Message","Final OTP Failed.");
				jsonObject.put("Status","-50288");
				jsonArray.put(jsonObject);
				jsonObject = new JSONObject();
				jsonObject.put("webpage", webpage);
				jsonArray.put(jsonObject);
				DMSXmlList itrValidationList = xrep.createList("ValidationRequestList","ValidationRequest");
				itrValidationList.reInitialize(true);
				while(itrValidationList.hasMoreElements(true))
				{
					jsonObject = new JSONObject();
					jsonObject.put("message", itrValidationList.getVal("Message"));
					jsonArray.put(jsonObject);
					itrValidationList.skip(true);
				}
				session.removeAttribute("storedUserName");
				session.removeAttribute("storedUserPassword");
				session.removeAttribute("storedCabinetName");
				session.removeAttribute("storedwebpage");
				session.removeAttribute("omnidocsUID");
				response.getWriter().write(jsonArray.toString());
				return;
			}
			
			try {
				theme = xrep.getVal("Themecolor");
				themeSetByAdmin = theme;
			} catch (Exception e) {
				theme = "3399CC";
			}
			
			try{
				buildVersion=xrep.getVal("BuildVersion");
			}catch(Exception e){
				buildVersion = "";
			}

			// Data security "Y" switches the bean into its PCI DSS mode.
			String dataSecurity=xrep.getVal("EnableDataSecurity");
			if ("Y".equalsIgnoreCase(dataSecurity)) {
				sessionBean.setPciDss(true);
			}
			}
			
			// A UserDbId login enters this branch whatever the status, since it made no connect
			// call.
			if (retstatus.equals("0") || "UserDbId".equalsIgnoreCase(loginMethod)) 
			{

				// The RSA key is removed after a successful login, so a later plain-password
				// decryption needs a new key in the session.
				session.removeAttribute("privateSequence");
				if(!"".equalsIgnoreCase(loginMethod) && !"cloud".equalsIgnoreCase(loginMethod) && !"mobile".equalsIgnoreCase(loginMethod)){
					if("SSO".equalsIgnoreCase(loginMethod)){
						// strJtsList holds no tokens here, so strDbType keeps the bean's database
						// type.
						StringTokenizer strConTokens = new StringTokenizer(strJtsList,"~");
						String strDbType = sessionBean.getDataBaseType();
						while ( strConTokens.hasMoreElements()) {
							strDbType = (String)strConTokens.nextElement();
						}
						sessionBean.initializeSessionBean_Ex(cabinetName,xrep.getVal("UserDBId"),jtsip,"3333",strDbType,"UTF-8","en-US");
						sessionBean.setLoginMode(0);
						String sProvisioningStr = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ProvisioningString", "100010000");
						sessionBean.setProvisioningString(sProvisioningStr);
						strPrivilege = sessionBean.getLoginUserPrivileges();
					}
					else if("UserDbId".equalsIgnoreCase(loginMethod)){
						sessionBean.initializeSessionBean_Ex(sessionBean.getCabinetName(),userDbId,sessionBean.getJtsIpAddress(),sessionBean.getJtsPort(),sessionBean.getDataBaseType(),"UTF-8","en-US");
						sessionBean.setLoginMode(0);
						String sProvisioningStr = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ProvisioningString", "100010000");
						sessionBean.setProvisioningString(sProvisioningStr);
						strPrivilege = sessionBean.getLoginUserPrivileges();
						theme = sessionBean.getPreferredColorTheme();

					}
				}
				else{
					// Plain, cloud and mobile logins reinitialise the bean from the values the
					// connect call set on it, and take privileges from the response.
					strFlagForProcessing = "0";
					session.setAttribute("filter.NewSessionFilter", "new session");
					sessionBean.initializeSessionBean_Ex(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sessionBean.getJtsIpAddress(),sessionBean.getJtsPort(),sessionBean.getDataBaseType(),"UTF-8",strCurrentLocale);
					strPrivilege = xrep.getVal("Privileges");
				}

				// The admin page keeps the server theme and ignores the user's stored preferences.
				if(!"admin".equalsIgnoreCase(webpage)) {
					if(!"".equals(sessionBean.getPreferredColorTheme()))
					{
						theme = sessionBean.getPreferredColorTheme();
					}
					userRepositoryConfig = sessionBean.getPreferredRepositoryConfig();
					userFavouriteSearchIndex = sessionBean.getPreferredSearchConfigurationIndex();
				}
				session.setAttribute("ThemeColor", theme);
				session.setAttribute("PreferredRepositoryConfig", userRepositoryConfig);
				session.setAttribute("PreferedSearchConfigurationIndex", userFavouriteSearchIndex);
				// The web page also loads the landing-page configuration and its folder. The
				// configuration text loses its first and last characters before parsing, so text
				// such as "[{...}]" parses as the single object inside.
				if (webpage.equalsIgnoreCase("web")) {
					JSONObject inputJson1 = new JSONObject("{type:LandingPage}");
					landingPageConfigurationList = (new GetConfigurationList()).processParameters(inputJson1, sessionBean,
							request.getSession());
					JSONObject inputJsonList = new JSONObject(landingPageConfigurationList.substring(1,
							landingPageConfigurationList.length() - 1));
					String value = inputJsonList.getString("FolderId");
					// The folder id is copied to FolderIndex, the key that processFolderList
					// reads.
					inputJsonList.put("FolderIndex", value);
					landingPageConfigurationFolderData = (new configDetailsOPWizard()).processFolderList(inputJsonList,
							sessionBean);
					JSONObject inputJsonList1 = new JSONObject(landingPageConfigurationFolderData);
					String value1 = inputJsonList1.getJSONObject("selectedOptionPath").getString(
							"folderId");

					// An empty selected folder id falls back to "0".
					if ("".equals(value1)) {
						value1 = "0";
					}

					DMSInputXml dmsInputXml = new DMSInputXml();
					String inputXml=dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sessionBean.getCurrentDateTime(),value1,"Y");
					String returnXml = "";
					returnXml = sessionBean.execute(inputXml);
					DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
					DMSXmlList dmsXmlList = xmlResponse.createList("Fields", "Field");
					dmsXmlList.reInitialize(true);
					// The folder's fields are scanned for CriterionCategory; if several match, the
					// last one wins.
					while (dmsXmlList.hasMoreElements(true)) {
						if ("CriterionCategory".equalsIgnoreCase(dmsXmlList.getVal("IndexName"))) {
							CriterionCategory = dmsXmlList.getVal("IndexValue");
						}
						dmsXmlList.skip(true);
					}
				}
			}
			// Login statistics exist only in a connect response, so a UserDbId login skips them.
			if(!"UserDbId".equalsIgnoreCase(loginMethod)){
				if (xrep.getVal("PasswordExpiryDaysLeft") != null && !xrep.getVal("PasswordExpiryDaysLeft").equalsIgnoreCase("")) {
					strFlagForProcessing = "17";
					passwordExpiryDaysLeft = xrep.getVal("PasswordExpiryDaysLeft");
				}
				lastLoginTime = xrep.getVal("LastLoginTime");
				lastLoginTimeWithoutFormat = xrep.getVal("LastLoginTime");
				lastLoginFailureTime = xrep.getVal("LastLoginFailureTime");
				failureAttemptCount = xrep.getVal("FailureAttemptCount");

				if(lastLoginTime!=""&&!"".equalsIgnoreCase(lastLoginTime)) {
					session.setAttribute("LastLoginTime", lastLoginTime);
				} else{
					session.setAttribute("LastLoginTime", "NA");
				}

				session.setAttribute("LastLoginFailureTime", lastLoginFailureTime);
				session.setAttribute("FailureAttemptCount", failureAttemptCount);

				loginUserRights = xrep.getVal("LoginUserRights");
				// A '1' at position 1, 2 or 3 of the rights string grants folder creation, e.g.
				// "0100" gives "Y".
				if (loginUserRights != null && !"".equals(loginUserRights)) {
					if (loginUserRights.charAt(1) == '1' || loginUserRights.charAt(2) == '1' || loginUserRights.charAt(3) == '1') {
						sessionBean.setPermissionToCreateFolders("Y");
						permissionToCreateFolders = "Y";
					}
				}
			}
			// Failed plain logins are mapped by status, e.g. -50127 gives flag 4 with the server's
			// remaining attempts, 303 gives flag 3, and any other status gives flag 15 with the
			// server's Error text.
			if("".equalsIgnoreCase(loginMethod) && !retstatus.equals("0"))
			{
				if (xrep.getVal("Status").equals("-50127")) {
					strFlagForProcessing = "4";
					errMessage = "Invalid_Login_Information";
					leftLoginAttempts = xrep.getVal("LeftLoginAttempts");
				} else if (xrep.getVal("Status").equals("303")) {
					strFlagForProcessing = "3";
					leftLoginAttempts = "5";
					errMessage = "Invalid_Login_Information";
				} else if (xrep.getVal("Status").equals("-50234")) {
					strFlagForProcessing = "4";
					leftLoginAttempts = "5";
					errMessage = "Invalid_Login_Information";
				} else {
					errMessage = xrep.getVal("Error");
					strFlagForProcessing = "15";
					leftLoginAttempts = "5";
				}
			} else{
				if("".equalsIgnoreCase(loginMethod) || "cloud".equalsIgnoreCase(loginMethod) || "mobile".equalsIgnoreCase(loginMethod))
				{
					userPasswordExpire = xrep.getVal("UserPasswordExpire");
				} else {
					userPasswordExpire = "N";
				}

				// The id returned to the client depends on how it arrived and on the
				// encryptedUserDbId setting: as is, Base256-encoded, or encrypted.
				encryptedUserDbIdBase = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"encryptedUserDbId","N");
				if ("N".equalsIgnoreCase(encryptedUserDbIdBase) && "false".equalsIgnoreCase(isuserDbIdEncryptedSSO) && "false".equalsIgnoreCase(isuserDbIdEncryptedwebApi)) {
					strUserDbId = sessionBean.getUserDbId();
				}else if("true".equalsIgnoreCase(isuserDbIdEncryptedSSO) || "Y".equalsIgnoreCase(encryptedUserDbIdBase) && "false".equalsIgnoreCase(isuserDbIdEncryptedwebApi) ){
					Base256EncodeDecodeUtil objBase256EncodeDecodeUtil = new Base256EncodeDecodeUtil();
					strUserDbId = Base256EncodeDecodeUtil.generateSecureToken(sessionBean.getUserDbId());
					session.setAttribute("EncrypetedUserDbIdLogin","Y");
				}else if("true".equalsIgnoreCase(isuserDbIdEncryptedwebApi)){
					strUserDbId = DataEncryption.encrypt(sessionBean.getUserDbId());
					session.setAttribute("EncrypetedUserDbIdWebApi","Y");
				}else{
					strUserDbId = sessionBean.getUserDbId();
				}

				sessionBean.setProtocol(prot);
				sessionBean.setIsLoggedIn(true);
				EWSessionBean.setEncoding("UTF-8");
				String iniPath = EWContext.getIniConfigurationPath();
				java.util.Properties props = new java.util.Properties();
				String rmsEnabled = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "RMSEnabled","N");
				java.io.File fIni = new java.io.File(iniPath + "eworkstyle.ini");
				java.io.FileInputStream is = new java.io.FileInputStream(fIni);
				props.load(is);
				is.close();
				// With RMSEnabled "Y", the session is filled from the bean. A supervisor gets a
				// fixed full-rights FSCL string, and other users get the functional rights fetched
				// from the server. A non-zero status from either call throws the object's
				// exception, which is only logged below.
				if (rmsEnabled.equalsIgnoreCase("Y")) {
					RMSSession rmsSession = new RMSSession();
					RMCabinet objRMCabinet;
					RMFunctionalRights objRMFunctionalRights;
					int Status = 0;
					rmsSession.setm_iUserDBID( Integer.parseInt(sessionBean.getUserDbId()));
					rmsSession.setm_strJTSIP(sessionBean.getJtsIpAddress());
					rmsSession.setm_iPortID(Integer.parseInt(sessionBean.getJtsPort()));
					rmsSession.setm_strCabinetName(sessionBean.getCabinetName());
					rmsSession.setm_iUserIndex(sessionBean.getLoggedInUser().getUserIndex());
					rmsSession.setm_strUserName(sessionBean.getLoggedInUser().getUserName());
					rmsSession.setm_strLoginUserRights(sessionBean.getLoginUserPrivileges());
					rmsSession.setm_iDebugValue(1);
					rmsSession.m_strEncoding = "UTF-8";
					rmsSession.setm_strRMSType("DOD");
					objRMCabinet = new RMCabinet(rmsSession.getm_strJTSIP(), rmsSession.getm_iPortID(), 1);
					objRMCabinet.setm_iLoginUserIndex(rmsSession.getm_iUserIndex());
					objRMCabinet.setm_iUserDBID(rmsSession.getm_iUserDBID());
					objRMCabinet.setm_strCabinetName(rmsSession.getm_strCabinetName());
					objRMCabinet.setm_strLoginUserRights(rmsSession.getm_strLoginUserRights());
					Status = objRMCabinet.NGRM_IsAdmin();
					if (Status != 0) {
						throw objRMCabinet.m_objRMSException;
					}
					String strIsAdmin = objRMCabinet.getm_strIsAdmin();
					boolean bInSupervisorGroup = false;
					// Only the first character of the admin flag is tested, and 'Y' or 'y' means
					// supervisor.
					if (strIsAdmin.charAt(0) == 'Y' || strIsAdmin.charAt(0) == 'y') {
						bInSupervisorGroup = true;
					}
					rmsSession.setm_bInSupervisorGroup(bInSupervisorGroup);
					if (!bInSupervisorGroup) {
						objRMFunctionalRights = new RMFunctionalRights(rmsSession);
						objRMFunctionalRights.setm_iUserGroupRoleID(rmsSession.getm_iUserIndex());
						objRMFunctionalRights.setm_chUserGroupRoleFlag('U');
						Status = objRMFunctionalRights.NGRM_GetFunctionalRights();
						if (Status != 0) {
							throw objRMFunctionalRights.m_objRMSException;
						}
						rmsSession.setm_strFSCL(objRMFunctionalRights.getm_strFSCL());
					} else {
						rmsSession.setm_strFSCL("FP#1111111111111;R#1111111111111;RR#11111;AF#111111111111111111111111111;AL#111;T#1111111111;S#1;");
					}

					// The session object serves server-side use, and the same values are mirrored
					// into JSON for the client.
					session.setAttribute("rmsSession", rmsSession);
					rmsSessionJson.put("JTSIP",rmsSession.getm_strJTSIP());
					rmsSessionJson.put("PortID",rmsSession.getm_iPortID());
					rmsSessionJson.put("CabinetName",rmsSession.getm_strCabinetName());
					rmsSessionJson.put("UserIndex",rmsSession.getm_iUserIndex());
					rmsSessionJson.put("UserName",rmsSession.getm_strUserName());
					rmsSessionJson.put("LoginUserRights",rmsSession.getm_strLoginUserRights());
					rmsSessionJson.put("DebugValue",rmsSession.getm_iDebugValue());
					rmsSessionJson.put("bInSupervisorGroup",rmsSession.getm_bInSupervisorGroup());
					rmsSessionJson.put("FSCL",rmsSession.getm_strFSCL());
				}
		
			}
		} catch (EWException e) {
			// Connect errors default to flag 3, five remaining attempts and the exception message,
			// then are refined by message or code, e.g. -50222 gives flag 11 and FIRST_TIME_LOGIN,
			// and -50010 or -50234 gives flag 4 and User_Not_Alive.
			errMessage = e.getMessage();
			strFlagForProcessing = "3";
			leftLoginAttempts = "5";
			// The first matching test wins, so an error whose message and code match two branches
			// takes the earlier one.
			if (e.getMessage().equalsIgnoreCase("User already logged in.") || (e.getErrorCode() == -50167)) {
				strFlagForProcessing = "2";
			} else if (e.getMessage().equalsIgnoreCase("User is not associated with this application")) {
				errMessage = "OTHER_APPLICATION_USER";
			} else if (e.getErrorCode() == -50003 || e.getMessage().equalsIgnoreCase("User does not exist.")) {
				strFlagForProcessing = "6";
				errMessage = "Invalid_Login_Information";
			} else if (e.getErrorCode() == -50208 || e.getMessage().equalsIgnoreCase("This account has been locked.")) {
				strFlagForProcessing = "6";
				errMessage = "User_Lock";
			} else if (e.getErrorCode() == -1003) {
				errMessage = "DB_Server_Error";
			} else if (e.getMessage().equalsIgnoreCase("User account has expired.") && (e.getErrorCode() == -50006)) {
				errMessage = "User_Account_Expired";
			} else if (e.getMessage().equalsIgnoreCase("Cannot Login. Max Login User Count Reached.") && (e.getErrorCode() == -50198)) {
				errMessage = "Max_Login_User_Reached";
			} else if (e.getErrorCode() == -50222) {
				strFlagForProcessing = "11";
				errMessage = "FIRST_TIME_LOGIN";
			}

			else if (e.getMessage().equalsIgnoreCase("PasswordExpiryDaysLeft_WARN") && (e.getErrorCode() == -50999)) {
				strFlagForProcessing = "17";
				errMessage = "PasswordExpiryDaysLeft_WARN";
			}

			else if (e.getErrorCode() == -50223) {
				strFlagForProcessing = "19";
			}
			else if (e.getErrorCode() == -50010 || e.getErrorCode() == -50234) {
				strFlagForProcessing = "4";
				errMessage = "User_Not_Alive";
			} else if (e.getErrorCode() == -50110) {
				
				errMessage = "Insufficient_Rights_To_Connect_To_Cabinet";
			} else if (e.getErrorCode() == -50231) {
				
				errMessage = "User_Account_Expired";
			} else {
				errMessage = "Invalid_Login_Information";
			}
		} catch(RMSException ex){
			// These handlers only log; the response block below still runs with whatever status
			// and values were reached.
			EWNGLogger.debug("",ex,cabinetName);
		}catch(JSONException ex){
			EWNGLogger.debug("",ex,cabinetName);
		}catch (Exception e) {
			EWNGLogger.debug("",e,cabinetName);
		}

		try {
			JSONArray jsonArray = new JSONArray();

			// DateFormat defaults to DD/MM/YYYY and is used to format the last-login dates.
			String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");

			// Success produces two objects: login statistics first, then session and user details.
			if (retstatus.equals("0") || "UserDbId".equalsIgnoreCase(loginMethod)) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("UserPasswordExpire", userPasswordExpire);
				jsonObject.put("FlagForProcessing", strFlagForProcessing);
				jsonObject.put("PasswordExpiryDaysLeft", passwordExpiryDaysLeft);
				if(lastLoginTime!=""&&!"".equalsIgnoreCase(lastLoginTime)) {jsonObject.put("LastLoginTime", EWUtility.dateWithOutTime(lastLoginTime, dateFormat));}
				else{jsonObject.put("LastLoginTime", "NA");}
				jsonObject.put("LastLoginTimeWithoutFormat", lastLoginTimeWithoutFormat);
				jsonObject.put("LeftLoginAttempts", leftLoginAttempts);
				jsonObject.put("LastLoginFailureTime",EWUtility.dateWithOutTime(lastLoginFailureTime, dateFormat));
				jsonObject.put("FailureAttemptCount", failureAttemptCount);
				jsonObject.put("UserPasswordExpire", userPasswordExpire);
				jsonArray.put(jsonObject);

				jsonObject = new JSONObject();
				// SSO counts as configured when its configuration path exists and is a directory.
				File ssoConfigExistFilePath = new File(EWContext.getSSOConfigurationPath());
				boolean SSOConfigExist = (ssoConfigExistFilePath.exists() && ssoConfigExistFilePath.isDirectory());
				jsonObject.put("isSSOConfigured", SSOConfigExist);
				jsonObject.put("themeSetByAdmin", themeSetByAdmin);
				jsonObject.put("webpage",webpage);
				// With CustomThemeColorApplied "Y", the client receives "Custom" instead of the
				// colour value.
				if("Y".equalsIgnoreCase(EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "CustomThemeColorApplied", "N"))){
					jsonObject.put("ThemeColor", "Custom");
				}else{
					jsonObject.put("ThemeColor", theme);
				}
				jsonObject.put("PreferredRepositoryConfig", userRepositoryConfig);
				jsonObject.put("permissionToCreateFolders", permissionToCreateFolders);
				jsonObject.put("LoginUserRights", loginUserRights);
				// The session's id is replaced with the possibly encoded or encrypted value chosen
				// above.
				session.setAttribute("userDbId", strUserDbId);
				session.setAttribute("UserDbId", strUserDbId);
				jsonObject.put("JtsIpAddress", sessionBean.getJtsIpAddress());
				jsonObject.put("JtsPort", sessionBean.getJtsPort());
				jsonObject.put("DataBaseType", sessionBean.getDataBaseType());
				jsonObject.put("CabinetName", sessionBean.getImgSrvrCabName());
				jsonObject.put("IsLoggedIn", "true");
				jsonObject.put("Encoding", "UTF-8");
				jsonObject.put("omnidocsUID", omnidocsUID);
				jsonObject.put("protocol", sessionBean.getProtocol());
				jsonObject.put("HealthCheckEnabled",EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"HealthCheckEnabled","N"));
				jsonObject.put("HealthCheckPoolTime",EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"HealthCheckPoolTime",""));
				jsonObject.put("PreferredSiteId", sessionBean.getPrefSiteId());
				sessionBean.setResellerPath("estyle");
				String ProvisioningStr = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"ProvisioningString", "100010000");
				sessionBean.setProvisioningString(ProvisioningStr);
				jsonObject.put("ProvisioningString", ProvisioningStr);
				jsonObject.put("ResellerPath", "estyle");
				jsonObject.put("ImageServerIP", sessionBean.getImgSrvrIP());
				jsonObject.put("ImageServerPort", sessionBean.getImgSrvrPort());
				jsonObject.put("ImageServerCabinetName", sessionBean.getImgSrvrCabName());
				boolean isAdmin;
				// A privilege string without any '1' marks a non-admin. On the admin page this
				// disconnects and replies with the statistics object followed by an error object.
				if (strPrivilege.indexOf("1") == -1) {
					isAdmin = false;
					if ("admin".equalsIgnoreCase(webpage)) {
						sessionBean.disconnectCabinet();
						JSONObject jsonObject1 = new JSONObject();
						jsonObject1.put("ErrorMessage", "You do not have sufficient privilege for this operation.");
						jsonObject1.put("webpage",webpage);
						jsonArray.put(jsonObject1);
						response.getWriter().write(jsonArray.toString());
						return;
					}
				} else {
					isAdmin = true;
				}
				jsonObject.put("IsAdmin", isAdmin);
				jsonObject.put("UserIndex", sessionBean.getLoggedInUser().getUserIndex());
				jsonObject.put("FolderBatchSize", sessionBean.getFolderBatchSize());
				jsonObject.put("DocBatchSize", sessionBean.getDocBatchSize());
				jsonObject.put("MainGroupId", sessionBean.getLoggedInUser().getMainGroupId());
				jsonObject.put("SearchBatchSize", sessionBean.getSearchBatchSize());
				jsonObject.put("PickListBatchSize", sessionBean.getPickListBatchSize());
				jsonObject.put("FtsBatchSize", sessionBean.getFtsBatchSize());
				jsonObject.put("UserBatchSize", sessionBean.getUserBatchSize());
				jsonObject.put("PreferredGroup", sessionBean.getPreferedGroup());
				jsonObject.put("PreferredGroupName", sessionBean.getPreferedGroupName());
				jsonObject.put("PreferredFilter", sessionBean.getPreferredFilter());
				jsonObject.put("NativeAppDocTypes", sessionBean.getNativeAppDocTypes());
				jsonObject.put("UserSiteId", sessionBean.getLoggedInUser().getSiteId());
				jsonObject.put("DoclistSortField", sessionBean.getDocListSortField());
				jsonObject.put("docListSortOrder", sessionBean.getDocListSortOrder());
				jsonObject.put("CabinetId", sessionBean.getCabinetId());
				jsonObject.put("userName", sessionBean.getLoggedInUser().getUserName());
				jsonObject.put("MailId", sessionBean.getLoggedInUser().getEmail());
				jsonObject.put("UserInbox", sessionBean.getLoggedInUser().getInboxFolderId());
				jsonObject.put("PersonalName", sessionBean.getLoggedInUser().getFirstName());
				jsonObject.put("FamilyName", sessionBean.getLoggedInUser().getLastName());
				jsonObject.put("userAccount",sessionBean.getLoggedInUser().getUserAccount());
				jsonObject.put("UserSentItem", sessionBean.getLoggedInUser().getSentItemFolderId());
				jsonObject.put("UserTrash", sessionBean.getLoggedInUser().getTrashFolderId());
				jsonObject.put("userAccount", sessionBean.getLoggedInUser().getUserAccount());
				jsonObject.put("FirstName", sessionBean.getLoggedInUser().getFirstName());
				jsonObject.put("LastName", sessionBean.getLoggedInUser().getLastName());
				jsonObject.put("siteId",sessionBean.getPrefSiteId());
				jsonObject.put("buildVersion", buildVersion);
				jsonObject.put("biProvisionValue", sessionBean.getProvision());
				jsonObject.put("isUserDbInEncrypted",encryptedUserDbIdBase);
				if (webpage.equalsIgnoreCase("web")) {
					jsonObject.put("LandingPageConfigurationFolderData",landingPageConfigurationFolderData);
					jsonObject.put("CriterionCategory",CriterionCategory);
				}
				String enableEasySearch = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),
						"EnableEasySearch", "N");

				String defaultTab=EWSessionBean.getIniValue(sessionBean.getCabinetName(), "DefaultTab", "search");

				jsonObject.put("EnableEasySearch", enableEasySearch);
				jsonObject.put("DefaultTab",defaultTab);
				// A UserDbId login has no connect response, so its privileges come from the bean.
				if("UserDbId".equalsIgnoreCase(loginMethod))
				{
					jsonObject.put("Privileges", strPrivilege);
					session.setAttribute("Privileges", strPrivilege);
				}
				else
				{
					jsonObject.put("Privileges", xrep.getVal("Privileges"));
					session.setAttribute("Privileges", xrep.getVal("Privileges"));

				}
				// When RMS is disabled this is an empty object.
				jsonObject.put("rmsSession",rmsSessionJson);
				jsonArray.put(jsonObject);
			} else {
					// Failure replies carry only the message, flag, remaining attempts and expiry
					// days.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ErrorMessage", errMessage);
					jsonObject.put("FlagForProcessing", strFlagForProcessing);
					jsonObject.put("LeftLoginAttempts", leftLoginAttempts);
					jsonObject.put("PasswordExpiryDaysLeft",passwordExpiryDaysLeft);
					jsonArray.put(jsonObject);
			}
			response.getWriter().write(jsonArray.toString());

		} catch (JSONException e) {
			EWNGLogger.debug("",e,cabinetName);
		}catch (EWException e) {
			EWNGLogger.debug("",e,cabinetName);
		}
	}

	/*******************************************
	 *	setCurrentLocale
	 ****************************************/

	public void setCurrentLocale() {
	}
	
	/**
	 * Reverses the client-side encoding: URL-decodes the text, Base64-decodes it, then
	 * RSA-decrypts it with the session key. A null or empty password is returned unchanged. Any
	 * failure returns an empty string after logging, so the connect call then fails on a wrong
	 * password instead of throwing.
	 */
	public static String decryptPasswordRSA(String password, PrivateKey privateKey) {
		String decryptedPassword = password;
		if (null == decryptedPassword || decryptedPassword.equals("")) {
			return decryptedPassword;
		}
		try {
			decryptedPassword = RSAUtil.decrypt(
					org.apache.commons.codec.binary.Base64.decodeBase64(URLDecoder.decode(password, "UTF-8")),
					privateKey);
		} catch (Exception ex) {
			decryptedPassword = "";
			EWNGLogger.debug(ex.getMessage(), "");
		}
		return decryptedPassword;
	}


	/**
	 * Reads Custom/<cabinet>/odcablist.ini next to the ini folder and finds the first key of the
	 * form "<cabinet>$JTS..." whose prefix equals the cabinet name, ignoring case. It returns
	 * "<value of that key>~<value of the key named as the cabinet>~<cabinet>", e.g. "CAB$JTS"=X
	 * with "CAB"=db gives "X~db~CAB". With no matching key it returns "", and a missing file
	 * throws FileNotFoundException to the caller.
	 */
	public String getJtsString(String cabinetName) throws IOException{
			java.util.Properties props = new java.util.Properties();
			String strJtsList ="";
			String strCabinet = "";
			String iniPath = EWContext.getIniConfigurationPath();
			File f = new File(iniPath);
			java.io.File fIni = new java.io.File(f.getParent() + File.separator + "Custom" + File.separator + cabinetName + File.separator + "odcablist.ini");
			java.io.FileInputStream is = new java.io.FileInputStream(fIni);
			props.load(is);
			is.close();
			Enumeration<?> ePropNames = props.propertyNames();
			while (ePropNames.hasMoreElements()) {
				String strCabName = (String) ePropNames.nextElement();
				if(strCabName != null && strCabName.indexOf("$JTS") != -1){
					strCabinet = strCabName.substring(0, strCabName.indexOf("$JTS"));
					if(strCabinet.equalsIgnoreCase(cabinetName)){
						if(strCabinet.equalsIgnoreCase(strCabName.substring(0, strCabName.indexOf("$JTS")))){
							strJtsList = props.getProperty(strCabName);
						}
						// The middle part is the property stored under the bare cabinet name,
						// which doPost uses as the database type.
						strJtsList = strJtsList + "~" + props.getProperty(strCabinet) + "~" + strCabinet;
						break;
					}else{
						strCabinet="";
					}
				}
			}
			return  strJtsList;
		}


	/**
	 * Accepts only non-empty text whose length is a multiple of four, with '=' padding allowed
	 * only at the end. For example, "abcd" and "abc=" match, while "abc" and "" do not.
	 */
	private boolean isBase64(String  stringBase64){
		String regex = "([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)";
		Pattern patron = Pattern.compile(regex);
		if (patron.matcher(stringBase64).matches() == false){
			return false;
			}
		else{
			return true;
			}
		}
}
