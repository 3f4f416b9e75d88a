/*
 * Builds a tabular report for one folder by sending a summary-report request and a folder-property
 * request through the session bean's execute call, then writes it to the response as CSV, PDF or a
 * streamed Excel workbook. The repType parameter picks the format for every step: "csv" and "pdf"
 * (ignoring case) select those outputs, and any other value selects the workbook. Output is
 * written in a fixed order: title, then the criteria (folder name, level, leaf flag), then the
 * localized column headings, then one line per returned row. POST requests take the same path as
 * GET.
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

public class documentWithoutDataDefinitionSummary extends HttpServlet
{

	private static final long serialVersionUID = 1L;

	/**
	 * Errors are caught and logged at debug level rather than rethrown, so a failure after the
	 * headers are set ends the request with a partial or empty body.
	 */
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
		String repType=request.getParameter("repType");
		HttpSession session=request.getSession();
		
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		String reportName = rsbGen.getString("documentWithoutDataDefinitionSummary");
		/**
		 * Function setResponseHeadersForContent is called to add headers in response header.
		 */
		EWUtility.setResponseHeadersForContent(request,response,repType,reportName);

		// Declared outside the try so the finally block can dispose of it even when report
		// building fails.
		SXSSFWorkbook workbook1 = null;
		try {
			int rowid = 0,colid = 0;
			// The streaming workbook keeps only the last 100 rows in memory and spills older rows
			// to temporary files, which dispose() in the finally block removes.
			workbook1 = new SXSSFWorkbook(100);
			Sheet sheet1 = workbook1.createSheet();
			// Row 0 is left empty, so rowid is 1 when the format branches start.
			Row row1 = sheet1.createRow(rowid++);
			
			EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
			EWUtility.setLocaleToSession(request, session);
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing, empty or literal "null" UID is replaced with a newly generated number and
			// stored back in the session bean.
			if(omnidocsUID==null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null"))
			{
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}
			ServletOutputStream outputStream = null;
			outputStream = response.getOutputStream();
			Document document = null;
			// Only the PDF branch uses these tables: one column for the criterion heading, two for
			// label and value pairs, and four each for the column headings and the row values.
			PdfPTable table = new PdfPTable(1);
			PdfPTable table1 = new PdfPTable(2);
			PdfPTable table2 = new PdfPTable(4);
			PdfPTable table3 = new PdfPTable(4);
			PdfPCell cellCriterion = null;
			PdfPCell cellValue = null;
			PdfPCell cellColumnHeading = null;
			PdfPCell cellFieldValue = null;
			Paragraph preface = null;
			Font catFont = new Font(Font.TIMES_ROMAN, 18,Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();
			String themeColor = (String)session.getAttribute("ThemeColor");
			if(themeColor==null)
				themeColor="3399CC";
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String reportEncoding = adminGenRSB.getString("Report-Encoding");
			
			String foldId =request.getParameter("SelFolderId");
			foldId=CustomEncoder.TO_SANITIZE_STRING(foldId);
			String level=request.getParameter("Level");
			level = CustomEncoder.encode(level);
			level = CustomEncoder.decode(level);
			String leafFlag=request.getParameter("LeafFlag");
			leafFlag=CustomEncoder.TO_SANITIZE_STRING(leafFlag);
			String leaf="";
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String folderName = "";
			String enterLine ="\n",separator=",";
			StringBuilder sb = new StringBuilder("");
			String inputXml = "" ;
			DMSInputXml dmsInputXml = new DMSInputXml();
			// The folder, level and leaf flag taken from the request are the report criteria; the
			// other literal arguments are passed to the request builder as they stand.
			inputXml = dmsInputXml.generateSummaryReport(cabinetName, userDbId, "", "", "D", foldId, 
					level, leafFlag, "Y", "","DWDDR");
			String responseXml = "" ;
			try {
				// An IOException is rethrown as a plain Exception carrying its message, which the
				// outer catch logs, so nothing is written to the body.
				responseXml = sessionBean.execute( inputXml.toString());
			} catch (IOException ex) {
				throw new Exception(ex.getMessage());
			}
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");
			// Any status other than "0" aborts the report with the server's Error text.
			if( !status.equalsIgnoreCase("0") )
			{
				throw new Exception(outputXml.getVal("Error"));
			}
			// Rows hold the data, Column gives the key used to read each field from a row, and
			// LocaleColumn gives the heading text shown for it.
			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");
			DMSXmlList columnListHeading = outputXml.createList("Columns", "LocaleColumn");
			
			// Failures in this block, including the folder lookup, hit an empty catch, so the
			// report still continues with headings and rows but may lack some or all criteria
			// lines.
			try
			{
				if(repType.equalsIgnoreCase("csv"))
				{
					sb.append(adminGenRSB.getString("DOCUMENT_WITHOUT_DATA_DEFINITION_REPORT")+enterLine
							+adminGenRSB.getString("CRITERION")+":"+enterLine);
								
				}else if(repType.equalsIgnoreCase("pdf")){
					String heading = new String(adminGenRSB.getString("DOCUMENT_WITHOUT_DATA_DEFINITION_REPORT")+"\n");
					// A landscape A4 document is bound to the response stream and must be opened
					// before any content is added.
					document = new Document(PageSize.A4.rotate()); 
					PdfWriter.getInstance(document, outputStream);
					document.open();
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading,catFont));
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				} else {
					
					row1 = sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("DOCUMENT_WITHOUT_DATA_DEFINITION_REPORT"));
					colid = 0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("CRITERION")+":");
					colid = 0;
					row1 = sheet1.createRow(rowid++);
					
				}	
			
			  // Getting Folder Properties which is used to display the name of the folder in the report criteria
				String ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");			
				String returnXml = "";
				try {
					returnXml = sessionBean.execute( ipXml.toString());
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				}
			
				DMSXmlResponse opXml = new DMSXmlResponse(returnXml);
				String stats = opXml.getVal("Status");
				if( !stats.equalsIgnoreCase("0") )
				{
					throw new Exception(opXml.getVal("Error"));
				}
				folderName = opXml.getVal("FolderName");
				// Only "Y", in any case, is shown as Yes; every other value shows as No.
				if(leafFlag.equalsIgnoreCase("Y"))
					leaf = adminGenRSB.getString("Yes");
				else
					leaf = adminGenRSB.getString("No");
				if(repType.equalsIgnoreCase("csv"))
				{
					sb.append(adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+folderName+enterLine
							+adminGenRSB.getString("LEVEL")+":"+level+enterLine
							+adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+leaf+enterLine);
								
				}else if(repType.equalsIgnoreCase("pdf")){
					
					pdfProp.generateTable(cellCriterion, adminGenRSB.getString("CRITERION"), table, request);
					document.add(table);
					pdfProp.generateTable(cellValue, adminGenRSB.getString("SEARCH_FOLDER_NAME"), table1, request);
					pdfProp.generateTable(cellValue, folderName, table1, request);
					pdfProp.generateTable(cellValue, adminGenRSB.getString("LEVEL"), table1, request);
					pdfProp.generateTable(cellValue, level, table1, request);
					pdfProp.generateTable(cellValue, adminGenRSB.getString("INCLUDE_LEAF_FLAG"), table1, request);
					pdfProp.generateTable(cellValue, leaf, table1, request);
					document.add(table1);
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
					
			    } else {
			    	// Excel trace: title in row 1, "CRITERION:" in row 2, row 3 left blank, then
			    	// folder name, level and leaf flag in rows 4 to 6; row 7 is then created empty
			    	// and receives the headings.
			    	row1 = sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+folderName);
					colid = 0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("LEVEL")+":"+level);
					colid = 0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+leaf);
					colid = 0;
					row1 = sheet1.createRow(rowid++);
			    }
							
			
			}catch(Exception e)
			{
			}
			
			if(columnListHeading!=null)
			{				
				columnListHeading.reInitialize(true);
				while(columnListHeading.hasMoreElements(true))
				{				
					if(repType.equalsIgnoreCase("csv"))
					{
						// Each field, the last one included, is followed by a comma, so every CSV
						// line ends with a separator.
						sb.append(csvField(columnListHeading.getVal("LocaleColumn"))+separator);						
					}else if(repType.equalsIgnoreCase("pdf")){
						pdfProp.generateTable(cellColumnHeading, columnListHeading.getVal("LocaleColumn"), table2, request);
					} else
					{
						Cell cell1 = row1.createCell(colid++);
						cell1.setCellValue(columnListHeading.getVal("LocaleColumn"));
					}
					columnListHeading.skip(true);
				}
				// Resets the column so the first data row starts at column 0.
				colid = 0;
			}
			if(rowPropList != null)
			{
				rowPropList.reInitialize(true);
				while(rowPropList.hasMoreElements(true))
				{
					if(repType.equalsIgnoreCase("csv"))
					{
						// The line break goes before each row's fields, which also ends the
						// heading line before the first row.
						sb.append(enterLine);
					} else if (!repType.equalsIgnoreCase("pdf"))
					{
						row1 = sheet1.createRow(rowid++);
						colid = 0;
					}
					
						// The column list is walked again for every row, and each Column key
						// selects that row's value, so the fields follow the heading order.
						columnList.reInitialize(true);
						while(columnList.hasMoreElements(true))
						{
							if(repType.equalsIgnoreCase("csv"))
							{
								sb.append(csvField(rowPropList.getVal(columnList.getVal("Column")))+separator);								
							}else if(repType.equalsIgnoreCase("pdf")){
								pdfProp.generateTable(cellFieldValue, rowPropList.getVal(columnList.getVal("Column")), table3, request);
							} else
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
				if(repType.equalsIgnoreCase("csv"))
				{
					 ServletOutputStream out = null;
					 out = response.getOutputStream();
					 // CSV text is turned into bytes using the bundle's Report-Encoding, not the
					 // platform default.
					 byte[] csvBytes = sb.toString().getBytes(reportEncoding);
					 out.write(csvBytes, 0, csvBytes.length);
					 out.flush();
				}else if(repType.equalsIgnoreCase("pdf"))
				{
					// The heading and value tables are added only now, after the criteria, and
					// closing the document finishes the PDF on the response stream.
					table2.setWidthPercentage(100f);
					table3.setWidthPercentage(100f);
					document.add(table2);
					document.add(table3);
					document.close();
					ServletOutputStream out = null;
					out = response.getOutputStream();
					out.flush();
				} else
				{
					ServletOutputStream out = null;
					out = response.getOutputStream();
					workbook1.write(out);
					out.flush();
				}
			}catch(IOException ex){
				EWNGLogger.debug("", ex, "");
			}
		}catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
		}
		finally
		{
			// Deletes the workbook's temporary files for every format, since the workbook is
			// always created.
			if(workbook1 != null)
				workbook1.dispose();
		}
	}

	/**
	 * Quotes a field only when it contains a comma, quote, CR or LF, doubling inner quotes: a,"b"
	 * becomes "a,""b""". A null value becomes the text null.
	 */
	private static String csvField(String value)
	{
		String text = String.valueOf(value);
		if(text.indexOf(',')>=0 || text.indexOf('"')>=0 || text.indexOf('\n')>=0 || text.indexOf('\r')>=0)
			return "\"" + text.replace("\"", "\"\"") + "\"";
		return text;
	}
	
	/**
	 * Delegates so both methods produce the same report from the same parameters.
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);		
	}
}
