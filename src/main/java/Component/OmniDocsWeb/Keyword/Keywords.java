/*
 * Lists dictionary keywords as JSON for a paged keyword search. initializeObject must run first,
 * because it stores the request, session bean and session that generateOutputParameterlist reads.
 * The generator takes paging and filter values from request parameters, lets the "Searchkeyword"
 * object of the JSON request attribute override them, and sends a keyword-list request through the
 * session bean. It then maps each KeywordProperty entry of the reply, together with the record
 * counts, into one JSON string. generateInputXml does nothing.
 */
package Component.OmniDocsWeb.Keyword;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import Jdts.DataObject.JPDBInteger;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

	public class Keywords extends ComponentBase{

		//Constructor
		public Keywords(){}

		public void generateInputXml() throws Exception {
		}

		public String generateOutputParameterlist() throws Exception {
			//Declare Variables
						String batchOption				=	"";
						String authorizationFlag		=	null;
						String queryOnName				=	null;
						String query					=	"";
						String orderBy					=	"2";
						String prevIndex				=	"0";
						String lastSortFld				=	"";
						String batchSize				=	"10";
						boolean isAscending				=	false;
						String sortOrder				=	"A";
						String noOfRecordsFetched		=	"0";
						String totalNoOfRecords			=	"0";
						JPDBInteger noOfRecordsFetchedINT=new JPDBInteger();
						JPDBInteger totalNoOfRecordsINT  =new JPDBInteger();
						boolean boolNextBatch			=   false;
				boolean boolPrevBatch			=   false;
				int batch=1;
				String currentBatch="1";
			//Variable declaration end

			//Read the request parameters, then override them from the JSON request
			authorizationFlag = request.getParameter("AuthorizationFlag");
			// A missing or empty AuthorizationFlag becomes "*", which is passed on as the
			// authorization filter.
			if(authorizationFlag == null || authorizationFlag.equals(""))
				authorizationFlag = "*";
			queryOnName     =   request.getParameter("QueryOnName");
			if(queryOnName == null || queryOnName.equals(""))
				queryOnName = null;
			if(queryOnName == null)
				query = "";
			else
				query = queryOnName;
			orderBy         =   request.getParameter("OrderBy");
			if(orderBy == null || orderBy.equals(""))
				orderBy = "2";
			prevIndex       = request.getParameter("PrevIndex");
			prevIndex=CustomEncoder.TO_SANITIZE_STRING(prevIndex);
			if(prevIndex == null || prevIndex.equals(""))
				prevIndex = "0";
			lastSortFld     =       request.getParameter("LastSortFld");
			lastSortFld=CustomEncoder.TO_SANITIZE_STRING(lastSortFld);
			if(lastSortFld == null)
				lastSortFld = "";

			// The JSONRequest attribute must be set and must hold a "Searchkeyword" object;
			// otherwise toString or getJSONObject throws and no list is fetched.
			JSONObject inputJson=new JSONObject(request.getAttribute("JSONRequest").toString());

		if(inputJson.getJSONObject("Searchkeyword").has("keywordName")){
			queryOnName=inputJson.getJSONObject("Searchkeyword").getString("keywordName");}
		if(inputJson.getJSONObject("Searchkeyword").has("prevIndex")){
			prevIndex=inputJson.getJSONObject("Searchkeyword").getString("prevIndex");
			if(prevIndex.equals(""))
				prevIndex="0";}
		// A BatchSize key that is present but empty gives "20", while an absent key gives "10".
		// Either way, any BatchSize request parameter is ignored.
		if(inputJson.getJSONObject("Searchkeyword").has("BatchSize")){
			batchSize=inputJson.getJSONObject("Searchkeyword").getString("BatchSize");
			if(batchSize == null || batchSize.equals(""))
				batchSize = "20";
			}
		else {
			batchSize = "10";
		}
		if(inputJson.getJSONObject("Searchkeyword").has("lastSortField")){
			lastSortFld=inputJson.getJSONObject("Searchkeyword").getString("lastSortField");
			if(lastSortFld.equals(""))
				lastSortFld="";}
		// currentBatch is only echoed back in BatchingInfo; it is never sent to the server.
		if(inputJson.getJSONObject("Searchkeyword").has("currentBatch")){
			currentBatch=inputJson.getJSONObject("Searchkeyword").getString("currentBatch");
			if(currentBatch.equals(""))
				currentBatch="1";
			}

			DMSXmlResponse xmlKeywordListResponse = null;
			DMSInputXml inKeywordListXml = new DMSInputXml();
			// The "0" and sortOrder "A" arguments are fixed. queryOnName stays null when neither
			// the request nor the JSON supplies a name.
			String ipXml = inKeywordListXml.getGetAllKeyWordFromDictExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "0",authorizationFlag, queryOnName,orderBy, sortOrder, prevIndex,lastSortFld,batchSize);
			String retKeywordListXml = sessionBean.execute(ipXml);
			xmlKeywordListResponse = new DMSXmlResponse(retKeywordListXml);

			JSONObject finalObject=new JSONObject();
			JSONObject batching=new JSONObject();
			noOfRecordsFetched = xmlKeywordListResponse.getVal("NoOfRecordsFetched");
			totalNoOfRecords = xmlKeywordListResponse.getVal("TotalNoOfRecords");

			// Both counts are copied as the raw strings from the reply, so the client can page
			// with them next to the echoed currentBatch.
			batching.put("NoOfRecordsFetched", xmlKeywordListResponse.getVal("NoOfRecordsFetched"));
			batching.put("TotalNoOfRecords", xmlKeywordListResponse.getVal("TotalNoOfRecords"));
			batching.put("currentBatch", currentBatch);

			finalObject.put("BatchingInfo", batching);

			DMSXmlList keywordList = xmlKeywordListResponse.createList("Keywords", "KeywordProperty");
			JSONArray jsonArray=new JSONArray();
			// The list is reset to its start. Each pass reads the current KeywordProperty and then
			// calls skip(true) before the next test.
			keywordList.reInitialize(true);
			while(keywordList.hasMoreElements(true)){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("KeywordIndex", keywordList.getVal("KeywordIndex"));
				jsonObject.put("GroupId", keywordList.getVal("GroupId"));
				// Four escaped forms are turned back into characters, so "a&lt;b&#40;c&#41;"
				// becomes "a<b(c)".
				String keywords=EWUtility.Replace(keywordList.getVal("KeywordValue"), "&lt;", "<");
				keywords=EWUtility.Replace(keywords, "&gt;", ">");
				keywords=EWUtility.Replace(keywords, "&#40;", "(");
				keywords=EWUtility.Replace(keywords, "&#41;", ")");
				jsonObject.put("KeywordValue", keywords);
				jsonObject.put("AuthorizationFlag", keywordList.getVal("AuthorizationFlag"));
				jsonArray.put(jsonObject);
				keywordList.skip(true);
			}
			finalObject.put("KeywordInfo", jsonArray);

			return finalObject.toString();
		}

		/**
		 * Besides storing the three objects, this splits OptionalParameters on commas into
		 * requiredParameters. An empty value or the text "null" adds nothing, and StringTokenizer
		 * drops empty tokens, so "a,,b" adds only "a" and "b".
		 */
		public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception {
			this.request=request;
			this.sessionBean=sessionBean;
			this.session=session;
			String optionalParam = this.request.getParameter("OptionalParameters");
			if(optionalParam!=null && (!optionalParam.equalsIgnoreCase("null")) && !optionalParam.equals("")){
				StringTokenizer tokenizer=null;
				tokenizer = new StringTokenizer(optionalParam,",");
				while(tokenizer.hasMoreElements()){
					requiredParameters.add((String)tokenizer.nextElement());
				}
			}
		}
	}
