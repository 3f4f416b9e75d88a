package com.garlevel.Iidp;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.util.StringTokenizer;

/**
 * IIDP protocol class
 * 
 * This class contains different parser methods required to parse IIDP headers
 * and contents receied from server
 * 
 */
public class IidpProtocol
{
	/** Holds different types of iidp valid methods */
	String[] iidpMethods =
	{ "GET", "POST" };

	/** Holds different types of iidp valid commands */
	String[] iidpCommands =
	{ "AUTHENTICATION", "DOCUMENT", "LOGOUT", "SEARCH", "FOLDERLIST",
			"SHAREDFOLDERLIST", "USERLIST" };

	/**
	 * Finds the "value" for the corresponding "key"
	 * 
	 * <p>
	 * <code>key: value</code> format is followed in iidp header. This function
	 * return the value for the corresponding key
	 * </p>
	 * 
	 * @param header
	 *            Header to find it from.
	 * @param key
	 *            key name for which the value to find
	 * @param delim
	 *            defines the pattern where the value begins
	 * 
	 * @return String <code>null</code>, if error else value
	 * 
	 */
	public String getValue(String header, String key, String delim)
	{
		String value = null;
		String searchKey = (key + delim).toUpperCase();
		int keyLength = searchKey.length();
		int keyStartIndex = 0;
		int newLineIndex = 0;

		try
		{

			/*
			 * Get the start position of key. Case-insensitive search is
			 * performed by upper case conversion of both
			 */
			keyStartIndex = header.toUpperCase().indexOf(searchKey);

			// If key is not found return null
			if (keyStartIndex == -1)
				return null;

			// Get new line char offset
			newLineIndex = header.indexOf('\n', keyStartIndex);

			// If the character \n not found, then also return null
			if (newLineIndex == -1)
				return null;

			// value will begin after key: and value will end at \n
			value = header.substring(keyStartIndex + keyLength, newLineIndex)
					.trim();

		}
		catch (NullPointerException ex)
		{
			EWNGLogger.debug("", ex, "");
			return null;
		}
		catch (IndexOutOfBoundsException ex)
		{
			EWNGLogger.debug("", ex, "");
			return null;
		}

		return value;
	}

	/**
	 * Finds the "value" for the corresponding "key"
	 * 
	 * <p>
	 * Same as <code>getValue(String, String, String)</code>, but colon is
	 * treated as default delimiter
	 * </p>
	 * 
	 * @see IidpProtocol#getValue(String, String, String)
	 * 
	 * @return String <code>null</code>, if error else value
	 */
	public String getValue(String header, String key)
	{
		return getValue(header, key, ":");
	}

	/**
	 * Finds command method from the header
	 * 
	 * <p>
	 * Finds the method like GET/POST from the first line of header.
	 * </p>
	 * 
	 * @param header
	 *            Header to find it from.
	 * 
	 * @return String null if error else method
	 */

	public String getMethod(String header)
	{
		String method = null;
		StringTokenizer firstLineToken = null;

		// Create tokens separated by \n
		StringTokenizer lineToken = new StringTokenizer(header, "\n");

		// First token will be method
		if (lineToken.hasMoreTokens())
		{
			firstLineToken = new StringTokenizer(lineToken.nextToken(), " ");

			if (firstLineToken.hasMoreTokens())
				method = firstLineToken.nextToken().trim().toUpperCase();
		}
		return method;
	}

	/**
	 * Finds command iidp command from the header
	 * 
	 * <p>
	 * Finds the command like SEARCH/FOLDERLIST from the first line of header.
	 * </p>
	 * 
	 * @param header
	 *            Header to find it from.
	 * 
	 * @return String null if error else iidp command
	 */
	public String getIidpCommand(String header)
	{
		String command = null;
		StringTokenizer firstLineToken = null;

		// Create tokens separated by \n
		StringTokenizer lineToken = new StringTokenizer(header, "\n");

		// First token will be delimited by space
		if (lineToken.hasMoreTokens())
		{
			firstLineToken = new StringTokenizer(lineToken.nextToken(), " ");

			if (firstLineToken.hasMoreTokens())
				firstLineToken.nextToken();

			if (firstLineToken.hasMoreTokens())
				command = firstLineToken.nextToken().trim().toUpperCase();
		}

		return command;
	}

	/**
	 * Finds Username from the header
	 * 
	 * <p>
	 * Finds Username corresponding to the UserName keyword from the header.
	 * </p>
	 * 
	 * @param header
	 *            Header to find it from.
	 * 
	 * @return String null if error else Username
	 */
	public String getUsername(String header)
	{
		return getValue(header, "Username");
	}

	/**
	 * Finds Password from the header
	 * 
	 * <p>
	 * Finds Password corresponding to the Password keyword from the header.
	 * </p>
	 * 
	 * @param header
	 *            Header to find it from.
	 * 
	 * @return String null if error else Password
	 */
	public String getPassword(String header)
	{
		return getValue(header, "Password");
	}

	/**
	 * Finds content length from the header
	 * 
	 * <p>
	 * Content length corresponding to the Content-Length keyword from the
	 * header.
	 * </p>
	 * 
	 * @param header
	 *            Header to find it from.
	 * 
	 * @return int 0 if content-length not found else content length
	 */
	public int getContentLength(String header)
	{
		String sContentLength = getValue(header, "Content-Length");

		if (sContentLength == null)
			return 0;

		try
		{
			return Integer.parseInt(sContentLength);
		}
		catch (NumberFormatException ex)
		{
			EWNGLogger.debug("", ex, "");
			return 0;
		}
	}

	/**
	 * Finds MyID from the header
	 * 
	 * <p>
	 * Finds MyID corresponding to the MyID keyword from the header.
	 * </p>
	 * 
	 * @param header
	 *            Header to find it from.
	 * 
	 * @return String null if error else MyID
	 */
	public String getMyID(String header)
	{
		return getValue(header, "MyID");
	}

	/**
	 * Finds PeerID from the header
	 * 
	 * <p>
	 * Finds PeerID corresponding to the PeerID keyword from the header.
	 * </p>
	 * 
	 * @param header
	 *            Header to find it from.
	 * 
	 * @return String null if error else PeerID
	 */
	public String getPeerID(String header)
	{
		return getValue(header, "PeerID");
	}

	/**
	 * Checks for valid method
	 * 
	 * <p>
	 * Checks for the method is present in the <code>String[] iidpMethods</code>
	 * or not
	 * </p>
	 * 
	 * @param method
	 *            Method to be checked
	 * 
	 * @return <code>true</code> If the method present in the methods
	 *         array, else <code>false</code>
	 */
	public boolean isMethod(String method)
	{
		int count = iidpMethods.length;

		for (int i = 0; i < count; i++)
			if (iidpMethods[i].equalsIgnoreCase(method) == true)
				return true;
		return false;
	}

	/**
	 * Checks for valid iidp commands
	 * 
	 * <p>
	 * Checks for the command is present in the <code>String[] iidpCommands</code>
	 * or not
	 * </p>
	 * 
	 * @param command
	 *            Command to be checked
	 * 
	 * @return <code>true</code> If the command present in the commands
	 *         array, else <code>false</code>
	 */
	public boolean isCommand(String command)
	{
		int count = iidpCommands.length;

		for (int i = 0; i < count; i++)
			if (iidpCommands[i].equalsIgnoreCase(command) == true)
				return true;
		return false;
	}

	/**
	 * To find Error code
	 * 
	 * <p>
	 * Error code is the first value in the first line of header. Header will be
	 * in following format:
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * IIDP/1.0 &ltError code&gt &ltError Message&gt
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * @param header
	 *            Header to find the error code in.
	 * 
	 * @return int 0 if errorcode not in proper format, else errorcode.
	 */
	public int getErrorCode(String header)
	{
		String errorMessage = null;
		StringTokenizer st = null;

		// Get the error message portion
		errorMessage = getValue(header, "IIDP/1.0", " ");

		if (errorMessage == null)
			return 0;

		st = new StringTokenizer(errorMessage, " ");

		try
		{
			if (st.hasMoreTokens())
				return Integer.parseInt(st.nextToken());
		}
		catch (NumberFormatException ex)
		{
			EWNGLogger.debug("", ex, "");
			return 0;
		}

		return 0;
	}

	/**
	 * The text portion after the error code.
	 * 
	 * <p>
	 * Text portion after the <code>Error:</code> in the header
	 * </p>
	 * .
	 * 
	 * @param header
	 *            Header to find the error message in.
	 * 
	 * @return String <code>null</code> if Error message not in proper format,
	 *         else value.
	 */
	public String getErrorMessage(String header)
	{
		return getValue(header, "ERROR");
	}
}
