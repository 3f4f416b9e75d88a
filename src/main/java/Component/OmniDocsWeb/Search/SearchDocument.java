/*
 * Turns a JSON search request into one document-search call against the document management
 * service and returns the hits as a JSON array string. initializeObject must run first, because it
 * stores the request, session bean and session that generateOutputParameterlist reads. That method
 * reads the Parameters object and builds XML fragments for data class field criteria, media
 * metadata and global index criteria. It then adds paging, folder scope, object types and a size
 * filter, and picks one overload of getSearchDocumentExtXml to build inputXml. After
 * sessionBean.execute runs it, known error texts are mapped to user messages and each search
 * result becomes one JSON object.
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
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Search component driven through the ComponentBase hooks; request, sessionBean, session, inputXml
 * and requiredParameters are inherited fields shared by the methods below.
 */
public class SearchDocument extends ComponentBase{


	/**
	 * Does nothing, because the search XML is assigned to inputXml inside
	 * generateOutputParameterlist, just before it is executed.
	 */
	@Override
	public void generateInputXml() throws Exception {
		
	}

	/**
	 * Builds the search request, runs it and converts the reply. The JSON array starts with either
	 * a report-file object or a summary object with the record counts. One object per search
	 * result follows the summary. Throws IOException when a required JSON parameter is missing and
	 * EWException when the service call fails or returns a non-zero Status.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		// Snapshot of dataAlsoFlag taken after the criteria are built; it later decides which of
		// the two per-result JSON shapes is produced.
		String dataAlsoFlagFinal="";
		// Becomes "Y" only when searchFTS is non-empty; it controls whether Rank and TextValue are
		// copied into each result.
		String ftsFlag = "";
		//Dates Format
		String dateFormat 		= EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		// Single builder used for every XML fragment and for the final search request, so all
		// criteria strings share its markup rules.
		DMSInputXml		dmsinputxml					=	new DMSInputXml();
		JSONObject		jsonObject					= null;
		StringBuffer	inputStr					= new StringBuffer();	
		String			strLookInFolder				= "";
		String			name						= "";
		String			Size						= "";
		String			Type						= "";
		String			ownerName					= "";
		String			keywords					= "";
		String			keywordList					= "";
		String			previous					= "";
		String			between						= "";
		String			dateCriteria				= "Modified";
		String			dataclass					= "";
		String			indexId						= "";
		String			indexVal					= "";
		String			ddCriteria                  ="";
		String          dataDefCriteria             ="";
		String          dataDefCriterion            ="";
		String MediaDataCriteria="";
		String			giCriteria					= "";
		String searchFTS ="";
		String 			enableThes					= "";

		String crdate_criteria="";
		String acdate_criteria="";
		String revdate_criteria="";
		String currentBatch 	= "";
		String orderBy = "";
		
		String numberOfRecToFetch 	= "";
		String sortOrder = "";
		String strPDI = "";
		String sortDDTField 	= "";
			String line = null;
			String incReferences = "O";
			String incSubFolders = "N";	
			String batch                = "";
			// One-based batch number taken from currentBatch; values above 1 move startFrom
			// forward by whole pages.
			int currBatch = 1;
			// One-based position of the first record to fetch, passed to the builder as a string.
			String startFrom = "1";
			// Only a non-empty full-text string turns on ftsFlag.
			if ("".equals(searchFTS)) {
			}
			else {
				ftsFlag = "Y";
			}
			
			
			String str1= "1";
			String str3= "2";
			String str8= "8";
			String str11= "11";
			String str13= "13";
			String str14= "14";
			String str15= "15";
			String str16= "16";
			String str17= "17";
			String str20= "20";

						
				// Thesaurus expansion is turned on only by a case-insensitive "Y" in enableThes.
				boolean enableThesaurus = false;
				if ("Y".equalsIgnoreCase(enableThes)) {
					enableThesaurus = true;
				}

			
			try {
				// The request body is read from the "JSONRequest" request attribute. Every key
				// read from Parameters below is required, because getString throws JSONException
				// on a missing key, and that is turned into an IOException.
				jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
				strLookInFolder = jsonObject.getJSONObject("Parameters").getString("documentIndex");
				name = jsonObject.getJSONObject("Parameters").getString("documentName");
				ownerName     =jsonObject.getJSONObject("Parameters").getString("ownerName");
				crdate_criteria= jsonObject.getJSONObject("Parameters").getString("creationDate");
				acdate_criteria="";
				revdate_criteria=jsonObject.getJSONObject("Parameters").getString("modifiedDate");
				// A non-empty modifiedDate is expected as "operator,fromDate,toDate"; each group
				// of three comma-separated tokens is rewritten with both dates converted to
				// dateFormat.
				if(revdate_criteria !=null && !(revdate_criteria.equals(""))){
					StringTokenizer stRevDate=new StringTokenizer(revdate_criteria,",");
					while(stRevDate.hasMoreTokens()){
						String	operator	= stRevDate.nextToken();
						String firstDate =stRevDate.nextToken();
						firstDate = EWUtility.convertDate(firstDate,dateFormat);
						String secondDate = stRevDate.nextToken();
						secondDate = EWUtility.convertDate(secondDate,dateFormat);
						
						// The lower date gets " 00:00:01" and the upper date gets " 23:59:59", so
						// the range covers both whole days. For "between,A,B" the result is
						// "between,A' 00:00:01,B' 23:59:59", where A' and B' are the converted
						// dates.
						revdate_criteria =	operator+","+firstDate+" 00:00:01"+","+ secondDate +" 23:59:59";
						}
				}
				Type   =jsonObject.getJSONObject("Parameters").getString("type");
				orderBy    =jsonObject.getJSONObject("Parameters").getString("orderBy");
				sortOrder    =jsonObject.getJSONObject("Parameters").getString("sortOrder");
				batch       =jsonObject.getJSONObject("Parameters").getString("currentBatch");				
				// A non-numeric currentBatch throws NumberFormatException here, which the
				// JSONException handler below does not catch.
				currBatch = Integer.parseInt(batch);
				dataclass      =jsonObject.getJSONObject("Parameters").getString("dataClassName");
				ddCriteria     =jsonObject.getJSONObject("Parameters").getString("dataClassFields");
				sortDDTField = jsonObject.getJSONObject("Parameters").getString("sortOnDDTField");
				numberOfRecToFetch 		= jsonObject.getJSONObject("Parameters").getString("noOfRecordsToFetch");
			}
			catch (JSONException e) {
				// Logs the parse failure against the cabinet before replacing it with a generic
				// IOException, so the JSON detail is only in the log.
				EWNGLogger.debug("", e, sessionBean.getCabinetName());
				throw new IOException("Error parsing JSON request string");
			}
			// Defaults for a search without a data class. dataclassIndex "0" is also what
			// selectedDataDefIndex gets in that case.
			String dataAlsoFlag = "N";
			String dataclassIndex = "0";
			String dataclassName = "";
			// dataClassName is expected as "name#index", e.g. "Invoice#12" gives dataclassName
			// "Invoice" and dataclassIndex "12". Any non-empty value sets dataAlsoFlag to "Y", so
			// each result also carries its field values.
			if (!("".equals(dataclass)) && dataclass!=null) {
				dataclassName = dataclass.substring(0,dataclass.indexOf("#"));
				dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
				dataAlsoFlag = "Y";
				
				StringTokenizer stFirst = new StringTokenizer(ddCriteria,"\u0018");
				while(stFirst.hasMoreTokens()) { 
					String token = stFirst.nextToken();
					StringTokenizer stSecond =  new StringTokenizer(token,"\u0017");
					while(stSecond.hasMoreTokens())
					{
						// The first token of each record is read and then overwritten, so only the
						// second token is used as the index id. The third token is the field type,
						// and the fourth is read and discarded.
						indexId = stSecond.nextToken();
						indexId = stSecond.nextToken();
						String indexType = stSecond.nextToken();
						stSecond.nextToken();
						String operator = stSecond.nextToken();
						// Maps the UI operator names to query operators. Here "Less Than" gives
						// "<=" while "lt" gives "<", and "IsNull" becomes "NotNull". Any unlisted
						// operator is passed through unchanged.
						if ("Contains".equalsIgnoreCase(operator))
							operator = "like";
						else if ("equals".equalsIgnoreCase(operator))
							operator = "=";
						else if ("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator))
							operator = "<=";
						else if ("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator))
							operator = ">=";
						else if ("NotEquals".equalsIgnoreCase(operator))
							operator = "<>";
						else if ("bt".equalsIgnoreCase(operator) || "Between".equalsIgnoreCase(operator))
							operator = "Between";
						else if ("lt".equalsIgnoreCase(operator))
							operator = "<";
						else if ("gt".equalsIgnoreCase(operator))
							operator = ">";
						else if ("IsNull".equalsIgnoreCase(operator))
						operator = "NotNull";
						// The value is reset before each record, so a value from the previous
						// record can never leak into this one.
						indexVal = "";		
						indexVal = stSecond.nextToken();
						if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)){
							indexVal = "*";
						}
						if ("D".equalsIgnoreCase(indexType) && !"*".equalsIgnoreCase(indexVal) && !"Between".equalsIgnoreCase(operator))
							indexVal = EWUtility.convertDate(indexVal,dateFormat);
						// A "NotNull" operator always sends "**" as its value, whatever value was
						// entered.
						if ("NotNull".equalsIgnoreCase(operator))
						{
							indexVal = "**";
						}
						else if ("like".equalsIgnoreCase(operator)) {
							// Contains on a string field becomes a wildcard match, e.g. "abc" is
							// sent as "*abc*"; other field types keep the value as entered.
							if (!"*".equals(indexVal) && "S".equalsIgnoreCase(indexType))
								indexVal = "*"+indexVal+"*";
						}
						
						// The seventh token joins this condition to the next one and is passed
						// straight to the builder.
						String joinCondition = stSecond.nextToken();
						if("Between".equalsIgnoreCase(operator) && indexVal.indexOf("\u0016")!=-1 && !"".equals(indexVal.substring(0,indexVal.indexOf("\u0016")))  && !"\u0015".equals(indexVal.substring(0,indexVal.indexOf("\u0016")))){							
							String Val1 = indexVal.substring(0,indexVal.indexOf("\u0016"));
							if ("d".equalsIgnoreCase(indexType)) {
								Val1 = EWUtility.convertDate(Val1,dateFormat);
							}
							operator = ">=";
							dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId,operator,Val1, "AND");
							
							Val1 = indexVal.substring(indexVal.indexOf("\u0016")+1,indexVal.length());
							if ("d".equalsIgnoreCase(indexType)) {
								Val1 = EWUtility.convertDate(Val1,dateFormat);
							}
							operator = "<=";

							dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId,operator,Val1, joinCondition);
						}
						else{					
							// Wildcard-only values add no condition, so a field left as "*" does
							// not narrow the search.
							if(!(indexVal.trim().equals("*")))
								dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId,operator,indexVal, joinCondition);		
						}
					}
				}

				// The "None#0" selection replaces any collected conditions with the data
				// definition XML for index "0".
				if("None#0".equalsIgnoreCase(dataclass)){
					dataDefCriteria = dmsinputxml.getDataDefXml("0");
				}
				// With no conditions the criterion stays null, so the request carries the data
				// class list without a field filter.
				if("".equals(dataDefCriteria))
					dataDefCriterion = null;
				else
				dataDefCriterion = dmsinputxml.getDataDefCriterionXml(dataclassIndex,dataDefCriteria);
			}			
			//METADATA  CRITERIA
			String metadataAlsoFlag = "N";
			String metadataDefCriterion = "";
			// The metadata criteria string uses the same separators as the field criteria; any
			// non-empty value sets metadataAlsoFlag, which selects the metadata overload of the
			// request builder.
			if (!("".equals(MediaDataCriteria)) && MediaDataCriteria!=null) {
				metadataAlsoFlag = "Y";
				String metadataName 	 = "";
				String metadataType      = "";
				String metadataDefCriteria = "";
				StringTokenizer stFirst = new StringTokenizer(MediaDataCriteria,"\u0018");
				while(stFirst.hasMoreTokens()) { 
					String token = stFirst.nextToken();
					StringTokenizer stSecond =  new StringTokenizer(token,"\u0017");
					while(stSecond.hasMoreTokens())
					{    
						// Metadata records have five tokens: name, type, operator, value and join
						// condition, with no skipped tokens.
						metadataName = stSecond.nextToken();
						metadataType = stSecond.nextToken();
						String operator = stSecond.nextToken();
						if ("Contains".equalsIgnoreCase(operator))
							operator = "like";
						else if ("equals".equalsIgnoreCase(operator))
							operator = "=";
						else if ("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator))
							operator = "<=";
						else if ("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator))
							operator = ">=";
						else if ("NotEquals".equalsIgnoreCase(operator))
							operator = "<>";
						else if ("bt".equalsIgnoreCase(operator) || "Between".equalsIgnoreCase(operator)) 
							operator = "Between";
						else if ("lt".equalsIgnoreCase(operator))
							operator = "<";
						else if ("gt".equalsIgnoreCase(operator))
							operator = ">";
						else if ("IsNull".equalsIgnoreCase(operator))
							operator = "NotNull";
						indexVal = "";		
							indexVal = stSecond.nextToken();
						// The same two markers become "*". Unlike field criteria, metadata values
						// get no date conversion and "*" values are not skipped.
						if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)){
							indexVal = "*";
						}
						if ("NotNull".equalsIgnoreCase(operator))
						{
							indexVal = "**";
						}
						else if ("like".equalsIgnoreCase(operator)) {
							if (!"*".equals(indexVal) && "S".equalsIgnoreCase(metadataType))
								indexVal = "*"+indexVal+"*";
						}			
						String joinCondition = stSecond.nextToken();
						if("Between".equalsIgnoreCase(operator) && indexVal.indexOf("\u0016")!=-1 && !"".equals(indexVal.substring(0,indexVal.indexOf("\u0016")))  && !"\u0015".equals(indexVal.substring(0,indexVal.indexOf("\u0016")))){						
							String Val1 = indexVal.substring(0,indexVal.indexOf("\u0016"));
							operator = ">=";
							metadataDefCriteria = metadataDefCriteria + dmsinputxml.getMetaDataDefCriteriaXml(metadataName,operator,Val1, "AND");
							Val1 = indexVal.substring(indexVal.indexOf("\u0016")+1,indexVal.length());
							operator = "<=";
							metadataDefCriteria = metadataDefCriteria + dmsinputxml.getMetaDataDefCriteriaXml(metadataName,operator,Val1, joinCondition);
						}
						else{
							// Every remaining metadata record adds one criterion, including
							// wildcard-only ones.
							metadataDefCriteria = metadataDefCriteria + dmsinputxml.getMetaDataDefCriteriaXml(metadataName,operator,indexVal, joinCondition);
						}
					}
				}				
				// No collected conditions leaves metadataDefCriterion null rather than an empty
				// wrapper.
				if("".equals(metadataDefCriteria))
					metadataDefCriterion = null;
				else
				metadataDefCriterion = dmsinputxml.getMetaDataDefCriterionXml(metadataDefCriteria);
			}  



				String dataFieldIndex = "";
		String selectedDataDefIndex = dataclassIndex;
		// When sorting on a data class field, the requested sort key moves into dataFieldIndex and
		// orderBy is cleared, so the builder sorts by that field instead of a document column.
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			dataFieldIndex = orderBy;
			orderBy = "";
		}
		String strDataDefListXml = "";
		// The data definition list is sent only when a data class was chosen; otherwise an empty
		// string goes to the builder.
		if(!"".equalsIgnoreCase(dataclass) && dataclass!=null)
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
		

		//{START: globalIndex Criteria String}
		// Global Index Search by Conditions
		
					String giCriteriaXml = "";
			String giOperator = "";
			String giOperator1 = "";
			String ginewvalue = "";
			String giValue = "";
			String date1 = "";
			String date2 = "";
			boolean checkContains = false;
			
			// Global index criteria are "$"-separated conditions whose fields are "#"-separated.
			// They are built only for a non-empty string; otherwise giCriteria is set to "".
			if(!("".equals(giCriteria)) && giCriteria!=null){
					StringTokenizer strFirst = new StringTokenizer(giCriteria, "$");
				// count is the number of "$" conditions, while i counts records read by the inner
				// loop. Every record except the one where i equals count is joined with "AND".
				int count = strFirst.countTokens();
				int i = 0;
				while (strFirst.hasMoreTokens()) {
					String token = strFirst.nextToken();
					
					StringTokenizer strSecond = new StringTokenizer(token, "#");
			
					while (strSecond.hasMoreTokens()) {
						i++;
						boolean isBetween = false;
						String joinCondition = "";
						if (count > 1 && count != i) {
							joinCondition = "AND";
						} else if (count == i) {
							joinCondition = "";
						}
						giOperator = "";
						giOperator1 = "";
						ginewvalue = "";
						giValue = "";
						// Record layout: the first and fourth tokens are discarded, the second is
						// the index id, the third the type, and the fifth the operator.
						strSecond.nextToken();
						String giId = strSecond.nextToken();
						String giType = strSecond.nextToken();
						strSecond.nextToken();
						giOperator = strSecond.nextToken();
							checkContains = false;
						
						// Unlike the data class mapping, "less than" gives "<" while "lt" gives
						// "<=", and "gt" gives ">=". "contains" becomes "=" with a
						// wildcard-wrapped value.
						if ("equals".equalsIgnoreCase(giOperator)) {
							giOperator = "=";
						} else if ("less than".equalsIgnoreCase(giOperator) || "lessthan".equalsIgnoreCase(giOperator)) {
							giOperator = "<";
						} else if ("greater than".equalsIgnoreCase(giOperator) || "GreaterThan".equalsIgnoreCase(giOperator)) {
							giOperator = ">";
						} else if ("gt".equalsIgnoreCase(giOperator)) {
							giOperator = ">=";
						}else if ("lt".equalsIgnoreCase(giOperator)) {
							giOperator = "<=";
						} else if ("between".equalsIgnoreCase(giOperator)) {
							// For between, the next token is the lower bound and the following one
							// the upper bound. With no lower-bound token the pair has an empty
							// join, and the following read then falls back to "*".
							if (strSecond.hasMoreTokens()) {
								giValue = strSecond.nextToken();
								giOperator = ">=";
								giOperator1 = "<=";
								isBetween = true;
								 joinCondition = "AND";
							} else {
								giOperator = ">=";
								giOperator1 = "<=";
								isBetween = true;
								 joinCondition = "";
							}
						}else if( "contains".equalsIgnoreCase(giOperator)){
							giOperator = "=";
							// partial search on the global index
							checkContains = true;
						} 
						// A missing value token means a wildcard match.
						if (strSecond.hasMoreTokens()) {
							ginewvalue = strSecond.nextToken();
						} else {
							ginewvalue = "*";
						}
						
						// wrap the value for a partial search
						if(checkContains){
							// Contains becomes "=" on "*value*", e.g. "abc" is sent as "= *abc*".
							ginewvalue = "*"+ginewvalue+"*";
						}
						// dates are reordered from day/month/year to month/day/year
						if (isBetween) {
							if ("D".equalsIgnoreCase(giType)) {
								if (!"".equals(giValue)) {
									// The first two slash-separated parts are swapped, so a value
									// of the form A/B/C becomes B/A/C; a date value without two
									// slashes throws StringIndexOutOfBoundsException.
									String tempDate = giValue.substring(0, giValue.indexOf("/"));
									String tempMonth = giValue.substring(giValue.indexOf("/") + 1, giValue.lastIndexOf("/"));
									String tempYear = giValue.substring(giValue.lastIndexOf("/") + 1);
									date1 = tempMonth + "/" + tempDate + "/" + tempYear;
								}
								if (!"".equals(ginewvalue)) {
									String tempDate = ginewvalue.substring(0, ginewvalue.indexOf("/"));
									String tempMonth = ginewvalue.substring(ginewvalue.indexOf("/") + 1, ginewvalue.lastIndexOf("/"));
									String tempYear = ginewvalue.substring(ginewvalue.lastIndexOf("/") + 1);
									date2 = tempMonth + "/" + tempDate + "/" + tempYear;
								}
								giValue = date1;
								ginewvalue = date2;
							}
							// A between pair becomes two criteria: the lower bound with the pair's
							// join and the upper bound with an empty join.
							giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType, giId, giOperator, giValue, joinCondition);

							giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType, giId, giOperator1, ginewvalue, "");
						} else {
							// Single date values are reordered the same way unless they are empty
							// or the "*" wildcard.
							if ("D".equalsIgnoreCase(giType) && !"".equals(ginewvalue) && !"*".equals(ginewvalue)){
								String tempDate = ginewvalue.substring(0,ginewvalue.indexOf("/"));
								String tempMonth = ginewvalue.substring(ginewvalue.indexOf("/")+1,ginewvalue.lastIndexOf("/"));
								String tempYear = ginewvalue.substring(ginewvalue.lastIndexOf("/")+1);
								date2 = tempMonth+"/"+tempDate+"/"+tempYear;
								ginewvalue = date2;
							}
							giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType, giId, giOperator, ginewvalue, joinCondition);
						}
					}
				}
			}
			else
			{
				giCriteria="";
			}
			// Only null, the text "null" and "N" are mapped to "B"; any other value, including the
			// "O" default, is sent unchanged.
			if (incReferences == null || "null".equalsIgnoreCase(incReferences) || "N".equalsIgnoreCase(incReferences))
				incReferences = "B";
		
		//{END: globalIndex Criteria String}

		// 0 records to fetch means the configured search batch size
		if (numberOfRecToFetch != null && "0".equalsIgnoreCase(numberOfRecToFetch)) {
			// The session's search batch size replaces "0" before it is used to compute the start
			// position.
			numberOfRecToFetch = sessionBean.getSearchBatchSize();
		}
		
				if (currBatch > 1) {	
			// Start position for a page, e.g. 20 records per batch and batch 3 give 20*2+1 = 41. A
			// non-numeric record count throws NumberFormatException here.
			int sFrom = Integer.parseInt(numberOfRecToFetch) * (currBatch-1) + 1;
			startFrom = String.valueOf(sFrom);
		}
		
		// Two-character flag: the first character is "Y" when the folder list contains the user's
		// trash folder id and the second when it contains the inbox folder id, e.g. a list holding
		// only the inbox id gives "NY".
		String strIncludeSystemFolder = "NN";
		if (strLookInFolder.indexOf(sessionBean.getLoggedInUser().getTrashFolderId()) == -1)
		{
			strIncludeSystemFolder = "N";
		} else
		{
			strIncludeSystemFolder = "Y";
		}
		if (strLookInFolder.indexOf(sessionBean.getLoggedInUser().getInboxFolderId()) == -1)
		{
			strIncludeSystemFolder += "N";
		} else
		{
			strIncludeSystemFolder += "Y";
		}

		// A scope naming the cabinet, or "0", is widened to folder "0" with subfolders, so the
		// whole cabinet is searched.
		if (strLookInFolder.indexOf(sessionBean.getCabinetName()) != -1 || "0".equalsIgnoreCase(strLookInFolder)) {
			strLookInFolder = "0";
			incSubFolders = "Y";
		}		
		String lookInFolderList = dmsinputxml.getLookInFolderXml(strLookInFolder);
		

				// Concatenates one type fragment per code declared above, in that order.
				String objectTypeList = dmsinputxml.getObjectTypeXml(str1);
		objectTypeList += dmsinputxml.getObjectTypeXml(str3);	
		objectTypeList += dmsinputxml.getObjectTypeXml(str8);				
		objectTypeList += dmsinputxml.getObjectTypeXml(str11);				
		objectTypeList += dmsinputxml.getObjectTypeXml(str13);				
		objectTypeList += dmsinputxml.getObjectTypeXml(str14);				
		objectTypeList += dmsinputxml.getObjectTypeXml(str15);				
		objectTypeList += dmsinputxml.getObjectTypeXml(str16);				
		objectTypeList += dmsinputxml.getObjectTypeXml(str17);				
		objectTypeList += dmsinputxml.getObjectTypeXml(str20);	
		
		// "all" or empty means no size filter. "2000" becomes ">=,1024000"; any other value is a
		// size limit multiplied by 1024, e.g. "50" gives "<=,51200". A non-numeric value throws
		// NumberFormatException.
		if ("all".equalsIgnoreCase(Size) || "".equalsIgnoreCase(Size))
			Size = null;
		else {
			if (!"2000".equals(Size))
				Size = "<=,"+Integer.parseInt(Size)*1024;
			else
				Size = ">=,1024000";
		}
		dataAlsoFlagFinal = dataAlsoFlag;
		// Record status fetching is on only when the cabinet setting FetchRecordStatus is exactly
		// "Y"; the default is "N".
		String recordAlsoFlag = EWSessionBean.getIniValue(sessionBean.getCabinetName(),"FetchRecordStatus","N");
		
		boolean enableRecordAlsoFlag = false;
		if("Y".equals(recordAlsoFlag)){
			enableRecordAlsoFlag = true;
		}
		else{
			enableRecordAlsoFlag = false;
		}
		// A missing GenerateReport parameter is treated as "", so only "true" (any case) selects
		// the report request.
		String generateReport = request.getParameter("GenerateReport");
		
		if (generateReport == null)
			generateReport = "";
		
	
		// Chooses the builder overload. The data-field sort path passes selectedDataDefIndex and
		// dataFieldIndex but no metadata criteria, even when metadata criteria exist. The metadata
		// path is used only when metadataAlsoFlag is "Y".
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList ,incSubFolders,name ,ownerName,"Y",searchFTS,"N",crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","N","",giCriteriaXml,incReferences,sortOrder,String.valueOf(sessionBean.getMainGroupId()),startFrom,numberOfRecToFetch,orderBy,null,null,null,null,"","Y","",objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y",strPDI,strIncludeSystemFolder,selectedDataDefIndex, dataFieldIndex, enableThesaurus,enableRecordAlsoFlag,"","","");
		}	
		
		else if(metadataAlsoFlag.equals("Y")){ 
				inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList ,incSubFolders,name ,ownerName,"Y",searchFTS,"N",crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","N",keywordList,giCriteriaXml,incReferences,sortOrder,String.valueOf(sessionBean.getMainGroupId()),startFrom,numberOfRecToFetch,orderBy,null,null,null,null,"","Y","",objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y",strPDI,strIncludeSystemFolder,enableThesaurus,enableRecordAlsoFlag,metadataAlsoFlag, metadataDefCriterion);
		}
		else {
			    inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList ,incSubFolders,name ,ownerName,"Y",searchFTS,"N",crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","N",keywordList,giCriteriaXml,incReferences,sortOrder,String.valueOf(sessionBean.getMainGroupId()),startFrom,numberOfRecToFetch,orderBy,null,null,null,null,"","Y","",objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y",strPDI,strIncludeSystemFolder,enableThesaurus,enableRecordAlsoFlag);
				
			}	

		// For a report the request built above is discarded and rebuilt with the report overloads;
		// these ignore the data-field sort choice and send an empty strPDI.
		if ("true".equalsIgnoreCase(generateReport)) {
			if(metadataAlsoFlag.equals("Y")){ 
				inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList ,incSubFolders,name ,ownerName,"Y",searchFTS,"N",crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","N",keywordList,giCriteriaXml,incReferences,sortOrder,String.valueOf(sessionBean.getMainGroupId()),startFrom,numberOfRecToFetch,orderBy,null,null,null,null,"","Y","",objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y","",strIncludeSystemFolder,null,null,"Y",enableThesaurus,enableRecordAlsoFlag,"","","",metadataAlsoFlag,metadataDefCriterion);
			}
			else {
			    inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList ,incSubFolders,name ,ownerName,"Y",searchFTS,"N",crdate_criteria,"",acdate_criteria,revdate_criteria,strDataDefListXml,dataDefCriterion,"0","","N",keywordList,giCriteriaXml,incReferences,sortOrder,String.valueOf(sessionBean.getMainGroupId()),startFrom,numberOfRecToFetch,orderBy,null,null,null,null,"","Y","",objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y","",strIncludeSystemFolder,null,null,"Y",enableThesaurus,enableRecordAlsoFlag,"","","");
			}
		}
		
		String outputxml = "";
		DMSXmlResponse xmlResponse = null;
		
		JSONArray jsonArray = new JSONArray();
		
		generateReport = request.getParameter("GenerateReport");
		if (generateReport == null)
			generateReport = "";
		try {
			// Executes the request through the session bean and wraps the reply so fields can be
			// read with getVal.
			outputxml = sessionBean.execute(inputXml);
			xmlResponse = new DMSXmlResponse(outputxml);
		} catch (EWException excp) {			
			
			// Known service error texts are replaced with user-facing messages. The full-text
			// checks come first, then the search-syntax checks, then the driver syntax error.
			String errStr = excp.getMessage();
			if (errStr.indexOf("not available.")!=-1 || errStr.indexOf("Cannot use a CONTAINS or FREETEXT")!=-1) {
				throw new EWException("FTS Service not Currently Available. Please try after some Time");
			}
			
			else if (errStr.indexOf("query contained only ignored words")!=-1 ||errStr.indexOf("Syntax error in search condition")!=-1 ) {
				throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
			} 
			else if (errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error")!=-1) {
				throw new EWException("Invalid Search Condition");
			}
			// Any other failure is rethrown with the original message as a new EWException.
			throw new EWException(excp.getMessage());
		}
	
			// Status "0" means success; any other status goes to the error branch at the end.
			if ("0".equals(xmlResponse.getVal("Status"))) {
				if ("true".equalsIgnoreCase(generateReport)) {
					// A report response has a single element holding the report file name and no
					// result rows.
					JSONObject jsonObject2 = new JSONObject();
						
					//CREATING RESPONSE FOR REPORT TIME
					String reportFileName = xmlResponse.getVal("ReportFileName");
					jsonObject2.put("ReportFileName", reportFileName);
					jsonArray.put(jsonObject2);
				} else {
					//start processing the response
					JSONObject jsonObject2 = new JSONObject();				
					// The first array element always holds the paging counts, so the client reads
					// results from index 1 onward.
					jsonObject2.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
					jsonObject2.put("NoOfRecordsFetched", xmlResponse.getVal("NoOfRecordsFetched"));
					jsonObject2.put("MaximumHitCount", xmlResponse.getVal("MaximumHitCount"));
					jsonArray.put(jsonObject2);
					// Iterates the SearchResult entries inside SearchResults; each entry becomes
					// one array element.
					DMSXmlList docList = xmlResponse.createList("SearchResults" , "SearchResult");
					String docSize;	
					String strIsOwner;
					
					while (docList.hasMoreElements()) {
						docSize					= docList.getVal("DocumentSize");
						// The raw size is formatted with EWUtility.size before use in either
						// output shape.
						docSize = EWUtility.size(docSize);
						// Without a data class, results carry DocOrderNo, optional FTS ranking and
						// metadata, with NoOfFields fixed at 0. With a data class they carry
						// OrderBy and a FieldArray of index values instead.
						if (!("Y".equals(dataAlsoFlagFinal))) {
							jsonObject = new JSONObject();
							jsonObject.put("DocumentName", docList.getVal("DocumentName"));							
							jsonObject.put("Linked", docList.getVal("LinkDocFlag"));															
							jsonObject.put("DocumentIndex", docList.getVal("DocumentIndex"));
							jsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(docList.getVal("RevisedDateTime"), dateFormat));
							jsonObject.put("Author", docList.getVal("Author"));
							jsonObject.put("CreationDateTime", EWUtility.dateAndTimeWithOutMilliSec(docList.getVal("CreationDateTime"), dateFormat));
							jsonObject.put("AccessDateTime", EWUtility.dateAndTimeWithOutMilliSec(docList.getVal("AccessDateTime"), dateFormat));							
							jsonObject.put("DocumentSize", docSize);
							jsonObject.put("ParentFolderIndex", docList.getVal("ParentFolderIndex"));
							jsonObject.put("CreatedByAppName", (docList.getVal("CreatedByAppName")).toUpperCase());							
							jsonObject.put("NoOfPages", docList.getVal("NoOfPages"));
							jsonObject.put("Owner", docList.getVal("Owner"));
							jsonObject.put("DocOrderNo", docList.getVal("DocOrderNo"));
							jsonObject.put("OwnerIndex", docList.getVal("OwnerIndex"));
							// Rank and TextValue are copied only when a full-text search was
							// requested.
							if("Y".equalsIgnoreCase(ftsFlag)){
								jsonObject.put("Rank", docList.getVal("Rank"));								 
								jsonObject.put("TextValue", docList.getVal("TextValue")); 
							}
							
							// Ownership compares the result's Owner with the logged-in user name,
							// ignoring case.
							strIsOwner = "N";
							if (docList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
								strIsOwner = "Y";
							jsonObject.put("IsOwner", strIsOwner);
							// IsCheckoutBy is "Y" when the logged-in user checked the document out
							// or owns it.
							String strIsCheckoutBy = "";
							strIsCheckoutBy = "N";
							String strDocCheckoutBy = docList.getVal("CheckoutBy");
							if (strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || "Y".equalsIgnoreCase(strIsOwner))
								strIsCheckoutBy = "Y";
							jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
							jsonObject.put("DataDefName", docList.getVal("DataDefName"));
							jsonObject.put("LoginUserRights", docList.getVal("LoginUserRights"));
							jsonObject.put("CheckoutStatus", docList.getVal("CheckoutStatus"));
							// The checkout user is reported only when CheckoutStatus is "Y";
							// otherwise CheckoutBy is "None".
							if ("Y".equalsIgnoreCase(docList.getVal("CheckoutStatus")))
								jsonObject.put("CheckoutBy", docList.getVal("CheckoutBy"));
							else
								jsonObject.put("CheckoutBy", "None");
							jsonObject.put("ReferenceFlag", docList.getVal("ReferenceFlag"));
							jsonObject.put("ISIndex", docList.getVal("ISIndex"));
							jsonObject.put("DocumentVersionNo", docList.getVal("DocumentVersionNo"));
							jsonObject.put("DocumentType", docList.getVal("DocumentType"));
							 // RecordFlag must be exactly "Y" (case-sensitive) for the result to
							 // be labelled "Record".
							 if("Y".equals(docList.getVal("RecordFlag")))
								jsonObject.put("RecordStatus","Record");
							 else
								 jsonObject.put("RecordStatus","Document");
							
							jsonObject.put("ISSecureFlag", docList.getVal("ISSecureFlag"));
							// handling of Metadata
							jsonObject.put("NoOfFields", 0);
							// MediaMetadata is itself an XML document and is parsed with a
							// separate response object.
							String MediaMetadata = docList.getVal("MediaMetadata");
							DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(MediaMetadata);
							DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields","Field");
							int intMetaDataFieldCount = 0;
							String metaDataFieldName = "";
							String metaDataFieldValue = "";
							String metaDataFieldType = "";
							metaDataFieldsList.reInitialize();
							while (metaDataFieldsList.hasMoreElements()) {
							metaDataFieldName = metaDataFieldsList.getVal("Name");
							metaDataFieldType = metaDataFieldsList.getVal("DataType");
							metaDataFieldValue = metaDataFieldsList.getVal("Value");
							// Fields named DURATION, in any case, are converted with
							// convertDuration before output.
							if (metaDataFieldName.toUpperCase().equals("DURATION"))
							metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
							// Metadata is stored as numbered flat keys, e.g. two fields give
							// metaDataFieldName_0, metaDataFieldName_1 and MediaMetadataCount 2.
							jsonObject.put("metaDataFieldName_"+intMetaDataFieldCount, metaDataFieldName);
							jsonObject.put("metaDataFieldType_"+intMetaDataFieldCount, metaDataFieldType);
							jsonObject.put("MetadataValue_"+intMetaDataFieldCount, metaDataFieldValue);
							intMetaDataFieldCount++;
							metaDataFieldsList.skip();
							}
							jsonObject.put("MediaMetadataCount", intMetaDataFieldCount);
							
							jsonArray.put(jsonObject);
						} else {		
							
							int i = 0;
							// i counts fields added to jsonFieldArray and becomes NoOfFields, so
							// the count always matches the array length.
							JSONArray jsonFieldArray = new JSONArray();
							jsonObject = new JSONObject();
							jsonObject.put("DocumentName", docList.getVal("DocumentName"));							
							jsonObject.put("Linked", docList.getVal("LinkDocFlag"));															
							jsonObject.put("DocumentIndex", docList.getVal("DocumentIndex"));
							jsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(docList.getVal("RevisedDateTime"), dateFormat));
							jsonObject.put("Author", docList.getVal("Author"));
							jsonObject.put("CreationDateTime", EWUtility.dateAndTimeWithOutMilliSec(docList.getVal("CreationDateTime"), dateFormat));
							jsonObject.put("AccessDateTime", EWUtility.dateAndTimeWithOutMilliSec(docList.getVal("AccessDateTime"), dateFormat));							
							jsonObject.put("DocumentSize", docSize);
							jsonObject.put("ParentFolderIndex", docList.getVal("ParentFolderIndex"));
							jsonObject.put("CreatedByAppName", (docList.getVal("CreatedByAppName")).toUpperCase());							
							jsonObject.put("NoOfPages", docList.getVal("NoOfPages"));
							jsonObject.put("Owner", docList.getVal("Owner"));
							jsonObject.put("OrderBy", docList.getVal("OrderBy"));
							jsonObject.put("OwnerIndex", docList.getVal("OwnerIndex"));
							jsonObject.put("DataDefName", docList.getVal("DataDefName"));
							jsonObject.put("LoginUserRights", docList.getVal("LoginUserRights"));
							jsonObject.put("CheckoutStatus", docList.getVal("CheckoutStatus"));
							jsonObject.put("ISIndex", docList.getVal("ISIndex"));
							jsonObject.put("DocumentVersionNo", docList.getVal("DocumentVersionNo"));
							jsonObject.put("ReferenceFlag", docList.getVal("ReferenceFlag"));

							//Set Value of IsOwner  
							strIsOwner = "N";
							if (docList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
								strIsOwner = "Y";
							jsonObject.put("IsOwner", strIsOwner);
							String strIsCheckoutBy = "";
							String strDocCheckoutBy = docList.getVal("CheckoutBy");
							strIsCheckoutBy = "N";
							if (strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || "Y".equalsIgnoreCase(strIsOwner))
								strIsCheckoutBy = "Y";
							jsonObject.put("IsCheckoutBy", strIsCheckoutBy);							

							if ("Y".equalsIgnoreCase(docList.getVal("CheckoutStatus")))
								jsonObject.put("CheckoutBy", docList.getVal("CheckoutBy"));
							else
								jsonObject.put("CheckoutBy", "None");
							jsonObject.put("DocumentType", docList.getVal("DocumentType"));
							jsonObject.put("ISSecureFlag", docList.getVal("ISSecureFlag"));
							 if("Y".equals(docList.getVal("RecordFlag")))
								jsonObject.put("RecordStatus","Record");
							 else
								 jsonObject.put("RecordStatus","Document");

							// DataDefinition is a nested XML document listing the document's index
							// fields.
							String dataDefinition = docList.getVal("DataDefinition");
							DMSXmlResponse fieldResponse = new DMSXmlResponse(dataDefinition);
							DMSXmlList fieldList = fieldResponse.createList("Fields", "Field");
							// handling of Field tag						
							while (fieldList.hasMoreElements()) {
								JSONObject jsonFieldObject = new JSONObject();
								i++;
								jsonFieldObject.put("FieldName", fieldList.getVal("IndexName"));
								jsonFieldObject.put("FieldIndex", fieldList.getVal("IndexId"));  
								jsonFieldObject.put("FieldType", fieldList.getVal("IndexType"));
								String indexType = fieldList.getVal("IndexType");
								String indexValue = fieldList.getVal("IndexValue");								
								// Date fields are formatted without their time part; other types
								// are copied as returned.
								if (indexType.equalsIgnoreCase("D"))
									jsonFieldObject.put("FieldValue", EWUtility.dateWithOutTime(indexValue,dateFormat));
								else
									jsonFieldObject.put("FieldValue", indexValue);							
								jsonFieldArray.put(jsonFieldObject);
								fieldList.skip();
							}
							jsonObject.put("FieldArray", jsonFieldArray);
							jsonObject.put("NoOfFields", i);
							//START: METADATA TAG
							String MediaMetadata = docList.getVal("MediaMetadata");
							DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(MediaMetadata);
							DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields","Field");
							int intMetaDataFieldCount = 0;
							String metaDataFieldName = "";
							String metaDataFieldValue = "";
							String metaDataFieldType = "";
							metaDataFieldsList.reInitialize();
							while (metaDataFieldsList.hasMoreElements()) {
								metaDataFieldName = metaDataFieldsList.getVal("Name");
								metaDataFieldType = metaDataFieldsList.getVal("DataType");
								metaDataFieldValue = metaDataFieldsList.getVal("Value");
								if (metaDataFieldName.toUpperCase().equals("DURATION"))
									metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
								jsonObject.put("metaDataFieldName_"+intMetaDataFieldCount, metaDataFieldName);
								jsonObject.put("metaDataFieldType_"+intMetaDataFieldCount, metaDataFieldType);
								jsonObject.put("MetadataValue_"+intMetaDataFieldCount, metaDataFieldValue);
								intMetaDataFieldCount++;
								metaDataFieldsList.skip();
							}
							jsonObject.put("MediaMetadataCount", intMetaDataFieldCount);
							//END: METADATA TAG
							jsonArray.put(jsonObject);
						}
						// Each result pass ends with skip(), which the loop relies on to reach the
						// next SearchResult.
						docList.skip();
					}
				}// end else
				// Returned for both the report and the list response.
				return jsonArray.toString();
			} else {
				// The service's Error text and numeric Status are carried into the exception; a
				// non-numeric Status throws NumberFormatException instead.
				throw new EWException(xmlResponse.getVal("Error"),Integer.parseInt(xmlResponse.getVal("Status")));
			}
		
	}

	/**
	 * Stores the servlet objects in the inherited fields that generateOutputParameterlist reads,
	 * so it must be called before that method.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is a comma-separated list of names added to requiredParameters in
		// order. Null, empty or the text "null" adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if( null != optionalParam && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)){
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
				this.requiredParameters.add((String)str.nextElement());
		}
	}

}
