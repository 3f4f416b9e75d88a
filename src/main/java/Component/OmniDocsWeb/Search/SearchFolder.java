/*
 * Builds a folder-search request from a JSON request attribute, runs it through the session bean,
 * and turns the server's folder list into JSON. generateInputXml reads the search parameters,
 * converts the date ranges and data-class field filters, works out the paging start, and stores
 * the request in the inherited inputXml. generateOutputParameterlist then executes that inputXml
 * and maps each returned folder and its fields to JSON, along with cabinet and batching details.
 * initializeObject must run first because it sets the request, sessionBean and session that both
 * other methods read.
 */
package Component.OmniDocsWeb.Search;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFolder extends ComponentBase {

    /**
     * Set from the local dataAlsoFlag in generateInputXml: "Y" when a data class was given,
     * otherwise "N". It selects which search request variant is built.
     */
    String dataAlsoFlagFinal = "";

    /**
     * Every parameter is read from the "Parameters" object of the JSONRequest attribute. A missing
     * key raises JSONException, which is logged and rethrown as IOException; only maxHitCount is
     * optional.
     */
    @Override
    public void generateInputXml() throws Exception {
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		
        String incSubFolders = "";
        String strLookInFolder = "";
        String name = "";
        String ownerName = "";
        String dataclass = "";
        String previous = "";
        String between = "";
        String dateCriteria = "";
        String dateTo = "";
        String ddCriteria = "";
        String sortDDTField = "";
        String numberOfRecToFetch = "10" ;
        String currentBatch = "";
        int currBatch = 1;
        String startFrom = "1"; 
        String orderBy = "";
        String sortOrder = "";
        String crdate_criteria = "";
        String acdate_criteria = "";
        String revdate_criteria = "";
        String dataclassIndex = "";
        String dataclassName = "";
        String dataDefCriterion = "";
        String strDataDefListXml = "";
        String dataFieldIndex = "";
        String selectedDataDefIndex = "";
        String dataAlsoFlag="N";
		String maxHitCount = "N";
		String StatusFlag = "G";

        StringBuffer  strInput = new StringBuffer();
        String line = null;
        JSONObject jsonObject = null;
        DMSInputXml dmsinputxml = new DMSInputXml();
        String batch = "";
        String from = "";
        
        incSubFolders = "N";
        try{
        	// toString on the attribute means a missing JSONRequest attribute fails with
        	// NullPointerException here, not with JSONException.
        	jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
        	strLookInFolder = jsonObject.getJSONObject("Parameters").getString("folderIndex");	
			name = jsonObject.getJSONObject("Parameters").getString("folderName");
			ownerName = jsonObject.getJSONObject("Parameters").getString("ownerName");
			crdate_criteria = jsonObject.getJSONObject("Parameters").getString("creationDate");
			acdate_criteria = "";
			revdate_criteria = jsonObject.getJSONObject("Parameters").getString("modifiedDate");

			  // Expects exactly three comma-separated tokens: operator, first date, second date.
			  // Each date is converted from the cabinet date format, then widened to the whole
			  // day, e.g. "op,D1,D2" becomes "op,C1 00:00:01,C2 23:59:59". With fewer tokens,
			  // nextToken throws NoSuchElementException.
			  if ((revdate_criteria != null) && (!"".equalsIgnoreCase(revdate_criteria)))
			  {
				  StringTokenizer stRevDate = new StringTokenizer(revdate_criteria, ",");
				  while (stRevDate.hasMoreTokens())
				  {
					  String operator = stRevDate.nextToken();

					  String firstDate =  stRevDate.nextToken();

					  firstDate = EWUtility.convertDate(firstDate, dateFormat);

					  String secondDate =  stRevDate.nextToken();

					  secondDate = EWUtility.convertDate(secondDate, dateFormat);

					  revdate_criteria = operator + "," + firstDate + " 00:00:01," + secondDate + " 23:59:59";

				  }
			  }

			  orderBy = jsonObject.getJSONObject("Parameters").getString("orderBy");
			  sortOrder = jsonObject.getJSONObject("Parameters").getString("sortOrder");
			  batch = jsonObject.getJSONObject("Parameters").getString("currentBatch");
			  from = jsonObject.getJSONObject("Parameters").getString("from");
			  // A non-numeric currentBatch throws NumberFormatException, which the JSONException
			  // handler below does not catch.
			  currBatch = Integer.parseInt(batch);
			  dataclass = jsonObject.getJSONObject("Parameters").getString("dataClassName"); 
			  ddCriteria = jsonObject.getJSONObject("Parameters").getString("dataClassFields");
			  sortDDTField = jsonObject.getJSONObject("Parameters").getString("sortOnDDTField");
			  numberOfRecToFetch = jsonObject.getJSONObject("Parameters").getString("noOfRecordsToFetch");
			  maxHitCount = jsonObject.getJSONObject("Parameters").has("maxHitCount") ? jsonObject.getJSONObject("Parameters").getString("maxHitCount") : "N";
			   
        }catch(JSONException e){
			EWNGLogger.debug("",e,sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}
		
		// dataClassName has the form "name#index", e.g. "Name#5" gives name "Name" and index "5".
		// A value without '#' makes substring(0, -1) throw.
		if(!"".equals(dataclass) && dataclass!=null){
			 dataclassName = dataclass.substring(0, dataclass.indexOf("#"));
			 dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
			 dataAlsoFlag="Y";
			 
			  String dataDefCriteria = "";		
			  StringTokenizer stFirst = new StringTokenizer(ddCriteria,"\u0018");		
			
			while (stFirst.hasMoreTokens()) {
				String token = stFirst.nextToken();	
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while (stSecond.hasMoreTokens()) {	
					String filedSeq = stSecond.nextToken();				
					String indexId = stSecond.nextToken();

					String indexType =  stSecond.nextToken();
					String fieldSecure =  stSecond.nextToken();
					String operator = stSecond.nextToken();
					// Maps the client's operator words to the symbols the search request uses.
					// Unrecognised operators pass through unchanged.
					if("contains".equalsIgnoreCase(operator)){
						operator = "like";
					}else if("equals".equalsIgnoreCase(operator)){
						operator = "=";
					}else if("NotEquals".equalsIgnoreCase(operator)){
						operator = "<>";
					}else if("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator)){
						operator = "<=";
					}else if("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator)){
						operator = ">=";
					}else if("bt".equalsIgnoreCase(operator)){
						operator = "Between";
					}else if("lt".equalsIgnoreCase(operator)){
						operator = "<";
					}else if("gt".equalsIgnoreCase(operator)){
						operator = ">";
					}

					String indexVal = stSecond.nextToken();	 
					// These two marker values are treated as an empty filter and become the
					// wildcard "*". The wildcard is then skipped below.
					if("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)){
						indexVal = "*";
					}

					// Date values are converted to the cabinet date format here, except for
					// Between. A Between value holds two parts and is converted piece by piece
					// further down.
					if("D".equalsIgnoreCase(indexType) && !"*".equalsIgnoreCase(indexVal))
					  {
						  StringTokenizer stDate = new StringTokenizer(indexVal, "/");
						  if(!("Between".equalsIgnoreCase(operator)))
						  {
							  indexVal = EWUtility.convertDate(indexVal, dateFormat);
						  }
					  }

					  // A contains search on a string field is turned into a substring match, e.g.
					  // "abc" becomes "*abc*".
					  if(("like".equalsIgnoreCase(operator)) && (!"*".equals(indexVal)) && ("S".equalsIgnoreCase(indexType)))
					  {
						  indexVal = "*" + indexVal + "*";
					  }

					String joinCondition = stSecond.nextToken();
					if("Between".equals(operator) && indexVal.indexOf("\u0016") != -1 && !"".equals(indexVal.substring(0,indexVal.indexOf("\u0016"))) && !"\u0015".equals(indexVal.substring(0,indexVal.indexOf("\u0016"))))
					{	//For between check both values should be not "" and not restricted characters
						String Val1 = indexVal.substring(0,indexVal.indexOf("\u0016"));
						if("d".equalsIgnoreCase(indexType))
						{
							Val1 = EWUtility.convertDate(Val1, dateFormat);
						}
						String oper = ">=";
						// This call uses the overload without the index type, unlike the
						// upper-bound call below.
						dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, fieldSecure, Val1, "AND");

						Val1 = indexVal.substring(indexVal.indexOf("\u0016")+1, indexVal.length());
						if("d".equalsIgnoreCase(indexType))
						{
							Val1 = EWUtility.convertDate(Val1, dateFormat);
						}
						oper = "<=";
						dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, fieldSecure, Val1, indexType, joinCondition);
					}
					else
					{
						if(!indexVal.trim().equals("*")) //wildcard-only values add no criteria
						{
							dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, operator, fieldSecure, indexVal, indexType, joinCondition);
						}
					}
				}
			}
			 // With no usable filters, dataDefCriterion stays null, and the search then carries no
			 // field criteria.
			 if ("".equals(dataDefCriteria)) {
						dataDefCriterion = null;
			 } else {
						dataDefCriterion = dmsinputxml.getDataDefCriterionXml(dataclassIndex, dataDefCriteria);
			}
			 
			 if("None#0".equalsIgnoreCase(dataclass)){
				dataDefCriteria = dmsinputxml.getDataDefXml("0");
			 }	  
		}	 
					 	 
		// The criterion XML is wrapped with the cabinet name and checked before any request is
		// built. Failing the check raises EWException.
		if(!dmsinputxml.validateDataClassFieldValues(
				"<CabinetName>" + sessionBean.getCabinetNameCustom() +


				"</CabinetName>" +
				"<DataDefCriterion>" +
				dataDefCriterion + "</DataDefCriterion>")) {
					throw new EWException("Invalid input received.");
		}

		 selectedDataDefIndex = dataclassIndex; 
		 
		  // When sorting on a data-class field, the requested sort key moves into dataFieldIndex.
		  // orderBy is then cleared so the search does not also sort on it as a folder property.
		  if ("Y".equalsIgnoreCase(sortDDTField))
		  {
		  	 dataFieldIndex = orderBy;
		  	 orderBy = "";
		  }
		
		
		if(!"".equalsIgnoreCase(dataclass) && dataclass!=null){
			  strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
		}

		// When from is not "browse", this branch runs even for an empty creation date. The
		// tokenizer then finds no tokens, so crdate_criteria stays "" instead of becoming null.
		// The same three-token rule and day widening as for modified dates applies.
		if ((!"".equalsIgnoreCase(crdate_criteria) && (crdate_criteria != null)) || !from.equalsIgnoreCase("browse"))
		{
			StringTokenizer stCreatedDate = new StringTokenizer(crdate_criteria, ",");
		    while (stCreatedDate.hasMoreTokens())
		    {
		    	String operator = stCreatedDate.nextToken();
		        String firstDate =  stCreatedDate.nextToken();
		        firstDate = EWUtility.convertDate(firstDate, dateFormat);

		        String secondDate =  stCreatedDate.nextToken();

				secondDate = EWUtility.convertDate(secondDate, dateFormat);

		        crdate_criteria = operator + "," + firstDate + " 00:00:01," + secondDate + " 23:59:59";
		    }
		}else{
			crdate_criteria = null;
		}
		String strIncludeTrashFlag = "N";
		// Searching inside the logged-in user's trash folder sets the include-trash flag, so
		// trashed folders are returned.
		if(strLookInFolder.equals(this.sessionBean.getLoggedInUser().getTrashFolderId())) {
			strIncludeTrashFlag = "Y";
		}
	  strLookInFolder=dmsinputxml.getLookInFolderXml(strLookInFolder);

	  String lookInFolderList=strLookInFolder;
      dataAlsoFlagFinal=dataAlsoFlag;

		 // Paging is 1-based. For example, 10 records per batch with currentBatch 3 gives
		 // startFrom = 10 * 2 + 1 = 21; batch 1 keeps the initial "1".
		 if(currBatch>1)
		 {
			 int sFrom = (Integer.parseInt(numberOfRecToFetch)* (currBatch-1) + 1);
			 startFrom = String.valueOf(sFrom);
		 }
		 // The data-field sort variant passes the selected data-class index and field index as
		 // extra arguments. The other two variants differ from each other only in the flag after
		 // "N", which follows dataAlsoFlagFinal.
		 if("Y".equalsIgnoreCase(sortDDTField))
		 {

			 					inputXml = dmsinputxml.getSearchFolderXml
								   (sessionBean.getCabinetName(),sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName,
											crdate_criteria, "", acdate_criteria, revdate_criteria, strDataDefListXml,
											dataDefCriterion, "0", "", "B", startFrom, numberOfRecToFetch, orderBy, sortOrder,
											maxHitCount, StatusFlag, strIncludeTrashFlag, "N", "Y", 
											selectedDataDefIndex,dataFieldIndex);
		 }
		else{// folders are searched even when no data class or data class fields are specified
	    if("Y".equals(dataAlsoFlagFinal)){
               inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(),
								sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name,
								ownerName, crdate_criteria, "", acdate_criteria,
								revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
								"", "B", startFrom, numberOfRecToFetch, orderBy, sortOrder,
								maxHitCount, StatusFlag, strIncludeTrashFlag, "N", "Y","");			
              
         }else if("N".equals(dataAlsoFlagFinal)){
               
			inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(),
								sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name,
								ownerName, crdate_criteria, "", acdate_criteria,
								revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
								"", "B", startFrom, numberOfRecToFetch, orderBy, sortOrder,
								maxHitCount, StatusFlag, strIncludeTrashFlag, "N", "N","");			
         }
		}
	}


	 /**
	  * Executes the inputXml built by generateInputXml, so that method must run first. Returns a
	  * JSON string with CabinetInfo, FolderInfo and BatchingInfo.
	  */
	 @Override
	 public String generateOutputParameterlist() throws Exception  {
		 String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		 
		 String outputxml = "";
		 DMSXmlResponse xmlResponse = new DMSXmlResponse();
		 JSONArray jsonArray = new JSONArray();
		 String generateReport = "";
		 ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
		 try{
			 outputxml = sessionBean.execute(inputXml);

			 xmlResponse = new DMSXmlResponse(outputxml);
			
		 }catch(EWException excp){
							// Known server messages are turned into user-readable errors. Any
							// other EWException is passed on.
							String errStr = excp.getMessage();
							// These server message fragments are matched by substring and replaced
							// with fixed user-facing messages.
							if(errStr.indexOf("not available.") !=-1 || errStr.indexOf("Cannot use a CONTAINS or FREETEXT") !=-1 ) {
								throw new EWException("FTS Service not Currently Available. Please try after some Time");
		              		} else if(errStr.indexOf("query contained only ignored words") !=-1) {
		                        throw new EWException("Extraneous (noise) words such as a, and, is, or the do not help Full Text Search. Click Help for details.");
		              		} else if(errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error")!=-1)
		                        throw new EWException("Invalid Search Condition");
		              		else throw excp;
		  }

		   // Status "0" means success. Any other status becomes an EWException carrying the Error
		   // text and the numeric status, and a non-numeric status makes parseInt throw instead.
		   if("0".equalsIgnoreCase(xmlResponse.getVal("Status"))){

			   int i = 0;

			   DMSXmlList folderList = xmlResponse.createList("Folders", "Folder");
			   jsonArray = new JSONArray();

			   // cabinet info for display
			  
			   JSONObject cabinetObject = new JSONObject(); 
			   cabinetObject.put("CabinetName",sessionBean.getCabinetName()); 
			   cabinetObject.put("CabinetID","0"); 
			   
			   JSONObject batching = new JSONObject();

			   // The batching counts are copied as returned by the server, for the client's
			   // paging.
			   batching.put("NoOfRecordsFetched", xmlResponse.getVal("NoOfRecordsFetched"));
			   batching.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
			   batching.put("MaximumHitCount", xmlResponse.getVal("MaximumHitCount"));
			   
			   JSONObject finalObject = new JSONObject();
			   finalObject.put("CabinetInfo",cabinetObject); 
			   
			   // The folder list is reset to its first element before walking it, and skip
			   // advances one element per pass.
			   folderList.reInitialize();
			   while(folderList.hasMoreElements()){
					 JSONArray jsonFieldArray = new JSONArray();
					 i = 0;
					 JSONObject jsonObject = new JSONObject();
					 jsonObject.put("FolderIndex", folderList.getVal("FolderIndex"));
					 jsonObject.put("FolderName", folderList.getVal("FolderName"));

					 // Creation and revision times are reformatted into the cabinet date format
					 // without milliseconds.
					 String creationDateTime = folderList.getVal("CreationDateTime");
					 jsonObject.put("CreationDateTime",EWUtility.dateAndTimeWithOutMilliSec(creationDateTime, dateFormat));

					 String revisedDateTime = folderList.getVal("RevisedDateTime");				
					 jsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(revisedDateTime, dateFormat));

					 jsonObject.put("Owner", folderList.getVal("Owner"));
					 String dataDefIndex = folderList.getVal("DataDefIndex");
					 String dataDefName ="";
					 String noOfSubFolders = folderList.getVal("NoOfSubFolders");	

					 // Index "0" marks a folder with no data class. Its name comes from the "None"
					 // entry of the odwebgen bundle, and a missing key throws
					 // MissingResourceException.
					 if(dataDefIndex.equalsIgnoreCase("0")){
						 dataDefName = genRSB.getString("None");
					 }
					 else{
						 dataDefName = folderList.getVal("DataDefName");
					 }
					 
					 jsonObject.put("DataDefIndex", dataDefIndex);
					 jsonObject.put("DataDefName", dataDefName);
					 jsonObject.put("NoOfSubFolders", noOfSubFolders);
					 
					 // Each folder carries its own data-definition XML, which is parsed separately
					 // to list its fields.
					 String dataDefinition = folderList.getVal("DataDefinition");
					 DMSXmlResponse fieldResponse = new DMSXmlResponse(dataDefinition);
					 DMSXmlList fieldList = fieldResponse.createList("Fields", "Field");
					 // i counts this folder's fields and is reported as NoOfFields. It is reset
					 // for every folder.
					 while (fieldList.hasMoreElements()){
						 JSONObject jsonFieldObject = new JSONObject();
						 i++;
					 	 jsonFieldObject.put("FieldName", fieldList.getVal("IndexName"));
					 	 String indexType = fieldList.getVal("IndexType"); 
					 	 String indexValue = fieldList.getVal("IndexValue");
					 	 // Date-type fields get the same date reformatting as the folder times;
					 	 // other types are copied as is.
					 	 if(indexType.equalsIgnoreCase("D")){
					 		jsonFieldObject.put("FieldValue", EWUtility.dateAndTimeWithOutMilliSec(indexValue, dateFormat));
					 	 }
					 	 else{
					 		jsonFieldObject.put("FieldValue", indexValue);
						 }
					 	 jsonFieldObject.put("FieldIndex", fieldList.getVal("IndexId"));
					 	 jsonFieldObject.put("FieldType", indexType);
					 	 jsonFieldArray.put(jsonFieldObject);
						 fieldList.skip();
					 }
					 jsonObject.put("FieldArray", jsonFieldArray);
					 jsonObject.put("NoOfFields", i);
					 jsonArray.put(jsonObject);
					 folderList.skip();
			   }
			   finalObject.put("FolderInfo",jsonArray);
			   finalObject.put("BatchingInfo", batching);
			   return finalObject.toString();
		   } else {
					throw new EWException(xmlResponse.getVal("Error"),Integer.parseInt(xmlResponse.getVal("Status")));
					}
	 }

	/**
	 * Stores the request, session bean and session for the two methods above. Then adds each
	 * comma-separated entry of the OptionalParameters request parameter to requiredParameters.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session)throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session =session;
		String optionalParam = this.request.getParameter("OptionalParameters");
    StringTokenizer str = null;
    // Null, empty and the literal text "null" are all treated as having no optional parameters.
    if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)){
	    	str = new StringTokenizer(optionalParam,",");
	    	while (str.hasMoreElements()){
	    		  requiredParameters.add((String)str.nextElement());
	    	}
   	}
	}

}
