/*
 * Produces the user login information report and streams it as CSV, PDF or an XLSX sheet, with
 * repType picking the format as in userListingSummary. doGet sets the response headers first, then
 * checks both dates with CustomEncoder and returns with no body if either is invalid. It sends a
 * fixed ULIR request through the session bean and stops on any non-zero Status. It then writes a
 * title, the date criteria, localized column headings and one line per row. doPost hands every
 * request to doGet.
 */
package com.garlevel.servlet;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.garlevel.dmsapi.DMSInputXml;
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

import util.CustomEncoder;

public class userLoginInfoSummary extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public userLoginInfoSummary() {
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String repType = request.getParameter("repType");
		repType = CustomEncoder.encode(repType);
		repType = CustomEncoder.decode(repType);

		HttpSession session = request.getSession();
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		String reportName = rsbGen.getString("userLoginInfoReport");
		// Headers are set before any session or date check, so an early return still leaves them
		// on a response with no body.
		EWUtility.setResponseHeadersForContent(request, response, repType, reportName);

		SXSSFWorkbook workbook1 = null;

		try {
			int rowid = 0;
			int colid = 0;

			workbook1 = new SXSSFWorkbook(100);

			Sheet sheet1 = workbook1.createSheet();

			// Row 0 stays empty, and sheet content starts at row 1.
			Row row1 = sheet1.createRow(rowid++);

			EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");

			String omnidocsUID = sessionBean.getomnidocsUID();

			// A missing UID, an empty one or the text "null" in any case is replaced by a new
			// unique number, which is also saved on the session bean.
			if ((omnidocsUID == null) || (omnidocsUID.equals("")) || (omnidocsUID.equalsIgnoreCase("null"))) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}

			String themeColor = (String)session.getAttribute("ThemeColor");
			ServletOutputStream out2 = null;
			out2 = response.getOutputStream();
			Document document = null;
			PdfPTable table = new PdfPTable(1);
			PdfPTable table1 = new PdfPTable(2);
			PdfPTable table2 = new PdfPTable(3);
			PdfPTable table3 = new PdfPTable(3);
			PdfPCell c = null;
			PdfPCell c1 = null;
			PdfPCell c2 = null;
			Paragraph preface = null;
			Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();

			if (themeColor == null) {
				themeColor = "3399CC";
			}
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String startDate = request.getParameter("StartDate");
			// An invalid start or end date ends the request after logging, and finally still
			// disposes the workbook.
			if (!CustomEncoder.isThisDateValid(startDate)) {
				EWNGLogger.debug("Date format error", "");
				return;
			}
			startDate = CustomEncoder.encode(startDate);
			startDate = CustomEncoder.decode(startDate);

			String toDate = request.getParameter("ToDate");
			if (!CustomEncoder.isThisDateValid(toDate)) {
				EWNGLogger.debug("Date format error", "");
				return;
			}
			toDate = CustomEncoder.encode(toDate);
			toDate = CustomEncoder.decode(toDate);

			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();

			DMSInputXml dmsIpXml = new DMSInputXml();
			// The request always asks for the ULIR report with an empty group list and sends the
			// dates as received.
			String inputXml = dmsIpXml.generateSummaryReport(cabinetName, userDbId, startDate, toDate, "", "", "0", "", "", "", "ULIR");

			String responseXml = "";
			String enterLine = "\n";
			String separator = ",";
			StringBuilder sb = new StringBuilder("");
			// The title opens the CSV text, the first PDF paragraph on a landscape A4 page, or
			// sheet row 1.
			if (repType.equalsIgnoreCase("csv")) {
				sb.append(adminGenRSB.getString("USERLOGININFOREPORT") + ":" + enterLine);
			} else if (repType.equalsIgnoreCase("pdf")) {
				String h = adminGenRSB.getString("USERLOGININFOREPORT");
				String heading = new String(h + "\n");
				document = new Document(PageSize.A4.rotate());
				PdfWriter.getInstance(document, out2);
				document.open();
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				preface.add(new Paragraph(heading, catFont));
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			} else {
				row1 = sheet1.createRow(rowid++);
				Cell cell = row1.createCell(colid++);
				cell.setCellValue(adminGenRSB.getString("USERLOGININFOREPORT"));
				colid = 0;
			}
			try {
				responseXml = sessionBean.execute(inputXml.toString());
			} catch (Exception ex) {
				EWNGLogger.debug("", ex, "");
				throw new Exception(ex.getMessage());
			}

			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");
			// Any status other than "0" is raised with the server's Error text. The outer catch
			// then logs it and ends the request.
			if (!status.equalsIgnoreCase("0")) {
				throw new Exception(outputXml.getVal("Error"));
			}
			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");
			// Headings come from the LocaleColumn entries while data is read with the Column
			// entries as keys, so a displayed name can differ from its field key.
			DMSXmlList columnListHeading = outputXml.createList("Columns", "LocaleColumn");
			if (repType.equalsIgnoreCase("csv")) {
				// The dates are shown as received, without the reordering done in
				// userListingSummary.
				sb.append(adminGenRSB.getString("CRITERION") + ":" + enterLine + adminGenRSB.getString("Date_From") + ":" + startDate + enterLine + adminGenRSB.getString("Date_To") + ":" + toDate + enterLine);
			} else if (repType.equalsIgnoreCase("pdf")) {
				pdfProp.generateTable(c, adminGenRSB.getString("CRITERION"), table, request);
				document.add(table);
				pdfProp.generateTable(c1, adminGenRSB.getString("Date_From"), table1, request);
				pdfProp.generateTable(c1, startDate, table1, request);
				pdfProp.generateTable(c1, adminGenRSB.getString("Date_To"), table1, request);
				pdfProp.generateTable(c1, toDate, table1, request);
				document.add(table1);
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			} else {
				row1 = sheet1.createRow(rowid++);
				Cell cell = row1.createCell(colid++);
				cell.setCellValue(adminGenRSB.getString("CRITERION"));
				colid = 0;
				row1 = sheet1.createRow(rowid++);
				cell = row1.createCell(colid++);
				cell.setCellValue(adminGenRSB.getString("Date_From") + ":" + startDate);
				colid = 0;
				// ++colid makes this column 1, beside the start date.
				cell = row1.createCell(++colid);
				cell.setCellValue(adminGenRSB.getString("Date_To") + ":" + toDate);
				colid = 0;
				// Row 4 is created empty and receives the headings.
				row1 = sheet1.createRow(rowid++);

			}

			// Headings and data are written only when their lists are non-null.
			if (columnListHeading != null) {
				columnListHeading.reInitialize(true);
				while (columnListHeading.hasMoreElements(true)) {
					if (repType.equalsIgnoreCase("csv")) {
						sb.append(columnListHeading.getVal("LocaleColumn") + separator);
					} else if (repType.equalsIgnoreCase("pdf")) {
						// Headings and data both go into table2, three cells to a row, so the
						// headings form its first row and each data record fills the next one.
						pdfProp.generateTable(c2, columnListHeading.getVal("LocaleColumn"), table2, request);
					} else {
						Cell cell = row1.createCell(colid++);
						cell.setCellValue(columnListHeading.getVal("LocaleColumn"));
					}
					columnListHeading.skip(true);
				}
				colid = 0;
			}

			if (rowPropList != null) {
				rowPropList.reInitialize(true);
				while (rowPropList.hasMoreElements(true)) {
					if (repType.equalsIgnoreCase("csv")) {
						sb.append(enterLine);
					} else {
						if (!repType.equalsIgnoreCase("pdf")) {
							row1 = sheet1.createRow(rowid++);
							colid = 0;
						}
					}

					// The column list is reset for every row, because each row is read by walking
					// all column keys again.
					columnList.reInitialize(true);
					while (columnList.hasMoreElements(true)) {
						if (repType.equalsIgnoreCase("csv")) {
							sb.append(rowPropList.getVal(columnList.getVal("Column")) + separator);
						} else if (repType.equalsIgnoreCase("pdf")) {
							pdfProp.generateTable(c2, rowPropList.getVal(columnList.getVal("Column")), table2, request);
						} else {
							Cell cell = row1.createCell(colid++);
							cell.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
						}
						columnList.skip(true);
					}

					rowPropList.skip(true);
				}
			}
			try {
				if (repType.equalsIgnoreCase("csv")) {
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					byte[] csvBytes = sb.toString().getBytes(strEncoding);
					out1.write(csvBytes, 0, csvBytes.length);
					out1.flush();
				} else if (repType.equalsIgnoreCase("pdf")) {
					table2.setWidthPercentage(100);
					table3.setWidthPercentage(100);
					document.add(table2);
					document.add(table3);
					document.close();
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					out1.flush();
				} else {
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					workbook1.write(out1);
					out1.flush();
				}
			} catch (IOException ex) {
				EWNGLogger.debug("", ex, "");
			}
		} catch (Exception e) {
			// Every other failure is logged and returns without writing a body.
			EWNGLogger.debug("", e, "");
			return;
		} finally {
			// dispose deletes the workbook's temporary files and close releases it, on every exit
			// including the early returns.
			if (workbook1 != null) {
				workbook1.dispose();
				workbook1.close();
			}
		}
	}

	/**
	 * POST requests are served exactly like GET requests.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

}
