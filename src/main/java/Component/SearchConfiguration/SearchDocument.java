/*
 * Turns a JSON search request into a document search against the document management server and
 * returns the hits as a JSON array string. initializeObject must run first, because
 * generateOutputParameterlist reads the request, session bean and HTTP session it stores. The main
 * method parses the request attribute "JSONRequest" and flattens data class and global index
 * fields into delimited strings through createDDCreteria and createGICreteria. It then tokenizes
 * those strings again into criteria XML, builds one search XML through DMSInputXml, runs it with
 * sessionBean.execute and maps each SearchResult element to a JSON object. createDateCreteria
 * turns the general date fields into range strings, and replacer decodes full-text input while
 * keeping literal percent signs.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.api.client.util.StringUtils;
import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.webapi.InvokeCustomSort;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringEscapeUtils;

import util.Base64;

/**
 * Request, sessionBean and session are inherited fields from ComponentBase that initializeObject
 * fills. Each instance handles one request, because every value the search needs is read again
 * inside generateOutputParameterlist.
 */
public class SearchDocument extends ComponentBase {

	/**
	 * Returns either a JSON array string or, for some server errors, a JSON object string holding
	 * OperationError and ErrorCode. Callers must handle both shapes. On success element 0 holds
	 * the hit counts, or the report file name when a report is requested, and each later element
	 * describes one document.
	 */
	@SuppressWarnings("null")
	public String generateOutputParameterlist() throws Exception {
		
		// Copied from dataAlsoFlag once the data class is known. It decides which of the two
		// result shapes is built for every hit.
		String dataAlsoFlagFinal = "";
		// Set to "Y" only when the decoded full-text text is not blank. Only then are Rank and
		// TextValue copied into each hit.
		String ftsFlag = "";
		JSONObject jsonObject = null;
		String inputXml = null;

		// Kept as the string "true" or "false" because the request sends it as a string, not a
		// JSON boolean.
		String isEncryptedFields = "false";
		// Stays empty unless encrypted fields are flagged. createDDCreteria receives this list, so
		// data class values are decrypted only in that case.
		String encryptedFields = "";
		String customSortClass = "";
		String customSortMethod = "";
		boolean executeCustomSort = false;		
		boolean thumbnailAlsoFlag = false;
		boolean starPrefixInName = false;

		// webGenRSB is the session-specific bundle and is used only to look up the FTS_SERVICE_ERR
		// message. genRSB is the English bundle, read only for its Encoding key, which later
		// chooses how thumbnail bytes are read.
		ResourceBundle webGenRSB = EWUtility.getResourceBundle(session,
				"odwebgen");

		Locale defaultLcl = Locale.forLanguageTag("en");
		ResourceBundle genRSB = ResourceBundle.getBundle("odwebgen",
				defaultLcl);
		String strEncoding = genRSB.getString("Encoding");

		try {
			// A missing or malformed JSONRequest attribute becomes an IOException. A null
			// attribute fails at toString before the catch is reached.
			jsonObject = new JSONObject(request.getAttribute("JSONRequest")
					.toString());
		} catch (JSONException e1) {
			EWNGLogger.debug("", e1, "");
			throw new IOException("Error parsing JSON request string");
		}

		JSONObject result = jsonObject.getJSONObject("result");
		JSONArray outputField = result.getJSONArray("outputField");
		String reportColumnList = "";
		String ReportDataDefColumnList = "";
		// Splits the requested output columns into two lists. reportColumnList holds quoted system
		// column names separated by commas. ReportDataDefColumnList holds one DataClassOutputField
		// XML element per data class field. Both lists go to every search builder below.
		for (int i = 0; i < outputField.length(); i++) {
			String dataType = "";
			String name = "";
			String id = "";
			// If one of the three keys is missing, the failure is only logged. The field is then
			// classified with whatever was read, so a missing dataType stays "" and can send the
			// field into the first branch.
			try {
				name = outputField.getJSONObject(i).getString("name").trim();
				id = outputField.getJSONObject(i).getString("id").trim();
				dataType = outputField.getJSONObject(i).getString("dataType").trim();
			} catch (Exception e) {
				EWNGLogger.debug("", e, "");
			}

			// A field with no data type whose id equals its name counts as a system column. For
			// example, id "Name" becomes "DocumentName" and id "Owner" becomes "Owner", each in
			// double quotes.
			if ((dataType == null || dataType.equals(""))
					&& id.equalsIgnoreCase(name)) {
				if ((id.equalsIgnoreCase("name")))
					reportColumnList += "\"DocumentName\",";
				else {
					name = name.replaceAll("\\s", "");
					reportColumnList += '\"' + id + '\"' + ",";
				}
			} else if (id.equalsIgnoreCase("Name")
					|| id.equalsIgnoreCase("OrderNo")
					|| id.equalsIgnoreCase("Owner")
					|| id.equalsIgnoreCase("Type")
					|| id.equalsIgnoreCase("ModifiedDate")
					|| id.equalsIgnoreCase("DataClass")
					|| id.equalsIgnoreCase("AccessedDate")
					|| id.equalsIgnoreCase("CreatedDate")) {
				// Known system ids are listed by id even when they carry a data type, so they
				// never reach the data class XML branch.
				reportColumnList += '\"' + id + '\"' + ",";
			} else {
				// Any other field is a data class field. With name Amount, id 7 and no type it
				// becomes an output field element holding Amount, 7 and the default type I.
				name = "<DataClassFieldName>" + name + "</DataClassFieldName>";
				id = "<DataClassFieldId>" + id + "</DataClassFieldId>";
				dataType = (dataType == null || dataType.equals("")) ? "I" : dataType;
				dataType = "<DataClassFieldType>" + dataType
						+ "</DataClassFieldType>";
				ReportDataDefColumnList += "<DataClassOutputField>" + name + id
						+ dataType + "</DataClassOutputField>";
			}

		}
		// Drops the trailing comma, so "Owner" followed by "Type" ends as "Owner","Type" with no
		// comma after the last entry.
		if (reportColumnList.length() > 0)
			reportColumnList = reportColumnList.substring(0, reportColumnList
					.length() - 1);

		DMSInputXml dmsinputxml = new DMSInputXml();

		// getBoolean and getString throw JSONException when these keys are missing, so
		// thumbnailAlso, includereferences, includeSubFolder and lookinfolderid are required
		// request keys.
		thumbnailAlsoFlag = jsonObject.getBoolean("thumbnailAlso");
		String incReferences = jsonObject.getString("includereferences");

		String incSubFolders = "N";

		// Only the exact string "true" turns on subfolders here. The look-in folder check further
		// down can force it to "Y" anyway.
		if (jsonObject.getString("includeSubFolder").equals("true"))
			incSubFolders = "Y";

		String strLookInFolder = jsonObject.getString("lookinfolderid");
		if (jsonObject.has("isEncryptedFields"))
			isEncryptedFields = jsonObject.getString("isEncryptedFields");
		else
			isEncryptedFields = "false";

		JSONObject inputFields = jsonObject.getJSONObject("inputFields");
		JSONArray general = inputFields.getJSONArray("general");
		// The general array is read by fixed position: 0 is the document name, 1 the owner, 2 the
		// type and 3 the size label. Positions 5, 6 and 7 are read later as the created, revised
		// and accessed date ranges. Reordering that array on the client breaks the search.
		String name = general.getJSONObject(0).getString("fieldValue")
				.trim();

		String Size = general.getJSONObject(3).getString("fieldValue")
				.trim();

		// document name starting with an asterisk (but not just "*")
		if (name.startsWith("*") && !name.equalsIgnoreCase("*")) {
			starPrefixInName = true;
		} else {
			starPrefixInName = false;
		}

		// decrypt special fields
		if ("true".equals(isEncryptedFields)) {
			encryptedFields = jsonObject.getString("encryptedFields");
			StringTokenizer st = new StringTokenizer(encryptedFields, ",");
			while (st.hasMoreElements()) {
				String temp = st.nextToken().toLowerCase().trim();
				if ("documentname".equals(temp.toLowerCase())) {
					if (name.contains(" "))
						name = name.replaceAll(" ", "");
					if(name.endsWith("*"))						
						name = name.substring(0, name.length() - 1);
					name = DataEncryption.decrypt(name);
				}
				if ("folderindex".equals(temp.toLowerCase())) {
					strLookInFolder = DataEncryption
							.decrypt(strLookInFolder);
				}
			}
		}

		// Maps the size label to a kilobyte bound that is finished further down. "Less Than 500KB"
		// gives 500, which becomes "<=,512000". "More Than 1MB" gives 2000, which becomes
		// ">=,1024000". Any other label gives All, which sends no size filter.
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
		
		String Type = general.getJSONObject(2).getString("fieldValue")
				.trim();

		String ownerName = general.getJSONObject(1).getString("fieldValue")
				.trim();

		JSONArray keywordsJSON = inputFields.getJSONArray("keywords");
		String keywords = "";
		// Each keyword value is followed by a comma, so the string is split again on commas. A
		// keyword that contains a comma turns into several keywords, and empty values disappear
		// because StringTokenizer skips empty tokens.
		for (int i = 0; i < keywordsJSON.length(); i++) {
			keywords += keywordsJSON.getJSONObject(i).getString("KeywordValue");
			keywords += ",";
		}
		String keywordList = "";

		StringBuffer buf = null;
		StringBuffer bufKeywordList = new StringBuffer();
		if (!"".equals(keywords) && keywords != null) {
			StringTokenizer stKeywords = new StringTokenizer(keywords, ",");
			while (stKeywords.hasMoreTokens()) {
				buf = new StringBuffer();
				buf.append(stKeywords.nextToken());
				// Each keyword is wrapped separately by getKeywordXml, and the fragments are
				// concatenated into keywordList.
				bufKeywordList.append(dmsinputxml.getKeywordXml(buf
						.toString()));
			}
			keywordList += bufKeywordList.toString();
		}

		/*
		 * Data Definition Implementation start
		 */
		String dataclass = inputFields.getJSONObject("dataClass").getString(
				"dataClassName")
				+ "#"
				+ inputFields.getJSONObject("dataClass").getString(
						"dataClassId");

		// The data class is kept as "name#id". When both parts are empty the result is just "#",
		// which is reset to "" so that no data class search is made.
		if (dataclass.equals("#"))
			dataclass = "";

		// Builds the criteria string for all data class fields
		String ddCriteria = createDDCreteria(inputFields
				.getJSONObject("dataClass").getJSONArray("dataClassFields"),
				encryptedFields);

		String MediaDataCriteria = "";
		// Builds the criteria string for all global index fields
		String giCriteria = createGICreteria(inputFields
				.getJSONArray("globalIndex"));

		String searchFTS = "";
		// Type FTSIS wraps the text in double quotes and adds a trailing asterisk unless the user
		// typed one, so report becomes "report*". Type FTSAS passes the text as typed. Any other
		// type, or blank FTSIS text, leaves the full-text search empty.
		if (jsonObject.getString("ftsType").equalsIgnoreCase("FTSIS")
				&& !jsonObject.getString("ftsSearchText").trim().equalsIgnoreCase("")) {
			searchFTS = "\"" + jsonObject.getString("ftsSearchText");
			if (!jsonObject.getString("ftsSearchText").contains("*"))
				searchFTS += "*\"";
			else
				searchFTS += "\"";
		} else if (jsonObject.getString("ftsType").equalsIgnoreCase("FTSAS")){
			searchFTS = jsonObject.getString("ftsSearchText");
		}

		// Text with a percent sign goes through replacer, which keeps the sign literal instead of
		// reading it as a URL escape. Other text is URL-decoded directly, which turns a plus sign
		// into a space.
		if(searchFTS.contains("%")){
			searchFTS = replacer(new StringBuffer().append(searchFTS));
		}else{
			searchFTS = URLDecoder.decode(searchFTS, "UTF-8");
		}
		
		if(!"".equals(searchFTS.trim()))
			ftsFlag = "Y";
			
		String enableThes = "";
		boolean enableThesaurus = false;

		if (enableThes == null)
			enableThes = "";
		if ("Y".equalsIgnoreCase(enableThes))
			enableThesaurus = true;

		// The cabinet date format defaults to DD/MM/YYYY. It drives every date conversion in this
		// method and the date formatting of returned values.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean
				.getCabinetName(), "DateFormat", "DD/MM/YYYY");

		jsonObject.getString("currentBatch");

		String orderBy;
		JSONObject settingsJson = jsonObject.getJSONObject("settings");
		orderBy = settingsJson.getJSONObject("sortOn").getString("name");

		// Maps the sort column label to the numeric sort code the server expects. Labels not
		// listed pass through unchanged. When sortDDTField is "Y" the code is moved to
		// dataFieldIndex further down and orderBy is sent empty.
		switch (orderBy) {
			case "Name":
				orderBy = "2";
				break;
			case "Owner":
				orderBy = "3";
				break;
			case "Type":
				orderBy = "9";
				break;
			case "Created":
			case "CreatedDate":
				orderBy = "4";
				break;
			case "ModifiedDate":
			case "DeletedDateTime":
			case "RevisedDateTime":
			case "Modified":
				orderBy = "5";
				break;
			case "Order No":
				orderBy = "18";
				break;
			case "Pages":
				orderBy = "10";
				break;
			case "Size":
				orderBy = "11";
				break;
		}
		
		String numberOfRecToFetch = jsonObject.getJSONObject("settings")
				.getString("batchSize");

		String sortOrder = jsonObject.getJSONObject("settings").getString(
				"sortOrder");
		// Ascending becomes A and Descending becomes D. Any other value is sent unchanged.
		switch (sortOrder) {
			case "Ascending":
				sortOrder = "A";
				break;
			case "Descending":
				sortOrder = "D";
				break;
		}

		String strPDI = jsonObject.getString("prevDocIndex");
		String sortDDTField = inputFields.getJSONObject("dataClass").getString(
				"sortDDTField");

		String dataAlsoFlag = "N";
		String dataclassIndex = "0";
		String dataclassName = "";
		String dataDefCriterion = "";

		// The dataclass string from above is split at "#" into its name and index. dataAlsoFlag
		// "Y" makes the server return each hit's DataDefinition, which is what selects the second
		// result shape.
		if (!"".equals(dataclass) && dataclass != null) {
			dataclassName = dataclass.substring(0, dataclass.indexOf("#"));
			dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
			dataAlsoFlag = "Y";
			String dataDefCriteria = "";
			// Each record separated by character 24 is one data class field. The inner tokenizer
			// reads it in the order createDDCreteria wrote it: name (skipped), id, type, secure
			// flag, operator, value and logical operator. A record with fewer tokens throws
			// NoSuchElementException.
			StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");
			while (stFirst.hasMoreTokens()) {
				String token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while (stSecond.hasMoreTokens()) {
					stSecond.nextToken();

					String indexId = stSecond.nextToken();
					String indexType = stSecond.nextToken();
					String fieldSecure = stSecond.nextToken();
					String operator = stSecond.nextToken();

					// Normalizes the UI operator names to comparison symbols. Contains becomes
					// like, equals becomes =, lt and Less Than become <, gt and Greater Than
					// become >, NotEquals becomes <>, and bt becomes Between. Unlisted names pass
					// through unchanged.
					if ("Contains".equalsIgnoreCase(operator))
						operator = "like";
					else if ("equals".equalsIgnoreCase(operator))
						operator = "=";
					else if ("Less Than".equalsIgnoreCase(operator)
							|| "LessThan".equalsIgnoreCase(operator))
						operator = "<";
					else if ("Greater Than".equalsIgnoreCase(operator)
							|| "GreaterThan".equalsIgnoreCase(operator))
						operator = ">";
					else if ("NotEquals".equalsIgnoreCase(operator))
						operator = "<>";
					else if ("bt".equalsIgnoreCase(operator)
							|| "Between".equalsIgnoreCase(operator))
						operator = "Between";
					else if ("lt".equalsIgnoreCase(operator))
						operator = "<";
					else if ("gt".equalsIgnoreCase(operator))
						operator = ">";
					else if ("IsNull".equalsIgnoreCase(operator))
						operator = "NotNull";

					String indexVal = "";

					indexVal = stSecond.nextToken();

					// Character 21 alone, or 21 followed by 22, is the no-value marker from
					// createDDCreteria. Turning it into "*" lets the field be dropped below unless
					// another operator rewrites it.
					if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal))
						indexVal = "*";

					// Single date values are rewritten to year-month-day according to the cabinet
					// format. Between values are left alone because each bound is converted
					// separately through EWUtility.convertDate.
					if ("D".equalsIgnoreCase(indexType)
							&& (!"*".equalsIgnoreCase(indexVal))
							&& (!"Between".equalsIgnoreCase(operator))) {
						if ("DD-MMM-YYYY".equalsIgnoreCase(dateFormat)) {
							String date = indexVal.trim();
							String day = "";
							String month = "";
							String year = "";
							Date d = new Date(date);
							Calendar c = Calendar.getInstance();
							c.setTime(d);
							int month1 = (c.get(Calendar.MONTH)) + 1;
							int day1 = c.get(Calendar.DAY_OF_MONTH);
							int year1 = c.get(Calendar.YEAR);
							day = day1 + "";
							year = year1 + "";
							month = month1 + "";
							if (day.length() == 1)
								day = "0" + day;
							if (month.length() == 1)
								month = "0" + month;
							indexVal = year + "-" + month + "-" + day;
						} else if ("DD/MM/YYYY".equalsIgnoreCase(dateFormat)) {
							StringTokenizer stFirst1 = new StringTokenizer(
									indexVal, "/");
							String day = Integer.parseInt(stFirst1.nextToken())
									+ "";
							String month = stFirst1.nextToken();
							String year = stFirst1.nextToken();
							if (day.length() == 1)
								day = "0" + day;
							if (month.length() == 1)
								month = "0" + month;
							indexVal = year + "-" + month + "-" + day;
						} else if ("MM/DD/YYYY".equalsIgnoreCase(dateFormat)) {
							StringTokenizer stFirst1 = new StringTokenizer(
									indexVal, "/");
							String month = Integer.parseInt(stFirst1.nextToken())
									+ "";
							String day = stFirst1.nextToken();
							String year = stFirst1.nextToken();
							if (day.length() == 1)
								day = "0" + day;
							if (month.length() == 1)
								month = "0" + month;
							indexVal = year + "-" + month + "-" + day;
						}
					}

					// The IsNull path ends with the value "**". A string-typed like value is
					// wrapped in asterisks, so abc becomes *abc*, which matches abc anywhere in
					// the field.
					if ("NotNull".equalsIgnoreCase(operator)) {
						indexVal = "**";
					} else if ("like".equalsIgnoreCase(operator)
							&& (!"*".equals(indexVal))
							&& "S".equalsIgnoreCase(indexType)) {
						indexVal = "*" + indexVal + "*";
					}

					String joinCondition = stSecond.nextToken();

					// A single criterion is built unless this is a Between whose value has a
					// separator 22 with a real lower bound. A Between with an empty or no-value
					// lower bound therefore stays one criterion with the whole value.
					if ((!"Between".equalsIgnoreCase(operator))
							|| indexVal.indexOf("\u0016") == -1
							|| "".equals(indexVal.substring(0, indexVal
									.indexOf("\u0016")))
							|| "\u0015".equals(indexVal.substring(0,
											indexVal.indexOf("\u0016")))) {

						// Fields whose value is still just "*" add no criterion, which is how
						// empty fields from the form are left out.
						if (!indexVal.trim().equals("*"))
							dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(
									dataclassIndex, indexId, operator,
									fieldSecure, indexVal, indexType,
									joinCondition);
					}

					else {

						// A range such as 10 (separator 22) 50 becomes two criteria on the same
						// field. ">= 10" is joined with AND so both bounds apply together, and "<=
						// 50" carries the field's own logical operator on to the next field.
						String Val1 = indexVal.substring(0, indexVal
								.indexOf("\u0016"));
						if ("d".equalsIgnoreCase(indexType))
							Val1 = EWUtility.convertDate(Val1, dateFormat);
						String oper = ">=";
						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(
								dataclassIndex, indexId, oper, fieldSecure,
								Val1, indexType, "AND");

						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1,
								indexVal.length());
						if ("d".equalsIgnoreCase(indexType))
							Val1 = EWUtility.convertDate(Val1, dateFormat);
						oper = "<=";
						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(
								dataclassIndex, indexId, oper, fieldSecure,
								Val1, indexType, joinCondition);
					}
				}
			}
			// A data class sent as "None#0" replaces any built criteria with the data definition
			// XML for index 0.
			if ("None#0".equalsIgnoreCase(dataclass))
				dataDefCriteria = dmsinputxml.getDataDefXml("0");

			// No criteria means the criterion is sent as null, so the server filters on the data
			// class alone.
			if ("".equals(dataDefCriteria)) {
				dataDefCriterion = null;
			} else {
				dataDefCriterion = dmsinputxml.getDataDefCriterionXml(
						dataclassIndex, dataDefCriteria);
			}
		}
		// Server-side check of the assembled data class criterion for this cabinet. A false result
		// stops the search before anything is executed.
		if (!dmsinputxml.validateDataClassFieldValues("<CabinetName>"
				+ sessionBean.getCabinetNameCustom()
				+ "</CabinetName><DataDefCriterion>" + dataDefCriterion
				+ "</DataDefCriterion>")) {
			throw new EWException("Invalid input received.");
		}

		/*
		 * Data Definition Implementation End
		 * 
		 * Media Data Implementation start
		 */
		String metadataAlsoFlag = "N";
		String metadataDefCriterion = "";

		if (!"".equals(MediaDataCriteria) && MediaDataCriteria != null) {
			metadataAlsoFlag = "Y";
			String metadataDefCriteria = "";

			StringTokenizer stFirst = new StringTokenizer(MediaDataCriteria,
					"\u0018");
			while (stFirst.hasMoreTokens()) {
				String token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while (stSecond.hasMoreTokens()) {

					String metadataName = stSecond.nextToken();
					String metadataType = stSecond.nextToken();

					String operator = stSecond.nextToken();
					if ("Contains".equalsIgnoreCase(operator))
						operator = "like";
					else if ("equals".equalsIgnoreCase(operator))
						operator = "=";
					else if ("Less Than".equalsIgnoreCase(operator)
							|| "LessThan".equalsIgnoreCase(operator))
						operator = "<";
					else if ("Greater Than".equalsIgnoreCase(operator)
							|| "GreaterThan".equalsIgnoreCase(operator))
						operator = ">";
					else if ("NotEquals".equalsIgnoreCase(operator))
						operator = "<>";
					else if ("bt".equalsIgnoreCase(operator)
							|| "Between".equalsIgnoreCase(operator))
						operator = "Between";
					else if ("lt".equalsIgnoreCase(operator))
						operator = "<";
					else if ("gt".equalsIgnoreCase(operator))
						operator = ">";
					else if ("IsNull".equalsIgnoreCase(operator))
						operator = "NotNull";

					String indexVal = "";

					indexVal = stSecond.nextToken();
					if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal))
						indexVal = "*";

					if ("NotNull".equalsIgnoreCase(operator)) {
						indexVal = "**";
					} else if ("like".equalsIgnoreCase(operator)
							&& (!"*".equals(indexVal))
							&& "S".equalsIgnoreCase(metadataType)) {
						indexVal = "*" + indexVal + "*";
					}

					String joinCondition = stSecond.nextToken();

					if ((!"Between".equalsIgnoreCase(operator))
							|| indexVal.indexOf("\u0016") == -1
							|| "".equals(indexVal.substring(0, indexVal
									.indexOf("\u0016")))
							|| "\u0015".equals(indexVal.substring(0,
											indexVal.indexOf("\u0016")))) {

						metadataDefCriteria += dmsinputxml
								.getMetaDataDefCriteriaXml(metadataName,
										operator, indexVal, joinCondition);
					} else {
						String Val1 = indexVal.substring(0, indexVal
								.indexOf("\u0016"));
						String oper = ">=";

						metadataDefCriteria += dmsinputxml
								.getMetaDataDefCriteriaXml(metadataName, oper,
										Val1, "AND");

						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1,
								indexVal.length());
						oper = "<=";
						metadataDefCriteria += dmsinputxml
								.getMetaDataDefCriteriaXml(metadataName, oper,
										Val1, joinCondition);
					}
				}
			}
			if ("".equals(metadataDefCriteria)) {
				metadataDefCriterion = null;
			} else {
				metadataDefCriterion = dmsinputxml
						.getMetaDataDefCriterionXml(metadataDefCriteria);
			}
		}
		/*
		 * Media Data Implementation End
		 */
		String dataFieldIndex = "";
		// selectedDataDefIndex keeps the chosen data class index for the sortDDTField builder
		// call.
		String selectedDataDefIndex = dataclassIndex;
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			dataFieldIndex = orderBy;
			orderBy = "";
		}
		String strDataDefListXml = "";
		// The data definition list XML is built only when a data class was chosen, and then from
		// its index.
		if (!"".equalsIgnoreCase(dataclass) && dataclass != null) {
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
		}
		String giCriteriaXml = "";
		String date1 = "";
		String date2 = "";
		// giCriteria holds rows separated by "$", each written by createGICreteria as
		// name#id#type#N#operator#value#logicalOperator. count is the row count. Every row except
		// the last is joined with AND, so the logical operator sent by the client for global index
		// rows is read but not used.
		if (!"".equals(giCriteria) && giCriteria != null) {
			StringTokenizer strFirst = new StringTokenizer(giCriteria, "$");
			int count = strFirst.countTokens();
			int i = 0;
			while (strFirst.hasMoreTokens()) {
				String token = strFirst.nextToken();
				StringTokenizer strSecond = new StringTokenizer(token, "#");
				while (strSecond.hasMoreTokens()) {
					i++;
					boolean isBetween = false;
					String joinCondition = "";
					if ((count > 1) && (count != i)) {
						joinCondition = "AND";
					} else if (count == i) {
						joinCondition = "";
					}
					String giOperator1 = "";
					String ginewvalue = "";
					String giValue = "";
					// A date range value "from#to" splits on "#" into two tokens, so a between row
					// has one more token than other rows. The between branch reads the from part
					// into giValue, and the read below takes the to part into ginewvalue.
					strSecond.nextToken(); // fieldname
					String giId = strSecond.nextToken();
					String giType = strSecond.nextToken(); // fieldType
					strSecond.nextToken(); // IsSecure
					String giOperator = strSecond.nextToken(); // operator
					boolean checkContains = false;
					// Global index operator names are mapped to symbols much like the data class
					// operators. String fields always arrive as contains, which is sent as "=".
					if ("equals".equalsIgnoreCase(giOperator)) {
						giOperator = "=";
					} else if ("less than".equalsIgnoreCase(giOperator)
							|| "lessthan".equalsIgnoreCase(giOperator)) {
						giOperator = "<";
					} else if ("greater than".equalsIgnoreCase(giOperator)
							|| "GreaterThan".equalsIgnoreCase(giOperator)) {
						giOperator = ">";
					} else if ("gt".equalsIgnoreCase(giOperator)) {
						giOperator = ">";
					} else if ("lt".equalsIgnoreCase(giOperator)) {
						giOperator = "<";
					} else if ("between".equalsIgnoreCase(giOperator)) {
						// With both bounds present the lower criterion joins with AND. When the
						// row ends after the operator, the lower bound stays empty and the join is
						// empty.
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
					} else if ("contains".equalsIgnoreCase(giOperator)) {
						giOperator = "=";
						checkContains = true;
					}

					// A row with no value token searches with "*". Any token left after that is
					// the row's logical operator and is only consumed.
					if (strSecond.hasMoreTokens())
						ginewvalue = strSecond.nextToken();
					else
						ginewvalue = "*";
					if (strSecond.hasMoreTokens())
						strSecond.nextToken(); // logicalOperator

					// Between on a date field converts each non-empty bound to year-month-day
					// using the cabinet format. The results replace the raw bounds before two
					// criteria are appended, ">=" with the chosen join and "<=" with an empty
					// join.
					if (isBetween) {
						if ("D".equalsIgnoreCase(giType)) {
							if (!"".equals(giValue)) {
								if ("DD-MMM-YYYY".equalsIgnoreCase(dateFormat)) {
									String date = giValue.trim();
									String day = "";
									String month = "";
									String year = "";
									// The DD-MMM-YYYY branch parses with the Date(String)
									// constructor and reads the day, month and year back from a
									// Calendar in the default time zone. The month is zero-based,
									// hence the plus one.
									Date d = new Date(date);
									Calendar c = Calendar.getInstance();
									c.setTime(d);
									int month1 = (c.get(Calendar.MONTH)) + 1;
									int day1 = c.get(Calendar.DAY_OF_MONTH);
									int year1 = c.get(Calendar.YEAR);
									day = day1 + "";
									year = year1 + "";
									month = month1 + "";
									if (day.length() == 1)
										day = "0" + day;
									if (month.length() == 1)
										month = "0" + month;
									date1 = year + "-" + month + "-" + day;
								} else if ("DD/MM/YYYY"
										.equalsIgnoreCase(dateFormat)) {
									StringTokenizer stFirst1 = new StringTokenizer(
											giValue, "/");
									String day = Integer.parseInt(stFirst1
											.nextToken())
											+ "";
									String month = stFirst1.nextToken();
									String year = stFirst1.nextToken();
									if (day.length() == 1)
										day = "0" + day;
									if (month.length() == 1)
										month = "0" + month;
									date1 = year + "-" + month + "-" + day;
								} else if ("MM/DD/YYYY"
										.equalsIgnoreCase(dateFormat)) {
									StringTokenizer stFirst1 = new StringTokenizer(
											giValue, "/");
									String month = Integer.parseInt(stFirst1
											.nextToken())
											+ "";
									String day = stFirst1.nextToken();
									String year = stFirst1.nextToken();
									if (day.length() == 1)
										day = "0" + day;
									if (month.length() == 1)
										month = "0" + month;
									date1 = year + "-" + month + "-" + day;
								}
							}
							if (!"".equals(ginewvalue)) {
								if ("DD-MMM-YYYY".equalsIgnoreCase(dateFormat)) {
									String date = ginewvalue.trim();
									String day = "";
									String month = "";
									String year = "";
									Date d = new Date(date);
									Calendar c = Calendar.getInstance();
									c.setTime(d);
									int month1 = (c.get(Calendar.MONTH)) + 1;
									int day1 = c.get(Calendar.DAY_OF_MONTH);
									int year1 = c.get(Calendar.YEAR);
									day = day1 + "";
									year = year1 + "";
									month = month1 + "";
									if (day.length() == 1)
										day = "0" + day;
									if (month.length() == 1)
										month = "0" + month;
									date2 = year + "-" + month + "-" + day;
								} else if ("DD/MM/YYYY"
										.equalsIgnoreCase(dateFormat)) {
									StringTokenizer stFirst1 = new StringTokenizer(
											ginewvalue, "/");
									String day = Integer.parseInt(stFirst1
											.nextToken())
											+ "";
									String month = stFirst1.nextToken();
									String year = stFirst1.nextToken();
									if (day.length() == 1)
										day = "0" + day;
									if (month.length() == 1)
										month = "0" + month;
									date2 = year + "-" + month + "-" + day;
								} else if ("MM/DD/YYYY"
										.equalsIgnoreCase(dateFormat)) {
									StringTokenizer stFirst1 = new StringTokenizer(
											ginewvalue, "/");
									String month = Integer.parseInt(stFirst1
											.nextToken())
											+ "";
									String day = stFirst1.nextToken();
									String year = stFirst1.nextToken();
									if (day.length() == 1)
										day = "0" + day;
									if (month.length() == 1)
										month = "0" + month;
									date2 = year + "-" + month + "-" + day;
								}
							}
							giValue = date1;
							ginewvalue = date2;
						}
						giCriteriaXml += dmsinputxml
								.getGlobIdCriteriaXml(giType, giId, giOperator,
										giValue, joinCondition);
						giCriteriaXml += dmsinputxml
								.getGlobIdCriteriaXml(giType, giId, giOperator1,
										ginewvalue, "");
					} else {
						// Single date values other than "" and "*" are converted the same way, so
						// one date becomes a plain "=" or comparison criterion on that day.
						if ("D".equalsIgnoreCase(giType)
								&& (!"".equals(ginewvalue))
								&& (!"*".equals(ginewvalue))) {
							if ("DD-MMM-YYYY".equalsIgnoreCase(dateFormat)) {
								String date = ginewvalue.trim();
								String day = "";
								String month = "";
								String year = "";
								Date d = new Date(date);
								Calendar c = Calendar.getInstance();
								c.setTime(d);
								int month1 = (c.get(Calendar.MONTH)) + 1;
								int day1 = c.get(Calendar.DAY_OF_MONTH);
								int year1 = c.get(Calendar.YEAR);
								day = day1 + "";
								year = year1 + "";
								month = month1 + "";
								if (day.length() == 1)
									day = "0" + day;
								if (month.length() == 1)
									month = "0" + month;
								ginewvalue = year + "-" + month + "-" + day;
							} else if ("DD/MM/YYYY".equalsIgnoreCase(dateFormat)) {
								StringTokenizer stFirst1 = new StringTokenizer(
										ginewvalue, "/");
								String day = Integer.parseInt(stFirst1
										.nextToken())
										+ "";
								String month = stFirst1.nextToken();
								String year = stFirst1.nextToken();
								if (day.length() == 1)
									day = "0" + day;
								if (month.length() == 1)
									month = "0" + month;
								ginewvalue = year + "-" + month + "-" + day;
							} else if ("MM/DD/YYYY".equalsIgnoreCase(dateFormat)) {
								StringTokenizer stFirst1 = new StringTokenizer(
										ginewvalue, "/");
								String month = Integer.parseInt(stFirst1
										.nextToken())
										+ "";
								String day = stFirst1.nextToken();
								String year = stFirst1.nextToken();
								if (day.length() == 1)
									day = "0" + day;
								if (month.length() == 1)
									month = "0" + month;
								ginewvalue = year + "-" + month + "-" + day;
							}
						}
						giCriteriaXml += dmsinputxml.getGlobIdCriteriaXml(
								giType, giId, giOperator, ginewvalue,
								joinCondition);
					}
				}
			}
		} else {
			// An empty criteria string leaves giCriteriaXml empty, so no global index filter is
			// sent.
			giCriteria = "";
		}
		// The general array positions 5, 7 and 6 feed the created, accessed and revised ranges in
		// that order. Each is "" when its field is blank, and otherwise a BETWEEN string from
		// createDateCreteria.
		String crdate_criteria = createDateCreteria(general.getJSONObject(5)
				.getString("fieldValue").trim());

		String acdate_criteria = createDateCreteria(general.getJSONObject(7)
				.getString("fieldValue").trim());

		String revdate_criteria = createDateCreteria(general.getJSONObject(6)
				.getString("fieldValue").trim());

		// A missing, "null" or "N" references option becomes "B".
		if ((incReferences == null) || ("null".equalsIgnoreCase(incReferences))
				|| ("N".equalsIgnoreCase(incReferences)))
			incReferences = "B";

		int currBatch = 1;
		
		if (jsonObject.getString("currentBatch") != null)
			currBatch = Integer.parseInt(jsonObject.getString("currentBatch"));
		
		String startFrom = "1";
		// A batch size of "0" falls back to the session's search batch size.
		if (numberOfRecToFetch != null && "0".equalsIgnoreCase(numberOfRecToFetch))
			numberOfRecToFetch = sessionBean.getSearchBatchSize();
		
		// Paging turns the batch number into a one-based start record. A batch size of 20 with
		// batch 3 gives 20 × 2 + 1 = 41, while batch 1 keeps "1". A batch size that is not numeric
		// throws NumberFormatException here.
		if (currBatch > 1) {
			int sFrom = (Integer.parseInt(numberOfRecToFetch)
					* (currBatch - 1)) + 1;
			startFrom = String.valueOf(sFrom);
		}

		// A two-character flag. The first character is Y when the look-in folder string contains
		// the user's trash folder id, and the second is Y when it contains the inbox folder id, so
		// searching only the inbox gives "NY". The check is a substring test, not an equality
		// test.
		String strIncludeSystemFolder = "NN";
		if (strLookInFolder.indexOf(sessionBean.getLoggedInUser()
				.getTrashFolderId()) == -1) {
			strIncludeSystemFolder = "N";
		} else {
			strIncludeSystemFolder = "Y";
		}
		if (strLookInFolder.indexOf(sessionBean.getLoggedInUser()
				.getInboxFolderId()) == -1) {
			strIncludeSystemFolder += "N";
		} else {
			strIncludeSystemFolder += "Y";
		}

		
		// A look-in value that contains the cabinet name, or that is "0" or empty, means the whole
		// cabinet. It becomes folder "0" and always includes subfolders.
		if ((strLookInFolder.indexOf(sessionBean.getCabinetName()) != -1)
				|| "0".equalsIgnoreCase(strLookInFolder) || ("".equals(strLookInFolder))) {
			strLookInFolder = "0";
			incSubFolders = "Y";
		}
		String lookInFolderList = dmsinputxml.getLookInFolderXml(strLookInFolder);
		// Object type codes passed to the search as a fixed list. Every search built here sends
		// the same list.
		String objectTypeList = dmsinputxml.getObjectTypeXml("1");
		objectTypeList += dmsinputxml.getObjectTypeXml("2");
		objectTypeList += dmsinputxml.getObjectTypeXml("8");
		objectTypeList += dmsinputxml.getObjectTypeXml("11");
		objectTypeList += dmsinputxml.getObjectTypeXml("13");
		objectTypeList += dmsinputxml.getObjectTypeXml("14");
		objectTypeList += dmsinputxml.getObjectTypeXml("15");
		objectTypeList += dmsinputxml.getObjectTypeXml("16");
		objectTypeList += dmsinputxml.getObjectTypeXml("17");
		objectTypeList += dmsinputxml.getObjectTypeXml("20");

		// Final size filter as an operator and a byte count. Integer.parseInt works here because
		// the earlier switch leaves only 100, 500, 1000, 2000 or All.
		if (("all".equalsIgnoreCase(Size)) || ("".equalsIgnoreCase(Size))) {
			Size = null;
		} else {
			if (!"2000".equals(Size)) {
				Size = "<=," + (Integer.parseInt(Size) * 1024);
			} else {
				Size = ">=,1024000";
			}
		}
		dataAlsoFlagFinal = dataAlsoFlag;

		// Record status is fetched only when the cabinet setting FetchRecordStatus is exactly "Y".
		// The search builder receives this as a boolean.
		String recordAlsoFlag = EWSuperSessionBean.getIniValue(sessionBean
				.getCabinetName(), "FetchRecordStatus", "N");
		
		boolean enableRecordAlsoFlag = false;
		
		if ("Y".equals(recordAlsoFlag)){
			enableRecordAlsoFlag = true;
		}else{
			enableRecordAlsoFlag = false;
		}
		String strReportLocation = EWSuperSessionBean.getIniValue(sessionBean
				.getCabinetName(), "ReportLocation", "");

		String generateReport = jsonObject.getString("generateReport");
		if (generateReport == null)
			generateReport = "";

		// maxHitCount is a required JSON boolean and is sent to the server as Y or N.
		String maxHitCount = (jsonObject.getBoolean("maxHitCount")) ? "Y" : "N";

		// Builder choice has three branches. Sorting on a data class field uses the variant that
		// takes the data definition index and the field sort code. A metadata search uses the
		// variant with metadata criteria. Any other search uses the thumbnail variant, which alone
		// receives thumbnailAlsoFlag.
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			inputXml = dmsinputxml.getSearchDocumentExtXmlExtWithStarPrefix(sessionBean
					.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, "Y",
					searchFTS, "N", crdate_criteria, "", acdate_criteria,
					revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
					"", "N", keywordList, giCriteriaXml,
					incReferences, sortOrder, String.valueOf(sessionBean
							.getMainGroupId()), startFrom, numberOfRecToFetch,
					orderBy, null, null, null, null, "", maxHitCount, "",
					objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y",
					strPDI, strIncludeSystemFolder, selectedDataDefIndex,
					dataFieldIndex, enableThesaurus, enableRecordAlsoFlag,
					"", "", "", ReportDataDefColumnList, reportColumnList, starPrefixInName);
		} else if (metadataAlsoFlag.equals("Y")) {
			inputXml = dmsinputxml.getSearchDocumentExtXmlExtWithStarPrefix(sessionBean
					.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, "Y",
					searchFTS, "N", crdate_criteria, "", acdate_criteria,
					revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
					"", "N", keywordList, giCriteriaXml,
					incReferences, sortOrder, String.valueOf(sessionBean
							.getMainGroupId()), startFrom, numberOfRecToFetch,
					orderBy, null, null, null, null, "", maxHitCount, "",
					objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y",
					strPDI, strIncludeSystemFolder, enableThesaurus,
					enableRecordAlsoFlag, metadataAlsoFlag,
					metadataDefCriterion, ReportDataDefColumnList,
					reportColumnList, starPrefixInName);
		} else {

			inputXml = dmsinputxml
					.getSearchDocumentWithThumbnailFlagXmlAndStarPrefix(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
							lookInFolderList, incSubFolders, name, ownerName,
							"Y", searchFTS, "N", crdate_criteria, "", acdate_criteria,
							revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
							"", "N", keywordList, giCriteriaXml, incReferences, sortOrder,
							String.valueOf(sessionBean.getMainGroupId()), startFrom, numberOfRecToFetch,
							orderBy, null, null, null, null, "", maxHitCount, "",
							objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y",strPDI, strIncludeSystemFolder, 
							enableThesaurus,enableRecordAlsoFlag,ReportDataDefColumnList,reportColumnList, thumbnailAlsoFlag, starPrefixInName);

		}
		// Report generation replaces whichever request was built above. The report request sends
		// an empty previous document index, passes the report location from the cabinet settings
		// and sets the extra flag to "Y".
		if ("true".equalsIgnoreCase(generateReport)) {
			if (metadataAlsoFlag.equals("Y")) {
				inputXml = dmsinputxml.getSearchDocumentExtXmlExtWithStarPrefix(sessionBean
						.getCabinetName(), sessionBean.getUserDbId(),
						lookInFolderList, incSubFolders, name, ownerName, "Y",
						searchFTS, "N", crdate_criteria, "", acdate_criteria,
						revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
						"", "N", keywordList, giCriteriaXml,
						incReferences, sortOrder, String.valueOf(sessionBean
								.getMainGroupId()), startFrom, numberOfRecToFetch,
						orderBy, null, null, null, null, "", maxHitCount, "",
						objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y",
						"", strIncludeSystemFolder, null, null, "Y",
						enableThesaurus, enableRecordAlsoFlag, "", "", "",
						metadataAlsoFlag, metadataDefCriterion,
						strReportLocation, ReportDataDefColumnList,
						reportColumnList, starPrefixInName);
			} else {
				inputXml = dmsinputxml.getSearchDocumentExtXmlExtWithStarPrefix(sessionBean
						.getCabinetName(), sessionBean.getUserDbId(),
						lookInFolderList, incSubFolders, name, ownerName, "Y",
						searchFTS, "N", crdate_criteria, "", acdate_criteria,
						revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
						"", "N", keywordList, giCriteriaXml,
						incReferences, sortOrder, String.valueOf(sessionBean
								.getMainGroupId()), startFrom, numberOfRecToFetch,
						orderBy, null, null, null, null, "", maxHitCount, "",
						objectTypeList, dataAlsoFlag, Size, Type, "", "Y", "Y",
						"", strIncludeSystemFolder, null, null, "Y",
						enableThesaurus, enableRecordAlsoFlag, "", "", "",
						strReportLocation, ReportDataDefColumnList,
						reportColumnList, starPrefixInName);
			}
		}
		String outputxml = "";
		DMSXmlResponse xmlResponse = null;
		JSONArray jsonArray = new JSONArray();
		// Known server messages are turned into user messages. Full-text service errors use the
		// bundle text FTS_SERVICE_ERR, unsupported full-text queries use a fixed help message, and
		// SQL syntax errors become "Invalid Search Condition". "Invalid parameters." is rethrown
		// as is, and any other error is returned as a JSON error object instead of being thrown.
		try {
			outputxml = sessionBean.execute(inputXml);
			xmlResponse = new DMSXmlResponse(outputxml);
		} catch (EWException excp) {
			String errStr = excp.getMessage();
			if ((errStr.indexOf("not available.") != -1)
					|| (errStr.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)) {
				throw new EWException(webGenRSB.getString("FTS_SERVICE_ERR"));
			} else if (errStr.indexOf("query contained only ignored words") != -1
					|| errStr.indexOf("Syntax error in search condition") != -1) {
				throw new EWException(
						"The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
			} else if (errStr
					.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
				throw new EWException("Invalid Search Condition");
			}  else if (errStr.indexOf("Invalid parameters.") != -1) {
				throw excp;
			} else {
				return new JSONObject().put("OperationError", excp.getMessage())
						.put("ErrorCode", excp.getErrorCode()).toString();
			}
		}
		// Status "0" is success. Any other status throws an EWException with the server's Error
		// text and the numeric status as the error code.
		if ("0".equals(xmlResponse.getVal("Status"))) {
			if ("true".equalsIgnoreCase(generateReport)) {
				// A report request returns a single-element array whose only object holds
				// ReportFileName, and no document list is read.
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("ReportFileName", xmlResponse
						.getVal("ReportFileName"));
				jsonArray.put(jsonObject1);
			} else {

				// Element 0 of the array carries TotalNoOfRecords, noOfRecordsFetched and
				// MaximumHitCount. The custom sort below relies on this summary staying at index
				// 0.
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("TotalNoOfRecords", xmlResponse
						.getVal("TotalNoOfRecords"));
				jsonObject1.put("noOfRecordsFetched", xmlResponse
						.getVal("noOfRecordsFetched"));
				jsonObject1.put("MaximumHitCount", xmlResponse
						.getVal("MaximumHitCount"));
				jsonArray.put(jsonObject1);

				DMSXmlList docList = xmlResponse.createList(
						"SearchResults", "SearchResult");
				while (docList.hasMoreElements()) {
					String docSize = docList.getVal("DocumentSize");
					String ImageData = docList.getVal("ImageData");
					byte[] bArr = null;
					bArr = null;
					// Under ISO-8859-1 the thumbnail string is taken back to bytes one character
					// per byte. Any other encoding goes through EncodeImage.decodeImageData. Both
					// are then Base64-encoded into a PNG data URL.
					if (strEncoding.equalsIgnoreCase("ISO-8859-1")) {
						bArr = ImageData.getBytes("ISO-8859-1");
					} else {
						bArr = EncodeImage.decodeImageData(ImageData);
					}

					String base64Data = "data:image/png;base64,"
							+ StringUtils.newStringUtf8(Base64.encode(bArr));
					docSize = EWUtility.size(docSize);
					// Without a data class each hit gets the general shape, with comment, version,
					// useful info, lock owner and media metadata. With a data class the other
					// shape adds FieldArray and OrderBy.
					if (!("Y").equals(dataAlsoFlagFinal)) {

						JSONObject tempJsonObject = new JSONObject();
						tempJsonObject.put("DocumentName", StringEscapeUtils.unescapeHtml4(docList
										.getVal("DocumentName")));
						tempJsonObject.put("Comment", StringEscapeUtils.unescapeHtml4(docList
										.getVal("Comment")));
						tempJsonObject.put("Linked", docList
								.getVal("LinkDocFlag"));
						tempJsonObject.put("DocVersion", docList
								.getVal("DocumentVersionNo"));
						// A null UsefulInfo becomes "". In the scan copy spaces are replaced with
						// "#" while the length is kept, so positions in the copy still match
						// positions in the original text.
						String usefulInfo = docList.getVal("UsefulInfo") == null ? "" : docList
										.getVal("UsefulInfo");
						String usefulInfoTemp = usefulInfo;
						usefulInfoTemp = usefulInfoTemp.replaceAll(" ", "#");
						// Only under the MM/DD/YYYY cabinet format, each 10-character window that
						// parses strictly as dd/MM/yyyy is rewritten in place as month/day/year.
						// For example, 25/12/YYYY inside the text becomes 12/25/YYYY. The loop
						// then jumps 9 more characters past the rewritten window, and windows that
						// fail to parse are skipped silently.
						if (!usefulInfo.equals("") && (usefulInfo.length() >= 10)
								&& dateFormat.equals("MM/DD/YYYY")) {
							SimpleDateFormat checkValidDate = new SimpleDateFormat(
									"dd/MM/yyyy");
							for (int i = 0; i <= (usefulInfoTemp.length() - 10); i++) {
								String date = usefulInfoTemp.substring(i,
										i + 10);
								checkValidDate.setLenient(false);
								try {
									if (checkValidDate.parse(date) != null) {

										StringTokenizer stFirst1 = new StringTokenizer(
												date, "/");
										String day = Integer
												.parseInt(stFirst1.nextToken())
												+ "";
										String month = stFirst1.nextToken();
										String year = stFirst1.nextToken();
										if (day.length() == 1)
											day = "0" + day;
										if (month.length() == 1)
											month = "0" + month;
										usefulInfo = usefulInfo.substring(0, i)
												+ month + "/" + day + "/" + year
												+ usefulInfo.subSequence((i + 10),
														usefulInfo.length());
										i = i + 9;

									}
								} catch (ParseException e) {

								}
							}

						}
						tempJsonObject.put("UsefulInfo", usefulInfo);
						tempJsonObject.put("DocumentIndex", docList
								.getVal("DocumentIndex"));
						tempJsonObject
								.put("RevisedDateTime", EWUtility
										.dateAndTimeWithOutMilliSec(docList
												.getVal("RevisedDateTime"),
												dateFormat));
						tempJsonObject.put("Author", docList.getVal("Author"));
						tempJsonObject.put("CreationDateTime", EWUtility
								.dateAndTimeWithOutMilliSec(docList
										.getVal("CreationDateTime"),
										dateFormat));
						tempJsonObject.put("AccessDateTime", EWUtility
								.dateAndTimeWithOutMilliSec(docList
										.getVal("AccessDateTime"), dateFormat));
						tempJsonObject.put("DocumentSize", docSize);
						tempJsonObject.put("ParentFolderIndex", docList
								.getVal("ParentFolderIndex"));
						tempJsonObject
								.put("CreatedByAppName", docList.getVal(
										"CreatedByAppName").toUpperCase());
						tempJsonObject.put("NoOfPages", docList
								.getVal("NoOfPages"));
						tempJsonObject.put("Owner", docList.getVal("Owner"));
						tempJsonObject.put("DocOrderNo", docList.getVal("DocOrderNo"));
						tempJsonObject.put("OwnerIndex", docList
								.getVal("OwnerIndex"));
						tempJsonObject.put("AnnotationFlag", docList
								.getVal("AnnotationFlag"));						
						if ("Y".equalsIgnoreCase(ftsFlag)){
							tempJsonObject.put("Rank", docList
									.getVal("Rank"));
							tempJsonObject.put("TextValue", docList
									.getVal("TextValue"));
						}
						// IsOwner is Y when the document owner matches the logged-in user name,
						// ignoring case.
						String strIsOwner = "N";
						if (docList.getVal("Owner").equalsIgnoreCase(
								sessionBean.getLoggedInUser().getUserName())) {
							strIsOwner = "Y";
						}
						tempJsonObject.put("IsOwner", strIsOwner);

						// IsCheckoutBy is Y when the logged-in user is the one who checked the
						// document out, or when that user owns it.
						String strIsCheckoutBy = "";
						strIsCheckoutBy = "N";
						String strDocCheckoutBy = docList.getVal("CheckoutBy");
						if (strDocCheckoutBy.equalsIgnoreCase(sessionBean
								.getLoggedInUser().getUserName())
								|| "Y".equalsIgnoreCase(strIsOwner)) {
							strIsCheckoutBy = "Y";
						}

						tempJsonObject.put("IsCheckoutBy", strIsCheckoutBy);
						tempJsonObject.put("DataDefName", docList
								.getVal("DataDefName"));
						tempJsonObject.put("LoginUserRights", docList
								.getVal("LoginUserRights"));
						tempJsonObject.put("CheckoutStatus", docList
								.getVal("CheckoutStatus"));
						// CheckoutBy is shown only when CheckoutStatus is Y. Otherwise it is
						// "None", whatever the server returned.
						if ("Y".equalsIgnoreCase(docList
								.getVal("CheckoutStatus")))
							tempJsonObject.put("CheckoutBy", docList
									.getVal("CheckoutBy"));
						else
							tempJsonObject.put("CheckoutBy", "None");
						tempJsonObject.put("ReferenceFlag", docList
								.getVal("ReferenceFlag"));
						tempJsonObject
								.put("ISIndex", docList.getVal("ISIndex"));
						tempJsonObject.put("DocumentVersionNo",
								docList.getVal("DocumentVersionNo"));
						tempJsonObject
								.put("DocumentType", docList
										.getVal("DocumentType"));
						if ("Y".equals(docList.getVal("RecordFlag")))
							tempJsonObject.put("RecordStatus", "Record");
						else
							tempJsonObject.put("RecordStatus", "Document");

						tempJsonObject.put("DocumentLock", docList
								.getVal("DocumentLock"));
						// The lock owner's name and index are added only for locked documents.
						if ("Y".equalsIgnoreCase(docList
								.getVal("DocumentLock"))) {
							tempJsonObject.put("LockByUserName", docList
									.getVal("LockByUserName"));
							tempJsonObject.put("LockByUserIndex", docList
									.getVal("LockByUserIndex"));
						}
						tempJsonObject.put("ISSecureFlag", docList
								.getVal("ISSecureFlag"));

						// The general shape has no data class fields, so NoOfFields is fixed at 0.
						tempJsonObject.put("NoOfFields", 0);
						// MediaMetadata is an embedded XML fragment. Each Field inside it is
						// flattened into numbered keys such as metaDataFieldName_0 and
						// MetadataValue_0, with MediaMetadataCount giving how many there are. A
						// DURATION value is converted through EWUtility.convertDuration.
						String MediaMetadata = docList.getVal("MediaMetadata");
						DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(
								MediaMetadata);
						DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp
								.createList("Fields", "Field");

						int intMetaDataFieldCount = 0;
						String metaDataFieldName = "";
						String metaDataFieldValue = "";
						String metaDataFieldType = "";

						// The list is rewound before it is iterated, and skip() moves to the next
						// Field. Without skip() the loop would never end.
						metaDataFieldsList.reInitialize();
						while (metaDataFieldsList.hasMoreElements()) {
							metaDataFieldName = metaDataFieldsList
									.getVal("Name");
							metaDataFieldType = metaDataFieldsList
									.getVal("DataType");
							metaDataFieldValue = metaDataFieldsList
									.getVal("Value");

							if (metaDataFieldName.toUpperCase().equals("DURATION"))
								metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);

							tempJsonObject.put("metaDataFieldName_"
									+ intMetaDataFieldCount, metaDataFieldName);
							tempJsonObject.put("metaDataFieldType_"
									+ intMetaDataFieldCount, metaDataFieldType);
							tempJsonObject.put("MetadataValue_"
									+ intMetaDataFieldCount,
									metaDataFieldValue);
							intMetaDataFieldCount++;
							metaDataFieldsList.skip();
						}

						tempJsonObject.put("MediaMetadataCount",
								intMetaDataFieldCount);
						tempJsonObject.put("ThumbNailData", base64Data);
						jsonArray.put(tempJsonObject);

					} else {

						// Counts the data class fields of this hit, and the count is stored as
						// NoOfFields.
						int i = 0;
						JSONArray jsonFieldArray = new JSONArray();
						JSONObject tempJsonObject = new JSONObject();
						tempJsonObject.put("DocumentName", StringEscapeUtils.unescapeHtml4(docList
										.getVal("DocumentName")));
						tempJsonObject.put("Comment", StringEscapeUtils.unescapeHtml4(docList
										.getVal("Comment")));
						tempJsonObject.put("Linked", docList
								.getVal("LinkDocFlag"));
						tempJsonObject.put("DocumentIndex", docList
								.getVal("DocumentIndex"));
						tempJsonObject
								.put("RevisedDateTime", EWUtility
										.dateAndTimeWithOutMilliSec(docList
												.getVal("RevisedDateTime"),
												dateFormat));
						tempJsonObject.put("Author", docList.getVal("Author"));
						tempJsonObject.put("CreationDateTime", EWUtility
								.dateAndTimeWithOutMilliSec(docList
										.getVal("CreationDateTime"),
										dateFormat));
						tempJsonObject.put("AccessDateTime", EWUtility
								.dateAndTimeWithOutMilliSec(docList
										.getVal("AccessDateTime"), dateFormat));
						tempJsonObject.put("DocumentSize", docSize);
						tempJsonObject.put("ParentFolderIndex", docList
								.getVal("ParentFolderIndex"));
						tempJsonObject
								.put("CreatedByAppName", docList.getVal(
										"CreatedByAppName").toUpperCase());
						tempJsonObject.put("NoOfPages", docList
								.getVal("NoOfPages"));
						tempJsonObject.put("Owner", docList.getVal("Owner"));
						tempJsonObject.put("OrderBy", docList
								.getVal("OrderBy"));
						tempJsonObject.put("OwnerIndex", docList
								.getVal("OwnerIndex"));
						tempJsonObject.put("DataDefName", docList
								.getVal("DataDefName"));
						tempJsonObject.put("LoginUserRights", docList
								.getVal("LoginUserRights"));
						tempJsonObject.put("CheckoutStatus", docList
								.getVal("CheckoutStatus"));
						tempJsonObject.put("ISIndex", docList.getVal("ISIndex"));
						tempJsonObject.put("DocumentVersionNo",
								docList.getVal("DocumentVersionNo"));
						tempJsonObject.put("ReferenceFlag", docList
								.getVal("ReferenceFlag"));
						tempJsonObject.put("DocumentLock", docList
								.getVal("DocumentLock"));
						tempJsonObject.put("AnnotationFlag", docList
								.getVal("AnnotationFlag"));
						tempJsonObject.put("DocOrderNo", docList
								.getVal("DocOrderNo"));						
						// This shape adds only the lock owner's index for locked documents, not
						// the name.
						if ("Y".equalsIgnoreCase(docList
								.getVal("DocumentLock")))
							tempJsonObject.put("LockByUserIndex", docList
									.getVal("LockByUserIndex"));
						if ("Y".equalsIgnoreCase(ftsFlag)){
							tempJsonObject.put("Rank", docList
									.getVal("Rank"));
							tempJsonObject.put("TextValue", docList
									.getVal("TextValue"));
						}
						String strIsOwner = "N";
						if (docList.getVal("Owner").equalsIgnoreCase(
								sessionBean.getLoggedInUser().getUserName())) {
							strIsOwner = "Y";
						}
						tempJsonObject.put("IsOwner", strIsOwner);

						String strIsCheckoutBy = "";
						String strDocCheckoutBy = docList.getVal("CheckoutBy");
						strIsCheckoutBy = "N";
						if (strDocCheckoutBy.equalsIgnoreCase(sessionBean
								.getLoggedInUser().getUserName())
								|| "Y".equalsIgnoreCase(strIsOwner)) {
							strIsCheckoutBy = "Y";
						}

						tempJsonObject.put("IsCheckoutBy", strIsCheckoutBy);

						if ("Y".equalsIgnoreCase(docList
								.getVal("CheckoutStatus")))
							tempJsonObject.put("CheckoutBy", docList
									.getVal("CheckoutBy"));
						else
							tempJsonObject.put("CheckoutBy", "None");

						tempJsonObject
								.put("DocumentType", docList
										.getVal("DocumentType"));

						tempJsonObject.put("ISSecureFlag", docList
								.getVal("ISSecureFlag"));

						if ("Y".equals(docList.getVal("RecordFlag")))
							tempJsonObject.put("RecordStatus", "Record");
						else
							tempJsonObject.put("RecordStatus", "Document");

						// data definition start
						String dataDefinition = docList
								.getVal("DataDefinition");
						DMSXmlResponse fieldResponse = new DMSXmlResponse(
								dataDefinition);
						DMSXmlList docList1 = fieldResponse.createList("Fields",
								"Field");
						while (docList1.hasMoreElements()) {
							JSONObject jsonFieldObject = new JSONObject();
							i++;
							jsonFieldObject.put("FieldName", docList1
									.getVal("IndexName"));
							if (docList1.getVal("IndexType").equalsIgnoreCase(
									"D")) {
								jsonFieldObject
										.put("FieldValue", EWUtility
												.dateWithOutTime(docList1
														.getVal("IndexValue"),
														dateFormat));
							} else {
								jsonFieldObject.put("FieldValue", docList1
										.getVal("IndexValue"));
							}
							jsonFieldObject.put("FieldIndex", docList1
									.getVal("IndexId"));

							jsonFieldObject.put("FieldType", docList1
									.getVal("IndexType"));
							jsonFieldArray.put(jsonFieldObject);
							docList1.skip();
						}
						tempJsonObject.put("FieldArray", jsonFieldArray);
						tempJsonObject.put("NoOfFields", i);

						String MediaMetadata = docList.getVal("MediaMetadata");

						DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(
								MediaMetadata);
						DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp
								.createList("Fields", "Field");

						int intMetaDataFieldCount = 0;
						String metaDataFieldName = "";
						String metaDataFieldValue = "";
						String metaDataFieldType = "";

						metaDataFieldsList.reInitialize();
						while (metaDataFieldsList.hasMoreElements()) {

							metaDataFieldName = metaDataFieldsList
									.getVal("Name");
							metaDataFieldType = metaDataFieldsList
									.getVal("DataType");
							metaDataFieldValue = metaDataFieldsList
									.getVal("Value");

							// Media Data Implementation Start
							if (metaDataFieldName.toUpperCase().equals("DURATION"))
								metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
							// Media Data Implementation End

							tempJsonObject.put("metaDataFieldName_"
									+ intMetaDataFieldCount, metaDataFieldName);
							tempJsonObject.put("metaDataFieldType_"
									+ intMetaDataFieldCount, metaDataFieldType);
							tempJsonObject.put("MetadataValue_"
									+ intMetaDataFieldCount,
									metaDataFieldValue);
							intMetaDataFieldCount++;
							metaDataFieldsList.skip();
						}

						tempJsonObject.put("MediaMetadataCount",
								intMetaDataFieldCount);
						tempJsonObject.put("ThumbNailData", base64Data);
						jsonArray.put(tempJsonObject);
					}
					// Moves to the next SearchResult. The list's values are read from the current
					// element.
					docList.skip();
				}
			}
			// The custom sort runs only when executeCustomSort is true and there is at least one
			// hit besides the summary. Hits 1 and later are passed as a JSON array string to the
			// named hook class and method. The hook's result is appended after the original
			// summary, and an empty result gives a summary-only response.
			JSONArray finalResponse = null;
			try {
				executeCustomSort = jsonObject.getBoolean("executeCustomSort");
				if (executeCustomSort && jsonArray.length() > 1) {
					customSortClass = jsonObject.getString("customSortClass");
					customSortMethod = jsonObject.getString("customSortMethod");
					JSONArray arr = new JSONArray();
					for (int i = 1; i < jsonArray.length(); i++) {
						JSONObject tempJsonObject = (JSONObject) jsonArray
								.get(i);
						arr.put(tempJsonObject);
					}
					String strJsonResult = InvokeCustomSort.exeHook(
							sessionBean, customSortClass, customSortMethod, arr
									.toString());
					JSONArray customRes = null;

					if (strJsonResult.length() == 0) {
						customRes = new JSONArray();
					} else {
						customRes = new JSONArray(strJsonResult.toString());
					}
					finalResponse = new JSONArray();
					finalResponse.put(0, (JSONObject) jsonArray.get(0));
					for (int i = 0; i < customRes.length(); i++) {
						finalResponse.put(customRes.get(i));
					}
				} else {
					finalResponse = jsonArray;
				}
			} catch (JSONException e) {
				finalResponse = jsonArray;
			}
			return finalResponse.toString();
		} else
			throw new EWException(xmlResponse.getVal("Error"), Integer
					.parseInt(xmlResponse.getVal("Status")));
	}

	public void generateInputXml() throws Exception {
	}
	/**
	 * Must be called before generateOutputParameterlist so that request, sessionBean and session
	 * are set. OptionalParameters is a comma list whose entries are each added to
	 * requiredParameters. Null, "null" and "" add nothing.
	 */
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");

		if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
				requiredParameters.add((String) str.nextElement());
		}
	}
	/**
	 * Builds one record per data class field in the form name, id, type, the fixed secure flag N,
	 * operator, value and logical operator. Fields are separated by character 23 and each record
	 * ends with character 24, which is the layout the main method's data class loop reads back.
	 */
	public String createDDCreteria(JSONArray dataClassFields, String EncryptedFields) {

		String creteria = "";
		/*
		 * ASCII control characters separate the parameters: 23 between
		 * fields, 24 between records, 22 between range values and 21 for
		 * an empty value.
		 */
		String separator1 = Character.toString((char) 23);
		String separator2 = Character.toString((char) 24);
		String separator3 = Character.toString((char) 22);
		String separator4 = Character.toString((char) 21);

		for (int i = 0; i < dataClassFields.length(); i++) {
			try {
				creteria += dataClassFields.getJSONObject(i).getString("name");
				creteria += separator1;
				creteria += dataClassFields.getJSONObject(i).getString("id");
				creteria += separator1;
				creteria += dataClassFields.getJSONObject(i).getString("dataType");
				creteria += separator1;
				creteria += "N";
				creteria += separator1;
				creteria += dataClassFields.getJSONObject(i).getString("operator");
				creteria += separator1;
				// A non-date Between writes start, character 22, end. A date Between falls through
				// to the fieldValue branch and so carries whatever fieldValue holds.
				if (dataClassFields.getJSONObject(i).getString("operator").equalsIgnoreCase("between")
						&& !dataClassFields.getJSONObject(i).getString("dataType").equalsIgnoreCase("d")) {

					creteria += dataClassFields.getJSONObject(i).getString("start");
					creteria += separator3;
					creteria += dataClassFields.getJSONObject(i).getString("end");

				} else if (!dataClassFields.getJSONObject(i).getString(
									"fieldValue").trim().equals("")
						&& !dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals(null)) {
					// A value is decrypted when the field name, in lower case, equals one of the
					// comma-separated encrypted field keys. The first match stops the search. With
					// an empty key list nothing is decrypted.
					StringTokenizer st = new StringTokenizer(EncryptedFields, ",");
					String fieldval = dataClassFields.getJSONObject(i).getString("fieldValue").trim();
					while (st.hasMoreElements()) {
						String temp = st.nextToken().toLowerCase();
						if (dataClassFields.getJSONObject(i).getString("name")
								.toLowerCase().equals(temp.toLowerCase())) {
							fieldval = DataEncryption.decrypt(fieldval);
							break;
						}
					}
					creteria += fieldval;
				} else {
					// Character 21 marks an empty value. The main method maps it to "*" and then
					// leaves that field out.
					creteria += separator4;
				}
				creteria += separator1;
				creteria += dataClassFields.getJSONObject(i).getString("logicalOperator");
				creteria += separator2;
			} catch (JSONException e) {
				EWNGLogger.debug("", e, "");
			}
		}
		return creteria;
	}

	/**
	 * Builds rows of name#id#type#N#operator#value#logicalOperator, each ending with "$". Rows
	 * with a blank value are dropped completely. String-typed fields always get the operator
	 * contains, whatever the client sent.
	 */
	public String createGICreteria(JSONArray GIFields) {

		String creteria = "";
		// '#' Separator for parameters and '$' separator for new GI row.
		String separator1 = "#";
		String separator2 = "$";

		for (int i = 0; i < GIFields.length(); i++) {
			String tempCreteria = "";
			try {
				tempCreteria += GIFields.getJSONObject(i).getString("name");
				tempCreteria += separator1;
				tempCreteria += GIFields.getJSONObject(i).getString("id");
				tempCreteria += separator1;
				tempCreteria += GIFields.getJSONObject(i).getString("dataType");
				tempCreteria += separator1;
				tempCreteria += "N";
				tempCreteria += separator1;
				if (GIFields.getJSONObject(i).getString("dataType").equalsIgnoreCase("S"))
					tempCreteria += "contains";
				else
					tempCreteria += GIFields.getJSONObject(i).getString("operator");

				tempCreteria += separator1;
				if (!GIFields.getJSONObject(i).getString("fieldValue").trim().equals("")
						&& !GIFields.getJSONObject(i).getString("fieldValue").trim().equals(null)) {

					tempCreteria += GIFields.getJSONObject(i).getString("fieldValue").trim();
					tempCreteria += separator1;
					tempCreteria += GIFields.getJSONObject(i).getString("logicalOperator");
					tempCreteria += separator2;
					creteria += tempCreteria;
				}
			} catch (JSONException e) {
				EWNGLogger.debug("", e, "");
			}

		}
		return creteria;
	}

	/**
	 * Accepts either one date or "from#to" and returns "BETWEEN,from 00:00:00,to 23:59:59" with
	 * both dates as year-month-day. A single date is used for both ends, so it covers that whole
	 * day. Empty input returns "".
	 */
	public String createDateCreteria(String date) {
		/*
		 * Input format is from date#todate
		 */
		String CheckdateFormat = "DD/MM/YYYY";
		String dateFormat = "";
		try {
			// When reading the cabinet format fails, the stack trace is printed and DD/MM/YYYY is
			// kept.
			CheckdateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		} catch (EWException e) {
			e.printStackTrace();
		}
		if(date.equals(""))
			return "";
		
		String dateOp = "BETWEEN";
		String isBetween = "false";
		String fromDate = "";
		String dateTo = "";
		// The input "01/02/YYYY#10/02/YYYY" under DD/MM/YYYY gives "BETWEEN,YYYY-02-01
		// 00:00:00,YYYY-02-10 23:59:59". Under a format other than the three handled here, the
		// dates pass through unconverted.
		if ((date.indexOf("#") != -1)) {
			isBetween = "true";
			fromDate = date.substring(0, date.indexOf("#"));
			dateTo = date.substring(date.indexOf("#") + 1);
		} else {
			fromDate = date;
			dateTo = date;
		}

		// An empty from or to part, such as in "#10/02/YYYY", is left empty and produces a bound
		// with only the time.
		if (!"".equals(fromDate)) {
			if ("DD/MM/YYYY".equalsIgnoreCase(CheckdateFormat)) {
				StringTokenizer stFirst = new StringTokenizer(fromDate, "/");
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();
				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;
				fromDate = year + "-" + month + "-" + day;
			} else if ("MM/DD/YYYY".equalsIgnoreCase(CheckdateFormat)) {
				StringTokenizer stFirst1 = new StringTokenizer(fromDate, "/");
				String month = Integer.parseInt(stFirst1.nextToken()) + "";
				String day = stFirst1.nextToken();
				String year = stFirst1.nextToken();
				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;
				fromDate = year + "-" + month + "-" + day;
			} else if ("DD-MMM-YYYY".equalsIgnoreCase(CheckdateFormat)) {

				String date1 = fromDate;
				String day = "";
				String month = "";
				String year = "";
				Date d = new Date(date1);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				int month1 = (c.get(Calendar.MONTH)) + 1;
				int day1 = c.get(Calendar.DAY_OF_MONTH);
				int year1 = c.get(Calendar.YEAR);
				day = day1 + "";
				year = year1 + "";
				month = month1 + "";
				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;
				fromDate = year + "-" + month + "-" + day;
			}
		}

		if (!"".equals(dateTo)) {
			if ("DD/MM/YYYY".equalsIgnoreCase(CheckdateFormat)) {
				StringTokenizer stFirst = new StringTokenizer(dateTo, "/");
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();
				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;
				dateTo = year + "-" + month + "-" + day;
			} else if ("MM/DD/YYYY".equalsIgnoreCase(CheckdateFormat)) {
				StringTokenizer stFirst1 = new StringTokenizer(dateTo, "/");
				String month = Integer.parseInt(stFirst1.nextToken()) + "";
				String day = stFirst1.nextToken();
				String year = stFirst1.nextToken();
				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;
				dateTo = year + "-" + month + "-" + day;
			} else if ("DD-MMM-YYYY".equalsIgnoreCase(CheckdateFormat)) {

				String date1 = dateTo;
				String day = "";
				String month = "";
				String year = "";
				Date d = new Date(date1);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				int day1 = c.get(Calendar.DAY_OF_MONTH);
				int year1 = c.get(Calendar.YEAR);
				int month1 = (c.get(Calendar.MONTH)) + 1;

				day = day1 + "";
				year = year1 + "";
				month = month1 + "";

				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;

				dateTo = year + "-" + month + "-" + day;
			}
		}
		return dateOp + "," + fromDate + " 00:00:00," + dateTo + " 23:59:59";
	}
	
	/**
	 * URL-decodes text while keeping every "%" literal. Each "%" is swapped for a placeholder tag
	 * before decoding and restored afterwards, so "50%+off" becomes "50% off" with no failure on
	 * the bare percent sign.
	 */
	public String replacer(StringBuffer outBuffer) {
		String data = outBuffer.toString();
		try {
			StringBuffer tempBuffer = new StringBuffer();
			int dataLength = data.length();
			for (int incrementor = 0; incrementor < dataLength; incrementor++) {
				char charecterAt = data.charAt(incrementor);
				if (charecterAt == '%') {
					tempBuffer.append("<percentage>");
				} else {
					tempBuffer.append(charecterAt);
				}
			}
			data = tempBuffer.toString();
			data = URLDecoder.decode(data, "UTF-8");
			data = data.replaceAll("<percentage>", "%");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
