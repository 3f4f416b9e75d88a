/*
 * Fetches the cabinet's stamp list ini text from the DMS for the current session and returns it as
 * a stamp.ini download. service builds the request from the session bean's cabinet name and user
 * database id with access type B. It maps known DMS error messages to clearer ones and turns the
 * StampIni value into bytes through getStampIni. Every exception, including one caused by a
 * missing session, is caught and only logged, so the client then gets whatever had been written
 * before the failure.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetStampIni extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public GetStampIni() {

	}

	/**
	 * The text is encoded with the platform default charset, so how non-ASCII stamp text comes out
	 * depends on the server; the returned stream is a ByteArrayOutputStream that service casts
	 * back.
	 */
	private OutputStream getStampIni(String stampIni) throws Exception {

		ByteArrayOutputStream bos = null;

		byte[] stampBytes = stampIni.getBytes();

		bos = new ByteArrayOutputStream();
		bos.write(stampBytes);	

		return bos;
	}

	/**
	 * Streams the stamp list ini of the cabinet as an attachment.
	 */
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		ServletOutputStream oStream = null;
		ByteArrayOutputStream boutStream = null;

		try {

			// getSession(false) returns null when there is no session, and the getAttribute call
			// then throws, which the outer catch only logs.
			HttpSession session = request.getSession(false);
			EWSessionBean sessionBean = (EWSessionBean) session
					.getAttribute("sessionBean");
			// This localised bundle supplies the full-text-search error text used below.
			ResourceBundle webGenRSB = EWUtility.getResourceBundle(session,
					"odwebgen");
			ResourceBundle rsBundle = ResourceBundle.getBundle("odwebgen",
					Locale.forLanguageTag("en"));

			String strRequest = request.getRequestURI();
			String accessType = "";

			// The DMS call takes the cabinet from the session bean rather than from the
			// cabinetName parameter read below.
			accessType = "B";

			String cabinetName = "";
			cabinetName = request.getParameter("cabinetName");

			DMSInputXml dmsinputxml = new DMSInputXml();

			String inputXml = dmsinputxml.getStampListIni(
					sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					accessType);			
			String outputxml = "";
			DMSXmlResponse xmlResponse = null;
			try {
				outputxml = sessionBean.execute(inputXml);
				xmlResponse = new DMSXmlResponse(outputxml);
			} catch (EWException excp) {
				String errStr = excp.getMessage();
				// Checks run in order: an availability or CONTAINS/FREETEXT message gives the
				// localised FTS_SERVICE_ERR text, ignored-words or search-syntax messages give the
				// unsupported-criteria text, a SQL Server syntax error gives Invalid Search
				// Condition, and anything else is rethrown unchanged.
				if ((errStr.indexOf("not available.") != -1 || errStr
						.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)) {
					throw new EWException(
							webGenRSB.getString("FTS_SERVICE_ERR"));
				} else if ((errStr
						.indexOf("query contained only ignored words") != -1 || errStr
						.indexOf("Syntax error in search condition") != -1)) {
					throw new EWException(
							"The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
				} else if (errStr
						.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
					throw new EWException("Invalid Search Condition");
				} else if (errStr.indexOf("Invalid parameters.") != -1) {
					throw excp;
				} else {
					throw excp;
				}
			}

			String StampIni = xmlResponse.getVal("StampIni");

			oStream = response.getOutputStream();

			// Headers are set before the first write so they still reach the client.
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment;filename=\"" + "stamp.ini" + "\"");
			boutStream = (ByteArrayOutputStream) getStampIni(StampIni);
			oStream.write(boutStream.toByteArray());

		} catch (Exception ex) {
			EWNGLogger.debug("", ex, "");
		} finally {

		}
	}
}
