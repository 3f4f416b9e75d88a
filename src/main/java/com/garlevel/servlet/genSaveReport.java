/*
 * Sends a report that was already written to a temporary XLSX file; the session supplies its path,
 * its format and the bundle key for its display name. The txt and csv formats flatten the first
 * sheet into comma-separated lines, and PDF is rendered from the file by PDFProperties. Any other
 * format streams the workbook unchanged. After a successful send, the file and its companion file
 * are deleted.
 */
package com.garlevel.servlet;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class genSaveReport extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request ,HttpServletResponse response)throws ServletException, IOException 
	{
	}
	/**
	 * Because service is overridden, every HTTP method is handled here and the normal dispatch to
	 * the empty doGet and doPost never happens.
	 */
	protected void service(HttpServletRequest request ,HttpServletResponse response)throws ServletException, IOException 
	{
		HttpSession session = request.getSession(true);

		String reportFileName = (String) session.getAttribute("reportPath");
		String fileFormat = (String) session.getAttribute("fileFormat");
		String fileNam = (String) session.getAttribute("fileNam");

		ServletOutputStream out2 = null;
		out2 = response.getOutputStream();
		
		Document document = new Document(PageSize.A4.rotate());
		PdfPCell c = null;
		PDFProperties pdfProp = new PDFProperties();
		
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		String reportName = rsbGen.getString(fileNam);
		EWUtility.setResponseHeadersForContent(request, response, fileFormat, reportName);
		try {
			// The session-supplied path must pass isReportFile before it is opened. Otherwise the
			// FileNotFoundException goes to the catch below and becomes a 500.
			if(!EWUtility.isReportFile(session, reportFileName))
				throw new FileNotFoundException(reportFileName);
			if(fileFormat.equalsIgnoreCase("txt") || fileFormat.equalsIgnoreCase("csv")) 
			{ 
				File inputFile = new File(new File(reportFileName).getCanonicalPath());
			
				StringBuilder data = new StringBuilder();
				FileInputStream fis = new FileInputStream(inputFile);
				XSSFWorkbook workbook = null;
				try {
				workbook = new XSSFWorkbook(fis);
				XSSFSheet sheet = workbook.getSheetAt(0);
				FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
				Iterator<Row> rowIterator = sheet.iterator();
			
				 // Each row becomes one line. cellIterator visits only cells that exist in the
				 // row, so undefined cells leave no empty field, and every field, including the
				 // last, is followed by a comma.
				 while(rowIterator.hasNext()) {
				        Row row = rowIterator.next();
				        Iterator<Cell> cellIterator = row.cellIterator();
				        while(cellIterator.hasNext()) {
				            Cell cell = cellIterator.next();
				            switch (cell.getCellTypeEnum()) {
							case BOOLEAN:
								data.append(cell.getBooleanCellValue() + "," );
								break;
							case NUMERIC:
								// Numeric cells use Java's double formatting, so a stored 5 is
								// written as 5.0.
								data.append(cell.getNumericCellValue()+ "," );
								break;
							case STRING:
								data.append(csvValue(cell.getStringCellValue(), fileFormat)+ "," );
								break;
							case BLANK:
								data.append("" + "," );
								break;	
							default:
								// Formula and error cells are rendered through DataFormatter with
								// the evaluator, so a formula appears as its computed result.
								data.append(csvValue(new DataFormatter().formatCellValue(cell, evaluator), fileFormat) + "," );
								break;
							}				            
				        }
				        data.append('\n');
				    }
				} finally {
					if (workbook != null)
						workbook.close();
					fis.close();
				}
				
				 ServletOutputStream out1 = null; 
					out1 = response.getOutputStream();
					// getBytes without a charset uses the platform default encoding.
					byte[] dataBytes = data.toString().getBytes();
					out1.write(dataBytes, 0, dataBytes.length);
					out1.flush();
			}
			else if(fileFormat.equalsIgnoreCase("pdf")) 
			{
				  PdfWriter.getInstance(document, out2);
				  document.open();
				  // The PDF is built from the same temporary file and written to out2 through the
				  // writer bound above; closing the document completes the output.
				  pdfProp.generatePdfReportFromTempFile(c, reportFileName, document,request);
				  
				  document.close();
				  ServletOutputStream out1 = null;
				  out1 = response.getOutputStream();
				  out1.flush();
			} else {
				File fileObj = new File(new File(reportFileName).getCanonicalPath());
				FileInputStream file = new FileInputStream(fileObj);
				XSSFWorkbook workbook = null;
				try {
				workbook  = new XSSFWorkbook(file);
				ServletOutputStream out1 = null; 
				out1 = response.getOutputStream();
				workbook.write(out1);
				out1.flush();
				} finally {
					if (workbook != null)
						workbook.close();
					file.close();
				}
			}
			
			// Remove the temporary report files once they have been sent.
			File f = new File(reportFileName);
			// Example: sending .../Omni_SearchReport1_x.xlsx also deletes
			// .../Omni_SearchReport_x.xlsx. A path without that text maps to itself, so the second
			// exists check finds nothing after the first delete.
			String reportFileName1 = reportFileName.replace("Omni_SearchReport1", "Omni_SearchReport");
			File f1 = new File(reportFileName1);
			
			if(f.exists())
				f.delete();
			if(f1.exists())
				f1.delete();
			
		} catch (Exception e) {
			EWNGLogger.debug("", e,"");
			// Errors are logged and answered with a 500 only if nothing has been committed yet.
			// The temporary files are kept in that case, because the deletion sits inside the try.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	protected void doPost(HttpServletRequest request ,HttpServletResponse response)throws ServletException, IOException 
	{
		
	}

	/**
	 * In csv mode, a value containing a comma, quote, CR or LF is wrapped in quotes with inner
	 * quotes doubled; for txt every value passes through unchanged.
	 */
	private static String csvValue(String value, String fileFormat) {
		if (!"csv".equalsIgnoreCase(fileFormat) || value.matches("(?s)[^,\"\r\n]*"))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
}
