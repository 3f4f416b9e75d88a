/*
 * Serves one TIFF built from every bitmap stamp listed in a stamp ini file. service parses
 * name=value pairs from the request path. printAnnotation resolves the ini and output paths and
 * checks them against the stamp folder. For each [BmpStamp section, createMultiPageTiff copies the
 * named stamp image into a per-page output file, or appends it to that file as more pages.
 * writeMultiPageTiff then streams the file to the response, and printAnnotation deletes it
 * afterward; the J2EE parameter selects whether configured paths are used as given ("0") or placed
 * under the context path.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class viewAllImageStamp extends HttpServlet{

	
	// responds to client requests
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException,IOException 
	{//start service
		// Path info such as /DocId=12&PageNo=3&J2EE=0 loses its leading slash and is split into
		// the parameter table; getHashtable runs before the try, so its exceptions leave service
		// uncaught.
		String 				strImageData	= request.getPathInfo();
		strImageData		= strImageData.substring(1);
		Hashtable			parameterTable	= new Hashtable();
		getHashtable(parameterTable,strImageData,"&");
		// Every exception from printAnnotation is only logged here, and no error status is sent to
		// the client.
		try
		{
			printAnnotation( request, response, parameterTable);
			parameterTable = null;
		}
		catch(FileNotFoundException e) 
		{
			EWNGLogger.debug("",(Throwable)e,"");
			parameterTable = null;
		}
		catch (Exception e) 
		{
			EWNGLogger.debug("",(Throwable)e,"");	
			parameterTable = null;
		}
		finally
		{
			parameterTable = null;
		}
	}//end service
	/********
	*Function:
	* printAnnotation
	*Input Params:
	* request : HttpServletRequest
	* response : HttpServletResponse
	* parameterTable : Hastable
	*Return Params :
	* None
	*Description:
	* Set the contentType and print the image data into intoOutputStream of response object.
	**********/
	private void printAnnotation(HttpServletRequest request, HttpServletResponse response, Hashtable parameterTable) throws IOException, EWException, NGIMException, IllegalAccessException
	{//start printAnnotation()
		// The Encoding parameter defaults to UTF-8 when absent; it only sets the request character
		// encoding, while the reply is always declared image/tiff.
		String					strEncoding		= 	"";
		strEncoding                 				=   (String)parameterTable.get("Encoding");
		
		if(strEncoding == null) {
			strEncoding = "UTF-8";

		}
		request.setCharacterEncoding(strEncoding);
        response.setContentType("image/tiff");		
		String							docId 				= null;
		String							pageNo 				= null;
		String							userDbId 			= null;
		File							docPageStampFile	= null;
		String							docPageStampFileName= "";
		String							docPageStampFilePath= "";
		File							docPageStampFileFinal= null;
		String 							fileName			= null;
		BufferedReader 					br					= null;
		FileReader 						fr					= null;
		String 							iniFilePath			= null;
		File 							iniFile				= null;
		String 							stampIni			= null;	
		
		docId									= (String)parameterTable.get("DocId");
		pageNo									= (String)parameterTable.get("PageNo");
		userDbId								= (String)parameterTable.get("UserDbId");
		stampIni								= (String)parameterTable.get("stampNewIni");
		// The output name joins document, page and database ids, e.g. DocId=12, PageNo=3,
		// UserDbId=7 give D12P3DB7.tif, so requests for the same page and database use the same
		// file.
		docPageStampFileName 					="D"+docId+"P"+pageNo+"DB"+userDbId+".tif";				
		
		
			
			// J2EE is read without a null check, so it must be present; "0" takes StampIniPath as
			// given, and any other value places it under the context path.
			if(((String)parameterTable.get("J2EE")).equals("0"))
			{			
				iniFilePath=(String)parameterTable.get("StampIniPath"); 
			}
			else
			{
				iniFilePath=EWContext.getContextPath()+(String)parameterTable.get("StampIniPath"); 
			}
			
		docPageStampFile 						= new File(docPageStampFilePath,docPageStampFileName);
	    iniFile									= new File(iniFilePath, stampIni);
		if(((String)parameterTable.get("J2EE")).equals("0"))
		{
			// The output folder follows the same J2EE rule, using StampDocImagePath.
			docPageStampFilePath				= (String)parameterTable.get("StampDocImagePath"); 			
		}
		else
		{
			docPageStampFilePath				= EWContext.getContextPath()+(String)parameterTable.get("StampDocImagePath"); 
		} 

		docPageStampFile 						= new File(docPageStampFilePath,docPageStampFileName);
		// Both the ini file and the output file must resolve inside the stamp folder before
		// anything is read or written; otherwise the request ends with FileNotFoundException,
		// which service logs.
		if(!isInsideStampFolder(parameterTable, iniFile) || !isInsideStampFolder(parameterTable, docPageStampFile))
			throw new FileNotFoundException(docPageStampFile.getPath());
					
		try 
		{
		 fr = new FileReader(iniFile);
		 br=new BufferedReader(fr);
		 String temp=null;
			while((temp = br.readLine())!=null)
			{
				temp = temp.trim();
				 //check for stamp name
						
				if(temp.startsWith("[BmpStamp"))
				{					 
					temp.substring(temp.indexOf("Stamp") + 5,temp.length() - 1);
					br.readLine();
					fileName = br.readLine();
						
					if(fileName != null)
					{
						fileName = fileName.trim();
						fileName = fileName.substring(fileName.lastIndexOf("/")+1);
					}
					// createMultiPageTiff creates the output file when it is missing and appends
					// to it otherwise, so the stamps accumulate in the order the ini lists them.
					docPageStampFileFinal = createMultiPageTiff( parameterTable, docPageStampFile, fileName);	
				}
			}
		  // The file is sent only after the whole ini has been read; if no [BmpStamp section is
		  // found, docPageStampFileFinal is still null here.
		  writeMultiPageTiff(docPageStampFileFinal, request, response);
		  EWNGLogger.debug("fileName571"+fileName,"");
		}
		catch (IOException ioEx) 
		{
			throw ioEx;
		}
		finally
		{
			try
			{
				// The output file is deleted even when sending failed, so a later request for the
				// same page starts without it and copies its first stamp instead of appending.
				if((docPageStampFileFinal != null) && (docPageStampFileFinal.exists()))
					docPageStampFileFinal.delete() ;
					
					if (br !=null)
						br.close();
					if ( fr != null)
						fr.close();
			}
			catch ( IOException ioEx)
			{
				EWNGLogger.debug("",(Throwable)ioEx,"");
				
			}
			
		}
	}//end printAnnotation()
	
	/********
	*Function:
	* createMultiPageTiff
	*Input Params:
	* parameterTable 		: Hashtable
	* docPageStampFile 		: File
	* fileName 				: string
	*Return Params :
	* File docPageStampFile
	*Description:
	* returns docPageStampFile 
	**********/
	public File createMultiPageTiff(Hashtable parameterTable, File docPageStampFile, String fileName)
	{
		// Stamp images come from StampImagePath, placed under the context path unless J2EE is "0".
		String		inputTifFilePath = "";
		if(((String)parameterTable.get("J2EE")).equals("0"))
		{
			inputTifFilePath=(String)parameterTable.get("StampImagePath");
		}
		else
		{
			inputTifFilePath=EWContext.getContextPath()+(String)parameterTable.get("StampImagePath"); 
		}
		File inputTifFile= new File(inputTifFilePath, fileName);
		// A stamp that resolves outside the stamp folder is skipped by returning the output file
		// unchanged.
		if(!isInsideStampFolder(parameterTable, inputTifFile))
			return docPageStampFile;
		// A missing output file is created and filled with a byte copy of the stamp, while an
		// existing one gets the stamp appended through Tif6; failures in either branch are only
		// logged, so a bad stamp is left out and the ini loop goes on.
		if(!docPageStampFile.exists())
		{	
			try 
			{	
				docPageStampFile.createNewFile();	
				writeTifDataInNewFile(docPageStampFile, inputTifFile);
			}
			catch (IOException e) 
			{
				  EWNGLogger.debug("",(Throwable)e,"");	
			}
		}
		else
		{
			try 
			{
			Tif6.appendTif6IntoTif6(inputTifFile.getPath(), docPageStampFile.getPath());
			}
			catch(Exception e)
			{
				EWNGLogger.debug("",(Throwable)e,"");
			}

			try
	    	{
				Tif6.getPageCount(docPageStampFile.getPath());
			}
			catch(Exception e)
			{
				EWNGLogger.debug("",(Throwable)e,"");
			}
		}
		return  docPageStampFile;
	}
	/********
	*Function:
	* writeMultiPageTiff
	*Input Params:
	* request : HttpServletRequest
	* response : HttpServletResponse
	* docPageStampFileFinal : File
	*Return Params :
	* true if everything successful
	*Description:
	* Set the image data into into OutputStream of response object.
	**********/
	
	public boolean writeMultiPageTiff(File docPageStampFileFinal, HttpServletRequest request, HttpServletResponse response)
	{
		FileInputStream fis 				= null;
		ServletOutputStream oStream 		= null;
		try 
		{
			 fis 							= new FileInputStream(docPageStampFileFinal);
			 // The buffer is sized from available() and filled by a single read call.
			 byte[] bFile 					= new byte[fis.available()];
			 fis.read(bFile);
			 // ISO-8859-1 maps each byte to one char and back, so the string conversion by itself
			 // keeps the bytes; the CustomEncoder encode-then-decode pass runs on that string
			 // before it becomes bytes again.
			 String strbFile=new String(bFile, "ISO-8859-1");
			strbFile=CustomEncoder.encode(strbFile);
			strbFile=CustomEncoder.decode(strbFile);	
			 bFile=strbFile.getBytes("ISO-8859-1");
			 	oStream 					= response.getOutputStream();
				oStream.write(bFile, 0, bFile.length);
		}
		catch (IOException e) 
		{
			  EWNGLogger.debug("",(Throwable)e,"");	
			  // Returns false after logging an I/O failure; printAnnotation does not use the
			  // result.
			  return(false);
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();				
				// Closing the servlet output stream here ends the response body.
				if (oStream != null)
					oStream.close();
			}
			catch (IOException e) 
			{
				EWNGLogger.debug("",(Throwable)e,"");
			}	
		}
		return(true);
	}
	
	/**
	 * Whether the file lies in the folder that the stamp paths are taken in: the context folder
	 * when J2EE is set, else the configuration's ngdbini folder, which holds the stamps.
	 */
	private static boolean isInsideStampFolder(Hashtable parameterTable, File file)
	{
		File folder = ((String)parameterTable.get("J2EE")).equals("0") ? new File(EWContext.getIniConfigurationPath()).getParentFile() : new File(EWContext.getContextPath());
		try
		{
			// The appended separator means a sibling such as /srv/app2 does not match /srv/app,
			// and the folder itself does not count as inside; canonical paths resolve "..", so
			// /srv/app/../etc/x fails, and a path that cannot be resolved counts as outside.
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		}
		catch (IOException e)
		{
			EWNGLogger.debug("",(Throwable)e,"");
			return false;
		}
	}

	/********
	*Function:
	* getHashtable
	*Input Params:
	* nameValueNToken 		: String
	* parameterTable		: Hashtable
	* strToken				: String
	*Return Params :
	* None
	*Description:
	* Generate Hashtable from {<name>=<value><strToken>}* format
	*
	**********/
	private void getHashtable(Hashtable parameterTable, String nameValueNToken, String strToken)
	{//start getHashtable()
		// Empty tokens are skipped, so consecutive or trailing '&' add nothing.
		StringTokenizer 	nameValueTokenFull		= new StringTokenizer(nameValueNToken,strToken);
		StringTokenizer 	nameValueToken			= null;
		String 				nameValuePair			= null;
		while(nameValueTokenFull.hasMoreElements())
		{//start while
			nameValuePair		= nameValueTokenFull.nextToken();
			nameValueToken		= new StringTokenizer(nameValuePair,"=");
			// Only the first two '='-separated tokens are used, so Key=a=b stores a; a pair with
			// no value such as Key= or Key makes the second nextToken throw
			// NoSuchElementException, and a repeated name keeps its last value.
			parameterTable.put(nameValueToken.nextToken(),nameValueToken.nextToken());
		}//end while
		nameValueTokenFull		= null;
		nameValueToken			= null;
	}//end getHashtable()
	
	/********
	*Function:
	* writeTifDataInNewFile
	*Input Params:
	* docPageTifFile 			: File
	* srcStampFile				: File
	**********/
	private boolean writeTifDataInNewFile(File docPageTifFile, File srcStampFile) throws IOException
	{
		FileInputStream 	fis	=	null;
		FileOutputStream 	fos	=	null;
		try 
		{
				// Copies the stamp file whole into the new output file, with the buffer sized from
				// available(); the streams are closed in the try and again in finally, and any
				// IOException is passed on to createMultiPageTiff, which logs it.
				fis 			= new FileInputStream(srcStampFile);
				byte[] bFile 	= new byte[fis.available()];
				fis.read(bFile);
				fos 			= new FileOutputStream(docPageTifFile);
				fos.write(bFile);
				fos.flush();
				fos.close();
				fis.close();		
		}
		catch (IOException ioEx) 
		{
			throw ioEx ;
		}
		finally
		{
			try 
			{
				if(fos != null)
				fos.close();
			}
			catch(IOException ioEx)
			{
				 throw ioEx ;
			}
			try 
			{
				if(fis != null)
				fis.close();
			}
			catch(IOException ioEx)
			{
				 throw ioEx ;
			}
		}
				
				return(true);
	}
	//return current date time as string
	String getCurrentDateTime()
	{
		int				iYear		= 0;
		Calendar		cal			= new java.util.GregorianCalendar();

		// Builds yyyy-MM-dd HH:mm:ss.SSS in the default time zone; the month gets 1 added because
		// Calendar months count from 0.
		StringBuilder longDate = new StringBuilder();
		iYear		= cal.get(Calendar.YEAR);
		iYear		= iYear + 0;
		longDate.append( iYear + "-" );
		longDate.append( zeroPadding(String.valueOf(cal.get(Calendar.MONTH) + 1),2) + "-" );
		longDate.append( zeroPadding(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)),2) + " ");
		longDate.append( zeroPadding(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),2) + ":");
		longDate.append( zeroPadding(String.valueOf(cal.get(Calendar.MINUTE)),2) + ":");
		longDate.append( zeroPadding(String.valueOf(cal.get(Calendar.SECOND)),2) + ".");
		longDate.append( zeroPadding(String.valueOf(cal.get(Calendar.MILLISECOND)),3) );

		return(longDate.toString());
	}

	String zeroPadding(String text, int minCount)
	{
		String newText = new String();
		// Pads on the left up to minCount, so ("7", 3) gives 007; a text that is already that long
		// or longer yields a zero or negative count and comes back unchanged.
		int count = minCount - text.length();

		for(int i=0; i < count; i++)
		{
			newText = newText.concat("0");
		}

		newText = newText.concat(text);

		return newText;
	}	
	
}
