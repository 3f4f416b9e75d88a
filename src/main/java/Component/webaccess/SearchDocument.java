/*
 * Builds a document-search request from HTTP form parameters and turns the server's reply into a
 * JSON string. initializeObject stores the request, session bean and session, and collects the
 * optional parameter names. generateInputXml converts each group of criteria into XML fragments
 * with DMSInputXml: keywords, data class fields, media metadata, global indexes, date range, size,
 * paging and folders. It then joins these fragments into the inherited inputXml.
 * generateOutputParameterlist sends inputXml through the session bean and maps each search result
 * to a JSON object. The fields dataAlsoFlagFinal and ftsFlag carry state from the input step to
 * the output step, so generateInputXml must run first on the same instance.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchDocument extends ComponentBase
{

	/**
	 * Set to "Y" near the end of generateInputXml when a data class was chosen.
	 * generateOutputParameterlist reads it to pick the result layout that includes a FieldArray of
	 * data class fields.
	 */
	String dataAlsoFlagFinal = "";
	/**
	 * Set to "Y" only when the decoded full-text search text is non-empty. The output step then
	 * adds Rank and TextValue to each result. Nothing in this class resets it to "".
	 */
	String ftsFlag = "";

	/**
	 * Reads every search parameter and stores the finished request XML in inputXml. Each criteria
	 * section below produces its own fragment (or null or "" when unused), and all fragments meet
	 * in one getSearchDocumentExtXml call at the end.
	 */
	@Override
	public void generateInputXml() throws Exception
	{

		// One builder instance produces every fragment below as well as the final request, so all
		// the pieces come from the same helper.
		DMSInputXml dmsinputxml = new DMSInputXml();
		String incReferences = request.getParameter("increferences");
		String incSubFolders = request.getParameter("incsubfolder");
		String strLookInFolder = request.getParameter("LookInFolder");
		String name = request.getParameter("Name");
		String Size = request.getParameter("Size");
		String Type = request.getParameter("Type");
		String ownerName = request.getParameter("Owner");
		String keywords = request.getParameter("keyword");

		String keywordList = "";
		StringBuilder buf = null;
		StringBuilder bufKeywordList = new StringBuilder();
		// Each comma-separated keyword is wrapped in asterisks and turned into its own keyword
		// fragment. For example, "tax,report" gives "*tax*" and "*report*". StringTokenizer drops
		// empty tokens, so ",,a" yields only "*a*".
		if(!"".equals(keywords) && keywords != null)
		{			
			StringTokenizer stKeywords = new StringTokenizer(keywords, ",");
			while(stKeywords.hasMoreTokens())
			{
				buf = new StringBuilder();
				buf.append("*");
				buf.append(stKeywords.nextToken());
				buf.append("*");
				bufKeywordList.append(dmsinputxml.getKeywordXml(buf.toString()));
			}
			keywordList = keywordList + bufKeywordList.toString();
		}

		// URL-decoded because the value holds a "count#unit" pair, such as "2#week(s)", which the
		// date section splits on '#'.
		String previous = URLDecoder.decode(request.getParameter("previous"));

		String between = request.getParameter("between");
		String dateCriteria = request.getParameter("dateCriterion");
		String dataclass = request.getParameter("dataClassName");
		String ddCriteria = request.getParameter("dataClassFields");
		String MediaDataCriteria = request.getParameter("MeadiaMetaDataFields");
		String giCriteria = request.getParameter("globalIndexFields");
		String searchFTS = request.getParameter("searchFTS");
		// Decoded as UTF-8 before use. Any non-empty result marks the search as full-text through
		// ftsFlag.
		searchFTS = URLDecoder.decode(searchFTS, "UTF-8");

		if(!"".equals(searchFTS))
			ftsFlag = "Y";
		// The thesaurus is enabled only for "Y" in any case. A missing parameter is treated as ""
		// and leaves it disabled.
		String enableThes = request.getParameter("enableThesaurus");
		boolean enableThesaurus = false;
		if(enableThes == null)
			enableThes = "";
		if("Y".equalsIgnoreCase(enableThes))
			enableThesaurus = true;

		String dateInputFormat = "";
		// The user-facing date format comes from the "odwebgen" bundle key DateFormatIP. Any
		// failure to read it is logged and the format falls back to "DD/MM/YYYY".
		ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
		try
		{
			dateInputFormat = genRSB.getString("DateFormatIP");
		}
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
			dateInputFormat = "DD/MM/YYYY";
		}

		// The returned value is discarded here. CurrentBatch is read again in the paging section,
		// where it is actually used.
		request.getParameter("CurrentBatch");
		String orderBy = request.getParameter("OrderBy");
		String numberOfRecToFetch = request.getParameter("noOfRecToFetch");

		// The returned value is discarded here. SortOrder is read again directly inside each
		// getSearchDocumentExtXml call.
		request.getParameter("SortOrder");
		String strPDI = request.getParameter("PrevDocIndex");
		String sortDDTField = request.getParameter("sortDDTField");
		// These defaults apply when no data class is chosen: index "0", no data criteria, and
		// dataAlsoFlag "N".
		String dataAlsoFlag = "N";
		String dataclassIndex = "0";
		String dataclassName = "";
		String dataDefCriterion = "";
		// The data class parameter must have the form "name#index", for example "Invoice#12",
		// which gives name "Invoice" and index "12". Supplying one also sets dataAlsoFlag to "Y".
		if(!"".equals(dataclass) && dataclass != null)
		{
			dataclassName = dataclass.substring(0, dataclass.indexOf("#"));
			dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
			dataAlsoFlag = "Y";
			String token = "";
			String dataDefCriteria = "";
			StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");
			while(stFirst.hasMoreTokens())
			{
				token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while(stSecond.hasMoreTokens())
				{
					stSecond.nextToken();
					String indexId = stSecond.nextToken();
					String indexType = stSecond.nextToken();
					stSecond.nextToken();
					String operator = stSecond.nextToken();
					// Form operator names are mapped to query operators. For example, "Contains"
					// becomes "like" and "NotEquals" becomes "<>". Both the spaced and unspaced
					// spellings of less than and greater than are accepted.
					if("Contains".equalsIgnoreCase(operator))
						operator = "like";
					else if("equals".equalsIgnoreCase(operator))
						operator = "=";
					else if("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator))
						operator = "<";
					else if("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator))
						operator = ">";
					else if("NotEquals".equalsIgnoreCase(operator))
						operator = "<>";
					else
					{
						// Short codes are handled here: "bt" becomes Between, "lt" becomes "<",
						// and "gt" becomes ">". "IsNull" is mapped to "NotNull", and any other
						// operator passes through unchanged.
						if("bt".equalsIgnoreCase(operator) || "Between".equalsIgnoreCase(operator))
							operator = "Between";
						else if("lt".equalsIgnoreCase(operator))
							operator = "<";
						else if("gt".equalsIgnoreCase(operator))
							operator = ">";
						else if("IsNull".equalsIgnoreCase(operator))
							operator = "NotNull";
					}
					String indexVal = "";
					indexVal = stSecond.nextToken();
					// Either placeholder value turns into "*". A criterion whose value is "*" is
					// dropped by the final else branch, so empty fields add no condition.
					if("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal))
						indexVal = "*";
					// Single date values are converted from the configured input format. Wildcards
					// and Between values are skipped here, because each half of a Between range is
					// converted separately below.
					if("D".equalsIgnoreCase(indexType))
						if(!"*".equalsIgnoreCase(indexVal))
							if(!"Between".equalsIgnoreCase(operator))
								indexVal = EWUtility.convertDate(indexVal, dateInputFormat);
					// NotNull sends "**". A "like" on a string field is wrapped in asterisks, so
					// "abc" becomes "*abc*". A "*" value is not wrapped.
					if("NotNull".equalsIgnoreCase(operator))
						indexVal = "**";
					else if("like".equalsIgnoreCase(operator) && !"*".equals(indexVal) && "S".equalsIgnoreCase(indexType))
						indexVal = "*" + indexVal + "*";
					String joinCondition = stSecond.nextToken();
					if("Between".equalsIgnoreCase(operator) && indexVal.indexOf("\u0016") != -1
							&& !"".equals(indexVal.substring(0, indexVal.indexOf("\u0016"))) && !"\u0015".equals(indexVal.substring(0, indexVal.indexOf("\u0016"))))
					{
						String Val1 = indexVal.substring(0, indexVal.indexOf("\u0016"));
						if("d".equalsIgnoreCase(indexType))
							Val1 = EWUtility.convertDate(Val1, dateInputFormat);
						String oper = ">=";
						dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, Val1, "AND");
						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1, indexVal.length());
						if("d".equalsIgnoreCase(indexType))
							Val1 = EWUtility.convertDate(Val1, dateInputFormat);
						oper = "<=";
						dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, Val1, joinCondition);
					}
					else
					if(!indexVal.trim().equals("*"))
						dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, operator, indexVal, joinCondition);
				}

			}
			// The "None#0" class replaces any collected criteria with the data definition fragment
			// for index "0".
			if("None#0".equalsIgnoreCase(dataclass))
				dataDefCriteria = dmsinputxml.getDataDefXml("0");
			// No usable criteria leaves the criterion null. Otherwise the criteria are wrapped
			// together with the data class index.
			if("".equals(dataDefCriteria))
				dataDefCriterion = null;
			else
				dataDefCriterion = dmsinputxml.getDataDefCriterionXml(dataclassIndex, dataDefCriteria);
		}

		// media metadata criteria xml
		String metadataAlsoFlag = "N";
		// Media metadata conditions use the same two separators, but each pass reads only five
		// tokens: name, type, operator, value, join. Unlike the data class section, "Less Than"
		// maps to "<=" and "Greater Than" maps to ">=", there is no date conversion, and "*"
		// values are still sent.
		String metadataDefCriterion = "";
		if(!"".equals(MediaDataCriteria) && MediaDataCriteria != null)
		{
			metadataAlsoFlag = "Y";
			String token = "";
			String metadataDefCriteria = "";
			StringTokenizer stFirst = new StringTokenizer(MediaDataCriteria, "\u0018");
			while(stFirst.hasMoreTokens())
			{
				token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while(stSecond.hasMoreTokens())
				{
					String metadataName = stSecond.nextToken();
					String metadataType = stSecond.nextToken();
					String operator = stSecond.nextToken();
					if("Contains".equalsIgnoreCase(operator))
						operator = "like";
					else if("equals".equalsIgnoreCase(operator))
						operator = "=";
					else if("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator))
						operator = "<=";
					else if("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator))
						operator = ">=";
					else if("NotEquals".equalsIgnoreCase(operator))
						operator = "<>";
					else
					{
						if("bt".equalsIgnoreCase(operator) || "Between".equalsIgnoreCase(operator))
							operator = "Between";
						else if("lt".equalsIgnoreCase(operator))
							operator = "<";
						else if("gt".equalsIgnoreCase(operator))
							operator = ">";
						else if("IsNull".equalsIgnoreCase(operator))
							operator = "NotNull";
					}
					String indexVal = "";
					indexVal = stSecond.nextToken();
					if("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal))
						indexVal = "*";
					if("NotNull".equalsIgnoreCase(operator))
						indexVal = "**";
					else if("like".equalsIgnoreCase(operator) && !"*".equals(indexVal) && "S".equalsIgnoreCase(metadataType))
						indexVal = "*" + indexVal + "*";
					String joinCondition = stSecond.nextToken();
					if("Between".equalsIgnoreCase(operator) && indexVal.indexOf("\u0016") != -1
							&& !"".equals(indexVal.substring(0, indexVal.indexOf("\u0016"))) && !"\u0015".equals(indexVal.substring(0, indexVal.indexOf("\u0016"))))
					{
						String Val1 = indexVal.substring(0, indexVal.indexOf("\u0016"));
						String oper = ">=";
						metadataDefCriteria = metadataDefCriteria + dmsinputxml.getMetaDataDefCriteriaXml(metadataName, oper, Val1, "AND");
						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1, indexVal.length());
						oper = "<=";
						metadataDefCriteria = metadataDefCriteria + dmsinputxml.getMetaDataDefCriteriaXml(metadataName, oper, Val1, joinCondition);
					}
					else
						metadataDefCriteria = metadataDefCriteria + dmsinputxml.getMetaDataDefCriteriaXml(metadataName, operator, indexVal, joinCondition);
				}

			}
			// When no metadata conditions were built, null is passed on instead of an empty
			// wrapper.
			if("".equals(metadataDefCriteria))
				metadataDefCriterion = null;
			else
				metadataDefCriterion = dmsinputxml.getMetaDataDefCriterionXml(metadataDefCriteria);
		}

		// When sorting by a data class field, the OrderBy value is the field index. It moves into
		// dataFieldIndex, and orderBy is cleared so the regular sort column is not set.
		String dataFieldIndex = "";
		String selectedDataDefIndex = dataclassIndex;
		if("Y".equalsIgnoreCase(sortDDTField))
		{
			dataFieldIndex = orderBy;
			orderBy = "";
		}
		String strDataDefListXml = "";

		// The data definition list fragment is built only when a data class was chosen. Otherwise
		// it stays "".
		if(!"".equalsIgnoreCase(dataclass) && dataclass != null)
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);

		String giCriteriaXml = "";
		String date1 = "";
		String date2 = "";
		// Global index conditions are separated by "$" and their fields by "#". The fields are: an
		// unused field, id, type, an unused field, operator, then optional values. count is the
		// number of conditions and i is the current one. With more than one condition, every
		// condition except the last is joined with AND, so three conditions give AND, AND, "".
		if(!"".equals(giCriteria) && giCriteria != null)
		{
			String strData = "";
			StringTokenizer strFirst = new StringTokenizer(giCriteria, "$");
			int count = strFirst.countTokens();
			int i = 0;
			while(strFirst.hasMoreTokens())
			{

				strData = strFirst.nextToken();
				StringTokenizer strSecond = new StringTokenizer(strData, "#");
				while(strSecond.hasMoreTokens())
				{
					i = i + 1;
					boolean isBetween = false;
					String joinCondition = "";
					if(count > 1)
						if(count == i)
							joinCondition = "";
						else
							joinCondition = "AND";
					String giOperator1 = "";
					String ginewvalue = "";
					String giValue = "";
					strSecond.nextToken();
					String giId = strSecond.nextToken();
					String giType = strSecond.nextToken();
					strSecond.nextToken();
					String giOperator = strSecond.nextToken();
					boolean checkContains = false;
					// The mapping here differs from the other sections: "gt" becomes ">=" and "lt"
					// becomes "<=", while the spelled-out forms become strict "<" and ">".
					if("equals".equalsIgnoreCase(giOperator))
						giOperator = "=";
					else if("less than".equalsIgnoreCase(giOperator) || "lessthan".equalsIgnoreCase(giOperator))
						giOperator = "<";
					else if("greater than".equalsIgnoreCase(giOperator) || "GreaterThan".equalsIgnoreCase(giOperator))
						giOperator = ">";
					else if("gt".equalsIgnoreCase(giOperator))
						giOperator = ">=";
					else if("lt".equalsIgnoreCase(giOperator))
						giOperator = "<=";
					else if("between".equalsIgnoreCase(giOperator))
					{
						// For between, the next token is the low bound, and the first half of the
						// range is joined with AND. When no value follows, the join is "". The
						// range becomes ">=" low and "<=" high, and the second half always gets an
						// empty join.
						if(strSecond.hasMoreTokens())
						{
							giValue = strSecond.nextToken();
							joinCondition = "AND";
						}
						else
							joinCondition = "";
						giOperator = ">=";
						giOperator1 = "<=";
						isBetween = true;
					}
					else if("contains".equalsIgnoreCase(giOperator))
					{
						// Contains is sent as "=" with the value wrapped in asterisks, so "abc"
						// becomes "*abc*".
						giOperator = "=";
						checkContains = true;
					}
					// When a condition has no value token, "*" is used instead.
					if(strSecond.hasMoreTokens())
						ginewvalue = strSecond.nextToken();
					else
						ginewvalue = "*";
					if(checkContains)
						ginewvalue = "*" + ginewvalue + "*";
					if(isBetween)
					{
						// Date range bounds are converted with the global-index date converter,
						// and only when they are non-empty. Two criteria are then added, one for
						// each bound.
						if("D".equalsIgnoreCase(giType))
						{
							if(!"".equals(giValue))
								date1 = EWUtility.convertDateForGlobalIndex(giValue, dateInputFormat);
							if(!"".equals(ginewvalue))
								date2 = EWUtility.convertDateForGlobalIndex(ginewvalue, dateInputFormat);
							giValue = date1;
							ginewvalue = date2;
						}
						giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType, giId, giOperator, giValue, joinCondition);
						giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType, giId, giOperator1, ginewvalue, "");
					}
					else if("D".equalsIgnoreCase(giType) && !"".equals(ginewvalue) && !"*".equals(ginewvalue))
					{
						date2 = EWUtility.convertDateForGlobalIndex(ginewvalue, dateInputFormat);
						ginewvalue = date2;
						giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType, giId, giOperator, ginewvalue, joinCondition);
					}
					else
						giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType, giId, giOperator, ginewvalue, joinCondition);
				}
			}

		}
		else
			giCriteria = "";

		// process the search date
		String crdate_criteria = "";
		String acdate_criteria = "";
		String revdate_criteria = "";
		// This section runs when either a relative period ("previous") or an explicit range
		// ("between") was given. A relative period takes priority over an explicit range.
		if(!"".equalsIgnoreCase(between) || !"".equalsIgnoreCase(previous))
		{
			String finalDateFrom = "";
			String finalDateTo = "";
			String dateOp = "BETWEEN";
			if(!"".equalsIgnoreCase(previous) && !"N".equalsIgnoreCase(previous))
			{
				// dateTo is parsed as day/month/year by finding the '/' positions. The period is
				// then subtracted from it. For example, "3#week(s)" moves back 21 days, and
				// "2#month(s)" moves back two calendar months.
				String tempDate = request.getParameter("dateTo");
				finalDateTo = tempDate;
				int ind = tempDate.indexOf('/');
				int tempDay = Integer.parseInt(tempDate.substring(0, ind));
				int ind1 = tempDate.indexOf('/', ind + 1);
				int tempMonth = Integer.parseInt(tempDate.substring(ind + 1, ind1));
				int tempYear = Integer.parseInt(tempDate.substring(ind1 + 1, tempDate.length()));
				GregorianCalendar gt = null;
				gt = new GregorianCalendar(tempYear, tempMonth - 1, tempDay);
				String before = previous.substring(0, previous.indexOf("#"));
				String after = previous.substring(previous.indexOf("#") + 1);
				int no = Integer.parseInt(before);
				if("day(s)".equalsIgnoreCase(after))
					gt.add(Calendar.DATE, -no);
				if("week(s)".equalsIgnoreCase(after))
					gt.add(Calendar.DATE, -no * 7);
				if("month(s)".equalsIgnoreCase(after))
					gt.add(Calendar.MONTH, -no);
				// The start date is written as day/month/year without zero padding. One is added
				// to the month because Calendar months start at zero.
				finalDateFrom = gt.get(Calendar.DAY_OF_MONTH) + "/" + (gt.get(Calendar.MONTH) + 1) + "/" + gt.get(Calendar.YEAR);
			}
			else
			{
				if(!"".equalsIgnoreCase(between) && !"N".equalsIgnoreCase(between))
				{
					// The between value is "from#to". A from part of "<=" means only an upper
					// bound, the to value. A from part of ">=" means only a lower bound, the value
					// after '#', which is moved into finalDateFrom.
					finalDateFrom = between.substring(0, between.indexOf("#"));
					finalDateTo = between.substring(between.indexOf("#") + 1);
					if("<=".equals(finalDateFrom))
					{
						dateOp = finalDateFrom;
						finalDateFrom = "";

					}
					else
					if(">=".equals(finalDateFrom))
					{
						dateOp = finalDateFrom;
						finalDateFrom = finalDateTo;
						finalDateTo = "";
					}
					else
						dateOp = "BETWEEN";
				}
				else
				{
					finalDateFrom = "";
					finalDateTo = "";
				}

			}

			String fdateTo = "";
			String fdateFrom = "";
			// Explicit range dates come from the user, so they are converted with the configured
			// input format. Relative dates were built above in day/month/year order, so they are
			// converted with the fixed "DD/MM/YYYY" format.
			if(!"".equalsIgnoreCase(between) && !"N".equalsIgnoreCase(between) && ("".equalsIgnoreCase(previous) || "N".equalsIgnoreCase(previous)))
			{
				if(!"".equals(finalDateTo))
					fdateTo = EWUtility.convertDate(finalDateTo, dateInputFormat);
				if(!"".equals(finalDateFrom))
					fdateFrom = EWUtility.convertDate(finalDateFrom, dateInputFormat);
			}
			else
			if(!"".equalsIgnoreCase(previous) && !"N".equalsIgnoreCase(previous))
			{
				if(!"".equals(finalDateTo))
					fdateTo = EWUtility.convertDate(finalDateTo, "DD/MM/YYYY");
				if(!"".equals(finalDateFrom))
					fdateFrom = EWUtility.convertDate(finalDateFrom, "DD/MM/YYYY");

			}

			// form the xml parameters
			String date = "";
			// The criterion becomes an operator followed by comma-separated timestamps: a lower
			// bound gets 00:00:01 and an upper bound gets 23:59:59. For example, BETWEEN gives
			// "BETWEEN,from 00:00:01,to 23:59:59". If neither date is set, the criterion is
			// cleared.
			if("BETWEEN".equalsIgnoreCase(dateOp))
				date = dateOp + "," + fdateFrom + " 00:00:01," + fdateTo + " 23:59:59";
			else if(">=".equals(dateOp))
				date = dateOp + "," + fdateFrom + " 00:00:01";
			else if("<=".equals(dateOp))
				date = dateOp + "," + fdateTo + " 23:59:59";
			if("".equalsIgnoreCase(fdateFrom) && "".equalsIgnoreCase(fdateTo))
				date = "";
			// dateCriterion chooses whether the range applies to creation, modification or access
			// time. An unknown value sets none of them, and a missing value defaults to Modified.
			if(dateCriteria != null && !"".equalsIgnoreCase(dateCriteria))
			{
				if("Creation".equalsIgnoreCase(dateCriteria))
					crdate_criteria = date;
				else if("Modified".equalsIgnoreCase(dateCriteria))
					revdate_criteria = date;
				else if("Accessed".equalsIgnoreCase(dateCriteria))
					acdate_criteria = date;
			}
			else
			{
				dateCriteria = "Modified";
				revdate_criteria = date;
			}
		}

		// A missing value, the literal "null", or "N" is replaced with "B".
		if(incReferences == null || "null".equalsIgnoreCase(incReferences) || "N".equalsIgnoreCase(incReferences))
			incReferences = "B";

		// Paging: startFrom is the 1-based index of the first record in the batch. For example,
		// with 50 records per batch and batch 3, it is 50 × 2 + 1 = 101. A fetch count of "0" is
		// replaced by the session's batch size.
		int currBatch = 1;

		if(request.getParameter("CurrentBatch") != null)
			currBatch = Integer.parseInt(request.getParameter("CurrentBatch"));

		int sFrom;

		String startFrom = "1";

		if(numberOfRecToFetch != null && "0".equalsIgnoreCase(numberOfRecToFetch))
			numberOfRecToFetch = sessionBean.getSearchBatchSize();

		if(currBatch > 1)
		{
			sFrom = Integer.parseInt(numberOfRecToFetch) * (currBatch - 1) + 1;
			startFrom = String.valueOf(sFrom);
		}

		// This is a two-character flag: the first character is "Y" when the folder text contains
		// the user's trash folder id, the second when it contains the inbox id. Both checks are
		// substring matches, and the initial "NN" is always overwritten.
		String strIncludeSystemFolder = "NN";

		if(strLookInFolder.indexOf(sessionBean.getLoggedInUser().getTrashFolderId()) == -1)
			strIncludeSystemFolder = "N";
		else
			strIncludeSystemFolder = "Y";
		if(strLookInFolder.indexOf(sessionBean.getLoggedInUser().getInboxFolderId()) == -1)
			strIncludeSystemFolder += "N";
		else
			strIncludeSystemFolder += "Y";
		// When the cabinet name appears in the folder text, or the folder is "0", the search
		// starts at folder "0" and always includes subfolders.
		if(strLookInFolder.indexOf(sessionBean.getCabinetName()) != -1 || "0".equalsIgnoreCase(strLookInFolder))
		{
			strLookInFolder = "0";
			incSubFolders = "Y";
		}

		String lookInFolderList = dmsinputxml.getLookInFolderXml(strLookInFolder);
		// The object type filter is a fixed list of ten type codes, joined into one fragment.
		String objectTypeList = dmsinputxml.getObjectTypeXml("1");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("2");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("8");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("11");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("13");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("14");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("15");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("16");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("17");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("20");

		// Size filter: "all" or "" means no filter, and "2000" means at least 1024000. Any other
		// value is an upper bound in kilobytes, so "500" becomes "<=,512000". A non-numeric value
		// makes parseInt throw NumberFormatException.
		if("all".equalsIgnoreCase(Size) || "".equalsIgnoreCase(Size))
			Size = null;
		else
		if(!"2000".equals(Size))
			Size = "<=," + Integer.parseInt(Size) * 1024;
		else
			Size = ">=,1024000";

		// Copied into the field so that generateOutputParameterlist can choose the result layout
		// later.
		dataAlsoFlagFinal = dataAlsoFlag;

		// Record status fetching is switched on by the cabinet's FetchRecordStatus setting, which
		// defaults to "N".
		String recordAlsoFlag = sessionBean.getIniValue(sessionBean.getCabinetName(), "FetchRecordStatus", "N");
		boolean enableRecordAlsoFlag = false;
		if("Y".equals(recordAlsoFlag))
			enableRecordAlsoFlag = true;
		else
			enableRecordAlsoFlag = false;
			
		String generateReport = request.getParameter("GenerateReport");
		if(generateReport == null)
			generateReport = "";
		// Sorting by a data field takes priority over metadata. That call passes the selected data
		// class and field index and an empty keyword list. The metadata call adds the metadata
		// flag and criterion, and the last call is used when neither applies.
		if("Y".equalsIgnoreCase(sortDDTField))
		{
			inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, "Y", searchFTS, "N", crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "N", "", giCriteriaXml, incReferences, request.getParameter("SortOrder"), String.valueOf(sessionBean.getMainGroupId()),
					startFrom, numberOfRecToFetch, orderBy, null, null, null, null, "", "N", "", objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y", strPDI, strIncludeSystemFolder,
					selectedDataDefIndex, dataFieldIndex, enableThesaurus,enableRecordAlsoFlag,"","","");
		}
		else if(metadataAlsoFlag.equals("Y"))
		{
			inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, "Y", searchFTS, "N", crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "N", keywordList, giCriteriaXml, incReferences, request.getParameter("SortOrder"), String.valueOf(sessionBean.getMainGroupId()),
					startFrom, numberOfRecToFetch, orderBy, null, null, null, null, "", "N", "", objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y", strPDI, strIncludeSystemFolder, enableThesaurus, enableRecordAlsoFlag, metadataAlsoFlag, metadataDefCriterion);
		}
		else
		{
			inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, "Y", searchFTS, "N", crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "N", keywordList, giCriteriaXml, incReferences, request.getParameter("SortOrder"), String.valueOf(sessionBean.getMainGroupId()),
					startFrom, numberOfRecToFetch, orderBy, null, null, null, null, "", "N", "", objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y", strPDI, strIncludeSystemFolder, enableThesaurus, enableRecordAlsoFlag);
		}

		// In report mode, the request built above is replaced entirely. These calls pass an empty
		// previous document index, add report-specific arguments, and do not pass the data field
		// sort index. Only the metadata variant passes the metadata criterion.
		if("true".equalsIgnoreCase(generateReport))
		{			
			if(metadataAlsoFlag.equals("Y"))
			{
		inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				lookInFolderList, incSubFolders, name, ownerName, "Y", searchFTS, "N", crdate_criteria, "", acdate_criteria, revdate_criteria,
				strDataDefListXml, dataDefCriterion, "0", "", "N", keywordList, giCriteriaXml, incReferences, request.getParameter("SortOrder"), String.valueOf(sessionBean.getMainGroupId()),
				startFrom, numberOfRecToFetch, orderBy, null, null, null, null, "", "N", "", objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y", "", strIncludeSystemFolder, null, null, "Y", enableThesaurus, enableRecordAlsoFlag, "","","",metadataAlsoFlag,metadataDefCriterion);	
			}
			else
			{
		//For Generating CSV File
		inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				lookInFolderList, incSubFolders, name, ownerName, "Y", searchFTS, "N", crdate_criteria, "", acdate_criteria, revdate_criteria,
				strDataDefListXml, dataDefCriterion, "0", "", "N", keywordList, giCriteriaXml, incReferences, request.getParameter("SortOrder"), String.valueOf(sessionBean.getMainGroupId()),
				startFrom, numberOfRecToFetch, orderBy, null, null, null, null, "", "N", "", objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y", "", strIncludeSystemFolder, null, null, "Y", enableThesaurus, enableRecordAlsoFlag, "","","");
		}
		}
	}

	/**
	 * This gets the XML generated from generateInputXml and uses this to call
	 * the methods of dmsapi to evoke the server method and fetch the
	 * results.
	 * 
	 * @throws Exception
	 * @return return type String
	 */
	@Override
	public String generateOutputParameterlist() throws Exception
	{
		// Runs the request held in inputXml, so generateInputXml must have been called first.
		String outputxml = "";
		DMSXmlResponse xmlResponse = null;
		JSONArray jsonArray = new JSONArray();
		String generateReport = request.getParameter("GenerateReport");
		if(generateReport == null)
			generateReport = "";

		// Known server error texts are matched by substring and turned into user-facing messages.
		// Any other EWException is rethrown with its original message, and other exception types
		// propagate unchanged.
		try
		{
			outputxml = sessionBean.execute(inputXml);
			xmlResponse = new DMSXmlResponse(outputxml);
		}
		catch(EWException excp)
		{
			EWNGLogger.debug("", excp, "");
			String errStr = excp.getMessage();
			if(errStr.indexOf("not available.") != -1 || errStr.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)
				throw new EWException("FTS Service not Currently Available. Please try after some Time");
			else if(errStr.indexOf("query contained only ignored words") != -1 || errStr.indexOf("Syntax error in search condition") != -1)
				throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
			else if(errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1)
				throw new EWException("Invalid Search Condition");
			else
				throw new EWException(excp.getMessage());
		}
		// A Status of "0" means success. Any other status throws an EWException carrying the
		// reply's Error text and the status parsed as an int.
		if("0".equals(xmlResponse.getVal("Status")))
		{
			// In report mode, the array holds only one object, with the generated report file
			// name.
			if("true".equalsIgnoreCase(generateReport))
			{
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("ReportFileName", xmlResponse.getVal("ReportFileName"));
				jsonArray.put(jsonObject1);
			}
			else
			{

				// The first array element holds the total and fetched record counts. One object
				// per search result follows it.
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
				jsonObject1.put("noOfRecordsFetched", xmlResponse.getVal("noOfRecordsFetched"));
				jsonArray.put(jsonObject1);
				// docList.skip() at the end of each pass moves to the next SearchResult. Leaving
				// it out would repeat the same element forever.
				DMSXmlList docList = xmlResponse.createList("SearchResults", "SearchResult");
				while(docList.hasMoreElements())
				{
					String docSize = docList.getVal("DocumentSize");
					// The raw document size is formatted by EWUtility.size before it goes into
					// either layout.
					docSize = EWUtility.size(docSize);
					JSONObject jsonObject;
					// Results from a search without a data class use this layout. It has
					// DocOrderNo, the full-text Rank and TextValue when relevant, and NoOfFields
					// fixed at 0.
					if(!"Y".equals(dataAlsoFlagFinal))
					{
						jsonObject = new JSONObject();
						jsonObject.put("DocumentName", docList.getVal("DocumentName"));
						jsonObject.put("Linked", docList.getVal("LinkDocFlag"));
						jsonObject.put("DocumentIndex", docList.getVal("DocumentIndex"));
						jsonObject.put("RevisedDateTime", docList.getVal("RevisedDateTime"));
						jsonObject.put("Author", docList.getVal("Author"));					
						jsonObject.put("CreationDateTime", docList.getVal("CreationDateTime"));
						jsonObject.put("AccessDateTime", docList.getVal("AccessDateTime"));
						jsonObject.put("DocumentSize", docSize);
						jsonObject.put("ParentFolderIndex", docList.getVal("ParentFolderIndex"));
						jsonObject.put("CreatedByAppName", docList.getVal("CreatedByAppName").toUpperCase());
						jsonObject.put("NoOfPages", docList.getVal("NoOfPages"));
						jsonObject.put("Owner", docList.getVal("Owner"));
						jsonObject.put("DocOrderNo", docList.getVal("DocOrderNo"));
						jsonObject.put("OwnerIndex", docList.getVal("OwnerIndex"));
						if("Y".equalsIgnoreCase(ftsFlag))
						{
							jsonObject.put("Rank", docList.getVal("Rank"));
							jsonObject.put("TextValue", docList.getVal("TextValue"));
						}
						String strIsOwner = "N";
						// IsOwner is "Y" when the result's owner matches the logged-in user name,
						// ignoring case.
						if(docList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
						{
							strIsOwner = "Y";
						}						
						jsonObject.put("IsOwner", strIsOwner);
						String strIsCheckoutBy = "";
								strIsCheckoutBy = "N";								
								String strDocCheckoutBy = docList.getVal("CheckoutBy");
								// IsCheckoutBy is "Y" when the logged-in user checked the document
								// out or owns it.
								if(strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || "Y".equalsIgnoreCase(strIsOwner))
								{
									strIsCheckoutBy = "Y";
								}								
						jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
						jsonObject.put("DataDefName", docList.getVal("DataDefName"));
						jsonObject.put("LoginUserRights", docList.getVal("LoginUserRights"));
						jsonObject.put("CheckoutStatus", docList.getVal("CheckoutStatus"));
						// The checked-out-by name is shown only when CheckoutStatus is "Y".
						// Otherwise it is "None".
						if("Y".equalsIgnoreCase(docList.getVal("CheckoutStatus")))
							jsonObject.put("CheckoutBy", docList.getVal("CheckoutBy"));
						else
							jsonObject.put("CheckoutBy", "None");
						jsonObject.put("ReferenceFlag", docList.getVal("ReferenceFlag"));
						jsonObject.put("ISIndex", docList.getVal("ISIndex"));
						jsonObject.put("DocumentVersionNo", docList.getVal("DocumentVersionNo"));		
						jsonObject.put("DocumentType",docList.getVal("DocumentType"));	
					if("Y".equals(docList.getVal("RecordFlag")))
						jsonObject.put("RecordStatus", "Record");
					else
						jsonObject.put("RecordStatus", "Document");
					   jsonObject.put("ISSecureFlag",docList.getVal("ISSecureFlag"));
					   jsonObject.put("NoOfFields",0);
							   // MediaMetadata is a nested XML document. Its fields are flattened
							   // into numbered keys starting at 0, such as metaDataFieldName_0,
							   // metaDataFieldType_0 and MetadataValue_0, and MediaMetadataCount
							   // holds the number of fields.
							   DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(docList.getVal("MediaMetadata"));
							   DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");
							   int intMetaDataFieldCount=0;					      
							   String metaDataFieldName = "";
							   String metaDataFieldValue = "";
							   String metaDataFieldType = "";
							   metaDataFieldsList.reInitialize();
							   while(metaDataFieldsList.hasMoreElements())
							   {
								   metaDataFieldName=metaDataFieldsList.getVal("Name");
								  metaDataFieldType=metaDataFieldsList.getVal("DataType");
								   metaDataFieldValue=metaDataFieldsList.getVal("Value");
								   // A field named DURATION, in any case, has its value converted
								   // by EWUtility.convertDuration before it is stored.
								   if(metaDataFieldName.toUpperCase().equals("DURATION"))
								   {
									   metaDataFieldValue=EWUtility.convertDuration(metaDataFieldValue);
								   }
								   jsonObject.put("metaDataFieldName_" +intMetaDataFieldCount,metaDataFieldName);
								   jsonObject.put("metaDataFieldType_" +intMetaDataFieldCount,metaDataFieldType);
								   jsonObject.put("MetadataValue_" +intMetaDataFieldCount,metaDataFieldValue);
								   intMetaDataFieldCount++;
								   metaDataFieldsList.skip();
							 }
							  jsonObject.put("MediaMetadataCount",intMetaDataFieldCount);	
						jsonArray.put(jsonObject);
					}
					else
					{

						// Results from a data class search use this layout. It has OrderBy instead
						// of DocOrderNo, no Rank or TextValue, and i counts the entries added to
						// FieldArray.
						int i = 0;
						JSONArray jsonFieldArray = new JSONArray();
						jsonObject = new JSONObject();
						
						jsonObject.put("DocumentName", docList.getVal("DocumentName"));
						jsonObject.put("Linked", docList.getVal("LinkDocFlag"));
						jsonObject.put("DocumentIndex", docList.getVal("DocumentIndex"));
						jsonObject.put("RevisedDateTime", docList.getVal("RevisedDateTime"));
						jsonObject.put("Author", docList.getVal("Author"));
						jsonObject.put("CreationDateTime", docList.getVal("CreationDateTime"));
						jsonObject.put("AccessDateTime", docList.getVal("AccessDateTime"));
						jsonObject.put("DocumentSize", docSize);						
						jsonObject.put("ParentFolderIndex", docList.getVal("ParentFolderIndex"));
						jsonObject.put("CreatedByAppName", docList.getVal("CreatedByAppName").toUpperCase());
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
						String strIsOwner = "N";
						if(docList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
						{
							strIsOwner = "Y";
						}					
						jsonObject.put("IsOwner", strIsOwner);
						String strIsCheckoutBy = "";						
						
							String strDocCheckoutBy = docList.getVal("CheckoutBy");
							strIsCheckoutBy = "N";
							if(strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || "Y".equalsIgnoreCase(strIsOwner))
							{									
								strIsCheckoutBy = "Y";
							}					
						jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
						if("Y".equalsIgnoreCase(docList.getVal("CheckoutStatus")))
							jsonObject.put("CheckoutBy", docList.getVal("CheckoutBy"));
						else
							jsonObject.put("CheckoutBy", "None");
						jsonObject.put("DocumentType",docList.getVal("DocumentType"));	
						jsonObject.put("ISSecureFlag",docList.getVal("ISSecureFlag"));
					if("Y".equals(docList.getVal("RecordFlag")))
						jsonObject.put("RecordStatus", "Record");
					else
						jsonObject.put("RecordStatus", "Document");
						// The DataDefinition value is nested XML. Each Field becomes one
						// FieldArray object holding its name, value, id and type.
						DMSXmlResponse fieldResponse = new DMSXmlResponse(docList.getVal("DataDefinition"));

						DMSXmlList fieldList = fieldResponse.createList("Fields", "Field");

						JSONObject jsonFieldObject;
						while(fieldList.hasMoreElements())
						{
							jsonFieldObject = new JSONObject();
							i = i + 1;
							jsonFieldObject.put("FieldName", fieldList.getVal("IndexName"));
							jsonFieldObject.put("FieldValue", fieldList.getVal("IndexValue"));
							jsonFieldObject.put("FieldIndex", fieldList.getVal("IndexId"));
							jsonFieldObject.put("FieldType", fieldList.getVal("IndexType"));
							jsonFieldArray.put(jsonFieldObject);
							fieldList.skip();
						}
						jsonObject.put("FieldArray", jsonFieldArray);
						// NoOfFields equals the number of FieldArray entries, so a client can read
						// the count without walking the array.
						jsonObject.put("NoOfFields",i);
						
							   // Media metadata is flattened here in the same way as in the other
							   // layout.
							   DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(docList.getVal("MediaMetadata"));
							   DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");
							   int intMetaDataFieldCount=0;					      
							   String metaDataFieldName = "";
							   String metaDataFieldValue = "";
							   String metaDataFieldType = "";
							   metaDataFieldsList.reInitialize();
							   while(metaDataFieldsList.hasMoreElements())
							   {
								   metaDataFieldName=metaDataFieldsList.getVal("Name");
								   metaDataFieldType=metaDataFieldsList.getVal("DataType");
								   metaDataFieldValue=metaDataFieldsList.getVal("Value");
								   if(metaDataFieldName.toUpperCase().equals("DURATION"))
								   {
									   metaDataFieldValue=EWUtility.convertDuration(metaDataFieldValue);
								   }
								   jsonObject.put("metaDataFieldName_" +intMetaDataFieldCount,metaDataFieldName);
								   jsonObject.put("metaDataFieldType_" +intMetaDataFieldCount,metaDataFieldType);
								   jsonObject.put("MetadataValue_" +intMetaDataFieldCount,metaDataFieldValue);
								   intMetaDataFieldCount++;
								   metaDataFieldsList.skip();
							 }
							  jsonObject.put("MediaMetadataCount",intMetaDataFieldCount);	
						jsonArray.put(jsonObject);
					}
					docList.skip();
				}
			}

			// The JSON array is returned as a string: one summary object followed by one object
			// per result, or the single report object.
			return jsonArray.toString();
		}
		else
			throw new EWException(xmlResponse.getVal("Error"), Integer.parseInt(xmlResponse.getVal("Status")));
	}

	/**
	 * This is used to initialize the object properties.
	 */

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		// The request, session bean and session are stored for later use by the other two methods.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");

		// A comma-separated OptionalParameters value adds each name to the inherited
		// requiredParameters list. A missing value, the literal "null", or an empty value adds
		// nothing.
		if(optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam))
		{
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while(str.hasMoreElements())
				requiredParameters.add((String)str.nextElement());
		}

	}
}
