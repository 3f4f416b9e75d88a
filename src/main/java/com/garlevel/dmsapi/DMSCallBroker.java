package com.garlevel.dmsapi;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.client.NGOEjbInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import util.CustomEncoder;

/**
 * This is base class to connect to NG server. Requests are sent either over a
 * socket (length-prefixed) or through the EJB interface, and the response is
 * returned to the caller.
 * 
 * @see DMSXmlResponse
 * @see DMSXmlList
 * 
 */
public class DMSCallBroker {

	/**
	 * This method returns output XML for the constructed input XML for NG server
	 * call as String object, through the EJB interface when isJ2EE is set and
	 * through a socket otherwise.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param jtsIP
	 *            - IP address or DNS name of NG Server
	 * @param jtsPort
	 *            - Port on which the JTS server is running.
	 * @param isJ2EE
	 *            - True if server is running on J2EE container.
	 * @param strEncoding
	 *            - Encoding for string object
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output XML string received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static String execute(String inputXMLString, String jtsIP, int jtsPort, String strEncoding, int debug, boolean isJ2EE) throws IOException {
		if (isJ2EE) {			
			// The input must contain an Option element, and 8 is the length of "<Option>", so
			// callName is the text between the tags. Without a closing "</Option>" the substring
			// call throws. The name is only used in the timing log line.
			String callName = inputXMLString.substring(inputXMLString.indexOf("<Option>") + 8, inputXMLString.indexOf("</Option>"));
			long startTime = System.currentTimeMillis();
			NGOEjbInterface ejbInterface = null;
			// On this path jtsIP, jtsPort and strEncoding are not used. A new NGOEjbApi is created
			// for every call.
			ejbInterface = new NGOEjbApi();			
			String strReturn = ejbInterface.ngoExecuteCall(inputXMLString);
			// Only these stripped copies are logged. The returned string keeps its password
			// elements.
			String strToDebugInput = removePasswordTag(inputXMLString);
			String strToDebugOutput = removePasswordTag(strReturn);
			EWNGLogger.debug(strToDebugInput,"");
			EWNGLogger.debug(strToDebugOutput,"");			
			// The elapsed time covers the call itself plus the password stripping and the debug
			// logging before this line.
			EWNGLogger.debug("Call " + callName + " took " + (System.currentTimeMillis() - startTime) + " ms", "");
			return strReturn;
		}
		else {
			// Falls through to the socket variant that uses strEncoding.
			return execute(inputXMLString, jtsIP, jtsPort, strEncoding, debug);
		}
	}
	
	/**
	 * This method returns output XML for the constructed input XML for NG server
	 * call as String object. This is a socket call.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param jtsIP
	 *            - IP address or DNS name of NG server
	 * @param jtsPort
	 *            - Port on which the JTS server is running.
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output XML string received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static String execute(String inputXMLString, String jtsIP, int jtsPort, int debug) throws IOException {
		// Each call opens its own connection and closes it after the response is read. "8859_1" is
		// the Java name of ISO-8859-1, which maps each byte 0-255 to one character.
		Socket sock = new Socket(jtsIP, jtsPort);
		String recieveBuffer;
		try {
			recieveBuffer = readWriteObject(inputXMLString, sock, "8859_1");
		} finally {
			sock.close();
		}
		return recieveBuffer;
	}

	/**
	 * This method returns output XML for the constructed input XML for NG server
	 * call as String object. This is a socket call.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param jtsIP
	 *            - IP address or DNS name of NG server
	 * @param jtsPort
	 *            - Port on which the JTS server is running.
	 * @param strEncoding
	 *            - Encoding for string object
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output XML string received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static String execute(String inputXMLString, String jtsIP, int jtsPort, String strEncoding, int debug) throws IOException {
		Socket sock = new Socket(jtsIP, jtsPort);
		String recieveBuffer;
		try {
			recieveBuffer = readWriteObject(inputXMLString, sock, strEncoding);
		} finally {
			sock.close();
		}
		return recieveBuffer;
	}

	/**
	 * This method returns output byte array for the constructed input byte array
	 * for NG server call. This is a socket call.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param jtsIP
	 *            - IP address or DNS name of NG server
	 * @param jtsPort
	 *            - Port on which the JTS server is running.
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output byte array received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static byte[] execute(byte[] inputXMLString, String jtsIP, int jtsPort, int debug) throws IOException {
		Socket sock = new Socket(jtsIP, jtsPort);
		byte[] recieveBuffer;
		try {
			recieveBuffer = readWriteObject(inputXMLString, sock, "8859_1");
		} finally {
			sock.close();
		}
		return recieveBuffer;
	}

	/**
	 * This method returns output byte array for the constructed input byte array
	 * for NG server call. This is a socket call.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param jtsIP
	 *            - IP address or DNS name of NG server
	 * @param jtsPort
	 *            - Port on which the JTS server is running.
	 * @param strEncoding
	 *            - Encoding for string object
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output byte array received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static byte[] execute(byte[] inputXMLString, String jtsIP, int jtsPort, String strEncoding, int debug) throws IOException {
		Socket sock = new Socket(jtsIP, jtsPort);
		byte[] recieveBuffer;
		try {
			recieveBuffer = readWriteObject(inputXMLString, sock, strEncoding);
		} finally {
			sock.close();
		}
		return recieveBuffer;
	}

	/**
	 * This method returns output byte array for the constructed input byte array
	 * for NG server call. This is a socket call.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param sock
	 *            - Socket for the server
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output byte array received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static byte[] execute(byte[] inputXMLString, Socket sock, int debug) throws IOException {
		// The caller owns the socket. It is not closed here, so the same connection can carry
		// further calls.
		return readWriteObject(inputXMLString, sock, "8859_1");
	}

	/**
	 * This method returns output byte array for the constructed input byte array
	 * for NG server call. This is a socket call.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param sock
	 *            - Socket for the server
	 * @param strEncoding
	 *            - Encoding for string object
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output byte array received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static byte[] execute(byte[] inputXMLString, Socket sock, String strEncoding, int debug) throws IOException {
		return readWriteObject(inputXMLString, sock, strEncoding);
	}

	/**
	 * This method returns output XML for the constructed input XML for NG server
	 * call as String object. This is a socket call.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param sock
	 *            - Socket for the server
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output XML string received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static String execute(String inputXMLString, Socket sock, int debug) throws IOException {
		return readWriteObject(inputXMLString, sock, "8859_1");
	}

	/**
	 * This method returns output XML for the constructed input XML for NG server
	 * call as String object. This is a socket call.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built.
	 * @param sock
	 *            - Socket for the server
	 * @param strEncoding
	 *            - Encoding for string object
	 * @param debug
	 *            - Debug flag, not used.
	 * @return Output XML string received after ServerCall.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	public static String execute(String inputXMLString, Socket sock, String strEncoding, int debug) throws IOException {
		return readWriteObject(inputXMLString, sock, strEncoding);
	}

	/**
	 * This method is a forward function for the socket call, which sends input XML
	 * through socket and return the output XML retrieved from the socket read.
	 * 
	 * @param inputXMLString
	 *            - Input XML string built for all the NG server calls.
	 * @param sock
	 *            - Socket connection.
	 * @param strEncoding
	 *            - Encoding for string object
	 * @return Output XML string read from the socket.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	private static String readWriteObject(String inputXMLString, Socket sock, String strEncoding) throws IOException {
		// Same precondition as the EJB path: without a closing "</Option>" tag the substring call
		// throws before anything is sent.
		String callName = inputXMLString.substring(inputXMLString.indexOf("<Option>") + 8, inputXMLString.indexOf("</Option>"));
		DataOutputStream oOut = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		DataInputStream oIn = new DataInputStream(new BufferedInputStream(sock.getInputStream()));

		byte[] SendStream = inputXMLString.getBytes(strEncoding);
		byte[] readStream;
		int strLen = SendStream.length;
		// Timing starts after encoding and covers the write, the wait for the response, decoding
		// and password stripping.
		long startTime = System.currentTimeMillis();
		// The prefix is the byte count in strEncoding, not the character count: "é" is one byte in
		// 8859_1 but two in UTF-8. writeInt sends it as four big-endian bytes.
		oOut.writeInt(strLen);
		oOut.write(SendStream, 0, strLen);
		// Both streams are buffered. Without this flush the request can stay in the client buffer
		// while readResponse waits for a reply.
		oOut.flush();
		// Drops the request bytes before blocking on the response, so they need not stay
		// referenced during the wait.
		SendStream = null;
		readStream = readResponse(oIn);
		// This decode and the getBytes below use strEncoding, as does the final
		// decode. The CustomEncoder encode and decode pair runs in between.
		String strreadStream = new String(readStream, strEncoding);
		strreadStream = CustomEncoder.encode(strreadStream);
		strreadStream = CustomEncoder.decode(strreadStream);
		readStream = strreadStream.getBytes(strEncoding);
		String stroutputXML = new String(readStream, strEncoding);
		readStream = null;
		String strToDebugInput = removePasswordTag(inputXMLString);
		String strToDebugOutput = removePasswordTag(stroutputXML);

		EWNGLogger.debug(strToDebugInput, "");
		EWNGLogger.debug(strToDebugOutput, "");
		EWNGLogger.debug("Call " + callName + " took " + (System.currentTimeMillis() - startTime) + " ms", "");
		return stroutputXML;
	}
	
	/**
	 * Opens its own connection for one call and closes it afterwards. The response is decoded
	 * straight from strEncoding.
	 */
	public static String execute(String inputXMLString, String jtsIP, int jtsPort, int debug, String path, String strEncoding) throws IOException {
		Socket sock = new Socket(jtsIP, jtsPort);
		String recieveBuffer;
		try {
			recieveBuffer = readWriteObject(inputXMLString, sock, strEncoding, path);
		} finally {
			sock.close();
		}
		return recieveBuffer;
	}
	
	// Like the three-argument variant but decodes the response directly, without the CustomEncoder round trip; path is not used.
	private static String readWriteObject(String inputXMLString, Socket sock, String strEncoding, String path) throws IOException {
		String callName = inputXMLString.substring(inputXMLString.indexOf("<Option>") + 8, inputXMLString.indexOf("</Option>"));
		DataOutputStream oOut = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		DataInputStream oIn = new DataInputStream(new BufferedInputStream(sock.getInputStream()));

		byte[] SendStream = inputXMLString.getBytes(strEncoding);
		byte[] readStream;
		int strLen = SendStream.length;
		long startTime = System.currentTimeMillis();
		oOut.writeInt(strLen);
		oOut.write(SendStream, 0, strLen);
		oOut.flush();
		SendStream = null;
		readStream = readResponse(oIn);
		String stroutputXML = new String(readStream, strEncoding);
		readStream = null;
		String strToDebugInput = removePasswordTag(inputXMLString);
		String strToDebugOutput = removePasswordTag(stroutputXML);

		EWNGLogger.debug(strToDebugInput, "");
		EWNGLogger.debug(strToDebugOutput, "");
		EWNGLogger.debug("Call " + callName + " took " + (System.currentTimeMillis() - startTime) + " ms", "");
		return stroutputXML;
	}

	/**
	 * This method is a forward function for the socket call, which sends input byte
	 * array through socket and return the output byte array retrieved from the
	 * socket read.
	 * 
	 * @param inputXMLString
	 *            - Input XML bytes built for all the NG server calls.
	 * @param sock
	 *            - Socket connection.
	 * @param strEncoding
	 *            - Encoding, not used.
	 * @return Output byte array read from the socket.
	 * @exception IOException
	 *                Throws an exception if any error occurs during Server Call.
	 */
	private static byte[] readWriteObject(byte[] inputXMLString, Socket sock, String strEncoding) throws IOException {
		DataOutputStream oOut = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		DataInputStream oIn = new DataInputStream(new BufferedInputStream(sock.getInputStream()));

		byte[] SendStream, readStream;
		// The byte form sends the array as given behind its length prefix. strEncoding plays no
		// part, and the response bytes are returned undecoded.
		oOut.writeInt(inputXMLString.length);
		SendStream = inputXMLString;
		oOut.write(SendStream, 0, inputXMLString.length);
		oOut.flush();
		SendStream = null;
		readStream = readResponse(oIn);
		return readStream;
	}

	/**
	 * Reads a length-prefixed response from the stream. The buffer grows as the
	 * data arrives instead of being allocated up front from the announced length.
	 * 
	 * @param oIn
	 *            - Stream to read from.
	 * @return Response bytes.
	 * @exception IOException
	 *                If the length is invalid or the stream ends early.
	 */
	private static byte[] readResponse(DataInputStream oIn) throws IOException {
		// The response uses the same framing as the request: a 4-byte big-endian length read by
		// readInt, then that many bytes. A negative length is rejected before any buffer is sized
		// from it.
		int length = oIn.readInt();
		if (length < 0)
			throw new IOException("Invalid response length: " + length);
		// Capacity is capped at 8192, so an announced length allocates nothing until the bytes
		// actually arrive. A zero length skips the loop and returns an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked, so the loop counts down remaining. For a
			// 20000-byte response the reads are at most 8192, 8192 and 3616 bytes. A stream that
			// ends first raises EOFException.
			int read = oIn.read(buffer, 0, Math.min(buffer.length, remaining));
			if (read == -1)
				throw new EOFException();
			out.write(buffer, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

	/**
	 * Invoked before an XML is logged. Removes every &lt;OldPassword&gt;,
	 * &lt;Password&gt; and &lt;UserPassword&gt; element, including its value,
	 * from the XML.
	 * 
	 * @param strXml
	 *            Request or response XML
	 * @return XML without the password elements
	 * 
	 */
	private static String removePasswordTag(String strXml) {
		String strPrev = "";
		String strPost = "";

		// Returns the input unchanged when no password element is present. Tags are matched with
		// exact case, and each element is cut out together with its value.
		if (strXml.indexOf("<Password>") == -1 && strXml.indexOf("<OldPassword>") == -1 && strXml.indexOf("<UserPassword>") == -1)
			return strXml;

		while (strXml.indexOf("<OldPassword>") != -1) {
			strPrev = strXml.substring(0, strXml.indexOf("<OldPassword>"));
			// 14 is the length of "</OldPassword>", so strPost starts right after the closing tag.
			// 11 and 15 below are the lengths of "</Password>" and "</UserPassword>". Each loop
			// repeats until no opening tag of its kind remains.
			strPost = strXml.substring(strXml.indexOf("</OldPassword>") + 14);
			strXml = strPrev + strPost;
		}
		while (strXml.indexOf("<Password>") != -1) {
			strPrev = strXml.substring(0, strXml.indexOf("<Password>"));
			strPost = strXml.substring(strXml.indexOf("</Password>") + 11);
			strXml = strPrev + strPost;
		}

		while (strXml.indexOf("<UserPassword>") != -1) {
			strPrev = strXml.substring(0, strXml.indexOf("<UserPassword>"));
			strPost = strXml.substring(strXml.indexOf("</UserPassword>") + 15);
			strXml = strPrev + strPost;
		}
		return strXml;
	}

}
