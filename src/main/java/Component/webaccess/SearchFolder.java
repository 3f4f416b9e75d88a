/*
 * Builds a folder search request from HTTP request parameters, sends it to the search service and
 * returns the matching folders as a JSON array string. initializeObject stores the request,
 * session bean and session that the other two methods read, so it has to run first.
 * generateInputXml turns name, owner, date range, data-class field criteria, paging and sort
 * parameters into inputXml, and records in dataAlsoFlagFinal whether a data class was chosen.
 * generateOutputParameterlist then executes inputXml and, depending on that flag, adds each
 * folder's data-class fields to the output. When GenerateReport is "true", both methods switch to
 * report mode, and the result holds only the report file name.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.net.URLDecoder;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFolder extends ComponentBase
{
	/**
	 * Set by generateInputXml to "Y" when a data class was given and "N" otherwise;
	 * generateOutputParameterlist reads it to decide whether each folder gets a FieldArray, so it
	 * is only meaningful after generateInputXml has run on this instance.
	 */
	String dataAlsoFlagFinal = "";

	@Override
	public void generateInputXml() throws Exception
	{

		DMSInputXml dmsinputxml = new DMSInputXml();

		String incSubFolders = request.getParameter("incsubfolder");
		String strLookInFolder = request.getParameter("LookInFolder");
		String dateInputFormat ="";
		// The date input pattern comes from the odwebgen bundle; if the DateFormatIP key cannot be
		// read, the exception is logged and DD/MM/YYYY is used instead.
		ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
		try
		{
			dateInputFormat = genRSB.getString("DateFormatIP");
		}
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
			dateInputFormat ="DD/MM/YYYY";
		}

		String name = request.getParameter("Name"); //name in doccriteria
		
		String ownerName = request.getParameter("Owner"); 
		// The previous parameter must be present, because URLDecoder.decode throws
		// NullPointerException on a null string.
		String previous = URLDecoder.decode(request.getParameter("previous"));
		String between = request.getParameter("between");
		String dateCriteria = request.getParameter("dateCriterion");
		String todate = request.getParameter("dateTo");
		String dataclass = request.getParameter("dataClassName");
		String ddCriteria = request.getParameter("dataClassFields");
		String sortDDTField = request.getParameter("sortDDTField");
		String currbatch = request.getParameter("CurrentBatch");
		String orderBy = request.getParameter("OrderBy");
		String sortOrder  = request.getParameter("SortOrder");
		String prevDocIndex  = request.getParameter("PrevDocIndex");
		String dataAlsoFlag ="N";
		String dataclassIndex ="";
		String dataclassName ="";
		String dataDefCriterion="";
		 
		// dataClassName is expected as name#index, so "Invoice#12" yields name Invoice and index
		// 12; a value without "#" makes substring(0,-1) throw StringIndexOutOfBoundsException.
		if(dataclass!=null && !("".equals(dataclass)))
		{
			dataclassName  = dataclass.substring(0,dataclass.indexOf("#"));
			dataclassIndex  = dataclass.substring(dataclass.indexOf("#")+1);
			dataAlsoFlag ="Y";
			//Make the dataDefCriteria String here.......
			String dataDefCriteria="";
			// dataClassFields holds one criterion per token split on character 24, and each
			// criterion's fields are split on character 23; the parameter must be non-null when a
			// data class is given.
			StringTokenizer stFirst =new StringTokenizer(ddCriteria,(char)24+"");
			while(stFirst.hasMoreTokens())
			{
				String token =stFirst.nextToken();
				StringTokenizer stSecond =new StringTokenizer(token,(char)23+"");
				String indexId="";
				String indexType="";
				String operator ="";
				String indexVal ="";
				String joinCondition ="";
				while(stSecond.hasMoreTokens())
				{
					// Each pass consumes seven fields in order: the first is skipped, the second
					// is the index id, the third the index type, the fifth the operator, the sixth
					// the value and the seventh the join condition; a criterion with fewer fields
					// throws NoSuchElementException.
					indexId =stSecond.nextToken();
					indexId =stSecond.nextToken();
					indexType =stSecond.nextToken();
					indexVal =stSecond.nextToken();
					operator =stSecond.nextToken();
					// Web operator names are mapped to the comparison text that
					// getDataDefCriteriaXml receives, for example "contains" becomes "like",
					// "NotEquals" becomes "<>" and "bt" becomes "Between"; unrecognised operators
					// pass through unchanged.
					if("contains".equalsIgnoreCase(operator))
					{
						operator="like";
					}
					else if("equals".equalsIgnoreCase(operator))
					{
						operator="=";
					}
					else if("NotEquals".equalsIgnoreCase(operator))
					{
						operator="<>";
					}
					else if("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator))
					{
						operator="<";
					}
					else if("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator))
					{
						operator=">";
					}
					else if("bt".equalsIgnoreCase(operator))
					{
						operator="Between";
					}
					else if("lt".equalsIgnoreCase(operator))
					{
						operator="<";
					}
					else if("gt".equalsIgnoreCase(operator))
					{
						operator=">";
					}
					else if("IsNull".equalsIgnoreCase(operator))
					{
						operator="NotNull";
					}

					indexVal =stSecond.nextToken();
					// A value that is exactly character 21, or character 21 followed by character
					// 22, becomes "*", which the block below treats as no restriction.
					if((""+(char)21+"").equals(indexVal) || ((""+ (char)21)+(char)22+"").equals(indexVal))
					{
						indexVal ="*";//empty criteria to find all folders for data definition criteria
					}

						// Single date values are converted from the configured input pattern here,
						// while Between dates are left joined so that each half can be converted
						// separately after the split below.
						if("D".equalsIgnoreCase(indexType) &&  !("*".equalsIgnoreCase(indexVal)))
						{
							StringTokenizer dateValue = new StringTokenizer(indexVal,"/");

							if (!"Between".equalsIgnoreCase(operator))
							{
								indexVal = EWUtility.convertDate(indexVal, dateInputFormat);

							}
						}

						if("NotNull".equalsIgnoreCase(operator) )
						{
							indexVal ="**";//operator comes as is not null from web 
						}
						else if("like".equalsIgnoreCase(operator) && !("*".equals(indexVal)) && "S".equalsIgnoreCase(indexType))
						{
							indexVal = "*" + indexVal + "*";//add '*' from right and left for like operator
						}
					



					joinCondition =stSecond.nextToken();//last element has join condition blank

					// A Between value is expected as from, character 22, to. When the from part is
					// non-empty and not character 21, it becomes two criteria: from with ">="
					// joined by AND, then to with "<=" joined by this criterion's own join
					// condition.
					if ("Between".equals(operator) && indexVal.indexOf(""+(char)22 ) !=-1 && !("".equals(indexVal.substring(0, indexVal.indexOf(""+(char)22 ))) )
							&& !(((""+(char)21)+"").equals(indexVal.substring(0, indexVal.indexOf(""+(char)22 )))))
					{
							String Val1 = indexVal.substring(0, indexVal.indexOf("" + (char) 22));
							if ("d".equalsIgnoreCase(indexType))
							{
								Val1 = EWUtility.convertDate(Val1, dateInputFormat);

							}
							operator = ">=";
							dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, operator, Val1,"AND");
							Val1 = indexVal.substring(indexVal.indexOf("" + (char) 22) + 1, indexVal.length());
							if ("d".equalsIgnoreCase(indexType))
							{
								Val1 = EWUtility.convertDate(Val1, dateInputFormat);

							}
							operator = "<=";
							dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, operator, Val1, joinCondition);
					}
					else
					{
						// Any other criterion is added only when its value is not "*", so empty
						// fields add no condition; that includes a Between whose from part is
						// empty, which is sent whole with the Between operator.
						if(!(indexVal.trim().equals("*")))
						{
							dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, operator, indexVal, joinCondition);
						}
					}
				}
			}
			// When every criterion was skipped, dataDefCriterion stays null instead of wrapping an
			// empty string.
			if("".equals(dataDefCriteria))
			{
				dataDefCriterion = null;
			}
			else
			{
				dataDefCriterion = dmsinputxml.getDataDefCriterionXml(dataclassIndex,dataDefCriteria);
			}
		
			if("None#0".equalsIgnoreCase(dataclass))
			{
				 dataDefCriteria = dmsinputxml.getDataDefXml("0");
			}
		}

			
		
		String dataFieldIndex ="";
		String selectedDataDefIndex =dataclassIndex;
		// When sorting on a data-class field, OrderBy carries that field's index, so it moves to
		// dataFieldIndex and the normal order-by column is cleared.
		if("Y".equalsIgnoreCase(sortDDTField))
		{
			dataFieldIndex = orderBy;
			orderBy = "";
		}

		String strDataDefListXml ="";
		
		// The data definition list is built only when a data class was supplied; otherwise
		// strDataDefListXml stays empty.
		if(!"".equalsIgnoreCase(dataclass) && dataclass != null ) 
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex); 
		
		 // Date searching (creation / modified / accessed)
		String crdate_criteria ="";
		String acdate_criteria ="";
		String revdate_criteria ="";


		// Date filtering is skipped only when both between and previous are empty strings; if
		// either is "N" or holds a value, the block runs, and "N" in both ends with an empty date
		// below.
		if(! ( "".equalsIgnoreCase(between) && "".equalsIgnoreCase(previous) ) ) 
		{
			String fi ="";
			String ti = "";
			String dateOp = "BETWEEN";
			if("".equalsIgnoreCase(previous) || "N".equalsIgnoreCase(previous))
			{
				
			    //If there between criteria is selected.
				if("".equalsIgnoreCase(between) || "N".equalsIgnoreCase(between))
				{
						fi = "";
						ti= "";
						
				}

				else
				{
					
					// between is op-or-from#to. "<=#d" gives an upper bound only, ">=#d" moves d
					// into fi for a lower bound only, and any other first part is taken as the
					// from date of a BETWEEN range.
					fi = between.substring(0,between .indexOf("#"));
							
					ti = between.substring(between .indexOf("#")+1);
							
					if("<=".equals(fi))
					{
						dateOp = fi;
						fi = "";
					}
					else if(">=".equals(fi))
					{
						dateOp = fi;
						fi = ti;
						ti = "";
					}
					else 
					{
						dateOp = "BETWEEN";
					}
								
				}
			}
			else
			{
				// "previous" holds count#unit; the start date is counted back from dateTo (DD/MM/YYYY)
				String tempDate = request.getParameter("dateTo"); 
				ti = tempDate;
				// dateTo must be D/M/YYYY with two slashes and numeric parts, or indexOf/parseInt
				// fail; the month is stored zero-based in GregorianCalendar, hence the minus one.
				int ind = tempDate.indexOf('/');
				int tempDay = Integer.parseInt(tempDate.substring(0,ind));
				int ind1 = tempDate.indexOf('/',ind+1);
				int tempMonth = Integer.parseInt(tempDate.substring(ind+1,ind1));

				int tempYear = Integer.parseInt(tempDate.substring(ind1+1,tempDate.length()));
						
				GregorianCalendar gt =null;
				gt = new GregorianCalendar(tempYear,tempMonth-1,tempDay);


				// previous is count#unit. For 2#Week(s) the calendar moves back 14 days, and if
				// dateTo is day 10 it lands in the previous month, with month and year adjusted by
				// GregorianCalendar; an unknown unit leaves the start equal to dateTo.
				String before = previous.substring(0,previous.indexOf("#"));
				String after = previous.substring(previous.indexOf("#")+1);
				
				int no = Integer.parseInt(before);
				if("day(s)".equalsIgnoreCase(after))
				{
					gt.add(GregorianCalendar.DATE,(-1)*no);
				}
				if("Week(s)".equalsIgnoreCase(after))
				{
					gt.add(GregorianCalendar.DATE,(-1)*no*7);
				}
				if("month(s)".equalsIgnoreCase(after))
				{
					gt.add(GregorianCalendar.MONTH,(-1)*(no));
				}
				
				// The start date is rebuilt as day/month/year without zero padding, adding one
				// back to the zero-based month.
				fi = gt.get(GregorianCalendar.DATE)+"/"+(gt.get(GregorianCalendar.MONTH)+1)+"/"+gt.get(GregorianCalendar.YEAR);


			}

				String fdateTo="";
				String fdateFrom="";
				
				// Explicit between ranges use the configured input pattern, while previous-based
				// ranges use DD/MM/YYYY because dateTo and the computed start are both in that
				// day-first form; empty ends are not converted.
				if(!(("".equalsIgnoreCase(between) ) || ("N".equalsIgnoreCase(between))) && ("".equalsIgnoreCase(previous) || "N".equalsIgnoreCase(previous)))
				{
					if((!"".equals(ti))) 
						fdateTo= EWUtility.convertDate(ti,dateInputFormat);
					if((!"".equals(fi)) ) 
						fdateFrom= EWUtility.convertDate(fi,dateInputFormat);
				}
				else if((!("".equalsIgnoreCase(previous) )) && !("N".equalsIgnoreCase(previous)))
				{
					if ( (!"".equals(ti)))
						fdateTo= EWUtility.convertDate(ti,"DD/MM/YYYY");
					if ( (!"".equals(fi))) 
						fdateFrom= EWUtility.convertDate(fi,"DD/MM/YYYY");
				}
				String date="";

				// The criterion is op,from time[,to time]; BETWEEN gives "BETWEEN,<from>
				// 00:00:01,<to> 23:59:59", so both whole days are covered, while ">=" and "<="
				// carry only the one bound they use.
				if("BETWEEN".equalsIgnoreCase(dateOp))
				{
					date = dateOp + "," + fdateFrom + " 00:00:01" + "," + fdateTo + " 23:59:59";
				}
				else if(">=".equals(dateOp))
				{
					date = dateOp + "," + fdateFrom + " 00:00:01";
				}
				else if("<=".equals(dateOp))
				{
					date = dateOp + "," + fdateTo + " 23:59:59";
				}
						
				// With no converted bound at all, the date criterion is cleared so no date filter
				// is sent.
				if( "".equalsIgnoreCase(fdateFrom) && "".equalsIgnoreCase(fdateTo))
					date="";

				// Only the date field named by dateCriterion receives the criterion; an
				// unrecognised name leaves all three empty.
				if ((dateCriteria != null) && (!"".equalsIgnoreCase(dateCriteria)))  
				{
					//Check the type of date Criteria(Creation/Revision/Access).
					if("Creation".equalsIgnoreCase(dateCriteria))
					{
						crdate_criteria=date;
					}
					else if("Modified".equalsIgnoreCase(dateCriteria))
					{
						revdate_criteria = date;
					}
					else if("Accessed".equalsIgnoreCase(dateCriteria))
					{
						acdate_criteria  = date;
					}
				}
				else
				{
					dateCriteria = "Modified";
				}

			}

		// CurrentBatch defaults to 1; it must be numeric when present, or parseInt throws
		// NumberFormatException.
		int currBatch =1;
		if(request.getParameter("CurrentBatch")!=null)
			currBatch = Integer.parseInt(request.getParameter("CurrentBatch"));
				
		String startFrom="1";
		String numberOfRecToFetch =  request.getParameter("noOfRecToFetch");
		
		// A missing or undefined page size falls back to the session's search batch size.
		if(EWUtility.isNullOrUndefinedConstant(numberOfRecToFetch)) 
			numberOfRecToFetch = sessionBean.getSearchBatchSize();
		
		int sFrom = 1;
		if(currBatch >1)
		{
			// Batches are one-based: batch 3 with 20 records per batch starts at 20*2+1 = 41.
			sFrom = Integer.parseInt(numberOfRecToFetch)*(currBatch-1) + 1;
			startFrom = String.valueOf(sFrom);
		}


		String strIncludeTrashFlag="N";
		// LookInFolder must be present; searching inside the user's trash folder sets the
		// include-trash flag to "Y".
		if(strLookInFolder.equals(sessionBean.getLoggedInUser().getTrashFolderId()))
			strIncludeTrashFlag ="Y";

		strLookInFolder = dmsinputxml.getLookInFolderXml(strLookInFolder);

		String lookInFolderList = strLookInFolder;

		String restrictFolderXml = dmsinputxml.getObjectTypeXml("17");

		// Copied into the field so generateOutputParameterlist, called later on this instance,
		// knows whether folders carry data-class fields.
		dataAlsoFlagFinal=dataAlsoFlag;
		if("Y".equalsIgnoreCase(sortDDTField))
		{
			
			// Sorting on a data-class field uses the overload that also takes the selected data
			// class index and field index; the other two calls differ only in the flag just before
			// the final "Y", which is "N" when a data class was chosen and "Y" when not.
			this.inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),lookInFolderList,incSubFolders,name,ownerName,crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","O",startFrom,numberOfRecToFetch,orderBy,request.getParameter("SortOrder"),"N","G",strIncludeTrashFlag,"N","Y",selectedDataDefIndex,dataFieldIndex);
		}
		else if("Y".equals(dataAlsoFlagFinal))
		{
			this.inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),lookInFolderList,incSubFolders,name,ownerName,crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","O",startFrom,numberOfRecToFetch,orderBy,request.getParameter("SortOrder"),"N","G",strIncludeTrashFlag,"N","Y","");
		}
		else if("N".equals(dataAlsoFlagFinal))
		{
			this.inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),lookInFolderList,incSubFolders,name,ownerName,crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","O",startFrom,numberOfRecToFetch,orderBy,request.getParameter("SortOrder"),"N","G",strIncludeTrashFlag,"Y","Y","");
		}

		String generateReport = request.getParameter("GenerateReport");
		if(generateReport==null)
			generateReport = "";
		
		// In report mode the request built above is replaced: this call passes "Y" instead of "N"
		// before "G", adds the data-class flag as the last string and ends with 0.
		if("true".equalsIgnoreCase(generateReport))
		{
			//Call to dmsinputxml.getSearchFolderXml
			if("Y".equals(dataAlsoFlagFinal))
			{
				this.inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),lookInFolderList,incSubFolders,name,ownerName,crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","O",startFrom,numberOfRecToFetch,orderBy,request.getParameter("SortOrder"),"Y","G",strIncludeTrashFlag,"Y","Y","Y",0);
			}
			else
			{
				this.inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),lookInFolderList,incSubFolders,name,ownerName,crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","O",startFrom,numberOfRecToFetch,orderBy,request.getParameter("SortOrder"),"Y","G",strIncludeTrashFlag,"Y","Y","N",0);
			}
		}
		
	}	

	/**
	* Executes the search call built in generateInputXml and converts the response to JSON.
	* @return a JSON array string with the report file name, or the record counts followed by one entry per folder,
	* or the error message and code.
	* @exception Exception when the search service reports a known error condition.
	*/
	@Override
	public String generateOutputParameterlist() throws Exception
	{
		String outputxml= "";
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		JSONArray jsonArray = new JSONArray();
		  
		String generateReport = request.getParameter("GenerateReport");
		if(generateReport==null)
			generateReport = "";
		try
		{
			// inputXml must already have been built by generateInputXml; the call goes to the
			// search service at a fixed local host and port, and the raw response text is kept for
			// the error path below.
			outputxml= DMSCallBroker.execute(inputXml, "127.0.0.1", Short.parseShort("3333"), "", 0, true);
			xmlResponse = new DMSXmlResponse(outputxml);
		}
		catch(Exception excp)
		{
			EWNGLogger.debug("", excp, "");
			String errStr = String.valueOf(excp.getMessage());
			// Known failure messages are turned into user-facing EWException texts: full-text
			// service unavailable, a query of only ignored words, and a driver syntax error; any
			// other exception is rethrown unchanged.
			if((errStr.indexOf("not available.") !=-1) || (errStr.indexOf("Cannot use a CONTAINS or FREETEXT") !=-1))
			{
				throw new EWException("FTS Service not Currently Available. Please try after some Time");
			}
			else if(errStr.indexOf("query contained only ignored words")!=-1)
			{
				throw new EWException("Extraneous (noise) words such as a, and, is, or the do not help Full Text Search. Click Help for details.");
			}
			else if(errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error")!=-1)
			{
				throw new EWException("Invalid Search Condition");
			}
			else
			{
				throw excp;
			}
		}
		// Status "0" means success; in report mode the array holds one object with ReportFileName
		// only.
		if("0".equals(xmlResponse.getVal("Status")))
		{
			if("true".equalsIgnoreCase(generateReport))
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ReportFileName", xmlResponse.getVal("ReportFileName"));
				jsonArray.put(jsonObject);
			}
			else
			{
				// On success, the first array element always holds TotalNoOfRecords and
				// noOfRecordsFetched, and one element per folder follows it; reInitialize runs
				// before the loop, and skip after each folder advances to the next.
				DMSXmlList  folderList = xmlResponse.createList("Folders", "Folder");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("TotalNoOfRecords",xmlResponse.getVal("TotalNoOfRecords"));
				jsonObject.put("noOfRecordsFetched",xmlResponse.getVal("noOfRecordsFetched"));
				jsonArray.put(jsonObject);
				folderList.reInitialize();
				while(folderList.hasMoreElements())
				{
					// Without a data class, each folder gets its standard attributes and
					// NoOfFields of 0, with no FieldArray.
					if(!"Y".equals(dataAlsoFlagFinal))
					{
						jsonObject = new JSONObject();
						jsonObject.put("FolderIndex",folderList.getVal("FolderIndex"));
						jsonObject.put("FolderName",folderList.getVal("FolderName"));
						jsonObject.put("RevisedDateTime",folderList.getVal("RevisedDateTime"));
						jsonObject.put("CreationDateTime",folderList.getVal("CreationDateTime"));
						jsonObject.put("AccessDateTime",folderList.getVal("AccessDateTime"));
						jsonObject.put("Owner",folderList.getVal("Owner"));
						jsonObject.put("DataDefName",folderList.getVal("DataDefName"));
						jsonObject.put("LoginUserRights",folderList.getVal("LoginUserRights"));
						jsonObject.put("FolderPath",folderList.getVal("FolderPath"));
						jsonObject.put("AccessType",folderList.getVal("AccessType"));
						jsonObject.put("ParentFolderIndex",folderList.getVal("ParentFolderIndex"));
						jsonObject.put("NoOfFields",0);
						jsonObject.put("ImageVolumeIndex",folderList.getVal("ImageVolumeIndex"));
						jsonObject.put("FolderLock",folderList.getVal("FolderLock"));
						jsonObject.put("ISSecureFlag",folderList.getVal("ISSecureFlag"));
						jsonObject.put("ObjectType",folderList.getVal("ObjectType"));
						jsonArray.put(jsonObject);
					}
					else
					{
						DMSXmlResponse fieldResponse ;
						DMSXmlList fieldList ;
						int i = 0;
						JSONArray jsonFieldArray = new JSONArray();
						JSONObject jsonFieldObject ;
						jsonObject = new JSONObject();
						jsonObject.put("FolderIndex",folderList.getVal("FolderIndex"));
						jsonObject.put("FolderName",folderList.getVal("FolderName"));
						jsonObject.put("RevisedDateTime",folderList.getVal("RevisedDateTime"));
						jsonObject.put("CreationDateTime",folderList.getVal("CreationDateTime"));
						jsonObject.put("AccessDateTime",folderList.getVal("AccessDateTime"));
						jsonObject.put("Owner",folderList.getVal("Owner"));
						jsonObject.put("DataDefName",folderList.getVal("DataDefName"));
						jsonObject.put("LoginUserRights",folderList.getVal("LoginUserRights"));
						jsonObject.put("FolderPath",folderList.getVal("FolderPath"));
						jsonObject.put("AccessType",folderList.getVal("AccessType"));
						jsonObject.put("ParentFolderIndex",folderList.getVal("ParentFolderIndex"));
						jsonObject.put("FolderLock",folderList.getVal("FolderLock"));
						// With a data class, each folder's DataDefinition value is parsed as its
						// own XML response, and every Field becomes an object mapping IndexName,
						// IndexValue, IndexId and IndexType to FieldName, FieldValue, FieldIndex
						// and FieldType.
						String dataDefinition = folderList.getVal("DataDefinition");
						fieldResponse = new DMSXmlResponse(dataDefinition);
						fieldList = fieldResponse.createList("Fields", "Field");
						
						while(fieldList.hasMoreElements())
						{
							jsonFieldObject = new JSONObject();
							i = i + 1;
							jsonFieldObject.put("FieldName",fieldList.getVal("IndexName"));
							jsonFieldObject.put("FieldValue",fieldList.getVal("IndexValue"));
							jsonFieldObject.put("FieldIndex",fieldList.getVal("IndexId"));
							jsonFieldObject.put("FieldType",fieldList.getVal("IndexType"));
							jsonFieldArray.put(jsonFieldObject); 
							fieldList.skip();
						}
						jsonObject.put("FieldArray",jsonFieldArray);
						// NoOfFields is the count of Field entries read, so it always equals the
						// FieldArray length.
						jsonObject.put("NoOfFields",i);
						jsonObject.put("ImageVolumeIndex",folderList.getVal("ImageVolumeIndex"));
						jsonObject.put("ISSecureFlag",folderList.getVal("ISSecureFlag"));
						jsonObject.put("ObjectType",folderList.getVal("ObjectType"));
						jsonArray.put(jsonObject);
					}
					folderList.skip();
				}
			}
			return jsonArray.toString();
		}
		// A non-zero status returns a single object with the Error text and the Status as an
		// integer; Status must be numeric text, or parseInt throws NumberFormatException.
		xmlResponse = new DMSXmlResponse(outputxml);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ErrorMessage", xmlResponse.getVal("Error"));
		jsonObject.put("ErrorCode", Integer.parseInt(xmlResponse.getVal("Status")));
		jsonArray.put(jsonObject);
		return jsonArray.toString();
	}
	
	/**
	* This function is inherited from componenentbase to initialize the objects at runtime;
	* it stores the request, session bean and session and adds the comma separated
	* OptionalParameters to the required parameters.
	* @return none .
	* @exception none.
	*/
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is a comma-separated list whose names are added to requiredParameters
		// as given, duplicates included; a null, empty or literal "null" value adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && (!"null".equalsIgnoreCase(optionalParam)) && (!"".equals(optionalParam)))
		{
			StringTokenizer optionalTokens = new StringTokenizer(optionalParam,",");
				
			while(optionalTokens.hasMoreElements())
			{
				requiredParameters.add((String)optionalTokens.nextElement());
			}
		}
		
	}

}
