/*
 * Servlet that changes a password, either for a client sending its old password directly or
 * through an emailed reset link. doPost takes JSON from the JSONRequest attribute or the body. For
 * a link it decrypts the mail id and timestamp, checks elapsed time against the cabinet's
 * forgotPasswordLinkExpiry setting, and fetches the current password from the server by mail id.
 * When loginMethod is given, getJtsString first turns the cabinet name into a "~"-joined string
 * read from the cabinet's odcablist.ini. The reply is always a JSON object with Status and Error;
 * doGet writes nothing.
 */
package Component.OmniDocsWeb.Password;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.DISSecurity.BlowFish;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.Base64;

public class ChangeUserPassword extends HttpServlet{
	protected void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		//Declaring the variables for JSON Request sent to the DMS server
		String cabinetName ;
		String userName = null;
		String oldPassword ="";
		String newPassword="";
		String loginMethod = "";
		String OD_UID = "";
		String autogeneratePassword ="";
		String resetPassword = "";
		int diffInDays = 0;
		JSONObject resultObj=new JSONObject();
		
		boolean fromMail = false;
		String date = "";
		String streMailId ="";
		StringBuffer jb = null;
		String postChar=null;
		String Status = null;
		String Error = null;
		boolean isContinue = true;
		
		int jtsPortInt ;
		
		int linkExpiryDays;
		String linkExpiry = "";
		String inputJsonString = null;
		// An attribute set by earlier processing takes priority; the body is read only when the
		// attribute is absent or empty.
		inputJsonString = (String) request.getAttribute("JSONRequest");
	
		if ((inputJsonString == null) || ("".equals(inputJsonString))){
			jb = new StringBuffer();
			
			try{
				
				BufferedReader reader = request.getReader();
				while ((postChar = reader.readLine()) != null)
					jb.append(postChar);
				inputJsonString = jb.toString();
				
			}catch (Exception e){
				EWNGLogger.debug("",e,"");
			}
		}
		
		JSONObject jsonObject = null;
		try
		{
			DMSInputXml inputXml=new DMSInputXml();
			DMSXmlResponse xmlResponse = null;
			String inXml = null;
			String outXml = null;
			EWSessionBean sess= new EWSessionBean();
			jsonObject = new JSONObject(inputJsonString);
			
			// The setting is read per cabinet with a default of "1440". A non-numeric value throws
			// NumberFormatException, which is not caught here and leaves doPost.
			linkExpiry = EWSuperSessionBean.getIniValue(jsonObject.getString("cabinetName"),"forgotPasswordLinkExpiry","1440");
			linkExpiryDays = Integer.parseInt(linkExpiry);
			
			if(jsonObject.has("frmMail")){
				fromMail = jsonObject.getBoolean("frmMail");
			}
			if(jsonObject.has("mailId")){
				streMailId=jsonObject.getString("mailId");
				// Spaces are turned back into '+' before decrypting, since form decoding of a link
				// turns '+' into a space.
				streMailId=streMailId.replace(' ', '+');
				streMailId = DataEncryption.decrypt(streMailId);
			}
			
			if(jsonObject.has("date")){
				date = jsonObject.getString("date");
			
				date = date.replace(' ', '+');
			
				date = DataEncryption.decrypt(date);
			}
			if(fromMail){
				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				Date d1 = null;
				try
				{
				   d1 = format.parse(date);
				}
				catch (ParseException e1)
				{
				    e1.printStackTrace();
				}

				
				Date d2 = new Date();
				// The elapsed time is in minutes: (now - d1) / 60000. A link stamped 30 minutes
				// ago gives 30, which is below the default 1440. An unparseable date gives
				// linkExpiryDays itself, so both later checks treat the link as expired.
				diffInDays = (d1 == null) ? linkExpiryDays : (int) ( (d2.getTime() - d1.getTime()) / (1000 * 60 )); 
			}
			cabinetName = jsonObject.getString("cabinetName");
			userName = EWUtility.escapeHtml(jsonObject.getString("userName"));
			if(jsonObject.has("oldPassword") && fromMail){
				
				oldPassword=jsonObject.getString("oldPassword");
				autogeneratePassword = oldPassword;
				// The link value is Base64-decoded and then decrypted. If that yields an empty
				// string, the raw value is decrypted directly instead.
				oldPassword = Base64.decode(oldPassword);
				oldPassword = DataEncryption.decrypt(oldPassword);
				if(oldPassword.equalsIgnoreCase(""))
					oldPassword = DataEncryption.decrypt(autogeneratePassword);
			}
			
			if(jsonObject.has("oldPassword") && !fromMail)
				oldPassword=jsonObject.getString("oldPassword");
			
			// The server lookup runs only for a link that is not expired and that carries a
			// non-empty decrypted mail id.
			if(diffInDays < linkExpiryDays && fromMail && !"".equalsIgnoreCase(streMailId)){	

				String jtsIP = "127.0.0.1";
				String jtsPort = "3333";
				inXml = inputXml.getPasswordRequestXML(cabinetName, userName, streMailId,jtsIP);
				jtsPortInt = Integer.parseInt(jtsPort);
				outXml = DMSCallBroker.execute(inXml, jtsIP, jtsPortInt, "UTF-8",0, true);
				xmlResponse= new DMSXmlResponse(outXml);
				// On a non-zero status, isContinue stops the change and Status keeps the error
				// text. The thrown exceptions are caught at once and only printed, so the else
				// branch below keeps this Status and leaves Error null.
				if(!xmlResponse.getVal("Status").equals("0")){
					isContinue = false;
					if(xmlResponse.getVal("Error").indexOf("Invalid") != -1){
						
						try{
				    	    Status = "INVALID_CABINETNAME_USERNAME_EMAILID";
				           throw new Exception("INVALID_CABINETNAME_USERNAME_EMAILID");
				       } catch (Exception e) {

				           e.printStackTrace();
				       }
				    	
					}else{
						try
					       {
					    	    Status = xmlResponse.getVal("Error");
					           throw new Exception(xmlResponse.getVal("Error"));
					       } catch (Exception e) {
					           
					           e.printStackTrace();
					       }
					}
				}
				
				// This value replaces any old password decoded from the link, and it is not
				// decrypted with OD_UID later.
				oldPassword = xmlResponse.getVal("Password");
				
					
			}
			newPassword= jsonObject.getString("newPassword");
			
			OD_UID = jsonObject.getString("OD_UID");
			loginMethod = "";
			try
			{
				// A missing loginMethod makes getString throw; the exception is printed and
				// loginMethod stays "", so the cabinet name is not remapped.
				loginMethod = jsonObject.getString("loginMethod");
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(!"".equalsIgnoreCase(loginMethod)){
				cabinetName = getJtsString(cabinetName);
			}
			
			if(diffInDays < linkExpiryDays && isContinue){
				DMSInputXml dmsInputXml=new DMSInputXml();
				BlowFish bf=new BlowFish();
				
				if(cabinetName.contains("127.0.0.1")){
					String[] cabName = cabinetName.split("~");
					cabinetName = cabName[2];
				}
				
				newPassword=bf.decrypt(newPassword,OD_UID);
				// Only the direct path decrypts the old password with OD_UID; the link path
				// already has it in plain form.
				if(!fromMail)
					oldPassword=bf.decrypt(oldPassword, OD_UID);
				String ipxml=dmsInputXml.getChangeUserPasswordXML(cabinetName, userName, oldPassword, newPassword);
				 
				DMSCallBroker dmsCallBroker = new DMSCallBroker();
				String opxml = DMSCallBroker.execute(ipxml, "127.0.0.1", 3333, "UTF-8",0, true);
			
				DMSXmlResponse outputResponse= new DMSXmlResponse(opxml);
		
			
			
				Status = outputResponse.getVal("Status");
				Error = outputResponse.getVal("Error");
			}
			else{
				// An expired link reports Status "-1" with "Link has been Expired", unless the
				// mail lookup has already set a Status.
				if(Status == null ){
					Status = "-1";
					Error = "Link has been Expired";
				}
			}
		}
		catch (JSONException e)
		{
			EWNGLogger.debug("",e,"");
			// Only JSON errors become IOException here; other exceptions propagate as they are and
			// no JSON reply is written.
			throw new IOException("Error parsing JSON request string");
		}
		
		try
		{
			resultObj.put("Status",Status);
			resultObj.put("Error",Error);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
				
		response.getWriter().write(resultObj.toString());
		
	}	
	/**
	 * Loads Custom/<cabinet>/odcablist.ini next to the configured ini path and looks for a key
	 * named "<cabinet>$JTS", ignoring case. For cabinet "cab" it returns "<value of
	 * cab$JTS>~<value of cab>~cab", or "" when no key matches.
	 */
	public String getJtsString(String cabinetName) throws IOException {
		Properties props = new Properties();
		String strJtsList = "";
		String strCabinet = "";
		String strCabName = "";
		String iniPath = EWContext.getIniConfigurationPath();
		File f = new File(iniPath);
		
		String customPath = f.getParent()+File.separator+"Custom";
		File fIni = new File(customPath+File.separator+ cabinetName + File.separator + "odcablist.ini");
		String customBase = new File(customPath).getCanonicalPath() + File.separator;
		// Comparing canonical paths rejects cabinet names such as "../x" that would resolve
		// outside the Custom folder.
		if(!fIni.getCanonicalPath().startsWith(customBase)) {
			throw new IOException("Invalid cabinet name");
		}
		FileInputStream is = new FileInputStream(fIni);
		props.load(is);
		is.close();

		Enumeration<?> ePropNames = props.propertyNames();
		while(ePropNames.hasMoreElements()) {
			// Property names come in no fixed order, and the loop stops at the first key whose
			// prefix matches the cabinet.
			strCabName =(String) ePropNames.nextElement();
			if(strCabName != null && strCabName.indexOf("$JTS") != -1) {
				strCabinet = strCabName.substring(0,strCabName.indexOf("$JTS"));

				if(!strCabinet.equalsIgnoreCase(cabinetName)){
					strCabinet = "";
				}
				else {
					if(strCabinet.equalsIgnoreCase(strCabName.substring(0,strCabName.indexOf("$JTS")))) {
						strJtsList =props.getProperty(strCabName);
					}
					strJtsList = strJtsList+"~"+props.getProperty(strCabinet)+"~"+strCabinet;
					break;
				}
			}
		}
		return strJtsList;
	}
}
