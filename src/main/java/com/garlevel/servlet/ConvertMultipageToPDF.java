/*
 * A servlet that takes an image URL from the query string, checks that it points to this server
 * over http or https, and downloads it while forwarding the caller's jsessionid cookie. It then
 * converts the download to PDF and writes the PDF as the response. The download runs on a separate
 * thread that the request thread joins before reading the bytes. isRequestHost gates the download,
 * and any failure becomes status 500 when the response is not yet committed. POST does nothing.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to return MultiPage TIF Image to PDF.
 * 
 */
@SuppressWarnings("serial")
public class ConvertMultipageToPDF extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// do nothing
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		RandomInputStreamSource riss = null;
		ByteArrayOutputStream pdfStream = null;
		ByteArrayOutputStream tifStream = null;
		try {
			String strImagetype = request.getQueryString();
			String startPart = strImagetype.substring(0, strImagetype
					.indexOf("strImageURL="));
			String endPart = strImagetype.substring(strImagetype
					.indexOf("strImageURL=")
					+ "strImageURL=".length());
			strImagetype = endPart + startPart;
			// Only cookies named jsessionid (any case) are copied, each as name=value;.
			StringBuilder cookieKeysBuff = new StringBuilder();
			Cookie cooks[] = request.getCookies();
			if (cooks != null) {
				for (Cookie cook : cooks) {
					if ("jsessionid".equalsIgnoreCase(cook.getName())) {
						cookieKeysBuff.append(cook.getName());
						cookieKeysBuff.append("=");
						cookieKeysBuff.append(cook.getValue());
						cookieKeysBuff.append(";");
					}
				}
			}
			String cookieKeysStr = cookieKeysBuff.toString();
			// Drops the trailing semicolon, e.g. "JSESSIONID=abc;" becomes "JSESSIONID=abc".
			if (cookieKeysStr.indexOf(";") != -1) {
				cookieKeysStr = cookieKeysStr.substring(0, cookieKeysStr.lastIndexOf(";"));
			}

			URL Imageurl = new URL(strImagetype);
			if (!isRequestHost(Imageurl, request)) {
				throw new IOException("Image URL does not refer to the requested host");
			}
			riss = new RandomInputStreamSource(Imageurl, 5000, cookieKeysStr);
			Thread t = new Thread(riss);
			t.start();
			// join blocks until the download thread finishes, so getStream is read only after it
			// is complete.
			t.join();
			byte[] byteArray = riss.getStream().getByteSource();
			tifStream = new ByteArrayOutputStream();
			tifStream.write(byteArray);
			NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
			pdfStream = pdfobj.convertImageToPDF(tifStream);
			if (pdfStream == null) {
				throw new NGIMException(-7081);
			}
			ServletOutputStream sos = response.getOutputStream();
			sos.write(pdfStream.toByteArray());
		} catch (Exception e) {
			EWNGLogger.debug("",e,"");
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (riss != null) {
				riss.getStream().close();
			}
			if (tifStream != null) {
				tifStream.close();
			}
			if (pdfStream != null) {
				pdfStream.close();
			}
		}
	}

	/**
	 * Accepts only http or https URLs whose host equals the request's server name, ignoring case.
	 * The port is not compared.
	 */
	private static boolean isRequestHost(URL url, HttpServletRequest request) {
		String protocol = url.getProtocol();
		return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
				&& url.getHost() != null
				&& url.getHost().equalsIgnoreCase(request.getServerName());
	}
}
