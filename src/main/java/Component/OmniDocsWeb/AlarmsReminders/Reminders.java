/*
 * Sets reminders on the server from a compact text list carried in the request JSON.
 * generateOutputParameterlist splits RemindersData into up to four fields per reminder and builds
 * one reminder fragment each. It sends all fragments in a single set-reminder request for the
 * session's cabinet and user, then reads the response's Reminder entries and Status. RemindersData
 * "0" returns Success without any server call.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Reminders extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String operationType = "N" ;
		DMSXmlResponse reminderListXmlResponse = null;
		try {
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
			String reminderData = inputJson.getJSONObject("Reminders").getString("RemindersData");
			operationType = inputJson.getJSONObject("Reminders").getString("OperationType");
			DMSInputXml inputXml = new DMSInputXml();
			String docName = "";
			String retReminderXml= "";
			Vector inputVec = new Vector();
			Vector rmList = new Vector();
			String str="";
			String st = "";
			String [] reminderAttr=null;
			// Four slots match the i < 4 bound below, so extra fields are dropped rather than
			// overflowing the array.
			reminderAttr = new String[4];

			if(!reminderData.equalsIgnoreCase("0")){

			// Reminders are separated by '|', each holds up to four ','-separated fields
				StringTokenizer st1 = new StringTokenizer(reminderData,"|");
				int i=0;
				while(st1.hasMoreTokens())
				{
					String rt = st1.nextToken();
					StringTokenizer st2 = new StringTokenizer(rt,",");
					i=0;
					// For example, "a, b ,c,d,e" stores a, " b ", c and d and ignores e.
					while(st2.hasMoreTokens() && i < 4)
					{
						reminderAttr[i++]= st2.nextToken();
					}
					// Fields 0 to 2 are trimmed and field 3 is passed as is. The argument order is
					// field 0, then 2, then 3, with field 1 placed later. F adds an empty argument
					// and an "F" flag; any other value uses the shorter form.
					if(operationType.equalsIgnoreCase("F"))
					{
						str = str + inputXml.getRemindersList(reminderAttr[0].trim(), reminderAttr[2].trim(), reminderAttr[3], "B", "", reminderAttr[1].trim(), "F");
					}
					else 
					{
						str = str + inputXml.getRemindersList(reminderAttr[0].trim(), reminderAttr[2].trim(), reminderAttr[3], "B",reminderAttr[1].trim());
					}
				}
				// All fragments go into one request, so every reminder is set with a single server
				// call.
				String setReminderXml=inputXml.getSetReminderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),str);
				retReminderXml = sessionBean.execute(setReminderXml);
				reminderListXmlResponse = new DMSXmlResponse(retReminderXml);
				DMSXmlList setReminderList = reminderListXmlResponse.createList("Reminders", "Reminder");
				setReminderList.reInitialize();
					
				// Walks the Reminder entries under Reminders, reading ReminderIndex and
				// ReminderDateTime; skip() moves to the next entry so the loop can end.
				while(setReminderList.hasMoreElements())
			   	{
					String reminderIndex="";
					String reminderDate="";
					reminderIndex =setReminderList.getVal("ReminderIndex");
					reminderDate =setReminderList.getVal("ReminderDateTime");
					setReminderList.skip();
				}

				st = reminderListXmlResponse.getVal("Status");
			}
			else {
				return new JSONObject().put("Success", "Reminders have set successfully").toString();
			}
		} 
		catch (EWException e) {
			return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
		}
		catch (Exception e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			e.printStackTrace();
			return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
		}
		// Status "0" means success; otherwise the server's Error value is passed back.
		if (!reminderListXmlResponse.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", "Error:" + reminderListXmlResponse.getVal("Error")).toString();
		} 
		else {
			return new JSONObject().put("Success", "Reminders have set successfully").toString();
		}
	}

	/**
	 * Stores the request, session bean and session that generateOutputParameterlist reads; it must
	 * run first.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}
}
