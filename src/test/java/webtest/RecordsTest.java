/*
 * Drives the records-management jobs of the web application through logged-in users and checks
 * their JSON answers against the records data the server holds. Each test logs in its own users
 * with login() and sends job names prefixed by RMS through call(), or through User.call directly
 * when the answer is a JSON array. List answers are read with column(), which skips the counts
 * element at index 0. The transfer tests depend on call order: a request yields a number and a
 * reference ID that the later reject, transfer-note, receive and delete calls must quote, so those
 * steps cannot be reordered.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Records management over the records session that the log-in opens (RMSEnabled=Y). */
class RecordsTest {
	/**
	 * Prefix joined to each job name in call() and in the direct User.call uses, so
	 * "GetListOfReasons" is sent as "Component.rms.api.GetListOfReasons".
	 */
	private static final String RMS = "Component.rms.api.";
	/**
	 * Body for the RmsProcess list job, whose single %s is the list wanted: Outgoingrequest,
	 * IncomingRequest, Itemstransferred, Incomingitems or Itemswithme. It asks for up to 10 rows
	 * in ascending order from index 0, so each list checked must fit in one batch.
	 */
	private static final String PROCESS = "{\"RmsProcess\":{\"callFrom\":\"%s\",\"noOfRecToFetch\":\"10\",\"sortOrder\":\"A\",\"prevDocIndex\":\"0\","
			+ "\"lastSortedField\":\"\",\"callMode\":\"N\",\"objectType\":\"B\",\"generalCriterions\":[],\"dateCriterions\":[]}}";

	/**
	 * Record search body with two %s, filled in order: the folder index to look in (subfolders
	 * included) and the text the record name must contain. For example, ("101", "002") finds the
	 * one record of folder 101 whose name contains 002.
	 */
	private static final String RECORD_SEARCH = "{\"includereferences\":\"N\",\"includeSubFolder\":\"true\",\"lookinfolderid\":\"%s\",\"searchUID\":\"s2\",\"ftsType\":\"\","
			+ "\"ftsSearchText\":\"\",\"prevDocIndex\":\"0\",\"inputFields\":{\"general\":[{\"name\":\"Name\",\"fieldValue\":\"%s\","
			+ "\"operator\":\"Contains\",\"logicalOperator\":\"\"}],\"keywords\":[],\"globalIndex\":[],\"dataClass\":{\"dataClassName\":\"\","
			+ "\"dataClassId\":\"\",\"dataClassFields\":[],\"sortDDTField\":\"\"}},\"rmsInputFields\":{\"recordAdvancedFields\":[],"
			+ "\"recordTypes\":{\"recordTypeName\":\"\",\"recordTypeFields\":[]},\"markings\":[]},\"settings\":{\"sortOn\":{\"name\":\"Name\"},"
			+ "\"sortOrder\":\"A\",\"batchSize\":\"10\"},\"currentBatch\":\"1\",\"generateReport\":\"false\"}";

	/**
	 * Each call makes a new User and so a separate session, which lets one test act as two users,
	 * as the transfer tests do.
	 */
	private static WebApp.User login(String name, String password) throws Exception {
		WebApp.User user = new WebApp.User();
		user.login(name, password);
		return user;
	}

	/**
	 * Only for jobs that answer with a JSON object; the second argument of User.call is left empty
	 * because these jobs take their input from the JSON body alone.
	 */
	private static JSONObject call(WebApp.User user, String job, String json) throws Exception {
		return new JSONObject(user.call(RMS + job, "", json));
	}

	/** The values of one key of the rows of a list answer (the first element being its counts). */
	private static String column(JSONArray rows, String key) throws Exception {
		// Joins the key's values of elements 1 onward with commas. For [counts, {Name:a},
		// {Name:b}] the result is "a,b"; an answer holding only its counts element gives "". A row
		// lacking the key makes get() throw.
		StringBuilder out = new StringBuilder();
		for (int i = 1; i < rows.length(); i++)
			out.append(i > 1 ? "," : "").append(rows.getJSONObject(i).get(key));
		return out.toString();
	}

	@Test
	void listsToPickFromAndFunctionalRights() throws Exception {
		// Every test in this class except itemsSentWithoutARequestAreHeldByTheirRecipient acts
		// first as this account.
		WebApp.User user = login("supervisor", "supervisor351");
		JSONArray reasons = call(user, "GetListOfReasons", "{}").getJSONArray("Reasons");
		// The first two reason names are joined with "/", so one assertion checks both names and
		// their order.
		assertEquals("Damaged/Wrong item", reasons.getJSONObject(0).getString("ReasonName") + "/" + reasons.getJSONObject(1).getString("ReasonName"));
		JSONObject levels = call(user, "GetSecurityClassficationList", "{}");
		// Checks the total count and the first level's name together.
		assertEquals("3/Secret", levels.getInt("totalNumberOfItems") + "/"
				+ levels.getJSONArray("searchResult").getJSONObject(0).getString("securityClassificationName"));
		assertEquals("Refers to", call(user, "GetLinkTypeList", "{}").getJSONArray("searchResult").getJSONObject(1).getString("linkType"));
		assertEquals("Due for destruction", call(user, "GetDispositionStatusList", "{}").getJSONArray("searchResult").getJSONObject(1)
				.getString("dispositionStatus"));
		JSONObject rules = call(user, "RMRecordPolicyRules", "{\"PolicyRule\":[\"StorageRule\",\"RetentionRule\",\"CutoffRolloverRule\"]}");
		// Counts of the three rule lists named in the request, followed by the first retention
		// rule's name; a list missing from the answer makes getJSONArray throw rather than fail
		// the assertion.
		assertEquals("2/1/2/Keep 7 years", rules.getJSONArray("StorageRuleList").length() + "/" + rules.getJSONArray("RetentionRuleList").length()
				+ "/" + rules.getJSONArray("CutOffRollRuleList").length() + "/" + rules.getJSONArray("RetentionRuleList").getJSONObject(0).getString("RuleName"));
		JSONObject rights = call(user, "GetFunctionalRights", "{\"UserGroupRoleID\":\"1\",\"UserGroupRoleFlag\":\"U\"}");
		// The whole answer is the failure message, so a mismatch shows the rights actually
		// returned.
		assertTrue(rights.getString("FSCL").startsWith("FP#1111111111111;"), rights.toString());
		// each user, group and role has the rights the records store keeps for it; one that does not exist has none
		assertTrue(call(user, "GetFunctionalRights", "{\"UserGroupRoleID\":\"2\",\"UserGroupRoleFlag\":\"U\"}").getString("FSCL")
				.startsWith("FP#1000000000000;R#1100000000000;"));
		// Flag G asks for group 3 rather than user 3; the flag comes back unchanged in the answer.
		JSONObject finance = call(user, "GetFunctionalRights", "{\"UserGroupRoleID\":\"3\",\"UserGroupRoleFlag\":\"G\"}");
		// substring(0, 17) cuts exactly the first field, "FP#" plus 13 digits plus ";", which is 3
		// + 13 + 1 = 17 characters.
		assertEquals("G/FP#1100000000000;", finance.getString("UserGroupRoleFlag") + "/" + finance.getString("FSCL").substring(0, 17));
		// An ID with no rights entry is refused with error code -50017, the same code the later
		// checks expect for other objects that do not exist.
		assertEquals(-50017, call(user, "GetFunctionalRights", "{\"UserGroupRoleID\":\"99\",\"UserGroupRoleFlag\":\"G\"}").getInt("ErrorCode"));
	}

	@Test
	void filePlanIsBrowsedAndItsObjectsViewed() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		// Lists the children of folder 101, which the later views show to be a class;
		// ParentFolderIndex comes back 0, as for an item at the top of the plan.
		JSONObject list = call(user, "FilePlanApi", "{\"CallType\":\"GetFilePlanList\",\"FolderIndex\":\"101\",\"PreviousIndex\":\"0\","
				+ "\"NoOfRecordsToFetch\":\"10\",\"LastSortField\":\"\",\"SortOrder\":\"A\"}");
		JSONArray items = list.getJSONArray("FilePlanItemArray");
		assertEquals("2/Audits/Invoices 2024/0", list.getInt("TotalNoOfRecords") + "/" + items.getJSONObject(0).getString("FolderName") + "/"
				+ items.getJSONObject(1).getString("FolderName") + "/" + list.getInt("ParentFolderIndex"));
		// ViewClassProperties is called twice to read two fields; both calls must answer the same.
		assertEquals("Finance/DA-7", call(user, "ViewClassProperties", "{\"ClassIndex\":\"101\"}").getString("ClassName") + "/"
				+ call(user, "ViewClassProperties", "{\"ClassIndex\":\"101\"}").getString("DispAuthorityName"));
		assertEquals("F-0001", call(user, "ViewFileProperties", "{\"FileIndex\":\"102\"}").getString("FileIdentifier"));
		JSONObject part = call(user, "ViewFilepartProperties", "{\"FilepartIndex\":\"103\"}");
		// Name, status and record count of file part 103, joined with "/" into one string.
		assertEquals("Invoices 2024 part 1/Open/2", part.getString("Name") + "/" + part.getString("FilePartStatus") + "/" + part.getInt("NumOfRecords"));
		JSONObject view = call(user, "ViewRecordProperties", "{\"RecordIndex\":\"201\"}");
		JSONObject record = view.getJSONObject("RecordProperties");
		assertEquals("Invoice 2024-001/Acme/15/01/2024", record.getString("Name") + "/" + record.getString("OriginatingOrganisation") + "/"
				+ record.getString("PublicationDate"));
		// the record's parent is a file part: its properties come with the record's
		assertEquals("P/Invoices 2024 part 1", record.getString("ParentObjectType") + "/" + view.getJSONObject("FileProperties").getString("FilePartName"));
		// FolderIndex 0 lists the top of the plan, whose first item is the class listed above with
		// its two children counted in NoOfSubFolders.
		JSONObject top = call(user, "FilePlanApi", "{\"CallType\":\"GetFilePlanList\",\"FolderIndex\":\"0\",\"PreviousIndex\":\"0\","
				+ "\"NoOfRecordsToFetch\":\"10\",\"LastSortField\":\"\",\"SortOrder\":\"A\"}");
		assertEquals("Finance/2", top.getJSONArray("FilePlanItemArray").getJSONObject(0).getString("FolderName") + "/"
				+ top.getJSONArray("FilePlanItemArray").getJSONObject(0).get("NoOfSubFolders"));
		// RequestFilePart answers with an array, one element per requested file part, so its
		// answer is parsed directly instead of through call().
		assertEquals("Invoices 2024 part 1", new JSONArray(user.call(RMS + "RequestFilePart", "", "{\"Fileparts\":[{\"FilePartId\":\"103\"}]}"))
				.getJSONObject(0).getString("FilePartName"));
		// Called twice, once for each field read; the owner returned is the account that later
		// requests record 201.
		assertEquals("Invoice 2024-002/bob", call(user, "RequestRecord", "{\"RecordIndex\":\"202\"}").getString("Name") + "/"
				+ call(user, "RequestRecord", "{\"RecordIndex\":\"202\"}").getString("Owner"));

		// An unknown record index is answered with an error object, not an exception, carrying
		// both code and text.
		JSONObject missing = call(user, "ViewRecordProperties", "{\"RecordIndex\":\"999\"}");
		assertEquals("-50017/Record 999 not found.", missing.getInt("ErrorCode") + "/" + missing.getString("ErrorDescription"));
		// Index 101 exists but is a class, not a file part, so the file-part view refuses it with
		// the same code as a missing object.
		assertEquals(-50017, call(user, "ViewFilepartProperties", "{\"FilepartIndex\":\"101\"}").getInt("ErrorCode"));
	}

	@Test
	void locationsAndBoxesAreSearchedByName() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		// The trailing * in "Ma*" matches every location name starting with Ma; both matches come
		// back in ascending name order.
		JSONObject locations = call(user, "LocList", "{\"getLocation\":{\"currentBatch\":\"1\",\"LocationName\":\"Ma*\"}}");
		assertEquals("Main Store,Mainframe Room", locations.getJSONArray("locationlist").getJSONObject(0).getString("LocationName") + ","
				+ locations.getJSONArray("locationlist").getJSONObject(1).getString("LocationName"));
		// Location 1 with an empty box name gives all of that location's boxes; the second box's
		// ID comes back as the string "2".
		JSONObject boxes = call(user, "BoxList", "{\"getBox\":{\"currentBatch\":\"1\",\"LocationId\":\"1\",\"BoxName\":\"\"}}");
		assertEquals("2/Box B/2", boxes.getJSONObject("BatchingInfo").getInt("TotalNoOfRecords") + "/"
				+ boxes.getJSONArray("boxlist").getJSONObject(1).getString("BoxName") + "/" + boxes.getJSONArray("boxlist").getJSONObject(1).getString("BoxId"));
		// A leading * matches names ending in the given text; here location 0 is passed instead of
		// a real location.
		assertEquals("Box C", call(user, "BoxList", "{\"getBox\":{\"currentBatch\":\"1\",\"LocationId\":\"0\",\"BoxName\":\"*C\"}}")
				.getJSONArray("boxlist").getJSONObject(0).getString("BoxName"));
		// A non-numeric batch number is answered with a Status text that quotes the bad value
		// back.
		String wrongBatch = call(user, "LocList", "{\"getLocation\":{\"currentBatch\":\"two\",\"LocationName\":\"\"}}").getString("Status");
		assertTrue(wrongBatch.contains("two"), wrongBatch);
	}

	@Test
	void filePlanAndRecordSearches() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		// Two %s, filled in order: the name pattern and the folder type; searches folder 101 and
		// its subfolders.
		String plan = "{\"includereferences\":\"N\",\"includeSubFolder\":\"true\",\"lookinfolderid\":\"101\",\"inputFields\":{\"general\":"
				+ "[{\"name\":\"Name\",\"fieldValue\":\"%s\"}],\"dataClass\":{\"dataClassName\":\"\",\"dataClassId\":\"\",\"dataClassFields\":[],"
				+ "\"sortDDTField\":\"\"}},\"rmsInputFields\":{\"fileplanAdvancedFields\":[],\"recordPolicy\":[],\"folderType\":\"%s\",\"markings\":[]},"
				+ "\"searchUID\":\"s1\",\"settings\":{\"sortOn\":{\"name\":\"Name\"},\"sortOrder\":\"A\",\"batchSize\":\"10\"},\"currentBatch\":\"1\","
				+ "\"generateReport\":\"false\"}";
		// "Inv*" with no folder type finds file 102 and file part 103, in that order; element 0
		// carries the total count, which column() skips.
		JSONArray found = new JSONArray(user.call("Component.SearchConfiguration.SearchFileplan", "", String.format(plan, "Inv*", "")));
		assertEquals("2/102,103", found.getJSONObject(0).getInt("TotalNoOfRecords") + "/" + column(found, "FolderIndex"));
		// file part 103 is a vital record reviewed in cycles: its review date is the cycle's
		assertEquals("C 11/07/2024 09:00:00", found.getJSONObject(2).getString("CyclicOrTimeBased") + " " + found.getJSONObject(2).getString("VitalReviewDate"));
		// An empty name pattern is refused with an ErrorCode string, not a number, so getString is
		// used.
		assertEquals("-50269", new JSONObject(user.call("Component.SearchConfiguration.SearchFileplan", "", String.format(plan, "", "")))
				.getString("ErrorCode"));

		JSONArray records = new JSONArray(user.call("Component.SearchConfiguration.SearchRecord", "", String.format(RECORD_SEARCH, "101", "002")));
		// The answer is passed as the failure message so a wrong count or name shows the full
		// result.
		assertEquals("1/Invoice 2024-002", records.getJSONObject(0).get("TotalNoOfRecords") + "/" + column(records, "DocumentName"), records.toString());
	}

	@Test
	void transferRequestIsListedRejectedNotedAndPrinted() throws Exception {
		WebApp.User supervisor = login("supervisor", "supervisor351");
		// Requests record 202 and file part 103 from user 2 on behalf of user 1; the answer holds
		// the request number and reference ID used by every later step of this test.
		JSONObject made = call(supervisor, "RMRecordTransferRequest", "{\"Comment\":\"audit\",\"RequiredDate\":\"2025-01-10\",\"ReturnDate\":\"2025-01-20\","
				+ "\"RequestToUser\":\"2\",\"RequestToGroup\":\"0\",\"RequestToRole\":\"0\",\"RequestedByUser\":\"1\",\"RequestedDate\":\"\",\"Priority\":\"H\","
				+ "\"Objects\":[{\"ObjectID\":\"202\",\"ObjectType\":\"R\",\"ObjectName\":\"Invoice 2024-002\"},{\"ObjectID\":\"103\",\"ObjectType\":\"P\","
				+ "\"ObjectName\":\"Invoices 2024 part 1\"}]}");
		String number = made.getString("TransferRequestNumber");
		int reference = made.getInt("RequestReferenceID");
		// The required date comes back rearranged into day/month/year order, next to the
		// recipient's name and the object count.
		assertEquals("alice/2/10/01/2025", made.getString("RequestedToUserName") + "/" + made.getJSONArray("Objects").length() + "/"
				+ made.getString("RequiredDate"));
		JSONArray outgoing = new JSONArray(supervisor.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "Outgoingrequest")));
		// Each requested object is its own row carrying the same request number, so the two
		// objects give the number twice, comma-joined.
		assertTrue(column(outgoing, "ReqNo").contains(number + "," + number), outgoing.toString());

		WebApp.User alice = login("alice", "alice123");
		// The recipient logs in separately and sees both objects of the request among her incoming
		// requests.
		JSONArray incoming = new JSONArray(alice.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "IncomingRequest")));
		assertTrue(column(incoming, "Name").contains("Invoice 2024-002,Invoices 2024 part 1"), incoming.toString());
		// Each List entry is semicolon-separated with the object index and type first and the
		// request reference last; the "x" fields are ones this test does not vary. Only file part
		// 103 is rejected.
		assertEquals("Request rejected successfully", call(alice, "RMSetItemProperties", "{\"CallType\":\"RejectRequest\",\"Comments\":\"lost\","
				+ "\"List\":[\"103;P;x;x;x;x;x;" + reference + "\"]}").getString("Success"));
		incoming = new JSONArray(alice.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "IncomingRequest")));
		// After the rejection the file part has left the incoming list while the record of the
		// same request stays.
		assertTrue(!column(incoming, "Name").contains("Invoices 2024 part 1") && column(incoming, "Name").contains("Invoice 2024-002"));

		// Transfer note of type "Q" answering the request: ItemReqReferenceId links record 202 to
		// the reference, and the recipient is user 1, the requester.
		JSONObject note = call(alice, "GenerateTransferNote", "{\"GenerateTransferNote\":{\"transferNoteFrom\":\"Q\",\"itemList\":[{\"ItemIndex\":\"202\","
				+ "\"ItemType\":\"R\",\"ItemName\":\"Invoice 2024-002\",\"ItemPrevTransferNoteId\":\"\",\"ItemReqReferenceId\":\"" + reference + "\","
				+ "\"ItemRecipientUserId\":\"1\",\"ItemRecipientGroupId\":\"\",\"ItemRecipientRoleId\":\"\"}]}}");
		// Status 0 is taken as success for the note; its number and ID are read from the same
		// answer later.
		assertEquals(0, note.getInt("Status"));
		JSONArray transferred = new JSONArray(alice.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "Itemstransferred")));
		// The note number appears in the sender's transferred list.
		assertTrue(column(transferred, "TransferNumber").contains(note.getString("TransferNoteNumber")), transferred.toString());
		JSONArray arriving = new JSONArray(supervisor.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "Incomingitems")));
		assertTrue(column(arriving, "Name").contains("Invoice 2024-002"), arriving.toString());
		// The newest arrival is taken as the last row, since the list is sorted ascending.
		JSONObject item = arriving.getJSONObject(arriving.length() - 1);
		// Receive entry format: arrival row ID; object index; type; unused field; request
		// reference; transfer note ID. CallMode 2 is passed as the API expects here.
		assertEquals("Items received successfully", call(supervisor, "RMSetItemProperties", "{\"CallType\":\"ReceiveDocuments\",\"CallMode\":\"2\","
				+ "\"List\":[\"" + item.get("ID") + ";202;R;x;" + reference + ";" + note.getInt("TransferNoteID") + "\"]}").getString("Success"));
		JSONArray withMe = new JSONArray(supervisor.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "Itemswithme")));
		// Exact match, so after receiving, the only item held is record 202, listed with its
		// transfer note number.
		assertEquals("Invoice 2024-002/" + note.getString("TransferNoteNumber"), column(withMe, "Name") + "/" + column(withMe, "TransferNumber"));

		// The transfer note is rendered as a PDF from the posted details; body() holds its bytes.
		byte[] pdf = supervisor.send("servlet/SaveRmsTranferNote?OD_UID=" + supervisor.uid, "{\"userName\":\"supervisor\",\"groupName\":\"\",\"roleName\":\"\","
				+ "\"transferNumber\":\"" + note.getString("TransferNoteNumber") + "\",\"transferStatus\":\"Pending\",\"items\":[{\"ItemType\":\"R\","
				+ "\"ItemName\":\"Invoice 2024-002\",\"ItemTransferRequestNo\":\"" + number + "\",\"ItemPriority\":\"High\",\"ItemStatus\":\"Pending\"}]}").body();
		try (PDDocument document = PDDocument.load(pdf)) {
			// Runs of whitespace become one space so text split across PDF lines still matches.
			String text = new PDFTextStripper().getText(document).replaceAll("\\s+", " ");
			assertTrue(text.contains("Invoice 2024-002") && text.contains(number) && text.contains(note.getString("TransferNoteNumber")), text);
		}

		// ItemList is "reference;index;type", removing record 202 from the outgoing request.
		assertEquals("Items Deleted Successfully", call(supervisor, "RMDeleteOutGoingItems", "{\"ItemList\":\"" + reference + ";202;R\"}")
				.getString("Success"));
		outgoing = new JSONArray(supervisor.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "Outgoingrequest")));
		assertTrue(!column(outgoing, "ItemName").contains("Invoice 2024-002"), outgoing.toString());
		// Deleting the same item a second time is refused with -50017, since it no longer exists.
		assertEquals(-50017, call(supervisor, "RMDeleteOutGoingItems", "{\"ItemList\":\"" + reference + ";202;R\"}").getInt("ErrorCode"));
		JSONObject unknown = call(supervisor, "RMRecordTransferRequest", "{\"Comment\":\"\",\"RequiredDate\":\"\",\"ReturnDate\":\"\",\"RequestToUser\":\"2\","
				+ "\"RequestToGroup\":\"0\",\"RequestToRole\":\"0\",\"RequestedByUser\":\"1\",\"RequestedDate\":\"\",\"Priority\":\"L\","
				+ "\"Objects\":[{\"ObjectID\":\"999\",\"ObjectType\":\"R\",\"ObjectName\":\"x\"}]}");
		// The description names the missing object by its type letter followed by its index, for
		// example R999.
		assertEquals("-50017/Object R999 not found.", unknown.getInt("ErrorCode") + "/" + unknown.getString("ErrorDescription"));
		// the file-part request reads no objects from its input: the server's refusal is the answer, no request
		JSONObject filePart = call(supervisor, "RMFilePartTransferRequest", "{}");
		assertTrue(filePart.has("Status") && !filePart.has("RequestReferenceID"), filePart.toString());
	}

	@Test
	void transferNotesAreDispatchedWithTheDispatchDataClass() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		// Fields of the dispatch data class; their order fixes which IndexId is reused below.
		JSONObject fields = call(user, "GetDispatchFields", "{}");
		JSONArray list = fields.getJSONArray("DataClassFields");
		assertEquals("Dispatch/3/Carrier/DispatchDate", fields.getString("DataClassName") + "/" + list.length() + "/"
				+ list.getJSONObject(0).getString("IndexName") + "/" + list.getJSONObject(1).getString("IndexName"));
		// Note of type "M" with no request reference, sending file part 103 to user 2 outright.
		JSONObject note = call(user, "GenerateTransferNote", "{\"GenerateTransferNote\":{\"transferNoteFrom\":\"M\",\"itemList\":[{\"ItemIndex\":\"103\","
				+ "\"ItemType\":\"P\",\"ItemName\":\"Invoices 2024 part 1\",\"ItemPrevTransferNoteId\":\"\",\"ItemReqReferenceId\":\"\","
				+ "\"ItemRecipientUserId\":\"2\",\"ItemRecipientGroupId\":\"\",\"ItemRecipientRoleId\":\"\"}]}}");
		// The %s is the data class index, so the same body is sent once with the real class and
		// once with an unknown one; IndexId comes from the first dispatch field, Carrier.
		String dispatch = "{\"GenerateDispatchNote\":{\"transferNoteId\":\"" + note.getInt("TransferNoteID") + "\",\"dataclassIndex\":\"%s\","
				+ "\"datafields\":[{\"IndexId\":\"" + list.getJSONObject(0).get("IndexId") + "\",\"IndexName\":\"Carrier\",\"IndexType\":\"S\","
				+ "\"IndexValue\":\"Courier\"}]}}";
		assertEquals(0, call(user, "GenerateDispatchNote", String.format(dispatch, fields.get("DataClassIndex"))).getInt("Status"));
		// An unknown data class reports -50017 in Status, not in ErrorCode as the other refusals
		// do.
		assertEquals(-50017, call(user, "GenerateDispatchNote", String.format(dispatch, "999")).getInt("Status"));
	}

	@Test
	void itemsSentWithoutARequestAreHeldByTheirRecipient() throws Exception {
		// Two separate sessions: user 3 requests, user 2 sends.
		WebApp.User bob = login("bob", "bob123"), alice = login("alice", "alice123");
		// User 3 requests record 201 from user 2, whose note below answers it.
		JSONObject request = call(bob, "RMRecordTransferRequest", "{\"Comment\":\"\",\"RequiredDate\":\"\",\"ReturnDate\":\"\",\"RequestToUser\":\"2\","
				+ "\"RequestToGroup\":\"0\",\"RequestToRole\":\"0\",\"RequestedByUser\":\"3\",\"RequestedDate\":\"\",\"Priority\":\"L\","
				+ "\"Objects\":[{\"ObjectID\":\"201\",\"ObjectType\":\"R\",\"ObjectName\":\"Invoice 2024-001\"}]}");
		// Item template with four %s, filled in order: item index, type, name and request
		// reference; the recipient is fixed as user 3.
		String item = "{\"ItemIndex\":\"%s\",\"ItemType\":\"%s\",\"ItemName\":\"%s\",\"ItemPrevTransferNoteId\":\"\",\"ItemReqReferenceId\":\"%s\","
				+ "\"ItemRecipientUserId\":\"3\",\"ItemRecipientGroupId\":\"\",\"ItemRecipientRoleId\":\"\"}";
		// A "Q" note quoting the request's reference for record 201.
		JSONObject requested = call(alice, "GenerateTransferNote", "{\"GenerateTransferNote\":{\"transferNoteFrom\":\"Q\",\"itemList\":["
				+ String.format(item, "201", "R", "Invoice 2024-001", request.get("RequestReferenceID")) + "]}}");
		// An "M" note for item 104 with an empty reference: sent without any request.
		JSONObject moved = call(alice, "GenerateTransferNote", "{\"GenerateTransferNote\":{\"transferNoteFrom\":\"M\",\"itemList\":["
				+ String.format(item, "104", "F", "Audits", "") + "]}}");
		JSONArray arriving = new JSONArray(bob.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "Incomingitems")));
		// The item sent without a request has an empty ReqNo, so the joined column ends in a
		// trailing comma: "<number>,".
		assertEquals("Invoice 2024-001,Audits/" + request.getString("TransferRequestNumber") + ",", column(arriving, "Name") + "/" + column(arriving, "ReqNo"));
		// Arrivals are rows 1 and 2 after the counts element; the item with no request is received
		// with reference 0 and its own note ID.
		assertEquals("Items received successfully", call(bob, "RMSetItemProperties", "{\"CallType\":\"ReceiveDocuments\",\"CallMode\":\"2\",\"List\":[\""
				+ arriving.getJSONObject(1).get("ID") + ";201;R;x;" + request.get("RequestReferenceID") + ";" + requested.getInt("TransferNoteID") + "\",\""
				+ arriving.getJSONObject(2).get("ID") + ";104;F;x;0;" + moved.getInt("TransferNoteID") + "\"]}").getString("Success"));
		JSONArray withMe = new JSONArray(bob.call(RMS + "RMOmniprocess", "", String.format(PROCESS, "Itemswithme")));
		assertEquals("Invoice 2024-001,Audits/" + requested.getString("TransferNoteNumber") + "," + moved.getString("TransferNoteNumber"),
				column(withMe, "Name") + "/" + column(withMe, "TransferNumber"));
		// Both held items report status V once received; the message names that expectation.
		assertEquals("V,V", column(withMe, "Status"), "both received");
		// Receiving an unknown object, index 999, is refused with -50017 even when given a real
		// note ID.
		assertEquals(-50017, call(bob, "RMSetItemProperties", "{\"CallType\":\"ReceiveDocuments\",\"CallMode\":\"2\",\"List\":[\"9;999;F;x;0;"
				+ moved.getInt("TransferNoteID") + "\"]}").getInt("ErrorCode"));
	}

	@Test
	void documentIsFiledAsRecordAndRemindersSet() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		// %s is the destination; the body files document 1 as a record with data class 2 and an
		// InvoiceNo value.
		String filing = "{\"DestinationFolderId\":\"%s\",\"DataDefIndex\":\"2\",\"DataDefName\":\"Invoice\",\"PhysicalCopy\":\"Does not exist\","
				+ "\"OriginatingOrganisation\":\"Initech\",\"PublicationDate\":\"03/15/2024\",\"documents\":[{\"DocumentIndex\":\"1\"}],\"fieldList\":"
				+ "[{\"IndexId\":\"3\",\"IndexType\":\"S\",\"IndexValue\":\"INV-9\",\"IndexName\":\"InvoiceNo\",\"IndexLength\":\"50\",\"IndexAttribute\":\"0\"}]}";
		// Destination 104 is the file that the transfer tests name Audits, with type F.
		assertEquals(0, call(user, "FileDocumentToFilePlan", String.format(filing, "104")).getInt("Status"));
		// The filed document is looked up by a name fragment inside folder 104.
		JSONArray records = new JSONArray(user.call("Component.SearchConfiguration.SearchRecord", "", String.format(RECORD_SEARCH, "104", "Welc")));
		assertEquals("Welcome", column(records, "DocumentName"), records.toString());
		// the filed record: in the file, with the data class and values it was filed with
		JSONObject view = call(user, "ViewRecordProperties", "{\"RecordIndex\":\"" + column(records, "RecordId") + "\"}");
		JSONObject filedRecord = view.getJSONObject("RecordProperties");
		assertEquals("Audits/2/InvoiceNo=INV-9", view.getJSONObject("FileProperties").getString("FileName") + "/" + filedRecord.get("DataDefIndex") + "/"
				+ filedRecord.getJSONArray("DataDefFields").getJSONObject(0).getString("IndexName") + "="
				+ filedRecord.getJSONArray("DataDefFields").getJSONObject(0).getString("IndexValue"));
		// Index 101 is a class, so filing there is refused as if no file or file part had that
		// index.
		JSONObject filed = call(user, "FileDocumentToFilePlan", String.format(filing, "101"));
		assertEquals("-50017/File or file part 101 not found.", filed.getInt("ErrorCode") + "/" + filed.getString("ErrorDescription"));

		// The %s is the item index; the reminder goes to user 2 with a comment.
		String remind = "{\"ItemName\":\"Invoice 2024-001\",\"ItemID\":\"%s\",\"ItemType\":\"R\",\"RemindToID\":\"2\",\"Comments\":\"check\"}";
		// On success this job answers with the text "Items Received Successfully".
		assertEquals("Items Received Successfully", call(user, "RMRemind", String.format(remind, "201")).getString("Success"));
		// An unknown item is reported in Status, with the type letter before the index.
		assertEquals("Object R999 not found.", call(user, "RMRemind", String.format(remind, "999")).getString("Status"));
	}

	@Test
	void recordsConfigurationsAreAddedAndModified() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		// The %s is folderId: empty for the draft call, then the ID parsed from the draft's
		// ReloadId.
		String config = "{\"rmsConfiguration\":{\"configurationName\":\"Records view\",\"type\":\"Search\",\"flags\":{\"folderId\":\"%s\",\"isDraft\":false},"
				+ "\"searchOn\":[{\"value\":\"Record\",\"checked\":true},{\"value\":\"Filepart\",\"checked\":true}]}}";
		// The draft call returns a ReloadId of the form "name#id".
		String draft = call(user, "AddConfigurationRMSDraft", String.format(config, "")).getString("ReloadId");
		assertTrue(draft.startsWith("Records view#"), draft);
		// split("#")[1] takes the ID after the first #; a name containing # would shift it.
		String folder = draft.split("#")[1];
		assertEquals("Configuration Added Successfully", call(user, "AddConfigurationRMS", String.format(config, folder)).getString("Success"));

		// Form parameters, each beginning with &, for the older omniProcess configuration job;
		// searchOn=R as in the record searches.
		String params = "&name=Records+desk&configtype=RMSProcess&category=Tools&general=true&generaloperations=Name&date=true&dateoperations=Created"
				+ "&othersettings=none&searchOn=R";
		// The answer is an array whose element 1 is a JSON string holding ReloadId, parsed a
		// second time.
		JSONArray added = new JSONArray(user.call("Component.omniProcess.AddConfigurationRMS", params, "{}"));
		String reload = new JSONObject(added.getString(1)).getString("ReloadId");
		assertTrue(reload.startsWith("Records desk#"), reload);
		// The modify job reads configType with a capital T, hence the replace; folderId comes from
		// the ReloadId just returned.
		JSONArray modified = new JSONArray(user.call("Component.omniProcess.modifyRMSConfig", params.replace("configtype", "configType")
				+ "&folderId=" + reload.split("#")[1], "{}"));
		// Element 0 of the modify answer holds the success text as a JSON string.
		assertEquals("Configuration Modified Successfully", new JSONObject(modified.getString(0)).getString("Success"));
		// A request to user 3 made only to give the outgoing list below one item; its reference is
		// used to delete it.
		int reference = call(user, "RMRecordTransferRequest", "{\"Comment\":\"\",\"RequiredDate\":\"\",\"ReturnDate\":\"\",\"RequestToUser\":\"3\","
				+ "\"RequestToGroup\":\"0\",\"RequestToRole\":\"0\",\"RequestedByUser\":\"1\",\"RequestedDate\":\"\",\"Priority\":\"M\","
				+ "\"Objects\":[{\"ObjectID\":\"201\",\"ObjectType\":\"R\",\"ObjectName\":\"Invoice 2024-001\"}]}").getInt("RequestReferenceID");
		// Query parameters for the list: up to 10 rows, ascending, for requests sent to user 3.
		String list = "&noOfRecToFetch=10&SortOrder=A&PrevDocIndex=0&CallMode=N&RequestToUser=3&GroupId=0&RoleId=0";
		JSONArray outgoing = new JSONArray(user.call("Component.omniProcess.RMOmniprocess", "&callFrom=Outgoingrequest" + list, "{}"));
		// Priority M is shown as "Medium" and user 3 by name.
		assertEquals("Invoice 2024-001/bob/Medium", column(outgoing, "Name") + "/" + column(outgoing, "RequestToName") + "/" + column(outgoing, "priority"));
		// %23 is the URL encoding of #, so ItemList reads "reference#201#R"; the answer is not
		// checked here, only its effect below.
		user.call("Component.omniProcess.RMOmniprocess", "&callFrom=OutDocReqDeleteAction&ItemList=" + reference + "%23201%23R", "{}");
		// A one-element answer is, by the layout column() reads, just the counts element: no
		// outgoing request to user 3 remains.
		assertEquals(1, new JSONArray(user.call("Component.omniProcess.RMOmniprocess", "&callFrom=Outgoingrequest" + list, "{}")).length());
	}
}
