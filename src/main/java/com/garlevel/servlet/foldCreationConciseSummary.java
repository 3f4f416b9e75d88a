/*
 * Builds a folder creation summary report for a selected folder and date range and streams it back
 * as CSV text, a PDF, or, for any other report type, a spreadsheet. The request parameters go into
 * an NGOGenerateSummaryReport XML request that the session bean executes. A second call looks up
 * the folder's name for the criteria section. The column list and row list from the first response
 * then drive the header and data output for the chosen format. Local counters rowid and colid
 * track the spreadsheet position across all of these steps, and the format branches are repeated
 * at each stage.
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
 * Handles GET and POST the same way and keeps no per-request fields, so all report state lives in
 * local variables of doGet.
 */
public class foldCreationConciseSummary extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public foldCreationConciseSummary() {
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		// Only "csv" and "pdf", compared case-insensitively, select those formats; every other
		// value falls through to the spreadsheet branches.
		String repType = request.getParameter("repType");		
		repType = CustomEncoder.encode(repType);
		repType = CustomEncoder.decode(repType);
		HttpSession session = request.getSession();
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session,"odadmingen");
		String reportName = rsbGen.getString("FolderCreationSummaryReport");
		EWUtility.setResponseHeadersForContent(request, response, repType, reportName);
		SXSSFWorkbook workbook1 = null;

		try {

			int rowid = 0;
			int colid = 0;
			// The streaming workbook keeps 100 rows in memory and flushes older rows to temporary
			// storage. It is created for every format but written only in the spreadsheet case,
			// and the finally block disposes of it.
			workbook1 = new SXSSFWorkbook(100);
			Sheet sheet1 = workbook1.createSheet();
			// This first row stays empty and becomes row 0 of the spreadsheet layout described
			// below.
			Row row1 = sheet1.createRow(rowid++);

			EWSessionBean sessionBean = (EWSessionBean) session	.getAttribute("sessionBean");
			EWUtility.setLocaleToSession(request, session);
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session,"odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing, empty or literal "null" UID is replaced by a freshly generated number,
			// which is stored on the session bean so later requests see it.
			if (omnidocsUID == null || omnidocsUID.equals("")	|| omnidocsUID.equalsIgnoreCase("null"))
			{
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}
			String themeColor = (String) session.getAttribute("ThemeColor");
			if (themeColor == null)
				themeColor = "3399CC";

			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String repEncoding = adminGenRSB.getString("Report-Encoding");
			
			String docreport = adminGenRSB.getString("FOLDER_CREATION_REPORT")+ "\n";
			
			String foldId = request.getParameter("SelFolderId");
			foldId = CustomEncoder.TO_SANITIZE_STRING(foldId);
			foldId = CustomEncoder.encode(foldId);
			foldId = CustomEncoder.decode(foldId);
			String startDate = request.getParameter("StartDate");	
			startDate = CustomEncoder.TO_SANITIZE_STRING(startDate);
			startDate = CustomEncoder.encode(startDate);		
			startDate = CustomEncoder.decode(startDate);
			String toDate = request.getParameter("ToDate");
			toDate = CustomEncoder.TO_SANITIZE_STRING(toDate);
			toDate = CustomEncoder.encode(toDate);
			toDate = CustomEncoder.decode(toDate);	
			String leafFlag = request.getParameter("LeafFlag");
			leafFlag = CustomEncoder.TO_SANITIZE_STRING(leafFlag);
			leafFlag = CustomEncoder.encode(leafFlag);
			leafFlag = CustomEncoder.decode(leafFlag);
			String level = request.getParameter("Level");
			level = CustomEncoder.TO_SANITIZE_STRING(level);
			level = CustomEncoder.encode(level);
			level = CustomEncoder.decode(level);
			
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String ipAddress = sessionBean.getJtsIpAddress();
			String strport = sessionBean.getJtsPort();
			// A non-numeric port throws NumberFormatException here, which reaches the outer catch
			// and yields a 500 if nothing has been committed.
			int port = Integer.parseInt(strport);
			String leaf = "";
			DMSInputXml dmsInputXml = new DMSInputXml();
			String folderName = "";	
			String enterLine = "\n";
			String separator=",";
			StringBuilder sb = new StringBuilder("");
			
			// create input Xml
			StringBuilder inputXml = new StringBuilder
					("<?xml version=\"1.0\"?>");

			// Only the request-supplied values pass through escapeXml; cabinet name and user id
			// from the session are inserted as they are. ObjectType F and IncludeSubFolder Y are
			// fixed for this report.
			inputXml.append("<NGOGenerateSummaryReport_Input>");
		
			inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
			inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
			inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
			inputXml.append("<DateFrom>" + escapeXml(startDate) + "</DateFrom>");
			inputXml.append("<DateTo>" + escapeXml(toDate) + "</DateTo>");
			inputXml.append("<ObjectType>F</ObjectType>");
			inputXml.append("<LookInFolder>" + escapeXml(foldId) + "</LookInFolder>");
			inputXml.append("<Level>" + escapeXml(level)+ "</Level>");
			inputXml.append("<IncludeLeafFlag>" + escapeXml(leafFlag) + "</IncludeLeafFlag>");
			inputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
			inputXml.append("</NGOGenerateSummaryReport_Input>");

			String responseXml = "";
        
	        ServletOutputStream out2 = null;
	       
	        out2 = response.getOutputStream();
	        
	        Document document = null;
	        
	        // table holds the single criterion heading, table1 alternates label and value cells,
	        // table2 receives the column headers and table3 the data values. A PdfPTable places
	        // cells left to right and starts a new row after every fourth cell in the four-column
	        // tables.
	        PdfPTable table = new PdfPTable(1);
	        PdfPTable table1 = new PdfPTable(2);
	        PdfPTable table2 = new PdfPTable(4);
	        PdfPTable table3 = new PdfPTable(4);
	        PdfPCell c = null;
            PdfPCell c1 = null;
            PdfPCell c2 = null;
            PdfPCell c3 = null;
            Paragraph preface = null;
            Font catFont = new Font(Font.TIMES_ROMAN, 18,
                    Font.BOLD);
            PDFProperties pdfProp = new PDFProperties();

			// execute the input Xml and get Output string
			try {
				// Any execution failure is rethrown with only its message, so it ends in the outer
				// catch with a logged error and a 500 response.
				responseXml = sessionBean.execute(inputXml.toString());
			} 
			catch (Exception ex) {
				throw new Exception(ex.getMessage());
			}

			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");
			// Any status other than "0" aborts the whole report with the server's Error text.
			if (!status.equalsIgnoreCase("0")) {
				throw new Exception(outputXml.getVal("Error"));
			}
			
			// Rows come from ReportData and column names from Columns; each row's values are later
			// looked up by column name, so the output follows the column order.
			DMSXmlList foldPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");	
			// Exceptions from the heading, the folder lookup and the criteria output are swallowed
			// by the empty catch below. The report then continues with headers and rows, and
			// folderName stays empty.
			try{					
				if (repType.equalsIgnoreCase("csv")) {
					sb.append(adminGenRSB.getString("FOLDER_CREATION_SUMMARY_REPORT")+
					enterLine+(adminGenRSB.getString("CRITERION")+":"+ enterLine));	
				} else if (repType.equalsIgnoreCase("pdf")) {
					String heading = new String(adminGenRSB.getString("FOLDER_CREATION_SUMMARY_REPORT")+ "\n");
					// The PDF is landscape A4 and is written straight to the response stream, so
					// it must be opened before any add and closed after the last table.
					document = new Document(PageSize.A4.rotate());
			        PdfWriter.getInstance(document, out2);
			        document.open();
					preface = new Paragraph();
		            	pdfProp.addEmptyLine(preface, 1);
		                preface.add(new Paragraph(heading,catFont));
		                pdfProp.addEmptyLine(preface, 1);
		                document.add(preface);		                
				} else {
					row1 = sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("FOLDER_CREATION_SUMMARY_REPORT"));
					colid=0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("CRITERION")+":");
					colid=0;
					// In the spreadsheet this row stays blank, because the folder name below goes into a
					// new row.
					// Full layout: 0 blank, 1 title, 2 "Criterion:", 3 blank, 4 folder, 5 level, 6
					// leaf flag, 7 column headers, 8 onward data. If the lookup fails first, the
					// headers land in row 3 instead.
					row1 = sheet1.createRow(rowid++);
				}
				
				// This second server call fetches the selected folder's properties only to get its
				// display name for the criteria section.
				String ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");
				String returnXml = "";
				
				try {
					 returnXml = sessionBean.execute(ipXml.toString());
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				}
				
				DMSXmlResponse opXml = new DMSXmlResponse(returnXml);
				
				String stats = opXml.getVal("Status");
				if (!stats.equalsIgnoreCase("0")) {
					throw new Exception(opXml.getVal("Error"));
				}
				folderName = opXml.getVal("FolderName");
				// Only "Y", in any case, shows as Yes; every other value, including an empty one,
				// shows as No.
				if (leafFlag.equalsIgnoreCase("Y")) {
					leaf = adminGenRSB.getString("Yes");
				} else {
					leaf = adminGenRSB.getString("No");
				}

				if (repType.equalsIgnoreCase("csv")) {	
				String LEVEL = adminGenRSB.getString("LEVEL");
				LEVEL = CustomEncoder.encode(LEVEL);
				LEVEL = CustomEncoder.decode(LEVEL);
						sb.append(adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+folderName+enterLine+LEVEL+":"+
								level+ enterLine+(adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+leaf+enterLine));		
				} else if (repType.equalsIgnoreCase("pdf")) {					
			           	pdfProp.generateTable(c, adminGenRSB.getString("CRITERION"), table,request);
		                document.add(table);
		                pdfProp.generateTable(c1, adminGenRSB.getString("SEARCH_FOLDER_NAME"), table1,request);
		                pdfProp.generateTable(c1, folderName, table1,request);
		                pdfProp.generateTable(c1, adminGenRSB.getString("LEVEL"),table1,request);
		                pdfProp.generateTable(c1, level, table1,request);
		                pdfProp.generateTable(c1, adminGenRSB.getString("INCLUDE_LEAF_FLAG"),table1,request);
		                pdfProp.generateTable(c1,leaf, table1,request);
		                document.add(table1);
		                preface = new Paragraph();
		                pdfProp.addEmptyLine(preface, 1);
		                document.add(preface);		                
				} else {
					row1 = sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+folderName);
					colid=0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("LEVEL")+":"+level);
					colid=0;	
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+leaf);
					colid=0;
					row1 = sheet1.createRow(rowid++);
				}
			} 
			catch (Exception e) {
			}
			// Header cells go into the row created last: the blank row after the leaf flag, or, when
			// the folder lookup fails, the blank row after "Criterion:".
			if (columnList != null) {
				// The list is rewound and then walked with hasMoreElements and skip. The CSV
				// header line keeps a trailing comma, so columns Name and Count give
				// "Name,Count,".
				columnList.reInitialize(true);
				while (columnList.hasMoreElements(true)) {
					if (repType.equalsIgnoreCase("csv")) {
						sb.append(columnList.getVal("Column")+separator);
					} else if (repType.equalsIgnoreCase("pdf")) {
						pdfProp.generateTable(c2,columnList.getVal("Column"), table2,request);
					} else {
						Cell cell1 = row1.createCell(colid++);
						cell1.setCellValue(columnList.getVal("Column"));
					}

					columnList.skip(true);
				}
				colid=0;
			}
			if (foldPropList != null) {
				foldPropList.reInitialize(true);
				while (foldPropList.hasMoreElements(true)) {
					// Each CSV row starts with a newline rather than ending with one, so two rows
					// after that header read "Name,Count,\nx,1,\ny,2," with no final newline.
					if (repType.equalsIgnoreCase("csv")) {
						sb.append(enterLine);						
					}
					else if( !repType.equalsIgnoreCase("pdf")) {
						row1 = sheet1.createRow(rowid++);
						colid=0;	
					}
						// The column list is rewound for every data row so each row's values come
						// out in the same order as the headers.
						columnList.reInitialize(true);
						while (columnList.hasMoreElements(true)) {
							if (repType.equalsIgnoreCase("csv")) {
								sb.append(foldPropList.getVal(columnList.getVal("Column"))+separator);
							} else if (repType.equalsIgnoreCase("pdf")) {
								// All data cells go into table3 in sequence, and the table's
								// column count alone decides where each row wraps.
								pdfProp.generateTable(c3,foldPropList.getVal(columnList.getVal("Column")), table3,request);
							} else {
								Cell cell1 = row1.createCell(colid++);
								cell1.setCellValue(foldPropList.getVal(columnList.getVal("Column")));
							}
							columnList.skip(true);
						}
						foldPropList.skip(true);					
				}
			}
			try {
				if (repType.equalsIgnoreCase("csv")) {
			        ServletOutputStream out1 = null;
			        out1 = response.getOutputStream();		        
				// The CSV text is encoded using the configured report encoding.
				byte[] csvBytes = sb.toString().getBytes(repEncoding);
				out1.write(csvBytes,0,csvBytes.length); 
				out1.flush();
				}
				else if (repType.equalsIgnoreCase("pdf")) {	
					// The header and data tables are added only after all their cells exist.
					// Closing the document finishes the PDF on the stream obtained earlier, which
					// is the same response stream fetched again here.
					table2.setWidthPercentage(100);
					table3.setWidthPercentage(100);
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
					// Writing the workbook includes the rows already flushed to temporary storage
					// by the streaming window.
					workbook1.write(out1);
					out1.flush();
				}
			} 
				        
			catch (IOException ex) {
				// Write failures are only logged, because the response may already be partly sent
				// and can no longer carry an error status.
				EWNGLogger.debug("", ex, "");
			}
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
			// An error status is sent only while nothing has been committed; otherwise the client
			// receives whatever output was already flushed.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// dispose removes the workbook's temporary files and runs for every format, because
			// the workbook is always created.
			if (workbook1 != null)
				workbook1.dispose();
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST requests take exactly the same path as GET, reading the same parameters.
		doGet(request, response);
	}

	/**
	 * Escapes the five XML special characters, for example a<b&c becomes a&lt;b&amp;c. A null
	 * value is returned as null.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return value;
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Every other character, including non-ASCII text, is copied unchanged.
			switch (ch) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&apos;"); break;
			default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}

}
