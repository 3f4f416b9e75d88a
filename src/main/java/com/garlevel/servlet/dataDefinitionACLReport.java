/*
 * Builds a data definition ACL summary report and returns it as CSV, PDF or an XLSX workbook,
 * chosen by the repType parameter. service reads the cabinet and user from the session bean and
 * sends one summary-report request through sessionBean.execute. When the reply's status is zero,
 * it walks the localized column headings and then each data row, writing every cell into that
 * format's buffer: a StringBuilder for CSV, two two-column PdfPTables for PDF, or a streaming
 * sheet for XLSX. CSV and XLSX reach the response only after all rows are collected, while the PDF
 * writer is bound to the response stream from the title onward.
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

public class dataDefinitionACLReport extends HttpServlet
{
	/**
	 * Quotes one CSV field: a value containing a comma, double quote, CR or LF is wrapped in
	 * double quotes with each inner quote doubled, so 5"x2 becomes "5""x2"; other values, and
	 * null, come back unchanged.
	 */
	private static String csvValue(String value)
	{
		if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Handles every HTTP method. Exceptions are logged and not rethrown; a failed report that has
	 * sent nothing yet is answered with an error.
	 */
	public void service (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		

		// Declared outside the try so the finally block can call dispose, which removes the
		// temporary files the streaming workbook uses for rows beyond the 100 it keeps in memory.
		SXSSFWorkbook workbook1 = null;
		try
		{
			int rowid = 0;
			int colid = 0;
			workbook1 = new SXSSFWorkbook(100);
			Sheet sheet1 = workbook1.createSheet();
			// Row 0 is created and left empty, so in XLSX the title lands in row 1, the headings
			// in row 2 and the data from row 3.
			Row row1 = sheet1.createRow(rowid++); 
			
		
			
			HttpSession session = request.getSession();
			// getValue is the deprecated name for getAttribute; a session without a sessionBean
			// makes getCabinetName below throw, and the outer catch answers that with an error.
			EWSessionBean sessionBean = (EWSessionBean)session.getValue("sessionBean");
			ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
			String strEncoding = rsbGen.getString("Encoding"); 
			// Must run before the first getParameter call, because a request encoding set after
			// parameters are read has no effect.
			request.setCharacterEncoding(strEncoding); 
			String strReportEncoding = rsbGen.getString("Report-Encoding"); 
			
			 
			
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();


			DMSInputXml dmsIpXml = new DMSInputXml();
			
			String inputXml = dmsIpXml.generateSummaryReport(cabinetName,userDbId,"","","","","0","Y","Y","","DDACLR");
			
			String responseXml = "";
			String enterLine ="\n";
			String separator=",";
			
			
			
			StringBuilder sb=new StringBuilder("");
			String repType = request.getParameter("repType");// csv, pdf, otherwise xlsx
			
			ServletOutputStream out2 = null;
			out2 = response.getOutputStream();
			
			
			Document document = null;
			// table collects the localized headings and table1 the data cells; with two columns
			// each, cells wrap every two values.
			PdfPTable table= new PdfPTable(2);
			PdfPTable table1= new PdfPTable(2);
			PdfPCell c2=null;
			PdfPCell c3=null;
			Paragraph preface=null;
			Font catFont = new  Font(Font.TIMES_ROMAN, 18,  Font.BOLD);
			PDFProperties pdfProp=new PDFProperties();
			
			String reportName = rsbGen.getString("dataDefinitionACLReport");
			EWUtility.setResponseHeadersForContent(request, response, repType, reportName);
			// A missing repType parameter throws NullPointerException here at the latest, and the
			// outer catch answers an error.
			if(repType.equalsIgnoreCase("csv"))
			{
				sb.append(rsbGen.getString("DATADEFINITIONACLREPORT") +":"+ enterLine);

			}
			else if(repType.equalsIgnoreCase("pdf"))
			{
				String heading = new String(rsbGen.getString("dataDefinitionACLReport") + "\n");
				document = new Document(PageSize.A4.rotate());
				// From here the document writes straight to the response stream, so a later
				// failure can find the title already sent.
				PdfWriter writer = PdfWriter.getInstance(document, out2);
				document.open();
				preface=new Paragraph();
				pdfProp.addEmptyLine(preface, 1);
				preface.add(new Paragraph(heading,catFont));
				pdfProp.addEmptyLine(preface, 1);
				document.add(preface);
			}
			else
			{
				row1 = sheet1.createRow(rowid++); 
				Cell cell1 = row1.createCell(colid++);
				cell1.setCellValue(rsbGen.getString("DATADEFINITIONACLREPORT") +":");
				colid=0;
				row1 = sheet1.createRow(rowid++);
			}
			try
			{
				 responseXml = sessionBean.execute(inputXml.toString());
			}
			catch(Exception ex)
			{
				EWNGLogger.debug("", ex, "");
				throw new Exception(ex.getMessage());
			}

   		 DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
   		 String status = outputXml.getVal("Status");
   		 // Status "0" means success. Any other status throws the Error text, which the outer catch
   		 // answers as an error.
   		 if (status.equalsIgnoreCase("0"))
   		 {
   			 // Each Rows element is one report row; the Columns names are read as Column to pick
   			 // each row's cell and as LocaleColumn for the displayed heading.
   			 DMSXmlList rowPropList = outputXml.createList("ReportData", "Rows");
   			 DMSXmlList columnList = outputXml.createList("Columns", "Column");
   			 DMSXmlList columnListHeading = outputXml.createList("Columns", "LocaleColumn");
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
								pdfProp.generateTable(c2,columnListHeading.getVal("LocaleColumn"), table, request);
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
   	 				// CSV rows begin with a newline rather than ending with one; with columns A
   	 				// and B and one row x,y the text is the title line, then A,B, and then x,y,
   	 				// with no final newline.
   	 				if(repType.equalsIgnoreCase("csv"))
					{
						sb.append(enterLine);
					}
   	 				else if(!repType.equalsIgnoreCase("pdf")){
   	 					 row1 = sheet1.createRow(rowid++); 
   	 					colid=0;
   	 				}
   	 				// Rewound for every data row so that each row reads the same column names in
   	 				// the same order as the headings.
   	 				columnList.reInitialize(true);
   	 				while (columnList.hasMoreElements(true)) 
   	 				{
			 			 if(repType.equalsIgnoreCase("csv"))
						{
							// A null cell passes through csvValue unchanged and is concatenated as
							// the text null.
							sb.append(csvValue(rowPropList.getVal(columnList.getVal("Column"))) + separator);
						}
			 			 else if(repType.equalsIgnoreCase("pdf"))
						{
			 				pdfProp.generateTable(c3,rowPropList.getVal(columnList.getVal("Column")), table1, request);
			 			}
			 			 else
			 			 {
			 				  Cell cell1 = row1.createCell(colid++);
			 				  cell1.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
			 			 }
   	 					columnList.skip(true);
   	 				}
   	 				
   	 				if(repType.equalsIgnoreCase("pdf"))
   	 				{
   	 					// Pads the current row with empty cells so each report row starts a new
   	 					// table row; three values fill one row and leave the next with one value
   	 					// and one filler cell.
   	 					table1.completeRow();
   	 				}
   	 				rowPropList.skip(true);
   	 				
   	 			}	
   	 		}
   		 	
   		 }
   		else
		{
	 		throw new Exception(outputXml.getVal("Error"));
		}
		
			
			try
			{
				if(repType.equalsIgnoreCase("csv"))
				{
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					// Uses Report-Encoding from the bundle, which can differ from the request
					// Encoding.
					byte[] csvBytes = sb.toString().getBytes(strReportEncoding);
					out1.write(csvBytes,0,csvBytes.length);
					out1.flush();
				}
				else if(repType.equalsIgnoreCase("pdf"))
				{
					table.setWidthPercentage(100f);
					table1.setWidthPercentage(100f);
					// Fills the last heading row when the column count is odd, since PdfPTable
					// leaves out an incomplete final row.
					table.completeRow();
					document.add(table);
					document.add(table1);
					// Closing finishes the PDF on the response stream the writer was bound to.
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
			catch(Exception ex)
			{
			
				// Write failures are only logged, so they never reach the outer catch and its
				// sendError.
				EWNGLogger.debug("", ex, "");
			}
			
			
			
				
			
		}
		catch(Exception ex)
		{
			EWNGLogger.debug("", ex, "");
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			if (workbook1 != null)
			{
				workbook1.dispose();
			}
		}
		
	}

}
