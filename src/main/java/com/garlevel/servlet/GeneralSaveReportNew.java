/*
 * Sends a generated report file as a download in text/CSV, PDF or XLSX form and then deletes it.
 * reportPath, fileName and fileFormat arrive as plain request parameters. service sets the content
 * type and Content-Disposition from fileFormat and checks the path with EWUtility.isReportFile. It
 * then converts or streams the file in the matching branch and removes it after a successful
 * write. Failures are logged and become a 500 only while the response is uncommitted.
 */
package com.garlevel.servlet;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;
import com.monitorjbl.xlsx.StreamingReader;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import util.CustomEncoder;

/**
 * Mapped to /GeneralSaveReportNew. service handles requests of any HTTP method.
 */
@WebServlet("/GeneralSaveReportNew")
public class GeneralSaveReportNew extends HttpServlet {
	private static final long serialVersionUID = 1L;
   
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		
	}
	@SuppressWarnings("resource")
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// reportPath and fileName pass through CustomEncoder.TO_SANITIZE_STRING, while fileFormat
		// is used exactly as received.
		String reportFileName = request.getParameter("reportPath");
		reportFileName = CustomEncoder.TO_SANITIZE_STRING(reportFileName);
		String fileNam = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("fileName"));
		fileNam= CustomEncoder.encode(fileNam);
		fileNam= CustomEncoder.decode(fileNam);
		String fileFormat =  request.getParameter("fileFormat");
		// Only a missing fileFormat is rejected. Any unrecognised or empty value gets the .xlsx
		// headers and the XLSX branch.
		if(fileFormat == null){
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		ServletOutputStream  out2= null;
		out2=response.getOutputStream();
		Document document = new Document(PageSize.A4.rotate());
		PdfPCell c=null;
		PDFProperties pdfProp=new PDFProperties();
		// Formats are matched case-insensitively. txt and csv both get text/csv and differ only in
		// the file extension.
		if(fileFormat.equalsIgnoreCase("txt") || fileFormat.equalsIgnoreCase("csv")){
			response.setContentType("text/csv");
			if(fileFormat.equalsIgnoreCase("txt")){
				response.addHeader("Content-Disposition", "attachment; filename="+ fileNam + ".txt");
			}else{
				response.addHeader("Content-Disposition", "attachment; filename="+ fileNam + ".csv");
			}
		}else{
			if(fileFormat.equalsIgnoreCase("pdf")){
				response.setContentType("application/pdf");
				response.addHeader("Content-Disposition", "attachment; filename="+ fileNam + ".pdf");
			}else{
				response.addHeader("Content-Disposition", "attachment; filename="+ fileNam + ".xlsx");
				response.setContentType("application/vnd.ms-excel");
			}
		}
		try{
			// A path rejected here throws before any file is opened and ends in the 500 handling
			// below.
			if(!EWUtility.isReportFile(request.getSession(), reportFileName))
				throw new FileNotFoundException(reportFileName);
			if(fileFormat.equalsIgnoreCase("txt") || fileFormat.equalsIgnoreCase("csv")){
				File inputFile = new File(new File(reportFileName).getCanonicalPath());
				FileInputStream is = new FileInputStream(inputFile);
				StringBuffer data = new StringBuffer();
				// Only the first sheet is read, as a stream with a shared-strings cache of 100
				// entries.
				Workbook workbook = StreamingReader.builder().sstCacheSize(100).open(is);
				Sheet sheet = workbook.getSheetAt(0);
				Iterator<Row> rowIterator = sheet.iterator();
			    while(rowIterator.hasNext()) {
			        Row row = rowIterator.next();
			        Iterator<Cell> cellIterator = row.cellIterator();
			        while(cellIterator.hasNext()) {
			            Cell cell = cellIterator.next();
			            // Each cell adds a trailing comma, and numbers print as doubles. For
			            // example, 1, x"y and a blank cell become 1.0,"x""y",,
			            switch (cell.getCellType()) {
				            case BOOLEAN:
				                data.append(cell.getBooleanCellValue()+",");
				                break;
				            case NUMERIC:
				            	data.append(cell.getNumericCellValue()+",");
				                break;
				            case STRING:
				            	data.append(csvField(cell.getStringCellValue())+",");
				                break;
				            case BLANK:
				            	data.append(","); 
				                break;
				            default:
				            	data.append(cell+",");
			            }
			        }
			        data.append('\n');
			    }
			    // The workbook and stream are closed before output, and the text is then sent in
			    // one write using the platform default charset.
			    workbook.close();
			    is.close();
			    	ServletOutputStream out1=null;
					out1=response.getOutputStream();
					byte[] bytes = data.toString().getBytes();
					out1.write(bytes,0,bytes.length);
					out1.flush();
			}
			else if(fileFormat.equalsIgnoreCase("pdf")){
				// PdfWriter must be bound to the response stream before document.open(), and close
				// finishes the PDF.
				PdfWriter.getInstance(document, out2);
				document.open();
				pdfProp.generatePdfReportFromTempFile(c,reportFileName,document,request);
				document.close();
				
				ServletOutputStream out1=null;
				out1=response.getOutputStream();
				out1.flush();
			}
			else{
				File fileObj = new File(new File(reportFileName).getCanonicalPath());
				FileInputStream file = new FileInputStream(fileObj);
				// The whole workbook is loaded and rewritten by POI.
				XSSFWorkbook workbook = new XSSFWorkbook(file);
	        	ServletOutputStream out1=null;
				out1=response.getOutputStream();
				workbook.write(out1);
				out1.flush();
				workbook.close();
				file.close();
			}
			// Remove the temporary report files once sent
			File f=new File(reportFileName);
			// The sibling name swaps Omni_SearchReport1 for Omni_SearchReport. For example,
			// /tmp/Omni_SearchReport1_7.xlsx also removes /tmp/Omni_SearchReport_7.xlsx.
			String reportFileName1=reportFileName.replace("Omni_SearchReport1", "Omni_SearchReport");
			File f1=new File(reportFileName1);
			if(f.exists()){
				f.delete();
			}
			if(f1.exists()){
				f1.delete();
			}
			
		}catch(Exception e){
			EWNGLogger.debug("", e, "");
			if(!response.isCommitted()){
				// reset drops the attachment headers and buffered output, so the client receives a
				// plain 500 instead of a download.
				response.reset();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		
	}
	/**
	 * Wraps a value in quotes only if it holds a comma, double quote, CR or LF. For example, a"b
	 * becomes "a""b".
	 */
	private static String csvField(String value)
	{
		if(value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0){
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
	}
}
