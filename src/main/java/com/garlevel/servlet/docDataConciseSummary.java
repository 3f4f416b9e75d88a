/*
 * Builds a document data summary report for one folder and an optional data class, and streams it
 * as CSV, PDF or an XLSX workbook, depending on the repType parameter. doGet reads the request
 * parameters and, when a data class is chosen, fetches that class's fields to build search
 * criteria XML. It sends the summary request through the session bean, then makes a second call
 * for the folder name shown in the criteria header. Headings and rows go to one of three sinks: a
 * StringBuilder for CSV, iText tables for PDF, or an SXSSF sheet, where the shared rowid and colid
 * counters track the write position. The static helpers map operator names, escape XML text and
 * quote CSV fields.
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
import java.util.StringTokenizer;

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
 * GET and POST are handled identically; the class keeps no per-request state in fields.
 */
public class docDataConciseSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * The whole report is built inside one try block, and any failure there is logged and rethrown
	 * as a ServletException. The finally block disposes the workbook on every path.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession();
		ResourceBundle rsbGen = EWUtility.getResourceBundle(session,"odadmingen"); 
		request.setCharacterEncoding(rsbGen.getString("Encoding"));
		String repType = request.getParameter("repType");
		repType = CustomEncoder.encode(repType);
		repType = CustomEncoder.decode(repType);
		String reportName = rsbGen.getString("DocumentDataSummaryReport");
		EWUtility.setResponseHeadersForContent(request, response, repType,reportName);
		// The workbook is created before the try block so the finally block can dispose it on
		// every path, including CSV and PDF reports that never write to it. The window of 100 rows
		// bounds memory for large reports.
		SXSSFWorkbook workbook1 = new SXSSFWorkbook(100); // keep 100 rows in memory, exceeding rows will be flushed to disk
		try {
			int rowid = 0;
			int colid = 0;
			Sheet sheet1 = workbook1.createSheet();
			// Row 0 is created here and never filled, so the workbook's visible content starts at
			// row 1, since rowid is now 1.
			Row row1 = sheet1.createRow(rowid++);
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			EWUtility.setLocaleToSession(request, session);
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing or empty UID, or the literal text "null", is replaced by a generated
			// number and stored back on the session bean, so later requests in the session reuse
			// it.
			if(omnidocsUID == null || omnidocsUID.equals("")|| omnidocsUID.equalsIgnoreCase("null"))
			{
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}			

			ServletOutputStream out2 = null;       
			out2 = response.getOutputStream();
			Document document= null;
			// Each PdfPTable fills its cells left to right and starts a new row once every column
			// is used. The criterion heading takes one column, the label and value pairs take two,
			// and the column headings (table2) and data cells (table3) take four each.
			PdfPTable table = new PdfPTable(1);
			PdfPTable table1 = new PdfPTable(2);
			PdfPTable table2 = new PdfPTable(4);
			PdfPTable table3 = new PdfPTable(4);
			PdfPCell c = null;
			PdfPCell c1 = null;
			PdfPCell c2 = null;
			PdfPCell c3 = null;
			Paragraph preface= null;
			Font catFont = new Font(Font.TIMES_ROMAN, 18,Font.BOLD);
			PDFProperties pdfProp= new PDFProperties();
			String themeColor = (String) session.getAttribute("ThemeColor");
			if(themeColor == null)
				themeColor = "3399CC";

			String strEncoding= adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);
			String reportEncoding = adminGenRSB.getString("Report-Encoding");
			String docreport= adminGenRSB.getString("DOCUMENT_DATA_REPORT")+"\n";
			// The ids, level and flag pass through TO_SANITIZE_STRING and then an encode and
			// decode round trip before they are placed in the request XML.
			String foldId= request.getParameter("SelFolderId");
			foldId = CustomEncoder.TO_SANITIZE_STRING(foldId);
			foldId = CustomEncoder.encode(foldId);
			foldId = CustomEncoder.decode(foldId);
			String dataClassId= request.getParameter("SelDataClass");
			dataClassId = CustomEncoder.TO_SANITIZE_STRING(dataClassId);
			dataClassId = CustomEncoder.encode(dataClassId);
			dataClassId = CustomEncoder.decode(dataClassId);
			String level= request.getParameter("Level");
			level = CustomEncoder.TO_SANITIZE_STRING(level);
			level = CustomEncoder.encode(level);
			level = CustomEncoder.decode(level);
			String leafFlag= request.getParameter("LeafFlag");
			leafFlag = CustomEncoder.TO_SANITIZE_STRING(leafFlag);
			leafFlag = CustomEncoder.encode(leafFlag);
			leafFlag = CustomEncoder.decode(leafFlag);
			String leaf = "";
			String dataClassName= request.getParameter("DataClassName");
			dataClassName = CustomEncoder.encode(dataClassName);
			dataClassName = CustomEncoder.decode(dataClassName);	
			String fieldsvalue= request.getParameter("sfieldsvalue");
			fieldsvalue = CustomEncoder.encode(fieldsvalue);
			fieldsvalue = CustomEncoder.decode(fieldsvalue);

			String cabinetName = sessionBean.getCabinetName(); 
			String userDbId = sessionBean.getUserDbId();
			sessionBean.getJtsIpAddress(); 
			String strport = sessionBean.getJtsPort(); 
			Integer.parseInt(strport);
			// A missing or non-numeric SelDataClass throws NumberFormatException here, which the
			// outer catch turns into a ServletException. The sign of ddid later selects the
			// request shape.
			int ddid =  Integer.parseInt(dataClassId); 
			String folderName = "";
			String enterLine = "\n"; 
			String separator = ",";
			StringBuilder sb = new StringBuilder(""); 
			StringBuilder inputXml = new StringBuilder();
			DMSInputXml dmsInputXml = new DMSInputXml();  

			docreport += adminGenRSB.getString("CABINET")+ ","+ cabinetName+"\n";

			StringTokenizer fieldvaluesfilter = null;
			String strField = "<OutputFields>";
			String strField1 = "";

			// Only a positive id fetches the data class definition. With id 0, strField1 stays
			// empty and the request carries DataDefIndex 0 with no criteria. With -1, the else
			// branch at the request build sends ReportType DCR instead.
			if(Integer.parseInt(dataClassId)>0){

				StringBuilder ipXml = new StringBuilder("<?xml version=\"1.0\"?>");
				ipXml.append("<NGOGetDataDefProperty_Input>");
				ipXml.append("<Option>NGOGetDataDefProperty</Option>");
				ipXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
				ipXml.append("<UserDBId>" + userDbId + "</UserDBId>");
				ipXml.append("<DataDefIndex>" + dataClassId + "</DataDefIndex>");
				ipXml.append("</NGOGetDataDefProperty_Input>");
				String respXml = sessionBean.execute(ipXml.toString());
				DMSXmlResponse outXml = new DMSXmlResponse(respXml); 
				String ddName = outXml.getVal("DataDefName");	
				docreport += adminGenRSB.getString("REPORT_CRITERIA")+"\n"+adminGenRSB.getString("DATACLASS")+","+ddName+"\n";
				DMSXmlList fieldList = outXml.createList("Fields", "Field");
				String indxId="";
				fieldList.reInitialize(true);
				while(fieldList.hasMoreElements(true))
				{
					indxId = fieldList.getVal("IndexId");
					strField = strField+"<IndexId>"+indxId+"</IndexId>";
					fieldList.skip(true);			
				} 
				strField = strField+"</OutputFields>" ;

				//search criteria of the data class starts here
				strField1 = "<DataDefCriterion>";
				// Rewinds the field list's cursor so the criteria pass visits every field again
				// from the first one.
				fieldList.reInitialize(true);				
				while(fieldList.hasMoreElements(true))
				{
					indxId = fieldList.getVal("IndexId");

					String tmpString ="" ;
					String strOperator ="";
					// fieldsvalue holds records split by the 0x16 character, and each record holds
					// tokens split by 0x15. For every field, all records are rescanned. A record
					// whose first token is not this field's IndexId is abandoned by the break.
					StringTokenizer fieldvaluestoken = new StringTokenizer(fieldsvalue,((char)0x16)+"");

					while(fieldvaluestoken.hasMoreTokens())			
					{						
						fieldvaluesfilter = new StringTokenizer(fieldvaluestoken.nextToken(),((char)0x15)+"");

						// A matching record is read four tokens at a time: index id, operator
						// name, value and join condition. If more tokens follow, the next one is
						// compared to the IndexId again. A matching group with fewer than four
						// tokens makes nextToken throw NoSuchElementException.
						while (fieldvaluesfilter.hasMoreTokens())
						{							
							tmpString = fieldvaluesfilter.nextToken();
							if(!tmpString.equalsIgnoreCase(indxId))
								break;
							strField1 += "<DataDefCriteria>";
							strField1 += "<IndexId>"+indxId+"</IndexId>";
							strOperator = returnOperator(fieldvaluesfilter.nextToken());
							strField1 += "<Operator>"+escapeXmlText(strOperator)+"</Operator>";
							// The value is escaped before the asterisks are added. For example,
							// the record 12, Contains, abc, AND for field 12 yields Operator like
							// and IndexValue *abc*.
							if("like".equalsIgnoreCase(strOperator)) 
								strField1 += "<IndexValue>"+"*"+escapeXmlText(fieldvaluesfilter.nextToken())+"*"+"</IndexValue>";
							else
								strField1 += "<IndexValue>"+escapeXmlText(fieldvaluesfilter.nextToken())+"</IndexValue>";
							strField1 += "<JoinCondition>"+escapeXmlText(fieldvaluesfilter.nextToken())+"</JoinCondition>";
							strField1 += "</DataDefCriteria>";
						}
					}		
					fieldList.skip(true);
				}				
				strField1 += "</DataDefCriterion>" ;
			} 

			// Both request shapes share folder, level and leaf settings and always include
			// subfolders. Only the non-negative branch adds DataDefIndex and the criteria XML.
			if(ddid >=0)
			{        
				inputXml.append("<?xml version=\"1.0\"?>");
				inputXml.append("<NGOGenerateSummaryReport_Input>");
				inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
				inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
				inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
				inputXml.append("<DateFrom></DateFrom>");
				inputXml.append("<DateTo></DateTo>");
				inputXml.append("<ObjectType>D</ObjectType>");
				inputXml.append("<LookInFolder>" + foldId + "</LookInFolder>");
				inputXml.append("<Level>" + level + "</Level>");
				inputXml.append("<IncludeLeafFlag>" + leafFlag + "</IncludeLeafFlag>");
				inputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
				inputXml.append("<DataDefIndex>" + dataClassId + "</DataDefIndex>");
				inputXml.append(strField1);      
				inputXml.append("</NGOGenerateSummaryReport_Input>");
			}

			else{  
				docreport += adminGenRSB.getString("REPORT_CRITERIA")+adminGenRSB.getString("NO_DATACLASS_CRITERIA")+"\n";
				inputXml.append("<?xml version=\"1.0\"?>");
				inputXml.append("<NGOGenerateSummaryReport_Input>");
				inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
				inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
				inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
				inputXml.append("<DateFrom></DateFrom>");
				inputXml.append("<DateTo></DateTo>");
				inputXml.append("<ObjectType>D</ObjectType>");
				inputXml.append("<LookInFolder>" + foldId + "</LookInFolder>");
				inputXml.append("<Level>" + level + "</Level>");
				inputXml.append("<IncludeLeafFlag>" + leafFlag + "</IncludeLeafFlag>");
				inputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
				inputXml.append("<ReportType>DCR</ReportType>");
				inputXml.append("</NGOGenerateSummaryReport_Input>");
			}

			String responseXml = ""; 
			try
			{
				responseXml = sessionBean.execute(inputXml.toString());
			}  
			catch (IOException ex)
			{
				// The IOException is rewrapped as a plain Exception so that it flows to the outer
				// catch, which rethrows it as a ServletException.
				throw new Exception(ex.getMessage());
			} 
			//parse output XML and check status
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);   
			String status = outputXml.getVal("Status"); 
			String errorMessage ="";
			//any status other than 0 is an error
			if (!status.equalsIgnoreCase("0"))
			{
				errorMessage = outputXml.getVal("Error");
				throw new Exception(errorMessage);
			} 
			// Rows come from ReportData. Column gives the tag name looked up in each row, and
			// LocaleColumn gives the display heading. Headings are written in LocaleColumn order,
			// and values in Column order.
			DMSXmlList rowPropList = outputXml.createList("ReportData","Rows"); 
			DMSXmlList columnList = outputXml.createList("Columns","Column");   
			DMSXmlList columnListHeading = outputXml.createList("Columns","LocaleColumn"); 

			try{	 
				// Here and below, any repType other than csv or pdf (ignoring case) falls through
				// to the workbook branch.
				if(repType.equalsIgnoreCase("csv")){
					sb.append(adminGenRSB.getString("DOCUMENT_DATA_SUMMARY_REPORT")+ enterLine+adminGenRSB.getString("CRITERION")+":"+enterLine);
				}
				else if(repType.equalsIgnoreCase("pdf")){
					String heading= new String(adminGenRSB.getString("DOCUMENT_DATA_SUMMARY_REPORT")+ "\n");
					// The page is rotated A4 (landscape), and the writer is bound to the response
					// stream. The document must be opened before the first add.
					document = new Document(PageSize.A4.rotate());//creating document object instance
					PdfWriter.getInstance(document,out2);//creating PDF in the response
					document.open();//open the document to add the content in the document object
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading, catFont));
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				}
				else{										
					// Trace of sheet rows: title at row 1, the criterion label at row 2, and an
					// empty row 3. Each colid reset makes the next row start again at the first
					// column.
					row1 = sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("DOCUMENT_DATA_SUMMARY_REPORT"));
					colid = 0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("CRITERION")+":");
					colid = 0;
					row1 = sheet1.createRow(rowid++);
				}
				// A second server call fetches the folder's properties only for FolderName in the
				// criteria header. A non-zero Status aborts the report the same way the summary
				// call does.
				String ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName, userDbId, "", foldId, "N");
				String returnXml = "";
				try
				{
					returnXml =  sessionBean.execute(ipXml.toString());
				}
				catch(IOException ex){
					throw new Exception(ex.getMessage());
				}
				//create XML response
				DMSXmlResponse opXml = new DMSXmlResponse(returnXml);   
				String stats = opXml.getVal("Status");     	 
				if (!stats.equalsIgnoreCase("0")) {
					errorMessage = opXml.getVal("Error");
					throw new Exception(errorMessage);
				}   
				folderName = opXml.getVal("FolderName");	 	 
				// The label reads Yes only when LeafFlag is Y in either case. Anything else,
				// including a missing parameter, reads No.
				if("Y".equalsIgnoreCase(leafFlag))
					leaf = adminGenRSB.getString("Yes");
				else
					leaf = adminGenRSB.getString("No"); 
				if(repType.equalsIgnoreCase("csv")){
					sb.append(adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+ folderName+ enterLine   
							+ adminGenRSB.getString("Data_Class")+":"+ dataClassName+ enterLine
							+ adminGenRSB.getString("LEVEL")+":"+ level + enterLine
							+ adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+ leaf + enterLine);	  		  	 
				}	   
				else if(repType.equalsIgnoreCase("pdf")){ 
					// The one-column table holds the criterion heading. The two-column table
					// receives four label and value pairs, giving four rows.
					pdfProp.generateTable(c, adminGenRSB.getString("CRITERION"), table, request);
					document.add(table);
					pdfProp.generateTable(c1, adminGenRSB.getString("SEARCH_FOLDER_NAME"), table1, request);
					pdfProp.generateTable(c1, folderName, table1, request);
					pdfProp.generateTable(c1, adminGenRSB.getString("Data_Class"), table1, request);
					pdfProp.generateTable(c1, dataClassName, table1, request);
					pdfProp.generateTable(c1, adminGenRSB.getString("LEVEL"), table1, request);
					pdfProp.generateTable(c1, level, table1, request);
					pdfProp.generateTable(c1, adminGenRSB.getString("INCLUDE_LEAF_FLAG"), table1, request);
					pdfProp.generateTable(c1, leaf, table1, request);
					document.add(table1);

					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);//Adding Empty line
					document.add(preface);
				}
				else{
					// Continuing the trace: folder at row 4, data class at row 5, level at row 6,
					// leaf flag at row 7. Row 8 is created empty and receives the column headings
					// below.
					row1 = sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME")+":"+ folderName);
					colid = 0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("Data_Class")+":"+ dataClassName );
					colid = 0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("LEVEL")+":"+ level);
					colid = 0;
					row1 = sheet1.createRow(rowid++);
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG")+":"+ leaf);
					colid = 0;
					row1 = sheet1.createRow(rowid++);									
				}	  
			}

			catch (Exception e){
				throw e;
			}

			// Each CSV heading is followed by a separator, so headings A and B give "A,B,". In the
			// workbook, headings fill the last row created, and colid is reset afterwards for the
			// data rows.
			if(columnListHeading != null){
				columnListHeading.reInitialize(true);
				while(columnListHeading.hasMoreElements(true))	
				{
					if(repType.equalsIgnoreCase("csv")) 
						sb.append(columnListHeading.getVal("LocaleColumn") + separator);
					else if(repType.equalsIgnoreCase("pdf")){
						pdfProp.generateTable(c2, columnListHeading.getVal("LocaleColumn"), table2, request);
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

			// For each data row, CSV output starts with a newline, which also ends the heading
			// line. The workbook opens a new row from column 0. PDF cells go into table3, which
			// wraps every four cells. The column list is rewound for each row so every row is read
			// in the same column order.
			if(rowPropList !=null){
				rowPropList.reInitialize(true);
				while(rowPropList.hasMoreElements(true)) 
				{
					if(repType.equalsIgnoreCase("csv")) 
						sb.append(enterLine); 
					else if(!repType.equalsIgnoreCase("pdf")){
						row1 = sheet1.createRow(rowid++);
						colid = 0;
					}
					columnList.reInitialize(true);  
					while(columnList.hasMoreElements(true)) 
					{
						if(repType.equalsIgnoreCase("csv")) 
							sb.append(csvValue(rowPropList.getVal(columnList.getVal("Column")))+separator);	 
						else if(repType.equalsIgnoreCase("pdf")){
							pdfProp.generateTable(c3, rowPropList.getVal(columnList.getVal("Column")), table3, request);
						}
						else{
							Cell cell1 = row1.createCell(colid++);
							cell1.setCellValue(rowPropList.getVal(columnList.getVal("Column")));
						}
						columnList.skip(true);
					}
					rowPropList.skip(true);	           
				}
			}

			try{
				if(repType.equalsIgnoreCase("csv")){
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					// CSV bytes use the bundle's Report-Encoding, which is separate from the
					// request Encoding.
					byte[] csvBytes = sb.toString().getBytes(reportEncoding);
					out1.write(csvBytes, 0, csvBytes.length);
					out1.flush(); 
				}
				else if(repType.equalsIgnoreCase("pdf")){
					// Both tables are added only after all cells exist. Closing the document
					// writes the remaining PDF content to the response stream that the writer was
					// bound to.
					table2.setWidthPercentage(100);
					table3.setWidthPercentage(100);
					document.add(table2);
					document.add(table3);			
					document.close();			
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					out1.flush(); 
				}
				else{
					ServletOutputStream out1 = null;
					out1 = response.getOutputStream();
					workbook1.write(out1);
					out1.flush(); 
				}
			} catch (IOException ex) {
				EWNGLogger.debug("", ex, "");
			}  
		}
		catch(Exception e){
			EWNGLogger.debug("", e, "");
			throw new ServletException(e);
		}
		finally {
			// dispose removes the temporary files that back the streaming workbook's flushed rows.
			workbook1.dispose();
		}
	}
	/**
	 * Maps operator names to symbols, ignoring case. For example, "contains" becomes "like" and
	 * "LessThanEquals" becomes "<=". The names are distinct, so at most one test matches. An
	 * unrecognised name such as "Between" is returned unchanged.
	 */
	public static String returnOperator(String operatorstring)
	{
		String toReturn = operatorstring;
		if(operatorstring.equalsIgnoreCase("equals"))
			toReturn = "=";
		if(operatorstring.equalsIgnoreCase("Contains"))
			toReturn = "like";
		if(operatorstring.equalsIgnoreCase("LessThan"))
			toReturn = "<";
		if(operatorstring.equalsIgnoreCase("GreaterThan"))
			toReturn = ">";
		if(operatorstring.equalsIgnoreCase("GreaterThanEquals"))
			toReturn = ">=";
		if(operatorstring.equalsIgnoreCase("LessThanEquals"))
			toReturn = "<=";
		return toReturn; 
	}

	/**
	 * Replaces the five XML special characters with entities, so "a<b & c" becomes "a&lt;b &amp;
	 * c". A null input returns null.
	 */
	private static String escapeXmlText(String value)
	{
		if(value == null)
			return null;
		StringBuilder escaped = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			switch(ch)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&apos;"); break;
				default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	/**
	 * Quotes a value only when it contains a comma, a double quote, CR or LF, and doubles any
	 * inner quotes. For example, x"y,z becomes "x""y,z". Other values, including null, pass
	 * through unchanged.
	 */
	private static String csvValue(String value)
	{
		if(value != null && (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0))
			return "\"" + value.replace("\"", "\"\"") + "\"";
		return value;
	}

	/**
	 * POST requests produce the same report as GET.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

}
