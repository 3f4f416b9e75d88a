/*
 * Runs a records-management file plan search from a JSON request and returns the hits as a JSON
 * array string. generateOutputParameterlist parses the request, copies each filled criterion onto
 * one RMFilePlan, calls NGRM_SearchFilePlanExt, then turns each returned item into a JSON object.
 * createDDCriteria, createMarkingCriteria and createDateCriteria flatten JSON field lists into
 * delimited strings. The main method and setMarkingsCriteria split those strings back into
 * criterion objects, and getOperator maps operator names. Filled criteria clear the shared
 * emptyFlag, and the search is refused while it is still set, so initializeObject must run first
 * and an instance should serve one search.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.RMUtility;
import com.garlevel.rms.rmsapi.fileplan.RMFilePlan;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMDataDefCriterion_Base;
import com.garlevel.rms.utilclasses.RMFilePlan_Base;
import com.garlevel.rms.xmlapi.utilclasses.RMDataDefinition_Util;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFileplan extends ComponentBase
{
	/**
	 * Starts true and is cleared by every criterion that is actually applied. If it is still true
	 * when the criteria have been read, the search is refused. Nothing in this class sets it back to
	 * true, so one instance serves one search.
	 */
	public boolean emptyFlag = true;
	
	/**
	 * Prefix put in front of most single-value criteria before they go to RMFilePlan: the value
	 * follows directly, so a name of "abc" is sent as "=####AND####abc". The date ranges below use
	 * only the "####AND####" part because their own text starts with "BETWEEN". It is also set as
	 * the whole value of the global-index, data-definition-index and data-definition-criteria
	 * fields.
	 */
	private static final String OPERATORS = "=####AND####";

	/**
	 * Stores the request, session bean and HTTP session in the inherited fields;
	 * generateOutputParameterlist reads all three, so this must be called before it.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
	}

	/**
	 * Builds nothing: the search is driven through RMFilePlan setters in
	 * generateOutputParameterlist, not through an input XML string.
	 */
	@Override
	public void generateInputXml() throws Exception {

	}

	/* Generate output parameter list
	 * @see Component.ComponentBase#generateOutputParameterlist()
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		
		// Reads the whole search from the request, fills objRMFileplan step by step, runs the
		// search once, and renders the result. The criteria blocks can run in any order among
		// themselves, but they must all finish before the emptyFlag check, because each one that
		// applies a value clears that flag.
		JSONObject jsonObject = null;
    	String inputXml =null;
    	
    	// The RMS session is taken from the HTTP session attribute "rmsSession"; the search object
    	// is bound to it for its whole life.
    	RMFilePlan objRMFileplan = new RMFilePlan((RMSSession)session.getAttribute("rmsSession"));
    	RMUtility objRMUtility = new RMUtility();
    	
    	try{
			// The request body arrives as the request attribute "JSONRequest" rather than as a
			// parameter. A parse failure is logged and rethrown as an IOException, so nothing is
			// searched.
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
		}catch (JSONException e) {
			EWNGLogger.debug("Error parsing JSON request string",e,"");
			throw new IOException("Error parsing JSON request string");
		}
    	
        DMSInputXml dmsinputxml = new DMSInputXml();
        // includereferences is passed to the search unchanged and also echoed into every result
        // item as ReferenceFlag.
        String incReferences = jsonObject.getString("includereferences");
        // Only the exact string "true" turns on sub-folder search; any other value, including
        // "TRUE", leaves it at "N".
        String incSubFolders =  "N";
        if(jsonObject.getString("includeSubFolder").equals("true"))
        	incSubFolders = "Y";
        
        // The look-in folder id is handed to setM_vectLookInFolders later, after all criteria have
        // been read.
        String strLookInFolder = jsonObject.getString("lookinfolderid");
        
        
        // The request carries criteria in two groups: inputFields holds the general fields and the
        // data class, and rmsInputFields holds file plan fields, record policy rules, markings and
        // the folder type.
        JSONObject inputFields = jsonObject.getJSONObject("inputFields");
        JSONArray general = inputFields.getJSONArray("general");
        
        JSONObject rmsInputFields = jsonObject.getJSONObject("rmsInputFields");
        JSONArray advancedFields = rmsInputFields.getJSONArray("fileplanAdvancedFields");
        JSONArray recordPolicy = rmsInputFields.getJSONArray("recordPolicy");
        String folderType = rmsInputFields.getString("folderType");
        
        
        // The search UID from the client is set before any criteria and is not used anywhere else
        // in this method.
        objRMFileplan.setM_strSearchUID(jsonObject.getString("searchUID"));
       
        // Each general field is matched by its trimmed name; names not listed in the switch are
        // ignored. An empty value never adds a criterion or clears emptyFlag.
        for(int j=0; j< general.length();j++)
        {
               		
        			String fieldName = general.getJSONObject(j).getString("name").trim();
               		String fieldValue = general.getJSONObject(j).getString("fieldValue").trim();
               		
               		
               		switch(fieldName){
               		
               			// A name that starts with "*" is skipped entirely, so a pure wildcard
               			// search cannot satisfy the non-empty check on its own.
               			case "Name":
            					if((!fieldValue.isEmpty()) && !fieldValue.startsWith("*"))
            					{
            						emptyFlag = false;
            						objRMFileplan.setM_strFolderName(OPERATORS + fieldValue);	
            					}
               					break;      				
               					
               			// The owner criterion carries the user type after a comma, so value "abc"
               			// with userType "G" is sent as "=####AND####abc,G". Unlike Name, a leading
               			// "*" is accepted here.
               			case "Owner":
               					if(!fieldValue.isEmpty())
               					{       						
               						emptyFlag = false;
               						objRMFileplan.setM_strOwnerName(OPERATORS + fieldValue + "," + general.getJSONObject(j).getString("userType").trim());
               					}
               					break;
               					
               			// createDateCriteria returns an empty string only for an empty input; any
               			// other value becomes a BETWEEN range and clears emptyFlag.
               			case "CreatedDate":
               					String crdate_criteria = createDateCriteria(fieldValue);
               					if (!crdate_criteria.isEmpty())
               					{
               						emptyFlag = false;
               						objRMFileplan.setM_strCreationDateRange("####AND####" + crdate_criteria);
               						}
               				break;
               				
               			// Same handling as the creation date, applied to the revised date range.
               			case "ModifiedDate":
               					String revdate_criteria = createDateCriteria(fieldValue);
               					if (!revdate_criteria.isEmpty())
               					{
               						emptyFlag = false;
               						objRMFileplan.setM_strRevisedDateRange("####AND####" + revdate_criteria);
               						}
               				break;
               				
               			// Same handling again, applied to the last accessed date range.
               			case "AccessedDate":
               					
               					String acdate_criteria = createDateCriteria(fieldValue);
               					if (!acdate_criteria.isEmpty())
               					{
               						emptyFlag = false;
               						objRMFileplan.setM_strAccessedDateRange("####AND####" + acdate_criteria);
               					}
               				break;
               
               		}
        	}

       // The cabinet's configured date format, falling back to "DD/MM/YYYY", is used both to parse
       // Between dates in the data class criteria and to format every date written into the
       // results.
       String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");

       // The data class is kept as "name#id". When both parts are empty the string is just "#" and
       // is reset to empty, which later means no data class was chosen.
       String dataclass = inputFields.getJSONObject("dataClass").getString("dataClassName")+ "#"+inputFields.getJSONObject("dataClass").getString("dataClassId");
       if (dataclass.equals("#"))
           dataclass = "";

      // The data class fields are flattened now even if no data class is chosen; the string is
      // parsed only inside the data class block below.
      String ddCriteria = createDDCriteria(inputFields.getJSONObject("dataClass").getJSONArray("dataClassFields"));
      // When sortDDTField is "Y", the sort value is treated as a data class field and moved out of
      // the normal order-by setting further down.
      String sortDDTField = inputFields.getJSONObject("dataClass").getString("sortDDTField");
      
       // Marking fields with a value become one "$"-separated string, and setMarkingsCriteria
       // turns it into global index criteria on the search object and clears emptyFlag when it is
       // not empty.
       String markingCriteria = createMarkingCriteria(rmsInputFields.getJSONArray("markings"));
       setMarkingsCriteria(markingCriteria,objRMFileplan);

       objRMFileplan.setM_strGlobalIndexesValue("=####AND####");

       JSONObject settingsJson = jsonObject.getJSONObject("settings");
       // The sort field name from the settings is mapped to the numeric column code the search
       // expects. A name with no case here passes through unchanged, and several names share one
       // code, for example ModifiedDate, RevisedDateTime and DeletedDateTime all map to "5".
       String orderBy = settingsJson.getJSONObject("sortOn").getString("name"); 
       
       switch(orderBy)
       {
       		case "Name":
       					orderBy="2";
       					break;
       					
       		case "Owner":
       					orderBy="3";
       					break;
       					
       		case "ModifiedDate":
       					orderBy="5";
       					break;
       					
       		case "RevisedDateTime":
			   			orderBy="5";
       					break;
			  		
       		case "DeletedDateTime":
       					orderBy="5";
       					break;
			 			
       		case "Created":
       		case "CreatedDate":
       					orderBy="4";
       					break;
			 			
       		case "Barcode":
       					orderBy="17";
       					break;
			 			
       		case "VitalRecord":
       					orderBy="12";
       					break;
			
       		case "VitalRecordReviewDate":
       		case "VitalReviewDate":
       					orderBy="13";
       					break;
			 			
       		case "BackupMedia":
       					orderBy="29";
       					break;
       					
       		case "DispositionAuthority":
       					orderBy="23";
       					break;
					  			
       		case "OpenedDate":
       					orderBy="14";
       					break;
					  	
       		case "ClosedDate":
       					orderBy="15";
       					break;
					  	
       		case "ReceivedDate":
       					orderBy="21";
       					break;
					  	
       		case "ReturnDate":
       					orderBy="30";
       					break;
					  	
       		case "TransferStatus":
       					orderBy="19";
       					break;
					  	
       		case "CurrentBorrower":
       					orderBy="34";
       					break;
					  	
       		case "Category":
       					orderBy="22";
       					break;
					  
       		case "PhysicalLocation":
       		case "Location":
       					orderBy="31";
       					break;
						  
       		case "Box":
       					orderBy="32";
       					break;
					  	
       		case "RecordFolderId":
       					orderBy="1";
       					break;
					  			
       		case "FileNumberingRule":
       					orderBy="33";
       					break;
						  
       		case "CutOffRollOverRule":
       					orderBy="24";
       					break;
					  	
       		case "RetentionRule":
       					orderBy="25";
       					break;
					  	
       		case "StorageRule":
       					orderBy="26";
       					break;
					  	
       		case "ClassNumber":
       					orderBy="35";
       					break;
					  	
       		case "FileNumber":
       					orderBy="36";
       					break;
					  	
       		case "FilePartNumber":
       					orderBy="37";
       					break;
						  
       }

       String sortOrder = settingsJson.getString("sortOrder");
       // Only "Ascending" and "Descending" are translated to "A" and "D"; any other sort order
       // text is passed to the search as received.
       switch(sortOrder)
       {
		  	 case "Ascending":
		  			 sortOrder = "A";
                     break;

			case "Descending":
					 sortOrder = "D";
                     break;
		  }

       // dataAlsoFlagFinal stays "N" unless a data class is chosen; it is later used both as the
       // search's data-also flag and to decide whether each result carries its data class field
       // values.
       String dataAlsoFlagFinal = "N";
       String dataclassIndex="";
       String dataclassName="";
       objRMFileplan.setM_strDataDefIndexesValue(OPERATORS);
       // Choosing a data class counts as a criterion by itself, so it clears emptyFlag even when
       // none of its fields has a value.
       if (dataclass != null && !dataclass.equals(""))
       {
    	   emptyFlag = false;
            // The name and id are split at the first "#", so "Invoice#12" gives name "Invoice" and
            // index "12".
            dataclassName = dataclass.substring(0, dataclass.indexOf("#"));
            dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
            dataAlsoFlagFinal = "Y";
         // Records whether any data class field criterion was added; if none was, the bare data
         // class index is added to the definition index list instead.
         boolean dataDefCriteria = false; 
         StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");
         while(stFirst.hasMoreTokens()){
        	 String token = stFirst.nextToken();
        	 // name, id, type, flag, operator, value, join condition
        	 StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
        	 // Each pass reads seven tokens in a fixed order, so normally it runs once per entry;
        	 // an entry with fewer parts makes nextToken throw NoSuchElementException.
        	 while(stSecond.hasMoreTokens()){
        		 stSecond.nextToken();
        		 String indexId = stSecond.nextToken();
        		 String indexType = stSecond.nextToken();
        		 stSecond.nextToken();
        		 // The operator name from the client is mapped by getOperator, for example
        		 // "Contains" to "like" and "bt" to "Between".
        		 String operator = getOperator(stSecond.nextToken());
        		 String indexVal = "";
        		 indexVal = stSecond.nextToken();
        	     if("\u0015".equals(indexVal) || ("\u0015" + "\u0016").equals(indexVal)) {
        	    	 indexVal="*";
        	     }
        		 // Single date values go from day/month/year to year-month-day. Day and month are
        		 // padded to two digits, so "7/4/yyyy" becomes "yyyy-04-07". Between dates are
        		 // skipped here and converted with convertDate in the Between branch below instead.
        		 if ("D".equalsIgnoreCase(indexType) && !"*".equalsIgnoreCase(indexVal) && !"Between".equalsIgnoreCase(operator)) {
            	     // Integer.parseInt strips any leading zero from the day before it is padded
            	     // again, so "07" and "7" both give "07"; a non-numeric day throws
            	     // NumberFormatException. The month is only padded, never parsed.
            	     String date = "",month = "",year = "";
            	     StringTokenizer stFirst1 = new StringTokenizer(indexVal, "/");
            	     date = Integer.parseInt(stFirst1.nextToken()) + "";
            	     month = stFirst1.nextToken();
            	     year = stFirst1.nextToken();
            	     if (date.length() == 1)
            	     {
            	          date = "0" + date;
            	     }
            	     if (month.length() == 1)
            	     {
            	          month = "0" + month;
            	     }
            	     indexVal = year + "-" + month + "-" + date;
        		 }
        		 
        		// getOperator maps "IsNull" to "NotNull", and that case always sends the value
        		// "**", whatever the user typed.
        		if("NotNull".equalsIgnoreCase(operator)) {
                	indexVal = "**";
                }
                else if ("like".equalsIgnoreCase(operator)) {
                	// A like on a string field is wrapped on both sides, so "abc" becomes "*abc*".
                	// A lone "*" is left alone, so the check for a lone "*" below still drops it.
                	if( !"*".equals(indexVal) && "S".equalsIgnoreCase(indexType) ){
                		indexVal = "*" + indexVal + "*";
                	}
                }
        		// The join condition is the last token of the entry, so it can only be read after
        		// the value has been consumed.
        		String joinCondition = stSecond.nextToken();
               	if("Between".equalsIgnoreCase(operator) && (indexVal.indexOf("\u0016") != -1)
               		&& (!"".equals(indexVal.substring(0, indexVal.indexOf("\u0016")))
               		&& (!"\u0015".equals(indexVal.substring(0, indexVal.indexOf("\u0016")))))) {
               		
		       	  	// Dates in a range are converted with EWUtility.convertDate and the cabinet
		       	  	// date format, not with the manual day/month/year reordering used for single
		       	  	// dates above.
		       	  	String Val1 = indexVal.substring(0, indexVal.indexOf("\u0016"));
		       	  	if("d".equalsIgnoreCase(indexType)){
		       	  		Val1 = EWUtility.convertDate(Val1,dateFormat);
		       	  	}
		       	  	String oper = ">=";
		       		RMDataDefCriterion_Base objRMDataDefCriterion = new RMDataDefCriterion_Base();
		       		objRMDataDefCriterion.m_strDataDefIndex = dataclassIndex;
		       		objRMDataDefCriterion.m_strIndexID =  indexId;
		       		objRMDataDefCriterion.m_strOperator =  oper;
		       		objRMDataDefCriterion.m_strIndexVal =  Val1;
		       		// The lower bound is always joined by AND so the pair behaves as one range;
		       		// only the upper bound carries the user's join condition to the next
		       		// criterion.
		       		objRMDataDefCriterion.m_strJoinCondition = "AND";
		       		objRMFileplan.m_vectDataDefCriteria.add(objRMDataDefCriterion);
		       		Val1 = indexVal.substring((indexVal.indexOf("\u0016") + 1), indexVal.length());
		       		if("d".equalsIgnoreCase(indexType)){
		       			Val1 = EWUtility.convertDate(Val1,dateFormat);
		       	  	}
		       		oper = "<=";
		       		RMDataDefCriterion_Base objRMDataDefCriterion1 = new RMDataDefCriterion_Base();
		       		objRMDataDefCriterion1.m_strDataDefIndex = dataclassIndex;
		       		objRMDataDefCriterion1.m_strIndexID =  indexId;
		       		objRMDataDefCriterion1.m_strOperator =  oper;
		       		objRMDataDefCriterion1.m_strIndexVal =  Val1;
		       		objRMDataDefCriterion1.m_strJoinCondition = joinCondition;
		       		objRMFileplan.m_vectDataDefCriteria.add(objRMDataDefCriterion1);
		       		dataDefCriteria = true;
               	}
               	else {
               		// A value that is just "*" (a blank field, or a user's lone wildcard) adds no
               		// criterion and does not set dataDefCriteria.
               		if (!indexVal.trim().equals("*")) {
               			RMDataDefCriterion_Base objRMDataDefCriterion = new RMDataDefCriterion_Base();
               			objRMDataDefCriterion.m_strDataDefIndex = dataclassIndex;
               			objRMDataDefCriterion.m_strIndexID =  indexId;
               			objRMDataDefCriterion.m_strOperator =  operator;
               			objRMDataDefCriterion.m_strIndexVal =  indexVal;
               			objRMDataDefCriterion.m_strJoinCondition = joinCondition;
               			objRMFileplan.m_vectDataDefCriteria.add(objRMDataDefCriterion);
               			dataDefCriteria = true; 
               		}
               	}
        	 }
          }
         // For the data class "None#0", an empty string is added to the definition index list, and
         // because no field criteria exist for it the "0" index is normally added as well.
         if ("None#0".equalsIgnoreCase(dataclass))
         {
          objRMFileplan.m_vectDataDefinitionIndexes.add("");
         }
         // With no field criteria, the search is limited to the data class itself through its
         // index.
         if (!dataDefCriteria) {
          objRMFileplan.m_vectDataDefinitionIndexes.add(dataclassIndex);
         }
       }
       // Set after the data class block so it reflects whether a data class was chosen.
       objRMFileplan.setM_strDataAlsoFlag(dataAlsoFlagFinal);
       objRMFileplan.setM_strDataDefCriteriaValue(OPERATORS);
       String DataFieldIndex = "";
       String selectedDataDefIndex = dataclassIndex;
       // When the sort column is a data class field, the order-by code is moved aside and cleared,
       // so the search receives an empty order-by.
       if ("Y".equalsIgnoreCase(sortDDTField))
       {
         DataFieldIndex = orderBy;
         orderBy = "";
       }

       String strDataDefListXml = "";

       // The data definition XML is fetched only when a data class is chosen.
       if ("".equalsIgnoreCase(dataclass) || dataclass == null)
       {}
       else
       {

           strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);

       }
       
       // currentBatch is a 1-based page number; a value that is not an integer makes parseInt
       // throw.
       int currBatch = 1;
       if (jsonObject.getString("currentBatch") != null)
       {
           currBatch = Integer.parseInt(jsonObject.getString("currentBatch"));           
       }
       String startFrom = "1";
       //field to make number of records to fetch dynamic
       String numberOfRecToFetch = settingsJson.getString("batchSize");
       String generateReport = jsonObject.getString("generateReport");
       
       if (generateReport == null) {
           generateReport ="";
       }
       // A report request asks for up to 10000 records in one batch, replacing the client's batch
       // size.
       if ("true".equalsIgnoreCase(generateReport)) {
    	   numberOfRecToFetch = "10000";
       }
       // A missing, undefined or zero batch size falls back to the session's search batch size.
       // This runs after the report override, so a report keeps its 10000.
       if(EWUtility.isNullOrUndefinedConstant(numberOfRecToFetch) || numberOfRecToFetch.equals("0"))
    	   numberOfRecToFetch=sessionBean.getSearchBatchSize();
       // startFrom is the 1-based index of the first record of the page: with a batch size of 25
       // and currentBatch 3, it is 25 * 2 + 1 = 51.
       if (currBatch > 1)
       {
           int sFrom = (Integer.parseInt(numberOfRecToFetch)) * (currBatch - 1) + 1;
           startFrom = String.valueOf(sFrom);
       }      
       objRMFileplan.setM_strStartFrom(startFrom);
       objRMFileplan.setM_strNoOfRecordsToFetch(numberOfRecToFetch);
       objRMFileplan.setM_strReferenceFlag(incReferences);
       objRMFileplan.setM_strIncludeSubFolder(incSubFolders);
       // The maximum hit count flag is always "N"; the hit count is still copied into the result
       // summary.
       objRMFileplan.setM_strMaximumHitCountFlag("N");
              
       JSONArray jsonArray = new JSONArray(); 
       objRMFileplan.setM_vectLookInFolders(strLookInFolder);
       
       objRMFileplan.setM_strOrderBy(orderBy);
       objRMFileplan.setM_strSortOrder(sortOrder);
       String mCriteria = request.getParameter("MCriteria");
       if (mCriteria == null)
       {
           mCriteria = "";
       }
       
       if (!folderType.isEmpty())
       {
           // Only the first character of folderType is used as the object type filter; an empty
           // folderType leaves the filter unset.
           objRMFileplan.setM_chFPObjectType(folderType.charAt(0));
           
       }
       
       // File plan fields are matched by exact name. Most text fields ignore a value that starts
       // with "*", and only applied values clear emptyFlag.
       for(int j=0; j< advancedFields.length();j++)
       {
      			String fieldValue = advancedFields.getJSONObject(j).getString("fieldValue").trim();
      			String fieldName = advancedFields.getJSONObject(j).getString("name").trim();
      			
          		// The borrower is tested by userName but searched by userId, so a name with an
          		// empty id still clears emptyFlag and sends an empty id.
          		if(fieldName.equals("CurrentBorrower"))
          		{
          			 String strBorrowerName = advancedFields.getJSONObject(j).getString("userName").trim();
                     String strBorrowerIndex = advancedFields.getJSONObject(j).getString("userId").trim();
              		  if (!strBorrowerName.isEmpty()){
              			emptyFlag = false;
              			  objRMFileplan.setM_strCurrentBorrowerID("=####AND####"+strBorrowerIndex);
              		  }            		  
          		}
          		else if (fieldName.equals("FileNumber"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strFileNumber(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("FileIdentifier"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strFPObjectId(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("PartNumber"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strFilePartNumber(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("Description"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strFPDescription(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("DispositionAuthority"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strFPDispositionAuth(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("FileIdentifier"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strFPObjectId(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("SuspendedBy"))
          		{
              		  // Filtering by who suspended an item also limits the search to suspended
              		  // items and sends the selected user's id, not the typed text.
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty()){
              			emptyFlag = false;
              			objRMFileplan.setm_chSuspended('Y');
              			  objRMFileplan.setM_strSuspendedBy(OPERATORS + advancedFields.getJSONObject(j).getString("userId").trim());
              		  }            		  
          		}
          		else if (fieldName.equals("SuspendedReason"))
          		{
        			
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			objRMFileplan.setm_chSuspended('Y');
              			  objRMFileplan.setM_strSuspensionReason(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("Barcode"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strBarCode(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("VitalRecord"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty()){
              			emptyFlag = false;
              			  objRMFileplan.setM_strVitalRecord(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("Status"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty()){
              			emptyFlag = false;
              			  objRMFileplan.setM_strStatus(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("TransferNumber"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strTransferNumber(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("ClassNumber"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*") ){
              			emptyFlag = false;
              			  objRMFileplan.setM_strClassNumber(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("BorrowPeriod"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty() && !fieldValue.startsWith("*")){
              			emptyFlag = false;
              			  objRMFileplan.setM_strBorrowPeriod(OPERATORS + fieldValue);
              		  }            		  
          		}
          		else if (fieldName.equals("Location"))
          		{
              		  // The location value must be an integer id; 0 means none was chosen and is
              		  // skipped, and a non-numeric value throws NumberFormatException.
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty()){
              			int locationId = Integer.parseInt(objRMUtility.handleNullString(fieldValue));
              			if(locationId != 0 ){
              			emptyFlag = false;
              			  objRMFileplan.setM_strPhysicalLocationID(OPERATORS + fieldValue);
              			}	  
              		  }            		  
          		}
          		else if (fieldName.equals("Box"))
          		{
              		  // A non-empty box field clears emptyFlag even when boxId is "0" or empty and
              		  // no box criterion is set.
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty()){
              			emptyFlag = false;
              			  String box = objRMUtility.handleNullString(advancedFields.getJSONObject(j).getString("boxId").trim());
              			if(!"0".equals(box) && !box.isEmpty()){
              			  objRMFileplan.setM_strBoxID(OPERATORS + advancedFields.getJSONObject(j).getString("boxId").trim());
              			}
              		  }            		  
          		}
          		else if (fieldName.equals("FilepartIndex"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty()){
              			emptyFlag = false;
              			  objRMFileplan.setM_strFPObjectId(OPERATORS + advancedFields.getJSONObject(j).getString("fieldValue").trim());
              		  }            		  
          		}
          		else if (fieldName.equals("SecurityClassification"))
          		{
              		  if (!objRMUtility.handleNullString(fieldValue).isEmpty()){
              			emptyFlag = false;
              			  objRMFileplan.setM_strSecurityClassfication(OPERATORS + advancedFields.getJSONObject(j).getString("fieldValue").trim());
              		  }            		  
          		}
       }
       
       // Record policy rules are matched by name and sent as ids; any non-empty value, wildcard or
       // not, clears emptyFlag.
       for(int index = 0; index < recordPolicy.length(); index++)
       {
    	   String fieldName = recordPolicy.getJSONObject(index).getString("name").trim();
    	   String fieldValue = objRMUtility.handleNullString(recordPolicy.getJSONObject(index).getString("fieldValue").trim());
    	   
    	   if (fieldName.equals("StorageRule"))
         		{
             		  if (!fieldValue.isEmpty()){
             			emptyFlag = false;
             			  objRMFileplan.setM_strStorageRuleID(OPERATORS + fieldValue);
             		  }            		  
         		}
    	   else if (fieldName.equals("RetentionRule"))
        		{
            		  if (!fieldValue.isEmpty()){
            			emptyFlag = false;
            			  objRMFileplan.setM_strRetentionRuleID(OPERATORS + fieldValue);
            		  }            		  
        		}
    	   else if (fieldName.equals("CutoffRolloverRule"))
       		{
           		  if (!fieldValue.isEmpty()){
           			emptyFlag = false;
           			  objRMFileplan.setM_strCutoffRollOverRuleID(OPERATORS + fieldValue);
           		  }            		  
       		}
       }
       
       int iSearchStatus;
       try
       {
    	   // With no criterion applied, the search is not run and a JSON error with code -50269 is
    	   // returned instead of a result array.
    	   if (emptyFlag)
           {
               return new JSONObject().put("OperationError", "Blank and Asterisk Prefix search is not allowed").put("ErrorCode", "-50269").toString();
           }
    	   else
    	   {
    		   // The only call that runs the search; its status decides between building results
    		   // and throwing the stored RMS error.
    		   iSearchStatus = objRMFileplan.NGRM_SearchFilePlanExt();
    	   }	   
       }
       catch (Exception excp)
       {
           // Exceptions from the search are sorted by text in their message: full-text
           // availability and syntax problems become EWException with a user message, "Invalid
           // parameters." is rethrown as is, and anything else is returned as a JSON error whose
           // code and text are both the message.
           String errStr = excp.getMessage() == null ? "" : excp.getMessage();
           if (errStr.indexOf("not available.") != -1 ||  errStr.indexOf("Cannot use a CONTAINS or FREETEXT") != -1 )
           {
               throw new EWException("FTS Service not Currently Available. Please try after some Time");
           }
           if (errStr.indexOf("query contained only ignored words") != -1 ||  errStr.indexOf("Syntax error in search condition") != -1 )
           {
               throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
           }
           if (errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1){
               throw new EWException("Invalid Search Condition");
           }
           if (errStr.indexOf("Invalid parameters.") != -1){
               throw excp;
           }
           
           return new JSONObject().put("OperationError", excp.getMessage()).put("ErrorCode", excp.getMessage()).toString();

       }
       
       // A status of 0 means success; any other value throws an EWException built from the search
       // object's stored RMS error subject, description and main code.
       if (iSearchStatus == 0)
       {
           // The first array element is a summary with total, fetched and maximum hit counts;
           // every later element is one found item.
           JSONObject fileplanJsonObject = new JSONObject();
           
           fileplanJsonObject.put("TotalNoOfRecords", objRMFileplan.getM_iTotalNoOfRecords());
           fileplanJsonObject.put("noOfRecordsFetched", objRMFileplan.getM_iNoOfItemsFetched());
           fileplanJsonObject.put("MaximumHitCount", objRMFileplan.getM_iMaximumHitCount());                        
           
           jsonArray.put(fileplanJsonObject);
           
           for(RMFilePlan_Base objRMFileplanBase : objRMFileplan.m_linkedItemList)
           {
        	   JSONObject tempJsonObject = new JSONObject();
        	   JSONArray jsonFieldArray = new JSONArray();
               tempJsonObject.put("FolderIndex", objRMFileplanBase.getM_iFolderIndex());
           	   tempJsonObject.put("ParentFolderIndex", objRMFileplanBase.getM_iParentFolderIndex());
           	   tempJsonObject.put("FolderName", objRMFileplanBase.getM_strFolderName());
           	   // FolderPath is always sent empty.
           	   tempJsonObject.put("FolderPath", "");
           	   tempJsonObject.put("OwnerIndex", objRMFileplanBase.getM_iOwnerIndex());
           	   tempJsonObject.put("Owner", objRMFileplanBase.getM_strOwnerName());
           	   tempJsonObject.put("OwnerType", objRMFileplanBase.getM_strOwnerType());
           	   // All date-time fields are formatted with the cabinet date format and have their
           	   // milliseconds removed.
           	   tempJsonObject.put("CreationDateTime",EWUtility.dateAndTimeWithOutMilliSec((objRMFileplanBase.getM_strCreationDate()),dateFormat));
           	   tempJsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strRevisedDate(),dateFormat));
           	   tempJsonObject.put("AccessDateTime", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strLastAccessedDate(),dateFormat));           	   
           	   tempJsonObject.put("DataDefinitionIndex", objRMFileplanBase.getM_iDataDefId());
           	   tempJsonObject.put("DataDefName", objRMFileplanBase.getM_strDataDefName());
           	   tempJsonObject.put("Category", objRMFileplanBase.getM_strFileCategory());
           	   // Data class field values are included only when the search was run with a data
           	   // class; date-type fields are shown without time.
           	   if(dataAlsoFlagFinal.equals("Y")) {
        		   tempJsonObject.put("DataDefinition", objRMFileplanBase.getM_objDataDefinition());           	   
            	   RMDataDefinition_Util objRMDataDefUtil = new RMDataDefinition_Util();
            	   RMDataField_Util objFieldUtil = new RMDataField_Util();
            	   objRMDataDefUtil = objRMFileplanBase.m_objRMDataDefinition;
                   for(int j=0;j<objRMDataDefUtil.m_vectListFields.size();j++)
                   {
                	   JSONObject jsonFieldObject = new JSONObject();                	   
                       objFieldUtil = (RMDataField_Util)objRMDataDefUtil.m_vectListFields.elementAt(j);  
                       jsonFieldObject.put("FieldName",objFieldUtil.getm_strDataFieldName());
                       if(objFieldUtil.getm_strDataFieldType().equalsIgnoreCase("D"))
                       {
                    	   jsonFieldObject.put("FieldValue", EWUtility.dateWithOutTime(objFieldUtil.getM_strDataFieldValue(),dateFormat));
                       }
                       else
                       {
                    	   jsonFieldObject.put("FieldValue", objFieldUtil.getM_strDataFieldValue());
                       }                       
                       jsonFieldObject.put("FieldIndex", objFieldUtil.getm_iDataFieldIndex());
                       jsonFieldObject.put("FieldType", objFieldUtil.getm_strDataFieldType());
                       jsonFieldArray.put(jsonFieldObject);
                   }
                   tempJsonObject.put("FieldArray",jsonFieldArray);
        	   }	
           	   tempJsonObject.put("AccessType", objRMUtility.handleNullString(objRMFileplanBase.getM_chAccessType()));
           	   tempJsonObject.put("ImageVolumeIndex", objRMUtility.handleNullString(objRMFileplanBase.getM_iImageVolumeIndex()));
           	   tempJsonObject.put("FolderType", objRMUtility.handleNullString(objRMFileplanBase.getM_chFolderType()));
           	   tempJsonObject.put("FolderLock", objRMUtility.handleNullString(objRMFileplanBase.getM_chFolderLock()));
           	   objRMFileplanBase.getM_strExpiryDate();
           	   // The locking user is included only when the lock flag is "Y".
           	   if(objRMUtility.handleNullString(objRMFileplanBase.getM_chFolderLock()).equalsIgnoreCase("Y"))
           	   {
           		tempJsonObject.put("LockByUserIndex", objRMFileplanBase.getM_iLockByUser());
           	   }           	   
           	   tempJsonObject.put("DeletedDateTime", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strDeletedDate(),dateFormat));
           	   // RecordFolderId joins the object type character and the folder index, so type 'F'
           	   // and index 42 give "F42".
           	   tempJsonObject.put("RecordFolderId", String.valueOf(objRMFileplanBase.getM_chObjectType())+objRMFileplanBase.getM_iFolderIndex());
           	   tempJsonObject.put("ReferenceFlag", incReferences);
           	   tempJsonObject.put("Description", objRMUtility.handleNullString(objRMFileplanBase.getM_strComment()));
           	   tempJsonObject.put("ObjectType",objRMUtility.handleNullString(objRMFileplanBase.getM_chObjectType()));
           	   tempJsonObject.put("VitalRecord", objRMUtility.handleNullString(objRMFileplanBase.getM_chVitalRecord()));
           	   tempJsonObject.put("BackupMedia", objRMFileplanBase.getM_strBackupmedia());
           	   // For vital records of object type F or P, review type "C" reports the review cycle
           	   // value as VitalReviewDate and any other type reports the review date.
           	   if(objRMFileplanBase.getM_chVitalRecord() == 'Y' && (objRMFileplanBase.getM_chObjectType() == 'F' || objRMFileplanBase.getM_chObjectType() == 'P'))
           	   {
           		   if(objRMFileplanBase.getM_strVitalReviewType().equalsIgnoreCase("C"))
           		   {
           			tempJsonObject.put("CyclicOrTimeBased", objRMFileplanBase.getM_strVitalReviewType());
               		   tempJsonObject.put("VitalReviewDate", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strVitalReviewCycle(),dateFormat));
               	   }else
               	   {
               		tempJsonObject.put("CyclicOrTimeBased", objRMFileplanBase.getM_strVitalReviewType());
               		tempJsonObject.put("VitalReviewDate", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strVitalReviewDate(),dateFormat));
               	   } 
           	   }
           	   // NextClassType is reported only for type 'C' items.
           	   if(objRMFileplanBase.getM_chObjectType() == 'C')
           	   {
           		tempJsonObject.put("NextClassType", objRMFileplanBase.getM_strNextClassType());
           	   }
           	   tempJsonObject.put("FileNumberingID", objRMFileplanBase.getM_iFileNumberingID());
           	objRMFileplanBase.getM_iFileNumberingID();
           	tempJsonObject.put("CutoffRollOverRuleID", objRMFileplanBase.getM_iCutoffRollOverRuleID());
           	tempJsonObject.put("RetentionRuleID", objRMFileplanBase.getM_iRetentionRuleID());
           	tempJsonObject.put("StorageRuleID", objRMFileplanBase.getM_iStorageRuleID());
           	tempJsonObject.put("FileNumberingRule", objRMFileplanBase.getM_strFileNumberingRule());
           	tempJsonObject.put("CutOffRollOverRule", objRMFileplanBase.getM_strCutOffRule());
           	tempJsonObject.put("RetentionRule", objRMFileplanBase.getM_strRetentionRule());
           	tempJsonObject.put("StorageRule", objRMFileplanBase.getM_strStorageRule());
           	// Disposition and borrow period are reported only for types C and F. Unit 'D' is shown
           	// as Days, 'M' as Months and any other unit as Years, so period 3 with unit 'M' gives
           	// "3 Months".
           	if((objRMFileplanBase.getM_chObjectType() == 'C') || (objRMFileplanBase.getM_chObjectType() == 'F'))
           	{
           		tempJsonObject.put("isDispAuthority", objRMFileplanBase.getM_iDispAuthority());
           		tempJsonObject.put("DispositionAuthority", objRMFileplanBase.getM_strDispAuthority());
           		String borrowUnit = "";
           		if(Character.toString(objRMFileplanBase.getM_chBorrowPeriodUnit()).equalsIgnoreCase("D"))
           		{
           			borrowUnit = "Days";
           		}else{
           			if(Character.toString(objRMFileplanBase.getM_chBorrowPeriodUnit()).equalsIgnoreCase("M"))
               		{
               			borrowUnit = "Months";
               		}else
               		{
               			borrowUnit = "Years";
               		}
           		}           		
           		tempJsonObject.put("BorrowPeriod", objRMFileplanBase.getM_iBorrowPeriod()+" "+borrowUnit);
           		tempJsonObject.put("BorrowPeriodUnit", objRMFileplanBase.getM_chBorrowPeriodUnit());
           	}
           	// Physical, box and owner details are reported for every type except C.
           	// VitalReviewDate is filled from the review date only if the vital-record branch above
           	// did not already set it.
           	if(objRMFileplanBase.getM_chObjectType() != 'C')
           	{
           		if(!tempJsonObject.has("VitalReviewDate"))
           			tempJsonObject.put("VitalReviewDate", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strVitalReviewDate(),dateFormat));
           	   tempJsonObject.put("Barcode", objRMFileplanBase.getM_strBarCode());
           	   tempJsonObject.put("OpenedDate", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strOpenedDateTime(),dateFormat));
           	   tempJsonObject.put("ClosedDate", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strClosedDateTime(),dateFormat));
           	   tempJsonObject.put("Status", objRMFileplanBase.getM_strStatus());
           	   tempJsonObject.put("BoxID", objRMFileplanBase.getM_iBoxID());
           	   tempJsonObject.put("LocationOwnerID", objRMFileplanBase.getM_iLocationOwnerID());
           	   // Owner, group and role names are added only when their id is positive; the ids
           	   // themselves are always sent.
           	   if(objRMFileplanBase.getM_iLocationOwnerID() > 0)
           	   {
           	   tempJsonObject.put("LocationOwnerName", objRMFileplanBase.getM_strLocationOwnerName());
               	   }
           	   tempJsonObject.put("LocationOwnerGroupID", objRMFileplanBase.getM_iLocationOwnerGroupID());
           	   if(objRMFileplanBase.getM_iLocationOwnerGroupID() > 0)
           	   {
           	   tempJsonObject.put("LocationOwnerGroupName", objRMFileplanBase.getM_strLocationOwnerGroupName());
               	   }
           	   tempJsonObject.put("LocationOwnerRoleID", objRMFileplanBase.getM_iLocationOwnerRoleID());
           	   if(objRMFileplanBase.getM_iLocationOwnerRoleID() > 0)
           	   {
           	   tempJsonObject.put("LocationOwnerRoleName", objRMFileplanBase.getM_strLocationOwnerRoleName());
           	   }
           	   tempJsonObject.put("BoxOwnerID", objRMFileplanBase.getM_iBoxOwnerID());
           	   if(objRMFileplanBase.getM_iBoxOwnerID() > 0)
           	   {
           	   tempJsonObject.put("BoxOwnerName", objRMFileplanBase.getM_strBoxOwnerName());
               	   }
           	   tempJsonObject.put("BoxOwnerGroupID", objRMFileplanBase.getM_iBoxOwnerGroupID());
           	   if(objRMFileplanBase.getM_iBoxOwnerGroupID() > 0)
           	   {
           	   tempJsonObject.put("BoxOwnerGroupName", objRMFileplanBase.getM_strBoxOwnerGroupName());
           	   }
           	   tempJsonObject.put("BoxOwnerRoleID", objRMFileplanBase.getM_iBoxOwnerRoleID());
        	   if(objRMFileplanBase.getM_iBoxOwnerRoleID() > 0)
        	   {
        		   tempJsonObject.put("BoxOwnerRoleName", objRMFileplanBase.getM_strBoxOwnerRoleName());
        	   }
        	   tempJsonObject.put("FileNumber", objRMFileplanBase.getM_strFileNumber());
        	   tempJsonObject.put("FilePartNumber", objRMFileplanBase.getM_strFilePartNumber());
        	   tempJsonObject.put("PhysicalHybridIndicator", objRMUtility.handleNullString(objRMFileplanBase.getM_chPhysicalHybridIndicator()));
        	   tempJsonObject.put("ReturnDate", EWUtility.dateAndTimeWithOutMilliSec(objRMFileplanBase.getM_strReturnDate(),dateFormat));           	   
        	   tempJsonObject.put("CurrentBorrower", objRMFileplanBase.getM_iCurrentBorrower());
        	   tempJsonObject.put("PermRecIndicator", objRMUtility.handleNullString(objRMFileplanBase.getM_chPermRecIndicator()));
        	   tempJsonObject.put("Suspended", objRMUtility.handleNullString(objRMFileplanBase.getm_chSuspended()));
        	   // The suspension list is included only for suspended items.
        	   if(objRMFileplanBase.getm_chSuspended()=='Y')
        	   {
        		   tempJsonObject.put("SuspendedBy", objRMFileplanBase.getM_VectTempSuspendList());
        	   }
        	   // FileIdentifier is reported only for type F items.
        	   if(objRMFileplanBase.getM_chObjectType() == 'F') {
           	   	tempJsonObject.put("FileIdentifier", objRMUtility.handleNullString(objRMFileplanBase.getM_strFPObjectId()));
               }
           	   
           	}
           	   tempJsonObject.put("PhysicalLocation", objRMFileplanBase.getM_strLocation());
           	   tempJsonObject.put("Location", objRMFileplanBase.getM_strPhysicalLocation());
           	   tempJsonObject.put("Box", objRMFileplanBase.getM_strBox());
           	   tempJsonObject.put("TransferNoteID", objRMFileplanBase.getM_iTransferNoteID());
        	   tempJsonObject.put("CurrentRequestee", objRMFileplanBase.getM_iCurrentRequestee());
        	   tempJsonObject.put("TransferNumber", objRMFileplanBase.getM_strTransferNumber());
        	   tempJsonObject.put("ClassNumber", objRMFileplanBase.getM_strClassNumber());
        	   tempJsonObject.put("TransferStatus", objRMFileplanBase.getM_strTransferStatus());
        	   // This replaces the numeric borrower id put earlier under the same key, so the
        	   // result holds the borrower's name.
        	   tempJsonObject.put("CurrentBorrower", objRMFileplanBase.getM_strCurrentBorrower());
        	   tempJsonObject.put("NoOfSubFolders", objRMFileplanBase.getM_iNoOfSubFolders());
        	   tempJsonObject.put("SecurityClassificationName",	objRMFileplanBase.getM_strSecurityClassfication());
        	   tempJsonObject.put("SecurityClassificationLevel", objRMFileplanBase.getM_iSecurityClassfication());
        	   
        	   jsonArray.put(tempJsonObject);
           	   
           }
       }
       else
       {

           throw new EWException(objRMFileplan.m_objRMSException.getm_strErrSubject() + ": "
                                                 + objRMFileplan.m_objRMSException.getm_strErrDescription(),
                                                 objRMFileplan.m_objRMSException.getm_iMainCode());

       }
       
		// Returned only on a successful search; every other path returns an error JSON or throws.
		return jsonArray.toString();
	}

	public String createDDCriteria(JSONArray dataClassFields)
	{
		String criteria ="";
		
		String separator1 = "\u0017";
		String separator2 = "\u0018";
		String separator3 = "\u0016";
		String separator4 = "\u0015";
		
		
		for(int i=0; i< dataClassFields.length();i++)
		{
			try {
				
				criteria += dataClassFields.getJSONObject(i).getString("name");
				criteria += separator1;				
				criteria += dataClassFields.getJSONObject(i).getString("id");
				criteria += separator1;				
				criteria += dataClassFields.getJSONObject(i).getString("dataType");
				criteria += separator1;
				
				criteria += "N";
				criteria += separator1;
				
				criteria += dataClassFields.getJSONObject(i).getString("operator");
				criteria += separator1;
				
				if(dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals("") || dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals(null))
				{
					criteria += separator4;
				}
				else
				{
					criteria += dataClassFields.getJSONObject(i).getString("fieldValue").trim();
				}
				criteria +=separator1;
				criteria +=dataClassFields.getJSONObject(i).getString("logicalOperator");
				criteria += separator2;
				
			} catch (JSONException e) {
				EWNGLogger.debug("Error occurred while creating Data class Criteria",e,"");
			}
			
		}
		
		return criteria;
	}
	
	/**
	 * Turns a day/month/year date, or a "from#to" pair, into "BETWEEN,from 00:00:01,to 23:59:59"
	 * with dates as year-month-day. Only an empty input gives an empty string, which the caller
	 * reads as no criterion.
	 */
	public String createDateCriteria(String date)
    {
		if(date.equals(""))
			return "";
		
        String dateOp = "BETWEEN";
        String isBetween = "false";
        String fromDate = "";
        String toDate = "";

        // A missing side of a range gets a fixed early or late default date, so "#5/3/yyyy"
        // searches everything up to that day.
        if (date.indexOf("#") != -1)
        {
            isBetween = "true";
            fromDate = date.substring(0, date.indexOf("#"));
            toDate = date.substring(date.indexOf("#") + 1);
            if ("".equalsIgnoreCase(fromDate))
            {
                fromDate = "1/1/1970";
            }
            if ("".equalsIgnoreCase(toDate))
            {
                toDate = "1/1/2119";
            }
        }
        else
        {
            // A single date becomes a one-day range, so "5/3/yyyy" gives "BETWEEN,yyyy-03-05
            // 00:00:01,yyyy-03-05 23:59:59".
            fromDate = date;
            toDate = date;
        }
        if (!"".equals(fromDate))
        {
            String day = "",month = "",year = "";
            StringTokenizer stFirst = new StringTokenizer(fromDate, "/");
            // The day is parsed as an integer and then padded to two digits; a non-numeric day
            // throws NumberFormatException, and a date with fewer than three parts makes nextToken
            // throw.
            day = Integer.parseInt(stFirst.nextToken()) + "";
            month = stFirst.nextToken();
            year = stFirst.nextToken();
            if (day.length() == 1)
            {
                day = "0" + day;
            }
            if (month.length() == 1)
            {
                month = "0" + month;
            }
            fromDate = year + "-" + month + "-" + day;
        }
        if (!"".equals(toDate))
        {
            String day = "",month = "",year = "";
            StringTokenizer stFirst = new StringTokenizer(toDate, "/");
            day = Integer.parseInt(stFirst.nextToken()) + "";
            month = stFirst.nextToken();
            year = stFirst.nextToken();
            if (day.length() == 1)
            {
                day = "0" + day;
            }
            if (month.length() == 1)
            {
                month = "0" + month;
            }
            toDate = year + "-" + month + "-" + day;
        }

        return dateOp + "," + fromDate + " 00:00:01," + toDate + " 23:59:59";
    }
	
	/**
	 * Flattens marking fields into name, id, dataType, "N", operator and value separated by "#",
	 * each ending with "$". String markings always use "contains"; fields with a blank value are
	 * left out, so name "Region", id "4", type "S", value "x" gives "Region#4#S#N#contains#x$".
	 */
	public String createMarkingCriteria(JSONArray markingFields)
	{
		String criteria="";
		String separator1 = "#";
		String separator2 = "$";
		
		for(int i=0; i< markingFields.length();i++)
		{
			String tempCriteria = "";
			try {
				tempCriteria += markingFields.getJSONObject(i).getString("name");
				tempCriteria += separator1;
				tempCriteria += markingFields.getJSONObject(i).getString("id");
				tempCriteria += separator1;
				tempCriteria += markingFields.getJSONObject(i).getString("dataType");
				tempCriteria += separator1;
				tempCriteria += "N";
				tempCriteria += separator1;
				
				if(markingFields.getJSONObject(i).getString("dataType").equalsIgnoreCase("S"))
				{
					tempCriteria += "contains";
				}else
				{
					tempCriteria += markingFields.getJSONObject(i).getString("operator");
				}
				tempCriteria += separator1;
				
				if(!markingFields.getJSONObject(i).getString("fieldValue").trim().isEmpty())
				{
					tempCriteria += markingFields.getJSONObject(i).getString("fieldValue").trim();
					tempCriteria += separator2;
					criteria += tempCriteria;					
				}
				
			} catch (JSONException e) {
				EWNGLogger.debug("",e,"");
			}
		}
		
		return criteria;
	}
	
	/**
	 * Parses the "$"-separated marking string into criteria on the search object's global index
	 * list, in the same order the markings arrived. A non-empty string clears emptyFlag before any
	 * parsing.
	 */
	public void setMarkingsCriteria(String markingCriteria,RMFilePlan objRMFileplan)
	{
	     String date1 = "";
	     String date2 = "";
	     if (!markingCriteria.isEmpty() && markingCriteria != null)
	        {
	    	 emptyFlag = false;
	            	StringTokenizer strFirst = new StringTokenizer(markingCriteria, "$");
	            	// count is the number of marking entries.
	            	int count = strFirst.countTokens();
	            	int i = 0;
	                    while (strFirst.hasMoreTokens())
	                    {            
	                    	String rmCriteria = strFirst.nextToken();
	                    	// name, id, type, flag, operator, value
	                        StringTokenizer strSecond = new StringTokenizer(rmCriteria, "#");
	                        while (strSecond.hasMoreTokens())
	                        {
                            i++;
                            boolean isBetween = false;
                            String joinCondition = "";
                            if (count > 1 &&  count != i)
                            {
                                joinCondition = "AND";
                            }
                            else if (count == i)
                            {
                                joinCondition = "";

                            }
                            String markingOperator1 = "";
                            String newvalue = "";
                            String markingValue = "";
                            // Tokens are read in the fixed order name, id, type, flag, operator;
                            // the name and flag are skipped.
                            strSecond.nextToken();
                            String markingId = strSecond.nextToken();
                            String markingType = strSecond.nextToken();
                            strSecond.nextToken();
                            String markingOperator = strSecond.nextToken();
                           	
                            boolean checkContains = false;
                            // Operator names are mapped to comparison signs. "contains" becomes
                            // "=", and an unknown name passes through unchanged.
                            if ("equals".equalsIgnoreCase(markingOperator))
                            {
                                markingOperator = "=";
                            }
                            else if ("less than".equalsIgnoreCase(markingOperator)  || 
                            		"lessthan".equalsIgnoreCase(markingOperator))
                            {
                                markingOperator = "<";
                            }
                            else if ("greater than".equalsIgnoreCase(markingOperator) || 
                            		"GreaterThan".equalsIgnoreCase(markingOperator))
                            {
                                markingOperator = ">";
                            }
                            else if ("gt".equalsIgnoreCase(markingOperator))
                            {
                                markingOperator = ">";
                            }
                            else if ("lt".equalsIgnoreCase(markingOperator))
                            {
                                markingOperator = "<";
                            }                        
                            else if("between".equalsIgnoreCase(markingOperator))
                            {
                                if (strSecond.hasMoreTokens())
                                {
                                    markingValue = strSecond.nextToken();
                                    markingOperator = ">=";
                                    markingOperator1 = "<=";
                                    isBetween = true;
                                    joinCondition = "AND";
                                }
                                else
                                {
                                    markingOperator = ">=";
                                    markingOperator1 = "<=";
                                    isBetween = true;
                                   joinCondition = "";
                                }
                            }
                            else if ("contains".equalsIgnoreCase(markingOperator))
                            {
                                markingOperator = "=";
                                checkContains = true;
                            } 
                            // When no value token is left, "*" stands in for the value; for a
                            // between, a "*" upper bound means no "<=" criterion is added.
                            if (strSecond.hasMoreTokens())
                            {
                                newvalue = strSecond.nextToken();
                            }
                            else
                            {
                                newvalue = "*";
                            }

                            if (isBetween)
                            {
                                // Date values given as day/month/year are reordered to
                                // month/day/year by swapping the first two parts, so "5/3/yyyy"
                                // becomes "3/5/yyyy".
                                if ("D".equalsIgnoreCase(markingType))
                                {
                                    if (!"".equals(markingValue))
                                    {
                                        String tempDate = markingValue.substring(0, markingValue.indexOf("/"));
                                        String tempMonth = markingValue.substring(markingValue.indexOf("/") + 1, markingValue.lastIndexOf("/"));
                                        String tempYear = markingValue.substring(markingValue.lastIndexOf("/") + 1);
                                        date1 = tempMonth + "/" + tempDate + "/" + tempYear;
                                    }

                                    if (!"".equals(newvalue))
                                    {
                                        String tempDate = newvalue.substring(0, newvalue.indexOf("/"));
                                        String tempMonth = newvalue.substring(newvalue.indexOf("/") + 1, newvalue.lastIndexOf("/"));
                                        String tempYear = newvalue.substring(newvalue.lastIndexOf("/") + 1);
                                        date2 = tempMonth + "/" + tempDate + "/" + tempYear;
                                    }

                                    markingValue = date1;
                                    newvalue = date2;
                                }
                                RMDataDefCriterion_Base objRMMarkingCriterionM1 = new RMDataDefCriterion_Base();
                   			 
                  			 objRMMarkingCriterionM1.m_strIndexID =  markingId;
                  			objRMMarkingCriterionM1.m_strIndexType =  markingType;
                  			 objRMMarkingCriterionM1.m_strOperator =  markingOperator;
                  			 objRMMarkingCriterionM1.m_strIndexVal =  markingValue;
                  			  objRMFileplan.m_vectGlobalIndexCriteria.add(objRMMarkingCriterionM1);
                  			  if (!"*".equals(newvalue))
                  			  {
                  				  RMDataDefCriterion_Base objRMMarkingCriterionM2 = new RMDataDefCriterion_Base();
                  				  objRMMarkingCriterionM2.m_strIndexID =  markingId;
                  				  objRMMarkingCriterionM2.m_strIndexType =  markingType;
                  				  objRMMarkingCriterionM2.m_strOperator =  markingOperator1;
                  				  objRMMarkingCriterionM2.m_strIndexVal =  newvalue;
                  				  objRMFileplan.m_vectGlobalIndexCriteria.add(objRMMarkingCriterionM2);
                  			  }
                                
                            }
                            else
                            {
                                // A single date marking is reordered the same way unless its value
                                // is "*".
                                if ("D".equalsIgnoreCase(markingType))
                                {

                                    if (!"".equals(newvalue))
                                    {
                                    	 if(!"*".equals(newvalue))
                                 		{
	                                        String tempDate = newvalue.substring(0, newvalue.indexOf("/"));
	                                        String tempMonth = newvalue.substring(newvalue.indexOf("/") + 1, newvalue.lastIndexOf("/"));
	                                        String tempYear = newvalue.substring(newvalue.lastIndexOf("/") + 1);
	                                        date2 = tempMonth + "/" + tempDate + "/" + tempYear;
	                                        newvalue = date2;
                                 		}	
                                    }
                                }
                                RMDataDefCriterion_Base objRMMarkingCriterionM = new RMDataDefCriterion_Base();
                       			 
                      			objRMMarkingCriterionM.m_strIndexID =  markingId;
                      			objRMMarkingCriterionM.m_strIndexType =  markingType;
                      			objRMMarkingCriterionM.m_strOperator =  markingOperator;
                      			objRMMarkingCriterionM.m_strIndexVal =  newvalue;
                      			objRMFileplan.m_vectGlobalIndexCriteria.add(objRMMarkingCriterionM);
                            }
                            }
                        }
	            }
	        else
	        {
	    	   markingCriteria = "";
	        }
	    }
	
	/**
	 * Maps the client's operator names to search operators: Contains to like, equals to "=", the
	 * less and greater forms to "<" and ">", NotEquals to "<>", bt or Between to "Between", and
	 * IsNull to "NotNull". Matching ignores case, and any other name is returned unchanged.
	 */
	public String getOperator(String operator)
	{
		
		 if("Contains".equalsIgnoreCase(operator))
	         operator = "like";
	     else if("equals".equalsIgnoreCase(operator))
	         operator = "=";
	     else if("Less Than".equalsIgnoreCase(operator) || 
	     		"LessThan".equalsIgnoreCase(operator))
	         operator = "<";
	     else if("Greater Than".equalsIgnoreCase(operator) || 
	     		"GreaterThan".equalsIgnoreCase(operator))
	         operator = ">";
	     else if("NotEquals".equalsIgnoreCase(operator))
	         operator = "<>";
	     else if("bt".equalsIgnoreCase(operator) || "Between".equalsIgnoreCase(operator))
	         operator =  "Between";
	     else if("lt".equalsIgnoreCase(operator))
	         operator = "<";
	     else if ("gt".equalsIgnoreCase(operator))
	         operator = ">";
	     else if("IsNull".equalsIgnoreCase(operator))
	         operator = "NotNull";
		
		return operator;
	}
	
}
