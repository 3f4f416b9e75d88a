package com.garlevel.docupload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

	/**
	 * Rewrites an .xls or .xlsx workbook in place so that text cells cannot run as formulas. A
	 * workbook that holds a restricted formula is rejected.
	 */
	@SuppressWarnings("unused")
	public class XLSValidator {
	    
	    /**
	     * This method checks the data from .xls or .xlsx if values starts with "=" or "+" or "@" or "-", appends "'"
	     */
	    public static String getNonExecutableCellValue(String value){
	        // The leading quote makes the text display literally instead of being taken as a
	        // formula: "-5" becomes "'-5".
	        if(value.startsWith("=") || value.startsWith("+") || value.startsWith("@") || value.startsWith("-")){
	            value = "'" + value;
	        }
	        return value;
	    }
	    
	    /**
	     * This method checks for the formula entered in excel file is restricted formula or not
	     */
	    public static boolean isValidCellFormula(String cellFormulaString, String strRestrictedExcelFormula){
	        // The restricted list is comma-separated and case-insensitive, and each entry is
	        // matched anywhere in the formula. "HYPERLINK, WEBSERVICE" rejects
	        // "hyperlink(...)". An empty list allows everything. An entry of only spaces trims to
	        // "", which is contained in every formula, so every formula is rejected.
	        StringTokenizer tokenizer = new StringTokenizer(strRestrictedExcelFormula.toLowerCase(), ",");
	        cellFormulaString = cellFormulaString.toLowerCase();
	        String token = null;
	        while (tokenizer.hasMoreTokens()) {
	            token = tokenizer.nextToken().trim();
	            if(cellFormulaString.contains(token)){
	                return false;
	            }
	        }
	        return true;
	    }
	    /**
	     * xlsPath must contain a dot and end in xls or xlsx. The result is written to a temporary
	     * file, which then replaces the input. Returns false, and removes the temporary file, when
	     * any formula is restricted.
	     */
	    public static boolean validate(String xlsPath, String strRestrictedExcelFormula) throws IOException {
	    	
	        // get file extension
	        int lDotIndex = xlsPath.lastIndexOf(".");
	        String docType = xlsPath.substring(lDotIndex + 1);
	        // For example, "data.xlsx" gives "data_out.xlsx" in the same directory.
	        String outFilePath = xlsPath.substring(0, lDotIndex) + "_out." + docType;
	        
	        // get the file Stream
	        File inputFile = new File(xlsPath);
	        FileInputStream fis = new FileInputStream(inputFile);
	        
	        // create output file for temp storage
	        File outFile = new File(outFilePath);
	        // The output file is created or truncated before the workbook is parsed.
	        FileOutputStream fOut = new FileOutputStream(outFile);
	        
	        Object workbook = null;
	        try {
	        
	        // create workbook depending upon extension
	        if("xlsx".equalsIgnoreCase(docType)){
	            workbook = new XSSFWorkbook(fis);
	        }else if("xls".equalsIgnoreCase(docType)){
	            workbook = new HSSFWorkbook(fis);
	        }
	        
	        // read number of sheets
	        int noOfSheets = ((Workbook)workbook).getNumberOfSheets();
	        
	        // iterate over sheets
	        for(int i=0; i<noOfSheets; i++){
	            
	            // get sheet at position
	            Sheet sheet = ((Workbook)workbook).getSheetAt(i);
	            
	            // get iterator to all the rows in current sheet
	            Iterator<Row> rowIterator = sheet.iterator();
	            
	            // iterate over rows
	            while(rowIterator.hasNext()){
	                
	                // get row
	                Row row = rowIterator.next();
	                
	                // get iterator over all cells of current row
	                Iterator<Cell> cellIterator = row.cellIterator();
	                // Only STRING cells are rewritten. Formula cells are checked but left
	                // unchanged, and other cell types are not touched.
	                while(cellIterator.hasNext()) {
	                    
	                    // get cell
	                    Cell cell = cellIterator.next();
	                    
	                    // check the cell type and format accordingly
	                    if(cell.getCellType() == CellType.STRING){
	                    	
	                        // get non-exeutable value for string data
	                        cell.setCellValue(getNonExecutableCellValue(cell.getStringCellValue()));
	                    }else if(cell.getCellType() == CellType.FORMULA){
	                        
	                        // get formula
	                        String formulaString = cell.getCellFormula();
	                        
	                        // check and return false if formula is not allowed
	                        if(!isValidCellFormula(formulaString, strRestrictedExcelFormula)){
	                        	// Both streams are closed first so the temporary file is not held
	                        	// open when it is deleted.
	                        	fis.close();
	                        	fOut.close();
	                        	outFile.delete();
	                            return false;
	                        }
	                    }
	                }
	            }// row loop ends
	        }// sheet loop ends
	        
	        // The input stream is closed before the input file is deleted and replaced by the
	        // renamed output.
	        fis.close();
	        // write to output file
	        ((Workbook)workbook).write(fOut);
	        fOut.close();
	        
	        // delete the input flie
	        inputFile.delete();
	        
	        // rename the output file
	        outFile.renameTo(inputFile);
	        return true;
	        } catch (Exception e) {
	            fis.close();
	            fOut.close();
	            outFile.delete();
	            throw e;
	        } finally {
	            if (workbook != null) {
	                ((Workbook)workbook).close();
	            }
	        }
	    } // method validate
	    
	}
