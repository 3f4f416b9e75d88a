/*
 * Downloads a stamp image held by the DMS, either wrapped in a PDF or as raw bytes under a .tif
 * name. service needs an existing session carrying an EWSessionBean and refuses stampFileName
 * values with parent-directory sequences. It asks the DMS for the stamp identified by cabinetName
 * and stampIndex, decodes the returned StampBuffer value through getStampImage, and writes the
 * result with a matching Content-Disposition. Failures inside the main block are logged and
 * rethrown as a ServletException.
 */
package com.garlevel.servlet;

import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;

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

import util.CustomEncoder;

public class GetStampImage extends HttpServlet {

	public GetStampImage() {

	}

	/**
	 * Decodes the encoded stamp text into raw image bytes and copies them into a new in-memory
	 * stream; the result is always a ByteArrayOutputStream, which service relies on when it casts
	 * it.
	 */
	private OutputStream getStampImage(String stampImage) throws Exception {
		byte[] imageBytes = null;

		imageBytes = EncodeImage.decodeImageData(stampImage);

		ByteArrayOutputStream bos = null;

		bos = new ByteArrayOutputStream();
		bos.write(imageBytes, 0, imageBytes.length);

		return bos;
	}

	public void init() throws ServletException {
	}

	/**
	 * Streams the requested stamp image as a PDF or TIFF attachment.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ServletOutputStream oStream = null;
		ByteArrayOutputStream boutStream = null;
		String enableOpAll = "";
		byte[] bytes = null;

		HttpSession session = request.getSession(false);
		// With no session there is no session bean to call the DMS with, so the request fails at
		// once.
		if (session == null) {
			throw new ServletException("Session expired");
		}
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		ResourceBundle rsBundle = ResourceBundle.getBundle("odwebgen", Locale.forLanguageTag("en"));

		try {

			String cabinetName = "";
			
			cabinetName = request.getParameter("cabinetName");
			String stampFileName = request.getParameter("stampFileName");
			stampFileName = CustomEncoder.TO_SANITIZE_STRING(stampFileName);
			String stampIndexEncoded = request.getParameter("stampIndex");

			// File names containing a ../ or ..\ sequence are refused before the name is used in a
			// header.
			if ((stampFileName.length() >= 3 && stampFileName.contains("../"))
					|| (stampFileName.length() >= 4 && stampFileName.contains("..\\"))) {
				throw new ServletException("Invalid File Name");
			}
			enableOpAll = request.getParameter("enableOpalViewer");

			// The mere presence of enableOpalViewer switches the output to raw bytes, whatever its
			// value: absent gives Y and a PDF, while enableOpalViewer=Y gives N and a .tif.
			if (enableOpAll == null) {
				enableOpAll = "Y";
			} else
				enableOpAll = "N";

			DMSInputXml dmsinputxml = new DMSInputXml();

			String inputXml = dmsinputxml.getStampImage(cabinetName, stampIndexEncoded);
			String outputxml = "";
			DMSXmlResponse xmlResponse = null;
			try {
				outputxml = sessionBean.execute(inputXml);
				xmlResponse = new DMSXmlResponse(outputxml);
			} catch (EWException excp) {
				String errStr = excp.getMessage();
				// A generic unsupported-criteria message is produced only when an availability or
				// CONTAINS/FREETEXT message comes paired with an ignored-words or search-syntax
				// message; a SQL Server syntax error becomes Invalid Search Condition, and any
				// other error is rethrown unchanged.
				if ((errStr.indexOf("not available.") != -1 || errStr.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)
						&& (errStr.indexOf("query contained only ignored words") != -1
								|| errStr.indexOf("Syntax error in search condition") != -1)) {
					throw new EWException(
							"The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");

				} else if (errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
					throw new EWException("Invalid Search Condition");
				} else if (errStr.indexOf("Invalid parameters.") != -1) {
					throw excp;
				} else {
					throw excp;
				}
			}

			// StampBuffer carries the encoded image that getStampImage decodes.
			String StampImage = xmlResponse.getVal("StampBuffer");

			// Headers can still be set after the stream is taken because nothing is written until
			// the end.
			oStream = response.getOutputStream();

			boutStream = (ByteArrayOutputStream) getStampImage(StampImage);

			if ("Y".equals(enableOpAll)) {
				String stampFilePdfName = stampFileName+".pdf";
				response.setContentType("application/pdf");
				response.setHeader("Content-Disposition", "attachment;filename=\"" + stampFilePdfName + "\"");
				NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
				// The decoded image is converted to a PDF fully in memory before anything is sent.
				ByteArrayOutputStream pdfStream = pdfobj.convertImageToPDF(boutStream);
				bytes = pdfStream.toByteArray();
			} else {
				String stampFileTiffName = stampFileName+".tif";
				response.setHeader("Content-Disposition", "attachment;filename=\"" + stampFileTiffName + "\"");
				response.setContentType("application/octet-stream");
				// The raw path sends the decoded bytes unchanged under a generic binary type.
				bytes = boutStream.toByteArray();
			}
			// Lets a page from any origin read this response in a cross-origin request.
			response.addHeader("Access-Control-Allow-Origin", "*");

			oStream.write(bytes);

		} catch (Exception ex) {
			EWNGLogger.debug("", ex, "");
			throw new ServletException(ex);
		}
	}
}
