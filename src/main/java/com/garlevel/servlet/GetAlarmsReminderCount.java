/*
 * Returns, as plain text, the combined number of alarms and pending reminders for the session's
 * user in a cabinet. doGet, which POST also uses, needs the cabinet, getLoggedinUserId,
 * jtsIpAddress and jtsPort parameters and a userDbId session attribute. It reports the first
 * missing one as a message. Otherwise it builds request XML with DMSInputXml, runs it through
 * EWSessionBean.execute and reads the counts with DMSXmlResponse.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class GetAlarmsReminderCount extends HttpServlet {
private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse response)throws ServletException, IOException {
		String cabinet = req.getParameter("cabinet");
		// userDbId comes from the session, not from the request.
		String userDbId =(String)req.getSession().getAttribute("userDbId");
		String getLoggedinUserId=req.getParameter("getLoggedinUserId");
		String jtsIpAddress=CustomEncoder.TO_SANITIZE_STRING(req.getParameter("jtsIpAddress"));
		String jtsPort=req.getParameter("jtsPort");
		// The checks run in this order, and only the first missing value is written.
		if(cabinet==null || cabinet.equals("")){
			response.getWriter().write("cabinet name not found");
		}else if (userDbId==null || userDbId.equals("")) {
			response.getWriter().write("userdbid  not found");
		}else if (getLoggedinUserId==null || getLoggedinUserId.equals("")) {
			response.getWriter().write("getLoggedinUserId  not found");
		}else if (jtsIpAddress==null || jtsIpAddress.equals("")) {
			response.getWriter().write("jtsIpAddress  not found");
		}else if (jtsPort==null || jtsPort.equals("")) {
			response.getWriter().write("jtsPort  not found");
		}else{
		DMSInputXml dmsinpute=new DMSInputXml();
		String xmlString = "";
		String outputXml="";
		DMSXmlResponse xmlRep=null;
		DMSXmlResponse xmlRepDoc = null;
		DMSInputXml inputXml = new DMSInputXml();
		int totalAlarmsReminders=0;
		EWSessionBean sessionBean = new EWSessionBean();
		xmlString = inputXml.getGetAllAlarmsXml(cabinet, userDbId, "Y", null, "B", null, "P", "Y", "Y", getLoggedinUserId+"", "0", "250", "A");
		String alarmCount="";
		String reminderCount="";
		String inputXMLDoc="";
		String outputXMLDoc="";
		try {
			outputXml=sessionBean.execute(xmlString);
			xmlRep=new DMSXmlResponse(outputXml);
			// The alarm part of the total is the AlarmCount value of the first response.
			alarmCount=xmlRep.getVal("AlarmCount");
			
			xmlString=inputXml.getGetPendingRemindersXml(cabinet, userDbId, "", "T", "B", null, "0", "A", "", "250", "P", "Y", null, "F");
			inputXMLDoc=inputXml.getGetPendingRemindersXml(cabinet, userDbId, "", "T", "B", null, "0", "A", "", "250", "P", "Y", null, "D");
			outputXml=sessionBean.execute(xmlString);
			outputXMLDoc=sessionBean.execute(inputXMLDoc);
			xmlRep=new DMSXmlResponse(outputXml);
			xmlRepDoc=new DMSXmlResponse(outputXMLDoc);
			// The reminder part is NoOfRecordsFetched from the request whose last argument is F.
			reminderCount=xmlRep.getVal("NoOfRecordsFetched");
		} catch (Exception e) {
			EWNGLogger.debug("",e,"");
		}
		
			// Both counts start empty and are set only inside the try, so the sum needs both calls
			// to have returned integer strings. For example, AlarmCount 3 and NoOfRecordsFetched 5
			// write totalAlarmsReminders: 8.
			totalAlarmsReminders=Integer.parseInt(alarmCount)+Integer.parseInt(reminderCount);
		response.getWriter().write("totalAlarmsReminders: "+totalAlarmsReminders);
		}
	}
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		doGet(request,response);
	}

}
