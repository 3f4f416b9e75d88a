/*
 * Answers a client request for alarms or reminders. It reads the parameters from whichever
 * recognised request key the JSON request attribute holds, builds request XML with DMSInputXml,
 * runs it through the session bean, and turns the returned Alarm or Reminder entries into a JSON
 * array string. initializeObject has to run first, because generateOutputParameterlist reads the
 * request, session bean and session it stores. The action value chooses which lists are fetched,
 * and together with the two blink flags it chooses which list is emitted. An EWException or a
 * Status other than 0 ends in a JSON error object instead of the array.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewAllAlarmsReminders extends ComponentBase{

	/**
	 * Does nothing here; every request XML is built and sent inside generateOutputParameterlist.
	 */
	public void generateInputXml () throws Exception
	{
	
	}

	/**
	 * The result takes one of three forms: a JSON array of alarm or reminder objects, an object
	 * with OperationError and ErrorCode when an EWException is thrown, or an object with Status
	 * set to the server's Error text when a list call reports a Status other than 0. Exceptions of
	 * other types, such as a listed key missing from the request JSON, propagate to the caller.
	 */
	public String generateOutputParameterlist() throws Exception
	{
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		String objIndex=null;
		String objType=null; 
		String allReminders="";
		String allAlarms="";
		String action="";
		// Defaults to N. The reminder step treats N like any value other than F, C or D, so it
		// sends both a document query and a folder query.
		String OperationType = "N";
		String clientDateTime = null;
		String alarmGenerated = null;
		// Only the two cabinet reminder request types set this; for all other types it is passed
		// as null to the reminder queries.
		String FlatRemindersAlso = null;
		// Only the generated-alarm and generated-reminder request types set the blink flags. They
		// force the alarm fetch and output, or the reminder output, even when the action alone
		// would not.
		boolean alarmsBlink=false;
		boolean RemindersBlink=false;
		DMSXmlResponse alarmListXmlResponse = null;
		DMSXmlList alarmList = null;
		DMSXmlList reminderList = null;
		DMSXmlList reminderFoldList = null;
		DMSXmlResponse reminderListXmlResponse = null, reminderFoldListXmlResponse = null;
		String remFoldXml = "";
		String remFolderXML = null;
		String retRemXml = "";
		DMSInputXml inputXml = new DMSInputXml();
		String strXml = "";
		String retXml = "";
		String st1="";
		String noOfRecToFetch = null;
		int iNoOfRecFetch=0;
		String[] sReminderIndex = null;
		String[] sDocumentIndex = null;
		String[] sSentByUser = null;
		String[] sDocumentName = null;
		String[] sMessage = null;
		String[] sSubject = null;
		String[] sCreatedByAppName=null;
		String[] sReminderType=null;

		try
		{
			// Only the first matching key is read, in the order below, and a request with none of
			// them leaves the fields at their initial values. org.json getString throws when a
			// listed key is missing, and that exception is not an EWException.
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

			if(inputJson.has("ViewAllAlarms"))
			{
				objIndex = inputJson.getJSONObject("ViewAllAlarms").getString("ObjIndex");
				objType = inputJson.getJSONObject("ViewAllAlarms").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewAllAlarms").getString("AllReminders");
				allAlarms = inputJson.getJSONObject("ViewAllAlarms").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewAllAlarms").getString("Action");
				OperationType = inputJson.getJSONObject("ViewAllAlarms").getString("OperationType");
			}

			else if(inputJson.has("ViewAllReminders"))
			{
				objIndex = inputJson.getJSONObject("ViewAllReminders").getString("ObjIndex");
				objType = inputJson.getJSONObject("ViewAllReminders").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewAllReminders").getString("AllReminders");
				allAlarms = inputJson.getJSONObject("ViewAllReminders").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewAllReminders").getString("Action");
				OperationType = inputJson.getJSONObject("ViewAllReminders").getString("OperationType");
			}

			else if(inputJson.has("ViewCabinetAllAlarms"))
			{
				// Cabinet-wide request types carry no ObjIndex, so objIndex stays null in the
				// server queries.
				objType = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("AllReminders");
				allAlarms = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("Action");
				OperationType = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("OperationType");
			}

			else if(inputJson.has("ViewCabinetAllDocumentReminders"))
			{
				objType = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("AllReminders");
				allAlarms = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("Action");
				OperationType = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("OperationType");
				FlatRemindersAlso = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("FlatRemindersAlso");
			}

			else if(inputJson.has("ViewCabinetAllFolderReminders"))
			{
				objType = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("AllReminders");
				allAlarms = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("Action");
				OperationType = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("OperationType");
				FlatRemindersAlso = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("FlatRemindersAlso");
			}

			else if(inputJson.has("ViewGeneratedCabinetAllAlarms"))
			{
				// The generated-item types carry AlarmGenerated and ClientDateTime but no ObjType,
				// so objType falls back to B below.
				allReminders = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("AllReminders");
				allAlarms = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("Action");
				alarmGenerated = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("AlarmGenerated");
				OperationType = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("OperationType");
				clientDateTime = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("ClientDateTime");
				alarmsBlink = true;
			}

			else if(inputJson.has("ViewGeneratedCabinetAllReminders"))
			{
				allReminders = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("AllReminders");
				allAlarms = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("Action");
				alarmGenerated = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("AlarmGenerated");
				OperationType = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("OperationType");
				clientDateTime = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("ClientDateTime");
				RemindersBlink = true;
			}

			// noOfRecToFetch is read from the top level of the request, not from inside the type
			// key. A missing or empty value gives 250 records.
			if(inputJson.has("noOfRecToFetch"))
			{
				noOfRecToFetch = inputJson.getString("noOfRecToFetch");	
			}
			if ((noOfRecToFetch == null) || (noOfRecToFetch.equals("")))
			{
				noOfRecToFetch = "250";
			}

			// These fallbacks apply only to fields the branches above did not read, for example
			// every field when no recognised key was present.
			if(clientDateTime == null)
				clientDateTime = "";

			if(objType == null)
				objType = "B";

			if(action == null)
				action = "B";

			// When provisioning flag 1 equals 1 and the action is B, a pending-reminder query for
			// the user runs first. OperationType F sends F as the eighth argument, and any other
			// value sends D.
			if(EWUtility.getProvisioningFlag(1, sessionBean.getProvisioningString()).equals("1") && action.equalsIgnoreCase("B")) { //show pending reminders of user
				DMSXmlResponse xmlReminder = null; 
				String ipXml = "";
				if(OperationType.equalsIgnoreCase("F"))
				{
					ipXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, "A", null, "0", "F", "", noOfRecToFetch, "P", null, "N");
				}
				else
				{
					ipXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, "A", null, "0", "D", "", noOfRecToFetch, "P", null, "N");
				}
				// Any execute failure is rewrapped as an EWException, so the outer catch turns it
				// into an OperationError response.
				try {
					retXml = sessionBean.execute(ipXml);
				} catch(Exception ex) {
					throw new EWException(ex.getMessage());
				}
				xmlReminder = new DMSXmlResponse(retXml);		
				try {
					// The fetched count sizes the eight parallel arrays. Each Reminder entry fills
					// the same index i in all of them, so the first entry fills slot 0 of every
					// array.
					iNoOfRecFetch = Integer.parseInt(xmlReminder.getVal("NoOfRecordsFetched"));
				} catch(NumberFormatException ex) {
					throw new EWException(ex.getMessage());
				}
				sReminderIndex = new String[iNoOfRecFetch];
				sDocumentIndex = new String[iNoOfRecFetch];
				sSentByUser = new String[iNoOfRecFetch];
				sDocumentName = new String[iNoOfRecFetch];
				sMessage = new String[iNoOfRecFetch];
				sSubject = new String[iNoOfRecFetch];
				sReminderType = new String[iNoOfRecFetch];
				sCreatedByAppName = new String[iNoOfRecFetch];
				int i = 0;
				String sTemp;
				alarmList = xmlReminder.createList("Reminders", "Reminder");
				while (alarmList.hasMoreElements()) {

					sReminderIndex[i] = alarmList.getVal("ReminderIndex");
					sDocumentIndex[i] = alarmList.getVal("DocumentIndex");
					sMessage[i] = alarmList.getVal("Comment");
					sCreatedByAppName[i] = alarmList.getVal("CreatedByAppName");
					sReminderType[i] = alarmList.getVal("ReminderType");
					sTemp = alarmList.getVal("UserName");
					sSentByUser[i] = sTemp;

					// A DocumentIndex of 0 marks a reminder with no document: its name is blank
					// and its subject comes from the odwebgen resource bundle. Otherwise
					// DocumentName serves as both the name and the subject.
					if(!sDocumentIndex[i].equals("0"))
					{
						sTemp = alarmList.getVal("DocumentName");
						sDocumentName[i] = sTemp;
						sSubject[i] = sTemp;
					}
					else
					{
						sDocumentName[i] = "";
						sSubject[i] = EWUtility.getResourceBundle(session,"odwebgen").getString("This_is_a_notification");
					}
					i++;
					alarmList.skip();

				}
			}

			// Alarms are fetched for actions A and B, or whenever alarmsBlink is set. The query
			// passes the logged-in user's index and alarmGenerated, which is null unless a
			// generated-item type was read.
			if(action.equalsIgnoreCase("A") || action.equalsIgnoreCase("B") || alarmsBlink)
			{
				strXml = inputXml.getGetAllAlarmsXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),allAlarms,"",objType,objIndex,"P",null,alarmGenerated,sessionBean.getLoggedInUser().getUserIndex()+"","0",noOfRecToFetch,"D");
				retXml = sessionBean.execute(strXml);
				alarmListXmlResponse = new DMSXmlResponse(retXml);
				alarmList = alarmListXmlResponse.createList("Alarms","Alarm");
				// The output step rewinds this list again before reading it, so the cursor
				// position this loop leaves behind does not affect the emitted entries.
				alarmList.reInitialize();

				while (alarmList.hasMoreElements())
				{	
					st1 = alarmList.getVal("AlarmGenerated");
					if(st1.equalsIgnoreCase("Y"))
					{
					}
					alarmList.skip();
				}
			}

			if(action.equalsIgnoreCase("R") || action.equalsIgnoreCase("B"))
			{
				String remXml;
				// OperationType selects the scope argument. F and C use the longer overload with
				// that letter, and D sends a D query. Any other value, including the default N,
				// sends a D query and also prepares a separate F query.
				if(OperationType.equalsIgnoreCase("F"))
				{
					remXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", noOfRecToFetch, "P", null, FlatRemindersAlso, "F", "", "");
				}
				else if(OperationType.equalsIgnoreCase("C"))
				{
					remXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", noOfRecToFetch, "P", null, FlatRemindersAlso, "C", "", "");
				}
				else if(OperationType.equalsIgnoreCase("D"))
				{
					remXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", noOfRecToFetch, "P", null, FlatRemindersAlso, "D");
				}
				else
				{
					remXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", noOfRecToFetch, "P", null, FlatRemindersAlso, "D");
					remFolderXML = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", noOfRecToFetch, "P", null, FlatRemindersAlso, "F");
				}

				retRemXml = sessionBean.execute(remXml);
				reminderListXmlResponse = new DMSXmlResponse(retRemXml);
				reminderList = reminderListXmlResponse.createList("Reminders","Reminder");


				// remFolderXML is non-null only in that last case, so the folder list is fetched
				// only then.
				if(remFolderXML!=null){
					remFoldXml = sessionBean.execute(remFolderXML);
					reminderFoldListXmlResponse = new DMSXmlResponse(remFoldXml);
					reminderFoldList = reminderFoldListXmlResponse.createList("Reminders","Reminder");
				}

				reminderList.reInitialize();
				while (reminderList.hasMoreElements())
				{
					reminderList.skip();
				}
			}
		}

		catch(EWException excp)
		{
			return new JSONObject().put("OperationError", excp.getMessage()).put("ErrorCode", excp.getErrorCode()).toString();
		}

		// With action B and neither blink flag set, neither branch below runs and the result is
		// [].
		if(action.equalsIgnoreCase("A") || alarmsBlink)
		{
			// A Status other than 0 drops the list and returns only the server's Error text under
			// Status.
			if(!alarmListXmlResponse.getVal("Status").equalsIgnoreCase("0"))
				return  new JSONObject().put("Status", alarmListXmlResponse.getVal("Error")).toString();

			alarmList.reInitialize();


			while (alarmList.hasMoreElements())
			{
				jsonObject = new JSONObject();

				// Server field names are mapped to client keys: ObjectId becomes ObjectIndex,
				// ActionType becomes AlarmActionType, and SetForUser becomes ObjectUser.
				jsonObject.put("AlarmIndex", alarmList.getVal("AlarmIndex"));
				jsonObject.put("AlarmType", alarmList.getVal("AlarmType"));
				jsonObject.put("ObjectIndex", alarmList.getVal("ObjectId"));
				jsonObject.put("ObjectName", alarmList.getVal("ObjectName"));
				jsonObject.put("ObjectType", alarmList.getVal("ObjectType"));
				jsonObject.put("AlarmActionType", alarmList.getVal("ActionType"));
				jsonObject.put("ObjectUser", alarmList.getVal("SetForUser"));
				jsonObject.put("SetByUserName", alarmList.getVal("SetByUserName"));
				jsonObject.put("AlarmDateTime", alarmList.getVal("AlarmDateTime"));

				jsonArray.put(jsonObject);
				alarmList.skip();

			}
		}

		else if(action.equalsIgnoreCase("R") || RemindersBlink)
		{


			if(!reminderListXmlResponse.getVal("Status").equalsIgnoreCase("0"))
				return  new JSONObject().put("Status", reminderListXmlResponse.getVal("Error")).toString();

			reminderList.reInitialize();

			while (reminderList.hasMoreElements())
			{
				jsonObject = new JSONObject();

				// UserName is exposed as ObjectUser and UserIndex as SetForUserIndex; the folder
				// list below uses the same mapping.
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

			// Folder reminders are appended after the document reminders in the same array. A
			// folder Status other than 0 discards both lists and returns the folder error instead.
			if(remFolderXML!=null){

				if(!reminderFoldListXmlResponse.getVal("Status").equalsIgnoreCase("0"))
					return  new JSONObject().put("Status", reminderFoldListXmlResponse.getVal("Error")).toString();

				reminderFoldList.reInitialize();

				while (reminderFoldList.hasMoreElements())
				{
					jsonObject = new JSONObject();

					jsonObject.put("ReminderIndex", reminderFoldList.getVal("ReminderIndex"));
					jsonObject.put("ObjectIndex", reminderFoldList.getVal("ObjectIndex"));
					jsonObject.put("ObjectName", reminderFoldList.getVal("ObjectName"));
					jsonObject.put("ObjectType", reminderFoldList.getVal("ObjectType"));
					jsonObject.put("ReminderDateTime", reminderFoldList.getVal("ReminderDateTime"));
					jsonObject.put("Comment", reminderFoldList.getVal("Comment"));
					jsonObject.put("ObjectUser", reminderFoldList.getVal("UserName"));
					jsonObject.put("SetForUserIndex", reminderFoldList.getVal("UserIndex"));
					jsonArray.put(jsonObject);
					reminderFoldList.skip();
				}
			}
		}
		return (jsonArray.toString());
	}

	/**
	 * Stores the request, session bean and session in inherited fields. It must run before
	 * generateOutputParameterlist, which reads all three.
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
