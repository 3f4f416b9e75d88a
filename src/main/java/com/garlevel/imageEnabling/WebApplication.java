/*
 * Stores application settings as rows of the UserApplication table through DMSCallBroker.
 * addApplication parses a fixed application XML template and reads the application name, server
 * and cabinet from it. It then replaces server, port and cabinet with those in connectionInfo,
 * builds the request with DMSInputXml.getUserSql, and treats a response Status of 0 as success.
 * getApplicationList sends a request for the same two columns to the server named in
 * connectionInfo. getTagValue reads single text values from the parsed template for
 * addApplication.
 */
package com.garlevel.imageEnabling;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebApplication implements Applicationable{
	public ArrayList<String> appInfoList = null;
	public boolean addApplication(String applName, String connectionInfo)
	{
		// The stored application name and XML come from this template, not from the caller; the
		// escaped &lt;None&gt; keeps it well-formed.
		String applicationXml = "<Applications><Application><enableAddDocument>false</enableAddDocument><enableCustomSort>false</enableCustomSort><SortOrder>D</SortOrder><CabinetName>aprcab</CabinetName><Application-Name>testaprcab</Application-Name><UserName>supervisor</UserName><loginOption>UserName</loginOption><strMethodName> </strMethodName><EditAnnotationOption>true</EditAnnotationOption><MenuBar>true</MenuBar><ViewDocument>N</ViewDocument><IntegrationType>Document View</IntegrationType><UserPassword>:X-D;U:T-C;P-C;p5-C;b:d:u:SJDE</UserPassword><DisplayType>C</DisplayType><WinSize>FitToWidth</WinSize><additionalDocDataclass>&lt;None&gt;</additionalDocDataclass><SiteId>1</SiteId><ObjectFlag>D</ObjectFlag><AnnotationDisplay>true</AnnotationDisplay><ServerIPs> </ServerIPs><Comments>testaprcab</Comments><configType>Basic</configType><PrintEnable>true</PrintEnable><ToolBarFlag>true</ToolBarFlag><OrderBy>5</OrderBy><TotalNoOfRecordToFetch>50</TotalNoOfRecordToFetch><ViewListDocument>N</ViewListDocument><dataBaseType>mssql</dataBaseType><Title>DOCVIEW</Title><jtsPort>8080</jtsPort><jtsIp>192.168.74.34</jtsIp><OpenFileOption>true</OpenFileOption><strClassName> </strClassName><SearchOption>Object</SearchOption><TimeOut>200</TimeOut></Application></Applications>";
		Document document = null;
		String status = null;
		try {
			DocumentBuilder documentbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource inputsource = new InputSource();
			inputsource.setCharacterStream(new StringReader(applicationXml));
			document = documentbuilder.parse(inputsource);
		} catch (SAXException saxexception) {
			EWNGLogger.debug("", saxexception, "");
		} catch (IOException ioexception) {
			EWNGLogger.debug("", ioexception, "");
		} catch (ParserConfigurationException parserconfigurationexception) {
			EWNGLogger.debug("", parserconfigurationexception, "");
		} catch (FactoryConfigurationError factoryconfigurationerror) {
			EWNGLogger.debug("", factoryconfigurationerror, "");
		}
		try {
			// If parsing failed above, document is null and this throws NullPointerException,
			// which the outer catch turns into a false result.
			NodeList nodelist = document.getElementsByTagName("Application");
			Node node = nodelist.item(0); // There is only one Application

			String appName = getTagValue(node, "Application-Name");
			String jtsIp = getTagValue(node, "jtsIp");
			String cabinetName = getTagValue(node, "CabinetName");
			// Used only when connectionInfo has no tokens; in that case the template's jtsIp and
			// CabinetName also stay in force.
			int port = 3333;
			// The server and cabinet come from connectionInfo ("ip~port~cabinet"), as in
			// getApplicationList.
			StringTokenizer stringtokenizer = new StringTokenizer(connectionInfo, "~");
			// Tokens are read in threes and the last triple wins: h~8080~cab gives server h, port
			// 8080 and cabinet cab. Fewer than three tokens throws NoSuchElementException and a
			// non-numeric port throws NumberFormatException; both end in false.
			while (stringtokenizer.hasMoreElements()) {
				jtsIp = (String) stringtokenizer.nextElement();
				port = Integer.parseInt((String) stringtokenizer.nextElement());
				cabinetName = (String) stringtokenizer.nextElement();
			}
			
			DMSInputXml dmsinputxml = new DMSInputXml();
			// The applName argument is used only as the session-id value handed to getUserSql.
			String sessionIdValue = applName;
			String valueList = "<ValueList><Value>"+appName+"</Value><Value>"+applicationXml+"</Value></ValueList>";
			String userSql = dmsinputxml.getUserSql("I", "UserApplication", "ApplicationName,ApplicationXML", valueList, null, cabinetName, sessionIdValue);
			String response = "";
			response = DMSCallBroker.execute(userSql, jtsIp, port, "UTF-8", 0, true);
			DMSXmlResponse dmsxmlresponse = new DMSXmlResponse(response);
			try {
				status = dmsxmlresponse.getVal("Status");
			} catch (Exception exception1) {
				EWNGLogger.debug("", exception1, "");
			}
			// If reading Status failed, status stays null, so this throws with the message Status
			// null and the method returns false; any status other than 0 does the same.
			if (!"0".equals(status))
				throw new EWException("Status " + status);
			return true;
			
		} catch (Exception exception) {
			EWNGLogger.debug("",exception,"");
			EWNGLogger.debug("Exception" + exception.getMessage(), "");
		}
		return false;
	}
	public ArrayList<String> getApplicationList(String applName, String connectionInfo)
	{
		String ip = "";
		String cabinetName = "";
		int port = 0;
		
		// Same ip~port~cabinet parsing as addApplication but outside the try, so malformed
		// connectionInfo throws out of this method; empty input leaves ip empty and port 0.
		StringTokenizer stringtokenizer = new StringTokenizer(connectionInfo, "~");
		while (stringtokenizer.hasMoreElements()) {
			ip = (String) stringtokenizer.nextElement();
			port = Integer.parseInt((String) stringtokenizer.nextElement());
			cabinetName = (String) stringtokenizer.nextElement();
		}
		
		DMSInputXml dmsinputxml = new DMSInputXml();
		// applName again goes in the session-id position, here with the value list null.
		String userSql = dmsinputxml.getUserSql("S", "UserApplication", "ApplicationName,ApplicationXML", null, null, cabinetName, applName);
		try {
			String response = DMSCallBroker.execute(userSql, ip, port, "UTF-8", 0, true);
			DMSXmlResponse dmsxmlresponse = new DMSXmlResponse(response);
			String status = dmsxmlresponse.getVal("Status");
			if ("0".equals(status))
			{
				dmsxmlresponse.createList("Rows", "Row");
			}
		} catch (Exception exception) {
			EWNGLogger.debug("", exception, "");
		}
		return null;
	}
	public boolean modfiyApplication(String appName, String connectionInfo)
	{
		return false;
	}
	public boolean removeApplication(String appName, String connectionInfo)
	{
		return false;
	}
	
	/**
	 * Returns the trimmed text of the first child of the first descendant named tagName. A missing
	 * tag, an element with no children, or a node that is not an Element is logged and yields an
	 * empty string. A blank tag such as strMethodName trims to an empty string too.
	 */
	public String getTagValue(Node node, String tagName) throws Exception {
		String value = "";
		try {
			Element element = (Element) node;
			NodeList nodelist = element.getElementsByTagName(tagName);
			Element element1 = (Element) nodelist.item(0);
			NodeList nodelist1 = element1.getChildNodes();
			value = nodelist1.item(0).getNodeValue().trim();
		} catch (Exception exception) {
			EWNGLogger.debug("", exception, "");
		}
		return value;
	}
}
