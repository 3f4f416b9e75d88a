/*
 * Adds an alarm count and two reminder counts from the server and returns the sum as
 * totalAlarmsReminders. generateOutputParameterlist runs three queries through the session bean.
 * One alarm-list query is read for AlarmCount. Two pending-reminder queries, differing only in
 * their last argument F or D, are each read for NoOfRecordsFetched. The alarm query decides the
 * outcome, while reminder failures only leave their counts at zero.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetGeneratedAlarmsReminderCount extends ComponentBase {

	/**
	 * Left empty; every query is built inside generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String outXml = "";
		String ipXml = "";
		String token = "";
		String alarmIdList = "";
		String alarmsIdList = "";
		String option="";
		String remindersIdList = "";
		String reminderIdList = "";
		String inputXMLDoc = "";
		String outputXMLDoc = "";
		String cabinet ="";
		String userDbId ="";
		String getLoggedinUserId ="";
		String jtsIpAddress ="";
		String jtsPort = "";
		String xmlString ="";
		String outputXml ="";
		String alarmCount="";
		String reminderCountFolder="";
		String reminderCountDocument="";
		int  totalAlarmsReminders=0;
		DMSXmlResponse alarmListXmlResponse = null;

		try {
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
			userDbId = sessionBean.getUserDbId();
			cabinet = sessionBean.getCabinetName();

			// The cabinet defaults to the session's but can be overridden by the request; the user
			// id always comes from the session.
			if(inputJson.has("GeneratedAlarmsRemindersCount")){
				cabinet = inputJson.getJSONObject("GeneratedAlarmsRemindersCount").getString("cabinet");
			}
			DMSInputXml inputXml = new DMSInputXml();
			
			xmlString = inputXml.getGetAllAlarmsXml(cabinet, sessionBean.getUserDbId(), "Y", null, "B", null, "P", "Y",
					"Y", sessionBean.getLoggedInUser().getUserIndex()+"", "0", "250", "A");
				
			try {
				
				// The alarm and D-reminder queries name the session's JTS address and port
				// explicitly, while the F-reminder query uses the plain execute.
				outputXml = sessionBean.execute(xmlString,sessionBean.getJtsIpAddress(),sessionBean.getJtsPort());
				alarmListXmlResponse = new DMSXmlResponse(outputXml);
				alarmCount=alarmListXmlResponse.getVal("AlarmCount");
				// get pending reminders count
				xmlString = inputXml.getGetPendingRemindersXml(cabinet, userDbId, "",
						"T", "B", null, "0", "A", "", "250", "P", "Y", null, "F");
				inputXMLDoc = inputXml.getGetPendingRemindersXml(cabinet, userDbId, "",
						"T", "B", null, "0", "A", "", "250", "P", "Y", null, "D");
				
				outputXml = sessionBean.execute(xmlString);
				outputXMLDoc = sessionBean.execute(inputXMLDoc,sessionBean.getJtsIpAddress(),sessionBean.getJtsPort());
				DMSXmlResponse reminderListXmlResponsefolder= new DMSXmlResponse(outputXml);
				DMSXmlResponse reminderListXmlResponsedocument= new DMSXmlResponse(outputXMLDoc);
				reminderCountFolder=reminderListXmlResponsefolder.getVal("NoOfRecordsFetched");
				reminderCountDocument=reminderListXmlResponsedocument.getVal("NoOfRecordsFetched");
				
			} 
			catch (EWException e) {
				// The alarm query's failure answers its error; a reminder query's is only logged.
				if (alarmListXmlResponse == null)
					return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
				EWNGLogger.debug("", e,sessionBean.getCabinetName());
			}
			catch (Exception e) {
				// Any other failure is only logged, leaving any counts not yet read as empty
				// strings.
				EWNGLogger.debug("", e,sessionBean.getCabinetName());	
			}
			
			// Empty reminder counts become "0" so parseInt can read them.
			if (reminderCountFolder.equals("") || reminderCountFolder.equals(null))
                reminderCountFolder = "0";
			if (reminderCountDocument.equals("") || reminderCountDocument.equals(null))
                reminderCountDocument = "0";
			// For example, AlarmCount "3", folder count "" and document count "2" give 3 + 0 + 2 =
			// 5. If AlarmCount is empty or not a number, parseInt throws, the outer catch logs it,
			// and the total stays 0.
			totalAlarmsReminders= (Integer.parseInt(alarmCount))+(Integer.parseInt(reminderCountFolder))+(Integer.parseInt(reminderCountDocument));
			
		} 
		catch (Exception e) {
			EWNGLogger.debug("", e,sessionBean.getCabinetName());
			// Only a failure before the alarm response exists, such as unreadable request JSON,
			// returns here; later failures fall through to the Status check.
			if (alarmListXmlResponse == null)
				return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
			
		}
		// The answer depends on the alarm response's Status alone; the reminder responses' Status
		// is not checked.
		if (!alarmListXmlResponse.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", "Error:" + alarmListXmlResponse.getVal("Error")).toString();
		} else {
			return new JSONObject().put("totalAlarmsReminders", totalAlarmsReminders).toString();
		}

	}

	/**
	 * Stores the request, session bean and session that generateOutputParameterlist reads; it must
	 * run first.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}
}
