/*
 * Sends one message to one recipient over SMTP using SMTPClient and returns "1" on success or a
 * text naming the step that failed. Each method issues connect, MAIL FROM, RCPT TO, DATA, the
 * message body and QUIT, calling processResponses after each command and then comparing the shared
 * status field with "SUCCESS". The client is built with a sink that receives this object.
 * transmitMessage reads the body from a file, while transmitNotification sends a stream the caller
 * passes in.
 */
package com.garlevel.MailViewer.compose;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import netscape.messaging.smtp.SMTPClient;

public class SendMessage {

    /**
     * Result of the latest step, compared with "SUCCESS"; cleared before each next command so an
     * earlier success cannot satisfy a later check.
     */
    String status = null;
 
   public SendMessage(){
    } 
 
  public String transmitMessage(String sServerName,String sDomainName,String sender,String recipient,String msgFile){

   FileInputStream is = null;
   SMTPClient m_client = null;
   try{
    m_client = new SMTPClient(new SMTPTestSink(this));
    // 50 * 1000 passes 50000 as the timeout value.
    m_client.setTimeout(50 * 1000);
    m_client.connect(sServerName);
	
    m_client.processResponses();
    
    // Returning early still runs the finally block, so the file and the connection are released on
    // every path.
    if(!("SUCCESS".equals(status)))
	return "could not connect to SMTP server";
    
    status="";

    m_client.mailFrom(sender, null);
    m_client.processResponses();

    if(!("SUCCESS".equals(status)))
	return "SMTP:not a valid sender";

    status="";
    
    m_client.rcptTo(recipient, null);
    m_client.processResponses();

    if(!("SUCCESS".equals(status)))
	return "SMTP:recipient not valid";

    status="";
    
    m_client.data();
    m_client.processResponses();

    if(!("SUCCESS".equals(status)))
	return "SMTP:error sending data";

    status="";
    
    is = new FileInputStream(msgFile);
    // The file is opened only after DATA is accepted, and the finally block closes it.
    m_client.send(is);
    m_client.processResponses();

    if(!("SUCCESS".equals(status)))
	return "SMTP:error while sending message";

    status="";
    
	m_client.quit();
	m_client.processResponses();
   }catch(IOException e){
	// I/O failures are reported with the "0:" prefix, distinct from the step messages.
	return "0:"+e.getMessage();
   }
   finally{
	if (is!= null){
	 try{
		is.close();
		is = null;
	 }catch(java.io.IOException e){
		//ignore
	 }
	}
	if (m_client != null){
	 try{
		m_client.disconnect();
	 }catch(java.io.IOException e){
		//ignore
	 }
	}
   }
 return "1";
 }

  public String transmitNotification(String sServerName,String sDomainName,String sender,String recipient,InputStream inputStream){
   SMTPClient m_client = null;
   try{
	m_client = new SMTPClient(new SMTPTestSink(this));
	m_client.setTimeout(50 * 1000);
	// 1024*1024 sets a chunk size of 1048576 for sending the stream.
	m_client.setChunkSize(1024*1024);
	m_client.connect(sServerName);
	m_client.processResponses();
    
   if(!("SUCCESS".equals(status)))
	return "could not connect to SMTP server";

    status="";
    
    m_client.mailFrom(sender, null);
    m_client.processResponses();

    if(!("SUCCESS".equals(status)))
	return "SMTP:not a valid sender";

    status="";
    
    m_client.rcptTo(recipient, null);
    m_client.processResponses();

    if(!("SUCCESS".equals(status)))
	return "SMTP:recipient not valid";

    status="";
    
    m_client.data();
    m_client.processResponses();

	if(!("SUCCESS".equals(status)))
			return "SMTP:error sending data";

    status="";
    
    // The caller's stream is sent but not closed here, so the caller keeps ownership of it.
    m_client.send(inputStream);
    m_client.processResponses();

    if(!("SUCCESS".equals(status)))
	return "SMTP:error while sending message";

    status="";
    
    m_client.quit();
    m_client.processResponses();

	
   }catch(IOException e){
	return "0:"+e.getMessage();
   }
   finally{
	if (m_client != null){
	 try{
		m_client.disconnect();
	 }catch(java.io.IOException e){
		//ignore
	 }
	}
   }
 return "1";
}
  }
