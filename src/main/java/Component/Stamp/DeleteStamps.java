/*
 * Unregisters one or more stamps named in the request's JSON body. generateOutputParameterlist
 * reads "StampId" from the "JSONRequest" request attribute, splits it on '#', and sends one
 * unregisterStamp request per token through the session bean. It maps server error messages to
 * user-facing exceptions. initializeObject must run first, because the method relies on the
 * request and session it stores; generateInputXml does nothing. When no call fails, it returns a
 * fixed JSON status string.
 */
package Component.Stamp;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteStamps extends ComponentBase {

     public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session)throws Exception{
                this.sessionBean=sessionBean;
                this.request=request;
                this.session= session;
        }
     
   public void generateInputXml() throws Exception{}
   public String generateOutputParameterlist() throws Exception{

        
        String stampId = "";
       // getSession(false) does not create a session, so an HTTP session with a "sessionBean"
       // attribute must already exist. This local bean shadows the one set in initializeObject and
       // is the one used for every call below.
       HttpSession session=request.getSession(false);            
       EWSessionBean sessionBean=(EWSessionBean)session.getAttribute("sessionBean");
       
       ResourceBundle webGenRSB = EWUtility.getResourceBundle(session,"odwebgen");
       JSONObject jsonObj ;
       try{
            JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

            stampId     = inputJson.getString("StampId");
       } catch (JSONException e) { throw e; }
        
        ArrayList stampIdArray=new ArrayList();
            if(stampId==null)
            {
            } else {
                String iniPath = null;
				// StringTokenizer drops empty tokens, so "12#15#20" yields three IDs and "12##15"
				// yields two. An empty StampId yields none, so the loop never runs and the success
				// status is still returned.
				StringTokenizer st = new StringTokenizer(stampId, "#");
                while(st.hasMoreElements())	{
				
                stampIdArray.add(st.nextToken());
                }
			 	
				for (int i = 0; i < stampIdArray.size(); i++) {
                               
                                  String stampIndex = (String)stampIdArray.get(i);
                                            
					DMSInputXml dmsinputxml = new DMSInputXml();
					// Each stamp is unregistered with the same fixed inactivity message.
					String activeMessage = "Marked Inactive";
					String inputXml = dmsinputxml.unregisterStamp(sessionBean.getCabinetName(), sessionBean.getUserDbId(), stampIndex,activeMessage);
					String outputxml = "";
                    DMSXmlResponse xmlResponse = null;
                try {
                    outputxml = sessionBean.execute(inputXml);
                    xmlResponse = new DMSXmlResponse(outputxml);
                	} catch (EWException excp) {
                    // Error text is classified by substring. Full-text search failures map to the
                    // FTS_SERVICE_ERR bundle message, and unsupported search phrasing and SQL
                    // syntax errors get fixed messages. "Invalid parameters." is rethrown
                    // unchanged, and anything else becomes the generic unregister error. Any throw
                    // ends the loop, so stamps earlier in the list stay unregistered while later
                    // ones are never sent.
                    String errStr = excp.getMessage();
                    if ((errStr.indexOf(("not available.")) != -1) || (errStr.indexOf(("Cannot use a CONTAINS or FREETEXT")) != -1)) {
                        throw new EWException(webGenRSB.getString("FTS_SERVICE_ERR"));
                    } else if ((errStr.indexOf(("query contained only ignored words")) != -1) || (errStr.indexOf(("Syntax error in search condition")) != -1)) {
                        throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
                    } else if ((errStr.indexOf(("[ODBC SQL Server Driver][SQL Server]Syntax error")) != -1)) {
                        throw new EWException("Invalid Search Condition");
                    } else if ((errStr.indexOf(("Invalid parameters.")) != -1)) {
                        throw excp;
                    } else {
                        throw new Exception(EWUtility.getResourceBundle(session,"odadmingen").getString("Error_in_unregistering_Stamp"));
                    }
                   
                }
				}
                           
                   
               
            }
        
     
        
        jsonObj = new JSONObject();
        // Reached only when every unregister call returned without an exception.
        jsonObj.put("Status", "Stamp UnRegistered Successfully");
        
        return jsonObj.toString();
    }
   
}
