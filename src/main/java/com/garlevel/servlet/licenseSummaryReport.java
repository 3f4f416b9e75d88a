/*
 * Turns a license list, passed as XML in the responseXml request parameter, into a downloadable
 * License Summary report. repType selects CSV text, a PDF or, for any other value, an XLSX
 * workbook. Each format writes a title, a four-column header and one row per License element, with
 * labels from the odadmingen resource bundle. The response headers are set before any output.
 * Every exception is logged and swallowed, so the client gets whatever was written so far.
 */
package com.garlevel.servlet;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class licenseSummaryReport extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		
		String repType = request.getParameter("repType");
		ServletOutputStream out2 = null;
		out2 = response.getOutputStream();
		Document document = null;
		// table1 holds the PDF header row and table2 the data rows; a PdfPTable(4) wraps every
		// four cells into one row.
		PdfPTable table1 = new PdfPTable(4);
		PdfPTable table2 = new PdfPTable(4);
		PdfPCell c1 = null;
		PdfPCell c2 = null;
		Paragraph preface = null;
		Font catFont = new Font(Font.TIMES_ROMAN, 18,Font.BOLD);
		PDFProperties pdfProp = new PDFProperties();

		HttpSession session = request.getSession();
		
		
		ResourceBundle rsbGen=EWUtility.getResourceBundle(session,"odadmingen");
		String reportName = rsbGen.getString("License_Summary_Report");
		EWUtility.setResponseHeadersForContent(request, response, repType,reportName);
		try {

			int rowid = 0;
			int colid = 0;
			// Created for every repType; SXSSF keeps 100 rows in memory and flushes older ones to
			// temporary files, which dispose() removes.
			SXSSFWorkbook workbook1 = new SXSSFWorkbook(100); 
			Sheet sheet1 = workbook1.createSheet();
			// Creates row 0 and leaves it empty, so in XLSX the title is row 1, the header row 2
			// and the licenses follow.
			Row row1 = sheet1.createRow(rowid++);

			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// Makes sure the session bean holds a UID, generating one when it is missing, empty or
			// the literal "null".
			if (omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}
			String themeColor = (String) session.getAttribute("ThemeColor");
			if (themeColor == null)
				themeColor = "3399CC";
			String encoding = adminGenRSB.getString("Encoding");
			String responseXml = request.getParameter("responseXml");
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			StringBuilder fileContent1 = null;
			// A missing repType throws here, and the outer catch logs it.
			if (repType.equalsIgnoreCase("csv")) {
				fileContent1 = new StringBuilder(adminGenRSB.getString("License_Summary_Report") + "\n\n");
			} else if (repType.equalsIgnoreCase("pdf")) {
				String heading = new String(adminGenRSB.getString("License_Summary_Report")+"\n");
				document = new Document(PageSize.A4.rotate());
				// The PDF is written straight into the response stream from this point, so a later
				// failure leaves a truncated PDF.
				PdfWriter.getInstance(document, out2);
				document.open();
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				preface.add(new Paragraph(heading, catFont));
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			}
			else {
				row1 = sheet1.createRow(rowid++);
				Cell cell1 = row1.createCell(colid++);
				cell1.setCellValue(adminGenRSB.getString("License_Summary_Report"));
				cell1 = null;
				colid = 0;
			}

			String comma = ",";
			String userType = "";
			if (repType.equalsIgnoreCase("csv")) {
				// The header line is followed by a blank line before the data rows.
				fileContent1.append(adminGenRSB.getString("Type_of_User") +comma+adminGenRSB.getString("Limit_on_Creation")+comma+adminGenRSB.getString("Limit_on_Concurrent_Login")+comma+adminGenRSB.getString("Licenses_Used")+"\n"+"\n");
			}
			else if(repType.equalsIgnoreCase("pdf")) {
				pdfProp.generateTable(c1,adminGenRSB.getString("Type_of_User"),table1,request);
				pdfProp.generateTable(c1,adminGenRSB.getString("Limit_on_Creation"),table1,request);
				pdfProp.generateTable(c1,adminGenRSB.getString("Limit_on_Concurrent_Login"),table1,request);
				pdfProp.generateTable(c1,adminGenRSB.getString("Licenses_Used"),table1,request);
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			}
			else {
				row1 = sheet1.createRow(rowid++);
				Cell cell1 = row1.createCell(colid++);
				cell1.setCellValue(adminGenRSB.getString("Type_of_User"));
				cell1 = row1.createCell(colid++);
				cell1.setCellValue(adminGenRSB.getString("Limit_on_Creation"));
				cell1 = row1.createCell(colid++);
				cell1.setCellValue(adminGenRSB.getString("Limit_on_Concurrent_Login"));
				cell1 = row1.createCell(colid++);
				cell1.setCellValue(adminGenRSB.getString("Licenses_Used"));
				cell1 = null;
				colid = 0;
			}
			DMSXmlList licenseList = outputXml.createList("Licenses", "License");
			while (licenseList.hasMoreElements()) {
				if (licenseList.getVal("UserType").equalsIgnoreCase("F")) {
					userType = adminGenRSB.getString("Fixed_User_Type");
				} else if (licenseList.getVal("UserType").equalsIgnoreCase("U")) {
					userType = adminGenRSB.getString("Normal_User_Type");
				} else if (licenseList.getVal("UserType").equalsIgnoreCase("E")) {
					userType = adminGenRSB.getString("External_Portal");
				} else if (licenseList.getVal("UserType").equalsIgnoreCase("I")) {
					userType = adminGenRSB.getString("Internal_Portal");
				} else if (licenseList.getVal("UserType").equalsIgnoreCase("S")) {
					userType = adminGenRSB.getString("S_Type_User");
				}

				if (repType.equalsIgnoreCase("csv")) {
					// Values are joined with bare commas and no quoting.
					fileContent1.append( userType+comma + licenseList.getVal("CreationLimit")+comma + licenseList.getVal("ConcurrencyLimit")+comma + licenseList.getVal("LicenseUsed")+"\n");
				}
				else if(repType.equalsIgnoreCase("pdf")) {
					pdfProp.generateTable(c2,userType,table2,request);
					pdfProp.generateTable(c2,licenseList.getVal("CreationLimit"),table2,request);
					pdfProp.generateTable(c2,licenseList.getVal("ConcurrencyLimit"),table2,request);
					pdfProp.generateTable(c2,licenseList.getVal("LicenseUsed"),table2,request);
				}
				else {
					row1 = sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(userType);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(licenseList.getVal("CreationLimit"));
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(licenseList.getVal("ConcurrencyLimit"));
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(licenseList.getVal("LicenseUsed"));
					cell1 = null;
					colid = 0;

				}
				// Advances the list to the next License element; without it the loop would not
				// move on.
				licenseList.skip();
			}
			
			try {
				if (repType.equalsIgnoreCase("csv")) {
					ServletOutputStream out1=null;
					out1 = response.getOutputStream();
					// write by byte count so non-ASCII labels are not truncated
					byte[] csvBytes = fileContent1.toString().getBytes(encoding);
					out1.write(csvBytes, 0, csvBytes.length);
					out1.flush();	
				}

				else if (repType.equalsIgnoreCase("pdf")) {
					// Both tables are added only after the loop, so the PDF holds the header table
					// followed by the data table.
					table1.setWidthPercentage(100);
					table2.setWidthPercentage(100);
					document.add(table1);
					document.add(table2);
					// Closing the document finishes the PDF in the response stream.
					document.close();
					ServletOutputStream out1=null;
					out1 = response.getOutputStream();
					out1.flush();	
				}

				else {
					ServletOutputStream out1=null;
					out1 = response.getOutputStream();
					workbook1.write(out1);
					out1.flush();	
				}

			} catch (IOException ex) {
				EWNGLogger.debug("", ex, "");
			}
			// Not reached when an exception escapes to the outer catch.
			workbook1.dispose();
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
		}

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST takes the same parameters and produces the same output as GET.
		doGet(request, response);
	}

}
