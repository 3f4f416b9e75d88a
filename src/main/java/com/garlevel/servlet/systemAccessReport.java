/*
 * Serves the system access report over GET and POST as CSV, as PDF, or as an Excel workbook for
 * any other repType, all built from one server query. doGet reads the date range, application
 * name, report type and login duration from the request, builds the query through DMSInputXml and
 * runs it with the session bean. It then splices a fixed nine-column definition into the reply
 * before parsing it. One heading loop and one record loop fill the chosen output: a StringBuilder
 * for CSV, an iText document bound to the response stream for PDF, or a streaming POI sheet for
 * Excel. A failure before the response is committed becomes an HTTP 500, and the workbook is
 * disposed of and closed in the finally block.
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

public class systemAccessReport extends HttpServlet
{

	private static final long serialVersionUID = 1L;

	/**
	 * Writes the system access report as CSV, PDF or Excel, depending on the repType parameter.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		
		// The encoding comes from the odadmingen bundle and is set before the first getParameter
		// call, because the servlet container applies it only to parameters that have not yet been
		// parsed.
		request.setCharacterEncoding(EWUtility.getResourceBundle(request.getSession(), "odadmingen").getString("Encoding"));
		String repType = request.getParameter("repType");
		repType = CustomEncoder.encode(repType);
		repType = CustomEncoder.decode(repType);
		
		HttpSession session = request.getSession();
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		String reportName = rsbGen.getString("System_Access_Report");
		// Headers are set before any work; a request that fails before its body is sent is
		// answered with an error instead.
		EWUtility.setResponseHeadersForContent(request, response, repType, reportName);

		// Declared outside the try so the finally block can dispose of and close it on every path
		// that gets past its construction.
		SXSSFWorkbook workbook1 = null;
		try{

		int rowid = 0;
		int colid = 0;
		// At most 100 rows stay in memory and older rows are flushed to temporary files, which
		// dispose() in the finally block removes. Row 0 is created here and left empty, so the
		// Excel title goes into row 1.
		workbook1 = new SXSSFWorkbook(100); // SXSSF Stream Data in parts/windows.
		Sheet sheet1 = workbook1.createSheet();
		Row row1 = sheet1.createRow(rowid++);

		EWSessionBean sessionBean = null;
		// If the session has no sessionBean, the next line throws and the outer catch answers an
		// error.
		sessionBean = (EWSessionBean) session.getAttribute("sessionBean");

		ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
		String omnidocsUID = sessionBean.getomnidocsUID();
		// A UID that is null, empty or the literal text "null" is replaced by a new
		// MakeUniqueNumber value and stored back on the session bean.
		if(omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null"))
		{
			omnidocsUID =  sessionBean.MakeUniqueNumber();
			sessionBean.setomnidocsUID(omnidocsUID);
		}
		String themeColor = (String) session.getAttribute("ThemeColor");

		ServletOutputStream out2 = null;
		// The stream is fetched up front because the PDF writer must be bound to it before any
		// content is added; the later getOutputStream calls return this same stream.
		out2 = response.getOutputStream();
		
		Document document = null;
		PdfPTable table = new PdfPTable(1);
		PdfPTable table1 = new PdfPTable(2);
		// Nine columns, one for each field in columnXml; iText starts a new row after every nine
		// cells, so the headings form the first row and each record one further row.
		PdfPTable table2 = new PdfPTable(9);
		PdfPTable table3 = new PdfPTable(3);
		PdfPCell c = null, c1 = null, c2 = null;
		Paragraph preface = null;
		Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
		PDFProperties pdfProp = new PDFProperties();
		if (themeColor == null)
		{
			themeColor = "3399CC";
		}

		String strEncoding;
		strEncoding = adminGenRSB.getString("Encoding");
		request.setCharacterEncoding(strEncoding);
		String reportTypeWise = request.getParameter("reportType");
		reportTypeWise = CustomEncoder.encode(reportTypeWise);
		reportTypeWise = CustomEncoder.decode(reportTypeWise);
		
		String startDate;
		startDate = request.getParameter("StartDate");
		// For date-wise reports (reportType D), an invalid StartDate or ToDate ends the request
		// here, after the headers were set and before anything is written to the body.
		if(reportTypeWise.equalsIgnoreCase("D") && !CustomEncoder.isThisDateValid(startDate)){

			EWNGLogger.debug("Date format error", "");
			return;
		}
		startDate = CustomEncoder.encode(startDate);
		startDate = CustomEncoder.decode(startDate);
		
		String toDate = request.getParameter("ToDate");
		if(reportTypeWise.equalsIgnoreCase("D") && !CustomEncoder.isThisDateValid(toDate)){
			
			EWNGLogger.debug("Date format error", "");
			return;
		}
		toDate = CustomEncoder.encode(toDate);
		toDate = CustomEncoder.decode(toDate);
	
		String applicationName = request.getParameter("applicationName");
		applicationName = CustomEncoder.encode(applicationName);
		applicationName = CustomEncoder.decode(applicationName);
		
		String loginDuration = request.getParameter("loginDuration");
		if (loginDuration != null)
			loginDuration = loginDuration.trim();
		loginDuration = CustomEncoder.encode(loginDuration);
		loginDuration = CustomEncoder.decode(loginDuration);

		String cabinetName = sessionBean.getCabinetName();
		String userDbId = sessionBean.getUserDbId();

		DMSInputXml dmsIpXml = new DMSInputXml();
		// The query receives loginDuration as it came in; the default applied just below reaches
		// only the column headings.
		String inputXml = dmsIpXml.generateSystemAccessReport( cabinetName, userDbId, startDate, toDate, applicationName,reportTypeWise,loginDuration);
		String responseXml = "";
		String enterLine = "\n";
		String separator = ",";
		String firstPart = "";
		String secondPart = "";
		// Example: with no loginDuration and reportType D, the headings read "NO. OF LOGINS LESS
		// THAN 9 HRS" and "NO. OF LOGINS MORE THAN 9 HRS"; any other report type gets 20 instead.
		if(loginDuration==null||loginDuration.equals("")) {
			if (reportTypeWise.equalsIgnoreCase("D"))
				loginDuration = "9";
			else
				loginDuration = "20";
		}
		// Each Column names a field read from every Application record, and the LocaleColumn after
		// it is that field's heading; their order sets the column order in all three formats.
		String columnXml = "<Columns>"+
				"<Column>ACCESSDATE</Column>"+
						"<LocaleColumn>ACCESS DATE</LocaleColumn>"+
								"<Column>APPLICATIONNAME</Column>"+
										"<LocaleColumn>APPLICATION NAME</LocaleColumn>"+
												"<Column>TOTALLOGINS</Column>"+
														"<LocaleColumn>TOTAL USER LOGINS</LocaleColumn>"+
																"<Column>UNIQUELOGINS</Column>"+
																		"<LocaleColumn>UNIQUE USER LOGINS</LocaleColumn>"+
																				"<Column>TOTALLOGINDURATION</Column>"+
																						"<LocaleColumn>TOTAL LOGIN DURATION (in HRS)</LocaleColumn>"+
																								"<Column>AVERAGELOGINDURATION</Column>"+
																										"<LocaleColumn>AVERAGE LOGIN DURATION (in HRS)</LocaleColumn>"+
		 																								"<Column>NOLOGINS</Column>"+
		 																									"<LocaleColumn>NO LOGINS</LocaleColumn>"+
																													"<Column>LESSTHANHOURS</Column>"+
																															"<LocaleColumn>NO. OF LOGINS LESS THAN "+loginDuration+" HRS</LocaleColumn>"+
																																"<Column>MORETHANHOURS</Column>"+
																																		"<LocaleColumn>NO. OF LOGINS MORE THAN "+loginDuration+" HRS</LocaleColumn>"+
																																				"</Columns>";
		StringBuilder sb = new StringBuilder("");

		// repType is compared case-insensitively throughout: "csv" and "pdf" select those formats,
		// and every other value falls through to the Excel branch.
		if (repType.equalsIgnoreCase("csv"))
		{
			sb.append(adminGenRSB.getString("SYSTEMACCESSREPORT") + ":" + enterLine);
		}
		else if (repType.equalsIgnoreCase("pdf"))
		{   String h = adminGenRSB.getString("SYSTEMACCESSREPORT");
			String heading = new String(h + "\n");			
			// Landscape A4 gives the nine columns room, and open() must follow
			// PdfWriter.getInstance so the writer receives every page.
			document = new Document(PageSize.A4.rotate());
			PdfWriter.getInstance(document, out2);
			document.open();
			preface = new Paragraph();
			pdfProp.addEmptyLine(preface, 1);
			preface.add(new Paragraph(heading, catFont));
			pdfProp.addEmptyLine(preface, 1);
			document.add(preface);
		}
		else
		{
			row1 = sheet1.createRow(rowid++);
			Cell cell1 = row1.createCell(colid++);
			cell1.setCellValue(adminGenRSB.getString("SYSTEMACCESSREPORT"));
			colid = 0;
		}

		try
		{
			responseXml = sessionBean.execute(inputXml.toString());
			// insert the column definitions right after the opening <Applications> tag
			 firstPart= responseXml.substring(0, responseXml.indexOf("<Applications>")+14);
			 // "<Applications>" is 14 characters long, so firstPart ends just after the tag and
			 // secondPart begins at its first child; for example, "<R><Applications><Application>"
			 // splits into "<R><Applications>" and "<Application>".
			 secondPart= responseXml.substring(responseXml.indexOf("<Applications>")+14,responseXml.length());
			responseXml = firstPart+columnXml+secondPart;
		}
		catch (Exception ex)
		{
			EWNGLogger.debug("", ex, "");
			// Rethrown to the outer catch, which answers an error.
			throw new Exception(ex.getMessage());
		}

		DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
		String status = outputXml.getVal("Status");
		// Any status other than "0" ends the report, and the outer catch answers an error.
		if (!status.equalsIgnoreCase("0"))
		{
			throw new Exception(outputXml.getVal("Error"));
		}

		// rowPropList walks the Application records of the reply, columnList yields the field
		// names and columnListHeading the matching headings.
		DMSXmlList rowPropList = outputXml.createList("Applications", "Application");
		DMSXmlList columnList = outputXml.createList("Columns", "Column");
		DMSXmlList columnListHeading = outputXml.createList("Columns", "LocaleColumn");

		if (repType.equalsIgnoreCase("csv"))
		{
			sb.append(adminGenRSB.getString("CRITERION") + ":" + enterLine + adminGenRSB.getString("Date_From") + ":" + startDate
					+ enterLine + adminGenRSB.getString("Date_To") + ":" + toDate + enterLine);
		}
		else if (repType.equalsIgnoreCase("pdf"))
		{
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
		}
		else
		{
			// Excel layout: row 1 holds the title, row 2 CRITERION, row 3 the from date in column
			// 0 and the to date in column 1, and the row created at the end of this block (row 4)
			// takes the headings, so records start at row 5.
			row1 = sheet1.createRow(rowid++);
			Cell cell1 = row1.createCell(colid++);
			cell1.setCellValue(adminGenRSB.getString("CRITERION"));
			colid = 0;
			
			row1 = sheet1.createRow(rowid++);
			cell1 = row1.createCell(colid++);
			cell1.setCellValue(adminGenRSB.getString("Date_From") + ":" + startDate);
			colid = 1;
			cell1 = row1.createCell(colid++);
			cell1.setCellValue(adminGenRSB.getString("Date_To") + ":" + toDate);
			colid = 0;

			row1 = sheet1.createRow(rowid++);
		}
		
		// print first row - Headers

		if (columnListHeading != null)
		{
			// Each CSV heading is followed by a comma, so the line reads "ACCESS DATE,APPLICATION
			// NAME,...," and ends on a trailing comma.
			columnListHeading.reInitialize(true);
			while (columnListHeading.hasMoreElements(true))
			{
				if (repType.equalsIgnoreCase("csv"))
				{
					sb.append(columnListHeading.getVal("LocaleColumn") + separator);
				}
				else if (repType.equalsIgnoreCase("pdf"))
				{
					pdfProp.generateTable(c2, columnListHeading.getVal("LocaleColumn"),table2, request);
				}
				else
				{
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(columnListHeading.getVal("LocaleColumn"));	
				}
				columnListHeading.skip(true);
			}
			colid = 0;			
		}

		if (rowPropList != null)
		{
			rowPropList.reInitialize(true);

			while (rowPropList.hasMoreElements(true))
			{
				// CSV records begin with a newline rather than ending with one, so the headings
				// line needs no terminator. The PDF branch has no per-row step because table2
				// wraps on its own.
				if (repType.equalsIgnoreCase("csv"))
				{
					sb.append(enterLine);
				}
				else if (repType.equalsIgnoreCase("pdf"))
				{
					
				}
				else
				{
					row1 = sheet1.createRow(rowid++);
					colid = 0;
				}
				// Rewound for every record, so each record's values are read in the same order as
				// the headings.
				columnList.reInitialize(true);
				while (columnList.hasMoreElements(true))
				{
					if (repType.equalsIgnoreCase("csv"))
					{
						// The current Column name is the key into the current record; for example,
						// TOTALLOGINS returns that record's total logins, which csvField quotes
						// only when needed.
						sb.append(csvField(rowPropList.getVal(columnList.getVal("Column"))) + separator);
					}
					else if (repType.equalsIgnoreCase("pdf"))
					{
						pdfProp.generateTable(c2,rowPropList.getVal(columnList.getVal("Column")), table2, request);
					}
					else
					{
						Cell cell1 = row1.createCell(colid++);
						cell1.setCellValue(rowPropList.getVal(columnList.getVal("Column")));	
					}
					columnList.skip(true);
				}
				rowPropList.skip(true);
			}
		}
		try
		{
			if (repType.equalsIgnoreCase("csv"))
			{
				ServletOutputStream out1 = null;
				out1 = response.getOutputStream();
				// getBytes() with no charset uses the platform default encoding.
				byte[] csvBytes = sb.toString().getBytes();
				out1.write(csvBytes, 0, csvBytes.length);
				out1.flush();
			}
			else if (repType.equalsIgnoreCase("pdf"))
			{
				table2.setWidthPercentage(100);
				table3.setWidthPercentage(100);
				// Adding the tables and closing the document writes the finished PDF to out2, the
				// same response stream, and the flush below pushes any buffered bytes to the
				// client.
				document.add(table2);
				document.add(table3);
				document.close();
				ServletOutputStream out1 = null;
				out1 = response.getOutputStream();
				out1.flush();
			}
			else
			{
				ServletOutputStream out1 = null;
				out1 = response.getOutputStream();
				workbook1.write(out1);
				out1.flush();
			}
		}
		catch (IOException ex)
		{
			EWNGLogger.debug("", ex, "");
		}		
		}catch (Exception e){
			EWNGLogger.debug("", e, "");
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally{
			// dispose() deletes the temporary files SXSSF wrote for flushed rows; close() then
			// releases the workbook.
			if (workbook1 != null){
				workbook1.dispose();
				workbook1.close();
			}
		}

	}

	private static String csvField(String value)
	{
		// Returns the value unchanged when it is null or holds no comma, quote, CR or LF.
		// Otherwise it wraps the value in quotes and doubles each inner quote, so say "hi", ok
		// becomes "say ""hi"", ok". A null comes back as null, and the caller's concatenation
		// writes it as "null".
		if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/**
	 * POST requests get the same handling as GET.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}
}
