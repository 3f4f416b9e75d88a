/*
 * Drives the search components of the running web app as supervisor and checks their answers
 * against the seeded Accounts folders and Invoice documents described below. Most tests build a
 * request with search(), may swap in field rows from amountOver() or overwrite its keys, send it
 * through WebApp.User.call, and read the answer rows with column(), which skips the leading count
 * row. Other tests post raw query parameters or JSON to servlet paths, passing the session's uid.
 * Folder and document searches that produce report files are checked, and each file is deleted
 * afterwards. Hook is named in a request so that a search orders its rows through it.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Searching documents and folders, full text, saved searches and search configurations,
 * the easy search and its suggestions, the web-API folder-name search and the custom sort hook.
 * The seed's folder Accounts (30) holds Invoice 2023-001 (30, Amount 120.50) and 2023-002 (31,
 * 75), its sub-folder Accounts 2024 (31) Invoice 2024-001 (32, 310).
 */
class SearchTest {

	/**
	 * Each call logs in afresh, so every test gets its own session.
	 */
	private static WebApp.User supervisor() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		return user;
	}

	/** The request of the search-configuration searches; general: name, owner, created (d/m/y#d/m/y). */
	private static JSONObject search(String name, String owner, String created, String dataClassId, JSONArray fields)
			throws Exception {
		// The eight general slots are read by position: name at 0, owner at 1, creation range at
		// 5, and the rest empty. For example, search("", "", "01/01/2024#31/12/2024", ...) fills
		// only slot 5.
		JSONArray general = new JSONArray();
		for (String v : new String[] { name, owner, "", "", "", created, "", "" })
			general.put(new JSONObject().put("fieldValue", v));
		// A blank dataClassId also blanks the class name, so no data class applies. Any other id
		// is sent with the name Invoice, whatever the id, which is how the unknown id 99 gets
		// sent.
		JSONObject dataClass = new JSONObject().put("dataClassName", dataClassId.isEmpty() ? "" : "Invoice")
				.put("dataClassId", dataClassId).put("dataClassFields", fields).put("sortDDTField", "N");
		// Batch 1 of size 10, sorted ascending on Name, fixes the row order the assertions
		// compare. Tests that need another order or full text overwrite settings, ftsType or
		// ftsSearchText on the returned object.
		return new JSONObject().put("result", new JSONObject().put("outputField", new JSONArray()))
				.put("thumbnailAlso", false).put("includereferences", "N").put("includeSubFolder", "true")
				.put("lookinfolderid", "0").put("ftsType", "").put("ftsSearchText", "").put("currentBatch", "1")
				.put("prevDocIndex", "0").put("generateReport", "false").put("maxHitCount", true)
				.put("settings", new JSONObject().put("sortOn", new JSONObject().put("name", "Name")).put("batchSize", "10")
						.put("sortOrder", "Ascending"))
				.put("inputFields", new JSONObject().put("general", general).put("keywords", new JSONArray())
						.put("globalIndex", new JSONArray()).put("dataClass", dataClass));
	}

	private static JSONArray amountOver(String value) throws Exception {
		// Builds one data-class row, Amount (id 4, type F) greater than value, joined with AND.
		// The value is sent as a string, so a non-number such as "lots" reaches the server
		// unchanged.
		return new JSONArray().put(new JSONObject().put("name", "Amount").put("id", "4").put("dataType", "F")
				.put("operator", "GreaterThan").put("fieldValue", value).put("logicalOperator", "AND"));
	}

	/** The values of key in the rows after the first (the counts). */
	private static List<String> column(JSONArray rows, String key) throws Exception {
		List<String> out = new ArrayList<>();
		// Starts at 1 because row 0 holds counts such as TotalNoOfRecords, so an answer with only
		// that row gives an empty list.
		for (int i = 1; i < rows.length(); i++)
			out.add(rows.getJSONObject(i).getString(key));
		return out;
	}

	private static JSONArray searchDocuments(WebApp.User user, JSONObject request) throws Exception {
		// The answer is parsed as an array, so error answers, which are single objects, are read
		// with user.call directly, as documentSearchMistakes does.
		return new JSONArray(user.call("Component.SearchConfiguration.SearchDocument", "", request.toString()));
	}

	@Test
	void documentSearchByNameFieldAndDateFindsExactlyTheMatches() throws Exception {
		WebApp.User user = supervisor();
		// The trailing * matches both 2023 invoices but not Invoice 2024-001.
		JSONArray byName = searchDocuments(user, search("Invoice 2023*", "", "", "", new JSONArray()));
		assertEquals("2", byName.getJSONObject(0).getString("TotalNoOfRecords"));
		assertEquals(List.of("Invoice 2023-001", "Invoice 2023-002"), column(byName, "DocumentName"));
		assertEquals(List.of("supervisor", "alice"), column(byName, "Owner"));

		// Amount > 100 keeps 120.50 (2023-001) and 310 (2024-001) and drops 75 (2023-002).
		// includeSubFolder lets 2024-001, which sits in Accounts 2024, be found.
		JSONArray byField = searchDocuments(user, search("", "", "", "2", amountOver("100")));
		assertEquals(List.of("Invoice 2023-001", "Invoice 2024-001"), column(byField, "DocumentName"));
		// Row 2 is the second document, Invoice 2024-001, and entry 1 of its FieldArray carries
		// Amount.
		JSONObject field = byField.getJSONObject(2).getJSONArray("FieldArray").getJSONObject(1);
		assertEquals("Amount=310", field.getString("FieldName") + "=" + field.getString("FieldValue"));

		// The range is day/month/year pairs joined by #, so only the document created 05/01/2024
		// falls in it.
		JSONArray byDate = searchDocuments(user, search("", "", "01/01/2024#31/12/2024", "", new JSONArray()));
		assertEquals(List.of("Invoice 2024-001"), column(byDate, "DocumentName"));
		assertEquals("05/01/2024 10:00:00", byDate.getJSONObject(1).getString("CreationDateTime"));

		// Only Invoice 2023-002 is owned by alice, and thumbnailAlso true adds a PNG data URI to
		// each row.
		JSONArray byOwner = searchDocuments(user, search("Invoice*", "alice", "", "", new JSONArray()).put("thumbnailAlso", true));
		assertEquals(List.of("Invoice 2023-002"), column(byOwner, "DocumentName"));
		assertTrue(byOwner.getJSONObject(1).getString("ThumbNailData").startsWith("data:image/png;base64,iVBOR"));

		// No seeded document matches Department = Sales, so a total of zero shows that this global
		// index row and its AND are applied to the Invoice* results.
		JSONObject byIndex = search("Invoice*", "", "", "", new JSONArray());
		byIndex.getJSONObject("inputFields").put("globalIndex", new JSONArray().put(new JSONObject().put("name", "Department").put("id", "101")
				.put("dataType", "S").put("operator", "equals").put("fieldValue", "Sales").put("logicalOperator", "AND")));
		assertEquals("0", searchDocuments(user, byIndex).getJSONObject(0).getString("TotalNoOfRecords"), "a global index row with its logical operator");
	}

	@Test
	void documentSearchMistakes() throws Exception {
		WebApp.User user = supervisor();
		// With no match, the answer holds only the count row, so its length is 1.
		JSONArray none = searchDocuments(user, search("No such document*", "", "", "", new JSONArray()));
		assertEquals(1, none.length());
		assertEquals("0", none.getJSONObject(0).getString("TotalNoOfRecords"));
		// An unknown data class id is answered by an object with error -50017 whose OperationError
		// names the id.
		JSONObject noClass = new JSONObject(user.call("Component.SearchConfiguration.SearchDocument", "",
				search("", "", "", "99", amountOver("1")).toString()));
		assertEquals(-50017, noClass.getInt("ErrorCode"));
		assertTrue(noClass.getString("OperationError").contains("99"));
		// A non-numeric value for the float field Amount yields an error text and no rows.
		String badNumber = user.call("Component.SearchConfiguration.SearchDocument", "",
				search("", "", "", "2", amountOver("lots")).toString());
		assertTrue(badNumber.contains("Invalid input received."), badNumber);
	}

	@Test
	void fullTextSearchRanksByOccurrences() throws Exception {
		// FTSIS with the text office finds 2023-001 and 2024-001. Sorting on Created lists
		// 2023-001 first, and the Rank values are expected to be 1 and 2 in that order.
		JSONObject request = search("", "", "", "", new JSONArray()).put("ftsType", "FTSIS").put("ftsSearchText", "office");
		request.getJSONObject("settings").put("sortOn", new JSONObject().put("name", "Created"));
		JSONArray found = searchDocuments(supervisor(), request);
		assertEquals(List.of("Invoice 2023-001", "Invoice 2024-001"), column(found, "DocumentName"));
		assertEquals(List.of("1", "2"), column(found, "Rank"));
	}

	/** Hook of the custom sort: the rows by DocumentIndex, highest first. */
	public static final class Hook {
		/**
		 * Reads the rows from JSON text and returns them as JSON text. The comparator subtracts a
		 * from b, so a higher DocumentIndex comes first: 30, 31, 32 becomes 32, 31, 30. A row
		 * without DocumentIndex gives "", and parseInt then throws.
		 */
		public static String byIndexDescending(EWSessionBean session, String rows) throws Exception {
			JSONArray in = new JSONArray(rows);
			List<JSONObject> list = new ArrayList<>();
			for (int i = 0; i < in.length(); i++)
				list.add(in.getJSONObject(i));
			list.sort((a, b) -> Integer.parseInt(b.optString("DocumentIndex")) - Integer.parseInt(a.optString("DocumentIndex")));
			return new JSONArray(list).toString();
		}
	}

	@Test
	void customSortHookOrdersTheRows() throws Exception {
		WebApp.User user = supervisor();
		// executeCustomSort, together with the class and method names, routes the result rows
		// through Hook.byIndexDescending.
		JSONObject request = search("Invoice*", "", "", "", new JSONArray()).put("executeCustomSort", true)
				.put("customSortClass", Hook.class.getName()).put("customSortMethod", "byIndexDescending");
		JSONArray sorted = searchDocuments(user, request);
		// Invoice* matches all three invoices, so the total is 3 and the hook puts 32 first.
		assertEquals("3", sorted.getJSONObject(0).getString("TotalNoOfRecords"));
		assertEquals(List.of("32", "31", "30"), column(sorted, "DocumentIndex"));
		// An unknown method name must produce an error object with no rows. The put changes
		// request in place, so this step has to come last.
		JSONObject missing = new JSONObject(user.call("Component.SearchConfiguration.SearchDocument", "",
				request.put("customSortMethod", "noSuchMethod").toString()));
		assertTrue(missing.has("ErrorCode") && !missing.has("DocumentName"), missing.toString());
	}

	@Test
	void folderSearchByNameFieldAndDate() throws Exception {
		WebApp.User user = supervisor();
		// Folder search takes the same request shape. Accounts* matches both folders, and the
		// sub-folder row's FolderPath names its parent, Accounts.
		JSONArray byName = new JSONArray(user.call("Component.SearchConfiguration.SearchFolder", "",
				search("Accounts*", "", "", "", new JSONArray()).toString()));
		assertEquals(List.of("Accounts", "Accounts 2024"), column(byName, "FolderName"));
		assertEquals("Accounts", byName.getJSONObject(2).getString("FolderPath"));
		// In the folder search, only Accounts 2024 passes Amount > 50.
		JSONArray byField = new JSONArray(user.call("Component.SearchConfiguration.SearchFolder", "",
				search("", "", "", "2", amountOver("50")).toString()));
		assertEquals(List.of("Accounts 2024"), column(byField, "FolderName"));
		// The same row with an empty logicalOperator must give the same result as with AND.
		JSONArray noJoin = new JSONArray(user.call("Component.SearchConfiguration.SearchFolder", "",
				search("", "", "", "2", new JSONArray().put(amountOver("50").getJSONObject(0).put("logicalOperator", ""))).toString()));
		assertEquals(List.of("Accounts 2024"), column(noJoin, "FolderName"), "a field without a logical operator");
		// Single-digit day and month, as in 1/3/2023#31/3/2023, are accepted and select only
		// Accounts.
		JSONArray byDate = new JSONArray(user.call("Component.SearchConfiguration.SearchFolder", "",
				search("", "", "1/3/2023#31/3/2023", "", new JSONArray()).toString()));
		assertEquals(List.of("Accounts"), column(byDate, "FolderName"));
		// With generateReport "true", the first row carries ReportFileName, a spreadsheet path the
		// test can open.
		JSONArray report = new JSONArray(user.call("Component.SearchConfiguration.SearchFolder", "",
				search("Accounts*", "", "", "", new JSONArray()).put("generateReport", "true").toString()));
		Path file = Path.of(report.getJSONObject(0).getString("ReportFileName"));
		// Row 0 holds the headers FolderName and Owner, and row 2 the second folder. The finally
		// block deletes the file even when the check fails.
		try (XSSFWorkbook book = new XSSFWorkbook(file.toFile())) {
			Sheet sheet = book.getSheetAt(0);
			assertEquals("FolderName/Owner/Accounts 2024/alice", sheet.getRow(0).getCell(0) + "/" + sheet.getRow(0).getCell(1)
					+ "/" + sheet.getRow(2).getCell(0) + "/" + sheet.getRow(2).getCell(1));
		} finally {
			Files.delete(file);
		}
	}

	@Test
	void webSearchComponentsFindByNameAndDataClass() throws Exception {
		WebApp.User user = supervisor();
		// This API takes the data-class fields as one delimited string carrying the same Amount >
		// 100 AND row that amountOver builds, and the class as name#id.
		String amount = "Amount\u00174\u0017F\u0017N\u0017GreaterThan\u0017100\u0017AND\u0018";
		JSONObject documents = new JSONObject().put("Parameters", new JSONObject().put("documentIndex", "0")
				.put("documentName", "Invoice*").put("ownerName", "").put("creationDate", "").put("modifiedDate", "")
				.put("type", "").put("orderBy", "2").put("sortOrder", "D").put("currentBatch", "1")
				.put("dataClassName", "Invoice#2").put("dataClassFields", amount).put("sortOnDDTField", "N")
				.put("noOfRecordsToFetch", "10"));
		// sortOrder D lists 2024-001 before 2023-001, and 2023-002 fails Amount > 100.
		JSONArray found = new JSONArray(user.call("Component.OmniDocsWeb.Search.SearchDocument", "", documents.toString()));
		assertEquals(List.of("Invoice 2024-001", "Invoice 2023-001"), column(found, "DocumentName"));
		// The extra query text &GenerateReport=true asks for a report file, which is checked to
		// exist and then deleted.
		Path report = Path.of(new JSONArray(user.call("Component.OmniDocsWeb.Search.SearchDocument", "&GenerateReport=true", documents.toString()))
				.getJSONObject(0).getString("ReportFileName"));
		assertTrue(Files.isRegularFile(report), "the report is asked for: " + report);
		Files.delete(report);
		// Looks under folder 30 for alice's folders created in 2024, with the range written as
		// BETWEEN,from,to.
		JSONObject folders = new JSONObject().put("Parameters", new JSONObject().put("folderIndex", "30")
				.put("folderName", "").put("ownerName", "alice").put("creationDate", "BETWEEN,1/1/2024,31/12/2024")
				.put("modifiedDate", "").put("orderBy", "2").put("sortOrder", "A").put("currentBatch", "1").put("from", "search")
				.put("dataClassName", "").put("dataClassFields", "").put("sortOnDDTField", "N").put("noOfRecordsToFetch", "10"));
		// This answer is an object holding FolderInfo rows and BatchingInfo counts, not the array
		// the other searches return.
		JSONObject folderAnswer = new JSONObject(user.call("Component.OmniDocsWeb.Search.SearchFolder", "", folders.toString()));
		assertEquals("Accounts 2024", folderAnswer.getJSONArray("FolderInfo").getJSONObject(0).getString("FolderName"));
		assertEquals("1", folderAnswer.getJSONObject("BatchingInfo").getString("TotalNoOfRecords"));
		// An unknown folderIndex is answered with an ErrorMessage that names it.
		folders.getJSONObject("Parameters").put("folderIndex", "999999");
		assertEquals("Folder 999999 not found.", new JSONObject(user.call("Component.OmniDocsWeb.Search.SearchFolder", "", folders.toString())).getString("ErrorMessage"));
	}

	@Test
	void webAccessSearchesTakeRequestParameters() throws Exception {
		WebApp.User user = supervisor();
		// Shared query parameters. Both calls send an empty JSON body and take all their criteria
		// from the query string.
		String common = "&incsubfolder=Y&Owner=&previous=N&dataClassFields=&sortDDTField=N&CurrentBatch=1&OrderBy=2"
				+ "&SortOrder=A&PrevDocIndex=0&noOfRecToFetch=10";
		JSONArray documents = new JSONArray(user.call("Component.webaccess.SearchDocument", common + "&LookInFolder=30"
				+ "&increferences=N&Name=Invoice*&Size=All&Type=&keyword=&between=&dateCriterion=&dataClassName="
				+ "&MeadiaMetaDataFields=&globalIndexFields=&searchFTS=&enableThesaurus=N", "{}"));
		assertEquals(List.of("Invoice 2023-001", "Invoice 2023-002", "Invoice 2024-001"), column(documents, "DocumentName"));
		// %23 is the URL encoding of #, so between arrives as 1/1/2024#31/12/2024.
		JSONArray folders = new JSONArray(user.call("Component.webaccess.SearchFolder", common + "&LookInFolder=0&Name=Acc*"
				+ "&between=1/1/2024%2331/12/2024&dateCriterion=Creation&dateTo=&dataClassName=", "{}"));
		assertEquals(List.of("Accounts 2024"), column(folders, "FolderName"));
	}

	@Test
	void fullTextDataGivesHitPagesAndWordBoxes() throws Exception {
		WebApp.User user = supervisor();
		// Asks for the hits of office in document 32. pageList lists each hit page followed by a
		// comma, and coordArray holds one string per page, each box ending in #.
		JSONObject hits = new JSONObject(user.call("Component.SearchConfiguration.GetFTSData", "",
				"{\"DocId\":\"32\",\"HghtWord\":\"office\",\"qryOpt\":\"0\"}"));
		assertEquals("1,", hits.getString("pageList"));
		assertEquals("110,10,170,26#480,10,540,26#", hits.getJSONArray("coordArray").getString(0));
		// each word adds its boxes, the page's first word too; a page that ends in the start of a word has no hit of it
		JSONObject words = new JSONObject(user.call("Component.SearchConfiguration.GetFTSData", "",
				"{\"DocId\":\"32\",\"HghtWord\":\"office OR quarterly\",\"qryOpt\":\"0\"}"));
		// The quarterly box is appended after the two office boxes on page 1.
		assertEquals("110,10,170,26#480,10,540,26#10,10,100,26#", words.getJSONArray("coordArray").getString(0));
		// Document 30 has no euro hits, yet a lowercase "or" still joins the words, so office
		// alone gives one box.
		assertEquals(0, new JSONObject(user.call("Component.SearchConfiguration.GetFTSData", "",
				"{\"DocId\":\"30\",\"HghtWord\":\"euro\",\"qryOpt\":\"0\"}")).getInt("noofhitpages"));
		assertEquals("130,10,190,26#", new JSONObject(user.call("Component.SearchConfiguration.GetFTSData", "",
				"{\"DocId\":\"30\",\"HghtWord\":\"office or euro\",\"qryOpt\":\"0\"}")).getJSONArray("coordArray").getString(0));
		JSONObject none = new JSONObject(user.call("Component.SearchConfiguration.GetFTSData", "",
				"{\"DocId\":\"32\",\"HghtWord\":\"chairs\",\"qryOpt\":\"0\"}"));
		assertEquals(0, none.getInt("noofhitpages"));
		// An unknown DocId is answered with an error text that names it.
		String missing = user.call("Component.SearchConfiguration.GetFTSData", "", "{\"DocId\":\"999\",\"HghtWord\":\"x\",\"qryOpt\":\"0\"}");
		assertTrue(missing.contains("Document 999 not found"), missing);
	}

	@Test
	void savedSearchIsAddedModifiedMadeAConfigurationAndDeleted() throws Exception {
		WebApp.User user = supervisor();
		// Saving a search returns its new FolderId, which every later step uses.
		JSONObject saved = new JSONObject(user.call("Component.SearchConfiguration.AddSaveSearchConfiguration", "",
				"{\"outputSearchConfig\":{\"name\":\"Big invoices\",\"type\":\"Document\"},\"minimum\":\"100\"}"));
		String folderId = saved.getString("FolderId");
		// Saving the same name again is refused, even with a different minimum.
		String again = user.call("Component.SearchConfiguration.AddSaveSearchConfiguration", "",
				"{\"outputSearchConfig\":{\"name\":\"Big invoices\",\"type\":\"Document\"},\"minimum\":\"50\"}");
		assertTrue(again.contains("Configuration already exists"), again);
		// Renames the saved criterion to Bigger invoices, and the folder search below finds it
		// under the new name.
		JSONObject modified = new JSONObject(user.call("Component.SearchConfiguration.ModifySaveSearchConfiguration", "",
				"{\"folderId\":\"" + folderId + "\",\"config\":{\"outputSearchConfig\":{\"name\":\"Bigger invoices\",\"type\":\"Document\"}}}"));
		assertEquals("Criterion modified successfully.", modified.getString("Success"));
		JSONArray criterion = new JSONArray().put(new JSONObject().put("name", "CriterionName").put("id", "21").put("dataType", "S")
				.put("operator", "equals").put("fieldValue", "Bigger invoices").put("logicalOperator", "AND"));
		// Searches folder 3 with data class 1 for CriterionName = Bigger invoices, which must give
		// exactly the saved folder.
		JSONArray byName = new JSONArray(user.call("Component.SearchConfiguration.SearchFolder", "",
				search("", "", "", "1", criterion).put("lookinfolderid", "3").toString()));
		assertEquals(List.of(folderId), column(byName, "FolderIndex"));
		String missing = user.call("Component.SearchConfiguration.ModifySaveSearchConfiguration", "",
				"{\"folderId\":\"999\",\"config\":{\"outputSearchConfig\":{\"name\":\"x\",\"type\":\"Document\"}}}");
		assertTrue(missing.contains("Criterion could not be modified"), missing);

		// Wraps the saved folder's id under flags.folderId, with data class 2 and the group
		// Finance (id 3).
		JSONObject configuration = new JSONObject().put("Configuration", new JSONObject().put("name", "Big invoices")
				.put("jsonObject", new JSONObject().put("searchConfiguration", new JSONObject().put("type", "Document")
						.put("flags", new JSONObject().put("folderId", folderId))
						.put("inputFields", new JSONObject().put("dataClass", new JSONObject().put("dataClassId", "2")))
						.put("settings", new JSONObject().put("groups", new JSONArray().put(new JSONObject().put("name", "Finance").put("id", "3")))))));
		JSONArray added = new JSONArray(user.call("Component.SearchConfiguration.AddSearchConfiguration", "", configuration.toString()));
		// Element 1 of the answer is JSON text whose ReloadId joins name, folder id and group id
		// with #, for example Big invoices#<folderId>#3.
		assertEquals("Big invoices#" + folderId + "#3", new JSONObject(added.getString(1)).getString("ReloadId"));
		String other = new JSONObject(user.call("Component.SearchConfiguration.AddSaveSearchConfiguration", "",
				"{\"outputSearchConfig\":{\"name\":\"Small invoices\",\"type\":\"Document\"},\"minimum\":\"1\"}")).getString("FolderId");
		// The same name pointed at a second saved folder is refused.
		String taken = user.call("Component.SearchConfiguration.AddSearchConfiguration", "", configuration.toString()
				.replace("\"folderId\":\"" + folderId + "\"", "\"folderId\":\"" + other + "\""));
		assertTrue(taken.contains("Configuration already exists"), "another configuration of the name: " + taken);
		assertTrue(listed(user).contains(folderId + "/SearchConfiguration - Document"), listed(user).toString());
		// Deleting with the type SaveSearchCreteria removes the configuration from the list.
		user.call("Component.Configuration.DeleteConfiguration", "", "{\"type\":\"SaveSearchCreteria\",\"FolderId\":\"" + folderId + "\"}");
		assertTrue(!listed(user).contains(folderId + "/SearchConfiguration - Document"), listed(user).toString());
		// Renaming it and emptying flags leaves no folder id, and that is answered with -50017.
		String unknown = user.call("Component.SearchConfiguration.AddSearchConfiguration", "",
				configuration.put("Configuration", configuration.getJSONObject("Configuration").put("name", "No such configuration")
						.put("jsonObject", new JSONObject(configuration.getJSONObject("Configuration").getJSONObject("jsonObject").toString()
								.replace("\"flags\":{\"folderId\":\"" + folderId + "\"}", "\"flags\":{}")))).toString());
		assertTrue(unknown.contains("-50017"), unknown);
	}

	/** The search configurations listed, as "FolderId/OpToolType". */
	private static List<String> listed(WebApp.User user) throws Exception {
		// Each entry is read as FolderId/OpToolType, so callers can check membership with
		// contains.
		JSONArray list = new JSONArray(user.call("Component.SearchConfiguration.GetSearchConfigurationList", "", "{}"));
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.length(); i++)
			out.add(list.getJSONObject(i).getString("FolderId") + "/" + list.getJSONObject(i).getString("OpToolType"));
		return out;
	}

	@Test
	void easySearchAndSuggestions() throws Exception {
		WebApp.User user = supervisor();
		// An easy search for office across all fields, sorted by _score in descending order, for
		// object type D.
		JSONObject request = new JSONObject().put("cabinetName", "docs").put("searchstr", "office").put("searchfield", "all")
				.put("searchfrom", "0").put("sortCriteria", "_score").put("sortorder", "desc").put("searchType", "")
				.put("batchSize", "10").put("searchIndex", "").put("type", "").put("dataDefFacets", "").put("globalFacets", "")
				.put("objType", "D");
		// Posts straight to the servlet, so the uid goes in the query string.
		JSONObject found = new JSONObject(user.post("servlet/ElasticSearchServlet?OD_UID=" + user.uid, request.toString()));
		JSONArray documents = found.getJSONArray("document");
		assertEquals(2, documents.length());
		JSONObject first = documents.getJSONObject(0).getJSONObject("DocumentSource");
		// The path separator is one backslash, escaped once by JSON and again by the Java literal.
		assertEquals("[\"32\"]/Invoice 2024-001/[\"Accounts\\\\Accounts 2024\"]", first.getJSONArray("documentid") + "/"
				+ first.getString("name") + "/" + first.getJSONArray("objectPath"));
		assertEquals(2, found.getJSONObject("Facets").getJSONObject("dataClass").getInt("Invoice"));
		assertEquals("office", found.getJSONObject("SearchedKeyword").getString("keyword"));
		JSONObject none = new JSONObject(user.post("servlet/ElasticSearchServlet?OD_UID=" + user.uid,
				request.put("searchstr", "nothing like this").toString()));
		assertEquals(0, none.getJSONArray("document").length());
		assertEquals("0", none.getString("NoOfRecordsReturned"));

		// batchSize 3 caps the suggestions at three, mixing document names with other values such
		// as INV-001.
		JSONObject suggestions = new JSONObject(user.post("servlet/EasySearchSuggestionsServlet?OD_UID=" + user.uid,
				"{\"searchStr\":\"inv\",\"batchSize\":\"3\"}"));
		assertEquals("[\"Invoice 2023-001\",\"INV-001\",\"Invoice 2023-002\"]",
				suggestions.getJSONObject("suggestions").getJSONArray("suggestions").toString());
		// A UserDBId that is not the session's gets the same -50146 as a call made without a
		// session.
		JSONObject badSession = new JSONObject(user.post("servlet/EasySearchSuggestionsServlet?OD_UID=" + user.uid,
				"{\"searchStr\":\"inv\",\"UserDBId\":\"12345\",\"cabinetName\":\"docs\"}"));
		assertEquals("-50146", badSession.optString("ErrorCode"), badSession.toString());
	}

	@Test
	void webApiFolderNameSearch() throws Exception {
		WebApp.User user = supervisor();
		// strName is appended URL-encoded, with %20 standing for a space.
		String path = "WebApiControllerServlet?requestCall=cyneRel.Folder.SearchFolderName&OD_UID=" + user.uid + "&cabinetName=docs&strName=";
		JSONObject found = new JSONObject(user.post(path + "Accounts%202024", "{}"));
		assertEquals("31/Accounts 2024/30/1", found.getString("FolderIndex") + "/" + found.getString("FolderName") + "/"
				+ found.getString("ParentFolderIndex") + "/" + found.getString("ImageVolumeIndex"));
		// A name with no match is answered with an empty object, not an error.
		assertEquals("{}", user.post(path + "No%20such%20folder", "{}"));
		// Changing only the cabinet name is answered with Status "Cabinet not found".
		String otherCabinet = user.post(path.replace("cabinetName=docs", "cabinetName=other") + "Accounts", "{}");
		assertEquals("Cabinet not found", new JSONObject(otherCabinet).getString("Status"));
	}
}
