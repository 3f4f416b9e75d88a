package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garlevel.MailViewer.EWMail;
import com.garlevel.MailViewer.EWMessageUidList;
import com.garlevel.MailViewer.checkmessages.NewMessageParserRecurs;
import com.garlevel.MailViewer.checkmessages.ProcessRequest;
import com.garlevel.MailViewer.compose.CreateMessage;
import com.garlevel.MailViewer.compose.SendMessage;
import com.garlevel.MailViewer.register.Register;
import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import standin.DocServer;

/**
 * Issue 16: the mail viewer (compose, send over SMTP, fetch over POP3, parse, store in the
 * cabinet) and the legacy library packages, called through their public calls: no servlet reaches
 * them, except savefileservlet. The mapped database is an in-memory H2 database (the ini's
 * DriverUrl); the cabinet is a stand-in of its own, seeded with a MailAttachments global index.
 */
class MailAndLegacyTest {
	private static DocServer server;
	private static EWSessionBean bean;
	private static Connection db;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		java.util.logging.Logger l = java.util.logging.Logger.getLogger("omnidocs"); l.setLevel(java.util.logging.Level.FINE); java.util.logging.ConsoleHandler h = new java.util.logging.ConsoleHandler(); h.setLevel(java.util.logging.Level.FINE); l.addHandler(h); //DEBUGH16
		String seed = Files.readString(Path.of("stubs", "seed.xml")).replace("\t<Keyword ",
				"\t<GlobalIndex id=\"104\" name=\"MailAttachments\" type=\"I\" length=\"10\" flag=\"G\"/>\n\t<Keyword ");
		Path mailSeed = dir.resolve("seed.xml");
		Files.writeString(mailSeed, seed);
		System.setProperty("standin.seed", mailSeed.toString());
		try {
			server = DocServer.start(0);
		} finally {
			System.clearProperty("standin.seed");
		}
		bean = new EWSessionBean();
		bean.setJtsIpAddress("127.0.0.1");
		bean.setJtsPort(String.valueOf(server.port()));
		DMSXmlResponse login = bean.connectCabinet("supervisor", "supervisor351", "docs", "Y", "UTF-8", "en-US", "127.0.0.1",
				"mailviewer", "");
		bean.initializeSessionBean_Ex("docs", login.getVal("UserDBId"), "127.0.0.1", String.valueOf(server.port()), "mssql",
				"UTF-8", "en-US");
		db = DriverManager.getConnection("jdbc:h2:mem:mapdb;DB_CLOSE_DELAY=-1", "sa", "");
		try (Statement s = db.createStatement()) {
			s.execute("CREATE TABLE NDMail (ServerNo INT AUTO_INCREMENT PRIMARY KEY, UserName VARCHAR(64), CabinetId SMALLINT,"
					+ " AttachmentFolderId INT, ServerIp VARCHAR(64), MailId VARCHAR(64), MailPassword VARCHAR(64),"
					+ " DeleteMsgs INT, NewMsgOnly INT, EmailId VARCHAR(64))");
			s.execute("CREATE TABLE NDMessageUidList (ServerNo BIGINT, DocId INT, MsgUid VARCHAR(128))");
		}
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		db.close();
	}

	/** A map-backed HTTP session, as the mail pages hand to ProcessRequest. */
	private static HttpSession session(Map<String, Object> values) {
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "putValue", "setAttribute" -> values.put((String) args[0], args[1]);
					case "getValue", "getAttribute" -> values.get((String) args[0]);
					default -> null;
				});
	}

	private static String addFolder(String name) throws Exception {
		String xml = bean.execute(new DMSInputXml().getAddFolderXml("docs", bean.getUserDbId(), "0", name, "", "S",
				bean.getImageVolId(), "G", "", "", "N", "", "", "N", "", "", "N", "N", null, null, null, null));
		return new DMSXmlResponse(xml).getVal("FolderIndex");
	}

	private static String documentsIn(String folderIndex) throws Exception {
		return bean.execute(new DMSInputXml().getGetDocumentListExtXml("docs", bean.getUserDbId(), "", folderIndex, "", "0", "",
				"0", "100", "1", "A", "N", "0", "", "", "", "0", "", "N", "N", "N", "N", "N"));
	}

	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private static String message(Path dir, String subject, String text, String... attachments) throws Exception {
		String name = subject.replace(' ', '_') + ".eml";
		assertEquals("1", new CreateMessage(dir.toString(), name).createMIMEMsgFile("ann@example.com", "bob@example.com",
				"carl@example.com", null, subject, text, attachments));
		return dir.resolve(name).toString();
	}

	@Test
	void composedMessageGoesOutOverSmtpAndParsesIntoItsParts(@TempDir Path dir) throws Exception {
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
			assertEquals(3, ((Multipart) sent.getContent()).getCount());
			assertEquals("first attachment", GreenMailUtil.getBody(((Multipart) sent.getContent()).getBodyPart(1)).trim());
		} finally {
			mail.stop();
		}
		assertEquals("could not connect to SMTP server",
				new SendMessage().transmitMessage("127.0.0.1", "example.com", "ann@example.com", "bob@example.com", file));
		System.clearProperty("mail.smtp.port");

		Path out = dir.resolve("parts");
		Files.createDirectories(out);
		MessageHeaders headers = new MessageHeaders();
		assertEquals("1", new NewMessageParserRecurs(file, out.toString()).parseEntireMessageFile(headers));
		assertEquals("ann@example.com/bob@example.com/Quarterly report",
				headers.getFromFieldValue() + "/" + headers.getToFieldValue() + "/" + headers.getSubjectFieldValue());
		String main = Files.readString(out.resolve("1.0_Main_Quarterly_report.eml.nmsg"));
		assertTrue(main.startsWith("<From>ann@example.com</From><To>bob@example.com</To><Subject>Quarterly report</Subject>"), main);
		assertTrue(main.endsWith("<Message>Hello Bob</Message>"), main);
		assertEquals("first attachment", Files.readString(out.resolve("1.1_notes.txt")));
		assertEquals(4, Files.readAllBytes(out.resolve("1.2_data.bin")).length);
	}

	@Test
	void partialMessageIsKeptWholeWithItsHeaders(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("partial.eml"), "From: ann@example.com\r\nSubject: Part 1\r\n"
				+ "Content-Type: message/partial; id=\"x1\"; number=1; total=2\r\n\r\nfirst half\r\n");
		MessageHeaders headers = new MessageHeaders();
		assertEquals("1", new NewMessageParserRecurs(file.toString(), dir.toString()).parseEntireMessageFile(headers));
		assertEquals(" Part 1", headers.getSubjectFieldValue());
		assertEquals("first half\r\n", Files.readString(dir.resolve("1.1_Message-Partial.dat")));
		assertTrue(Files.readString(dir.resolve("1.0_Main_partial.eml.nmsg")).contains("<To>Not Specified</To>"));
		assertEquals("Parser:file not found::" + dir.resolve("none.eml") + " (No such file or directory)",
				new NewMessageParserRecurs(dir.resolve("none.eml").toString(), dir.toString()).parseEntireMessageFile(headers));
	}

	@Test
	void pop3MessagesAreFetchedStoredInTheUsersMailFoldersAndRemembered(@TempDir Path dir) throws Exception {
		String inbox = addFolder("User_Inbox_supervisor");
		String attachments = addFolder("User_Attachments_supervisor");
		ServerSetup smtp = new ServerSetup(2527, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		GreenMail mail = new GreenMail(new ServerSetup[] { smtp, new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		mail.start();
		try {
			mail.setUser("bob@example.com", "bob", "secret");
			GreenMailUtil.sendTextEmail("bob@example.com", "ann@example.com", "Lunch", "At noon", smtp);
			GreenMailUtil.sendAttachmentEmail("bob@example.com", "carl@example.com", "Minutes", "See the notes",
					"notes of the meeting".getBytes(StandardCharsets.UTF_8), "text/plain", "notes.txt", "notes", smtp);
			Map<String, Object> values = new HashMap<>();
			assertEquals("1", new ProcessRequest(session(values), "supervisor", dir.toString(), 7, "127.0.0.1", "bob", "secret",
					new Vector()).getMessagesFromServer(bean));
			assertEquals("2", values.get("com.garlevel.mailviewer.NoOfMessages"));

			String messages = documentsIn(inbox);
			assertEquals(2, count(messages, "<DocumentIndex>"), messages);
			String parts = documentsIn(attachments);
			assertEquals(1, count(parts, "<DocumentIndex>"), parts);
			assertTrue(parts.contains("<DocumentName>notes</DocumentName>"), parts);
			assertTrue(messages.contains("1:carl@example.com") && messages.contains("0:ann@example.com"), messages);
			Vector known = new Vector();
			assertEquals("1", EWMessageUidList.getAllMessageIds(7, known));
			assertEquals(2, known.size());

			// the messages are known now: nothing new on the second fetch
			values.clear();
			assertEquals("1", new ProcessRequest(session(values), "supervisor", dir.toString(), 7, "127.0.0.1", "bob", "secret",
					known).getMessagesFromServer(bean));
			assertEquals("0", values.get("com.garlevel.mailviewer.NoOfMessages"));
			assertEquals(2, count(documentsIn(inbox), "<DocumentIndex>"));
			assertEquals("user authentication failed", new ProcessRequest(session(values), "supervisor", dir.toString(), 7,
					"127.0.0.1", "bob", "wrong", known).getMessagesFromServer(bean));
		} finally {
			mail.stop();
		}
		assertEquals("could not connect to POP3 server", new ProcessRequest(session(new HashMap<>()), "supervisor",
				dir.toString(), 7, "127.0.0.1", "bob", "secret", new Vector()).getMessagesFromServer(bean));
	}
}
