/*
 * Drives the running web application over HTTP to check process configurations from end to end.
 * Wizard configurations are drafted, completed, modified, summarised and deleted, search and
 * import configurations are stored as folders, and folder paths are found or made. Documents and
 * instruments are uploaded, reminders are dismissed and transferred records are received. The
 * static helpers build JSON or form bodies and parse the answers, and each web test chains them so
 * that a folder index returned by one call feeds the next. Other tests call the library classes
 * directly: hook loading from XML, workbook formula checks, and object locks held by session beans
 * that are built from live sessions.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlevel.docupload.XLSValidator;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.omniprocess.lockObject;
import com.garlevel.omniprocess.implementation.OPAbstractImplementation;
import com.garlevel.omniprocess.main.OPLoadImplClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Process configurations and their wizard. */
class ProcessTest {
	/**
	 * Prefixes for request calls; each helper appends a method name, so OP +
	 * "retreiveDestinationObjectId" names one call on the process component.
	 */
	private static final String OP = "Component.omniProcess.";
	private static final String WIZ = "Component.omniProcessWizard.";

	/**
	 * Each call makes a new User and logs it in, so a caller that calls it twice holds two
	 * separate User objects.
	 */
	private static WebApp.User supervisor() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		return user;
	}

	/**
	 * Form-encodes a query value; slashes in a path become %2F, so a whole path travels as one
	 * parameter.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The index of a folder path below the cabinet, made when missing (retreiveDestinationObjectId). */
	private static JSONObject path(WebApp.User user, String path, boolean make) throws Exception {
		// The make flag goes out as the text true or false in EnableFolderCreation, and the body
		// is an empty JSON object.
		String answer = user.call(OP + "retreiveDestinationObjectId", "&folderPath=" + enc(path) + "&EnableFolderCreation=" + make, "{}");
		// The answer may come as an array or as an object; only the first element of an array is
		// kept, so callers read ObjectIndex or Failure from the same kind of object either way.
		return answer.startsWith("[") ? new JSONArray(answer).getJSONObject(0) : new JSONObject(answer);
	}

	/** configListOP as "name=OpToolType" entries, for the names that start with prefix. */
	private static List<String> listed(WebApp.User user, String prefix) throws Exception {
		// Only FolderName entries that start with the prefix are kept, so with Loans the list
		// holds Loans itself and its step entries such as Loans - Check.
		JSONArray list = new JSONArray(user.call(WIZ + "configListOP", "", "{}"));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("FolderName").startsWith(prefix))
				names.add(list.getJSONObject(i).getString("FolderName") + "=" + list.getJSONObject(i).getString("OpToolType"));
		// Natural order makes the comparison independent of the server's order; "Loans - Check"
		// sorts before "Loans=..." because a space comes before '=' at the sixth character.
		names.sort(null);
		return names;
	}

	/**
	 * Documents come back ordered by name, so callers can pick them by position, for example Alpha
	 * before Beta.
	 */
	private static JSONArray documents(WebApp.User user, String folder) throws Exception {
		return new JSONObject(user.call("Component.OmniDocsWeb.Document.documentList", "", "{\"FolderIndex\":\"" + folder + "\",\"OrderBy\":\"Name\"}"))
				.getJSONArray("Documents");
	}

	/**
	 * Reads back a stored wizard configuration by its folder index; after deletion the answer
	 * carries an error code in place of omniProcessData.
	 */
	private static JSONObject details(WebApp.User user, String folder) throws Exception {
		return new JSONObject(user.call(WIZ + "configDetailsOPWizard", "", "{\"FolderIndex\":\"" + folder + "\"}"));
	}

	/**
	 * Every action is Standard with pathType New, and actionPath is a folder name such as
	 * Approved, which later shows up as a folder below the look-in folder.
	 */
	private static JSONObject action(String name, String path) throws Exception {
		return new JSONObject().put("actionName", name).put("actionType", "Standard").put("actionPath", path).put("pathType", "New");
	}

	/**
	 * Takes alternating name and index arguments, so groups("QA Staff", "-1") gives one entry; an
	 * odd number of arguments would make nameIndex[i + 1] run out of bounds.
	 */
	private static JSONArray groups(String... nameIndex) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < nameIndex.length; i += 2)
			a.put(new JSONObject().put("groupName", nameIndex[i]).put("groupIndex", nameIndex[i + 1]));
		return a;
	}

	/** The wizard's data: a document process in lookIn, uploaded by Finance, checked then signed. */
	private static JSONObject wizard(String name, String folder, String lookIn) throws Exception {
		// Three report entries, all unchecked, with the id doubling as the report name.
		JSONArray reports = new JSONArray();
		for (String report : new String[] { "Approve report", "Reject report", "Done report" })
			reports.put(new JSONObject().put("id", report).put("reportName", report).put("checked", "false"));
		// The two steps are chained by source: Check takes from Upload and Sign takes from
		// Check.Approve, which is why Sign's includeFolder later equals the Approved folder.
		JSONArray steps = new JSONArray()
				.put(new JSONObject().put("stepName", "Check").put("source", "Upload").put("checkerGroupOperations", groups("QA Staff", "-1"))
						.put("action", new JSONArray().put(action("Approve", "Approved")).put(action("Reject", "Rejected"))))
				.put(new JSONObject().put("stepName", "Sign").put("source", "Check.Approve").put("checkerGroupOperations", groups("Supervisors", "1"))
						.put("action", new JSONArray().put(action("Done", "Signed"))));
		// The flags folderId is empty for a new draft and holds the configuration's folder index
		// when modifying or adding. The draftFolder and submitFolder values are left empty, and
		// the server fills them later.
		JSONObject data = new JSONObject()
				.put("initiateData", new JSONObject().put("name", name).put("type", "Document").put("lookInFolderId", lookIn)
						.put("lookInFolderName", "docs/Root/Inbox/Archive/" + name)
						.put("uploadMethods", new JSONArray().put(new JSONObject().put("id", "CSV").put("checked", "false"))
								.put(new JSONObject().put("id", "Omniscan").put("checked", "false"))))
				.put("flags", new JSONObject().put("folderId", folder))
				.put("dataClassObject", new JSONObject().put("fileNameConvList", "InvoiceNo")
						.put("dataClass", new JSONObject().put("dataClassIndex", "2").put("dataClassName", "Invoice").put("dataFields", new JSONArray())))
				.put("actionDefinitionData", new JSONObject().put("uploadStep", new JSONObject().put("draftFolder", "").put("submitFolder", "")
						.put("uploadGroupOperations", groups("Finance", "3"))).put("step", steps))
				.put("reportData", new JSONObject().put("report", reports));
		// Wrapped under omniProcessData, the key the wizard calls and configDetailsOPWizard share;
		// the delete call takes the lower-case key omniprocessData instead.
		return new JSONObject().put("omniProcessData", data);
	}

	@Test
	void wizardConfigurationIsDraftedAddedListedReadSummarisedModifiedAndDeleted() throws Exception {
		WebApp.User user = supervisor();
		// The look-in folder is made before the wizard is called because its index goes into
		// initiateData.lookInFolderId.
		String lookIn = path(user, "docs/Root/Inbox/Archive/Loans", true).getString("ObjectIndex");

		// The answer is a JSON array of JSON strings, so each element is parsed a second time with
		// new JSONObject.
		JSONArray drafted = new JSONArray(user.call(WIZ + "AddConfigurationOPWizardDraft", "", wizard("Loans", "", lookIn).toString()));
		assertEquals("Configuration Added Successfully", new JSONObject(drafted.getString(0)).getString("Success"));
		// ReloadId has the form name#folderIndex#3, so for Loans it splits into Loans, the new
		// folder index and 3; that folder index identifies the configuration from here on.
		String[] reload = new JSONObject(drafted.getString(1)).getString("ReloadId").split("#");
		assertEquals("Loans/3", reload[0] + "/" + reload[2]);
		String folder = reload[1];
		// A draft is listed only under its own tool type and has no step entries yet.
		assertEquals(List.of("Loans=OPConfigurationWizardDraft"), listed(user, "Loans"));

		// Modifying the draft keeps the same folder, as ReloadId shows, and switching
		// fileNameConvList from InvoiceNo to Amount proves that the stored data is replaced.
		JSONObject renamed = wizard("Loans", folder, lookIn);
		renamed.getJSONObject("omniProcessData").getJSONObject("dataClassObject").put("fileNameConvList", "Amount");
		JSONArray modified = new JSONArray(user.call(WIZ + "ModifyOPConfigurationWizard", "", renamed.toString()));
		assertEquals("Loans#" + folder + "#3", new JSONObject(modified.getString(1)).getString("ReloadId"));
		assertEquals("Amount", details(user, folder).getJSONObject("omniProcessData").getJSONObject("dataClassObject").getString("fileNameConvList"));

		// Adding with the draft's folder index turns the draft into a full configuration in that
		// same folder.
		JSONArray added = new JSONArray(user.call(WIZ + "AddConfigurationOPWizard", "", wizard("Loans", folder, lookIn).toString()));
		assertEquals("Configuration Added Successfully", new JSONObject(added.getString(0)).getString("Success"));
		assertEquals("Loans#" + folder + "#3", new JSONObject(added.getString(1)).getString("ReloadId"));
		// Elements 2 and 3 are objects rather than strings, and their keys differ in case:
		// draftFolderId against submitFolderID.
		String draft = added.getJSONObject(2).getString("draftFolderId"), submit = added.getJSONObject(3).getString("submitFolderID");
		// There is one entry per step plus the upload step, each named "Loans - <step>", and the
		// parent is now of type OPConfigurationWizard.
		assertEquals(List.of("Loans - Check=ToolProcess - Document", "Loans - Sign=ToolProcess - Document",
				"Loans - Upload=ToolUpload - Document", "Loans=OPConfigurationWizard"), listed(user, "Loans"));
		// The returned draft and submit indexes must match the folders made under those names
		// below the look-in folder.
		assertEquals(List.of(draft, submit), List.of(path(user, "docs/Root/Inbox/Archive/Loans/draft", false).getString("ObjectIndex"),
				path(user, "docs/Root/Inbox/Archive/Loans/submit", false).getString("ObjectIndex")));

		// Reading the details back shows that the server filled in the folder indexes that
		// wizard() left empty.
		JSONObject stored = details(user, folder).getJSONObject("omniProcessData").getJSONObject("actionDefinitionData");
		assertEquals(draft + "/" + submit, stored.getJSONObject("uploadStep").getString("draftFolder") + "/" + stored.getJSONObject("uploadStep").getString("submitFolder"));
		JSONObject check = stored.getJSONArray("step").getJSONObject(0), sign = stored.getJSONArray("step").getJSONObject(1);
		String approved = path(user, "docs/Root/Inbox/Archive/Loans/Approved", false).getString("ObjectIndex");
		// The first step takes in the submit folder, and its Approve action resolves to the index
		// of the Approved folder.
		assertEquals(submit + "/" + approved, check.getString("includeFolder") + "/" + check.getJSONArray("action").getJSONObject(0).getString("actionId"));
		assertEquals(approved, sign.getString("includeFolder"), "the second step takes in what the first one approved");

		// GroupList answers with every group; the checks below use only the names.
		JSONArray groupList = new JSONArray(user.call(WIZ + "GroupList", "", "{}"));
		List<String> groupNames = new ArrayList<>();
		for (int i = 0; i < groupList.length(); i++)
			groupNames.add(groupList.getJSONObject(i).getString("GroupName"));
		assertTrue(groupNames.containsAll(List.of("Everyone", "Finance", "QA Staff", "Supervisors")), groupNames.toString());
		// Comparing the list with a case-insensitive sorted copy checks the order without fixing
		// the full content.
		assertEquals(groupNames.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), groupNames);

		// The summary form has its own shape: step groups and actions by name only, with
		// actionPath as a bare folder name.
		String steps = new JSONArray().put(new JSONObject().put("stepName", "Check").put("stepGroups", "QA Staff")
				.put("stepActions", new JSONArray().put(new JSONObject().put("actionName", "Approve").put("actionPath", "Approved"))))
				.put(new JSONObject().put("stepName", "Sign").put("stepGroups", "Supervisors")
						.put("stepActions", new JSONArray().put(new JSONObject().put("actionName", "Done").put("actionPath", "Signed")))).toString();
		// Values holding slashes or JSON are URL-encoded, and the servlet answers with a PDF body.
		String form = "processType=Document&processName=Loans&lookinfolder=" + enc("docs/Root/Inbox/Archive/Loans") + "&dataclass=Invoice"
				+ "&objectName=InvoiceNo&uploadMethods=Manual&uploadGroups=Finance&steps=" + enc(steps);
		byte[] pdf = user.send("servlet/DownloadSummary?OD_UID=" + user.uid, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8)).body();
		String text;
		try (PDDocument document = PDDocument.load(pdf)) {
			// Runs of whitespace collapse to one space because text extraction may break lines
			// anywhere, so phrases that span a line break still match.
			text = new PDFTextStripper().getText(document).replaceAll("\\s+", " ");
		}
		// Each phrase is matched as a substring of the collapsed text; the last one checks only
		// the opening of the Sign step's move sentence.
		for (String expected : new String[] { "Loans", "Data class : Invoice", "Upload Finance", "Check QA Staff",
				"If the action is Approve then move to docs/Root/Inbox/Archive/Loans/Approved", "Sign Supervisors", "Done then move to" })
			assertTrue(text.contains(expected), expected + " in " + text);

		// The stored configuration is sent back with alreadyAddedGroupOperations filled in:
		// Finance for the upload step and each step's own checkerGroupOperations for that step.
		JSONObject again = details(user, folder);
		JSONObject data = again.getJSONObject("omniProcessData");
		data.getJSONObject("actionDefinitionData").getJSONObject("uploadStep").put("alreadyAddedGroupOperations", groups("Finance", "3"));
		JSONArray storedSteps = data.getJSONObject("actionDefinitionData").getJSONArray("step");
		for (int i = 0; i < storedSteps.length(); i++)
			storedSteps.getJSONObject(i).put("alreadyAddedGroupOperations", storedSteps.getJSONObject(i).getJSONArray("checkerGroupOperations"));
		// The new Return action on Sign goes in with an empty actionId, and a matching Return
		// report is added; the check below expects the server to resolve that actionId to the
		// Rejected folder's index.
		storedSteps.getJSONObject(1).getJSONArray("action").put(action("Return", "Rejected").put("actionId", ""));
		data.getJSONObject("reportData").getJSONArray("report").put(new JSONObject().put("id", "Return report").put("reportName", "Return report").put("checked", "false"));
		String modifyAnswer = user.call(WIZ + "ModifyExistingOPConfiguration", "", again.toString());
		// Checking the prefix first makes a failure show the raw answer rather than a JSON parse
		// error.
		assertTrue(modifyAnswer.startsWith("["), modifyAnswer);
		JSONArray existing = new JSONArray(modifyAnswer);
		assertEquals("Loans#" + folder + "#3", new JSONObject(existing.getString(1)).getString("ReloadId"));
		String rejected = path(user, "docs/Root/Inbox/Archive/Loans/Rejected", false).getString("ObjectIndex");
		assertEquals(rejected, details(user, folder).getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
				.getJSONArray("step").getJSONObject(1).getJSONArray("action").getJSONObject(1).getString("actionId"));

		// Delete takes folderId together with the data under the lower-case key omniprocessData.
		JSONObject delete = new JSONObject().put("folderId", folder).put("omniprocessData", wizard("Loans", folder, lookIn).getJSONObject("omniProcessData"));
		assertEquals("Search Condition Deleted Successfully", new JSONObject(user.call(WIZ + "DeleteConfigurationOPWizard", "", delete.toString())).getString("Success"));
		assertEquals(List.of(), listed(user, "Loans"));
		// The details call still answers after deletion, so the error code is searched for in its
		// text.
		assertTrue(details(user, folder).toString().contains("-50017"), "a deleted configuration has no details");
	}

	@Test
	void searchAndImportConfigurationsAreStoredAsSystemConfigFolders() throws Exception {
		WebApp.User user = supervisor();
		// The search settings travel in the query string; %23 is an encoded #, which joins a field
		// and its operator as in Name#like or InvoiceNo#equals.
		String search = "&name=Due+invoices&type=Document&scope=All&lookinfolder=Root&includereferences=N&includesubfolder=Y"
				+ "&general=Name&generaloperations=Name%23like&date=Created&dateoperations=After&dataclass=Invoice"
				+ "&dataclassoperations=InvoiceNo%23equals&othersettings=none&configtype=OPConfiguration&category=Search"
				+ "&LookInFolderId=1&lookInFolderName=Root";
		// As in the wizard test, the ReloadId sits in the second array element and is parsed
		// twice.
		String[] reload = new JSONObject(new JSONArray(user.call(OP + "AddConfigurationOP", search, "{}")).getString(1)).getString("ReloadId").split("#");
		assertEquals("Due invoices/3", reload[0] + "/" + reload[2]);
		// The configuration is stored as a folder whose data fields hold the config type, the
		// category and the name; searching the serialized array for IndexValue entries avoids
		// depending on the order of the fields.
		JSONObject stored = new JSONObject(user.call("Component.OmniDocsWeb.Folder.folderProperty", "", "{\"FolderIndex\":\"" + reload[1] + "\"}"));
		String values = stored.getJSONArray("dataDefFields").toString();
		assertTrue(values.contains("\"IndexValue\":\"OPConfiguration\"") && values.contains("\"IndexValue\":\"Search\"")
				&& values.contains("\"IndexValue\":\"Due invoices\""), values);

		// The new search is expected first among the OPConfiguration entries, with its folder
		// index matching the ReloadId.
		JSONArray listed = new JSONArray(user.call("Component.Configuration.GetConfigurationList", "", "{\"type\":\"OPConfiguration\"}"));
		assertEquals("Due invoices/" + reload[1] + "/OPConfiguration", listed.getJSONObject(0).getString("FolderName") + "/"
				+ listed.getJSONObject(0).getString("FolderId") + "/" + listed.getJSONObject(0).getString("OpToolType"));

		// Import settings name a destination folder index instead of a look-in path and use
		// configtype importTool.
		String imported = "&name=Scans&type=Document&scope=All&destinationFoldInfo=2&cdocumentName=FileName&documentNameval=original"
				+ "&dataclass=Contract&dataclassoperations=Party%23Stage&configtype=importTool";
		reload = new JSONObject(new JSONArray(user.call(OP + "AddConfigurationImport", imported, "{}")).getString(1)).getString("ReloadId").split("#");
		assertEquals("Scans/3", reload[0] + "/" + reload[2]);
		values = new JSONObject(user.call("Component.OmniDocsWeb.Folder.folderProperty", "", "{\"FolderIndex\":\"" + reload[1] + "\"}"))
				.getJSONArray("dataDefFields").toString();
		// Import tools are stored under the Tools category, where searches use Search.
		assertTrue(values.contains("\"IndexValue\":\"importTool\"") && values.contains("\"IndexValue\":\"Tools\"")
				&& values.contains("\"IndexValue\":\"Scans\""), values);
	}

	@Test
	void pathsAreFoundOrMadeDocumentsMovedIntoInstrumentsAndNotificationsDismissed() throws Exception {
		WebApp.User user = supervisor();
		// The Archive folder of the test data has index 8, which the missing path below reports as
		// its last existing folder.
		assertEquals("8", path(user, "docs/Root/Inbox/Archive", false).getString("ObjectIndex"));
		JSONObject missing = path(user, "docs/Root/Inbox/Archive/Intake/2024", false);
		// With creation off, a path that lacks two levels answers Failure yes, with the deepest
		// existing folder, Archive (8), and the first missing name, Intake.
		assertEquals("yes/8/Intake", missing.getString("Failure") + "/" + missing.getString("LastObjectIndex") + "/" + missing.getString("LastObjectName"));
		// Leaving out EnableFolderCreation altogether behaves like false.
		String unasked = user.call(OP + "retreiveDestinationObjectId", "&folderPath=" + enc("docs/Root/Inbox/Archive/Intake/2024"), "{}");
		assertTrue(unasked.contains("\"Failure\":\"yes\""), "without EnableFolderCreation: " + unasked);
		// With creation on, both missing levels are made, and a second lookup without creation
		// finds the same index.
		String made = path(user, "docs/Root/Inbox/Archive/Intake/2024", true).getString("ObjectIndex");
		assertEquals(made, path(user, "docs/Root/Inbox/Archive/Intake/2024", false).getString("ObjectIndex"));
		// A path whose first segment is not docs is refused as invalid instead of being looked up.
		assertEquals("Invalid Input Path", path(user, "other/Root", false).getString("Failure"));

		// UserList answers with the members of one group index: four for group 2 and one for group
		// 3, each carrying its name, mail and ParentGroupIndex.
		JSONArray users = new JSONArray(user.call(WIZ + "UserList", "", "{\"groupIndex\":\"2\"}"));
		assertEquals(4, users.length());
		assertEquals("alice/alice@example.com/2", users.getJSONObject(0).getString("Name") + "/" + users.getJSONObject(0).getString("Mail")
				+ "/" + users.getJSONObject(0).getString("ParentGroupIndex"));
		assertEquals(1, new JSONArray(user.call(WIZ + "UserList", "", "{\"groupIndex\":\"3\"}")).length());

		// The index is wrapped in DCIndex; a known data class answers with an array of fields,
		// while the unknown index 99 answers with an object holding Status.
		JSONArray fields = new JSONArray(user.call(WIZ + "DataClassProperty", "", "{\"DCIndex\":{\"dataclassIndex\":\"3\"}}"));
		assertEquals("Party/S/N,Stage/S/Y", fields.getJSONObject(0).getString("IndexName") + "/" + fields.getJSONObject(0).getString("IndexType") + "/"
				+ fields.getJSONObject(0).getString("ValueExist") + "," + fields.getJSONObject(1).getString("IndexName") + "/"
				+ fields.getJSONObject(1).getString("IndexType") + "/" + fields.getJSONObject(1).getString("ValueExist"));
		assertTrue(new JSONObject(user.call(WIZ + "DataClassProperty", "", "{\"DCIndex\":{\"dataclassIndex\":\"99\"}}")).has("Status"));

		String scan = path(user, "docs/Root/Inbox/Archive/Intake/scan", true).getString("ObjectIndex");
		// The copy targets the scan folder made just above; afterwards that folder is expected to
		// hold at least two documents.
		JSONObject copied = new JSONObject(user.call("Component.OmniDocsWeb.Document.CopyDocument", "",
				"{\"CopyDocument\":{\"documentId\":\"1#1\",\"toId\":\"" + scan + "\",\"parentId\":\"2\"}}"));
		assertEquals("COPY_DOCUMENT_SUCCESS", copied.getString("SuccessMessage"));
		JSONArray scanned = documents(user, scan);
		// The selected documents are passed as their indexes joined with #.
		String docs = scanned.getJSONObject(0).getString("DocumentIndex") + "#" + scanned.getJSONObject(1).getString("DocumentIndex");
		// The move makes an instrument folder named INV-9 under the folder made earlier and fills
		// its data class fields, with field 4 sent as JSON null.
		JSONObject move = new JSONObject().put("draftFolderID", made).put("ParentFolderIndex", made).put("instrumentName", "INV-9")
				.put("dataclassName", "Invoice").put("dataclassIndex", "2").put("selectedDocumentIndex", docs).put("sourceParentIndex", scan)
				.put("processFolderID", path(user, "docs/Root/Inbox/Archive/Intake", false).getString("ObjectIndex")).put("totalNumberofDocuments", "1")
				.put("fieldType", new JSONArray().put(new JSONObject().put("FieldIndex", "3").put("FieldType", "S").put("FieldValue", "INV-9"))
						.put(new JSONObject().put("FieldIndex", "4").put("FieldType", "F").put("FieldValue", JSONObject.NULL)));
		JSONObject moved = new JSONObject(user.call(WIZ + "FolderTypeOmniProcessMoveDocument", "", new JSONObject().put("FolderTypeOmniProcessMoveDocument", move).toString()));
		assertEquals("Folder Created Successfully", moved.getString("SuccessMessage"));
		// The instrument folder lands below made, so its path ends in INV-9, and both selected
		// documents move into it.
		String instrument = path(user, "docs/Root/Inbox/Archive/Intake/2024/INV-9", false).getString("ObjectIndex");
		assertEquals(2, documents(user, instrument).length());
		String values = new JSONObject(user.call("Component.OmniDocsWeb.Folder.folderProperty", "", "{\"FolderIndex\":\"" + instrument + "\"}")).toString();
		assertTrue(values.contains("\"DataDefName\":\"Invoice\"") && values.contains("\"IndexValue\":\"INV-9\""), values);
		// Moving out its documents removes the source folder, so the lookup of its path now fails.
		assertEquals("yes", path(user, "docs/Root/Inbox/Archive/Intake/scan", false).getString("Failure"), "the emptied source folder is deleted");

		String reminders = "Component.OmniDocsWeb.AlarmsReminders.Reminders";
		// RemindersData packs two entries separated by |, each with comma-separated fields that
		// name the made folder and a text.
		new JSONObject(user.call(reminders, "", "{\"Reminders\":{\"OperationType\":\"F\",\"RemindersData\":\"1," + made
				+ ",2020-01-02 10:00,Sort the intake|1," + made + ",2020-01-03 10:00,File the intake\"}}"));
		String view = "Component.OmniDocsWeb.AlarmsReminders.ViewAllAlarmsReminders";
		// The view lists only the reminders of the made folder, so the two just set are the whole
		// list.
		String listFolder = "{\"ViewAllReminders\":{\"ObjIndex\":\"" + made + "\",\"ObjType\":\"F\",\"AllReminders\":\"T\",\"AllAlarms\":\"N\","
				+ "\"Action\":\"R\",\"OperationType\":\"F\",\"FlatRemindersAlso\":\"N\"}}";
		JSONArray set = new JSONArray(user.call(view, "", listFolder));
		assertEquals(2, set.length());
		// The reminder indexes are joined with # and URL-encoded, since a bare # would end the
		// query string.
		String ids = set.getJSONObject(0).getString("ReminderIndex") + "#" + set.getJSONObject(1).getString("ReminderIndex");
		JSONArray dismissed = new JSONArray(user.call(OP + "DismissNotification", "&ReminderIndexes=" + enc(ids), "{}"));
		assertEquals("Notification dismissed successfully.", new JSONObject(dismissed.getString(0)).getString("Success"));
		assertEquals(0, new JSONArray(user.call(view, "", listFolder)).length());
		// Dismissing the same indexes a second time gives no Success.
		assertFalse(user.call(OP + "DismissNotification", "&ReminderIndexes=" + enc(ids), "{}").contains("Success"), "dismissed ones are gone");
	}

	/** A hook as a process configuration names it: answers who called it and with what. */
	public static class EchoHook extends OPAbstractImplementation {
		@Override
		public String executeMethod(String infoXml, String identifier) {
			// Returns the identifier, a colon and then the XML, so the test can see both arguments
			// as the loader passed them.
			return identifier + ":" + infoXml;
		}
	}

	@Test
	void hooksAreLoadedByTheClassNameTheirXmlGives() throws Exception {
		Path dir = Files.createTempDirectory("hooks");
		// The hook file names EchoHook as the Pre-Hook and leaves the Post-Hook class empty.
		Path named = Files.writeString(dir.resolve("hook.xml"), "<Hooks>\n<Pre-Hook><ClassName>" + EchoHook.class.getName()
				+ "</ClassName></Pre-Hook>\n<Post-Hook><ClassName></ClassName></Post-Hook>\n</Hooks>");
		// readXml runs first on the file; later loadHookClass calls use the class names it read,
		// as the last case shows with an empty path.
		OPLoadImplClass.readXml(named.toString());
		// Type 1 picks the Pre-Hook; the info XML loses its declaration and is wrapped in
		// Hook/InfoXml with empty Status and Message before executeMethod sees it.
		String answer = new OPLoadImplClass().loadHookClass(null, null, "<?xml version=\"1.0\"?><NGOAddFolder_Input><A>1</A></NGOAddFolder_Input>",
				named.toString(), 1, "upload");
		assertEquals("upload:<?xml version=\"1.0\"?><Hook><InfoXml><NGOAddFolder_Input><A>1</A></NGOAddFolder_Input></InfoXml>"
				+ "<Status></Status><Message></Message></Hook>", answer);
		// Type 2 selects the Post-Hook, whose class name is empty, and fails with -8003.
		assertEquals(-8003, assertThrows(EWException.class, () -> new OPLoadImplClass().loadHookClass(null, null, "<NGOX/>", "", 2, "")).getErrorCode(),
				"no class configured for the post-hook");
		// After a file names a class that does not exist, the pre-hook fails with -8001 even
		// though the path is empty, so the class names come from the last readXml.
		OPLoadImplClass.readXml(Files.writeString(dir.resolve("missing.xml"), "<Pre-Hook><ClassName>no.such.Hook</ClassName></Pre-Hook>").toString());
		assertEquals(-8001, assertThrows(EWException.class, () -> new OPLoadImplClass().loadHookClass(null, null, "<NGOX/>", "", 1, "")).getErrorCode());
	}

	@Test
	void workbooksAreMadeHarmlessOrRefusedForTheirFormulas() throws Exception {
		Path dir = Files.createTempDirectory("xls");
		File good = dir.resolve("rates.xlsx").toFile();
		// One row holds text starting with =, text starting with -, plain text and one real
		// formula.
		try (Workbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(good)) {
			Row row = book.createSheet("Rates").createRow(0);
			row.createCell(0).setCellValue("=1+1");
			row.createCell(1).setCellValue("-5");
			row.createCell(2).setCellValue("plain");
			row.createCell(3).setCellFormula("SUM(1,2)");
			book.write(out);
		}
		// With no restricted function present, validate answers true and rewrites the file in
		// place.
		assertTrue(XLSValidator.validate(good.getPath(), "HYPERLINK, WEBSERVICE"));
		try (FileInputStream in = new FileInputStream(good); Workbook book = WorkbookFactory.create(in)) {
			Row row = book.getSheetAt(0).getRow(0);
			// Text that starts with = or - gains a leading apostrophe, so =1+1 becomes '=1+1,
			// while plain text and the harmless formula stay as they were.
			assertEquals("'=1+1/'-5/plain/SUM(1,2)", row.getCell(0).getStringCellValue() + "/" + row.getCell(1).getStringCellValue() + "/"
					+ row.getCell(2).getStringCellValue() + "/" + row.getCell(3).getCellFormula());
		}
		File bad = dir.resolve("links.xls").toFile();
		// An .xls workbook with one text cell and a HYPERLINK formula, a function on the
		// restricted list.
		try (Workbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(bad)) {
			Sheet sheet = book.createSheet("Links");
			sheet.createRow(0).createCell(0).setCellValue("=cmd");
			sheet.createRow(1).createCell(0).setCellFormula("HYPERLINK(\"http://127.0.0.1/\",\"x\")");
			book.write(out);
		}
		long size = bad.length();
		// The refused workbook keeps its size, and no links_out.xls copy is left beside it.
		assertFalse(XLSValidator.validate(bad.getPath(), "HYPERLINK, WEBSERVICE"));
		assertEquals(size, bad.length(), "a refused workbook stays as it was");
		assertFalse(dir.resolve("links_out.xls").toFile().exists());
		File nested = dir.resolve("nested.xlsx").toFile();
		try (Workbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(nested)) {
			// The restricted name sits inside an IF, so the check has to look into nested
			// formulas.
			book.createSheet("Links").createRow(0).createCell(0).setCellFormula("IF(TRUE,HYPERLINK(\"http://127.0.0.1/\",\"x\"),\"\")");
			book.write(out);
		}
		assertFalse(XLSValidator.validate(nested.getPath(), "HYPERLINK, WEBSERVICE"), "a restricted function inside a formula");
	}

	/** Removes the uploaded files that the servlets leave in the session's folder of the ini folder, and the folders they emptied. */
	private static void removeUploads(String extension) {
		// Looks one level below the ini folder and removes only files that start with abc and end
		// in the extension; deleting a folder succeeds only once it is empty, so folders that
		// still hold other files stay.
		for (File dir : new File("config/ngdbini/odwebini").listFiles(File::isDirectory))
			for (File f : dir.listFiles((d, n) -> n.startsWith("abc") && n.endsWith(extension)))
				if (f.delete())
					dir.delete();
	}

	/** A multipart form: the fields (name, value, ...) and then a file part. */
	private static String form(WebApp.User user, String path, String part, String file, String content, String... fields) throws Exception {
		// Fields come in name and value pairs, and the file part comes last with its content
		// placed verbatim, so a caller can append more parts inside that content.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
		body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(part).append("\"; filename=\"").append(file)
				.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(content).append("\r\n--XyZ--\r\n");
		// The answer body is read back as UTF-8 text.
		return new String(user.send(path, "multipart/form-data; boundary=XyZ", body.toString().getBytes(StandardCharsets.UTF_8)).body(),
				StandardCharsets.UTF_8);
	}

	@Test
	void importedDocumentsAreFiledWithTheirDataAndAnnounced() throws Exception {
		WebApp.User user = supervisor();
		String folder = path(user, "docs/Root/Inbox/Archive/Imports", true).getString("ObjectIndex");
		// A local SMTP server on port 2525 catches the announcement mail; the test expects exactly
		// one message to arrive there.
		GreenMail mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		String answer;
		try {
			answer = form(user, "servlet/ImportDocument?OD_UID=" + user.uid, "file", "memo.txt", "Memo to file", "DocExt", "txt", "destFolderIndex", folder,
					"documentName", "Memo", "dataClassName", "Invoice", "dataClassIndex", "2", "dfList", "3\u0015S\u0015INV-77\u00154\u0015F\u001512",
					"Comments", "Please file it", "FullFolderName", "Imports", "UserList", "alice#2#alice@example.com#Alice#Smith");
			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(1, received.length, answer);
			assertEquals("alice@example.com/Document Memo added to Imports", received[0].getAllRecipients()[0] + "/" + received[0].getSubject());
		} finally {
			// The server is stopped and the servlet's leftover .txt uploads are removed even when
			// an assertion fails.
			mail.stop();
			removeUploads(".txt");
		}
		// The answer is plain text, checked only after cleanup, and it ends in Message:Success.
		assertTrue(answer.contains("Document imported successfully") && answer.endsWith("Message:Success"), answer);
		JSONObject memo = documents(user, folder).getJSONObject(0);
		assertEquals("Memo", memo.getString("DocumentName"));
		// The field value INV-77 sent in dfList must appear among the stored document's
		// properties.
		String data = new JSONObject(user.call("Component.OmniDocsWeb.Document.GetDocumentProperty", "", "{\"DocumentIndex\":\"" + memo.getString("DocumentIndex") + "\"}")).toString();
		assertTrue(data.contains("INV-77"), data);
		// An empty file part is refused with a message instead of being stored.
		assertEquals("\"Message\":\"CANNOT UPLOAD 0KB FILE\"", form(user, "servlet/ImportDocument?OD_UID=" + user.uid, "file", "empty.txt", "",
				"DocExt", "txt", "destFolderIndex", folder));
	}

	@Test
	void instrumentsAreUploadedWithTheirDataKeptAsDraftsOrSubmitted() throws Exception {
		WebApp.User user = supervisor();
		String draft = path(user, "docs/Root/Inbox/Archive/Deeds/draft", true).getString("ObjectIndex");
		String submit = path(user, "docs/Root/Inbox/Archive/Deeds/submit", true).getString("ObjectIndex");
		// UploadInstrument runs through the ControllerServlet, with a multipart body holding the
		// Object JSON and the file.
		String url = "ControllerServlet?requestCall=" + WIZ + "UploadInstrument&OD_UID=" + user.uid;
		JSONObject deed = new JSONObject().put("isExisting", false).put("name", "Deed").put("ext", "txt").put("objDataclass", new JSONObject()
				.put("name", "Invoice").put("fields", new JSONArray().put(new JSONObject().put("id", "3").put("type", "S").put("value", "INV-12"))));
		JSONObject upload = new JSONObject().put("draftFolderID", draft).put("submitFolderID", submit).put("instrumentType", "Document")
				.put("instrumentDocument", deed);
		// With isSubmitButtonPressed set to false the instrument stays in the draft folder; the
		// success text is the same for both choices.
		String kept = form(user, url, "Deed.txt", "Deed.txt", "A deed", "Object", upload.toString(), "isSubmitButtonPressed", "false");
		assertEquals("Folder is submitted successfully", new JSONObject(kept).getString("Success"));
		JSONObject doc = documents(user, draft).getJSONObject(0);
		assertEquals("Deed", doc.getString("DocumentName"));
		String data = new JSONObject(user.call("Component.OmniDocsWeb.Document.GetDocumentProperty", "", "{\"DocumentIndex\":\"" + doc.getString("DocumentIndex") + "\"}")).toString();
		assertTrue(data.contains("INV-12"), data);
		// Uploading the same name into draft a second time fails with -50173.
		String twice = form(user, url, "Deed.txt", "Deed.txt", "Another deed", "Object", upload.toString(), "isSubmitButtonPressed", "false");
		assertTrue(twice.contains("-50173"), twice);

		deed.put("name", "Lease");
		// The next upload is named Lease and submitted, so it lands in the submit folder and draft
		// still holds only Deed.
		String submitted = form(user, url, "Lease.txt", "Lease.txt", "A lease", "Object", upload.toString(), "isSubmitButtonPressed", "true");
		assertEquals("Folder is submitted successfully", new JSONObject(submitted).getString("Success"));
		assertEquals("Lease", documents(user, submit).getJSONObject(0).getString("DocumentName"));
		assertEquals(1, documents(user, draft).length());
		deed.put("name", "Tool").put("ext", "exe");
		// The exe extension is refused, and the leftover upload is removed before the assertion
		// can fail.
		String refused = form(user, url, "Tool.exe", "Tool.exe", "MZ", "Object", upload.toString(), "isSubmitButtonPressed", "false");
		removeUploads(".exe");
		assertTrue(refused.contains("CANOT_UPLOADexeFILE_TYPE"), refused);

		// a folder instrument: each file becomes its own document
		JSONArray both = new JSONArray().put(new JSONObject().put("name", "Alpha").put("ext", "txt")).put(new JSONObject().put("name", "Beta").put("ext", "txt"));
		// The folder instrument carries the Invoice data class with id 2 and lists two documents,
		// one for each file part.
		upload.put("instrumentType", "Folder").put("instrumentFolder", new JSONObject().put("isExisting", false).put("name", "Case")
				.put("objDataclass", deed.getJSONObject("objDataclass").put("id", "2")).put("documents", both));
		// A second file part is appended after Alpha's content inside the same body, since form
		// writes only one file part itself.
		String beta = "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Beta.txt\"\r\nContent-Type: text/plain\r\n\r\nbeta";
		String folder = form(user, url, "file", "Alpha.txt", "alpha" + beta, "Object", upload.toString(), "isSubmitButtonPressed", "false");
		assertEquals("Folder is submitted successfully", new JSONObject(folder).getString("Success"));
		JSONArray files = documents(user, path(user, "docs/Root/Inbox/Archive/Deeds/draft/Case", false).getString("ObjectIndex"));
		// Besides the two named documents, the folder gets a third one, DefaultDocOmniProcessOPOD,
		// which sorts after them by name.
		assertEquals("Alpha/Beta/DefaultDocOmniProcessOPOD", files.getJSONObject(0).getString("DocumentName") + "/"
				+ files.getJSONObject(1).getString("DocumentName") + "/" + files.getJSONObject(2).getString("DocumentName"));
	}

	@Test
	void transferredRecordsAreReceived() throws Exception {
		WebApp.User supervisor = supervisor(), alice = new WebApp.User();
		alice.login("alice", "alice123");
		// The supervisor makes a transfer note for record 201 with the user of index 2 as its
		// recipient.
		JSONObject note = new JSONObject(supervisor.call("Component.rms.api.GenerateTransferNote", "", "{\"GenerateTransferNote\":{\"transferNoteFrom\":\"M\","
				+ "\"itemList\":[{\"ItemIndex\":\"201\",\"ItemType\":\"R\",\"ItemName\":\"Invoice 2024-001\",\"ItemPrevTransferNoteId\":\"\","
				+ "\"ItemReqReferenceId\":\"\",\"ItemRecipientUserId\":\"2\",\"ItemRecipientGroupId\":\"\",\"ItemRecipientRoleId\":\"\"}]}}"));
		JSONObject item = incoming(alice, note.getString("TransferNoteNumber"));
		assertEquals("Pending/Invoice 2024-001", item.getString("Status") + "/" + item.getString("Name"));
		// The List value of the incoming item is passed back to receive it, with CallMode 2 and a
		// location and box.
		String received = alice.call(OP + "ReceiveDocumentProcess", "&CallMode=2&LocationID=1&BoxID=2&List=" + enc(item.getString("List")), "{}");
		assertEquals("Items Received Successfully", new JSONObject(new JSONArray(received).getString(0)).getString("Success"));
		// A received item no longer appears among the incoming items, so the lookup answers null.
		assertEquals(null, incoming(alice, note.getString("TransferNoteNumber")), "a received item is no longer incoming");
		// A list for an unknown transfer note answers with an empty array.
		assertEquals("[]", alice.call(OP + "ReceiveDocumentProcess", "&CallMode=2&List=" + enc("0;201;R;x;0;99999"), "{}"), "an unknown transfer note");
	}

	/** The item of a transfer note among the user's incoming items, as the records pages list them; null when not there. */
	private static JSONObject incoming(WebApp.User user, String number) throws Exception {
		JSONArray items = new JSONArray(user.call("Component.rms.api.RMOmniprocess", "", "{\"RmsProcess\":{\"callFrom\":\"Incomingitems\","
				+ "\"noOfRecToFetch\":\"10\",\"sortOrder\":\"A\",\"prevDocIndex\":\"0\",\"lastSortedField\":\"\",\"callMode\":\"N\","
				+ "\"objectType\":\"B\",\"generalCriterions\":[],\"dateCriterions\":[]}}"));
		// Starts from index 1, so the first element of the answer is never matched; only the first
		// ten items in ascending order are fetched.
		for (int i = 1; i < items.length(); i++)
			if (items.getJSONObject(i).getString("TransferNumber").equals(number))
				return items.getJSONObject(i);
		return null;
	}

	/** The session bean of a logged-in user, as the application holds it. */
	private static EWSessionBean bean(WebApp.User user) throws Exception {
		EWSessionBean bean = new EWSessionBean();
		// The bean is initialised from the user's live session: the second element of
		// GetSessionDetails holds UserDbId, and the other arguments are fixed values.
		bean.initializeSessionBean_Ex("docs", new JSONArray(user.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1)
				.getString("UserDbId"), "127.0.0.1", "3333", "", "UTF-8", null);
		return bean;
	}

	@Test
	void objectLocksAreTakenAndReleasedOnlyByTheirHolder() throws Exception {
		WebApp.User alice = new WebApp.User();
		alice.login("alice", "alice123");
		// Two beans built from two logged-in users act as two separate lock holders.
		EWSessionBean supervisor = bean(supervisor()), other = bean(alice);
		String folder = path(supervisor(), "docs/Root/Inbox/Archive/Locked", true).getString("ObjectIndex");
		// the folder's rights let alice lock it
		supervisor().call("Component.OmniDocsWeb.Rights.SetFoldDocRights", "", "{\"SetRights\":{\"objectType\":\"F\",\"objectId\":\"" + folder
				+ "\",\"userGroupAcl\":[{\"userGroupName\":\"\",\"userGroupIndex\":\"2\",\"userGroupType\":\"U\",\"rights\":\"111000000\"}]}}");
		// The second argument of lockObjectMethod chooses between taking a lock (false) and
		// releasing one (true).
		lockObject locks = new lockObject();
		locks.lockObjectMethod(supervisor, "false", folder, "F");
		// getFolProp is true only for the session that holds the lock.
		assertTrue(locks.getFolProp(supervisor, folder) && !locks.getFolProp(other, folder), "held by the supervisor");
		// A release by a session that does not hold the lock is ignored without an error.
		locks.lockObjectMethod(other, "true", folder, "F");
		assertTrue(locks.getFolProp(supervisor, folder), "only the holder releases a lock");
		// Taking a lock that another session holds fails with -50059.
		assertEquals(-50059, assertThrows(EWException.class, () -> locks.lockObjectMethod(other, "false", folder, "F")).getErrorCode());
		locks.lockObjectMethod(supervisor, "true", folder, "F");
		assertFalse(locks.getFolProp(supervisor, folder));
		// Once released, the lock can be taken by the other session.
		locks.lockObjectMethod(other, "false", folder, "F");
		assertTrue(locks.getFolProp(other, folder));
		// Locking object index 0 closes the test, which passes as long as that call throws
		// nothing.
		locks.lockObjectMethod(other, "false", "0", "F");
	}
}
