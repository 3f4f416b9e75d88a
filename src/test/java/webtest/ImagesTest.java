package webtest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ISPack.CPISDocumentTxn;
import Jdts.DataObject.JPDBString;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.utilbeans.ViewerType;
import com.garlevel.nmfviewer.RetrieveNMF;
import com.sun.net.httpserver.HttpServer;

/** Images, annotations and PDF conversion. Each test adds its documents to a folder of its own below Archive (8). */
class ImagesTest {
	/**
	 * Prefix of every component request name; call and the upload request join it to names such as
	 * "Document.documentList".
	 */
	private static final String WEB = "Component.OmniDocsWeb.";
	/**
	 * Multipart boundary made once per class load from the clock, so it is unlikely to occur
	 * inside the uploaded bytes; every multipart body built here uses it.
	 */
	private static final String BOUNDARY = "----images" + System.nanoTime();

	/**
	 * Sends the JSON as the request body with no extra query text and parses the answer as an
	 * object, so a component that answers a JSON array makes this throw; those are read with
	 * user.call directly.
	 */
	private static JSONObject call(WebApp.User user, String component, JSONObject json) throws Exception {
		return new JSONObject(user.call(WEB + component, "", json.toString()));
	}

	/**
	 * Appends the session id with '&' when the path already has a query and '?' otherwise:
	 * "servlet/x?a=1" becomes "servlet/x?a=1&OD_UID=...", while the annotation paths, whose
	 * parameters follow a slash, get "?OD_UID=...". Body and answer are both UTF-8.
	 */
	private static String text(WebApp.User user, String path, String body) throws Exception {
		return new String(user.send(path + (path.contains("?") ? "&" : "?") + "OD_UID=" + user.uid, "text/plain",
				body.getBytes(StandardCharsets.UTF_8)).body(), StandardCharsets.UTF_8);
	}

	/** Adds the documents (name, bytes, ...) to a new folder below Archive; their DocumentIndex#ISIndex by name order. */
	private static JSONArray documents(WebApp.User user, Object... nameAndBytes) throws Exception {
		// A name from the nanosecond clock, so each call gets a folder of its own and repeated
		// runs don't meet the documents of earlier ones.
		String name = "I" + System.nanoTime();
		call(user, "Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "8").put("ArrayOfFolders", new JSONArray().put(name)));
		// The add call does not hand back the new index, so it is looked up by name in the listing
		// of folder 8; if no entry matches, folder stays null, and with several matches the last
		// one is used.
		JSONArray info = call(user, "Folder.GetFolderList", new JSONObject().put("FolderIndex", "8")).getJSONArray("FolderInfo");
		String folder = null;
		for (int i = 0; i < info.length(); i++)
			if (info.getJSONObject(i).getString("FolderName").equals(name))
				folder = info.getJSONObject(i).getString("FolderIndex");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// nameAndBytes holds pairs, a name at each even and its content at each odd position; an
		// odd count throws ArrayIndexOutOfBoundsException at i + 1. Each pair becomes two parts,
		// the properties JSON and then the file.
		for (int i = 0; i < nameAndBytes.length; i += 2) {
			String properties = new JSONObject().put("FolderIndex", folder).put("ImageVolumeIndex", "1").put("docName", nameAndBytes[i])
					.put("dataDefName", "None#0").toString();
			// Each part's headers end with an empty CRLF line before its data; the file part
			// always carries the same file name, so the document name comes only from docName in
			// the properties.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"properties\"\r\n\r\n" + properties + "\r\n--" + BOUNDARY
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"upload\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write((byte[]) nameAndBytes[i + 1]);
			// The CRLF after each file's bytes belongs to the next delimiter line; without it the
			// delimiter would run on into the content.
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter carries the trailing "--"; all documents go up in this one
		// request.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		user.send("ControllerServlet?requestCall=" + WEB + "UploadDocument&OD_UID=" + user.uid, "multipart/form-data; boundary=" + BOUNDARY,
				out.toByteArray());
		// Sorted by name, not by upload order: tests that need a fixed order give names such as
		// "a-signed.pdf" and "b-changed.pdf" and index the array by that order.
		return call(user, "Document.documentList", new JSONObject().put("FolderIndex", folder).put("OrderBy", "Name")).getJSONArray("Documents");
	}

	/** A TIFF (LZW) of pages 30, 40, 50... wide and 60 high, red, green, blue...; page 2 has a red square at its top left. */
	private static byte[] tiff(int pages) throws Exception {
		// Only three colours, so more than 3 pages throws ArrayIndexOutOfBoundsException.
		Color[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		// First TIFF writer ImageIO knows; NoSuchElementException if the runtime has none.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			// A multi-page TIFF takes prepareWriteSequence, one writeToSequence a page and
			// endWriteSequence, which has to run before the try closes the stream.
			writer.prepareWriteSequence(null);
			for (int p = 0; p < pages; p++) {
				// Width grows by 10 a page: p = 0, 1, 2 gives 30, 40 and 50 wide, all 60 high, so
				// each page is known by its width.
				BufferedImage page = new BufferedImage(30 + 10 * p, 60, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = page.createGraphics();
				g.setColor(colours[p]);
				g.fillRect(0, 0, page.getWidth(), page.getHeight());
				// The 5 x 5 red square goes on every page; on the red first page it can't be seen,
				// on the green second page it marks the top left corner that the rotation test
				// follows.
				g.setColor(Color.RED);
				g.fillRect(0, 0, 5, 5);
				g.dispose();
				// A fresh parameter block for each page, set to explicit LZW compression.
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType("LZW");
				writer.writeToSequence(new IIOImage(page, null, null), param);
			}
			writer.endWriteSequence();
		}
		writer.dispose();
		return bytes.toByteArray();
	}

	/**
	 * Reads only the first image of the bytes with the first reader that recognises them; bytes no
	 * reader knows, such as an error page, throw NoSuchElementException.
	 */
	private static BufferedImage image(byte[] bytes) throws Exception {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			return reader.read(0);
		}
	}

	/**
	 * Fetches one page, counted from 1, of a stored document through getdocstream and decodes it.
	 */
	private static BufferedImage page(WebApp.User user, String doc, int page) throws Exception {
		return image(user.send("servlet/getdocstream?DocId=" + doc + "&docExt=tif&PageNo=" + page + "&Option=DocView&OD_UID=" + user.uid, "").body());
	}

	/**
	 * Loads with PDFBox only to count pages; try-with-resources closes the document.
	 */
	private static int pdfPages(byte[] pdf) throws Exception {
		try (PDDocument document = PDDocument.load(pdf)) {
			return document.getNumberOfPages();
		}
	}

	@Test
	void savedImageOperationsTurnOnePageOfTheStoredDocument() throws Throwable {
		WebApp.User user = WebApp.supervisor();
		// tiff(3) gives pages of 30 x 60, 40 x 60 and 50 x 60.
		JSONObject doc = documents(user, "scan.tif", tiff(3)).getJSONObject(0);
		String id = doc.getString("DocumentIndex");
		assertEquals("3", doc.getString("NoOfPages"));
		// right, right, left: one turn clockwise of page 2 (40 x 60)
		JSONObject out = call(user, "Document.SaveImageOperation", new JSONObject().put("ImgTransfrm", "1,1,2").put("CurrentPage", "2")
				.put("ISindex", doc.getString("ISIndex")).put("docName", "scan").put("docExt", "tif").put("docId", id).put("NoofPages", "3"));
		// Success is exactly this object; any extra key fails the comparison.
		assertEquals("{\"Status\":\"0\"}", out.toString());
		BufferedImage turned = page(user, id, 2);
		// A quarter turn swaps the sides: 40 x 60 becomes 60 x 40.
		assertEquals(60, turned.getWidth());
		assertEquals(40, turned.getHeight());
		// the red square of the top left corner is now at the top right
		assertEquals(Color.RED.getRGB(), turned.getRGB(57, 2));
		// Turning clockwise moves point (x, y) of the 60-high page to (59 - y, x): the square's
		// pixel (2, 2) goes to (57, 2), checked above, and (2, 2) now shows the page's former
		// bottom left, which is green.
		assertEquals(Color.GREEN.getRGB(), turned.getRGB(2, 2));
		// Only the current page changes; page 1 keeps its width of 30.
		assertEquals(30, page(user, id, 1).getWidth());
		// the servlet: page 3 turned left (50 x 60 becomes 60 x 50); it answers the document index
		String isIndex = call(user, "Document.GetDocumentProperty", new JSONObject().put("DocumentIndex", id)).toString();
		// Pulls the ISIndex value out of the whole JSON text; if the key is missing, replaceAll
		// returns the text unchanged and the servlet call below gets it as it is.
		isIndex = isIndex.replaceAll(".*\"ISIndex\":\"([^\"]*)\".*", "$1");
		// The '#' inside the ISIndex goes as %23, since a raw '#' would start a URL fragment and
		// cut off the parameters after it. Unlike the component, the servlet answers the document
		// index as plain text.
		assertEquals(id, text(user, "servlet/SaveImageOperation?ImgTransfrm=2&CurrentPage=3&ISindex=" + isIndex.replace("#", "%23")
				+ "&docName=scan&docExt=tif&docId=" + id + "&docSize=1&NoofPages=3", ""));
		// Page 3, 50 x 60, turned a quarter is 60 wide.
		assertEquals(60, page(user, id, 3).getWidth());
		// Page 2 keeps its turn from the first save.
		assertEquals(60, page(user, id, 2).getWidth());
		// upside down, then right: page 2 turned left, back as scanned (its red corner at the top left); right, left: nothing changes
		isIndex = call(user, "Document.GetDocumentProperty", new JSONObject().put("DocumentIndex", id)).toString().replaceAll(".*\"ISIndex\":\"([^\"]*)\".*", "$1");
		// Page 2 stands at one quarter clockwise; "3,1" adds a half and a quarter, three quarters
		// in all, which makes a full turn, and "1,2" adds a quarter and takes it back. The turns
		// string is also the failure message.
		for (String turns : new String[] { "3,1", "1,2" })
			assertEquals("{\"Status\":\"0\"}", call(user, "Document.SaveImageOperation", new JSONObject().put("ImgTransfrm", turns).put("CurrentPage", "2")
					.put("ISindex", isIndex).put("docName", "scan").put("docExt", "tif").put("docId", id).put("NoofPages", "3")).toString(), turns);
		assertEquals(Color.RED.getRGB(), page(user, id, 2).getRGB(2, 2));
		// a page of a PDF turned upside down
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// A two-page PDF built in memory, so only page 2 is asked to turn.
		try (PDDocument two = new PDDocument()) {
			two.addPage(new PDPage());
			two.addPage(new PDPage());
			two.save(pdf);
		}
		doc = documents(user, "pages.pdf", pdf.toByteArray()).getJSONObject(0);
		out = call(user, "Document.SaveImageOperation", new JSONObject().put("ImgTransfrm", "3").put("CurrentPage", "2").put("ISindex", doc.getString("ISIndex"))
				.put("docName", "pages").put("docExt", "pdf").put("docId", doc.getString("DocumentIndex")).put("NoofPages", "2"));
		// Only Status is compared for the PDF answer.
		assertEquals("0", out.getString("Status"));
		isIndex = call(user, "Document.GetDocumentProperty", new JSONObject().put("DocumentIndex", doc.getString("DocumentIndex"))).toString()
				.replaceAll(".*\"ISIndex\":\"([^\"]*)\".*", "$1");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		CPISDocumentTxn.GetDocInFile_MT(null, "127.0.0.1", (short) 3333, "docs", (short) 1, Short.parseShort(isIndex.split("#")[1]),
				Integer.parseInt(isIndex.split("#")[0]), null, content, new JPDBString());
		try (PDDocument upsideDown = PDDocument.load(content.toByteArray())) {
			// Rotation is a page attribute in PDF: page 1 keeps 0 and page 2 holds 180 after "3".
			assertEquals(0, upsideDown.getPage(0).getRotation());
			assertEquals(180, upsideDown.getPage(1).getRotation());
		}
		// content that is not there: the job's own error answer
		out = call(user, "Document.SaveImageOperation", new JSONObject().put("ImgTransfrm", "1").put("CurrentPage", "1").put("ISindex", "99999#1")
				.put("docName", "scan").put("docExt", "tif").put("docId", id).put("NoofPages", "3"));
		// An ISIndex that names no stored content; the failure comes back under ErrorCode, not
		// Status.
		assertEquals("Unable to perform save image operation", out.getString("ErrorCode"));
	}

	/**
	 * Builds the annotation text from pairs of group name and group index. TotalGroups is half the
	 * argument count, so an odd count drops the last name from the header and the loop throws at i
	 * + 1. Each group holds one line from (10, 20 + i) to (110, 20); since i steps 0, 2, 4, the
	 * second group gets Y1=22, which the view check looks for. Lines end with LF only.
	 */
	private static String annotations(String... groups) {
		StringBuilder body = new StringBuilder("[AnnotationGroupHeader]\nTotalGroups=" + groups.length / 2 + "\n");
		for (int i = 0; i < groups.length; i += 2)
			body.append("[Group" + (i / 2 + 1) + "]\nName=" + groups[i] + "\nLoginUserRights=VM\nAnnotationGroupIndex=" + groups[i + 1] + "\n["
					+ groups[i] + "AnnotationHeader]\nTotalAnnotations=1\nNoOfLines=1\n[Line1]\nX1=10\nY1=" + (20 + i) + "\nX2=110\nY2=20\nColor=255\n");
		return body.toString();
	}

	@Test
	void annotationsSetInTheViewerAreReadBackChangedAndReplaced() throws Exception {
		WebApp.User user = WebApp.supervisor();
		// A text document carries the annotations; they are addressed by DocId and PageNo only.
		String doc = documents(user, "plan.txt", "plan".getBytes()).getJSONObject(0).getString("DocumentIndex");
		// The parameters follow a slash as part of the servlet path, not as a query, so text adds
		// "?OD_UID=" after them.
		String where = "JtsIp=127.0.0.1&JtsPort=3333&DocId=" + doc + "&PageNo=1&CabinetName=docs&Encoding=UTF-8";
		// Both groups are sent with index 0.
		text(user, "servlet/imageannotation/" + where, annotations("review", "0", "approval", "0"));
		// The view answers CRLF lines although the saved text used LF.
		String view = text(user, "servlet/viewimageannotation?DocId=" + doc + "&PageNo=1&Version=&CabinetName=docs", "");
		assertTrue(view.startsWith("[AnnotationGroupHeader]\r\nTotalGroups=2\r\n[Group1]\r\nName=review\r\nLoginUserRights=VM\r\n"), view);
		// the header line, then the group's buffer as saved (from the line end after its header; the server's XML keeps LF only)
		assertTrue(view.replace("\r", "").contains("[approvalAnnotationHeader]\n\nTotalAnnotations=1\nNoOfLines=1\n[Line1]\nX1=10\nY1=22\n"), view);
		// Lists the annotation groups of page 1 of type "A" through the JSON component.
		JSONObject list = call(user, "Document.GetAnnotationGroupList", new JSONObject().put("documentId", doc).put("pageNo", "1").put("annotationType", "A"));
		assertEquals("2", list.getJSONObject("BatchingInfo").getString("TotalNoOfRecords"));
		JSONObject review = list.getJSONArray("groupList").getJSONObject(0);
		assertEquals("review", review.getString("AnnotGroupName"));
		String index = review.getString("AnnotGroupIndex");
		// the groups' rights for the caller: full for their owner (or an administrator), view only for another user
		WebApp.User alice = new WebApp.User();
		alice.login("alice", "alice123");
		// Both rights joined so one check covers both users: the saving supervisor gets VM, the
		// other user V.
		assertEquals("VM/V", review.getString("LoginUserRights") + "/" + call(alice, "Document.GetAnnotationGroupList", new JSONObject().put("documentId", doc)
				.put("pageNo", "1").put("annotationType", "A")).getJSONArray("groupList").getJSONObject(0).getString("LoginUserRights"));
		JSONObject property = call(user, "Document.GetAnnotationGroupProperty", new JSONObject().put("documentId", doc).put("pageNo", "1")
				.put("annotationIndex", index));
		// A group saved through the servlet starts with access type "I"; ModifyAnnotation below
		// sets "S" with the owner index read here.
		assertEquals("I", property.getString("AccessType"));
		assertTrue(property.getString("AnnotationBuffer").contains("Y1=20"));
		assertEquals("0", call(user, "Document.ModifyAnnotation", new JSONObject().put("documentId", doc).put("pageNo", "1").put("annotationIndex", index)
				.put("accessType", "S").put("ownerindex", property.getString("ownerindex"))).getString("Status"));
		// saved again with the first group only: it keeps the access type the server holds, the other group goes
		text(user, "servlet/imageannotation/" + where, annotations("review", index));
		property = call(user, "Document.GetAnnotationGroupProperty", new JSONObject().put("documentId", doc).put("pageNo", "1").put("annotationIndex", index));
		// The resave sent no access type, yet the group keeps "S".
		assertEquals("S", property.getString("AccessType"));
		view = text(user, "servlet/viewimageannotation?DocId=" + doc + "&PageNo=1&Version=&CabinetName=docs", "");
		// Only the review group is left after the save that listed it alone.
		assertTrue(view.startsWith("[AnnotationGroupHeader]\r\nTotalGroups=1\r\n") && !view.contains("approval"), view);
		// a group that does not exist
		JSONObject missing = call(user, "Document.GetAnnotationGroupProperty", new JSONObject().put("documentId", doc).put("pageNo", "1")
				.put("annotationIndex", "99999"));
		// Unknown group and document indexes come back as error text naming the index, not as an
		// exception.
		assertTrue(missing.toString().contains("Annotation group 99999 not found"), missing.toString());
		missing = call(user, "Document.ModifyAnnotation", new JSONObject().put("documentId", doc).put("pageNo", "1").put("annotationIndex", "99999")
				.put("accessType", "S").put("ownerindex", ""));
		assertTrue(missing.toString().contains("Annotation group 99999 not found"), missing.toString());
		missing = call(user, "Document.GetAnnotationGroupList", new JSONObject().put("documentId", "99999").put("pageNo", "1").put("annotationType", "A"));
		assertTrue(missing.toString().contains("Document 99999 not found"), missing.toString());
		// the custom servlets of page 2
		text(user, "servlet/customimageannotation/JtsIp=127.0.0.1&DocId=" + doc + "&PageNo=2&CabinetName=docs&J2EE=0", annotations("custom", "0"));
		// The custom viewer servlet takes its parameters in the query and needs JtsIp and J2EE
		// there; its answer uses LF lines, unlike the CRLF of the standard view.
		view = text(user, "servlet/customviewimageannotation?JtsIp=127.0.0.1&DocId=" + doc + "&PageNo=2&Version=&CabinetName=docs&J2EE=0", "");
		assertTrue(view.startsWith("[AnnotationGroupHeader]\nTotalGroups=1\n[Group1]\nName=custom\nLoginUserRights=VM\n"), view);
		view = text(alice, "servlet/customviewimageannotation?JtsIp=127.0.0.1&DocId=" + doc + "&PageNo=2&Version=&CabinetName=docs&J2EE=0", "");
		// The same page read by the second user shows rights V.
		assertTrue(view.contains("\nName=custom\nLoginUserRights=V\n"), view);
		assertTrue(view.replace("\r", "").contains("[customAnnotationHeader]\nTotalAnnotations=1\n"), view);
		// a group name with markup characters is sent as text: the group is kept, its name as the server's XML carries it
		text(user, "servlet/imageannotation/" + where.replace("PageNo=1", "PageNo=3"), annotations("Notes <b>draft</b>", "0"));
		// Page 3 was saved above with a group name holding markup; the view gives it back with '<'
		// and '>' as entities.
		view = text(user, "servlet/viewimageannotation?DocId=" + doc + "&PageNo=3&Version=&CabinetName=docs", "");
		assertTrue(view.contains("TotalGroups=1\r\n[Group1]\r\nName=Notes &lt;b&gt;draft&lt;/b&gt;\r\n"), view);
	}

	@Test
	void ocrTextShowsThePagesAndMarksTheKeywords() throws Exception {
		WebApp.User user = WebApp.supervisor();
		ByteArrayOutputStream blank = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(blank);
		}
		// Names sort as blank, notes, scan, so listing positions 0, 1 and 2 follow the argument
		// order. The form feed splits the text into two pages, which the HTML shows as Page 1 and
		// Page 2.
		JSONArray docs = documents(user, "blank.pdf", blank.toByteArray(), "notes.txt", "Tax <report>\fFee table, tax".getBytes(), "scan.tif", tiff(1));
		String blankPdf = docs.getJSONObject(0).getString("DocumentIndex"), notes = docs.getJSONObject(1).getString("DocumentIndex");
		String scan = docs.getJSONObject(2).getString("DocumentIndex");
		// With highlight=Y every match of the keyword is wrapped, "Tax" as well as "tax", so
		// matching ignores case; the document's own markup comes back escaped.
		String html = new String(user.get("servlet/getocrtext?docId=" + notes + "&docName=notes&highlight=Y&keywords=tax&DocType=N&VersionNo=1.0&ext=txt&WName=w1&OD_UID="
				+ user.uid).body(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<TITLE>notes</TITLE>"), html);
		assertTrue(html.contains("<H2>Page 1</H2><Font class=test color =\"white\">Tax</Font> &lt;report&gt;<HR><H2>Page 2</H2>Fee table, "
				+ "<Font class=test color =\"white\">tax</Font>"), html);
		// The page links to the non-image viewer with DocId, page, version and extension.
		assertTrue(html.contains("nonimagedocview.jsp?Option=NonImageDocView&DocId=" + notes + "&PageNo=1&VersionNo=1.0&docExt=txt"), html);
		// no text extracted: the page says so
		html = new String(user.get("servlet/getocrtext?docId=" + blankPdf + "&docName=blank&highlight=Y&keywords=tax&DocType=N&WName=w1&OD_UID=" + user.uid).body(),
				StandardCharsets.UTF_8);
		// A blank PDF has no text: the page carries the title and the note instead of pages.
		assertTrue(html.contains("<TITLE>blank</TITLE>") && html.contains("<H3>The document's Text may not have been extracted so far"), html);
		// the server refuses an image: its error is the whole answer, no page
		html = new String(user.get("servlet/getocrtext?docId=" + scan + "&docName=scan&highlight=N&keywords=&DocType=I&OD_UID=" + user.uid).body(),
				StandardCharsets.UTF_8);
		// An image document (DocType=I) gets a non-empty answer with neither title nor page
		// headings.
		assertTrue(!html.isEmpty() && !html.contains("<TITLE>") && !html.contains("<H2>"), html);
	}

	@Test
	void imagesBecomePdfs() throws Exception {
		WebApp.User user = WebApp.supervisor();
		byte[] two = tiff(2);
		// A single file part; conversion needs no properties part.
		String part = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"two.tif\"\r\nContent-Type: image/tiff\r\n\r\n";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(part.getBytes(StandardCharsets.UTF_8));
		body.write(two);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		byte[] pdf = user.send("servlet/ConvertImagetoPdf?OD_UID=" + user.uid, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray()).body();
		// Each TIFF page becomes a PDF page: 2 in, 2 out.
		assertEquals(2, pdfPages(pdf));
		// not an image: nothing comes back
		byte[] text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1).replace(new String(two, StandardCharsets.ISO_8859_1), "plain text")
				.getBytes(StandardCharsets.ISO_8859_1);
		// For content that is not an image the servlet answers an empty body, not an error status.
		assertEquals(0, user.send("servlet/ConvertImagetoPdf?OD_UID=" + user.uid, "multipart/form-data; boundary=" + BOUNDARY, text).body().length);
		// by URL, from an image server on this host
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] twoPagePdf = pdf;
		server.createContext("/", exchange -> {
			// getPath leaves out the query, so ".../two.pdf?a=1" counts as ending with .pdf and
			// gets the two-page PDF; any other path gets the TIFF.
			byte[] answer = exchange.getRequestURI().getPath().endsWith(".pdf") ? twoPagePdf : two;
			// The length is sent before the bytes; close ends the exchange.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			String images = "http://127.0.0.1:" + server.getAddress().getPort() + "/pages/";
			// strImageURL carries its own "?a=1"; the following "&OD_UID" ends it, so the servlet
			// fetches ".../two.tif?a=1" from the local server.
			assertEquals(2, pdfPages(user.get("servlet/ConvertMultipageToPDF?strImageURL=" + images + "two.tif?a=1&OD_UID=" + user.uid).body()));
			// The single-page servlet keeps only one page of the two-page TIFF.
			assertEquals(1, pdfPages(user.get("servlet/ConvertSinglePageToPDF?strImageURL=" + images + "two.tif?a=1&OD_UID=" + user.uid).body()));
			// A PDF source gives one page too.
			assertEquals(1, pdfPages(user.get("servlet/ConvertSinglePageToPDF?strImageURL=" + images + "two.pdf?a=1&OD_UID=" + user.uid).body()));
			// another host is refused with an error
			String other = "http://localhost:" + server.getAddress().getPort() + "/pages/two.tif?a=1";
			assertEquals(500, user.get("servlet/ConvertMultipageToPDF?strImageURL=" + other + "&OD_UID=" + user.uid).statusCode());
		} finally {
			// Stops at once; the finally runs even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	void aCroppedImageIsAddedAsTheConfiguredDocument() throws Exception {
		WebApp.User user = WebApp.supervisor();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 20 x 10 black JPEG.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// a cabinet without the setting: nothing is added, nothing answered
		assertEquals("", text(user, "servlet/CropServlet?CabinetName=other", ""));
		// Sent as the raw body of type image/jpeg to cabinet docs, which has the setting; "0" is
		// the answer.
		assertEquals("0", new String(user.send("servlet/CropServlet?CabinetName=docs&OD_UID=" + user.uid, "image/jpeg", jpeg.toByteArray()).body(),
				StandardCharsets.UTF_8));
		// The cropped image goes into folder 8 under the name CroppedImage; the loop keeps the
		// last match, so with CroppedImage documents from earlier runs it compares the one listed
		// last.
		JSONArray docs = call(user, "Document.documentList", new JSONObject().put("FolderIndex", "8").put("OrderBy", "Name")).getJSONArray("Documents");
		String cropped = null;
		for (int i = 0; i < docs.length(); i++)
			if (docs.getJSONObject(i).getString("DocumentName").equals("CroppedImage"))
				cropped = docs.getJSONObject(i).getString("DocumentIndex");
		// The stored page is byte for byte the JPEG that was sent.
		assertArrayEquals(jpeg.toByteArray(), user.send("servlet/getdocstream?DocId=" + cropped + "&docExt=jpg&PageNo=1&Option=DocView&OD_UID=" + user.uid, "")
				.body());
	}

	/** A one-page PDF signed by a self-signed certificate of "Test Signer". */
	private static byte[] signedPdf() throws Exception {
		// A fresh 2048-bit RSA key pair on each call.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer");
		// Self-signed: issuer and subject are the same name, serial 1, valid from one day
		// (86400000 ms) before now to one day after.
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(plain);
		}
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		// The signature goes onto a saved and reloaded document, since saveIncremental appends to
		// the loaded file; the result has two revisions, the plain one and the signed one.
		try (PDDocument document = PDDocument.load(plain.toByteArray())) {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setName("Test Signer");
			signature.setReason("approval");
			signature.setSignDate(Calendar.getInstance());
			// PDFBox calls back with the byte ranges to sign; the CMS is detached (false: content
			// not embedded) and carries the certificate, so a verifier can read the signer's name
			// and issuer from it.
			document.addSignature(signature, content -> {
				try {
					CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
					cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
							.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), certificate));
					cms.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
					return cms.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
				} catch (Exception e) {
					// The callback may throw only IOException, so other failures are wrapped.
					throw new java.io.IOException(e);
				}
			});
			document.saveIncremental(signed);
		}
		return signed.toByteArray();
	}

	@Test
	void digitalSignaturesAreVerified() throws Exception {
		WebApp.User user = WebApp.supervisor();
		// clone keeps the signed bytes intact for the first document.
		byte[] signed = signedPdf(), changed = signed.clone();
		changed[11] ^= 1; // a byte of the header comment, inside the signed range
		// The prefixes a-, b-, c- fix the listing order to signed, changed, plain.
		JSONArray docs = documents(user, "a-signed.pdf", signed, "b-changed.pdf", changed, "c-plain.txt", "no signature".getBytes());
		// The document index travels in the extra query text with an empty VersionNo; the answer
		// is a JSON array with one object for each signature, read with user.call because call
		// expects an object.
		JSONArray out = new JSONArray(user.call(WEB + "Document.VerifyDocumentDigitalSignature", "&DocId=" + docs.getJSONObject(0).getString("DocumentIndex")
				+ "&VersionNo=", "{}"));
		assertEquals(1, out.length());
		JSONObject signature = out.getJSONObject(0);
		assertEquals("Test Signer", signature.getString("getSignerName"));
		assertEquals("approval", signature.getString("getReason"));
		assertEquals("CN=Test Signer", signature.getString("getIssuerDN"));
		assertEquals("SHA256", signature.getString("getHashAlgorithm"));
		assertEquals("adbe.pkcs7.detached", signature.getString("getFilterSubtype"));
		assertTrue(signature.getBoolean("isVerifyIntegrity"));
		assertTrue(signature.getBoolean("isSignatureCoversWholeDocument"));
		// Two revisions: the plain save and the incremental signed save.
		assertEquals(2, signature.getInt("getTotalRevisions"));
		assertEquals("VALID", signature.getString("getValidity"));
		// self-signed: not trusted by the JDK's certificates
		assertFalse(signature.getBoolean("isVerifyCertificateAgainstKeyStore"));
		// The flipped byte lies inside the signed range, so the digest no longer matches.
		out = new JSONArray(user.call(WEB + "Document.VerifyDocumentDigitalSignature", "&DocId=" + docs.getJSONObject(1).getString("DocumentIndex")
				+ "&VersionNo=", "{}"));
		assertFalse(out.getJSONObject(0).getBoolean("isVerifyIntegrity"));
		// not a PDF: no signatures
		assertEquals("[]", user.call(WEB + "Document.VerifyDocumentDigitalSignature", "&DocId=" + docs.getJSONObject(2).getString("DocumentIndex")
				+ "&VersionNo=", "{}"));
	}

	@Test
	void viewerTypeFollowsTheSettings() {
		// Maps a file extension and a document type to a viewer name taken from the settings.
		ViewerType viewer = new ViewerType();
		assertEquals("NEWGENViewer", viewer.getViewerType("tif", "I"));
		// both list pdf: the later viewer takes it
		assertEquals("OfficeViewer", viewer.getViewerType("pdf", "N"));
		assertEquals("docviewapl_main", viewer.getViewerType("png", "I"));
		assertEquals("nonimagedocview_main", viewer.getViewerType("txt", "N"));
		assertEquals(null, viewer.getViewerType("txt", "X"));
	}

	/** A library caller before any servlet has started (its own copy of the beans): the configuration folder's settings. */
	@Test
	void viewerTypeReadsTheConfigurationFolderWithoutTheWebApplication() throws Exception {
		// Where ViewerType's compiled classes lie, a folder or a jar.
		URL classes = ViewerType.class.getProtectionDomain().getCodeSource().getLocation();
		// Child-first for the beans' package only: those classes are defined again by this loader
		// from the same location, so their static state starts empty, as for a caller with no
		// servlet started; all other classes come from the test's loader. The lock per name and
		// findLoadedClass keep a class from being defined twice, which would throw LinkageError.
		ClassLoader fresh = new URLClassLoader(new URL[] { classes }, ImagesTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.garlevel.eworkstyle."))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}
		};
		// Called by reflection: the fresh class is a different type from the test's ViewerType, so
		// a cast would throw ClassCastException.
		Object viewer = fresh.loadClass(ViewerType.class.getName()).getDeclaredConstructor().newInstance();
		assertEquals("OfficeViewer", viewer.getClass().getMethod("getViewerType", String.class, String.class).invoke(viewer, "pdf", "N"));
	}

	@Test
	void theMainMessageFileIsTheDocumentsContent() throws Exception {
		WebApp.User user = WebApp.supervisor();
		// The document's content is the tag text that the message helpers read.
		JSONObject doc = documents(user, "mail.txt", "<To><UserName>Ann</UserName><Address>ann@example.com</Address></To>".getBytes()).getJSONObject(0);
		// The session details answer an array whose second element carries UserDbId.
		String userDbId = new JSONArray(user.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1).getString("UserDbId");
		EWSessionBean session = new EWSessionBean();
		// A session bean of its own, bound to cabinet docs on the document server, apart from the
		// web session.
		session.initializeSessionBean_Ex("docs", userDbId, "127.0.0.1", "3333", "", "UTF-8", null);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// "1" means success; the content is written into the stream.
		assertEquals("1", RetrieveNMF.getMainMessageFile(doc.getString("DocumentIndex"), content, doc.getString("ISIndex"), session));
		// without an ISIndex the class reads it from the document's properties
		assertEquals("1", RetrieveNMF.getMainMessageFile(doc.getString("DocumentIndex"), new ByteArrayOutputStream(), "", session));
		// The content read back is parsed as tag text below.
		String mail = content.toString(StandardCharsets.UTF_8);
		// Each To element gives UserName<Address>, joined with ", "; two messages back to back
		// give two entries in order.
		assertEquals("Ann<ann@example.com>, Bob<bob@example.com>",
				RetrieveNMF.getTagValueList(mail + mail.replace("Ann", "Bob").replace("ann", "bob"), "To"));
		// An ISIndex without '#' is refused with this text, which ends with a space.
		assertEquals("Invalid ISIndex ", RetrieveNMF.getMainMessageFile("", new ByteArrayOutputStream(), "12", session));
		// A well-formed index that names no content gets the server's error code in the text.
		assertEquals("could not retrieve the document::-50017", RetrieveNMF.getMainMessageFile("", new ByteArrayOutputStream(), "99999#1#", session));
	}
}
