/*
 * Builds per-cabinet log4j properties from one template when the class loads. The static block
 * reads ngdbini/OACallLog_log4j.properties under the Omni config location, or the working
 * directory if that is blank. loadAllCabinetLoggers then visits each cabinet, taken from
 * ServerProperty's list or, when that list is empty, from an NGOGetListOfCabinets call. For each
 * cabinet, loadCabinetLogger copies the AdInsLog and ErrorLog definitions into propLog4jAll under
 * cabinet-specific names. The block then nulls the shared fields, so later calls to either
 * loadCabinetLogger overload throw NullPointerException, which their catch blocks print and log.
 */
package com.garlevel.service;

import Component.office365.OfficeUtils;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class MultiLogger
{
	private static String PropPath;
	/**
	 * Template properties read from the file. Each cabinet's entries are derived from them.
	 */
	private static Properties pLog4j = null;
	private static String strLog4JPropertiesPath = null;
	/**
	 * Collects the generated per-cabinet keys for all cabinets.
	 */
	private static Properties propLog4jAll = null;

	static
	{
		try
		{
			OmniConfigLocator omniConfigLocator = OmniConfigLocator.getInstance(); 
			PropPath = omniConfigLocator.getLocation("Omni_Config_Location");	   
			if(PropPath == null ||  PropPath.trim().equalsIgnoreCase(""))
				PropPath=  System.getProperty("user.dir"); 

			propLog4jAll = new Properties();
			strLog4JPropertiesPath = PropPath + File.separator +"ngdbini" + File.separator + "OACallLog_log4j.properties";

			pLog4j = new Properties();
			// If the file cannot be opened, the catch below prints "Exception 5". No cabinet
			// loggers are built, and the fields are not cleared.
			FileInputStream fisLog4j = new FileInputStream(strLog4JPropertiesPath);
			try {
				pLog4j.load(fisLog4j);
			} finally {
				fisLog4j.close();
			}
			// Must run after the template is loaded and before the fields are cleared, because
			// both overloads read them.
			loadAllCabinetLoggers();
			pLog4j = null;
			strLog4JPropertiesPath = null;
			propLog4jAll = null;
		}//try		
		catch(Exception ex)
		{
			System.out.println("Exception 5 :: "+ex.getMessage());
			EWNGLogger.debug("", ex, "");
		}//catch Exception
	}//MultiLogger Static


	public static void loadAllCabinetLoggers()
	{
		try
		{
			Hashtable hashCabinetList = ServerProperty.getReference().getCabinetList();
			String strCabinetName = null;
			if (!hashCabinetList.isEmpty())
			{
				//Adding appenders for each cabinet
				Iterator cabinetIter = hashCabinetList.keySet().iterator();
				while(cabinetIter.hasNext())
				{
					// Lower-casing with Locale.ENGLISH keeps names stable under locales that case
					// 'I' differently. The same lower-cased name then forms the keys and the
					// directory.
					strCabinetName = ((String)cabinetIter.next()).toLowerCase(Locale.ENGLISH);		
					loadCabinetLogger(strCabinetName);
				}// while
			}
			else
			{
				System.out.println("loadAllCabinetLoggers MultiLogger::: hashCabinetList empty ");
				OfficeUtils officeUtils = new OfficeUtils();
				String inputXML = "<?xml version=\"1.0\"?><NGOGetListOfCabinets_Input><Option>NGOGetListOfCabinets</Option></NGOGetListOfCabinets_Input>";
				String outputXml = officeUtils.ngoaExecuteCall(inputXML);
				DMSXmlResponse cabinetListResponse = new DMSXmlResponse(outputXml);
				String Cabinets=cabinetListResponse.getVal("Cabinets");
							
				// Splitting on the opening tag yields one piece per cabinet. Pieces whose
				// CabinetName comes back empty or null are skipped.
				for(String cabinetStructure:Cabinets.split("<CabinetStructure>")){
					DMSXmlResponse xmlresponse =new DMSXmlResponse(cabinetStructure);
					strCabinetName= xmlresponse.getVal("CabinetName");
					if(!"".equals(strCabinetName) && strCabinetName != null){
						strCabinetName = strCabinetName.toLowerCase(Locale.ENGLISH);
						loadCabinetLogger(strCabinetName);
					}
				}
			}
		}//try
		catch(Exception e)
		{
			System.out.println("Exception 4 :: "+e.getMessage());
			EWNGLogger.debug("", e, "");
		}// catch
	}//loadAllCabinetLoggers

	public static void loadCabinetLogger(String strCabinetName)
	{
		try {
		StringTokenizer token = null;
		String strLogLevel = null;
		String strLogAlias = null;

		String strKey = null;
		String strFileAppender = null;
		String strLayOut = null;
		String strConversionPattern = null;
		String strFile = null;
		String strMaxBackupIndex = null;
		String strMaxFileSize = null;
		String strAppend = null;
		String strAdditivity = null;

		// AdInsLog
		strKey = "log4j.logger."+"AdInsLog";
		// The template value holds a level and an appender alias: "DEBUG, AdIns" gives level DEBUG
		// and alias AdIns. A value without a comma makes the second nextToken throw, and the catch
		// then skips ErrorLog for this cabinet as well.
		String strLogType = pLog4j.getProperty(strKey);
		if(strLogType != null){
			token = new StringTokenizer(strLogType,",");
			strLogLevel = token.nextToken().trim();
			strLogAlias = token.nextToken().trim();
			
			strKey = null;
			strKey = "log4j.appender." + strLogAlias;
			strFileAppender = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".layout";
			strLayOut = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
			strConversionPattern = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".File";
			strFile = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
			strMaxBackupIndex = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
			strMaxFileSize = pLog4j.getProperty(strKey);

			strKey = "log4j.appender." + strLogAlias + ".Append";
			strAppend = pLog4j.getProperty(strKey);
			
			// Additivity is keyed by logger name, not by alias.
			strKey = "log4j.additivity."+"AdInsLog";
			strAdditivity = pLog4j.getProperty(strKey);
			loadCabinetLogger(strCabinetName,"AdInsLog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize,
					strAppend ,strAdditivity);
		}


		// ErrorLog
		strKey = "log4j.logger."+"ErrorLog";
		// Same lookups as for AdInsLog, with the ErrorLog logger name.
		strLogType = pLog4j.getProperty(strKey);
		if(strLogType != null){
			token = new StringTokenizer(strLogType,",");
			strLogLevel = token.nextToken().trim();
			strLogAlias = token.nextToken().trim();
			
			strKey = null;
			strKey = "log4j.appender." + strLogAlias;
			strFileAppender = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".layout";
			strLayOut = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
			strConversionPattern = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".File";
			strFile = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
			strMaxBackupIndex = pLog4j.getProperty(strKey);
			
			strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
			strMaxFileSize = pLog4j.getProperty(strKey);

			strKey = "log4j.appender." + strLogAlias + ".Append";
			strAppend = pLog4j.getProperty(strKey);
			
			strKey = "log4j.additivity."+"ErrorLog";
			strAdditivity = pLog4j.getProperty(strKey);
			loadCabinetLogger(strCabinetName,"ErrorLog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize,
					               strAppend ,strAdditivity);
		}
		}//try
		catch(Exception e)
		{
			System.out.println("Exception 2 :: "+e.getMessage());
			EWNGLogger.debug("", e, "");
		}// catch
	}//loadCabinetLogger

	public static void loadCabinetLogger(String strCabinetName,String strLogType, String strLogLevel, String strLogAlias, String strFileAppender, String strLayOut, String strConversionPattern, String strFile, String strMaxBackupIndex, String strMaxFileSize,
			String strAppend ,String strAdditivity)
	{
		try {
		// A template without a File entry makes this throw, so nothing is added for that logger.
		File logFile = new File(strFile);
		String strNewLogAlais = null;
		File newLogDir = null;
		File newFile = null;
		String strTempCabinetName = strCabinetName.toLowerCase(Locale.ENGLISH);
		// first property
		String strKey = "log4j.logger."+strLogType+"."+strTempCabinetName;
		// For cabinet "sales", type AdInsLog, alias AdIns and level DEBUG, the key becomes
		// log4j.logger.AdInsLog.sales. Its value is "DEBUG, sales_AdIns".
		strNewLogAlais = strTempCabinetName + "_" + strLogAlias;
		propLog4jAll.setProperty(strKey, strLogLevel + ", " + strNewLogAlais);

		//second property
		strKey = "log4j.appender." + strNewLogAlais;
		// Properties rejects null values. Any template entry missing from here on throws, leaving
		// the keys already set in place and the rest unset.
		propLog4jAll.setProperty(strKey, strFileAppender);

		//Third property
		strKey = "log4j.appender." + strNewLogAlais + ".layout";
		propLog4jAll.setProperty(strKey, strLayOut);
		// fourth property
		strKey = "log4j.appender." + strNewLogAlais + ".layout.ConversionPattern";
		propLog4jAll.setProperty(strKey, strConversionPattern);
		// fifth property
		strKey = "log4j.appender." + strNewLogAlais + ".File";
		// A template file /logs/adins.log becomes /logs/sales/adins.log. mkdir creates only the
		// last directory, and its result is not checked.
		newLogDir = new File(logFile.getParent(), strTempCabinetName);
		if (!(newLogDir.exists())) {
			newLogDir.mkdir();
		}
		newFile = new File(newLogDir, logFile.getName());
		propLog4jAll.setProperty(strKey, newFile.getAbsolutePath());
		// sixth property
		strKey = "log4j.appender." + strNewLogAlais + ".MaxBackupIndex";
		propLog4jAll.setProperty(strKey, strMaxBackupIndex);
		// seventh property
		strKey = "log4j.appender." + strNewLogAlais + ".MaxFileSize";
		propLog4jAll.setProperty(strKey, strMaxFileSize);

		strKey = "log4j.appender." + strNewLogAlais + ".Append";
		propLog4jAll.setProperty(strKey, strAppend);

		// Mirrors the logger key above, so each cabinet's logger gets the template's additivity.
		strKey = "log4j.additivity."+strLogType+"."+strTempCabinetName;
		propLog4jAll.setProperty(strKey,strAdditivity);


		}//try
		catch(Exception e)
		{
			System.out.println("Exception 1 :: "+e.getMessage());
			EWNGLogger.debug("", e, "");
		}// catch
	}//loadCabinetLogger
}//MultiLogger
