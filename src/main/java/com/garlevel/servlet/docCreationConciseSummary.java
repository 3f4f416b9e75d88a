/*
 * Builds a summary report for one folder and date range and returns it as CSV, PDF or an XLSX
 * workbook, chosen by repType, with POST handled the same as GET. doGet sanitizes the request
 * parameters and sends a summary-report request through the session bean. On a zero status it
 * looks up the folder's name to write a criteria section, then writes the localized column
 * headings and each data row. Each format has its own buffer: a StringBuilder, four PdfPTables, or
 * a streaming sheet. CSV and XLSX are written to the response only at the end, while the PDF
 * writer streams to it once the document is opened.
 */
package com.garlevel.servlet;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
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
 * Servlet implementation class docCreationConciseSummary
 */
public class docCreationConciseSummary extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		HttpSession session = request.getSession();
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		// Set before getParameter so that repType and the later parameters are decoded with the
		// bundle's Encoding.
		request.setCharacterEncoding(rsbGen.getString("Encoding"));
		String repType = request.getParameter("repType");
		String reportName = rsbGen.getString("DocumentCreationSummaryReport");
		// Called outside the try block, so an exception here is not handled by this method's catch
		// clauses.
		EWUtility.setResponseHeadersForContent(request, response, repType, reportName);
		SXSSFWorkbook workbook1 = null;
		
		
		try
		{
			int rowid = 0;
			int colid = 0;
			// Keeps at most 100 rows in memory and spills older ones to temporary files, which the
			// finally block removes through dispose.
			workbook1 = new SXSSFWorkbook(100);
			Sheet sheet1 = workbook1.createSheet();
			// Row 0 stays empty after a successful folder lookup, with the title and criteria in
			// rows 1 to 5, the headings in row 6 and data from row 7; if the lookup fails, the
			// headings go into row 0 and data starts at row 1.
			Row row1 = sheet1.createRow(rowid++); 
			
			EWSessionBean sessionBean=(EWSessionBean) session.getAttribute("sessionBean");
			ServletOutputStream out2 = null;
			out2 = response.getOutputStream();
			Document document = null;
			// table holds the one-column criterion label, table1 the criteria label and value
			// pairs, table2 the headings and table3 the data cells, which wrap every four values.
			PdfPTable table= new PdfPTable(1);
			PdfPTable table1= new PdfPTable(2);
			PdfPTable table2= new PdfPTable(4);
			PdfPTable table3= new PdfPTable(4);
			PdfPCell c=null;
			PdfPCell c1=null;
			PdfPCell c2=null;
			PdfPCell c3=null;
			Paragraph preface=null;
			Font catFont = new  Font(Font.TIMES_ROMAN, 18,  Font.BOLD);
			PDFProperties pdfProp=new PDFProperties();
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			 String omnidocsUID = sessionBean.getomnidocsUID();
				
				// A missing UID, including the literal text null, is replaced by a new unique
				// number stored back on the session bean so later calls see the same value.
				if(omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null"))
				{
					omnidocsUID = sessionBean.MakeUniqueNumber();
					sessionBean.setomnidocsUID(omnidocsUID);
				}
			
			String themeColor = (String) session.getAttribute("ThemeColor");
			if (themeColor == null)
				themeColor = "3399CC";			
			 
			String strEncoding = adminGenRSB.getString("Encoding"); 
			request.setCharacterEncoding(strEncoding); 
			String strReportEncoding = adminGenRSB.getString("Report-Encoding"); 
			String docreport = adminGenRSB.getString("DOCUMENT_CREATION_REPORT") + "\n";
					
			// Each parameter goes through TO_SANITIZE_STRING before it is placed between XML tags
			// in the request below.
			String foldId = request.getParameter("SelFolderId");
		    foldId = CustomEncoder.TO_SANITIZE_STRING(foldId);
			String startDate = request.getParameter("StartDate");
			startDate = CustomEncoder.TO_SANITIZE_STRING(startDate);
			String toDate = request.getParameter("ToDate");
			toDate = CustomEncoder.TO_SANITIZE_STRING(toDate);
			String leafFlag= request.getParameter("LeafFlag");
			leafFlag = CustomEncoder.TO_SANITIZE_STRING(leafFlag);
			String level= request.getParameter("Level");
			level = CustomEncoder.TO_SANITIZE_STRING(level);
			// Level is encoded here and decoded again just before it enters the request; the
			// decoded value is also what the criteria section prints.
			level = CustomEncoder.encode(level);
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String serverIp = sessionBean.getJtsIpAddress();
			String strport = sessionBean.getJtsPort();
			// A non-numeric port throws NumberFormatException, which the outer catch answers with
			// an error.
			int port = Integer.parseInt(strport);
			
			String leaf= "";
			String enterLine ="\n";
			String separator=",";
			
			
			
			StringBuilder sb=new StringBuilder("");
	    	
			DMSInputXml dmsInputXml = new DMSInputXml();
			
			String folderName="";
			// The request is assembled as text, one element per parameter, with subfolders always
			// excluded and the object type fixed.
			StringBuilder inputXml = new StringBuilder("<?xml version=\"1.0\"?>");
			inputXml.append("<NGOGenerateSummaryReport_Input>");
			inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
			inputXml.append("<CabinetName>" + cabinetName+ "</CabinetName>");
			inputXml.append("<UserDBId>"+ userDbId+"</UserDBId>");
			inputXml.append("<DateFrom>" + startDate +"</DateFrom>");
			inputXml.append("<DateTo>"+ toDate+"</DateTo>");
			inputXml.append("<ObjectType>D" + "</ObjectType>");
			inputXml.append("<LookInFolder>" + foldId + "</LookInFolder>");
			level=CustomEncoder.decode(level);
			inputXml.append("<Level>" + level + "</Level>");
			inputXml.append("<IncludeLeafFlag>" + leafFlag + "</IncludeLeafFlag>");
			inputXml.append("<IncludeSubFolder>N</IncludeSubFolder>");
			inputXml.append("</NGOGenerateSummaryReport_Input>");
			 
			String responseXml = "";
			try
			{
				responseXml = sessionBean.execute(inputXml.toString());
			}
			catch(Exception ex)
			{
				// Only the message is kept; the outer catch logs the new exception and sends an
				// error.
				throw new Exception(ex.getMessage());
			}
			
   		 DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
   		 String status = outputXml.getVal("Status");
   		 // Status 0 is success; any other status throws the Error text to the outer catch.
   		 if (status.equalsIgnoreCase("0"))
   		 {
   			String ipXml = ""; 
   			// Each Rows element is one report row; Columns supplies the tag names (Column) used to
   			// read cells and the displayed headings (LocaleColumn).
   			DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
   			DMSXmlList columnList = outputXml.createList("Columns", "Column");
   			DMSXmlList columnListHeading = outputXml.createList("Columns", "LocaleColumn");
   			
   			// Fetches the folder name for the criteria section. The catch below only logs, so any
   			// failure here drops the whole criteria section while the headings and rows are still
   			// written.
   			try
   			{
   				// Reads the selected folder's properties for its name; a non-zero status skips the
   				// whole criteria section without raising anything.
   				ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");
   				String returnXml = "";
   				try
   				{
   					returnXml = sessionBean.execute(ipXml);
   				}
   				catch(IOException ex)
   				{
   					throw new Exception(ex.getMessage());
   				}
   				
   				DMSXmlResponse opXml = new DMSXmlResponse(returnXml);
   				String stats = opXml.getVal("Status");
   				if (stats.equalsIgnoreCase("0"))
   				{
   					folderName = opXml.getVal("FolderName");
   					// Only Y, in any case, shows the Yes text; a missing or different flag shows
   					// No.
   					if("Y".equalsIgnoreCase(leafFlag))
   					{
   						leaf = adminGenRSB.getString("Yes");
   					}
   					else
   					{
   						leaf = adminGenRSB.getString("No");
   					}
   				   		if(repType.equalsIgnoreCase("csv"))
   						{
   							// CSV criteria block: title, criterion label, then folder, level and
   							// leaf flag as label:value lines, each ending in a newline before the
   							// heading line.
   							sb.append(adminGenRSB.getString("DOCUMENT_CREATION_SUMMARY_REPORT") +enterLine+adminGenRSB.getString("CRITERION")+":"+enterLine+adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+folderName+enterLine
   							+adminGenRSB.getString("LEVEL")+":"+level+enterLine+adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+leaf+enterLine);
   						}
   						else if(repType.equalsIgnoreCase("pdf"))
   						{
   							try{
   								
   								
   						
   		   						String heading = new String(rsbGen.getString("DOCUMENT_CREATION_SUMMARY_REPORT") + "\n");
   		   						// The PDF document and its binding to the response stream are
   		   						// created only on this path, after a successful folder lookup.
   		   						document = new Document(PageSize.A4.rotate());
   		   						PdfWriter writer = PdfWriter.getInstance(document, out2);
   		   						document.open();
   		   						preface=new Paragraph();
   		   						pdfProp.addEmptyLine(preface, 1);
   		   						preface.add(new Paragraph(heading,catFont));
   		   						pdfProp.addEmptyLine(preface, 1);
   		   						document.add(preface);
   		   						// The criteria are laid out as label and value cells in the
   		   						// two-column table1, one line per criterion.
   		   						pdfProp.generateTable(c,adminGenRSB.getString("CRITERION"), table, request);
   		   						document.add(table);
   		   						pdfProp.generateTable(c1,adminGenRSB.getString("SEARCH_FOLDER_NAME"), table1, request);
   		   					    pdfProp.generateTable(c1,folderName, table1, request);
   		   					    
   		   						pdfProp.generateTable(c1,adminGenRSB.getString("LEVEL"), table1, request);
   		   					    pdfProp.generateTable(c1, level, table1, request);
   		   						pdfProp.generateTable(c1,adminGenRSB.getString("INCLUDE_LEAF_FLAG"), table1, request);
   		   					    pdfProp.generateTable(c1, leaf, table1, request);
   		   						document.add(table1);
   		   						preface=new Paragraph();
   								pdfProp.addEmptyLine(preface, 1);
   								document.add(preface);
   							}
   		   					catch(DocumentException ex)
   							{
   		   						// Only DocumentException is handled here; other exceptions go to
   		   						// the catch around the whole folder lookup.
   		   						EWNGLogger.debug("", ex, "");
   		   					}
   		   				}	   
   			   		else
   					{
   						row1 = sheet1.createRow(rowid++); 
   						Cell cell1 = row1.createCell(colid++);
   						cell1.setCellValue(adminGenRSB.getString("DOCUMENT_CREATION_SUMMARY_REPORT"));
   						
   						colid=0;
   						row1 = sheet1.createRow(rowid++);
   						
   						
   						   cell1 = row1.createCell(colid++);
   						cell1.setCellValue(adminGenRSB.getString("CRITERION")+":");
   						colid=0;
   						
   						row1 = sheet1.createRow(rowid++);
   						cell1 = row1.createCell(colid++);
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
   			}
   			catch (Exception ex)
   			{
   				EWNGLogger.debug("", ex, "");
   				
   			}
   			
   			// Headings and rows have their own try, so a failure partway through is logged and
   			// whatever was collected so far is still written.
   			try
   			{
	   			if (columnListHeading != null) 
	   	 		{	
	   	 			columnListHeading.reInitialize(true);
	   			 	while (columnListHeading.hasMoreElements(true)) 
	   			 	{
	   			 		if(repType.equalsIgnoreCase("csv"))
						{
							sb.append(columnListHeading.getVal("LocaleColumn") + separator);
						}
		   			 	else if(repType.equalsIgnoreCase("pdf"))
						{
							pdfProp.generateTable(c2,columnListHeading.getVal("LocaleColumn"), table2, request);
						}
		   			 	else
		   			 	{
		   			 		Cell cell1 = row1.createCell(colid++);
		   	  				cell1.setCellValue(columnListHeading.getVal("LocaleColumn"));
		   			 	} 
	   			 		columnListHeading.skip(true);
	   			 	}
	   			 	colid=0;
	   	 		}
   	 		
	   	 		
	   	 		if (rowPropList != null) 
	   	 		{
	   	 			rowPropList.reInitialize(true);
	   	 			
	   	 			while (rowPropList.hasMoreElements(true)) 
	   	 			{
	   	 				// CSV rows start with a newline, so with columns A and B the heading line
	   	 				// reads A,B, and a row x,y follows on the next line as x,y, with no final
	   	 				// newline.
	   	 				if(repType.equalsIgnoreCase("csv"))
						{
							sb.append(enterLine);
						}
	   	 				else if(!repType.equalsIgnoreCase("pdf")){
	   	 					row1 = sheet1.createRow(rowid++); 
							colid=0;
	   	 				}
	   	 				// Rewound for each row so that every row reads the same column names in
	   	 				// heading order.
	   	 				columnList.reInitialize(true);
	   	 				while (columnList.hasMoreElements(true)) 
	   	 				{
	   	 					if(repType.equalsIgnoreCase("csv"))
							{
								
	   	 						// The value is appended as returned and followed by a comma.
	   	 						sb.append(rowPropList.getVal(columnList.getVal("Column")) + separator);
								
								
							}
	   	 					else if(repType.equalsIgnoreCase("pdf"))
	   	 					{
	   	 						// All data cells go into table3 one after another, so row
	   	 						// boundaries follow only from its four-column width.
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
   			}	   
   			catch(Exception ex)
   			{
   				EWNGLogger.debug("", ex, "");
   			}
   		 }
   		 else
   		 {
	 		throw new Exception(outputXml.getVal("Error"));
   		 }
			// Only IOException is handled here; any other exception, such as a DocumentException
			// from adding the tables, goes to the outer catch.
			try
			{
			 if(repType.equalsIgnoreCase("csv"))
				{
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					// Uses Report-Encoding, which may differ from the request Encoding.
					byte[] csvBytes = sb.toString().getBytes(strReportEncoding);
					out1.write(csvBytes,0,csvBytes.length);
					out1.flush();
				}
				else if(repType.equalsIgnoreCase("pdf"))
				{
					table2.setWidthPercentage(100f);
					table3.setWidthPercentage(100f);
					document.add(table2);
					document.add(table3);
					// Closing completes the PDF on the response stream that PdfWriter was bound
					// to.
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
    	 EWNGLogger.debug("", ex, "");
     }
		}
		catch(Exception ex)
		{
			
			EWNGLogger.debug("", ex, "");
			// Only an uncommitted response can still become a 500 error; otherwise the output
			// already sent stands.
			if (!response.isCommitted())
			{
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		finally
		{
			if (workbook1 != null)
			{
				workbook1.dispose();
			}
		}
		
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// POST reuses the GET handling, so parameters are read the same way for both.
		doGet(request, response);
		
	}

}
