package com.garlevel.MailViewer.util;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

/**
 * @(#)UserRegisterException.java
 * This is an exception for user registration errors. It keeps
 * the error message and parses the error number from it.
 **/


public class UserRegisterException extends Exception
{
	String errorMsg = null;
	
	public UserRegisterException(String message)
	{
		super(message);
		this.errorMsg = message;
	}			
	
	public int getErrorNumber()
	{
		String tmp = "";
		try
		{
			int index = errorMsg.indexOf("ERROR:");
			if(index == -1)
				return 0;
			int index1 = errorMsg.indexOf(":",index+6+1);
			if(index1 == -1 && ((index+6) < errorMsg.length()))
				tmp = errorMsg.substring(index+6);
			else
				tmp = errorMsg.substring(index+6,index1);
			return Integer.parseInt(tmp);		
		}
		catch(NumberFormatException e)
		{
			EWNGLogger.debug("", e, "");
			return 0;
		}
		catch(StringIndexOutOfBoundsException ex)
		{
			EWNGLogger.debug("", ex, "");
			return 0;
		}
	}
	
}//end class
