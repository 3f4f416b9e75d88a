/*
 * Sends commands to an alarm agent over TCP as XML text. The constructor opens the socket. Each
 * setAlarm or setReminder call then builds one AlarmAgent document and writes it. Closing the
 * output stream afterwards also closes the socket, so one instance carries at most one message.
 * Passing "0" as send closes the socket without writing anything. Values are inserted into the XML
 * without escaping, and the bytes use the platform default charset.
 */
package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.DataOutputStream;
import java.net.Socket;

public class AlarmHandler
{
	Socket server;
	DataOutputStream outStream;
	String inData = new String("");

	/**
	 * Connects immediately; a connection failure is logged and rethrown as a plain Exception that
	 * carries only the message.
	 */
	public AlarmHandler(String IPAddr, int PortNo) throws Exception
	{
		try
		{
			server = new Socket(IPAddr, PortNo);
			outStream = new DataOutputStream(server.getOutputStream());
		}
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Same as the two-argument form with port 9002.
	 */
	public AlarmHandler(String IPAddr) throws Exception
	{
		try
		{
			server = new Socket(IPAddr, 9002);
			outStream = new DataOutputStream(server.getOutputStream());
		}
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Builds one Object element for the first setAlarm overload; several results can be
	 * concatenated to send more than one object in a single Objects element.
	 */
	public String getObjectXml(String actionType, String objId, String objType)
	{
		String strObjectXml = "";
		strObjectXml += "\t\t<Object>\n";
		strObjectXml += "\t\t\t<ActionType>" + actionType + "</ActionType>\n";
		strObjectXml += "\t\t\t<ObjectId>" + objId + "</ObjectId>\n";
		strObjectXml += "\t\t\t<ObjectType>" + objType + "</ObjectType>\n";
		strObjectXml += "\t\t</Object>\n";
		return strObjectXml;

	}

	/**
	 * strObjectXml is placed inside Objects as is, so it is expected to hold Object elements such
	 * as those from getObjectXml.
	 */
	public void setAlarm(String groupName, String strObjectXml, String send) throws Exception
	{
		// "0" disables sending
		if(send.equals("0"))
		{
			// Closing here ends this instance's connection, so no later call can send.
			server.close();
			return;
		}

		try
		{
			String XML = "<?xml version=\"1.0\"?>\n";
			XML += "<AlarmAgent>\n";
			XML += "\t<Header>\n";
			XML += "\t\t<Version>1.0-0</Version>\n";
			XML += "\t\t<PacketType>Command</PacketType>\n";
			XML += "\t</Header>\n";
			XML += "\t<Data>\n";
			XML += "\t\t<Command>SetAlarm</Command>\n";
			XML += "\t\t<Objects>" + strObjectXml + "</Objects>\n";
			XML += "\t\t<CompanyGroupName>" + groupName + "</CompanyGroupName>\n";
			XML += "\t</Data>\n";
			XML += "</AlarmAgent>";

			outStream.write(XML.getBytes());
			// Closing the stream closes the underlying socket as well, so the instance cannot be
			// reused after a send.
			outStream.close();
		}
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
			// On a write failure the socket is closed before rethrowing, so the connection is
			// released either way.
			server.close();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Builds the single Object element inline instead of taking it from getObjectXml.
	 */
	public void setAlarm(String actionType, String objId, String objType, String groupName, String send) throws Exception
	{
		// "0" disables sending
		if(send.equals("0"))
		{
			server.close();
			return;
		}

		try
		{
			String XML = "<?xml version=\"1.0\"?>\n";
			XML += "<AlarmAgent>\n";
			XML += "\t<Header>\n";
			XML += "\t\t<Version>1.0-0</Version>\n";
			XML += "\t\t<PacketType>Command</PacketType>\n";
			XML += "\t</Header>\n";
			XML += "\t<Data>\n";
			XML += "\t\t<Command>SetAlarm</Command>\n";
			XML += "\t\t<Objects>\n\t\t\t<Object>\n";
			XML += "\t\t<ActionType>"+actionType+"</ActionType>\n";
			XML += "\t\t<ObjectId>"+objId+"</ObjectId>\n";
			XML += "\t\t<ObjectType>"+objType+"</ObjectType>\n";
			XML += "\t\t\t</Object>\n\t\t</Objects>\n";
			XML += "\t\t<CompanyGroupName>" + groupName + "</CompanyGroupName>\n";
			XML += "\t</Data>\n";
			XML += "</AlarmAgent>";

			outStream.write(XML.getBytes());
			outStream.close();
		}
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
			server.close();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Adds VersionNo, PageNo and AnnotationId elements after CompanyGroupName.
	 */
	public void setAlarm(String actionType, String objId, String objType, String groupName, String versionNo, String pageNo, String annotationId, String send ) throws Exception
	{
		// "0" disables sending
		if(send.equals("0"))
		{
			server.close();
			return;
		}

		try
		{
			String XML = "<?xml version=\"1.0\"?>\n";
			XML += "<AlarmAgent>\n";
			XML += "\t<Header>\n";
			XML += "\t\t<Version>1.0-0</Version>\n";
			XML += "\t\t<PacketType>Command</PacketType>\n";
			XML += "\t</Header>\n";
			XML += "\t<Data>\n";
			XML += "\t\t<Command>SetAlarm</Command>\n";
			XML += "\t\t<Objects>\n\t\t\t<Object>\n";
			XML += "\t\t<ActionType>"+actionType+"</ActionType>\n";
			XML += "\t\t<ObjectId>"+objId+"</ObjectId>\n";
			XML += "\t\t<ObjectType>"+objType+"</ObjectType>\n";
			XML += "\t\t\t</Object>\n\t\t</Objects>\n";
			XML += "\t\t<CompanyGroupName>" + groupName + "</CompanyGroupName>\n";
			XML += "\t\t<VersionNo>" + versionNo + "</VersionNo>\n";
			XML += "\t\t<PageNo>" + pageNo + "</PageNo>\n";
			XML += "\t\t<AnnotationId>" + annotationId + "</AnnotationId>\n";
			XML += "\t</Data>\n";
			XML += "</AlarmAgent>";

			outStream.write(XML.getBytes());
			outStream.close();
		}
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
			server.close();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Sends a SetReminder command; date and reminderIdList are written as given, without any
	 * formatting.
	 */
	public void setReminder(String date, String reminderIdList, String groupName, String send) throws Exception
	{
		// "0" disables sending
		if(send.equals("0"))
		{
			server.close();
			return;
		}
		try
		{
			String XML = "<?xml version=\"1.0\"?>\n";
			XML += "<AlarmAgent>\n";
			XML += "\t<Header>\n";
			XML += "\t\t<Version>1.0-0</Version>\n";
			XML += "\t\t<PacketType>Command</PacketType>\n";
			XML += "\t</Header>\n";
			XML += "\t<Data>\n";
			XML += "\t\t<Command>SetReminder</Command>\n";
			XML += "\t\t<Date>"+date+"</Date>\n";
			XML += "\t\t<ReminderId>"+reminderIdList+"</ReminderId>\n";
			XML += "\t\t<CompanyGroupName>" + groupName + "</CompanyGroupName>\n";
			XML += "\t</Data>\n";
			XML += "</AlarmAgent>";

			outStream.write(XML.getBytes());

			outStream.close();
		}
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
			server.close();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Sample run that sends one alarm to a fixed host on the default port.
	 */
	public static void main(String args[])
	{
		try
		{
			AlarmHandler alarm = new AlarmHandler("192.168.5.172");
			alarm.setAlarm("6", "267", "D", "sample_group", "1");
		}
		catch (Exception ex)
		{
			EWNGLogger.debug("", ex, "");
		}
	}
}
