/*
 * Sends a previously generated report file to the client as a download, in text/CSV, PDF or XLSX
 * form, and then deletes it. The request is a JSON object taken from the JSONRequest request
 * attribute or, if that is absent, from the request body. Its reportPath, fileFormat and fileName
 * keys choose the file, the output form and the download name. service sets the headers through
 * EWUtility, checks the path, then runs the branch for the format; csvField quotes string cells
 * for the text output.
 */
package com.garlevel.servlet;

import org.json.JSONException;
import org.json.JSONObject;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;
import com.monitorjbl.xlsx.StreamingReader;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.BufferedReader;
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
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import util.CustomEncoder;

public class GeneralSaveReport extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		
	}
	/**
	 * Because service itself is overridden, requests of any HTTP method are handled here.
	 */
	@SuppressWarnings("resource")
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		String line = null; 
		String inputJsonString = null;
		StringBuffer inputJsonStringBuffer = null;
		// A non-empty attribute value takes precedence, and the body is read only when the
		// attribute is missing or empty.
		inputJsonString = (String)request.getAttribute("JSONRequest");
		if(inputJsonString == null || "".equals(inputJsonString)){
			// The character encoding must be set before getReader is called, or it has no effect
			// on how the body is decoded.
			request.setCharacterEncoding("UTF-8");
			inputJsonStringBuffer = new StringBuffer();
			try{
				BufferedReader reader = request.getReader();
				// readLine drops line terminators, so body lines are joined with no separator. A
				// read error is only logged, which leaves the string null or empty.
				while((line = reader.readLine()) != null){
					line= CustomEncoder.encode(line);
					line= CustomEncoder.decode(line);
					inputJsonStringBuffer.append(line);
				}
				inputJsonString = inputJsonStringBuffer.toString();
			}catch(Exception e){
				EWNGLogger.debug("", e, "");
			}
		}
        
	    JSONObject inputJson = null;
	    try
	    {
	    	// An empty body makes the constructor throw JSONException, and the request is answered
	    	// with 400.
	    	inputJson = new JSONObject(inputJsonString);
	    }
	    catch (JSONException e1) {
			EWNGLogger.debug("", e1, "");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		String reportFileName = "";
		String fileNam = "";
		String fileFormat = "";
		// The keys are read in the order reportPath, fileFormat, fileName, and the first missing
		// key skips the rest. For example, without fileFormat both fileFormat and fileName stay
		// empty, and the empty format then selects the XLSX branch.
		try {
			reportFileName = inputJson.getString("reportPath");
			fileFormat =  inputJson.getString("fileFormat");
			fileNam =  inputJson.getString("fileName");
			fileNam= CustomEncoder.encode(fileNam);
			fileNam= CustomEncoder.decode(fileNam);
		} catch (JSONException e1) {
			EWNGLogger.debug("", e1, "");
		}
		
		ServletOutputStream  out2= null;
		out2=response.getOutputStream();
		Document document = new Document(PageSize.A4.rotate());
		PdfPCell c=null;
		PDFProperties pdfProp=new PDFProperties();
		HttpSession session = request.getSession();
		//Response headers is providing by the below method 
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		String reportName = "";
		// If fileName is blank, the download name comes from the AuditLogReports entry of the
		// odadmingen bundle.
		if(fileNam != null && !"".equals(fileNam))
		{
			reportName = fileNam;
		}
		else
		{
			reportName = rsbGen.getString("AuditLogReports");
		}
		// Headers are set before any branch writes, while the response can still take them.
		EWUtility.setResponseHeadersForContent(request,response, fileFormat, reportName);
		try{
			// Only paths that EWUtility.isReportFile accepts for this session are opened. A
			// rejected path throws and reaches the 500 handling below.
			if(!EWUtility.isReportFile(session, reportFileName))
				throw new FileNotFoundException(reportFileName);
			// txt and csv share this branch and produce the same content.
			if(fileFormat.equalsIgnoreCase("txt") || fileFormat.equalsIgnoreCase("csv")){
				File inputFile = new File(new File(reportFileName).getCanonicalPath());
				FileInputStream is = new FileInputStream(inputFile);
				Workbook workbook = null;
				try {
				// Only the first sheet is converted, read as a stream with a shared-strings cache
				// of 100 entries.
				workbook = StreamingReader.builder().sstCacheSize(100).open(is);
				StringBuffer data = new StringBuffer();
				Sheet sheet = workbook.getSheetAt(0);
				Iterator<Row> rowIterator = sheet.iterator();
			    while(rowIterator.hasNext()) {
			        Row row = rowIterator.next();
			        Iterator<Cell> cellIterator = row.cellIterator();
			        while(cellIterator.hasNext()) {
			            Cell cell = cellIterator.next();
			            // Each cell adds a trailing comma, and numbers print as doubles. For
			            // example, cells true, 3, a,b and a blank give the line true,3.0,"a,b",,
			            switch (cell.getCellTypeEnum()) {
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
				            // Other types, such as formula cells, use the cell's toString and are
				            // not quoted by csvField.
				            default:
				            	data.append(cell+",");
			            }
			        }
			        data.append('\n');
			    }
			    	ServletOutputStream out1=null;
					out1=response.getOutputStream();
					// The whole sheet is buffered before any output and encoded in the platform
					// default charset.
					byte[] bytes = data.toString().getBytes();
					out1.write(bytes,0,bytes.length);
					out1.flush();
				} finally {
					if(workbook != null){
						workbook.close();
					}
					is.close();
				}
			}
			else if(fileFormat.equalsIgnoreCase("pdf")){
				// The writer must be attached before document.open(). PDFProperties fills the
				// document from the report file, and close completes the PDF.
				PdfWriter.getInstance(document, out2);
				document.open();
				pdfProp.generatePdfReportFromTempFile(c,reportFileName,document,request);
				document.close();
				
				ServletOutputStream out1=null;
				out1=response.getOutputStream();
				out1.flush();
			}
			else{
				// POI parses the whole workbook and writes it out again rather than copying the
				// bytes.
				File fileObj = new File(new File(reportFileName).getCanonicalPath());
				FileInputStream file = new FileInputStream(fileObj);
				XSSFWorkbook workbook = null;
				try {
				workbook = new XSSFWorkbook(file);
	        	ServletOutputStream out1=null;
				out1=response.getOutputStream();
				workbook.write(out1);
				out1.flush();
				} finally {
					if(workbook != null){
						workbook.close();
					}
					file.close();
				}
			}
			// Remove the temporary report files once sent
			File f=new File(reportFileName);
			// The deletion is reached only when a branch finished without throwing. For example,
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
			// After output has been committed the status can no longer change, so the files stay
			// and the client gets whatever was already sent.
			if(!response.isCommitted()){
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
	/**
	 * Quotes a value only if it contains a comma, double quote, CR or LF, and doubles any inner
	 * quotes. For example, a"b becomes "a""b", x,y becomes "x,y", and plain is returned unchanged.
	 */
	private static String csvField(String value)
	{
		if(value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0){
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
	}
}
