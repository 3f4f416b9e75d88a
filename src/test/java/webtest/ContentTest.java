/*
 * Exercises the document content features of a running web application through a supervisor
 * session. Each test makes a fresh folder below folder index 8 with folder() and uploads documents
 * built in memory as multipart bodies from multipart(): text, a three-page TIFF from tiff(), a
 * PDF, GIF, PNG and JPEG. It finds their indexes by name with document(), then fetches them back
 * through JSON components and stream servlets, comparing bytes, page sizes and pixel colours.
 * Every multipart body and its Content-Type header share the one BOUNDARY. Several tests delete
 * files and folders found in the working directory afterwards.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Document content. Each test uploads its documents into a folder of its own below Archive (8). */
class ContentTest {
	/**
	 * Prefix for component names; call() adds it itself, while callers of upload() put it in the
	 * component they pass.
	 */
	private static final String WEB = "Component.OmniDocsWeb.";
	/**
	 * One boundary for the whole run; the nanoTime suffix makes it unlikely to occur inside
	 * uploaded bytes such as the TIFF data.
	 */
	private static final String BOUNDARY = "----content" + System.nanoTime();

	/**
	 * Posts the JSON text to the named component and parses the reply; a reply that is not a JSON
	 * object makes the constructor throw, which fails the test.
	 */
	private static JSONObject call(WebApp.User user, String component, JSONObject json) throws Exception {
		return new JSONObject(user.call(WEB + component, "", json.toString()));
	}

	/** A new folder below Archive (8); its index. */
	private static String folder(WebApp.User user) throws Exception {
		// nanoTime gives each call its own name, so tests never see each other's documents; the
		// add reply is ignored and the index is found by listing folder 8.
		String name = "C" + System.nanoTime();
		call(user, "Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "8").put("ArrayOfFolders", new JSONArray().put(name)));
		JSONArray info = call(user, "Folder.GetFolderList", new JSONObject().put("FolderIndex", "8")).getJSONArray("FolderInfo");
		for (int i = 0; i < info.length(); i++)
			if (info.getJSONObject(i).getString("FolderName").equals(name))
				return info.getJSONObject(i).getString("FolderIndex");
		// Reached only when the new name is not listed, meaning the folder was not created.
		throw new AssertionError(name);
	}

	/** The index of the document of that name in the folder. */
	private static String document(WebApp.User user, String folder, String name) throws Exception {
		// The tests look documents up without the extension they were uploaded with, e.g.
		// "minutes.txt" is found as "minutes".
		JSONArray docs = call(user, "Document.documentList", new JSONObject().put("FolderIndex", folder).put("OrderBy", "Name")).getJSONArray("Documents");
		for (int i = 0; i < docs.length(); i++)
			if (docs.getJSONObject(i).getString("DocumentName").equals(name))
				return docs.getJSONObject(i).getString("DocumentIndex");
		throw new AssertionError(name + " not in " + docs);
	}

	/** A multipart body: for each pair, a part of JSON fields, then a file part with the bytes. */
	private static byte[] multipart(Object... jsonAndBytes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Arguments alternate: even positions hold a properties object (written via its string
		// form) and odd positions a byte array. An odd count makes jsonAndBytes[i + 1] throw
		// ArrayIndexOutOfBoundsException, and a non-array there a ClassCastException. Four
		// arguments give two documents, in order.
		for (int i = 0; i < jsonAndBytes.length; i += 2) {
			// Each part is the boundary line, headers, a blank line and the content, with CRLF
			// line ends as multipart/form-data requires.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"properties\"\r\n\r\n" + jsonAndBytes[i] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
			// Every file part is named "upload"; the stored name comes from docName in the
			// preceding properties part.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"upload\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write((byte[]) jsonAndBytes[i + 1]);
			// The CRLF ends the part before the next boundary line, so the uploaded bytes are left
			// as they are.
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The boundary followed by "--" closes the body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static JSONObject upload(WebApp.User user, String component, byte[] body) throws Exception {
		// The Content-Type repeats BOUNDARY so the server can split what multipart() wrote; the
		// body is decoded as UTF-8 and parsed as JSON.
		return new JSONObject(new String(user.send("ControllerServlet?requestCall=" + component + "&OD_UID=" + user.uid,
				"multipart/form-data; boundary=" + BOUNDARY, body).body(), StandardCharsets.UTF_8));
	}

	private static String properties(String folder, String name) throws Exception {
		// One document's fields: the target folder, image volume 1, the file name with its
		// extension, and data definition "None#0".
		return new JSONObject().put("FolderIndex", folder).put("ImageVolumeIndex", "1").put("docName", name)
				.put("dataDefName", "None#0").toString();
	}

	/** A TIFF of three pages, of widths 30, 40, 50 and colours red, green, blue. */
	private static byte[] tiff() throws Exception {
		Color[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		// Takes the first TIFF writer ImageIO offers; next() throws NoSuchElementException if none
		// is registered.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			// Sequence writing puts all pages into one multi-page file; prepareWriteSequence must
			// come before writeToSequence, and endWriteSequence must run before the stream closes.
			writer.prepareWriteSequence(null);
			for (int p = 0; p < 3; p++) {
				// Page p is 30 + 10p pixels wide, so 30, 40 and 50, each 60 high.
				BufferedImage page = new BufferedImage(30 + 10 * p, 60, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = page.createGraphics();
				g.setColor(colours[p]);
				g.fillRect(0, 0, page.getWidth(), page.getHeight());
				g.dispose();
				writer.writeToSequence(new IIOImage(page, null, null), null);
			}
			writer.endWriteSequence();
		}
		writer.dispose();
		return bytes.toByteArray();
	}

	/** The pages of an image file. */
	private static BufferedImage[] pages(byte[] image) throws Exception {
		// The reader is picked from the bytes themselves, so TIFF, GIF or any other ImageIO format
		// works; next() throws if none matches.
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(image))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			ImageReader reader = readers.next();
			reader.setInput(in);
			// getNumImages(true) scans the whole file to count pages, e.g. 3 for the output of
			// tiff().
			BufferedImage[] pages = new BufferedImage[reader.getNumImages(true)];
			for (int i = 0; i < pages.length; i++)
				pages[i] = reader.read(i);
			return pages;
		}
	}

	private static byte[] stream(WebApp.User user, String doc, String ext, String page) throws Exception {
		// Returns the raw body, whether an image, the text, or a server error message as text.
		return user.send("servlet/getdocstream?DocId=" + doc + "&docExt=" + ext + "&PageNo=" + page + "&Option=DocView&OD_UID=" + user.uid, "").body();
	}

	@Test
	void uploadedDocumentsComeBackByteForByteAndByPage() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String folder = folder(user);
		// The text mixes CRLF and LF endings, so the byte comparison shows that the server leaves
		// line endings as they are.
		byte[] text = "Minutes of the meeting\r\nline two\n".getBytes(StandardCharsets.UTF_8), tiff = tiff();
		// One request carries both documents.
		JSONObject out = upload(user, WEB + "UploadDocument", multipart(properties(folder, "minutes.txt"), text, properties(folder, "scan.tif"), tiff));
		assertEquals("0", out.getString("Status"), out.toString());
		assertArrayEquals(text, stream(user, document(user, folder, "minutes"), "txt", "1"));
		String scan = document(user, folder, "scan");
		// Page 2 comes back as a single-page image 40 wide, the second TIFF page alone rather than
		// the whole file.
		assertArrayEquals(new int[] { 40, 1 }, size(stream(user, scan, "tif", "2")));
		// Page 3 is the blue one; (5, 5) lies inside even the narrowest page.
		assertEquals(Color.BLUE.getRGB(), pages(stream(user, scan, "tif", "3"))[0].getRGB(5, 5));
		// a page the document does not have: the server's error comes back as text
		assertTrue(new String(stream(user, scan, "tif", "4"), StandardCharsets.UTF_8).contains("Page 4 of 3 not found"));
		// a GIF is stored as a TIFF of the same picture
		BufferedImage green = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 8; y++)
				green.setRGB(x, y, Color.GREEN.getRGB());
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(green, "gif", gif);
		assertEquals("0", upload(user, WEB + "UploadDocument", multipart(properties(folder, "logo.gif"), gif.toByteArray())).getString("Status"));
		byte[] stored = stream(user, document(user, folder, "logo"), "tif", "1");
		assertEquals("tif", ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(stored))).next().getFormatName());
		// (15, 7) is the last pixel of the 16 by 8 picture.
		assertEquals(Color.GREEN.getRGB(), pages(stored)[0].getRGB(15, 7));
	}

	/** Width and page count of an image. */
	private static int[] size(byte[] image) throws Exception {
		BufferedImage[] pages = pages(image);
		// Only the first page's width is taken; for page 2 of the scan it gives {40, 1}.
		return new int[] { pages[0].getWidth(), pages.length };
	}

	@Test
	void uploadRefusesTwoDotsAndScriptsAndAddsTheImageTypes() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String folder = folder(user);
		// Status "4" marks a refused upload: here a name with two dots, then text holding a script
		// tag.
		assertEquals("4", upload(user, WEB + "UploadDocument", multipart(properties(folder, "a.b.txt"), "x".getBytes())).getString("Status"));
		assertEquals("4", upload(user, WEB + "UploadDocument", multipart(properties(folder, "evil.txt"), "<script>alert(1)</script>".getBytes()))
				.getString("Status"));
		// images that the viewers and image operations handle are added with the text (MimeUploadType.ini)
		BufferedImage dot = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream(), jpg = new ByteArrayOutputStream();
		ImageIO.write(dot, "png", png);
		ImageIO.write(dot, "jpg", jpg);
		// Three documents go in one body: the two images and a text.
		assertEquals("0", upload(user, WEB + "UploadDocument", multipart(properties(folder, "photo.png"), png.toByteArray(), properties(folder, "scan.jpg"),
				jpg.toByteArray(), properties(folder, "kept.txt"), "kept".getBytes())).getString("Status"));
		JSONArray docs = call(user, "Document.documentList", new JSONObject().put("FolderIndex", folder).put("OrderBy", "Name")).getJSONArray("Documents");
		// Only these three are in the folder, so neither refused upload was stored; sorted by name
		// they read kept, photo, scan, without extensions.
		assertEquals(3, docs.length());
		assertEquals("kept/photo/scan", docs.getJSONObject(0).getString("DocumentName") + "/" + docs.getJSONObject(1).getString("DocumentName") + "/"
				+ docs.getJSONObject(2).getString("DocumentName"));
		// a folder that does not exist: the server refuses the document
		JSONObject out = upload(user, WEB + "UploadDocument", multipart(properties("99999", "lost.txt"), "lost".getBytes()));
		// An unknown folder gives a Status string starting with "Error:" and a Message naming the
		// folder.
		assertTrue(out.getString("Status").startsWith("Error:") && out.getString("Message").contains("Folder 99999 not found"), out.toString());
		// a refused upload leaves the user's upload folder (under the ini folder) behind
		new File("config/ngdbini/odwebini", new JSONArray(user.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1)
				.getString("UserDbId")).delete();
	}

	@Test
	void checkInMakesANewVersionOfACheckedOutDocument() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String folder = folder(user);
		// The reply goes unchecked here; document() below fails if nothing was stored.
		upload(user, WEB + "UploadDocument", multipart(properties(folder, "plan.txt"), "first".getBytes()));
		String doc = document(user, folder, "plan");
		// The same fields serve both check-in attempts; MajorVersion Y asks for a major version.
		JSONObject fields = new JSONObject().put("CheckInType", "N").put("DocumentIndex", doc).put("VersionComments", "second draft")
				.put("CreatedByAppName", "txt").put("ImageVolumeIndex", "1").put("DocumentName", "plan.txt").put("MajorVersion", "Y");
		// not checked out: the server refuses the check-in
		assertEquals(2, upload(user, WEB + "Document.CheckInDocument", multipart(fields.toString(), "second".getBytes())).getInt("Status"));
		// The checkout reply is ignored; the check-in returning 0 afterwards shows it took effect.
		call(user, "Document.CheckoutDocument", new JSONObject().put("CheckoutDocument", new JSONObject().put("DocId", doc)));
		assertEquals(0, upload(user, WEB + "Document.CheckInDocument", multipart(fields.toString(), "second".getBytes())).getInt("Status"));
		assertArrayEquals("second".getBytes(), stream(user, doc, "txt", "1"));
		JSONObject property = call(user, "Document.GetDocumentProperty", new JSONObject().put("DocumentIndex", doc));
		// A substring check on the whole reply, expecting the new major version to appear as
		// "2.0".
		assertTrue(property.toString().contains("2.0"), property.toString());
	}

	@Test
	void thumbnailsAreImagesOfEachPage() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String folder = folder(user);
		upload(user, WEB + "UploadDocument", multipart(properties(folder, "pages.tif"), tiff()));
		String doc = document(user, folder, "pages");
		// Asks for thumbnails of all three pages of version 1.0.
		JSONObject out = call(user, "Document.GetThumbnail", new JSONObject().put("GetThumbnail",
				new JSONObject().put("DocId", doc).put("NoPages", 3).put("version", "1.0")));
		assertEquals("[true,true,true]", out.getJSONArray("imagedata").toString());
		// pages of 30, 40 and 50 by 60 pixels, made 120 pixels high
		assertEquals("[60,80,100]", out.getJSONArray("imagewidth").toString());
		assertEquals("[120,120,120]", out.getJSONArray("imageheight").toString());
		// each image name is the thumbnail's path below ThumbnailPath (temp/)
		assertEquals(100, ImageIO.read(new File("temp", out.getJSONArray("imageName").getString(2))).getWidth());
		// An unknown document returns its exception text in Status after an "Error:" prefix.
		assertEquals("Error:com.garlevel.eworkstyle.supportbeans.EWException: Document 987654 not found.", call(user, "Document.GetThumbnail", new JSONObject()
				.put("GetThumbnail", new JSONObject().put("DocId", "987654").put("NoPages", 1).put("version", "1.0"))).getString("Status"));
		// An empty version is expected to give this status; the last argument is only the failure
		// message.
		assertEquals("Error:java.util.NoSuchElementException", call(user, "Document.GetThumbnail", new JSONObject()
				.put("GetThumbnail", new JSONObject().put("DocId", doc).put("NoPages", 1).put("version", ""))).getString("Status"), "no version");
		// the thumbnails are written below ThumbnailPath (temp/), in a folder of the session; page 3 is blue
		int blue = 0;
		// Every subfolder of temp is scanned, not only this session's; listFiles returns null if
		// temp is missing, which would throw here.
		for (File dir : new File("temp").listFiles(File::isDirectory)) {
			for (File f : dir.listFiles((d, n) -> n.startsWith("thumbnail"))) {
				BufferedImage thumbnail = ImageIO.read(f);
				// Only page 3 is 100 wide; (50, 60) is the centre of its 100 by 120 thumbnail.
				if (thumbnail.getWidth() == 100)
					blue = thumbnail.getRGB(50, 60);
				f.delete();
			}
			// Succeeds only once the folder is empty, that is when it held nothing but thumbnails.
			dir.delete();
		}
		assertEquals(0, new File("temp").listFiles((d, n) -> n.startsWith("docs_")).length, "the document fetched for the pages is removed");
		// Masking with 0xf0f0f0 keeps the top four bits of each channel, so small colour changes
		// from scaling pass; pure blue 0x0000ff masks to 0x0000f0.
		assertEquals(Color.BLUE.getRGB() & 0xf0f0f0, blue & 0xf0f0f0);
		String html = new String(user.send("servlet/GetDocThumbnail?documentIndex=" + doc + "&versionNo=&noPages=2&cabinetName=docs&OD_UID=" + user.uid, "")
				.body(), StandardCharsets.UTF_8);
		// One inline PNG per page: with noPages=2, splitting on the data-URI prefix gives 3
		// pieces, hence the minus one.
		assertEquals(2, html.split("data:image/png;base64,").length - 1);
	}

	/** The image index of the document's content ("index#volume" -> index). */
	private static String image(WebApp.User user, String doc) throws Exception {
		// ISIndex has the form "index#volume"; split keeps the part before '#'.
		return call(user, "Document.GetDocumentProperty", new JSONObject().put("DocumentIndex", doc)).getJSONObject("DocumentDetailsObj")
				.getString("ISIndex").split("#")[0];
	}

	private static byte[] get(WebApp.User user, String path) throws Exception {
		// Adds OD_UID with '&' when the path already has a query and with '?' otherwise.
		return user.send(path + (path.contains("?") ? "&" : "?") + "OD_UID=" + user.uid, "").body();
	}

	/** A PDF of two pages. */
	private static byte[] pdf() throws Exception {
		// try-with-resources closes the document after saving; both pages are blank with the
		// default size.
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pdf.save(out);
			return out.toByteArray();
		}
	}

	@Test
	void streamServletsServeTheContentAndItsPages() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String folder = folder(user);
		byte[] text = "to print".getBytes(), tiff = tiff(), pdf = pdf();
		upload(user, WEB + "UploadDocument", multipart(properties(folder, "memo.txt"), text, properties(folder, "scan.tif"), tiff,
				properties(folder, "form.pdf"), pdf));
		String memo = document(user, folder, "memo"), scan = document(user, folder, "scan"), form = document(user, folder, "form");
		// The print servlets address content by ImageId and VolId as well as DocId, hence the
		// image indexes.
		String memoImage = image(user, memo), scanImage = image(user, scan);
		// The print option with PageNo=2 returns that page alone, 40 wide.
		assertArrayEquals(new int[] { 40, 1 }, size(get(user, "servlet/getdocstreamPrint?Option=print&ImageId=" + scanImage + "&VolId=1&DocId=" + scan
				+ "&PageNo=2&docExt=tif")));
		assertArrayEquals(text, get(user, "servlet/getdocstreamPrint?Option=print&ImageId=" + memoImage + "&VolId=1&DocId=" + memo + "&docExt=txt"));
		// Parameters here follow a slash inside the path, and get() still appends "?OD_UID=".
		byte[] toPrint = get(user, "servlet/getdocstreamToPrint/ImgCabinetName=docs&JtsIpAdd=127.0.0.1&JtsPort=3333&SiteId=1&VolId=1&ImageId=" + scanImage
				+ "&DocId=" + scan + "&docExt=tif&StartPage=3");
		// The reply begins with four bytes 1, 0, 0, 0 before the image.
		assertArrayEquals(new byte[] { 1, 0, 0, 0 }, java.util.Arrays.copyOf(toPrint, 4));
		// The image after those four bytes shows page 3, which is blue.
		assertEquals(Color.BLUE.getRGB(), pages(java.util.Arrays.copyOfRange(toPrint, 4, toPrint.length))[0].getRGB(1, 1));
		// no such page: the four bytes of a failure
		byte[] failed = get(user, "servlet/getdocstreamToPrint/ImgCabinetName=docs&JtsIpAdd=127.0.0.1&JtsPort=3333&SiteId=1&VolId=1&ImageId=" + scanImage
				+ "&DocId=" + scan + "&docExt=tif&StartPage=9");
		// Page 9 of a three-page document yields only the four bytes 0, 0, 0, 255.
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) 255 }, failed);
		// the page comes from the session's image server, whatever port the path names
		assertArrayEquals(toPrint, get(user, "servlet/getdocstreamToPrint/ImgCabinetName=docs&JtsIpAdd=127.0.0.1&JtsPort=3334&SiteId=1&VolId=1&ImageId="
				+ scanImage + "&DocId=" + scan + "&docExt=tif&StartPage=3"));
		// a PDF that is no image document is served whole, without a page asked for
		assertArrayEquals(pdf, get(user, "servlet/getdocstream?DocId=" + form + "&docExt=pdf&Option=DocView"));
		assertArrayEquals(pdf, get(user, "servlet/getnonimgdocstream?docExt=pdf&JtsIpAdd=127.0.0.1&JtsPort=3334&SiteId=1&VolId=1&ImageId="
				+ image(user, form) + "&DocId=" + form), "the session's image server, whatever port the request names");
		assertArrayEquals(text, get(user, "servlet/customgetdocstream?Encoding=UTF-8&J2EE=0&JtsIpAdd=127.0.0.1&JtsPort=3333&ImgCabinetName=docs&Option=DocView&VolId=1"
				+ "&ImageId=" + memoImage + "&DocId=" + memo + "&PageNo=1&docExt=txt"));
		// The ImageId is the scan's but the DocId is the memo's, and the memo's text is expected.
		assertArrayEquals(text, get(user, "servlet/customgetdocstream?Encoding=UTF-8&J2EE=0&JtsIpAdd=127.0.0.1&JtsPort=3333&ImgCabinetName=docs&Option=DocView&VolId=1"
				+ "&ImageId=" + scanImage + "&DocId=" + memo + "&PageNo=1&docExt=txt"), "the image of the document checked, not the one named");
		// several documents as one zip
		HttpResponse<byte[]> zipped = user.send("servlet/getmultidocstream?ImageId=" + memoImage + "%231," + scanImage
				+ "%231&docExt=txt,tif&DocumentName=memo%23scan&docUserRights=111111111,111111111&Docuri=Cabinet,Cabinet&OD_UID=" + user.uid, "");
		// Only the media type is compared; any parameters after ';' are dropped.
		assertEquals("application/zip", zipped.headers().firstValue("Content-Type").get().split(";")[0]);
		assertTrue(zipped.headers().firstValue("Content-Disposition").get().contains("filename=\"Documents.zip\""));
		java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new ByteArrayInputStream(zipped.body()));
		// Entries come in request order, each named from DocumentName plus its docExt.
		assertEquals("memo.txt", zip.getNextEntry().getName());
		assertArrayEquals(text, zip.readAllBytes());
		assertEquals("scan.tif", zip.getNextEntry().getName());
		assertArrayEquals(tiff, zip.readAllBytes());
		// a document without the download right is left out, the next one is zipped
		zip = new java.util.zip.ZipInputStream(new ByteArrayInputStream(user.send("servlet/getmultidocstream?ImageId=" + memoImage + "%231," + scanImage
				+ "%231&docExt=txt,tif&DocumentName=memo%23scan&docUserRights=100000000,111111111&Docuri=Cabinet,Cabinet&OD_UID=" + user.uid, "").body()));
		assertEquals("scan.tif", zip.getNextEntry().getName());
		assertArrayEquals(tiff, zip.readAllBytes());
		// a page as a PDF of that page
		HttpResponse<byte[]> asPdf = user.send("servlet/GetDocumentByteArray?OD_UID=" + user.uid + "&DocId=" + scan + "&docExt=tif&Option=DocView&PageNo=2", "");
		assertEquals("application/pdf", asPdf.headers().firstValue("Content-Type").get().split(";")[0]);
		// The download is named after the document with a .pdf extension.
		assertTrue(asPdf.headers().firstValue("Content-Disposition").get().contains("scan.pdf"));
		try (org.apache.pdfbox.pdmodel.PDDocument page = org.apache.pdfbox.pdmodel.PDDocument.load(asPdf.body())) {
			assertEquals(1, page.getNumberOfPages());
			// The page's media box is 40 points wide, matching the 40-pixel width of TIFF page 2.
			assertEquals(40, (int) page.getPage(0).getMediaBox().getWidth());
		}
		File conf = new File("config/ngdbini/Custom/docs/uploadconf.xml");
		// The servlet's answer is compared with the same file read straight from disk, so both
		// sides rely on one working directory.
		assertArrayEquals(java.nio.file.Files.readAllBytes(conf.toPath()), get(user, "servlet/GetDocStreamFromPath?fileSystemPathURI=" + conf.getPath()));
		// Removes the TempCompression folder below the ini folder if it exists and is empty; a
		// failed delete is ignored.
		new File("config/ngdbini/odwebini/TempCompression").delete();
	}

	@Test
	void bulkAddPutsDocumentsIntoANamedFolder() throws Exception {
		WebApp.User user = WebApp.supervisor();
		String folder = folder(user);
		// The session's UserDbId is sent as the UserDBId field of the bulk upload.
		String userDbId = new JSONArray(user.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1).getString("UserDbId");
		StringBuilder fields = new StringBuilder();
		// Each pair becomes a plain form field; RootFolderPath is the new folder's index and
		// FolderName the subfolder the document is put in.
		for (String[] f : new String[][] { { "CabinetName", "docs" }, { "VolumeIndex", "1" }, { "RootFolderPath", folder }, { "FolderName", "Batch" },
				{ "DocumentName", "sheet" }, { "DuplicateDoc", "N" }, { "jtsIpAddress", "127.0.0.1" }, { "jtsPort", "3333" }, { "UserDBId", userDbId } })
			fields.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n");
		// Unlike multipart(), this file part has no Content-Type header; its content is "bulk".
		byte[] body = (fields + "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"sheet.txt\"\r\n\r\nbulk\r\n--" + BOUNDARY
				+ "--\r\n").getBytes(StandardCharsets.UTF_8);
		String out = new String(user.send("servlet/addBlkDocument?inputype=xml&OD_UID=" + user.uid, "multipart/form-data; boundary=" + BOUNDARY, body).body(), StandardCharsets.UTF_8);
		assertTrue(out.contains("<Status>0</Status>"), out);
		// The folder is fresh, so its first child is taken to be Batch.
		String batch = new JSONObject(user.call(WEB + "Folder.GetFolderList", "", new JSONObject().put("FolderIndex", folder).toString()))
				.getJSONArray("FolderInfo").getJSONObject(0).getString("FolderIndex");
		assertArrayEquals("bulk".getBytes(), stream(user, document(user, batch, "sheet"), "txt", "1"));
		// the same name again, with DuplicateDoc N: the server refuses it
		out = new String(user.send("servlet/addBlkDocument?inputype=xml&OD_UID=" + user.uid, "multipart/form-data; boundary=" + BOUNDARY, body).body(), StandardCharsets.UTF_8);
		assertTrue(out.contains("<Status>-1</Status>") && out.contains("exists in Batch"), out);
		// Removes OD_tmp if it exists and is empty.
		new File("OD_tmp").delete();
	}

	@Test
	void thumbnailViewAndTemporaryFiles() throws Exception {
		WebApp.User user = WebApp.supervisor();
		// Document 1, page 1 is expected to return Status "0".
		assertEquals("0", call(user, "Document.ChangeViewThumbnail", new JSONObject().put("ThumbnailView", new JSONObject().put("DocId", "1").put("pageNo", "1")))
				.getString("Status"));
		File temp = new File("config/ngdbini/odwebini/stamps/conf/content-test.tmp");
		// A scratch file is written in stamps/conf below the ini folder on each run.
		java.nio.file.Files.write(temp.toPath(), "x".getBytes());
		get(user, "servlet/deletetempFile?fileName=../../eworkstyle.ini");
		assertTrue(new File("config/ngdbini/odwebini/eworkstyle.ini").exists());
		get(user, "servlet/deletetempFile?fileName=" + temp.getName());
		assertTrue(!temp.exists());
	}

}
