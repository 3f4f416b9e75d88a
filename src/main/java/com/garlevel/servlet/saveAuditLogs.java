/*
 * Builds a spreadsheet of audit-trail entries and streams it to the client as a downloadable .xls
 * attachment. service handles every request: it reads the session bean and the "odadmingen"
 * resource bundle, then asks the server for entries in batches of 50 through sessionBean.execute,
 * carrying the last AuditLogId forward, until the reported fetched count reaches the reported
 * total. For each entry, GetActionForId gives the bundle key for the action label, and
 * GetRemarksForSave builds the remark text. GetRemarksForSave passes '|'-separated comments to
 * generateRemarksForSave and folder names to rectifyFolderNameforSave. A per-session temporary
 * directory and file are created under a configured path and removed in a finally block.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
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

public class saveAuditLogs extends HttpServlet implements Serializable {
	
  private static final long serialVersionUID = 1L;

  /**
   * Because service is overridden below and does not call super.service, the container's dispatch
   * never reaches this method, so GET requests are handled by service as well.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  
  }

  /**
   * Handles every HTTP method. The outer try catches any Exception, prints it, and sends a 500
   * status only while the response is still uncommitted. Once the workbook has been written and
   * flushed, the status can no longer change, and a later failure is only printed.
   */
  protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try{
    HttpSession session = request.getSession();
    EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
    // A missing sessionBean throws NullPointerException here, and the outer catch reports it.
    sessionBean.setJSESSIONID(session.getId());
    
    // Read again at the end of the method to log how many milliseconds the whole export took.
    long startTime = System.currentTimeMillis();
    String prot = request.getRequestURL().toString();
    prot = prot.substring(0, prot.indexOf(':'));
    
    
     HashMap<String, String> hash_map = new HashMap<String,String> ();
     // The map returned by setLocaleToSession replaces the empty one created on the line above.
     hash_map=EWUtility.setLocaleToSession(request,session);
     Locale locale = new Locale(hash_map.get("userLocale"));
    
     ResourceBundle genRSB = null; 
      // Every label in the export comes from this bundle, and ResourceBundle.getString throws
      // MissingResourceException for an absent key, which the outer catch turns into a 500
      // response.
      genRSB = EWUtility.getResourceBundle(session, "odadmingen");
      String saveAuditLog = "SaveAuditLogs";
      // The localized value of the SaveAuditLogs key becomes the download name. For example, a
      // value of AuditLogs yields the header "attachment; filename=AuditLogs.xls".
      saveAuditLog = genRSB.getString(saveAuditLog);
        
      request.setCharacterEncoding("UTF-8");
      // Headers must be set before any body bytes are written, which is why this comes well before
      // the workbook is streamed.
      response.addHeader("Content-Disposition", "attachment; filename="+saveAuditLog+".xls");
      response.setContentType("application/vnd.ms-excel");
        
      String omnidocsUID = sessionBean.getomnidocsUID();
        
      // A UID that is null, empty, or the literal text "null" in any case is replaced with a
      // freshly generated one, which is stored back on the bean so later requests in the session
      // reuse it.
      if (omnidocsUID == null || omnidocsUID.equals("") || (omnidocsUID!=null && omnidocsUID.equalsIgnoreCase("null"))) {
		omnidocsUID = sessionBean.MakeUniqueNumber();
		sessionBean.setomnidocsUID(omnidocsUID);
      }

      String Encoding = genRSB.getString("Encoding");
            
      // This later call replaces the UTF-8 setting above, so the Option and ObjectId parameters
      // read further down are decoded as ISO-8859-1, provided the request parameters have not
      // already been parsed.
      request.setCharacterEncoding("iso-8859-1");
      response.setContentType("application/vnd.ms-excel");

      String path = "";                           

      // The session creation time in milliseconds names the per-session work directory, so
      // different sessions get different directories.
      String strSessionId = String.valueOf(session.getCreationTime());
            
      //This tab character used to separate each column in report in notepad file
      String separator = "\t";
      // The ThumbnailPath value for the cabinet (default "temp/") is joined directly to the
      // session id with no separator added. For example, "temp/" plus "123456" gives
      // "temp/123456", so a configured value needs its own trailing slash.
      path = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");

      System.out.println("Auditlog ReportPath -> " + path);
      // getCanonicalPath resolves a relative setting against the process working directory and
      // normalizes it before the directory is checked or created.
      File reportDir = new File(new File(path+strSessionId).getCanonicalPath());
      if (!reportDir.isDirectory()) {
          reportDir.mkdirs();
      }
      // createTempFile gives each request a unique name of the form SaveReport...xls inside the
      // session directory, so two exports in the same session do not share a file.
      File reportFile = File.createTempFile("SaveReport",".xls",reportDir);//report file creation temporarily

      StringBuilder sb1 = null;
      StringBuilder sb2 = null;
      // Opened before the inner try so the finally block can always close it, whichever path the
      // export takes.
      FileOutputStream reportOut = new FileOutputStream(reportFile);
      BufferedReader br = null;
      // The finally block attached to this try closes the streams and deletes the temporary file
      // and directory whether the export succeeds or throws.
      try {
      sb1 =new StringBuilder(genRSB.getString("Action")+separator+genRSB.getString("Action_Done_By")+separator+genRSB.getString("Date_Time")+separator+genRSB.getString("Remarks") +"\r\n\r\n");
      
      // The spreadsheet is built in memory with Apache POI's HSSF classes, which produce the
      // binary .xls format that matches the declared content type.
      HSSFWorkbook workbook1 = new HSSFWorkbook();
      HSSFSheet sheet1 = workbook1.createSheet();
      
      int rowid = 0;
      int colid = 0;
      // Row 0 holds the four localized column titles. rowid is left at 1, so data rows start
      // directly under the header.
      HSSFRow row1 = sheet1.createRow(rowid++);
      HSSFCell cell1 = row1.createCell(colid++);
      cell1.setCellValue(genRSB.getString("Action"));

      cell1 = row1.createCell(colid++);
      cell1.setCellValue(genRSB.getString("Action_Done_By"));

      cell1 = row1.createCell(colid++);
      cell1.setCellValue(genRSB.getString("Date_Time"));


      cell1 = row1.createCell(colid++);
      cell1.setCellValue(genRSB.getString("Remarks"));

      // Reset so that each data row starts again in the first column.
      colid = 0;

      String finalData = "";

      String Action = "";
      String ActionDoneBy = "";
      String ActionDate = "";
      String Comments = "";

      sb1 = new StringBuilder(2024);
                
      int j = 50;

      // Produces the request XML for each batch. It is reused on every pass of the loop with
      // different starting ids.
      DMSInputXml inputXml = new DMSInputXml();
           
      String category = request.getParameter("Option");
      String cabinetName = sessionBean.getCabinetName();
      String userDbId = sessionBean.getUserDbId();
      // "0" starts the first request from the beginning. Each batch then moves this to the last
      // AuditLogId it read, so the next request continues after it. "D" is passed as the sort
      // order.
      String strLastAuditLogId = "0";
      String strSortOrder = "D";
      String objectId = request.getParameter("ObjectId");
      String inXml;

      // Both counts start at 10, so if a response supplies neither value, the loop condition 10 <
      // 10 is false and only one request is made.
      int nNoOfRecordsFetched=10;
      int nTotalNoOfRecords=10;
      // Passed unchanged to every list traversal call (reInitialize, hasMoreElements, skip).
      boolean bFold = true;      
      String actionDoneBy="";
      String UserPersonalName="";
      String userFamilyName="";
      String UserCombinedName="";
      String actionDate="";
      String retXml1 = "";
      DMSXmlResponse xmlResponse1 = null;
      DMSXmlList xmlList = null;
	
      // The cabinet's DateFormat setting, default "DD/MM/YYYY", is handed to the display-date
      // helper. Only the exact format "MM-DDD-YYYY", compared case-insensitively, switches the
      // separator to "-"; every other format uses "/".
      String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
      String dateSeparator ="/";
      if("MM-DDD-YYYY".equalsIgnoreCase(dateFormat))
      {
    	  	dateSeparator="-";
      }
     // A missing or empty Option parameter defaults to category "F". The final category value is
     // also sent as the object type.
     if(category==null || category.equalsIgnoreCase(""))
      {
    	 category = "F";
      }
     String objectType = category;
      // Each pass sends one request for up to 50 entries. Category "c" in either case omits
      // objectId and objectType; every other category sends both.
      do{
    	  if(category.equalsIgnoreCase("c")){
    		  inXml = inputXml.getFetchAuditTrailXml(cabinetName, userDbId, category, null, null, null, null, null,strLastAuditLogId, "50", strSortOrder);
    	  }
    	  else
    		  inXml = inputXml.getFetchAuditTrailXml(cabinetName, userDbId, category, objectId, objectType, null, null, null,strLastAuditLogId, "50", strSortOrder);
    	  // Sends the request XML through the session bean and gets the response XML back as a
    	  // string. The response is then wrapped so its counts and its AuditLogs/AuditLog list can
    	  // be read.
    	  retXml1 = sessionBean.execute(inXml);
    	  xmlResponse1 = new DMSXmlResponse(retXml1);
    	  xmlList = xmlResponse1.createList("AuditLogs", "AuditLog");
          // The fetched and total counts from each response drive the do-while condition. For
          // example, a response with 50 fetched and a total of 120 requests again, while 120
          // fetched of 120 stops. A non-numeric value makes parseInt throw, which reaches the
          // outer catch.
          if (xmlResponse1.getVal("NoOfRecordsFetched")!="")
          {
          	nNoOfRecordsFetched =Integer.parseInt(xmlResponse1.getVal("NoOfRecordsFetched")) ;
          }
          if (xmlResponse1.getVal("TotalNoOfRecords")!="")
          {
            nTotalNoOfRecords =Integer.parseInt(xmlResponse1.getVal("TotalNoOfRecords")) ;
          }
  		// A total of zero skips row building entirely. With zero fetched as well, the loop
  		// condition 0 < 0 ends the loop.
  		if(nTotalNoOfRecords != 0)
          {
            // Moves the list cursor back to its first AuditLog element before the rows are walked.
            xmlList.reInitialize(bFold);   

            while (xmlList.hasMoreElements(bFold))
            {  
              // Overwritten for every entry, so after the batch it holds the last entry's id,
              // which the next request uses as its starting point.
              strLastAuditLogId=xmlList.getVal("AuditLogId");
              actionDoneBy = xmlList.getVal("UserName");
              UserPersonalName = xmlList.getVal("PersonalName");
              userFamilyName = xmlList.getVal("FamilyName");
              //Is User Deleted
              if(actionDoneBy==null || actionDoneBy.equalsIgnoreCase("null") || actionDoneBy.equalsIgnoreCase(""))
        	  		actionDoneBy=genRSB.getString("User_Deleted");
        
              // If either the personal or the family name has a value, both are appended in
              // parentheses. For example, user "u1" with the names "Ann" and "Lee" becomes "u1(Ann
              // Lee)".
              if((UserPersonalName!=null && !UserPersonalName.equalsIgnoreCase("null") && !UserPersonalName.equalsIgnoreCase(""))
            		  || (userFamilyName!=null && !userFamilyName.equalsIgnoreCase("null") && !userFamilyName.equalsIgnoreCase("")))
              {
            	  	UserCombinedName = UserPersonalName+" "+userFamilyName;
            	  	actionDoneBy = actionDoneBy + "(" + UserCombinedName + ")";	
              }
              
             // The first ten characters of ActionDateTime go through sessionBean.dateFormat, and
             // characters 10 to 15 are appended unchanged, so the value must be at least 16
             // characters long or substring throws StringIndexOutOfBoundsException.
             actionDate = sessionBean.dateFormat(xmlList.getVal("ActionDateTime").substring(0,10)) + xmlList.getVal("ActionDateTime").substring(10,16);
             String sRDT = actionDate;
             // The formatted text is split at its first two hyphens. For example, "DD-MM-YYYY
             // hh:mm" gives sDate "DD", sMonth "MM", and a remainder of "YYYY hh:mm". The
             // formatted date therefore needs at least two hyphens.
             String sDate = sRDT.substring(0, sRDT.indexOf("-"));
             sRDT = sRDT.substring(sRDT.indexOf("-")+1);
             String sMonth = sRDT.substring(0, sRDT.indexOf("-"));
             sRDT = sRDT.substring(sRDT.indexOf("-")+1);

             
             
             // Reassembles the three pieces into the display date using the separator and format
             // chosen above.
             String sDisplayDate = EWUtility.standardizeDateForAuditLogs (sDate,sMonth,sRDT,dateSeparator, dateFormat);
              
              
              String comment = xmlList.getVal("Comment");
              String ActionId = xmlList.getVal("ActionId");
              //Moving user to group
              if(ActionId.equalsIgnoreCase("108") || ActionId.equalsIgnoreCase("109"))
            	  	comment = GetRemarksForSave(comment+"#"+xmlList.getVal("ActiveObjectName"),ActionId,genRSB);
              else
            	  if(ActionId.equalsIgnoreCase("635"))
              {
            	  // Keeps the text after the first '=' of NewValue. For example, "name=Invoices"
            	  // gives "Invoices". With no '=', indexOf returns -1, the start index becomes 0,
            	  // and the whole value is kept.
            	  String dataClassName = xmlList.getVal("NewValue");
            	  dataClassName = dataClassName.substring(dataClassName.indexOf("=")+1, dataClassName.length());
            	  comment = GetRemarksForSave(dataClassName, ActionId, genRSB);
              }
              else if(ActionId.equalsIgnoreCase("637") || ActionId.equalsIgnoreCase("645"))
            	  comment = GetRemarksForSave("Old Value : " + xmlList.getVal("OldValue") + " New Value : " + xmlList.getVal("NewValue"), ActionId, genRSB);
              else if(ActionId.equalsIgnoreCase("636")){
            	  comment = GetRemarksForSave(xmlList.getVal("OldValue"), ActionId, genRSB);
              }else
            	  comment = GetRemarksForSave(comment, ActionId, genRSB);
              
              // GetActionForId returns a bundle key, not display text, so each id that can appear
              // needs a matching odadmingen entry. Otherwise getString throws and the export fails
              // through the outer catch.
              Action = genRSB.getString(GetActionForId(ActionId));
            sb1.append(Action + separator + actionDoneBy + separator + sDisplayDate	+ separator + comment + "\r\n");
            
            // Each entry adds one row with the same column order as the header row. colid is reset
            // afterwards so the next row starts in the first column.
            row1 = sheet1.createRow(rowid++);
			cell1 = row1.createCell(colid++);
			cell1.setCellValue(Action);

			cell1 = row1.createCell(colid++);
			cell1.setCellValue(actionDoneBy);

			cell1 = row1.createCell(colid++);
			cell1.setCellValue(sDisplayDate);

			cell1 = row1.createCell(colid++);
			cell1.setCellValue(comment);

			colid = 0;

            // Moves the list to its next AuditLog element before hasMoreElements is checked again.
            xmlList.skip(bFold);
            }
          }
          // Waits half a second between batch requests. An interrupt only ends the wait early, and
          // the loop carries on.
          try{Thread.sleep(500);}catch(InterruptedException e){ }
          }while(nNoOfRecordsFetched<nTotalNoOfRecords);
      	inXml  = null;
      	retXml1 = null;
      	xmlResponse1  = null;
      	xmlList = null;
      	// The report stream is closed here on the normal path and again in the finally block
      	// below, which also covers failures.
      	reportOut.close();

      
        // Any failure while writing the response is logged and rethrown, so the outer catch
        // handles it.
        try{
      
      String strEncoding = genRSB.getString("Report-Encoding");
      br = new BufferedReader(new FileReader(reportFile));
      ServletOutputStream out1 = null;

      // Writing the workbook to the servlet output stream sends the .xls bytes as the response
      // body, and the flush commits the response to the client.
      out1 = response.getOutputStream();
		workbook1.write(out1);
		out1.flush();

		try {
			File tempExcelFile = new File(reportFile.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		br.close();
		
      }
      catch (Exception ex)
      {
          EWNGLogger.debug("", ex, "");
           // Rethrown as EWException and caught by the enclosing handler, which prints the
           // stack trace and reports an error status when the response is not yet committed.
           throw (new EWException(ex.getMessage()));
      }
      } finally {
      	// Cleanup runs on both success and failure. File.delete removes a directory only when it
      	// is empty, so the session directory remains if another file is still inside it.
      	reportOut.close();
      	if (br != null)
      		br.close();
      	reportFile.delete();
      	reportDir.delete();
      }
      // Logs the servlet path with the elapsed time measured from startTime.
      EWNGLogger.debug("Generation of "+ request.getServletPath() +" took " + (System.currentTimeMillis() - startTime) + " ms","");
      
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	if (!response.isCommitted())
        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

    }
  
  /**
   * Maps a numeric action id to the bundle key of its label. A null id leaves id at 0, and a
   * non-numeric id makes parseInt throw NumberFormatException. Keys are used verbatim, including
   * the digit zero in FOLDER_DELETED_FROM_THIS_F0LDER and the mixed case of keys such as
   * Folder_Shared, so any change must match the bundle. Some ids share a key: 220 and 501, 222 and
   * 316, and 223 and 313.
   */
  public String GetActionForId(String actionId)
  {
    String strAction = "";
    int id = 0;
    if (actionId!=null && actionId!="")
    {
      id = Integer.parseInt(actionId);
    }

    switch (id)
    {
    case 101:
      strAction = "LOG_IN";
      break;
    case 102:
      strAction = "LOG_OUT";
      break;
    case 103:
      strAction = "ATTEMPT_OF_CHANGING_PASSWORD";
      break;
    case 104:
      strAction = "USER_CREATED";
      break;
    case 105:
      strAction = "USER_DELETED";
      break;
    case 106:
      strAction = "GROUP_CREATED";
      break;
    case 107:
      strAction = "GROUP_DELETED";
      break;
    case 108:
      strAction = "USER_ADDED_TO_GROUP";
      break;
    case 109:
      strAction = "USER_DELETED_FROM_GROUP";
      break;
    case 110:
      strAction = "DATACLASS_CREATED";
      break;
    case 111:
      strAction = "DATACLASS_DELETED";
      break;
    case 112:
      strAction = "DATACLASS_MODIFIED";
      break;
    case 113:
      strAction = "GLOBAL_INDEX_CREATED";
      break;
    case 114:
      strAction = "GLOBAL_INDEX_DELETED";
      break;
    case 115:
      strAction = "GLOBAL_INDEX_MODIFIED";
      break;
    case 116:
      strAction = "CABINET_MANAGED";
      break;
    case 117:
      strAction = "PRIVILEGE_CHANGED";
      break;
    case 118:
      strAction = "CABINET_PROPERTIES_MODIFIED";
      break;
    case 119:
      strAction = "USER_PROPERTIES_MODIFIED";
      break;
    case 120:
      strAction = "GROUP_PROPERTIES_MODIFIED";
      break;
    case 201:
      strAction = "FOLDER_ADDED_IN_THIS_FOLDER";
      break;
    case 202:
      strAction = "FOLDER_DELETED_FROM_THIS_F0LDER";
      break;
    case 203:
      strAction = "DOCUMENT_ADDED";
      break;
    case 204:
      strAction = "FOLDER_PROPERTIES_CHANGED";
      break;
    case 205:
      strAction = "FOLDER_EXPORTED";
      break;
    case 206:
      strAction = "FOLDER_CONTENTS_PRINTED";
      break;
    case 207:
      strAction = "SEARCH_PERFORMED_ON_FOLDER";
      break;
    case 208:
      strAction = "FOLDER_MOVED_OUT_OF_THIS_FOLDER";
      break;
    case 209:
      strAction = "FOLDER_MOVED_IN_THIS_FOLDER";
      break;
    case 210:
      strAction = "FOLDER_MOVED";
      break;
    case 211:
      strAction = "DOCUMENT_MOVED_OUT_OF_THIS_FOLDER";
      break;
    case 212:
      strAction = "DOCUMENT_MOVED_IN_THIS_FOLDER";
      break;
    case 213:
      strAction = "FOLDER_COPIED_TO_THIS_FOLDER";
      break;
    case 214:
      strAction = "FOLDER_COPIED";
      break;
    case 215:
      strAction = "DOCUMENT_COPIED_IN_THIS_FOLDER";
      break;
    case 216:
      strAction = "FOLDER_REFERENCES_CREATED_INSIDE_THIS_FOLDER";
      break;
    case 217:
      strAction = "REFERENCE_CREATED_OF_THIS_FOLDER";
      break;
    case 218:
      strAction = "FOLDER_REFERENCE_DELETED_INSIDE_THIS_FOLDER";
      break;
    case 219:
      strAction = "DOCUMENTS_DELETED_FROM_THIS_FOLDER";
      break;
    case 220:
      strAction = "NOTE_ADDED_ON_FOLDER";
      break;
    case 221:
      strAction = "DOCUMENT_SEARCHED";
      break;
    case 222:
      strAction = "DOCUMENT_REFERENCE_CREATED";
      break;
    case 223:
      strAction = "DOCUMENT_DUPLICATED";
      break;
    case 224:
      strAction = "FOLDER_CREATED";
      break;
    case 301:
      strAction = "DOCUMENT_OPENED";
      break;
    case 302:
      strAction = "DOCUMENT_PRINTED";
      break;
    case 303:
      strAction = "DOCUMENT_ANNOTATED";
      break;
    case 304:
      strAction = "DOCUMENT_PROPERTIES_MODIFIED";
      break;
    case 305:
      strAction = "NOTES_ADDED_ON_DOCUMENT";
      break;
    case 306:
      strAction = "DOCUMENT_EXPORTED";
      break;
    case 307:
      strAction = "DOCUMENT_VERSION_CREATED";
      break;
    case 308:
      strAction = "DOCUMENT_VERSION_DELETED";
      break;
    case 309:
      strAction = "DOCUMENT_VERSION_SET_AS_LATEST";
      break;
    case 310:
      strAction = "DOCUMENT_LINKED";
      break;
    case 311:
      strAction = "DOCUMENT_DELINKED";
      break;
    case 312:
      strAction = "DOCUMENT_POSTED";
      break;
    case 313:
      strAction = "DOCUMENT_DUPLICATED";
      break;
    case 314:
      strAction = "DOCUMENT_CHECKED_OUT";
      break;
    case 315:
      strAction = "DOCUMENT_CHECKED_IN";
      break;
    case 316:
      strAction = "DOCUMENT_REFERENCE_CREATED";
      break;
    case 317:
      strAction = "DOCUMENT_MOVED";
      break;
    case 318:
      strAction = "DOCUMENT_COPIED";
      break;
    case 319:
      strAction = "UNDO_CHECKOUT_DOCUMENT";
      break;
    case 320:
      strAction = "DOCUMENT_IMAGE_CHANGED";
      break;
    case 321:
      strAction = "DOCUMENT_CREATED";
      break;
    case 322:
      strAction = "DOCUMENT_FORWARDED";
      break;

    case 501:
      strAction = "NOTE_ADDED_ON_FOLDER";
      break;
    case 502:
      strAction = "NOTE_DELETED_FROM_FOLDER";
      break;
    case 503:
      strAction = "MERGE_FOLDER";
      break;
    case 504:
      strAction = "PRINT_NOTES";
      break;
    case 638:
      strAction ="Folder_Shared";
      break;
    case 646:
      strAction ="Document_Shared";
      break;
      case 635:
          strAction ="Associate_DataDef_Folder";
          break;
      case 636:
          strAction ="Dissociate_DataDef";
          break;
      case 637:
          strAction ="Set_Data_Def_Folder";
          break;
      case 641:
          strAction ="Document_Locked";
          break;
      case 642:
          strAction ="Document_UnLocked";
          break;
      case 643:
          strAction ="DOCUMENT_DATACLASS_ADDED";
          break;
      case 644:
          strAction ="DOCUMENT_DATACLASS_REMOVED";
          break;
      case 645:
          strAction ="DOCUMENT_DATACLASS_MODIFIED";
          break;
      case 649:
          strAction ="VERSION_COMMENT_MODIFIED";
          break;
      case 650:
          strAction ="DOCUMENT_GLOBALINDEX_ADDED";
          break;
      case 651:
          strAction ="DOCUMENT_GLOBALINDEX_MODIFIED";
          break;
      case 652:
          strAction ="DOCUMENT_GLOBALINDEX_REMOVED";
          break;
      case 653:
          strAction ="DOCUMENT_KEYWORD_MODIFIED";
          break;
	 case 655:
	     strAction ="DOCUMENT_RESHUFFLED";
	     break;		
    // Any id without a case, for example 121 or 639, returns the initial empty string.
    default:
    }

    return strAction;
  }
  
  /**
   * Builds the localized remark for one entry from its comment text and action id. An id without a
   * case here, such as 102, 118, 641 or 655, keeps the default "none". Most cases wrap the comment
   * between two bundle labels. The cases with structured comments hand off to
   * generateRemarksForSave, whose last argument selects how many '|'-separated pieces to expect.
   */
  public String GetRemarksForSave(String comment,String actionId,ResourceBundle genRSB){
	    String strRemark= "none";                                                      
	    int id = 0;
	    int pos = 0;
	    String username = "";
	    String groupname = "";
	    if (actionId!=null && actionId!="")
	    {
	        id = Integer.parseInt(actionId);
	    }

	    if(comment=="")
	       return strRemark;
	        
	    switch (id)
	    {
	        // For login and privilege changes, the comment text is used as the remark with no
	        // added labels.
	        case 101:
	        case 117:
	        	strRemark = comment;
	        	break;
	          
	        case 103:
	            strRemark = genRSB.getString("PASSWORD_CHANGED_FOR_USER") + " " + comment + "";
	            break;

	        case 104:
	        	strRemark = genRSB.getString("USER") +" "+comment+" "+genRSB.getString("CREATED");
	            break;

	        case 105:
	        	strRemark = genRSB.getString("USER") +" "+comment+" "+genRSB.getString("DELETED");
	            break;

	        case 106:
	        	strRemark = genRSB.getString("GROUP") +" "+comment+" "+genRSB.getString("CREATED");
	            break;

	        case 107:
	        	strRemark = genRSB.getString("GROUP") +" "+comment+" "+genRSB.getString("DELETED");
	            break;

	        // The text is split at its first '#'. For example, "Sales#u1" gives the group "Sales"
	        // and the user "u1", producing "USER u1 ADDED_TO_GROUP Sales" with localized labels.
	        // Without a '#', the remark stays "none".
	        case 108:
	            pos = comment.indexOf("#");
	            if (pos != -1)
	            {
	            	username = comment.substring(pos + 1, comment.length());
	                groupname = comment.substring(0, pos);
	                strRemark = genRSB.getString("USER") +" " + username + " " +genRSB.getString("ADDED_TO_GROUP")+" " + groupname + "";
	            }
	            break;

	        case 109:
	            pos = comment.indexOf("#");
	            if (pos != -1)
	            {
	            	username = comment.substring(pos + 1, comment.length());
	                groupname = comment.substring(0, pos);
	                strRemark = genRSB.getString("USER") + " " + username + " " +genRSB.getString("REMOVED_FROM_GROUP")+" " + groupname;
	            }
	        	break;

	        case 110:
	            strRemark = genRSB.getString("DATACLASS") +" "+comment+" "+genRSB.getString("CREATED");
	            break;

	        case 111:
	            strRemark = genRSB.getString("DATACLASS") +" "+comment+" "+genRSB.getString("DELETED");
	        	break;

	        case 112:
	            strRemark = genRSB.getString("DATACLASS") +" "+comment+" "+genRSB.getString("MODIFIED");
	        	break;

	        case 113:
	            strRemark = genRSB.getString("GLOBALINDEX") +" "+comment+" "+genRSB.getString("CREATED");
	        	break;

	        case 114:
	            strRemark = genRSB.getString("GLOBALINDEX") +" "+comment+" "+genRSB.getString("DELETED");
	        	break;

	        case 115:
	            strRemark = genRSB.getString("GLOBALINDEX") +" "+comment+" "+genRSB.getString("MODIFIED");
	        	break;

	        // Cabinet management comments are parsed with the three-piece layout; user and group
	        // property changes below use the two-piece layout.
	        case 116:
	            strRemark = generateRemarksForSave(comment, id, 3 , genRSB);
	        	break;

	        case 119: //user modified
	        case 120: //group modified 
	            strRemark = generateRemarksForSave(comment, id, 2, genRSB);
	        	break;
	        //for folder
	        case 201:
	           strRemark = genRSB.getString("FOLDER") +" "+rectifyFolderNameforSave(comment)+" "+genRSB.getString("ADDED");
	           break;
	            
	        case 202:
	        	strRemark = genRSB.getString("FOLDER") +" "+rectifyFolderNameforSave(comment)+" "+genRSB.getString("DELETED");
	            break;
	             
	        case 203:
	        	strRemark = genRSB.getString("DOCUMENT") +" "+comment+" "+genRSB.getString("ADDED");
	        	break;
	            
	        case 204:
	        	strRemark = genRSB.getString("FOLDER") +" "+rectifyFolderNameforSave(comment)+" "+genRSB.getString("PROPERTIES_MODIFIED");
	            break;
	        case 205:
	        	strRemark = genRSB.getString("FOLDER") +" "+rectifyFolderNameforSave(comment)+" "+genRSB.getString("EXPORTED");
	        	break;
	        case 206:
	        	strRemark = genRSB.getString("FOLDER") +" "+rectifyFolderNameforSave(comment)+" "+genRSB.getString("PRINTED");
	        	break;
	        case 207:
	        	// Searches on a folder produce no remark text.
	        	strRemark = "none";
	        	break;
	        case 208:
	        case 209:
	        case 210:
	        case 211:
			      
	        	// Ids 208 to 211, 212, 213, 215 and 317 use the four-piece layout, 214 uses layout
	        	// 5 and 318 uses layout 6.
	        	strRemark = generateRemarksForSave(comment, id, 4 , genRSB);
	        	break;
			     
	        case 212:
	        case 213:
	        case 215: //for document
	        	strRemark = generateRemarksForSave(comment, id, 4 , genRSB);
	        	break;
	        case 214: //for folder
	        	strRemark = generateRemarksForSave(comment, id, 5 , genRSB);
	        	break;
	        case 216:
	        case 217:
	        case 218:
	        case 219:
	        case 222:
	        case 223:
			      
	        	// Folder references, document deletes from a folder, document references,
	        	// duplicates, version operations, links, posts and merges all use the two-piece
	        	// layout of "first|second".
	        	strRemark = generateRemarksForSave(comment, id, 2 , genRSB);
	        	break;
				
	        case 220:
	        case 221:
	        	// Note additions on folders and document searches produce no remark text.
	        	strRemark = "none";
	        	break;
			       
	        case 224:
	        	strRemark = genRSB.getString("FOLDER") +" "+rectifyFolderNameforSave(comment)+" "+genRSB.getString("CREATED");
	        	break;
	        //For document       
	        case 301:
	        	strRemark = genRSB.getString("DOCUMENT") +" "+comment+" "+genRSB.getString("OPENED");
	        	break;
	        case 302:
	        	strRemark = genRSB.getString("DOCUMENT") +" "+comment+" "+genRSB.getString("PRINTED");
	        	break;
	        case 303:
	        	strRemark = genRSB.getString("DOCUMENT") +" "+comment+" "+genRSB.getString("ANNOTATED");
	        	break;
	        case 304:
	        	strRemark = genRSB.getString("PROPERTIES_OF_DOCUMENT") +" "+comment+" "+genRSB.getString("MODIFIED");
	        	break;
	        case 305:
	        	strRemark = genRSB.getString("NOTES_ADDED_TO_THE_DOCUMENT") +" "+comment+"";
	        	break;
	        case 306:
	        	strRemark = genRSB.getString("DOCUMENT")+" "+comment+" "+genRSB.getString("EXPORTED");
	        	break;
	        case 307:
	        case 308:
	        case 309:
	        case 310: 
	        case 311:
	        case 312:    
	        case 316:
	        	strRemark = generateRemarksForSave(comment, id, 2 , genRSB);
	        	break;

	        case 313:    
	        	strRemark = genRSB.getString("DOCUMENT")+" "+comment+" "+genRSB.getString("DUPLICATED");
	        	break;

	        case 314:    
	        	strRemark = genRSB.getString("DOCUMENT")+" "+comment+" "+genRSB.getString("CHECKED_OUT");
	        	break;
	        case 315:
	        	strRemark = genRSB.getString("DOCUMENT") +" "+comment+" "+genRSB.getString("CHECKED_IN");
	        	break;
	        case 317:
	        	strRemark = generateRemarksForSave(comment, id, 4 , genRSB);
	        	break;
	        case 318:
				  
	        	strRemark = generateRemarksForSave(comment, id, 6 , genRSB);
	        	break;
	        case 319:
	        	strRemark = genRSB.getString("DOCUMENT") +" "+comment+" "+genRSB.getString("UNDO_CHECKED_OUT");
	        	break;
	        case 320:
				 	
	        	strRemark = genRSB.getString("DOCUMENT") +" "+comment+" "+genRSB.getString("MODIFIED");
	        	break;

	        case 321:
	        	strRemark =genRSB.getString("DOCUMENT") +" "+ comment +" "+genRSB.getString("CREATED");
	        	break;
				   
	        case 322:
	        	strRemark =genRSB.getString("DOCUMENT") +" "+ comment +" "+genRSB.getString("FORWARDED");
	        	break;
	        //folder
	        case 501:
	        	strRemark = genRSB.getString("NOTE_ADDED_ON_FOLDER") +" "+rectifyFolderNameforSave(comment)+"";
	        	break;
				
	        case 502:
	        	strRemark = genRSB.getString("NOTE_DELETED_FROM_FOLDER")+" "+rectifyFolderNameforSave(comment)+"";
	        	break;
				
	        case 503:
	        	strRemark =generateRemarksForSave(comment, id, 2 , genRSB);
	        	break;
			     
	        case 504:
	        	strRemark = genRSB.getString("PRINT_THE_NOTES_OF_FOLDER")+" "+rectifyFolderNameforSave(comment)+"";
	        	break;
	        case 635: //Associate Data Def to Folder
	        	strRemark = genRSB.getString("DATACLASS") +" "+ rectifyFolderNameforSave(comment) +" "+genRSB.getString("ASSOCIATED");
	        	break;
	        case 636: //Dissociate Data Def
	        	// This remark uses the fixed English word " Disassociated" rather than a bundle
	        	// label, so it is not localized.
	        	strRemark = rectifyFolderNameforSave(comment) + " Disassociated";
	        	break;
	        case 637: //Set Data Def Folder
	        	strRemark = comment;
	        	break;
	        case 638: //Share Folder
	        	// Share remarks put both labels before the comment, unlike most cases, which place
	        	// the comment between two labels.
	        	strRemark = genRSB.getString("FOLDER") +" "+genRSB.getString("Shared")+ " "+ comment;
	        	break;
	        case 643: //Document DataClass
	        case 645: //Document DataClass Modify
	        	strRemark =comment;
	        	break;
	        case 650: //Global Index Added to Document
	        case 651: //Global Index Modify to Document
	        case 652: //Global Index Removed from Document
	        case 653: //Keywords Modify to Document
	        	strRemark =comment;
	        	break;
	        case 646: //Share Document
	        	strRemark = genRSB.getString("DOCUMENT") +" "+genRSB.getString("Shared")+" "+comment;
	        	break;
	    }//end of switch
	    return strRemark;
	}
  
  /**
   * Splits the comment at its first '|' into str1 and a remainder, and returns "none" when there
   * is no '|'. The cnt argument selects how the remainder is read, and any combination of cnt and
   * id without a case also returns "none". For example, with cnt 2 and id 219, the comment
   * "doc1|Box_TRASH" gives "DOCUMENT doc1 DELETED_FROM_FOLDER TRASH", with localized labels.
   */
  String generateRemarksForSave(String comment,int id,int cnt,ResourceBundle genRSB) 
  {
	    String str1 = "";
	    String str2 = "";
	    String str3 = "";
	    String str4 = "";
	    String str5 = "";
	    String str6 = "";
	    String strRemark = "none";
	    int pos = 0;
	    pos = comment.indexOf("|", 0);
	    if (pos != -1)
	    {
	        str1 = comment.substring(0, pos);
	        comment = comment.substring((pos + 1), comment.length());
	        if (cnt == 2)
	        {
	            // In the two-piece layout, the entire remainder becomes the second value,
	            // including any further '|' characters it contains.
	            str2 = comment;
	            switch (id)
	            {
	                case 119:
	                	
	                    strRemark = genRSB.getString("USER") +" "+ str1 +" "+genRSB.getString("PROPERTIES_ARE_MODIFIED_BY_USER")+" "+str2+"";
	                    break;

	                case 120:
	                    strRemark = genRSB.getString("GROUP")+" "+str1+" "+genRSB.getString("PROPERTIES_ARE_MODIFIED_BY_USER")+" "+str2+"";
	                    break;

	                case 216:
	                    strRemark = genRSB.getString("REFERENCE_OF_FOLDER") + " " + rectifyFolderNameforSave(str1) + " "+genRSB.getString("CREATED_IN_FOLDER")+" " + rectifyFolderNameforSave(str2); 
	                    break;
	                    
	                case 217:
	                	strRemark = genRSB.getString("REFERENCE_OF_FOLDER") + " " + rectifyFolderNameforSave(str1) + " "+genRSB.getString("CREATED_IN_FOLDER")+" " + rectifyFolderNameforSave(str2);
	                    break;
	                    
	                case 218:
	                    strRemark =genRSB.getString("REFERENCE_OF_FOLDER") + " " + rectifyFolderNameforSave(str1) + " "+genRSB.getString("DELETED_FROM_FOLDER")+" " + rectifyFolderNameforSave(str2) + "";
	                    break;
	                    
	                case 219:
	                    strRemark = genRSB.getString("DOCUMENT") + " " + str1 + " "+genRSB.getString("DELETED_FROM_FOLDER")+" " + rectifyFolderNameforSave(str2)+ "";
	                    break;
	                    
	                case 222:
	                	strRemark = genRSB.getString("REFERENCE_OF_DOCUMENT") + " " + str1 + " "+genRSB.getString("CREATED_IN_FOLDER")+" " + rectifyFolderNameforSave(str2)+ "";
	                    break;

	                case 223:
	                	strRemark = genRSB.getString("DOCUMENT") +" "+ str2 +" "+genRSB.getString("DUPLICATED");
	                    break;
	                    
	                case 307:
	                	strRemark = genRSB.getString("VERSION") +" "+ str1+" "+genRSB.getString("CREATED_FOR_DOCUMENT")+" "+ str2+"";
	                    break;
	                    
	                case 308:
	                	strRemark = genRSB.getString("VERSION") +" "+ str1+" "+genRSB.getString("DELETED_FOR_DOCUMENT")+" "+ str2+""; 
	                    break;

	                case 309:
	                    strRemark = genRSB.getString("VERSION") +" "+ str1+" "+genRSB.getString("SET_AS_THE_LATEST_VERSION")+" "+ str2+""; 
	                    break;
	                    
	                case 310:
	                	strRemark = genRSB.getString("DOCUMENT")+"  "+str1+" "+genRSB.getString("LINKED_WITH_DOCUMENT")+" "+str2+""; 
	                    break;
	                    
	                case 311:
	                    strRemark = genRSB.getString("DOCUMENT")+"  "+str1+" "+genRSB.getString("DELINKED_FROM_DOCUMENT")+" "+str2+"";       
	                    break;
	                    
	                case 312:
	                	strRemark = genRSB.getString("DOCUMENT")+"  "+str1+" "+genRSB.getString("POSTED_TO_USER")+" "+str2+"";
	                    break;
	                    
	                case 316:
	                	strRemark = genRSB.getString("REFERENCE_OF_DOCUMENT")+"  "+str1+" "+genRSB.getString("CREATED_IN_FOLDER")+" "+ rectifyFolderNameforSave(str2)+"";
	                    break;
	                    
	                case 503:
	                	strRemark = genRSB.getString("FOLDER")+"  "+ rectifyFolderNameforSave(str1) + " "+genRSB.getString("MERGED_WITH_FOLDER")+" " + rectifyFolderNameforSave(str2)+"";
	                    break;
	            }//end of switch
	            return (strRemark);
	        }
	        else if (cnt == 3)
	        {
	            // In the three-piece layout, str2 stays empty and the remainder becomes str3. The
	            // labels here are joined with no spaces around them.
	            str3 = comment;
	            switch (id)
	            {
	                case 116:
	                    strRemark = genRSB.getString("FOLDER") + " " + rectifyFolderNameforSave(str1) + 
	                    genRSB.getString("MANAGED_TO_CABINET") +str2+ genRSB.getString("IN_FOLDER")+ rectifyFolderNameforSave(str3); 
	                    break;

	            }//end of switch
	            return (strRemark);
	        }
	        else if (cnt == 4)
	        {
	            str4 = comment;
	            // The remainder is split into at most three fields. For "a|b|c|d", str1 is "a" and
	            // the fields "b", "c" and "d" become str2, str3 and str4. With fewer than three
	            // fields, str2 and str3 stay empty and str4 keeps the whole remainder.
	            String[] fields = comment.split("\\|", 3);
	            if (fields.length == 3)
	            {
	                str2 = fields[0];
	                str3 = fields[1];
	                str4 = fields[2];
	            }
	            switch (id)
	            {
	                case 208: //for folders
	                case 209: //for folders
	                case 210: //for folders
	                    // The folder-move ids re-read the remainder themselves: its first field
	                    // becomes str1, the second str3 and the rest str4. A remainder containing
	                    // any '|' must therefore contain at least two, or substring throws.
	                    int temp = comment.indexOf("|",0);
	                    if(temp!=-1)
	                    {
	                    	str1 = comment.substring(0,temp);
	                    	comment=comment.substring(temp+1);
	                    	temp =comment.indexOf("|",0);
	                    	str3 = comment.substring(0,temp);
	                    	comment=comment.substring(temp+1);
	                    	str4 = comment;
	                    }
	                    strRemark = genRSB.getString("FOLDER")+" "+rectifyFolderNameforSave(str1)+" "+genRSB.getString("MOVED_FROM")+" "+ rectifyFolderNameforSave(str3)+" "+genRSB.getString("TO")+" " + rectifyFolderNameforSave(str4)+"";
	                    break;

	                case 211:
	                	// Splits the remainder on every '|' and needs at least three pieces. For
	                	// example, "doc|A|B" gives "DOCUMENT doc MOVED_FROM_FOLDER A TO B".
	                	String[] arrOfStr = comment.split("\\|");
	                	strRemark = genRSB.getString("DOCUMENT")+" "+arrOfStr[0]+" "+genRSB.getString("MOVED_FROM_FOLDER")+" "+ arrOfStr[1] + " "+genRSB.getString("TO")+" " + rectifyFolderNameforSave(arrOfStr[2]);
	                    break;

	                case 212:
	                    strRemark = genRSB.getString("DOCUMENT")+" "+str2+" "+genRSB.getString("MOVED_FROM_FOLDER")+" "+ rectifyFolderNameforSave(str3) + " "+genRSB.getString("TO")+" " + rectifyFolderNameforSave(str4)+"";
	                    break;

	                case 213:
	                case 214: //for folder
	                	strRemark = genRSB.getString("FOLDER")+" "+rectifyFolderNameforSave(str3) + " "+genRSB.getString("COPIED_TO_FOLDER")+" "+rectifyFolderNameforSave(str4)+"";
	                    break;

	               case 215: //for document
	                    strRemark =genRSB.getString("DOCUMENT")+" "+str3+" "+genRSB.getString("COPIED_TO")+" "+rectifyFolderNameforSave(str4)+"";
	                    break;

	                case 317: //for document
	                    strRemark = genRSB.getString("DOCUMENT") +" "+ str2 + " "+genRSB.getString("MOVED_FROM_FOLDER") +" " + rectifyFolderNameforSave(str3)+ " " +genRSB.getString("TO_FOLDER")+" " + rectifyFolderNameforSave(str4)+"";
	                    break;   
	            }//end of switch
	            return (strRemark);
	        }
	        else if (cnt == 5)
	        {
	            // The part before the first '|' must contain '#'. For example, "Src#Dst|x" gives
	            // source "Src" and target "Dst". Without a '#', indexOf returns -1 and substring
	            // throws.
	            int pos1 = str1.indexOf('#', 0);
	            str3 = str1.substring(0,pos1);
	            str4 = str1.substring(pos1+1);
	            str5 = comment;
	            switch (id)
	            {
	                case 214: //for folder
	                	strRemark = genRSB.getString("FOLDER")+" "+rectifyFolderNameforSave(str3) + " "+genRSB.getString("COPIED_TO")+" "+ rectifyFolderNameforSave(str4)+"";
	                    break;
	            }//end of switch
	            return strRemark;
	        }
	        else if (cnt == 6)
	        {
	            str6 = comment;
	            // The remainder is split into at most five fields, and the last three name the
	            // document and the two folders. For example, "a|b|c|d|e|f" gives "DOCUMENT d
	            // COPIED_FROM_FOLDER e TO_FOLDER f". With fewer than five fields, the remainder
	            // falls into str6 and str4 and str5 stay empty.
	            String[] fields = comment.split("\\|", 5);
	            if (fields.length == 5)
	            {
	                str2 = fields[0];
	                str3 = fields[1];
	                str4 = fields[2];
	                str5 = fields[3];
	                str6 = fields[4];
	            }
	            switch (id)
	            {
	                case 318: //for document
	                	strRemark = genRSB.getString("DOCUMENT")+" "+str4 + " "+genRSB.getString("COPIED_FROM_FOLDER")+" "+ rectifyFolderNameforSave(str5) +" " +genRSB.getString("TO_FOLDER")+" " + rectifyFolderNameforSave(str6)+"";
	                    break;
	            }//end of switch
	            return strRemark;
	        }
	    }
	    return strRemark;
	}

	//Replaces trash and inbox folder names with plain TRASH and INBOX
	String rectifyFolderNameforSave(String foldername)
	{
	    // The match is case-insensitive and may occur anywhere in the name, for example "u1_Trash"
	    // becomes "TRASH". The trash check runs first, so a name containing both markers becomes
	    // TRASH. A null name throws NullPointerException.
	    if(foldername.toUpperCase().indexOf("_TRASH") != -1)
	    	foldername = "TRASH";
	    else if(foldername.toUpperCase().indexOf("_INBOX") != -1)
	    	foldername = "INBOX";
	    return foldername;
	}
}
