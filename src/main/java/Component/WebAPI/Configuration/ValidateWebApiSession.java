/*
 * Servlet that answers JSON POST requests with a JSON object holding one "result" value, choosing
 * the operation by the FunctionType field. AuthenticateServer checks the caller's address against
 * an allow or restrict list. ValidateAndDecrypt decrypts a request time and an IP, then checks
 * them against a time window and the caller's address. EncryptKey returns an encrypted key. Any
 * parse or lookup failure is printed and no body is written.
 */
package Component.WebAPI.Configuration;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ValidateWebApiSession extends HttpServlet implements Serializable{
	
	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			
		}
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			
			String line = null;
			DMSXmlResponse xrep=null;
			StringBuffer inputJsonStringBuffer = null;
			String inputJsonString = null; 
			// A forwarding component may have already placed the JSON in the JSONRequest
			// attribute, so the body is read only when that attribute is null or empty.
			inputJsonString =(String) request.getAttribute("JSONRequest"); 
			if(inputJsonString==null||"".equals(inputJsonString)){
				inputJsonStringBuffer = new StringBuffer(); 
				try {
					BufferedReader reader = request.getReader(); 
					// Lines are joined with no separator, which does no harm to JSON because line
					// breaks there are only whitespace.
					while ((line = reader.readLine()) != null) 
						inputJsonStringBuffer.append(line); 
					inputJsonString = inputJsonStringBuffer.toString();
					} catch (Exception e) { /*report an error*/ 
						// On a read failure inputJsonString stays null, so the JSONObject
						// constructor below throws and the outer catch handles it.
						e.printStackTrace();
					}
			}	
			try{
				JSONObject inputJson = new JSONObject(inputJsonString);
				// getString throws when a field is missing, so every field a branch reads must be
				// present; an unrecognised FunctionType matches no branch and writes nothing.
				String functionType = inputJson.getString("FunctionType");
				  if(functionType.equals("AuthenticateServer")) {
					  String sServerIPs  = inputJson.getString("ServerIPs");
					  String sresOption = inputJson.getString("ResOption");
					  // The address checked is the one the request arrived from, not a value taken
					  // from the JSON.
					  String sIP = EWUtility.getClientIpAddr(request);
					  boolean result = AuthenticateServer(sIP,sServerIPs,sresOption);
					  response.getWriter().write((new JSONObject()).put("result", result).toString());
				  }
				  else if(functionType.equals("ValidateAndDecrypt")) {
					  String sRandomNo  = inputJson.getString("RandomNo");
					  String sIP = inputJson.getString("IP"); 
			  		  String sTimeSlice = inputJson.getString("TimeSlice");
					  String sClientRequestTime = inputJson.getString("ClientRequestTime");
					  // The IP field from the JSON is still encrypted here; after decryption it is
					  // compared with the address this request actually came from.
					  String result = validateAndDecrypt(sTimeSlice, sRandomNo, sIP, sClientRequestTime, EWUtility.getClientIpAddr(request));
					  response.getWriter().write((new JSONObject()).put("result", result).toString());
				  }
				  else if(functionType.equals("EncryptKey")) {
					  String key  = inputJson.getString("key");
					  response.getWriter().write((new JSONObject()).put("result", DataEncryption.encrypt(key)).toString());
				  }
			}
			catch(Exception e1){
				e1.printStackTrace();
			}
		}
		
	/**
	 * Returns true when the server list is empty, and false when the caller address is empty.
	 * Otherwise the list is split on commas and each entry is trimmed before comparison.
	 */
	public boolean AuthenticateServer(String sIP,String sServerIPs, String sresOption)
	{
		boolean flag=false;
		String[] arr=null;
		try
		{
				if (sServerIPs.equals("")) {
					return true;
				}
				if (!sIP.equals("")) {
					arr = sServerIPs.split(",");
                                        // Splitting a string made only of commas, such as ",",
                                        // yields no elements, so the loop is skipped and true is
                                        // returned.
                                        if(arr.length==0){
                                            flag=true;
                                        }
					for(int j=0;j<arr.length;j++)
					{
						if (sresOption.equals("Allow")) {
							if (sIP.equals(arr[j].trim())) {
								flag=true;
								return flag;
							}
							else{
								flag=false;
							}
						}
						else if (sresOption.equals("Restrict")) {
							if (sIP.equals(arr[j].trim())) {
								flag=false;
								return	flag;
							}
							else{
								flag=true;
							}
						}
					}
					
				}		
				return flag;
		}catch(Exception ex)
		{
			// A null argument raises an exception that lands here, returning the flag as it stood,
			// which is false when no entry has been checked yet.
			return flag;
		}
	}
	// Returns an empty string when the request time is within the time slice and the IP matches, otherwise the reason for the failure
	public String  validateAndDecrypt(String strTimeSilce, String strRandomNo , String strIP, String sClientRequestTime, String strClientIP)throws ParserConfigurationException,
	SAXException,IOException
	{	
		String URL = "";
		// A random number that already reads as a number is used as is, otherwise it is decrypted
		// first; the IP and request time are decrypted unconditionally.
		if(!isNumeric(strRandomNo))
				{
				strRandomNo = DataEncryption.decrypt(strRandomNo);
				}
				strIP		= DataEncryption.decrypt(strIP);
				sClientRequestTime  = DataEncryption.decrypt(sClientRequestTime); 
				long timeSilce = Long.parseLong(strTimeSilce);
				long RandomNo =  0;
					RandomNo =  Long.parseLong(strRandomNo);
				long ClientRequestTime = Long.parseLong(sClientRequestTime);
				long timeDifference  = System.currentTimeMillis() - ClientRequestTime;
				// The window is inclusive at both ends: with a 5000 ms slice a request 3000 ms old
				// passes and one 6000 ms old fails, and a request time in the future gives a
				// negative difference and also fails.
				if(timeDifference<=timeSilce && timeDifference>=0){
					// The comparison ignores case, and a null decrypted IP counts as a mismatch.
					if(strIP!=null && strIP.equalsIgnoreCase(strClientIP)){
						//"Do Nothing"
						URL = "";
					}
					else{
						URL ="IP Mismatch : URLIP"+strIP+" HOSTIP :"+strClientIP;
					}
				}
				else
					URL = "Time Lapsed : Actual delay : "+timeDifference+" Configured :"+timeSilce;
		
		
		return URL;
	}
	public static boolean isNumeric(String str)
	{
	  // Accepts for example "42", "-7" and "3.14", but not ".5", "1e3" or an empty string.
	  return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
	}
}
