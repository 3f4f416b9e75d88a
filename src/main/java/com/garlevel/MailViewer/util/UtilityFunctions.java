package com.garlevel.MailViewer.util;

/**@(#)UtilityFunctions.java
 *  This is a Utility class which contains functions used by other classes.
 *  the methods are all static so they can be used without making an instance of the class.
 */

public class UtilityFunctions
{		
	// Replaces every occurrence of toFind in src with toReplace.
	public static String replaceString(String src, String toFind, String toReplace)
	{
		String str = src;
		int i;
		int prevPos = 0;
		do
		{			
			i = str.indexOf(toFind,prevPos);
			String sPreTemp = null;
			String sLastTemp = null;			
			if(i != -1)
			{
				sPreTemp = str.substring(0,i);
				sLastTemp = str.substring(i+toFind.length());
				str = sPreTemp;
				str += toReplace;
				str += sLastTemp;
				prevPos = i + toReplace.length();
			}
		}while(i != -1);	
		return str;			
	}
	
	public static String getDocExtForContentType(String contentType)
	{
		if(contentType == null)
			return null;
		if("message/rfc822".equalsIgnoreCase(contentType))
		{
			return "nmsg";
		}
		else if("text/html".equalsIgnoreCase(contentType))
		{
			return "htm";
		}
		else if("text/plain".equalsIgnoreCase(contentType))
		{
			return "txt";
		}
		return null;
	}
		
}//end class
