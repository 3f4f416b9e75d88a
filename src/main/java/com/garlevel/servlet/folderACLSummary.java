/*
 * Builds the folder ACL report as CSV, PDF or, for any other repType, an XLSX sheet, and writes it
 * straight to the response. doGet sends two requests through the session bean: a summary-report
 * request for the column lists and data rows, and a folder-property request for the folder name.
 * It stops on any Status other than "0". The output then follows a fixed order: title, criteria
 * (folder name, level, leaf flag), localized column headings, then one line, table run or sheet
 * row per data row. doPost delegates to doGet, so both methods behave alike.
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

public class folderACLSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;
	protected void doGet(HttpServletRequest request ,HttpServletResponse response)throws ServletException, IOException 
	{
		// The character encoding is set from the bundle before the first getParameter call,
		// because the servlet container only applies it to parameters that have not been read yet.
		request.setCharacterEncoding(EWUtility.getResourceBundle(request.getSession(), "odadmingen").getString("Encoding"));
		String repType = request.getParameter("repType");		
		repType = CustomEncoder.encode(repType);
		repType = CustomEncoder.decode(repType);
		HttpSession session = request.getSession();
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		String reportName = rsbGen.getString("FolderACLReport");
		// Headers are set from repType and the localized report name before any body bytes are
		// written, because headers cannot change once the response is committed.
		EWUtility.setResponseHeadersForContent(request, response, repType, reportName);
		SXSSFWorkbook workbook1 = null;
		try {
			int rowid = 0;			
			int colid = 0;
			// The streaming workbook keeps a window of 100 rows in memory and moves older rows to
			// temporary storage. It is created for every format but only written for XLSX, and the
			// finally block disposes of it.
			workbook1 = new SXSSFWorkbook(100);
			Sheet sheet1 = workbook1.createSheet();
			// Row 0 stays empty and rowid always names the next free row. The XLSX layout below is
			// title at row 1, criterion at 2, an empty row 3, folder name, level and leaf flag at
			// rows 4 to 6, headings at row 7 and data from row 8.
			Row row1 = sheet1.createRow(rowid++);
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing, empty or literal "null" UID is replaced by a newly generated one and
			// stored back on the session bean.
			if(omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")){
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID); 
			}
			String themeColor = (String) session.getAttribute("ThemeColor");
			if(themeColor == null)	
				themeColor = "3399CC";
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String strReportEncoding = adminGenRSB.getString("Report-Encoding");
			String foldId = request.getParameter("SelFolderId");
			foldId = CustomEncoder.encode(foldId);
			foldId = CustomEncoder.decode(foldId);
			String leafFlag = request.getParameter("LeafFlag");
			leafFlag = CustomEncoder.encode(leafFlag);
			leafFlag = CustomEncoder.decode(leafFlag);
			String level = request.getParameter("Level");
			level = CustomEncoder.encode(level);
			level = CustomEncoder.decode(level);
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			sessionBean.getJtsIpAddress();
			String strport = sessionBean.getJtsPort();
			Integer.parseInt(strport);
			String leaf = "";
			DMSInputXml dmsIpXml = new DMSInputXml();
			String folderName = "";
			String enterLine = "\n";
			String separator=",";
			StringBuilder sb = new StringBuilder("");
			// Asks for the FACLR summary of the selected folder with the given level and leaf
			// flag; the reply carries the Columns and ReportData sections read below.
			String inputXml = dmsIpXml.generateSummaryReport(cabinetName, userDbId, "", "", "", foldId,level, leafFlag, "", "", "FACLR");			
			String responseXml = "";
			ServletOutputStream out2 = null;
			// The PDF writer is later bound to this stream, so the document's bytes go straight
			// into the response as content is added.
			out2 = response.getOutputStream();
			PdfPCell c = null;
			Document document = null;
			// The tables differ in column count. table holds the single criterion title and table1
			// pairs each label with its value. table2 and table3 take four cells per row, so
			// headings and data wrap to a new PDF row after every fourth cell.
			PdfPTable table = new PdfPTable(1);					
			PdfPTable table1 = new PdfPTable(2);
			PdfPTable table2 = new PdfPTable(4);
			PdfPTable table3 = new PdfPTable(4);
			PdfPCell c1 = null;
			PdfPCell c2 = null;
			PdfPCell c3 = null;
			Paragraph preface = null;
			Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();
			try
			{
				responseXml = sessionBean.execute(inputXml.toString());
			}
			catch(Exception ex)
			{
				throw new Exception(ex.getMessage());
			}
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			// Any Status other than "0" aborts the report with the server's Error text; the outer
			// catch turns it into a ServletException.
			String status = outputXml.getVal("Status");
			if(!status.equalsIgnoreCase("0"))
			{
				throw new Exception(outputXml.getVal("Error"));
			}
			// These are three views of the same reply: data rows, the column keys used to read
			// each row, and the localized names printed as headings. Headings and cells line up
			// only because both lists are walked in the same order.
			DMSXmlList foldPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");
			DMSXmlList columnListHeading = outputXml.createList("Columns", "LocaleColumn");
			try{
				if(repType.equalsIgnoreCase("csv"))
				{	
					sb.append((adminGenRSB.getString("FOLDER_ACL_REPORT"))+enterLine);
					sb.append((adminGenRSB.getString("CRITERION"))+":"+enterLine);
				}
				else if(repType.equalsIgnoreCase("pdf"))
				{
					String heading = new String((adminGenRSB.getString("FOLDER_ACL_REPORT")+"\n"));
					// The page is landscape A4. The document is created and opened only here, so
					// every later document call sits behind the same pdf check.
					document = new Document(PageSize.A4.rotate());
					PdfWriter.getInstance(document, out2);
					document.open();
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading,catFont));
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				}
				else
				{
					row1  =  sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("FOLDER_ACL_REPORT"));
					
					colid = 0;
					row1  =  sheet1.createRow(rowid++);
					cell1 =  row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("CRITERION")+":");
					
					colid = 0;
					row1  =  sheet1.createRow(rowid++);
				}
				// A separate folder-property request supplies the display name of the selected
				// folder for the criteria block.
				String ipXml = dmsIpXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");
				String returnXml = "";
				try
				{
					returnXml = sessionBean.execute(ipXml.toString());
				}
				catch(IOException ex)
				{
					throw new Exception(ex.getMessage());
				}
				DMSXmlResponse opXml = new DMSXmlResponse(returnXml);
				String stats = opXml.getVal("Status");
				if(!stats.equalsIgnoreCase("0"))
				{
					throw new Exception(opXml.getVal("Error"));
				}
				folderName = opXml.getVal("FolderName");
				// Any LeafFlag other than Y (case ignored), including a missing one, is shown as
				// the localized No.
				if("Y".equalsIgnoreCase(leafFlag))
					leaf = adminGenRSB.getString("Yes");
				else
					leaf = adminGenRSB.getString("No");
				if(repType.equalsIgnoreCase("csv"))
				{
					String LEVEL = adminGenRSB.getString("LEVEL");
					LEVEL = CustomEncoder.encode(LEVEL);
					LEVEL = CustomEncoder.decode(LEVEL);
					sb.append((adminGenRSB.getString("SEARCH_FOLDER_NAME")) + ":" + folderName + enterLine );
					sb.append(LEVEL + ":" +  level + enterLine );
					sb.append((adminGenRSB.getString("INCLUDE_LEAF_FLAG")) + ":" +  leaf + enterLine);
				} else if(repType.equalsIgnoreCase("pdf")) {
					// Each generateTable call appends one cell, so the six calls on the two-column
					// table1 form three label/value rows.
					pdfProp.generateTable(c, (adminGenRSB.getString("CRITERION")), table,request);
					document.add(table);
					pdfProp.generateTable(c1, (adminGenRSB.getString("SEARCH_FOLDER_NAME")), table1,request);
					pdfProp.generateTable(c1, folderName, table1,request);
					pdfProp.generateTable(c1, (adminGenRSB.getString("LEVEL")), table1,request);
					pdfProp.generateTable(c1, level, table1,request);
					pdfProp.generateTable(c1, (adminGenRSB.getString("INCLUDE_LEAF_FLAG")), table1,request);
					pdfProp.generateTable(c1, leaf, table1,request);
					document.add(table1);
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				} else {
					row1  =  sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue((adminGenRSB.getString("SEARCH_FOLDER_NAME")) + ":" + folderName );
					
					colid = 0;
					row1  =  sheet1.createRow(rowid++);
					cell1 =  row1.createCell(colid++);
					cell1.setCellValue(	(adminGenRSB.getString("LEVEL")) + ":" +  level );
					
					colid = 0;
					row1  =  sheet1.createRow(rowid++);
					cell1 =  row1.createCell(colid++);
					cell1.setCellValue(	(adminGenRSB.getString("INCLUDE_LEAF_FLAG")) + ":" +  leaf );
					
					colid = 0;
					row1  =  sheet1.createRow(rowid++);
				}
			}
			catch(Exception e)
			{
				throw e;
			}
			if(columnListHeading!=null)
			{
				columnListHeading.reInitialize(true);
				while(columnListHeading.hasMoreElements(true))
				{
					// In CSV each heading is followed by a comma, so the heading line ends with
					// one and is only ended by the newline that starts the first data row.
					if(repType.equalsIgnoreCase("csv"))
					{
						sb.append(columnListHeading.getVal("LocaleColumn") + separator);
					}
					else if(repType.equalsIgnoreCase("pdf"))
					{  
						pdfProp.generateTable(c2, columnListHeading.getVal("LocaleColumn"), table2,request);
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
			if(foldPropList!=null)
			{
				foldPropList.reInitialize(true);
				while(foldPropList.hasMoreElements(true))
				{
					if(repType.equalsIgnoreCase("csv"))
					{
						sb.append(enterLine);
					}
					else if(!repType.equalsIgnoreCase("pdf"))
					{
						// XLSX gets a new sheet row per data row with the column counter reset;
						// PDF needs neither because table3 wraps on its own.
						row1  =  sheet1.createRow(rowid++);
						colid = 0;
					}
					// The column list is rewound for every data row, because each row is read by
					// looking up its value under every column key in turn.
					columnList.reInitialize(true);
					while(columnList.hasMoreElements(true))
					{
						if(repType.equalsIgnoreCase("csv"))
						{
							// Example: the value a"b,c is written as "a""b,c", so the comma and
							// the quote survive CSV parsing.
							sb.append(csvField(foldPropList.getVal(columnList.getVal("Column"))) + separator);
						}
						else if(repType.equalsIgnoreCase("pdf"))
						{  
							pdfProp.generateTable(c3, foldPropList.getVal(columnList.getVal("Column")), table3,request);
						}
						else
						{
							Cell cell1 = row1.createCell(colid++);
							cell1.setCellValue(foldPropList.getVal(columnList.getVal("Column")));
						}
						columnList.skip(true);
					}
					foldPropList.skip(true);
				}
			}
			try{
				if(repType.equalsIgnoreCase("csv"))
				{
					ServletOutputStream out1 = null; 
					out1 = response.getOutputStream();
					// The CSV text is encoded with the bundle's Report-Encoding, which is a
					// separate setting from the request Encoding.
					byte[] csvBytes = sb.toString().getBytes(strReportEncoding);
					out1.write(csvBytes, 0, csvBytes.length);
					out1.flush();
				}
				else if(repType.equalsIgnoreCase("pdf"))
				{
					table2.setWidthPercentage(100);
					table3.setWidthPercentage(100);
					document.add(table2);
					document.add(table3);
					// Closing the document writes the remaining PDF content to the response stream
					// bound earlier.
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
			catch(IOException ex)
			{
				// A failure while writing the body is only logged, so it does not become a
				// ServletException.
				EWNGLogger.debug("", ex,"");
			}
		} catch (Exception e) {
			EWNGLogger.debug("", e,"");
			// Every other failure, including a non-zero Status, is logged and rethrown as a
			// ServletException that carries the cause.
			throw new ServletException(e);
		} finally {
			// This runs on success and failure alike, so the streaming workbook's temporary
			// storage is released.
			if (workbook1 != null)
				workbook1.dispose();
		}
	}

	/**
	 * Quotes a field only when it contains a comma, double quote, CR or LF, doubling any embedded
	 * quotes; null and plain values come back unchanged.
	 */
	private static String csvField(String v)
	{
		if (v == null || (v.indexOf(',') < 0 && v.indexOf('"') < 0 && v.indexOf('\n') < 0 && v.indexOf('\r') < 0))
			return v;
		return "\"" + v.replace("\"", "\"\"") + "\"";
	}

	/**
	 * POST requests are handled exactly like GET.
	 */
	protected void doPost(HttpServletRequest request ,HttpServletResponse response)throws ServletException, IOException 
	{
		doGet(request,response);
	}
}
