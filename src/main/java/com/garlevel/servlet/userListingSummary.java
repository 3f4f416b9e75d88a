/*
 * Builds one of five administrative summary reports and streams it to the client as CSV, PDF or an
 * XLSX sheet. doGet reads the session bean, the date range, the group list and the report type,
 * then sends one request through the session bean. It parses the reply into a row list and a
 * column list, and writes a title, the date criteria, a heading line and one line per row into
 * whichever output repType selects, repeating the same three-way branch at each step. csvField
 * quotes CSV data values, and doPost hands every request to doGet.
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

/**
 * Servlet implementation class userListingSummary
 */
public class userListingSummary extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public userListingSummary() {
	}

	/**
	 * Handles the whole report in one pass, and repType picks the format: "csv" builds text in a
	 * StringBuilder, "pdf" adds content to an iText Document tied to the response stream, and any
	 * other value fills the streamed sheet. A null repType throws at the first format check and
	 * lands in the outer catch.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String repType = null;
		SXSSFWorkbook workbook1 = null;
		try {
			int rowid = 0;
			int colid = 0;

			workbook1 = new SXSSFWorkbook(100); // keep 100 rows in memory, exceeding rows are flushed to disk

			Sheet sheet1 = workbook1.createSheet();
			// Row 0 is left empty, so the sheet's title, criteria, heading and data rows start at
			// row 1.
			Row row1 = sheet1.createRow(rowid++);

			HttpSession session = request.getSession();
			EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");

			String strContextName = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ContextName", "omnidocs");
			// Stores the current session id on the session bean held in the HTTP session.
			sessionBean.setJSESSIONID(session.getId());
			String strOpalInvokerPath = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "OpalInvokerPath", "/OpAll/OpAll/HTML/OpAll.jsp");
			long initiationTime = System.currentTimeMillis();
			EWNGLogger.debug(request + "debug", "");
			String prot = request.getRequestURL().toString();
			prot = prot.substring(0, prot.indexOf(':'));

			String isFldReadonly = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "CALENDER_FIELD_READONLY", "N");
			String userName = sessionBean.getFirstName();

			ServletOutputStream out2 = null;

			out2 = response.getOutputStream();
			Document document = null;
			PdfPTable table = new PdfPTable(1);
			PdfPTable table1 = new PdfPTable(2);
			PdfPTable table2 = null;
			PdfPTable table3 = null;
			PdfPCell c = null;
			PdfPCell c1 = null;
			PdfPCell c2 = null;
			PdfPCell c3 = null;
			Paragraph preface = null;
			Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();

			// The session locale is set before the two resource bundles are fetched for this
			// session.
			EWUtility.setLocaleToSession(request, session);	
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");

			String omnidocsUID = sessionBean.getomnidocsUID();

			String localeForOpall = session.getAttribute("resourceLocale").toString();

			String opalPropertiesPath;
			if (localeForOpall.contains("en") || localeForOpall.equals("")) {
				opalPropertiesPath = "";
			} else {
				opalPropertiesPath = "/" + EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ContextName", "omnidocs") + genRSB.getString("opal_properties_file_path") + localeForOpall;
			}
			// A missing UID, an empty one or the text "null" in any case is replaced by a new
			// unique number, which is also saved on the session bean.
			if ((omnidocsUID == null) || (omnidocsUID.equals("")) || (omnidocsUID.equalsIgnoreCase("null"))) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}

			// The encoding has to be set before the first getParameter call to affect how
			// parameters are decoded; the same encoding later turns the CSV text into bytes.
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			repType = request.getParameter("repType");
			String startDate = request.getParameter("StartDate");
			startDate = CustomEncoder.encode(startDate);
			startDate = CustomEncoder.decode(startDate);

			String toDate = request.getParameter("ToDate");
			toDate = CustomEncoder.encode(toDate);
			toDate = CustomEncoder.decode(toDate);

			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String rType = request.getParameter("type");
			rType = CustomEncoder.TO_SANITIZE_STRING(rType);
			
			String sGroupIds = request.getParameter("GroupIdList");
			sGroupIds = CustomEncoder.TO_SANITIZE_STRING(sGroupIds);
			String responseXml = "";
			String enterLine = "\n";
			String separator = ",";
			String reportName = "";
			String fileName = "";
			// The report code fixes the title, the file name and the column count of both PDF
			// tables, and any value other than the four codes selects the failed login report. PDF
			// cells wrap to a new row every n cells, so heading and data line up only when n
			// equals the number of columns the server sends for that report.
			if (rType.equalsIgnoreCase("ULR")) {
				reportName = adminGenRSB.getString("User_Listing_Report");
				fileName = adminGenRSB.getString("User_Listing_Report_CSV");
				table2 = new PdfPTable(14);
				table3 = new PdfPTable(14);
			} else if (rType.equalsIgnoreCase("GPR")) {
				reportName = adminGenRSB.getString("Group_Privilege_Report");
				fileName = adminGenRSB.getString("Group_Privilege_Report_CSV");
				table2 = new PdfPTable(4);
				table3 = new PdfPTable(4);
			} else if (rType.equalsIgnoreCase("GRPR")) {
				reportName = adminGenRSB.getString("Group_Role_Privilege_Report");
				fileName = adminGenRSB.getString("Group_Role_Privilege_Report_CSV");
				table2 = new PdfPTable(6);
				table3 = new PdfPTable(6);
			} else if (rType.equalsIgnoreCase("DUR")) {
				reportName = adminGenRSB.getString("Dormant_User_Report");
				fileName = adminGenRSB.getString("Dormant_User_Report_CSV");
				table2 = new PdfPTable(8);
				table3 = new PdfPTable(8);
			} else {
				reportName = adminGenRSB.getString("Failed_Login_Attempt_Report");
				fileName = adminGenRSB.getString("Failed_Login_Attempt_Report_CSV");
				table2 = new PdfPTable(4);
				table3 = new PdfPTable(4);
			}
			// Reorders the date part for display: the text before the first space is split at its
			// first slash and the two halves are swapped, so "AA/BB/CCCC hh:mm" becomes
			// "BB/CCCC/AA". A value with no space or no slash makes substring throw.
			int index = startDate.indexOf(" ");
			String strShowDateFrom = startDate.substring(0, index);
			index = strShowDateFrom.indexOf("/");
			strShowDateFrom = strShowDateFrom.substring(index + 1) + "/" + strShowDateFrom.substring(0, index);

			// The end date is reordered the same way.
			index = toDate.indexOf(" ");
			String strShowDateTo = toDate.substring(0, index);
			index = strShowDateTo.indexOf("/");
			strShowDateTo = strShowDateTo.substring(index + 1) + "/" + strShowDateTo.substring(0, index);
			
			StringBuilder sb = new StringBuilder("");

			if (repType.equalsIgnoreCase("csv")) {
				sb.append(reportName + " : " + enterLine );
			} else if (repType.equalsIgnoreCase("pdf")) {
				String heading = new String(reportName + "\n");
			    // The page is landscape A4. getInstance ties the document to the response stream,
			    // so content goes out as it is added and the file is finished only by close
			    // further down.
			    document = new Document(PageSize.A4.rotate());
				PdfWriter.getInstance(document, out2);
				document.open();
				preface = new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				preface.add(new Paragraph(heading, catFont));
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			} else {
				// The sheet title goes in row 1, column 0, and colid is reset so each later row
				// starts at column 0.
				row1 = sheet1.createRow(rowid++);
				Cell cell = row1.createCell(colid++);
				cell.setCellValue(reportName);
				colid = 0;
			}

			DMSInputXml InXml = new DMSInputXml();
			// The raw dates go to the server, not the reordered display forms, together with the
			// group list and the report code.
			String inputXml = InXml.getGetGenerateSummaryReportXml(cabinetName, userDbId, startDate, toDate, "", "", "0", "", "", sGroupIds, rType);
			try {
				// Any failure is logged and rethrown with only its message, for the outer catch to
				// handle.
				responseXml = sessionBean.execute(inputXml);
			} catch (Exception ex) {
				EWNGLogger.debug("", ex, "");
				throw new Exception(ex.getMessage());
			}

			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			// Each Column value names a field, and the data loops use it as the key to read that
			// field from the current row.
			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");

			
			if (repType.equalsIgnoreCase("csv")) {
				sb.append(adminGenRSB.getString("CRITERION") + " : " + enterLine + adminGenRSB.getString("Date_From") + " : " + strShowDateFrom + enterLine + adminGenRSB.getString("Date_To") + " : " + strShowDateTo + enterLine);
			} else if (repType.equalsIgnoreCase("pdf")) {
				// The criterion label fills the one-column table. The two-column table then holds
				// the from label and date on one line and the to label and date on the next.
				pdfProp.generateTable(c, adminGenRSB.getString("CRITERION"), table, request);
				document.add(table);
				pdfProp.generateTable(c1, adminGenRSB.getString("Date_From"), table1, request);
				pdfProp.generateTable(c1, strShowDateFrom, table1, request);
				pdfProp.generateTable(c1, adminGenRSB.getString("Date_To"), table1, request);
				pdfProp.generateTable(c1, strShowDateTo, table1, request);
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
				cell.setCellValue(adminGenRSB.getString("Date_From") + ":" + strShowDateFrom);
				colid = 0;
				// colid is 0 here, so the end date lands in column 1 of the same row as the start
				// date.
				cell = row1.createCell(colid + 1);
				cell.setCellValue(adminGenRSB.getString("Date_To") + ":" + strShowDateTo);
				colid = 0;
				// Row 4 is created empty and receives the column headings next.
				row1 = sheet1.createRow(rowid++);

			}

			// The column list is walked once here for the headings and again for every row, so its
			// cursor is reset before each walk.
			columnList.reInitialize(true);
			while (columnList.hasMoreElements(true)) {
				if (repType.equalsIgnoreCase("csv")) {
					// Each heading is followed by a comma, including the last one.
					sb.append(columnList.getVal("Column") + separator);
				} else if (repType.equalsIgnoreCase("pdf")) {
					// Heading cells go into table2, which is added to the document before table3
					// with the data.
					pdfProp.generateTable(c2, columnList.getVal("Column"), table2, request);
				} else {
					Cell cell = row1.createCell(colid++);
					cell.setCellValue(columnList.getVal("Column"));
				}
				// Advances to the next column, and hasMoreElements ends the loop once none remain.
				columnList.skip(true);
			}
			colid = 0;
			rowPropList.reInitialize(true);
			// In CSV each row begins with a newline, which also ends the heading line. In the
			// sheet each row gets a new Row with colid back at 0. PDF needs neither, because
			// table3 wraps rows by its column count.
			while (rowPropList.hasMoreElements(true)) {
				if (repType.equalsIgnoreCase("csv")) {
					sb.append(enterLine);
				} else {
					if (!repType.equalsIgnoreCase("pdf")) {
						row1 = sheet1.createRow(rowid++); // new row when storing data in Excel.
						colid = 0;
					}
				}

				columnList.reInitialize(true);
				while (columnList.hasMoreElements(true)) {
					if (repType.equalsIgnoreCase("csv")) {
						// Data values pass through csvField, so commas, quotes or line breaks
						// inside a value keep their field intact.
						sb.append(csvField(rowPropList.getVal(columnList.getVal("Column"))) + separator);
					} else if (repType.equalsIgnoreCase("pdf")) {
						pdfProp.generateTable(c3, rowPropList.getVal(columnList.getVal("Column")), table3, request);
					} else {
						Cell cell = row1.createCell(colid++);
						cell.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
					}
					columnList.skip(true);
				}

				rowPropList.skip(true);
			}
			HttpSession session1 = request.getSession();
			EWUtility.getResourceBundle(session1, "odadmingen");

			// Response headers are set from repType and the report name before the CSV or sheet
			// body is written.
			EWUtility.setResponseHeadersForContent(request, response, repType, reportName);

			try {
				if (repType.equalsIgnoreCase("csv")) {
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					// The text is encoded with the configured encoding.
					byte[] csvBytes = sb.toString().getBytes(strEncoding);
					out1.write(csvBytes, 0, csvBytes.length);
					out1.flush();
				} else if (repType.equalsIgnoreCase("pdf")) {
					// Both tables span the full page width, and close then completes the PDF on
					// the response stream.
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
			} catch (Exception ex) {
				EWNGLogger.debug("", ex, "");
			}
		} catch (Exception e) {
			// Any earlier failure, including a bad date string or an unknown repType, is logged,
			// and an error status is sent if the response is not yet committed.
			EWNGLogger.debug("", e, "");
			// sendError is not allowed once the response is committed, so it is tried only while
			// no bytes have gone out.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			// dispose removes the temporary files the streamed workbook keeps for rows flushed out
			// of memory, and it runs whichever format was produced.
			if (workbook1 != null) {
				workbook1.dispose();
			}
		}
	}

	/**
	 * Quotes a value only when it holds a comma, a double quote, CR or LF, and doubles any inner
	 * quotes: a,b becomes "a,b" and say "hi" becomes "say ""hi""". A null value becomes the text
	 * null.
	 */
	private static String csvField(Object value) {
		String s = String.valueOf(value);
		if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}

	/**
	 * POST requests are served exactly like GET requests.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
