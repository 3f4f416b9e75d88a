/*
 * Updates logger levels in the web application's weblog4j.properties from a POST, then forwards to
 * the logging options page. Each request parameter whose sanitized name matches an existing
 * log4j.logger entry has the part before its first comma replaced. The appender list after that
 * comma is kept. Unknown names are ignored, so no new loggers are added. The full property set is
 * then written back to the same file.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class changeLoggerSettings extends HttpServlet {
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String log4jfile = "/logconf/weblog4j.properties";
		// The path is resolved inside the deployed web application. A missing or unreadable file
		// is logged and rethrown to the container.
		String propfile = getServletContext().getRealPath(log4jfile);

		int place = -1;

		Properties logProps = new Properties();

		FileInputStream in = null;
		try {
			in = new FileInputStream(propfile);

			logProps.load(in);
			in.close();
		} catch (FileNotFoundException e) {
			EWNGLogger.debug("", e,"");
			throw e;
		} catch (IOException e) {
			EWNGLogger.debug("", e,"");
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}

		Enumeration pList = request.getParameterNames();
		String pName = "";
		String currProp = "";

		while (pList.hasMoreElements()) {
			pName = pList.nextElement().toString();
			pName = CustomEncoder.TO_SANITIZE_STRING(pName);

			EWNGLogger.debug(pName,"");

			currProp = logProps.getProperty("log4j.logger." + pName);
			if (currProp != null) {
				place = currProp.indexOf(",");
				// For example, the entry "DEBUG, R, stdout" with parameter "ERROR" becomes "ERROR,
				// R, stdout". An entry with no comma is replaced by the parameter value alone.
				String tempStr = request.getParameter(pName) + (place < 0 ? "" : currProp.substring(place, currProp.length()));

				logProps.remove("log4j.logger." + pName);
				logProps.setProperty("log4j.logger." + pName, tempStr);
			}
		}

		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(propfile);
			// store writes a timestamp comment and the current entries. Comments in the loaded
			// file are dropped by load, so they do not survive the rewrite.
			logProps.store(outStream, ( "Properties file last modified on : " + dateFormat.format(date) ));
			outStream.close();
		} catch (FileNotFoundException ef) {
			EWNGLogger.debug("", ef,"");
			throw ef;
		} catch (IOException eh) {
			EWNGLogger.debug("", eh,"");
			throw eh;
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}

		RequestDispatcher dispatcher = request.getRequestDispatcher("admin/diagnostics/logging-options.jsp?rid=" + EWUtility.MakeUniqueNumber());

		if (dispatcher != null) {
			dispatcher.forward(request, response);
		}
	}
}
