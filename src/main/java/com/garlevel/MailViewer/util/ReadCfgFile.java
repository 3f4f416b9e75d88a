/*
 * Looks up one key in an INI-style file: lines are scanned for an exact section header, then that
 * section's lines are read until a key matches, the next header begins or the file ends.
 */
package com.garlevel.MailViewer.util;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

/** @(#)ReadCfgFile.java
 *    Description: This is a utility class which is used to read a cfg file and returns the 
 *  value of a key in a given section.
 */

public class ReadCfgFile {
	
	/**
	 * The value is appended to dest_buffer and the buffer's resulting length returned, so an empty
	 * value found with an empty buffer returns 0; any miss or I/O error returns -1.
	 */
	public static int readCfgEntry(String section_name,String key_name,StringBuilder dest_buffer,String filename){
	RandomAccessFile fp = null;
    String strRead;
    String strTrimmed;
    long currFilePtr = 0;
    long fileLength  = 0;

    boolean flag = false;
    boolean foundSec_Name = false;
    int index = 0;
    try	{
        fp = new RandomAccessFile(filename,"r");
        fileLength = fp.length();
        currFilePtr = fp.getFilePointer();
        while (currFilePtr != fileLength){
            strRead = fp.readLine();
            
            if(strRead != null)
         	   strRead = strRead.trim();
            
            // The trimmed line must equal section_name exactly, brackets and case included.
            if(section_name.equals(strRead)){
            	    while( flag == false ){
            	    strRead = fp.readLine();
            	    if( strRead == null ){
            	    	//end of file, key not found
            	    	fp.close();
            	    	return (-1);
            	    }
            	    strTrimmed = strRead.trim();
                    
            	    if( strTrimmed.startsWith("[",0) || currFilePtr == fileLength ){
            	    	//not found 
            	    	fp.close();
            	    	return (-1);
            	    }

            	   	if( (index = strTrimmed.indexOf("=",0)) != -1 ){
            	   		// Only the text before the first "=" is the key, trimmed and compared
            	   		// ignoring case; for "Url = a=b" the key is Url and the appended value is
            	   		// a=b.
            	   		if( strTrimmed.substring(0,index).trim().equalsIgnoreCase(key_name)){
            	   			dest_buffer = dest_buffer.append(strTrimmed.substring(++index).trim());
            	   			fp.close();
            	   			flag = true;
            	   			return  dest_buffer.length();
            	    	}
            	    }
            	    currFilePtr = fp.getFilePointer();

            	    }
            	    fp.close();
                	return -1;
            	}
            currFilePtr = fp.getFilePointer();
        }
        fp.close();
        }
    catch(IOException e)	{
        // Errors are only logged; the caller gets the same -1 as for a missing key.
        EWNGLogger.debug("", e, "");
        if (fp != null) {
            try { fp.close(); } catch (IOException ignored) {}
        }
        return (-1);
    }
        return(-1);// no section found
	}
}
