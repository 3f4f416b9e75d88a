/*
 * Builds a cabinet summary report and streams it to the client as CSV, as PDF, or as an XLSX
 * workbook for any other repType. It reads the cabinet's counts and data size through the session
 * bean. When incCabTree is y, it also asks the server to generate a cabinet tree file. With J2EE
 * set to "0", that file's content is fetched and deleted over DMSCallBroker and added below the
 * summary. Otherwise the file is read from local disk, sent in place of or ahead of the summary,
 * and then deleted. Errors are logged and answered with a 500 only while the response is
 * uncommitted.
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
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.File;
import java.io.FileInputStream;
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
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class cabinetSummary extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Overriding service means this method receives every HTTP method. repType must be present: a
	 * missing value fails at the first equalsIgnoreCase and ends in the catch at the bottom.
	 */
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String repType = request.getParameter("repType");
		HttpSession session = request.getSession();
		ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session,
				"odadmingen");
		String reportName = adminGenRSB.getString("CABINET_SUMMARY_REPORT");
		EWUtility.setResponseHeadersForContent(request, response, repType,
				reportName);

		long timelapse = 0;
		long timestart = 0;

		try {
			timestart = System.nanoTime();
			// rowid and colid track the next free row and column on the spreadsheet route, across
			// both the summary rows and any tree rows added later.
			int rowid = 0;
			int colid = 0;

			org.apache.poi.xssf.streaming.SXSSFWorkbook workbook = null;
			org.apache.poi.ss.usermodel.Sheet sheet = null;
			org.apache.poi.ss.usermodel.Row row = null;

			timelapse = System.nanoTime() - timestart;

			// The session must already hold a sessionBean, or the next call throws and the request
			// ends with a 500. A UID that is null, empty or the literal text "null" is replaced by
			// a new unique number stored back on the bean.
			EWSessionBean sessionBean = (EWSessionBean) session
					.getAttribute("sessionBean");
			String omnidocsUID = sessionBean.getomnidocsUID();
			if (omnidocsUID == null || omnidocsUID.equals("")
					|| omnidocsUID.equalsIgnoreCase("null")) {
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}

			String themeColor = (String) session.getAttribute("ThemeColor");
			sessionBean.getFirstName();

			ServletOutputStream out2 = null;
			out2 = response.getOutputStream();

			Document document = null;

			// Report in pdf
			PdfPTable table = new PdfPTable(2);

			PdfPCell c = null;
			PdfPCell c1 = null;
			Paragraph preface = null;

			Font catFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
			new Font(Font.TIMES_ROMAN, 12, Font.BOLD);

			PDFProperties pdfProp = new PDFProperties();
			// end of pdf report code

			if (themeColor == null) {
				themeColor = "3399CC";
			}
			String strEncoding = adminGenRSB.getString("Encoding");

			request.setCharacterEncoding(strEncoding);
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String cabTree = request.getParameter("incCabTree");
			StringBuilder inputXml = new StringBuilder("<?xml version=\"1.0\"?>");
			inputXml.append("<NGOGetCabinetReport_Input>");
			inputXml.append("<Option>NGOGetCabinetReport</Option>");
			inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
			inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
			inputXml.append("</NGOGetCabinetReport_Input>");

			String jtsIp = sessionBean.getJtsIpAddress();

			String strport = sessionBean.getJtsPort();
			// The port is needed only for the DMSCallBroker calls on the remote route, but a
			// non-numeric value fails here for every report type.
			int port = Integer.parseInt(strport);

			String responseXml = sessionBean.execute(inputXml.toString());
			DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);

			// retrieving values from the XML string
			String noOfFolders = outputXml.getVal("NoOfFolders");
			String noOfDocuments = outputXml.getVal("NoOfDocuments");
			String noOfDataDefinitions = outputXml.getVal("NoOfDataDefinitions");
			String noOfAuthorizedKeywords = outputXml.getVal("NoOfAuthorizedKeywords");
			String noOfUnauthorizedKeywords = outputXml.getVal("NoOfUnauthorizedKeywords");
			String noOfGlobalIndexes = outputXml.getVal("NoOfGlobalIndexes");
			String noOfDataTypeIndexes = outputXml.getVal("NoOfDataTypeIndexes");
			String noOfUsers = outputXml.getVal("NoOfUsers");
			String noOfGroups = outputXml.getVal("NoOfGroups");
			String dataSize = outputXml.getVal("DataSize");
			// DataSize defaults to "0" so that Long.parseLong below does not fail when the element
			// is missing or empty. The other counts get no such default.
			if ((dataSize == null) || (dataSize.equals("")))
				dataSize = "0";
			outputXml.getVal("NoOfFolderReferences");
			outputXml.getVal("NoOfDocumentReferences");

			// The keyword total is the sum of the authorized and unauthorized counts, so 12 and 3
			// give "15". A missing or non-numeric count throws NumberFormatException and ends in
			// the 500 path.
			String totNoOfKeywords = (Integer.parseInt(noOfAuthorizedKeywords) + Integer.parseInt(noOfUnauthorizedKeywords)) + "";

			String comma = ",";
			String cabinetTree = "";

			long cabSpaceInUse = Long.parseLong(dataSize);
			// Divides by 1,048,576 to turn bytes into megabytes. A non-zero result is truncated,
			// not rounded, to two decimals: 1,000,000 bytes is 0.9536… and shows as "0.95", while
			// 5,242,880 shows as "5.00". Zero bytes keep the plain "0.0" text.
			double cabSpaceUsed = cabSpaceInUse / (1024 * 1024.0);
			String strCabSpaceUsed = cabSpaceUsed + "";
			if (!"0.0".equals(strCabSpaceUsed)) {
				strCabSpaceUsed = java.math.BigDecimal.valueOf(cabSpaceUsed).setScale(2, java.math.RoundingMode.DOWN).toPlainString();
			}

			// 1st line before the tree listing
			StringBuilder fileContent1 = null;
			String fileContent = null;
			String reportFilePath = "";

			// Only when incCabTree is y (in any case) is a CS report generated over the whole
			// cabinet, from folder 0 including subfolders. Its file name is the only result kept,
			// and an empty reportFilePath means no tree anywhere below.
			if (null != cabTree && cabTree.equalsIgnoreCase("y")) {

				StringBuilder inputXml1 = new StringBuilder("<?xml version=\"1.0\"?>");
				inputXml1.append("<NGOGenerateReport_Input>");
				inputXml1.append("<Option>NGOGenerateReport</Option>");
				inputXml1.append("<CabinetName>" + cabinetName + "</CabinetName>");
				inputXml1.append("<UserDBId>" + userDbId + "</UserDBId>");
				inputXml1.append("<DateFrom></DateFrom>");
				inputXml1.append("<DateTo></DateTo>");
				inputXml1.append("<LookInFolder>0</LookInFolder>");
				inputXml1.append("<IncludeSubFolder>Y</IncludeSubFolder>");
				inputXml1.append("<ReportType>CS</ReportType>");
				inputXml1.append("</NGOGenerateReport_Input>");

				String responseXml1 = "";
				try {
					responseXml1 = sessionBean.execute(inputXml1.toString());
				} catch (IOException ex) {
					throw new Exception(ex.getMessage());
				}
				DMSXmlResponse outputXml1 = new DMSXmlResponse(responseXml1);

				// retrieving values from the XML string
				String status = outputXml1.getVal("Status");
				// Any Status other than "0" aborts the request, using the server's Error text as
				// the exception message.
				if (!status.equalsIgnoreCase("0")) {
					throw new Exception(outputXml1.getVal("Error"));
				} else {
					reportFilePath = outputXml1.getVal("ReportFileName");
				}
			}

			// Each summary line is label,value followed by a newline. A blank line ends the block
			// so that a tree appended later starts after a gap.
			if (repType.equalsIgnoreCase("csv")) {
				timestart = System.nanoTime();
				fileContent1 = new StringBuilder(adminGenRSB.getString("CABINET_SUMMARY_REPORT") + "\n");
				fileContent1.append(adminGenRSB.getString("Cabinet") + comma + cabinetName + "\n");
				fileContent1.append(adminGenRSB.getString("Total_number_of_Folders") + comma + noOfFolders + "\n");
				fileContent1.append(adminGenRSB.getString("Total_no_of_Documents_References") + comma + noOfDocuments + "\n");
				fileContent1.append(adminGenRSB.getString("Total_number_of_Keywords") + comma + totNoOfKeywords + "\n");
				fileContent1.append(adminGenRSB.getString("Total_number_of_User_Defined_Data_Classes") + comma + noOfDataDefinitions + "\n");
				fileContent1.append(adminGenRSB.getString("Total_number_of_Data_Indexes") + comma + noOfDataTypeIndexes + "\n");
				fileContent1.append(adminGenRSB.getString("Total_number_of_GlobalIndexes") + comma + noOfGlobalIndexes + "\n");
				fileContent1.append(adminGenRSB.getString("Total_number_of_Users") + comma + noOfUsers + "\n");
				fileContent1.append(adminGenRSB.getString("Total_number_of_Groups") + comma + noOfGroups + "\n");
				fileContent1.append(adminGenRSB.getString("Space_in_use_for_the_cabinet") + comma + strCabSpaceUsed + "\n");
				fileContent1.append("\n");
				fileContent = fileContent1.toString();

				timelapse += System.nanoTime() - timestart;
			} else if (repType.equalsIgnoreCase("pdf")) {
				// The PDF summary is built here unless a tree file exists and J2EE is not "0". In
				// that case only an A4 landscape Document without a writer is made, and it is
				// bound to the response later for the temp-file renderer.
				if ((reportFilePath.equals("")) || (reportFilePath == null) || EWSessionBean.getIniValue("J2EE").equals("0")) {
					String heading = new String(adminGenRSB.getString("CABINET_SUMMARY_REPORT") + "\n");

					document = new Document(PageSize.A4.rotate());
					// The writer is bound to the response before open, so everything added later
					// goes straight to the client stream.
					PdfWriter.getInstance(document, out2);

					document.open();
					preface = new Paragraph();

					pdfProp.addEmptyLine(preface, 1);
					preface.add(new Paragraph(heading, catFont));

					pdfProp.addEmptyLine(preface, 1);

					document.add(preface);
					try {

						// Cells go into the two-column table in label-then-value order, so each
						// pair fills one row. The table is added to the document only later, once
						// it is known whether a tree follows.
						pdfProp.generateTable(c1, adminGenRSB.getString("Cabinet"), table, request);
						pdfProp.generateTable(c1, cabinetName, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Total_number_of_Folders1"), table, request);
						pdfProp.generateTable(c1, noOfFolders, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Total_no_of_Documents_References1"), table, request);
						pdfProp.generateTable(c1, noOfDocuments, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Total_number_of_Keywords1"), table, request);
						pdfProp.generateTable(c1, totNoOfKeywords, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Total_number_of_User_Defined_Data_Classes1"), table, request);
						pdfProp.generateTable(c1, noOfDataDefinitions, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Total_number_of_Data_Indexes1"), table, request);
						pdfProp.generateTable(c1, noOfDataTypeIndexes, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Total_number_of_GlobalIndexes1"), table, request);
						pdfProp.generateTable(c1, noOfGlobalIndexes, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Total_number_of_Users1"), table, request);
						pdfProp.generateTable(c1, noOfUsers, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Total_number_of_Groups1"), table, request);
						pdfProp.generateTable(c1, noOfGroups, table, request);

						pdfProp.generateTable(c1, adminGenRSB.getString("Space_in_use_for_the_cabinet1"), table, request);
						pdfProp.generateTable(c1, strCabSpaceUsed, table, request);

						preface = new Paragraph();
						pdfProp.addEmptyLine(preface, 1);

						document.add(preface);
					} catch (DocumentException e) {
						// A DocumentException while filling cells is only logged, and the request
						// goes on with whatever was already added.
						EWNGLogger.debug("", e,"");
					}
				} else {
					document = new Document(PageSize.A4.rotate());
				}
			} else {
				// With a tree file present and J2EE not "0", no workbook is built because the file
				// itself is sent later. Otherwise the summary goes into a streaming workbook that
				// keeps 100 rows in memory.
				if (!(reportFilePath.equals("")) && (reportFilePath != null) && !EWSessionBean.getIniValue("J2EE").equals("0")) {

				} else {
					workbook = new org.apache.poi.xssf.streaming.SXSSFWorkbook(100);
					sheet = workbook.createSheet();
					// Each summary fact gets its own row as a single "label: value" cell. colid is
					// reset to 0 before every new row so that the next cell lands in the first
					// column.
					row = sheet.createRow(rowid++);
					org.apache.poi.ss.usermodel.Cell cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Cabinet") + ": " + cabinetName);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Total_number_of_Folders") + ": " + noOfFolders);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Total_no_of_Documents_References") + ": " + noOfDocuments);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Total_number_of_Keywords") + ": " + totNoOfKeywords);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Total_number_of_User_Defined_Data_Classes") + ": " + noOfDataDefinitions);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Total_number_of_Data_Indexes") + ": " + noOfDataTypeIndexes);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Total_number_of_GlobalIndexes") + ": " + noOfGlobalIndexes);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Total_number_of_Users") + ": " + noOfUsers);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Total_number_of_Groups") + ": " + noOfGroups);

					colid = 0;

					row = sheet.createRow(rowid++);
					cell = row.createCell(colid++);
					cell.setCellValue(adminGenRSB.getString("Space_in_use_for_the_cabinet") + ": " + strCabSpaceUsed);

					colid = 0;
					// This empty row separates the summary from the tree rows that may be added
					// after it.
					row = sheet.createRow(rowid++);
				}
			}

			// Remote route: it is reached only when J2EE is "0" and a tree file was generated,
			// which also means the PDF or workbook summary above was built. The file content is
			// fetched using the Report-Encoding setting and appended after the summary.
			if (EWSessionBean.getIniValue("J2EE").equals("0") && !reportFilePath.equals("")) {
				cabinetTree = adminGenRSB.getString("CABINET_TREE") + "\n";
				if (!(reportFilePath.equals("")) && (reportFilePath != null)) {
					StringBuilder inputXml4 = new StringBuilder("<?xml version=\"1.0\"?>");
					inputXml4.append("<NGOGetBinaryDataFromFile_Input>");
					inputXml4.append("<Option>NGOGetBinaryDataFromFile</Option>");
					inputXml4.append("<AbsoluteFileName>" + reportFilePath + "</AbsoluteFileName>");
					inputXml4.append("</NGOGetBinaryDataFromFile_Input>");

					String responseXml4 = "";
					try {
						responseXml4 = DMSCallBroker.execute(inputXml4.toString(), jtsIp, port, 0, "", adminGenRSB.getString("Report-Encoding"));
					} catch (IOException ex) {
						throw new Exception(ex.getMessage());
					}
					cabinetTree = cabinetTree + responseXml4;
					// The delete is sent only after the content is in hand, so the server file is
					// removed before anything is written to the client.
					StringBuilder inputXml3 = new StringBuilder("<?xml version=\"1.0\"?>");
					inputXml3.append("<NGODeleteFile_Input>");
					inputXml3.append("<Option>NGODeleteFile</Option>");
					inputXml3.append("<AbsoluteFileName>" + reportFilePath + "</AbsoluteFileName>");
					inputXml3.append("</NGODeleteFile_Input>");

					String responseXml3 = "";
					try {
						responseXml3 = DMSCallBroker.execute(inputXml3.toString(), jtsIp, port, 0);
					} catch (IOException ex) {
						throw new Exception(ex.getMessage());
					}
					new DMSXmlResponse(responseXml3);

					// For csv this holds the summary followed by the tree. On the other types
					// fileContent is not written.
					fileContent = fileContent + cabinetTree;
					if (repType.equalsIgnoreCase("csv"))
						out2.print(fileContent);
					else if (repType.equalsIgnoreCase("pdf")) {
						// the tree, a line a folder, as a table under the summary's
						String[] lines = responseXml4.split("\n");
						// The fetched text is treated as comma-separated lines, and the first line
						// sets the column count. Because split uses limit -1, trailing empty
						// fields are kept, so "a,b," counts as three columns. Every field of every
						// line becomes one cell, and cells fill the rows in order.
						PdfPTable treeTable = new PdfPTable(lines[0].split(",", -1).length);
						for (String line : lines)
							for (String value : line.split(",", -1))
								pdfProp.generateTable(c1, value, treeTable, request);
						// The summary table, the tree title and the tree table are added in that
						// order, at full page width. Closing the document finishes the PDF on the
						// response stream.
						table.setWidthPercentage(100);
						document.add(table);
						document.add(new Paragraph(adminGenRSB.getString("CABINET_TREE"), catFont));
						treeTable.setWidthPercentage(100);
						document.add(treeTable);
						document.close();
					} else {
						// Rows continue from rowid, after the blank spacer row: first a title row,
						// then one row per line with each comma-separated field in its own column.
						row = sheet.createRow(rowid++);
						row.createCell(0).setCellValue(adminGenRSB.getString("CABINET_TREE"));
						for (String line : responseXml4.split("\n")) {
							row = sheet.createRow(rowid++);
							String[] values = line.split(",", -1);
							for (int i = 0; i < values.length; i++)
								row.createCell(i).setCellValue(values[i]);
						}
						workbook.write(out2);
						out2.flush();
						// dispose removes the temporary files the streaming workbook used for rows
						// flushed out of memory.
						workbook.dispose();
					}
				}
			} else {
				// Local route: a tree file name here means J2EE is not "0". The file is read
				// straight from this server's disk and deleted once sent.
				if (!(reportFilePath.equals("")) && (reportFilePath != null)) {

					if (repType.equalsIgnoreCase("csv")) {
						timestart = System.nanoTime();
						// The first sheet of the tree file is converted to text. Each cell is
						// followed by a comma, so every row ends with a trailing comma, and each
						// row ends with a newline. Here the summary is appended after the tree,
						// the reverse of the remote route.
						File inputFile = new File(new File(reportFilePath).getCanonicalPath());
						StringBuilder data = new StringBuilder();
						FileInputStream fis1 = new FileInputStream(inputFile);
						XSSFWorkbook workbook1 = new XSSFWorkbook(fis1);
						XSSFSheet sheet1 = workbook1.getSheetAt(0);
						Iterator<Row> rowIterator = sheet1.iterator();
						while (rowIterator.hasNext()) {
							Row currentRow = rowIterator.next();
							Iterator<Cell> cellIterator = currentRow.cellIterator();
							while (cellIterator.hasNext()) {
								Cell currentCell = cellIterator.next();
								// Numeric cells print as Java doubles, so 7 becomes "7.0". Only
								// string cells are quoted through csvValue, and any other cell
								// type falls back to the cell's own string form.
								switch (currentCell.getCellTypeEnum()) {
								case BOOLEAN:
									data.append(currentCell.getBooleanCellValue() + ",");
									break;
								case NUMERIC:
									data.append(currentCell.getNumericCellValue() + ",");
									break;
								case STRING:
									data.append(csvValue(currentCell.getStringCellValue()) + ",");
									break;
								case BLANK:
									data.append(",");
									break;
								default:
									data.append(currentCell + ",");
									break;
								}
							}
							data.append('\n');
						}
						workbook1.close();
						fis1.close();
						data.append(fileContent);
						ServletOutputStream out1 = null;
						out1 = response.getOutputStream();

						// Bytes are encoded with the bundle's Encoding value, the same one set on
						// the request.
						byte[] dataBytes = data.toString().getBytes(strEncoding);
						out1.write(dataBytes, 0, dataBytes.length);
						out1.flush();

						timelapse += System.nanoTime() - timestart;
					} else if (repType.equalsIgnoreCase("pdf")) {
						// The Document created earlier without a writer is bound to the response
						// here. The temp-file renderer fills it, and the summary table is not
						// added on this route.
						PdfWriter.getInstance(document, out2);
						document.open();
						pdfProp.generatePdfReportFromTempFile(c, reportFilePath, document, request);
						document.close();
						ServletOutputStream out1 = null;
						out1 = response.getOutputStream();
						out1.flush();

					} else {
						// For xlsx the tree workbook is sent to the client as read from the file,
						// without the summary rows.
						timestart = System.nanoTime();
						File fileObj1 = new File(reportFilePath);
						FileInputStream file = new FileInputStream(fileObj1);
						XSSFWorkbook workbook1 = new XSSFWorkbook(file);

						ServletOutputStream out1 = null;
						out1 = response.getOutputStream();
						workbook1.write(out1);
						out1.flush();

						timelapse += System.nanoTime() - timestart;
					}
					// Removing the local file is best effort: a failure is only logged, because
					// the report has already been sent.
					try {
						File f = new File(reportFilePath);
						if (f.exists())
							f.delete();
					} catch (Exception e) {
						EWNGLogger.debug("", e, "");
					}
				} else {
					// No tree file: send only the summary in the chosen format.
					if (repType.equalsIgnoreCase("csv")) {
						ServletOutputStream out1 = null;
						out1 = response.getOutputStream();

						out1.print(fileContent);
						out1.flush();
					} else if (repType.equalsIgnoreCase("pdf")) {
						table.setWidthPercentage(100);
						document.add(table);
						document.close();

						ServletOutputStream out1 = null;
						out1 = response.getOutputStream();
						out1.flush();

					} else {
						ServletOutputStream out1 = null;
						out1 = response.getOutputStream();

						workbook.write(out1);
						out1.flush();
						workbook.dispose();
					}
				}
			}
		} catch (Exception e) {
			// Failures such as parse errors, a missing session bean or a non-"0" Status all land
			// here. The 500 is sent only while the response is uncommitted, because once bytes
			// have reached the client the status can no longer change.
			EWNGLogger.debug("", e, "");
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Quotes a field only when it holds a comma, a double quote or a newline, doubling any inner
	 * quotes: a"b becomes "a""b" and x,y becomes "x,y". Other values pass through unchanged, and a
	 * null value throws NullPointerException.
	 */
	private static String csvValue(String value) {
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0)
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		doGet(request, response);
	}
}
