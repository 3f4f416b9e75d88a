/*
 * Calls the mail viewer and other library classes directly rather than through servlets (only
 * savefileservlet is reached over HTTP) and checks their answers, stored rows and files. Mail goes
 * through GreenMail servers started inside a test: composed files are sent over SMTP, parsed into
 * part files, and fetched over POP3 into cabinet folders. The mapped-database beans run against
 * mapdb_test through the pool that start puts into the static EWMapCabinet.ConnManager, and the
 * tests seed rows through the shared JDBC connection db. The static bean is logged in once and
 * used by the folder and document helpers; tables are emptied once before all tests, not between
 * them.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garlevel.Iidp.IidpClient;
import com.garlevel.MailViewer.EWMail;
import com.garlevel.MailViewer.EWMessageUidList;
import com.garlevel.MailViewer.checkmessages.LocalDatabase;
import com.garlevel.MailViewer.checkmessages.NewMessageParserRecurs;
import com.garlevel.MailViewer.checkmessages.POP3ServerInfo;
import com.garlevel.MailViewer.checkmessages.ProcessRequest;
import com.garlevel.MailViewer.compose.CreateMessage;
import com.garlevel.MailViewer.compose.SendMessage;
import com.garlevel.MailViewer.register.Register;
import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.MailViewer.util.ReadCfgFile;
import com.garlevel.MailViewer.util.UtilityFunctions;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.dmsobjectlist.ObjectListUtility;
import com.garlevel.eworkstyle.mapdb.EWCalendar;
import com.garlevel.eworkstyle.mapdb.EWConnectionManager;
import com.garlevel.eworkstyle.mapdb.EWFax;
import com.garlevel.eworkstyle.mapdb.EWInvitee;
import com.garlevel.eworkstyle.mapdb.EWMapCabinet;
import com.garlevel.eworkstyle.mapdb.EWMapGroup;
import com.garlevel.eworkstyle.mapdb.EWMapInvitation;
import com.garlevel.eworkstyle.mapdb.EWMapListUser;
import com.garlevel.eworkstyle.mapdb.EWMapPersonalSetting;
import com.garlevel.eworkstyle.mapdb.EWMessage;
import com.garlevel.eworkstyle.mapdb.EWTravelPlan;
import com.garlevel.eworkstyle.mapdb.EWUser;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.utilbeans.CompareBuildVersion;
import com.garlevel.eworkstyle.utilbeans.EventLogClient;
import com.garlevel.eworkstyle.utilbeans.SDClient;
import com.garlevel.eworkstyle.workitem.EWAttachment;
import com.garlevel.eworkstyle.workitem.EWForwardingNote;
import com.garlevel.eworkstyle.workitem.EWRoute;
import com.garlevel.eworkstyle.workitem.EWRouteStep;
import com.garlevel.filingapi.FilingInputXml;
import com.garlevel.transferpurgecompact.dao.TransferDocumetProperty;
import com.garlevel.transferpurgecompact.service.TransferPurgeCompactServive;
import com.garlevel.transferpurgecompact.service.TransferPurgeCompactServiveImpl;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import Jdts.DataObject.JPDBInteger;
import standin.EventLogServer;
import standin.IidpPeerServer;
import standin.ServiceDirectoryServer;

/**
 * The mail viewer (compose, send over SMTP, fetch over POP3, parse, store in the
 * cabinet) and the legacy library packages, called through their public calls: no servlet reaches
 * them, except savefileservlet. The mapped database is mapdb_test, beside the ini's DriverUrl on
 * the same PostgreSQL; the cabinet is the document-server stand-in of the web application's start, with the
 * shipped seed; the outside servers of the legacy clients are their stand-ins in stubs/.
 */
class MailAndLegacyTest {
	/**
	 * Session logged in to cabinet docs once for all tests; every cabinet call below goes through
	 * its execute.
	 */
	private static EWSessionBean bean;
	/**
	 * Plain JDBC connection to mapdb_test, used to empty tables and to insert rows the beans then
	 * read; closed after all tests.
	 */
	private static Connection db;

	@BeforeAll
	static void start() throws Exception {
		WebApp.base(); // starts the stand-in on 127.0.0.1:3333 and sets the configuration folders the beans read
		bean = new EWSessionBean();
		bean.setJtsIpAddress("127.0.0.1");
		bean.setJtsPort("3333");
		// Logs in and answers XML; its UserDBId binds the session bean to the cabinet in the next
		// call.
		DMSXmlResponse login = bean.connectCabinet("supervisor", "supervisor351", "docs", "Y", "UTF-8", "en-US", "127.0.0.1",
				"mailviewer", "");
		bean.initializeSessionBean_Ex("docs", login.getVal("UserDBId"), "127.0.0.1", "3333", "mssql",
				"UTF-8", "en-US");
		// the tests' own mapped database, mapdb_test (made from src/main/resources/mapdb.sql by .ci/run
		// and the README), so that the program's keeps its data: the settings' pool, pointed at it, and
		// emptied of what an earlier run left in it
		String url = EWSessionBean.getIniValue("DriverUrl").replace("/mapdb?", "/mapdb_test?");
		// ConnManager is static: from here on every mapped-database bean in this JVM takes its
		// connections from this pool.
		EWMapCabinet.ConnManager = new EWConnectionManager(EWSessionBean.getIniValue("Driver"), url, 2, 30, "", "", "mapdb_test", 0,
				EWSessionBean.getIniValue("DatabaseType"));
		db = DriverManager.getConnection(url);
		try (Statement s = db.createStatement()) {
			// RESTART IDENTITY resets the serial columns too, so ids the beans generate start at 1
			// on each run; the second travel plan below is expected to get id 2.
			s.execute("TRUNCATE NDMail, NDMessageUidList, Mail, MessageUidList, NDCabinet, NDGroup, NDUser, NDUserQuery, NDCalendar,"
					+ " NDInvitee, NDInvitation, NDMessage, NDTravelPlan, NDFaxTranTable RESTART IDENTITY");
		}
	}

	@AfterAll
	static void stop() throws Exception {
		db.close();
	}

	/** A map-backed HTTP session, as the mail pages hand to ProcessRequest. */
	private static HttpSession session(Map<String, Object> values) {
		// Only the attribute and value getters and setters work, backed by the map; every other
		// method returns null, so one declared to return a primitive, such as isNew, would throw
		// NullPointerException on unboxing.
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "putValue", "setAttribute" -> values.put((String) args[0], args[1]);
					case "getValue", "getAttribute" -> values.get((String) args[0]);
					default -> null;
				});
	}

	private static String addFolder(String name) throws Exception {
		// Adds a folder by name under parent "0" and answers its index from the response XML.
		String xml = bean.execute(new DMSInputXml().getAddFolderXml("docs", bean.getUserDbId(), "0", name, "", "S",
				bean.getImageVolId(), "G", "", "", "N", "", "", "N", "", "", "N", "N", null, null, null, null));
		return new DMSXmlResponse(xml).getVal("FolderIndex");
	}

	private static String documentsIn(String folderIndex) throws Exception {
		// Answers the raw XML of the folder's document list; the documents and count helpers read
		// it.
		return bean.execute(new DMSInputXml().getGetDocumentListExtXml("docs", bean.getUserDbId(), "", folderIndex, "", "0", "",
				"0", "100", "1", "A", "N", "0", "", "", "", "0", "", "N", "N", "N", "N", "N"));
	}

	/** The documents of a folder: index to the value of the element named. */
	private static Map<String, String> documents(String folderIndex, String element) throws Exception {
		// Walks the Document elements; reInitialize moves to the first, skip to the next. Keys are
		// document indexes, so each document gives one entry.
		Map<String, String> found = new HashMap<>();
		DMSXmlList list = new DMSXmlResponse(documentsIn(folderIndex)).createList("Documents", "Document");
		for (list.reInitialize(); list.hasMoreElements(); list.skip())
			found.put(list.getVal("DocumentIndex"), list.getVal(element));
		return found;
	}

	private static int count(String text, String part) {
		// split with limit -1 keeps trailing empty pieces, so the count is pieces minus one:
		// "a<X>b<X>" splits into "a", "b" and "", giving 2. Pattern.quote takes the part as
		// literal text, not as a regex.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private static String message(Path dir, String subject, String text, String... attachments) throws Exception {
		// The file name is the subject with spaces as underscores: "Quarterly report" gives
		// "Quarterly_report.eml", which the parser later puts into its main part's name.
		String name = subject.replace(' ', '_') + ".eml";
		assertEquals("1", new CreateMessage(dir.toString(), name).createMIMEMsgFile("ann@example.com", "bob@example.com",
				"carl@example.com", null, subject, text, attachments));
		return dir.resolve(name).toString();
	}

	@Test
	void composedMessageGoesOutOverSmtpAndParsesIntoItsParts(@TempDir Path dir) throws Exception {
		// Two attachments, text and four binary bytes including 255, so a binary part's length can
		// be checked after parsing.
		Path a = Files.writeString(dir.resolve("notes.txt"), "first attachment");
		Path b = Files.write(dir.resolve("data.bin"), new byte[] { 0, 1, 2, (byte) 255 });
		String file = message(dir, "Quarterly report", "Hello Bob", a.toString(), b.toString());

		GreenMail mail = new GreenMail(new ServerSetup(2526, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("mail.smtp.port", "2526");
		try {
			assertEquals("1", new SendMessage().transmitMessage("127.0.0.1", "example.com", "ann@example.com", "bob@example.com", file));
			MimeMessage sent = mail.getReceivedMessages()[0];
			assertEquals("Quarterly report", sent.getSubject());
			assertEquals("bob@example.com", sent.getRecipients(javax.mail.Message.RecipientType.TO)[0].toString());
			// Three parts: the text, then the attachments in the order given, so part 1 is
			// notes.txt.
			assertEquals(3, ((Multipart) sent.getContent()).getCount());
			assertEquals("first attachment", GreenMailUtil.getBody(((Multipart) sent.getContent()).getBodyPart(1)).trim());
		} finally {
			mail.stop();
		}
		// With the server stopped the same send fails with this text; the property is cleared only
		// after it.
		assertEquals("could not connect to SMTP server",
				new SendMessage().transmitMessage("127.0.0.1", "example.com", "ann@example.com", "bob@example.com", file));
		System.clearProperty("mail.smtp.port");

		Path out = dir.resolve("parts");
		Files.createDirectories(out);
		MessageHeaders headers = new MessageHeaders();
		// Parsing writes each part as a file in out, named by part number: 1.0_Main_ plus the file
		// name and .nmsg for headers and text, then 1.1_ and 1.2_ with the attachment names.
		assertEquals("1", new NewMessageParserRecurs(file, out.toString()).parseEntireMessageFile(headers));
		assertEquals("ann@example.com/Quarterly report", headers.getFromFieldValue() + "/" + headers.getSubjectFieldValue());
		String main = Files.readString(out.resolve("1.0_Main_Quarterly_report.eml.nmsg"));
		// The main part holds the headers and text as tags in a fixed order.
		assertTrue(main.startsWith("<From>ann@example.com</From><To>bob@example.com</To><Subject>Quarterly report</Subject>"), main);
		assertTrue(main.endsWith("<Message>Hello Bob</Message>"), main);
		assertEquals("first attachment", Files.readString(out.resolve("1.1_notes.txt")));
		assertEquals(4, Files.readAllBytes(out.resolve("1.2_data.bin")).length);
		// A hand-written message whose From has a display name in angle brackets and whose subject
		// has '&'.
		Path named = Files.writeString(dir.resolve("named.eml"), "From: Ann Ash <ann@example.com>\r\nTo: bob@example.com\r\n"
				+ "Subject: R&D\r\n\r\nHello\r\n");
		assertEquals("1", new NewMessageParserRecurs(named.toString(), out.toString()).parseEntireMessageFile(new MessageHeaders()));
		String escaped = Files.readString(out.resolve("1.0_Main_named.eml.nmsg"));
		// Those characters come out as XML entities in the main part.
		assertTrue(escaped.startsWith("<From>Ann Ash &lt;ann@example.com&gt;</From><To>bob@example.com</To><Subject>R&amp;D</Subject>"), escaped);
	}

	@Test
	void partialMessageIsKeptWholeWithItsHeaders(@TempDir Path dir) throws Exception {
		// A message/partial body, part 1 of 2: the parser keeps it whole as one part.
		Path file = Files.writeString(dir.resolve("partial.eml"), "From: ann@example.com\r\nSubject: Part 1\r\n"
				+ "Content-Type: message/partial; id=\"x1\"; number=1; total=2\r\n\r\nfirst half\r\n");
		MessageHeaders headers = new MessageHeaders();
		assertEquals("1", new NewMessageParserRecurs(file.toString(), dir.toString()).parseEntireMessageFile(headers));
		// The subject keeps the space that follows the colon in the raw header.
		assertEquals(" Part 1", headers.getSubjectFieldValue());
		// The body goes to a part file named Message-Partial.dat, its CRLF included.
		assertEquals("first half\r\n", Files.readString(dir.resolve("1.1_Message-Partial.dat")));
		// A message without To gets "Not Specified" in the main part.
		assertTrue(Files.readString(dir.resolve("1.0_Main_partial.eml.nmsg")).contains("<To>Not Specified</To>"));
		// A missing file gives the parser's prefix and the file-not-found text with the path.
		assertEquals("Parser:file not found::" + dir.resolve("none.eml") + " (No such file or directory)",
				new NewMessageParserRecurs(dir.resolve("none.eml").toString(), dir.toString()).parseEntireMessageFile(headers));
	}

	@Test
	void pop3MessagesAreFetchedStoredInTheUsersMailFoldersAndRemembered(@TempDir Path dir) throws Exception {
		// The fetch stores messages into the folder named User_Inbox_ plus the user and their
		// attachments into User_Attachments_ plus the user, so both are made first.
		String inbox = addFolder("User_Inbox_supervisor");
		String attachments = addFolder("User_Attachments_supervisor");
		ServerSetup smtp = new ServerSetup(2527, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		// POP3 on its standard port 110; the SMTP setup only gives the session that builds the
		// delivered messages.
		GreenMail mail = new GreenMail(new ServerSetup[] { smtp, new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		mail.start();
		try {
			// put in the mailbox as they are (GreenMail's own Received line does not give its date in
			// the RFC 822 form that the parser reads)
			GreenMailUser bob = mail.setUser("bob@example.com", "bob", "secret");
			bob.deliver(GreenMailUtil.newMimeMessage("From: ann@example.com\r\nTo: bob@example.com\r\nSubject: Lunch\r\n"
					+ "Received: from a by b; Tue, 15 Dec 2026 10:00:00 +0000\r\n\r\nAt noon\r\n"));
			Path notes = Files.writeString(dir.resolve("notes.txt"), "notes of the meeting");
			// Minutes carries one attachment and Budget two, so the three messages have 0, 1 and 2
			// parts.
			try (InputStream in = Files.newInputStream(Path.of(message(dir, "Minutes", "See the notes", notes.toString())))) {
				bob.deliver(new MimeMessage(GreenMailUtil.getSession(smtp), in));
			}
			Path plan = Files.writeString(dir.resolve("plan.txt"), "the plan");
			Path figures = Files.writeString(dir.resolve("figures.csv"), "1,2,3");
			try (InputStream in = Files.newInputStream(Path.of(message(dir, "Budget", "Two files", plan.toString(),
					figures.toString())))) {
				bob.deliver(new MimeMessage(GreenMailUtil.getSession(smtp), in));
			}
			Map<String, Object> values = new HashMap<>();
			// Server number 7 and an empty Vector of known uids, so every message on the server
			// counts as new.
			assertEquals("1", new ProcessRequest(session(values), "supervisor", dir.toString(), 7, "127.0.0.1", "bob", "secret",
					new Vector()).getMessagesFromServer(bean));
			// The count is left in the session under this key as text.
			assertEquals("3", values.get("com.garlevel.mailviewer.NoOfMessages"));

			// each message names its parts through the seed's MailAttachments global index
			Map<String, String> messages = documents(inbox, "Comment"), parts = documents(attachments, "DocumentName");
			// Each message document's Comment starts with its position and a colon before the
			// sender; the TreeSet sorts them.
			assertEquals("[0:ann@example.com, 1:ann@example.com, 2:ann@example.com]", new TreeSet<>(messages.values()).toString());
			assertEquals("[figures, notes, plan]", new TreeSet<>(parts.values()).toString());
			for (Map.Entry<String, String> message : messages.entrySet()) {
				TreeSet<String> linked = new TreeSet<>();
				// Reads the message's index fields; each MailAttachments field holds the index of
				// one attachment document.
				DMSXmlList fields = new DMSXmlResponse(bean.execute(new DMSInputXml().getGetDocumentPropertyXml("docs", bean.getUserDbId(),
						"", message.getKey(), "N", null))).createList("Fields", "Field");
				// parts.get gives null for an index outside the attachments folder, and adding
				// null to the TreeSet throws NullPointerException, which fails the test.
				for (fields.reInitialize(); fields.hasMoreElements(); fields.skip())
					if ("MailAttachments".equals(fields.getVal("IndexName")))
						linked.add(parts.get(fields.getVal("IndexValue")));
				// The first character of the Comment, 0, 1 or 2, picks the expected attachment
				// names.
				assertEquals(Map.of("0", "[]", "1", "[notes]", "2", "[figures, plan]").get(message.getValue().substring(0, 1)),
						linked.toString());
			}
			Vector known = new Vector();
			// The three uids were stored under server 7 during the fetch.
			assertEquals("1", EWMessageUidList.getAllMessageIds(7, known));
			assertEquals(3, known.size());

			// the messages are known now: nothing new on the second fetch
			values.clear();
			// The known uids are handed in, so nothing is fetched and the inbox still holds three
			// documents.
			assertEquals("1", new ProcessRequest(session(values), "supervisor", dir.toString(), 7, "127.0.0.1", "bob", "secret",
					known).getMessagesFromServer(bean));
			assertEquals("0", values.get("com.garlevel.mailviewer.NoOfMessages"));
			assertEquals(3, count(documentsIn(inbox), "<DocumentIndex>"));
			// A wrong password and, after the server stops, no server at all give these texts in
			// place of "1".
			assertEquals("user authentication failed", new ProcessRequest(session(values), "supervisor", dir.toString(), 7,
					"127.0.0.1", "bob", "wrong", known).getMessagesFromServer(bean));
		} finally {
			mail.stop();
		}
		assertEquals("could not connect to POP3 server", new ProcessRequest(session(new HashMap<>()), "supervisor",
				dir.toString(), 7, "127.0.0.1", "bob", "secret", new Vector()).getMessagesFromServer(bean));
	}

	@Test
	void mailAccountsAndTheMessagesFetchedAreKeptInTheMappedDatabase() throws Exception {
		// "1" means the name is free in that cabinet.
		assertEquals("1", EWMail.validateUser("ann", (short) 1));
		// 40 is the attachment folder index read back below.
		assertEquals("1", EWMail.addUser("ann", (short) 1, 40, 1));
		assertEquals("User already exists", EWMail.validateUser("ann", (short) 1));
		// The same name in cabinet 2 is still free: accounts go by user and cabinet.
		assertEquals("1", EWMail.validateUser("ann", (short) 2));
		assertEquals("1", EWMail.updatePOPAccForUser("ann", "ann@example.com", "127.0.0.1", "ann", "secret", (short) 1));
		// One-element array that checkAccount fills with the server number.
		long[] serverNo = new long[1];
		assertEquals("true", EWMail.checkAccount("ann", "127.0.0.1", "ann", serverNo, (short) 1));
		// Another server address for the same user gives "false".
		assertEquals("false", EWMail.checkAccount("ann", "127.0.0.2", "ann", new long[1], (short) 1));
		EWMail account = new EWMail();
		assertEquals("true", account.validateLoginUser("ann", (short) 1));
		// validateLoginUser loads the account into the object's fields.
		assertEquals(serverNo[0] + "/40/127.0.0.1/secret/ann@example.com", account.serverNo + "/" + account.attachmentFolderId
				+ "/" + account.serverIp + "/" + account.mailPassword + "/" + account.emailId);
		assertEquals("1", EWMail.addUser("bob", (short) 1, 41, 1));
		assertEquals("An object with this name already exists.", assertThrows(EWException.class,
				() -> EWMail.addUser("bob", (short) 1, 42, 1)).getMessage()); // one account a user and cabinet
		assertEquals("User already exists", EWMail.validateUser("bob", (short) 1));
		assertEquals("1", EWMail.updatePOPAccForUser("bob", "bob@example.com", "127.0.0.1", "bob", "pw", (short) 1));
		EWMail bob = new EWMail();
		assertEquals("true", bob.validateLoginUser("bob", (short) 1));
		// Values never set come back as deleteMsgs 0 and newMsgOnly 1; mailId comes from the POP
		// update.
		assertEquals("41/0/1/bob", bob.attachmentFolderId + "/" + bob.deleteMsgs + "/" + bob.newMsgOnly + "/" + bob.mailId);
		assertEquals("true", EWMail.checkAccount("bob", "127.0.0.1", "bob", serverNo, (short) 1));
		// checkAccount fills in the same server number that the account holds.
		assertEquals(bob.serverNo, serverNo[0]);

		try (Statement s = db.createStatement()) {
			// Two servers for one user, numbers 4 and 5, with two uids under server 4 and one
			// under 5.
			s.execute("INSERT INTO Mail VALUES (4, 'ann', '127.0.0.1', 'ann', 'secret'), (5, 'ann', '127.0.0.2', 'ann2', 'other')");
			s.execute("INSERT INTO MessageUidList (ServerNo, MsgUid) VALUES (4, 'u1'), (4, 'u2'), (5, 'u3')");
		}
		POP3ServerInfo[] servers = LocalDatabase.getServAccounts(db, "ann");
		// Both accounts come back in server number order.
		assertEquals("4:127.0.0.1:ann,5:127.0.0.2:ann2", servers[0].lServerNo + ":" + servers[0].sServerIp + ":" + servers[0].sMailId
				+ "," + servers[1].lServerNo + ":" + servers[1].sServerIp + ":" + servers[1].sMailId);
		// An unknown user gives one entry whose sStatus holds the error.
		assertEquals("DB:No such record exists", LocalDatabase.getServAccounts(db, "zed")[0].sStatus);
		Vector uids = new Vector();
		// Only the uids of server 4: u3 belongs to server 5.
		assertEquals("1", LocalDatabase.getAllMessageIds(db, 4, uids));
		assertEquals("[u1, u2]", uids.toString());

		// Arguments are server, message number and uid; deleteMsgIdFromDb takes the message number
		// first and the server second.
		assertEquals("1", EWMessageUidList.updateDbForMsgList(9, 101, "uid-a"));
		assertEquals("1", EWMessageUidList.updateDbForMsgList(9, 102, "uid-b"));
		assertEquals("1", EWMessageUidList.deleteMsgIdFromDb(101, 9));
		Vector ids = new Vector();
		assertEquals("1", EWMessageUidList.getAllMessageIds(9, ids));
		// Of server 9 only uid-b is left.
		assertEquals("[uid-b]", ids.toString());
	}

	@Test
	void registeringForTheMailViewerMakesTheAttachmentFolderAndTakesItBackWhenTheAccountFails() throws Exception {
		// Registers the user in cabinet 1 with parent "0"; the answer is the new attachment
		// folder's index.
		int folder = Register.registerUserWithMailViewer(bean.getUserDbId(), "1", "dora", "0", (short) 1, bean);
		// The folder is found under parent "0" by the name User_Attachments_ plus the user.
		assertEquals(String.valueOf(folder), new DMSXmlResponse(bean.execute(new DMSInputXml().getGetFolderIdForNameXml("docs",
				bean.getUserDbId(), "0", "User_Attachments_dora"))).getVal("FolderIndex"));
		EWMail account = new EWMail();
		assertEquals("true", account.validateLoginUser("dora", (short) 1));
		// The account points at the folder just made.
		assertEquals(folder, account.attachmentFolderId);

		// a second account for dora is refused: the new attachment folder goes again
		String home = addFolder("Dora's home");
		EWException refused = assertThrows(EWException.class, () -> Register.registerUserWithMailViewer(bean.getUserDbId(), "1",
				"dora", home, (short) 1, bean));
		// The failure reaches the caller as the exception message, prefix included.
		assertEquals("JTS:add folder failed:  An object with this name already exists.", refused.getMessage());
		// No attachment folder is left under home: the lookup throws with error code -50017.
		EWException gone = assertThrows(EWException.class, () -> bean.execute(new DMSInputXml().getGetFolderIdForNameXml("docs",
				bean.getUserDbId(), home, "User_Attachments_dora")));
		assertEquals(-50017, gone.getErrorCode());
	}

	/** A time of day in UTC. */
	private static GregorianCalendar utc(int year, int month, int day, int hour) {
		// clear() zeroes every field first, so minutes, seconds and milliseconds are 0; month is
		// zero-based, so 11 is the twelfth month.
		GregorianCalendar time = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		time.clear();
		time.set(year, month, day, hour, 0);
		return time;
	}

	@Test
	void mappedDatabaseBeansReadAndChangeTheirRows() throws Exception {
		// Two cabinets registered in order, taking ids 1 and 2 in the emptied table.
		for (String name : new String[] { "docs", "archive" }) {
			EWMapCabinet cabinet = new EWMapCabinet();
			cabinet.m_CabinetName = name;
			cabinet.registerCabinet();
		}
		EWMapCabinet again = new EWMapCabinet();
		again.m_CabinetName = "DOCS";
		// Cabinet names are compared without case: "DOCS" clashes with "docs".
		assertEquals("An object with this name already exists.", assertThrows(EWException.class, again::registerCabinet).getMessage());
		// a driver class that does not load leaves the pool its address: the driver is found by its URL
		String url = EWSessionBean.getIniValue("DriverUrl").replace("/mapdb?", "/mapdb_test?");
		assertNotNull(new EWConnectionManager("no.such.Driver", url, 1, 30, "", "", "mapdb_test", 0, "POSTGRES").createConn());
		try (Statement s = db.createStatement()) {
			// Group 5 with used space 500 and 7 documents, the starting values of the group checks
			// below.
			s.execute("INSERT INTO NDGroup VALUES (5, 'Sales', 10, 5, 1, 11, 0, 1000, 500, 7, 'Y', '', 12, '100010000', '/r')");
			// Two invitations: g-old for the expired check and g-paused for the suspended one.
			s.execute("INSERT INTO NDInvitation VALUES (DEFAULT, 5, 1, 3, 'eve@example.com', 'eve', 'pw', '2020-01-10 00:00:00', 0, 0, '',"
					+ " 'g-old', '2020-01-01 00:00:00', 9), (DEFAULT, 5, 1, 3, 'fay@example.com', 'fay', 'pw', '2099-01-10 00:00:00', 0, 0,"
					+ " '', 'g-paused', '2099-01-10 00:00:00', 9)");
		}
		Vector cabinets = EWMapCabinet.getCabinetList();
		// Listed in registration order.
		assertEquals("docs,archive", ((EWMapCabinet) cabinets.get(0)).m_CabinetName + ","
				+ ((EWMapCabinet) cabinets.get(1)).m_CabinetName);
		assertEquals(2, EWMapCabinet.getCabinetProperty((short) 2).m_CabinetId);

		// Adds 120 to the used space: 500 becomes 620.
		EWMapGroup.setUsedSpace(1, 5, 120, 0);
		EWMapGroup group = EWMapGroup.getGroupProperty(1, 5);
		assertEquals("Sales/620/11", group.m_strGroupName + "/" + group.m_nUsedSpace + "/" + group.m_nStartFolderId);
		// Adds 2 documents and 30 to the space: 7 becomes 9 and 620 becomes 650.
		group.changeGroupProperty(1, 2, 30);
		group = EWMapGroup.getGroupProperty(1, 5);
		assertEquals("650/9", group.m_nUsedSpace + "/" + group.m_nNoOfDocs);

		EWUser carl = new EWUser((short) 1, 5, 3, "carl", "");
		EWTravelPlan pune = new EWTravelPlan(0, (short) 1, 3, new GregorianCalendar(2026, 11, 1), new GregorianCalendar(2026, 11, 4),
				"Pune", "IST");
		// add answers the new row id; it is put into the object so edit and delete find the row.
		pune.travelPlanId = pune.add(carl);
		EWTravelPlan delhi = new EWTravelPlan(0, (short) 1, 3, new GregorianCalendar(2026, 11, 10), new GregorianCalendar(2026, 11, 12),
				"Delhi", "IST");
		// The second plan gets 2 since identity restarted and the first took 1.
		assertEquals(2, delhi.travelPlanId = delhi.add(carl));
		// The first plan's end moves a day later; edit writes the change.
		pune.toDate = new GregorianCalendar(2026, 11, 5);
		pune.edit(carl);
		// Day 3 falls in the first plan only.
		Vector plans = EWTravelPlan.getLocation(new GregorianCalendar(2026, 11, 3), 3, (short) 1);
		assertEquals(1, plans.size());
		EWTravelPlan plan = (EWTravelPlan) plans.get(0);
		assertEquals("Pune/5", plan.location + "/" + plan.toDate.get(Calendar.DAY_OF_MONTH));
		delhi.delete();
		// After the delete day 11 falls in no plan; deleting again throws.
		assertEquals(0, EWTravelPlan.getLocation(new GregorianCalendar(2026, 11, 11), 3, (short) 1).size());
		assertEquals("Object not found.", assertThrows(EWException.class, delhi::delete).getMessage());

		try (Statement s = db.createStatement()) {
			// Fax rows: two with 5 in the third column, one with 6.
			s.execute("INSERT INTO NDFaxTranTable VALUES (1, 3, 5, 42, 'ann', 'Acme', 2, 'S', 30, '2026-12-01', '', '100', '200', 1, ''),"
					+ " (2, 3, 5, 43, 'ann', 'Beta', 4, 'F', 0, '2026-12-02', '', '100', '300', 1, 'busy'),"
					+ " (3, 4, 6, 44, 'bob', 'Acme', 1, 'S', 10, '2026-12-03', '', '101', '200', 1, '')");
			s.execute("INSERT INTO NDUser (UserIndex, CabinetId, MainGroupId, UserName, FirstName, MiddleName, LastName, Email,"
					+ " OnlineMessage, OfflineMessage) VALUES (3, 1, 5, 'bob', 'Bob', NULL, 'Brown', 'bob@example.com', 'In the office', 'On leave'),"
					+ " (4, 1, 5, 'ann', 'Ann', NULL, 'Ash', 'ann@example.com', '', ''), (6, 1, 6, 'cy', 'Cy', NULL, 'Cole', '', '', '')");
		}
		// Only the two rows with 5 come back, in row order.
		Vector<EWFax> faxes = EWFax.getFaxInfo(5, 1);
		assertEquals("Acme/2,Beta/4", faxes.get(0).ToName + "/" + faxes.get(0).NoOfPages + "," + faxes.get(1).ToName + "/"
				+ faxes.get(1).NoOfPages);
		EWUser bob = new EWUser((short) 1, 5, 3, "bob", "bob@example.com");
		// Both texts come from the NDUser row of index 3.
		assertEquals("In the office/On leave", bob.getOnlineStatus() + "/" + bob.getOfflineStatus());
		// The index list ends with a comma; cy, whose main group is 6, is left out, and ann comes
		// first though its index is higher.
		Vector<EWMapListUser> members = EWMapListUser.getUserListProperty(
				(short) 1, (short) 5, "3,4,6,", 2);
		assertEquals("ann Ash,bob Brown", members.get(0).userName + " " + members.get(0).lastName + "," + members.get(1).userName + " "
				+ members.get(1).lastName);
		assertEquals(2, members.size());

		TimeZone utc = TimeZone.getTimeZone("UTC");
		// One hour after the epoch in UTC, passed to every event below.
		GregorianCalendar hour = utc(1970, 0, 1, 1);
		EWCalendar review = new EWCalendar(0, (short) 1, 3, "Review", utc(2026, 11, 3, 10), utc(2026, 11, 3, 11), 0, hour, "", 1, "S",
				"UTC", null, "F", "Room 1", 0, 0);
		// add answers the event id; the object keeps it for edit and delete.
		review.eventId = review.add(bob);
		review.location = "Room 2";
		review.edit(bob);
		EWCalendar dentist = new EWCalendar(0, (short) 1, 0, "Dentist", utc(2026, 11, 2, 8), utc(2026, 11, 2, 9), 0, hour, "", 1, "P",
				"UTC", null, "F", "", 0, 0);
		// This add names the user in capitals and the edit in lower case: the lookup ignores case.
		dentist.eventId = dentist.add((short) 1, "BOB", 5);
		// The dentist event moves from 8 to 9 o'clock.
		dentist.startDate = utc(2026, 11, 2, 9);
		dentist.edit((short) 1, "bob", 5);
		EWCalendar audit = new EWCalendar(0, (short) 1, 3, "Audit", utc(2026, 11, 4, 9), utc(2026, 11, 4, 10), 0, hour, "", 1, "S",
				"UTC", null, "F", "", 0, 0);
		audit.eventId = audit.add(bob);
		audit.delete();
		assertEquals("Object not found.", assertThrows(EWException.class, audit::delete).getMessage());
		// An unknown user name is refused.
		assertEquals("User does not exist.", assertThrows(EWException.class, () -> audit.add((short) 1, "zed", 5)).getMessage());
		GregorianCalendar from = new GregorianCalendar(2026, 11, 1), to = new GregorianCalendar(2027, 0, 1);
		// Own events, true, sorted by start: Dentist at 9 before Review at 10; Audit is gone.
		Vector<EWCalendar> own = EWCalendar.getAll(from, to, (short) 1, 3, utc, true, 2);
		assertEquals("Dentist@9,Review@10", own.get(0).eventName + "@" + own.get(0).startDate.get(Calendar.HOUR_OF_DAY) + ","
				+ own.get(1).eventName + "@" + own.get(1).startDate.get(Calendar.HOUR_OF_DAY));
		// With false only Review comes back, the event added with "S" rather than "P", with its
		// edited location.
		Vector<EWCalendar> shared = EWCalendar.getAll(from, to, (short) 1, 3, utc, false, 2);
		assertEquals(1, shared.size());
		assertEquals("Review/Room 2", shared.get(0).eventName + "/" + shared.get(0).location);
		try (Statement s = db.createStatement()) {
			// A row with four columns only, for user 8, so its end date stays null.
			s.execute("INSERT INTO NDCalendar (CabinetId, UserIndex, EventName, StartDate) VALUES (1, 8, 'Open day', '2026-12-05 08:00:00')");
		}
		Vector<EWCalendar> open = EWCalendar.getAll(from, to, new EWUser((short) 1, 5, 8, "hal", ""), utc, true, 2);
		assertEquals("Open day/null", open.get(0).eventName + "/" + open.get(0).endDate); // no end date

		// a meeting of bob with ann and someone who is no user: ann gets an event of her own
		assertEquals("zed", EWCalendar.addMeeting((short) 1, 3, 5, "ann,zed", "Planning", utc(2026, 11, 7, 14), utc(2026, 11, 7, 15),
				0, hour, 1, "S", "UTC", null, "F", "Please come"));
		// The meeting is bob's third event by start time, after Dentist and Review.
		int meeting = EWCalendar.getAll(from, to, (short) 1, 3, utc, true, 2).get(2).eventId;
		Vector<EWCalendar> ann = EWCalendar.getAll(from, to, (short) 1, 4, utc, true, 2);
		// Ann's copy has status 1 and holds the meeting's event id as organizationId.
		assertEquals("Planning@14/1/" + meeting, ann.get(0).eventName + "@" + ann.get(0).startDate.get(Calendar.HOUR_OF_DAY) + "/"
				+ ann.get(0).eventStatus + "/" + ann.get(0).organizationId);
		// The invitee name is matched without case.
		assertEquals(ann.get(0).eventId, EWCalendar.getEventId("ANN", meeting));
		// Moves the invitees' copies to 16 to 17 o'clock.
		EWCalendar.modifyInviteeEvents("Planning", utc(2026, 11, 7, 16), utc(2026, 11, 7, 17), 0, hour, "Planning", 1, "S", "UTC", 1, meeting);
		assertEquals(16, EWCalendar.getAll(from, to, (short) 1, 4, utc, true, 2).get(0).startDate.get(Calendar.HOUR_OF_DAY));
		int invitee = EWInvitee.getFromEventId(String.valueOf(meeting), "ANN");
		// Accepts with "A"; the invitee row then shows that status.
		EWCalendar.acceptRejectMeeting(ann.get(0).eventId, "0", invitee, "A");
		assertEquals("ann/A", ((EWInvitee) EWInvitee.getAll(bob, meeting).get(0)).inviteeName + "/"
				+ ((EWInvitee) EWInvitee.getAll(bob, meeting).get(0)).inviteeStatus);
		assertEquals(0, EWCalendar.getAll(from, to, (short) 1, 4, utc, true, 1).size()); // no longer pending
		EWCalendar.deleteMeeting(meeting, (short) 1);
		// Deleting the meeting removes the invitees' copies too.
		assertEquals(0, EWCalendar.getAll(from, to, (short) 1, 4, utc, true, 2).size());
		assertEquals("Object not found.", assertThrows(EWException.class, () -> EWCalendar.deleteMeeting(meeting, (short) 1)).getMessage());

		assertEquals("Your invitation period has expired.", assertThrows(EWException.class,
				() -> EWMapInvitation.getInvitedUser("g-old")).getMessage());
		assertEquals(" Your invitation is temporarily suspended by the owner of the document.", assertThrows(EWException.class,
				() -> EWMapInvitation.getInvitedUser("g-paused")).getMessage());
		// Resuming answers the address and 0 joined by '#'.
		assertEquals("fay@example.com#0", EWMapInvitation.changeInviteUser("g-paused", 30));
		assertEquals("Object not found.", assertThrows(EWException.class, () -> EWMapInvitation.changeInviteUser("g-none", 30)).getMessage());
		// two addresses invited at once: each answered with the user name and password it can log in with
		EWMapInvitation list = new EWMapInvitation();
		list.m_Email = "gil@example.com,hal@example.com";
		list.m_Duration = 9;
		// One invitation for each address, each with its own generated user name, password and
		// guid.
		Vector<EWMapInvitation> invited = list.inviteUserList((short) 1);
		assertEquals(2, invited.size());
		// The overload taking user name and password finds the invitation of the second address.
		EWMapInvitation hal = EWMapInvitation.getInvitedUser(invited.get(1).m_UserName, invited.get(1).m_Password);
		assertEquals("hal@example.com/9/" + invited.get(1).m_Guid, hal.m_Email + "/" + hal.m_Duration + "/" + hal.m_Guid);
	}

	@Test
	void messagesInviteesAndPersonalSettingsComeFromTheMappedDatabase() throws Exception {
		try (Statement s = db.createStatement()) {
			// Rows for the inbox check: bob sees Lunch and the shared Holiday, but not Private,
			// not Old with 1 in its last column, and not Elsewhere of cabinet 2.
			s.execute("INSERT INTO NDMessage VALUES (DEFAULT, 1, 3, 0, 'Lunch', 'At noon', 'ann', 'bob,cy', 'bob', '2026-12-01 12:00:00', 0, 'P', 4, 0, 0),"
					+ " (DEFAULT, 1, 4, 0, 'Private', '', 'cy', 'ann', 'ann', '2026-12-03 09:00:00', 1, 'P', 6, 0, 0),"
					+ " (DEFAULT, 1, 4, 0, 'Holiday', 'Closed', 'ann', 'all', 'ann', '2026-12-02 08:30:00', 1, 'S', 4, 0, 0),"
					+ " (DEFAULT, 1, 3, 0, 'Old', '', 'ann', 'bob', 'bob', '2026-11-01 08:00:00', 1, 'P', 4, 0, 1),"
					+ " (DEFAULT, 2, 3, 0, 'Elsewhere', '', 'ann', 'bob', 'bob', '2026-12-04 08:00:00', 1, 'S', 4, 0, 0)");
			// A bare user row for gil, index 9.
			s.execute("INSERT INTO NDUser (UserIndex, CabinetId, UserName) VALUES (9, 1, 'gil')");
		}
		EWUser bob = new EWUser((short) 1, 5, 3, "bob", "bob@example.com");
		Vector inbox = EWMessage.getAll(bob, TimeZone.getTimeZone("UTC"), 0);
		assertEquals(2, inbox.size());
		assertEquals(1, EWMessage.getNewHistCount(bob)); // "Old": unread, in his history
		EWMessage first = (EWMessage) inbox.get(0), second = (EWMessage) inbox.get(1);
		// Holiday keeps its access flag S and Lunch its receiver list; hours are read in UTC.
		assertEquals("Holiday/S/8,Lunch/bob,cy/12", first.subject + "/" + first.accessFlag + "/" + first.dispatchTime.get(Calendar.HOUR_OF_DAY)
				+ "," + second.subject + "/" + second.receiver + "/" + second.dispatchTime.get(Calendar.HOUR_OF_DAY));

		// a message to gil and to someone who is no user: gil's inbox has it until it is deleted
		EWUser gil = new EWUser((short) 1, 5, 9, "gil", "");
		EWMessage minutes = new EWMessage(0, (short) 1, 4, "Minutes", "See the notes", "ann", "", "", utc(2026, 11, 5, 8), 1, "P", 4, 0, 0);
		// Names that are no user come back; the message is still made for gil.
		assertEquals("zed", minutes.create((short) 1, "gil,zed", 5));
		EWMessage received = (EWMessage) EWMessage.getAll(gil, TimeZone.getTimeZone("UTC"), 0).get(0);
		assertEquals("Minutes/See the notes/ann/8", received.subject + "/" + received.description + "/" + received.sender + "/"
				+ received.dispatchTime.get(Calendar.HOUR_OF_DAY));
		received.subject = "Minutes (corrected)";
		// edit answers 0 on success.
		assertEquals(0, received.edit(gil));
		assertEquals("Minutes (corrected)", ((EWMessage) EWMessage.getAll(gil, TimeZone.getTimeZone("UTC"), 0).get(0)).subject);
		EWMessage.deleteMesg(gil, received.messageId);
		// Deleting gil's own copy leaves the shared Holiday first.
		assertEquals("Holiday", ((EWMessage) EWMessage.getAll(gil, TimeZone.getTimeZone("UTC"), 0).get(0)).subject); // shared
		// The row is gone, so deleting it again through the object throws.
		assertEquals("Object not found.", assertThrows(EWException.class, received::delete).getMessage());
		EWMessage.setMessageList(gil, "ann,bob");
		// The list is stored with the character ü between names.
		assertEquals("ann\u00fcbob", gil.getMessageList()); // the list he sets is the one read back

		EWInvitee ann = new EWInvitee(70, "ann", "D");
		// Invitees of event 70; the second id follows the first by one.
		ann.inviteeId = ann.add();
		EWInvitee cy = new EWInvitee(70, "cy", "A");
		assertEquals(ann.inviteeId + 1, cy.inviteeId = cy.add());
		// Names are unique within an event, without case.
		assertEquals("An object with this name already exists.", assertThrows(EWException.class,
				() -> new EWInvitee(70, "ANN", "D").add()).getMessage());
		cy.inviteeName = "bob";
		cy.edit();
		// Renaming cy to bob shows in the list, which is sorted by name.
		Vector invitees = EWInvitee.getAll(bob, 70);
		assertEquals("ann/D,bob/A", ((EWInvitee) invitees.get(0)).inviteeName + "/" + ((EWInvitee) invitees.get(0)).inviteeStatus + ","
				+ ((EWInvitee) invitees.get(1)).inviteeName + "/" + ((EWInvitee) invitees.get(1)).inviteeStatus);
		ann.delete();
		// One invitee left; deleting ann again throws.
		assertEquals(1, EWInvitee.getAll(bob, 70).size());
		assertEquals("Object not found.", assertThrows(EWException.class, ann::delete).getMessage());

		// gil's saved searches
		gil.setMapdbQuery("D", "Open cases", "Status=open");
		// Saved searches of type D, unique by name.
		gil.setMapdbQuery("D", "Closed cases", "Status=closed");
		assertEquals("An object with this name already exists.", assertThrows(EWException.class,
				() -> gil.setMapdbQuery("D", "Open cases", "x")).getMessage());
		assertEquals("Status=closed", gil.getMapdbQueryText("D", "Closed cases"));
		gil.deleteMapdbQuery("D", "Open cases");
		// Each entry is name and type joined by ÿ.
		assertEquals("[Closed cases\u00ffD]", gil.getMapdbQueryList("D").toString()); // name and type
		assertEquals("Object not found.", assertThrows(EWException.class, () -> gil.deleteMapdbQuery("D", "Open cases")).getMessage());

		EWMapPersonalSetting settings = new EWMapPersonalSetting();
		settings.m_DocumentBatchSize = 25;
		settings.m_PreferedGroup = 5;
		settings.m_PreferedGroupName = "Sales#East";
		settings.m_NativeAppDocview = "doc,xls";
		// Writes the settings for user 9 of cabinet 1; fields not set keep their defaults, such as
		// FolderBatchSize 10.
		settings.changePersonalSettings((short) 1, 9);
		EWMapPersonalSetting read = new EWMapPersonalSetting().getPersonalSettings((short) 1, 9);
		assertEquals("25/10/5/Sales#East/doc,xls", read.m_DocumentBatchSize + "/" + read.m_FolderBatchSize + "/" + read.m_PreferedGroup
				+ "/" + read.m_PreferedGroupName + "/" + read.m_NativeAppDocview);
		// In cabinet 2 the user has no row, so the defaults come back, with an empty viewer list.
		assertEquals("", new EWMapPersonalSetting().getPersonalSettings((short) 2, 9).m_NativeAppDocview); // no such user: the defaults
	}

	@Test
	void transferredDocumentsAreRecordedOnceEach() throws Exception {
		// the cabinet's own database (H2 in its Oracle mode with stubs/docserver.sql, README)
		System.setProperty("jts.db.url", "jdbc:h2:mem:docs;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/docserver.sql'");
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database for as long as the JVM runs, so every
		// connection opened meets the tables the INIT script made; the finally below clears the
		// property.
		try {
			TransferPurgeCompactServive service
					= new TransferPurgeCompactServiveImpl();
			// Two documents, each added twice: blocks 10 and 20, sizes 100 and 200.
			for (int doc = 1; doc <= 2; doc++) {
				TransferDocumetProperty p = new TransferDocumetProperty();
				p.setStrCabinetName("docs");
				p.setiDocmentId(doc);
				p.setStrCsvName("batch1");
				p.setiVolumeId(2);
				p.setiVolBlockId(doc * 10);
				p.setlDocSize(doc * 100L);
				p.setStrtransactionStatus("S");
				// null means the record was added; the second add is refused with this text, and
				// CheckDocumentExits counts one row.
				assertEquals(null, service.addToNewVolume(p));
				assertEquals("Document is already Copyed to New Volume ", service.addToNewVolume(p));
				assertEquals(1, service.CheckDocumentExits(p));
			}
			TransferDocumetProperty query = new TransferDocumetProperty();
			query.setStrCabinetName("docs");
			query.setStrCsvName("batch1");
			// The report for cabinet docs and csv batch1 lists both documents in index order.
			List<TransferDocumetProperty> report = service.getReport(query);
			assertEquals("1:10:100,2:20:200", report.get(0).getiDocmentId() + ":" + report.get(0).getiVolBlockId() + ":"
					+ report.get(0).getlDocSize() + "," + report.get(1).getiDocmentId() + ":" + report.get(1).getiVolBlockId() + ":"
					+ report.get(1).getlDocSize());
		} finally {
			// Cleared so the property reaches no later test.
			System.clearProperty("jts.db.url");
		}
	}

	@Test
	void iidpClientLogsInListsSearchesAndFetchesWhatAPeerShares(@TempDir Path dir) throws Exception {
		// The user's shared folder is named in capitals, as the peer lists users.
		Path bob = Files.createDirectories(dir.resolve("BOB"));
		Files.createDirectories(bob.resolve("Reports/2026"));
		Files.createDirectories(bob.resolve("Empty"));
		Files.writeString(bob.resolve("Reports/q1.doc"), "first quarter");
		Files.writeString(bob.resolve("Reports/2026/q2.doc"), "second quarter");
		Files.writeString(bob.resolve("Reports/notes.txt"), "notes");
		// Port 0 picks a free port; two accounts.
		IidpPeerServer peer = IidpPeerServer.start(0, dir, "ann:pw", "bob:pw2");
		try {
			IidpClient client = new IidpClient("127.0.0.1", peer.port());
			// A wrong password is refused before the right one logs in.
			assertFalse(client.login("ann", "other"));
			assertTrue(client.login("ann", "pw"));
			IidpClient other = new IidpClient("127.0.0.1", peer.port());
			assertTrue(other.login("bob", "pw2"));
			// Logged-in users in capitals, one on each line; after the logout only ANN is left.
			assertEquals("ANN\nBOB", client.getUserList());
			assertTrue(other.logout());
			assertEquals("ANN", client.getUserList());
			// The search runs through subfolders and answers entries in path order; notes.txt
			// doesn't match *.doc.
			assertEquals("Reports/2026/q2.doc:F:N,Reports/q1.doc:F:N", folders(client.getSearch("BOB", "*.doc")));
			// No match gives null, not an empty list.
			assertEquals(null, client.getSearch("BOB", "*.pdf"));
			// The top-level folders are shared; SubExist is Y for Empty too, though it holds
			// nothing.
			assertEquals("Empty:D:Y,Reports:D:Y", folders(client.getSharedFolderList("BOB")));
			// A folder's listing mixes folders, D, and files, F; files have N.
			assertEquals("2026:D:Y,notes.txt:F:N,q1.doc:F:N", folders(client.getFolderList("BOB", "Reports")));
			assertEquals(null, client.getFolderList("BOB", "Missing"));
			Path copy = dir.resolve("copy.doc");
			// Copies the file to a local path; true on success.
			assertTrue(client.getDocument("BOB", "Reports/2026/q2.doc", copy.toString()));
			assertEquals("second quarter", Files.readString(copy));
			// A missing file gives false.
			assertFalse(client.getDocument("BOB", "Reports/q9.doc", copy.toString()));
			client.close();
			other.close();
		} finally {
			peer.stop();
		}
	}

	/** The folders of an Iidp folder list as name:type:sub-folders, in order. */
	private static String folders(String xml) {
		// Expects a newline and two tabs between the three elements; other spacing makes no match,
		// and the result is then empty.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<Name>(.*?)</Name>\n\t\t<Type>(.*?)</Type>\n\t\t<SubExist>(.*?)</SubExist>")
				.matcher(xml);
		StringBuilder found = new StringBuilder();
		while (m.find())
			found.append(found.length() == 0 ? "" : ",").append(m.group(1)).append(':').append(m.group(2)).append(':').append(m.group(3));
		return found.toString();
	}

	@Test
	void serviceDirectoryClientLogsInAndSendsCommands() throws Exception {
		// Port 0; one account and the service names mail and fax.
		ServiceDirectoryServer server = ServiceDirectoryServer.start(0, "ann:pw", "mail", "fax");
		try {
			SDClient client = new SDClient();
			// The connect answer is text, not an exception, as the refused port below also shows.
			assertEquals("Sucess:  connect. ", client.connect("127.0.0.1", server.port()));
			assertEquals("welcome ann", client.login("ann", "pw"));
			// writeCmd sends the line as given, CRLF included, and answers the server's reply.
			assertEquals("fax blocked", client.writeCmd("block fax\r\n"));
			assertEquals("bye ann", client.logout());
			client.disConnect();

			SDClient refused = new SDClient();
			refused.connect("127.0.0.1", server.port());
			// A wrong password is answered in text.
			assertEquals("login refused for ann", refused.login("ann", "other"));
			refused.disConnect();
		} finally {
			server.stop();
		}
		// Nothing listens on port 9, so connect answers the error text.
		assertEquals("Error: IOException - connect. ", new SDClient().connect("127.0.0.1", 9));
	}

	@Test
	void eventLogClientSendsItsRecordsToTheLogServer() throws Exception {
		EventLogServer server = EventLogServer.start(0);
		try {
			// Level 3 and name mailviewer; a record arrives as level, name, '#' and id, then ': '
			// and the text.
			EventLogClient log = new EventLogClient("127.0.0.1", server.port(), "mailviewer", 3);
			assertTrue(log.sendLog(17, "disk full"));
			// take(5) hands back the next record the server got.
			assertEquals("3 mailviewer #17: disk full", server.take(5));
			log.setLogLevel(1);
			// After setLogLevel(1) the leading level is 1, and the text-only form has no id.
			assertTrue(log.sendLog("restarted"));
			assertEquals("1 mailviewer: restarted", server.take(5));
			// Without a level the constructor uses 5; the id-only form has no text.
			assertTrue(new EventLogClient("127.0.0.1", server.port(), "bridge").sendLog(1001));
			assertEquals("5 bridge #1001", server.take(5));
		} finally {
			server.stop();
		}
		EventLogClient unknown = new EventLogClient("no.such.host.invalid", "x");
		// An unresolvable host makes sendLog false and leaves the reason in errMsg.
		assertFalse(unknown.sendLog(1));
		assertEquals("Error: Specified server not found", unknown.errMsg);
	}

	@Test
	void buildVersionsWorkItemsAndUtilitiesComputeTheirText() throws Exception {
		CompareBuildVersion version = new CompareBuildVersion();
		// Compared by number, part by part: 1.2.10 is above 1.2.9, which a string compare would
		// order the other way; an equal version counts as true, and 1.3 is higher, giving false.
		version.setBuildVersion("1.2.10");
		assertTrue(version.isGreaterBuildVersion("1.2.9"));
		assertTrue(version.isGreaterBuildVersion("1.2.10"));
		assertFalse(version.isGreaterBuildVersion("1.3"));

		EWRoute route = new EWRoute();
		route.sRouteName = "Approval";
		EWRouteStep step = new EWRouteStep();
		step.sName = "ann";
		route.vRouteStep.add(step);
		// toString renders the route as XML; a step without a type is written as U.
		String xml = route.toString();
		assertTrue(xml.startsWith("<Route><RouteName>Approval</RouteName>") && xml.contains("<Member><Name>ann</Name><Type>U</Type>"), xml);

		// Three entries, each starting with '?' and split by '*' into cabinet, name, index and
		// extension; an entry may end with '#F' or '#R'. Parsing and printing give back the same
		// text.
		String attachments = "?docs*Report*42*pdf?docs*Cases*7*#F?docs*Copy*43*txt#R";
		Vector<EWAttachment> parsed = EWAttachment.parseAttachment(attachments);
		assertEquals("Report/Cases/43", parsed.get(0).sDocName + "/" + parsed.get(1).sFolderName + "/" + parsed.get(2).sDocIndex);
		assertEquals(attachments, EWAttachment.toString(parsed));
		// Each note is the time, " hrs", the user, "^!", the message and a closing '?'.
		String notes = "2026-12-01 10:30:00 hrsann^!Please sign?2026-12-02 09:00:00 hrsbob^!Signed?";
		Vector parsedNotes = EWForwardingNote.parseForwardingNote(notes);
		assertEquals("bob: Signed", ((EWForwardingNote) parsedNotes.get(1)).sUserName + ": "
				+ ((EWForwardingNote) parsedNotes.get(1)).sMessage);
		assertEquals(notes, EWForwardingNote.toString(parsedNotes));
		// A '?' inside a message stays part of it: still two notes, and the text prints back as
		// given.
		notes = "2026-12-01 10:30:00 hrsann^!Ready? Sign today?2026-12-02 09:00:00 hrsbob^!Signed?";
		parsedNotes = EWForwardingNote.parseForwardingNote(notes);
		assertEquals("2/Ready? Sign today", parsedNotes.size() + "/" + ((EWForwardingNote) parsedNotes.get(0)).sMessage);
		assertEquals(notes, EWForwardingNote.toString(parsedNotes));

		assertEquals("a-b-c", UtilityFunctions.replaceString("a b c", " ", "-"));
		// A config file with Name in two sections, spaces around '=' in the first.
		Path cfg = Files.writeString(Files.createTempFile("mail", ".cfg"), "[DBDriver]\nName = org.h2.Driver\nUrl=jdbc:h2:mem:x\n[Other]\nName=y\n");
		StringBuilder value = new StringBuilder();
		// Answers the value's length, 13 for org.h2.Driver, and fills the builder; Name of [Other]
		// isn't read.
		assertEquals(13, ReadCfgFile.readCfgEntry("[DBDriver]", "Name", value, cfg.toString()));
		assertEquals("org.h2.Driver", value.toString());
		// A missing key gives -1.
		assertEquals(-1, ReadCfgFile.readCfgEntry("[DBDriver]", "Port", new StringBuilder(), cfg.toString()));
		Files.delete(cfg);
		// The site of cabinet docs is given as address#port#cabinet followed by a comma.
		assertEquals("<MainGroupID>0</MainGroupID><StartFolderID>0</StartFolderID><Site>127.0.0.1#3333#docs,</Site>",
				new com.garlevel.oaserver.mapdb.OmniDocsInfo().getRequestResults("docs"));
		assertTrue(com.garlevel.oaserver.util.oautility.getODCabListFromIni().startsWith(
				"<CabinetStructure><CabinetName>docs</CabinetName><CabinetType>WEB</CabinetType>"));

		FilingInputXml filing = new FilingInputXml();
		// The '&' of the cabinet type is escaped as &amp;.
		assertEquals("<?xml version=\"1.0\"?><NGFUIsUpgradeDatabase_Input><Option>NGFUIsUpgradeDatabase</Option><CabinetName>docs</CabinetName>"
				+ "<UserDBId>7</UserDBId><UpgradeFlag>Y</UpgradeFlag><CabinetType>R&amp;D</CabinetType></NGFUIsUpgradeDatabase_Input>",
				filing.getFUIsUpgradeDatabaseXml("docs", "7", "Y", "R&D"));
	}

	@Test
	void dataDefinitionListOfActionItemsComesFromTheCabinet() throws Exception {
		// Two action data definitions, type ACT, in the session's group.
		for (String name : new String[] { "Expense claim", "Leave request" })
			bean.execute(new DMSInputXml().getAddDataDefinitionXml("docs", bean.getUserDbId(), "N", name, "", "N", "ACT",
					String.valueOf(bean.getGroupIndex()), "", null));
		JPDBInteger fetched = new JPDBInteger();
		JPDBInteger total = new JPDBInteger();
		// a batch of one, by name descending, then the batch after it
		DMSXmlList list = ObjectListUtility.getActionItemList(bean, "1", "", "0", "D",
				fetched, total);
		// Batch size 1, sorted D: one fetched of two, the later name first.
		assertEquals("1/2", fetched.value + "/" + total.value);
		list.reInitialize();
		assertEquals("Leave request", list.getVal("DataDefName"));
		// The next batch starts after the last name and index given.
		list = ObjectListUtility.getActionItemList(bean, "1", "Leave request", list.getVal("DataDefIndex"), "D", fetched, total);
		list.reInitialize();
		assertEquals("Expense claim", list.getVal("DataDefName"));
	}

	@Test
	void folderListOfObjectListUtilityGivesAFoldersSubFolders() throws Exception {
		String parent = addFolder("Projects");
		for (String name : new String[] { "Beta", "Alpha" })
			bean.execute(new DMSInputXml().getAddFolderXml("docs", bean.getUserDbId(), parent, name, "", "S", bean.getImageVolId(), "G",
					"", "", "N", "", "", "N", "", "", "N", "N", null, null, null, null));
		JPDBInteger fetched = new JPDBInteger();
		JPDBInteger total = new JPDBInteger();
		// Sort D lists the two subfolders Beta before Alpha.
		DMSXmlList list = ObjectListUtility.getFolderList(bean, parent, "N", "D", "", fetched, total, "G", "-1", "", "");
		assertEquals("2/2", fetched.value + "/" + total.value);
		StringBuilder names = new StringBuilder();
		for (list.reInitialize(); list.hasMoreElements(); list.skip())
			names.append(list.getVal("FolderName")).append(',');
		assertEquals("Beta,Alpha,", names.toString());
		// An unknown parent throws.
		assertThrows(EWException.class, () -> ObjectListUtility.getFolderList(bean, "99999", "N", "A", "", fetched, total, "G", "-1", "",
				""));
	}

	@Test
	void savedFileLandsInTheUsersFtpFolder() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		String userDbId = new JSONArray(user.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1)
				.getString("UserDbId");
		// The servlet writes into target/ftp/ plus the UserDbId, made here first.
		Path folder = Files.createDirectories(Path.of("target", "ftp", userDbId));
		ByteArrayOutputStream post = new ByteArrayOutputStream();
		// The body is two 255-byte fields padded with zero bytes, cabinet name and file name, then
		// the content.
		post.write(Arrays.copyOf("docs".getBytes(StandardCharsets.US_ASCII), 255));
		post.write(Arrays.copyOf("../../scan 1.txt".getBytes(StandardCharsets.US_ASCII), 255));
		post.write("line one\nline two\n".repeat(100).getBytes(StandardCharsets.US_ASCII));
		assertEquals("<Status>0</Status>", new String(user.send("servlet/savefileservlet?OD_UID=" + user.uid, "application/octet-stream",
				post.toByteArray()).body(), StandardCharsets.UTF_8));
		// The directory parts of "../../scan 1.txt" are dropped: the file lands in the user's
		// folder under its last name part, space kept.
		assertEquals("line one\nline two\n".repeat(100), Files.readString(folder.resolve("scan 1.txt")));
		// File and folder removed so nothing is left behind.
		Files.delete(folder.resolve("scan 1.txt"));
		Files.delete(folder);
		// 255 zero bytes end before the file name field, and the answer is this error.
		assertEquals("<Status>-1</Status><Error>Stream does not contain any post data!</Error>",
				new String(user.send("servlet/savefileservlet?OD_UID=" + user.uid, "application/octet-stream", new byte[255]).body(), StandardCharsets.UTF_8));
	}
}
