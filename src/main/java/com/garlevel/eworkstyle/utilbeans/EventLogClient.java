/*
 * Sends event-log messages to a log server as single UDP datagrams holding an EventLog XML
 * document. The constructors only store the server address, port (default 9003), application name
 * and log level (default 5). Each sendLog call opens a new socket, sends one packet and closes the
 * socket in finally. Instead of throwing, sendLog returns false and puts a readable reason in
 * errMsg; a successful send clears errMsg. Values are not escaped in the XML.
 */
package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class EventLogClient
{
	/**
	 * socket and sendPacket are overwritten on every sendLog call; they are fields only so that
	 * finally can close the socket.
	 */
	DatagramSocket socket;
	DatagramPacket sendPacket;
	String appName, serverIP;
	int logLevel, serverPort;
	/**
	 * Describes the outcome of the most recent sendLog call; it is empty after a success.
	 */
	public String errMsg;

	/**
	 * Uses port 9003 and log level 5; no network activity happens until sendLog.
	 */
	public EventLogClient(String IP_Addr, String appName)
	{
		errMsg = "";
		socket = null;
		serverPort = 9003;
		serverIP = IP_Addr;
		this.appName = appName;
		logLevel = 5;

	}

	public EventLogClient(String IP_Addr, int port, String appName)
	{
		errMsg = "";
		socket = null;
		serverPort = port;
		serverIP = IP_Addr;
		this.appName = appName;
		logLevel = 5;
	}


	public EventLogClient(String IP_Addr, String appName, int logLevel)
	{
		errMsg = "";
		socket = null;
		serverPort = 9003;
		serverIP = IP_Addr;
		this.appName = appName;
		this.logLevel = logLevel;
	}

	public EventLogClient(String IP_Addr, int port, String appName, int logLevel)
	{
		errMsg = "";
		socket = null;
		serverPort = port;
		serverIP = IP_Addr;
		this.appName = appName;
		this.logLevel = logLevel;
	}


	/**
	 * Affects only messages sent after this call.
	 */
	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}

	/**
	 * Sends the message id with no text. A true result means the datagram was handed to the
	 * socket, not that the server received it.
	 */
	public boolean sendLog(int msgId)
	{
		// UnknownHostException and SocketException are subclasses of IOException, so their catches
		// must come before the IOException catch to give their specific messages.
		try
		{
			socket = new DatagramSocket();
			// Host-name resolution happens on every call, so an unknown host is reported only when
			// a send is attempted.
			InetAddress serverAddr = InetAddress.getByName(serverIP);

			String logData = "<?xml version=\"1.0\"?>\n";
			logData += "<EventLog>\n";
			logData += "\t<Version>1.0-0</Version>\n";
			logData += "\t<LogLevel>"+logLevel+"</LogLevel>\n";
			logData += "\t<AppName>"+appName+"</AppName>\n";
			logData += "\t<MsgId>"+msgId+"</MsgId>\n";
			logData += "</EventLog>";

			byte[] sendBuf = logData.getBytes();
			sendPacket = new DatagramPacket(sendBuf, sendBuf.length, serverAddr, serverPort);
			socket.send(sendPacket);

			errMsg = "";
			return true;
		}catch(UnknownHostException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: Specified server not found";
			return false;
		}catch(SocketException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: In data transfer with server - SocketException";
			return false;
		}catch(IOException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: In writing data to server";
			return false;
		}
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: Exception occured";
			return false;
		}
		finally
		{
			// The null check covers the case where creating the socket itself failed.
			if (socket != null)
				socket.close();
		}
	}

	/**
	 * Sends both the message id and free text.
	 */
	public boolean sendLog(int msgId, String msgText)
	{
		try
		{
			socket = new DatagramSocket();
			InetAddress serverAddr = InetAddress.getByName(serverIP);

			String logData = "<?xml version=\"1.0\"?>\n";
			logData += "<EventLog>\n";
			logData += "\t<Version>1.0-0</Version>\n";
			logData += "\t<LogLevel>"+logLevel+"</LogLevel>\n";
			logData += "\t<AppName>"+appName+"</AppName>\n";
			logData += "\t<MsgId>"+msgId+"</MsgId>\n";
			logData += "\t<MsgText>"+msgText+"</MsgText>\n";
			logData += "</EventLog>";

			byte[] sendBuf = logData.getBytes();
			sendPacket = new DatagramPacket(sendBuf, sendBuf.length, serverAddr, serverPort);
			socket.send(sendPacket);
			errMsg = "";
			return true;
		}
		catch(UnknownHostException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: Specified server not found";
			return false;
		}catch(SocketException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: In data transfer with server - SocketException";
			return false;
		}catch(IOException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: In writing data to server";
			return false;
		}
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: Exception occured";
			return false;
		}
		finally
		{
			if (socket != null)
				socket.close();
		}
	}


	/**
	 * Sends text only, with no MsgId element.
	 */
	public boolean sendLog(String msgText)
	{
		try
		{
			socket = new DatagramSocket();
			InetAddress serverAddr = InetAddress.getByName(serverIP);

			String logData = "<?xml version=\"1.0\"?>\n";
			logData += "<EventLog>\n";
			logData += "\t<Version>1.0-0</Version>\n";
			logData += "\t<LogLevel>"+logLevel+"</LogLevel>\n";
			logData += "\t<AppName>"+appName+"</AppName>\n";
			logData += "\t<MsgText>"+msgText+"</MsgText>\n";
			logData += "</EventLog>";

			byte[] sendBuf = logData.getBytes();
			sendPacket = new DatagramPacket(sendBuf, sendBuf.length, serverAddr, serverPort);
			socket.send(sendPacket);
			errMsg = "";
			return true;
		}
		catch(UnknownHostException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: Specified server not found";
			return false;
		}catch(SocketException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: In data transfer with server - SocketException";
			return false;
		}catch(IOException e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: In writing data to server";
			return false;
		}
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
			errMsg = "Error: Exception occured";
			return false;
		}
		finally
		{
			if (socket != null)
				socket.close();
		}
	}

	/**
	 * Sample run that sends message id 1001 on the default port.
	 */
	public static void main(String[] args)
	{
		EventLogClient server = new EventLogClient("192.168.5.172", "Mail Bridge");
		server.sendLog(1001);
	}
}
