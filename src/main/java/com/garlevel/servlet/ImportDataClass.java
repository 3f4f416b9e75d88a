/*
 * Accepts a multipart upload of a data class XML file, parses it into a DMSXmlResponse stored in
 * the session, and redirects back to the import page. doPost sets the request encoding and saves
 * the upload under the working directory, limited to a size taken from the cabinet ini. It keeps
 * only the last uploaded file, which readFile reads and deletes. The outcome is reported through
 * the session attributes success and exception, and GET requests get an empty response.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.oreilly.servlet.MultipartRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class ImportDataClass extends HttpServlet implements Servlet,
		Serializable {
	/*
	 * (non-Java-doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public ImportDataClass() {
		super();
	}

	/*
	 * (non-Java-doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest
	 * request,HttpServletResponse response)
	 */
	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

	}

	/*
	 * (non-Java-doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest
	 * request,HttpServletResponse response)
	 */

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		ServletOutputStream oStream = null;

		// getSession(true) creates a session when none exists, so the attributes set for the
		// redirect always have a session to go into.
		HttpSession session = request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean) session
				.getAttribute("sessionBean");

		String strEncoding = "";
		// Without a session bean the encoding comes from the Encoding parameter; with one it comes
		// from the odadmingen bundle, which is also the fallback when the sanitized parameter is
		// null.
		if (sessionBean == null) {
			strEncoding = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("Encoding"));
		} else {
			strEncoding = EWUtility.getResourceBundle(session, "odadmingen")
					.getString("Encoding");
		}
		if (strEncoding == null) {
			strEncoding = EWUtility.getResourceBundle(session, "odadmingen")
					.getString("Encoding");
		}
		request.setCharacterEncoding(strEncoding);
		MultipartRequest multiReq = null;

		String curdir = System.getProperty("user.dir");

		// The limit in megabytes is 10 without a session bean, otherwise the cabinet's FileSizeMB
		// ini value defaulting to 10; 10 gives 10 * 1024 * 1024 = 10485760 bytes, and the product
		// is int arithmetic, so it stays positive only up to 2047.
		int fileSizeMB = Integer.parseInt(sessionBean == null ? "10" : EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "FileSizeMB", "10"));

		try {
			// The parser writes uploaded files into the working directory and rejects bodies
			// larger than the limit.
			multiReq = new MultipartRequest(request, curdir, fileSizeMB * 1024 * 1024, "UTF-8");
		} catch (Exception e) {
			// Any parse failure, such as a too-long file name or an oversized upload, is reported
			// through the session on the import page.
			String exceptionMessage = String.valueOf(e.getMessage());
			if (exceptionMessage.indexOf("(Filename too long)") > -1) {
	
			} else if (exceptionMessage.indexOf("exceeds limit of") > -1) {
			}
			session.setAttribute("success", "false");
			session.setAttribute("exception", exceptionMessage);
			response.sendRedirect("/omnidocs/admin/dataClasses/exportImportDC/importDataClass.jsp");
			return;
		}
		File xmlFile = null;
		String fileName = "";
		Enumeration en = multiReq.getFileNames();
		// Every uploaded file except the last is deleted, and fileName is left on the last field,
		// so with fields a and b, a's file is removed and b's is imported.
		while (en.hasMoreElements()) {
			fileName = (String) en.nextElement();
			if (en.hasMoreElements() && multiReq.getFile(fileName) != null) {
				multiReq.getFile(fileName).delete();
			}
		}
		try {
			// With no file xmlFile stays null, so readFile throws and the error path below
			// redirects.
			xmlFile = multiReq.getFile(fileName);

		} catch (Exception e) {

		}
		String xmlData = "";
		try {
			xmlData = readFile(xmlFile);
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
			session.setAttribute("success", "false");
			session.setAttribute("exception", String.valueOf(e.getMessage()));
			response.sendRedirect("/omnidocs/admin/dataClasses/exportImportDC/importDataClass.jsp");
			return;
		}

		DMSXmlResponse xmlResp = new DMSXmlResponse(xmlData);
		// A previously loaded data class is cleared before the new one is stored.
		if (session.getAttribute("isXmlDataLoaded") != null) {
			session.removeAttribute("isXmlDataLoaded");
			session.removeAttribute("DataClassXmlFile");
		}
		session.setAttribute("DataClassXmlFile", xmlResp);
		session.setAttribute("isXmlDataLoaded", "Y");
		session.setAttribute("success", "true");
		session.setAttribute("exception", "");
		response.sendRedirect("/omnidocs/admin/dataClasses/exportImportDC/importDataClass.jsp");
	}

	/*
	 * Reads the uploaded file into one string without line breaks and
	 * deletes the file afterwards.
	 */

	private String readFile(File fileObj) throws Exception {
		// The file is read with the platform default charset, and lines are joined with nothing
		// between them, so a file holding <a> then <b/></a> becomes <a><b/></a>.
		FileReader fos = new FileReader(fileObj);
		BufferedReader xmlreader = new BufferedReader(fos);
		StringBuilder xmlBuff = new StringBuilder();

		String sLine = "";

		while ((sLine = xmlreader.readLine()) != null) {
			xmlBuff.append(sLine);
		}
		xmlreader.close();
		// The uploaded file is deleted only once reading completes.
		fileObj.delete();

		return xmlBuff.toString();
	}

}
