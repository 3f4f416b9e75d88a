/*
 * Drives the running web application through WebApp.User sessions. Components are called by name
 * with JSON text, and servlets by path with the session's OD_UID. Answers are checked as JSON,
 * plain text, Excel sheets, TIFF pages or PDFs. The tests act on the server's shared data, so
 * several take a count first and compare against it instead of a fixed number. The last test
 * listens on a local socket for what the alarm handler sends.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Alarms, reminders, notes, stamps and audit logs. */
class AlarmsTest {
	/**
	 * VIEW both lists one object's reminders or alarms and lists the cabinet's rung alarms; the
	 * outer key of the JSON (ViewAllReminders, ViewAllAlarms or ViewGeneratedCabinetAllAlarms)
	 * picks which.
	 */
	private static final String VIEW = "Component.OmniDocsWeb.AlarmsReminders.ViewAllAlarmsReminders";
	private static final String DELETE = "Component.OmniDocsWeb.AlarmsReminders.DeleteAlarmsReminders";

	/**
	 * Each call logs in a fresh session, so one test's session state never leaks into another.
	 */
	private static WebApp.User supervisor() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		return user;
	}

	/**
	 * The type, D or F, fills both ObjType and OperationType, and alarms are left out with
	 * AllAlarms N.
	 */
	private static JSONArray reminders(WebApp.User user, String type, String objIndex) throws Exception {
		return new JSONArray(user.call(VIEW, "", "{\"ViewAllReminders\":{\"ObjIndex\":\"" + objIndex + "\",\"ObjType\":\"" + type
				+ "\",\"AllReminders\":\"T\",\"AllAlarms\":\"N\",\"Action\":\"R\",\"OperationType\":\"" + type
				+ "\",\"FlatRemindersAlso\":\"N\"}}"));
	}

	/** A servlet of the application, with the OD_UID the CSRF filter wants. */
	private static byte[] servlet(WebApp.User user, String path) throws Exception {
		// OD_UID is joined with "&" when the path already has a query and with "?" otherwise, so
		// "servlet/x?a=1" becomes "servlet/x?a=1&OD_UID=…".
		return user.send(path + (path.contains("?") ? "&" : "?") + "OD_UID=" + user.uid, "").body();
	}

	private static int count(WebApp.User user) throws Exception {
		return new JSONObject(user.call("Component.OmniDocsWeb.AlarmsReminders.GetGeneratedAlarmsReminderCount", "", "{}"))
				.getInt("totalAlarmsReminders");
	}

	/** The count servlet adds the rung alarms and the due folder reminders. */
	private static int servletCount(WebApp.User user) throws Exception {
		String answer = new String(servlet(user, "servlet/GetAlarmsReminderCount?cabinet=docs&getLoggedinUserId=1"
				+ "&jtsIpAddress=127.0.0.1&jtsPort=3333"), StandardCharsets.UTF_8);
		// The servlet answers plain text, "totalAlarmsReminders: N"; the label is cut off by its
		// length, so "totalAlarmsReminders: 3" parses to 3.
		return Integer.parseInt(answer.substring("totalAlarmsReminders: ".length()));
	}

	@Test
	void remindersAreSetListedCountedAndDeleted() throws Exception {
		// Sets two document reminders and one folder reminder, then checks how they are listed,
		// counted and deleted, including the errors for unknown reminders, documents and cabinets.
		WebApp.User user = supervisor();
		int before = count(user);
		String reminders = "Component.OmniDocsWeb.AlarmsReminders.Reminders";
		// RemindersData holds records separated by "|" and fields separated by commas. The 2020
		// reminder is already due and the 2999 one is not, which the count check below depends on.
		JSONObject set = new JSONObject(user.call(reminders, "", "{\"Reminders\":{\"OperationType\":\"D\",\"RemindersData\":"
				+ "\"1,1,2020-01-02 10:00,Check the welcome text|1,1,2999-01-01 09:00:00,Later\"}}"));
		assertEquals("Reminders have set successfully", set.getString("Success"));
		assertEquals("Reminders have set successfully", new JSONObject(user.call(reminders, "", "{\"Reminders\":{\"OperationType\":\"F\","
				+ "\"RemindersData\":\"1,2,2020-01-03 08:00,Tidy the folder\"}}")).getString("Success"));
		JSONArray list = reminders(user, "D", "1");
		assertEquals(2, list.length());
		// Index 1 is taken to be the 2020 reminder, so the list is expected to hold it second. Its
		// time was given to the minute and comes back with ":00" seconds.
		JSONObject first = list.getJSONObject(1);
		assertEquals("2020-01-02 10:00:00", first.getString("ReminderDateTime"));
		assertEquals("Welcome", first.getString("ObjectName"));
		assertEquals("Check the welcome text", first.getString("Comment"));
		assertEquals("supervisor", first.getString("ObjectUser"));
		JSONObject folder = reminders(user, "F", "2").getJSONObject(0);
		assertEquals("Sub", folder.getString("ObjectName"));
		// One due document reminder plus one due folder reminder gives before + 2; the 2999
		// reminder adds nothing.
		assertEquals(before + 2, count(user), "the due document and folder reminders count, the later one not");
		// The servlet's total comes out one lower than the component's, because it leaves out the
		// document reminder.
		assertEquals(count(user) - 1, servletCount(user), "the servlet leaves the document reminders out");

		// Reminder ids are joined with "#" to form RemindersIdList.
		String ids = list.getJSONObject(0).getString("ReminderIndex") + "#" + first.getString("ReminderIndex");
		// The unknown id 99999 fails the whole list; the next line shows that the two real
		// reminders survive.
		assertEquals("Error:Reminder 99999 not found.", new JSONObject(user.call(DELETE, "", "{\"DeleteReminders\":{\"RemindersIdList\":\"" + ids + "#99999\"}}")).getString("Status"));
		assertEquals(2, reminders(user, "D", "1").length(), "a list with an unknown reminder deletes none");
		assertEquals("", new JSONObject(user.call(DELETE, "", "{\"DeleteReminders\":{\"RemindersIdList\":\"" + ids + "\"}}"))
				.getString("Success"));
		// The folder reminder goes through DeleteGeneratedAlarmsReminders; asking again below
		// reports it as not found.
		assertEquals("", new JSONObject(user.call("Component.OmniDocsWeb.AlarmsReminders.DeleteGeneratedAlarmsReminders", "",
				"{\"DeleteReminders\":{\"RemindersIdList\":\"" + folder.getString("ReminderIndex") + "\"}}")).getString("Success"));
		assertEquals(0, reminders(user, "D", "1").length());
		assertEquals(0, reminders(user, "F", "2").length());
		assertEquals(before, count(user));
		assertEquals("Error:Reminder " + folder.getString("ReminderIndex") + " not found.", new JSONObject(user.call("Component.OmniDocsWeb.AlarmsReminders.DeleteGeneratedAlarmsReminders", "",
				"{\"DeleteReminders\":{\"RemindersIdList\":\"" + folder.getString("ReminderIndex") + "\"}}")).getString("Status"));
		assertEquals("Error:Document 99999 not found.", new JSONObject(user.call(reminders, "", "{\"Reminders\":{\"OperationType\":\"D\",\"RemindersData\":"
				+ "\"1,99999,2020-01-02 10:00,x\"}}")).getString("Status"));
		// GetGeneratedAlarmsReminderCount also takes a cabinet name, and an unknown one is
		// reported in Status.
		assertEquals("Error:Cabinet not found", new JSONObject(user.call("Component.OmniDocsWeb.AlarmsReminders.GetGeneratedAlarmsReminderCount", "",
				"{\"GeneratedAlarmsRemindersCount\":{\"cabinet\":\"nocab\"}}")).getString("Status"));
	}

	@Test
	void cabinetNotificationsReachTheUserOrEveryMemberOfAGroup() throws Exception {
		// Sets one group notification and one user notification, then checks which of them a
		// member sees on a given client date.
		WebApp.User user = supervisor();
		String set = "Component.OmniDocsWeb.AlarmsReminders.SetCabinetRemindersNotifications";
		// UserGroupIndex is an index, "#", and a kind: "2#G" is group 2 and "2#U" is user 2.
		assertEquals("0", new JSONObject(user.call(set, "", "{\"CabinetReminders\":{\"RemindersDateTime\":\"2021-05-01 08:00\","
				+ "\"UserGroupIndex\":\"2#G\",\"Comment\":\"Team meeting\"}}")).getString("Status"));
		assertEquals("0", new JSONObject(user.call(set, "", "{\"CabinetReminders\":{\"RemindersDateTime\":\"2021-05-02 08:00\","
				+ "\"UserGroupIndex\":\"2#U\",\"Comment\":\"For Alice\"}}")).getString("Status"));
		WebApp.User alice = new WebApp.User();
		alice.login("alice", "alice123");
		// With the client date 2021-05-01 12:00, only the notification of 05-01 08:00 is listed;
		// the one of 05-02 is not yet due.
		JSONArray notes = new JSONArray(alice.call("Component.OmniDocsWeb.AlarmsReminders.ViewAllRemindersNotificationsForCabinet", "",
				"{\"ViewAllRemindersNotificationsForCabinet\":{\"SetForUser\":\"T\",\"ClientDate\":\"2021-05-01 12:00\"}}"));
		assertEquals(1, notes.length(), "only the one due by the client's date");
		assertEquals("Team meeting", notes.getJSONObject(0).getString("Comment"));
		assertEquals("C", notes.getJSONObject(0).getString("ObjectType"));
		// The unknown group is reported even with a date that has no time part.
		assertEquals("Error:Group 77 not found.", new JSONObject(user.call(set, "", "{\"CabinetReminders\":{\"RemindersDateTime\":\"2021-05-01\","
				+ "\"UserGroupIndex\":\"77#G\",\"Comment\":\"x\"}}")).getString("Status"), "an unknown group");
		// A ClientDate that is not a date is named in the error text.
		assertEquals("Error:Invalid parameters. Date yesterday", new JSONObject(alice.call("Component.OmniDocsWeb.AlarmsReminders.ViewAllRemindersNotificationsForCabinet", "",
				"{\"ViewAllRemindersNotificationsForCabinet\":{\"SetForUser\":\"T\",\"ClientDate\":\"yesterday\"}}")).getString("Status"));

		// Alice's id 2 is given to the servlet, and her cabinet notifications add nothing to its
		// total.
		byte[] servlet = servlet(alice, "servlet/GetAlarmsReminderCount?cabinet=docs&getLoggedinUserId=2"
				+ "&jtsIpAddress=127.0.0.1&jtsPort=3333");
		assertEquals("totalAlarmsReminders: 0", new String(servlet, StandardCharsets.UTF_8),
				"cabinet notifications are neither folder nor document reminders");
	}

	@Test
	void anAlarmRingsWhenItsActionIsAuditedAndIsAcknowledgedOrDeleted() throws Exception {
		// Sets an alarm on folder 1 with its subfolders included, has a print audited on a
		// document below that folder, and expects the alarm to ring and then be removed.
		WebApp.User user = supervisor();
		String alarms = "Component.OmniDocsWeb.AlarmsReminders.Alarms";
		// AlarmsData "1,302,1" starts with object 1 and action 302, the action the audit trail
		// test shows as "Document printed".
		JSONObject set = new JSONObject(user.call(alarms, "", "{\"Alarms\":{\"OperationType\":\"F\",\"IncludeSubFolders\":\"Y\","
				+ "\"AlarmsData\":\"1,302,1\"}}"));
		assertEquals("Alarms have set successfully", set.getString("Success"));
		assertEquals("Error:Document 999 not found.", new JSONObject(user.call(alarms, "", "{\"Alarms\":{\"OperationType\":\"D\",\"AlarmsData\":\"999,302,1\"}}")).getString("Status"));
		// The same rung-alarms request is sent before and after the print, so the two lengths can
		// be compared.
		String generated = "{\"ViewGeneratedCabinetAllAlarms\":{\"AllReminders\":\"N\",\"AllAlarms\":\"Y\",\"Action\":\"A\","
				+ "\"AlarmGenerated\":\"Y\",\"OperationType\":\"N\",\"ClientDateTime\":\"\"}}";
		int before = new JSONArray(user.call(VIEW, "", generated)).length();

		JSONArray onRoot = new JSONArray(user.call(VIEW, "", "{\"ViewAllAlarms\":{\"ObjIndex\":\"1\",\"ObjType\":\"F\","
				+ "\"AllReminders\":\"N\",\"AllAlarms\":\"N\",\"Action\":\"A\",\"OperationType\":\"F\"}}"));
		// The newest alarm on Root is taken as the last element of the list.
		JSONObject alarm = onRoot.getJSONObject(onRoot.length() - 1);
		assertEquals("Root", alarm.getString("ObjectName"));
		assertEquals("302", alarm.getString("AlarmActionType"));

		// PrintingLogEntry takes the document through the query string and answers the text
		// "true"; that audited print is what rings the alarm.
		assertEquals("true", user.call("Component.auditlog.PrintingLogEntry", "&DocId=1&DocumentName=Welcome&DocExt=txt", "{}"));
		JSONArray rung = new JSONArray(user.call(VIEW, "", generated));
		assertEquals(before + 1, rung.length(), "printing a document of Root/Sub rings the Root alarm");

		String id = alarm.getString("AlarmIndex");
		// Deleting the rung entry clears it from the generated list but keeps the alarm itself,
		// which DELETE then removes; a second DELETE reports it as not found.
		assertEquals("", new JSONObject(user.call("Component.OmniDocsWeb.AlarmsReminders.DeleteGeneratedAlarmsReminders", "",
				"{\"DeleteAlarms\":{\"AlarmsIdList\":\"" + id + "\"}}")).getString("Success"));
		assertEquals(before, new JSONArray(user.call(VIEW, "", generated)).length());
		assertEquals("", new JSONObject(user.call(DELETE, "", "{\"DeleteAlarms\":{\"AlarmsIdList\":\"" + id + "\"}}")).getString("Success"));
		assertEquals("Error:Alarm " + id + " not found.", new JSONObject(user.call(DELETE, "", "{\"DeleteAlarms\":{\"AlarmsIdList\":\"" + id + "\"}}")).getString("Status"));
	}

	@Test
	void auditTrailHoldsWhatTheJobsDidAndIsSavedAsExcel() throws Exception {
		// Two prints make sure the document has at least two records. With SortOrder D and one
		// record per fetch, the first answer is the newest record.
		WebApp.User user = supervisor();
		user.call("Component.auditlog.PrintingLogEntry", "&DocId=1&DocumentName=Welcome&DocExt=txt", "{}");
		user.call("Component.auditlog.PrintingLogEntry", "&DocId=1&DocumentName=Welcome&DocExt=txt", "{}");
		JSONObject trail = new JSONObject(user.call("Component.OmniDocsWeb.AuditLog.FetchAuditLogTrail", "",
				"{\"AuditLog\":{\"Category\":\"D\",\"ObjectId\":\"1\",\"SortOrder\":\"D\",\"NoOfRecordsToFetch\":\"1\"}}"));
		JSONObject latest = trail.getJSONArray("AuditLogInfo").getJSONObject(0);
		assertEquals("1", trail.getJSONObject("BatchingInfo").getString("NoOfRecordsFetched"));
		assertTrue(Integer.parseInt(trail.getJSONObject("BatchingInfo").getString("TotalNoOfRecords")) >= 2);
		assertEquals("302", latest.getString("ActionId"));
		assertEquals("Document printed", latest.getString("ActionName"));
		assertEquals("Document Welcome printed", latest.getString("Comment"));
		assertEquals("supervisor", latest.getString("ActionDoneBy"));
		// LastAuditLogId pages backwards, so the record fetched next has a lower id than the
		// newest.
		JSONObject older = new JSONObject(user.call("Component.OmniDocsWeb.AuditLog.FetchAuditLogTrail", "",
				"{\"AuditLog\":{\"Category\":\"D\",\"ObjectId\":\"1\",\"SortOrder\":\"D\",\"NoOfRecordsToFetch\":\"1\",\"LastAuditLogId\":\""
						+ latest.getString("AuditLogId") + "\"}}"));
		assertTrue(Integer.parseInt(older.getJSONArray("AuditLogInfo").getJSONObject(0).getString("AuditLogId"))
				< Integer.parseInt(latest.getString("AuditLogId")));

		// In the saved sheet, row 0 holds the headers and row 1 the newest record: column 0 the
		// action, column 1 "user(full name)", column 3 the comment.
		HSSFSheet sheet = excel(servlet(user, "servlet/saveAuditLogs?Option=D&ObjectId=1"));
		assertEquals("Action", sheet.getRow(0).getCell(0).getStringCellValue());
		assertTrue(sheet.getLastRowNum() >= 2);
		assertEquals("Document printed", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("supervisor(Super Visor)", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("Document Welcome printed", sheet.getRow(1).getCell(3).getStringCellValue());

		String today = java.time.LocalDate.now().toString();
		// The admin export, limited to today, holds the same rows; a range in 2000 leaves only the
		// header row, so getLastRowNum is 0.
		HSSFSheet admin = excel(servlet(user, "servlet/adminSaveAuditLogs?Option=D&ObjectId=1&StartDate=" + today + "&ToDate=" + today));
		assertEquals(sheet.getLastRowNum(), admin.getLastRowNum());
		assertEquals("Document printed", admin.getRow(1).getCell(0).getStringCellValue());
		HSSFSheet none = excel(servlet(user, "servlet/adminSaveAuditLogs?Option=D&ObjectId=1&StartDate=2000-01-01&ToDate=2000-01-02"));
		assertEquals(0, none.getLastRowNum());
		assertTrue(user.send("servlet/adminSaveAuditLogs?Option=D&ObjectId=1&StartDate=" + today + "&ToDate=" + today + "&OD_UID=" + user.uid, "")
				.headers().firstValue("Content-Type").get().startsWith("application/vnd.ms-excel"));
		// Bob has no admin privilege, so the export answers with a redirect whose Location holds
		// unAuthorizedAccess.
		WebApp.User bob = new WebApp.User();
		bob.login("bob", "bob123");
		assertTrue(bob.send("servlet/adminSaveAuditLogs?Option=D&ObjectId=1&StartDate=" + today + "&ToDate=" + today + "&OD_UID=" + bob.uid, "")
				.headers().firstValue("Location").get().contains("unAuthorizedAccess"), "the admin export needs the admin privilege");
	}

	@Test
	void dataClassChangesOfAFolderAreAuditedWithTheOldAndNewClass() throws Exception {
		WebApp.User user = supervisor();
		// The nanoTime suffix makes the folder name unique on every run, so the scan below finds
		// exactly this folder's index.
		String web = "Component.OmniDocsWeb.Folder.", name = "Audited" + System.nanoTime(), folder = null;
		user.call(web + "AddMultipleFolder", "", new JSONObject().put("ParentFolderIndex", "2").put("ArrayOfFolders", new JSONArray().put(name)).toString());
		JSONArray info = new JSONObject(user.call(web + "GetFolderList", "", "{\"FolderIndex\":\"2\"}")).getJSONArray("FolderInfo");
		for (int i = 0; i < info.length(); i++)
			if (info.getJSONObject(i).getString("FolderName").equals(name))
				folder = info.getJSONObject(i).getString("FolderIndex");
		// The folder moves through data classes 2, 3, 0 and then 99. Each round reads the folder's
		// current details and sends them back with the new DataDefIndex and an empty field list.
		for (String dataClass : new String[] { "2", "3", "0", "99" }) {
			JSONObject details = new JSONObject(user.call(web + "folderProperty", "", "{\"FolderIndex\":\"" + folder + "\"}")).getJSONObject("folderDetailsObj");
			user.call(web + "changeFolderProperty", "", new JSONObject().put("datadefIndex", new JSONObject().put("DataDefIndex", dataClass))
					.put("folderDetailsObj", details).put("folderId", new JSONObject().put("folderId", folder)).put("dataFieldsList", new JSONArray()).toString());
		}
		JSONArray trail = new JSONObject(user.call("Component.OmniDocsWeb.AuditLog.FetchAuditLogTrail", "", "{\"AuditLog\":{\"Category\":\"F\",\"ObjectId\":\""
				+ folder + "\",\"SortOrder\":\"A\",\"NoOfRecordsToFetch\":\"10\"}}")).getJSONArray("AuditLogInfo");
		// A TreeMap keyed by ActionId sorts the ids and keeps one comment per action, so its text
		// can be compared as a whole.
		java.util.Map<String, String> remarks = new java.util.TreeMap<>();
		for (int i = 0; i < trail.length(); i++)
			remarks.put(trail.getJSONObject(i).getString("ActionId"), trail.getJSONObject(i).getString("Comment"));
		// Setting 2 associates Invoice (635), setting 3 is a change from Invoice to Contract
		// (637), and setting 0 disassociates Contract (636). Together with the export's count of
		// three rows, this shows that the change to 99 is not audited.
		assertEquals("{635=Data class Invoice associated, 636=Contract Disassociated, 637=Old Value : Invoice New Value : Contract}", remarks.toString());
		HSSFSheet sheet = excel(servlet(user, "servlet/saveAuditLogs?Option=F&ObjectId=" + folder));
		List<String> saved = new ArrayList<>();
		for (int row = 1; row <= sheet.getLastRowNum(); row++)
			saved.add(sheet.getRow(row).getCell(3).getStringCellValue());
		assertTrue(saved.contains("Old Value : Invoice New Value : Contract") && saved.size() == 3, saved.toString());
	}

	/**
	 * The sheet is read after the try-with-resources has closed its workbook.
	 */
	private static HSSFSheet excel(byte[] xls) throws Exception {
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
			return book.getSheetAt(0);
		}
	}

	@Test
	void notesAreAddedAndListedByPage() throws Exception {
		// A note is added on page 1 and on page 2; then the page 2 list is read, and an unknown
		// document is expected to be refused.
		WebApp.User user = supervisor();
		String add = "Component.OmniDocsWeb.Annotation.AddNotes";
		// NotesBuffer is ini-style text whose line breaks are escaped inside the JSON string.
		for (String page : new String[] { "1", "2" })
			assertEquals("Notes_added", new JSONObject(user.call(add, "", "{\"DocumentIndex\":\"1\",\"AccessType\":\"S\",\"PageNo\":\""
					+ page + "\",\"NotesBuffer\":\"[Note1]\\nText=On page " + page + "\",\"LoginRights\":\"1111\",\"StepName\":\"Review\"}"))
					.getString("SuccessMessage"));
		assertTrue(user.call(add, "", "{\"DocumentIndex\":\"999\",\"AccessType\":\"S\",\"PageNo\":\"1\",\"NotesBuffer\":\"x\","
				+ "\"LoginRights\":\"1\",\"StepName\":\"\"}").contains("Document 999 not found"));
		JSONObject view = new JSONObject(user.call("Component.OmniDocsWeb.Annotation.ViewNotes", "", "{\"DocumentIndex\":\"1\","
				+ "\"PageNo\":\"2\",\"PrevAnnotIndex\":\"0\",\"VersionNo\":\"1.0\",\"NoOfRecordsToFetch\":\"10\",\"SortOrder\":\"A\","
				+ "\"AnnotationType\":\"\"}"));
		JSONObject note = view.getJSONArray("AnnotationsList").getJSONObject(view.getJSONArray("AnnotationsList").length() - 1);
		assertEquals("2", note.getString("PageNo"));
		assertTrue(note.getString("AnnotationBuffer").contains("On page 2"));
		// The group name is expected to start with the StepName and the owner, as
		// "Review-supervisor ".
		assertTrue(note.getString("AnnotGroupName").startsWith("Review-supervisor "));
		assertEquals("supervisor", note.getString("Owner"));
	}

	/** A multipart form with one file field named after the stamp. */
	private static String registerStamp(WebApp.User user, String title, byte[] image, boolean admin) throws Exception {
		// The nanoTime boundary cannot clash with the TIFF bytes. The single part is named after
		// the title and sent as image/tiff, and isAdmin in the URL decides whether the stamp is
		// global or the user's own.
		String boundary = "----stamp" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + title + "\"; filename=\"" + title
				+ ".tif\"\r\nContent-Type: image/tiff\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(image);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return new String(user.send("ControllerServlet?requestCall=Component.Stamp.RegisterStamp&OD_UID=" + user.uid + "&isAdmin=" + admin,
				"multipart/form-data; boundary=" + boundary, body.toByteArray()).body(), StandardCharsets.UTF_8);
	}

	private static JSONArray stampList(WebApp.User user, boolean admin) throws Exception {
		return new JSONArray(user.call("Component.Stamp.RegisteredStampList", "", "{\"isAdmin\":\"" + admin + "\"}"));
	}

	private static JSONObject stamp(JSONArray list, String title) throws Exception {
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("stampTitle").equals(title))
				return list.getJSONObject(i);
		return null;
	}

	/**
	 * getNumImages(true) scans the whole stream for pages; the first ImageIO reader found for the
	 * stream is used.
	 */
	private static List<BufferedImage> tiffPages(byte[] tiff) throws Exception {
		List<BufferedImage> pages = new ArrayList<>();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff))) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			for (int i = 0; i < reader.getNumImages(true); i++)
				pages.add(reader.read(i));
		}
		return pages;
	}

	/**
	 * Resolved against the working directory, which must be the project root for these stamp files
	 * to be found.
	 */
	private static final Path STAMPS = Path.of("config", "ngdbini", "odwebini", "stamps").toAbsolutePath();

	@Test
	void stampsAreRegisteredListedServedDrawnOnThePageAndUnregistered() throws Exception {
		// Registers a global and a personal stamp, serves one as an image and as a PDF, draws it
		// on a page, and unregisters the other.
		WebApp.User user = supervisor();
		byte[] approved = Files.readAllBytes(STAMPS.resolve("images/approved.tif"));
		byte[] rejected = Files.readAllBytes(STAMPS.resolve("images/rejected.tif"));
		assertEquals("Stamp Registered Successfully", new JSONObject(registerStamp(user, "Approved", approved, true)).getString("Status"));
		assertEquals("Stamp Registered Successfully", new JSONObject(registerStamp(user, "Mine", rejected, false)).getString("Status"));
		// Re-registering "Approved" as a personal stamp fails, so a title is unique across global
		// and personal stamps.
		assertEquals("-1", new JSONObject(registerStamp(user, "Approved", approved, false)).getString("ErrorCode"), "a name already in use");

		// isAdmin true lists only the global stamps; false lists both kinds.
		JSONArray global = stampList(user, true), both = stampList(user, false);
		assertTrue(stamp(global, "Approved") != null && stamp(global, "Mine") == null);
		JSONObject mine = stamp(both, "Mine");
		assertTrue(mine.getString("stampURL").startsWith(WebApp.base() + "servlet/GetStampImage?stampFileName=Mine&stampIndex="));

		// the stamp's URL is fetched as an image link: a GET without OD_UID
		byte[] image = user.get(mine.getString("stampURL").substring(WebApp.base().length()) + "&enableOpalViewer=N").body();
		assertTrue(java.util.Arrays.equals(rejected, image), "the stamp served is the one registered");
		// Without enableOpalViewer=N the same URL answers a one-page PDF instead of the raw TIFF.
		try (PDDocument pdf = PDDocument.load(user.get(mine.getString("stampURL").substring(WebApp.base().length())).body())) {
			assertEquals(1, pdf.getNumberOfPages());
		}
		String ini = new String(servlet(user, "servlet/GetStampIni?cabinetName=docs"), StandardCharsets.UTF_8);
		assertTrue(ini.contains("Title=Mine") && ini.contains("Title=Approved"));

		// The note places stamp Mine at X1=30, Y1=50, so the stamp's pixel (2,2) lands at (32,52)
		// on the drawn page, which is the check below.
		String note = "[StampGroup]\\nNoOfStamp=1\\n[Stamp1]\\nStampIndex=" + mine.getString("stampId") + "\\nX1=30\\nY1=50";
		user.call("Component.OmniDocsWeb.Annotation.AddNotes", "", "{\"DocumentIndex\":\"1\",\"AccessType\":\"S\",\"PageNo\":\"3\","
				+ "\"NotesBuffer\":\"" + note + "\",\"LoginRights\":\"1111\",\"StepName\":\"\"}");
		byte[] page = servlet(user, "servlet/viewimagestamp?DocId=1&PageNo=3&Version=1.0&CabinetName=docs&getDataForPrinting=Y");
		BufferedImage drawn = tiffPages(page).get(0);
		assertEquals(150, drawn.getWidth());
		assertEquals(0xffffff, drawn.getRGB(10, 10) & 0xffffff, "the page is white outside the stamp");
		assertEquals(tiffPages(rejected).get(0).getRGB(2, 2), drawn.getRGB(32, 52), "the stamp's border is drawn at X1,Y1");

		String id = stamp(both, "Approved").getString("stampId");
		assertEquals("Stamp UnRegistered Successfully", new JSONObject(user.call("Component.Stamp.DeleteStamps", "",
				"{\"StampId\":\"" + id + "\"}")).getString("Status"));
		assertEquals(null, stamp(stampList(user, false), "Approved"));
		assertEquals("The stamp could not be unregistered.", new JSONObject(user.call("Component.Stamp.DeleteStamps", "",
				"{\"StampId\":\"" + id + "\"}")).getString("Status"));
	}

	@Test
	void theFirstStampOfAPageIsTakenFromTheStampIniAndKeptAsSaved() throws Exception {
		WebApp.User user = supervisor();
		// The nanoTime title keeps each run's stamp apart from those of earlier runs.
		String title = "Seal" + System.nanoTime();
		byte[] approved = Files.readAllBytes(STAMPS.resolve("images/approved.tif"));
		registerStamp(user, title, approved, true);
		String ini = new String(servlet(user, "servlet/GetStampIni?cabinetName=docs"), StandardCharsets.UTF_8);
		// at finds this stamp's Title line, and section is the last "[BmpStamp" header before it,
		// from which the stamp's section number and its FileName URL are cut.
		int at = ini.indexOf("Title=" + title + "\n"), section = ini.lastIndexOf("[BmpStamp", at);
		String url = ini.substring(ini.indexOf("FileName=", at) + "FileName=".length(), ini.indexOf('\n', ini.indexOf("FileName=", at)));
		assertTrue(!url.contains("&amp;") && java.util.Arrays.equals(approved, servlet(user, url.substring(WebApp.base().length()) + "&enableOpalViewer=N")), url);

		String where = "JtsIp=127.0.0.1&JtsPort=3333&DocId=1&PageNo=9&CabinetName=docs&Encoding=UTF-8&J2EE=0&StampImagePath=/stamps/images"
				+ "&StampDocImagePath=/stamps/images";
		// The group places the stamp by its BmpStamp number with StampFileSource MASTER. On
		// saving, the server is expected to keep the stamp with the page, as FileName=1 with
		// StampFileSource STREAM.
		String group = "[AnnotationGroupHeader]\nTotalGroups=1\n[Group1]\nName=seal\nLoginUserRights=VM\nAnnotationGroupIndex=0\n[sealAnnotationHeader]\n"
				+ "TotalAnnotations=1\nNoOfStamp=1\n[Stamp1]\nX1=10\nY1=10\nX2=60\nY2=40\nFileName=" + ini.substring(section + "[BmpStamp".length(),
						ini.indexOf(']', section)) + "\nStampFileSource=MASTER\n";
		user.send("servlet/imageannotation/" + where + "?OD_UID=" + user.uid, "text/plain", group.getBytes(StandardCharsets.UTF_8));
		String view = new String(servlet(user, "servlet/viewimageannotation?DocId=1&PageNo=9&Version=&CabinetName=docs"), StandardCharsets.UTF_8);
		// Carriage returns are removed, so the check passes whether the server writes CRLF or LF.
		assertTrue(view.replace("\r", "").contains("FileName=1\nStampFileSource=STREAM"), view);
		assertTrue(java.util.Arrays.equals(approved, servlet(user, "servlet/viewimagestamp?DocId=1&PageNo=9&Version=1.0&CabinetName=docs"
				+ "&getDataForPrinting=Y")), "page 1 of the page's stamp file is the stamp");
	}

	@Test
	void stampFilesOfTheConfigurationFolder() throws Exception {
		// Covers the combined stamp file, svg sources read by name, and the page file that
		// viewAllImageStamp writes and then removes.
		WebApp.User user = supervisor();
		String name = new JSONObject(user.call("Component.OmniDocsWeb.Stamp.GetCombinedStampFileName", "", "{}")).getString("stampFileName");
		assertTrue(name.startsWith("stamps") && name.endsWith(".ini"));
		Path combined = STAMPS.resolve("conf").resolve(name);
		// The combined file is deleted afterwards, so later runs start without it.
		assertTrue(Files.readString(combined).contains("[BmpStamp3]\nTitle=Checked"), "the combined file is kept for the viewer");
		Files.delete(combined);

		// svgName holds several names separated by "#", and each comes back with imagename and
		// imagesrc; a name that climbs out of the folder gets a Status answer instead.
		JSONArray svg = new JSONArray(user.call("Component.OmniDocsWeb.Stamp.getImageSource", "",
				"{\"ImageElement\":{\"svgName\":\"img/approved.svg#rejected.svg\"}}"));
		assertEquals(2, svg.length());
		assertEquals("approved.svg", svg.getJSONObject(0).getString("imagename"));
		assertTrue(svg.getJSONObject(1).getString("imagesrc").contains("REJECTED"));
		assertTrue(new JSONObject(user.call("Component.OmniDocsWeb.Stamp.getImageSource", "",
				"{\"ImageElement\":{\"svgName\":\"../conf/stamp.ini\"}}")).has("Status"), "only names inside AllImages are read");

		Path work = Files.createTempDirectory(STAMPS, "stampdoc");
		// The page file's name is built from the parameters, D{DocId}P{PageNo}DB{UserDbId}, giving
		// D1P1DB7.tif; StampDocImagePath is left open, and the folder is appended to it.
		String params = "DocId=1&PageNo=1&UserDbId=7&stampNewIni=stamp.ini&J2EE=0&StampIniPath=" + STAMPS.resolve("conf")
				+ "&StampImagePath=" + STAMPS.resolve("images") + "&StampDocImagePath=";
		List<BufferedImage> pages = tiffPages(servlet(user, "servlet/viewAllImageStamp/" + params + work));
		assertEquals(2, pages.size(), "the two picture stamps of stamp.ini, one page each");
		assertEquals(tiffPages(Files.readAllBytes(STAMPS.resolve("images/rejected.tif"))).get(0).getRGB(3, 3), pages.get(1).getRGB(3, 3));
		assertFalse(Files.exists(work.resolve("D1P1DB7.tif")), "the page file is removed once sent");
		Files.delete(work);
		// a page folder outside the configuration is not written to, and a file of the page's name there stays
		Path outside = Files.createTempDirectory("stampdoc");
		Files.write(outside.resolve("D1P1DB7.tif"), Files.readAllBytes(STAMPS.resolve("images/rejected.tif")));
		// For a folder outside STAMPS the answer is empty, and the existing page file is neither
		// overwritten nor removed.
		assertEquals(0, servlet(user, "servlet/viewAllImageStamp/" + params + outside).length);
		assertTrue(Files.exists(outside.resolve("D1P1DB7.tif")));
		Files.delete(outside.resolve("D1P1DB7.tif"));
		Files.delete(outside);
	}

	@Test
	void alarmHandlerSendsOneAlarmAgentCommand() throws Exception {
		// Port 0 takes any free port on the loopback address, with a backlog of one connection.
		try (java.net.ServerSocket agent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			new com.garlevel.eworkstyle.utilbeans.AlarmHandler("127.0.0.1", agent.getLocalPort()).setAlarm("302", "1", "D", "docs", "1");
			try (java.net.Socket sent = agent.accept()) {
				// readAllBytes returns only once the handler closes the connection, so the whole
				// command is read.
				String xml = new String(sent.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(xml.contains("<Command>SetAlarm</Command>") && xml.contains("<ActionType>302</ActionType>")
						&& xml.contains("<ObjectId>1</ObjectId>") && xml.contains("<CompanyGroupName>docs</CompanyGroupName>"));
			}
			new com.garlevel.eworkstyle.utilbeans.AlarmHandler("127.0.0.1", agent.getLocalPort()).setReminder("2020-01-01", "4", "docs", "0");
			try (java.net.Socket sent = agent.accept()) {
				// The 300 ms timeout treats silence like a closed stream. With send "0" a
				// connection is still accepted, but no byte must arrive on it.
				sent.setSoTimeout(300);
				int first;
				try {
					first = sent.getInputStream().read();
				} catch (java.net.SocketTimeoutException nothingYet) {
					first = -1;
				}
				assertEquals(-1, first, "send 0 sends nothing");
			}
		}
	}
}
