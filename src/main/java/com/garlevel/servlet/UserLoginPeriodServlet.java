/*
 * Produces an administrative access or license report as a download: it reads dates, ids and the
 * report kind from the request, sends an input XML built by DMSInputXml through the session bean,
 * and takes from the XML response the path of a generated workbook plus its summary row and column
 * counts. The first sheet of that workbook is then streamed back as comma-separated text with a
 * UTF-8 byte order mark, as a PDF, or as the xlsx itself, depending on repType. License reports
 * become PDF through PDFProperties, while access reports go through convertExceltoPDF, which lays
 * the sheet out as title, criteria and a data table with a grand total. Any exception is logged
 * and, if nothing has been committed yet, turned into a 500 status.
 */
package com.garlevel.servlet;

import java.awt.Color;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;
import com.garlevel.style.PDFStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import util.CustomEncoder;

/**
 * Servlet implementation class UserLoginPeriodServlet
 */
public class UserLoginPeriodServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
    /**
     * @see HttpServlet#HttpServlet()
     */
    public UserLoginPeriodServlet() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}
	
	/**
	 * @see HttpServlet#service(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Parsed from InputRowsCount further down; stays 0 when the response omits it, which makes
		// convertExceltoPDF treat every row after the first three as data.
		int noSummaryRows = 0;
		/* Initialize Variables */
		int reportTableColumns = 0;
		
		try{
			
			// The sessionBean attribute must already be in the session; if it is absent, the first
			// call on it throws a NullPointerException, which the catch block turns into a 500
			// response.
			HttpSession session = request.getSession();
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			
			String fileFormat = request.getParameter("repType");
			fileFormat = CustomEncoder.TO_SANITIZE_STRING(fileFormat);
			
			/* Change Locale, according to current selected locale */
			EWUtility.setLocaleToSession(request, session);
			
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			adminGenRSB.getString("Report-Encoding");
			String startDate = request.getParameter("StartDate");
			startDate = CustomEncoder.TO_SANITIZE_STRING(startDate);
			String toDate = request.getParameter("ToDate");
			toDate = CustomEncoder.TO_SANITIZE_STRING(toDate);
			
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			
			String rType = request.getParameter("type");
			String sGroupIds = request.getParameter("GroupIdList");
			sGroupIds = CustomEncoder.TO_SANITIZE_STRING(sGroupIds);
			String sUserIds = request.getParameter("UserIdList");
			sUserIds = CustomEncoder.TO_SANITIZE_STRING(sUserIds);
			String applicationName = request.getParameter("applicationName");
			applicationName = CustomEncoder.TO_SANITIZE_STRING(applicationName);
			
			String strReportLocation =  EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ReportLocation", "");
			String responseXml = "";
			String fileName = "";
			
			DMSInputXml InXml = new DMSInputXml();
			String inputXml = "";
			
			// UPRG is sent as GRP with group ids only, ALUR and ALVR keep their code and pass the
			// application name and report location, and any other or missing type becomes a USR
			// detail report built from user ids.
			if ("UPRG".equals(rType)){
				rType = "GRP";
				fileName = adminGenRSB.getString("User_Access_Summary_Report");
				
				inputXml = InXml.getGenerateAccessLogSummaryReportXml(cabinetName, userDbId, startDate, toDate, null, sGroupIds, rType);
			}else if("ALUR".equals(rType)){
				fileName = adminGenRSB.getString("Application_License_Usage_Summary_Report");
				
				inputXml = InXml.generateApplicationLicenseSummaryReport(cabinetName, userDbId, startDate, toDate, applicationName, rType, strReportLocation);
			}else if("ALVR".equals(rType)){
				fileName = adminGenRSB.getString("Application_License_Violation_Details");
				
				inputXml = InXml.generateApplicationLicenseSummaryReport(cabinetName, userDbId, startDate, toDate, applicationName, rType, strReportLocation);
			}else{
				rType = "USR";
				fileName = adminGenRSB.getString("User_Access_Detail_Report");
				
				inputXml = InXml.getGenerateAccessLogSummaryReportXml(cabinetName, userDbId, startDate, toDate, sUserIds, null, rType);
			}
			
			// The backend answers with XML; the fields read below (ReportFileName, InputRowsCount,
			// SummaryDataColumnCount) come from this response.
			responseXml = sessionBean.execute(inputXml);
			
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			
			EWUtility objEWUtility = new EWUtility();
			
			objEWUtility.setCharcaterEncoding(request,response);
			// Headers must be set before the first byte of the body is written, so this runs ahead
			// of every branch that writes to the output stream.
			objEWUtility.setResponseContentDispositionHeader(request,response,fileName, fileFormat);
			
			String reportFileName = outputXml.getVal("ReportFileName");
			String inputRowsCount = (outputXml.getVal("InputRowsCount"));
			// A missing or empty count keeps the default 0; a non-numeric value throws
			// NumberFormatException and ends the request through the catch block.
			if (!(inputRowsCount == null || "".equals(inputRowsCount))) {
				noSummaryRows = Integer.parseInt(inputRowsCount);
			}
			String summaryDataColumnCount = (outputXml.getVal("SummaryDataColumnCount"));
			if (!(summaryDataColumnCount == null || "".equals(summaryDataColumnCount))) {
				reportTableColumns = Integer.parseInt(summaryDataColumnCount);
			}

			/* Create a new Document */
			Document document = new Document(PageSize.A4.rotate());
			PdfPCell pdfCell = null;
			PDFProperties pdfProp = new PDFProperties();
			ServletOutputStream responseStream = null;

			/* Get OutputStream Object which writes Binary Contents */
			responseStream = response.getOutputStream();

			/* Check Report Type, and act accordingly */
			if (fileFormat.equalsIgnoreCase("txt")
					|| fileFormat.equalsIgnoreCase("csv"))
			{
				// The canonical path resolves relative segments such as ".." in the path returned
				// by the backend before the file is opened.
				File inputFile = new File(new File(reportFileName).getCanonicalPath()); 
		        StringBuilder data = new StringBuilder();
		        // txt and csv produce the same bytes; both read only the first sheet of the
		        // workbook.
		        try (FileInputStream inputStream = new FileInputStream(inputFile);
		        		XSSFWorkbook workbook = new XSSFWorkbook(inputStream)) {
		        XSSFSheet sheet = workbook.getSheetAt(0);
		        Iterator<Row> rowIterator = sheet.iterator();
		        // Iterating every row of Excel
		        while (rowIterator.hasNext()) {
		            Row row = rowIterator.next();
		            // Iterate every cell of the Excel row
		            Iterator<Cell> cellIterator = row.cellIterator();
		            while (cellIterator.hasNext()) {
		                Cell cell = cellIterator.next();
		                // Fetch cell using switch-case statement
		                switch (cell.getCellTypeEnum()) {
		                    case BOOLEAN:
		                        data.append(cell.getBooleanCellValue() + ",");
		                        break;
		                    case NUMERIC:
		                        data.append(cell.getNumericCellValue() + ",");
		                        break;
		                    case STRING:
		                        data.append(csvField(cell.getStringCellValue()) + ",");
		                        break;
		                    case BLANK:
		                        data.append(","); 
		                        break;
		                    default:
		                        // Other types, such as formula or error cells, fall back to the
		                        // cell's toString output.
		                        data.append(cell + ",");
		                }
		            }
		            // End of line after each row
		            data.append('\n');
		        }
		        }
				ServletOutputStream outStream = null;
				outStream = response.getOutputStream();
				
				// UTF-8 byte order mark
				outStream.write(new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF });
				// Written after the three-byte byte order mark so that readers which check for it
				// decode the text as UTF-8.
				outStream.write(data.toString().getBytes(StandardCharsets.UTF_8));
				outStream.flush();	
			}
			else if (fileFormat.equalsIgnoreCase("pdf"))
			{
				// By this point UPRG has been rewritten to GRP and every other unknown type to
				// USR, so only the two license reports take this branch.
				if(("ALVR").equals(rType) || ("ALUR").equals(rType)){
					/* Set Content-Type for PDF Based Reports */
					response.setContentType("application/pdf");

					/* Get PdfWriter instance and associate OutputStream Object with it */
					PdfWriter.getInstance(document, responseStream);

					/* Open Document for writing */
					document.open();

					/* Generate Pdf Report */
					pdfProp.generatePdfReportFromTempFile(pdfCell, reportFileName, document, request);

					/* Close Document */
					document.close();
					
					ServletOutputStream outStream = null;
					outStream = response.getOutputStream();
					
					outStream.flush();
				}else{
					File fileObj = new File(reportFileName);
					try (FileInputStream file = new FileInputStream(fileObj);
							XSSFWorkbook workbook = new XSSFWorkbook(file)) {

					ServletOutputStream outStream = null;
					outStream = response.getOutputStream();
					// Access reports are converted row by row from the workbook's first sheet
					// rather than through PDFProperties.
					convertExceltoPDF(workbook, outStream, noSummaryRows, reportTableColumns);
					outStream.flush();
					}
				}
			}
			else
			{//Excel workbook
				File fileObj = new File(reportFileName);
				try (FileInputStream file = new FileInputStream(fileObj);
						XSSFWorkbook workbook = new XSSFWorkbook(file)) {
				ServletOutputStream outStream = null;
				outStream = response.getOutputStream();
				// The loaded workbook is written out again in xlsx form, which is the fallback for
				// any repType other than txt, csv or pdf.
				workbook.write(outStream);
				outStream.flush();
				}
			}
		}
		catch(Exception e)
		{
			// Every failure is logged. If nothing has been sent yet, the client receives an error
			// status instead of a file.
			EWNGLogger.debug("", e,"");
			// Once part of the file has been flushed the status can no longer change, so the error
			// is only sent while the response is still uncommitted; reset drops the
			// content-disposition header and any buffered output first.
			if (!response.isCommitted()) {
				response.reset();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}
	
	/**
	 * Quotes a field when it holds a comma, quote, CR or LF and doubles inner quotes, so the value
	 * say "hi", x becomes "say ""hi"", x"; other values pass unchanged, and the value must not be
	 * null.
	 */
	private static String csvField(String value) {
		if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}
	
	/** Utility Method for building the criteria label cells **/
	private static PdfPCell createLabelCell(Cell cellkey) {
		// Label cells draw top and left borders and value cells draw top and right, so each
		// key/value pair in the two-column criteria table reads as one boxed row; the cell must
		// hold a string value.
		Font font = new Font(Font.HELVETICA, 8.0f, Font.BOLD, Color.DARK_GRAY);
		PdfPCell cell = new PdfPCell(new Phrase(cellkey.getStringCellValue(),font));
		PDFStyle.labelCellStyle(cell);
		cell.setBorder(Rectangle.TOP | Rectangle.LEFT);

		return cell;
	}
	
	/**
	 * Pairs with createLabelCell as the right-hand, left-aligned value of a criteria row.
	 */
	private static PdfPCell createValueCell(Cell cellValue) {
		Font font = new Font(Font.HELVETICA, 8.0f, Font.NORMAL, Color.BLACK);
		PdfPCell cell = new PdfPCell(new Phrase(cellValue.getStringCellValue(), font));
		PDFStyle.valueCellStyle(cell);
		cell.setBorder(Rectangle.TOP | Rectangle.RIGHT);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		return cell;
	}
	
	/**
	 * Column header cells get bold white text on the same blue used by the Grand Total cell.
	 */
	private static PdfPCell createHeaderCell(Cell cell) {
		Font font = new Font(Font.HELVETICA, 8.0f, Font.BOLD, Color.WHITE);
		PdfPCell pcell = new PdfPCell(new Phrase(cell.getStringCellValue(), font));
		PDFStyle.valueCellStyle(pcell);
		pcell.setBackgroundColor(new Color(0, 121, 182));
		pcell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP);
		return pcell;
	}
		
	  /**
	   * Expects the first sheet to hold the report title in row 1 column 0, the criteria heading
	   * in row 2, criteria key/value rows next, then one column header row and the data rows; for
	   * example, with noSummaryRows 4, rows 3 to 5 are criteria, row 6 is the header and rows from
	   * 7 on are data.
	   */
	  public void convertExceltoPDF(XSSFWorkbook my_xls_workbook, ServletOutputStream outStream,int noSummaryRows,int reportTableColumns)throws DocumentException, FileNotFoundException, IOException {
		  Document iText_xls_2_pdf = new Document();
		
		  Font fontCell = new Font(Font.HELVETICA, 8.0f, Font.NORMAL, Color.BLACK);
		try {
			XSSFSheet my_worksheet = my_xls_workbook.getSheetAt(0);
			Iterator<Row> rowIterator = my_worksheet.iterator();
			int noOfSummaryRows = noSummaryRows;
			// The header row is at index upperLimitSummaryRows-1 and data starts at
			// upperLimitSummaryRows; these two indexes drive every branch of the row loop below.
			int upperLimitSummaryRows = 3+noOfSummaryRows;
			int noOfrows = my_worksheet.getPhysicalNumberOfRows();
			int noOfTableRows =  noOfrows-noOfSummaryRows  ;
		
			PdfWriter.getInstance(iText_xls_2_pdf, outStream);
			iText_xls_2_pdf.open();
			PdfPTable summary_table = new PdfPTable(1);
			// When the response lacks SummaryDataColumnCount, the column count is taken from the
			// column header row, since the table needs a positive column count.
			if (reportTableColumns <= 0) {
				reportTableColumns = my_worksheet.getRow(upperLimitSummaryRows-1).getLastCellNum();
			}
			PdfPTable my_table = new PdfPTable(reportTableColumns);
			PdfPTable header_table = new PdfPTable(1);
			PdfPTable criterion_tableHeader = new PdfPTable(1);
			//Criteria Table and its Dynamic Header
			PdfPTable criteria_Table = new PdfPTable(2);
			// The detail report gets a wider label column (2:3) than the other reports (1:3).
			if(my_worksheet.getRow(1).getCell(0).toString().equals("User_Access_Detail_Report")){
				criteria_Table.setWidths(new float[] { 2, 3 });
			}else{criteria_Table.setWidths(new float[] { 1, 3 });}
			
			Font font = new Font(Font.HELVETICA, 14.0f, Font.BOLD, Color.WHITE);
			//Header Row with the report title
			Cell  cell_header = my_worksheet.getRow(1).getCell(0);
			// Underscores in the stored title are shown as spaces, so "User_Access_Detail_Report"
			// prints as "User Access Detail Report".
			PdfPCell header_cell = new PdfPCell(new Phrase(cell_header.getStringCellValue().replaceAll("_"," "), font));
			header_cell.setColspan(6);
			PDFStyle.headerCellStyle(header_cell);
			header_cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP);
			header_table.addCell(header_cell);
			
			//Criteria TableHeader
			Cell  cell_criterion = my_worksheet.getRow(2).getCell(0);
			PdfPCell criterionheader_cell = new PdfPCell(new Phrase(cell_criterion.getStringCellValue(), font)); //here it is criteria
			criterionheader_cell.setColspan(6);
			PDFStyle.headerCellStyle(criterionheader_cell);
			criterion_tableHeader.addCell(criterionheader_cell);
			
			//Skip the first three rows, already read above
			rowIterator.next();rowIterator.next();rowIterator.next();
			
			float totalHours = 0;
			// Locale.ROOT keeps the decimal separator a dot, which Float.parseFloat needs when it
			// reads the formatted text back.
			DecimalFormat form = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		
			// For each row, iterate through all the columns
			while (rowIterator.hasNext()) {
				Row rowi =rowIterator.next();
				// Rows before the table header hold criteria key/value pairs
				//Will print the CriteriaTable
				if(rowi.getRowNum() < upperLimitSummaryRows-1 && rowi.getRowNum()>2)
				{
				Iterator<Cell> cellIterator = rowi.cellIterator();
                    while (cellIterator.hasNext()) {
                        Cell cellkey = cellIterator.next();
                        // Two cells are taken per pass, so a criteria row must hold its cells in
                        // key/value pairs; an odd count makes the second next() throw.
                        Cell cellValue = cellIterator.next();							                   
                        criteria_Table.addCell(createLabelCell(cellkey));
                        criteria_Table.addCell(createValueCell(cellValue));
                    }
				}

				//Will print the Main Table with Header
				else if (rowi.getRowNum()== upperLimitSummaryRows-1)
				{
					Iterator<Cell> cellIterator = rowi.cellIterator();
	                while (cellIterator.hasNext()) {
	                	Cell celli = cellIterator.next();
	                	PdfPCell table_cell = new PdfPCell(new Phrase(celli.getStringCellValue(),fontCell));
	                    my_table.addCell(createHeaderCell(celli));
	                }		
				}
				else if(rowi.getRowNum() >=upperLimitSummaryRows)
				{
				Iterator<Cell> cellIterator = rowi.cellIterator();
                    while (cellIterator.hasNext()) {
                    	Cell celli = cellIterator.next();
	                	switch (celli.getCellTypeEnum()) {
	                	case NUMERIC:
	                		PdfPCell table_cell;
	                		// Only the last column is treated as an hours value and rounded to two
	                		// decimals, so 2.456 is shown and summed as 2.46; the other numeric
	                		// columns are cut to whole numbers, so 3.9 shows as 3.
	                		if(celli.getColumnIndex() == reportTableColumns-1)
	                		{
	                			totalHours += Float.parseFloat(form.format(celli.getNumericCellValue()));
	                			table_cell = new PdfPCell(new Phrase("" + Float.parseFloat(form.format(celli.getNumericCellValue())),fontCell));
	                		}
	                		else
	                		{
	                			Double val= celli.getNumericCellValue(); 
	                			table_cell = new PdfPCell(new Phrase("" + val.intValue(),fontCell));
	                		}
	                			table_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	                			my_table.addCell(table_cell);
	                					
	                			break;     				
	                	case STRING:
	                		
	                		 table_cell = new PdfPCell(new Phrase(celli.getStringCellValue(),fontCell));						
	                		// The last two columns are right-aligned; with 5 columns that is
	                		// indexes 3 and 4.
	                		if(celli.getColumnIndex() > reportTableColumns-3)
	                		{
	                			table_cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	                		}
	                		if(celli.getColumnIndex() == reportTableColumns-1)
	                		{
	                			// A string in the last column must parse as a float. Otherwise the
	                			// NumberFormatException ends the whole conversion.
	                			totalHours +=  Float.parseFloat(celli.getStringCellValue());
	                		}
	                		my_table.addCell(table_cell);    		
	                		
	                		break;
	                	default:
	                		break;
	                	}
                    }
						
					}
				}
				
				// After all rows, a blank spacer row spanning every column separates the data from
				// the total line.
				PdfPCell cell2 = new PdfPCell(new Phrase(" "));
				cell2.setColspan(reportTableColumns);
				cell2.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
				my_table.addCell(cell2);
				
				Font lastFont = new Font(Font.HELVETICA, 8.0f, Font.BOLD, Color.WHITE);
				cell2 = new PdfPCell(new Phrase("Grand Total",lastFont));
				cell2.setBackgroundColor(new Color(0, 121, 182));
				// The label spans all but the last column so the total lands under the hours
				// column.
				cell2.setColspan(reportTableColumns-1);
				cell2.setFixedHeight(10);
				my_table.addCell(cell2);
				
				// The running float total is rounded to two decimals through the same format
				// before it is printed.
				cell2 = new PdfPCell(new Phrase("" +Float.parseFloat(form.format(totalHours)),fontCell));
				cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
				my_table.addCell(cell2);
				// Add everything into document
				my_table.setHeaderRows(1);
				header_table.setSpacingBefore(30f);
				iText_xls_2_pdf.add(header_table);
				iText_xls_2_pdf.add(Chunk.NEWLINE);
				iText_xls_2_pdf.add(Chunk.NEWLINE);
				header_table.setSpacingAfter(30f);
				header_table.setSpacingBefore(30f);
				iText_xls_2_pdf.add(criterion_tableHeader);
				header_table.setSpacingAfter(30f);
				header_table.setSpacingBefore(30f);
				iText_xls_2_pdf.add(criteria_Table);
				
				iText_xls_2_pdf.add(Chunk.NEWLINE);
				iText_xls_2_pdf.add(Chunk.NEWLINE);	
				header_table.setSpacingAfter(30f);
				iText_xls_2_pdf.add(my_table);
				my_table.setSpacingAfter(30f);
			
			// Closing finishes the PDF on the servlet stream; the caller flushes that stream
			// afterwards.
			iText_xls_2_pdf.close();
		}
		catch(Exception ex) {
			EWNGLogger.debug("", ex, "");
			// Failures are logged here and rethrown as IOException, which the catch block in
			// service handles; by then PDF bytes may already have been sent.
			throw new IOException(ex);
		}
	}

}
