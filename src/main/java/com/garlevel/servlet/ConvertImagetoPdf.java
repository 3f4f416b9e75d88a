/*
 * A servlet that reads an uploaded multipart file, converts it to PDF with NGIP_PDFImplementation
 * and writes the PDF bytes as the response body. The upload size limit comes from the FileSizeMB
 * ini value of the session's cabinet and defaults to 10. Any failure is logged and answered with
 * status 500 when the response is not yet committed. GET requests produce no output.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.generic.NGIMException;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

/**
 * This servlet is used to convert an uploaded image file to PDF.
 *        
 */
@SuppressWarnings("serial")
public class ConvertImagetoPdf extends HttpServlet {
	
	
	private static final long serialVersionUID = 1L;
	
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//do nothing
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		ByteArrayOutputStream pdfStream = null;
		ByteArrayOutputStream tifStream = null;
		HttpSession session = request.getSession(true);
		// The session must hold a sessionBean; without one, getCabinetName throws inside the try
		// and the client gets status 500.
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		try 
		{
			int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(),"FileSizeMB","10"));
			// e.g. FileSizeMB 10 gives 10 * 1024 * 1024 = 10485760 bytes. From 2048 upward the int
			// product overflows.
			MultipartParser multiReq = new MultipartParser(request,fileSizeMB * 1024 * 1024,true,true);
			Part part=null;
			byte[] byteArray=null;
			// Each part is cast to FilePart, so a plain form field throws ClassCastException. When
			// several files are sent, only the last one's bytes are kept.
			while ((part = multiReq.readNextPart()) != null) {
				FilePart filepart=(FilePart)part;
				byteArray=IOUtils.toByteArray(filepart.getInputStream());
			}
			// With no parts, byteArray stays null and write throws, ending in status 500.
			tifStream = new ByteArrayOutputStream();
			tifStream.write(byteArray);
			NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
			pdfStream = pdfobj.convertImageToPDF(tifStream);
			if (pdfStream == null) {
				// A null conversion result is treated as an error, with code -7081.
				throw new NGIMException(-7081);
			}
			ServletOutputStream sos = response.getOutputStream();
			sos.write(pdfStream.toByteArray());
		} 
		catch(Exception e) 
		{
			EWNGLogger.debug("",e,"");
			// The status can be changed only while nothing has been sent to the client.
			if (!response.isCommitted()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		finally {
			if (tifStream != null)	{
				tifStream.close();
			}
			if (pdfStream != null) {
				pdfStream.close();
			}
		}
	}
}
