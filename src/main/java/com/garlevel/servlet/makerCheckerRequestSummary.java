/*
 * Builds a maker-checker request report and streams it back as CSV, PDF or an Excel workbook,
 * chosen by the repType parameter. doGet reads the filter parameters, sanitizes them, wraps them
 * in an XML request sent through the session bean, and checks the Status of the parsed reply. Each
 * row of the reply's ReportData list becomes seven columns, with the operation text built by
 * replaceObjectName and CSV values quoted by csvField. All the work sits in one try block, so a
 * failure is only logged, and the streaming workbook is disposed in finally. doPost delegates to
 * doGet.
 */
package com.garlevel.servlet;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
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

import util.CustomEncoder;

public class makerCheckerRequestSummary extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Relies on a "sessionBean" attribute in the session; if it is absent, the first call on the
	 * null bean throws, and the outer catch logs it without writing any report.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		 SXSSFWorkbook workbook1 = null;
	try{
		 int rowid = 0;
		int  colid = 0;
		 // With a window of 100, the streaming workbook keeps at most 100 rows in memory and
		 // flushes older rows to temporary files, which dispose removes in finally. It is created
		 // for every request, including CSV and PDF ones.
		 workbook1 = new SXSSFWorkbook(100);
		 Sheet sheet1 = workbook1.createSheet();
		 // Row 0 is created here and left empty, so the Excel header lands in row 1 (rowid is 1
		 // after this line) and data rows start at row 2.
		 Row row1 = sheet1.createRow(rowid++);
		 HttpSession session = request.getSession();
		 EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
		 String strContextName = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"ContextName", "omnidocs");
		 sessionBean.setJSESSIONID(session.getId());
		 String strOpalInvokerPath = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "OpalInvokerPath", "/OpAll/OpAll/HTML/OpAll.jsp");
		 long  ltime = System.currentTimeMillis();
		 EWNGLogger.debug(request + "debug","");
		 String prot = request.getRequestURL().toString();
		 prot = prot.substring(0, prot.indexOf(':'));
		 String readonly =EWSessionBean.getIniValue( sessionBean.getCabinetNameCustom(),"CALENDER_FIELD_READONLY", "N");
		 String firstName = sessionBean.getFirstName();
		 
             ServletOutputStream out2 = null;
		    out2 = response.getOutputStream();
		    Document document = null;
		    PdfPTable table = new PdfPTable(7);
		    PdfPTable table1 = new PdfPTable(7);
		    PdfPCell c1 = null;
		    PdfPCell c2 = null;
		    Paragraph preface = null;
			Font font = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
			PDFProperties pdfProp = new PDFProperties();
		 EWUtility.setLocaleToSession(request, session);
		 ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
		 ResourceBundle genRSB =EWUtility.getResourceBundle(session, "odwebgen");
		 String strOpalPropertiesPath = "";
		 String strOmnidocsUID = null;
		 strOmnidocsUID = sessionBean.getomnidocsUID();
		 String localeForOpall = session.getAttribute("resourceLocale").toString();
		 // Locales containing "en", or an empty locale, get no extra properties path. Any other
		 // locale, e.g. "fr", gets "/" + ContextName + the bundle's opal_properties_file_path +
		 // "fr".
		 if (localeForOpall.contains("en") || localeForOpall.equals("")) {
			strOpalPropertiesPath = "";
		}
		 else{
			 strOpalPropertiesPath = "/" + EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"ContextName", "omnidocs") + genRSB.getString("opal_properties_file_path") + localeForOpall;
		 }
		// A missing, empty or literal "null" UID is replaced with a newly generated one, which is
		// stored back on the session bean.
		if( strOmnidocsUID == null || strOmnidocsUID.equals("") || strOmnidocsUID.equalsIgnoreCase("null")){
				strOmnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(strOmnidocsUID);
			}

			String strEncoding = adminGenRSB.getString("Encoding");
			// The servlet API applies this encoding only if it is set before the first parameter
			// is read, so it must stay ahead of every getParameter call below.
			request.setCharacterEncoding(strEncoding);
			String repType = request.getParameter("repType");
			String strReportEncoding = adminGenRSB.getString("Report-Encoding");
			String docreport=adminGenRSB.getString("Request_Report") + "\n";
			
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			String jtsIPAddress = sessionBean.getJtsIpAddress();
			String strport = sessionBean.getJtsPort();
			// A non-numeric port throws NumberFormatException here, which ends the request through
			// the outer catch.
			int jtsPort = Integer.parseInt(strport);
			String enterLine ="\n";
			String separator = ",";
			StringBuilder sb = new StringBuilder("");
			String makerList = request.getParameter("MakerList");
			// Each filter parameter goes through the same sanitizer before it is placed between
			// tags in the request XML.
			makerList=CustomEncoder.TO_SANITIZE_STRING(makerList);
			
			String checkerList = request.getParameter("CheckerList");
			checkerList=CustomEncoder.TO_SANITIZE_STRING(checkerList);
			
			String operationIdList = request.getParameter("OperationId");
			operationIdList=CustomEncoder.TO_SANITIZE_STRING(operationIdList);
			
			String makerOperation= request.getParameter("Maker_InNotIn");
			makerOperation=CustomEncoder.TO_SANITIZE_STRING(makerOperation);
			
			String checkerOperation = request.getParameter("Checker_InNotIn");
			checkerOperation=CustomEncoder.TO_SANITIZE_STRING(checkerOperation);
			
			String RDateFrom = request.getParameter("RqstFromDate");
			RDateFrom=CustomEncoder.TO_SANITIZE_STRING(RDateFrom);
			
			String RDateTo = request.getParameter("RqstToDate");	
			RDateTo=CustomEncoder.TO_SANITIZE_STRING(RDateTo);
			
			String ADateFrom = request.getParameter("ActnFromDate");	
			ADateFrom=CustomEncoder.TO_SANITIZE_STRING(ADateFrom);
			
			String ADateTo = request.getParameter("ActnToDate");
			ADateTo=CustomEncoder.TO_SANITIZE_STRING(ADateTo);
			
			String noOfDays = request.getParameter("NoOfDays");
			noOfDays=CustomEncoder.TO_SANITIZE_STRING(noOfDays);
			
			String stateList = request.getParameter("States");
			stateList=CustomEncoder.TO_SANITIZE_STRING(stateList);
			
			String Opt = request.getParameter("Operator");
			Opt=CustomEncoder.TO_SANITIZE_STRING(Opt);
			
			// Type only chooses the report file name below and is not sent in the XML. A missing
			// Type makes type.equals throw, which ends the request.
			String type = request.getParameter("Type");	
			
			 StringBuilder inputXml = new StringBuilder("<?xml version=\"1.0\"?>");
			 inputXml.append("<NGOGenerateMakerCheckerReport _Input>");
			 inputXml.append("<Option>NGOGenerateMakerCheckerReport</Option>");
			 inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
			 inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
			 inputXml.append("<MakersList>" + makerList + "</MakersList>");
			 inputXml.append("<CheckersList>" + checkerList + "</CheckersList>");
			 inputXml.append("<OperationIdList>" + operationIdList + "</OperationIdList>");
			 inputXml.append("<MakerOperation>" + makerOperation + "</MakerOperation>");
			 inputXml.append("<CheckerOperation>" + checkerOperation + "</CheckerOperation>");
			 inputXml.append("<RequestDateFrom>" + RDateFrom + "</RequestDateFrom>");
			 inputXml.append("<RequestDateTo>" + RDateTo + "</RequestDateTo>");
			 inputXml.append("<ActionDateFrom>" + ADateFrom + "</ActionDateFrom>");
			 inputXml.append("<ActionDateTo>" + ADateTo + "</ActionDateTo>");
			 inputXml.append("<NoOfDays>" + noOfDays + "</NoOfDays>");
			 inputXml.append("<StateList>" + stateList + "</StateList>");
			 inputXml.append("<Operator>" + Opt + "</Operator>");
			 inputXml.append("</NGOGenerateMakerCheckerReport_Input>");
		 
			 // P, A, R and F select the pending, approved, rejected and failed names. Any other
			 // Type, including lowercase letters, falls through to the advanced report name.
			 String reportName = "";
			 if (type.equals("P")) {
				 reportName = adminGenRSB.getString("PendingRequestReportcsv");
			 } else if (type.equals("A")) {
				 reportName = adminGenRSB.getString("ApprovedRequestReportcsv");
			 } else if (type.equals("R")) {
				 reportName = adminGenRSB.getString("RejectedRequestReportcsv");
			 } else if (type.equals("F")) {
				 reportName = adminGenRSB.getString("FailedRequestReportcsv");
			 } else {
				 reportName = adminGenRSB.getString("AdvancedRequestReportcsv");
			 }
			 
			 String responseXml = "";
			 try {
				 // An IOException is rewrapped as a plain Exception with the same message, so the
				 // outer catch handles it like any other failure.
				 responseXml = sessionBean.execute(inputXml.toString());
					
			 } catch (IOException ex) {
				 throw new Exception(ex.getMessage());
			}
			 	DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
			 	String status = outputXml.getVal("Status");
			 // Only a Status of "0" counts as success. Otherwise the server's Error text becomes
			 // the exception message, and no report is sent.
			 if (!status.equalsIgnoreCase("0")) {
					throw new Exception(outputXml.getVal("Error"));
			}
			 	DMSXmlList RowsList = outputXml.createList("ReportData", "Rows");
			 	// repType is compared case-insensitively. Any value other than csv or pdf produces
			 	// the Excel workbook, while a missing repType throws and ends the request.
			 	if(repType.equalsIgnoreCase("csv")) 
			 	{
					// The CSV header, like each data row, ends with a trailing separator, so every
					// line has eight fields and the last one is empty.
					sb.append("Operation"+separator+"Maker Name"+separator+"Checker Name"+separator+"Comments"+separator+"Status"+separator+"RequestDateTime"+separator+"ActionDateTime"+separator);
				} 
			 	else if(repType.equalsIgnoreCase("pdf")) 
			 	{
			 		// Creates a landscape A4 document. The PdfWriter writes straight into the
			 		// response stream, and document.close completes the file at the end.
			 		document = new Document(PageSize.A4.rotate());
					PdfWriter.getInstance(document, out2);
					document.open();							
					 preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
			        document.add(preface);
				
			        // Header cells go into table and data cells into table1. Both have seven
			        // columns, so each group of seven calls fills exactly one table row.
			        pdfProp.generateTable(c1,genRSB.getString("Operation"), table, request);
			        pdfProp.generateTable(c1,genRSB.getString("Maker_Name"), table, request);
			        pdfProp.generateTable(c1,genRSB.getString("Checker_Name"), table, request);
			        pdfProp.generateTable(c1,genRSB.getString("Comments"), table, request);
			        pdfProp.generateTable(c1,genRSB.getString("Status"), table, request);
			        pdfProp.generateTable(c1,genRSB.getString("RequestDateTime"), table, request);
			        pdfProp.generateTable(c1,genRSB.getString("ActionDateTime"), table, request);
			        preface = new Paragraph();
					pdfProp.addEmptyLine(preface, 1);
			        document.add(preface);
					
			 	}else {
					row1 = sheet1.createRow(rowid++);
					Cell cell1 = row1.createCell(colid++);
					cell1.setCellValue(genRSB.getString("Operation"));
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(genRSB.getString("Maker_Name"));
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(genRSB.getString("Checker_Name"));
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(genRSB.getString("Comments"));
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(genRSB.getString("Status"));
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(genRSB.getString("RequestDateTime"));
					cell1 = row1.createCell(colid++);
					cell1.setCellValue(genRSB.getString("ActionDateTime"));
					// colid is reset so the next row starts again at column 0.
					colid = 0;
				}
				if (RowsList != null) {
					RowsList.reInitialize(true);
					while (RowsList.hasMoreElements(true)) {
						if (repType.equalsIgnoreCase("csv")) {
							// Each CSV data row is preceded by a newline, so the output has no
							// newline after its last row.
							sb.append(enterLine);
						} else if(repType.equalsIgnoreCase("pdf")){
							
						}else {
							row1 = sheet1.createRow(rowid++);
							colid = 0;
						}
						String Operation = "";
						String operationId = RowsList.getVal("OPERATIONID");
						String UserName = RowsList.getVal("USERNAME");
						String GroupName = RowsList.getVal("GROUPNAME");
						String RoleName = RowsList.getVal("ROLENAME");
						String MakerName = RowsList.getVal("MAKERNAME");
						String CheckerName = RowsList.getVal("CHECKERNAME");
						String Comments = RowsList.getVal("COMMENTS");
						String Status = RowsList.getVal("STATUS");
						// Status codes are mapped to words case-insensitively; any other code is
						// written as received.
						if (Status.equalsIgnoreCase("P")) {
							Status = "Pending";
						} else if (Status.equalsIgnoreCase("A")) {
							Status = "Accept";
						} else if (Status.equalsIgnoreCase("R")) {
							Status = "Reject";
						}else if (Status.equalsIgnoreCase("F")) {
							Status = "Failed";
						}
						String ActionDateTime = RowsList.getVal("ACTIONDATETIME");
						String RequestDateTime = RowsList.getVal("REQUESTDATETIME");
						String requestText ="";
						// Each operation's resource text carries "$" placeholders, and each
						// replaceObjectName call fills the first one still left. Calls must
						// therefore follow the placeholder order in the text, e.g. user then group
						// for id 4. An operationId outside 1 to 11 leaves Operation empty.
						if (operationId.equalsIgnoreCase("1")) {
							requestText = adminGenRSB.getString("AddUser");
							Operation = replaceObjectName(requestText, UserName);
						} else if (operationId.equalsIgnoreCase("2")) {
							requestText = adminGenRSB.getString("ModifyUser");
							Operation = replaceObjectName(requestText, UserName);
						} else if (operationId.equalsIgnoreCase("3")) {
							requestText = adminGenRSB.getString("DeleteUser");
							Operation = replaceObjectName(requestText, UserName);
						} else if (operationId.equalsIgnoreCase("4")) {
							requestText = adminGenRSB.getString("AddUsersToGroup");
							Operation = replaceObjectName(requestText, UserName);
							Operation = replaceObjectName(Operation, GroupName);
						} else if (operationId.equalsIgnoreCase("5")) {
							// Operation 5 uses the role-assignment text only when a role name is
							// present; an empty role name falls back to the add-to-groups text.
							if (!RoleName.equalsIgnoreCase("")) {
								requestText = adminGenRSB.getString("RolesAssigned");
								Operation = replaceObjectName(requestText, UserName);
								Operation = replaceObjectName(Operation, GroupName);
								Operation = replaceObjectName(Operation, RoleName);
							} else {
								requestText = adminGenRSB.getString("AddUserToGroups");
								Operation = replaceObjectName(requestText, UserName);
								Operation = replaceObjectName(Operation, GroupName);
							}
						} else if (operationId.equalsIgnoreCase("6")) {
							requestText = adminGenRSB.getString("RemoveUserFromGroup");
							Operation = replaceObjectName(requestText, UserName);
							Operation = replaceObjectName(Operation, GroupName);
						} else if (operationId.equalsIgnoreCase("7")) {
							requestText = adminGenRSB.getString("AddGroup");
							Operation = replaceObjectName(requestText, GroupName);
						} else if (operationId.equalsIgnoreCase("8")) {
							requestText = adminGenRSB.getString("ModifyGroup");
							Operation = replaceObjectName(requestText, GroupName);
						} else if (operationId.equalsIgnoreCase("9")) {
							requestText = adminGenRSB.getString("DeleteGroup");
							Operation = replaceObjectName(requestText, GroupName);
						} else if (operationId.equalsIgnoreCase("10")) {
							requestText = adminGenRSB.getString("RolesAdded");
							Operation = replaceObjectName(requestText, RoleName);
						} else if (operationId.equalsIgnoreCase("11")) {
							requestText = adminGenRSB.getString("UserRolesDeleted");
							Operation = replaceObjectName(requestText, RoleName);
							Operation = replaceObjectName(Operation, UserName);
							Operation = replaceObjectName(Operation, GroupName);
						}
						
						if (repType.equalsIgnoreCase("csv")) 
						{
							// csvField quotes only the values that need it, so plain values are
							// written unchanged.
							sb.append(csvField(Operation) + separator + csvField(MakerName) + separator + csvField(CheckerName) + separator + csvField(Comments) + separator
									+ csvField(Status) + separator + csvField(RequestDateTime) + separator + csvField(ActionDateTime) + separator);
						}
						else if(repType.equalsIgnoreCase("pdf")) 
					 	{
				        pdfProp.generateTable(c2, Operation, table1, request);
				        pdfProp.generateTable(c2, MakerName, table1, request);
				        pdfProp.generateTable(c2, CheckerName, table1, request);
				        pdfProp.generateTable(c2, Comments, table1, request);
				        pdfProp.generateTable(c2, Status, table1, request);
				        pdfProp.generateTable(c2,RequestDateTime, table1, request);
				        pdfProp.generateTable(c2, ActionDateTime, table1, request);
				        
					 	}else {
							Cell cell1 = row1.createCell(colid++);
							cell1.setCellValue(Operation);
							cell1 = row1.createCell(colid++);
							cell1.setCellValue(MakerName);
							cell1 = row1.createCell(colid++);
							cell1.setCellValue(CheckerName);
							cell1 = row1.createCell(colid++);
							cell1.setCellValue(Comments);
							cell1 = row1.createCell(colid++);
							cell1.setCellValue(Status);
							cell1 = row1.createCell(colid++);
							cell1.setCellValue(RequestDateTime);
							cell1 = row1.createCell(colid++);
							cell1.setCellValue(ActionDateTime);
							colid = 0;
						}
						RowsList.skip(true);
					}
				}
				HttpSession session1 = request.getSession();
				ResourceBundle odadmingen = EWUtility.getResourceBundle(session1, "odadmingen");
				// Sets the headers from repType and the chosen report name before any CSV or Excel
				// bytes are written.
				EWUtility.setResponseHeadersForContent(request, response, repType, reportName);
				boolean isWriteFailed = false;

				try {
					 ServletOutputStream out1 = null;
					  if (repType.equalsIgnoreCase("csv")) {
					    out1 = response.getOutputStream();
					    // Encodes with the configured report encoding.
					    byte[] csvBytes = sb.toString().getBytes(strReportEncoding);
					    out1.write(csvBytes, 0, csvBytes.length);
					    out1.flush();
					  }else if(repType.equalsIgnoreCase("pdf")){
						  // Both tables span the full page width. The header table is added before
						  // the data table, and close finishes writing the PDF into the response.
						  table.setWidthPercentage(100);
						  table1.setWidthPercentage(100);
							document.add(table);
							document.add(table1);
					        document.close();
						  out1 = response.getOutputStream();
						  out1.flush();
					  }else {
						  out1 = response.getOutputStream();
					     // Writing the streaming workbook sends every row to the response,
					     // including rows already flushed to temporary files.
					     workbook1.write(out1);
					     out1.flush();
				        }
				}
				catch (Exception ex) {
					isWriteFailed = true;
					// Write errors are logged here and not rethrown, so the client may receive a
					// partly written response.
					EWNGLogger.debug("", ex,"");
				}
	     }catch(Exception e){
	    	 EWNGLogger.debug("", e,"");
	     }finally{
	    	 // Runs on every path, so the workbook's temporary data is released even for CSV or
	    	 // PDF reports and for failed requests.
	    	 if (workbook1 != null) {
	    		 workbook1.dispose();
	    	 }
	     }
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * Applies CSV quoting. A value containing a comma, double quote, CR or LF is wrapped in quotes
	 * with inner quotes doubled, e.g. say "hi" becomes "say ""hi""". Other values, and null, are
	 * returned unchanged.
	 */
	private String csvField(String value) {
		if (value != null && (value.indexOf(',') >= 0 || value.indexOf('"') >= 0
				|| value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}
	/**
	 * Replaces the text from the first "$" up to, but not including, the next space with
	 * replaceText, e.g. ("Delete user $name now", "ann") gives "Delete user ann now". If there is
	 * no "$", or no space after it, substring throws, and an empty string is returned after
	 * logging. Any later chained replacements on that result then also yield empty text.
	 */
	public String replaceObjectName(String requestText,String replaceText){
	        int startInd=0;
	        String strToShow="";
	try{
	       startInd=requestText.indexOf("$");
	        String temp1=requestText.substring(0,startInd);
	        String temp2=requestText.substring(requestText.indexOf(" ",startInd));
	        strToShow=temp1 + replaceText + temp2; 		
	      
	}
	catch(Exception ex){
	    EWNGLogger.debug("",ex,"");
	}
	return strToShow;
	}
}
