/*
 * Serves the user document report for one folder over GET and POST as CSV, as PDF, or as an Excel
 * workbook for any other repType. doGet makes two server calls through the session bean: a summary
 * report query for the folder id taken from SelFolderId, then a folder-property query whose
 * FolderName fills the criteria section. Each reply must carry status 0; otherwise an exception
 * carries its Error text to the outer catch, which answers 500 while the response is uncommitted.
 * The reply's Columns and ReportData lists then drive one heading loop and one record loop, each
 * writing to the StringBuilder, the iText document on the response stream or the streaming POI
 * sheet.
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

public class userDocumentSummary extends HttpServlet
{

	private static final long serialVersionUID = 1L;

	/**
	 * Writes the user document report of the selected folder as CSV, PDF or Excel, depending on the repType
	 * parameter.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		
		String repType = request.getParameter("repType");
		HttpSession session = request.getSession();
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		String reportName = rsbGen.getString("userDocumentReport");
		// Headers go out before any work; a later failure can still be turned into a 500 only
		// while the response is uncommitted.
		EWUtility.setResponseHeadersForContent(request, response, repType, reportName);

		try {

		int rowid = 0;
		int colid = 0;
		// Keeps at most 100 rows in memory and spills older rows to temporary files. Row 0 is
		// created here and left empty, so the Excel title lands in row 1.
		SXSSFWorkbook workbook1 = new SXSSFWorkbook(100); // SXSSF Stream Data in parts/windows.
		Sheet sheet1 = workbook1.createSheet();
		Row row1 = sheet1.createRow(rowid++);

		EWSessionBean sessionBean = null;
		sessionBean = (EWSessionBean) session.getAttribute("sessionBean");

		ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
		String omnidocsUID = sessionBean.getomnidocsUID();
		// A null, empty or literal "null" UID is replaced by a MakeUniqueNumber value and stored
		// on the session bean before either server call.
		if(omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null"))
		{
			omnidocsUID =  sessionBean.MakeUniqueNumber();
			sessionBean.setomnidocsUID(omnidocsUID);
		}

		ServletOutputStream out2 = null;
		out2 = response.getOutputStream();
		
		Document document = null;
		PdfPTable table = new PdfPTable(1); 
		PdfPTable table1 = new PdfPTable(2);
		// Headings go into table2 and record values into table3, both four columns wide, so each
		// group of four cells makes one table row.
		PdfPTable table2 = new PdfPTable(4); 
		PdfPTable table3 = new PdfPTable(4);
		PdfPCell c = null,c1=null,c2=null,c3=null;
		Paragraph preface = null;
		Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
		PDFProperties pdfProp = new PDFProperties();
		String themeColor = (String) session.getAttribute("ThemeColor");
		if (themeColor == null)
		{
			themeColor = "3399CC";
		}

		String strEncoding;
		strEncoding = adminGenRSB.getString("Encoding");
		request.setCharacterEncoding(strEncoding);
		// strEncoding switches here from the request encoding to Report-Encoding, which is later
		// used to turn the CSV text into bytes.
		strEncoding = adminGenRSB.getString("Report-Encoding");

		String foldId = request.getParameter("SelFolderId");
		// The sanitized id is the one both the report query and the folder-property query receive.
		foldId = CustomEncoder.TO_SANITIZE_STRING(foldId);
		
		String cabinetName = sessionBean.getCabinetName();
		String userDbId = sessionBean.getUserDbId();
		String folderName = "";
		DMSInputXml dmsIpXml = new DMSInputXml();
		// Only the folder id and the literal "UDR" as the last argument are filled in; the other
		// filter arguments are passed empty.
		String inputXml = dmsIpXml.generateSummaryReport( cabinetName, userDbId, "", "", "", foldId, "","", "", "","UDR");
		String responseXml = "";
		String enterLine = "\n";
		String separator = ",";
		StringBuilder sb = new StringBuilder("");

		if (repType.equalsIgnoreCase("csv"))
		{
			sb.append(adminGenRSB.getString("USER_DOCUMENT_REPORT") + ":" + enterLine);
		}
		else if (repType.equalsIgnoreCase("pdf"))
		{
			String heading = new String(adminGenRSB.getString("USER_DOCUMENT_REPORT") + "\n");			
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
			cell1.setCellValue(adminGenRSB.getString("USER_DOCUMENT_REPORT"));
			colid = 0;
		}

		try
		{
			responseXml = sessionBean.execute(inputXml.toString());
		}
		catch (Exception ex)
		{
			EWNGLogger.debug("", ex, "");
			throw new Exception(ex.getMessage());
		}

		DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
		String status = outputXml.getVal("Status");
		if (!status.equalsIgnoreCase("0"))
		{
			throw new Exception(outputXml.getVal("Error"));
		}
		// A second call fetches the folder's properties, and its FolderName appears in the
		// criteria section of every format.
		String ipXml = dmsIpXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");
		String returnXml = "";
		try
		{
			// Only IOException is caught and rewrapped here; any other exception from execute goes
			// straight to the outer catch.
			returnXml = sessionBean.execute(ipXml.toString());
		}
		catch (IOException ex)
		{
			throw new Exception(ex.getMessage());
		}
		DMSXmlResponse opXml = new DMSXmlResponse(returnXml);
		String stats = opXml.getVal("Status");
		if (!stats.equalsIgnoreCase("0"))
		{
			throw new Exception(opXml.getVal("Error"));
		}
		folderName = opXml.getVal("FolderName");

		// Records come from the Rows entries under ReportData; Column gives the field name read
		// from each record, and LocaleColumn gives its heading.
		DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
		DMSXmlList columnList = outputXml.createList("Columns", "Column");
		DMSXmlList columnListHeading = outputXml.createList("Columns", "LocaleColumn");

		if (repType.equalsIgnoreCase("csv"))
		{
			sb.append(adminGenRSB.getString("CRITERION") + ":" + enterLine + adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":"	+ folderName + enterLine);
		}
		else if (repType.equalsIgnoreCase("pdf"))
		{
			pdfProp.generateTable(c, adminGenRSB.getString("CRITERION"), table, request);
			document.add(table);
			pdfProp.generateTable(c1, adminGenRSB.getString("SEARCH_FOLDER_NAME"), table1, request);
			pdfProp.generateTable(c1, folderName, table1, request);	
			document.add(table1);
			preface = new Paragraph();
			pdfProp.addEmptyLine(preface, 1);			
			document.add(preface);
		}
		else
		{
			// Excel layout: title in row 1, CRITERION in row 2, the folder name in row 3, and
			// headings in the row created at the end of this block (row 4), so records start at
			// row 5.
			row1 = sheet1.createRow(rowid++);
			Cell cell1 = row1.createCell(colid++);
			cell1.setCellValue(adminGenRSB.getString("CRITERION"));
			colid = 0;
			
			row1 = sheet1.createRow(rowid++);
			cell1 = row1.createCell(colid++);
			cell1.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName);
			colid = 0;
			
			row1 = sheet1.createRow(rowid++);
		}
		// print first row - Headers

		if (columnListHeading != null)
		{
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
				// Each record starts with a newline, so the headings line needs no terminator and
				// every line keeps a trailing comma. PDF rows need no step here because table3
				// wraps every four cells.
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
				// Rewound for every record so each record is read in heading order; the current
				// Column value is the key into the current record.
				columnList.reInitialize(true);
				while (columnList.hasMoreElements(true))
				{
					if (repType.equalsIgnoreCase("csv"))
					{
						sb.append(csvField(rowPropList.getVal(columnList.getVal("Column"))) + separator);
					}
					else if (repType.equalsIgnoreCase("pdf"))
					{
						pdfProp.generateTable(c3,rowPropList.getVal(columnList.getVal("Column")), table3, request);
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
				// Encoded with the configured Report-Encoding. Each value is followed by a comma, so
				// every line ends with one.
				byte[] csvBytes = sb.toString().getBytes(strEncoding);
				out1.write(csvBytes, 0, csvBytes.length);
				out1.flush();
			}
			else if (repType.equalsIgnoreCase("pdf"))
			{
				table2.setWidthPercentage(100);
				table3.setWidthPercentage(100);
				document.add(table2);
				document.add(table3);
				// Closing the document finishes the PDF on out2, which is the same stream this
				// flush acts on.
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
		finally
		{
			// Removes the SXSSF temporary files whether the write succeeded or raised an
			// IOException.
			workbook1.dispose();
		}		
		}catch(Exception e){
			EWNGLogger.debug("", e, "");
			if (!response.isCommitted())
			{
				// reset() clears the report headers and any buffered output so the 500 goes out
				// alone. It runs only while the response is uncommitted, because reset on a
				// committed response throws IllegalStateException.
				response.reset();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

	}

	/**
	 * POST is handled exactly as GET.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}

	private static String csvField(String val)
	{
		// String.valueOf turns null into the text "null", which then goes through the same check.
		// A value holding a comma, quote, CR or LF is quoted with its inner quotes doubled, so a,b
		// becomes "a,b".
		String s = String.valueOf(val);
		if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0)
		{
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}
}
