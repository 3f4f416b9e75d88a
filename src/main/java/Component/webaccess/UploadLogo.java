/*
 * A servlet that takes an uploaded GIF or JPEG and writes its bytes over a fixed set of logo files
 * in the web application. GET and POST both go to UploadLogo. It saves the upload to a temporary
 * file, rejects names with more than one dot, reads the bytes and deletes the file. It then checks
 * the content type with jmimemagic before calling replaceLogo for each target. Every outcome
 * prints a script that may show an alert and then navigates to displayconfiguration.jsp. The
 * request values passed along are first escaped by escapeScriptString.
 */
package Component.webaccess;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jmimemagic.Magic;
import net.sf.jmimemagic.MagicMatch;

import util.CustomEncoder;

public class UploadLogo extends HttpServlet implements Servlet 
{

	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		UploadLogo(request, response);
	}
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		UploadLogo(request, response);
	}

	public void UploadLogo(HttpServletRequest request,HttpServletResponse response) throws IOException 
	{
		String curdir = System.getProperty("user.dir");		
		MultipartRequest multiReq = null;
		try 
		{
			// Uploads are saved under the JVM working directory with a limit of 10 * 1024 * 1024 =
			// 10,485,760 bytes. A larger request raises an IOException, which is rethrown with the
			// same message.
			multiReq = new MultipartRequest(request, curdir, 10 * 1024 * 1024,"UTF-8");
		} 
		catch (IOException e) 
		{  
			EWNGLogger.debug("", e, "");
			throw new IOException(e.getMessage()); 
		}

		String fileName ="";
		String name ="";
		boolean flag=false;
		String lastLoginTime=multiReq.getParameter("lastLoginTime");
		// Each parameter goes through CustomEncoder.encode, then decode, and later
		// escapeScriptString before it is put into the script strings below.
		lastLoginTime=CustomEncoder.encode(lastLoginTime);
		lastLoginTime=CustomEncoder.decode(lastLoginTime);		
		String lastLoginFailureTime=multiReq.getParameter("lastLoginFailureTime");
		lastLoginFailureTime=CustomEncoder.encode(lastLoginFailureTime);
		lastLoginFailureTime=CustomEncoder.decode(lastLoginFailureTime);
		String failureAttemptCount=multiReq.getParameter("failureAttemptCount");
		failureAttemptCount=CustomEncoder.encode(failureAttemptCount);
		failureAttemptCount=CustomEncoder.decode(failureAttemptCount);
		String personalName=multiReq.getParameter("PersonalName");
		personalName=CustomEncoder.encode(personalName);
		personalName=CustomEncoder.decode(personalName);
		String strLocale=multiReq.getParameter("Locale");
		strLocale=CustomEncoder.encode(strLocale);
		strLocale=CustomEncoder.decode(strLocale);
		// Only OD_UID is defaulted to "". The other parameters can stay null, and concatenation
		// then prints the text null in the URL.
		String strOD_UID=(multiReq.getParameter("OD_UID")!=null)?multiReq.getParameter("OD_UID"):"";
		strOD_UID=CustomEncoder.encode(strOD_UID); 
		strOD_UID=CustomEncoder.decode(strOD_UID);
		lastLoginTime=escapeScriptString(lastLoginTime);
		lastLoginFailureTime=escapeScriptString(lastLoginFailureTime);
		failureAttemptCount=escapeScriptString(failureAttemptCount);
		personalName=escapeScriptString(personalName);
		strLocale=escapeScriptString(strLocale);
		strOD_UID=escapeScriptString(strOD_UID);
		ServletOutputStream out = response.getOutputStream();
		Enumeration en = multiReq.getFileNames();

		// Only the last file field name is kept, so with several file fields just one upload is
		// processed.
		while ( en.hasMoreElements() )
			fileName = (String) en.nextElement();

		File file = null;
		try 
		{
			// If the field holds no file, getFile gives null and getName throws. The outer catch
			// logs this, leaving file null and flag false, which leads to the FILE NOT FOUND
			// branch.
			file = multiReq.getFile(fileName);
			name = file.getName();
			try
			{
				// Looks for a second dot after the first one. "logo.gif" leaves "gif" and passes,
				// while "logo.a.gif" leaves "a.gif" and is rejected. A name with no dot starts the
				// check at index 0 and passes.
				if(name.substring(name.indexOf(".")+1,name.length()).indexOf(".")!=-1)
				{
					throw new EWException ("Invalid File Extension.");
				}

			}
			catch(EWException e)
			{
				EWNGLogger.debug("", e, "");
				file.delete();
				file =null;
				// The flag lets the branches below tell a rejected name from a missing file. The
				// rethrown Exception reaches the outer catch and is only logged.
				flag =true;                                                        
				throw new Exception(e.getMessage());
			}

			catch(Exception e)
			{
				EWNGLogger.debug("", e, "");
			} 

		} 
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
		}

		if(file == null && flag == false) 
		{                             
			out.print("<script>alert('FILE NOT FOUND');var url = '../../webaccess/configurations/displayconfiguration.jsp?"+
					"OD_UID="+strOD_UID+"'; submitWindowLocation(url);</script>");
			out.close();
			return;
		}            

		else if(file == null && flag == true)
		{        
			out.print("<script>alert('Invalid File Extension');var url='../../webaccess/configurations/displayconfiguration.jsp?OD_UID="+strOD_UID+"';submitWindowLocation(url);</script>");
			out.close();
			return;
		} 


		else if(file.length() <= 0 )
		{                                                                
			// An empty upload is deleted and reported by its escaped name.
			file.delete();                                
			// the uploaded file name is escaped for use inside a script string literal
			String safeName = name.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C");
			out.print("<script>alert('File "+safeName+" FILE NOT FOUND');var url='../../webaccess/configurations/displayconfiguration.jsp?OD_UID="+strOD_UID+"';submitWindowLocation(url);</script>");
			out.close();
			return;
		}       
		FileInputStream inFile = new FileInputStream(file);      
		// The buffer is sized by available() and filled by a single read call.
		byte bFile [] = new byte[inFile.available()];

		try 
		{
			inFile.read(bFile);
		}  
		catch(Exception ex)
		{
			EWNGLogger.debug("", ex, "");
			throw new IOException("ERROR UNABLE TO REPLACE LOGO"); 
		}
		finally
		{
			try 
			{
				// The finally block deletes the temporary file whether or not the read succeeded.
				file.delete();
				if(inFile!=null)
					inFile.close();
			} 
			catch (IOException ex) 
			{
				EWNGLogger.debug("", ex, "");
				throw new IOException(ex.getMessage()); 
			}
		}

		MagicMatch match = null; 
		String mimeType = "";
		try{
			// If matching throws, including on a null match, mimeType stays "" and the check below
			// rejects the upload.
			match = Magic.getMagicMatch(bFile); 
			mimeType = match.getMimeType().toLowerCase();
		}
		catch(Exception e){
			EWNGLogger.debug("", e, "");
		}
		// The type is compared in lower case and accepted only if it contains image/gif,
		// image/jpeg or image/pjpeg.
		if(mimeType == null || mimeType.equals("") || (!mimeType.contains("image/gif") && !mimeType.contains("image/jpeg") && !mimeType.contains("image/pjpeg"))){
			out.print("<script>alert('Invalid file type');var url='../../webaccess/configurations/displayconfiguration.jsp?lastLoginTime="+lastLoginTime+"&lastLoginFailureTime="+lastLoginFailureTime+"&failureAttemptCount="+failureAttemptCount+"&PersonalName="+personalName+"&Locale="+strLocale+"&OD_UID="+strOD_UID+"';submitWindowLocation(url);</script>");
			out.close();
			return;
		}		
		try 
		{
			// Each target is written on its own. A FileNotFoundException is logged and the rest go
			// on, but any other IOException from replaceLogo leaves this method and skips the
			// later targets. The same bytes go to every path, whatever its extension.
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/admin/images/logo_small.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}		
		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/admin/help/logo1.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}	

		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/admin/images/logo.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}	

		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/admin/site/home_imgs/logo1.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}			

		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/estyle/images/doccab/logo.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}			

		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/estyle/images/doccab/logo_new.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}		

		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/estyle/help/Logo1.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}			

		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/estyle/images/doccab/logo_new2.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}				
		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/estyle/site/home_imgs/logo1.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}					
		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/monitoring/images/logo.jpg"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}		

		try 
		{
			replaceLogo(bFile, request.getSession().getServletContext().getRealPath("/webaccess/images/logo.gif"));
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("",ef,"");
		}				
		// On success, all six escaped values are passed back to displayconfiguration.jsp.
		String urlParam="?lastLoginTime="+lastLoginTime+"&lastLoginFailureTime="+lastLoginFailureTime+"&failureAttemptCount="+failureAttemptCount+"&PersonalName="+personalName+"&Locale="+strLocale+"&OD_UID="+strOD_UID;
		out.print("<script>var url ='../../webaccess/configurations/displayconfiguration.jsp"+urlParam+"';submitWindowLocation(url);</script>");
		out.close();
	}

	/**
	 * Backslashes are doubled first, so the backslashes added by later replacements are not
	 * doubled again; O'Neil becomes O\'Neil. The character < becomes \x3C. Line breaks and
	 * U+2028/U+2029 are written as escapes because they would end a JavaScript string literal.
	 * Null is returned unchanged.
	 */
	private static String escapeScriptString(String value)
	{
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("<", "\\x3C")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace(String.valueOf('\u2028'), "\\u2028").replace(String.valueOf('\u2029'), "\\u2029");
	}

	/**
	 * Opening the stream creates the file or truncates an existing one. If it cannot be opened,
	 * FileNotFoundException is thrown before the try, so there is nothing to close. A write
	 * failure is rethrown with a fixed message, while a close failure is only logged.
	 */
	public void replaceLogo(byte bFile[], String logoPath) throws FileNotFoundException,IOException
	{
		FileOutputStream fos = new FileOutputStream(new File(logoPath)); 				
		try{
			fos.write(bFile);
			fos.flush();

		}
		catch(IOException ex){
			EWNGLogger.debug("",ex,"");
			throw new IOException("Error Changing Logo");
		}
		finally
		{
			try {
				if(fos!=null)
					fos.close();
			} catch (IOException ex) {
				EWNGLogger.debug("",ex,"");
			}
		}
	}
}
