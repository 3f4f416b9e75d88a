/*
 * Turns a JSON search request into criteria on an RMRecord, runs the record search and returns the
 * hits, or an error object, as a JSON string. initializeObject must run first, because
 * generateOutputParameterlist reads the request, session bean and HTTP session it stores. Groups
 * of fields are read in a fixed order: general fields, keywords, data class, global indexes and
 * markings, full text, sort and paging, advanced fields, then record-type fields. Data class and
 * global index fields are encoded into delimited strings by builder methods and then tokenised
 * back into criterion objects. The shared emptyFlag records whether any usable criterion was
 * found, and it blocks the search when none was.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.RMUtility;
import com.garlevel.rms.rmsapi.record.RMRecord;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMDataDefCriterion_Base;
import com.garlevel.rms.utilclasses.RMRecord_Base;
import com.garlevel.rms.xmlapi.utilclasses.RMDataDefinition_Util;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;
import com.garlevel.rms.xmlapi.utilclasses.RMRecord_Util;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The request, sessionBean and session fields inherited from ComponentBase are set by
 * initializeObject and read throughout generateOutputParameterlist, so calling order matters.
 */
public class SearchRecord extends ComponentBase {

	/**
	 * Starts true, meaning no usable criterion has been seen yet. Any parsing step that accepts a
	 * value sets it to false, including steps inside the builder and date helpers. It is checked
	 * once, just before the search call: while still true, an error JSON is returned and no search
	 * runs.
	 */
	public boolean emptyFlag = true;
	/**
	 * Read from the cabinet settings in generateOutputParameterlist, with "DD/MM/YYYY" as the
	 * default. It is used for between-value conversion and for every date in the output, so
	 * setRecordSpecificOutputFields relies on it being assigned earlier in the same call.
	 */
	private String dateFormat;
	/**
	 * Join condition placed between consecutive global index criteria, and on the lower bound of a
	 * between pair. It is also the fallback wherever a request gives an empty logical operator.
	 */
	private final static String DEFAULT_LOGICAL_OPERATOR = "AND";

	/**
	 * Left empty: the search is built directly on the RMRecord in generateOutputParameterlist, so
	 * there is no input XML to prepare here.
	 */
	@Override
	public void generateInputXml() throws Exception {
	}

	/**
	 * Parses the '$'-separated, '#'-delimited string produced by createGICriteria and appends
	 * RMDataDefCriterion_Base objects to the record's m_vectGlobalIndexCriteria. Each '$' token
	 * holds name, id, type, default flag, operator, value(s) and logical operator. For example,
	 * "Title#7#S#N#contains#abc#AND$" gives one criterion: id 7, type S, operator "=", value
	 * "abc".
	 */
	public void setGlobalIndexCriteria(String giCriteria, RMRecord objRMRecord)
	{
		StringTokenizer strFirst = null;
		StringTokenizer strSecond = null;
		String token = "";
		String giOperator = "";
		String giOperator1 = "";
        String joinCondition = "";
		String ginewvalue = "";
		String giIsDefault = "";

		String giValue = "";

		String giId = "";
		String giType = "";

		// n holds the number of '$' fields, and i counts the fields as they are parsed. Together
		// they decide the join: with three fields, the joins come out as AND, AND, then empty for
		// the last.
		int n = 0;
		String date1 = "";
		String date2 = "";
		String tempDate;
		String tempMonth;
		String tempYear;

		// Writes the same "operator####logical####" prefix, with no value, that getModifiedField
		// builds. The call is repeated after parsing, so the record ends up holding this marker
		// whichever branch is taken.
		objRMRecord.setM_strGlobalIndexesValue("=####AND####");
		// An empty or null criteria string adds no criterion and leaves emptyFlag untouched;
		// reassigning giCriteria in the else branch only changes the local copy.
		if (giCriteria != null && !giCriteria.equals("")) {
			emptyFlag = false;
			strFirst = new StringTokenizer(giCriteria, "$");
			n = strFirst.countTokens();
			int i = 0;
			while (strFirst.hasMoreTokens())
			{
				token = strFirst.nextToken();
				strSecond = new StringTokenizer(token, "#");
				while (strSecond.hasMoreTokens())
				{
					boolean isBetween = false;
					i++;
					joinCondition = "";
					// The join comes from position, not from the request. Every field except the
					// last gets AND, and a single field (n == 1, i == 1) gets an empty join. A
					// between field with a value then overrides this to AND.
					if (n > 1 && n != i) {
						joinCondition = DEFAULT_LOGICAL_OPERATOR;
					} else if (n == i) {
						joinCondition = "";
					}
					giOperator1 = "";

					ginewvalue = "";
					giValue = "";

					// The first token is the field name. It is read and immediately replaced by
					// the id, so only the id reaches the criterion.
					giId = strSecond.nextToken();
					giId = strSecond.nextToken();

					giType = strSecond.nextToken();
					giIsDefault = strSecond.nextToken();
					giOperator = strSecond.nextToken();
					boolean checkContains = false;

					// Maps the operator label. "equals" and "All" become "=", the less-than forms
					// and "lt" become "<", the greater-than forms and "gt" become ">", "between"
					// becomes a ">=" and "<=" pair, and "contains" becomes "=". Any other label
					// passes through unchanged.
					if (!"equals".equalsIgnoreCase(giOperator) && !"All".equalsIgnoreCase(giOperator)) {
						if (!"less than".equalsIgnoreCase(giOperator) && !"lessthan".equalsIgnoreCase(giOperator)) {
							if (!"greater than".equalsIgnoreCase(giOperator) && !"GreaterThan".equalsIgnoreCase(giOperator)) {
								if ("gt".equalsIgnoreCase(giOperator)) {
									giOperator = ">";
								}
								else if ("lt".equalsIgnoreCase(giOperator)) {
									giOperator = "<";
								}
								else if ("between".equalsIgnoreCase(giOperator)) {
									// A between value arrives as two '#' tokens because the
									// request's value itself holds "start#end". The first token is
									// taken here, and the second is read just below as ginewvalue.
									if (strSecond.hasMoreTokens()) {
										giValue = strSecond.nextToken();
										giOperator = ">=";
										giOperator1 = "<=";
										isBetween = true;
										joinCondition = DEFAULT_LOGICAL_OPERATOR;
									} else {
										giOperator = ">=";
										giOperator1 = "<=";
										isBetween = true;
										joinCondition = "";
									}
								}
								else if ("contains".equalsIgnoreCase(giOperator)) {
									giOperator = "=";
									checkContains = true;
								}
							}
							else {
								giOperator = ">";
							}
						}
						else {
							giOperator = "<";
						}
					}
					else {
						giOperator = "=";
					}

					// A field with no value token is treated as a wildcard "*".
					if (strSecond.hasMoreTokens())
						ginewvalue = strSecond.nextToken();
					else {
						ginewvalue= "*";
					}

					// Worked between case: tokens "Date#12#D#N#between#01/02/2020#05/02/2020#AND"
					// give giValue "01/02/2020" and ginewvalue "05/02/2020". For type D both are
					// rewritten by swapping their first two slash parts, giving "02/01/2020" and
					// "02/05/2020". Two criteria follow, ">=" on the first and "<=" on the second,
					// both with the same join.
					if (isBetween)
					{
						if ("D".equalsIgnoreCase(giType)) {
							if (!"".equals(giValue)) {
								tempDate = giValue.substring(0, giValue.indexOf("/"));
								tempMonth = giValue.substring(giValue.indexOf("/") + 1, giValue.lastIndexOf("/"));
								tempYear = giValue.substring(giValue.lastIndexOf("/") + 1);
								date1 = tempMonth + "/" + tempDate + "/" + tempYear;
							}

							if (!"".equals(ginewvalue)) {
								tempDate = ginewvalue.substring(0, ginewvalue.indexOf("/"));
								tempMonth = ginewvalue.substring(ginewvalue.indexOf("/") + 1, ginewvalue.lastIndexOf("/"));
								tempYear = ginewvalue.substring(ginewvalue.lastIndexOf("/") + 1);
								date2 = tempMonth + "/" + tempDate + "/" + tempYear;
							}

							giValue = date1;
							ginewvalue = date2;
						}
						// Reads off the trailing logical-operator token so the inner tokenizer is
						// used up after one field. The join itself was already decided by
						// position.
						if (strSecond.hasMoreTokens())
							giIsDefault = strSecond.nextToken();

						RMDataDefCriterion_Base objRMGICriterionM1 = new RMDataDefCriterion_Base();
						if (!giValue.equals("") || !ginewvalue.equals(""))
							emptyFlag = false;
						objRMGICriterionM1 = createDatadefCriteria(objRMGICriterionM1, giId, giType, giOperator, giValue, joinCondition);
						objRMRecord.m_vectGlobalIndexCriteria.add(objRMGICriterionM1);
						RMDataDefCriterion_Base objRMGICriterionM = new RMDataDefCriterion_Base();
						objRMGICriterionM = createDatadefCriteria(objRMGICriterionM, giId, giType, giOperator1, ginewvalue, joinCondition);
						objRMRecord.m_vectGlobalIndexCriteria.add(objRMGICriterionM);
					}
					else
					{
						// For a single date value that is neither empty nor "*", the first two
						// slash parts are swapped in the same way, so "31/12/2021" becomes
						// "12/31/2021".
						if ("D".equalsIgnoreCase(giType) && !"".equals(ginewvalue) && !"*".equals(ginewvalue)) {
							tempDate = ginewvalue.substring(0, ginewvalue.indexOf("/"));
							tempMonth = ginewvalue.substring(ginewvalue.indexOf("/") + 1, ginewvalue.lastIndexOf("/"));
							tempYear = ginewvalue.substring(ginewvalue.lastIndexOf("/") + 1);
							date2 = tempMonth + "/" + tempDate + "/" + tempYear;
							ginewvalue = date2;
						}
						if (strSecond.hasMoreTokens()) {
							giIsDefault = strSecond.nextToken();
						}

						RMDataDefCriterion_Base objRMGICriterionM = new RMDataDefCriterion_Base();

						objRMGICriterionM = createDatadefCriteria(objRMGICriterionM, giId, giType, giOperator, ginewvalue, joinCondition);

						objRMRecord.m_vectGlobalIndexCriteria.add(objRMGICriterionM);
					}
				}
			}
		} else {
			giCriteria = "";
		}
		objRMRecord.setM_strGlobalIndexesValue("=####AND####");

	}

	/**
	 * Fills the criterion that is passed in and returns that same object, so callers pass a
	 * freshly created instance for each criterion. The data-def index is not set here; global
	 * index criteria carry only id, type, operator, value and join.
	 */
	public RMDataDefCriterion_Base createDatadefCriteria(RMDataDefCriterion_Base objRMGICriterionM1, String giId, String giType, String giOperator, String giValue, String joinCondition) {

		objRMGICriterionM1.m_strIndexID = giId;
		objRMGICriterionM1.m_strIndexType = giType;
		objRMGICriterionM1.m_strOperator = giOperator;
		objRMGICriterionM1.m_strIndexVal = giValue;
		objRMGICriterionM1.m_strJoinCondition = joinCondition;
		return objRMGICriterionM1;
	}

	/**
	 * Turns a UI operator label into the symbol the search expects. The literal text "null"
	 * becomes "". Any label not listed, including one that is already a symbol such as "=" or
	 * "like", is returned unchanged, so calling it twice gives the same result. The argument must
	 * not be null, because .equals is called on it.
	 */
	public String getOperator(String operator){
		if (operator.equals("null")) {
			operator = "";
		}

		if ("Contains".equalsIgnoreCase(operator)) {
			operator = "like";
		}

		else if ("equals".equalsIgnoreCase(operator)) {
			operator = "=";
		}

		else if ("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator)) {

			operator = "<";
		}
		else if ("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator)) {

			operator = ">";
		}
		else if ("Greater Than Equals".equalsIgnoreCase(operator) || "GreaterThanEquals".equalsIgnoreCase(operator)) {

			operator = ">=";
		}
		else if ("Less Than Equals".equalsIgnoreCase(operator) || "LessThanEquals".equalsIgnoreCase(operator)) {

			operator = "<=";
		}
		else if ("Not Equals".equalsIgnoreCase(operator)) {
			operator = "<>";
		}
		else if ("bt".equalsIgnoreCase(operator) || "Between".equalsIgnoreCase(operator)) {
			operator = "Between";
		}
		else if ("lt".equalsIgnoreCase(operator)) {
			operator = "<";
		}
		else if ("gt".equalsIgnoreCase(operator)) {
			operator = ">";
		}
		else if ("IsNull".equalsIgnoreCase(operator)) {
			// The "IsNull" label is mapped to "NotNull". generateOutputParameterlist then replaces
			// the value of any "NotNull" data class criterion with "**".
			operator = "NotNull";
		}

		return operator;
	}

	/**
	 * Builds the "operator####logical####value" form used by most single-value criteria; an empty
	 * operator defaults to "=" and an empty logical operator to "AND". For example, ("Contains",
	 * "", "abc") gives "like####AND####abc", and ("", "OR", "x") gives "=####OR####x".
	 */
	public String getModifiedField(String operator, String logicalOperator, String field) {
		String hid = "";
		hid = (getOperator(operator).equals("")) ? "=" : getOperator(operator);
		field = hid + "####"
				+ (logicalOperator.equals("") ? "AND" : logicalOperator)
				+ "####" + field;
		return field;
	}

	/**
	 * Drives the whole search. It parses the "JSONRequest" attribute, writes every criterion onto
	 * a new RMRecord, calls NGRM_SearchRecordExt, and converts the result into a JSON array
	 * string. A request with no usable criteria returns an error object instead. Search failures
	 * are either thrown as EWException or returned as JSON, depending on the message.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		String dataAlsoFlagFinal = "";
		String ftsFlag = "";

		String ddCriteria = "";
		String dataclass = "";

		String giCriteria = "";

		JSONObject jsonObject = null;

		JSONArray jsonArray = null;
		JSONObject tempJsonObject = null;

		// The record is bound to the RMS session stored under "rmsSession" in the HTTP session set
		// by initializeObject.
		RMRecord objRMRecord = new RMRecord((RMSSession) session.getAttribute("rmsSession"));
		RMUtility objRMUtility = new RMUtility();
		try {
			// A parse failure is logged and rethrown as IOException. Each later getString or
			// getJSONObject on a missing key throws JSONException out of this method.
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
		} catch (JSONException e) {
			EWNGLogger.debug("Error parsing JSON request string", e, "");
			throw new IOException("Error parsing JSON request string");
		}
		DMSInputXml dmsinputxml = new DMSInputXml();
		String incReferences = jsonObject.getString("includereferences");		
		// Only the exact text "true" selects subfolders. The value can still be forced to "Y"
		// later, when the look-in folder turns out to be the whole cabinet.
		String incSubFolders="N";
		if(jsonObject.getString("includeSubFolder").equals("true"))
			{
			incSubFolders="Y";
			}
		String strLookInFolder =  jsonObject.getString("lookinfolderid");
		// This search UID is cleared again just before the search runs.
		objRMRecord.setM_strSearchUID(jsonObject.getString("searchUID"));

		JSONObject rmsInputFields = jsonObject.getJSONObject("rmsInputFields");
		JSONArray advancedFields = rmsInputFields.getJSONArray("recordAdvancedFields");
		JSONObject recordTypes = rmsInputFields.getJSONObject("recordTypes");
		JSONArray recordTypesFields = recordTypes.getJSONArray("recordTypeFields");

		JSONObject inputFields = jsonObject.getJSONObject("inputFields");
		JSONArray general = inputFields.getJSONArray("general");
		// Reads the general fields by name. Name, Owner and Size get an
		// "operator####logical####value" prefix built here with getOperator, not getModifiedField,
		// so an empty operator yields an empty first segment rather than "=".
		for(int j=0;j<general.length();j++){
			String fieldName = general.getJSONObject(j).getString("name").trim();
			String logicalOperator = general.getJSONObject(j).getString("logicalOperator").trim();

			if (fieldName.equals("Name")) {
				String name = general.getJSONObject(j).getString("fieldValue").trim();
				// Empty names, and names that start with "*", are skipped and do not clear
				// emptyFlag, so a leading-wildcard name alone never counts as a criterion.
				// Example: operator "Contains", logical "", name "abc" gives "like####AND####abc".
				if (!name.isEmpty() && !name.startsWith("*")) {
					emptyFlag = false;
					name = getOperator(general.getJSONObject(j).getString("operator").trim()) + "####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + name;
					objRMRecord.setm_strDocumentName(name);
				}
			}
			else if (fieldName.equals("Owner")) {
				String ownerName = general.getJSONObject(j).getString("fieldValue").trim();
				if (!ownerName.isEmpty()) {
					emptyFlag = false;
					// The owner value also carries the request's userType after a comma, for
					// example "=####AND####smith,U".
					ownerName = getOperator(general.getJSONObject(j).getString("operator").trim())
							+ "####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator)
							+ "####" + ownerName + "," + general.getJSONObject(j).getString("userType").trim();
					objRMRecord.setM_strOwnerName(ownerName);
				}
			}
			else if (fieldName.equals("Type")) {
				String Type = general.getJSONObject(j).getString("fieldValue").trim();
				if (!Type.isEmpty()) {
					emptyFlag = false;
					// Type is stored as the raw value, with no operator or logical prefix.
					objRMRecord.setm_strDocumentType(Type);
				}
			}
			else if (fieldName.equals("Size")) {
				String Size = general.getJSONObject(j).getString("fieldValue").trim();
				// Size labels become a limit in KB. Any other label becomes "All", which means no
				// criterion. For example, "Less Than 500KB" gives "500", which becomes "<=,512000"
				// (500 × 1024). "More Than 1MB" gives the fixed ">=,1024000".
				switch (Size) {
				case "Less Than 100KB":
					Size = "100";
					break;
				case "Less Than 500KB":
					Size = "500";
					break;
				case "Less Than 1MB":
					Size = "1000";
					break;
				case "More Than 1MB":
					Size = "2000";
					break;
				default:
					Size = "All";
					break;
				}
				
				if ("all".equalsIgnoreCase(Size) || "".equalsIgnoreCase(Size)) {
					Size = null;
				} else {
					if (!"2000".equals(Size)) {
						Size = "<=," + Integer.parseInt(Size) * 1024;
						
					} else {
						Size = ">=,1024000";
					}
				}
				if (Size != null) {
					emptyFlag = false;
					Size = getOperator(general.getJSONObject(j).getString("operator").trim())
							+ "####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator)
							+ "####" + Size;
					objRMRecord.setM_strDocumentSizeCriteria(Size);
				}

			}
			else if (fieldName.equals("Keywords")) {
				// keywords are read from their own array below
			}
			else if (fieldName.equals("CreatedDate")) {
				// The three date fields store "####logical####" plus a BETWEEN range from
				// createDateCriteria, with no operator segment. They do not clear emptyFlag here,
				// but createDateCriteria does whenever it parses a date.
				String crdate_criteria = createDateCriteria(general.getJSONObject(j).getString("fieldValue").trim());
				if (!crdate_criteria.isEmpty()) {
					objRMRecord.setM_strCreationDateRange("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + crdate_criteria);
				}
			}
			else if (fieldName.equals("ModifiedDate")) {
				String revdate_criteria = createDateCriteria(general.getJSONObject(j).getString("fieldValue").trim());
				if (!revdate_criteria.isEmpty()) {
					objRMRecord.setM_strRevisedDateRange("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + revdate_criteria);
				}
			}
			else if (fieldName.equals("AccessedDate")) {
				String acdate_criteria = createDateCriteria(general.getJSONObject(j).getString("fieldValue").trim());
				if (!acdate_criteria.isEmpty()) {
					objRMRecord.setM_strAccessedDateRange("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + acdate_criteria);
				}
			}
		}

		// Keywords are joined with commas and then split again. StringTokenizer drops empty
		// tokens, so blank keywords disappear, and a keyword that contains a comma becomes two.
		// Each kept keyword is wrapped in "*": ["tax", "", "2020"] becomes "tax,,2020," and then
		// "*tax*" and "*2020*".
		JSONArray keywordsJSON = inputFields.getJSONArray("keywords");
		String keywords = "";
		for(int i=0;i<keywordsJSON.length();i++){
			keywords += keywordsJSON.getJSONObject(i).getString("KeywordValue");
			if(!keywordsJSON.getJSONObject(i).getString("KeywordValue").equals(""))
				emptyFlag = false;
			keywords += ",";
		}
		if (keywords!=null && !keywords.equals("")) {
			StringTokenizer stKeywords = new StringTokenizer(keywords, ",");
			while (stKeywords.hasMoreTokens()) {
				String token = "*" + stKeywords.nextToken() + "*";
				objRMRecord.m_vectKeywords.add(token);
			}
		}
		objRMRecord.setM_strKeywordValue("=####AND####");

		// Combined as "name#id"; when both parts are empty the result is "#", which is reset to
		// "", meaning no data class was chosen.
		dataclass = inputFields.getJSONObject("dataClass").getString("dataClassName") + "#"
				+ inputFields.getJSONObject("dataClass").getString("dataClassId");
		if (dataclass.equals("#"))
			dataclass = "";
		// The data class string is built even when no class was chosen; it is only parsed when
		// dataclass is non-empty.
		ddCriteria = createDDCriteria(inputFields
				.getJSONObject("dataClass").getJSONArray("dataClassFields"));
		// Global index fields and markings are encoded the same way and applied later, in this
		// order, by two separate calls to setGlobalIndexCriteria.
		giCriteria = createGICriteria(inputFields.getJSONArray("globalIndex"));
		String giCriteria1 = createGICriteria(rmsInputFields.getJSONArray("markings"));
		String searchFTS = "";
		// In FTSIS mode the text is quoted, and a trailing "*" is added inside the quotes unless
		// the text already holds one. So abc becomes "abc*" in quotes, then the result is
		// URL-decoded. FTSAS turns the thesaurus on and passes the decoded text as given.
		if (jsonObject.getString("ftsType").equalsIgnoreCase("FTSIS")
				&& !jsonObject.getString("ftsSearchText").equalsIgnoreCase("")) {
			emptyFlag = false;
			objRMRecord.setM_strThesaurusFlag("false");
			searchFTS = "\"" + jsonObject.getString("ftsSearchText");
			if (!jsonObject.getString("ftsSearchText").contains("*")) {
				searchFTS += "*\"";
			} else
				searchFTS += "\"";
			searchFTS = URLDecoder.decode(searchFTS, "UTF-8");
			objRMRecord.setM_strSearchText(searchFTS);
		} else if (jsonObject.getString("ftsType").equalsIgnoreCase("FTSAS")) {
			emptyFlag = false;
			objRMRecord.setM_strThesaurusFlag("true");
			searchFTS = jsonObject.getString("ftsSearchText");
			searchFTS = URLDecoder.decode(searchFTS, "UTF-8");
			objRMRecord.setM_strSearchText(searchFTS);
		}
		// ftsFlag decides whether Rank and TextValue are added to each hit. FTSAS with empty text
		// clears emptyFlag yet leaves ftsFlag unset.
		if(!"".equals(searchFTS))
			ftsFlag ="Y";

		dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");

		JSONObject settingsJson = jsonObject.getJSONObject("settings");
		// Maps the sort column name to the numeric code the record expects. Several names share a
		// code, such as "Type" and "Format", so they sort the same way. A name not listed keeps
		// its own text as the order-by value.
		String orderBy = settingsJson.getJSONObject("sortOn").getString("name");
		switch(orderBy){
		case "Name":
			orderBy = "2";
			break;
		case "Owner":
			orderBy = "3";
			break;
		case "Type":
			orderBy = "9";
			break;
		case "Modified": case "RevisedDateTime": case "ModifiedDate": case "DeletedDateTime":
			orderBy = "5";
			break;
		case "Pages":
			orderBy = "10";
			break;
		case "Size":
			orderBy = "11";
			break;
		case "Order No":
			orderBy = "18";
			break;
		case "Created": case "CreatedDate":
			orderBy = "4";
			break;
		case "Author":
			orderBy = "42";
			break;
		case "BarCode":
			orderBy = "22";
			break;
		case "CurrentBorrower":
			orderBy = "26";
			break;
		case "ReturnDate":
			orderBy = "30";
			break;
		case "PublicationDate":
			orderBy = "31";
			break;
		case "OriginatingOrganization":
			orderBy = "32";
			break;
		case "Category":
			orderBy = "33";
			break;
		case "PermanentRecord":
			orderBy = "25";
			break;
		case "PhysicalCopyExists":
			orderBy = "35";
			break;
		case "Suspended":
			orderBy = "14";
			break;
		case "VitalRecord":
			orderBy = "38";
			break;
		case "RecordId":
			orderBy = "1";
			break;
		case "MediaType":
			orderBy = "43";
			break;
		case "Format":
			orderBy = "9";
			break;
		case "FileFilePartIdentifier":
			orderBy = "47";
			break;
		case "RecordNumber":
			orderBy = "50";
			break;
		case "Location":
			orderBy = "31";
			break;
		case "Box":
			orderBy = "32";
			break;
		}
		if (!orderBy.equals("")) {
			objRMRecord.setM_strOrderBy(orderBy);
		}

		String numberOfRecToFetch = jsonObject.getJSONObject("settings").getString("batchSize");
		String sortOrder = jsonObject.getJSONObject("settings").getString("sortOrder");
		// Only "Ascending" and "Descending" are translated to "A" and "D"; any other value is
		// passed to the record unchanged.
		switch(sortOrder){
		case "Ascending":
			sortOrder = "A";
			break;
		case "Descending":
			sortOrder = "D";
			break;
		}
		objRMRecord.setM_strSortOrder(sortOrder);
		String prevDocIndex = jsonObject.getString("prevDocIndex");
		String sortDDTField = inputFields.getJSONObject("dataClass").getString("sortDDTField");
		String dataAlsoFlag = "N";
		String dataclassIndex = "";
		String dataclassName = "";

		objRMRecord.setM_strDataDefIndexesValue("=####AND####");
		// With a data class chosen, the name and index are split at the first '#', and
		// dataAlsoFlag "Y" makes each hit carry its data class field values in the output.
		if (dataclass != null && !dataclass.equals("")) {
			emptyFlag = false;
			dataclassName = dataclass.substring(0, dataclass.indexOf("#"));
			dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
			dataAlsoFlag = "Y";
			boolean dataDefCriteria = false;

			StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");
			while (stFirst.hasMoreTokens()) {
				String token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while (stSecond.hasMoreTokens()) {
					String indexName = stSecond.nextToken();
					String indexId = stSecond.nextToken();
					String indexType = stSecond.nextToken();
					String indexIsDefault = stSecond.nextToken();
					String operator = getOperator(stSecond.nextToken());
					String indexVal = "";

					indexVal = stSecond.nextToken();

					// Both placeholder forms count as "no value". createDDCriteria writes a
					// placeholder instead of an empty value because StringTokenizer skips empty
					// tokens, which would shift the logical operator into the value slot.
					if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)) {
						indexVal = "*";
					}

					// Single date values (not "*" and not Between) are turned from "d/m/yyyy" into
					// "yyyy-mm-dd". The day goes through Integer.parseInt and is padded again, so
					// "5/3/2021" gives "2021-03-05". The month is only padded when it has one
					// character.
					if ("D".equalsIgnoreCase(indexType) && !"*".equalsIgnoreCase(indexVal) && !"Between".equalsIgnoreCase(operator)) {
						StringTokenizer stFirst1 = new StringTokenizer(indexVal, "/");
						String day = Integer.parseInt(stFirst1.nextToken()) + "";
						String month = stFirst1.nextToken();
						String year = stFirst1.nextToken();

						if (day.length() == 1) {
							day = "0" + day;
						}
						if (month.length() == 1) {
							month = "0" + month;
						}
						indexVal = year + "-" + month + "-" + day;
					}


					// A "NotNull" operator, which comes from the "IsNull" label, replaces the
					// value with "**". A string "like" search gets wildcards on both sides, so
					// "abc" becomes "*abc*".
					if ("NotNull".equalsIgnoreCase(operator)) {
						indexVal = "**";
					} 
					else if ("like".equalsIgnoreCase(operator) && !"*".equals(indexVal) && "S".equalsIgnoreCase(indexType)) {
						indexVal = "*" + indexVal + "*";
					}
					String joinCondition = stSecond.nextToken();

					if ("Between".equalsIgnoreCase(operator)
							&& indexVal.indexOf("\u0016") != -1
							&& !"".equals(indexVal.substring(0, indexVal.indexOf("\u0016")))
							&& !"\u0015".equals(indexVal.substring(0, indexVal.indexOf("\u0016")))) {

						String Val1 = indexVal.substring(0, indexVal.indexOf("\u0016"));
						if ("d".equalsIgnoreCase(indexType)) {
							Val1 = EWUtility.convertDate(Val1, dateFormat);
						}

						String oper = ">=";

						RMDataDefCriterion_Base objRMDataDefCriterion = new RMDataDefCriterion_Base();

						objRMDataDefCriterion.m_strDataDefIndex = dataclassIndex;
						objRMDataDefCriterion.m_strIndexID = indexId;
						objRMDataDefCriterion.m_strOperator = oper;
						objRMDataDefCriterion.m_strIndexVal = Val1;
						objRMDataDefCriterion.m_strJoinCondition = "AND";

						objRMRecord.m_vectDataDefCriteria.add(objRMDataDefCriterion);

						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1, indexVal.length());
						if ("d".equalsIgnoreCase(indexType)) {
							Val1 = EWUtility.convertDate(Val1, dateFormat);
						}

						oper = "<=";

						RMDataDefCriterion_Base objRMDataDefCriterion1 = new RMDataDefCriterion_Base();
						objRMDataDefCriterion1.m_strDataDefIndex = dataclassIndex;
						objRMDataDefCriterion1.m_strIndexID = indexId;
						objRMDataDefCriterion1.m_strOperator = oper;
						objRMDataDefCriterion1.m_strIndexVal = Val1;
						objRMDataDefCriterion1.m_strJoinCondition = joinCondition;

						objRMRecord.m_vectDataDefCriteria.add(objRMDataDefCriterion1);
						dataDefCriteria = true;

					} else {

						// "*" means the index was left blank, so it adds nothing to the search.
						if (indexVal.trim().equals("*"))
						{
							// implies that nothing has been entered by the user in this index...In that case, this index shd be ignored in the search criteria
						}
						else
						{
							// implies that some value has been entered by the user in this index..then go ahead and add current index to the criteria
							RMDataDefCriterion_Base objRMDataDefCriterion = new RMDataDefCriterion_Base();
							objRMDataDefCriterion.m_strDataDefIndex = dataclassIndex;
							objRMDataDefCriterion.m_strIndexID = indexId;
							objRMDataDefCriterion.m_strOperator = operator;
							objRMDataDefCriterion.m_strIndexVal = indexVal;
							objRMDataDefCriterion.m_strJoinCondition = joinCondition;

							objRMRecord.m_vectDataDefCriteria.add(objRMDataDefCriterion);
							dataDefCriteria = true;
						}	
					}

				}
			}

			// The "None#0" class pushes an empty entry into the data definition index list, in
			// addition to any entry added below.
			if("None#0".equalsIgnoreCase(dataclass)) {
				objRMRecord.m_vectDataDefinitionIndexes.add("");
			}
			// When the chosen class produced no criterion, its index is added to
			// m_vectDataDefinitionIndexes instead, so the class choice still reaches the record.
			if (dataDefCriteria == false)
				objRMRecord.m_vectDataDefinitionIndexes.add(dataclassIndex);
		}
		objRMRecord.setM_chDataAlsoFlag(dataAlsoFlag.charAt(0));

		objRMRecord.setM_strDataDefCriteriaValue("=####AND####");

		String dataFieldIndex = "";
		String selectedDataDefIndex = dataclassIndex;

		// When sorting on a data class field, the sort code is moved out of orderBy. The order map
		// built later then has "" as its key.
		if ("Y".equalsIgnoreCase(sortDDTField))
		{
			dataFieldIndex = orderBy;
			orderBy = "";		}

		String strDataDefListXml = "";
		if(!"".equalsIgnoreCase(dataclass) && dataclass!=null ){
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
		}

		// Each call resets the global index marker and appends to the same criterion list. Join
		// positions are counted per call, so the last global index criterion gets an empty join
		// even when marking criteria follow it.
		setGlobalIndexCriteria(giCriteria, objRMRecord);
		setGlobalIndexCriteria(giCriteria1, objRMRecord);

		// startFrom is the 1-based position of the first hit in the requested batch: batch size 50
		// with currentBatch 3 gives 50 × 2 + 1 = 101. A batch size of "0" is replaced by the
		// session's search batch size first. A non-numeric value throws NumberFormatException.
		int sFrom = 1;
		int currBatch=1;
		if(jsonObject.getString("currentBatch")!=null)
			currBatch=Integer.parseInt(jsonObject.getString("currentBatch"));
		String startFrom="1";
		if(numberOfRecToFetch!=null && "0".equalsIgnoreCase(numberOfRecToFetch) )
			numberOfRecToFetch = sessionBean.getSearchBatchSize();
		if(currBatch>1){
			sFrom = Integer.parseInt(numberOfRecToFetch)*(currBatch-1) + 1;
			startFrom = String.valueOf(sFrom);			}

		// Built as two letters. The first is "Y" if the look-in string contains the trash folder
		// id, and the second is "Y" if it contains the inbox folder id. A folder list holding only
		// the inbox gives "NY". The matches are substring checks.
		String strIncludeSystemFolder = "NN";

		if (strLookInFolder.indexOf(sessionBean.getLoggedInUser().getTrashFolderId()) == -1) {
			strIncludeSystemFolder = "N";
		} else {
			strIncludeSystemFolder = "Y";
		}
		if (strLookInFolder.indexOf(sessionBean.getLoggedInUser().getInboxFolderId()) == -1) {
			strIncludeSystemFolder = strIncludeSystemFolder + "N";
		} else {
			strIncludeSystemFolder = strIncludeSystemFolder + "Y";
		}

		// A look-in value naming the cabinet, or "0", is turned into a whole-cabinet search ("0")
		// that always includes subfolders.
		if (strLookInFolder.indexOf(sessionBean.getCabinetName()) != -1 || "0".equalsIgnoreCase(strLookInFolder)) {
			strLookInFolder = "0";
			incSubFolders = "Y";
		} 

		dataAlsoFlagFinal = dataAlsoFlag;
		
		String recordAlsoFlag = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "FetchRecordStatus", "N");
		boolean enableRecordAlsoFlag = false;
		
		if ("Y".equals(recordAlsoFlag)) {
			enableRecordAlsoFlag = true;
		} else {
			enableRecordAlsoFlag = false;
		}
		
		String generateReport = jsonObject.getString("generateReport");
		if(generateReport == null){
			generateReport = "";
		}
		// Report generation fetches up to 10000 hits in one call. startFrom was already worked out
		// from the normal batch size, so it is not recalculated.
		if ("true".equalsIgnoreCase(generateReport)) {
			numberOfRecToFetch ="10000";
		}

		DMSXmlResponse recordListXml = null;
		
		jsonArray = new JSONArray();
		objRMRecord.setM_strStartFrom(startFrom);
		objRMRecord.setM_iNoOfRecordsToFetch(Integer.parseInt(numberOfRecToFetch));
		objRMRecord.setM_strReferenceFlag( incReferences);
		objRMRecord.setM_strIncludeSubFolder(incSubFolders);
		// Any look-in folders already on the record are cleared, so exactly one folder, or the
		// cabinet "0", is searched.
		objRMRecord.m_vectLookInFolders.clear();
		objRMRecord.m_vectLookInFolders.add(strLookInFolder);		
		Map<String, String> OrderByMap = new HashMap<String, String>();
		OrderByMap.put(orderBy, sortOrder);
		objRMRecord.m_OrderSortMap = OrderByMap;
		objRMRecord.setM_strSetDateOperators("####AND####");

		String mCriteria = request.getParameter("MCriteria");
		if (mCriteria == null) {
			mCriteria = "";
		}
		// The advanced fields use independent if checks on the name. Most string fields ignore
		// empty values and values starting with "*", and those do not clear emptyFlag. Stored
		// values use the getModifiedField form "operator####logical####value".
		for(int i=0;i<advancedFields.length();i++){
			String logicalOperator = advancedFields.getJSONObject(i).getString("logicalOperator").trim();
			String operator = advancedFields.getJSONObject(i).getString("operator").trim();
			String fieldValue = advancedFields.getJSONObject(i).getString("fieldValue").trim();
			String fieldName = advancedFields.getJSONObject(i).getString("name").trim();
			if (fieldName.equals("Author")) {
				if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
					if (!(fieldValue.startsWith("*"))) {
						emptyFlag = false;
						objRMRecord.setm_strAuthor(getModifiedField(operator, logicalOperator, fieldValue));
					}
				}
			}
			// The RecordId value is reordered from "op####logical####value" into
			// "####logical####op,value". For example, operator "equals", logical "", value "42"
			// gives "=####AND####42", which becomes "####AND####=,42".
			if (fieldName.equals("RecordId")) {
				String rid = getModifiedField(operator, logicalOperator, fieldValue); 
				if (!rid.equalsIgnoreCase("blank")) {
					
					String op = rid.substring(0, rid.indexOf("####"));
					String val= rid.substring(rid.lastIndexOf("####")+4);
					
					rid = rid.substring(rid.indexOf("####"), (rid.lastIndexOf("####")+4))+op+","+val;
					if (!(val.isEmpty())) {
						
						if (!(fieldValue.startsWith("*"))) {
							emptyFlag = false;
							objRMRecord.setM_strRecordIdentifier(objRMUtility.handleNullString(rid));
						}
					}
				}
			}
			// The borrower is taken from the request's userId, not fieldValue. It is stored both
			// as an int and as a modified-field string, and a non-numeric userId throws
			// NumberFormatException.
			if (fieldName.equals("CurrentBorrower")) {
				String strBorrowerIndex = advancedFields.getJSONObject(i).getString("userId").trim();

				if (!(strBorrowerIndex.isEmpty())) {
					emptyFlag = false;
					objRMRecord.setm_iCurrentBorrower(Integer.parseInt(strBorrowerIndex));
					objRMRecord.setm_strCurrentBorrower(getModifiedField(operator, logicalOperator, strBorrowerIndex));
				}
			}
			// The filer is found by userId, or 0 when userId is blank. The status string is the
			// bare prefix plus that number, for example "=####AND####17".
			if (fieldName.equals("FiledBy")) {
				int iFiledByIndex = -1;

				if (!(fieldValue.isEmpty())) {
					emptyFlag = false;
					if(advancedFields.getJSONObject(i).getString("userId").trim()!=null && !advancedFields.getJSONObject(i).getString("userId").trim().isEmpty() )
						iFiledByIndex = Integer.parseInt(advancedFields.getJSONObject(i).getString("userId").trim());
					else{
						iFiledByIndex = 0;
					}
					objRMRecord.setm_iFiledBy(iFiledByIndex);
					objRMRecord.setm_strFiledByStatus(getModifiedField(operator, logicalOperator,"")+Integer.toString(iFiledByIndex));

				}
			}
			// "Any User" means no filter. Any other name sets the check-out flag to 'Y', stores a
			// "…####Y" status string and stores the user name criterion.
			if (fieldName.equals("CheckedOutBy")) {
				String checkOutBy = "";
				checkOutBy = objRMUtility.handleNullString(fieldValue);
				if (checkOutBy.equalsIgnoreCase("Any User"))
				{
					checkOutBy = "";
				}
				if (!(checkOutBy.isEmpty()) )
				{
					emptyFlag = false;
					objRMRecord.setm_chCheckOutFlag('Y');
					objRMRecord.setm_strCheckOutFlag(getModifiedField(operator, logicalOperator, "")
							+ "Y");
					objRMRecord.setM_strCheckOutByUser(getModifiedField(operator, logicalOperator, checkOutBy));
				}
			}
			// A non-empty name marks the search as suspended-only. The user comes from userId,
			// which is parsed as an int, while the name text itself only acts as the trigger.
			if (fieldName.equals("SuspendedBy")) {
				String suspendedBy = "";
				suspendedBy = objRMUtility.handleNullString(fieldValue);
				if (!(suspendedBy.isEmpty())) {
					emptyFlag = false;
					objRMRecord.setm_chSuspended('Y');
					objRMRecord.setM_strSuspensionBy(getModifiedField(operator, logicalOperator, advancedFields.getJSONObject(i).getString("userId").trim()));		
					objRMRecord.setM_strSuspendedStatus(getModifiedField(operator, logicalOperator, "Y"));
					objRMRecord.setm_iSuspendedBy(Integer.parseInt(advancedFields.getJSONObject(i).getString("userId").trim()));
				}
			}
			if (fieldName.equals("SuspendedReason")) {
				String suspendedReason = "";
				suspendedReason = objRMUtility.handleNullString(fieldValue);
				if (!(suspendedReason.isEmpty())) {
					if (!(fieldValue.startsWith("*"))) {
						emptyFlag = false;
						try {
							objRMRecord.setM_strSuspensionReason(getModifiedField(operator, logicalOperator, fieldValue));
						} catch (Exception e) {

						}
					}
				}
			}
			if (fieldName.equals("BarCode")) {
				String barCode = "";
				barCode = objRMUtility.handleNullString(fieldValue);

				if (!(barCode.isEmpty()))
				{
					if (!fieldValue.startsWith("*"))
					{
						emptyFlag = false;
						objRMRecord.setm_strBarCode(getModifiedField(operator, logicalOperator, fieldValue));
					}
				}
			}
			// Any non-empty value turns on the vital-record filter; the text of the value is not
			// used beyond that check.
			if (fieldName.equals("VitalRecord")) {
				String vitalRecord1 = "";
				vitalRecord1 = objRMUtility.handleNullString(fieldValue);

				if (!(vitalRecord1.isEmpty())) {
					emptyFlag = false;
					try{
						objRMRecord.setm_chVitalRecord('Y');

					}catch(IndexOutOfBoundsException ex){}
					objRMRecord.setm_strVitalRecord(getModifiedField(operator, logicalOperator, "Y"));
				}
			}
			if (fieldName.equals("Addressee")) {
				String addressee = "";
				addressee = objRMUtility.handleNullString(fieldValue);

				if (!(addressee.isEmpty()))
				{
					if (!fieldValue.startsWith("*"))
					{
						emptyFlag = false;
						objRMRecord.setM_strAddresseeList(objRMUtility.handleNullString(getModifiedField(operator,logicalOperator,fieldValue)));
					}
				}
			}
			if (fieldName.equals("OtherAddressee")) {
				String otherAddressee = "";
				otherAddressee = objRMUtility.handleNullString(fieldValue);

				if (!(otherAddressee.isEmpty()))
				{
					if (!fieldValue.startsWith("*"))
					{
						emptyFlag = false;
						objRMRecord.setM_strOtherAddresseeList(objRMUtility.handleNullString(getModifiedField(operator, logicalOperator, fieldValue)));
					}
				}
			}
			if (fieldName.equals("MediaType")) {
				String mediaType = "";
				mediaType = objRMUtility.handleNullString(fieldValue);

				if (!(mediaType.isEmpty()))
				{
					if (!fieldValue.startsWith("*"))
					{
						emptyFlag = false;
						objRMRecord.setM_strMediaType(getModifiedField(operator, logicalOperator, fieldValue));
					}
				}
			}
			if (fieldName.equals("Format")) {
				String format = "";
				format = objRMUtility.handleNullString(fieldValue);

				if (!(format.isEmpty()))
				{
					if (!fieldValue.startsWith("*"))
					{
						emptyFlag = false;
						objRMRecord.setM_strFormat(objRMUtility.handleNullString(getModifiedField(operator, logicalOperator, fieldValue)));
					}
				}
			}
			if (fieldName.equals("TransferNumber")) {
				String transferNumber = "";
				transferNumber = objRMUtility.handleNullString(fieldValue);

				if (!(transferNumber.isEmpty()))
				{
					if (!fieldValue.startsWith("*"))
					{
						emptyFlag = false;
						objRMRecord.setM_strTransferNumber(objRMUtility.handleNullString(getModifiedField(operator, logicalOperator, fieldValue)));
					}
				}
			}
			if (fieldName.equals("RecordNumber")) {
				String recordNumber = "";
				recordNumber = objRMUtility.handleNullString(fieldValue);

				if (!(recordNumber.isEmpty()))
				{
					if (!fieldValue.startsWith("*"))
					{
						emptyFlag = false;
						objRMRecord.setM_strRecordNumber(objRMUtility.handleNullString(getModifiedField(operator,logicalOperator,fieldValue)));
					}
				}
			}
			// One given value is used as both ends of a BETWEEN range, without date reformatting.
			// Otherwise a start and end date must both be present and not "null" or "0/0/0". In
			// that case the leading BETWEEN element is dropped: "2021-01-01" to "2021-01-31"
			// stores "####AND####2021-01-01 00:00:00,2021-01-31 23:59:59".
			if(fieldName.equals("PublicationDate")){
				String startDate = advancedFields.getJSONObject(i).getString("startDate").trim();
				String endDate = advancedFields.getJSONObject(i).getString("endDate").trim();
				if (!(objRMUtility.handleNullString(fieldValue).isEmpty()))
				{
					emptyFlag = false;
					String publicationDateCriteria = createDateCriteriaForAdvanceFields(fieldValue);
					objRMRecord.setM_strPublicationDate("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + publicationDateCriteria);
				}

				else if (!(startDate.equals("null")) && !(startDate.isEmpty()) && !(startDate.equals("0/0/0")) && !(endDate.equals("null")) && !(endDate.isEmpty()) && !(endDate.equals("0/0/0"))) {
					emptyFlag = false;
					String publicationDateCriteria = createDateCriteriaForAdvanceFields(startDate + "#" + endDate);
					fieldValue = publicationDateCriteria.split(",")[1] + "," + publicationDateCriteria.split(",")[2];
					objRMRecord.setM_strPublicationDate("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + fieldValue);

				}
			}
			// Works the same way as PublicationDate, storing the filed-date range on the record.
			if(fieldName.equals("DateFiled")){
				String startDate = advancedFields.getJSONObject(i).getString("startDate").trim();
				String endDate = advancedFields.getJSONObject(i).getString("endDate").trim();
				if (!(objRMUtility.handleNullString(fieldValue).isEmpty()))
				{
					emptyFlag = false;
					String dateFiledDateCriteria = createDateCriteriaForAdvanceFields(fieldValue);
					objRMRecord.setM_strDateFiled("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + dateFiledDateCriteria);
				}

				else if (!(startDate.equals("null")) && !(startDate.isEmpty()) && !(startDate.equals("0/0/0")) && !(endDate.equals("null")) && !(endDate.isEmpty()) && !(endDate.equals("0/0/0"))) {
					emptyFlag = false;
					String dateFiledDateCriteria = createDateCriteriaForAdvanceFields(startDate + "#" + endDate);
					fieldValue = dateFiledDateCriteria.split(",")[1] + "," + dateFiledDateCriteria.split(",")[2];
					objRMRecord.setM_strDateFiled("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + fieldValue);

				}
			}
			// Works the same way as PublicationDate, storing the received-date range on the
			// record.
			if(fieldName.equals("DateReceived")){
				String startDate = advancedFields.getJSONObject(i).getString("startDate").trim();
				String endDate = advancedFields.getJSONObject(i).getString("endDate").trim();
				if (!(objRMUtility.handleNullString(fieldValue).isEmpty()))
				{
					emptyFlag = false;
					String dateReceivedDateCriteria = createDateCriteriaForAdvanceFields(fieldValue);
					objRMRecord.setM_ReceivedDateTime("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + dateReceivedDateCriteria);
				}

				else if (!(startDate.equals("null")) && !(startDate.isEmpty()) && !(startDate.equals("0/0/0")) && !(endDate.equals("null")) && !(endDate.isEmpty()) && !(endDate.equals("0/0/0"))) {
					emptyFlag = false;
					String dateReceivedDateCriteria = createDateCriteriaForAdvanceFields(startDate + "#" + endDate);
					fieldValue = dateReceivedDateCriteria.split(",")[1] + "," + dateReceivedDateCriteria.split(",")[2];
					objRMRecord.setM_ReceivedDateTime("####" + (logicalOperator.isEmpty() ? "AND" : logicalOperator) + "####" + fieldValue);
				}
			}
			if (fieldName.equals("Location")) {
				if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
					if (fieldValue != null) {
						emptyFlag = false;
						objRMRecord.setm_strPhysicalLocation(getModifiedField(operator, logicalOperator, fieldValue));
					}
				}
			}
			// The criterion uses the request's boxId, not the displayed value. A non-empty display
			// value clears emptyFlag even when boxId is empty and no box criterion is stored.
			if (fieldName.equals("Box")) {
				if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
					emptyFlag = false;
					String box = objRMUtility.handleNullString(advancedFields.getJSONObject(i).getString("boxId").trim());	
					if (box != null) {
						if (!(box.isEmpty()))
						{
							objRMRecord.setM_strBoxID(getModifiedField(operator, logicalOperator, box));
						}
					}
				}
			}
			if (fieldName.equals("OriginatingOrganisation")) {
				String originatingOrganisation = "";
				originatingOrganisation = objRMUtility.handleNullString(fieldValue);

				if (!(originatingOrganisation.isEmpty())) {
					if (!fieldValue.startsWith("*"))
					{
						emptyFlag = false;
						objRMRecord.setM_strOriginatingOrg(objRMUtility.handleNullString(getModifiedField(operator, logicalOperator, fieldValue)));
					}
				}
			}
			// Unlike most text fields, a security classification starting with "*" is still
			// accepted.
			if (fieldName.equals("SecurityClassification"))
			{
				String sCriteria = "";
				sCriteria = objRMUtility.handleNullString(fieldValue);
				if (!(sCriteria.isEmpty()))
				{
					emptyFlag = false;
					objRMRecord.setM_strSecurityClassificationName(objRMUtility.handleNullString(getModifiedField(operator, logicalOperator, fieldValue)));
				}
			}
		}

		// The record type name is mapped to its short code. Every listed type except "Digital
		// Photograph" clears emptyFlag on its own, so choosing only that type does not count as a
		// criterion. Names not listed set no type.
		String strRecordExtType = "";
		strRecordExtType = recordTypes.getString("recordTypeName");
		if (strRecordExtType.equalsIgnoreCase("PDF")) {
			objRMRecord.setM_strRecordType("PDF");
			emptyFlag = false;
		} else if (strRecordExtType.equalsIgnoreCase("Audio")) {
			objRMRecord.setM_strRecordType("Aud");
			emptyFlag = false;
		} else if (strRecordExtType.equalsIgnoreCase("Web Record")) {
			objRMRecord.setM_strRecordType("WEB");
			emptyFlag = false;
		} else if (strRecordExtType.equalsIgnoreCase("Scanned Images")) {
			objRMRecord.setM_strRecordType("SI");
			emptyFlag = false;
		} else if (strRecordExtType.equalsIgnoreCase("Digital Photograph")) {
			objRMRecord.setM_strRecordType("DP");
		} else if (strRecordExtType.equalsIgnoreCase("Social Record")) {
			objRMRecord.setM_strRecordType("Social");
			emptyFlag = false;
		} else if (strRecordExtType.equalsIgnoreCase("E-Mail")) {
			objRMRecord.setM_strRecordType("EML");
			emptyFlag = false;
		} else if (strRecordExtType.equalsIgnoreCase("Video")) {
			objRMRecord.setM_strRecordType("VDO");
			emptyFlag = false;
		}


		// Each record-type block scans the same recordTypeFields array but only acts on the field
		// names of its own type. When any field is accepted, flag becomes 1, which clears
		// emptyFlag and writes the type again. For PDF the type written is the request's own
		// spelling.
		if (strRecordExtType.equalsIgnoreCase("PDF")) {
			int flag = 0;
			for(int i=0;i<recordTypesFields.length();i++){
				String logicalOperator = recordTypesFields.getJSONObject(i).getString("logicalOperator").trim();
				String operator = recordTypesFields.getJSONObject(i).getString("operator").trim();
				String fieldvalue = recordTypesFields.getJSONObject(i).getString("fieldValue").trim();
				String fieldName = recordTypesFields.getJSONObject(i).getString("name").trim();

				if (fieldName.equalsIgnoreCase("Producing Application")) {
					if (!(objRMUtility.handleNullString(fieldvalue).isEmpty())) {
						if (!(fieldvalue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strProducingApp(getModifiedField(operator, logicalOperator, fieldvalue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Producing Application Version")) {
					if (!(objRMUtility.handleNullString(fieldvalue).isEmpty())) {
						if (!(fieldvalue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strProducingAppVersion(getModifiedField(operator, logicalOperator, fieldvalue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("PDF Version")) {
					if (!(objRMUtility.handleNullString(fieldvalue).isEmpty())) {
						if (!(fieldvalue.startsWith("*"))) {
							objRMRecord.setM_strPDFVersion(getModifiedField(operator, logicalOperator, fieldvalue));
							flag = 1;
						}
					}
				} else if (fieldName.equalsIgnoreCase("Creating Application")) {
					if (!(objRMUtility.handleNullString(fieldvalue).isEmpty())) {
						if (!(fieldvalue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strCreatingApp(getModifiedField(operator, logicalOperator, fieldvalue));
						}
					}
				} else if (fieldName.equalsIgnoreCase(
						"Document Security Settings")) {
					if (!(objRMUtility.handleNullString(fieldvalue).isEmpty())) {
						if (!(fieldvalue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strDocSecuritySettings(getModifiedField(operator, logicalOperator, fieldvalue));
						}
					}
				}
			}
			if (flag == 1) {
				emptyFlag = false;
				objRMRecord.setM_strRecordType(strRecordExtType);
			}
		}			

		// Audio and Video share one field list. The code stored afterwards depends on which of the
		// two was chosen.
		if (strRecordExtType.equalsIgnoreCase("Audio") || strRecordExtType.equalsIgnoreCase("Video")) {
			int flag = 0;
			for(int i=0;i<recordTypesFields.length();i++){
				String logicalOperator = recordTypesFields.getJSONObject(i).getString("logicalOperator").trim();
				String operator = recordTypesFields.getJSONObject(i).getString("operator").trim();
				String fieldValue = recordTypesFields.getJSONObject(i).getString("fieldValue").trim();
				String fieldName = recordTypesFields.getJSONObject(i).getString("name").trim();

				if (fieldName.equalsIgnoreCase("Title")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strTitle(getModifiedField(recordTypesFields.getJSONObject(i).getString("operator").trim(), logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Genre")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strGenre(getModifiedField(recordTypesFields.getJSONObject(i).getString("operator").trim(), logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Artist")) {

					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							objRMRecord.setM_strArtist(getModifiedField(recordTypesFields.getJSONObject(i).getString("operator").trim(), logicalOperator, fieldValue));
							flag = 1;
						}
					}
				} else if (fieldName.equalsIgnoreCase("Codec")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strCodec(getModifiedField(recordTypesFields.getJSONObject(i).getString("operator").trim(), logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Bit Rate")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strBitrate(getModifiedField(recordTypesFields.getJSONObject(i).getString("operator").trim(), logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Sample Rate")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strSamplerate(getModifiedField(recordTypesFields.getJSONObject(i).getString("operator").trim(), logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Duration")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strDuration(getModifiedField(recordTypesFields.getJSONObject(i).getString("operator").trim(), logicalOperator, fieldValue));
						}
					}
				}
			}
			if (flag == 1 && strRecordExtType.equalsIgnoreCase("Audio")) {
				emptyFlag = false;
				objRMRecord.setM_strRecordType("Aud");
			}
			if (flag == 1 && strRecordExtType.equalsIgnoreCase("Video")) {
				emptyFlag = false;
				objRMRecord.setM_strRecordType("VDO");
			}
		}
		// "File Name" is tested with its own if, apart from the chain that starts at "Web
		// Platform"; the names differ, so each field still matches at most one branch.
		if (strRecordExtType.equalsIgnoreCase("Web Record")) {
			int flag = 0;
			for(int i=0;i<recordTypesFields.length();i++){
				String logicalOperator = recordTypesFields.getJSONObject(i).getString("logicalOperator").trim();
				String operator = recordTypesFields.getJSONObject(i).getString("operator").trim();
				String fieldValue = recordTypesFields.getJSONObject(i).getString("fieldValue").trim();
				String fieldName = recordTypesFields.getJSONObject(i).getString("name").trim();

				if (fieldName.equalsIgnoreCase("File Name")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strFileName(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				}
				if (fieldName.equalsIgnoreCase("Web Platform")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strWebPlatform(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Web Site Name")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strWebSiteName(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Web Site URL")) {

					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strURL(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Capture Method")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strCaptureMethod(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Capture Date")) {
					// The capture date goes through changeDateFormat before the empty check, while
					// the "*" check still looks at the raw value.
					String strwCaptureDate = objRMUtility.changeDateFormat(objRMUtility.handleNullString(fieldValue)).trim();
					if (!(objRMUtility.handleNullString(strwCaptureDate).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strCaptureDate(getModifiedField(operator, logicalOperator, strwCaptureDate));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Contact")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strContact(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Content Management")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strContentMgmtSystem(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				}
			}
			if (flag == 1) {
				emptyFlag = false;
				objRMRecord.setM_strRecordType("WEB");
			}
		}
		if (strRecordExtType.equalsIgnoreCase("Scanned Images")) {
			int flag = 0;
			for(int i=0;i<recordTypesFields.length();i++){
				String logicalOperator = recordTypesFields.getJSONObject(i).getString("logicalOperator").trim();
				String operator = recordTypesFields.getJSONObject(i).getString("operator").trim();
				String fieldValue = recordTypesFields.getJSONObject(i).getString("fieldValue").trim();
				String fieldName = recordTypesFields.getJSONObject(i).getString("name").trim();

				if (fieldName.equalsIgnoreCase("Format and Version")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strFormatAndVersion(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				}
				else if (fieldName.equalsIgnoreCase("ImageResolution")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strImageResolution(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Image Bit Depth")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strImageBitDepth(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				}
			}
			if (flag == 1) {
				emptyFlag = false;
				objRMRecord.setM_strRecordType("SI");
			}
		}
		// Only here can "Digital Photograph" clear emptyFlag, and only when one of its fields is
		// given.
		if (strRecordExtType.equalsIgnoreCase("Digital Photograph")) {
			int flag = 0;
			for(int i=0;i<recordTypesFields.length();i++){
				String logicalOperator = recordTypesFields.getJSONObject(i).getString("logicalOperator").trim();
				String operator = recordTypesFields.getJSONObject(i).getString("operator").trim();
				String fieldValue = recordTypesFields.getJSONObject(i).getString("fieldValue").trim();
				String fieldName = recordTypesFields.getJSONObject(i).getString("name").trim();

				if (fieldName.equalsIgnoreCase("Caption")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strCaption(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				}
				if (fieldName.equalsIgnoreCase("Photographer")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strPhotographer(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Copyright")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strCopyright(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Bit Depth")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strBitDepth(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Image Size")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strImageSize(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Image Source")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strImageSource(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Compression")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strCompression(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("ICC/ICM profile")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strProfile(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("EXIF information")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strEXIFInfo(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				}
			}
			if (flag == 1) {
				emptyFlag = false;
				objRMRecord.setM_strRecordType("DP");
			}
		}
		if (strRecordExtType.equalsIgnoreCase("Social Record")) {
			int flag = 0;
			for(int i=0;i<recordTypesFields.length();i++){
				String logicalOperator = recordTypesFields.getJSONObject(i).getString("logicalOperator").trim();
				String operator = recordTypesFields.getJSONObject(i).getString("operator").trim();
				String fieldValue = recordTypesFields.getJSONObject(i).getString("fieldValue").trim();
				String fieldName = recordTypesFields.getJSONObject(i).getString("name").trim();

				// Source and Category accept values that start with "*", unlike the other social
				// record fields.
				if (fieldName.equalsIgnoreCase("Source")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						flag = 1;
						objRMRecord.setM_strSource(getModifiedField(operator, logicalOperator, fieldValue));
					}
				} else if (fieldName.equalsIgnoreCase("Category")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						flag = 1;
						objRMRecord.setM_strCategory(getModifiedField(operator, logicalOperator, fieldValue));
					}
				} else if (fieldName.equalsIgnoreCase("Sender Name")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strSenderName(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Company")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strCompany(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				}
			}
			if (flag == 1) {
				emptyFlag = false;
				objRMRecord.setM_strRecordType("Social");
			}
		}
		if (strRecordExtType.equalsIgnoreCase("E-Mail")) {
			int flag = 0;
			for(int i=0;i<recordTypesFields.length();i++){
				String logicalOperator = recordTypesFields.getJSONObject(i).getString("logicalOperator").trim();
				String operator = recordTypesFields.getJSONObject(i).getString("operator").trim();
				String fieldValue = recordTypesFields.getJSONObject(i).getString("fieldValue").trim();
				String fieldName = recordTypesFields.getJSONObject(i).getString("name").trim();

				if (fieldName.equalsIgnoreCase("Has Attachments")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						flag = 1;
						objRMRecord.setM_strAttachment(getModifiedField(operator, logicalOperator, fieldValue));
					}
				}
				
				if (fieldName.equalsIgnoreCase("Sender")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strSender(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Primary Addresses")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strPrimary(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Secondary Addresses")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strSecondary(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Hidden Addresses")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strHidden(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Subject")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						if (!(fieldValue.startsWith("*"))) {
							flag = 1;
							objRMRecord.setM_strSubject(getModifiedField(operator, logicalOperator, fieldValue));
						}
					}
				} else if (fieldName.equalsIgnoreCase("Sent Timestamp")) {
					
					// A direct value is stored as given. Otherwise a valid start and end go
					// through createDateCriteria, which reformats "d/m/yyyy" dates. With start
					// "5/3/2021" and end "6/3/2021", the kept part is "2021-03-05
					// 00:00:01,2021-03-06 23:59:59", which is then given the operator prefix. This
					// clears emptyFlag but not flag, so the record type is not written again.
					String startDate = recordTypesFields.getJSONObject(i).getString("startDate").trim();
					String endDate = recordTypesFields.getJSONObject(i).getString("endDate").trim();
					
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty()) && !(fieldValue.startsWith("*"))) {
						emptyFlag = false;
						objRMRecord.setM_strSentTime(getModifiedField(operator, logicalOperator, fieldValue));
					}

					else if (!(startDate.equals("null")) && !(startDate.isEmpty()) && !(startDate.equals("0/0/0")) && !(endDate.equals("null")) && !(endDate.isEmpty()) && !(endDate.equals("0/0/0"))) {
						emptyFlag = false;
						fieldValue = startDate + "#" + endDate;
						String sentTimeDateCriteria = createDateCriteria(fieldValue);
						fieldValue = sentTimeDateCriteria.split(",")[1] + "," + sentTimeDateCriteria.split(",")[2];
						objRMRecord.setM_strSentTime(getModifiedField(operator, logicalOperator, fieldValue));
					}
				} else if (fieldName.equalsIgnoreCase("Received Timestamp")) {
					
					// Same rule as Sent Timestamp, stored as the received time.
					String startDate = recordTypesFields.getJSONObject(i).getString("startDate").trim();
					String endDate = recordTypesFields.getJSONObject(i).getString("endDate").trim();
					
					
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty()) && !(fieldValue.startsWith("*"))) {
						emptyFlag = false;
						objRMRecord.setM_strReceivedTime(getModifiedField(operator, logicalOperator, fieldValue));
					}
					else if (!(startDate.equals("null")) && !(startDate.isEmpty()) && !(startDate.equals("0/0/0")) && !(endDate.equals("null")) && !(endDate.isEmpty()) && !(endDate.equals("0/0/0"))) {
						
						emptyFlag = false;
						fieldValue = startDate + "#" + endDate;
						String reveivedDateCriteria = createDateCriteria(fieldValue);
						fieldValue = reveivedDateCriteria.split(",")[1] + "," + reveivedDateCriteria.split(",")[2];
						objRMRecord.setM_strReceivedTime(getModifiedField(operator, logicalOperator, fieldValue));
					}
				} else if (fieldName.equalsIgnoreCase("Priority")) {
					if (!(objRMUtility.handleNullString(fieldValue).isEmpty())) {
						flag = 1;
						objRMRecord.setM_strPriority(getModifiedField(operator, logicalOperator, fieldValue));
					}
				}
			}
			if (flag == 1) {
				emptyFlag = false;
				objRMRecord.setM_strRecordType("EML");
			}		
		}

		// These settings are applied to every search: the search UID read earlier is cleared,
		// maximum hit counting is on, and earlier versions are excluded.
		objRMRecord.setM_strSearchUID("");
		objRMRecord.setM_strMaximumHitCountFlag("Y");
		objRMRecord.setM_strSearchOnPreviousVersions("N");

		int iSearchStatus;
		try
		{
			// With no usable criterion, the error object is returned as a normal result rather
			// than thrown, so the caller gets it in place of the hit array.
			if(emptyFlag){
				return new JSONObject().put("OperationError", "Blank and Asterisk Prefix search is not allowed")
						.put("ErrorCode", "-50269").toString();
			}
			else{
				iSearchStatus = objRMRecord.NGRM_SearchRecordExt();			
			}
		}
		catch(Exception excp)
		{
			// The failure is classified by substrings of its message. Full-text service problems,
			// unsupported criteria and SQL syntax errors become EWException with a user message,
			// and "Invalid parameters." is rethrown as is. Any other message is returned as JSON,
			// with the same text under both OperationError and ErrorCode.
			String errStr = excp.getMessage();
			if (errStr.indexOf("not available.") != -1 || errStr.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)
				throw new EWException("FTS Service not Currently Available. Please try after some Time");
			else if (errStr.indexOf("query contained only ignored words") != -1
					|| errStr.indexOf("Syntax error in search condition") != -1)
				throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
			else if(errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1)
				throw new EWException("Invalid Search Condition");
			else if(errStr.indexOf("Invalid parameters.") != -1)
				throw excp;
			else
				return  ( new JSONObject().put("OperationError", excp.getMessage()).put("ErrorCode", excp.getMessage()) ).toString();
		}
		// On status 0 the array's first element is a summary of the total, fetched and maximum hit
		// counts, followed by one object per hit.
		if(iSearchStatus == 0)
		{
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("TotalNoOfRecords", objRMRecord.getM_iTotalNoOfRecords());
			jsonObject1.put("noOfRecordsFetched", objRMRecord.getM_iNoOfRecordsFetched());
			jsonObject1.put("MaximumHitCount", objRMRecord.getM_iMaximumHitCount());
			jsonArray.put(jsonObject1);

			for(RMRecord_Util objRMRecordBase: objRMRecord.m_linkedRecordItemList)
			{
				// Counts the data class fields written for this hit. It stays 0 when data values
				// were not requested, and it ends up as NoOfFields.
				int i = 0;
				String docSize = objRMUtility.handleNullString(objRMRecordBase.getm_iDocumentSize());
				docSize = EWUtility.size( docSize);

				tempJsonObject = new JSONObject();
				tempJsonObject.put("LoginUserRights", objRMUtility.handleNullString(objRMRecordBase.getm_strLoginUserRights()));
				tempJsonObject.put("DocumentName", objRMUtility.handleNullString(objRMRecordBase.getm_strDocumentName()));
				tempJsonObject.put("Linked", objRMUtility.handleNullString(objRMRecordBase.getM_chLinkDocFlag()));
				tempJsonObject.put("DocVersion", objRMUtility.handleNullString(objRMRecordBase.getm_strVersionNumber()));
				tempJsonObject.put("DocumentIndex", objRMRecordBase.getm_iRecordID());
				tempJsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(objRMUtility.handleNullString(objRMRecordBase.getm_strRevisedDateTime()), dateFormat));
				tempJsonObject.put("AccessDateTime", EWUtility.dateAndTimeWithOutMilliSec(objRMUtility.handleNullString(objRMRecordBase.getm_strAccessedDateTime()), dateFormat));
				tempJsonObject.put("Author", objRMUtility.handleNullString(objRMRecordBase.getm_strAuthor()));
				tempJsonObject.put("CreationDateTime", EWUtility.dateAndTimeWithOutMilliSec(objRMUtility.handleNullString(objRMRecordBase.getm_strCreatedDateTime()),dateFormat));
				tempJsonObject.put("DocumentSize", docSize);
				tempJsonObject.put("ParentFolderIndex", objRMRecordBase.getm_iparentFolderIndex());
				tempJsonObject.put("CreatedByAppName", objRMUtility.handleNullString(objRMRecordBase.getm_strAppName()).toUpperCase());
				tempJsonObject.put("NoOfPages", objRMRecordBase.getm_iNoOfPages());
				tempJsonObject.put("Owner", objRMUtility.handleNullString(objRMRecordBase.getM_strOwnerName()));
				tempJsonObject.put("OwnerIndex", objRMRecordBase.getm_iOwnerID());
				tempJsonObject.put("Location", objRMUtility.handleNullString(objRMRecordBase.getm_strPhysicalLocation()));
				tempJsonObject.put("Box", objRMUtility.handleNullString(objRMRecordBase.getM_strBoxName()));
				tempJsonObject.put("RecordNumber",objRMUtility.handleNullString(objRMRecordBase.getM_strRecordNumber()));
				tempJsonObject.put("SecurityClassificationName", objRMUtility.handleNullString(objRMRecordBase.getM_strSecurityClassificationName()));
				tempJsonObject.put("SecurityClassificationLevel", objRMUtility.handleNullString(objRMRecordBase.getM_iSecurityClassificationLevel()));
				String stDataClass = objRMUtility.handleNullString(objRMRecordBase.getM_strDataDefName());

				// A data class name of the text "null" is shown as "None".
				if (stDataClass == null || stDataClass.equalsIgnoreCase("null"))
				{
					stDataClass = "None";
				}	
				tempJsonObject.put("DataDefName", stDataClass);
				String chCheckOutStatus = objRMUtility.handleNullString( objRMRecordBase.getm_chCheckOutFlag());
				String strIsOwner = "";
				// Ownership is a case-insensitive compare of the hit's owner name with the
				// logged-in user's name.
				if (objRMUtility.handleNullString( objRMRecordBase.getM_strOwnerName()).equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())){
					strIsOwner = "Y";} 
				else{
					strIsOwner = "N";
				}

				tempJsonObject.put("IsOwner", strIsOwner);
				tempJsonObject.put("CheckoutStatus", chCheckOutStatus);
				// The image index is expected as "image#volume#…". The part before the first '#'
				// is parsed and output as ISIndex, and the volume part is parsed from between the
				// first and second '#'.
				String strImageIndex = objRMUtility.handleNullString(objRMRecordBase.getm_strImageIndex());
				int pos = strImageIndex.indexOf("#");
				int iImageIndex = Integer.parseInt(strImageIndex.substring(0, pos));
				String strVolumeIndex = strImageIndex.substring(pos + 1);
				int iVolumeIndex = Integer.parseInt(strVolumeIndex.substring(0, strVolumeIndex.indexOf("#")));
				tempJsonObject.put("ISIndex", iImageIndex);
				tempJsonObject.put("DocumentVersionNo", objRMUtility.handleNullString(objRMRecordBase.getm_strVersionNumber()));
				tempJsonObject.put("DocumentType",objRMUtility.handleNullString(objRMRecordBase.getm_strDocumentType()));	
				// Rank and TextValue are only added for full-text searches here.
				// setRecordSpecificOutputFields then writes Rank for every hit anyway.
				if("Y".equalsIgnoreCase(ftsFlag)){
				tempJsonObject.put("Rank", objRMUtility.handleNullString(objRMRecordBase.getm_searchRank()));
				tempJsonObject.put("TextValue",objRMUtility.handleNullString(objRMRecordBase.getm_pageValue()));
				}
				tempJsonObject.put("RecordStatus", "Record");
				// Placeholder values, overwritten further down: NoOfFields after the data fields
				// are counted, and LinkIndicator by setRecordSpecificOutputFields.
				tempJsonObject.put("NoOfFields", 0);
				tempJsonObject.put("LinkIndicator", objRMUtility.handleNullString(objRMRecordBase.getm_chPermRecIndicator()));

				// Field values come from each hit's own data definition. Date fields are formatted
				// with dateFormat, without the time, and other types are copied as returned.
				if (dataAlsoFlagFinal.equals("Y")) {
					JSONArray jsonFieldArray = new JSONArray();

					RMDataDefinition_Util objRMDataDefUtil= new RMDataDefinition_Util();
					RMDataField_Util objFieldUtil = new RMDataField_Util();

					// Field values come from the data definition of the current hit.
					objRMDataDefUtil = objRMRecordBase.m_objRMDataDefinition;

					for (int j = 0; j < objRMDataDefUtil.m_vectListFields.size(); j++) {
						JSONObject jsonFieldObject = new JSONObject();
						objFieldUtil = (RMDataField_Util) objRMDataDefUtil.m_vectListFields.elementAt(j);
						jsonFieldObject.put("FieldName", objFieldUtil.getm_strDataFieldName());
						if (objFieldUtil.getm_strDataFieldType().equalsIgnoreCase("D")) {
							jsonFieldObject.put("FieldValue", EWUtility.dateWithOutTime(objFieldUtil.getM_strDataFieldValue(),dateFormat));
						} else {
							jsonFieldObject.put("FieldValue", objFieldUtil.getM_strDataFieldValue());
						}
						jsonFieldObject.put("FieldIndex", objFieldUtil.getm_iDataFieldIndex());
						jsonFieldObject.put("FieldType", objFieldUtil.getm_strDataFieldType());
						jsonFieldArray.put(jsonFieldObject);
						i++;
					}
					tempJsonObject.put("FieldArray", jsonFieldArray);
				}
			
			tempJsonObject.put("NoOfFields", i);

			// Adds the records-management fields last, so any key it shares with the common
			// fields, such as LinkIndicator and Rank, takes its value from here.
			tempJsonObject = setRecordSpecificOutputFields(objRMRecordBase,	tempJsonObject,objRMUtility);
			jsonArray.put(tempJsonObject);
		}
			return jsonArray.toString();
	}
else {
	// Status -501 gives the full-text service message when the error subject mentions an
	// unavailable service or CONTAINS/FREETEXT, and an empty message otherwise. Every other
	// non-zero status throws subject and description together, with the main error code.
	if (iSearchStatus == -501) {
		String message = "";
		if ((objRMRecord.m_objRMSException.getm_strErrSubject().indexOf("not available.") != -1)
				|| (objRMRecord.m_objRMSException.getm_strErrSubject().indexOf("Cannot use a CONTAINS or FREETEXT") != -1))
		{
			message = "FTS Service not Currently Available. Please try after some Time";
		}
		throw new EWException(message);
	}
	throw new EWException(objRMRecord.m_objRMSException.getm_strErrSubject() + ": "
			+ objRMRecord.m_objRMSException.getm_strErrDescription(),
			objRMRecord.m_objRMSException.getm_iMainCode());
}
	}
	/**
	 * Copies the records-management attributes of one hit into the given JSON object and returns
	 * that same object. Dates are formatted with the dateFormat field, and PermanentRecord and
	 * LinkIndicator are read from the same getter.
	 */
	private JSONObject setRecordSpecificOutputFields(RMRecord_Base objRMRecordBase,JSONObject tempJsonObject, RMUtility objRMUtility) throws JSONException {
		tempJsonObject.put("LinkIndicator",objRMUtility.handleNullString(objRMRecordBase.getm_chPermRecIndicator()));
		tempJsonObject.put("FileFilePartIdentifier",objRMUtility.handleNullString(objRMRecordBase.getFileIdentifier()));
		tempJsonObject.put("MediaType",objRMUtility.handleNullString(objRMRecordBase.getM_strMediaType()));
		tempJsonObject.put("RecordId",objRMUtility.handleNullString(objRMRecordBase.getm_iRecordID()));
		tempJsonObject.put("DateFiled",EWUtility.dateAndTimeWithOutMilliSec(objRMUtility.handleNullString(objRMRecordBase.getm_strFinalizedDateTime()), dateFormat));
		tempJsonObject.put("Suspended",objRMUtility.handleNullString(objRMRecordBase.getm_chSuspended()));
		tempJsonObject.put("PhysicalCopyExists",objRMUtility.handleNullString(objRMRecordBase.getm_chPhysicalCopyExists()));
		tempJsonObject.put("PermanentRecord",objRMUtility.handleNullString(objRMRecordBase.getm_chPermRecIndicator()));
		tempJsonObject.put("Category",objRMUtility.handleNullString(objRMRecordBase.getM_strFileCategory()));
		tempJsonObject.put("OriginatingOrganization",objRMUtility.handleNullString(objRMRecordBase.getM_strOriginatingOrg()));
		tempJsonObject.put("PublicationDate",EWUtility.dateAndTimeWithOutMilliSec(objRMUtility.handleNullString(objRMRecordBase.getM_strPublicationDate()), dateFormat));
		tempJsonObject.put("DateReceived",EWUtility.dateAndTimeWithOutMilliSec(objRMUtility.handleNullString(objRMRecordBase.getM_strReceivedDate()), dateFormat));
		tempJsonObject.put("TransferNumber",objRMUtility.handleNullString(objRMRecordBase.getM_strTransferNumber()));	
		tempJsonObject.put("ReturnDate",EWUtility.dateAndTimeWithOutMilliSec(objRMUtility.handleNullString(objRMRecordBase.getm_strReturnDate()), dateFormat));
		tempJsonObject.put("CurrentBorrower",objRMUtility.handleNullString(objRMRecordBase.getM_strCurrentBorrower()));	
		tempJsonObject.put("VitalRecord",objRMUtility.handleNullString(objRMRecordBase.getm_chVitalRecord()));
		tempJsonObject.put("VitalRecordReviewDate",EWUtility.dateAndTimeWithOutMilliSec(objRMUtility.handleNullString(objRMRecordBase.getM_strVitalReviewDate()), dateFormat));
		tempJsonObject.put("BarCode",objRMUtility.handleNullString(objRMRecordBase.getm_strBarCode()));
		tempJsonObject.put("Version",objRMUtility.handleNullString(objRMRecordBase.getm_strVersionNumber()));	
		tempJsonObject.put("Description", objRMUtility.handleNullString(objRMRecordBase.getm_strComment())); 
		tempJsonObject.put("Pages", objRMUtility.handleNullString(objRMRecordBase.getm_iNoOfPages())); 
		tempJsonObject.put("Rank", objRMUtility.handleNullString(objRMRecordBase.getm_searchRank()));  
		tempJsonObject.put("Format", objRMUtility.handleNullString(objRMRecordBase.getm_strAppName()).toUpperCase());  
		return tempJsonObject;
	}
	/**
	 * Must be called before generateOutputParameterlist, which reads all three stored values.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

	public String createDDCriteria(JSONArray dataClassFields) {
		String criteria = "";
		String separator1 = "\u0017";
		String separator2 = "\u0018";
		String separator3 = "\u0016";
		String separator4 = "\u0015";
		// A JSONException on one field is logged and the loop carries on with the next field.
		for (int i = 0; i < dataClassFields.length(); i++) {
			try {
				criteria += dataClassFields.getJSONObject(i).getString("name");
				criteria = criteria + separator1;
				criteria += dataClassFields.getJSONObject(i).getString("id");
				criteria = criteria + separator1;
				criteria += dataClassFields.getJSONObject(i).getString("dataType");
				criteria = criteria + separator1;
				criteria += "N";
				criteria = criteria + separator1;
				criteria += getOperator(dataClassFields.getJSONObject(i).getString("operator"));
				criteria = criteria + separator1;
				if (dataClassFields.getJSONObject(i).getString("operator").equalsIgnoreCase("between") && !dataClassFields.getJSONObject(i).getString("dataType").equalsIgnoreCase("d")) {
					criteria += dataClassFields.getJSONObject(i).getString("start");
					criteria = criteria + separator3;
					criteria += dataClassFields.getJSONObject(i).getString("end");
					}
				else if(!dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals("") && !dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals(null)){
					criteria += dataClassFields.getJSONObject(i).getString("fieldValue").trim();
				} else {
					emptyFlag = false;
					criteria+=separator4;
				}
				criteria = criteria + separator1;
				criteria += dataClassFields.getJSONObject(i).getString("logicalOperator");
				criteria = criteria + separator2;

			} catch (JSONException e) {
				EWNGLogger.debug("", e, "");
			}

		}
		return criteria;
	}

	/**
	 * Encodes global index or marking fields as "name#id#type#N#operator#value#logical$". Type "S"
	 * always gets "contains", whatever operator was requested, and fields with an empty value are
	 * left out entirely. For example, Title/7/S/abc/AND gives "Title#7#S#N#contains#abc#AND$". A
	 * between value is expected to carry its own '#' between start and end.
	 */
	public String createGICriteria(JSONArray GIFields) {
		String criteria = "";
		String separator1 = "#";
		String separator2 = "$";
		for (int i = 0; i < GIFields.length(); i++) {
			String tempCriteria = "";
			try {
				tempCriteria += GIFields.getJSONObject(i).getString("name");
				tempCriteria = tempCriteria + separator1;
				tempCriteria +=  GIFields.getJSONObject(i).getString("id");
				tempCriteria = tempCriteria + separator1;
				tempCriteria += GIFields.getJSONObject(i).getString("dataType");
				tempCriteria = tempCriteria + separator1;
				tempCriteria += "N";
				tempCriteria = tempCriteria + separator1;
				if(GIFields.getJSONObject(i).getString("dataType").equalsIgnoreCase("S")){
					tempCriteria += "contains";
				}
				else{
					tempCriteria += GIFields.getJSONObject(i).getString("operator");
				}
				tempCriteria = tempCriteria + separator1;
				if(!GIFields.getJSONObject(i).getString("fieldValue").trim().equals("") && !GIFields.getJSONObject(i).getString("fieldValue").trim().equals(null)){
					emptyFlag = false;
					tempCriteria +=GIFields.getJSONObject(i).getString("fieldValue").trim();
					tempCriteria = tempCriteria + separator1;
					tempCriteria +=GIFields.getJSONObject(i).getString("logicalOperator");
					tempCriteria = tempCriteria + separator2;
					criteria += tempCriteria;
				} 

			} catch (JSONException e) {
				EWNGLogger.debug("", e, "");
			}

		}
		return criteria;
	}

	/**
	 * Builds "BETWEEN,from 00:00:01,to 23:59:59" from either one "d/m/yyyy" date, used for both
	 * ends, or "from#to". Empty input returns "", which callers check. For example, "5/3/2021"
	 * gives "BETWEEN,2021-03-05 00:00:01,2021-03-05 23:59:59". Each date it parses clears
	 * emptyFlag.
	 */
	public String createDateCriteria(String date)
	{
		String dateOp = "BETWEEN";
		String isBetween = "false";
		String fromDate = "";
		String dateTo = "";
		if(date.equals(""))
			return "";

		if (date.indexOf("#") != -1)
		{
			isBetween = "true";
			fromDate = date.substring(0, date.indexOf("#"));
			dateTo = date.substring(date.indexOf("#") + 1);
		}
		else
		{
			fromDate = date;
			dateTo = date;
		}
		StringTokenizer stFirst;

		if (!"".equals(fromDate))
		{
			emptyFlag = false;
			stFirst = new StringTokenizer(fromDate, "/");
			// The day goes through Integer.parseInt, so "05" and "5" both end as "05". The month
			// is only padded when it has one character.
			String day = Integer.parseInt(stFirst.nextToken()) + "";
			String month = stFirst.nextToken();
			String year = stFirst.nextToken();

			if (day.length() == 1) {
				day = "0" + day;
			}
			if (month.length() == 1) {
				month = "0" + month;
			}

			fromDate = year + "-" + month + "-" + day;
		}

		if (!"".equals(dateTo))
		{
			emptyFlag = false;
			stFirst = new StringTokenizer(dateTo, "/");
			String day = Integer.parseInt(stFirst.nextToken()) + "";
			String month = stFirst.nextToken();
			String year = stFirst.nextToken();

			if (day.length() == 1) {
				day = "0" + day;
			}
			if (month.length() == 1) {
				month = "0" + month;
			}

			dateTo = year + "-" + month + "-" + day;
		}
		return dateOp + "," + fromDate + " 00:00:01," + dateTo + " 23:59:59";
	}
	
	/**
	 * Same range shape as createDateCriteria, but the dates are used as given, without parsing or
	 * reformatting, and the start time is 00:00:00. Callers split the result on commas, so the
	 * dates must not contain commas.
	 */
	public String createDateCriteriaForAdvanceFields(String date)
	{
		String dateOp = "BETWEEN";
		String isBetween = "false";
		String fromDate = "";
		String dateTo = "";
		if(date.equals(""))
			return "";
		if (date.indexOf("#") != -1)
		{
			isBetween = "true";
			fromDate = date.substring(0, date.indexOf("#"));
			dateTo = date.substring(date.indexOf("#") + 1);
		}
		else
		{
			fromDate = date;
			dateTo = date;
		}

		return dateOp + "," + fromDate + " 00:00:00," + dateTo + " 23:59:59";
	}


	/**
	 * Lower-cases the name using the default locale; a null argument throws NullPointerException.
	 */
	public String covertToLowerCase(String fieldName) {

		return fieldName.toLowerCase();
	}

}
