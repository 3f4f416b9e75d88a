/*
 * Turns a JSON folder-search request into a search request XML, runs it through the session bean
 * and returns the matching folders as a JSON array string. initializeObject must run first,
 * because it stores the request, session bean and session in inherited fields that the other
 * methods read. generateOutputParameterlist then reads the "JSONRequest" request attribute and
 * builds the output column lists. It flattens data class criteria with createDDCreteria, turns the
 * date fields into range strings with createDateCreteria, and picks one of several builder calls.
 * For each folder found in list mode it makes one more server call to build the folder path from
 * the folder's ancestors.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFolder extends ComponentBase {

	/**
	 * Stores the three objects in inherited fields; createDateCreteria and
	 * generateOutputParameterlist read sessionBean and request, so this must be called before
	 * them. The "OptionalParameters" request parameter is split on commas into requiredParameters.
	 * A null value, the text "null" in any case, or an empty string adds nothing. StringTokenizer
	 * drops empty tokens, so "a,,b" adds two names.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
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
	 * Left empty on purpose: the request XML is built inside generateOutputParameterlist, not
	 * here.
	 */
	@Override
	public void generateInputXml() throws Exception {
	}

	/**
	 * Returns a JSON array string. In report mode it holds a single object with ReportFileName.
	 * Otherwise its first object carries the record counts and one object follows for each folder.
	 * Some server errors are returned as a JSON object string with OperationError and ErrorCode
	 * instead of being thrown.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		String dataAlsoFlagFinal = "";
		JSONObject jsonObject = null;
		String inputXml = null;
		String isEncryptedFields = "false";
		String encryptedFields = "";

		String folderPath = "";
		String parentFolderIndex = "";
		String ft = "";

		// Set only when the folder name starts with "*" and is more than a lone "*"; passed
		// through to every builder call.
		boolean starPrefixInName = false;

		try {
			// The request body arrives as a request attribute, not a parameter; a parse failure is
			// logged and rethrown as IOException.
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
		} catch (JSONException e) {
			EWNGLogger.debug("", e, "");
			throw new IOException("Error parsing JSON request string");
		}

		JSONObject result = jsonObject.getJSONObject("result");
		JSONArray outputField = result.getJSONArray("outputField");

		// reportColumnList gathers quoted, comma-separated standard column names.
		// ReportDataDefColumnList gathers one XML element per data class output field.
		String reportColumnList = "";
		String ReportDataDefColumnList = "";
		for (int i = 0; i < outputField.length(); i++) {
			String dataType = "";
			String name = "";
			String id = "";
			// Whitespace is removed from name and id, so "Modified Date" compares equal to
			// "ModifiedDate". If any key is missing, the exception is only logged, and the values
			// not yet read stay "". For example, a missing dataType stays "" and later becomes
			// "I".
			try {
				/*
				 * removing Spaces in name property
				 */
				name = outputField.getJSONObject(i).getString("name").trim().replaceAll("\\s", "");
				id = outputField.getJSONObject(i).getString("id").trim().replaceAll("\\s", "");
				dataType = outputField.getJSONObject(i).getString("dataType").trim();
			} catch (Exception e) {
				EWNGLogger.debug("", e, "");
			}

			// The same name and id (ignoring case) means a standard column. The id "name" maps to
			// "FolderName" and "AccessDate" maps to "AccessedDate", so name "Owner" with id
			// "owner" adds "\"Owner\",".
			if (name.equalsIgnoreCase(id)) {
				if (id.equalsIgnoreCase("name")) {
					reportColumnList += "\"" + "FolderName" + "\"" + ",";
				} else {
					if (name.equals("AccessDate"))
						name = "AccessedDate";
					reportColumnList += "\"" + name + "\"" + ",";
				}
			} else {
				// Differing name and id: one of the listed ids is still a standard column under
				// its id. Anything else is a data class field. For it, the original trimmed name,
				// with its inner spaces kept, the id and the type are escaped and wrapped in a
				// DataClassOutputField element.
				if (id.equalsIgnoreCase("Name") || id.equalsIgnoreCase("Owner") || id.equalsIgnoreCase("Type")
						|| id.equalsIgnoreCase("ModifiedDate") || id.equalsIgnoreCase("DataClass")
						|| id.equalsIgnoreCase("AccessedDate") || id.equalsIgnoreCase("CreatedDate")
						|| id.equalsIgnoreCase("OrderNo")) {
					reportColumnList += "\"" + id + "\"" + ",";
				} else {
					name = "<" + "DataClassFieldName" + ">"
							+ escapeXml(outputField.getJSONObject(i).getString("name").trim())
							+ "</" + "DataClassFieldName" + ">";
					id = "<" + "DataClassFieldId" + ">"
							+ escapeXml(outputField.getJSONObject(i).getString("id").trim())
							+ "</" + "DataClassFieldId" + ">";
					// A missing type defaults to "I". For example, name "Invoice No", id "12" and
					// type "" give DataClassFieldName "Invoice No", DataClassFieldId "12" and
					// DataClassFieldType "I".
					dataType = (dataType == null || dataType.equals("")) ? "I" : dataType;
					dataType = "<" + "DataClassFieldType" + ">"
							+ escapeXml(dataType)
							+ "</" + "DataClassFieldType" + ">";
					ReportDataDefColumnList += "<" + "DataClassOutputField" + ">" + name + id
							+ dataType
							+ "</" + "DataClassOutputField" + ">";
				}
			}
		}

		// Drops the trailing comma: "\"Owner\",\"Type\"," becomes "\"Owner\",\"Type\"".
		if (reportColumnList.length() > 0)
			reportColumnList = reportColumnList.substring(0, reportColumnList.length() - 1);

		DMSInputXml dmsinputxml = new DMSInputXml();

		String incSubFolders = "N";
		// Only the exact string "true" turns on subfolder search; "TRUE" or "yes" leave it "N".
		if (jsonObject.getString("includeSubFolder").equals("true"))
			incSubFolders = "Y";

		String strLookInFolder = jsonObject.getString("lookinfolderid");
		// The cabinet's DateFormat setting, default DD/MM/YYYY, is used both to parse criteria
		// dates and to format dates in the results.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");

		JSONObject inputFields = jsonObject.getJSONObject("inputFields");

		if (jsonObject.has("isEncryptedFields"))
			isEncryptedFields = jsonObject.getString("isEncryptedFields");
		else
			isEncryptedFields = "false";

		// The general array is read by position: 0 is the folder name, 1 the owner, 5 the created
		// date, 6 the revised date and 7 the accessed date.
		JSONArray general = inputFields.getJSONArray("general");
		String name = general.getJSONObject(0).getString("fieldValue").trim();
		String ownerName = general.getJSONObject(1).getString("fieldValue").trim();

		// Decided before any decryption: "*abc" gives true, while "*" and "abc*" give false.
		if ((!name.startsWith("*"))
				|| name.equalsIgnoreCase("*"))
			starPrefixInName = false;
		else
			starPrefixInName = true;

		/* ------START (Decrypt Fields)---- */
		if ("true".equals(isEncryptedFields)) {
			// Names in the comma list are matched without regard to case. For "foldername", spaces
			// and one trailing "*" are stripped before the name is decrypted. For "folderindex",
			// the look-in folder id is decrypted. When isEncryptedFields is not "true",
			// encryptedFields stays "", so createDDCreteria decrypts no field values.
			encryptedFields = jsonObject.getString("encryptedFields");

			StringTokenizer st = new StringTokenizer(encryptedFields, ",");
			while (st.hasMoreElements()) {
				String temp = st.nextToken().toLowerCase().trim();
				if ("foldername".equals(temp)) {
					if (name.contains(" "))
						name = name.replaceAll(" ", "");
					if (name.endsWith("*"))
						name = name.substring(0, name.length() - 1);
					name = DataEncryption.decrypt(name);
				}

				if ("folderindex".equals(temp))
					strLookInFolder = DataEncryption.decrypt(strLookInFolder);
			}
		}

		/* ------ END (Decrypt Fields)---- */

		if (ownerName.equals("*"))
			ownerName = "";

		// Built as "name#id". When both parts are empty the result is "#", which is cleared to ""
		// and means no data class was chosen.
		String dataclass = inputFields.getJSONObject("dataClass").getString("dataClassName") + "#"
				+ inputFields.getJSONObject("dataClass").getString("dataClassId");

		if (dataclass.equals("#"))
			dataclass = "";

		// Flattens the data class fields into separator-delimited records that the loop below
		// reads back.
		String ddCriteria = this.createDDCreteria(
				inputFields.getJSONObject("dataClass").getJSONArray("dataClassFields"), encryptedFields);

		// When this is "Y", sorting is on a data class field. The default case then keeps the sort
		// name, and later it is moved into dataFieldIndex.
		String sortDDTField = inputFields.getJSONObject("dataClass").getString("sortDDTField");

		JSONObject settingsJson = jsonObject.getJSONObject("settings");
		String orderBy = settingsJson.getJSONObject("sortOn").getString("name");

		// Maps sort names to numeric codes; the modified, revised and deleted dates share one
		// code, and both created names share another. Any other name becomes "2" unless sorting is
		// on a data class field.
		switch (orderBy) {

		case "Name":
			orderBy = "2";
			break;
		case "Owner":
			orderBy = "3";
			break;
		case "Type":
			orderBy = "8";
			break;
		case "ModifiedDate":
			orderBy = "5";
			break;
		case "RevisedDateTime":
			orderBy = "5";
			break;
		case "DeletedDateTime":
			orderBy = "5";
			break;
		case "Created":
			orderBy = "4";
			break;
		case "CreatedDate":
			orderBy = "4";
			break;

		default:
			if (!"Y".equalsIgnoreCase(sortDDTField)) {
				orderBy = "2";
			}
			break;
		}

		String sortOrder = settingsJson.getString("sortOrder");

		// Only "Ascending" and "Descending" are translated; any other value is passed on
		// unchanged.
		switch (sortOrder) {

		case "Ascending":
			sortOrder = "A";
			break;

		case "Descending":
			sortOrder = "D";
			break;
		}

		String dataAlsoFlag = "N";
		String dataclassIndex = "";
		String dataDefCriterion = "";
		if (dataclass != null && !"".equals(dataclass)) {
			// The index is the text after "#", so "Invoices#7" gives "7". dataAlsoFlag "Y" asks
			// for data class values in the results.
			dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
			dataAlsoFlag = "Y";

			String dataDefCriteria = "";

			StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");

			while (stFirst.hasMoreTokens()) {

				String token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017", true);

				// One pass reads the seven parts of a record; a record with fewer parts makes
				// nextPart return "" for the rest.
				while (stSecond.hasMoreTokens()) {

					// index name is not needed here
					nextPart(stSecond);
					String indexId = nextPart(stSecond);
					String indexType = nextPart(stSecond);
					String fieldSecure = nextPart(stSecond);

					String operator = nextPart(stSecond);
					// Maps the operator words to comparison symbols, and "bt" to "Between".
					// Unrecognised operators are passed on unchanged.
					if ("contains".equalsIgnoreCase(operator))
						operator = "like";
					else if ("equals".equalsIgnoreCase(operator))
						operator = "=";
					else if ("NotEquals".equalsIgnoreCase(operator))
						operator = "<>";
					else if ("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator))
						operator = "<";
					else if ("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator))
						operator = ">";
					else if ("bt".equalsIgnoreCase(operator))
						operator = "Between";
					else if ("lt".equalsIgnoreCase(operator))
						operator = "<";
					else if ("gt".equalsIgnoreCase(operator))
						operator = ">";

					String indexVal = nextPart(stSecond);

					if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal))
						indexVal = "*";

					// A date value with a single operator is rewritten as year-month-day according
					// to dateFormat. For DD/MM/YYYY, "5/3/2021" gives day "05", month "03" and
					// then "2021-03-05". A non-numeric first part throws NumberFormatException.
					// Formats not listed leave the value unchanged.
					if ("D".equalsIgnoreCase(indexType) && !"*".equalsIgnoreCase(indexVal)) {
						String day = "";
						String month = "";
						String year = "";
						if (!"Between".equalsIgnoreCase(operator)) {

							if ("MM/DD/YYYY".equalsIgnoreCase(dateFormat)) {
								StringTokenizer stFirst1 = new StringTokenizer(indexVal, "/");
								month = Integer.parseInt(stFirst1.nextToken()) + "";
								day = stFirst1.nextToken();
								year = stFirst1.nextToken();

								if (day.length() == 1)
									day = "0" + day;
								if (month.length() == 1)
									month = "0" + month;

								indexVal = year + "-" + month + "-" + day;
							} else if ("DD/MM/YYYY".equalsIgnoreCase(dateFormat)) {
								StringTokenizer stFirst1 = new StringTokenizer(indexVal, "/");
								day = Integer.parseInt(stFirst1.nextToken()) + "";
								month = stFirst1.nextToken();
								year = stFirst1.nextToken();

								if (day.length() == 1)
									day = "0" + day;
								if (month.length() == 1)
									month = "0" + month;

								indexVal = year + "-" + month + "-" + day;
							} else if (dateFormat.equalsIgnoreCase("DD-MMM-YYYY")) {
								// Relies on the Date(String) constructor to parse the text, then
								// reads the local calendar fields and pads them like the branches
								// above.
								String date = indexVal.trim();// 29-Jun-17
								Date d = new Date(date);
								Calendar c = Calendar.getInstance();
								c.setTime(d);
								int mon = c.get(Calendar.MONTH) + 1;
								int d1 = c.get(Calendar.DAY_OF_MONTH);
								int y = c.get(Calendar.YEAR);

								day = d1 + "";
								year = y + "";
								month = mon + "";

								if (day.length() == 1)
									day = "0" + day;
								if (month.length() == 1)
									month = "0" + month;

								indexVal = year + "-" + month + "-" + day;
							}
						}
					}
					// A contains search on a string field is wrapped in wildcards, so "abc"
					// becomes "*abc*"; a lone "*" is left alone.
					if ("like".equalsIgnoreCase(operator) && !"*".equals(indexVal)
							&& "S".equalsIgnoreCase(indexType)) {
						indexVal = "*" + indexVal + "*";
					}
					// The join condition is the last part of the record and links this criterion
					// to the next one.
					String joinCondition = nextPart(stSecond);

					if ("Between".equals(operator) && indexVal.indexOf("\u0016") != -1
							&& !"".equals(indexVal.substring(0, indexVal.indexOf("\u0016")))
							&& !"\u0015".equals(indexVal.substring(0, indexVal.indexOf("\u0016")))) {
						String Val1 = indexVal.substring(0, indexVal.indexOf("\u0016"));
						if ("d".equalsIgnoreCase(indexType))
							Val1 = EWUtility.convertDate(Val1, dateFormat);
						String oper = ">=";

						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, fieldSecure,
								Val1, indexType, "AND");

						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1, indexVal.length());
						if ("d".equalsIgnoreCase(indexType))
							Val1 = EWUtility.convertDate(Val1, dateFormat);
						oper = "<=";

						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, fieldSecure,
								Val1, indexType, joinCondition);

					} else {
						// Every other case, including a Between value without a usable lower
						// bound, is sent as one criterion with the operator and value as they are,
						// unless the value is "*".
						if (!indexVal.trim().equals("*"))
							dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, operator,
									fieldSecure, indexVal, indexType, joinCondition);
					}
				}
			}

			// A null criterion tells the builder calls that no data class filter applies.
			if ("".equals(dataDefCriteria))
				dataDefCriterion = null;
			else
				dataDefCriterion = dmsinputxml.getDataDefCriterionXml(dataclassIndex, dataDefCriteria);

			if ("None#0".equalsIgnoreCase(dataclass)) {
				dataDefCriteria = dmsinputxml.getDataDefXml("0");
			}
		}

		// The criterion is checked together with the custom cabinet name before any request is
		// built; a rejected value stops the search with EWException.
		if (!dmsinputxml.validateDataClassFieldValues("<CabinetName>"
				+ sessionBean.getCabinetNameCustom()
				+ "</CabinetName><DataDefCriterion>"
				+ dataDefCriterion + "</DataDefCriterion>"))
			throw new EWException("Invalid input received.");

		String dataFieldIndex = "";
		String selectedDataDefIndex = dataclassIndex;

		// For a data class field sort, the field key travels as dataFieldIndex and the standard
		// sort code is cleared.
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			dataFieldIndex = orderBy;
			orderBy = "";
		}

		String strDataDefListXml = "";
		if (!"".equalsIgnoreCase(dataclass) && dataclass != null) {
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
		}

		// Each criterion is either "" or a "BETWEEN,from,to" string covering whole days.
		String crdate_criteria = this
				.createDateCreteria(general.getJSONObject(5).getString("fieldValue").trim());
		String acdate_criteria = this
				.createDateCreteria(general.getJSONObject(7).getString("fieldValue").trim());
		String revdate_criteria = this
				.createDateCreteria(general.getJSONObject(6).getString("fieldValue").trim());

		int currBatch = 1;

		if (jsonObject.getString("currentBatch") != null)
			currBatch = Integer.parseInt(jsonObject.getString("currentBatch"));

		String startFrom = "1";
		String numberOfRecToFetch = settingsJson.getString("batchSize");

		// Falls back to the session's batch size when the JSON gives a null or undefined marker.
		if (EWUtility.isNullOrUndefinedConstant(numberOfRecToFetch))
			numberOfRecToFetch = sessionBean.getSearchBatchSize();

		if (currBatch > 1) {
			// Batches are 1-based, so batch 3 with size 50 starts from record 101.
			int sFrom = (Integer.parseInt(numberOfRecToFetch) * (currBatch - 1)) + 1;
			startFrom = String.valueOf(sFrom);
		}

		String strIncludeTrashFlag = "N";
		// Compared against the user's trash folder before the id is defaulted or wrapped, so only
		// an explicit trash folder id turns the flag on.
		if (strLookInFolder.equals(sessionBean.getLoggedInUser().getTrashFolderId()))
			strIncludeTrashFlag = "Y";

		// An empty look-in folder becomes "0" before it is wrapped in its XML element.
		if ("".equals(strLookInFolder))
			strLookInFolder = "0";
		strLookInFolder = dmsinputxml.getLookInFolderXml(strLookInFolder);
		String lookInFolderList = strLookInFolder;

		dmsinputxml.getObjectTypeXml("17");

		dataAlsoFlagFinal = dataAlsoFlag;

		// getBoolean accepts a JSON boolean, or the strings "true" and "false".
		String maxHitCount = jsonObject.getBoolean("maxHitCount") ? "Y" : "N";

		String ShowFolderPath = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "ShowFolderPath", "N");

		// The data-field sort branch is taken whenever sortDDTField is "Y", and it alone passes
		// selectedDataDefIndex and dataFieldIndex. The other two branches differ only in the data
		// flag, "Y" or "N", which depends on whether a data class was chosen.
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			inputXml = dmsinputxml.getSearchFolderXmlExtWithStarPrefix(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName, crdate_criteria,
					"", acdate_criteria, revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
					"", "B", startFrom, numberOfRecToFetch, orderBy, sortOrder, maxHitCount, "G",
					strIncludeTrashFlag, ShowFolderPath, "Y", selectedDataDefIndex, dataFieldIndex,
					ReportDataDefColumnList, reportColumnList, starPrefixInName);

		} else if ("Y".equals(dataAlsoFlagFinal)) {
			inputXml = dmsinputxml.getSearchFolderXmlExtWithStarPrefix(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName, crdate_criteria,
					"", acdate_criteria, revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
					"", "B", startFrom, numberOfRecToFetch, orderBy, sortOrder, maxHitCount, "G",
					strIncludeTrashFlag, ShowFolderPath, "Y", "", ReportDataDefColumnList,
					reportColumnList, starPrefixInName);

		} else if ("N".equals(dataAlsoFlagFinal)) {
			inputXml = dmsinputxml.getSearchFolderXmlExtWithStarPrefix(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName, crdate_criteria,
					"", acdate_criteria, revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
					"", "B", startFrom, numberOfRecToFetch, orderBy, sortOrder, maxHitCount, "G",
					strIncludeTrashFlag, ShowFolderPath, "N", "", ReportDataDefColumnList,
					reportColumnList, starPrefixInName);
		}

		String generateReport = jsonObject.getString("generateReport");
		String strReportLocation = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ReportLocation", "");

		if (generateReport == null)
			generateReport = "";

		// Report mode replaces the search XML. The sort order comes from the "SortOrder" request
		// parameter instead of the JSON settings, the hit-count flag is forced to "Y" and the
		// cabinet's ReportLocation setting is added.
		if ("true".equalsIgnoreCase(generateReport)) {

			if ("Y".equals(dataAlsoFlagFinal)) {
				inputXml = dmsinputxml.getSearchFolderXmlExtWithStarPrefix(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName, crdate_criteria,
						"", acdate_criteria, revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
						"", "B", startFrom, numberOfRecToFetch, orderBy,
						request.getParameter("SortOrder"), "Y", "G", strIncludeTrashFlag, "Y",
						ShowFolderPath, "Y", 0, strReportLocation, ReportDataDefColumnList,
						reportColumnList, starPrefixInName);
			} else {
				inputXml = dmsinputxml.getSearchFolderXmlExtWithStarPrefix(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName, crdate_criteria,
						"", acdate_criteria, revdate_criteria, strDataDefListXml, dataDefCriterion, "0",
						"", "B", startFrom, numberOfRecToFetch, orderBy,
						request.getParameter("SortOrder"), "Y", "G", strIncludeTrashFlag, "Y",
						ShowFolderPath, "N", 0, strReportLocation, ReportDataDefColumnList, reportColumnList,
						starPrefixInName);
			}
		}
		String outputxml = "";

		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		DMSXmlList folderList;

		JSONArray jsonArray = new JSONArray();

		try {
			// Runs the search. A failure is sorted by its message text: full-text service messages
			// and noise-word messages become fixed user messages, and a syntax error becomes
			// "Invalid Search Condition". "Invalid parameters." is rethrown as it is. Any other
			// error is returned as a JSON error object rather than thrown.
			outputxml = sessionBean.execute(inputXml);
			xmlResponse = new DMSXmlResponse(outputxml);

		} catch (EWException excp) {
			String errStr = excp.getMessage();
			if (errStr.indexOf("not available.") == -1
					&& errStr.indexOf("Cannot use a CONTAINS or FREETEXT") == -1) {
				if (errStr
						.indexOf("query contained only ignored words") != -1) {
					throw new EWException("Extraneous (noise) words such as a, and, is, or the do not help Full Text Search. Click Help for details.");
				} else if (errStr.indexOf(
						"[ODBC SQL Server Driver][SQL Server]Syntax error") != -1)
					throw new EWException("Invalid Search Condition");
				else if (errStr.indexOf("Invalid parameters.") != -1) {
					throw excp;
				} else {
					return new JSONObject().put("OperationError", excp.getMessage())
							.put("ErrorCode", excp.getErrorCode()).toString();
				}
			} else {
				throw new EWException("FTS Service not Currently Available. Please try after some Time");
			}

		}

		// A status of "0" means success; any other status is thrown with the server's Error text
		// and the status as the error code.
		if ("0".equals(xmlResponse.getVal("Status"))) {
			if ("true".equalsIgnoreCase(generateReport)) {
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("ReportFileName", xmlResponse.getVal("ReportFileName"));
				jsonArray.put(jsonObject1);
			} else {
				// In list mode, the first array element is a summary holding the total, fetched
				// and maximum hit counts, and one element per folder follows it.
				folderList = xmlResponse.createList("Folders", "Folder");

				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
				jsonObject1.put("noOfRecordsFetched", xmlResponse.getVal("noOfRecordsFetched"));
				jsonObject1.put("MaximumHitCount", xmlResponse.getVal("MaximumHitCount"));
				jsonArray.put(jsonObject1);

				// The cursor is reset before iterating, and each folder is left with skip() at the
				// end of the loop body.
				folderList.reInitialize();
				while (folderList.hasMoreElements()) {

					// Without a data class, each folder gets a fixed set of properties and
					// NoOfFields is 0.
					if (!"Y".equals(dataAlsoFlagFinal)) {
						JSONObject tempJsonObject = new JSONObject();

						tempJsonObject.put("FolderIndex", folderList.getVal("FolderIndex"));
						tempJsonObject.put("FolderName", folderList.getVal("FolderName"));
						tempJsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(
								folderList.getVal("RevisedDateTime"), dateFormat));
						tempJsonObject.put("CreationDateTime", EWUtility.dateAndTimeWithOutMilliSec(
								folderList.getVal("CreationDateTime"), dateFormat));
						tempJsonObject.put("AccessDateTime", EWUtility.dateAndTimeWithOutMilliSec(
								folderList.getVal("AccessDateTime"), dateFormat));
						tempJsonObject.put("Owner", folderList.getVal("Owner"));
						tempJsonObject.put("OwnerIndex", folderList.getVal("OwnerIndex"));
						tempJsonObject.put("DataDefName", folderList.getVal("DataDefName"));
						tempJsonObject.put("LoginUserRights", folderList.getVal("LoginUserRights"));

						// Makes one extra server call per folder, using the inherited inputXml
						// field, to list the parent's ancestors. Each ancestor name is appended
						// after a "/", except the session's start folder. The text up to the first
						// "/" is then removed. For ancestors start "Root", "A" and "B", the string
						// "Root/A/B" becomes "A/B". A failure is only logged, and the folder is
						// still listed with whatever path was built so far.
						try {
							folderPath = "";
							parentFolderIndex = folderList.getVal("ParentFolderIndex");

							this.inputXml = dmsinputxml.getGetAncestorListXml(sessionBean.getCabinetName(),
									sessionBean.getUserDbId(), parentFolderIndex, "N");
							String retAncestorListXml = sessionBean.execute(this.inputXml);
							DMSXmlResponse xmlAncestorResponse = new DMSXmlResponse(retAncestorListXml);
							DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");
							while (ancestorfolderList.hasMoreElements()) {
								String temp1FolderIndex = ancestorfolderList.getVal("FolderIndex");
								String tempParentFolderIndex = ancestorfolderList.getVal("ParentFolderIndex");
								if (!temp1FolderIndex.equals("0") && tempParentFolderIndex.equals("0")) {
								}
								if (!ancestorfolderList.getVal("FolderIndex")
										.equals(Integer.toString(sessionBean.getStartFolderId())))
									folderPath += "/";
								ft = ancestorfolderList.getVal("FolderType");
								String fn = ancestorfolderList.getVal("FolderName");
								folderPath += fn;
								ancestorfolderList.skip();
							}
							if (folderPath.indexOf("/") != -1)
								folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
						} catch (Exception e) {
							EWNGLogger.debug("", e, "");
						}
						tempJsonObject.put("FolderPath", folderPath);
						tempJsonObject.put("AccessType", folderList.getVal("AccessType"));
						tempJsonObject.put("ParentFolderIndex", folderList.getVal("ParentFolderIndex"));
						tempJsonObject.put("NoOfFields", 0);
						tempJsonObject.put("ImageVolumeIndex", folderList.getVal("ImageVolumeIndex"));
						tempJsonObject.put("FolderLock", folderList.getVal("FolderLock"));
						tempJsonObject.put("NoOfSubFolders", folderList.getVal("NoOfSubFolders"));
						tempJsonObject.put("NoOfDocuments", folderList.getVal("NoOfDocuments"));

						// LockByUserIndex is added only for a folder whose FolderLock is "Y".
						if ("Y".equalsIgnoreCase(folderList.getVal("FolderLock")))
							tempJsonObject.put("LockByUserIndex", folderList.getVal("LockByUserIndex"));

						tempJsonObject.put("ISSecureFlag", folderList.getVal("ISSecureFlag"));
						tempJsonObject.put("DeletedDateTime", EWUtility.dateAndTimeWithOutMilliSec(
								folderList.getVal("DeletedDateTime"), dateFormat));
						tempJsonObject.put("ObjectType", folderList.getVal("ObjectType"));
						jsonArray.put(tempJsonObject);
						// The array holds a reference to tempJsonObject, so this key still appears
						// in the output even though it is added after the put.
						tempJsonObject.put("ReferenceFlag", folderList.getVal("ReferenceFlag"));
					} else {
						// With a data class, each folder also gets FieldArray, parsed from its
						// DataDefinition XML. The counter i gives NoOfFields.
						int i = 0;
						JSONArray jsonFieldArray = new JSONArray();
						JSONObject tempJsonObject = new JSONObject();

						tempJsonObject.put("FolderIndex", folderList.getVal("FolderIndex"));
						tempJsonObject.put("FolderName", folderList.getVal("FolderName"));
						tempJsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(
								folderList.getVal("RevisedDateTime"), dateFormat));
						tempJsonObject.put("CreationDateTime", EWUtility.dateAndTimeWithOutMilliSec(
								folderList.getVal("CreationDateTime"), dateFormat));
						tempJsonObject.put("AccessDateTime", EWUtility.dateAndTimeWithOutMilliSec(
								folderList.getVal("AccessDateTime"), dateFormat));
						tempJsonObject.put("Owner", folderList.getVal("Owner"));
						tempJsonObject.put("OwnerIndex", folderList.getVal("OwnerIndex"));
						tempJsonObject.put("DataDefName", folderList.getVal("DataDefName"));
						tempJsonObject.put("LoginUserRights", folderList.getVal("LoginUserRights"));

						try {
							folderPath = "";
							parentFolderIndex = folderList.getVal("ParentFolderIndex");
							this.inputXml = dmsinputxml.getGetAncestorListXml(sessionBean.getCabinetName(),
									sessionBean.getUserDbId(), parentFolderIndex, "N");
							String retAncestorListXml = sessionBean.execute(this.inputXml);
							DMSXmlResponse xmlAncestorResponse = new DMSXmlResponse(retAncestorListXml);
							DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");
							while (ancestorfolderList.hasMoreElements()) {
								String temp1FolderIndex = ancestorfolderList.getVal("FolderIndex");
								String tempParentFolderIndex = ancestorfolderList.getVal("ParentFolderIndex");
								if (!temp1FolderIndex.equals("0") && tempParentFolderIndex.equals("0")) {
								}
								if (!ancestorfolderList.getVal("FolderIndex")
										.equals(Integer.toString(sessionBean.getStartFolderId())))
									folderPath += "/";
								ft = ancestorfolderList.getVal("FolderType");
								String fn = ancestorfolderList.getVal("FolderName");
								folderPath += fn;
								ancestorfolderList.skip();
							}
							if (folderPath.indexOf("/") != -1)
								folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
						} catch (Exception e) {
							EWNGLogger.debug("", e, "");
						}

						tempJsonObject.put("FolderPath", folderPath);
						tempJsonObject.put("AccessType", folderList.getVal("AccessType"));
						tempJsonObject.put("ParentFolderIndex", folderList.getVal("ParentFolderIndex"));
						tempJsonObject.put("FolderLock", folderList.getVal("FolderLock"));
						tempJsonObject.put("NoOfSubFolders", folderList.getVal("NoOfSubFolders"));
						tempJsonObject.put("NoOfDocuments", folderList.getVal("NoOfDocuments"));

						if ("Y".equalsIgnoreCase(folderList.getVal("FolderLock")))
							tempJsonObject.put("LockByUserIndex", folderList.getVal("LockByUserIndex"));

						tempJsonObject.put("DeletedDateTime", EWUtility.dateAndTimeWithOutMilliSec(
								folderList.getVal("DeletedDateTime"), dateFormat));
						String dataDefinition = folderList.getVal("DataDefinition");

						DMSXmlResponse fieldResponse = new DMSXmlResponse(dataDefinition);
						DMSXmlList docList = fieldResponse.createList("Fields", "Field");

						while (docList.hasMoreElements()) {
							JSONObject jsonFieldObject = new JSONObject();
							i++;

							jsonFieldObject.put("FieldName", docList.getVal("IndexName"));
							// Date fields (type "D") have their time part removed and are
							// formatted with the cabinet date format; other types are copied as
							// they are.
							if (docList.getVal("IndexType").equalsIgnoreCase("D")) {
								jsonFieldObject.put("FieldValue",
										EWUtility.dateWithOutTime(docList.getVal("IndexValue"), dateFormat));
							} else {
								jsonFieldObject.put("FieldValue", docList.getVal("IndexValue"));
							}
							jsonFieldObject.put("FieldIndex", docList.getVal("IndexId"));
							jsonFieldObject.put("FieldType", docList.getVal("IndexType"));

							jsonFieldArray.put(jsonFieldObject);
							docList.skip();
						}

						tempJsonObject.put("FieldArray", jsonFieldArray);
						tempJsonObject.put("NoOfFields", i);
						tempJsonObject.put("ImageVolumeIndex", folderList.getVal("ImageVolumeIndex"));
						tempJsonObject.put("ISSecureFlag", folderList.getVal("ISSecureFlag"));
						tempJsonObject.put("ObjectType", folderList.getVal("ObjectType"));
						tempJsonObject.put("ReferenceFlag", folderList.getVal("ReferenceFlag"));
						jsonArray.put(tempJsonObject);
					}

					folderList.skip();
				}
			}
		} else
			throw new EWException(xmlResponse.getVal("Error"), Integer.parseInt(xmlResponse.getVal("Status")));

		// The result is returned only on a successful status; every failure path above throws or
		// returns earlier.
		return jsonArray.toString();
	}

	/**
	 * Returns "" for null. "&" is replaced first so the entities added afterwards are not escaped
	 * again. For example, "A&B<1>" becomes "A&amp;B&lt;1&gt;".
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return "";
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Reads one part from a tokenizer that returns its "\u0017" delimiters, so an empty part gives
	 * "" instead of being skipped.
	 */
	private static String nextPart(StringTokenizer st) {
		// Past the end, every further call returns "", so a short record reads as empty trailing
		// parts.
		if (!st.hasMoreTokens())
			return "";
		String part = st.nextToken();
		// A delimiter in place of a value means the part was empty.
		if ("\u0017".equals(part))
			return "";
		if (st.hasMoreTokens())
			st.nextToken();
		return part;
	}

	public String createDDCreteria(JSONArray dataClassFields, String EncryptedFields) {
		String creteria = "";

		String separator1 = "\u0017";
		String separator2 = "\u0018";
		String separator3 = "\u0016";
		String separator4 = "\u0015";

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

				if (dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals("")
						|| dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals(null)) {
					creteria += separator4;
				} else {
					StringTokenizer st = new StringTokenizer(EncryptedFields, ",");

					String fieldval = dataClassFields.getJSONObject(i).getString("fieldValue").trim();
					while (st.hasMoreElements()) {
						String temp = st.nextToken().toLowerCase();
						if (dataClassFields.getJSONObject(i).getString("name").toLowerCase()
								.equals(temp.toLowerCase())) {
							fieldval = DataEncryption.decrypt(fieldval);
							break;
						}
					}

					creteria += fieldval;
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
	 * Needs sessionBean from initializeObject to read the cabinet DateFormat; if that read fails,
	 * DD/MM/YYYY is kept. An empty input gives "". A single date covers that one day. "from#to"
	 * gives a range in which a missing end defaults to 1/1/1970 or 1/1/2119. Both ends are
	 * rewritten as year-month-day.
	 */
	public String createDateCreteria(String date) {

		String CheckdateFormat = "DD/MM/YYYY";
		String dateFormat = "";

		try {
			CheckdateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat",
					"DD/MM/YYYY");
		} catch (EWException e) {
			e.printStackTrace();
		}

		// Empty date gives an empty criterion string
		if (date.equals("")) {
			return "";
		}

		String dateOp = "BETWEEN";

		String isBetween = "false";
		String fromDate = "";
		String dateTo = "";

		// "from#to" denotes a date range
		if (date.indexOf("#") != -1)
		{
			// Under DD/MM/YYYY, "5/3/2021#" has an empty upper end, so it gives
			// "BETWEEN,2021-03-05 00:00:01,2119-01-01 23:59:59". The defaults have equal day and
			// month, so they read the same under both slash formats.
			isBetween = "true";
			fromDate = date.substring(0, date.indexOf("#"));
			dateTo = date.substring(date.indexOf("#") + 1);

			if ("".equalsIgnoreCase(fromDate))
				fromDate = "1/1/1970";

			if ("".equalsIgnoreCase(dateTo))
				dateTo = "1/1/2119";
		} else {
			// A single date is used for both ends, giving a range from 00:00:01 to 23:59:59 on
			// that day.
			fromDate = date;
			dateTo = date;
		}

		if (!"".equals(fromDate)) {
			StringTokenizer stFirst = null;

			// The same conversion as in generateOutputParameterlist: the first part goes through
			// Integer.parseInt, then day and month are padded to two digits. An unrecognised
			// format leaves the text unchanged.
			if ("DD/MM/YYYY".equalsIgnoreCase(CheckdateFormat)) {
				stFirst = new StringTokenizer(fromDate, "/");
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
				int mon = c.get(Calendar.MONTH) + 1;
				int d1 = c.get(Calendar.DAY_OF_MONTH);
				int y = c.get(Calendar.YEAR);

				day = d1 + "";
				year = y + "";
				month = mon + "";

				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;

				fromDate = year + "-" + month + "-" + day;
			}
		}

		// The upper end goes through the same three format branches as the lower end.
		if (!"".equals(dateTo)) {
			StringTokenizer stFirst = null;

			if (CheckdateFormat.equalsIgnoreCase("DD/MM/YYYY")) {
				stFirst = new StringTokenizer(dateTo, "/");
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
			} else if (CheckdateFormat.equalsIgnoreCase("DD-MMM-YYYY")) {
				String date1 = dateTo;
				String day = "";
				String month = "";
				String year = "";

				Date d = new Date(date1);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				int mon = c.get(Calendar.MONTH) + 1;
				int d1 = c.get(Calendar.DAY_OF_MONTH);
				int y = c.get(Calendar.YEAR);

				day = d1 + "";
				year = y + "";
				month = mon + "";

				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;

				dateTo = year + "-" + month + "-" + day;
			}
		}
		// Both bounds get a time of day, so the range covers whole days from 00:00:01 to 23:59:59.
		return (dateOp + "," + fromDate + " 00:00:01," + dateTo + " 23:59:59");
	}
}
