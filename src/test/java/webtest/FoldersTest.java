/*
 * Integration tests that drive a running web application's folder services through WebApp.User
 * sessions, mostly as the supervisor account, and check both the JSON answers and the folder state
 * that follows. Each test builds a freshly named top folder below folder index 2 with
 * AddMultipleFolder through tree, then finds child indexes by name with id, which scans a
 * GetFolderList answer, and reads child names in order with names. Tests call both the OmniDocsWeb
 * components, which take JSON bodies, and the older Component.Folder and webaccess ones, which
 * take query parameters. Besides their own folders, tests read shared fixed data: folder 2, folder
 * 30 and document 1.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** Folders. Each test builds its own folders below Root/Sub (2). */
class FoldersTest {
	/**
	 * Prefix joined with a method name to form an OmniDocsWeb folder component, for example WEB +
	 * "GetFolderList".
	 */
	private static final String WEB = "Component.OmniDocsWeb.Folder.";

	/**
	 * Opens a new logged-in session for the supervisor account; every test starts from one.
	 */
	private static WebApp.User supervisor() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		return user;
	}

	/** AddMultipleFolder: paths below Sub; answers the index of the first path's top folder. */
	private static String tree(WebApp.User user, String... paths) throws Exception {
		// Sends the paths as a JSON array with parent index 2, so each path is created under Sub;
		// paths that share a first segment end up under one top folder.
		JSONObject answer = new JSONObject(user.call(WEB + "AddMultipleFolder", "",
				new JSONObject().put("ParentFolderIndex", "2").put("ArrayOfFolders", new JSONArray(paths)).toString()));
		assertEquals("Folder structure created Successfully", answer.getString("Success"));
		// Splits the first path on slash or backslash, so "F123/A/B" gives "F123", and looks that
		// name up under folder 2; only the first path's top index is returned.
		return id(user, "2", paths[0].split("[/\\\\]")[0]);
	}

	private static String top() {
		// Prefixes "F" to System.nanoTime, which differs on each call, so each test gets a new top
		// folder, and two calls in one test give two different tops.
		return "F" + System.nanoTime();
	}

	/** GetFolderList of a folder, by name. */
	private static JSONObject list(WebApp.User user, String folder, String extra) throws Exception {
		// Builds the body by concatenation and always orders by Name; extra must be empty or begin
		// with a comma and hold further raw JSON members such as paging fields.
		return new JSONObject(user.call(WEB + "GetFolderList", "", "{\"FolderIndex\":\"" + folder + "\",\"OrderBy\":\"Name\"" + extra + "}"));
	}

	private static List<String> names(JSONObject list) throws Exception {
		List<String> names = new ArrayList<>();
		// An error reply has no FolderInfo array, so getJSONArray throws here and the test fails
		// at this point.
		JSONArray info = list.getJSONArray("FolderInfo");
		for (int i = 0; i < info.length(); i++)
			names.add(info.getJSONObject(i).getString("FolderName"));
		return names;
	}

	/**
	 * Searches one listing fetched without paging fields for an exact name match and fails the
	 * test with an AssertionError when none matches.
	 */
	private static String id(WebApp.User user, String folder, String name) throws Exception {
		JSONArray info = list(user, folder, "").getJSONArray("FolderInfo");
		for (int i = 0; i < info.length(); i++)
			if (info.getJSONObject(i).getString("FolderName").equals(name))
				return info.getJSONObject(i).getString("FolderIndex");
		throw new AssertionError(name + " not in folder " + folder);
	}

	private static JSONObject property(WebApp.User user, String folder) throws Exception {
		// Callers read folderDetailsObj or dataDefFields from the answer, or ErrorCode when the
		// folder is unknown.
		return new JSONObject(user.call(WEB + "folderProperty", "", "{\"FolderIndex\":\"" + folder + "\"}"));
	}

	@Test
	void addMultipleFolderMakesThePathsAndReusesWhatExists() throws Exception {
		WebApp.User user = supervisor();
		String name = top();
		// The paths mix separators: a slash, a backslash, and a doubled slash with a trailing one,
		// yet each must give a single child (C and D) under the same top.
		String t = tree(user, name + "/A/B", name + "\\C", name + "//D/");
		// Children come back in name order, A, C, D; B sits one level down, under A.
		assertEquals(List.of("A", "C", "D"), names(list(user, t, "")));
		assertEquals(List.of("B"), names(list(user, id(user, t, "A"), "")));
		// Adding a path that already exists is refused through the Success text rather than an
		// ErrorCode.
		String again = user.call(WEB + "AddMultipleFolder", "", "{\"ParentFolderIndex\":\"2\",\"ArrayOfFolders\":[\"" + name + "/A\"]}");
		assertEquals("Duplicate Folder is not allowed", new JSONObject(again).getString("Success"));
	}

	@Test
	void folderListsPageInTheirSortOrder() throws Exception {
		WebApp.User user = supervisor();
		String name = top();
		String t = tree(user, name + "/C", name + "/D");
		// With one record per page, the first page holds only C, yet TotalNoOfRecords still counts
		// both children.
		JSONObject first = list(user, t, ",\"NoOfRecordsToFetch\":\"1\"");
		assertEquals(List.of("C"), names(first));
		assertEquals("2", first.getJSONObject("BatchingInfo").getString("TotalNoOfRecords"));
		String c = first.getJSONArray("FolderInfo").getJSONObject(0).getString("FolderIndex");
		String d = id(user, t, "D");
		// The next page is asked for after C by passing C's index and sort value with BatchOption
		// Next, and it returns D.
		assertEquals(List.of("D"), names(list(user, t, ",\"NoOfRecordsToFetch\":\"1\",\"PreviousIndex\":\"" + c + "\",\"LastSortField\":\"C\",\"BatchOption\":\"Next\"")));
		// SortOrder D reverses the name order.
		assertEquals(List.of("D", "C"), names(list(user, t, ",\"SortOrder\":\"D\"")));
		// Paging back with Prev from D returns C.
		assertEquals(List.of("C"), names(list(user, t, ",\"PreviousIndex\":\"" + d + "\",\"LastSortField\":\"D\",\"BatchOption\":\"Prev\"")));
		// The older FolderList nests its parameters inside a FolderIndex object with lower-case
		// keys and also reports the cabinet.
		JSONObject legacy = new JSONObject(user.call("Component.Folder.FolderList", "",
				"{\"FolderIndex\":{\"folderIndex\":\"" + t + "\",\"previousIndex\":\"0\",\"lastSortField\":\"\",\"sortOrder\":\"D\"}}"));
		assertEquals(List.of("D", "C"), names(legacy));
		assertEquals("docs", legacy.getJSONObject("CabinetInfo").getString("CabinetName"));
		// webaccess folderList takes query parameters and answers an array; element 0 carries the
		// count and element 2 holds D with its full path.
		JSONArray web = new JSONArray(user.call("Component.webaccess.folderList", "&parentFolderId=" + t + "&OrderBy=2&SortOrder=A&noOfRecToFetch=5", "{}"));
		assertEquals("2", web.getJSONObject(0).getString("TotalNoOfRecords"));
		assertEquals("Root/Sub/" + name + "/D", web.getJSONObject(2).getString("FolderPath"));
		// An unknown parent gives a different code on each listing service: -90004 here and -50017
		// from GetFolderList.
		JSONObject unknown = new JSONObject(user.call("Component.webaccess.folderList", "&parentFolderId=99999&OrderBy=2&SortOrder=A", "{}"));
		assertEquals(-90004, unknown.getInt("ErrorCode"));
		assertEquals(-50017, list(user, "99999", "").getInt("ErrorCode"));
	}

	@Test
	void getIdFromFolderNameFollowsThePath() throws Exception {
		WebApp.User user = supervisor();
		String name = top();
		tree(user, name + "/A/B");
		// The backslash is escaped twice, for Java and for JSON, so the service receives name\A/B
		// and walks it from folder 2; an existing folder is reported through description rather
		// than as an error.
		JSONObject found = new JSONObject(user.call("Component.OmniDocsWeb.Common.GetIDFromFolderName", "",
				"{\"ParentFolderIndex\":\"2\",\"FolderName\":\"" + name + "\\\\A/B\"}"));
		assertEquals("FOLDER_ALREADY_EXIST", found.getString("description"));
		// name/B skips A, so no such folder exists and the service answers with status -50017.
		JSONObject missing = new JSONObject(user.call("Component.OmniDocsWeb.Common.GetIDFromFolderName", "",
				"{\"ParentFolderIndex\":\"2\",\"FolderName\":\"" + name + "/B\"}"));
		assertEquals(-50017, missing.getInt("status"));
		assertEquals("FOLDER_NOT_FOUND", missing.getString("description"));
	}

	@Test
	void propertiesShowTheFolderItsPathAndData() throws Exception {
		WebApp.User user = supervisor();
		String name = top();
		String t = tree(user, name + "/A/B");
		String a = id(user, t, "A");
		// FolderPath is the path of A's parent, for example Root/Sub/F123, without A itself, and
		// NoOfSubFolders counts B.
		JSONObject details = property(user, a).getJSONObject("folderDetailsObj");
		assertEquals("Root/Sub/" + name, details.getString("FolderPath"));
		assertEquals("1", details.getString("NoOfSubFolders"));
		assertEquals("supervisor", details.getString("Owner"));
		assertEquals("None", details.getString("DataDefName"));
		// The legacy folderProperty answers an array: element 0 holds DataDefIndex "0", which
		// matches DataDefName None, and element 2 holds the folder itself.
		JSONArray legacy = new JSONArray(user.call("Component.Folder.folderProperty", "&folderIndex=" + a, "{}"));
		assertEquals("0", legacy.getJSONObject(0).getString("DataDefIndex"));
		assertEquals("A", legacy.getJSONObject(2).getString("FolderName"));
		assertEquals(-50017, property(user, "99999").getInt("ErrorCode"));
	}

	@Test
	void printFolderListsPropertiesRightsAndDocuments() throws Exception {
		WebApp.User user = supervisor();
		// Prints folder 2, which is Sub, with its properties, fetching up to 50 records.
		JSONArray print = new JSONArray(user.call("Component.Folder.PrintFolder", "&folderIndex=2&folderProperty=true&BatchSize=50", "{}"));
		JSONObject folder = print.getJSONObject(0);
		assertEquals("Sub", folder.getString("FolderName"));
		assertEquals("Read, Write, Modify, Delete, Annotate, Print, Download/Copy", folder.getString("Rights"));
		// Element 0 is the folder, element 1 the document count, and each element after that is
		// one document, so 3 documents give 5 elements.
		int documents = Integer.parseInt(print.getJSONObject(1).getString("TotalNoOfRecords"));
		assertEquals(folder.getString("NoOfDocuments"), String.valueOf(documents));
		assertEquals(2 + documents, print.length());
		for (int i = 2; i < print.length(); i++)
			assertEquals("1", print.getJSONObject(i).getString("VolIndex"));
		// the data class of each document (Welcome, 1, has none) and its modified date
		for (int i = 2; i < print.length(); i++)
			if (print.getJSONObject(i).getString("DocumentIndex").equals("1"))
				assertEquals("None", print.getJSONObject(i).getString("DataClassName"));
		// Only the first document's date is checked, against the yyyy-MM-dd HH:mm:ss pattern.
		assertTrue(print.getJSONObject(2).getString("ModifiedDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The first document printed from folder 30 is expected to carry the data class Invoice.
		JSONArray accounts = new JSONArray(user.call("Component.Folder.PrintFolder", "&folderIndex=30&folderProperty=true&BatchSize=50", "{}"));
		assertEquals("Invoice", accounts.getJSONObject(2).getString("DataClassName"));
		assertEquals(-50017, new JSONObject(user.call("Component.Folder.PrintFolder", "&folderIndex=99999&folderProperty=true", "{}")).getInt("ErrorCode"));
	}

	@Test
	void changeFolderPropertySetsNameOwnerAndDataClassValues() throws Exception {
		WebApp.User user = supervisor();
		String t = tree(user, top() + "/A");
		String a = id(user, t, "A");
		// The body starts from the folder's current properties, so every field except the name and
		// comment is sent back unchanged.
		JSONObject details = property(user, a).getJSONObject("folderDetailsObj").put("FolderName", "Invoices").put("Comment", "paid");
		// Assigns data definition 2 with two values: a string (type S) for index 3 and a float
		// (type F) for index 4.
		String body = new JSONObject().put("datadefIndex", new JSONObject().put("DataDefIndex", "2"))
				.put("folderDetailsObj", details).put("folderId", new JSONObject().put("folderId", a))
				.put("dataFieldsList", new JSONArray().put(new JSONObject().put("IndexId", "3").put("IndexType", "S").put("IndexValue", "INV-7"))
						.put(new JSONObject().put("IndexId", "4").put("IndexType", "F").put("IndexValue", "12.5"))).toString();
		assertEquals("SAVE_FOLDER_PROPERTIES_SUCCESS", new JSONObject(user.call(WEB + "changeFolderProperty", "", body)).getString("SuccessMessage"));
		JSONObject changed = property(user, a);
		assertEquals("Invoices", changed.getJSONObject("folderDetailsObj").getString("FolderName"));
		assertEquals("Invoice", changed.getJSONObject("folderDetailsObj").getString("DataDefName"));
		// Element 1 of dataDefFields is the float field, so its saved value reads back as "12.5".
		assertEquals("12.5", changed.getJSONArray("dataDefFields").getJSONObject(1).getString("IndexValue"));
		// "twelve" cannot be read as a float; this ErrorCode comes back as a string, unlike the
		// integer codes elsewhere.
		JSONObject invalid = new JSONObject(user.call(WEB + "changeFolderProperty", "", body.replace("12.5", "twelve")));
		assertEquals("-50146", invalid.getString("ErrorCode"));

		// The legacy field list packs each field's name, index, type and value into one query
		// value; the first record matches index 3 with type S and the string INV-8.
		String fields = "InvoiceNo%153%15S%15INV-8%16Amount%154%15F%157";
		JSONObject legacy = new JSONObject(user.call("Component.Folder.changeFolderProperty",
				"&folderIndex=" + a + "&folderName=Paid&owner=alice&datadefIndex=2&fieldList=" + fields, "{}"));
		assertEquals("Folder properties saved successfully", legacy.getString("Success"));
		// In the legacy property array, element 2 carries Owner and element 3 the first data
		// field.
		JSONArray after = new JSONArray(user.call("Component.Folder.folderProperty", "&folderIndex=" + a, "{}"));
		assertEquals("alice", after.getJSONObject(2).getString("Owner"));
		assertEquals("INV-8", after.getJSONObject(3).getString("IndexValue"));
		// a record without id and type changes nothing, not the field before it
		user.call("Component.Folder.changeFolderProperty", "&folderIndex=" + a + "&folderName=Paid&owner=alice&datadefIndex=2&fieldList=InvoiceNo%153%15S%15INV-9%16Amount", "{}");
		assertEquals("INV-9", new JSONArray(user.call("Component.Folder.folderProperty", "&folderIndex=" + a, "{}")).getJSONObject(3).getString("IndexValue"));
		// Owner "nobody" is refused with -50003 where the same call with the earlier owner
		// succeeded.
		JSONObject noUser = new JSONObject(user.call("Component.Folder.changeFolderProperty",
				"&folderIndex=" + a + "&folderName=Paid&owner=nobody&datadefIndex=2&fieldList=" + fields, "{}"));
		assertEquals(-50003, noUser.getInt("ErrorCode"));
	}

	@Test
	void aFolderLockedByOneUserIsInUseForTheOthers() throws Exception {
		WebApp.User user = supervisor();
		WebApp.User alice = new WebApp.User();
		alice.login("alice", "alice123");
		String t = tree(user, top() + "/A"), a = id(user, t, "A");
		// Before any rights are granted, the second user's attempt to lock the folder fails with
		// -50073.
		assertEquals(-50073, new JSONObject(alice.call("Component.Folder.lockFolder", "&folderIndex=" + a, "{}")).getInt("ErrorCode"));
		// the folder's rights give alice's group Finance write and modify
		assertEquals("0", new JSONObject(user.call("Component.OmniDocsWeb.Rights.SetFoldDocRights", "", "{\"SetRights\":{\"objectType\":\"F\",\"objectId\":\""
				+ a + "\",\"userGroupAcl\":[{\"userGroupName\":\"\",\"userGroupIndex\":\"3\",\"userGroupType\":\"G\",\"rights\":\"011000000\"}]}}")).getString("Status"));
		assertEquals("Folder locked Successfully", new JSONObject(alice.call("Component.Folder.lockFolder", "&folderIndex=" + a, "{}")).getString("Success"));
		// Once the second user holds the lock, the supervisor cannot lock, unlock (203) or move
		// (204, -50059) the folder; only the holder can unlock it (205).
		assertEquals("Folder in use by alice", new JSONObject(user.call("Component.Folder.lockFolder", "&folderIndex=" + a, "{}")).getString("Status"));
		assertEquals("Folder cannot be unlocked", new JSONObject(user.call("Component.Folder.unlockFolder", "&folderIndex=" + a, "{}")).getString("Status"));
		assertEquals(-50059, new JSONObject(user.call("Component.Folder.moveFolder", "&fromId=" + a + "&toId=2&parentId=" + t, "{}")).getInt("ErrorCode"));
		assertEquals("Folder unlocked Successfully", new JSONObject(alice.call("Component.Folder.unlockFolder", "&folderIndex=" + a, "{}")).getString("Status"));

		// The newer LockFolder takes the folder index, its properties and a LockFolder flag; the
		// same body also serves UnlockFolder.
		JSONObject details = property(user, a).getJSONObject("folderDetailsObj");
		String body = new JSONObject().put("FolderIndex", a).put("folderDetailsObj", details).put("folderId", new JSONObject())
				.put("LockFolder", "Y").toString();
		assertEquals("Folder locked Successfully", new JSONObject(user.call(WEB + "LockFolder", "", body)).getString("Success"));
		// The supervisor's user id is expected to be "1".
		assertEquals("1", property(user, a).getJSONObject("folderDetailsObj").getString("LockByUserID"));
		assertEquals("Folder in use by supervisor", new JSONObject(alice.call(WEB + "LockFolder", "", body)).getString("Status"));
		assertEquals("Folder cannot be unlocked", new JSONObject(alice.call(WEB + "UnlockFolder", "", body)).getString("Status"));
		// Replacing "Y" together with its quotes changes only the flag value, giving N for the
		// unlock.
		assertEquals("Folder unlocked Successfully", new JSONObject(user.call(WEB + "UnlockFolder", "", body.replace("\"Y\"", "\"N\""))).getString("Success"));
		assertEquals("N", property(user, a).getJSONObject("folderDetailsObj").getString("FolderLock"));
	}

	@Test
	void moveFoldersNotIntoThemselves() throws Exception {
		WebApp.User user = supervisor();
		String other = top();
		String t = tree(user, top() + "/A/B", other + "/C", other + "/D", other + "/E");
		String a = id(user, t, "A"), b = id(user, a, "B");
		// parentId must name B's current parent, A; the call moves B up into t.
		JSONObject moved = new JSONObject(user.call("Component.Folder.moveFolder", "&fromId=" + b + "&toId=" + t + "&parentId=" + a + "&folderPath=x", "{}"));
		assertEquals("Folder moved successfully", moved.getString("Success"));
		assertEquals(List.of("A", "B"), names(list(user, t, "")));
		// B is no longer in A, so passing A as its parent fails with -50017.
		JSONObject notItsParent = new JSONObject(user.call("Component.Folder.moveFolder", "&fromId=" + b + "&toId=" + a + "&parentId=" + a, "{}"));
		assertEquals(-50017, notItsParent.getInt("ErrorCode"));
		// Moving t into A, which lies below t, is refused with -50124, given as a string.
		JSONObject loop = new JSONObject(user.call("Component.Folder.moveFolder", "&fromId=" + t + "&toId=" + a + "&parentId=2", "{}"));
		assertEquals("-50124", loop.getString("ErrorCode"));

		String y = id(user, "2", other), c = id(user, y, "C"), d = id(user, y, "D"), e = id(user, y, "E");
		// The newer moveFolder takes several indexes in fromId, joined by "|".
		String body = "{\"MoveFolder\":{\"fromId\":\"" + c + "|" + d + "\",\"toId\":\"" + a + "\",\"parentId\":\"" + y + "\"}}";
		assertEquals("MOVE_FOLDER_SUCCESS", new JSONObject(user.call(WEB + "moveFolder", "", body)).getString("SuccessMessage"));
		assertEquals(List.of("C", "D"), names(list(user, a, "")));
		// In this variant fromId carries an index and a name separated by a comma, and the target
		// path is created below A; the answer returns E's index as TargetFolderId.
		String process = "{\"MoveFolder\":{\"fromId\":\"" + e + ",E\",\"toId\":\"" + a + "\",\"parentId\":\"" + y
				+ "\",\"isCallFromOmniProcess\":\"Y\",\"OmniProcessTargetFolderPath\":\"2026/Q4\"}}";
		assertEquals(e, new JSONObject(user.call(WEB + "moveFolder", "", process)).getString("TargetFolderId"));
		// E is found two levels below A, at the end of the target path.
		assertEquals(List.of("E"), names(list(user, id(user, id(user, a, "2026"), "Q4"), "")));
	}

	@Test
	void copyFoldersCopiesEachWithItsSubFolders() throws Exception {
		WebApp.User user = supervisor();
		String other = top();
		String t = tree(user, top() + "/A/B", other + "/C/D", other + "/T");
		// The second top comes from tree's first call, so its index is looked up under folder 2.
		String z = id(user, "2", other), target = id(user, z, "T");
		String b = id(user, id(user, t, "A"), "B");
		// Copies document 1 into B so the test can check that documents are copied along with
		// folders.
		user.call("Component.OmniDocsWeb.Document.CopyDocument", "", "{\"CopyDocument\":{\"documentId\":\"1\",\"toId\":\"" + b + "\",\"parentId\":\"2\"}}");
		// FolderId joins the indexes with "#"; A and C go into T with an empty parentId.
		String body = "{\"CopyFolders\":{\"FolderId\":\"" + id(user, t, "A") + "#" + id(user, z, "C") + "\",\"toId\":\"" + target + "\",\"parentId\":\"\"}}";
		JSONObject copied = new JSONObject(user.call(WEB + "CopyFolders", "", body));
		assertEquals("0", copied.getString("Status"));
		// success counts the folders copied, here A and C.
		assertEquals(2, copied.getInt("success"));
		assertEquals(List.of("A", "C"), names(list(user, target, "")));
		assertEquals(List.of("D"), names(list(user, id(user, target, "C"), "")));
		assertEquals(List.of("B"), names(list(user, id(user, t, "A"), "")));
		JSONArray documents = new JSONObject(user.call("Component.OmniDocsWeb.Document.documentList", "", "{\"FolderIndex\":\""
				+ id(user, id(user, target, "A"), "B") + "\",\"OrderBy\":\"Name\"}")).getJSONArray("Documents");
		assertEquals(1, documents.length());
		assertEquals("Welcome", documents.getJSONObject(0).getString("DocumentName"));
		// Copying the second top into T, which lies inside it, counts as one failure with that
		// message.
		JSONObject intoItself = new JSONObject(user.call(WEB + "CopyFolders", "", "{\"CopyFolders\":{\"FolderId\":\"" + z + "\",\"toId\":\"" + target + "\",\"parentId\":\"\"}}"));
		assertEquals(1, intoItself.getInt("failure"));
		assertEquals("The folder cannot be moved there.", intoItself.getString("ErrorMessage"));
		// One unknown index in the list makes the whole answer's Status -50017.
		JSONObject mixed = new JSONObject(user.call(WEB + "CopyFolders", "", "{\"CopyFolders\":{\"FolderId\":\"" + id(user, t, "A") + "#987654\",\"toId\":\"" + z + "\",\"parentId\":\"\"}}"));
		assertEquals("-50017", mixed.getString("Status"));
	}

	@Test
	void deletedFoldersGoToTheUsersTrash() throws Exception {
		WebApp.User user = supervisor();
		String name = top();
		String t = tree(user, name + "/A", name + "/B", name + "/C");
		// fromId joins the two indexes with "#" and parentId names the folder they sit in.
		String body = "{\"DeleteFolder\":{\"fromId\":\"" + id(user, t, "A") + "#" + id(user, t, "B") + "\",\"parentId\":\"" + t + "\"}}";
		JSONObject deleted = new JSONObject(user.call(WEB + "deleteFolder", "", body));
		assertEquals("Folder(s) deleted successfully", deleted.getString("SuccessMessage"));
		assertEquals(List.of("C"), names(list(user, t, "")));
		// The legacy DeleteFolder takes a single folderId and is called with toId 7.
		JSONObject legacy = new JSONObject(user.call("Component.Folder.DeleteFolder", "&folderId=" + id(user, t, "C") + "&toId=7&parentId=" + t, "{}"));
		assertEquals("Folder Deleted successfully", legacy.getString("Success"));
		assertEquals(List.of(), names(list(user, t, "")));
		JSONObject unknown = new JSONObject(user.call("Component.Folder.DeleteFolder", "&folderId=99999&toId=7&parentId=" + t, "{}"));
		assertEquals(-50017, unknown.getInt("ErrorCode"));
		// t exists but 987654 does not, and the call reports -50017 together with the failure
		// message.
		JSONObject mixed = new JSONObject(user.call(WEB + "deleteFolder", "", "{\"DeleteFolder\":{\"fromId\":\"" + t + "#987654\",\"parentId\":\"2\"}}"));
		assertEquals("-50017", mixed.getString("Status"));
		assertEquals("Failed to delete folder", mixed.getString("ErrorMessage"));
	}

	@Test
	void forwardFolderMailsALinkPerFolder() throws Exception {
		WebApp.User user = supervisor();
		String name = top();
		String t = tree(user, name + "/A", name + "/B");
		// FoldNameList separates names with "$", and the second name, B&C, checks HTML escaping;
		// notifyURL holds two links separated by "###", and the subject is percent-encoded.
		JSONObject forward = new JSONObject().put("FoldIdList", id(user, t, "A") + "," + id(user, t, "B")).put("FoldNameList", "A$B&C")
				.put("txtToAddress", "bob@example.com,carol@example.com").put("txtCcList", "dan@example.com").put("txtBCCList", "")
				.put("txtMessage", "Please look\nat these").put("notifyURL", "http://host/a?id=1###http://host/b?id=2")
				.put("txtSubject", "Two%20folders").put("linkurl", "http://127.0.0.1/omnidocs/open").put("ExpiryDaysNumber", "7");
		GreenMail mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			// This service answers with a plain string, not JSON.
			assertEquals("Successfull", user.call(WEB + "ForwardFolder", "", new JSONObject().put("ForwardFolder", forward).toString()));
			MimeMessage[] received = mail.getReceivedMessages();
			// GreenMail keeps one message per recipient, so the two To addresses and one Cc give
			// 3.
			assertEquals(3, received.length);
			// %20 in the subject arrives decoded as a space, and the sender is the supervisor's
			// address.
			assertEquals("Two folders", received[0].getSubject());
			assertEquals("supervisor@example.com", received[0].getFrom()[0].toString());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			((MimeMultipart) received[0].getContent()).getBodyPart(0).getInputStream().transferTo(body);
			String html = body.toString(StandardCharsets.UTF_8);
			// The link is built from linkurl plus the id=2 query of the second notifyURL entry.
			assertTrue(html.contains("href=\"http://127.0.0.1/omnidocs/open?id=2\""), html);
			// & in the folder name is escaped as &amp; and the newline in the message becomes
			// <BR>.
			assertTrue(html.contains("<b>B&amp;C</b>") && html.contains("Please look<BR>at these"), html);
			// The expiry in days is written into the mail text.
			assertTrue(html.contains("The link expires in 7 days."), html);

			// forward.put changes the shared object, so each later case keeps the earlier changes;
			// six folder ids are refused, and no mail is sent, since the count stays at 3.
			String tooMany = new JSONObject().put("ForwardFolder", forward.put("FoldIdList", "1,2,3,4,5,6")).toString();
			assertEquals("The mail could not be sent. Please check the mail addresses and retry.",
					new JSONObject(user.call(WEB + "ForwardFolder", "", tooMany)).getString("Status"));
			assertEquals(3, mail.getReceivedMessages().length);
			// With the list cut to one id, an expiry that is not a number is refused.
			String badDays = new JSONObject().put("ForwardFolder", forward.put("FoldIdList", "1").put("ExpiryDaysNumber", "seven")).toString();
			assertEquals("The mail could not be sent. Please check the mail addresses and retry.",
					new JSONObject(user.call(WEB + "ForwardFolder", "", badDays)).getString("Status"));
			// With the expiry set to 31 days and still one id, the mail is refused.
			String longDays = new JSONObject().put("ForwardFolder", forward.put("ExpiryDaysNumber", "31")).toString();
			assertEquals("The mail could not be sent. Please check the mail addresses and retry.",
					new JSONObject(user.call(WEB + "ForwardFolder", "", longDays)).getString("Status"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			mail.stop();
		}
	}
}
