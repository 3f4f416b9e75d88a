package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * This Class will work as client
 * Base Class to connect to report server
 *
 */
public class SDClient {
	
	/** The server object. */
	Socket  server;
	
	/** The in stream. */
	DataInputStream   inStream;
	
	/** The out stream. */
	DataOutputStream  outStream;
	
	/** The in data. */
	String inData = new String("");
	
	/**
	 * This function connect to a reporting server
	 *
	 * @param IPAddr IPAddress of the Report Server
	 * @param PortNo Port of the Report Server to which connection needs to be made
	 * @return Success Message or error 
	 */
	public String connect(String IPAddr, int PortNo) {
		try {
			// The socket is held only in this local; the server field stays null, and the socket
			// is reached only through the two streams.
			Socket  server = new Socket(IPAddr, PortNo);
			outStream  = new DataOutputStream(server.getOutputStream());
			inStream   = new DataInputStream(server.getInputStream());
			return("Sucess:  connect. ");
		} 
		catch (IOException e) {
			EWNGLogger.debug("", e, "");
			return ("Error: IOException - connect. ");
		}
	}
	
	/**
	 * This function connect to a reporting server
	 *
	 * @param IPAddr IPAddress of the Report Server
	 * @return Success Message or error 
	 */
	public String connect(String IPAddr) {
		try {
			// Uses port 9001 when none is given.
			Socket  server = new Socket(IPAddr, 9001);
			outStream  = new DataOutputStream(server.getOutputStream());
			inStream   = new DataInputStream(server.getInputStream());
			return ("Sucess:  connect. ");
		} 
		catch (IOException e) {
			EWNGLogger.debug("", e, "");
			return("Error: IOException - connect. ");
		}
	}
	
	/**
	 * This function disconnect from reporting server
	 */
	public void disConnect() {
		try {
			// Needs a successful connect first. If closing the output stream throws, the input
			// stream is left open.
			outStream.close();
			inStream.close();
		} 
		catch (IOException e) {
			EWNGLogger.debug("", e, "");
		}
	}
	
	/**
	 * This function writes username and password to the server
	 *
	 * @param UserName Username used to login
	 * @param password Password used to login
	 * @return Success or error 
	 */
	public String login(String UserName, String password) {
		try {
			// Before each write, one read of up to 512 bytes takes the server prompt; that read
			// blocks until the server sends something.
			byte  Data[] = new byte[512];
			inStream.read(Data);
			inData = new String(Data);
			// writeBytes sends the low 8 bits of each char and appends no line end; the server
			// reply is taken as the next line read.
			outStream.writeBytes(UserName);
			inStream.read(Data);
			inData = new String(Data);
			outStream.writeBytes(password);
			inData = inStream.readLine();
		} 
		catch (IOException e) {
			EWNGLogger.debug("", e, "");
			return ("Error: IOException - login. ");
		}
		return(inData);
	}
	
	/**
	 * This function disconnects from server after sending logout signal to the server
	 *
	 * @return Success or error 
	 */
	public String logout() {
		// Sends the command only; call disConnect afterwards to close the streams.
		return(writeCmd("logout\r\n"));
	}
	
	/**
	 * This function is used to send various commands to the server like block, resume etc
	 *
	 * @param Command command to be executed on the server like block, resume etc
	 * @return Success or error 
	 */
	public String writeCmd(String Command) {
		try {
			byte  Data[] = new byte[512];
			inStream.read(Data);
			inData = new String(Data);
			outStream.writeBytes(Command);
			inData = inStream.readLine();
		} 
		catch (IOException e) {
			EWNGLogger.debug("", e, "");
			return ("Error: IOException - writeCmd. ");
		}
		return(inData);
	}
}
