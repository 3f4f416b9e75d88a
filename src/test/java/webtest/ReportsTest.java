/*
 * Calls the report servlets with query strings on one shared supervisor session and reads the
 * returned bytes as PDF text, as the first sheet of a workbook, or as UTF-8 CSV. get() builds the
 * servlet URL and returns the body alone. Tests that expect a refusal call admin.send directly to
 * read the status code, which the server gives as 500 for unknown folders or users, bad dates and
 * missing parameters. sheet() and hasRow() match cells by value rather than by position where the
 * layout allows. The saved-report tests write their own workbook with savedReport() and check that
 * each is sent once and then deleted.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The report servlets, read back as PDF (PDFBox), workbook (POI) or CSV. */
class ReportsTest {
	/**
	 * ISO form from LocalDate, year-month-day, computed once when the class loads; it is used both
	 * in queries and in the expected report text.
	 */
	private static final String TODAY = LocalDate.now().toString();
	/**
	 * One session for all tests, set by login() before any of them runs.
	 */
	private static WebApp.User admin;

	@BeforeAll
	static void login() throws Exception {
		admin = new WebApp.User();
		admin.login("supervisor", "supervisor351");
	}

	private static byte[] get(String servlet, String query) throws Exception {
		// query must start with &, since it is appended after OD_UID; an error reply's body is
		// returned too, and its status is not checked.
		return admin.send("servlet/" + servlet + "?OD_UID=" + admin.uid + query, "").body();
	}

	private static String pdf(byte[] bytes) throws Exception {
		// try-with-resources closes the document once its text is extracted.
		try (PDDocument document = PDDocument.load(bytes)) {
			return new PDFTextStripper().getText(document);
		}
	}

	/** The first sheet's rows, each the text of its cells. */
	private static List<List<String>> sheet(byte[] bytes) throws Exception {
		// Row iteration visits only the cells the workbook defines, so a list index equals the
		// column only when no earlier cell is missing; DataFormatter gives each cell as displayed
		// text.
		List<List<String>> rows = new ArrayList<>();
		try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(bytes))) {
			for (Row row : workbook.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				for (Cell cell : row)
					cells.add(new DataFormatter().formatCellValue(cell));
				rows.add(cells);
			}
		}
		return rows;
	}

	private static boolean hasRow(List<List<String>> rows, String... cells) {
		// True if some row holds every given value, in any order and not necessarily adjacent.
		return rows.stream().anyMatch(r -> r.containsAll(List.of(cells)));
	}

	@Test
	void cabinetSummaryCountsWhatTheCabinetHolds() throws Exception {
		List<List<String>> rows = sheet(get("cabinetSummary", "&repType=xlsx"));
		assertEquals("Cabinet: docs", rows.get(0).get(0));
		// The user count is parsed from the eighth row's label; a changed label makes parseInt
		// throw.
		int users = Integer.parseInt(rows.get(7).get(0).replace("Total number of users: ", ""));
		assertTrue(users >= 2, rows.get(7).toString());
		assertTrue(Integer.parseInt(rows.get(1).get(0).replace("Total number of folders: ", "")) >= 6);
		// The PDF shows the same count without the colon, tying both formats to one figure.
		assertTrue(pdf(get("cabinetSummary", "&repType=pdf")).contains("Total number of users " + users));
	}

	@Test
	void userLoginInfoListsTodaysLoginsAndRefusesABadDate() throws Exception {
		String text = pdf(get("userLoginInfoSummary", "&repType=pdf&StartDate=" + TODAY + "&ToDate=" + TODAY));
		assertTrue(text.contains("User log-in information report"), text);
		assertTrue(text.contains("supervisor " + TODAY), text);
		// A day that does not exist gives an empty body rather than an error status.
		assertEquals(0, get("userLoginInfoSummary", "&repType=pdf&StartDate=2024-02-30&ToDate=" + TODAY).length);
	}

	@Test
	void folderAclCoversTheSubtreeAndAnUnknownFolderGivesNoReport() throws Exception {
		// Level 0 with LeafFlag=Y takes folder 1 and the folders beneath it.
		List<List<String>> rows = sheet(get("folderACLSummary", "&repType=xlsx&SelFolderId=1&Level=0&LeafFlag=Y"));
		assertTrue(hasRow(rows, "Root", "supervisor", "0"), rows.toString());
		assertTrue(hasRow(rows, "Sub", "supervisor", "1"), rows.toString());
		List<List<String>> noLeaves = sheet(get("folderACLSummary", "&repType=xlsx&SelFolderId=1&Level=0&LeafFlag=N"));
		// With LeafFlag=N the subfolder drops out of the report.
		assertTrue(noLeaves.stream().noneMatch(r -> r.contains("Sub")), noLeaves.toString());
		// Needs the status code, so admin.send is used instead of get().
		assertEquals(500, admin.send("servlet/folderACLSummary?OD_UID=" + admin.uid + "&repType=xlsx&SelFolderId=999&Level=0&LeafFlag=Y", "").statusCode());
	}

	@Test
	void documentReportsOfAFolder() throws Exception {
		String withoutClass = new String(get("documentWithoutDataDefinitionSummary", "&repType=csv&SelFolderId=1&Level=0&LeafFlag=Y"),
				StandardCharsets.UTF_8);
		// CSV rows start with document name, folder and owner; the trailing comma pins the owner
		// as the third field.
		assertTrue(withoutClass.contains("Welcome,Sub,supervisor,"), withoutClass);
		String byUser = pdf(get("userDocumentSummary", "&repType=pdf&SelFolderId=2"));
		assertTrue(byUser.contains("supervisor"), byUser);
		// Only documents created in the given range and under folder 30 are listed.
		List<List<String>> created = sheet(get("docCreationConciseSummary",
				"&repType=xlsx&SelFolderId=30&Level=0&LeafFlag=Y&StartDate=2023-01-01&ToDate=2023-12-31"));
		assertTrue(hasRow(created, "Invoice 2023-001", "Accounts", "supervisor", "2023-03-15 10:00:00"), created.toString());
		assertTrue(hasRow(created, "Invoice 2023-002", "Accounts", "alice"), created.toString());
		assertTrue(created.stream().noneMatch(r -> r.contains("Invoice 2024-001")), created.toString());
		// Criterion fields joined by the U+0015 character: field index 3, operator, value and the
		// logical operator, then URL-encoded for the query.
		String criteria = URLEncoder.encode("3\u0015=\u0015INV-001\u0015AND", "UTF-8");
		List<List<String>> data = sheet(get("docDataConciseSummary",
				"&repType=xlsx&SelFolderId=30&Level=0&LeafFlag=Y&SelDataClass=2&DataClassName=Invoice&sfieldsvalue=" + criteria));
		// Amount is matched as formatted by DataFormatter, with two decimals.
		assertTrue(hasRow(data, "Invoice 2023-001", "supervisor", "INV-001", "120.50"), data.toString());
		assertTrue(data.stream().noneMatch(r -> r.contains("Invoice 2023-002")), data.toString());
	}

	@Test
	void makerCheckerRequestsByMakerAndState() throws Exception {
		// States= is last, so appending a letter filters by state; an empty value lists every
		// state.
		String query = "&repType=csv&Type=P&CheckerList=&OperationId=&Maker_InNotIn=I&Checker_InNotIn=I&RqstFromDate=&RqstToDate="
				+ "&ActnFromDate=&ActnToDate=&NoOfDays=&Operator=AND&MakerList=1&States=";
		String all = new String(get("makerCheckerRequestSummary", query), StandardCharsets.UTF_8);
		// The leading newline anchors the match to a row's start; the empty checker field shows as
		// two adjacent commas.
		assertTrue(all.contains("\nUser dave to be added,supervisor,,New clerk,Pending,2024-02-01 09:00:00,,"), all);
		assertTrue(all.contains("\nUser bob to be added to group Finance as a member,supervisor,alice,Joins finance,Accept,"), all);
		assertTrue(!all.contains("Still in use"), all);
		// Appending "A" makes States=A, which keeps accepted requests only.
		String accepted = new String(get("makerCheckerRequestSummary", query + "A"), StandardCharsets.UTF_8);
		assertTrue(accepted.contains("Joins finance") && !accepted.contains("New clerk"), accepted);
		// replace changes every "csv", which here occurs only in repType.
		List<List<String>> rows = sheet(get("makerCheckerRequestSummary", query.replace("csv", "xlsx")));
		// Row 2 is where the first request appears in the workbook.
		assertEquals("User dave to be added", rows.get(2).get(0), rows.toString());
	}

	@Test
	void folderReportsByDateAndByDataClass() throws Exception {
		List<List<String>> created = sheet(get("foldCreationConciseSummary",
				"&repType=xlsx&SelFolderId=1&Level=0&LeafFlag=Y&StartDate=" + TODAY + "&ToDate=" + TODAY));
		assertTrue(hasRow(created, "Sub", "Root", "supervisor"), created.toString());
		String criteria = URLEncoder.encode("1\u0015=\u0015LandingPageConfigurationAdmin\u0015AND", "UTF-8");
		List<List<String>> data = sheet(get("foldDataConciseSummary",
				"&repType=xlsx&SelFolderId=3&Level=0&LeafFlag=Y&SelDataClass=1&DataClassName=System_Config&sfieldsvalue=" + criteria));
		assertTrue(hasRow(data, "LandingPage", "LandingPageConfigurationAdmin"), data.toString());
		assertTrue(data.stream().noneMatch(r -> r.contains("MySearch")), data.toString());
		// An unknown folder with otherwise valid criteria gives 500.
		assertEquals(500, admin.send("servlet/foldDataConciseSummary?OD_UID=" + admin.uid
				+ "&repType=xlsx&SelFolderId=99999&Level=0&LeafFlag=Y&SelDataClass=1&DataClassName=System_Config&sfieldsvalue=" + criteria, "").statusCode());
	}

	@Test
	void dataClassAccessAndUserListing() throws Exception {
		List<List<String>> classes = sheet(get("dataDefinitionACLReport", "&repType=xlsx"));
		assertTrue(hasRow(classes, "Invoice") && hasRow(classes, "Data class access report:"), classes.toString());
		// The same report without repType is refused.
		assertEquals(500, admin.send("servlet/dataDefinitionACLReport?OD_UID=" + admin.uid, "").statusCode(), "no repType");
		// The space and slashes are URL-encoded before use as both start and end date.
		String from = URLEncoder.encode("01/01/2020 00:00", "UTF-8");
		List<List<String>> users = sheet(get("userListingSummary", "&repType=xlsx&type=ULR&GroupIdList=2&StartDate=" + from + "&ToDate=" + from));
		assertTrue(hasRow(users, "alice", "Alice"), users.toString());
		List<List<String>> supervisors = sheet(get("userListingSummary", "&repType=xlsx&type=ULR&GroupIdList=1&StartDate=" + from + "&ToDate=" + from));
		// Filtering by group 1 excludes members of group 2 only.
		assertTrue(supervisors.stream().noneMatch(r -> r.contains("alice")), supervisors.toString());
	}

	@Test
	void systemAccessCountsTodaysLogins() throws Exception {
		// The loginDuration parameter is optional: the report lists today's log-ins with or
		// without it.
		String csv = new String(get("systemAccessReport", "&repType=csv&reportType=D&StartDate=" + TODAY + "&ToDate=" + TODAY
				+ "&applicationName=&loginDuration=9"), StandardCharsets.UTF_8);
		assertTrue(csv.contains(TODAY + ",Omnidocs Client,"), csv);
		csv = new String(get("systemAccessReport", "&repType=csv&reportType=D&StartDate=" + TODAY + "&ToDate=" + TODAY + "&applicationName="), StandardCharsets.UTF_8);
		assertTrue(csv.contains(TODAY + ",Omnidocs Client,"), "without loginDuration: " + csv);
		// Report type M with an unparseable start date is refused with 500.
		assertEquals(500, admin.send("servlet/systemAccessReport?OD_UID=" + admin.uid + "&repType=csv&reportType=M&StartDate=someday&ToDate=&applicationName=", "")
				.statusCode(), "a start date the server refuses");
	}

	@Test
	void accessLogOfUsersAndOfGroups() throws Exception {
		// Type USR gives per-user detail for user 1 only.
		byte[] detail = get("UserLoginPeriodServlet", "&repType=csv&type=USR&UserIdList=1&StartDate=" + TODAY + "&ToDate=" + TODAY);
		String csv = new String(detail, StandardCharsets.UTF_8);
		assertTrue(csv.contains("User_Access_Detail_Report,") && csv.contains("\nsupervisor,Omnidocs Client," + TODAY), csv);
		assertTrue(!csv.contains("\nalice,"), csv);
		// Type UPRG summarises group 1, listing its members by name and a grand total.
		String text = pdf(get("UserLoginPeriodServlet", "&repType=pdf&type=UPRG&GroupIdList=1&StartDate=" + TODAY + "&ToDate=" + TODAY));
		assertTrue(text.contains("User Access Summary Report") && text.contains("Criteria") && text.contains("Supervisors supervisor") && text.contains("Grand Total"), text);
		// An unknown user ID and a non-date start date are each refused with 500.
		assertEquals(500, admin.send("servlet/UserLoginPeriodServlet?OD_UID=" + admin.uid + "&repType=csv&type=USR&UserIdList=999&StartDate=" + TODAY + "&ToDate=" + TODAY, "").statusCode());
		assertEquals(500, admin.send("servlet/UserLoginPeriodServlet?OD_UID=" + admin.uid + "&repType=csv&type=USR&UserIdList=1&StartDate=today&ToDate=" + TODAY, "").statusCode());
	}

	@Test
	void cabinetTreeIsAddedFromTheServersReportFile() throws Exception {
		// incCabTree=Y appends a folder tree section after the summary rows.
		String csv = new String(get("cabinetSummary", "&repType=csv&incCabTree=Y"), StandardCharsets.UTF_8);
		assertTrue(csv.startsWith("Cabinet summary report\nCabinet,docs\n"), csv);
		assertTrue(csv.contains("\nCabinet tree\nFolder,Owner,Documents,Created\n"), csv);
		assertTrue(csv.contains("\ndocs/Root/Sub,supervisor,1,") && csv.contains("\ndocs/Accounts/Accounts 2024,alice,1,"), csv);
		String text = pdf(get("cabinetSummary", "&repType=pdf&incCabTree=Y"));
		// In the PDF the tree row's fields are separated by spaces rather than commas.
		assertTrue(text.contains("Cabinet docs") && text.contains("\ndocs/Accounts/Accounts 2024 alice 1 "), text);
		List<List<String>> rows = sheet(get("cabinetSummary", "&repType=xlsx&incCabTree=Y"));
		assertEquals("Cabinet: docs", rows.get(0).get(0));
		assertTrue(hasRow(rows, "Cabinet tree") && hasRow(rows, "docs/Root/Sub", "supervisor", "1"), rows.toString());
	}

	@Test
	void folderDocumentReportOfFoldersAndOfDocumentsByData() throws Exception {
		// repType comes first so replace("xls", "pdf") changes the format only; the display fields
		// are name and Owner joined by six underscores.
		String query = "&repType=xls&SelDateType=0&SelFrmDate=&SelToDate=&dispSearchFields=name______Owner&dataClassDisplayFields=";
		// SelObjType=0 reports folders under folder 1; folders elsewhere stay out.
		List<List<String>> folders = sheet(get("folderDocumentSumm", query + "&SelObjType=0&SelFolderId=1&SelDataClass=0"));
		assertTrue(hasRow(folders, "Sub", "supervisor") && hasRow(folders, "Archive", "supervisor"), folders.toString());
		assertTrue(folders.stream().noneMatch(r -> r.contains("Accounts")), folders.toString());
		// with no data class fields picked, every column of the report, in the pdf as in the workbook
		String all = pdf(get("folderDocumentSumm", query.replace("xls", "pdf") + "&SelObjType=1&SelFolderId=30&SelDataClass=0")).replaceAll("\\s+", " ");
		assertTrue(all.contains(" Invoice 63 1 INV-003 310 "), all);
		assertEquals(500, admin.send("servlet/folderDocumentSumm?OD_UID=" + admin.uid + query + "&SelObjType=1&SelFolderId=99999&SelDataClass=0", "").statusCode());
		// Search fields joined by U+0017: a placeholder, field 3, type S, a placeholder, operator
		// Equals and the value.
		String fields = URLEncoder.encode("x\u00173\u0017S\u0017x\u0017Equals\u0017INV-001", "UTF-8");
		// dataclassIndexes names fields 3 and 4 with operator Equals, each ending in -; only field
		// 3 has a value.
		List<List<String>> documents = sheet(get("folderDocumentSumm", query + "&SelObjType=1&SelFolderId=30&SelDataClass=2"
				+ "&dataclassIndexes=3_Equals-4_Equals-&paramdcfields=" + fields));
		assertTrue(hasRow(documents, "Invoice 2023-001", "supervisor"), documents.toString());
		assertTrue(documents.stream().noneMatch(r -> r.contains("Invoice 2023-002")), documents.toString());
		// repType is last here so the format can be appended; empty paramdcfields means no value
		// filter, and InvoiceNo and Amount are added as columns.
		String shown = "&SelDateType=0&SelFrmDate=&SelToDate=&dispSearchFields=name______Owner&dataClassDisplayFields=__InvoiceNo______Amount"
				+ "&SelObjType=1&SelFolderId=30&SelDataClass=2&dataclassIndexes=3_Equals-4_Equals-&paramdcfields=&repType=";
		List<List<String>> withFields = sheet(get("folderDocumentSumm", shown + "xls"));
		// The header row shows the chosen columns in the order given.
		assertEquals(List.of("DOCUMENT NAME", "OWNER", "InvoiceNo", "Amount"), withFields.get(0));
		assertTrue(hasRow(withFields, "Invoice 2023-002", "alice", "INV-002", "75"), withFields.toString());
		String text = pdf(get("folderDocumentSumm", shown + "pdf"));
		assertTrue(text.contains("\nInvoice 2023-002 alice INV-002 75\n"), text);
	}

	@Test
	void licenceViolationsAreTheLogInsBeyondTheLicensedCount() throws Exception {
		// A second session logs in beside the shared one so today's log-ins exceed the licensed
		// count.
		WebApp.User alice = new WebApp.User();
		alice.login("alice", "alice123");
		String csv = new String(get("UserLoginPeriodServlet", "&repType=csv&type=ALVR&applicationName=&StartDate=" + TODAY + "&ToDate=" + TODAY),
				StandardCharsets.UTF_8);
		assertTrue(csv.contains("Application_License_Violation_Details"), csv);
		// (?s) lets . cross lines; the row must carry today's timestamp, a count digit from 2 to 9
		// and then 1.
		assertTrue(csv.matches("(?s).*\n" + TODAY + " [0-9:]+,Omnidocs Client,alice,[2-9],1,\n.*"), csv);
	}

	@Test
	void folderSearchReport() throws Exception {
		String csv = new String(get("savefolderreport", "&repType=csv&SortBy=2&SortOrder=A&SearchOption=&Name=&Owner=&DateFrom=&DateTo="
				+ "&CurrentBatch=1&SelectedDataDefIndex=-1&DDCriteria=&LookInFolder=1&SubFolder=N&CallerFlag=0"), StandardCharsets.UTF_8);
		// With CSV output the first line is the column header.
		assertTrue(csv.startsWith("FOLDER NAME,OWNER"), csv);
		assertTrue(csv.contains("\nInbox,supervisor,") && csv.contains("\nSub,supervisor,"), csv);
		// LookInFolder is last so each check appends the folder index, then the batch.
		String query = "&repType=csv&SortBy=2&SortOrder=A&SearchOption=&Name=&Owner=&DateFrom=&DateTo=&SelectedDataDefIndex=-1&DDCriteria=&SubFolder=N"
				+ "&CallerFlag=0&LookInFolder=";
		// from the second batch on, of a folder with fewer folders than a batch: no rows
		assertEquals("FOLDER NAME,OWNER,MODIFIED DATE,NO OF SUB FOLDERS,CREATION DATE,ACCESSED DATE,DATA CLASS\n", assertTimeoutPreemptively(
				Duration.ofSeconds(30), () -> new String(get("savefolderreport", query + "1&CurrentBatch=2"), StandardCharsets.UTF_8)));
		// An unknown folder to look in gives 500.
		assertEquals(500, admin.send("servlet/savefolderreport?OD_UID=" + admin.uid + query + "99999&CurrentBatch=1", "").statusCode());
	}

	@Test
	void folderSearchReportOfMoreThanABatchAndByCreationDate() throws Exception {
		// nanoTime keeps the parent name unique across runs, so folders left by earlier runs
		// cannot match.
		String parent = "P" + System.nanoTime();
		JSONArray names = new JSONArray();
		// Eleven child paths under one new parent, "parent/F1" through "parent/F11".
		for (int i = 1; i <= 11; i++)
			names.put(parent + "/F" + i);
		// Folder 8 receives the parent, which by the report below holds all eleven children.
		admin.call("Component.OmniDocsWeb.Folder.AddMultipleFolder", "", new JSONObject().put("ParentFolderIndex", "8").put("ArrayOfFolders", names).toString());
		String query = "&SortBy=2&SortOrder=A&SearchOption=&Name=&Owner=&CurrentBatch=1&SelectedDataDefIndex=-1&DDCriteria=&CallerFlag=0";
		List<List<String>> rows = assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> sheet(get("savefolderreport", "&repType=xls" + query + "&DateFrom=&DateTo=&LookInFolder=8&SubFolder=Y")));
		// The parent's path ends in a space and its subfolder count is 11.
		assertTrue(hasRow(rows, "Root / Inbox / Archive / " + parent + " ", "supervisor", "11"), rows.toString());
		// Every child path starts with "parent / F", so F1 through F11 give exactly 11 rows.
		assertEquals(11, rows.stream().filter(r -> !r.isEmpty() && r.get(0).startsWith("Root / Inbox / Archive / " + parent + " / F")).count());
		// dateCriteria=Created with a day/month/year range; LookInFolder is given by name here.
		String csv = new String(get("savefolderreport", "&repType=csv" + query + "&DateFrom=01/01/2023&DateTo=31/12/2023&dateCriteria=Created"
				+ "&LookInFolder=docs&SubFolder=N"), StandardCharsets.UTF_8);
		// Only folders created in that range appear, so the later folder whose name begins the
		// same is absent.
		assertTrue(csv.contains("\nAccounts,supervisor,3-1-2023 09:00,0,") && !csv.contains("Accounts 2024"), csv);
	}

	@Test
	void licenceSummaryOfTheGivenLicences() throws Exception {
		String licence = "<License><UserType>%s</UserType><CreationLimit>%s</CreationLimit><ConcurrencyLimit>%s</ConcurrencyLimit>"
				+ "<LicenseUsed>%s</LicenseUsed></License>";
		// Three licences: user types F and E, and Z for the unknown-type case.
		String xml = "<Licenses>" + String.format(licence, "F", 10, 5, 2) + String.format(licence, "E", 20, 8, 3)
				+ String.format(licence, "Z", 1, 1, 0) + "</Licenses>";
		// The licence XML travels URL-encoded in the query, not in a body.
		String text = pdf(get("licenseSummaryReport", "&repType=pdf&responseXml=" + URLEncoder.encode(xml, "UTF-8")));
		// each type's label; an unknown type keeps the label of the row before it
		assertTrue(text.contains("Type of user Limit on creation") && text.contains("Fixed user type 10 5 2")
				&& text.contains("External portal 20 8 3") && text.contains("External portal 1 1 0"), text);
	}

	@Test
	void exportReportTurnsTheGridIntoPdfAndWorkbook() throws Exception {
		// %s is the format; configParam's first element is empty and the two folder rows follow,
		// only Beta having ReceivedDate.
		String json = "{\"Format\":\"%s\",\"ReportName\":\"Folders\",\"Type\":\"Folder\",\"configParam\":[{},"
				+ "{\"FolderName\":\"Alpha\",\"Owner\":\"alice\"},{\"FolderName\":\"Beta\",\"Owner\":\"bob\",\"ReceivedDate\":\"2024-05-01\"}]}";
		String text = pdf(admin.send("servlet/ExportReport?OD_UID=" + admin.uid, String.format(json, "pdf")).body());
		assertTrue(text.contains("Alpha") && text.contains("Beta"), text);
		List<List<String>> rows = sheet(admin.send("servlet/ExportReport?OD_UID=" + admin.uid, String.format(json, "xlsx")).body());
		// Row 3 is Beta; its missing second field shows as an empty cell.
		assertEquals(List.of("Beta", "", "bob"), rows.get(3).subList(0, 3));
		// Column 17 holds Received Date: its header in row 1 and Beta's value in row 3.
		assertEquals("Received Date/2024-05-01", rows.get(1).get(17) + "/" + rows.get(3).get(17));
	}

	private static File savedReport() throws Exception {
		// createTempFile puts the workbook in the system temporary directory with a unique name
		// after the prefix.
		File report = File.createTempFile("Omni_SearchReport1", ".xlsx");
		// Both resources close after write, so the file is complete before the servlet reads it.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(report)) {
			Row row = workbook.createSheet().createRow(0);
			row.createCell(0).setCellValue("Name");
			row.createCell(1).setCellValue("Welcome");
			workbook.write(out);
		}
		return report;
	}

	@Test
	void savedReportsAreSentOnceAndRemoved() throws Exception {
		File report = savedReport();
		// Backslashes are doubled so a Windows path stays valid inside the JSON string.
		String body = "{\"reportPath\":\"" + report.getAbsolutePath().replace("\\", "\\\\") + "\",\"fileFormat\":\"csv\",\"fileName\":\"Saved\"}";
		// The single row comes back as CSV with a trailing comma.
		assertEquals("Name,Welcome,\n", admin.post("servlet/GeneralSaveReport?OD_UID=" + admin.uid, body));
		assertFalse(report.exists());
		// A second request for the same, now deleted, path is refused.
		assertEquals(500, admin.send("servlet/GeneralSaveReport?OD_UID=" + admin.uid, body).statusCode());
		File outside = new File("target", report.getName());
		// Moving a new workbook into target/ puts it outside the folder the servlet reads from.
		java.nio.file.Files.move(savedReport().toPath(), outside.toPath());
		assertEquals(500, admin.send("servlet/GeneralSaveReport?OD_UID=" + admin.uid, body.replace(report.getAbsolutePath(), outside.getAbsolutePath())).statusCode());
		assertTrue(outside.delete(), "a workbook outside the report folder is neither sent nor removed");
		report = savedReport();
		// The newer servlet takes path, format and name as query parameters and answers with the
		// workbook itself.
		List<List<String>> rows = sheet(admin.send("servlet/GeneralSaveReportNew?OD_UID=" + admin.uid + "&fileFormat=xlsx&fileName=Saved&reportPath="
				+ URLEncoder.encode(report.getAbsolutePath(), "UTF-8"), "").body());
		assertEquals(List.of("Name", "Welcome"), rows.get(0));
		assertFalse(report.exists());
		// genSaveReport.jsp puts the report's path, format and name into the session for /servlet/genSaveReport
		report = savedReport();
		// The form ends with fileNam=, so each send appends the report name.
		String form = "reportPath=" + URLEncoder.encode(report.getAbsolutePath(), "UTF-8") + "&fileFormat=csv&fileNam=";
		HttpResponse<byte[]> page = admin.send("genSaveReport.jsp?OD_UID=" + admin.uid, "application/x-www-form-urlencoded",
				(form + "FOLDER_DATA_REPORT").getBytes(StandardCharsets.UTF_8));
		assertEquals("Name,Welcome,\n", new String(page.body(), StandardCharsets.UTF_8));
		// The download name comes from the report name key, not from the file.
		assertTrue(page.headers().firstValue("Content-Disposition").get().contains("filename=\"Folder data report.csv\""));
		assertFalse(report.exists());
		assertEquals(500, admin.send("genSaveReport.jsp?OD_UID=" + admin.uid, "application/x-www-form-urlencoded",
				(form + "FOLDER_DATA_REPORT").getBytes(StandardCharsets.UTF_8)).statusCode(), "a report sent already");
		// A report name the servlet cannot resolve is refused even though the workbook path is
		// valid.
		assertEquals(500, admin.send("genSaveReport.jsp?OD_UID=" + admin.uid, "application/x-www-form-urlencoded",
				(form + "NO_SUCH_REPORT").getBytes(StandardCharsets.UTF_8)).statusCode(), "a report name the bundle lacks");
	}
}
