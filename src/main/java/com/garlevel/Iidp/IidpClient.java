package com.garlevel.Iidp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * IIDP client class
 * 
 * This class contains different methods required to send the corresponding
 * IIDP commands.
 * 
 */
public class IidpClient
{
	/** E-work LoginName */
	String clientName = null;

	/** E-work Passwod */
	String clientPassword = null;

	/** Socket */
	Socket socket = null;

	/** Input stream reference */
	IidpInputStream socketInputStream = null;

	/**
	 * Output stream reference
	 */
	IidpOutputStream socketOutputStream = null;

	/** Server header will be stored */
	String serverHeader = null;

	/** Client header will be stored */
	StringBuilder header = null;

	/**
	 * Error code will be set by doing operations
	 */
	int errorCode = 0;

	/**
	 * Error Messgae will be set by doing operations
	 */
	String errorMessage = null;

	/**
	 * Content length of the header received from the server is calculated using
	 * this variable
	 */
	int contentLength = 0;

	/** Holds utility methods. */
	IidpProtocol iidpParser = null;

	/**
	 * IIDP client constructor
	 * 
	 * <p>
	 * This constructor creates IIDP socket connection with the E-work server.
	 * In case of success, IidpInputStream and IidpOutputStream, to read and
	 * write bytes respectively, will be assigned to instance variable.
	 * </p>
	 * 
	 * @param host
	 *            IP address of the host to connect
	 * @param port
	 *            Port where the IIDP server is running at
	 * @throws IOException
	 *             In case of exceptions like connection refused etc.
	 */
	public IidpClient(String host, int port) throws IOException
	{
		socket = new Socket(host, port);
		socketInputStream = new IidpInputStream(socket.getInputStream());
		socketOutputStream = new IidpOutputStream(socket.getOutputStream());

		// Create instance of IidpParser
		iidpParser = new IidpProtocol();
	}

	public String parseSharedFolderListToXML(String lines)
	{
		StringBuilder xmlData = new StringBuilder();

		// Create StringTokenizer to separate lines
		StringTokenizer lineToken = new StringTokenizer(lines, "\n");

		xmlData.append("<XML Version 1.0>\n");
		xmlData.append("<Option>FolderList</Option>\n");
		xmlData.append("<FolderList>\n");

		while (lineToken.hasMoreTokens())
		{
			xmlData.append("\t<Folder>\n");
			xmlData.append("\t\t<Name>");
			xmlData.append(lineToken.nextToken());
			xmlData.append("</Name>\n");
			xmlData.append("\t\t<Type>");
			xmlData.append("D");
			xmlData.append("</Type>\n");
			xmlData.append("\t\t<SubExist>");
			xmlData.append("Y");
			xmlData.append("</SubExist>\n");
			xmlData.append("\t</Folder>\n");
		}
		xmlData.append("</FolderList>\n");

		return xmlData.toString();

	}

	/**
	 * Parses the folder list command output to XML format
	 * 
	 * <p>
	 * According to the iidp protocol, folder list command can return in
	 * following formats:
	 * </p>
	 * <p>
	 * <br>
	 * <code>&ltD/F&gt#&ltY/N&gt#&ltFolder/Document name&gt;</code>
	 * </p>
	 * This method converts the above format into XML format like following:
	 * <p>
	 * <code>
	 * <br>
	 * &ltXML Version 1.0&gt
	 * <br>
	 * &ltOption&gtFolderList&lt/Option&gt
	 * <br>
	 * &ltFolderList&gt
	 * 	<br>
	 * &ltFolder&gt
	 * 		<br>
	 * &ltName&gtFolder/Document name&lt/Name&gt
	 * 		<br>
	 * &ltType&gtD/F&lt/Type&gt
	 * 		<br>
	 * &ltSubExist&gtY/N&lt/SubExist&gt
	 * 		<br>
	 * &lt/Folder&gt
	 * <br>
	 * &lt/FolderList&gt
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * 
	 * 
	 * @return Converted folder list in XML format.
	 */
	public String parseToXML(String lines)
	{
		StringBuilder xmlData = new StringBuilder();
		String type = null;
		String subExist = null;
		String name = null;

		// Create StringTokenizer to separate lines
		StringTokenizer lineToken = new StringTokenizer(lines, "\n");

		// StringTokenizer to separate elements
		StringTokenizer xmlElements = null;

		xmlData.append("<XML Version 1.0>\n");
		xmlData.append("<Option>FolderList</Option>\n");
		xmlData.append("<FolderList>\n");

		while (lineToken.hasMoreTokens())
		{
			// Reset to null values
			type = null;
			subExist = null;
			name = null;

			xmlElements = new StringTokenizer(lineToken.nextToken(), "#");

			if (xmlElements.hasMoreTokens())
				type = xmlElements.nextToken().trim().toUpperCase();
			if (xmlElements.hasMoreTokens())
				subExist = xmlElements.nextToken().trim().toUpperCase();
			if (xmlElements.hasMoreTokens())
				name = xmlElements.nextToken().trim();

			// If token elements are proper
			if ((type == null || subExist == null || name == null) == false)
			{
				xmlData.append("\t<Folder>\n");
				xmlData.append("\t\t<Name>");
				xmlData.append(name);
				xmlData.append("</Name>\n");
				xmlData.append("\t\t<Type>");
				xmlData.append(type);
				xmlData.append("</Type>\n");
				xmlData.append("\t\t<SubExist>");
				xmlData.append(subExist);
				xmlData.append("</SubExist>\n");
				xmlData.append("\t</Folder>\n");
			} // IF END
		} // WHILE END
		xmlData.append("</FolderList>\n");

		return xmlData.toString();
	}

	/**
	 * Logs onto the IIDP server
	 * 
	 * <p>
	 * Sends the following header to the server:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * POST AUTHENTICATION IIDP/1.0
	 * <br>
	 * USERNAME: &ltusername&gt
	 * <br>
	 * PASSWORD: &ltpassword&gt
	 * <br>
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * 
	 * @param username
	 *            Username to publish
	 * @param password
	 *            Password to publish
	 * @return <code>true</code> if login is success, else <code>false</code>.
	 * 
	 * @throws IOException
	 *             In case of socket errors like broken pipe etc.
	 */
	public boolean login(String username, String password) throws IOException
	{
		// Reset values
		errorCode = 0;
		errorMessage = null;
		serverHeader = null;
		header = new StringBuilder();

		// Check the validity of username
		if (username == null)
			return false;

		clientName = username.toUpperCase();

		// Create the authentication command
		header.append("POST AUTHENTICATION IIDP/1.0\n");
		header.append("USERNAME: ").append(clientName).append("\n");
		header.append("PASSWORD: ").append(password).append("\n");
		header.append("\n");

		// Send it to the server
		socketOutputStream.writeHeader(header.toString());

		// Get the response from server
		serverHeader = socketInputStream.readHeader();

		errorCode = iidpParser.getErrorCode(serverHeader);

		if (errorCode != 200)
		{
			// In case of error set error message and return false
			errorMessage = iidpParser.getErrorMessage(serverHeader);

			return false;
		}
		return true;
	}

	/**
	 * Logs out of the IIDP server
	 * 
	 * <p>
	 * Sends the following header to the server:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * POST LOGOUT IIDP/1.0
	 * <br>
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * 
	 * @return <code>true</code> in logout is success, else <code>false</code>.
	 * 
	 * @throws IOException
	 *             In case of socket errors like broken pipe etc.
	 */
	public boolean logout() throws IOException
	{
		// Reset values
		errorCode = 0;
		errorMessage = null;
		serverHeader = null;
		header = new StringBuilder();

		// Check to make sure that user logged-in
		if (clientName == null)
			return false;

		// Create the logout command
		header.append("POST LOGOUT IIDP/1.0\n");
		header.append("\n");

		// Send it to the server
		socketOutputStream.writeHeader(header.toString());

		// Get the response from server
		serverHeader = socketInputStream.readHeader();

		errorCode = iidpParser.getErrorCode(serverHeader);

		if (errorCode != 200)
		{
			// In case of error set error message and return false
			errorMessage = iidpParser.getErrorMessage(serverHeader);

			return false;
		}
		return true;
	}

	/**
	 * Gives the list of remote peers sharing the specified documents
	 * 
	 * <p>
	 * Sends the following header to the server:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * GET SEARCH IIDP/1.0
	 * <br>
	 * SEARCH: &ltdocument search expression&gt
	 * <br>
	 * MYID: &ltID of this Peer&gt
	 * <br>
	 * PEERID: &ltPeerID where the search results are to be sent&gt
	 * <br>
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * The search result is parsed with <code>parseToXML</code> before it is
	 * returned, giving the response in following format:
	 * <p>
	 * <br>
	 * <code>
	 * &ltXML Version 1.0&gt
	 * <br>
	 * &ltOption&gtFolderList&lt/Option&gt
	 * <br>
	 * &ltFolderList&gt
	 * 	<br>
	 * &ltFolder&gt
	 * 		<br>
	 * &ltName&gtdocument name&lt/Name&gt
	 * 		<br>
	 * &ltType&gtD/F&lt/Type&gt
	 * 		<br>
	 * &ltSubExist&gtY/N&lt/SubExist&gt
	 * 		<br>
	 * &lt/Folder&gt
	 * <br>
	 * &lt/FolderList&gt
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * 
	 * @param peerId
	 *            PeerID where the search result to be sent
	 * @param docTypes
	 *            Document type to search
	 * @return <code>String</code> result of the search, <code>null</code> in
	 *         case of error or no search results.
	 * 
	 * @throws IOException
	 *             In case of socket errors like broken pipe etc.
	 */
	public String getSearch(String peerId, String docTypes) throws IOException
	{
		int totalBytesRead = 0;
		int bytesToRead = 0;
		int bytesRead = 0;

		byte buffer[] = null;

		// Reset values
		contentLength = 0;
		errorCode = 0;
		errorMessage = null;
		serverHeader = null;
		header = new StringBuilder();

		// Check to make sure that user logged-in
		if (clientName == null || peerId == null)
			return null;

		// Create the get search command
		header.append("GET SEARCH IIDP/1.0\n");
		header.append("SEARCH: ").append(docTypes).append("\n");
		header.append("MYID: ").append(clientName).append("\n");
		header.append("PEERID: ").append(peerId).append("\n");
		header.append("\n");

		// Send it to the server
		socketOutputStream.writeHeader(header.toString());

		// Get search response from server
		serverHeader = socketInputStream.readHeader();

		errorCode = iidpParser.getErrorCode(serverHeader);

		if (errorCode != 200)
		{
			errorMessage = iidpParser.getErrorMessage(serverHeader);
			return null;
		}

		// Get the Content-Length
		contentLength = iidpParser.getContentLength(serverHeader);

		if (contentLength == 0)
			return null;

		// Read the search result from server
		buffer = new byte[512];
		StringBuilder searchResult = new StringBuilder();

		while (totalBytesRead < contentLength)
		{
			// Calculate bytes to read in each iterration
			bytesToRead = contentLength - totalBytesRead;
			bytesToRead = (bytesToRead >= 512) ? 512 : bytesToRead;

			bytesRead = socketInputStream.readContent(buffer, bytesToRead);
			if (bytesRead == -1)
				break;
			searchResult.append(new String(buffer, 0, bytesRead));

			totalBytesRead += bytesRead;
		}
		// Parse the result to XML format before sending to UI
		return parseToXML(searchResult.toString());
	}

	/**
	 * Gets all the files/folders in a folder shared by remote Peer
	 * <p>
	 * Sends the following header to the server:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * GET FOLDERLIST IIDP/1.0<br>
	 * FOLDER-PATH: &ltfolder path shared by the remote peer&gt<br>
	 * MYID:&ltID of this Peer&gt<br>
	 * PEERID: &ltPeerID where the documents are to be sent&gt<br>
	 * <br>
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * The folder list is parsed with <code>parseToXML</code> before it is
	 * returned, giving the response in following format:
	 * 
	 * <p>
	 * <br>
	 * <code>
	 * &ltXML Version 1.0&gt
	 * <br>
	 * &ltOption&gtFolderList&lt/Option&gt
	 * <br>
	 * &ltFolderList&gt
	 * 	<br>
	 * &ltFolder&gt
	 * 		<br>
	 * &ltName&gtdocument name&lt/Name&gt
	 * 		<br>
	 * &ltType&gtD/F&lt/Type&gt
	 * 		<br>
	 * &ltSubExist&gtY/N&lt/SubExist&gt
	 * 		<br>
	 * &lt/Folder&gt
	 * <br>
	 * &lt/FolderList&gt
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * @param peerId
	 *            PeerID where the search result to be sent
	 * @param folderPath
	 *            path of the folder to be fetched
	 * @return <code>String</code> folder list, <code>null</code> in
	 *         case of error or empty result.
	 * 
	 * @throws IOException
	 *             In case of socket errors like broken pipe etc.
	 */
	public String getFolderList(String peerId, String folderPath)
			throws IOException
	{
		// Reset values
		contentLength = 0;
		errorCode = 0;
		errorMessage = null;
		serverHeader = null;
		header = new StringBuilder();

		// Check to make sure that user logged-in
		if (clientName == null || peerId == null)
			return null;

		// Create the get folder list command
		header.append("GET FOLDERLIST IIDP/1.0\n");
		header.append("FOLDER-PATH: ").append(folderPath).append("\n");
		header.append("MYID: ").append(clientName).append("\n");
		header.append("PEERID: ").append(peerId).append("\n");
		header.append("\n");

		// Send it to the server
		socketOutputStream.writeHeader(header.toString());

		// Get folder list response from server
		serverHeader = socketInputStream.readHeader();

		errorCode = iidpParser.getErrorCode(serverHeader);

		if (errorCode != 200)
		{
			errorMessage = iidpParser.getErrorMessage(serverHeader);
			return null;
		}

		// Get the Content-Length
		contentLength = iidpParser.getContentLength(serverHeader);

		if (contentLength <= 0)
			return null;

		// Read the folder list from server
		byte folderList[] = readContent(contentLength);

		// Parse the result to XML format before sending to UI
		return parseToXML(new String(folderList));
	}

	/**
	 * Sends the list of publised folders in the specified peer to the client
	 * <p>
	 * Sends the following header to the server:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * GET SHAREDFOLDERLIST IIDP/1.0<br>
	 * MYID:&ltID of this Peer&gt<br>
	 * PEERID:&ltPeerID where the folder list is to be sent&gt<br>
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * @param peerId
	 *            PeerID where the folder list is to be sent
	 * @return <code>String</code> folder list, <code>null</code> in case of
	 *         error
	 * 
	 * @throws IOException
	 *             In case of socket errors like broken pipe etc.
	 */
	public String getSharedFolderList(String peerId) throws IOException
	{
		// Reset values
		contentLength = 0;
		errorCode = 0;
		errorMessage = null;
		serverHeader = null;
		header = new StringBuilder();

		// Check to make sure that user logged-in
		if (clientName == null || peerId == null)
			return null;

		// Create the get shared folder list command
		header.append("GET SHAREDFOLDERLIST IIDP/1.0\n");
		header.append("MYID: ").append(clientName).append("\n");
		header.append("PEERID: ").append(peerId).append("\n");
		header.append("\n");

		// Send it to the server
		socketOutputStream.writeHeader(header.toString());

		// Get shared folder list response from server
		serverHeader = socketInputStream.readHeader();

		errorCode = iidpParser.getErrorCode(serverHeader);

		if (errorCode != 200)
		{
			errorMessage = iidpParser.getErrorMessage(serverHeader);
			return null;
		}

		// Get the Content-Length
		contentLength = iidpParser.getContentLength(serverHeader);

		if (contentLength <= 0)
			return null;

		// Read the shared folder list from server
		byte sharedFolderList[] = readContent(contentLength);

		return parseSharedFolderListToXML(new String(sharedFolderList));
	}

	/**
	 * Downloads a document from a remote peer
	 * <p>
	 * Sends the following header to the server:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * GET DOCUMENT IIDP/1.0<br>
	 * DOCUMENT-PATH: &ltdocument path shared by the remote peer&gt<br>
	 * MYID:&ltID of this Peer&gt<br>
	 * PEERID:&ltPeerID where the document is to be sent&gt<br>
	 * <br>
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * @param peerId
	 *            PeerID where the document is to be sent
	 * @param docPath
	 *            path of the document to be downloaded
	 * @param docName
	 *            Name by which document to be stored
	 * @return <code>true</code> if document is sucessfully downlloded, else
	 *         <code>false</code>
	 * 
	 * @throws IOException
	 *             In case of socket errors like broken pipe etc.
	 */
	public boolean getDocument(String peerId, String docPath, String docName)
			throws IOException
	{
		int totalBytesRead = 0;
		int bytesToRead = 0;
		int bytesRead = 0;

		// Reset values
		contentLength = 0;
		errorCode = 0;
		errorMessage = null;
		serverHeader = null;
		header = new StringBuilder();

		DataOutputStream docOutputStream = null;

		// Check to make sure that user logged-in
		if (clientName == null || peerId == null)
			return false;

		// Create the get document command
		header.append("GET DOCUMENT IIDP/1.0\n");
		header.append("DOCUMENT-PATH: ").append(docPath).append("\n");
		header.append("MYID: ").append(clientName).append("\n");
		header.append("PEERID: ").append(peerId).append("\n");
		header.append("\n");

		// Send it to the server
		socketOutputStream.writeHeader(header.toString());

		// Get document response from server
		serverHeader = socketInputStream.readHeader();

		errorCode = iidpParser.getErrorCode(serverHeader);

		if (errorCode != 200)
		{
			errorMessage = iidpParser.getErrorMessage(serverHeader);
			return false;
		}

		// Get the Content-Length
		contentLength = iidpParser.getContentLength(serverHeader);

		if (contentLength == 0)
			return false;

		// Read the document from server
		byte buffer[] = new byte[512];
		docOutputStream = new DataOutputStream(new FileOutputStream(docName));

		try
		{
			while (totalBytesRead < contentLength)
			{
				// Calculate bytes to read in each iterration
				bytesToRead = contentLength - totalBytesRead;
				bytesToRead = (bytesToRead >= 512) ? 512 : bytesToRead;

				bytesRead = socketInputStream.readContent(buffer, bytesToRead);
				if (bytesRead == -1)
					return false;
				docOutputStream.write(buffer, 0, bytesRead);

				totalBytesRead += bytesRead;
			}
		}
		finally
		{
			docOutputStream.close();
		}

		return true;
	}

	/**
	 * Gets the list of users from the server
	 * <p>
	 * Sends the following header to the server:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * GET USERLIST IIDP/1.0<br>
	 * MYID: &ltID of this Peer&gt<br>
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * @return <code>String</code> userlist <code>null</code> in case of
	 *         problems
	 * 
	 * @throws IOException
	 *             In case of socket errors like broken pipe etc.
	 */
	public String getUserList() throws IOException
	{
		// Reset values
		contentLength = 0;
		errorCode = 0;
		errorMessage = null;
		serverHeader = null;
		header = new StringBuilder();

		// Check to make sure that user logged-in
		if (clientName == null)
			return null;

		// Create the get user list command
		header.append("GET USERLIST IIDP/1.0\n");
		header.append("MYID: ").append(clientName).append("\n");
		header.append("\n");

		// Send it to the server
		socketOutputStream.writeHeader(header.toString());

		// Get user list response from server
		serverHeader = socketInputStream.readHeader();

		errorCode = iidpParser.getErrorCode(serverHeader);

		if (errorCode != 200)
		{
			errorMessage = iidpParser.getErrorMessage(serverHeader);
			return null;
		}

		// Get the Content-Length
		contentLength = iidpParser.getContentLength(serverHeader);

		if (contentLength <= 0)
			return null;

		// Read the userlist from server
		byte userList[] = readContent(contentLength);

		return new String(userList);
	}

	/**
	 * Reads up to <code>length</code> bytes of content from the server in
	 * chunks of 512 bytes.
	 */
	private byte[] readContent(int length) throws IOException
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte buffer[] = new byte[512];
		int totalBytesRead = 0;

		while (totalBytesRead < length)
		{
			int bytesToRead = Math.min(length - totalBytesRead, 512);
			int bytesRead = socketInputStream.readContent(buffer, bytesToRead);
			if (bytesRead == -1)
				break;
			content.write(buffer, 0, bytesRead);
			totalBytesRead += bytesRead;
		}
		return content.toByteArray();
	}

	/**
	 * Posts query result to peerId requested
	 * <p>
	 * Sends the following header to the client:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * POST SEARCH IIDP/1.0<br>
	 * SEARCH: &ltSearch expression&gt<br>
	 * CONTENT-LENGTH: &ltlength of the content to be sent&gt<br>
	 * MYID: &ltID of this Peer&gt<br>
	 * PEERID: &ltPeerID where the search results are to be sent&gt<br>
	 * <br>
	 * &lt Content of query result &gt<br>
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * @throws IOException
	 */
	public void putSearch() throws IOException
	{
		int totalBytesRead = 0;
		int bytesToRead = 0;
		int bytesRead = 0;

		// Reset values
		contentLength = 0;
		errorCode = 0;
		errorMessage = null;
		serverHeader = null;
		header = new StringBuilder();

		// Wait for GET SEARCH from server
		serverHeader = socketInputStream.readHeader();

		DataInputStream in = new DataInputStream(new FileInputStream(
				"search.res"));
		try
		{
			contentLength = in.available();

			byte searchResult[] = new byte[512];

			// Create the post search command
			header.append("POST SEARCH IIDP/1.0\n");
			header.append("SEARCH: ").append("*.DOC").append("\n");
			header.append("CONTENT-LENGTH: ").append(contentLength).append("\n");
			header.append("MYID: ").append(clientName).append("\n");
			header.append("PEERID: ").append("XYZ.ABC@EWORKSTYLE").append("\n");
			header.append("\n");

			// Send it to the server
			socketOutputStream.writeHeader(header.toString());

			while (totalBytesRead < contentLength)
			{
				// Calculate bytes to read in each iterration
				bytesToRead = contentLength - totalBytesRead;
				bytesToRead = (bytesToRead >= 512) ? 512 : bytesToRead;

				bytesRead = in.read(searchResult, 0, bytesToRead);
				socketOutputStream.writeContent(searchResult, bytesRead);

				totalBytesRead += bytesRead;
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Closes the socket connection
	 * <p>
	 * Closes all input and outout streams and socket connection
	 * </p>
	 * 
	 * 
	 * @throws IOException
	 *             In case of socket errors
	 */
	public void close() throws IOException
	{
		socketInputStream.close();
		socketOutputStream.close();
		socket.close();
	}
}
