package com.garlevel.dmsapi;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Locale;

/**
 * Contains the output XML returned from the Server.
 * 
 */
public class DMSXmlResponse implements Serializable {
	public String strXML;

	/**
	 * This is the default constructor of the class.
	 */
	public DMSXmlResponse() {
		strXML = null;
	}

	/**
	 * This constructor of the class assigns the input XML String to the global
	 * XML Sring.
	 * 
	 * @param responseXml
	 *            XML string.
	 */
	public DMSXmlResponse(String responseXml) {
		strXML = responseXml;
	}

	/**
	 * This method returns the output XML String.
	 * 
	 * @return XML String.
	 */
	public String getXmlString() {
		return strXML;
	}

	/**
	 * This method is used to set the Output XML String.
	 * 
	 * @param xmlString
	 */
	public void setXmlString(String xmlString) {
		strXML = xmlString;
	}

	/**
	 * This method is used to get the value for the specified Tag.
	 * 
	 * @param strTag
	 *            XML TAG name.
	 * @return Tag value
	 */
	public String getVal(String strTag) {
		// strXML must be set first, since the default constructor leaves it null. Lookup is
		// case-insensitive and uses the first occurrence. 2 plus the tag length skips the opening
		// tag, for example 8 for "<Status>".
		int nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf("<" + strTag.toLowerCase(Locale.ENGLISH) + ">");
		if (nElementStart != -1) {
			int nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf("</" + strTag.toLowerCase(Locale.ENGLISH) + ">");
			return strXML.substring(nElementStart + strTag.length() + 2, nElementEnd);
		} else
			return "";
	}  
    
    /**
     * This method forms XML List out from XML string.
     * @param strContainerTag XML tag values against which list is to be created.
     * @param strLoopTag Loop Tag
     * @return DMSXmlList Object
     */
    public DMSXmlList createList(String strContainerTag, String strLoopTag)	{
        // Same slicing as DMSXmlList.createList, applied to the whole response. A missing
        // container gives an empty list.
        int  nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf("<" + strContainerTag.toLowerCase(Locale.ENGLISH) + ">");
                
        if (nElementStart == -1)
            return new DMSXmlList("",strLoopTag);
        
        nElementStart = nElementStart + 2 + strContainerTag.length();
        
        int nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf("</" + strContainerTag.toLowerCase(Locale.ENGLISH) + ">", nElementStart);
                
        return new DMSXmlList(strXML.substring(nElementStart,nElementEnd),strLoopTag);          
    }    
    
	/**
	 * This method forms a String out of XML String .
	 * 
	 * @return Output XML String
	 */
	public String toString() {
		return strXML;
	}

	/**
	 * This method appends the tag and XML in error to the log file
	 * "C:/TEMP/ErrorLog.txt".
	 * 
	 * @param xml
	 *            Output XML String
	 * @param tag
	 *            Tag in error
	 */
	static void dumpMemory(String xml, String tag) {
		try {
			// The file is opened in append mode, so each call adds a block. Any failure is logged
			// at debug level and not thrown.
			FileOutputStream fos = new FileOutputStream("C:/TEMP/ErrorLog.txt", true);
			PrintWriter pw = new PrintWriter(fos,true);
			pw.println("**********************************************");
			pw.println("Error in tag : " + tag);
			pw.println("Error in XML : " + xml);
			pw.close();
		} catch (Exception ex) {
			EWNGLogger.debug("",ex,"");
		}
	}

	/**
	 * This method is used to append Log messages to a JTS specific Log file
	 * "C:/TEMP/JTSLog.txt".
	 * 
	 * @param ipXml
	 *            Input XML
	 * @param opXml
	 *            Output XML
	 */
	static void addJTSLog(String ipXml, String opXml) {
		try {
			// Same append-and-log behaviour as dumpMemory, writing one request and response pair
			// per call.
			FileOutputStream fos = new FileOutputStream("C:/TEMP/JTSLog.txt", true);
			PrintWriter pw = new PrintWriter(fos,true);
			pw.println("**********************************************");
			pw.println("Input XML: " + ipXml);
			pw.println("Output XML : " + opXml);
			pw.close();
		} catch (Exception ex) {
			EWNGLogger.debug("",ex,"");
		}
	}
	
	
}
