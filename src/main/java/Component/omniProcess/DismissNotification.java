/*
 * Dismisses reminders in one delete request and reports the outcome as JSON. The calls must come
 * in order: initializeObject, then generateInputXml, then generateOutputParameterlist.
 * generateInputXml builds the field str, which generateOutputParameterlist sends in the request.
 * The field is never reset, so a second generateInputXml call on the same instance appends to the
 * indexes left by the first.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DismissNotification extends ComponentBase
{
	/**
	 * Holds the concatenated reminder-index fragments that the delete request carries.
	 */
	String str = "";
	@Override
	public void generateInputXml() throws Exception
	{
		DMSInputXml inputXml = new DMSInputXml();
		
		String remindersIdList = this.request.getParameter("ReminderIndexes");
		// An empty ReminderIndexes value adds nothing. Otherwise the value is split on '#', and
		// empty tokens are skipped, so "4##7" yields 4 and then 7.
		if(!remindersIdList.equalsIgnoreCase(""))
		{
		StringTokenizer st2 = new StringTokenizer(remindersIdList, "#");
		while (st2.hasMoreTokens())
		{
			String tempReminderId =st2.nextToken();
			str=str+inputXml.getReminderIndex(tempReminderId);
		}
		}
		
	}
	
	@Override
	public String generateOutputParameterlist() throws Exception
	{
		DMSInputXml inputXml = new DMSInputXml();
		
		String delReminderXml=inputXml.getDeleteReminderXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(), str);
		ResourceBundle genRSB = EWUtility.getResourceBundle(this.session, "odwebgen");
		String message=genRSB.getString("Notification_Dismiss");
		String retReminderXml=this.sessionBean.execute(delReminderXml);
		DMSXmlResponse reminderListXmlResponse = new DMSXmlResponse(retReminderXml);
		// A failure returns a single JSON object with the Error text. Success returns an array
		// holding one serialized object with the localized Notification_Dismiss message.
		if (!reminderListXmlResponse.getVal("Status").equals("0"))
		{
			return new JSONObject().put("Error", String.valueOf(reminderListXmlResponse.getVal("Error"))).toString();
		}
		
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(new JSONObject().put("Success", message).toString());
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session; 

		// add required parameters to the parent's list
		String optionalParam = this.request.getParameter("OptionalParameters");
		// OptionalParameters is handled the same way as in the other components: comma-separated
		// tokens are appended to requiredParameters unless the value is absent, empty, or the word
		// null.
		if(!(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")))
		{
			
		}
		else
		{
			
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
			{
				this.requiredParameters.add((String) str.nextElement());
			}
		}

	}

}
