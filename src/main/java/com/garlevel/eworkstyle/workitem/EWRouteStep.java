package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Vector;

/**
 * Class covering the individual steps or members in a route.
 */
public class EWRouteStep
{
	/**
	 * Index for the member in the database.
	 */
	public String sIndex = "";
	/**
	 * Group Index for the member if the member is a group.
	 */
	public String sGroupIndex = "";
	/**
	 * Name of the member.
	 */
	public String sName = "";
	/**
	 * MemberType
	 */
	public String sType = "U";
	/**
	 * Vector rules for the member
	 */
	public Vector vRule = new Vector();
	/**
	 * GroupName for Role, Group or User Group
	 */
	public String sGroupName = "";
	/**
	 * Y / N
	 */
	public String sDiverted = "N";
	/**
	 * Y / N
	 */
	public String sReferred = "N";
	/**
	 * Current : whether the WorkItem is currently held with this member.
	 */
	public String sCurrent = "N";
	public String sDeadline;
	public String sPickUpUser;
	public String sTask;
	public String sAlarm;
	public String sAlarmUserIndex;
	public String sReturnedUser;
	public String sMailUserFlag;
	public String sMailEscalateFlag;
	public String sTimespent;
	public String sComments;
	public String sActedUpon;
	public String sReminderIndex;

	/**
	 * New steps start with flags at "N" and alarm user and reminder indexes at "0".
	 */
	public EWRouteStep()
	{
		sDeadline = "";
		sPickUpUser = "";
		sTask = "";
		sAlarm = "";
		sAlarmUserIndex = "0";
		sReturnedUser = "N";
		sMailUserFlag = "N";
		sMailEscalateFlag = "N";
		sTimespent = "";
		sComments = "";
		sActedUpon = "N";
		sReminderIndex = "0";
	}

	/**
	 * Copies deadline, task, alarm settings, mail flags, comments and reminder index; pickup user
	 * and time spent are cleared and returned/acted flags reset to "N".
	 */
	public EWRouteStep(EWRouteStep ewRouteStep)
	{
		// Name, index, group, type, route flags and rules are not copied; they take their declared
		// defaults, so the copy has type "U" and no rules.
		sDeadline = ewRouteStep.sDeadline;
		sPickUpUser ="";
		sTask = ewRouteStep.sTask;
		sAlarm = ewRouteStep.sAlarm;
		sAlarmUserIndex = ewRouteStep.sAlarmUserIndex;
		sReturnedUser = "N";
		sMailUserFlag = ewRouteStep.sMailUserFlag;
		sMailEscalateFlag = ewRouteStep.sMailEscalateFlag;
		sTimespent = "";
		sComments = ewRouteStep.sComments;
		sActedUpon = "N";
		sReminderIndex = ewRouteStep.sReminderIndex;
	}

	/**
	 * Element order is fixed: Name, Type, Index, optional group pair, the flags through
	 * ReminderIndex, then rules, all inside Member.
	 */
	public String toString()
	{
		String sXmlRoute = "";
		sXmlRoute += "<Member><Name>";
		sXmlRoute += sName;
		sXmlRoute += "</Name><Type>";
		sXmlRoute += sType;
		sXmlRoute += "</Type><Index>";
		sXmlRoute += sIndex;
		// Group tags are written only when the member belongs to a group
		if("".equals(sGroupName))
			sXmlRoute += "</Index><Referred>";
		else
		{
			// GroupIndex is written only alongside GroupName, so an index set with a blank group
			// name is dropped.
			sXmlRoute += "</Index><GroupName>";
			sXmlRoute += sGroupName;
			sXmlRoute += "</GroupName><GroupIndex>";
			sXmlRoute += sGroupIndex;
			sXmlRoute += "</GroupIndex><Referred>";
		}
		sXmlRoute += sReferred;
		sXmlRoute += "</Referred><Current>";
		sXmlRoute += sCurrent;
		sXmlRoute += "</Current><Diverted>";
		sXmlRoute += sDiverted;
		sXmlRoute += "</Diverted><Deadline>";
		sXmlRoute += sDeadline;
		sXmlRoute += "</Deadline><PickUpUser>";
		sXmlRoute += sPickUpUser;
		sXmlRoute += "</PickUpUser><Task>";
		sXmlRoute += sTask;
		sXmlRoute += "</Task><Alarm>";
		sXmlRoute += sAlarm;
		sXmlRoute += "</Alarm><AlarmUserIndex>";
		sXmlRoute += sAlarmUserIndex;
		sXmlRoute += "</AlarmUserIndex><ReturnedUser>";
		sXmlRoute += sReturnedUser;
		sXmlRoute += "</ReturnedUser><MailUserFlag>";
		sXmlRoute += sMailUserFlag;
		sXmlRoute += "</MailUserFlag><MailEscalateFlag>";
		sXmlRoute += sMailEscalateFlag;
		sXmlRoute += "</MailEscalateFlag><Timespent>";
		sXmlRoute += escapeXml(sTimespent);
		sXmlRoute += "</Timespent><Comments>";
		sXmlRoute += escapeXml(sComments);
		sXmlRoute += "</Comments><ActedUpon>";
		sXmlRoute += sActedUpon;
		sXmlRoute += "</ActedUpon><ReminderIndex>";
		sXmlRoute += sReminderIndex;
		sXmlRoute += "</ReminderIndex>";
		// Each vRule entry must be an EWRule; rules follow ReminderIndex inside Member.
		int iRules = vRule.size();
		EWRule ewRule = null;
		StringBuilder buf = new StringBuilder();
		for (int i=0;i<iRules;i++)
		{
			ewRule = (EWRule)(vRule.elementAt(i));
			buf.append(ewRule.toString());
		}
		sXmlRoute += buf.toString();
		sXmlRoute += "</Member>";
		return sXmlRoute;
	}

	private static String escapeXml(String s)
	{
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Does nothing with the given XML.
	 * @param sRouteStepXml The XML input.
	 * @exception EWException
	 */
	public void parseRouteStep( String sRouteStepXml ) throws EWException
	{

	}
}
