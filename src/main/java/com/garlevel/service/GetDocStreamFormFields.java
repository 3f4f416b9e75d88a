/*
 * Serves a form's stored data to an add-in, using files under the add-ins config path in
 * uploads/userDbId/componentType. When formIndex is "CheckingforiformFileExistOrNot", it only
 * answers Y or N, depending on whether the isIform marker file exists. Otherwise it deletes the
 * marker, formBuffer.xml and variableDefinition.xml, then fetches the form from the DMS. If
 * FormBufferData is present, it writes the decoded buffer and a marker string, and returns that
 * string; for Outlook the string also carries the mail's sender and subject. If not, it streams
 * the decoded FormBuffer bytes and saves them as a .ngf file. isWithin keeps the request-derived
 * directories inside the user's uploads folder.
 */
package com.garlevel.service;

import Component.office365.Office365ControlManager;
import Component.office365.OfficeUtils;

import com.garlevel.controller.ControlManager;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.ini.IniReader;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.datatypes.RecipientChunks;

import util.Base64;
import util.CustomEncoder;

public class GetDocStreamFormFields extends HttpServlet {
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		ServletOutputStream oStream=null;
		 String strEncoding="UTF-8";
		 String strUserDbId = "";
		 String strCabinetName = "";
		 String componentType = "";
		 
		 String ADDINSPATH_INI="AddinsPath";
		 request.setCharacterEncoding(strEncoding);
		 componentType = request.getParameter("componentType");
		 strUserDbId = (String)request.getSession().getAttribute("userDbId");
		 String formId = request.getParameter("formIndex");
		 
		 String addinsConfigPath="";
		 // The INI value falls back to the Omni config location only when it is null, not when it
		 // is empty. The Omni location itself falls back to the working directory when it is
		 // blank.
		 addinsConfigPath=IniReader.getIniValue("configPath", ADDINSPATH_INI);
		 
			OmniConfigLocator omniConfigLocator = OmniConfigLocator.getInstance(); 
			String PropPath = omniConfigLocator.getLocation("Omni_Config_Location");	   
			if(PropPath == null ||  PropPath.trim().equalsIgnoreCase(""))
			   PropPath=  System.getProperty("user.dir"); 
						
			if(addinsConfigPath == null)
			{
				addinsConfigPath = PropPath;
			}
		 File fileIsIform = new File(new File(addinsConfigPath +File.separator+ "uploads"+File.separator+strUserDbId +File.separator+componentType+ File.separator + "isIform").getCanonicalPath());
		 File fileFormBuff = new File(new File(addinsConfigPath + File.separator + "uploads"+File.separator+strUserDbId +File.separator+componentType+ File.separator + "formBuffer.xml").getCanonicalPath());		 
		 File fileVarDef = new File(new File(addinsConfigPath + File.separator + "uploads"+File.separator+strUserDbId +File.separator+componentType+ File.separator + "variableDefinition.xml").getCanonicalPath());
		 File userUploadsDir = new File(addinsConfigPath + File.separator + "uploads" + File.separator + strUserDbId).getCanonicalFile();
		 File componentDir = new File(addinsConfigPath + File.separator + "uploads" + File.separator + strUserDbId + File.separator + componentType).getCanonicalFile();
		 // Both paths are canonical, so a componentType such as "../other" resolves outside the
		 // user's uploads directory and gets a 400. This check runs before any file is read or
		 // deleted.
		 if(!isWithin(userUploadsDir, componentDir)){
			 response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			 return;
		 }

		 if(!formId.equals("CheckingforiformFileExistOrNot")){
		 NGOEjbApi objNGOEjbApi = new NGOEjbApi();
		 OfficeUtils officeUtil= OfficeUtils.getInstance();
		 strCabinetName = request.getParameter("CabinetName");
		 ControlManager cmObject = new ControlManager();
		 String formlocation = addinsConfigPath+System.getProperty("file.separator")+"uploads"+System.getProperty("file.separator")+strUserDbId+System.getProperty("file.separator")+componentType;  
		 String formName = "";
		 char formIdFirstChar = formId.charAt(0);
		 // The cut drops the last '#', the character before it and the '#' before that. For
		 // example, "Invoice#A#12" gives form ID "Invoice" and file "Invoice.ngf", while
		 // split("#")[2] gives data class "12".
		 String strformID = formId.equals("Default") ? formId : formId.substring(0, formId.lastIndexOf("#")-2);
		 if(formId.equals("Default")){
			 formName=formId+".ngf";
		 }else{
			 formName  = formId.substring(0, formId.lastIndexOf("#")-2) + ".ngf";
		 }
		 String absoluteFormPath = formlocation+System.getProperty("file.separator")+formName;
		 absoluteFormPath = absoluteFormPath.replace("\\", "\\\\");
		DMSInputXml dmsXml = new DMSInputXml();
		String inputXml = "";
		inputXml =dmsXml.getRetrieveFormData(strCabinetName, strUserDbId, strformID);
		String outputXML = objNGOEjbApi.ngoExecuteCall(inputXml);
		DMSXmlResponse localDMSXmlResponse = new DMSXmlResponse(outputXML);
	  
		// These deletions run after the DMS call and before either branch. The stream branch never
		// recreates isIform, so a later Y/N check answers N.
		if (fileIsIform!=null && fileIsIform.exists()){
			 OfficeUtils.delete(fileIsIform);
		}
		if (fileFormBuff!=null && fileFormBuff.exists()){
			 OfficeUtils.delete(fileFormBuff);
		}
		if (fileVarDef !=null && fileVarDef.exists()){
			 OfficeUtils.delete(fileVarDef);
		}
		 // A non-blank FormBufferData selects the iForm path. Otherwise the plain FormBuffer is
		 // streamed back.
		 if(!localDMSXmlResponse.getVal("FormBufferData").trim().equals("") && (localDMSXmlResponse.getVal("FormBufferData") != null))
			{
				
					
				    // With data class "12" the marker starts as "dataclassID_12_iform". Sender and
				    // subject suffixes may be appended below.
				    String output ="dataclassID_"+formId.split("#")[2]+ "_iform";
					
					String FormBuffer = localDMSXmlResponse.getVal("FormBufferData");
					
					String content = Base64Decoder.decode(FormBuffer);  
					// For the Outlook add-in, append sender and subject of the uploaded mail
					String mailSenderId = ""; String mailSubject = "";
					if("outlook".equalsIgnoreCase(componentType)){
						
						String mailName = "";
						// The stored name list goes through CustomEncoder encode and decode, then
						// Base64 decoding. Its first ';'-separated entry is used as the mail file
						// only if it contains ".msg".
						String fileNameFull = ControlManager.readFile(addinsConfigPath + System.getProperty("file.separator")+"uploads"+System.getProperty("file.separator")+strUserDbId +System.getProperty("file.separator")+componentType+ System.getProperty("file.separator")+"FileNames.html","UTF-8");
						fileNameFull = CustomEncoder.encode(fileNameFull);
						fileNameFull = CustomEncoder.decode(fileNameFull);
						fileNameFull = Base64Decoder.decode(fileNameFull);
						
						if(fileNameFull.split(";").length>0){
							mailName = fileNameFull.split(";")[0];
			    			if(mailName.contains(".msg")==false){
			    				mailName = "";
			    			}
			    		}
						
					    MAPIMessage msg = null;
					
					    try
					    {
						     if(!"".equals(mailName) && mailName != null){
								    String outlookFolderPath = addinsConfigPath + File.separator + "uploads" + File.separator + strUserDbId + File.separator + "outlook"; 
								    msg = new MAPIMessage(outlookFolderPath+File.separator+mailName);
								    // The sender starts as the display name, and the subject as
								    // the file name minus its extension: "Report.msg" gives
								    // "Report". A non-null message subject replaces it, with <, >,
								    // & and double quotes removed.
								    mailSenderId = msg.getDisplayFrom();
								    mailSubject = mailName.substring(0,mailName.lastIndexOf("."));
								    if(msg.getSubject()!=null){
					            		mailSubject = msg.getSubject();
					            		mailSubject = mailSubject.replaceAll("<", "").replaceAll(">", "").replaceAll("&", "").replaceAll("\"", "");
									}
					    		    RecipientChunks recipientChunks=null;
					            	try
					            	{
					            		String headers = msg.getMainChunks().getMessageHeaders().getValue();
					            		if (headers.contains("From: ") && headers.contains("To: "))
										{
					            			mailSenderId = headers.substring(headers.indexOf("From: ")+"From: ".length(), headers.indexOf("To: ")).trim();
					            			if(mailSenderId.contains("<") && mailSenderId.contains(">")){
					            				mailSenderId = mailSenderId.substring(mailSenderId.indexOf("<")+1, mailSenderId.indexOf(">"));
					            			}
									
										}
					            		// A sender that still has no '@' and is 60 or more
					            		// characters long is replaced. The replacement is the
					            		// header text between Return-Path and the Exchange
					            		// expiration header.
					            		if (headers.contains("Return-Path:") && headers.contains("X-MS-Exchange-Organization-ExpirationStartTime:"))
										{
					            			if(!mailSenderId.contains("@") && mailSenderId.length() >= 60){
					            				mailSenderId = headers.substring(headers.indexOf("Return-Path:")+"Return-Path:".length(), headers.indexOf("X-MS-Exchange-Organization-ExpirationStartTime:")).trim();
					            			}
										}
									
					            	}catch(Exception ex)
					    	    	{
					            		System.out.println("Exception occurred in reading msg headers. Please contact to administrator..");
					    	
					    	    	}
								
								    if(!"".equals(mailSenderId) && mailSenderId != null){
									officeUtil.toEmailId = mailSenderId;
								    output = output+"_addonsmail_"+mailSenderId;
								    }
								 
								    if(!"".equals(mailSubject) && mailSubject != null){
									officeUtil.mailSubject = mailSubject;
								    output = output+"_addonssubject_"+mailSubject;
								    }
							}
						    }
					    catch(Exception e)
					    {
						    System.out.println("Exception occurred. Please contact to administrator..");
					    }
						finally
						{
						   // The message is closed even when parsing threw, since the outer catch
						   // only prints.
						   if(msg!=null){msg.close();}
					    }
					    
				       }
					
					// This is the isIform file that the Y/N check branch tests for.
					officeUtil.writeIntoFile(strUserDbId, componentType + File.separator + "isIform", output, true);
					
					Office365ControlManager controlManager = new Office365ControlManager();
					
					// writeIntoFile returns the path of the buffer it wrote. That path and the
					// data class ID are then passed on to getProcessvariableDataPath.
					String bufferPath = officeUtil.writeIntoFile(strUserDbId,componentType + File.separator + "formBuffer" +".xml", content, true) ;
					officeUtil.getProcessvariableDataPath(strCabinetName, strUserDbId, formId.split("#")[2], bufferPath,componentType, true, controlManager);
					response.setContentType("application/json");
					response.setCharacterEncoding("UTF-8");
					PrintWriter out = response.getWriter();
					out.print(output);
					out.flush();
				
		 }else{

		 String formBuffer = localDMSXmlResponse.getVal("FormBuffer");
		 
		 byte[] fileBytes = Base64.decode(formBuffer.getBytes());
		
		// The client gets the bytes and the stream is closed before anything is saved to disk. A
		// failed save is only written to the debug log and does not change the response.
		response.setContentLength(fileBytes.length);
		response.setContentType("Application/octet-stream;charset=UTF-8");

		oStream=response.getOutputStream();
		oStream.write(fileBytes, 0, fileBytes.length);
		oStream.flush();
		oStream.close();
		try
		{
		File formFile = new File(absoluteFormPath).getCanonicalFile();
		// The saved form must lie strictly inside the component directory. A name resolving to the
		// directory itself, or outside it, is rejected into the catch.
		if(!isWithin(componentDir, formFile) || formFile.equals(componentDir)){
			throw new IOException("Invalid form path: " + formName);
		}
		FileOutputStream fos = new FileOutputStream(formFile.getPath());
		try {
		fos.write(fileBytes);
		fos.flush();
		} finally {
		fos.close();
		}
		}catch(Exception e){
			cmObject.writeDebugLog("", e.getMessage());
		}
		 }
	}else{
		
		// The check branch makes no DMS call and deletes nothing; it only reports whether the
		// marker file exists.
		PrintWriter out = response.getWriter();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		if(fileIsIform!=null && fileIsIform.exists()){
			out.print("Y");
		}else{
			out.print("N");
		}
		out.flush();
		
	}
	}

	/**
	 * Compares plain path strings without normalising them, so callers must pass canonical files.
	 * Adding the separator stops "/uploads/12" from matching "/uploads/123". A target equal to the
	 * base counts as within.
	 */
	private static boolean isWithin(File baseDir, File target) {
		String basePath = baseDir.getPath();
		String targetPath = target.getPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
}
