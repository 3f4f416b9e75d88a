// Stand-in for the document server and its image server, for local runs and tests: adding content
// and documents, checking in versions, pages and thumbnails.
package standin;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * ISAddDocument, ISGetPage (image server, no session); NGOAddDocument, NGOCheckInDocument,
 * NGOBlkLoad, NGOGetThumbNail. Pages of TIFF and other images are read with ImageIO, of PDFs with
 * PDFBox; any other content is one page.
 */
final class ContentCalls {
	/** The longer side of a thumbnail, in pixels. */
	static final int THUMBNAIL_SIZE = 120;
	/** Thumbnails answered at most. */
	static final int THUMBNAIL_LIMIT = 100;

	static void register(Calls calls) {
		calls.addOpen("ISAddDocument", ContentCalls::addContent);
		calls.addOpen("ISGetPage", ContentCalls::getPage);
		calls.add("NGOAddDocument", ContentCalls::addDocument);
		calls.add("NGOCheckInDocument", ContentCalls::checkIn);
		calls.add("NGOBlkLoad", ContentCalls::bulkLoad);
		calls.add("NGOGetThumbNail", ContentCalls::thumbnails);
	}

	/** Content sent (Base64) kept on the image volume as a new image. */
	static String addContent(Request req, Store store) throws CallException {
		int volume = req.index("VolumeId", "Volume");
		if (volume != store.imageVolume)
			throw CallException.notFound("Volume " + volume);
		byte[] content;
		try {
			content = Base64.getMimeDecoder().decode(req.text("Content").trim());
		} catch (IllegalArgumentException e) {
			throw new CallException(CallException.BAD_PARAMETER, "Content is not Base64.");
		}
		return Answer.ok(req).add("DocIndex", store.addImage(content)).add("VolumeId", volume).toString();
	}

	/** An image of the image volume by its "index#volume#" (or index and VolumeId). */
	private static byte[] image(Store store, int index, int volume) throws CallException {
		if (volume != store.imageVolume)
			throw CallException.notFound("Volume " + volume);
		byte[] content = store.images.get(index);
		if (content == null)
			throw CallException.notFound("Image document " + index);
		return content;
	}

	private static int[] isIndex(Request req) throws CallException {
		String[] parts = req.text("ISIndex").trim().split("#");
		try {
			return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
		} catch (RuntimeException e) {
			throw CallException.notFound("Image document " + req.text("ISIndex").trim());
		}
	}

	/** Pages StartPage to EndPage: a TIFF of them, a PDF of them, or page 1 of other content as it is. */
	static String getPage(Request req, Store store) throws CallException {
		byte[] content = image(store, req.index("DocIndex", "Image document"), req.index("VolumeId", "Volume"));
		int start = req.number("StartPage", 1), end = req.number("EndPage", start);
		int count = pageCount(content);
		if (start < 1 || end < start || end > count)
			throw CallException.notFound("Page " + (start < 1 || end < start ? start : end) + " of " + count);
		byte[] pages;
		try {
			if (isPdf(content))
				pages = pdfPages(content, start, end);
			else if (count == 1)
				pages = content;
			else
				pages = tiffPages(content, start, end);
		} catch (IOException e) {
			throw new CallException(CallException.INTERNAL, "Cannot read pages: " + e.getMessage());
		}
		return Answer.ok(req).add("Content", Base64.getEncoder().encodeToString(pages)).toString();
	}

	static boolean isPdf(byte[] content) {
		return content.length > 4 && content[0] == '%' && content[1] == 'P' && content[2] == 'D' && content[3] == 'F';
	}

	/** A document's pages: those of its content for an image document (type I), else 1. */
	static int pageCount(Store.Document d, byte[] content) {
		return "I".equals(d.type) ? pageCount(content) : 1;
	}

	/** Pages of a PDF or an image; 1 for anything else (or content that cannot be read). */
	static int pageCount(byte[] content) {
		try {
			if (isPdf(content))
				try (PDDocument pdf = PDDocument.load(content)) {
					return pdf.getNumberOfPages();
				}
			ImageReader reader = reader(content);
			if (reader == null)
				return 1;
			try {
				return reader.getNumImages(true);
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			return 1;
		}
	}

	private static ImageReader reader(byte[] content) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(content));
		Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
		if (readers == null || !readers.hasNext())
			return null;
		ImageReader reader = readers.next();
		reader.setInput(in);
		return reader;
	}

	private static byte[] pdfPages(byte[] content, int start, int end) throws IOException {
		try (PDDocument pdf = PDDocument.load(content); PDDocument out = new PDDocument()) {
			for (int i = start; i <= end; i++)
				out.importPage(pdf.getPage(i - 1));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			out.save(bytes);
			return bytes.toByteArray();
		}
	}

	private static byte[] tiffPages(byte[] content, int start, int end) throws IOException {
		ImageReader reader = reader(content);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = start; i <= end; i++) {
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType("LZW");
				writer.writeToSequence(new IIOImage(reader.read(i - 1), null, null), param);
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
			reader.dispose();
		}
		return bytes.toByteArray();
	}

	/** Page (from 1) of a PDF or image as a picture, or null when the content is neither. */
	static BufferedImage picture(byte[] content, int page) throws IOException {
		if (isPdf(content))
			try (PDDocument pdf = PDDocument.load(content)) {
				return new PDFRenderer(pdf).renderImageWithDPI(page - 1, 36);
			}
		ImageReader reader = reader(content);
		if (reader == null)
			return null;
		try {
			return reader.read(page - 1);
		} finally {
			reader.dispose();
		}
	}

	/** A JPEG of the picture, its longer side THUMBNAIL_SIZE. */
	static byte[] thumbnail(BufferedImage picture) throws IOException {
		double scale = (double) THUMBNAIL_SIZE / Math.max(picture.getWidth(), picture.getHeight());
		int width = Math.max(1, (int) Math.round(picture.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(picture.getHeight() * scale));
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.drawImage(picture, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(small, "jpeg", bytes);
		return bytes.toByteArray();
	}

	/**
	 * A thumbnail (ImageData, Base64 JPEG) of each page of the document's version VersionNo (the
	 * latest when empty), or of page PageNo; ThumbNailISIndex is the content they were made from.
	 * Content that is no image or PDF has none.
	 */
	static String thumbnails(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		Store.Version v = d.versions.get(d.versions.size() - 1);
		String no = req.text("VersionNo").trim();
		if (!no.isEmpty()) {
			v = null;
			for (Store.Version x : d.versions)
				if (new BigDecimal(x.no).compareTo(number(no)) == 0)
					v = x;
			if (v == null)
				throw CallException.notFound("Version " + no);
		}
		byte[] content = store.images.getOrDefault(v.image, new byte[0]);
		int count = pageCount(content), from = 1, to = Math.min(count, THUMBNAIL_LIMIT);
		if (!req.text("PageNo").isBlank()) {
			from = to = req.number("PageNo", 0);
			if (from < 1 || from > count)
				throw CallException.notFound("Page " + req.text("PageNo").trim());
		}
		Answer a = Answer.ok(req).open("ThumbNails");
		boolean any = false;
		try {
			for (int i = from; i <= to; i++) {
				BufferedImage picture = picture(content, i);
				if (picture == null)
					break;
				any = true;
				a.open("Thumbnail").add("PageNo", i).add("ImageData", Base64.getEncoder().encodeToString(thumbnail(picture)))
						.close("Thumbnail");
			}
		} catch (IOException e) {
			throw new CallException(CallException.INTERNAL, "Cannot make thumbnails: " + e.getMessage());
		}
		return a.close("ThumbNails").add("ThumbNailISIndex", any ? v.image + "#" + store.imageVolume + "#" : "")
				.add("NoOfPages", count).toString();
	}

	private static BigDecimal number(String version) throws CallException {
		try {
			return new BigDecimal(version);
		} catch (NumberFormatException e) {
			throw CallException.notFound("Version " + version);
		}
	}

	/** The new document of the Document element sent, in folder, its content at ISIndex. */
	private static Store.Document newDocument(Request doc, Store store, Store.Session session, Store.Folder folder)
			throws CallException {
		int[] is = isIndex(doc);
		image(store, is[0], is[1]);
		String name = doc.text("DocumentName").trim();
		if (name.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "Document name missing.");
		Store.Document d = new Store.Document();
		d.name = name;
		d.folder = folder.index;
		d.owner = doc.text("OwnerIndex").isBlank() ? session.user.index : store.user(doc.index("OwnerIndex", "User")).index;
		d.type = doc.text("DocumentType").isBlank() ? "N" : doc.text("DocumentType").trim();
		d.extension = doc.text("CreatedByAppName").trim();
		d.comment = doc.text("Comment");
		if (!doc.text("VersionFlag").isBlank())
			d.versionFlag = doc.text("VersionFlag").trim();
		if (!doc.text("AccessType").isBlank())
			d.accessType = doc.text("AccessType").trim();
		for (String k : doc.text("Keywords").split("[,;]"))
			if (!k.isBlank())
				d.keywords.add(k.trim());
		if (doc.has("DataDefIndex") && doc.number("DataDefIndex", 0) > 0) {
			Store.DataDef def = store.dataDef(doc.index("DataDefIndex", "Data definition"));
			d.dataDef = def.index;
			for (Request field : doc.all("Field")) {
				int id = field.number("IndexId", -1);
				if (def.fields.stream().noneMatch(x -> x.id == id))
					throw new CallException(CallException.BAD_PARAMETER,
							"Field " + field.text("IndexId").trim() + " is not in " + def.name + ".");
				d.values.put(id, field.text("IndexValue"));
			}
		}
		Store.Version v = new Store.Version();
		v.createdBy = session.user.index;
		v.appName = d.extension;
		v.image = is[0];
		d.image = v.image;
		d.versions.add(v);
		d.index = Store.nextIndex(store.documents);
		store.documents.put(d.index, d);
		return d;
	}

	private static Answer document(Answer a, Store store, Store.Document d) {
		return a.open("Document").add("DocumentIndex", d.index).add("DocumentName", d.name)
				.add("ParentFolderIndex", d.folder).add("ISIndex", d.image + "#" + store.imageVolume + "#")
				.add("CreatedByAppName", d.extension).add("DocumentType", d.type)
				.add("NoOfPages", pageCount(d, store.images.getOrDefault(d.image, new byte[0])))
				.add("DocumentVersionNo", d.version).add("CreationDateTime", d.created)
				.add("Owner", store.userName(d.owner)).add("RevisedDateTime", d.revised)
				.add("DocumentSize", store.images.getOrDefault(d.image, new byte[0]).length).close("Document");
	}

	static String addDocument(Request req, Store store) throws CallException {
		Request doc = req.all("Document").isEmpty() ? req : req.all("Document").get(0);
		Store.Folder folder = store.folder(doc.index("ParentFolderIndex", "Folder"));
		return document(Answer.ok(req), store, newDocument(doc, store, req.session, folder)).toString();
	}

	/**
	 * The content at ISIndex becomes the next version (major with MajorVersion Y, else minor) of a
	 * document the caller has checked out; the check-out ends.
	 */
	static String checkIn(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		if (d.checkedOutBy != req.session.user.index)
			throw new CallException(CallException.BAD_PARAMETER,
					d.name + " is not checked out by " + req.session.user.name + ".");
		int[] is = isIndex(req);
		image(store, is[0], is[1]);
		BigDecimal last = new BigDecimal(d.versions.get(d.versions.size() - 1).no);
		Store.Version v = new Store.Version();
		v.no = (req.flag("MajorVersion") ? last.setScale(0, RoundingMode.DOWN).add(BigDecimal.ONE).setScale(1)
				: last.add(new BigDecimal("0.1"))).toPlainString();
		v.comment = req.text("VersionComment");
		v.createdBy = req.session.user.index;
		if (!req.text("CreatedByAppName").isBlank())
			d.extension = req.text("CreatedByAppName").trim();
		if (!req.text("DocumentType").isBlank())
			d.type = req.text("DocumentType").trim();
		if (req.has("Comment"))
			d.comment = req.text("Comment");
		v.appName = d.extension;
		v.image = is[0];
		d.versions.add(v);
		d.version = v.no;
		d.image = v.image;
		d.revised = v.created;
		d.checkedOutBy = 0;
		return document(Answer.ok(req), store, d).toString();
	}

	/**
	 * Adds the Document to the folder FolderName under ParentFolderIndex, made there when missing
	 * and CreateFolder is Y. DuplicateDocument N refuses a name (and extension) the folder holds.
	 */
	static String bulkLoad(Request req, Store store) throws CallException {
		Store.Folder parent = store.folder(req.index("ParentFolderIndex", "Folder"));
		String name = req.text("FolderName").trim();
		Store.Folder folder = parent;
		if (!name.isEmpty()) {
			folder = null;
			for (Store.Folder f : store.folders.values())
				if (f.parent == parent.index && f.name.equalsIgnoreCase(name))
					folder = f;
			if (folder == null) {
				if (!req.flag("CreateFolder"))
					throw CallException.notFound("Folder " + name);
				folder = new Store.Folder();
				folder.name = name;
				folder.parent = parent.index;
				folder.owner = req.session.user.index;
				folder.index = Store.nextIndex(store.folders);
				store.folders.put(folder.index, folder);
			}
		}
		Request doc = req.all("Document").get(0);
		if ("N".equalsIgnoreCase(doc.text("DuplicateDocument").trim()))
			for (Store.Document d : store.documents.values())
				if (d.folder == folder.index && d.name.equalsIgnoreCase(doc.text("DocumentName").trim())
						&& d.extension.equalsIgnoreCase(doc.text("CreatedByAppName").trim()))
					throw new CallException(CallException.EXISTS, "Document " + d.name + " exists in " + folder.name + ".");
		Store.Document d = newDocument(doc, store, req.session, folder);
		return Answer.ok(req).add("DocumentIndex", d.index).add("FolderIndex", folder.index).add("ImageIndex", d.image)
				.add("ISIndex", d.image + "#" + store.imageVolume + "#").toString();
	}
}
