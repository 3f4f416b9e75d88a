/*
 * A servlet that fetches a file from a URL on this server and returns page 1 of it as a PDF. After
 * the host check and a download that forwards the caller's jsessionid cookie, NIPLJ.getFileFormat
 * picks the path. For format 1 (TIFF), page 1 is extracted through Tif6. For format 9 (PDF), page
 * 1 is copied into a new PDF with PdfCopy and sent as is. For any other format, the raw bytes are
 * passed on. Every path except PDF then goes through NGIP_PDFImplementation before the result is
 * written.
 */
package com.garlevel.servlet;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;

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
 * This servlet is used to return SinglePage TIF Image to PDF.
 * 
 */
@SuppressWarnings("serial")
public class ConvertSinglePageToPDF extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// do nothing
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// outputStream collects the single-page bytes; ros is a scratch buffer that the TIFF page
		// extraction writes into.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		RandomOutputStream ros = new RandomOutputStream(
				new ByteArrayOutputStream());
		ServletOutputStream sos = response.getOutputStream();
		RandomInputStreamSource riss=null;
		byte[] data = null;

		try {
			String strImagetype = request.getQueryString();
			strImagetype = strImagetype.substring("strImageURL="
						.length());
			// Only page 1 is ever requested.
			int iPageNo = 1;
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
			if (cookieKeysStr.indexOf(";") !=-1) {
				cookieKeysStr = cookieKeysStr.substring(0, cookieKeysStr.lastIndexOf(";"));
			}
			URL Imageurl=new URL(strImagetype);
			// The same rule as in ConvertMultipageToPDF: http or https, and a host equal to the
			// request's server name.
			if (!isRequestHost(Imageurl, request)) {
				throw new IOException("Image URL does not refer to the requested host");
			}
			riss=new RandomInputStreamSource(Imageurl,1000,cookieKeysStr);
			Thread t=new Thread(riss);
			t.start();
			// The download thread must finish before getFileFormat reads the stream.
			t.join();
			int iFileFormat = NIPLJ.getFileFormat(riss);
			
			// TIFF
			if (iFileFormat == 1) {
				// When isTifJpegCompressed returns bytes, they are used directly. When it returns
				// null, retrieveTif6Page writes the page into ros and those bytes are used
				// instead.
				data = Tif6.isTifJpegCompressed(riss.getStream(), iPageNo);
				if(data == null) {
					Tif6.retrieveTif6Page(riss.getStream(),iPageNo,ros);
					outputStream.write(ros.getByteSource());
				}
				else {
					outputStream.write(data);
				}
			} 
			// PDF
			if (iFileFormat == 9) {													
				// PdfReader opens Imageurl directly rather than reading the bytes already held by
				// riss.
				PdfReader	pdfReader = new PdfReader(Imageurl);
				Document TempDocument = null;
				PdfImportedPage page = null;
								try{
									int iNoOfPages = pdfReader.getNumberOfPages();
									// Page 1 can exceed the page count only for a PDF with no
									// pages, which raises code -6009.
									if(iPageNo > iNoOfPages) {
										throw new NGIMException(-6009);
									}
									// The new document takes page 1's size with its rotation.
									// PdfCopy writes into outputStream, and closing the document
									// finishes the PDF bytes there.
									TempDocument = new Document(pdfReader.getPageSizeWithRotation(iPageNo));
									PdfCopy TempWriter = new PdfCopy(TempDocument, outputStream);
									TempDocument.open();
									page = TempWriter.getImportedPage(pdfReader, iPageNo);
									TempWriter.addPage(page);
									TempDocument.close();
									pdfReader.close(); 
								}
								catch(Exception e) {
												// The reader and document are closed before the
												// exception is rethrown to the outer catch, which
												// logs it.
												if(pdfReader !=null) {
																pdfReader.close();
												}
												if(TempDocument !=null) {
																TempDocument.close();
												}
												if(page !=null) {
																page = null;
												}
												throw e;
								}
				
			}
			else if (iFileFormat != 1) {
							// Runs for formats other than 1 and 9: the downloaded bytes are copied
							// unchanged, for the converter below.
							RandomInputStream ris=null;
							try {
								ris = riss.getStream();
								byte[] arr = ris.getByteSource();
								ris.close();
								outputStream.write(arr);
							} 
							catch(Exception e) {
										if(ris != null) {
											ris.close();
										}
										throw e;
							}
			}
			
			// Format 9 output is already PDF and is written as is; every other format is converted
			// first.
			if (iFileFormat != 9){
            NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
            ByteArrayOutputStream pdfStream = pdfobj.convertImageToPDF(outputStream);
            sos = response.getOutputStream();
            sos.write(pdfStream.toByteArray());
			}
			else {
				sos = response.getOutputStream();
				sos.write(outputStream.toByteArray());
                outputStream.close();
			}
		} catch (Exception e) {
			// The error is logged and the streams are closed, including the response stream, but
			// no error status is set here.
			EWNGLogger.debug("",e,"");
			if (outputStream != null) {
				outputStream.close();
			}
			if (sos != null) {
				sos.close();
			}
			if (ros != null) {
				ros.close();
			}
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			ros.close();
		}
	}

	/**
	 * The same rule as in ConvertMultipageToPDF: http or https, and a host equal to the request's
	 * server name.
	 */
	private static boolean isRequestHost(URL url, HttpServletRequest request) {
		String protocol = url.getProtocol();
		return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
				&& url.getHost() != null
				&& url.getHost().equalsIgnoreCase(request.getServerName());
	}
}
