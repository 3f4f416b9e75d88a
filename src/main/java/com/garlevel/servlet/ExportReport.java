/*
 * Servlet that turns a JSON report request into a downloadable PDF or spreadsheet of records or
 * folders. service reads the JSON, takes Format, ReportName, Type and the configParam array, and
 * sets the download headers. Type selects the header list and the header-to-JSON-key map, which
 * getColumnValue resolves with the header itself as fallback. Format pdf writes a ten-column iText
 * table, and any other format streams every column into an SXSSF workbook. Both outputs skip the
 * first configParam entry.
 */
package com.garlevel.servlet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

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

public class ExportReport extends HttpServlet {
	private static final long serialVersionUID = 1L;

	
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
	}

	/**
	 * Overriding service means every request, whatever its HTTP method, runs this body directly
	 * instead of being dispatched to doGet or doPost.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
			String line=null;
			String inputJsonString= null;
			StringBuffer inputJsonStringBuffer=null;
			// The JSON is taken from the JSONRequest request attribute when it is set; only when
			// that is null or empty is the request body read.
			inputJsonString=(String) request.getAttribute("JSONRequest");
		    JSONArray configParam=null;
			if(inputJsonString==null || "".equals(inputJsonString)){
				// The encoding must be set before getReader is called for it to apply to the body.
				request.setCharacterEncoding("UTF-8");
				inputJsonStringBuffer=new StringBuffer();
				try { 
					BufferedReader reader = request.getReader(); 
					// Lines are joined without separators, which JSON does not need between
					// tokens.
					while((line = reader.readLine()) != null)
					{ 
						line = CustomEncoder.encode(line);
						line = CustomEncoder.decode(line);
						inputJsonStringBuffer.append(line); 
					} 
					inputJsonString = inputJsonStringBuffer.toString(); 
				} 
				catch(Exception e)
				{ 
					EWNGLogger.debug("",e,"");
				} 
			}
		
			JSONObject inputJson =null;
			try{
				inputJson = new JSONObject(inputJsonString);
			}catch(JSONException e){
				EWNGLogger.debug("",e,"");
			}
			
			String fileNam="";
			String fileFormat = "";
			String Type	="";
			// Format, ReportName, Type and configParam are all required. A missing key makes
			// getString or getJSONArray throw JSONException, which is answered with status 400
			// before any body is written.
			try {
				fileFormat = inputJson.getString("Format");
				fileNam=inputJson.getString("ReportName");
				Type	=inputJson.getString("Type");
				fileNam = CustomEncoder.encode(fileNam);
				fileNam = CustomEncoder.decode(fileNam);
				configParam = inputJson.getJSONArray("configParam");
			}catch(JSONException e){
				EWNGLogger.debug("",e,"");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			ServletOutputStream out2 = null;
			out2 = response.getOutputStream();
		    // A4 rotated to landscape; only the PDF branch uses it.
		    Document document = new Document(PageSize.A4.rotate());
		   
		    PdfPCell c = null;
			HttpSession session = request.getSession();
		    String reportName="";
		    reportName = fileNam;
		    // Headers are set from the format and report name before any body byte is written.
		    EWUtility.setResponseHeadersForContent(request, response, fileFormat, reportName);
		    try{
		    	PdfPTable table ;
		    	JSONObject objects;
				ArrayList<String> columns = new ArrayList<String>();
				HashMap<String,String> columnMap = new HashMap<>();
				// Type Record selects the document columns, and any other value selects the folder
				// columns.
				if(Type.equalsIgnoreCase("Record")){
				// columnMap maps a header label to the JSON key holding its value. Record headers
				// with no entry, such as Owner and Author, are looked up under the label itself by
				// getColumnValue, so Name reads DocumentName but Author reads Author.
				columnMap.put("Name", "DocumentName");
				columnMap.put("Modified Date","RevisedDateTime");
				columnMap.put("Type","CreatedByAppName");
				columnMap.put("Data Class","DataDefName");
				columnMap.put("Access Date","AccessDateTime");
				columnMap.put("Created Date","CreationDateTime");
				columnMap.put("Pages","NoOfPages");
				columnMap.put("Size","DocumentSize");
				columnMap.put("Description","Description");
				columnMap.put("Version","DocumentVersionNo");
				columnMap.put("BarCode","BarCode");
				
				columnMap.put("Vital Record Review Date","VitalRecordReviewDate");
				columnMap.put("Current Borrower","CurrentBorrower");
				columnMap.put("Return Date","ReturnDate");
				columnMap.put("Transfer Number","TransferNumber");
				columnMap.put("Date Received","DateReceived");
				columnMap.put("Publication Date","PublicationDate");
				columnMap.put("Originating Organization","OriginatingOrganization");
				columnMap.put("Category","Category");
				columnMap.put("Permanent Record","PermanentRecord");
				columnMap.put("Physical Copy Exists","PhysicalCopyExists");
				columnMap.put("Suspended","Suspended");
				columnMap.put("Vital Record","VitalRecord");
				columnMap.put("Date Filed","DateFiled");
				columnMap.put("Record ID","RecordId");
				columnMap.put("Media Type","MediaType");
				columnMap.put("Format","Format");
				columnMap.put("File/Filepart Identifier","FileFilePartIdentifier");
				columnMap.put("Location","Location");
				columnMap.put("Box","Box");
				columnMap.put("Record Number","RecordNumber");
				// columns fixes the output order, 33 entries for records. The PDF shows only the
				// first ten, from Name through Description.
				columns.add("Name");
				columns.add("Modified Date");
				columns.add("Owner");
				columns.add("Access Date");
				columns.add("Created Date");
				columns.add("Data Class");
				columns.add("Location");
				columns.add("Box");
				columns.add("Record Number");
				columns.add("Description");
				columns.add("Author");
				columns.add("Type");
				columns.add("Size");
				columns.add("Pages");
				columns.add("Version");
				columns.add("BarCode");
				columns.add("Vital Record Review Date");
				columns.add("Current Borrower");
				columns.add("Return Date");
				columns.add("Transfer Number");
				columns.add("Date Received");
				columns.add("Publication Date");
				columns.add("Originating Organization");
				columns.add("Category");
				columns.add("Permanent Record");
				columns.add("Physical Copy Exists");
				columns.add("Suspended");
				columns.add("Vital Record");
				columns.add("Date Filed");
				columns.add("Record ID");
				columns.add("Media Type");
				columns.add("Format");
				columns.add("File/Filepart Identifier");
				}else{
				
				 
				// For folders, Name maps to FolderName, and every listed folder column has a map
				// entry, so none falls back to its label.
				columnMap.put("Name", "FolderName");
				columnMap.put("Modified Date","RevisedDateTime");
				columnMap.put("Owner","Owner");
				columnMap.put("Data Class","DataDefName");
				columnMap.put("Access Date","AccessDateTime");
				columnMap.put("Created Date","CreationDateTime");
				columnMap.put("Description","Description");
				columnMap.put("Barcode","Barcode");
				columnMap.put("Vital Record","VitalRecord");
				columnMap.put("Vital Review Date","VitalReviewDate");
				columnMap.put("Backup Media","BackupMedia");
				columnMap.put("Disposition Authority","DispositionAuthority");
				columnMap.put("Borrow Period","BorrowPeriod");
				columnMap.put("Opened Date","OpenedDate");
				columnMap.put("Closed Date","ClosedDate");
				columnMap.put("Received Date","ReceivedDate");
				columnMap.put("Return Date","ReturnDate");
				columnMap.put("Transfer Number","TransferNumber");
				columnMap.put("Transfer Status","TransferStatus");
				columnMap.put("Current Borrower","CurrentBorrower");
				columnMap.put("Category","Category");
				columnMap.put("Location","Location");
				columnMap.put("Box","Box");
				columnMap.put("Record Folder ID","RecordFolderId");
				columnMap.put("File/Filepart Identifier","FileIdentifier");
				columnMap.put("File Numbering Rule","FileNumberingRule");
				columnMap.put("Cutoff/Rollover Rule","CutOffRollOverRule");
				columnMap.put("Retention Rule","RetentionRule");
				columnMap.put("Storage Rule","StorageRule");
				columnMap.put("Class Number","ClassNumber");
				columnMap.put("File Number","FileNumber");
				columnMap.put("Filepart Number","FilePartNumber");
				
				// There are 31 folder columns; the PDF shows the first ten, ending with Location,
				// Box and Barcode.
				columns.add("Name");
				columns.add("Modified Date");
				columns.add("Owner");
				columns.add("Access Date");
				columns.add("Created Date");
				columns.add("Description");
				columns.add("Data Class");
				
				columns.add("Location");
				columns.add("Box");
				columns.add("Barcode");
				columns.add("Transfer Number");
				columns.add("Vital Record");
				columns.add("Vital Review Date");
				columns.add("Backup Media");
				columns.add("Disposition Authority");				
				columns.add("Opened Date");
				columns.add("Closed Date");
				columns.add("Received Date");
				columns.add("Return Date");				
				columns.add("Transfer Status"); 
				columns.add("Current Borrower");
				columns.add("Category"); 
				columns.add("Record Folder ID"); 
				columns.add("File/Filepart Identifier");
				columns.add("File Numbering Rule");
				columns.add("Cutoff/Rollover Rule");
				columns.add("Retention Rule");
				columns.add("Storage Rule");
				columns.add("Class Number");
				columns.add("File Number");
				columns.add("Filepart Number");
				}
				
				
				// The comparison ignores case, so PDF also selects this branch; any other format
				// produces a spreadsheet.
				if(fileFormat.equalsIgnoreCase("pdf"))
				{
				// Binding the writer to the response stream before open sends everything added to
				// the document into the response.
				PdfWriter.getInstance(document,out2);
				File fontFile = null;
				// The font file is optional. If arial.ttf is absent, the default font is used. Identity-H
				// lets the embedded font cover any Unicode text, including Arabic.
				fontFile = new File(EWContext.iniConfigurationPath + "/arial.ttf");
				Font font=new Font();
				if(fontFile.exists()){
					BaseFont baseFont	= BaseFont.createFont(fontFile.getAbsolutePath(), "Identity-H", false);
					font = new Font(baseFont,12);
				
				}
	            document.open();
				 // The table is fixed at ten columns, so only columns 0 to 9 appear. Both column
				 // lists have more than ten entries, so get(i) stays in range.
				 table = new PdfPTable(10);
				for(int i=0;i<10;i++){
					String  rowHeader = columns.get(i);
					c = new PdfPCell(new Phrase(rowHeader,font));
					
					c.setHorizontalAlignment(Element.ALIGN_CENTER);
					// curLocale is read from the session for each cell. A value starting with ar
					// or AR gives right-to-left text, and any other value gives left-to-right.
					String curLocale = (String)session.getAttribute("curLocale");
					if((!curLocale.startsWith("ar"))&&(!curLocale.startsWith("AR")) )
						c.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
	    			else
	    				c.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					
					table.addCell(c);		
				}
				
				// j starts at 1, so the first configParam entry never becomes a row. For example,
				// four entries give three data rows under the header row.
				for(int j=1;j<configParam.length();j++){
					objects = configParam.getJSONObject(j);
					 		for(int i=0;i<10;i++){
					 			String v=columns.get(i);
					 			String key = getColumnValue(columnMap,v);
					 			
					 			String value="";
					 			try{
									// A missing key yields an empty cell instead of aborting the
									// whole export.
									value = objects.getString(key);
								}catch(Exception e){
									value="";
								} 
					 			c = new PdfPCell(new Phrase(value,font));
					 			c.setHorizontalAlignment(Element.ALIGN_CENTER);
					 			String curLocale = (String)session.getAttribute("curLocale");
								if((!curLocale.startsWith("ar"))&&(!curLocale.startsWith("AR")) )
									c.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
				    			else
				    				c.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					 			table.addCell(c);		
					 		}
				}	
				
				table.setWidthPercentage(100);
				
				document.add(table);
				
				// Closing the document writes the remaining PDF bytes to out2. getOutputStream
				// returns the same response stream, so out1 only flushes them.
				document.close();
				ServletOutputStream out1 = null;
			    out1 = response.getOutputStream();
			  	out1.flush();		
				}else{
					JSONObject objects1;
					int rowid=0,colid=0;
					// The workbook keeps at most 100 rows in memory and flushes older rows to
					// temporary files, which dispose removes in the finally block.
					SXSSFWorkbook workbook1 = new SXSSFWorkbook(100);
					try {
					Sheet sheet1 = workbook1.createSheet();
					Row row1 = sheet1.createRow(rowid++);
					// The first createRow is replaced at once, so sheet row 0 stays empty. The
					// headers land in row 1 and data rows start at row 2, since rowid is then 2.
					row1 = sheet1.createRow(rowid++);
					 for (int j = 0; j < columns.size(); j++) {
							String header=columns.get(j);
							Cell cell1 = row1.createCell(colid++);
							cell1.setCellValue(header);
						}
					 // colid is reset so that each data row starts again at column 0.
					 colid=0;
					 // The first configParam entry is skipped here as in the PDF branch, but every
					 // column is written, not just ten.
					 for(int j=1;j<configParam.length();j++){
							objects1 = configParam.getJSONObject(j);
							 row1 = sheet1.createRow(rowid++);
								for(int i=0;i<columns.size();i++){
						 			String v=columns.get(i);
						 			String key = getColumnValue(columnMap,v);
						 			
						 			String value="";
						 			try{
						 				value = objects1.getString(key);
									}catch(Exception e){
										value="";
									} 
						 			Cell cell1 = row1.createCell(colid++);
									cell1.setCellValue(value);
						 		}
								colid=0;
						}	
					ServletOutputStream out1 = null;
				    out1 = response.getOutputStream();
				    workbook1.write(out1);
					out1.flush();			
				
					} finally {
					// dispose deletes the temporary row files before close, even when writing
					// fails.
					workbook1.dispose();
					workbook1.close();
					}
					}
		    }
		    
		    catch(Exception e){
				// Any failure after the headers are set is only logged; no error status is sent.
				EWNGLogger.debug("",e,"");
		    }
		}
	
	/**
	 * Returns the JSON key mapped to columnName, or columnName itself when it has no entry. With
	 * the record map, "Size" gives DocumentSize and "Owner" gives Owner.
	 */
	public static String getColumnValue(HashMap<String,String> columns,String columnName){
		if(columns.containsKey(columnName)){
			return columns.get(columnName);
		}
		return columnName;
	}
		
	
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
	}
	
}
