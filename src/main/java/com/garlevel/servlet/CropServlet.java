/*
 * A servlet that stores the raw POST body as a new document in a cabinet. It builds a fresh
 * EWSessionBean from the CabinetName parameter and the session's userDbId, then copies the body to
 * a temporary .jpg in the working directory. The file is added through addDocumentToFolder, with
 * the document name and folder index taken from the CustomCroppedString ini value. The body "0"
 * with status 200 is written only when the returned XML has Status 0.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CropServlet extends HttpServlet implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor Of the class.
	 */

	public CropServlet() {
	}

	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		// The JVM's working directory, where the temporary file is created.
		String curdir = System.getProperty("user.dir");
		String Status="";
		String strCurrentLocale = null;
		EWSessionBean sessionBean = new EWSessionBean();
		ServletInputStream sin = null;
		sin = request.getInputStream();
		String CabinetName = request.getParameter("CabinetName");
		String UserDBID = (String) request.getSession().getAttribute("userDbId");
		request.getParameter("DocumentIndex");
		
		File singleFileToUpload = null;
		String retXml = "";
		
		try {
			// When initialisation fails, the servlet answers 500 and returns before reading the
			// request body.
			sessionBean.initializeSessionBean_Ex(CabinetName, UserDBID, "127.0.0.1", "3333", "", "UTF-8", strCurrentLocale);
		} catch (EWException e1) {
			e1.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		
		singleFileToUpload = File.createTempFile("Sample", ".jpg", new File(curdir));
		FileOutputStream fos = new FileOutputStream(singleFileToUpload);
		try {
		int bytesread = 0;
		byte[] b = new byte[8192];
		// Copies the body in 8 KB chunks until end of stream; the finally block closes both
		// streams even when a write fails.
		while ((bytesread = sin.read(b)) != -1) {
			fos.write(b, 0, bytesread);
		}
		fos.flush();
		} finally {
		fos.close();
		sin.close();
		}

		// A fallback only, since the finally block below deletes the file explicitly.
		singleFileToUpload.deleteOnExit();
		try{
		String CustomFileName = "";
		CustomFileName = EWSessionBean.getIniValue(sessionBean.getCabinetName(),"CustomCroppedString","");
		// CustomCroppedString must have the form name#folderIndex, e.g. "Cropped#42" gives the
		// name Cropped and folder 42. Without a '#', parts[1] throws, the status becomes 500 and
		// Status stays "".
		String parts[] = CustomFileName.split("#");
		String CroppedDocumentName = parts[0];
		String CroppedFolderIndex = parts[1];
		retXml = sessionBean.addDocumentToFolder(CabinetName, CroppedDocumentName, "", singleFileToUpload, CroppedFolderIndex, "N", "", "", "1", null, null, null, "1");
		DMSXmlResponse docXmlResponse1 = new DMSXmlResponse(retXml);
		Status = docXmlResponse1.getVal("Status");
		}
		catch(Exception e){
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally {
			singleFileToUpload.delete();
		}
		
		try {
			// When Status is "" or non-zero, nothing is written and the status stays as already
			// set.
			if(Status.equalsIgnoreCase("0")){
				String responseToClient = generateOutputParameterlist();
				response.setStatus(HttpServletResponse.SC_OK);
				response.getWriter().write(responseToClient);
				response.getWriter().flush();
				response.getWriter().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Always returns "0".
	 */
	public String generateOutputParameterlist() throws Exception{
		return "0";					
	}

}
