package com.garlevel.oaserver.util;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class oautility {

	/**
	 * Filled once, when the class loads, from ini/oaserver.ini. If loading fails it stays empty
	 * and getIniValue returns null.
	 */
	private static Properties properties = new Properties();

	/**
	 * Set only when RequestFor is "omnidocs" in any case. Otherwise it stays null, and
	 * getODCabListFromIni and getODJTSInfoFromIni throw NullPointerException.
	 */
	static Properties odprop;

	static {

		byte[] iniData = null;
		// No separator is added, so the context path must already end with one. The same applies
		// to the configuration path below.
		File f = new File(EWContext.getContextPath() + "ini/oaserver.ini");
		FileInputStream is = null;

		try {
			if (f.isFile() && f.exists()) {

				is = new FileInputStream(f);
				properties.load(is);
				is.close();

				if ("omnidocs".equalsIgnoreCase(properties
						.getProperty("RequestFor"))) {
					odprop = new Properties();
					String iniPath = EWContext.getIniConfigurationPath();
					f = new File(iniPath + "odcablist.ini");
					if (f.isFile() && f.exists()) {
						is = new FileInputStream(f);
						odprop.load(is);
						is.close();
					}
				}
			}
		} catch (Exception ex) {
			EWNGLogger.debug("", ex, "");
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				EWNGLogger.debug("", ioe, "");
			}
		}

	}

	/**
	 * Reads the value of a key from ini file
	 * @param iniKey key to be searched
	 * @return value of key
	 */
	public static String getIniValue(String iniKey) {
		return properties.getProperty(iniKey);
	}

	/**
	 * Reads the value of a key from ini file
	 * @param iniKey key to be searched
	 * @param defaultValue Default value
	 * @return value of key
	 */
	public static String getIniValue(String iniKey, String defaultValue) {
		return properties.getProperty(iniKey, defaultValue);
	}

	/**
	 * Reads the list of configured cabinets in cabinet in odcablist.ini file
	 * @return String
	 */
	public static String getODCabListFromIni() {
		String strXml = "";
		Enumeration odPropNames = odprop.propertyNames();
		String strCabName;
		StringBuilder buf = new StringBuilder();
		while (odPropNames.hasMoreElements()) {
			strCabName = (String) odPropNames.nextElement();
			// Keys containing "$JTS" hold server details. Every other key is taken as a cabinet
			// name and gets fixed placeholder attributes.
			if (strCabName != null && strCabName.indexOf("$JTS") == -1) {
				buf.append("<CabinetStructure>");
				buf.append("<CabinetName>");
				buf.append(strCabName.trim());
				buf.append("</CabinetName>");
				buf.append("<CabinetType>WEB</CabinetType><ISSMSAddress>0</ISSMSAddress><ISConnectStr></ISConnectStr><ISEnable>ENABLE</ISEnable><PortId>0</PortId><ISPassword></ISPassword><ISUser>0</ISUser><DBPath></DBPath><DoBPath></DoBPath>");
				buf.append("</CabinetStructure>");
			}
		}
		strXml = buf.toString();
		return strXml;
	}

	/**
	 * Reads the JTSinfo in cabinet in odcablist.ini file
	 * @return String
	 */
	public static String getODJTSInfoFromIni(String cabName) {
		String JTSInfo = "";
		Enumeration odPropNames = odprop.propertyNames();
		String strCabName;
		String strJtsList;
		while (odPropNames.hasMoreElements()) {
			strCabName = (String) odPropNames.nextElement();
			// Matches keys of the form <cabinet>$JTS... against cabName, ignoring case. The first
			// two '$'-separated fields of the value are joined with '#'. For example, "A$B$C"
			// gives "A#B". A value with fewer than two '$' throws StringIndexOutOfBoundsException.
			// No match gives "".
			if (strCabName != null && strCabName.indexOf("$JTS") != -1) {
				if (cabName.equalsIgnoreCase(strCabName.substring(0,
						strCabName.indexOf("$JTS")))) {
					strJtsList = odprop.getProperty(strCabName);
					JTSInfo = strJtsList.substring(0,
							strJtsList.indexOf("$"));
					strJtsList = strJtsList.substring(
							strJtsList.indexOf("$") + 1, strJtsList.length());
					JTSInfo += "#"
							+ strJtsList.substring(0,
									strJtsList.indexOf("$"));
					break;
				}
			}
		}
		return JTSInfo;
	}

	/**
	 * Whether address and port name the document server of a cabinet of odcablist.ini
	 * ("&lt;cabinet&gt;$JTS=&lt;address&gt;$&lt;port&gt;$"); false when the list is not read.
	 */
	public static boolean isODJTSServer(String address, String port) {
		if (odprop == null || address == null || port == null)
			return false;
		for (String name : odprop.stringPropertyNames())
			if (name.indexOf("$JTS") != -1 && odprop.getProperty(name).trim().startsWith(address.trim() + "$" + port.trim() + "$"))
				return true;
		return false;
	}

	/**
	 * Writes the Response to the outputStream to be sent over the net
	 * @param resXml 
	 * @param os OutputStream on which the response is to be written
	 * @throws IOException
	 */
	public static void writeResponse(String resXml, OutputStream os)
			throws IOException {

		int chunkSize = 1024;
		// UTF-16LE without a byte order mark, two bytes per character.
		byte resB[] = resXml.getBytes("UTF-16LE");

		// Writes 1024-byte chunks and then the remainder. For example, 2500 bytes is 2 chunks plus
		// 452. A zero remainder writes nothing.
		int totalChunks = resB.length / chunkSize;
		int extraChars = resB.length % chunkSize;
		for (int i = 0; i < totalChunks; ++i)
			os.write(resB, i * chunkSize, chunkSize);

		os.write(resB, totalChunks * chunkSize, extraChars);
		os.flush();
	}

	/**
	 * Writes the Response to the outputStream to be sent over the net
	 * @param resXml 
	 * @param os OutputStream on which the response is to be written
	 * @throws IOException
	 */
	public static void writeResponse1(String resXml, OutputStream os)
			throws IOException {

		int chunkSize = 1024;
		// Uses the platform default charset, unlike the UTF-16LE overload.
		byte resB[] = resXml.getBytes();

		int totalChunks = resB.length / chunkSize;
		int extraChars = resB.length % chunkSize;
		for (int i = 0; i < totalChunks; ++i)
			os.write(resB, i * chunkSize, chunkSize);

		os.write(resB, totalChunks * chunkSize, extraChars);
		os.flush();
	}

	/**
	 * Writes the Response in bytes to the outputStream to be sent over the net
	 * @param resB byte response Array
	 * @param os OutputStream on which the response is to be written
	 * @throws IOException
	 */
	public static void writeResponse(byte[] resB, OutputStream os)
			throws IOException {

		int chunkSize = 1024;

		int totalChunks = resB.length / chunkSize;
		int extraChars = resB.length % chunkSize;

		// The wrapper is flushed but not closed, so os stays open for the caller.
		BufferedOutputStream bout = new BufferedOutputStream(
				new DataOutputStream(os));
		for (int i = 0; i < totalChunks; ++i)
			bout.write(resB, i * chunkSize, chunkSize);

		bout.write(resB, totalChunks * chunkSize, extraChars);
		bout.flush();
	}

	/**
	 * 
	 * @param strTagName name of the tag to be inserted
	 * @param strTagValue value of the tag to be inserted
	 * @param strParentTag parent tag name
	 * @param strInputXML input xml
	 * @return string
	 */
	public static String insertTagValue(String strTagName, String strTagValue,
			String strParentTag, String strInputXML) {
		// The parent tag is matched ignoring case but written back in uppercase. The new tag goes
		// first inside it. Text before the parent tag is not carried into the result. With no
		// parent tag, the input is returned unchanged.
		String strCompleteTag = "<" + strParentTag.toUpperCase() + ">";
		int nIndexOfParentTag = strInputXML.toUpperCase().indexOf(
				strCompleteTag);
		if (nIndexOfParentTag == -1)
			return strInputXML;
		StringBuilder strRemainingXML = new StringBuilder(strInputXML.substring(nIndexOfParentTag
				+ strCompleteTag.length()));
		StringBuilder strModifiedXML = new StringBuilder(strCompleteTag);
		strModifiedXML.append("<");
		strModifiedXML.append(strTagName);
		strModifiedXML.append(">");
		strModifiedXML.append(strTagValue);
		strModifiedXML.append("</");
		strModifiedXML.append(strTagName);
		strModifiedXML.append(">\n");
		strModifiedXML.append(strRemainingXML.toString());
		return strModifiedXML.toString();
	}

	/**
	 * 
	 * @param docSize size of document
	 * @return document size in KB
	 */
	public static int getSizeInKB(int docSize) {
		int iTempSize = docSize / 1024;
				
		// Rounds up to whole kilobytes. For example, 1024 gives 1, 1025 gives 2, and 0 gives 0.
		if(docSize%1024 > 0){
			iTempSize++;
		}
		return iTempSize;
	}
	
	/**
	 * 
	 * @param strTagName : name of the tag whose value is to be replaced
	 * @param strTagValue value of the new tag inserted
	 * @param strInputXML input Xml 
	 * @return string
	 */
	public static String replaceTagValue(String strTagName, String strTagValue,
			String strInputXML) {
		strTagName = strTagName.toUpperCase();
		String strInputXMLUpper = strInputXML.toUpperCase();
		StringBuilder strModifiedXML = new StringBuilder();

		// Matches ignoring case and replaces everything between the first opening tag and the
		// first closing tag. The tag name keeps its original case.
		int nIndexOfTag = strInputXMLUpper.indexOf("<" + strTagName + ">");
		strModifiedXML.append(strInputXML.substring(0, nIndexOfTag
				+ new String("<" + strTagName + ">").length()));
		strModifiedXML.append(strTagValue);
		strModifiedXML.append(strInputXML.substring(strInputXMLUpper
				.indexOf("</" + strTagName + ">")));
		return strModifiedXML.toString();
	}

	/**
	 * Decodes the %XX escape sequences in the given string.
	 * @param value encoded string
	 * @return decoded string
	 */
	public static String ProcessString(String value) {
		String Instr = value;
		// Decoding never lengthens the string, so buffers the size of the input are enough.
		char inarr[] = new char[Instr.length()];
		char outarr[] = new char[Instr.length()];
		int i = 0;
		int ptr = 0;

		Instr.getChars(0, Instr.length(), inarr, 0);
		while (i < Instr.length()) {
			if (inarr[i] == '%') {
				// Only uppercase hex digits are recognised. An unlisted sequence keeps the '%' and
				// drops its two characters, so "%zz" becomes "%".
				if (inarr[i + 1] == '0' && inarr[i + 2] == 'D') // Char(D)
					outarr[ptr++] = '\r';
				else if (inarr[i + 1] == '0' && inarr[i + 2] == 'A') // Char(A)
					outarr[ptr++] = '\n';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '0') // Space
					outarr[ptr++] = ' ';
				else if (inarr[i + 1] == '7' && inarr[i + 2] == 'E') // ~
					outarr[ptr++] = '~';
				else if (inarr[i + 1] == '6' && inarr[i + 2] == '0') // `
					outarr[ptr++] = '`';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '1') //    !
					outarr[ptr++] = '!';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '3') // #
					outarr[ptr++] = '#';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '4') // $
					outarr[ptr++] = '$';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '5') // %
					outarr[ptr++] = '%';
				else if (inarr[i + 1] == '5' && inarr[i + 2] == 'E') // ^
					outarr[ptr++] = '^';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '6') // &
					outarr[ptr++] = '&';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '8') // (
					outarr[ptr++] = '(';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '9') // )
					outarr[ptr++] = ')';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == 'B') // +
					outarr[ptr++] = '+';
				else if (inarr[i + 1] == '3' && inarr[i + 2] == 'D') // =
					outarr[ptr++] = '=';
				else if (inarr[i + 1] == '7' && inarr[i + 2] == 'C') // or |
					outarr[ptr++] = '|';
				else if (inarr[i + 1] == '5' && inarr[i + 2] == 'C') //    \
					outarr[ptr++] = '\\';
				else if (inarr[i + 1] == '7' && inarr[i + 2] == 'D') //    }
					outarr[ptr++] = '}';
				else if (inarr[i + 1] == '5' && inarr[i + 2] == 'D') //    ]
					outarr[ptr++] = ']';                                                        
				else if (inarr[i + 1] == '7' && inarr[i + 2] == 'B') //    {
					outarr[ptr++] = '{';
				else if (inarr[i + 1] == '5' && inarr[i + 2] == 'B') //    [
					outarr[ptr++] = '[';
				else if (inarr[i + 1] == '3' && inarr[i + 2] == 'A') //                           :
					outarr[ptr++] = ':';
				else if (inarr[i + 1] == '3' && inarr[i + 2] == 'B') //    ;
					outarr[ptr++] = ';';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '2') //                                                 "
					outarr[ptr++] = '"';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == '7') //    '
					outarr[ptr++] = '\'';
				else if (inarr[i + 1] == '3' && inarr[i + 2] == 'F') //    ?
					outarr[ptr++] = '?';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == 'F') //      /
					outarr[ptr++] = '/';
				else if (inarr[i + 1] == '3' && inarr[i + 2] == 'E') // >
					outarr[ptr++] = '>';
				else if (inarr[i + 1] == '3' && inarr[i + 2] == 'C') // <
					outarr[ptr++] = '<';
				else if (inarr[i + 1] == '2' && inarr[i + 2] == 'C') // ,
					outarr[ptr++] = ',';
				else
					outarr[ptr++] = inarr[i];
				// Every '%' consumes three characters. A '%' within the last two positions throws
				// ArrayIndexOutOfBoundsException.
				i += 3;
			} else {
				outarr[ptr++] = inarr[i++];
			}
		}
		return new String(outarr, 0, ptr);
	}

}
