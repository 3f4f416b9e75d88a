/*
 * Builds a folder data summary report for one folder and streams it back as CSV, PDF or an Excel
 * workbook, chosen by the repType parameter; any value other than csv or pdf gets the workbook.
 * The service method reads the folder, level, leaf flag, data class and criteria parameters. When
 * a positive data class index is given, it first fetches that class's fields and turns the packed
 * criteria string into DataDefCriteria XML. It then runs the summary report call, fetches the
 * folder's name for the criteria section, and writes a title, the criteria, localized column
 * headings and one line per returned row. Failures before output are logged and answered with a
 * 500 when the response is still uncommitted, and the streaming workbook is disposed on every
 * exit.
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

public class foldDataConciseSummary extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Overriding service means every HTTP method is handled here directly instead of being
	 * dispatched to doGet or doPost by HttpServlet.
	 */
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding(EWUtility.getResourceBundle(request.getSession(), "odadmingen").getString("Encoding"));
		String repType = request.getParameter("repType");
		repType = CustomEncoder.encode(repType);
		repType = CustomEncoder.decode(repType);
		HttpSession session = request.getSession();

		ResourceBundle rsbGen = EWUtility.getResourceBundle(session, "odadmingen");
		String reportName = rsbGen.getString("FolderDataSummaryReport");

		// The content headers for the chosen report type are set before any body bytes are
		// written, so they apply to all three outputs.
		EWUtility.setResponseHeadersForContent(request, response, repType,
				reportName);

		SXSSFWorkbook workbook = null;
		try {

			// rowid is the index of the next sheet row and is post-incremented on every createRow;
			// colid is the next cell index and is reset to 0 after each row.
			int rowid = 0;
			int colid = 0;

			// The streaming workbook keeps only 100 rows in memory and flushes older ones to
			// temporary files, which is why dispose is called in the finally block. It is created
			// on every request, even when CSV or PDF is requested.
			workbook = new SXSSFWorkbook(100); 
			Sheet sheet = workbook.createSheet();

			// Row 0 stays empty; the workbook's title goes on row 1.
			Row currentRow = sheet.createRow(rowid++);


			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
			String omnidocsUID = sessionBean.getomnidocsUID(); 
			// The session bean must carry an omnidocsUID; one is generated with MakeUniqueNumber
			// when it is null, empty or the literal text "null".
			if (omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID); 
			}

			String themeColor = (String) session.getAttribute("ThemeColor");
			if(themeColor == null){
				themeColor = "3399CC";
			}

			String strEncoding = adminGenRSB.getString("Encoding"); 
			request.setCharacterEncoding(strEncoding);

			String reportEnc = "";
			reportEnc = adminGenRSB.getString("Report-Encoding");
			String docreport = "";		
			docreport = adminGenRSB.getString("FOLDER_DATA_REPORT") + "\n";

			String foldId = request.getParameter("SelFolderId");
			foldId = CustomEncoder.TO_SANITIZE_STRING(foldId);
			foldId = CustomEncoder.encode(foldId);
			foldId = CustomEncoder.decode(foldId);

			String level = request.getParameter("Level");
			level = CustomEncoder.TO_SANITIZE_STRING(level);
			level = CustomEncoder.encode(level);
			level = CustomEncoder.decode(level);

			String leafFlag = request.getParameter("LeafFlag");
			leafFlag = CustomEncoder.TO_SANITIZE_STRING(leafFlag);
			leafFlag = CustomEncoder.encode(leafFlag);
			leafFlag = CustomEncoder.decode(leafFlag);
			String leaf = "";

			String dataClassId = request.getParameter("SelDataClass");
			dataClassId = CustomEncoder.TO_SANITIZE_STRING(dataClassId);
			dataClassId = CustomEncoder.encode(dataClassId);
			dataClassId = CustomEncoder.decode(dataClassId);

			String dataClassName = request.getParameter("DataClassName");
			dataClassName = CustomEncoder.encode(dataClassName);
			dataClassName = CustomEncoder.decode(dataClassName);

			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();


			String strJtsHost = sessionBean.getJtsIpAddress();
			String strport = sessionBean.getJtsPort();

			// A non-numeric port or data class id throws NumberFormatException here, which ends in
			// the outer catch and a 500 response.
			int jtsPort = Integer.parseInt(strport);
			int dataClassIndex = Integer.parseInt(dataClassId);

			String fieldsvalue = request.getParameter("sfieldsvalue");
			fieldsvalue = CustomEncoder.encode(fieldsvalue);
			fieldsvalue = CustomEncoder.decode(fieldsvalue);

			String folderName = "";
			String enterLine = "\n";
			String separator = ",";


			StringBuilder sb = new StringBuilder("");
			StringBuilder inputXml = new StringBuilder();
			DMSInputXml dmsInputXml = new DMSInputXml();
			ServletOutputStream outStream = null;
			// The PDF writer is attached to this stream, so the PDF is written straight to the
			// response.
			outStream = response.getOutputStream();

			Document document = null;
			// Cells added to each PdfPTable wrap into rows of its column count: one for the title
			// table, two for the detail table, and four for the heading and data tables.
			PdfPTable titleTable = new PdfPTable(1);
			PdfPTable detailTable = new PdfPTable(2);

			PdfPTable headingTable = new PdfPTable(4);
			PdfPTable dataTable = new PdfPTable(4);

			PdfPCell titleCell = null;
			PdfPCell fieldCell = null;

			PdfPCell headingCell = null;
			PdfPCell valueCell = null;

			Paragraph preface = null;

			Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
			PDFProperties pdfProp=new PDFProperties();
			StringTokenizer fieldvaluesfilter=null;

			docreport += adminGenRSB.getString("CABINET") + ","
					+ cabinetName + "\n";
			String outputFields = "<OutputFields>";
			String dataDefCriterion = "";

			// Only a positive data class index adds field criteria; zero or a negative index sends
			// the summary request without DataDefIndex or DataDefCriterion.
			if (dataClassIndex > 0) {
				StringBuilder ipXml = new StringBuilder("<?xml version=\"1.0\"?>");
				ipXml.append("<NGOGetDataDefProperty_Input>");
				ipXml.append("<Option>NGOGetDataDefProperty</Option>");
				ipXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
				ipXml.append("<UserDBId>" + userDbId + "</UserDBId>");
				ipXml.append("<DataDefIndex>" + dataClassId	+ "</DataDefIndex>");
				ipXml.append("</NGOGetDataDefProperty_Input>");
				String respXml = sessionBean.execute(ipXml.toString());

				DMSXmlResponse outXml = new DMSXmlResponse(respXml);


				String ddName = outXml.getVal("DataDefName");
				docreport += adminGenRSB.getString("REPORT_CRITERIA") + "\n"
						+ adminGenRSB.getString("DATACLASS") + "," + ddName
						+ "\n";

				DMSXmlList fieldList = outXml.createList("Fields", "Field");

				String indxId = "";
				// The field list is rewound before each of the two passes so both passes start at
				// the first field.
				fieldList.reInitialize(true);

				while (fieldList.hasMoreElements(true)) {
					indxId = fieldList.getVal("IndexId");
					outputFields += "<IndexId>" + indxId + "</IndexId>";
					fieldList.skip(true);
				}
				outputFields += "</OutputFields>";
				dataDefCriterion = "<DataDefCriterion>";
				fieldList.reInitialize(true);
				// Criteria are emitted in the data class's field order, not in the order they
				// appear in sfieldsvalue. A criterion naming an index id that is not one of the
				// class's fields is never emitted.
				while (fieldList.hasMoreElements(true)) {
					indxId = fieldList.getVal("IndexId");

					String tmpString = "";
					String strOperator = "";
					// Criteria are separated by \u0016; each holds index id, operator, value and join condition separated by \u0015
					StringTokenizer fieldvaluestoken = new StringTokenizer(fieldsvalue,"\u0016");
					while (fieldvaluestoken.hasMoreTokens()) {

						fieldvaluesfilter = new StringTokenizer(fieldvaluestoken.nextToken(),"\u0015");
						while (fieldvaluesfilter.hasMoreTokens()) {

							tmpString = fieldvaluesfilter.nextToken();

							// The comparison is case-insensitive. A criterion whose first token is
							// not the current field is skipped here and checked again on the next
							// field's pass. Each matching criterion must supply four tokens;
							// otherwise nextToken throws and the request ends with a 500.
							if (!tmpString.equalsIgnoreCase(indxId)) {
								break;
							}
							dataDefCriterion += "<DataDefCriteria>";
							dataDefCriterion += "<IndexId>" + indxId+ "</IndexId>";

							// The operator is escaped before mapping, so names such as
							// LessThanEquals still map, giving "<=", which the next line writes as
							// "&lt;=".
							strOperator = returnOperator(escapeXml(fieldvaluesfilter.nextToken()));

							dataDefCriterion += "<Operator>" + strOperator.replace("<", "&lt;")+ "</Operator>";

							// For Contains the value is wrapped in asterisks: tokens 7, Contains,
							// abc and AND produce Operator like, IndexValue *abc* and
							// JoinCondition AND for field 7.
							if("like".equalsIgnoreCase(strOperator)) {
								dataDefCriterion += "<IndexValue>" + "*" + escapeXml(fieldvaluesfilter.nextToken()) + "*"+ "</IndexValue>";
							}else{
								dataDefCriterion += "<IndexValue>"+ escapeXml(fieldvaluesfilter.nextToken())+ "</IndexValue>";
							}

							dataDefCriterion += "<JoinCondition>"+ escapeXml(fieldvaluesfilter.nextToken()) + "</JoinCondition>";

							dataDefCriterion += "</DataDefCriteria>";
						}

					}
					fieldList.skip(true);
				}

				dataDefCriterion += "</DataDefCriterion>";
			}

			inputXml.append("<?xml version=\"1.0\"?>");
			inputXml.append("<NGOGenerateSummaryReport_Input>");
			inputXml.append("<Option>NGOGenerateSummaryReport</Option>");
			inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
			inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
			inputXml.append("<DateFrom></DateFrom>");
			inputXml.append("<DateTo></DateTo>");
			// Object type F and IncludeSubFolder Y are fixed for every request, and the date range
			// is left empty.
			inputXml.append("<ObjectType>F</ObjectType>");
			inputXml.append("<LookInFolder>" + foldId + "</LookInFolder>");
			inputXml.append("<Level>" + level + "</Level>");
			inputXml.append("<IncludeLeafFlag>" + leafFlag+ "</IncludeLeafFlag>");
			inputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
			if (dataClassIndex > 0) { 
				inputXml.append("<DataDefIndex>" + dataClassId	+ "</DataDefIndex>");
				inputXml.append(dataDefCriterion);
			}
			inputXml.append("</NGOGenerateSummaryReport_Input>");
			String responseXml = "";
			try {
				responseXml = sessionBean.execute(inputXml.toString());

			} catch (IOException ex) {
				throw new Exception(ex.getMessage());
			}
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			String status = outputXml.getVal("Status");

			// Any status other than "0" becomes an exception carrying the server's Error text,
			// which the outer catch logs before sending a 500.
			if (!status.equalsIgnoreCase("0")) {
				throw new Exception(outputXml.getVal("Error"));
			}

			// Each element of Rows holds one returned entry. The Column names are the keys read
			// from each row, while LocaleColumn holds the headings shown to the user.
			DMSXmlList foldPropList = outputXml.createList("ReportData","Rows");
			DMSXmlList columnList = outputXml.createList("Columns", "Column");
			DMSXmlList columnListHeading = outputXml.createList("Columns", "LocaleColumn");

			try {
				if (repType.equalsIgnoreCase("csv")) {
					sb.append(adminGenRSB.getString("FOLDER_DATA_SUMMARY_REPORT")+ enterLine + adminGenRSB.getString("CRITERION") + ":"+ enterLine);
				}
				else if (repType.equalsIgnoreCase("pdf")) {
					String heading=new String(adminGenRSB.getString("FOLDER_DATA_SUMMARY_REPORT")+  "\n");
					document = new Document(PageSize.A4.rotate());
					PdfWriter.getInstance(document, outStream);
					document.open();
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading, catFont));
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				}
				else {
					
					currentRow = sheet.createRow(rowid++);
					
					Cell cell = currentRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("FOLDER_DATA_SUMMARY_REPORT"));
					colid = 0;

					currentRow = sheet.createRow(rowid++);		
					cell = currentRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("CRITERION") + ":");
					colid = 0;

					// In the workbook the title is row 1 and "Criterion:" is row 2. This row 3
					// stays blank, the four criteria fill rows 4 to 7, headings go on row 8 and
					// data starts at row 9.
					currentRow = sheet.createRow(rowid++);
				}

				// A second server call reads the selected folder's properties only to get its
				// FolderName for the criteria section; a non-zero status aborts the report.
				String ipXml = dmsInputXml.getGetFolderPropertyXml(cabinetName,	userDbId, "", foldId, "N");
				String returnXml = "";
				try {
					returnXml = sessionBean.execute(ipXml.toString());
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				}
				DMSXmlResponse opXml = new DMSXmlResponse(returnXml);


				String stats = opXml.getVal("Status");

				if (!stats.equalsIgnoreCase("0")) {
					throw new Exception(opXml.getVal("Error"));
				}

				folderName = opXml.getVal("FolderName");

				// The localized Yes/No text is used only in the PDF criteria table. CSV and the
				// workbook show the raw leafFlag value and also the data class name, which the PDF
				// omits.
				if (leafFlag.equalsIgnoreCase("Y")) {
					leaf = adminGenRSB.getString("Yes");
				} else {
					leaf = adminGenRSB.getString("No");
				}
				
				if (repType.equalsIgnoreCase("csv")) {
					sb.append(adminGenRSB.getString("SEARCH_FOLDER_NAME")+ ":"+ folderName
							+ enterLine
							+ adminGenRSB.getString("Data_Class") + ":"
							+ dataClassName + enterLine
							+ adminGenRSB.getString("LEVEL") + ":" + level
							+ enterLine
							+ adminGenRSB.getString("INCLUDE_LEAF_FLAG")
							+ ":" + leafFlag + enterLine);
				} else if (repType.equalsIgnoreCase("pdf")) {
					pdfProp.generateTable(titleCell,adminGenRSB.getString("CRITERION"),titleTable,request);
					document.add(titleTable);
					
					pdfProp.generateTable(fieldCell, adminGenRSB.getString("SEARCH_FOLDER_NAME"), detailTable,request);
					pdfProp.generateTable(fieldCell, folderName, detailTable,request);
					
					pdfProp.generateTable(fieldCell, adminGenRSB.getString("LEVEL"), detailTable,request);
					pdfProp.generateTable(fieldCell, level, detailTable,request);
					
					pdfProp.generateTable(fieldCell, adminGenRSB.getString("INCLUDE_LEAF_FLAG"), detailTable,request);
					pdfProp.generateTable(fieldCell, leaf, detailTable,request);
					
					document.add(detailTable);
					preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
					document.add(preface);
				} else {
					currentRow = sheet.createRow(rowid++);
					Cell cell = currentRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("SEARCH_FOLDER_NAME") + ":" + folderName);
					colid = 0;

					currentRow = sheet.createRow(rowid++);
					cell = currentRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Data_Class") + ":" + dataClassName);
					colid = 0;

					currentRow = sheet.createRow(rowid++);
					cell = currentRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("LEVEL") + ":" + level);
					colid = 0;

					currentRow = sheet.createRow(rowid++);
					cell = currentRow.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("INCLUDE_LEAF_FLAG") + ":" + leafFlag);
					colid = 0;

					currentRow = sheet.createRow(rowid++);
				}
			} catch (Exception e) {
				// The exception is rethrown unchanged so the outer handler logs it and sends the
				// 500.
				throw e;
			}

			if (columnListHeading != null) {
				columnListHeading.reInitialize(true);

				while (columnListHeading.hasMoreElements(true)) {
					if(repType.equalsIgnoreCase("csv")){
						// Every heading is followed by a comma, so the CSV heading line ends with
						// a trailing separator; data values are written the same way.
						sb.append(columnListHeading.getVal("LocaleColumn")+ separator);
					} else if (repType.equalsIgnoreCase("pdf")) {
						pdfProp.generateTable(headingCell,columnListHeading.getVal("LocaleColumn"),headingTable,request);
					
					}
					else{
						Cell cell = currentRow.createCell(colid++);
						cell.setCellValue(columnListHeading.getVal("LocaleColumn"));
					}
					columnListHeading.skip(true);
				}
				colid = 0;
			}

			if (foldPropList != null) {
				foldPropList.reInitialize(true);

				while (foldPropList.hasMoreElements(true)) {

					// A CSV row starts with a line break, which also ends the heading line. A
					// workbook row gets a new sheet row with colid reset. PDF needs neither,
					// because the data table wraps every four cells.
					if (repType.equalsIgnoreCase("csv")) {
						sb.append(enterLine);
					} else if (!repType.equalsIgnoreCase("pdf")) {
						currentRow = sheet.createRow(rowid++);
						colid = 0;
					}
					// The column list is rewound for each row so every row is read in the same
					// column order.
					columnList.reInitialize(true);

					while (columnList.hasMoreElements(true)) {

						if (repType.equalsIgnoreCase("csv")) {
							// A null value from csvValue is concatenated as the text "null".
							sb.append(csvValue(foldPropList.getVal(columnList.getVal("Column"))) + separator);
						} else if (repType.equalsIgnoreCase("pdf")) {
							pdfProp.generateTable(valueCell,foldPropList.getVal(columnList.getVal("Column")),dataTable,request);
							
						}
						else{
							Cell cell = currentRow.createCell(colid++);
							cell.setCellValue(foldPropList.getVal(columnList.getVal("Column")));
						}
						columnList.skip(true);
					}
					foldPropList.skip(true);
				}
			}

			try {
				if (repType.equalsIgnoreCase("csv")) {

					ServletOutputStream exportStream = null;
					exportStream = response.getOutputStream();
					// The CSV text is encoded with the bundle's Report-Encoding. An unknown
					// encoding name raises an IOException subclass that the catch below only logs.
					byte[] csvBytes = sb.toString().getBytes(reportEnc);
					exportStream.write(csvBytes, 0, csvBytes.length);
					exportStream.flush();
				}else if (repType.equalsIgnoreCase("pdf")) {
					headingTable.setWidthPercentage(100);
					dataTable.setWidthPercentage(100);
					document.add(headingTable);
					document.add(dataTable);
					// Closing the document finishes writing the PDF to the stream it was attached
					// to at the start.
					document.close();
					
					ServletOutputStream exportStream = null;
					exportStream = response.getOutputStream();
					exportStream.flush();
					
				}else {

					ServletOutputStream exportStream = null;
					exportStream = response.getOutputStream();
					workbook.write(exportStream);
					exportStream.flush();
				}
			} 
			catch (IOException ex) {		
				EWNGLogger.debug("",ex,"");
			}
		} catch (Exception e) {
			EWNGLogger.debug("",e,"");
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// dispose deletes the streaming workbook's temporary files, whether or not the report
			// succeeded.
			if (workbook != null)
				workbook.dispose();
		}
	}

	/**
	 * Quotes a CSV field only when it contains a comma, quote, CR or LF, doubling any inner
	 * quotes: a,b becomes "a,b" and say "hi" becomes "say ""hi""". Other values, including null,
	 * are returned unchanged.
	 */
	private static String csvValue(String value) {
		if (value != null && (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0))
			return "\"" + value.replace("\"", "\"\"") + "\"";
		return value;
	}

	/**
	 * Replaces the five XML special characters with entity references so parameter text can sit
	 * inside element content; null passes through as null. Example: a<b & c becomes a&lt;b &amp;
	 * c.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Maps the operator names sent by the client to query symbols, case-insensitively. Any other
	 * text, such as an operator already given as a symbol, is returned unchanged. Example:
	 * GreaterThanEquals gives >=.
	 */
	public static String returnOperator(String operatorstring) {
		String toReturn = operatorstring;
		if (operatorstring.equalsIgnoreCase("equals"))
			toReturn = "=";
		if (operatorstring.equalsIgnoreCase("Contains"))
			toReturn = "like";
		if (operatorstring.equalsIgnoreCase("LessThan"))
			toReturn = "<";
		if (operatorstring.equalsIgnoreCase("GreaterThan"))
			toReturn = ">";
		if (operatorstring.equalsIgnoreCase("GreaterThanEquals"))
			toReturn = ">=";
		if (operatorstring.equalsIgnoreCase("LessThanEquals"))
			toReturn = "<=";
		return toReturn;
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
