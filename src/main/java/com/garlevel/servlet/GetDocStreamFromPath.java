/*
 * Serves a file read from a server file-system path, named by the fileSystemPathURI request
 * parameter, to the browser as a download. init only prepares a log directory under the working
 * directory and reads a debug level. service answers 401 unless the existing session holds an
 * EWSessionBean. It then reads the whole file into memory and derives the content type and
 * Content-Disposition header from the file's extension, its name and the User-Agent header.
 * findContentDisposition relies on getDocNameforDownload to unescape and encode the name, and the
 * body is written in the finally block, after every header is set.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.io.RandomInputStream;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class GetDocStreamFromPath extends HttpServlet {

	public GetDocStreamFromPath() {

	}

	public void init() throws ServletException {
		// The log directory defaults to the working directory, and a log-File-path init parameter
		// is appended as a subdirectory, so a working directory of /srv with logs gives /srv/logs.
		String logFilePath = System.getProperty("user.dir");
		String logfile = getInitParameter("log-File-path");
		String debugLevel = "0";
		if (logfile != null)
			logFilePath = logFilePath + File.separator + logfile;
		File debugFile = new File(logFilePath);

		// mkdirs also creates any missing parent directories.
		if (!debugFile.exists()) {
			debugFile.mkdirs();
		}

		String debugLvl = getInitParameter("debug-Level");
		if (debugLvl != null)
			debugLevel = debugLvl;

	}

	/**
	 * Streams the file at the requested file system path as an attachment.
	 */

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		ServletOutputStream oStream = null;
		byte[] jpgBuffer = null;
		RandomInputStream ris = null;
		// A missing User-Agent becomes empty so the indexOf checks in findContentType never see
		// null.
		String browserInfo = request.getHeader("User-Agent");
		if (browserInfo == null)
			browserInfo = "";
		String strContType = EWUtility.getMimeType("txt") + ";charset=UTF-8";
		String strContentDispos = "";
		String fileSystemPath = "";
		fileSystemPath = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("fileSystemPathURI"));
		HttpSession session = request.getSession(false);
		EWSessionBean sessionBean = null;
		if (session != null)
			sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		String inputXML = "", outputXML = "";
		DMSXmlResponse outputXMLResp = null;
		// Any failure in this DMS call, including one caused by a missing session bean, is only
		// logged, so the 401 check below still runs.
		try {
			inputXML = new DMSInputXml().getGetCabinetPropertyXml(
					sessionBean.getCabinetName(), sessionBean.getUserDbId());
			outputXML = sessionBean.execute(inputXML);
			outputXMLResp = new DMSXmlResponse(outputXML);
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
		}
		// Without a session bean the request is refused with 401 before anything is read from
		// disk.
		if (sessionBean == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		try {
			
			oStream = response.getOutputStream();
			
			// When the sanitized path is null nothing is read, jpgBuffer stays null and the
			// finally block sends a 200 response with no body.
			if(fileSystemPath!=null)
			{	
				Path path = Paths.get(fileSystemPath);

	            // The whole file is held in memory at once, so the size that can be served is
	            // bounded by the heap.
	            jpgBuffer = Files.readAllBytes(path);
				
				// The extension is the text after the last dot, so C:\docs\a.pdf gives pdf; with
				// no dot lastIndexOf returns -1 and the whole path is taken.
				String documentExt = fileSystemPath.substring(fileSystemPath.lastIndexOf(".") + 1);
				// The name starts after whichever separator, backslash or slash, comes last, so
				// /data/x\y.txt gives y.txt and both Windows and Unix paths work.
				String documentName = fileSystemPath.substring(Math.max(fileSystemPath.lastIndexOf("\\"), fileSystemPath.lastIndexOf("/")) + 1);
	            strContType = findContentType(documentExt, browserInfo);
	            EWNGLogger.debug( "strContType find as " + strContType, sessionBean.getCabinetName());
	            strContentDispos = findContentDisposition(documentName, browserInfo);
	            EWNGLogger.debug( "strContentDispos find as " + strContentDispos, sessionBean.getCabinetName());
	            response.setContentType(strContType);
	            EWNGLogger.debug("response.setContentType   " + strContType, sessionBean.getCabinetName());
	            response.setHeader("Content-Disposition", strContentDispos);
			}
			
		} catch (Exception ex) {
			EWNGLogger.debug("", ex, "");
		} finally {

			// Status 200 is set even after an exception above, so when reading failed the client
			// gets an empty 200 response.
			response.setStatus(HttpServletResponse.SC_OK);
			response.setDateHeader("Date", System.currentTimeMillis());

			try {

				if (jpgBuffer != null) {
					oStream.write(jpgBuffer); // write the binary data in
												// Stream...
				}
				if (ris != null) {
					ris.close();
				}
				// Closing the servlet stream flushes the written bytes and commits the response.
				oStream.close();// force to flush the stream
				EWNGLogger.debug("streams closed", "");
			} catch (IOException ioex) {
				EWNGLogger.debug("EXCEPTION MSG  " + ioex.getMessage(), "");
				EWNGLogger.debug("", ioex, "");
			}
		}
	}
	
	private String findContentType(String docExtension, String browserInfo)
			throws UnsupportedEncodingException {
		String fullContenttype = "Application/octet-stream;charset=UTF-8";

		// The browser sniff alone picks the type: MSIE 5.0 gets the extension's MIME type, MSIE
		// 5.5 gets Application/unknown, and every other agent gets Application/octet-stream.
		if (browserInfo.indexOf("MSIE 5.0") != -1) {
			fullContenttype = EWUtility.getMimeType(docExtension)
					+ ";charset=UTF-8";
		} else if (browserInfo.indexOf("MSIE 5.5") != -1) {
			fullContenttype = "Application/unknown;charset=UTF-8";
		}
		return fullContenttype;
	}
	
	private String findContentDisposition(String documentName,
			String browserInfo) throws UnsupportedEncodingException {
		String fullContentDisposition = "attachment;filename=\""
				+ EWUtility.encode(documentName) + "\"";

		String docName1 = getDocNameforDownload(browserInfo, documentName);

		fullContentDisposition = "attachment;filename=\"" + docName1 + "\"";

		return fullContentDisposition;

	}
	
	private String getDocNameforDownload(String browserInfo, String docName)
			throws UnsupportedEncodingException {
		String docName1 = docName;
		// HTML entities for angle brackets and parentheses are turned back into characters before
		// encoding, so a stored name like a&#40;1&#41;.pdf is offered as a(1).pdf.
		docName1 = docName1.replaceAll("&lt;", "<");
		docName1 = docName1.replaceAll("&gt;", ">");
		docName1 = docName1.replaceAll("&#40;", "(");
		docName1 = docName1.replaceAll("&#41;", ")");
		docName1 = EWUtility.encode(docName1);

		return docName1;
	}

}
