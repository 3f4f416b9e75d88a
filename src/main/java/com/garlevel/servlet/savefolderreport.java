/*
 * Builds a downloadable folder search report, as CSV text or an Excel workbook depending on the
 * repType parameter. service reads the search parameters from the request and turns day/month/year
 * dates into year-month-day ranges. It also parses the encoded data class criteria into criteria
 * XML. It then asks the session bean for search results in pages of 10 until the running count
 * reaches the total the server reports. Each returned folder becomes one report row, with its path
 * built from an extra ancestor-list call when SubFolder is Y. csvField quotes text cells,
 * dateDataFormat rewrites timestamps, and a failure before the response is committed is answered
 * with a 500 status.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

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

public class savefolderreport extends HttpServlet
{

	private static final long serialVersionUID = 1L;

	public savefolderreport()
	{
		
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		
	}

	/**
	 * Headers are set first, and then every batch is gathered into a CSV buffer or workbook before
	 * anything is written to the response body, so a failure while searching can still become an
	 * error status.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String repType = request.getParameter("repType");
	
		// Any repType other than csv, compared case-insensitively, produces the Excel workbook.
		if (repType.equalsIgnoreCase("csv"))
		{
			response.setContentType("text/csv");
			response.addHeader("Content-Disposition", "attachment; filename=FolderSearchReport.csv");
		}
		else
		{
			response.addHeader("Content-Disposition", "attachment; filename=FolderSearchReport.xls");
			response.setContentType("application/vnd.ms-excel");
		}
		try
		{
			int rowid = 0;
			int colid = 0;
			// The workbook is created for both report types but is only written when the report is
			// not CSV; rowid always holds the index of the next sheet row to create.
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet worksheet = workbook.createSheet();
			HSSFRow row = worksheet.createRow(rowid++);
			String retXml = "";
			String inXml = "";
			HttpSession session = request.getSession();

			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			String strContextName = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ContextName","omnidocs");
			sessionBean.setJSESSIONID(session.getId());
			long initiationTime = System.currentTimeMillis();
		
			EWNGLogger.debug(request + "debug", "");	
			String prot = request.getRequestURL().toString();
			prot = prot.substring(0, prot.indexOf(':'));

			ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");

			String omnidocsUID = sessionBean.getomnidocsUID();
			// A missing UID, including the literal text null, is replaced by a newly generated one
			// that is also stored on the session bean.
			if ((omnidocsUID == null) || (omnidocsUID.equals("")) || (omnidocsUID.equalsIgnoreCase("null")))
			{
				omnidocsUID = sessionBean.MakeUniqueNumber();
				sessionBean.setomnidocsUID(omnidocsUID);
			}
			String strEncoding = adminGenRSB.getString("Encoding");
			request.setCharacterEncoding(strEncoding);

			String orderBy = request.getParameter("SortBy");
			String FtsOrderBy = request.getParameter("SortBy");

           String searchoption = request.getParameter("SearchOption");
			
			searchoption = CustomEncoder.TO_SANITIZE_STRING(searchoption);
			String name = request.getParameter("Name");
			// Null and the text null both become empty strings, so the later string calls and XML
			// builders never receive null.
			if(searchoption== null || searchoption.equalsIgnoreCase("null"))
				searchoption = "";
			if(name== null || name.equalsIgnoreCase("null"))
				name = "";
			
			if ((name.lastIndexOf('*') == -1) && (name.lastIndexOf('?') == -1) && (name != null) && (!name.equals("")))
			{

			}

			String ownerName = request.getParameter("Owner");
			if(ownerName== null || ownerName.equalsIgnoreCase("null"))
					ownerName = "";
					
					String dateFrom;
					// An empty value or 0/0/0 opens the range at the epoch start; otherwise the
					// value is split on / as day, month and year and re-joined as year-month-day
					// without zero padding.
					if((request.getParameter("DateFrom").equals(""))||(request.getParameter("DateFrom").equals("0/0/0"))||request.getParameter("DateFrom") == null)
						dateFrom="1970-01-01";
					else
					{
					     dateFrom = request.getParameter("DateFrom");
					     StringTokenizer stFirst = new StringTokenizer(dateFrom,"/"); 
					     int day = Integer.parseInt(stFirst.nextToken());
					     int month = Integer.parseInt(stFirst.nextToken());
					     int year = Integer.parseInt(stFirst.nextToken());
					     // GregorianCalendar is lenient by default, so an out-of-range day rolls
					     // over instead of failing; day 32 of month 1 comes out as day 1 of month
					     // 2.
					     GregorianCalendar gCal = new GregorianCalendar(year, month-1, day);
					     dateFrom =  gCal.get(Calendar.YEAR)+"-"+(gCal.get(Calendar.MONTH)+1)+"-"+gCal.get(Calendar.DAY_OF_MONTH); 
					}
					String dateTo;
					if((request.getParameter("DateTo").equals(""))||(request.getParameter("DateTo").equals("0/0/0"))||request.getParameter("DateTo") == null)
					{
						 Calendar cal = Calendar.getInstance();
						 // With no end date, the upper bound is the day after today.
						 cal.add(Calendar.DAY_OF_MONTH, 1);
						 int year = cal.get(Calendar.YEAR);
						 int month = cal.get(Calendar.MONTH)+1;
						 int day = cal.get(Calendar.DAY_OF_MONTH);
						 dateTo =   year+"-"+month+"-"+day;
					}
					else
					{
					     dateTo = request.getParameter("DateTo");
					     StringTokenizer stFirst = new StringTokenizer(dateTo,"/"); 
					     int day = Integer.parseInt(stFirst.nextToken());
					     int month = Integer.parseInt(stFirst.nextToken());
					     int year = Integer.parseInt(stFirst.nextToken());
					     GregorianCalendar gCal = new GregorianCalendar(year, month-1, day);
					     dateTo =  gCal.get(Calendar.YEAR)+"-"+(gCal.get(Calendar.MONTH)+1)+"-"+gCal.get(Calendar.DAY_OF_MONTH); 
					}
					// The range has the form BETWEEN,<from> 00:00:01,<to> 23:59:59 and is cleared
					// only when both date parameters are empty, so a single given date still
					// yields a range.
					String date ="BETWEEN" + "," + dateFrom + " 00:00:01" + "," + dateTo + " 23:59:59";
					if(request.getParameter("DateTo").equals("") && request.getParameter("DateFrom").equals(""))
					{
						date="";
					}
					
					String dateCriteria = request.getParameter("dateCriteria");
					String crdate_criteria="";
					String acdate_criteria="";
					String revdate_criteria="";
					// Only one of the three date criteria receives the range, chosen by
					// dateCriteria; a missing or unknown value leaves all three empty, so no date
					// filter is sent.
					if (dateCriteria != null)
					{
						 if(dateCriteria.equalsIgnoreCase("Created"))  
						 {
							 crdate_criteria = date;
						 }
						 else if(dateCriteria.equalsIgnoreCase("Modified"))  
						 {
							 revdate_criteria = date;
						 }
						 else if(dateCriteria.equalsIgnoreCase("Accessed"))  
						 {
							 acdate_criteria = date;
						 }
					}
			
			
			int currBatch = 1;
			if(request.getParameter("CurrentBatch")!=null)
				currBatch=Integer.parseInt(request.getParameter("CurrentBatch"));
				
				
			String startFrom="1",numberOfRecToFetch="10";
			
			
			// Batch n starts at record 10*(n-1)+1, so batch 3 starts at 21.
			if(currBatch>1)
			{
				int sFrom= Integer.parseInt(numberOfRecToFetch) * (currBatch-1) + 1;
				startFrom=String.valueOf(sFrom);
			}
		
						numberOfRecToFetch = "10";

				String selectedDataDefIndex = request.getParameter("SelectedDataDefIndex");
				// The value -1 means no data class was selected.
				if("-1".equals(selectedDataDefIndex))
					selectedDataDefIndex="";
			
			
			DMSInputXml inputXml = new DMSInputXml();
			String ddCriteria = EWUtility.decode(request.getParameter("DDCriteria"));
			if(ddCriteria.equals('\u0015'+""))
				ddCriteria = "";
			String dataDefCriteria = "";
			String dataDefCriterion = "";
			if (!selectedDataDefIndex.equals("") && selectedDataDefIndex != null)
			{
				if (!ddCriteria.equals("") && ddCriteria != null && (ddCriteria.indexOf(0x16) != -1))
				{
					StringTokenizer stFirst = new StringTokenizer(ddCriteria,"\u0016" );
					while (stFirst.hasMoreTokens())
					{
						String token = stFirst.nextToken();
						StringTokenizer stSecond = new StringTokenizer(token,"\u0015");
						String indexId = stSecond.nextToken();
						String operator = stSecond.nextToken();
						if (operator.equalsIgnoreCase("contains"))
							operator = "=*";
						else if (operator.equalsIgnoreCase("equals"))
							operator = "=";
						else if (operator.equals("<"))
							operator = "<";
						else if (operator.equals(">"))
							operator = ">";
						else if (operator.equals("bt"))
							operator = "Between";
						String indexVal = stSecond.nextToken();
						if (operator.equals("=*"))
						{
							indexVal = "*" + indexVal + "*";
							operator = "=";
						}
						String joinCond = "";
						if (stFirst.hasMoreTokens())
							joinCond = stSecond.nextToken();
						if (operator.equals("Between"))
						{
							// For Between the value is split at $, so 10$20 yields a >= 10
							// criterion joined by AND to a <= 20 criterion, and the entry's own
							// join condition goes on the second one.
							String Val1 = indexVal.substring(0, indexVal.indexOf("$"));
							String oper = ">=";
							dataDefCriteria = dataDefCriteria	+ inputXml.getDataDefCriteriaXml(selectedDataDefIndex,indexId, oper, Val1,"AND");

							Val1 = indexVal.substring(indexVal.indexOf("$") + 1,indexVal.length());
							oper = "<=";

							dataDefCriteria = dataDefCriteria	+ inputXml.getDataDefCriteriaXml(selectedDataDefIndex,indexId, oper, Val1,joinCond);

						}
						else
							dataDefCriteria = dataDefCriteria	+ inputXml.getDataDefCriteriaXml(selectedDataDefIndex,indexId, operator, indexVal,joinCond);
					}
				}
				// The criterion wraps whatever criteria were built, possibly none, for the
				// selected data class.
				dataDefCriterion = inputXml.getDataDefCriterionXml(selectedDataDefIndex, dataDefCriteria);
			}
			
			String lookInFolderList= request.getParameter("LookInFolder");
			String subFolder = request.getParameter("SubFolder");
			
			String strIncludeTrashFlag="N";
			// Trash is searched when the look-in list text contains the user's trash folder id
			// anywhere in it, as a substring match.
			if(lookInFolderList.indexOf(sessionBean.getLoggedInUser().getTrashFolderId()) != -1)
			{
				strIncludeTrashFlag="Y";
			}

			// If the cabinet name appears in the list, the search starts from folder 0 and
			// subfolders are switched on.
			if(lookInFolderList.indexOf(sessionBean.getCabinetName()) != -1)
			{
			 lookInFolderList=inputXml.getLookInFolderXml("0");
			 subFolder="Y";
			}
			else
			{
			 lookInFolderList=inputXml.getLookInFolderXml(lookInFolderList);
			}
			if(request.getParameter("CallerFlag").equals("0"))
			{				
					numberOfRecToFetch = "10";
			}
			String ext = null;
			String pre = name;
			String objectTypes = inputXml.getObjectTypeXml("17");
			
			int t=0;
			String temp = inputXml.getDataDefXml(selectedDataDefIndex);
				// An empty criterion is passed to the search XML builder as null.
				if(dataDefCriterion.equalsIgnoreCase(""))
					dataDefCriterion = null;
			// The records of the batches before CurrentBatch count as already fetched.
			int numRecords=Integer.parseInt(numberOfRecToFetch) * (currBatch-1);
			int totalRecords=0;
			StringBuilder sb = null;
				String actualName="";
				String separator =",";
				// The header is written once, before any batch, with the seven columns in the same
				// order as each data row.
				if(repType.equalsIgnoreCase("csv"))
				{
				 sb=new StringBuilder("FOLDER NAME" + separator +"OWNER" + separator +"MODIFIED DATE" + separator +"NO OF SUB FOLDERS" + separator +"CREATION DATE" + separator +"ACCESSED DATE" + separator +"DATA CLASS" + "\n");	
				}
				else
				{
					row = worksheet.createRow(rowid++);
					HSSFCell cell = row.createCell(colid++);
					cell.setCellValue("FOLDER NAME");
					cell = row.createCell(colid++);
					cell.setCellValue("OWNER");
					cell = row.createCell(colid++);
					cell.setCellValue("MODIFIED DATE");
					cell = row.createCell(colid++);
					cell.setCellValue("NO OF SUB FOLDERS");
					cell = row.createCell(colid++);
					cell.setCellValue("CREATION DATE");
					cell = row.createCell(colid++);
					cell.setCellValue("ACCESSED DATE");
					cell = row.createCell(colid++);
					cell.setCellValue("DATA CLASS");
					colid = 0;
					row = worksheet.createRow(rowid++);
				}

			// A do-while sends at least one request; each pass increments currBatch, so starting
			// from batch 1 the passes fetch from records 1, 11, 21 and so on until the count
			// reaches the total.
			do
			{
				int sFrom= Integer.parseInt(numberOfRecToFetch) * (currBatch-1) + 1;
				
				startFrom=String.valueOf(sFrom);
				currBatch++;
				// The page size is passed as the literal 10, matching the value used for the
				// start-index arithmetic.
				inXml = inputXml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList, subFolder, name, ownerName, crdate_criteria, "", acdate_criteria, revdate_criteria, temp, dataDefCriterion,"0", "", "O", startFrom, "10", orderBy, request.getParameter("SortOrder"), "Y", "G", strIncludeTrashFlag, searchoption, "Y",0);
				retXml = "";
				try
				{
					retXml = sessionBean.execute(inXml);
				}
				catch (EWException excp)
				{
					// Messages matching known bundle texts are rethrown as friendlier EWException
					// messages; any other message falls through with retXml still empty.
					String errStr = excp.getMessage();

					if (errStr.indexOf(adminGenRSB.getString("NOT_AVAILABLE")) != -1 || errStr.indexOf(adminGenRSB.getString("CANNOT_USE_A_CONATINS_FREETEXT")) != -1)
					{
						throw (new EWException(adminGenRSB.getString("FTS_SERVICE_NOT_AVAILABLE")));

					}
					else if (errStr.indexOf(adminGenRSB.getString("QUERY_CONTAINED_IGNORED_WORDS")) != -1)
					{
						throw (new EWException(adminGenRSB.getString("FULL_TEXT_SEARCH")));

					}
					else if (errStr.indexOf(adminGenRSB.getString("ODBC_SQL_SERVER_DRIVER")) != -1)
					{
						throw (new EWException(adminGenRSB.getString("INVALID_SEARCH_CONDITION")));
					}

				}
				DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);
				
				  String ddcriteria1 = request.getParameter("DDCriteria");
					
					if(ddcriteria1==null)
						ddcriteria1=" ";
				
				// The fetched count accumulates across passes while the total is replaced on each
				// pass; these two values decide whether the loop continues.
				numRecords += Integer.parseInt(xmlResponse.getVal("NoOfRecordsFetched"));
				totalRecords = Integer.parseInt(xmlResponse.getVal("TotalNoOfRecords"));

				String totalNoOfDocs = xmlResponse.getVal("TotalNoOfRecords");
				if (totalNoOfDocs.equalsIgnoreCase(""))
					totalNoOfDocs = "0";
				String HitCount = xmlResponse.getVal("MaximumHitCount");
				if (HitCount.equalsIgnoreCase(""))
					HitCount = "0";
				String recordsFetched = xmlResponse.getVal("NoOfRecordsFetched");
				if (recordsFetched.equalsIgnoreCase(""))
					recordsFetched = "0";


				xmlResponse.createList("Folders", "Folder");

				String sortOrder=request.getParameter("SortOrder");
				if(sortOrder.equalsIgnoreCase("A"))
					sortOrder="D";
				else
					sortOrder="A";
	
				// Each pass reads the current Folder element's fields and ends with skip to move
				// on to the next element.
				DMSXmlList foldList = xmlResponse.createList("Folders", "Folder");
				while (foldList.hasMoreElements())
				{
				 String foldIndex=foldList.getVal("FolderIndex");
					String folderName=foldList.getVal("FolderName");
					String folderPath = "";
					String tempFolderIndex="";
					String tempParentFolderIndex="";
					String tempName="";
					// Stays 0 unless the ancestor list supplies a count, which happens only on the
					// SubFolder Y path.
					String subFolders="0";
					DMSXmlResponse xmlAncestorResponse= null;
					String	groupName=sessionBean.getGroupName();
			
					 // With SubFolder Y, one extra ancestor-list request is sent per folder. Every
					 // ancestor name except folder 0 is appended with " / ", and the sub-folder
					 // count comes from the entry whose index matches this folder.
					 if(request.getParameter("SubFolder").equals("Y"))
					 {
						 inXml = inputXml.getGetAncestorListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),foldIndex, "N", "Y");
							retXml = sessionBean.execute(inXml);
							xmlAncestorResponse = new DMSXmlResponse(retXml);
							
						    tempFolderIndex="";
							tempParentFolderIndex="";
							tempName="";
							DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");
				
							while (ancestorfolderList.hasMoreElements())
								{
									tempFolderIndex = ancestorfolderList.getVal("FolderIndex");
									tempParentFolderIndex = ancestorfolderList.getVal("ParentFolderIndex");

									if(!tempFolderIndex.equals("0"))
									{
									tempName = ancestorfolderList.getVal("FolderName");
									folderPath +=tempName;
									folderPath += " / ";
									}
									if(foldIndex.equals(ancestorfolderList.getVal("FolderIndex")))
									subFolders=ancestorfolderList.getVal("NoOfSubFolders");
					
									ancestorfolderList.skip();
								}
							// Cuts at the last slash, so "A / B / " becomes "A / B " with its
							// trailing space kept.
							if(folderPath.indexOf("/") != -1)
							folderPath=	folderPath.substring(0,folderPath.lastIndexOf("/"));
					 	}
					 	else
					 	{
					 	  // Here the path is the group name plus the folder name, but the row
					 	  // written below uses only the bare folder name.
					 	  folderPath=groupName + " / " + foldList.getVal("FolderName");
					 	}
					 if(request.getParameter("SubFolder").equals("Y"))
					 actualName=folderPath;
					 else
					 actualName=folderName;

					String owner=foldList.getVal("Owner");
					String revDate=foldList.getVal("RevisedDateTime");
					// Each timestamp is rewritten by dateDataFormat; an empty value stays empty.
					revDate=dateDataFormat(revDate);
					String creationDate=foldList.getVal("CreationDateTime");
					creationDate=dateDataFormat(creationDate);
					String accessedDate=foldList.getVal("AccessDateTime");
					accessedDate=dateDataFormat(accessedDate);
					String dataClass=foldList.getVal("DataDefName");
					
					if(repType.equalsIgnoreCase("csv"))
					{
					// Every cell passes through csvField, so commas, quotes and line breaks in
					// names stay inside one field.
					sb.append(csvField(actualName) + separator + csvField(owner) + separator + csvField(revDate)+ separator + csvField(subFolders) + separator + csvField(creationDate) + separator + csvField(accessedDate)+ separator + csvField(dataClass) + "\n");
					}
					else
					{
						row = worksheet.createRow(rowid++);
						HSSFCell cell = row.createCell(colid++);
						cell.setCellValue(actualName);
						cell = row.createCell(colid++);
						cell.setCellValue(owner);
						cell = row.createCell(colid++);
						cell.setCellValue(revDate);
						cell = row.createCell(colid++);
						cell.setCellValue(subFolders);
						cell = row.createCell(colid++);
						cell.setCellValue(creationDate);
						cell = row.createCell(colid++);
						cell.setCellValue(accessedDate);
						cell = row.createCell(colid++);
						cell.setCellValue(dataClass);
						colid = 0;
						row = worksheet.createRow(rowid++);
					}
					
					foldList.skip();
				}

			}
			while (numRecords < totalRecords);
			try
			{
				String reportEncoding = adminGenRSB.getString("Report-Encoding");
				// When the J2EE ini value is "0", the text report is sent through the writer.
				// Otherwise, and for a workbook, the output stream gets either the CSV bytes or the workbook.
				if (EWSessionBean.getIniValue("J2EE").equals("0") && repType.equalsIgnoreCase("csv"))
				{
					PrintWriter oStream = response.getWriter();
					oStream.print(sb.toString());
					oStream.flush();
					oStream.close();
				}
				else
				{
					boolean isWriteFailed=false;
					try
					{
						if(repType.equalsIgnoreCase("csv"))
						{
						ServletOutputStream out1 = null;
						out1 = response.getOutputStream();
						// getBytes with no argument encodes with the platform default charset.
						byte[] csvBytes = sb.toString().getBytes();
						out1.write(csvBytes, 0, csvBytes.length);
						out1.flush();
						}
						else
						{
						ServletOutputStream out1 = null;
						out1 = response.getOutputStream();
						workbook.write(out1);
						out1.flush();
						}
					}
					catch (Exception ex)
					{
						isWriteFailed=true;
						EWNGLogger.debug("", ex, "");
					}
				}
				
			}
			catch (Exception ex)
			{
				// Failures during the write stage that are not caught by the inner handler are
				// rethrown as EWException so that the outer handler logs them and reports them.
				EWNGLogger.debug("", ex, "");
				throw (new EWException(ex.getMessage()));
			}
		}
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
			// An error status can be sent only while the response is uncommitted; after bytes have
			// been flushed, the failure is only logged.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
	
	/**
	 * String.valueOf turns null into the text null. A value starting with =, +, -, @, tab or
	 * carriage return gets a leading apostrophe so spreadsheet programs read it as text. A value
	 * containing a comma, quote or line break is then quoted with its inner quotes doubled, so
	 * a"b,c becomes "a""b,c".
	 */
	private static String csvField(String value)
	{
		String v = String.valueOf(value);
		if (v.length() > 0 && "=+-@\t\r".indexOf(v.charAt(0)) != -1)
			v = "'" + v;
		if (v.indexOf(',') != -1 || v.indexOf('"') != -1 || v.indexOf('\n') != -1 || v.indexOf('\r') != -1)
			v = "\"" + v.replace("\"", "\"\"") + "\"";
		return v;
	}

	/**
	 * Turns a value shaped YYYY-MM-DD hh:mm:ss into M-D-YYYY hh:mm, for example month 03 and day
	 * 07 become 3-7, and returns an empty string for empty input.
	 */
	public String dateDataFormat(String formatDate){
	String temp = "";
	
	if(!formatDate.equals(""))
	{
		
		int begIndex = formatDate.indexOf("-");
		// The year is everything before the first dash, and the month is the text between the
		// first two dashes.
		int year = new Integer(formatDate.substring(0, begIndex));
		
		begIndex++;
		int endIndex = formatDate.indexOf("-", begIndex);
		int month = new Integer(formatDate.substring(begIndex, endIndex));
		
		begIndex = endIndex + 1;
		
		// The day ends at the first space after the second dash, or at the end of the string when
		// there is no space.
		endIndex = formatDate.indexOf(" ", begIndex);
		int date = 0;
		if(endIndex != -1)
			date = new Integer(formatDate.substring(begIndex, endIndex));
		else
			date= new Integer(formatDate.substring(begIndex));
		// The time runs from the first space to the last colon, so the seconds and anything after
		// them are dropped.
		String st = formatDate.substring(formatDate.indexOf(" ")+1, formatDate.lastIndexOf(":"));

		temp = month + "-" + date + "-" + year + " " + st;
	}
	return temp;
}
}
