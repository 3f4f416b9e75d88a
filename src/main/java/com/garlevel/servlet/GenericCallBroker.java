/*
 * Relays an XML call from the InputXML parameter to a back-end server and writes the server's XML
 * reply as the response body. execute, reached from both doGet and doPost, first requires three
 * non-blank parameters. It then runs the call in-process through NGOEjbApi when the J2EE setting
 * is 1, and otherwise opens a socket to JTSIp and JTSPort and has readWriteObject exchange
 * length-prefixed messages. The text between the Option tags is used as the call name in logs.
 * Failures give an error page or the exception message instead of a reply.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.client.NGOEjbInterface;
import com.garlevel.oaserver.util.oautility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class GenericCallBroker extends HttpServlet implements Servlet
{

	static final long serialVersionUID = 1L;

	public GenericCallBroker()
	{
	}

	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		ServletOutputStream oStream = response.getOutputStream();
		String strInputXml = "";
		String strJtsIpAddress = "";
		String strJtsPort = "";
		String strEncoding = "UTF-8";

		// The encoding is set before any parameter is read so that the parameters decode as UTF-8,
		// and the reply is declared as UTF-8 XML.
		request.setCharacterEncoding(strEncoding);
		response.setContentType("text/xml;charset=" + strEncoding);
		String strOutputXml = new String();
		
		strInputXml = request.getParameter("InputXML");
		strInputXml= CustomEncoder.encode(strInputXml);
		strInputXml= CustomEncoder.decode(strInputXml);
		strJtsIpAddress = request.getParameter("JTSIp");
		strJtsIpAddress = CustomEncoder.TO_SANITIZE_STRING(strJtsIpAddress);
		strJtsPort = request.getParameter("JTSPort");
		strJtsPort = CustomEncoder.TO_SANITIZE_STRING(strJtsPort);
		// If any of the three values is missing or blank, the request ends with an error page
		// written to the stream.
		if (EWUtility.isNullOrBlankString(strInputXml) || EWUtility.isNullOrBlankString(strJtsIpAddress) || EWUtility.isNullOrBlankString(strJtsPort))
		{
			oStream.println(EWSessionBean.getErrorPage("Invalid Input Parameters."));
			oStream.flush();
			oStream.close();
			return;
		}
		// Only a J2EE value that parses to 1 takes the in-process path, and any other integer uses
		// the socket.
		if (Integer.parseInt(EWSessionBean.getIniValue("J2EE", "0")) == 1)
		{
			// Reject input without a well-formed Option tag
			try
			{
				// substring throws when </Option> is absent, since indexOf returns -1, or when it
				// lies before the text after <Option>. For example, <Option>X</Option> gives begin
				// 8 and end 9, which is X.
				String callName = strInputXml.substring(strInputXml.indexOf("<Option>") + 8, strInputXml.indexOf("</Option>"));
			}
			catch (StringIndexOutOfBoundsException ob)
			{
				oStream.println(EWSessionBean.getErrorPage("Invalid Input XML."));
				oStream.flush();
				oStream.close();
				EWNGLogger.debug("",ob,"");
				return;
			}
			try
			{
				String callName = strInputXml.substring(strInputXml.indexOf("<Option>") + 8, strInputXml.indexOf("</Option>"));
				long startTime = System.currentTimeMillis();
				NGOEjbInterface ejbInterface = null;
				ejbInterface = new NGOEjbApi();
				// The input, the reply and the elapsed time are logged only after the call
				// returns.
				strOutputXml = ejbInterface.ngoExecuteCall(strInputXml);
				EWNGLogger.debugxml(strInputXml, "");
				EWNGLogger.debugxml(strOutputXml, "");
				EWNGLogger.debugxml("Call " + callName + " took " + (System.currentTimeMillis() - startTime) + " ms", "");
			}
			catch (Exception e)
			{
				EWNGLogger.debug("", e, "");
				// A failed call still answers with an error page as the body, not with an error
				// status.
				strOutputXml = EWSessionBean.getErrorPage("Server call failed.");
			}
		}
		else
		{
			Socket sock = null;
			try
			{
				// The address must pass oautility.isODJTSServer before any connection is made. A
				// refusal, a failed connect or a protocol error sends only the exception message
				// as the body.
				if (!oautility.isODJTSServer(strJtsIpAddress, strJtsPort))
					throw new IOException("Not a document server of the cabinets: " + strJtsIpAddress + ":" + strJtsPort);
				sock = new Socket(strJtsIpAddress, Integer.parseInt(strJtsPort));
				strOutputXml = readWriteObject(strInputXml, sock, strEncoding);
			}
			catch (Exception ex)
			{
				EWNGLogger.debug("", ex, "");
				oStream.println(ex.getMessage());
				oStream.flush();
				oStream.close();
				if (sock != null)
					sock.close();
				return;
			}
			sock.close();
		}
		oStream.println(strOutputXml);
		oStream.flush();
		oStream.close();
	}

	/**
	 * Sends the XML as a 4-byte big-endian length followed by the bytes in strEncoding, then reads
	 * a reply framed the same way. For example, 120 encoded bytes go out as the int 120 followed
	 * by those 120 bytes. The length counts bytes, not characters.
	 */
	private static String readWriteObject(String inputXMLString, Socket sock, String strEncoding)
			throws IOException
	{
		// Without </Option> this throws before anything is sent.
		String callName = inputXMLString.substring(inputXMLString.indexOf("<Option>") + 8, inputXMLString.indexOf("</Option>"));
		DataOutputStream oOut = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		DataInputStream oIn = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		byte[] SendStream = inputXMLString.getBytes(strEncoding);
		int strLen = SendStream.length;
		String stroutputXML;
		long startTime = System.currentTimeMillis();
		// Length-prefixed request, followed by a length-prefixed response
		oOut.writeInt(strLen);
		oOut.write(SendStream, 0, strLen);
		// Flushing pushes the buffered request out before the thread blocks waiting for the reply
		// length.
		oOut.flush();
		SendStream = null;
		int length = 0;
		// readFully blocks until exactly length bytes arrive and throws EOFException if the stream
		// ends first. A negative length throws NegativeArraySizeException.
		length = oIn.readInt();
		byte readStream[] = new byte[length];
		oIn.readFully(readStream);
		String strreadStream=new String(readStream, strEncoding);
		strreadStream= CustomEncoder.encode(strreadStream);
		strreadStream= CustomEncoder.decode(strreadStream);
		readStream=strreadStream.getBytes(strEncoding);
		stroutputXML = new String(readStream, strEncoding);
		readStream = null;
		EWNGLogger.debugxml(inputXMLString, "");
		EWNGLogger.debugxml(stroutputXML, "");
		EWNGLogger.debugxml("Call " + callName + " took " + (System.currentTimeMillis() - startTime) + " ms", "");
		// Closing a socket's streams also closes the socket.
		oIn.close();
		oOut.close();
		return stroutputXML;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		execute(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		execute(request, response);
	}
}
