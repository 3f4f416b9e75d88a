/*
 * Fetches up to 500 pending reminders for the cabinet in one server call and returns them as a
 * JSON array string, mapping each Reminder entry to the same keys the other reminder component
 * uses. initializeObject must run first to supply the request, session bean and session, and any
 * failure yields an object whose Status begins with Error:.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewAllRemindersNotificationsForCabinet extends ComponentBase{

	public void generateInputXml () throws Exception
	{
	}

	public String generateOutputParameterlist() throws Exception
	{
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		DMSXmlResponse reminderListXmlResponse = null;
		DMSInputXml inputXml = null;
		DMSXmlList reminderList = null;
		String retReminderXml = "";
		String setForUser = null;
		String clientDate = null;
		String ipXml = "";

		// Exceptions here are logged and not rethrown; an error status is returned instead.
		try
		{
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

			if(inputJson.has("ViewAllRemindersNotificationsForCabinet"))
			{
				// Both values are read only under the ViewAllRemindersNotificationsForCabinet key.
				// Without that key, setForUser falls back to T and clientDate stays null.
				setForUser = inputJson.getJSONObject("ViewAllRemindersNotificationsForCabinet").getString("SetForUser");
				clientDate = inputJson.getJSONObject("ViewAllRemindersNotificationsForCabinet").getString("ClientDate");
			}
			if(setForUser == null){
				setForUser = "T";
			}
			inputXml = new DMSInputXml();
			// The query asks for 500 records with fixed scope and status arguments. setForUser
			// fills the slot where the other reminder component passes its AllReminders value.
			ipXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDate, setForUser, "A", null, "0", "A", "", "500", "P", null, null);
			retReminderXml = sessionBean.execute(ipXml);
			reminderListXmlResponse = new DMSXmlResponse(retReminderXml);
			// a non-numeric record count aborts before the list is built
			Integer.parseInt(reminderListXmlResponse.getVal("NoOfRecordsFetched"));
			reminderList = reminderListXmlResponse.createList("Reminders", "Reminder");
		}
		catch (EWException e) {
			// EWException messages are returned without logging, while other exceptions are logged
			// and printed first.
			return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
		}
		catch (Exception e){
			EWNGLogger.debug("",e,sessionBean.getCabinetName());
			e.printStackTrace();
			return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
		}

		// This check sits after the try block, so a call that succeeds but reports a Status other
		// than 0 still returns Error: followed by the server's Error text.
		if(!reminderListXmlResponse.getVal("Status").equalsIgnoreCase("0")){
			return new JSONObject().put("Status", "Error:"+reminderListXmlResponse.getVal("Error")).toString();
		}
		
		// Rewinds the cursor before mapping. UserName becomes ObjectUser and UserIndex becomes
		// SetForUserIndex.
		reminderList.reInitialize();
		while (reminderList.hasMoreElements())
		{
			jsonObject = new JSONObject();
			jsonObject.put("ReminderIndex", reminderList.getVal("ReminderIndex"));
			jsonObject.put("ObjectIndex", reminderList.getVal("ObjectIndex"));
			jsonObject.put("ObjectName", reminderList.getVal("ObjectName"));
			jsonObject.put("ObjectType", reminderList.getVal("ObjectType"));
			jsonObject.put("ReminderDateTime", reminderList.getVal("ReminderDateTime"));
			jsonObject.put("Comment", reminderList.getVal("Comment"));
			jsonObject.put("ObjectUser", reminderList.getVal("UserName"));
			jsonObject.put("SetForUserIndex", reminderList.getVal("UserIndex"));
			jsonArray.put(jsonObject);
			reminderList.skip();
		}
		return (jsonArray.toString());
	}

	/**
	 * Stores the three objects that generateOutputParameterlist reads.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}
}
