/*
 * Clears generated alarms or reminders listed as '#'-separated ids in the request JSON.
 * generateOutputParameterlist handles one kind per call, DeleteAlarms before DeleteReminders. It
 * joins one fragment per id into a single request that the session bean runs. Alarms go out as an
 * acknowledge request, while reminders use the delete-reminder request. The response Status
 * becomes a JSON string holding Success or an Error status.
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

public class DeleteGeneratedAlarmsReminders extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String outXml ="";
		String ipXml ="";
		String token ="";
		String alarmIdList ="";
		String alarmsIdList ="";
		String remindersIdList ="";
		String reminderIdList ="";
		StringTokenizer st;
		DMSInputXml inXml;
		DMSXmlResponse xmlResponse=null;
		int noOfAlarms;
		int noOfReminders;

		try {
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
			if(inputJson.has("DeleteAlarms")){
				alarmsIdList = inputJson.getJSONObject("DeleteAlarms").getString("AlarmsIdList");
				st = new StringTokenizer(alarmsIdList,"#");
				noOfAlarms = st.countTokens();
				inXml = new DMSInputXml();
				// For example, "5#6" appends two alarm fragments; empty tokens between '#' signs
				// are skipped.
				for(int i = 0 ; i <noOfAlarms; i++){
					token = st.nextToken();
					alarmIdList = alarmIdList + inXml.getAlarmXml(token);
				}
				// Alarms are sent as an acknowledge request rather than a delete request.
				ipXml = inXml.getAcknowledgeAlarmsXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), alarmIdList);
				outXml = sessionBean.execute(ipXml);
				xmlResponse = new DMSXmlResponse(outXml);
			}
			else if(inputJson.has("DeleteReminders")){
				remindersIdList = inputJson.getJSONObject("DeleteReminders").getString("RemindersIdList");
				st = new StringTokenizer(remindersIdList,"#");
				noOfReminders = st.countTokens();
				inXml = new DMSInputXml();
				for(int i = 0 ; i <noOfReminders ; i++){
					token = st.nextToken();
					reminderIdList = reminderIdList + inXml.getReminderIndex(token);
				}
				// Reminders, unlike alarms, go through the delete-reminder request.
				ipXml = inXml.getDeleteReminderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), reminderIdList);
				outXml = sessionBean.execute(ipXml);
				xmlResponse = new DMSXmlResponse(outXml);
			}
		} 
		catch (EWException e) {
			return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
		}
		catch (Exception e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			e.printStackTrace();
		}
		// Also reached when the request has neither DeleteAlarms nor DeleteReminders.
		if (xmlResponse == null) {
			return new JSONObject().put("Status", "Error:").toString();
		}
		// Status "0" means success; otherwise the server's Error value is passed back.
		if (!xmlResponse.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", "Error:" + xmlResponse.getVal("Error")).toString();
		} 
		else {
			return new JSONObject().put("Success", "").toString();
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
