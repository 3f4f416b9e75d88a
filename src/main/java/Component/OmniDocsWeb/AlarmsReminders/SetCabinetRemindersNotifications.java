/*
 * Schedules a cabinet reminder for one user, for the users of a group, or for the members of an
 * address list, and reports the server's status as JSON. generateOutputParameterlist reads the
 * reminder date, the target and the comment from the JSONRequest request attribute. It expands the
 * target into user indexes, appends one reminder entry per user into a single string, and sends
 * that string in one set-reminder call through the session bean. initializeObject must run first,
 * because the output method reads the request, session bean and session that it stores.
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
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetCabinetRemindersNotifications extends  ComponentBase  {
	
	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String opType="N";
		DMSXmlResponse reminderListXmlResponse=null;
		DMSXmlResponse xmlResponse=null;
		DMSInputXml inputXml =null;
		DMSXmlList memberList=null;
		String inXmlUserList=""; // Group 
		String outXml="";
		String totalRecords="";
		String noOfRecFetced="";
		String reminderDateTime="";
		String comment="";
		String timeZone="";
		String userOrGroupIndex="";
		String userIndex="";
		String groupIndex="";
		String individualIndex_substring="";
		String individualIndexType_substring="";
		String reminder="";
		String remindersStatus="";
		String retReminder="";
		String addrListNameTrunc="";
		String addrList="";
		String addrListId="";
		String addrListName="";
		String objType="";
		String objIndex="";
		EWUtility.getResourceBundle(session,"odwebgen").getString("Encoding");
    	try{    		
    		// The request body arrives as a request attribute, not as a parameter. If
    		// CabinetReminders is absent, all three values stay empty and none of the type
    		// branches below matches.
    		JSONObject injson = new JSONObject(request.getAttribute("JSONRequest").toString());
    		if(injson.has("CabinetReminders")){    			
    			reminderDateTime=injson.getJSONObject("CabinetReminders").getString("RemindersDateTime");
    			userOrGroupIndex=injson.getJSONObject("CabinetReminders").getString("UserGroupIndex");
    			comment=injson.getJSONObject("CabinetReminders").getString("Comment");
    		}
    		int pos=0;
    		// The target is encoded as index#type. For example, 42#G gives index 42 and type G;
    		// without a # both parts stay empty.
    		pos=userOrGroupIndex.indexOf("#");
    		if(pos!=-1){
    			individualIndex_substring=userOrGroupIndex.substring(0,pos);
    			individualIndexType_substring=userOrGroupIndex.substring( pos+1, userOrGroupIndex.length());
    		}
    		if(individualIndexType_substring.equalsIgnoreCase("U")){
    			userIndex=individualIndex_substring;
    			inputXml = new DMSInputXml();
    			// Each entry is built with the fixed arguments P and 0, and later entries are
    			// concatenated onto reminder.
    			reminder=inputXml.getRemindersList(userIndex,reminderDateTime,comment,"P","0");
    		}
    		else if(individualIndexType_substring.equalsIgnoreCase("G")){
    			groupIndex=individualIndex_substring;
    			inputXml = new DMSInputXml();
    			// Asks the server for the group's users, and each returned User's UserIndex then
    			// gets its own reminder entry.
    			inXmlUserList =inputXml.getUserListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), groupIndex, "2", "A", "0", "", "500");
		    	outXml = sessionBean.execute(inXmlUserList);
		    	xmlResponse=new DMSXmlResponse(outXml);
		    	totalRecords=xmlResponse.getVal("TotalNoOfRecords");
				noOfRecFetced=xmlResponse.getVal("NoOfRecordsFetched");
				DMSXmlList userList=xmlResponse.createList("Users", "User");
				// reInitialize puts the list cursor at the start and skip advances it, so each
				// User is visited once.
				userList.reInitialize(true);
				while(userList.hasMoreElements(true)){
					reminder+=inputXml.getRemindersList(userList.getVal("UserIndex"),reminderDateTime,comment,"P","0");
					userList.skip(true);
				}
    		}
    		
    		else if(individualIndexType_substring.equalsIgnoreCase("A")){
    			// An address-list target carries id*name in its index part, and a comma is
    			// appended before splitting. For 7*Team, the id is 7 and the name is Team, with
    			// the comma kept.
    			addrList=individualIndex_substring+",";
    			inputXml = new DMSInputXml();
    			String count="1";
    			int cl = Integer.parseInt(EWUtility.getResourceBundle(
						session, "odwebgen").getString("Check_Length"));
    			if (!count.equalsIgnoreCase("0")) {
					if (addrList.indexOf("*") != -1) {

						addrListId = addrList.substring(0, addrList.indexOf("*"));
						addrListName = addrList.substring(addrList
								.indexOf("*") + 1, addrList.length());

						addrListNameTrunc = addrListName;
						// The display name is cut to the Check_Length resource value plus an
						// ellipsis, so with Check_Length 3 the name Team, becomes Tea...
						if (addrListName.length() > cl) {
							addrListNameTrunc = addrListName.substring(0,
									cl)
									+ "...";
						}
					
					}
					DMSInputXml inputXml1 = new DMSInputXml();
					String cabinetName = sessionBean.getCabinetName();
					String userDbId = sessionBean.getUserDbId();
					String orderBy = "2";
					// The address-list reference xml is wrapped into a get-members request, and
					// each returned Member carries an ObjectType and an ObjectIndex.
					String inXml = inputXml1.getAddressListXml(null, addrListId);
					inXml = inputXml1.getGetMembersOfAddressListXml(
							cabinetName, userDbId, orderBy, inXml);

					String retXml = sessionBean.execute(inXml);
					
					DMSXmlResponse xmlResponse1 = new DMSXmlResponse(retXml);
					memberList = xmlResponse1.createList("Members", "Member");					
							
				}
					memberList.reInitialize(true);
					while (memberList.hasMoreElements(true)) {						
						objType=memberList.getVal("ObjectType");
						objIndex=memberList.getVal("ObjectIndex");
						// Direct user members get an entry, while group members are expanded to
						// their users with the same request used for a G target.
						if(objType.equalsIgnoreCase("U")){								
							reminder+=inputXml.getRemindersList(objIndex,reminderDateTime,comment,"P","0");
						}						
						else if(objType.equalsIgnoreCase("G")){
							groupIndex=objIndex;
							// inputXml is replaced here, and the final set-reminder request is
							// built from whichever instance is current at that point.
							inputXml = new DMSInputXml();
			    			inXmlUserList =inputXml.getUserListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), groupIndex, "2", "A", "0", "", "500");
					    	outXml = sessionBean.execute(inXmlUserList);
					    	xmlResponse=new DMSXmlResponse(outXml);
					    	totalRecords=xmlResponse.getVal("TotalNoOfRecords");
							noOfRecFetced=xmlResponse.getVal("NoOfRecordsFetched");
							DMSXmlList userList=xmlResponse.createList("Users", "User");
							userList.reInitialize(true);
							while(userList.hasMoreElements(true)){
								reminder+=inputXml.getRemindersList(userList.getVal("UserIndex"),reminderDateTime,comment,"P","0");
								userList.skip(true);
							}
						}
						memberList.skip(true);
					}
    		}
    		
    		// All entries go to the server in a single call, even when the expanded target
    		// produced no users and reminder is empty.
    		String setReminderXml=inputXml.getSetReminderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), reminder);
    		retReminder=sessionBean.execute(setReminderXml);
    		reminderListXmlResponse = new DMSXmlResponse(retReminder);
    		remindersStatus=reminderListXmlResponse.getVal("Status");
    	}
		catch (EWException e) {
			return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
		}
		catch (Exception e){
			// Other exceptions are logged and reported as an error status.
			EWNGLogger.debug("",e,sessionBean.getCabinetName());
			e.printStackTrace();			
			return new JSONObject().put("Status", "Error:" + e.getMessage()).toString();
		}
    	// A set-reminder status other than 0 is reported with the response's Error value;
    	// otherwise the Status returned is 0.
    	if(!reminderListXmlResponse.getVal("Status").equalsIgnoreCase("0")){
  			return new JSONObject().put("Status", "Error:"+ reminderListXmlResponse.getVal("Error")).toString();
  		}
  		return new JSONObject().put("Status", remindersStatus).toString();
	}
	
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,
			HttpSession session) throws Exception {
		// Stores the collaborators that generateOutputParameterlist later reads.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}
}
