/*
 * Runs one POP3 session over a socket to port 110 for one mail account: connect, USER and PASS,
 * then UIDL, then LIST and RETR for each message whose UID is not in the given list of stored
 * UIDs, then QUIT. Each fetched message is written as raw lines to a file named from the current
 * time under the store path. A StoreMessageThreadrecursive is started for each file in a shared
 * ThreadGroup to parse and store it. Progress text and the new-message count go into HttpSession
 * attributes. The socket, streams and authentication flag live in fields, so the private steps
 * depend on the order getMessagesFromServer calls them.
 */
package com.garlevel.MailViewer.checkmessages;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class ProcessRequest  {
	private String sServerIP = "";
	private String SMailID = "" ;
	private String password = "" ;
	private String sMsgStorePath = "";
	private String sUserName = null;
	private long lServerNo = 0;
	/**
	 * UIDs already recorded for this server; a UIDL entry whose UID is in this list is skipped.
	 */
	private Vector dbMsgIdList = null;
	

	private Socket clntSocket = null;
	private DataInputStream sockInputStream = null;
	private DataOutputStream sockOutputStream = null;
	private Hashtable htRetrMsgs = null;
	/**
	 * Set only after both USER and PASS get replies not starting with "-ERR"; retrieveMessages
	 * does nothing while it is false.
	 */
	private boolean bAuthentication = false;	
	private int iNoOfMessages = 0;
	private String sSendBuffer ="";
	private String fileSep = "";
	/**
	 * Name of the last file getMessage finished writing; retrieveMessages passes it to a store
	 * thread and then clears it.
	 */
	private String sCurrMsgFile = "";
	private HttpSession jspSession = null;
	
	
	public ProcessRequest(HttpSession session, String sUserName,
			String sMsgStorePath, long lServerNo,String sServIP, String sMailID
			, String password, Vector dbMsgIdList) {
		super();
		this.jspSession = session;
		this.sUserName = sUserName;
		this.sMsgStorePath = sMsgStorePath;
		this.lServerNo = lServerNo;
		this.sServerIP = sServIP;
		this.SMailID = sMailID;
		this.password = password;		
		this.dbMsgIdList = dbMsgIdList;	
		// Used to make sure the store path ends with a separator before file names are appended.
		this.fileSep = System.getProperty("file.separator");
		
	}

	/**
	 * Returns "1" when the session ends normally, with or without new messages, or an error text;
	 * throws if the session, bean, user name or store path is null. Each path after a successful
	 * connect calls disconnectFromServer.
	 */
	public String getMessagesFromServer(EWSessionBean sessionBean) throws Exception{
		
		if(!(jspSession==null || sessionBean==null || sUserName==null || sMsgStorePath==null))
		{
			
			jspSession.putValue("com.garlevel.mailviewer.StatusMessage","Connecting.....");
			connectTOServer();
			// connectTOServer sets clntSocket to null on any failure, which this check detects.
			if(!((clntSocket==null) || (sockInputStream==null) || (sockOutputStream==null))){
				jspSession.putValue("com.garlevel.mailviewer.StatusMessage","Authenticating.....");
				authenticateUser();
				if(!bAuthentication)
				{
					jspSession.putValue("com.garlevel.mailviewer.StatusMessage","Authentication failed.....");
					disconnectFromServer();
					jspSession.putValue("com.garlevel.mailviewer.StatusMessage","Disconnected.....");
					return "user authentication failed";
				}
				
				String sRetVal = retrieveMessages(sessionBean);		
						
				// retrieveMessages closes the socket on I/O or null errors, so a null socket here
				// means retrieval failed; with no new messages, the "1" from retrieveMessages is
				// also required.
				if(!(iNoOfMessages==0) && !(clntSocket==null)){
					jspSession.putValue("com.garlevel.mailviewer.StatusMessage","Disconnecting.....");
					disconnectFromServer();
					return "1";
				}
				else if(iNoOfMessages==0 && !(clntSocket==null) && sRetVal.equals("1")){
					disconnectFromServer();
					return "1";
				}
				disconnectFromServer();
				return "error while retrieving messages from POP3 server";
			}
			else {
				return "could not connect to POP3 server";				
			}
		}
		else {
			throw new Exception("User has already logged out.");
		}
	}
	private void connectTOServer() {
		try {
			// The first readLine consumes the server greeting so the next read is the reply to
			// USER.
			clntSocket = new Socket(sServerIP, 110);
			sockInputStream = new DataInputStream(clntSocket.getInputStream());
			sockOutputStream = new DataOutputStream(clntSocket.getOutputStream());
			sockInputStream.readLine();		
		} catch (Exception ex) {
			EWNGLogger.debug("",ex,"");
			if (clntSocket != null) {
				try {
					clntSocket.close();
				} catch (IOException e) {
					EWNGLogger.debug("",e,"");
				}
			}
			clntSocket = null;
		}
	}
	private void authenticateUser() {
		sSendBuffer = "";
		String sServResponse = "";
		try {			
			sSendBuffer = "USER " + SMailID + "\r\n" ;        
			sockOutputStream.writeBytes(sSendBuffer);
			sServResponse = sockInputStream.readLine();
			// On "-ERR" this returns with bAuthentication still false, and the socket stays open
			// for the caller's QUIT.
			if (sServResponse.startsWith("-ERR")) {
				return;
			}
			sSendBuffer = "";
			sServResponse = "";
			sSendBuffer = "PASS " + password + "\r\n" ;
			sockOutputStream.writeBytes(sSendBuffer);
			sServResponse = sockInputStream.readLine();			
			if (sServResponse.startsWith("-ERR")) {
				return;
			}			
		}
		catch (IOException ex)
		{
			EWNGLogger.debug("",ex,"");	
			closeSocket();
			return;
		}
		bAuthentication = true;
	}
	private String retrieveMessages(EWSessionBean sessionBean) {
		sSendBuffer = "";
		String sServResponse = "";		
		Hashtable htServerMsgs = new Hashtable();

		if(!bAuthentication)
		{
			return "user authentication failed";
		}
		try {
			jspSession.putValue("com.garlevel.mailviewer.StatusMessage","Searching for new messages.....");
			sockOutputStream.writeBytes("UIDL\r\n");
			sServResponse = sockInputStream.readLine();
			if (sServResponse.startsWith("-ERR")) {
				return "POP3:-ve response for uniqueId listing";
			} 
			sServResponse = "";
			sServResponse = sockInputStream.readLine();		
			
			if(CustomEncoder.checkIntRange(sServResponse.length()) != -1000){
				// Each UIDL line reads "<msgNo> <uid>" until a lone "."; lines with fewer than two
				// tokens are ignored. For example "3 abc" with abc not yet stored maps "3" to
				// "abc". If the connection closes, readLine returns null and control reaches the
				// NullPointerException handler.
				while (!(".".equals(sServResponse))) {
					StringTokenizer st = new StringTokenizer(sServResponse);
					if (st.countTokens() >= 2) {
						try {
							String msgNo = st.nextToken();
							String msgUid = st.nextToken();
							if (!dbMsgIdList.contains(msgUid))
								htServerMsgs.put(msgNo, msgUid);
						}
						catch(NoSuchElementException ex) {
							EWNGLogger.debug("",ex,"");
						}
					}
					sServResponse = "";
					sServResponse = sockInputStream.readLine();
				} 
			}
			// Hashtable keys come back in no fixed order, so messages are not fetched by number
			// order; iMsgNo only counts progress.
			iNoOfMessages = htServerMsgs.size();
			if (iNoOfMessages == 0) {
				jspSession.putValue("com.garlevel.mailviewer.showMessage","No new messages...");
				jspSession.putValue("com.garlevel.mailviewer.NoOfMessages","0");  
				return "1";
			}
			jspSession.putValue("com.garlevel.mailviewer.NoOfMessages",""+iNoOfMessages);		
			// All store threads of this run share one group named from the user name and server
			// number, so the wait below can poll how many are still active.
			ThreadGroup tg = new ThreadGroup(sUserName+lServerNo);		
			int iMsgNo = 0;
			for (Enumeration e = htServerMsgs.keys(); e.hasMoreElements();) {
				String msg = (String) e.nextElement();
				iMsgNo++;			
                                
				try {
					String uid = (String) htServerMsgs.get(msg);
					if (!(uid == null)) {
						jspSession.putValue("com.garlevel.mailviewer.StatusMessage","Retrieving message " + iMsgNo + " of " + iNoOfMessages);						
						String sRetVal = getMessage(Integer.parseInt(
								msg), uid);
						if (sRetVal.equals("1"))
						{
							// The thread receives the current file name before the field is
							// cleared for the next message.
							if(!"".equals(this.sCurrMsgFile))
							{
								new Thread(tg, new StoreMessageThreadrecursive(sessionBean,
										sUserName, sMsgStorePath, sCurrMsgFile, lServerNo,
										uid, jspSession)).start();
								this.sCurrMsgFile = "";								
							}
						}
					}
				}
				catch (NumberFormatException ex)
				{
					EWNGLogger.debug("",ex,"");
				}
				catch (Exception ex)
				{
					EWNGLogger.debug("",ex,"");
				}
                if (clntSocket == null)
                {
                    return "Not connected";
                }
			}						
			// wait up to 48 x 5 seconds for the store threads to finish
			try {								
				int cnt = 0;				
				// Stops when activeCount reaches 0 or after the 48th sleep; threads still running
				// are not stopped and go on after the session ends.
				while(tg.activeCount() != 0 && cnt != 48) {					
					Thread.sleep(5000);
					cnt++;								
				}							
			}
			catch(InterruptedException ex) {
				EWNGLogger.debug("",ex,"");
			}
		}
		catch (IOException ex) {
			EWNGLogger.debug("",ex,"");			
			closeSocket();	
			return "0::"+ex.getMessage();
		}
		catch (NullPointerException ex) {
			EWNGLogger.debug("",ex,"");
			closeSocket();
			return "0::"+ex.getMessage();
		}
		return "1";
	}
	/**
	 * Returns "1" and sets sCurrMsgFile after copying message iMsgNo to a new file, or returns an
	 * error text. LIST is sent first to check the message and read its size, then RETR, and lines
	 * are copied until the lone "." terminator.
	 */
	private String getMessage(int iMsgNo, String msgUid) {		
		Calendar rightNow = Calendar.getInstance(); 
		BufferedOutputStream msgStore = null;
		sSendBuffer = "";
		String sServResponse = "";
		
		if(!(sMsgStorePath.endsWith(fileSep))) {
			sMsgStorePath = sMsgStorePath + fileSep;
		}
		String dateString = "";
		
		try {			
			 // Day, month (Calendar.MONTH counts from 0), year, hour, minute, second and
			 // millisecond are joined as plain digits with no separators to form the file name.
			 dateString = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH))
			+Integer.toString(rightNow.get(Calendar.MONTH))
			+Integer.toString(rightNow.get(Calendar.YEAR))
			+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))
			+ Integer.toString(rightNow.get(Calendar.MINUTE))
			+ Integer.toString(rightNow.get(Calendar.SECOND))
			+ Integer.toString(rightNow.get(Calendar.MILLISECOND));			
			msgStore = new BufferedOutputStream( new FileOutputStream(sMsgStorePath+dateString), 2048 ); 
		}
		catch (IOException ex) {
			EWNGLogger.debug("",ex,"");
			return "0::"+ex.getMessage();
		}
		try {		
			sSendBuffer = "LIST " + iMsgNo + "\r\n";
			sockOutputStream.writeBytes(sSendBuffer);
			sServResponse = sockInputStream.readLine();		
			// After "-ERR" to LIST or RETR, the file keeps only an error line and sCurrMsgFile is
			// not set, so no store thread is started for it.
			if (sServResponse.startsWith("-ERR")) {
				msgStore.write("Invalid response to LIST Cmd".getBytes());
				msgStore.close();
				return "POP3:-ve response for message listing" ;
			}        		

			sServResponse = sServResponse.trim();
			int sizePos = sServResponse.lastIndexOf(" ");
			if(sizePos == -1){
				msgStore.write("Invalid response to LIST Cmd".getBytes());
				msgStore.close();
				return "POP3:invalid response rcvd";
			}
			// The size is the last space-separated token of the reply, for example "+OK 2 1520"
			// gives 1520; the copy below is bounded by the "." line, not by this size.
			int iMsgSize = Integer.parseInt(sServResponse.substring(sizePos+1));
			iMsgSize = iMsgSize+3;   	
			sSendBuffer = "";
			sSendBuffer = "RETR " + iMsgNo +"\r\n";
			sockOutputStream.writeBytes(sSendBuffer);			
			sServResponse = "";
			sServResponse = sockInputStream.readLine();		

			if (sServResponse.startsWith("-ERR")) {
				msgStore.write("Invalid response to RETR Cmd".getBytes());
				msgStore.close();
				return "POP3:invalid response rcvd";
			} 
			sServResponse = sockInputStream.readLine();
			int testData = 0;
			if(CustomEncoder.checkIntRange(sServResponse.length()) != -1000){
				while(!(".".equals(sServResponse))){
					testData = testData+sServResponse.length();
					// A dot-stuffed line loses its leading dot, so "..x" is stored as ".x"; each
					// line is written back with CRLF in the platform's default charset.
					if (sServResponse.startsWith(".")) {
						sServResponse = sServResponse.substring(1);
					}
					sServResponse = sServResponse + "\r\n";
					msgStore.write(sServResponse.getBytes());	
					sServResponse = sockInputStream.readLine();							
				}
			}
			try {
				msgStore.close();
			} 
			catch (IOException e) {	
				EWNGLogger.debug("",e,"");
				return "0::"+e.getMessage();
			}
			
			// Reached only after a full copy and a successful close, so sCurrMsgFile only ever
			// names complete files.
			this.sCurrMsgFile = dateString;
		} 
		catch (IOException ex) {
			EWNGLogger.debug("",ex,"");
			try {
				msgStore.close();
			} catch (IOException e) {
				EWNGLogger.debug("",e,"");
			}
			File fl = new File(sMsgStorePath+dateString);
			fl.delete();     
			return "0::"+ex.getMessage();
		}
		catch (NullPointerException ex)
		{
			EWNGLogger.debug("",ex,"");
			try {
				msgStore.close();
			} catch (IOException e) {
				EWNGLogger.debug("",e,"");
			}
			File fl = new File(sMsgStorePath+dateString);
			fl.delete();
			return "0::"+ex.getMessage();
		}
		return "1";		
	}
	/**
	 * Sends DELE for one message number and reads one reply line without checking it; an I/O error
	 * closes the socket.
	 */
	@SuppressWarnings("unused")
	private void deleteMsgFromServer(int iMsgNo)
	{        
		sSendBuffer = "";
		
		sSendBuffer = "DELE " + Integer.toString(iMsgNo) + "\r\n";
		try {
			sockOutputStream.writeBytes(sSendBuffer);
			sockInputStream.readLine();
		} catch (IOException ex) 
		{
			EWNGLogger.debug("",ex,"");
			closeSocket();
		}
	}
	/**
	 * The QUIT reply is read but not checked; the socket is closed either way.
	 */
	private void disconnectFromServer() {
		sSendBuffer = "";
		String sServResponse = "";
		sSendBuffer = "QUIT\r\n";
		try {
			sockOutputStream.writeBytes(sSendBuffer);
			sServResponse = sockInputStream.readLine();
			closeSocket();
		} catch (IOException ex) {
			EWNGLogger.debug("",ex,"");
			closeSocket();
		}		
	}

	/**
	 * A null clntSocket marks a closed connection for the other methods; if a close throws, the
	 * field keeps its old value.
	 */
	private void closeSocket() {
		if (clntSocket == null) {
			return;
		}
		try {
			sockInputStream.close();
			sockOutputStream.close();
			clntSocket.close();
			clntSocket = null;
		} catch (IOException ex) {
			EWNGLogger.debug("",ex,"");
		}
	}	

}
