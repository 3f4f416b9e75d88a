/*
 * Integration tests that drive the running web application as the supervisor through servlet posts
 * and component calls, then check the results through the document server. The private helpers
 * build on each other: servlet posts a query with the user's OD_UID, broker wraps an XML call for
 * the GenericCallBroker, property reads a document's properties through broker, and value pulls
 * one tag out of the XML answer. Every upload test makes a new folder below index 8 and reads its
 * contents back by name through documents. Names built from System.nanoTime keep tests apart on
 * the shared server. Files written in the working directory are removed at the end of each test
 * that creates them.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The Office add-ins (uploads, forms and rules), document conversion, the generic call
 * broker and the mail-message view. Each test uploads into a folder of its own below Archive (8).
 */
class OfficeTest {
	/**
	 * URL-encodes with UTF-8; tests also use it to encode a value twice, so one layer of encoding
	 * is still left after the container decodes the query.
	 */
	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** Posts to a servlet with the parameters in the query; the answer as text. */
	private static String servlet(WebApp.User user, String path) throws Exception {
		// The path must already hold a '?', since OD_UID is added with '&'; every caller passes
		// one.
		return user.post(path + "&OD_UID=" + user.uid, "");
	}

	private static String userDbId(WebApp.User user) throws Exception {
		// Takes the quoted, possibly negative number after UserDbId in the session details, so
		// "UserDbId":"-12" gives -12; the test fails if there is no match.
		Matcher m = Pattern.compile("\"UserDbId\":\"(-?\\d+)\"").matcher(user.call("Component.Session.GetSessionDetails", "", "{}"));
		assertTrue(m.find());
		return m.group(1);
	}

	/** The answer of the document server to a call sent through the generic call broker. */
	private static String broker(WebApp.User user, String xml) throws Exception {
		// The XML is encoded once as InputXML; JTSIp and JTSPort name the server the broker should
		// call.
		return servlet(user, "servlet/GenericCallBroker?JTSIp=127.0.0.1&JTSPort=3333&InputXML=" + enc(xml));
	}

	private static String property(WebApp.User user, String db, String doc) throws Exception {
		// DataAlsoFlag Y makes the answer include the data class and field values that the tests
		// look for.
		return broker(user, "<NGOGetDocumentProperty_Input><Option>NGOGetDocumentProperty</Option><CabinetName>docs</CabinetName><UserDBId>"
				+ db + "</UserDBId><DocumentIndex>" + doc + "</DocumentIndex><DataAlsoFlag>Y</DataAlsoFlag></NGOGetDocumentProperty_Input>");
	}

	private static String value(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		// Reads the text of the first element with the tag, or null if there is none; for
		// "<Status>0</Status>", start is 0, the text begins at 0+6+2=8 and ends before
		// "</Status>", which gives "0". An opening tag with attributes is not found, and a missing
		// closing tag makes substring throw.
		return start < 0 ? null : xml.substring(start + tag.length() + 2, xml.indexOf("</" + tag + ">", start));
	}

	/** A new folder below Archive (8); its index. */
	private static String folder(WebApp.User user) throws Exception {
		String name = "O" + System.nanoTime();
		// The add call's answer is not read; the new folder is found afterwards by its name in the
		// list of folder 8's children.
		user.call("Component.OmniDocsWeb.Folder.AddMultipleFolder", "",
				new JSONObject().put("ParentFolderIndex", "8").put("ArrayOfFolders", new JSONArray().put(name)).toString());
		JSONArray info = new JSONObject(user.call("Component.OmniDocsWeb.Folder.GetFolderList", "", "{\"FolderIndex\":\"8\"}"))
				.getJSONArray("FolderInfo");
		for (int i = 0; i < info.length(); i++)
			if (info.getJSONObject(i).getString("FolderName").equals(name))
				return info.getJSONObject(i).getString("FolderIndex");
		// Fails the test with the folder's name if it is not listed.
		throw new AssertionError(name);
	}

	/** The documents of the folder: name to index. */
	private static JSONObject documents(WebApp.User user, String folder) throws Exception {
		JSONArray docs = new JSONObject(user.call("Component.OmniDocsWeb.Document.documentList", "",
				new JSONObject().put("FolderIndex", folder).put("OrderBy", "Name").toString())).getJSONArray("Documents");
		JSONObject names = new JSONObject();
		for (int i = 0; i < docs.length(); i++)
			names.put(docs.getJSONObject(i).getString("DocumentName"), docs.getJSONObject(i).getString("DocumentIndex"));
		return names;
	}

	/** The add-in's upload folder of the user for a component (the working directory's uploads). */
	private static File uploads(String db, String component) {
		// The path is relative to the working directory; with an empty component it names the
		// user's own upload folder, which tests delete last because delete only removes an empty
		// folder.
		return new File("uploads" + File.separator + db + File.separator + component);
	}

	/** Puts the file where the Word add-in uploads it, then has ControlManager add it to the folder. */
	private static String controlManager(WebApp.User user, String db, String folder, String name, byte[] content, String extra)
			throws Exception {
		File dir = uploads(db, "word");
		dir.mkdirs();
		// With null content no file is written, so the servlet finds nothing to add.
		if (content != null)
			Files.write(new File(dir, name).toPath(), content);
		// The name's UTF-8 bytes are Base64-encoded and then URL-encoded twice, so the query
		// parameter still holds URL-encoded Base64 after the container decodes it. The extra
		// parameters are added as given, so callers encode them first.
		String fileName = enc(enc(Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8))));
		return servlet(user, "servlet/ControlManager?CabinetName=docs&VolIndex=1&Component=word&ComponentType=word&app=omnidocs&keywords="
				+ "&FolderId=" + folder + "&fileName=" + fileName + extra);
	}

	@Test
	void genericCallBrokerHandsTheCallToTheServer() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String db = userDbId(user);
		// The cabinet is expected to hold document 1 named Welcome, with folders Sub and Inbox
		// under folder 1.
		String answer = property(user, db, "1");
		assertEquals("0", value(answer, "Status"));
		assertEquals("Welcome", value(answer, "DocumentName"));
		String list = broker(user, "<NGOGetFolderListExt_Input><Option>NGOGetFolderListExt</Option><CabinetName>docs</CabinetName><UserDBId>"
				+ db + "</UserDBId><FolderIndex>1</FolderIndex><NoOfRecordsToFetch>10</NoOfRecordsToFetch></NGOGetFolderListExt_Input>");
		assertTrue(list.contains("<FolderName>Sub</FolderName>") && list.contains("<FolderName>Inbox</FolderName>"), list);

		// An unknown document index returns status -50017 rather than an error page.
		assertEquals("-50017", value(property(user, db, "99999"), "Status"));
		// Without InputXML the broker answers with a message and makes no call.
		assertTrue(servlet(user, "servlet/GenericCallBroker?JTSIp=127.0.0.1&JTSPort=3333").contains("Invalid Input Parameters."));
		// Port 3334 is not a listed server, so the broker refuses the call instead of connecting.
		String elsewhere = servlet(user, "servlet/GenericCallBroker?JTSIp=127.0.0.1&JTSPort=3334&InputXML=" + enc("<NGOGetCabinetProperty_Input>"
				+ "<Option>NGOGetCabinetProperty</Option></NGOGetCabinetProperty_Input>"));
		assertTrue(elsewhere.contains("Not a document server of the cabinets: 127.0.0.1:3334"), "only a server of odcablist.ini is called: " + elsewhere);
	}

	@Test
	void controlManagerAddsUploadsToTheFolderWithTheirDataClass() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String db = userDbId(user), folder = folder(user);
		assertEquals("Document added successfully.", controlManager(user, db, folder, "plain.txt", "one".getBytes(), ""));
		// The field bag is encoded here and again below, in the same way as fileName.
		String values = enc("<FieldValueBag><Field><Name>InvoiceNo</Name><Value>INV-7</Value></Field></FieldValueBag>");
		assertEquals("Document added successfully.", controlManager(user, db, folder, "billed.txt", "two".getBytes(),
				"&dataClassName=Invoice&isNewForm=N&formDataXml=" + enc(values)));
		JSONObject docs = documents(user, folder);
		assertEquals(2, docs.length());
		String billed = property(user, db, docs.getString("billed"));
		assertEquals("Invoice", value(billed, "DataDefName"));
		assertTrue(billed.contains("INV-7"), billed);
		// After the successful adds, the word upload folder no longer exists.
		assertFalse(uploads(db, "word").exists());

		// No file was written for this name, so the add fails and the document count stays at two.
		assertTrue(controlManager(user, db, folder, "missing.txt", null, "").startsWith("Problem in processing request: "));
		assertEquals(2, documents(user, folder).length());
	}

	@Test
	void office365AddInJoinsSlicesIntoADocument() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String db = userDbId(user), folder = folder(user);
		// Each slice is a list of comma-separated byte values; joined in fileOrder, they give the
		// content checked after the upload.
		String[] slices = { "72,101,108,108,111,32", "115,108,105,99,101,115" };
		for (int i = 0; i < slices.length; i++)
			assertEquals("{\"data\":1,\"msg\":\"success\",\"fileOrder\":\"" + (i + 1) + "\"}",
					servlet(user, "servlet/CreateSlices?fileOrder=" + (i + 1) + "&docSlicesData=" + enc(slices[i])));
		// sliceCount=2 gives the number of slices to join; each call adds the file name to this
		// prefix.
		String upload = "servlet/Office365ControlManager?CabinetName=docs&VolIndex=1&ComponentType=word&app=omnidocs&sliceCount=2&FolderId="
				+ folder + "&fileName=";
		assertEquals("{\"data\":0,\"msg\":\"uploaded\",\"fileOrder\":\"\"}", servlet(user, upload + "notes.txt"));
		// ISIndex has the form document#volume, so part 0 is the DocIndex and part 1 the VolumeId
		// of the stored content.
		String isIndex = value(property(user, db, documents(user, folder).getString("notes")), "ISIndex");
		String content = broker(user, "<ISGetDocument_Input><Option>ISGetDocument</Option><CabinetName>docs</CabinetName><VolumeId>"
				+ isIndex.split("#")[1] + "</VolumeId><DocIndex>" + isIndex.split("#")[0] + "</DocIndex></ISGetDocument_Input>");
		assertEquals("Hello slices", new String(Base64.getDecoder().decode(value(content, "Content")), StandardCharsets.UTF_8));

		// A name that climbs out of the upload folder is refused with data 1, and no document is
		// added.
		assertEquals("{\"data\":1,\"msg\":\"uploaded failed\",\"fileOrder\":\"\"}", servlet(user, upload + enc("../outside.txt")));
		assertEquals(1, documents(user, folder).length());
		// Sends the slices again, so the next upload has both to join.
		for (int i = 0; i < slices.length; i++)
			servlet(user, "servlet/CreateSlices?fileOrder=" + (i + 1) + "&docSlicesData=" + enc(slices[i]));
		// The '+' is encoded so that it arrives as a plus and not as a space; the document is then
		// named "1+1 notes".
		assertEquals("{\"data\":0,\"msg\":\"uploaded\",\"fileOrder\":\"\"}", servlet(user, upload + enc("1+1 notes.txt")));
		assertTrue(documents(user, folder).has("1+1 notes"));
		// the Outlook add-in reads the mail from Exchange (ews-java-api); here no Exchange answers
		String b64 = Base64.getEncoder().encodeToString("fullMail".getBytes());
		// The replace changes ComponentType to outlook, and the file name is x; nothing listens on
		// port 9, so the mail cannot be read and the answer is data 2, not the data 1 of a
		// rejected path.
		assertEquals("{\"data\":2,\"msg\":\"uploaded failed\",\"fileOrder\":\"\"}", servlet(user, upload.replace("=word", "=outlook")
				+ "x&ewsUrl=" + enc("http://127.0.0.1:9/EWS/Exchange.asmx") + "&itemId=" + b64 + "&token=" + b64 + "&ids=" + b64));
		// The component folder goes first, because the user's folder can only be deleted once it
		// is empty.
		uploads(db, "outlook").delete();
		uploads(db, "").delete();
	}

	private static JSONObject rules(WebApp.User user, String params) throws Exception {
		// The parameters are added as given; the answer is parsed as JSON with msg or result.
		return new JSONObject(servlet(user, "servlet/OfficeUtils?CabinetName=docs&" + params));
	}

	@Test
	void officeUtilsKeepsSharePointRules() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String site = "Site" + System.nanoTime();
		// ruleType Y creates a new rule on object type 2, index 1, for each call.
		for (String rule : new String[] { "{\"folder\":\"Sub\"}", "{\"folder\":\"Inbox\"}" })
			assertEquals("success", rules(user, "method=saveSharePointRule&ruleType=Y&ObjectType=2&ObjectIndex=1&isEncrypted=N&siteName="
					+ site + "&rule=" + enc(rule)).getString("msg"));
		String list = "method=getNGOGetFormsList&ObjectType=2&FormName=" + site;
		JSONObject found = rules(user, list).getJSONObject("result");
		// The list keys the rules as site_0 and site_1 in the order returned.
		assertEquals("{\"folder\":\"Sub\"}", found.getJSONObject(site + "_0").getString("rule"));
		assertEquals("{\"folder\":\"Inbox\"}", found.getJSONObject(site + "_1").getString("rule"));
		String first = found.getJSONObject(site + "_0").getString("FormId"), second = found.getJSONObject(site + "_1").getString("FormId");

		// ruleType N with a formId overwrites that rule; its answer is not checked, and the list
		// read afterwards shows the change.
		rules(user, "method=saveSharePointRule&ruleType=N&formId=" + second + "&rule=" + enc("{\"folder\":\"Archive\"}"));
		assertEquals("success", rules(user, "method=deleteRule&formId=" + first).getString("msg"));
		assertEquals("failed", rules(user, "method=deleteRule&formId=" + first).getString("msg"), "a rule deleted already");
		found = rules(user, list).getJSONObject("result");
		// After the first rule is deleted, the remaining rule becomes site_0, because keys are
		// numbered from the list and not from the rule.
		assertEquals(1, found.length());
		assertEquals(second, found.getJSONObject(site + "_0").getString("FormId"));
		assertEquals("{\"folder\":\"Archive\"}", found.getJSONObject(site + "_0").getString("rule"));
	}

	/** The iform designer: a data class form's buffer and variables, then its save (new, or over the form). */
	@Test
	void officeUtilsServesTheFormDesigner() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String db = userDbId(user), name = "Designed" + System.nanoTime();
		// Object type 1 with index 2 saves a form for data class 2.
		rules(user, "method=saveSharePointRule&ruleType=Y&ObjectType=1&ObjectIndex=2&isEncrypted=N&siteName=" + name + "&rule="
				+ enc("<Form><DataClass Name=\"Amount\"/></Form>"));
		String form = rules(user, "method=getNGOGetFormsList&ObjectType=1&FormName=" + name).getJSONObject("result")
				.getJSONObject(name).getString("FormId");
		// The answer gives local file paths that the test reads directly, so the server and the
		// test must share one file system.
		JSONObject paths = rules(user, "method=selectDataClass&ObjectId=2&FormId=" + form).getJSONObject("result");
		File buffer = new File(paths.getJSONObject("formBuffer").getString("path"));
		assertEquals("<Form><DataClass Name=\"Amount\"/></Form>", new String(Files.readAllBytes(buffer.toPath())));
		String variables = new String(Files.readAllBytes(new File(paths.getJSONObject("processvariableData").getString("path")).toPath()));
		// The variables are the fields of data class 2, so Field_4 is present and InvoiceNo, which
		// belongs to another class, is not.
		assertTrue(variables.contains("<Field_4 ") && variables.contains("Type=\"22622\"") && !variables.contains("InvoiceNo"), variables);
		// An unknown form gives an empty buffer path instead of an error.
		assertEquals("", rules(user, "method=selectDataClass&ObjectId=2&FormId=99999").getJSONObject("result")
				.getJSONObject("formBuffer").getString("path"));

		// the designer's page leaves the user's choice beside the buffer, then posts the form
		String saved = "<Form><DataClass Name=\"InvoiceNo\"/></Form>";
		// This fragment is completed with a DataDefIndex, so the saved form is the one chosen
		// here.
		String choice = "<CabinetName>docs</CabinetName><UserDBId>" + db + "</UserDBId><DataDefIndex>";
		// isNewForm N with the existing form's id makes the save overwrite that form.
		Files.write(new File(buffer.getParentFile(), "userCustomXml.xml").toPath(), (choice + form + "</DataDefIndex><isNewForm>N</isNewForm>").getBytes());
		rules(user, "method=onSaveFormPostPook&userCustomXml=" + enc("<userDbId>" + db + "</userDbId>") + "&savedFormXML=" + enc(saved));
		// A successful save removes the buffer's folder.
		assertFalse(buffer.getParentFile().exists());
		String retrieved = broker(user, "<NGORetrieveFormData_Input><Option>NGORetrieveFormData</Option><CabinetName>docs</CabinetName><UserDBId>"
				+ db + "</UserDBId><FormId>" + form + "</FormId></NGORetrieveFormData_Input>");
		// The stored buffer comes back Base64-encoded and must equal the saved XML exactly.
		assertEquals(saved, new String(Base64.getDecoder().decode(value(retrieved, "FormBufferData"))));

		// Rebuilt because the previous save removed it.
		buffer.getParentFile().mkdirs();
		// isNewForm Y, with a form name, creates a new form instead of overwriting one.
		Files.write(new File(buffer.getParentFile(), "userCustomXml.xml").toPath(), (choice + "2</DataDefIndex><isNewForm>Y</isNewForm>"
				+ "<ObjectType>1</ObjectType><FormName>" + name + "New</FormName><isEncrypted>N</isEncrypted>").getBytes());
		rules(user, "method=onSaveFormPostPook&userCustomXml=" + enc("<userDbId>" + db + "</userDbId>") + "&savedFormXML=" + enc(saved));
		JSONObject created = rules(user, "method=getNGOGetFormsList&ObjectType=1&FormName=" + name + "New").getJSONObject("result");
		assertEquals(1, created.length());
		File custom = new File(buffer.getParentFile(), "userCustomXml.xml");
		String kept = new String(Files.readAllBytes(custom.toPath()));
		// After a create, the choice file points to the new form with isNewForm N, so a second
		// save updates it instead of making another.
		assertTrue(kept.contains("<DataDefIndex>" + created.getJSONObject(name + "New").getString("FormId") + "</DataDefIndex>")
				&& kept.contains("<isNewForm>N</isNewForm>"), "the next save changes the new form: " + kept);
		// Files first, then the folders up from the buffer, since delete only removes empty
		// folders.
		custom.delete();
		buffer.getParentFile().delete();
		buffer.getParentFile().getParentFile().delete();
	}

	@Test
	void formFieldsOfADataClassFormFillTheUpload() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String db = userDbId(user), folder = folder(user), name = "InvoiceForm" + System.nanoTime();
		rules(user, "method=saveSharePointRule&ruleType=Y&ObjectType=1&ObjectIndex=2&isEncrypted=N&siteName=" + name + "&rule="
				+ enc("<Form><DataClass Name=\"InvoiceNo\"/></Form>"));
		String form = rules(user, "method=getNGOGetFormsList&ObjectType=1&FormName=" + name).getJSONObject("result")
				.getJSONObject(name).getString("FormId");
		uploads(db, "word").mkdirs();
		String stream = "servlet/GetDocStreamFormFields?CabinetName=docs&componentType=word&formIndex=";
		// This special formIndex asks whether the iform file exists; N before any form has been
		// fetched.
		assertEquals("N", servlet(user, stream + "CheckingforiformFileExistOrNot"));
		// The index form#1#2 fetches the form, names it dataclassID_2_iform, and writes its files
		// into the word upload folder.
		assertEquals("dataclassID_2_iform", servlet(user, stream + enc(form + "#1#2")));
		assertEquals("Y", servlet(user, stream + "CheckingforiformFileExistOrNot"));
		// The variable definition lists data class 2's fields, InvoiceNo as Field_3, without
		// Amount.
		String variables = new String(Files.readAllBytes(new File(uploads(db, "word"), "variableDefinition.xml").toPath()));
		assertTrue(variables.contains("<Field_3 DefaultValue=\"\"") && variables.contains("SystemDefinedName=\"InvoiceNo\""), variables);
		assertFalse(variables.contains("Amount"), variables);

		// Values are keyed by field name, such as Field_3; isNewForm Y makes ControlManager map
		// them through the variable definition.
		String values = enc("<Attributes><Field_3>INV-9</Field_3></Attributes>");
		assertEquals("Document added successfully.", controlManager(user, db, folder, "filled.txt", "three".getBytes(),
				"&dataClassName=Invoice&isNewForm=Y&formDataXml=" + enc(values)));
		assertTrue(property(user, db, documents(user, folder).getString("filled")).contains("INV-9"));

		// Rebuilt because the add removed the upload folder.
		uploads(db, "word").mkdirs();
		// An unknown form gives an empty answer and writes no iform file.
		assertEquals("", servlet(user, stream + enc("99999#1#2")));
		assertEquals("N", servlet(user, stream + "CheckingforiformFileExistOrNot"));
		for (File f : uploads(db, "word").listFiles())
			f.delete();
		uploads(db, "word").delete();
		uploads(db, "").delete();
	}

	@Test
	void getmessageShowsTheBodyOfAStoredMail() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String db = userDbId(user), folder = folder(user);
		// A plain mail keeps its text in message; the CRLF comes back as <br> inside an html
		// element.
		controlManager(user, db, folder, "plain.msg", "<From>a@example.com</From><message>Hi\r\nthere</message>".getBytes(), "");
		// An Htmlcontent element is returned as it is.
		controlManager(user, db, folder, "rich.msg", "<Htmlcontent><p>Hi <b>you</b></p></Htmlcontent>".getBytes(), "");
		JSONObject docs = documents(user, folder);
		assertEquals("<html>Hi<br>there</html>", servlet(user, "servlet/getmessage?Docid=" + docs.getString("plain")));
		assertEquals("<p>Hi <b>you</b></p>", servlet(user, "servlet/getmessage?Docid=" + docs.getString("rich")));
		assertTrue(servlet(user, "servlet/getmessage?Docid=99999").contains("Error: "));
	}

	@Test
	void fileConverterTurnsADocumentIntoPdf() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String db = userDbId(user), folder = folder(user);
		controlManager(user, db, folder, "letter.doc", "{\\rtf1\\ansi Hello converted world\\par}".getBytes(), "");
		String isIndex = value(property(user, db, documents(user, folder).getString("letter")), "ISIndex");
		// ImageId is the encoded ISIndex, because a raw '#' would end the URL at a fragment.
		String convert = "servlet/FileConverter?JtsIpAdd=127.0.0.1&JtsPort=3333&ImgCabinetName=docs&DocName=letter.&ImageId=" + enc(isIndex);
		// The converter needs a running office, and the finally block stops it again.
		Process office = office();
		try {
			// send gives the raw bytes, so the PDF is not damaged by being read as text.
			byte[] pdf = user.send(convert + "&Extension=doc&Type=pdf&OD_UID=" + user.uid, "").body();
			try (PDDocument document = PDDocument.load(pdf)) {
				assertEquals("Hello converted world", new PDFTextStripper().getText(document).trim());
			}
			String html = servlet(user, convert + "&Extension=doc&Type=html");
			assertTrue(html.contains("Hello converted world") && html.toLowerCase().contains("<html"), html);

			String export = folder(user);
			// Export puts the converted file into another folder and answers with nothing.
			assertEquals("", servlet(user, convert.replace("DocName=letter.", "DocName=letter") + "&Extension=doc&Type=pdf&ExportFile=Y&DestFoldIndex=" + export));
			String exported = property(user, db, documents(user, export).getString("letter"));
			assertEquals("pdf", value(exported, "CreatedByAppName"));
			// An unknown destination folder makes the servlet fail with status 500.
			assertEquals(500, user.send(convert + "&Extension=doc&Type=pdf&ExportFile=Y&DestFoldIndex=99999&OD_UID=" + user.uid, "").statusCode(),
					"a folder that does not exist");

			// A txt extension is not converted, and the body is empty.
			assertEquals(0, user.send(convert + "&Extension=txt&Type=pdf&OD_UID=" + user.uid, "").body().length);
		} finally {
			// Descendants are stopped first, so child processes started by soffice do not outlive
			// it.
			office.descendants().forEach(ProcessHandle::destroy);
			office.destroy();
			// FileConverter's work folder: "File" appended to the container's real path of "/"
			for (File dir : new File[] { new File("src/main/webapp/File"), new File("src/main/webappFile") })
				if (dir.isDirectory()) {
					for (File f : dir.listFiles())
						f.delete();
					dir.delete();
				}
		}
	}

	@Test
	void changeLoggerSettingsSetsTheLevelsPosted() throws Exception {
		// The servlet rewrites this file, so its bytes are saved and written back in finally.
		File settings = new File("src/main/webapp/logconf/weblog4j.properties");
		byte[] before = Files.readAllBytes(settings.toPath());
		try {
			// NoSuchLog matches no logger, and the size check shows it added no entry.
			servlet(WebApp.supervisor(), "servlet/changeLoggerSettings?AdInsLog=DEBUG&ErrorLog=WARN&NoSuchLog=DEBUG");
			java.util.Properties levels = new java.util.Properties();
			try (java.io.InputStream in = new java.io.FileInputStream(settings)) {
				levels.load(in);
			}
			// Only the level before the comma changes; the appender name after it is kept.
			assertEquals("DEBUG, A", levels.getProperty("log4j.logger.AdInsLog"));
			assertEquals("WARN, E", levels.getProperty("log4j.logger.ErrorLog"));
			assertEquals(2, levels.size());
		} finally {
			Files.write(settings.toPath(), before);
		}
	}

	/**
	 * MultiLogger, when it loads, copies the add-in loggers of config/ngdbini/OACallLog_log4j.properties
	 * for each cabinet the server lists, making the cabinet's folder beside each log file; it then
	 * lets go of the settings, so a later call adds nothing.
	 */
	@Test
	void multiLoggerMakesEachCabinetsLogFolder() throws Exception {
		WebApp.base();
		File logs = new File("logs"), cabinet = new File(logs, "docs");
		// logs is removed afterwards only if the test created it.
		boolean hadLogs = logs.isDirectory();
		logs.mkdir();
		// Deleting first means the folder found later was made by the load; delete has no effect
		// if the folder is not empty.
		cabinet.delete();
		try {
			com.garlevel.service.MultiLogger.loadAllCabinetLoggers();
			assertTrue(cabinet.isDirectory());
		} finally {
			cabinet.delete();
			if (!hadLogs)
				logs.delete();
		}
	}

	/** A headless office listening where NGDocumentConverter connects (127.0.0.1:8100). */
	private static Process office() throws Exception {
		// A fresh profile keeps this instance apart from any other running office.
		File profile = Files.createTempDirectory("office").toFile();
		Process office = new ProcessBuilder("soffice", "-env:UserInstallation=" + profile.toURI(), "--headless", "--invisible",
				"--norestore", "--accept=socket,host=127.0.0.1,port=8100;urp;").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Tries up to 300 times, 100 ms apart, which is about 30 seconds; a successful connection
		// means the port is accepting, and the probe socket is closed at once.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 8100)) {
				return office;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("soffice did not start");
	}
}
