package com.garlevel.omniprocess.main;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.omniprocess.implementation.OPAbstractImplementation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/*
 *  This class load the Hook according to the info specified in xml
 */
public class OPLoadImplClass
{
	/**
	 * The parsed hook xml is shared by all instances and kept once loaded, so while it is set a
	 * different xmlPath on a later call is ignored.
	 */
	private static DMSXmlResponse xmlResp = null;
	
	
	public static synchronized void readXml(String fullPath)throws FileNotFoundException,IOException
	{
		// Cleared first so that a failed read leaves nothing stale and the next loadHookClass call
		// reads the file again.
		xmlResp = null;
		File xmlFile = new File(fullPath);
		StringBuilder contents = new StringBuilder();
		BufferedReader buff = null;
		try
		{
			
			buff = new BufferedReader(new FileReader(xmlFile));
	        String line = "";
	        while((line = buff.readLine()) != null)
	        {
	        	// Line breaks are dropped, so the parsed text is the lines joined end to end.
	        	contents.append(line);
	        }
	        buff.close();
		}
		catch(FileNotFoundException e)
		{
			EWNGLogger.debug("",e,"");
			throw e;
		}
		catch(IOException e)
		{
			EWNGLogger.debug("",e,"");
			throw e;
		}
		finally
		{
			if(buff != null)
			{
				try
				{
					buff.close();
				}
				catch(IOException e)
				{
					EWNGLogger.debug("",e,"");
				}
			}
		}
		
        xmlResp = new DMSXmlResponse(contents.toString());
	}

	/**
	 * Load the hook class named in the hook xml and execute it
	 * @param sessionBean - Ew session bean
	 * @param dmsLogObject - Logger
	 * @param infoXML - the xml passed to the hook
	 * @param xmlPath - path of the hook xml
	 * @param action - 1 for Pre-Hook, 2 for Post-Hook
	 * @param strIdentifier
	 * @throws EWException
	 */
	public String loadHookClass(EWSessionBean sessionBean, EWNGLogger dmsLogObject,String infoXML,String xmlPath,int action,String strIdentifier)throws EWException
	{
		Object classobj = null;
		DMSXmlResponse response = null;
		String strClassName = null;
		
		try
		{
			synchronized(OPLoadImplClass.class)
			{
				if(xmlResp == null)
				readXml(xmlPath);
				response = xmlResp;
			}
		}
		catch(FileNotFoundException e)
		{
			EWNGLogger.debug("",e,"");
		}
		catch(IOException e)
		{
			EWNGLogger.debug("",e,"");
		}
		// Any action other than 1 or 2 looks up ClassName in the whole hook xml.
		if(action == 1 && response != null)
		{
			response = new DMSXmlResponse(response.getVal("Pre-Hook"));
		}
		if(action == 2 && response != null)
		{
			response = new DMSXmlResponse(response.getVal("Post-Hook"));
		}
		String strSourceResponse = "";
		OPAbstractImplementation curImpl = null;
		try
		{
			
			if(response != null)
			strClassName = response.getVal("ClassName");
			// Error codes: -8003 for a missing or empty class name, -8001 for a class that is not found,
			// -8002 for a class that cannot be instantiated or accessed.
			if(strClassName == null || "".equalsIgnoreCase(strClassName))
			{
				throw new EWException("",-8003);
			}
			final Class curClass = Class.forName(strClassName);
			classobj = curClass.newInstance();
			curImpl = (OPAbstractImplementation)classobj;
		}
		catch (ClassNotFoundException e)
		{
			EWNGLogger.debug("",e,"");
			throw new EWException("",-8001);
		}
		catch (InstantiationException e)
		{
			
			throw new EWException("",-8002);
		}
		catch (IllegalAccessException e)
		{
			throw new EWException("",-8002);
		}
		// Exceptions from the hook are swallowed, and the method then returns an empty string.
		try
		{
			  infoXML = appendTag(infoXML);
			  strSourceResponse= curImpl.executeMethod(infoXML,strIdentifier);
		}
		catch(Exception e)
		{
			
		} 
		
		return strSourceResponse;
	}
	
	/**
	 * @param aInputXml - the xml containing the NGO tags
	 * @return the xml with the NGO part wrapped in Hook/InfoXml tags
	 */
	public String appendTag(String aInputXml)
	{
		String strXmlTags = "";
		 // The input must contain "<NGO", or indexOf gives -1 and substring throws. Everything
		 // from the first "<NGO" is wrapped: "<?xml?><NGOGet/>" becomes
		 // "<?xml?><Hook><InfoXml><NGOGet/></InfoXml><Status></Status><Message></Message></Hook>".
		 int i = aInputXml.indexOf("<NGO");
		 
		 String strPreStr = aInputXml.substring(0,aInputXml.indexOf("<NGO"));
		 String strPostStr = aInputXml.substring(i);
		 strXmlTags =  strPreStr+"<Hook><InfoXml>"+strPostStr;
		 strXmlTags = strXmlTags+"</InfoXml><Status></Status><Message></Message></Hook>";
		
		return strXmlTags;

	}
}
