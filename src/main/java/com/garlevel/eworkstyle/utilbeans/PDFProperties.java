package com.garlevel.eworkstyle.utilbeans;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.niplj.codec.jbig2.PdfUtils;
import com.garlevel.opall.Viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/*
 * 
 * This class calculates number of pages in pdf file 
 * using PdfUtils & calculates the type of pdf file 
 * that can be handled by Opall.
 */
public class PDFProperties {

	/** The pdf checker switch. */
	private boolean isPDFCheckEnabled;
	
	/** The pdf opall partial switch. */
	private boolean isOpenPartialPDFInOpAll = false;
	
	/**
	 * Leaves filePath null and both switches false, so getPDFType always returns 'N' and
	 * getPageCount hands PdfUtils a null path.
	 */
	public PDFProperties(){
	 // do nothing
	}
	/*
	 * Constructor with the pdf file path and cabinet name as parameters.
	 */
	public PDFProperties(String filepath, String cabinetName) {
		// Field initializers, including filePath = null and the PdfUtils instance, run before this
		// body whatever their position in the file, so this assignment is not overwritten.
		filePath=filepath;
		// CheckPDF defaults to "False", so the OPALL check stays off unless the ini value is
		// "true" in any letter case.
		if("True".equalsIgnoreCase(EWSuperSessionBean.getIniValue(cabinetName, "CheckPDF", "False"))){
			isPDFCheckEnabled=true;
		}
		// openpartialpdfinopall defaults to "Y", so partial opening is on unless the ini value is
		// set to something other than "Y".
		if("Y".equalsIgnoreCase(EWSuperSessionBean.getIniValue(cabinetName, "openpartialpdfinopall", "Y"))){
			isOpenPartialPDFInOpAll=true;
		}
		filePath=filepath;
	}

	/** The pdf utilities param obj. */
	// Defining new obj to get pdf utilities
	PdfUtils pdfUtils = new PdfUtils();
	
	/** The pass protected status . */
	private boolean passProtectedStatus=false;
	
	/** The path of file. */
	private String filePath = null;
	
	/**
	 * Description : This function returns the no of pages in the pdf file
	 * @return integer as total no of pages in that document
	 */
	public int getPageCount() {
		// Any failure from PdfUtils is logged and reported as 0 pages, so callers cannot tell an
		// unreadable file from one with no pages.
		int nNoOfPages = 0;
		try {
			nNoOfPages = PdfUtils.GetPageCountPDF(filePath,0);
			} 
		catch (Exception ex) {
			ex.getMessage();
			EWNGLogger.debug("", ex, "");
			}
		return nNoOfPages;
	}

	/**
	 * Description : Returns 'I' if the pdf can be viewed in OPALL (fully, or partially when
	 * partial opening is enabled), otherwise 'N'. The check is only made when it is enabled
	 * and the file is not password protected.
	 * @return character indicating the type of pdf file
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public char getPDFType() throws IOException {
		char chrDocumentType;
		chrDocumentType='N';
		FileInputStream fileInputStream = null;
		// The file is opened only when the check is enabled and the file is not marked password
		// protected; otherwise 'N' is returned without touching the file. Call
		// setPassProtectedStatus before this method.
		if(!isPassProtectedStatus()&&isPDFCheckEnabled){
			try {
				
				// The canonical path resolves relative parts and ".." before the file is opened.
				File file = new File(new File(filePath)
						.getCanonicalPath());
				fileInputStream = new FileInputStream(file);  
			    int pdfForOpallStatus = Viewer.checkPDFSuport(fileInputStream);
				// Status 1 gives 'I'; any value above 1 gives 'I' only when partial opening is on;
				// 0 or a negative value gives 'N'.
				if(pdfForOpallStatus==1){
					chrDocumentType='I';
				}else if(pdfForOpallStatus>1){
					if(isOpenPartialPDFInOpAll){
						chrDocumentType='I';
					}else{
						chrDocumentType='N';
					
					}
				}else{
					chrDocumentType='N';
				}
				
				if(fileInputStream!=null){
					fileInputStream.close();
				}
				// The checked file is scheduled for deletion when the JVM exits, not now, and only
				// when the check completed without an exception.
				file.deleteOnExit();
			} catch (Exception ex) {
				// On failure the result stays 'N'; only an IOException from close here leaves the
				// method, as declared.
				ex.getMessage();
				if(fileInputStream!=null){
					fileInputStream.close();
				}
			}
		}
		return chrDocumentType;
	}

	/**
	 * Checks if is pass protected status.
	 * @return true, if is pass protected status
	 */
	public boolean isPassProtectedStatus() {
		return passProtectedStatus;
	}

	/**
	 * Sets the pass protected status.
	 * @param passProtectedStatus the new pass protected status
	 */
	public void setPassProtectedStatus(boolean passProtectedStatus) {
		this.passProtectedStatus =passProtectedStatus;
	}
	
	/**
	 * Generate table value from temp file.
	 * @param c the c
	 * @param reportFilePath the report file path
	 * @param document the document
	 * @param request the request
	 */
	public void generateTableValueFromTempFile(PdfPCell c,
			String reportFilePath, Document document,  HttpServletRequest request) {
		
		// If canonicalisation fails, inputFile stays null, the stream below throws, the generic
		// catch logs it and no table is added.
		File inputFile = null;
		try {
			 inputFile = new File(new File(
						reportFilePath).getCanonicalPath());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
	    	 String value = null;
			PdfPTable table1 = null;
		
			// The session attribute curLocale must be set; if it is missing, the first cell
			// throws, the catch logs it and no table reaches the document.
			HttpSession session = request.getSession(true);

			// for xls file
			HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(inputFile));
            HSSFSheet sheet = workbook.getSheetAt(0);
            int maxNoOfColumns = 0;
            // Three separate iterators: one finds the first non-empty row, one serves the fallback
            // count, one emits the cells.
            Iterator<Row> rowIterator = sheet.iterator();
            Iterator<Row> rowIterator1 = sheet.iterator();
            Iterator<Row> rowIterator2 = sheet.iterator();
            Row headerRow;
            // The column count is the physical cell count of the first row with any cells.
            // Example: cells in A, B and D give 3 columns.
            while (rowIterator.hasNext()) {
                headerRow = rowIterator.next();
                maxNoOfColumns = headerRow.getPhysicalNumberOfCells();
                if(maxNoOfColumns>0){
                	break;
                }
            }
            // Fallback uses getLastCellNum, the last cell index plus one, or -1 for a row with no
            // cells.
            if(maxNoOfColumns==0){
            	while (rowIterator2.hasNext()) {
                    headerRow = rowIterator2.next();
                    maxNoOfColumns = headerRow.getLastCellNum();
                    if(maxNoOfColumns>0){
                    	break;
                    }
            	}
            }
            table1 = new PdfPTable(maxNoOfColumns);
            File font=null;
    		 // arial.ttf from the ini configuration folder is used when present; IDENTITY_H lets
    		 // it carry Unicode text such as Arabic. Without it, iText's default font is used.
    		 font = new File(EWContext.iniConfigurationPath + "/arial.ttf");
    		 if (font.exists()){
    			 BaseFont baseFont = BaseFont.createFont(
    	                    font.getAbsolutePath(),
    	                    BaseFont.IDENTITY_H,
    	                    BaseFont.NOT_EMBEDDED);
    	        com.lowagie.text.Font msgfont = new com.lowagie.text.Font(
    	                    baseFont, 12);
    	        // Cells are added in sheet order with no padding; PdfPTable starts a new row every
    	        // maxNoOfColumns cells, so rows line up only when each gives that many cells.
    	        while (rowIterator1.hasNext()) {
                    Row row = rowIterator1.next();
                    Iterator<Cell> cellIterator = row.cellIterator();
                    while (cellIterator.hasNext()) {
                        Cell cell = cellIterator.next();
                        // Each cell is shown as the sheet formats it, numbers and dates included.
                        value = new DataFormatter().formatCellValue(cell);
                        c = new PdfPCell(new Phrase(value, msgfont));
        		    	c.setHorizontalAlignment(Element.ALIGN_CENTER);
        		    	String curLocale=(String) session.getAttribute("curLocale");
        		    	// Only a locale starting with "ar" or "AR" gives right-to-left cells; "Ar"
        		    	// stays left-to-right.
        		    	if(curLocale.startsWith("ar") || curLocale.startsWith("AR")){
        		    		c.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        		    	}
        		    	else{
        		    		c.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        		    	}
        		    	table1.addCell(c);
                    }
                }
    		 }
    		 else {
  	        while (rowIterator1.hasNext()) {
                  Row row = rowIterator1.next();
                  Iterator<Cell> cellIterator = row.cellIterator();
                  while (cellIterator.hasNext()) {
                        Cell cell = cellIterator.next();
                        value = new DataFormatter().formatCellValue(cell);
                        c = new PdfPCell(new Phrase(value));
        			    	c.setHorizontalAlignment(Element.ALIGN_CENTER);
        			    	String curLocale=(String) session.getAttribute("curLocale");
        			    	if(curLocale.startsWith("ar") || curLocale.startsWith("AR")){
        			            c.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        			    	}
        			    	else{
        			    	    c.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        			    	}
        			    	table1.addCell(c);
                    }
                }
  	       }
            
	    	// The table is added only after every cell is built, so any failure leaves the
	    	// document unchanged.
	    	table1.setWidthPercentage(100);
	    	document.add(table1);
		} catch (FileNotFoundException e) {

			EWNGLogger.debug("", e, "");
		} catch (IOException e) {
			EWNGLogger.debug("", e, "");
		}
		catch (DocumentException e) {
			e.printStackTrace();
		}
		 catch (Exception e) {
				EWNGLogger.debug("", e, "");
		}
	}
		
		/**
	 * Generate pdf report from temp file.
	 * @param c the c
	 * @param reportFilePath the report file path
	 * @param document the document
	 * @param request the request
	 */
	public void generatePdfReportFromTempFile(PdfPCell c,
			String reportFilePath, Document document,  HttpServletRequest request) {
		File inputFile = null;
		try {
			 inputFile = new File(new File(
						reportFilePath).getCanonicalPath());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try{
			PdfPTable table1;
			HttpSession session = request.getSession(true);
			String value =null;
            // for xlsx file
            XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(inputFile));
            XSSFSheet sheet1 = workbook.getSheetAt(0);
            Row row1;
            int maxNoOfColumns = 0;
            Iterator<Row> rowIterator = sheet1.iterator();
            Iterator<Row> rowIterator3 = sheet1.iterator();
            Iterator<Row> rowIterator1;
            
            
            while (rowIterator.hasNext()) {
                row1 = rowIterator.next();
                maxNoOfColumns = row1.getPhysicalNumberOfCells();
                if(maxNoOfColumns>0){
                	break;
                }
            }
                    
            if(maxNoOfColumns==0){
            	while (rowIterator3.hasNext()) {
    	            row1 = rowIterator3.next();
    	            maxNoOfColumns = row1.getLastCellNum();
    	            if(maxNoOfColumns>0){
                    	break;
                    }
            	}
    	     }
    	    
            table1 = new PdfPTable(maxNoOfColumns);
            File file=null;
    		 file = new File(EWContext.iniConfigurationPath + "/arial.ttf");
    		 int diffInCellCount=0;
    		 int columnCount = 0;
    		 if (file.exists()){
    			 BaseFont baseFont = BaseFont.createFont(
    	                    file.getAbsolutePath(),
    	                    BaseFont.IDENTITY_H,
    	                    BaseFont.NOT_EMBEDDED);
    	        com.lowagie.text.Font msgfont = new com.lowagie.text.Font(
    	                    baseFont, 12);
    	        // A fresh iterator is needed because the counting loops have already consumed
    	        // theirs.
    	        rowIterator1 = sheet1.iterator();
                while (rowIterator1.hasNext())
            	{
            		row1 = rowIterator1.next();
            		// getPhysicalNumberOfCells counts only existing cells, matching what
            		// cellIterator emits.
            		columnCount = row1.getPhysicalNumberOfCells();
            	
                Iterator<Cell> cellIterator = row1.cellIterator();
                while (cellIterator.hasNext()) {
                	 	Cell cell = cellIterator.next();
                        value = new DataFormatter().formatCellValue(cell);
                        if(value==null)
                        	value="";
                        c = new PdfPCell(new Phrase(value, msgfont));
        		    	c.setHorizontalAlignment(Element.ALIGN_CENTER);
        		    	String curLocale=(String) session.getAttribute("curLocale");
        		    	if(curLocale.startsWith("ar") || curLocale.startsWith("AR")){
        		    		c.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        		    	}
        		    	else{
        		    		c.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        		    	}
        		    	table1.addCell(c);
                }
                // pad short rows with empty cells up to the table width
                diffInCellCount = maxNoOfColumns - columnCount;
    			// Example: a table width of 5 and a row holding 3 cells give
    			// columnCount 3, so 2 empty cells are added. A row with no cells gives 0 and gets
    			// no padding.
    			if(columnCount>0 && diffInCellCount>0){
    				for( int i=1;i<=diffInCellCount;i++){
    					c= new PdfPCell(new Phrase("", msgfont));
    					table1.addCell(c);
    				}
    			}
            }
    		 }
    		 else {
  	        rowIterator1 = sheet1.iterator();
                while (rowIterator1.hasNext())
            	{
            		row1 = rowIterator1.next();
            		columnCount = row1.getPhysicalNumberOfCells();
            	
                Iterator<Cell> cellIterator = row1.cellIterator();
                while (cellIterator.hasNext()) {
                	 	Cell cell = cellIterator.next();
                        value = new DataFormatter().formatCellValue(cell);
                        if(value==null)
                        	value="";
                        c = new PdfPCell(new Phrase(value));
        			    	c.setHorizontalAlignment(Element.ALIGN_CENTER);
        			    	String curLocale=(String) session.getAttribute("curLocale");
        			    	if(curLocale.startsWith("ar") || curLocale.startsWith("AR")){
        			            c.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        			    	}
        			    	else{
        			    	    c.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
        			    	}
        			    	table1.addCell(c);  
                }
                diffInCellCount = maxNoOfColumns - columnCount;
    			if(columnCount>0 && diffInCellCount>0){
    				for( int i=1;i<=diffInCellCount;i++){
    					c= new PdfPCell(new Phrase(""));
    					table1.addCell(c);
    				}
    			}
            }
  	       }
    		 table1.setWidthPercentage(100);
    		 document.add(table1);
		}
		catch (FileNotFoundException  e) {
			EWNGLogger.debug("", e, "");
			throw new IllegalStateException(e);
		}  
		catch (IOException e) {
			EWNGLogger.debug("", e, "");
			throw new IllegalStateException(e);
		}
		catch (DocumentException e) {
			EWNGLogger.debug("", e, "");
			throw new IllegalStateException(e);
		 }
		 catch (Exception e) {
			 EWNGLogger.debug("", e, "");
			 throw new IllegalStateException(e);
		 }
	}
	
	/**
	 * Generate table.
	 * @param c the c
	 * @param value the value
	 * @param table the table
	 * @param request the request
	 */
	public void generateTable(PdfPCell c, String value, PdfPTable table, HttpServletRequest request) {
		// Adds one centred cell per call and reloads the font each time. The c parameter is
		// replaced locally, so the caller's cell is not changed.
		try{
			HttpSession session = request.getSession(true);
			File file=null;
	    	file = new File(EWContext.iniConfigurationPath + "/arial.ttf");
			if (file.exists()){
				BaseFont baseFont = BaseFont.createFont(
	                    file.getAbsolutePath(),
	                    BaseFont.IDENTITY_H,
	                    BaseFont.NOT_EMBEDDED);
				com.lowagie.text.Font msgfont = new com.lowagie.text.Font(
					baseFont, 12);
				c = new PdfPCell(new Phrase(value, msgfont));
		   }
		   else{
			   c = new PdfPCell(new Phrase(value));
		   }
		    c.setHorizontalAlignment(Element.ALIGN_CENTER);
	    	// A missing curLocale is not caught here and reaches the caller.
	    	String curLocale=(String) session.getAttribute("curLocale");
	    	if(curLocale.startsWith("ar") || curLocale.startsWith("AR")){
	    		c.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
	    	}
	    	else{
	    		c.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
	    	}
	    	table.addCell(c);
		}
		catch (DocumentException e) {
			EWNGLogger.debug("", e, "");
		 }
		 catch (IOException e) {
			 EWNGLogger.debug("", e, "");
		 }
	}
	
	/**
	 * Adds the empty line.
	 * @param paragraph the paragraph
	 * @param number the number
	 */
	public void addEmptyLine(Paragraph paragraph, int number) {
		// A number of zero or less adds nothing; each empty line is a paragraph holding a single
		// space.
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}
}
