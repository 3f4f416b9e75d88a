/*
 * Handles a forgotten-password request posted as JSON and answers with a JSON object holding
 * Status and Error. It first asks the document server to confirm that the cabinet, user and email
 * match. Only when that check returns status 0 does it go on. It then builds a reset link carrying
 * the encrypted current time and encrypted email, reads mail settings from the cabinet's
 * eworkstyle.ini and sends the link over SMTP. A failure at any mail step, including missing
 * settings, is reported as "Mail Not Configured Properly" rather than thrown.
 */
package Component.OmniDocsWeb.Password;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.SMTP_Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

@SuppressWarnings("serial")
public class ForgotPassword extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		StringBuffer jb = null;
		String postChar = null;
		String Status=null,linkExpiry ="";
		String Error = null;
		int linkExpiryDays=0;
		String inputJsonString=null;
		// A JSONRequest attribute set earlier in the request takes priority. The body is read line
		// by line only when that attribute is null or empty, and read errors are only logged.
		inputJsonString = (String)request.getAttribute("JSONRequest");
		if(null == inputJsonString || "".equals(inputJsonString)){
			jb = new StringBuffer();		
			try {
				BufferedReader reader = request.getReader();
				while ((postChar = reader.readLine()) != null) 
					jb.append(postChar);
				inputJsonString = jb.toString();
			} catch (Exception e) { EWNGLogger.debug("", e, ""); } 
		}
		String cabinetName;
		String  userName;
		String strIpAddress ;
		String streMailId;
		try {
			JSONObject jsonObject = new JSONObject (inputJsonString);
			cabinetName = jsonObject.getString("cabinetName");
			userName = jsonObject.getString("userName");
			strIpAddress = "127.0.0.1";
			streMailId = CustomEncoder.TO_SANITIZE_STRING(jsonObject.getString("email"));
			// The link lifetime comes from the cabinet's ini value and defaults to "2" when unset.
			// It is used only in the mail text.
			linkExpiry = EWSuperSessionBean.getIniValue(jsonObject.getString("cabinetName"), "forgotPasswordLinkExpiry", "2");
			linkExpiryDays = Integer.parseInt(linkExpiry);

		} catch (JSONException e) { EWNGLogger.debug("", e, ""); throw new IOException("Error parsing JSON request string"); }
		// Keeps only the text after the last "~", so "x~Docs" becomes "Docs". With no tilde,
		// lastIndexOf gives -1, the +1 makes it 0, and the whole name is kept.
		String cabName = cabinetName.substring(cabinetName.lastIndexOf("~")+1, cabinetName.length());

		DMSInputXml inputXml = new DMSInputXml();
		DMSXmlResponse xmlResponse = null;
		String inXml = null;
		String  outXml = null;
		
		inXml = inputXml.getPasswordRequestXML(cabName , userName , streMailId , strIpAddress , "Y" );
		String jtsIP = "127.0.0.1";
		String jtsPort = "3333";
		int jtsPortInt = Integer.parseInt(jtsPort);
		// The password request goes to a fixed host and port, and the XML reply is parsed once and
		// queried below.
		outXml = DMSCallBroker.execute(inXml, jtsIP, jtsPortInt, "UTF-8", 0, true);
		xmlResponse = new DMSXmlResponse(outXml);

		// For a non-zero status, an error text containing "Invalid" maps to one fixed code, and
		// any other error text is passed through as is. The exceptions are caught at once and only
		// printed, so control always reaches the reply below with these values set.
		if(!(xmlResponse.getVal("Status").equals("0"))){
			if(xmlResponse.getVal("Error").indexOf("Invalid") != -1){
				try{

					Status = xmlResponse.getVal("Status");
					Error = "INVALID_CABINETNAME_USERNAME_EMAILID";
					throw new Exception("INVALID_CABINETNAME_USERNAME_EMAILID");

				}catch(Exception e){    
					e.printStackTrace();
				}
			} else {
				try{

					Status = xmlResponse.getVal("Status");
					Error = xmlResponse.getVal("Error");
					throw new Exception(xmlResponse.getVal("Error"));

				}catch(Exception e){    
					e.printStackTrace();
				}

			}
		}
		JSONObject resultObj = new JSONObject();
		// No mail is sent unless the server reports status 0.
		if(xmlResponse.getVal("Status").equals("0")){
			HttpSession session = request.getSession(false);
			EWUtility.setLocaleToSession(request,session);
			ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
			// The ini path is built from the configuration root and the cabinet folder name. A
			// name failing isPlainFolderName is treated like a missing file. Load errors are only
			// printed, which leaves props empty so the mail settings read below are null.
			String iniPath = EWContext.getCustomNgdbConfigurationPath() + cabName + File.separator + "eworkstyle.ini";
			File fs = new File(new File(iniPath).getCanonicalPath() );
			Properties props = new Properties();
			try {
				if (!isPlainFolderName(cabName)) {
					throw new FileNotFoundException(iniPath);
				}
				FileInputStream fis = new FileInputStream(fs);
				try {
					props.load(fis);
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String strMessage;
			try {

				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				Date d1 = new Date();
				String date1 = format.format(d1);
				// The formatted timestamp and the email are encrypted and appended to the link
				// unencoded. userName and cabName are URL-encoded as UTF-8.
				String encryptdate = DataEncryption.encrypt(date1);
				String encryptMail = DataEncryption.encrypt(streMailId);
				String urlParameter = "?&userName=" + URLEncoder.encode(userName, "UTF-8") + "&cabinetName=" + URLEncoder.encode(cabName, "UTF-8") + "&frmMail=" + "Y" + "&redirectURL=" + "" + "&date="+ encryptdate + "&mail=" + encryptMail ;
				StringBuffer reqURL = request.getRequestURL();
				// strip the last two path segments of the request URL to get the application base
				int ll = reqURL.lastIndexOf("/");
				String loginURL = reqURL.substring(0, ll);
				// For a request URL ending ".../app/servlet/ForgotPassword", ll cuts to
				// ".../app/servlet" and lt then cuts to ".../app". lt is valid in reqURL because
				// loginURL is a prefix of it.
				int lt = loginURL.lastIndexOf("/");
				loginURL = CustomEncoder.TO_SANITIZE_STRING(reqURL.substring(0, lt));
				String resetloginURL = loginURL + "/omnidocs/dist/#/web" + urlParameter;
				SMTP_Client smtpClient = new SMTP_Client();

				// If AdminMailId is absent, trim throws. The generic catch below turns that into
				// the same status as a blank setting.
				String strFromAddress = props.getProperty("AdminMailId");
				strFromAddress = strFromAddress.trim();

				String strMailServIP = props.getProperty("MailServerIpAddress");
				String strMailServPORT = props.getProperty("MailServerPort");

				// A blank sender, server address or port jumps straight to the generic catch, so
				// no connection is attempted.
				if(strFromAddress.equalsIgnoreCase("")||strMailServIP.equalsIgnoreCase("")||strMailServPORT.equalsIgnoreCase("")){
					Status ="Mail Not Configured Properly";
					throw new Exception("The Mail could not be sent, please check the senders email address and retry.");
				}

				strMessage = genRSB.getString("mailBodyMain1")+	"\n\n"+ 
						genRSB.getString("mailBodyResetPass2")+	"\n\n"+ 
						genRSB.getString("mailBodyResetPass3")+	"\n\n"+
						genRSB.getString("LINK_EXPIRY_DATE")+" "+ linkExpiryDays+" "+genRSB.getString("DAYS")+"\n\n";


				String resetPasswordloginUrl = genRSB.getString("resetPasswordloginUrl");
				// the bundle text carries a ResetPassword_URL placeholder for the reset link
				resetPasswordloginUrl = resetPasswordloginUrl.replace("ResetPassword_URL", resetloginURL);

				strMessage = strMessage + "\n\n" + resetPasswordloginUrl;
				String strPassword1 = props.getProperty("Password");
				String strUserName1 = props.getProperty("UserName");
				// The ini holds the SMTP password encrypted, so it is decrypted before connecting.
				String strPassword = DataEncryption.decrypt(strPassword1);

				// The client calls must run in this order: connect, open the multipart message,
				// add the body, then end the message.
				smtpClient.connect(strMailServIP,props.getProperty("MailServerPort"),strPassword,strUserName1,props.getProperty("SSLenabled"),props.getProperty("startTLSEnabled"));
				smtpClient.startMultiPartMimeMixed(strFromAddress,streMailId,genRSB.getString("mailSubjectResetPassword"));
				smtpClient.addMessageBody(strMessage);
				smtpClient.endMultiPartMime();
				// On success, Status is the server's "0" and Error is set to "0".
				Status = xmlResponse.getVal("Status");
				Error = "0";

			} catch (MessagingException e1) {
				e1.printStackTrace();
				Status ="Mail Not Configured Properly";
			}
			catch (Exception e) {
				e.printStackTrace();
				Status ="Mail Not Configured Properly";
			}
		}

		try {
			// A JSONException here is ignored, and whatever the object holds is still written.
			resultObj.put("Status", Status);
			resultObj.put("Error", Error);
		} catch (JSONException e) {
		}
		response.getWriter().write(resultObj.toString());

	}

	/**
	 * The name is accepted only as a single folder name. Names containing '/', '\\' or NUL, and
	 * the names "." and "..", are rejected, so "a/../b" fails.
	 */
	private static boolean isPlainFolderName(String name) {
		return name.indexOf('/') == -1 && name.indexOf('\\') == -1 && name.indexOf('\0') == -1
				&& !".".equals(name) && !"..".equals(name);
	}

}
