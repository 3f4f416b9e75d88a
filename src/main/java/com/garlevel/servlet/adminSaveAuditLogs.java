/*
 * Exports a filtered audit trail as an Excel download. It reads the filter parameters from the
 * request and repeatedly sends a fetch-audit-trail XML through the session bean's execute method.
 * Each returned AuditLog element becomes one HSSF spreadsheet row, and the workbook is streamed
 * back as an .xls attachment. Each entry's numeric ActionId is turned into a localized action
 * label by GetActionForId plus the "odadmingen" resource bundle, and into a remark by
 * GetRemarksForSave. GetRemarksForSave hands multi-part comments to generateRemarksForSave, and
 * both pass folder names through rectifyFolderNameforSave. A per-session temporary directory and
 * file are created under the configured ThumbnailPath and deleted in a finally block once the
 * response has been written.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import util.CustomEncoder;

/**
 * Declares no instance fields, so the single servlet instance keeps no state between concurrent
 * requests; all per-request data lives in locals and in the HTTP session.
 */
public class adminSaveAuditLogs extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Not reached by requests: service is overridden below without calling super.service, so
	 * HttpServlet never dispatches to doGet.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
	}

	// Fetches the audit logs page by page and sends them to the client as an Excel sheet
	protected void service(HttpServletRequest request,	HttpServletResponse response) throws ServletException, IOException {
		// Any exception thrown in the whole export, including MissingResourceException from a
		// missing bundle key, is printed and rethrown wrapped in a ServletException.
		try{
		HttpSession session = request.getSession();
		// The session must already hold an EWSessionBean under "sessionBean"; if it does not, the
		// next line throws NullPointerException, which the outer catch wraps.
		EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
		sessionBean.setJSESSIONID(session.getId());
		// Start of the timing that is logged once the workbook has been written.
		long startTime = System.currentTimeMillis();
		String prot="";
		prot = request.getRequestURL().toString();
		prot = prot.substring(0,	prot.indexOf(':'));
		// Runs before getResourceBundle, which is given the same session.
		EWUtility.setLocaleToSession(request, session);
		java.util.ResourceBundle genRSB = null;
	
		genRSB=EWUtility.getResourceBundle(session, "odadmingen");		
		String saveAuditLog="SaveAuditLogs";
		// The localized text stored under SaveAuditLogs becomes the download name, so a value
		// "AuditLogs" gives the header "attachment; filename=AuditLogs.xls".
		saveAuditLog =genRSB.getString(saveAuditLog);
		request.setCharacterEncoding("UTF-8");
		response.addHeader("Content-Disposition",	"attachment; filename="+saveAuditLog+".xls");
		response.setContentType("application/vnd.ms-excel");
		
		String omnidocsUID = sessionBean.getomnidocsUID();
		// A missing UID, an empty one or the literal text "null" is replaced by a fresh number
		// stored back on the session bean.
		if (omnidocsUID == null || omnidocsUID.equals("")	|| omnidocsUID.equalsIgnoreCase("null")) {
			omnidocsUID = sessionBean.MakeUniqueNumber();
			sessionBean.setomnidocsUID(omnidocsUID);
		}
		String encoding = genRSB.getString("Encoding");
		// Replaces the UTF-8 setting made above; the servlet API applies the encoding only to
		// parameters read after the call, so the parameters read further down are decoded as
		// iso-8859-1 unless something read them earlier.
		request.setCharacterEncoding("iso-8859-1");
		response.setContentType("application/vnd.ms-excel");
		
		String path=""; 
		// The session's creation time in milliseconds names a subdirectory, so exports from
		// different sessions land in different folders.
		String strSessionId= String.valueOf(session.getCreationTime());
		String separator="\t";
		// With the J2EE ini value "0" the ThumbnailPath setting (default "temp/") is used as is;
		// any other value prefixes it with the web context path.
		if(EWSessionBean.getIniValue("J2EE").equals("0")){				
			 path = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom() , "ThumbnailPath", "temp" + '/');
		}else{
			path = EWContext.getContextPath()+ EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom() , "ThumbnailPath", "temp" + '/');
		}		
		// getCanonicalPath resolves a relative setting against the process working directory and
		// removes "." and ".." parts, so "temp/" plus a creation time of 1234 becomes an absolute
		// ".../temp/1234".
		File reportDir = new File(new File(path + strSessionId).getCanonicalPath()); 
		// The result of mkdirs is not checked; if the directory still does not exist,
		// createTempFile below throws IOException.
		if (!reportDir.isDirectory())
			reportDir.mkdirs();
		// createTempFile adds a unique random part to "SaveReport...xls", so two exports in the
		// same session never share a file name.
		File reportFile = File.createTempFile("SaveReport", ".xls",	reportDir);
		StringBuilder sb1 = null; 
		StringBuilder sb2 = null;
		// The stream is closed after the fetch loop and again in the finally block; closing a
		// FileOutputStream a second time has no effect.
		FileOutputStream reportOut = new FileOutputStream(reportFile);
		// The matching finally block closes the stream and deletes the file and its directory even
		// when fetching or writing throws.
		try{
		
		// Header columns: Action, Action done by, Date time, Remarks
		StringBuilder sb =  new StringBuilder(genRSB.getString("Action") + separator + genRSB.getString("Action_Done_By") + separator +  genRSB.getString("Date_Time") + separator + genRSB.getString("Remarks") +"\r\n\r\n");
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		// Row 0 holds the header and every audit entry takes the next row index; colid goes back
		// to 0 after each row so every row fills columns 0 to 3 in header order.
		int rowid=0;
		int colid=0;
		HSSFRow row = sheet.createRow(rowid++);   
		HSSFCell cell = row.createCell(colid++);
		cell.setCellValue(genRSB.getString("Action"));
		cell = row.createCell(colid++);   
		cell.setCellValue(genRSB.getString("Action_Done_By"));
		cell = row.createCell(colid++);   
		cell.setCellValue(genRSB.getString("Date_Time"));
		cell = row.createCell(colid++);   
		cell.setCellValue(genRSB.getString("Remarks"));
		colid=0;
		
		String finalData="";
		String Action="";
		String ActionDoneBy="";
		String ActionDate="";
		String Comments="";
		 // Collects a tab-separated text line per entry, in the same column order as the workbook
		 // rows.
		 sb1 = new StringBuilder(2024);
		 int j = 50;
		 	
		 	DMSInputXml inputXml = new DMSInputXml();
			// "Option" selects the audit category sent to the server; a missing or empty value
			// falls back to "F" below.
			String category = request.getParameter("Option");
			String startDate = request.getParameter("StartDate");
			String toDate = request.getParameter("ToDate");
			String cabinetName = sessionBean.getCabinetName();
			String userDbId = sessionBean.getUserDbId();
			// The initial counts of 10 are only placeholders; each response overwrites them when
			// it carries the values.
			String strLastAuditLogId = "0";
			String strSortOrder = "A";
			String objectId		= request.getParameter("ObjectId");
			int nNoOfRecordsFetched= 10;
			int nTotalNoOfRecords  = 10;
			boolean bFold = true;
			String actionDoneBy = "";
			String UserPersonalName = "";
			String userFamilyName="";
			String UserCombinedName="";
			String actionDate = "";
			String retXml12	= "";
			
			DMSXmlResponse xmlResponse12		= null;		
			DMSXmlList      xmlList 		= null;
			
			if( category == null || category.equalsIgnoreCase("") )
				category = "F";

			// The category string doubles as the object type passed with ObjectId for non-"c"
			// categories.
			String objectType = category;
			// Widens the range to whole days: a start date "D1" becomes "D1 00:00:00" and an end
			// date "D2" becomes "D2 23:59:59", so entries anywhere on both end days match. A
			// missing parameter becomes the text "null" followed by the time.
			startDate = startDate + " " + "00:00:00";
			toDate = toDate + " " + "23:59:59";
			String auditLogIndex = request.getParameter("AuditLogIndex");
			// The sanitized index is where fetching starts; null, "null" or empty starts from "0".
			auditLogIndex = CustomEncoder.TO_SANITIZE_STRING(auditLogIndex);
			if(auditLogIndex == null || auditLogIndex.equals("null") || auditLogIndex.equals("") )
				auditLogIndex = "0";

			// Sort order defaults to "A" when the parameter is absent, empty or the text "null".
			String sortOrder = request.getParameter("SortOrder");
			sortOrder = CustomEncoder.TO_SANITIZE_STRING(sortOrder);
			if( sortOrder == null || sortOrder.equals("null") || sortOrder.equals("") )
				sortOrder = "A";
	
			String inXml = "";
			// Runs at least once, so one request is always sent even when the server reports no
			// records.
			do
			{
				// build the input XML to fetch the audit logs
				if( category.equalsIgnoreCase("c") )
					inXml = inputXml.getFetchAuditTrailXml(cabinetName, userDbId, category, null, null, null, startDate, toDate, auditLogIndex, "50", sortOrder);
				else
					inXml = inputXml.getFetchAuditTrailXml(cabinetName, userDbId, category, objectId, objectType, null, startDate, toDate, auditLogIndex, "50", sortOrder);
					
				// The session bean sends the XML and returns the server's reply as a string, which
				// is parsed next.
				retXml12 = sessionBean.execute(inXml);
				
				xmlResponse12 = new DMSXmlResponse(retXml12);
				// Iterates the AuditLog children of the AuditLogs element in the reply.
				xmlList = xmlResponse12.createList("AuditLogs", "AuditLog");
				
				// Integer.parseInt throws NumberFormatException on non-numeric text, which ends
				// the export through the outer catch.
				if( xmlResponse12.getVal("NoOfRecordsFetched") != "" )
					nNoOfRecordsFetched = Integer.parseInt( xmlResponse12.getVal("NoOfRecordsFetched") );
					
				if( xmlResponse12.getVal("TotalNoOfRecords") != "" )
					nTotalNoOfRecords = Integer.parseInt( xmlResponse12.getVal("TotalNoOfRecords") );
					
				// A total of zero writes no rows for this reply; the loop test below still decides
				// whether another request follows.
				if( nTotalNoOfRecords != 0 ){
					
					// Rewinds the list before walking it; every list call uses the same fold flag.
					xmlList.reInitialize(bFold);
	
					while( xmlList.hasMoreElements(bFold) ){
						
						strLastAuditLogId 	= xmlList.getVal("AuditLogId");				
						actionDoneBy 		= xmlList.getVal("UserName");			
						// Each entry overwrites auditLogIndex, so after the batch it holds the
						// last AuditLogId, and the next request starts from there.
						auditLogIndex 		= xmlList.getVal("AuditLogId");
						UserPersonalName    = xmlList.getVal("PersonalName");
						userFamilyName		= xmlList.getVal("FamilyName");
							
						// Check whether the User has been deleted
						if( actionDoneBy == null || actionDoneBy.equalsIgnoreCase("null") || actionDoneBy.equalsIgnoreCase("") )
							actionDoneBy = genRSB.getString("User_Deleted");
						// append the personal and family name to the user name
						if(((UserPersonalName != null && !UserPersonalName.equalsIgnoreCase("null")  && !UserPersonalName.equalsIgnoreCase("") ) || ( userFamilyName != null && !userFamilyName.equalsIgnoreCase("null") && !userFamilyName.equalsIgnoreCase("") )) )
						{
							// With UserName "user1", PersonalName "First" and FamilyName "Last",
							// the cell becomes "user1(First Last)".
							UserCombinedName=UserPersonalName+" "+userFamilyName;
							
							actionDoneBy=actionDoneBy +"("+UserCombinedName+")";			
						}
						
						// Characters 0-9 of ActionDateTime go through the session bean's
						// dateFormat and characters 10-15 are appended unchanged; a value shorter
						// than 16 characters throws StringIndexOutOfBoundsException.
						actionDate = sessionBean.dateFormat(xmlList.getVal("ActionDateTime").substring(0, 10)) + xmlList.getVal("ActionDateTime").substring(10, 16);
												
						// Splits the formatted date at its first two '-': "A-B-C hh:mm" gives
						// sDate "A", sMonth "B" and remainder "C hh:mm", which standardizeDate
						// then arranges with the bundle's output separator and format. Text with
						// fewer than two '-' makes substring throw.
						String sRDT = actionDate;
						String sDate = sRDT.substring(0, sRDT.indexOf("-"));
						sRDT=sRDT.substring(sRDT.indexOf("-")+1);
						String sMonth=sRDT.substring(0,sRDT.indexOf("-"));
						sRDT=sRDT.substring(sRDT.indexOf("-")+1);	
						String sDisplayDate = EWUtility.standardizeDate(sDate,sMonth, sRDT, genRSB.getString("DateSeparatorOP"),	genRSB.getString("DateFormatOP"));
						String comment = xmlList.getVal("Comment");
												
						String ActionId=xmlList.getVal("ActionId");
						// Actions 108 and 109 get "#" plus the ActiveObjectName appended;
						// GetRemarksForSave splits these at the first "|", so "G|U" with name "X"
						// becomes "G|U#X" and "U#X" lands in the user part of the remark.
						if(ActionId.equalsIgnoreCase("108") || ActionId.equalsIgnoreCase("109")){
							comment=GetRemarksForSave((comment+"#"+xmlList.getVal("ActiveObjectName")),ActionId,genRSB);
						}
						else{
							
							comment = GetRemarksForSave(comment,ActionId,genRSB);
						}
						
						// A bundle with no entry for the returned key, or a non-numeric id, falls
						// into the catch, and the raw ActionId is shown as the action text.
						try{
						Action=genRSB.getString(GetActionForId(ActionId));								
						}catch(Exception e){EWNGLogger.debug("No action defined for Action Id  " + ActionId,"");
						EWNGLogger.debug("",e,"");Action=ActionId;}
						
						// Text line built with the same four values and order as the spreadsheet
						// row below.
						sb1.append(Action + separator + actionDoneBy + separator + sDisplayDate + separator + comment + "\r\n");
						
						// New row at the next free index, filled with the four values in header
						// order.
						row = sheet.createRow(rowid++);   
						cell = row.createCell(colid++);
						cell.setCellValue(Action);
						cell = row.createCell(colid++);   
						cell.setCellValue(actionDoneBy);
						cell = row.createCell(colid++);   
						cell.setCellValue(sDisplayDate);
						cell = row.createCell(colid++);   
						cell.setCellValue(comment);
						colid=0;
						
						// Move on to the next element
						xmlList.skip(bFold);
												
					}
					
				}
				
				// Half-second pause between successive requests; an interrupt ends the pause early
				// and is otherwise ignored. The loop repeats while the latest NoOfRecordsFetched
				// is below its TotalNoOfRecords, starting each time from the updated
				// auditLogIndex.
				try{	Thread.sleep(500);	}catch(InterruptedException e){}
				
			}while( nNoOfRecordsFetched < nTotalNoOfRecords );
	
		// Drops references to the last request and reply before the workbook is written.
		inXml					= null;
		retXml12 				= null;
		xmlResponse12 		= null;
		xmlList 					= null;	
		reportOut.close();
		try{
			String reportEncoding="Report-Encoding";
			// The Report-Encoding key must exist in the bundle, otherwise getString throws and the
			// export fails through the catch below.
			reportEncoding= genRSB.getString(reportEncoding);					
			// The reader on the temporary file is closed in the finally just below, even if
			// writing the workbook throws.
			BufferedReader br = new BufferedReader(new FileReader(reportFile));
			try{
			ServletOutputStream out1 = null;
			// The response is written as bytes through getOutputStream, so getWriter cannot be
			// used on this response afterwards.
			out1 = response.getOutputStream();
			// Serializes the whole workbook in the binary .xls format declared by the content type
			// set earlier.
			workbook.write(out1);
			out1.flush();
			try
			{
					File fileremove = new File(reportFile.toString());
			}catch(Exception e){e.printStackTrace();}						
			}finally{
			br.close();
			}
		}
		catch(Exception ex){EWNGLogger.debug("",ex,"");throw new EWException(ex.getMessage());}
		}finally{
			// File.delete on a directory succeeds only when it is empty, so the session directory
			// stays if it still holds other files.
			reportOut.close();
			reportFile.delete();
			reportDir.delete();
		}
			// Logged only when the export finishes without an exception.
			EWNGLogger.debug("Generation of " + request.getServletPath() + " took " + (System.currentTimeMillis() - startTime) + " ms","");			
		}catch(Exception e){
			e.printStackTrace();
			// Wraps any failure so the container reports it as a servlet error.
			throw new ServletException(e);
		}
	}
	
	
	/**
	 * @param actionId
	 * @return the resource key of the action, or an empty string if the id is unknown
	 */
	public String GetActionForId(String actionId)
	{
		// The result is a resource-bundle key that service looks up in "odadmingen"; ids not
		// listed in the switch leave it empty.
		String strAction	="";
		int id=0;
		 // A null id keeps id at 0, which matches no case; non-numeric text makes parseInt throw
		 // NumberFormatException, which service's caller-side catch turns into the raw id.
		 if(actionId!=null && actionId!="")
	        	id=Integer.parseInt(actionId);
		// Listed ids are 101-131 except 121, 201-224, 301-328 except 322, 501-504, 601-632,
		// 635-638, 641-642, 646 and 671-703; all others fall through to the empty result.
		switch(id)
		{
		case 101:
			strAction="LOG_IN";
			break;
		case 102:
			strAction="LOG_OUT";
			break;
		case 103:
			strAction="ATTEMPT_OF_CHANGING_PASSWORD";
			break;
		case 104:
			strAction="USER_CREATED";
			
			break;
		case 105:
			strAction="USER_DELETED";
			
			break;
		case 106:
			strAction="GROUP_CREATED";
			
			break;
		case 107:
			strAction="GROUP_DELETED";
			
			break;
		case 108:
			strAction="USER_ADDED_TO_GROUP";
			
			break;
		case 109:
			strAction="USER_DELETED_FROM_GROUP";
			
			break;
		case 110:
			strAction="DATACLASS_CREATED";
			
			break;
		case 111:
			strAction="DATACLASS_DELETED";
			
			break;
		case 112:
			strAction="DATACLASS_MODIFIED";
			
			break;
		case 113:
			strAction="GLOBALINDEX_CREATED";
			
			break;
		case 114:
			strAction="GLOBALINDEX_DELETED";
			
			break;
		case 115:
			strAction="GLOBALINDEX_MODIFIED";
			
			break;
		case 116:
			strAction="CABINET_MANAGED";
			
			break;
		case 117:
			strAction="PRIVILEGE_CHANGED";
			
			break;
		case 118:
			strAction="CABINET_PROPERTIES_MODIFIED";
			
			break;
		case 119:
			strAction="USER_PROPERTIES_MODIFIED";
			
			break;
		case 120:
			strAction="GROUP_PROPERTIES_MODIFIED";
			
			break;
		case 122:
			strAction="ROLE_CREATED";
			
			break;
		case 123:
			strAction="ROLE_MODIFIED";
			
			break;
		// Ids 123 and 124 return the same ROLE_MODIFIED key.
		case 124:
			strAction="ROLE_MODIFIED";
			
			break;
		case 125:
			strAction="USER_ADDED_IN_ROLE";
			
			break;
		case 126:
			strAction="USER_MODIFIED_IN_ROLE";
			
			break;
		case 127:
			strAction="USER_DELETED_FROM_ROLE";
			
			break;
		case 128:
			strAction="RULE_ADDED_TO_ACTION_DATACLASS";
			
			break;
		case 129:
			strAction="RULE_MODIFIED_TO_ACTION_DATACLASS";
			
			break;
		case 130:
			strAction="RULE_DELETED_TO_ACTION_DATACLASS";
			
			break;
		case 131:
			strAction="RULE_PROCESSED";
			
			break;
		case 201:
			strAction="FOLDER_ADDED_IN_THIS_FOLDER";
			
			break;
		case 202:
			strAction="FOLDER_DELETED_FROM_THIS_FOLDER";
			
			break;
		case 203:
			strAction="DOCUMENT_ADDED";
			
			break;
		case 204:
			strAction="FOLDER_PROPERTIES_CHANGED";
			
			break;
		case 205:
			strAction="FOLDER_EXPORTED";
			
			break;
		case 206:
			strAction="FOLDER_CONTENTS_PRINTED";
			
			break;
		case 207:
			strAction="SEARCH_PERFORMED_ON_FOLDER";
			
			break;
		case 208:
			strAction="FOLDER_MOVED_OUT_OF_THE_FOLDER";
			
			break;
		case 209:
			strAction="FOLDER_MOVED_IN_THIS_FOLDER";
			
			break;
		case 210:
			strAction="FOLDER_MOVED";
			
			break;
		case 211:
			strAction="DOCUMENT_MOVED_OUT_OF_THIS_FOLDER";
			
			break;
		case 212:
			strAction="DOCUMENT_MOVED_IN_THIS_FOLDER";
			
			break;
		case 213:
			strAction="FOLDER_COPIED_TO_THIS_FOLDER";			
			break;
		case 214:
			strAction="FOLDER_COPIED";
			
			break;
		case 215:
			strAction="DOCUMENT_COPIED_IN_THIS_FOLDER";
			
			break;
		case 216:
			strAction="FOLDER_REFERENCES_CREATED_INSIDE_THIS_FOLDER";
			
			break;
		case 217:
			strAction="REFERENCE_CREATED_OF_THIS_FOLDER";
			
			break;
		case 218:
			strAction="FOLDER_REFERENCE_DELETED_INSIDE_THIS_FOLDER";
			
			break;
		case 219:
			strAction="DOCUMENTS_DELETED_FROM_THIS_FOLDER";
			
			break;
		case 220:
			strAction="NOTE_ADDED_ON_FOLDER";
			
			break;
		case 221:
			strAction="DOCUMENT_SEARCHED";
			
			break;
		case 222:
			strAction="DOCUMENT_REFERENCE_CREATED";
			
			break;
		case 223:
			strAction="DOCUMENT_DUPLICATED";
			
			break;
		case 224:
			strAction="FOLDER_CREATED";
			
			break;
		case 301:
			strAction="DOCUMENT_OPENED";
			
			break;
		case 302:
			strAction="DOCUMENT_PRINTED";
			
			break;
		case 303:
			strAction="DOCUMENT_ANNOTATED";
			
			break;
		case 304:
			strAction="DOCUMENT_PROPERTIES_MODIFIED";
			
			break;
		case 305:
			strAction="NOTES_ADDED_ON_DOCUMENT";
			
			break;
		case 306:
			strAction="DOCUMENT_EXPORTED";
			
			break;
		case 307:
			strAction="DOCUMENT_VERSION_CREATED";
			
			break;
		case 308:
			strAction="DOCUMENT_VERSION_DELETED";
			
			break;
		case 309:
			strAction="DOCUMENT_VERSION_SET_AS_LATEST";
			
			break;
		case 310:
			strAction="DOCUMENT_LINKED";
			
			break;
		case 311:
			strAction="DOCUMENT_DELINKED";
			
			break;
		case 312:
			strAction="DOCUMENT_POSTED";
			
			break;
		case 313:
			// Ids 223 and 313 both return DOCUMENT_DUPLICATED.
			strAction="DOCUMENT_DUPLICATED";
						
			break;
		case 314:
			strAction="DOCUMENT_CHECKED_OUT";
			
			break;
		case 315:
			strAction="DOCUMENT_CHECKED_IN";
			
			break;
		case 316:
			// Ids 222 and 316 both return DOCUMENT_REFERENCE_CREATED.
			strAction="DOCUMENT_REFERENCE_CREATED";			
			break;
		case 317:
			strAction="DOCUMENT_MOVED";
			
			break;
		case 318:
			strAction="DOCUMENT_COPIED";
			
			break;
		case 319:
			strAction="UNDO_CHECKOUT_DOCUMENT";
			
			break;
		case 320:
			strAction="DOCUMENT_IMAGE_CHANGED";
			
			break;
		case 321:
			strAction="DOCUMENT_CREATED";
			
			break;
		case 323:
			strAction="DOCUMENT_ADD_FAILED";
			
			break;
		case 324:
			strAction="DOCUMENT_MOVE_FAILED";
			
			break;
		case 325:
			strAction="DOCUMENT_COPY_FAILED";
			
			break;
		case 326:
			strAction="DOCUMENT_DELETE_FAILED";
			
			break;
		case 327:
			strAction="DOCUMENT_CHECKINCHECKOUT_FAILED";
			
			break;
		case 328:
			strAction="DOCUMENT_PROPERTIES_CHANGE_FAILED";

			
			break;
		case 501:
			// Ids 220 and 501 both return NOTE_ADDED_ON_FOLDER.
			strAction="NOTE_ADDED_ON_FOLDER";
			
			break;
		case 502:
			strAction="NOTE_DELETED_FROM_FOLDER";
			
			break;
		case 503:
			strAction="MERGE_FOLDER";
			
			break;
		case 504:
			strAction="PRINT_NOTES";
			
			break;
		case 601:
			strAction="ADD_USER_REQUEST_SUBMITTED";
			
			break;
		case 602:
			strAction="ADD_USER_REQUEST_ACCEPTED";
			
			break;
		case 603:
			strAction="ADD_USER_REQUEST_REJECTED";
			
			break;
		case 604:
			strAction="ADD_USER_REQUEST_FAILED";
			
			break;
		case 605:
			strAction="DELETE_USER_REQUEST_SUBMITTED";
			
			break;
		case 606:
			strAction="DELETE_USER_REQUEST_ACCEPTED";
			
			break;
		case 607:
			strAction="DELETE_USER_REQUEST_REJECTED";
			
			break;
		case 608:
			strAction="DELETE_USER_REQUEST_FAILED";
			
			break;
		case 609:
			strAction="MODIFT_USER_REQUEST_SUBMIT";
			
			break;
		case 610:
			strAction="MODIFT_USER_REQUEST_ACCEPT";
			
			break;
		case 611:
			strAction="MODIFT_USER_REQUEST_REJECT";
			
			break;
		case 612:
			strAction="MODIFT_USER_REQUEST_FAILED";
			
			break;
		case 613:
			strAction="ADD_GROUP_REQUEST_SUBMIT";
			
			break;
		case 614:
			strAction="ADD_GROUP_REQUEST_ACCEPT";
			
			break;
		case 615:
			strAction="ADD_GROUP_REQUEST_REJECTED";			
			break;
		case 616:
			strAction="ADD_GROUP_REQUEST_FAILED";			
			break;
		case 617:
			strAction="DELETE_GROUP_REQUEST_SUBMITED";			
			break;
		case 618:
			strAction="DELETE_GROUP_REQUEST_ACCEPTED";			
			break;
		case 619:
			strAction="DELETE_GROUP_REQUEST_REJECTED";			
			break;
		case 620:
			strAction="DELETE_GROUP_REQUEST_FAILED";			
			break;
		case 621:
			strAction="MODIFY_GROUP_REQUEST_SUBMITTED";			
			break;
		case 622:
			strAction="MODIFY_GROUP_REQUEST_ACCEPTED";			
			break;
		case 623:
			strAction="MODIFY_GROUP_REQUEST_REJECTED";			
			break;
		case 624:
			strAction="MODIFY_GROUP_REQUEST_FAILED";				
				break;
				case 625:
					strAction="DELETE_USER_FROM_GROUP_REQUEST_SUBMITTED";
					
					break;
				case 626:
					strAction="DELETE_USER_FROM_GROUP_REQUEST_ACCEPTED";
					
					break;
				case 627:
					strAction="DELETE_USER_FROM_GROUP_REQUEST_REJECTED";
				
					break;									
				case 628:
					strAction="DELETE_USER_FROM_GROUP_REQUEST_FAILED";
				
					break;
				case 629:
					strAction="ADD_USER_FROM_GROUP_REQUEST_SUBMIT";
					
					break;
				case 630:
					strAction="ADD_USER_FROM_GROUP_REQUEST_ACCEPTED";
					
					break;
				case 631:
					strAction="ADD_USER_FROM_GROUP_REQUEST_REJECTED";
					
					break;
				case 632:
					strAction="ADD_USER_FROM_GROUP_REQUEST_FAILED";
					
					break;
		case 635:
			// Keys from here on are mixed-case; ResourceBundle lookups are case-sensitive, so the
			// bundle must use exactly this spelling.
			strAction="Associate_DataDef_Folder";			
			break;
		case 636:
			strAction="Dissociate_DataDef";			
			break;
		case 637:
			strAction="Set_Data_Def_Folder";			
			break;
		case 638:
			strAction="Folder_Shared";			
			break;
		case 641:
			strAction="Document_Locked";			
			break;
		case 642:
			strAction="Document_UnLocked";			
			break;
		case 646:
			strAction="Document_Shared";			
			break;		
		case 671:
			strAction="User_Marked_For_Delete";			
			break;
		case 672:
			strAction="Evaluation_Version_Expired";			
			break;
		case 673:			
			strAction="LoggedInAttempts_Exceded";			
			break;
		case 674:
			strAction="User_Not_Exist";			
			break;
		case 675:
			strAction="User_Expired";			
			break;
		case 676:
			strAction="User_Login_Period_Expired";			
			break;
		case 677:
			strAction="Invalid_password";			
			break;
		case 678:
			strAction="User_Not_Alive";			
			break;
		case 679:			
			strAction="InvalidRights_On_User";			
			break;
		case 680:			
			strAction="Cabinet_Locked";			
			break;
		case 681:
			strAction="MaxNoOfInternalPortalUsers_Exceeded";			
			break;
		case 682:
			strAction="MaxNoOfExternalPortalUsers_Exceeded";			
			break;
		case 683:			
			strAction="MaxNoOfServiceUsers_Exceeded";			
			break;
		case 684:
			strAction="MaxNoOfNormalUsers_Exceeded";			
			break;
		case 685:
			strAction="User_Password_Expired";			
			break;
		case 686:
			strAction="User_Account_Locked";			
			break;
		case 687:
			strAction="User_Account_UnLocked";			
			break;
		case 688:
			strAction="Change_Password_Attempt_Failed";			
			break;
		case 689:
			strAction="User_enabled";			
			break;
		case 690:
			strAction="User_disabled";			
			break;
		case 691:
			strAction="User_Loggedout_Wrapper";			
			break;
			case 692:
				strAction="User_associated_To_Application";
				break;
			case 693:
				strAction="User_association_To_Application_Failed";
				break;
			case 694:
				strAction="Association_To_Application_Failed_due_to_License_Limit_Exceeded";
				break;
			case 695:
				strAction="User_Dissociated_From_Application";
				break;
			case 696:
				strAction="User_Login_from_different_application_than_associated_with";
				break;
			case 697:
				strAction="Concurrency_limit_exceeded_for_an_application_for_a_cabinet";
				break;
			case 698:
				strAction="User_license_type_change_success";
				break;
			case 699:
				strAction="User_license_type_change_failed";
				break;
			case 700:
				strAction="Default_Application_changed_for_cabinet";
				break;
			case 701:
				strAction="Error_in_Default_Application_change_for_cabinet";
				break;
			case 702:
				strAction="password_policy_changed_success";
				break;
			case 703:
				strAction="password_policy_changed_failure";
				break;

		}
		return strAction;
	}

	/**
	 * @param comment
	 * @param actionId
	 * @param genRSB
	 * @return the remark text for the action, "none" if there is none
	 */
	public String GetRemarksForSave(String comment, String actionId, ResourceBundle genRSB)
	{
		String part1= "";
		String part2= "";
		String part3= "";
		String part4= "";
		String part5= "";
		String part6= "";
		// "none" is what the remark column shows for ids with no case here, such as 102, 118,
		// 121-131, 328 and 635-646, and for cases that cannot parse their comment.
		String strRemark= "none";
		String username="";
		String groupname="";
		int pos = 0;
		
		int id=0;
		 // A null id leaves id at 0, so no case matches; non-numeric text throws
		 // NumberFormatException out of this method, which in service ends the whole export.
		 if(actionId!=null && actionId!="")
	        	id=Integer.parseInt(actionId);
		
		if(comment=="")
		{
			return strRemark;
		}
		// Splits at the first "|" for the 6xx request cases: "u1|u2" gives part1 "u1" and part2
		// "u2". Without a "|" both stay empty, so 609 yields "User  properties are modified by
		// User  - request submitted".
		pos = comment.indexOf("|",0);
		if(pos!=-1)
		{
			part1 = comment.substring(0,pos);
			part2 = comment.substring((pos+1),comment.length());
			
		}
		switch(id)
		{
		case 101:
			// Login remarks show the stored comment unchanged.
			strRemark=comment;

			break;

		case 103:
			// The localized prefix is joined to the comment with a single space.
			strRemark = genRSB.getString("PASSWORD_CHANGED_FOR_USER") + " " + comment;
			break;
		case 104:					
			strRemark = genRSB.getString("USER") + " " + comment + " " + genRSB.getString("CREATED");					
											
			break;
		case 105:
			strRemark = genRSB.getString("USER") + " " + comment + " " + genRSB.getString("DELETED");					
											
			break;
		case 106:
			strRemark = genRSB.getString("GROUP") + " " + comment + " " + genRSB.getString("CREATED");
											
			break;
		case 107:
			strRemark = genRSB.getString("GROUP") + " " + comment + " " + genRSB.getString("DELETED");
										
			break;
			
		case 108:
			// Group name comes before the "|" and user name after it: "G|U" gives "<USER> U
			// <ADDED_TO_GROUP> G " with a trailing space. A comment without "|" leaves the remark
			// "none".
			pos = comment.indexOf("|");
			
			if(pos!=-1){
				username = comment.substring(pos+1,comment.length());
				groupname = comment.substring(0,pos);
				strRemark = genRSB.getString("USER") + " " + username + " " + genRSB.getString("ADDED_TO_GROUP") + " " + groupname + " ";
											
			}
			break;
		case 109:
			pos = comment.indexOf("|");
			if(pos!=-1){
			username = comment.substring(pos+1,comment.length());
			groupname = comment.substring(0,pos);
				// Same split as 108, but the REMOVED_FROM_GROUP text is joined to the group name
				// with no space between them.
				strRemark = genRSB.getString("USER") + " " + username + " " + genRSB.getString("REMOVED_FROM_GROUP") + groupname;
											
			}
			break;
		
		case 110:
			strRemark = genRSB.getString("DATACLASS") + " " + comment + " " + genRSB.getString("CREATED");					
											
			break;
		case 111:
			strRemark = genRSB.getString("DATACLASS") + " " + comment + " " + genRSB.getString("DELETED");					
											
			break;
		case 112:
			strRemark = genRSB.getString("DATACLASS") + " " + comment + " " + genRSB.getString("MODIFIED");					
											
			break;
		case 113:
			strRemark = genRSB.getString("GLOBALINDEX") + " " + comment + " " + genRSB.getString("CREATED");					
											
			break;
		case 114:
			strRemark = genRSB.getString("GLOBALINDEX") + " " + comment + " " + genRSB.getString("DELETED");					
											
			break;
		case 115:
			strRemark = genRSB.getString("GLOBALINDEX") + " " + comment + " " + genRSB.getString("MODIFIED");					
											
			break;
		case 116:
			// Cabinet-managed comments carry three "|" fields: folder, cabinet and target folder.
			strRemark=generateRemarksForSave(comment,id,3,genRSB);

			break;
		case 117:
			strRemark=comment;
			break;
		case 119:
		case 120:
			// User and group property changes carry two fields: the changed object and the user
			// who changed it.
			strRemark=generateRemarksForSave(comment,id,2,genRSB);
			break;
		case 201:			
			// Folder names pass through rectifyFolderNameforSave, so "x_Trash" is shown as
			// "TRASH".
			strRemark = genRSB.getString("FOLDER") + " " + rectifyFolderNameforSave(comment) + " " + genRSB.getString("ADDED");						
											
			break;
		case 202:
			strRemark = genRSB.getString("FOLDER") + " " + rectifyFolderNameforSave(comment) + " " + genRSB.getString("DELETED");						
											
			break;
		case 203:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("ADDED");	
					
											
			break;
		case 204:
			strRemark = genRSB.getString("FOLDER") + " " + rectifyFolderNameforSave(comment) + " " + genRSB.getString("PROPERTIES_MODIFIED");	
			
			break;
		case 205:
			strRemark = genRSB.getString("FOLDER") + " " + rectifyFolderNameforSave(comment) + " " + genRSB.getString("EXPORTED");					
								
			break;
		case 206:
			strRemark = genRSB.getString("FOLDER") + " " + rectifyFolderNameforSave(comment) + " " + genRSB.getString("PRINTED");						
											
			break;
		case 207:
			// Searches on a folder always report "none", whatever the comment says.
			strRemark="none";
			break;
		case 208:
		case 209:
		case 210:
		case 211:
		case 212:		
		case 213:
		case 215:
			// These moves and copies carry four "|" fields; generateRemarksForSave picks which of
			// them to show per id.
			strRemark=generateRemarksForSave(comment,id,4,genRSB);
			break;
		case 214:
			// Id 214 is the one folder copy formatted from five fields, while 213 uses four.
			strRemark=generateRemarksForSave(comment,id,5,genRSB);
			break;
		case 216:
		case 217:	
		case 218:
		case 219:
		case 222:	
		case 223:
			// Reference, delete and duplicate actions carry two fields.
			strRemark=generateRemarksForSave(comment,id,2,genRSB);
			break;
		case 220:
			strRemark="none";
			break;
		case 221:
			strRemark="none";
			break;
		case 224:
			strRemark = genRSB.getString("FOLDER") + " " + rectifyFolderNameforSave(comment) + " " + genRSB.getString("CREATED");						
											
			break;
		case 301:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("OPENED");					
											
			break;
		case 302:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("PRINTED");					
											
			break;
		case 303:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("ANNOTATED");					
											
			break;
		case 304:
			strRemark = genRSB.getString("PROPERTIES_OF_DOCUMENT") + " " + comment + " " + genRSB.getString("MODIFIED");					
											
			break;
		case 305:
			strRemark = genRSB.getString("NOTES_ADDED_TO_THE_DOCUMENT") + " " + comment + " ";					
											
			break;
		case 306:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("EXPORTED");					
											
			break;
		case 307:
		case 308:
		case 309:
		case 310:
		case 311:
		case 312:
		case 316:
			strRemark=generateRemarksForSave(comment,id,2,genRSB);
			break;
		case 313:
			// The document name is followed by "> " rather than a plain space.
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + "> " + genRSB.getString("DUPLICATED");					
											
			break;
		case 314:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("CHECKED_OUT");					
											
			break;
		case 315:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("CHECKED_IN");					
											
			break;		
		case 317:
			strRemark=generateRemarksForSave(comment,id,4,genRSB);
			break;
		case 318:
			// Document copies carry six fields, of which the last three are shown.
			strRemark=generateRemarksForSave(comment,id,6,genRSB);
			break;
		case 319:		
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("UNDO_CHECKED_OUT");					
											
			break;
		case 320:			
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("MODIFIED");	
		
			break;
		case 321:			
			strRemark = genRSB.getString("DOCUMENT") + " " + comment + " " + genRSB.getString("CREATED");	
			break;
		case 323:
			// Failure actions 323-327 show the DOCUMENT prefix followed by the stored comment,
			// which itself holds the detail.
			strRemark = genRSB.getString("DOCUMENT") + " " + comment;
			
			break;
		case 324:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment;
									
			break;
		case 325:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment;	
			break;
		case 326:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment;	
			break;
		case 327:
			strRemark = genRSB.getString("DOCUMENT") + " " + comment;	
			break;
		case 501:
			strRemark = genRSB.getString("NOTE_ADDED_ON_FOLDER")+ " " + rectifyFolderNameforSave(comment)+ " ";					
											
			break;
		case 502:
			strRemark = genRSB.getString("NOTE_DELETED_FROM_FOLDER") + " " + rectifyFolderNameforSave(comment)+"";
			break;
		case 503:
			strRemark=generateRemarksForSave(comment,id,2,genRSB);
			break;
		case 504:
			strRemark = genRSB.getString("PRINT_THE_NOTES_OF_FOLDER") + " "+rectifyFolderNameforSave(comment)+" ";					
			break;
		case 601:
			// The 6xx request remarks are fixed English text and are not taken from the resource
			// bundle.
			strRemark="User "+comment+" added - request submitted";
			break;
		case 602:
			strRemark="User "+comment+" added - request accepted";
			break;
		case 603:
			strRemark="User "+comment+" added - request rejected";
			break;
		case 604:			
			strRemark="User "+comment+" added - request failed";
			break;
		case 605:
			strRemark="User "+comment+" deleted - request submitted";
			break;
		case 606:
			strRemark="User "+comment+" deleted - request accepted";
			break;
		case 607:
			strRemark="User "+comment+" deleted - request rejected";
			break;
		case 608:
			strRemark="User "+comment+" deleted - request failed";
			break;
		case 609:
			// Uses the first-"|" split made above: part1 is the modified user and part2 the one
			// who made the change.
			strRemark="User "+part1+" properties are modified by User "+part2+" - request submitted";
			break;
		case 610:
			strRemark="User "+part1+" properties are modified by User "+part2+" - request accepted";
			break;
		case 611:
			strRemark="User "+part1+" properties are modified by User "+part2+" - request rejected";
			break;
		case 612:
			strRemark="User "+part1+" properties are modified by User "+part2+" - request failed";
			break;
		case 613:
			strRemark="Group "+comment+" added - request submitted";
			break;
		case 614:
			strRemark="Group "+comment+" added - request accepted";
			break;
		case 615:
			strRemark="Group "+comment+" added - request rejected";
			break;
		case 616:
			strRemark="Group "+comment+" added - request failed";
			break;
		case 617:
			strRemark="Group "+comment+" deleted - request submitted";
			break;
		case 618:
			strRemark="Group "+comment+" deleted - request accepted";
			break;
		case 619:
			strRemark="Group "+comment+" deleted - request rejected";
			break;
		case 620:
			strRemark="Group "+comment+" deleted - request failed";
			break;
		case 621:
			strRemark="Group "+part1+" properties are modified by User "+part2+" - request submitted";
			break;
		case 622:
			strRemark="Group "+part1+" properties are modified by User "+part2+" - request accepted";
			break;
		case 623:
			strRemark="Group "+part1+" properties are modified by User "+part2+" - request rejected";
			break;
		case 624:
			strRemark="Group "+part1+" properties are modified by User "+part2+" - request failed";
			break;
		case 625:
			strRemark="User "+part1+" remove from Group "+part2+" - request submitted";
			break;
		case 626:
			strRemark="User "+part1+" remove from Group "+part2+" - request accepted";
			break;									
		case 627:
			strRemark="User "+part1+" remove from Group "+part2+" - request rejected";
			break;
		case 628:
			strRemark="User "+part1+" remove from Group "+part2+" - request failed";
			break;
		case 629:
			strRemark="User "+part1+" added to Group "+part2+" - request submitted";
			break;
		case 630:
			strRemark="User "+part1+" added to Group "+part2+" - request accepted";
			break;
		case 631:
			strRemark="User "+part1+" added to Group "+part2+" - request rejected";
			break;
		case 632:
			strRemark="User "+part1+" added to Group "+part2+" - request failed";
			break;
			
		case 671:
			// Ids 671-691 show the CABINET prefix before the stored comment.
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 672:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 673:			
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 674:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 675:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 676:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 677:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 678:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 679:			
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 680:			
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 681:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 682:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 683:			
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 684:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 685:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 686:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 687:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 688:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 689:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 690:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;
		case 691:
			strRemark = genRSB.getString("CABINET") + " " +comment;
			
			break;		
			case 692:
				// Ids 692-703 show the stored comment unchanged.
				strRemark=comment;
				break;
			case 693:
				strRemark=comment;
				break;
			case 694:
				strRemark=comment;
				break;
			case 695:
				strRemark=comment;
				break;
			case 696:
				strRemark=comment;
				break;
			case 697:
				strRemark=comment;
				break;
			case 698:
				strRemark=comment;
				break;
			case 699:
				strRemark=comment;
				break;
			case 700:
				strRemark=comment;
				break;
			case 701:
				strRemark=comment;
				break;
			case 702:
				strRemark=comment;
				break;
			case 703:
				strRemark=comment;
				break;
		}
		
		return(strRemark);
	}
	
	
	/**
	 * Splits a "|"-separated comment into cnt parts and builds the remark for the action.
	 * @param comment
	 * @param id
	 * @param cnt
	 * @param genRSB
	 * @return the remark text, "none" if the comment has too few parts
	 */
	String generateRemarksForSave(String comment,int id,int cnt,ResourceBundle genRSB){
		String part1= "";
		String part2= "";
		String part3= "";
		String part4= "";
		String part5= "";
		String part6= "";
		// Stays "none" when the comment has fewer fields than cnt, or when id has no case for the
		// level cnt selects.
		String strRemark= "none";		
		
		int pos = 0;
		// Peels one field per level: each level cuts at the next "|", keeps the prefix as the next
		// part and carries on with the rest. At level cnt the whole remainder, including any
		// further "|", becomes the last part, so cnt 4 with "a|b|c|d|e" gives part4 "d|e".
		pos = comment.indexOf("|",0);
		if(pos!=-1)
		{
			part1 = comment.substring(0,pos);
			comment = comment.substring((pos+1),comment.length());
			// With two fields the method returns here whatever the id; ids without a case give
			// "none".
			if(cnt==2){
				part2=comment;
				switch(id)
				{
				case 119:
					strRemark=genRSB.getString("USER") + " " +part1+" "+genRSB.getString("PROPERTIES_ARE_MODIFIED_BY_USER")+" "+part2+"";
								
					break;
				case 120:
					strRemark=genRSB.getString("GROUP") + " " +part1+" "+genRSB.getString("PROPERTIES_ARE_MODIFIED_BY_USER")+" "+part2+"";
									
					break;
				case 216:
					strRemark=genRSB.getString("REFERENCE_OF_FOLDER")+" "+rectifyFolderNameforSave(part1)+" "+genRSB.getString("CREATED_IN_FOLDER")+" "+rectifyFolderNameforSave(part2);
					break;
				case 217:
					strRemark=genRSB.getString("REFERENCE_OF_FOLDER")+" "+rectifyFolderNameforSave(part1)+" "+genRSB.getString("CREATED_IN_FOLDER")+" "+rectifyFolderNameforSave(part2);
					break;
				case 218:
					strRemark=genRSB.getString("REFERENCE_OF_FOLDER")+" "+rectifyFolderNameforSave(part1)+" "+genRSB.getString("DELETED_FROM_FOLDER")+" "+rectifyFolderNameforSave(part2)+"";
					break;
				case 219:
					strRemark=genRSB.getString("DOCUMENT")+" "+part1+" "+genRSB.getString("DELETED_FROM_FOLDER")+" "+rectifyFolderNameforSave(part2)+"";
					break;
				case 222:
					strRemark=genRSB.getString("REFERENCE_OF_DOCUMENT")+" "+part1+" "+genRSB.getString("CREATED_IN_FOLDER")+" "+rectifyFolderNameforSave(part2)+"";
					break;
				case 223:
					// Duplication shows only the second field as the document name.
					strRemark=genRSB.getString("DOCUMENT") + " " +part2+" "+genRSB.getString("DUPLICATED");
					break;
				case 307:
					strRemark=genRSB.getString("VERSION")+" "+part1+" "+genRSB.getString("CREATED_FOR_DOCUMENT")+" "+part2+"";
					break;
				case 308:
					strRemark=genRSB.getString("VERSION")+" "+part1+" "+genRSB.getString("DELETED_FOR_DOCUMENT")+" "+part2+"";
					break;
				case 309:
					strRemark=genRSB.getString("VERSION")+" "+part1+" "+genRSB.getString("SET_AS_THE_LATEST_VERSION")+" "+part2+"";
					break;
				case 310:
					strRemark=genRSB.getString("DOCUMENT")+"  "+part1+" "+genRSB.getString("LINKED_WITH_DOCUMENT")+" "+part2+"";
					break;
				case 311:
					strRemark=genRSB.getString("DOCUMENT")+"  "+part1+" "+genRSB.getString("DELINKED_FROM_DOCUMENT")+" "+part2+"";
					break;
				case 312:
					strRemark=genRSB.getString("DOCUMENT")+"  "+part1+" "+genRSB.getString("POSTED_TO_USER")+" "+part2+"";
					break;
				case 316:
					strRemark=genRSB.getString("REFERENCE_OF_DOCUMENT")+"  "+part1+" "+genRSB.getString("CREATED_IN_FOLDER")+" "+rectifyFolderNameforSave(part2)+"";
					break;	
				case 503:
					strRemark=genRSB.getString("FOLDER")+"  "+rectifyFolderNameforSave(part1)+" "+genRSB.getString("MERGED_WITH_FOLDER")+" "+rectifyFolderNameforSave(part2)+"";
					break;
				}
				return(strRemark);
			}
			pos = comment.indexOf("|",0);
			if(pos!=-1)
			{
				part2 = comment.substring(0,pos);
				comment = comment.substring((pos+1),comment.length());
				// Three fields are used only by 116; the bundle texts MANAGED_TO_CABINET and
				// IN_FOLDER are joined without spaces, so any spacing must come from the bundle
				// values.
				if(cnt==3){
					part3=comment;
					switch(id)
					{
					case 116:
						strRemark=genRSB.getString("FOLDER") + " " +rectifyFolderNameforSave(part1)+genRSB.getString("MANAGED_TO_CABINET")+part2+genRSB.getString("IN_FOLDER")+rectifyFolderNameforSave(part3);
									
						break;					
					}
					return(strRemark);
				}
				pos = comment.indexOf("|",0);
				if(pos!=-1)
				{
					part3 = comment.substring(0,pos);
					comment = comment.substring((pos+1),comment.length());
					// Four fields: for "a|b|c|d", 208-210 print folder "b" moved from "c" to "d",
					// and the first field is not shown.
					if(cnt==4){
						part4=comment;
						switch(id)
						{					
						case 208:
						case 209:
						case 210:
							strRemark=genRSB.getString("FOLDER") + " " +rectifyFolderNameforSave(part2)+" "+genRSB.getString("MOVED_FROM")+" "+rectifyFolderNameforSave(part3)+" "+genRSB.getString("TO")+" "+rectifyFolderNameforSave(part4)+"";
							break;
						case 211:
						case 212:
							strRemark=genRSB.getString("DOCUMENT") + " " +part2+" "+genRSB.getString("MOVED_FROM_FOLDER")+" "+rectifyFolderNameforSave(part3)+" "+genRSB.getString("TO")+" "+rectifyFolderNameforSave(part4)+"";
							break;						
						case 213:
						case 214:
							strRemark=genRSB.getString("FOLDER")+" "+rectifyFolderNameforSave(part3)+" "+genRSB.getString("COPIED_TO_FOLDER") +" " +rectifyFolderNameforSave(part4)+"";
							break;	
						// Document copy shows the third field as the document and the fourth as
						// the target folder.
						case 215:
							strRemark=genRSB.getString("DOCUMENT")+" "+part3+" "+genRSB.getString("COPIED_TO") +" " +rectifyFolderNameforSave(part4)+"";
							break;	
						case 317:
							strRemark=genRSB.getString("DOCUMENT")+" "+part2+" "+genRSB.getString("MOVED_FROM_FOLDER") +" "+rectifyFolderNameforSave(part3)+ " "+genRSB.getString("TO_FOLDER")+" " +rectifyFolderNameforSave(part4)+"";
							
							break;						
						}
						return(strRemark);
					}
					pos = comment.indexOf("|",0);
					if(pos!=-1)
					{
						part4 = comment.substring(0,pos);
						comment = comment.substring((pos+1),comment.length());
						// Five fields are used only by 214: "a|b|c|d|e" gives "<FOLDER> c
						// <COPIED_TO> d".
						if(cnt==5){
							part5=comment;
							switch(id)
							{					
							
							case 214:
								strRemark=genRSB.getString("FOLDER")+" "+rectifyFolderNameforSave(part3)+" "+genRSB.getString("COPIED_TO")+" "+rectifyFolderNameforSave(part4)+"";
								break;
								
							}
							return(strRemark);
						}
						pos = comment.indexOf("|",0);
						if(pos!=-1)
						{
							part5 = comment.substring(0,pos);
							comment = comment.substring((pos+1),comment.length());
							// Six fields are used only by 318: "a|b|c|d|e|f" gives "<DOCUMENT> d
							// <COPIED_FROM_FOLDER> e <TO_FOLDER> f".
							if(cnt==6){
								part6=comment;
								switch(id)
								{					
								
								case 318:
									strRemark=genRSB.getString("DOCUMENT")+" "+part4+" "+genRSB.getString("COPIED_FROM_FOLDER")+ " "+rectifyFolderNameforSave(part5)+" "+ genRSB.getString("TO_FOLDER")+" "+rectifyFolderNameforSave(part6)+"";
									break;
									
								}
								return(strRemark);
							}
						}
					}
				}
			}
		}
		// Reached when the separators run out before level cnt, for example cnt 4 with "a|b", or
		// when cnt is above 6; the result is then "none".
		return(strRemark);
				
		
	}
	/**
	 * Maps trash and inbox folder names to their display names.
	 * @param foldername
	 */
	String rectifyFolderNameforSave(String foldername){
		// The check is case-insensitive through toUpperCase and matches anywhere in the name, so
		// "box1_trash" becomes "TRASH". The trash test comes first, so a name containing both
		// markers becomes "TRASH". A null name throws NullPointerException.
		if(foldername.toUpperCase().indexOf("_TRASH")!=-1)
			foldername="TRASH";
		else
			if(foldername.toUpperCase().indexOf("_INBOX")!=-1)
				foldername="INBOX";
		// Names without either marker are returned unchanged.
		return foldername;
	}

}
