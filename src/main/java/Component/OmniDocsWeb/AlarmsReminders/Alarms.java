/*
 * Sets alarms on the server from a compact text list carried in the request's JSON.
 * generateOutputParameterlist reads the Alarms object, splits AlarmsData into alarms and their
 * fields, and builds one alarm fragment per alarm. It wraps every fragment in a single set-alarms
 * request for the session's cabinet and user and runs it through the session bean. The answer is a
 * JSON string holding either Success or an Error status.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Alarms extends ComponentBase {

    /**
     * Left empty, because the request XML is built inside generateOutputParameterlist.
     */
    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
public String generateOutputParameterlist() throws Exception {
		DMSXmlResponse alarmListXmlResponse = null;
		String operationType = "N" ;
    	// IncludeSubFolders is optional and defaults to "N"; only the F operation passes it on.
    	String includesub = "N";
    	try {
    		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
    		String alarmData = inputJson.getJSONObject("Alarms").getString("AlarmsData");
    		operationType = inputJson.getJSONObject("Alarms").getString("OperationType");

    		if(inputJson.getJSONObject("Alarms").has("IncludeSubFolders")){
    			includesub = inputJson.getJSONObject("Alarms").getString("IncludeSubFolders");
    		}

    		DMSInputXml inputXml = new DMSInputXml();
    		String retAlarmXml="";
    		String str="" ;
    		String st = "";

    		String [] alarmAttr = null;
    		// Holds the fields of one alarm. An alarm with more than three fields overflows the
    		// array, and that exception comes back as an Error status.
    		alarmAttr = new String[3];

    		// "0" means there are no alarms: nothing is sent, the response stays null and the
    		// success message is returned.
    		if(!alarmData.equalsIgnoreCase("0"))
    		{
    			// Alarms are separated by '|', the fields of each alarm by ','
    			StringTokenizer st1 = new StringTokenizer(alarmData,"|");
    			int i=0;

    			while(st1.hasMoreTokens())
    			{
    				String rt = st1.nextToken();
    				StringTokenizer st2 = new StringTokenizer(rt,",");
    				// For example, "a,b,c|d,e,f" yields two alarms; the first fills alarmAttr with
    				// a, b, c before its fragment is appended to str.
    				i=0;
    				while(st2.hasMoreTokens())
    				{
    					alarmAttr[i++] = st2.nextToken();
    				}
    				// F selects the eight-argument form that carries includesub; any other value
    				// uses the seven-argument "D" form without it.
    				if(operationType.equalsIgnoreCase("F")){
    				  str = str + inputXml.getAlarmXml("U", "F",alarmAttr[0],alarmAttr[1],alarmAttr[2],"B","N",includesub);
    				}
    				else{
    				  str = str + inputXml.getAlarmXml("U", "D",alarmAttr[0],alarmAttr[1],alarmAttr[2],"B","N");
    				}
    			}

    			// All fragments go into one request, so every alarm is set with a single server
    			// call.
    			String setAlarmXml=inputXml.getSetAlarmsXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),str);
    			retAlarmXml=sessionBean.execute(setAlarmXml);
    			alarmListXmlResponse = new DMSXmlResponse(retAlarmXml);
    			st = alarmListXmlResponse.getVal("Status");
    			if (!st.equalsIgnoreCase("0"))
        {
    			}
    		}
    	} catch (EWException e) {
    		return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
    	} catch (Exception e) {
    		EWNGLogger.debug("",e,sessionBean.getCabinetName());
    		e.printStackTrace();
    		return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
    	}
    	// A non-zero Status from the server becomes an Error built from its Error value; a null
    	// response (no alarms) counts as success.
    	if (alarmListXmlResponse != null && !alarmListXmlResponse.getVal("Status").equalsIgnoreCase("0")){
                return new JSONObject()
                        .put("Status", "Error:" + alarmListXmlResponse.getVal("Error"))
                        .toString();
            } 
                else{
              	  return new JSONObject()
                        .put("Success", "Alarms have set successfully")
                        .toString();
                  }
  }

    /**
     * Stores the request, session bean and session in the inherited fields that
     * generateOutputParameterlist reads, so it must be called first.
     */
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
            throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }
}
