/*
 * Applies an image transformation to one page of a stored document and answers with the document
 * id as UTF-8 text. service delegates to saveImageOperation, which reads the document and page
 * parameters. It takes the JTS address, port, cabinet and preferred site from the session's
 * EWSessionBean and passes them to NIPLJImageOperations.rotateDocument. A failed operation yields
 * an empty body with status 500; earlier failures, such as a missing bean or a non-numeric page,
 * are only logged.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.utilbeans.NIPLJImageOperations;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SaveImageOperation extends HttpServlet {

	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			String strReturnData = "";
			strReturnData = saveImageOperation(request, response);

			// The status is set inside saveImageOperation before this stream is opened, so a 500
			// still reaches the client.
			BufferedWriter oStream = new BufferedWriter(
					new OutputStreamWriter(response.getOutputStream(), "UTF-8"));
			oStream.write(strReturnData, 0, strReturnData.length());
			oStream.close();
			oStream = null;
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
		}
	}

	private String saveImageOperation(HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		String transOperation = request.getParameter("ImgTransfrm");
		// CurrentPage must be an integer; a missing or non-numeric value throws
		// NumberFormatException, which service only logs, leaving the response empty.
		int currentPage = Integer.parseInt(request.getParameter("CurrentPage"));

		String strISIndex = request.getParameter("ISindex");
		String docName = request.getParameter("docName");
		String docExt = request.getParameter("docExt");
		String docId = request.getParameter("docId");
		String docSize = request.getParameter("docSize");
		String m_NoofPages = request.getParameter("NoofPages");
		String jtsAddress = sessionBean.getJtsIpAddress();
		String cabName = "";
		try {
			cabName = sessionBean.getCabinetName();
		} catch (EWException e) {
			EWNGLogger.debug("", e, "");
		}
		int jtsPort = Integer.parseInt(sessionBean.getJtsPort());
		int iSiteId = sessionBean.getPrefSiteId();
		// A preferred site id of zero or below is treated as site 1.
		if (iSiteId <= 0) {
			iSiteId = 1;
		}
		try {
			NIPLJImageOperations npj = new NIPLJImageOperations();
			npj.rotateDocument(session, jtsAddress, jtsPort,
					iSiteId, cabName, strISIndex, docName, docExt,
					transOperation, currentPage, docId, docSize, m_NoofPages);
			// On success the document id is echoed back to the caller.
			return docId;
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return "";

		}

	}
}
