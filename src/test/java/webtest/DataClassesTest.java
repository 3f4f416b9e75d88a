/*
 * Drives the web application's data-class endpoints end to end as the seed supervisor and asserts
 * on the JSON or XML text that call and post return. Each test logs in afresh through
 * supervisor(), so no session carries over between tests. addDataClass creates a two-field
 * definition and returns the index parsed from its status, and property, field ordering, change
 * and delete calls all use that index. The export test sends the XML of one export back through a
 * multipart upload, and that upload must come before the AddDataClassFromXml call that reads it.
 * The pick-list, global-index, keyword and web-API tests read and change seed data of the cabinet,
 * so what they expect depends on that seed and on the earlier steps of the same test.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Data classes, their pick lists, global indexes, keywords, export and import. */
class DataClassesTest {
	/**
	 * DC and GI are component-name prefixes: an operation name is appended to them, e.g. DC +
	 * "AddDataClass", to form the first argument of user.call.
	 */
	private static final String DC = "Component.DataClass.";
	private static final String GI = "Component.OmniDocsWeb.GlobalIndex.";

	/**
	 * Returns a new logged-in session for the seed supervisor account; every test starts from its
	 * own session.
	 */
	private static WebApp.User supervisor() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		return user;
	}

	/**
	 * URL-encodes values placed in the query text of call, such as the field spec, so that its $
	 * and @ separators and JSON braces reach the server as data rather than as raw query
	 * characters.
	 */
	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** Adds a data class with a mandatory text field and a pickable float field; answers its index. */
	private static String addDataClass(WebApp.User user, String name) throws Exception {
		// The spec separates fields with @ and each field's parts with $: Tenant, Text, 40, M, N
		// and then Rent, Float, 12, O, Y. The first test shows Tenant coming back with type S,
		// length 40 and IndexFlag M, and Rent with type F and ValueExist Y.
		String status = new JSONObject(user.call(DC + "AddDataClass", "&DataDefName=" + name + "&Comment=Test&DataclassType=G"
				+ "&FieldValue=" + enc("1000$0$Tenant$Text$40$M$N@1$0$Rent$Float$12$O$Y"), "{}")).getString("Status");
		// The status carries the new index after a fixed prefix, e.g. "Success,Index=17" yields
		// "17". The prefix is asserted first, so a failure prints the whole status instead of a
		// wrong substring being returned.
		assertTrue(status.startsWith("Success,Index="), status);
		return status.substring("Success,Index=".length());
	}

	/**
	 * Fetches a data class's property array. The tests read field rows at positions 0 and 1, the
	 * class name at 2 and the comment at 3, so they rely on the order of this answer for a
	 * two-field class.
	 */
	private static JSONArray property(WebApp.User user, String index) throws Exception {
		return new JSONArray(user.call(DC + "DataClassProperty", "&DataClassIndex=" + index, "{}"));
	}

	/**
	 * Takes one data class through add, refusal of a duplicate name, listing, lookup, field
	 * reorder, change and delete, with every step reusing the index from addDataClass.
	 */
	@Test
	void dataClassIsAddedListedFoundChangedOrderedAndDeleted() throws Exception {
		WebApp.User user = supervisor();
		String index = addDataClass(user, "Lease");
		// LEASE in upper case is refused while Lease exists, so names clash without regard to
		// case; the message repeats the name as it was sent.
		assertEquals("Data definition LEASE exists already.", new JSONObject(user.call(DC + "AddDataClass",
				"&DataDefName=LEASE&FieldValue=" + enc("0$0$A$Text$5$O$N"), "{}")).getString("Status"));

		// The first element of the list is a header whose TotalNoOfRecords equals the number of
		// entries after it, e.g. 4 elements mean 3 records.
		JSONArray list = new JSONArray(user.call(DC + "DataClassList", "&BatchEnable=Y", "{}"));
		assertEquals(String.valueOf(list.length() - 1), list.getJSONObject(0).getString("TotalNoOfRecords"));
		// names starts and ends with a comma so that contains(",Lease,") matches a whole name
		// only, not a longer name that merely contains Lease.
		String names = ",";
		for (int i = 1; i < list.length(); i++) {
			names += list.getJSONObject(i).getString("DataDefName") + ",";
			// Each name must sort strictly after the one before it, ignoring case; i == 1 skips
			// the check for the first record, which has no predecessor.
			assertTrue(i == 1 || list.getJSONObject(i - 1).getString("DataDefName").compareToIgnoreCase(list.getJSONObject(i).getString("DataDefName")) < 0, names);
		}
		// The seed classes Contract and Invoice and the new Lease are listed, while System_Config
		// is absent from this default list.
		assertTrue(names.contains(",Contract,") && names.contains(",Invoice,") && names.contains(",Lease,") && !names.contains("System_Config"), names);
		// System_Config appears, as the first entry, only when the JSON body asks for
		// systemDefinedDC Y and Type S.
		JSONArray system = new JSONArray(user.call(DC + "DataClassList", "", "{\"systemDefinedDC\":\"Y\",\"Type\":\"S\"}"));
		assertEquals("System_Config", system.getJSONObject(0).getString("DataDefName"));

		JSONArray fields = property(user, index);
		JSONObject tenant = fields.getJSONObject(0), rent = fields.getJSONObject(1);
		// Joining the attributes with / lets one assertEquals check them all and print every value
		// on failure. Tenant was sent as Text, 40, M and comes back as S, 40, M.
		assertEquals("Tenant/S/40/1/N/M/N", tenant.getString("IndexName") + "/" + tenant.getString("IndexType") + "/"
				+ tenant.getString("IndexLength") + "/" + tenant.getString("IndexAttribute") + "/" + tenant.getString("UsefulInfoFlag")
				+ "/" + tenant.getString("IndexFlag") + "/" + tenant.getString("ValueExist"));
		// Rent is checked without its length; it reports IndexType F and ValueExist Y, the Y that
		// ends its spec in addDataClass.
		assertEquals("Rent/F/0/Y/Y", rent.getString("IndexName") + "/" + rent.getString("IndexType") + "/"
				+ rent.getString("IndexAttribute") + "/" + rent.getString("UsefulInfoFlag") + "/" + rent.getString("ValueExist"));
		assertEquals("Lease", fields.getJSONObject(2).getString("DataClassName"));
		assertEquals("Test", fields.getJSONObject(3).getString("Comment"));

		// The search matches regardless of case: lowercase "lease" finds the index added as Lease.
		assertEquals(index, new JSONObject(user.call(DC + "SearchDataClass", "", "{\"dataDefName\":\"lease\"}")).getString("DataDefIndex"));
		assertEquals("Data definition Nothing not found.", new JSONObject(user.call(DC + "SearchDataClass", "", "{\"dataDefName\":\"Nothing\"}")).getString("Status"));

		// The field ids from the property answer drive the reorder: sending rentId before tenantId
		// puts Rent first.
		String tenantId = tenant.getString("IndexId"), rentId = rent.getString("IndexId");
		assertEquals("Field order set successfully.", new JSONObject(user.call(DC + "SetDataclassFieldOrder",
				"&DataclassIndex=" + index + "&DataFieldOrder=" + rentId + "," + tenantId, "{}")).getString("Status"));
		// The field list takes the parameter name dataClassId rather than DataclassIndex, and
		// answers fields in the order just set.
		JSONArray ordered = new JSONArray(user.call(DC + "DataClassFieldList", "&dataClassId=" + index, "{}"));
		assertEquals("Rent,Tenant", ordered.getJSONObject(0).getString("FieldName") + "," + ordered.getJSONObject(1).getString("FieldName"));
		// An order that names the unknown field id 999 is refused, with a message that names the
		// class as Lease.
		assertEquals("Field 999 of data definition Lease not found.", new JSONObject(user.call(DC + "SetDataclassFieldOrder",
				"&DataclassIndex=" + index + "&DataFieldOrder=999", "{}")).getString("Status"));

		// Renames the class to Tenancy and replaces the field spec. Tenant is sent with its
		// existing id in the second slot and a length of 60, while Start, a Date field, is sent
		// with 0 there. Rent is not in the new spec, and afterwards position 1 holds Start.
		assertEquals("Data class modified successfully.", new JSONObject(user.call(DC + "ChangeDataClassProperty", "&DataDefIndex=" + index
				+ "&DataDefName=Tenancy&Comment=Renewed&DataclassType=G&FieldValue="
				+ enc("0$" + tenantId + "$Tenant$Text$60$M$N@11$0$Start$Date$10$O$N"), "{}")).getString("Status"));
		JSONArray changed = property(user, index);
		// Tenant keeps the same IndexId after the change, so a field sent with its id is updated
		// in place rather than recreated. Start is reported with type D and attribute 4.
		assertEquals(tenantId + "/60/Start/D/4", changed.getJSONObject(0).getString("IndexId") + "/" + changed.getJSONObject(0).getString("IndexLength")
				+ "/" + changed.getJSONObject(1).getString("IndexName") + "/" + changed.getJSONObject(1).getString("IndexType") + "/"
				+ changed.getJSONObject(1).getString("IndexAttribute"));
		assertEquals("Tenancy", changed.getJSONObject(2).getString("DataClassName"));
		assertEquals("Renewed", changed.getJSONObject(3).getString("Comment"));

		// The delete is sent with the current name Tenancy. A second delete of the same index,
		// sent without a name, is answered with not found for that index.
		assertEquals("Success,Data class deleted successfully.", new JSONObject(user.call(DC + "DeleteDataClass",
				"&DataClassIndex=" + index + "&DataClassName=Tenancy", "{}")).getString("Status"));
		assertEquals("Data definition " + index + " not found.", new JSONObject(user.call(DC + "DeleteDataClass",
				"&DataClassIndex=" + index, "{}")).getString("Status"));
	}

	/**
	 * Exports a new class with a seed one, deletes the new class, uploads the XML and imports both
	 * back, checking that the clash with the still-existing class is reported per entry.
	 */
	@Test
	void exportedDataClassIsImportedBackAsANewOne() throws Exception {
		WebApp.User user = supervisor();
		String index = addDataClass(user, "Loan");
		// Exports the new class together with index 3, which is the seed Contract. The answer
		// opens with a record count of 2 and puts the new class first, as in exportIds.
		String xml = user.post("servlet/ExportDataClass?OD_UID=" + user.uid + "&exportIds=" + index + ",3", "");
		assertTrue(xml.startsWith("<DataDefinitions><TotalNoOfRecords>2</TotalNoOfRecords><DataDefinition><DataDefIndex>" + index
				+ "</DataDefIndex><DataDefName>Loan</DataDefName>"), xml);
		assertTrue(xml.contains("<DataDefName>Contract</DataDefName>"), xml);
		// ExportAll output has no count element at its head, unlike the picked export, and it
		// leaves out System_Config.
		String all = user.post("servlet/ExportDataClass?OD_UID=" + user.uid + "&ExportAll=Y", "");
		assertTrue(all.startsWith("<DataDefinitions><DataDefinition><DataDefIndex>") && all.contains("<DataDefName>Contract</DataDefName>")
				&& all.contains("<DataDefName>Loan</DataDefName>") && !all.contains("System_Config"), all);
		// Deleting the class before import means Loan no longer exists and can be imported as new,
		// while Contract still exists and must clash.
		user.call(DC + "DeleteDataClass", "&DataClassIndex=" + index, "{}");

		// Before any file is uploaded, the import step answers Not Ready, which is why the upload
		// below comes first.
		assertEquals("Not Ready", new JSONObject(user.call(DC + "AddDataClassFromXml", "&ImportIds=" + index, "{}")).getString("Message"));
		// A boundary built from nanoTime is unlikely to occur inside the XML. The body is built by
		// hand as a single part named file, closed by the boundary followed by --.
		String boundary = "b" + System.nanoTime();
		String form = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"dc.xml\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n" + xml + "\r\n--" + boundary + "--\r\n";
		HttpResponse<byte[]> upload = user.send("servlet/ImportDataClass?OD_UID=" + user.uid, "multipart/form-data; boundary=" + boundary,
				form.getBytes(StandardCharsets.UTF_8));
		// The upload servlet answers with a 302 redirect rather than a body.
		assertEquals(302, upload.statusCode());

		// Import picks entries by their index in the uploaded XML. Loan gets status 0, while
		// Contract gets its own status and the exists-already message.
		JSONArray imported = new JSONArray(user.call(DC + "AddDataClassFromXml", "&ImportIds=" + index + ",3", "{}"));
		assertEquals("Loan/0", imported.getJSONObject(0).getString("DataDefName") + "/" + imported.getJSONObject(0).get("Status"));
		assertEquals("Contract/-50018/Data definition Contract exists already.", imported.getJSONObject(1).getString("DataDefName") + "/"
				+ imported.getJSONObject(1).get("Status") + "/" + imported.getJSONObject(1).getString("Message"));
		// The imported Loan receives a new index, so it is looked up by name instead of reusing
		// index, which was deleted.
		String newIndex = new JSONObject(user.call(DC + "SearchDataClass", "", "{\"dataDefName\":\"Loan\"}")).getString("DataDefIndex");
		JSONArray fields = property(user, newIndex);
		// The field kinds survive the round trip: Tenant stays S with flag M, and Rent stays F
		// with ValueExist Y.
		assertEquals("Tenant/S/M/Rent/F/Y", fields.getJSONObject(0).getString("IndexName") + "/" + fields.getJSONObject(0).getString("IndexType")
				+ "/" + fields.getJSONObject(0).getString("IndexFlag") + "/" + fields.getJSONObject(1).getString("IndexName") + "/"
				+ fields.getJSONObject(1).getString("IndexType") + "/" + fields.getJSONObject(1).getString("ValueExist"));
	}

	/**
	 * Reads, adds to and filters the pick list of field 6 of seed class 3, then checks the
	 * refusals for a duplicate value and for a field without a list.
	 */
	@Test
	void pickListValuesAreSetAndFetched() throws Exception {
		WebApp.User user = supervisor();
		// A format template with two %s slots, objectType and prefixString, that asks for the
		// first batch of two records starting at record 1.
		String fetch = "{\"datadefIndex\":\"3\",\"dataFieldIndex\":\"6\",\"objectType\":\"%s\",\"startFrom\":\"1\",\"noOfRecords\":\"2\","
				+ "\"prefixString\":\"%s\",\"currentBatch\":\"1\"}";
		// With objectType D and no prefix, the first page holds Closed and Draft, and the counts
		// read 2 fetched of 3 in batch 1.
		JSONObject page = new JSONObject(user.call("Component.OmniDocsWeb.DataClass.fetchPickListValues", "", String.format(fetch, "D", "")));
		assertEquals("Closed,Draft", page.getJSONArray("pickList").getJSONObject(0).getString("FieldValue") + ","
				+ page.getJSONArray("pickList").getJSONObject(1).getString("FieldValue"));
		assertEquals("2/3/1", page.getString("NoOfRecordsFetched") + "/" + page.getString("TotalNoOfRecords") + "/"
				+ page.getJSONObject("batching").getString("currentBatch"));

		// actionType A adds Archived. The answer carries two status keys, and both are checked.
		JSONObject set = new JSONObject(user.call(DC + "SetPickList", "&DataClassIndex=3&dataFieldIndex=6&fieldValue=Archived&actionType=A", "{}"));
		assertEquals("Success/Pick list set successfully.", set.getString("Status") + "/" + set.getString("Status1"));
		// Fetched as objectType F after the add, the two-record page begins with Archived, ahead
		// of Draft.
		JSONArray folders = new JSONObject(user.call("Component.OmniDocsWeb.DataClass.fetchPickListValues", "", String.format(fetch, "F", "")))
				.getJSONArray("pickList");
		assertEquals("Archived,Draft", folders.getJSONObject(0).getString("FieldValue") + "," + folders.getJSONObject(1).getString("FieldValue"));
		// The prefix is sent percent-encoded inside the JSON string, and the answer then holds one
		// value only, Archived.
		JSONArray prefixed = new JSONObject(user.call("Component.OmniDocsWeb.DataClass.fetchPickListValues", "", String.format(fetch, "D", "%61r")))
				.getJSONArray("pickList");
		assertEquals(1, prefixed.length());
		assertEquals("Archived", prefixed.getJSONObject(0).getString("FieldValue"));

		// Adding archived in lower case is refused, so pick-list duplicates are found without
		// regard to case.
		assertEquals("Pick-list value archived exists already.", new JSONObject(user.call(DC + "SetPickList",
				"&DataClassIndex=3&dataFieldIndex=6&fieldValue=archived&actionType=A", "{}")).getString("Status"));
		// Field 5 of class 3 is Party, which has no pick list. Setting a value reports this under
		// Status and fetching reports it under OperationError.
		assertEquals("Field Party has no pick list.", new JSONObject(user.call(DC + "SetPickList",
				"&DataClassIndex=3&dataFieldIndex=5&fieldValue=Acme&actionType=A", "{}")).getString("Status"));
		assertEquals("Field Party has no pick list.", new JSONObject(user.call("Component.OmniDocsWeb.DataClass.fetchPickListValues", "",
				"{\"datadefIndex\":\"3\",\"dataFieldIndex\":\"5\",\"objectType\":\"D\",\"startFrom\":\"1\",\"noOfRecords\":\"5\",\"prefixString\":\"\"}"))
				.getString("OperationError"));
	}

	/**
	 * Lists the global indexes with and without filters, then adds, modifies and deletes values of
	 * two of them on seed document 1.
	 */
	@Test
	void globalIndexesAreListedAndTheirValuesAddedChangedAndDeleted() throws Exception {
		WebApp.User user = supervisor();
		// With an empty body, three global indexes are listed: Department as S of length 50,
		// ReviewDate as D of length 10, and one more from the seed.
		JSONArray general = new JSONArray(user.call(GI + "GlobalIndexList", "", "{}"));
		assertEquals("Department/S/50,ReviewDate/D/10", general.getJSONObject(0).getString("GIName") + "/" + general.getJSONObject(0).getString("GIType")
				+ "/" + general.getJSONObject(0).getString("GILength") + "," + general.getJSONObject(1).getString("GIName") + "/"
				+ general.getJSONObject(1).getString("GIType") + "/" + general.getJSONObject(1).getString("GILength"));
		assertEquals(3, general.length()); // with the seed's MailAttachments
		// IndexType D narrows the list to the single date index, id 102.
		JSONArray dates = new JSONArray(user.call(GI + "GlobalIndexList", "", "{\"IndexType\":\"D\"}"));
		assertEquals("102", dates.getJSONObject(0).getString("GIId"));
		assertEquals(1, dates.length());
		// With IndexFlag S,G, the marked list puts Region first, reported as pickable, ahead of
		// Department and ReviewDate.
		JSONArray marked = new JSONArray(user.call(GI + "GlobalIndexListWithMarking", "", "{\"IndexFlag\":\"S,G\"}"));
		assertEquals("Region/Y,Department,ReviewDate", marked.getJSONObject(0).getString("GIName") + "/" + marked.getJSONObject(0).getString("Pickable")
				+ "," + marked.getJSONObject(1).getString("GIName") + "," + marked.getJSONObject(2).getString("GIName"));

		// IndexName, IndexType and IndexId are #-separated lists read in parallel: Sales goes to
		// 101 as S and 01/02/2025 goes to 102 as D.
		assertEquals("Add global index", new JSONObject(user.call(GI + "AddGlobalIndexList", "", "{\"addGlobalIndex\":{\"documentId\":\"1\","
				+ "\"IndexName\":\"Sales#01/02/2025\",\"IndexType\":\"S#D\",\"IndexId\":\"101#102\"}}")).getString("Success"));
		// 31/02/2025 is read as day, month, year and echoed back as 2025-02-31. This is refused
		// for a type D index, with an error code and an OperationError message.
		JSONObject badDate = new JSONObject(user.call(GI + "AddGlobalIndexList", "", "{\"addGlobalIndex\":{\"documentId\":\"1\","
				+ "\"IndexName\":\"31/02/2025\",\"IndexType\":\"D\",\"IndexId\":\"102\"}}"));
		assertEquals("-50005", String.valueOf(badDate.get("ErrorCode")));
		assertEquals("Value 2025-02-31 does not suit ReviewDate of type D.", badDate.getString("OperationError"));

		// Modify replaces the OldValue Sales with Legal on index 101, and its answer uses the same
		// Success text as add.
		assertEquals("Add global index", new JSONObject(user.call(GI + "ModifyGlobalIndexList", "", "{\"modifyGlobalIndex\":{\"documentId\":\"1\","
				+ "\"IndexName\":\"Legal\",\"IndexType\":\"S\",\"IndexId\":\"101\",\"OldValue\":\"Sales\"}}")).getString("Success"));
		// A template for delete bodies, whose three slots are the field index, the value and the
		// id type.
		String delete = "{\"deleteGlobalIndex\":{\"documentId\":\"1\",\"fieldIndex\":\"%s\",\"fieldValue\":\"%s\",\"idType\":\"%s\"}}";
		// After the modify, Sales no longer exists on index 101, so deleting it fails with a
		// message that names the index.
		assertEquals("Value Sales of global index Department not found.",
				new JSONObject(user.call(GI + "DeleteGlobalIndex", "", String.format(delete, "101", "Sales", "S"))).getString("Status"));
		// A successful delete answers an empty JSON object. The date is given in the same
		// day/month/year form it was added in.
		assertEquals("{}", user.call(GI + "DeleteGlobalIndex", "", String.format(delete, "101", "Legal", "S")));
		assertEquals("{}", user.call(GI + "DeleteGlobalIndex", "", String.format(delete, "102", "01/02/2025", "D")));
		// Deleting the same date a second time fails, and the message shows the date as
		// 2025-02-01.
		assertEquals("Value 2025-02-01 of global index ReviewDate not found.",
				new JSONObject(user.call(GI + "DeleteGlobalIndex", "", String.format(delete, "102", "01/02/2025", "D"))).getString("Status"));
	}

	/**
	 * Pages through the keywords matched by "in" two at a time, then filters them by authorization
	 * flag.
	 */
	@Test
	void keywordsAreSearchedInBatches() throws Exception {
		WebApp.User user = supervisor();
		String keywords = "Component.OmniDocsWeb.Keyword.Keywords";
		// The first batch of size 2 holds internal and inventory with their flags, and the
		// batching info reads 2 fetched of 3 in total.
		JSONObject first = new JSONObject(user.call(keywords, "", "{\"Searchkeyword\":{\"keywordName\":\"in\",\"BatchSize\":\"2\",\"currentBatch\":\"1\"}}"));
		JSONArray info = first.getJSONArray("KeywordInfo");
		assertEquals("internal/N,inventory/Y", info.getJSONObject(0).getString("KeywordValue") + "/" + info.getJSONObject(0).getString("AuthorizationFlag")
				+ "," + info.getJSONObject(1).getString("KeywordValue") + "/" + info.getJSONObject(1).getString("AuthorizationFlag"));
		assertEquals("2/3", first.getJSONObject("BatchingInfo").getString("NoOfRecordsFetched") + "/"
				+ first.getJSONObject("BatchingInfo").getString("TotalNoOfRecords"));
		// The second batch is asked for with lastSortField set to inventory, the last value of the
		// first batch, together with prevIndex, and it continues with invoice.
		JSONObject next = new JSONObject(user.call(keywords, "", "{\"Searchkeyword\":{\"keywordName\":\"in\",\"BatchSize\":\"2\","
				+ "\"prevIndex\":\"4\",\"lastSortField\":\"inventory\",\"currentBatch\":\"2\"}}"));
		assertEquals("invoice", next.getJSONArray("KeywordInfo").getJSONObject(0).getString("KeywordValue"));
		assertEquals("2", next.getJSONObject("BatchingInfo").getString("currentBatch"));
		// AuthorizationFlag=Y in the query text keeps only keywords flagged Y, so internal,
		// flagged N, drops out.
		JSONArray authorized = new JSONObject(user.call(keywords, "&AuthorizationFlag=Y", "{\"Searchkeyword\":{\"keywordName\":\"in\"}}"))
				.getJSONArray("KeywordInfo");
		assertEquals("inventory,invoice", authorized.getJSONObject(0).getString("KeywordValue") + "," + authorized.getJSONObject(1).getString("KeywordValue"));
		// Even with no Searchkeyword in the body, the answer mentions Searchkeyword.
		assertTrue(user.call(keywords, "", "{}").contains("Searchkeyword"));
	}

	@Test
	void webApiFindsAFolderOfADataClassByFieldValues() throws Exception {
		WebApp.User user = supervisor();
		// The request goes through WebApiControllerServlet. Each call appends a data class name,
		// and optionally field criteria, to this prefix.
		String search = "WebApiControllerServlet?requestCall=cyneRel.Folder.SearchDataClass&cabinetName=docs&OD_UID=" + user.uid + "&dcName=";
		// The criteria are a JSON object mapping field name to value, URL-encoded. Lowercase
		// system_config still matches, and the answer is folder 5, LandingPage, under folder 3.
		JSONObject folder = new JSONObject(user.post(search + "system_config&dcfieldNameAndValues="
				+ enc("{\"CriterionType\":\"LandingPageConfigurationAdmin\"}"), ""));
		assertEquals("LandingPage/5/3", folder.getString("FolderName") + "/" + folder.getString("FolderIndex") + "/" + folder.getString("ParentFolderIndex"));
		// A known class with no criteria answers {}, while an unknown class is answered with a
		// not-found status.
		assertEquals("{}", user.post(search + "Contract", ""));
		assertEquals("Data definition Nothing not found.", new JSONObject(user.post(search + "Nothing", "")).getString("Status"));
	}

	@Test
	void easySearchListsEveryDataClassField() throws Exception {
		WebApp.User user = supervisor();
		// The user's database id is read from the second element of the session details array, and
		// the field list is asked for with it.
		String userDbId = new JSONArray(user.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1).getString("UserDbId");
		// Each entry's key is class, field and a one-letter flag joined by dots, e.g.
		// Invoice.Amount.N, or Contract.Stage.P for the pickable Stage.
		JSONArray fields = new JSONObject(user.post("servlet/GetDataDefinitionAndFieldList?OD_UID=" + user.uid,
				"{\"cabinetName\":\"docs\",\"UserDBId\":\"" + userDbId + "\"}")).getJSONArray("jsonDCList");
		String keys = "";
		for (int i = 0; i < fields.length(); i++)
			keys += fields.getJSONObject(i).getString("key") + ",";
		// Invoice fields come before Contract fields, each class's fields appear in the order
		// checked here, and no System_Config field is listed.
		assertTrue(keys.contains("Invoice.Amount.N,Invoice.InvoiceNo.N,") && keys.contains("Contract.Stage.P,Contract.Party.N,")
				&& keys.indexOf("Invoice.") < keys.indexOf("Contract.") && !keys.contains("System_Config"), keys);
		// Without UserDBId in the body, the field list comes back empty.
		assertEquals("[]", new JSONObject(user.post("servlet/GetDataDefinitionAndFieldList?OD_UID=" + user.uid,
				"{\"cabinetName\":\"docs\"}")).getJSONArray("jsonDCList").toString());
	}
}
