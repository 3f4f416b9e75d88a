/*
 * Exercises the web application's document operations through two families of calls. WEB calls
 * take a JSON body and DOC calls take query text, and the tests run as the supervisor and, for
 * lock and rights checks, also as alice. Each test makes its own folders below Archive with
 * folder() and fills them with copies of seed document 1 through copies(), so document indexes are
 * read back from listings instead of being fixed. call() sends a JSONObject body built by wrap()
 * and parses the answer, and property() and documents() use it for reading back. The mail test
 * starts its own GreenMail SMTP server on port 2525 and stops it in a finally block.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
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

/** Documents. Each test copies the seed document "Welcome" (1, in folder 2) into folders of its own below Archive (8). */
class DocumentsTest {
	/**
	 * WEB components take their arguments as a JSON body, while DOC components take them as query
	 * text in the extra argument with an empty body.
	 */
	private static final String WEB = "Component.OmniDocsWeb.Document.";
	private static final String DOC = "Component.Document.";

	/**
	 * Each call returns a separate session, which is what lets two users hold or contest locks on
	 * the same document.
	 */
	private static WebApp.User login(String name, String password) throws Exception {
		WebApp.User user = new WebApp.User();
		user.login(name, password);
		return user;
	}

	/**
	 * Serializes json as the body and parses the answer as an object. Calls whose answer is an
	 * array or plain text use user.call directly.
	 */
	private static JSONObject call(WebApp.User user, String component, String extra, JSONObject json) throws Exception {
		return new JSONObject(user.call(component, extra, json.toString()));
	}

	/**
	 * pairs alternates key and value, so wrap("X", "a", 1) gives {"X":{"a":1}}, and a null key
	 * returns the inner object itself. An odd number of pairs runs past the end of the array.
	 */
	private static JSONObject wrap(String key, Object... pairs) throws Exception {
		JSONObject inner = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			inner.put((String) pairs[i], pairs[i + 1]);
		return key == null ? inner : new JSONObject().put(key, inner);
	}

	/** A new folder below Archive (8), by AddMultipleFolder; its index. */
	private static String folder(WebApp.User user) throws Exception {
		// nanoTime makes the name unique across tests, which all add folders to Archive (8).
		String name = "D" + System.nanoTime();
		call(user, "Component.OmniDocsWeb.Folder.AddMultipleFolder", "", wrap(null, "ParentFolderIndex", "8", "ArrayOfFolders", new JSONArray().put(name)));
		// AddMultipleFolder's answer is not used for the index, so the new folder is found by name
		// in Archive's listing. If it is missing, the AssertionError carries the name.
		JSONArray info = call(user, "Component.OmniDocsWeb.Folder.GetFolderList", "", wrap(null, "FolderIndex", "8")).getJSONArray("FolderInfo");
		for (int i = 0; i < info.length(); i++)
			if (info.getJSONObject(i).getString("FolderName").equals(name))
				return info.getJSONObject(i).getString("FolderIndex");
		throw new AssertionError(name);
	}

	/** The documents of a folder by name, as the web documentList answers them. */
	private static JSONArray documents(WebApp.User user, String folder) throws Exception {
		return call(user, WEB + "documentList", "", wrap(null, "FolderIndex", folder, "OrderBy", "Name")).getJSONArray("Documents");
	}

	private static List<String> values(JSONArray array, String key) throws Exception {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			out.add(array.getJSONObject(i).get(key).toString());
		return out;
	}

	/** A folder holding n copies of Welcome (CopyDocument); their indexes. */
	private static List<String> copies(WebApp.User user, String folder, int n) throws Exception {
		// Repeats document 1 n times joined by #, e.g. n = 3 gives "1#1#1". n below 1 makes repeat
		// throw, since its count would be negative.
		String ids = "1" + "#1".repeat(n - 1);
		// toId is the target folder and parentId 2 is the folder that holds Welcome.
		JSONObject copied = call(user, WEB + "CopyDocument", "", wrap("CopyDocument", "documentId", ids, "toId", folder, "parentId", "2"));
		assertEquals("COPY_DOCUMENT_SUCCESS", copied.getString("SuccessMessage"));
		// The indexes are read back from the target folder's listing, ordered by name, because
		// CopyDocument's answer does not carry them.
		return values(documents(user, folder), "DocumentIndex");
	}

	/**
	 * The answer holds DocumentDetailsObj together with arrays such as keywords, dataDefFields and
	 * golbalIndexFields, which the tests read.
	 */
	private static JSONObject property(WebApp.User user, String doc) throws Exception {
		return call(user, WEB + "GetDocumentProperty", "", wrap(null, "DocumentIndex", doc));
	}

	/**
	 * Checks that two copies show up in both listings, in the count and in the folder search, and
	 * that copying into an unknown folder fails.
	 */
	@Test
	void copiesAreListedCountedAndFound() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		String folder = folder(user);
		List<String> docs = copies(user, folder, 2);
		JSONArray web = documents(user, folder);
		// Both copies keep the name Welcome, the supervisor who copied them is reported as owner,
		// and the version stays 1.0.
		assertEquals(List.of("Welcome", "Welcome"), values(web, "DocumentName"));
		assertEquals("Y", web.getJSONObject(0).getString("IsOwner"));
		assertEquals("1.0", web.getJSONObject(1).getString("DocumentVersionNo"));

		// The DOC list puts a header with the count first, so records start at element 1. Ordered
		// by field 1 descending, the two indexes come back reversed against the web list.
		JSONArray list = new JSONArray(user.call(DOC + "documentList", "&folderIndex=" + folder + "&OrderBy=1&SortOrder=D", "{}"));
		assertEquals("2", list.getJSONObject(0).getString("TotalNoOfRecords"));
		assertEquals(List.of(docs.get(1), docs.get(0)), List.of(list.getJSONObject(1).getString("DocumentIndex"), list.getJSONObject(2).getString("DocumentIndex")));
		// The copy holds the seed text "Hello from the cabinet." plus a newline, which is 24
		// bytes.
		assertEquals("24", list.getJSONObject(1).getString("DocumentSizeinBytes"));
		// GetDocCount answers the bare count as text, not as JSON.
		assertEquals("2", user.call(DOC + "GetDocCount", "&OptionalParameters=" + folder, "{}"));

		// getDocumentExt also leads with a header, so two documents give an array of length 3.
		JSONArray found = new JSONArray(user.call(DOC + "getDocumentExt", "&lookInFolderId=" + folder + "&dataDefId=", "{}"));
		assertEquals(3, found.length());
		assertEquals(docs, List.of(found.getJSONObject(1).getString("DocumentIndex"), found.getJSONObject(2).getString("DocumentIndex")));

		// Copying into unknown folder 99999 fails with an error code instead of a success message.
		JSONObject nowhere = call(user, WEB + "CopyDocument", "", wrap("CopyDocument", "documentId", "1", "toId", "99999", "parentId", "2"));
		assertEquals(-50017, nowhere.getInt("ErrorCode"));
	}

	@Test
	void propertiesDataValuesAndKeywordsAreChanged() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		String folder = folder(user);
		List<String> docs = copies(user, folder, 2);
		// Two Invoice data values: id 3 as a string and id 4 as a float.
		JSONArray fields = new JSONArray().put(wrap(null, "IndexId", "3", "IndexType", "S", "IndexValue", "INV-7"))
				.put(wrap(null, "IndexId", "4", "IndexType", "F", "IndexValue", "12.5"));
		// nameChanged true asks for the rename to Bill. The comma-separated keywords are read back
		// below as an array.
		JSONObject change = wrap(null, "documentIndex", docs.get(0), "docname_tosave", "Bill", "nameChanged", true, "parentId", folder,
				"docExt", "txt", "dataDefName", "Invoice", "fieldList", fields, "keywords_tosave", "invoice,internal", "txtComment_tosave", "paid");
		assertEquals("SAVE_DOCUMENT_PROPERTIES_SUCCESS", call(user, WEB + "ChangeDocumentProperty", "", change).getString("SuccessMessage"));

		JSONObject shown = property(user, docs.get(0));
		assertEquals("Bill", shown.getJSONObject("DocumentDetailsObj").getString("DocumentName"));
		assertEquals("paid", shown.getJSONObject("DocumentDetailsObj").getString("Comment"));
		assertEquals("[\"invoice\",\"internal\"]", shown.getJSONArray("keywords").toString());
		assertEquals(List.of("INV-7", "12.5"), values(shown.getJSONArray("dataDefFields"), "IndexValue"));
		// IndexLength comes from the field definition: 50 for the string field and 0 for the
		// float.
		assertEquals(List.of("50", "0"), values(shown.getJSONArray("dataDefFields"), "IndexLength"));
		// DocumentPropertyNew answers an array whose first element names the data class, while
		// later elements hold fields, with Amount at position 2.
		JSONArray byNew = new JSONArray(user.call(DOC + "DocumentPropertyNew", "&DocIndex=" + docs.get(0), "{}"));
		assertEquals("Invoice", byNew.getJSONObject(0).getString("DataDefName"));
		assertEquals("Amount", byNew.getJSONObject(2).getString("IndexName"));
		// The second copy has no data class yet, which is reported as DataDefIndex 0.
		JSONArray data = new JSONArray(user.call(DOC + "docDataProperty", "&documentIndex=" + docs.get(1), "{}"));
		assertEquals("0", data.getJSONObject(0).getString("DataDefIndex"));

		String rows = "InvoiceNo\u00153\u0015S\u0015INV-8\u0016Amount\u00154\u0015F\u00159";
		String old = "&documentIndex=" + docs.get(1) + "&dataDefName=Invoice&docname_tosave=Receipt&keywords_tosave=contract&txtComment_tosave=x&fieldList="
				+ URLEncoder.encode(rows, StandardCharsets.UTF_8);
		assertEquals("Document properties saved successfully", new JSONObject(user.call(DOC + "changeDocumentProperty", old, "{}")).getString("Success"));
		assertEquals(List.of("INV-8", "9"), values(property(user, docs.get(1)).getJSONArray("dataDefFields"), "IndexValue"));

		// change still holds the same fields array, so this edit makes its float value twelve, and
		// the save is refused as invalid input. nameChanged false keeps the rename out of this
		// attempt.
		fields.getJSONObject(1).put("IndexValue", "twelve");
		assertTrue(call(user, WEB + "ChangeDocumentProperty", "", change.put("nameChanged", false)).getString("ErrorMessage").contains("Invalid input"));
		// Renaming the second copy to Bill, the name the first copy already has in this folder,
		// fails with an error code.
		JSONObject taken = call(user, WEB + "ChangeDocumentProperty", "", wrap(null, "documentIndex", docs.get(1), "docname_tosave", "Bill",
				"nameChanged", true, "parentId", folder, "docExt", "txt"));
		assertEquals(-50173, taken.getInt("ErrorCode"));
	}

	@Test
	void locksAreHeldByOneUser() throws Exception {
		WebApp.User owner = login("supervisor", "supervisor351");
		WebApp.User alice = login("alice", "alice123");
		List<String> docs = copies(owner, folder(owner), 2);
		// alice's lock on the first copy stops the owner from both locking and unlocking it, and
		// the property shows alice as the lock holder.
		assertEquals("Document locked Successfully", call(alice, WEB + "LockDocument", "", wrap(null, "DocumentIndex", docs.get(0))).getString("Success"));
		assertEquals("Document in use by alice", call(owner, WEB + "LockDocument", "", wrap(null, "DocumentIndex", docs.get(0))).getString("Status"));
		assertEquals("Document cannot be unlocked", call(owner, WEB + "UnlockDocument", "", wrap(null, "DocumentIndex", docs.get(0))).getString("Status"));
		JSONObject shown = property(owner, docs.get(0)).getJSONObject("DocumentDetailsObj");
		assertEquals("alice", shown.getString("LockByUserName"));
		assertEquals("Document unlocked Successfully", call(alice, WEB + "UnlockDocument", "", wrap(null, "DocumentIndex", docs.get(0))).getString("Success"));

		// The DOC calls behave the same on the second copy with the roles swapped, but the DOC
		// unlock reports success under Status rather than Success.
		assertEquals("Document locked Successfully", new JSONObject(owner.call(DOC + "lockDocument", "&documentIndex=" + docs.get(1), "{}")).getString("Success"));
		assertEquals("Document in use by supervisor", new JSONObject(alice.call(DOC + "lockDocument", "&documentIndex=" + docs.get(1), "{}")).getString("Status"));
		assertEquals("Document cannot be unlocked", new JSONObject(alice.call(DOC + "unlockDocument", "&documentIndex=" + docs.get(1), "{}")).getString("Status"));
		assertEquals("Document unlocked Successfully", new JSONObject(owner.call(DOC + "unlockDocument", "&documentIndex=" + docs.get(1), "{}")).getString("Status"));
	}

	@Test
	void theOwnerDownloadsOthersMayOnlyRead() throws Exception {
		WebApp.User owner = login("supervisor", "supervisor351");
		WebApp.User alice = login("alice", "alice123");
		// The URL ends with OD_UID= so that each user's uid can be appended to it.
		String download = "servlet/getdocstream?DocId=" + copies(owner, folder(owner), 1).get(0) + "&docExt=txt&PageNo=1&Option=Download&OD_UID=";
		// The owner receives the copied content itself as the body.
		assertEquals("Hello from the cabinet.\n", new String(owner.send(download + owner.uid, "").body(), StandardCharsets.UTF_8));
		// Both spellings of the option are refused for alice with the same body. For "Download",
		// replace leaves the URL unchanged.
		for (String option : List.of("Download", "download"))
			assertEquals("IVInsufficient rights to download", new String(alice.send(download.replace("Download", option) + alice.uid, "").body(), StandardCharsets.UTF_8));
	}

	@Test
	void checkOutOnceAndAudit() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		List<String> docs = copies(user, folder(user), 2);
		// A web checkout of the first copy answers Status 0 and CheckoutStatus Y.
		JSONObject out = call(user, WEB + "CheckoutDocument", "", wrap("CheckoutDocument", "DocId", docs.get(0)));
		assertEquals("0", out.getString("Status"));
		assertEquals("Y", out.getString("CheckoutStatus"));
		// The DOC checkout of the second copy answers the document's name. Its folder's listing
		// then shows supervisor in CheckoutBy for the second listed entry.
		assertEquals("Welcome", new JSONObject(user.call(DOC + "Checkoutdoc", "&DocIndex=" + docs.get(1) + "&ISIndex=", "{}")).getString("DocumentName"));
		assertEquals("supervisor", documents(user, property(user, docs.get(1)).getJSONObject("DocumentDetailsObj").getString("ParentFolderIndex"))
				.getJSONObject(1).getString("CheckoutBy"));
		// A second checkout is refused on both paths: the web one with an error code, and the DOC
		// one with a status text saying checked out already.
		assertEquals(-50059, call(user, WEB + "CheckoutDocument", "", wrap("CheckoutDocument", "DocId", docs.get(0))).getInt("ErrorCode"));
		assertTrue(new JSONObject(user.call(DOC + "Checkoutdoc", "&DocIndex=" + docs.get(1), "{}")).getString("Status").contains("checked out already"));
	}

	@Test
	void documentsAreMovedDeletedAndDiscarded() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		String from = folder(user), to = folder(user);
		List<String> docs = copies(user, from, 4);
		// Two documents joined by # move in one call, and both are then the only entries in to.
		JSONObject moved = call(user, WEB + "MoveDocument", "", wrap("MoveDocument", "documentId", docs.get(0) + "#" + docs.get(1), "toId", to, "parentId", from));
		assertEquals("MOVE_DOCUMENT_SUCCESS", moved.getString("SuccessMessage"));
		assertEquals(List.of(docs.get(0), docs.get(1)), values(documents(user, to), "DocumentIndex"));
		// The DOC move names the current folder as parentIndex and the destination as toId, so
		// this brings the first copy back to from. An unknown destination fails.
		assertEquals("Document moved successfully", new JSONObject(user.call(DOC + "moveDocument", "&documentIndex=" + docs.get(0) + "&parentIndex=" + to + "&toId=" + from + "&folderPath=", "{}")).getString("Success"));
		assertEquals(-50017, new JSONObject(user.call(DOC + "moveDocument", "&documentIndex=" + docs.get(0) + "&parentIndex=" + from + "&toId=99999&folderPath=", "{}")).getInt("ErrorCode"));

		// The web delete answers Status 0. The document is then found with parent folder 7, which
		// the last test shows to be Trash.
		JSONObject deleted = call(user, WEB + "DeleteDocument", "", wrap("DeleteDocument", "documentId", docs.get(0), "parentId", from));
		assertEquals("0", deleted.getString("Status"));
		assertEquals("7", property(user, docs.get(0)).getJSONObject("DocumentDetailsObj").getString("ParentFolderIndex"));
		// A second delete from the same folder fails, because the document no longer sits there.
		assertEquals("Error:-50017", call(user, WEB + "DeleteDocument", "", wrap("DeleteDocument", "documentId", docs.get(0), "parentId", from)).getString("Status"));

		// Discards both remaining copies, each named with from as its source and to as toId.
		for (String doc : List.of(docs.get(2), docs.get(3)))
			assertEquals("Document discarded successfully", new JSONObject(user.call(DOC + "discardDocument", "&docId=" + doc + "&fromId=" + from
					+ "&parentFolderIndex=" + from + "&toId=" + to, "{}")).getString("Success"));
		// The folder is read from the properties rather than assumed; both discarded copies share
		// it, and it holds exactly these two documents.
		String kept = property(user, docs.get(2)).getJSONObject("DocumentDetailsObj").getString("ParentFolderIndex");
		assertEquals(kept, property(user, docs.get(3)).getJSONObject("DocumentDetailsObj").getString("ParentFolderIndex"));
		assertEquals(2, documents(user, kept).length());
	}

	@Test
	void duplicatesAreNewDocumentsOfTheTargetFolder() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		String folder = folder(user), target = folder(user);
		String doc = copies(user, folder, 1).get(0);
		// Duplicating answers Status 0 and makes a new document in target with a higher index than
		// the source.
		assertEquals("0", call(user, WEB + "DuplicateDocument", "", wrap("DuplicateDocument", "documentId", doc, "toId", target, "parentId", folder)).getString("Status"));
		JSONArray duplicate = documents(user, target);
		assertEquals(List.of("Welcome"), values(duplicate, "DocumentName"));
		assertTrue(Integer.parseInt(duplicate.getJSONObject(0).getString("DocumentIndex")) > Integer.parseInt(doc));
		// The source folder still holds only the original, so a duplicate is not a move.
		assertEquals(List.of(doc), values(documents(user, folder), "DocumentIndex"));
		// Naming parentId 2, where the document does not sit, fails with an error code.
		assertEquals(-50017, call(user, WEB + "DuplicateDocument", "", wrap("DuplicateDocument", "documentId", doc, "toId", target, "parentId", "2")).getInt("ErrorCode"));
	}

	@Test
	void shortcutsAreMadeMovedAndRemoved() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		String home = folder(user), a = folder(user), b = folder(user);
		List<String> docs = copies(user, home, 2);
		String both = docs.get(0) + "#" + docs.get(1);
		// success counts the shortcuts created, 2 for two ids.
		assertEquals(2, call(user, WEB + "CreateShortcut", "", wrap("CreateShortcut", "objectId", both, "toId", a, "objectType", "D")).getInt("success"));
		JSONArray shown = documents(user, a);
		assertEquals(docs, values(shown, "DocumentIndex"));
		// Folder a lists the shortcuts under the original indexes, flagged with ReferenceFlag Y.
		assertEquals("Y", shown.getJSONObject(0).getString("ReferenceFlag"));
		// The same id given twice creates one shortcut in b. The second is counted as a failure
		// with the exists-already status.
		JSONObject again = call(user, WEB + "CreateShortcut", "", wrap("CreateShortcut", "objectId", docs.get(0) + "#" + docs.get(0), "toId", b, "objectType", "D"));
		assertEquals(1, again.getInt("success"));
		assertEquals(1, again.getInt("failure"));
		assertEquals("-50018", again.getString("Status"));

		// parentId lists a source folder for each object, #-joined in the same order as objectId.
		// The first copy already has a shortcut in b, so its move fails and it stays in a, while
		// the second copy's shortcut moves to b.
		JSONObject moved = call(user, WEB + "MoveReferences", "", wrap("MoveReferences", "objectId", docs.get(0) + "#" + docs.get(1), "toId", b,
				"objectType", "D", "parentId", a + "#" + a));
		assertEquals(1, moved.getInt("success"));
		assertEquals(1, moved.getInt("failure"));
		assertEquals(List.of(docs.get(0)), values(documents(user, a), "DocumentIndex"));
		// The body key is spelled DeleteReferecne. Deleting both shortcuts from b empties it.
		assertEquals("0", call(user, WEB + "DeleteReferences", "", wrap("DeleteReferecne", "objectIndex", both, "parentId", b, "objectType", "D")).getString("Status"));
		assertEquals(0, documents(user, b).length());
		// Of the two, only the first copy has a shortcut in a. The status is an error, yet a ends
		// empty, so the shortcut that exists is still removed.
		JSONObject missing = call(user, WEB + "DeleteReferences", "", wrap("DeleteReferecne", "objectIndex", docs.get(0) + "#" + docs.get(1), "parentId", a, "objectType", "D"));
		assertEquals("-50017", missing.getString("Status"));
		assertEquals(0, documents(user, a).length());
		// Unknown object ids fail for both creating and moving shortcuts.
		assertEquals("-50017", call(user, WEB + "CreateShortcut", "", wrap("CreateShortcut", "objectId", "987654", "toId", a, "objectType", "D")).getString("Status"));
		assertEquals("-50017", call(user, WEB + "MoveReferences", "", wrap("MoveReferences", "objectId", "987654", "toId", b, "objectType", "D", "parentId", a)).getString("Status"));
		// an object without its parent fails before any call
		assertEquals("Error:java.util.NoSuchElementException", call(user, WEB + "MoveReferences", "", wrap("MoveReferences", "objectId", docs.get(0), "toId", b,
				"objectType", "D", "parentId", "")).getString("Status"));
	}

	@Test
	void linksAreKeptOnBothDocuments() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		String folder = folder(user);
		List<String> docs = copies(user, folder, 3);
		// Link targets are given as values of global index 101, one entry per target document. The
		// key is IndexID here, unlike IndexId elsewhere.
		JSONArray fields = new JSONArray().put(wrap(null, "IndexID", "101", "IndexType", "S", "IndexValue", docs.get(1)))
				.put(wrap(null, "IndexID", "101", "IndexType", "S", "IndexValue", docs.get(2)));
		assertEquals("Success", call(user, WEB + "LinkDocument", "", wrap(null, "DocumentIndex", docs.get(0), "Fields", fields)).getString("Status"));
		// The source lists both targets, and each target lists the source, so the link is recorded
		// on both ends.
		JSONObject first = property(user, docs.get(0));
		assertEquals(List.of(docs.get(1), docs.get(2)), values(first.getJSONArray("golbalIndexFields"), "IndexValue"));
		assertEquals("Y", first.getJSONObject("DocumentDetailsObj").getString("Linked"));
		assertEquals(List.of(docs.get(0)), values(property(user, docs.get(2)).getJSONArray("golbalIndexFields"), "IndexValue"));
		// In the folder search all three copies, after the header, are marked Linked.
		JSONArray found = new JSONArray(user.call(DOC + "getDocumentExt", "&lookInFolderId=" + folder + "&dataDefId=", "{}"));
		assertEquals(4, found.length());
		for (int i = 1; i < found.length(); i++)
			assertEquals("Y", found.getJSONObject(i).getString("Linked"), "each of the three is linked");

		// Unlinking with the same fields clears Linked on a target.
		assertEquals("Success", call(user, WEB + "DeleteLinkedDocument", "", wrap(null, "DocumentIndex", docs.get(0), "Fields", fields)).getString("Status"));
		assertEquals("N", property(user, docs.get(2)).getJSONObject("DocumentDetailsObj").getString("Linked"));
		// A link to unknown document 99999 fails with an error code.
		JSONArray nowhere = new JSONArray().put(wrap(null, "IndexID", "101", "IndexType", "S", "IndexValue", "99999"));
		assertEquals(-50017, call(user, WEB + "LinkDocument", "", wrap(null, "DocumentIndex", docs.get(0), "Fields", nowhere)).getInt("ErrorCode"));
	}

	@Test
	void notesMarkTheDocumentAnnotated() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		List<String> docs = copies(user, folder(user), 2);
		// The answer of AddNotes is not checked; only the Annotated flag on each copy is.
		user.call("Component.OmniDocsWeb.Annotation.AddNotes", "", "{\"DocumentIndex\":\"" + docs.get(0) + "\",\"AccessType\":\"S\",\"PageNo\":\"1\","
				+ "\"NotesBuffer\":\"[Note1]\\nText=paid\",\"LoginRights\":\"1111\",\"StepName\":\"\"}");
		assertEquals("Y", property(user, docs.get(0)).getJSONObject("DocumentDetailsObj").getString("Annotated"));
		assertEquals("N", property(user, docs.get(1)).getJSONObject("DocumentDetailsObj").getString("Annotated"));
	}

	@Test
	void versionsAreMadeCommentedRestoredAndDeleted() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		String doc = copies(user, folder(user), 1).get(0);
		// Starting from 1.0, a minor version N gives 1.1 and then a major version Y gives 2.0.
		// SetLatestVersion below adds 2.1.
		for (String major : List.of("N", "Y"))
			assertEquals("0", call(user, WEB + "CreateNewVersion", "", wrap("createVersion", "DocId", doc, "MajorVersion", major, "VersionComment", "v\r\n" + major)).getString("Status"));
		assertEquals("0", call(user, WEB + "ModifyDocumentVersion", "", wrap("modifyDocumentVersion", "DocId", doc, "VersionNo", "1.0", "editableComment", "first")).getString("Status"));
		assertEquals("0", call(user, WEB + "SetLatestVersion", "", wrap("setLatestVersion", "DocId", doc, "VersionNo", "1.1")).getString("Status"));
		JSONObject list = call(user, WEB + "GetVersionList", "", wrap("GetVersionList", "DocId", doc));
		JSONArray versions = list.getJSONArray("VersionListInfo");
		assertEquals(List.of("1.0", "1.1", "2.0", "2.1"), values(versions, "VersionNo"));
		// The line break in each comment comes back as one space, e.g. "v\r\nN" as "v N". The
		// comment of version 2.1 is generated by SetLatestVersion.
		assertEquals(List.of("first", "v N", "v Y", "Version-No 1.1 set-latest"), values(versions, "VersionComment"));
		// After SetLatestVersion the document's current version is 2.1.
		assertEquals("2.1", property(user, doc).getJSONObject("DocumentDetailsObj").getString("DocumentVersionNo"));

		// ISIndex holds #-joined parts, and the first part is the image id of version 1.1.
		String image = versions.getJSONObject(1).getString("ISIndex").split("#")[0];
		JSONObject where = wrap("RestoredDocument", "DocIndex", doc, "DocFileName", "a.txt", "ImageId", image, "UserId", "1", "VolId", "1");
		assertEquals("Site1", call(user, WEB + "GetDocumentLocation", "", where).getString("siteName"));
		// After version 1.1 is deleted, its image is not found: Status is -1 and DocNames lists
		// the file followed by ~!.
		assertEquals("0", call(user, WEB + "DeleteVersion", "", wrap("deleteVersion", "DocId", doc, "VersionNo", "1.1")).getString("Status"));
		assertEquals(List.of("1.0", "2.0", "2.1"), values(call(user, WEB + "GetVersionList", "", wrap("GetVersionList", "DocId", doc)).getJSONArray("VersionListInfo"), "VersionNo"));
		JSONObject gone = call(user, WEB + "GetDocumentLocation", "", where);
		assertEquals("-1", gone.getString("Status"));
		assertEquals("a.txt~!", gone.getString("DocNames"));

		// Deleting the current version 2.1 is refused with an error code.
		assertEquals(-50005, call(user, WEB + "DeleteVersion", "", wrap("deleteVersion", "DocId", doc, "VersionNo", "2.1")).getInt("ErrorCode"));
		WebApp.User alice = login("alice", "alice123");
		// alice's lock stops the supervisor from creating a version, and the status names the
		// document and the lock holder.
		call(alice, WEB + "LockDocument", "", wrap(null, "DocumentIndex", doc));
		assertEquals("Document Welcome is locked by alice.",
				call(user, WEB + "CreateNewVersion", "", wrap("createVersion", "DocId", doc)).getString("Status"));
	}

	@Test
	void contentIsFoundOnTheImageServer() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		List<String> images = new ArrayList<>();
		for (String doc : copies(user, folder(user), 2))
			images.add(property(user, doc).getJSONObject("DocumentDetailsObj").getString("ISIndex").split("#")[0]);
		// DocFileName, ImageId and VolId are #-lists aligned by position. Both images exist, so
		// Status is 0.
		JSONObject both = wrap("RestoredDocument", "DocIndex", "1", "DocFileName", "a#b", "ImageId", String.join("#", images), "UserId", "1", "VolId", "1#1");
		assertEquals("0", call(user, WEB + "GetDocumentLocation", "", both).getString("Status"));
		// Two of the three image ids are unknown, so DocNames lists the files at those positions,
		// b and c, each followed by ~!.
		both.getJSONObject("RestoredDocument").put("DocFileName", "a#b#c").put("ImageId", images.get(0) + "#99999#99998").put("VolId", "1#1#1");
		assertEquals("b~!c~!", call(user, WEB + "GetDocumentLocation", "", both).getString("DocNames"));
		JSONObject restore = wrap("RestoredDocument", "DocIndex", images.get(0), "UserIndex", "1", "DocFileName", "a", "NoOfDays", "3", "SiteId", "1", "VolId", "1");
		// A restore request for the first copy's image on volume 1 answers 0 for glacier,
		// PNFileName and Time.
		JSONObject asked = call(user, WEB + "GetRequestRestoreDocument", "", restore);
		assertEquals(List.of(0, 0, 0), List.of(asked.getInt("glacier"), asked.getInt("PNFileName"), asked.getInt("Time")));
		// content of the cold-storage volume (5) is restored on request, in that volume's hours; the cloud volume 2 is on line
		restore.getJSONObject("RestoredDocument").put("VolId", "5").put("DocIndex", "8");
		asked = call(user, WEB + "GetRequestRestoreDocument", "", restore);
		assertEquals(List.of(1, 1, 5), List.of(asked.getInt("glacier"), asked.getInt("PNFileName"), asked.getInt("Time")));
		restore.getJSONObject("RestoredDocument").put("VolId", "2").put("DocIndex", "7");
		asked = call(user, WEB + "GetRequestRestoreDocument", "", restore);
		assertEquals(List.of(0, 0, 0), List.of(asked.getInt("glacier"), asked.getInt("PNFileName"), asked.getInt("Time")));
		// An unknown document makes the restore request answer a status that starts with the
		// image-server read error.
		restore.getJSONObject("RestoredDocument").put("DocIndex", "99999");
		assertTrue(call(user, WEB + "GetRequestRestoreDocument", "", restore).getString("Status")
				.startsWith("The document could not be read from the image server: "));
	}

	@Test
	void forwardDocMailsTheContentAsAttachments() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		List<String> docs = copies(user, folder(user), 2);
		List<String> images = new ArrayList<>();
		for (String doc : docs)
			images.add(property(user, doc).getJSONObject("DocumentDetailsObj").getString("ISIndex").split("#")[0]);
		// The lists are parallel per document: ids, extensions, image ids and volumes are
		// comma-separated, while names are $-separated. The subject is percent-encoded and arrives
		// as "Two documents".
		JSONObject forward = wrap(null, "DocIdList", String.join(",", docs), "DocNameList", "One$Two", "ExtensionList", "txt,tmp",
				"ImageId", String.join(",", images), "VolId", "1,1", "DocSizeList", "0.1", "ExpiryDaysNumber", "7", "txtToAddress", "bob@example.com",
				"txtCcList", "", "txtBCCList", "", "txtMessage", "See attached", "txtMessage1", "", "txtMessage2", "", "txtMessage3", "",
				"notifyURL", "", "LinkCheck", "N", "txtSubject", "Two%20documents", "linkurl", "");
		GreenMail mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			assertEquals("Successfull", user.call(WEB + "ForwardDoc", "", new JSONObject().put("ForwardDocument", forward).toString()));
			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("Two documents", received[0].getSubject());
			// Three parts: the message text and one attachment per document. The second attachment
			// takes its name, Two.tmp, from the name and extension lists.
			MimeMultipart parts = (MimeMultipart) received[0].getContent();
			assertEquals(3, parts.getCount());
			assertEquals("Two.tmp", parts.getBodyPart(2).getFileName());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The first attachment holds the seed text, trimmed of its trailing newline before the
			// comparison.
			parts.getBodyPart(1).getInputStream().transferTo(body);
			assertEquals("Hello from the cabinet.", body.toString(StandardCharsets.UTF_8).trim());

			// With unknown image ids the call answers an error status and sends no mail, so the
			// count stays at 1.
			String unknown = new JSONObject().put("ForwardDocument", forward.put("ImageId", "99999,99998")).toString();
			assertEquals("The document could not be read from the image server: -50017: Image document 99999 not found.", new JSONObject(user.call(WEB + "ForwardDoc", "", unknown)).getString("Status"));
			assertEquals(1, mail.getReceivedMessages().length);
			// 100 KB is well under the default limit of 2 MB
			forward.put("ImageId", String.join(",", images)).put("DocSizeList", "100");
			assertEquals("Successfull", user.call(WEB + "ForwardDoc", "", new JSONObject().put("ForwardDocument", forward).toString()));
			assertEquals(2, mail.getReceivedMessages().length);
		} finally {
			mail.stop();
		}
	}

	@Test
	void unknownDocumentsFoldersAndVersionsAreRefused() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		String doc = copies(user, folder(user), 1).get(0);
		assertEquals("Document 99999 not found.", new JSONObject(user.call(DOC + "DocumentPropertyNew", "&DocIndex=99999", "{}")).getString("Status"));
		// Each entry is a DOC component followed by its query text. The two replaceFirst calls
		// split it at the first &, so "GetDocCount&OptionalParameters=99999" gives the component
		// GetDocCount and the extra text "&OptionalParameters=99999". The entry also serves as the
		// failure message.
		for (String extra : List.of("GetDocCount&OptionalParameters=99999", "docDataProperty&documentIndex=99999", "documentList&folderIndex=99999",
				"getDocumentExt&lookInFolderId=99999&dataDefId=", "discardDocument&docId=99999&fromId=2&parentFolderIndex=2&toId=7"))
			assertEquals(-50017, new JSONObject(user.call(DOC + extra.replaceFirst("&.*", ""), extra.replaceFirst("^[^&]*", ""), "{}")).getInt("ErrorCode"), extra);
		// A float field given the value many is refused with an error code.
		String rows = URLEncoder.encode("Amount\u00154\u0015F\u0015many", StandardCharsets.UTF_8);
		assertEquals(-50005, new JSONObject(user.call(DOC + "changeDocumentProperty", "&documentIndex=" + doc + "&dataDefName=Invoice&fieldList=" + rows, "{}")).getInt("ErrorCode"));

		assertEquals(-50017, property(user, "99999").getInt("ErrorCode"));
		assertEquals(-50017, call(user, WEB + "documentList", "", wrap(null, "FolderIndex", "99999")).getInt("ErrorCode"));
		assertEquals(-50017, call(user, WEB + "MoveDocument", "", wrap("MoveDocument", "documentId", doc, "toId", "99999", "parentId", "2")).getInt("ErrorCode"));
		assertEquals(-50017, call(user, WEB + "GetVersionList", "", wrap("GetVersionList", "DocId", "99999")).getInt("ErrorCode"));
		assertEquals(-50017, call(user, WEB + "ModifyDocumentVersion", "", wrap("modifyDocumentVersion", "DocId", doc, "VersionNo", "7.0")).getInt("ErrorCode"));
		// Setting the current version as latest is refused with a status message rather than an
		// error code.
		assertEquals("Version 1.0 is the latest already.", call(user, WEB + "SetLatestVersion", "", wrap("setLatestVersion", "DocId", doc, "VersionNo", "1.0")).getString("Status"));
		// Unlinking a link that was never made fails with an error code.
		JSONArray notLinked = new JSONArray().put(wrap(null, "IndexID", "101", "IndexType", "S", "IndexValue", "1"));
		assertEquals(-50017, call(user, WEB + "DeleteLinkedDocument", "", wrap(null, "DocumentIndex", doc, "Fields", notLinked)).getInt("ErrorCode"));
	}

	@Test
	void usersScannerSettingsAndLocation() throws Exception {
		WebApp.User user = login("supervisor", "supervisor351");
		// groupAddName 2 with UserName * lists that group's users, alice before supervisor, and
		// the fetched count equals the size of the list.
		JSONObject found = call(user, WEB + "SearchUser", "", wrap("getOwner", "groupAddName", "2", "UserName", "*", "currentBatch", "1"));
		List<String> names = values(found.getJSONArray("UserInfo"), "UserName");
		assertTrue(names.indexOf("alice") >= 0 && names.indexOf("alice") < names.indexOf("supervisor"), names.toString());
		assertEquals(String.valueOf(names.size()), found.getJSONObject("BatchingInfo").getString("NoOfRecordsFetched"));
		assertEquals(-50017, call(user, WEB + "SearchUser", "", wrap("getOwner", "groupAddName", "99999", "UserName", "*")).getInt("ErrorCode"));

		// The scanner dpi is 300 for Invoice and 100 for O'Neil, a name containing a quote.
		JSONObject scanner = call(user, WEB + "getScannerProperty", "", wrap(null, "dataDefName", "Invoice"));
		assertEquals("300", scanner.getJSONArray("scanDefFields").getJSONObject(0).getString("dpi"));
		assertEquals("100", call(user, WEB + "getScannerProperty", "", wrap(null, "dataDefName", "O'Neil")).getJSONArray("scanDefFields").getJSONObject(0).getString("dpi"));

		String folder = folder(user);
		// The path runs from the root: Root/Inbox/Archive and then the new D folder, with
		// folderIds 0,1,4,8 and the new index. Folder 7 alone is Trash.
		JSONObject location = call(user, WEB + "GetAncesstorList", "", wrap(null, "ParentFolderIndex", folder, "OwnerIndex", "1"));
		assertTrue(location.getString("Location").startsWith("Root/Inbox/Archive/D"), location.toString());
		assertEquals("0,1,4,8," + folder, location.getString("folderIds"));
		assertEquals("Trash", call(user, WEB + "GetAncesstorList", "", wrap(null, "ParentFolderIndex", "7", "OwnerIndex", "1")).getString("Location"));
	}
}
