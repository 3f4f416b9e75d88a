// Stand-in for the document server, for local runs and tests: notes (annotation groups) and the
// stamp image of a page.
package standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * NGOAddAnnotation, NGOGetAnnotationGroupList, NGOGetDocPageBinData: the stamp image of a page as
 * last sent, else the stamps placed on the page by its annotation groups drawn on one image.
 */
final class NoteCalls {
	/** An annotation group on a page of a document; its buffer holds the annotations as ini text. */
	static final class Annotation extends Store.Item {
		int document, page, ownerIndex;
		String version = "", accessType = "", buffer = "", type = "", created = Store.now(), owner = "", rights = "",
				finalized = "N";
	}

	static void register(Calls calls) {
		calls.add("NGOAddAnnotation", NoteCalls::add);
		calls.add("NGOGetAnnotationGroupList", NoteCalls::list);
		calls.add("NGOGetDocPageBinData", NoteCalls::pageBinData);
	}

	static String add(Request req, Store store) throws CallException {
		Annotation a = new Annotation();
		a.document = store.document(req.index("DocumentIndex", "Document")).index;
		a.page = page(req);
		a.name = req.text("AnnotationGroupName");
		a.accessType = req.text("AccessType").trim();
		a.buffer = req.text("AnnotationBuffer");
		a.type = req.text("AnnotationType").trim();
		a.rights = req.text("LoginUserRights").trim();
		a.owner = req.session.user.name;
		a.ownerIndex = req.session.user.index;
		a.finalized = req.flag("FinalizedFlag") ? "Y" : "N";
		a.index = Store.nextIndex(store.annotations);
		store.annotations.put(a.index, a);
		return Answer.ok(req).add("AnnotGroupIndex", a.index).toString();
	}

	/** The groups of DocumentIndex (of PageNo and AnnotationType when given), paged as alarms are. */
	static String list(Request req, Store store) throws CallException {
		int document = store.document(req.index("DocumentIndex", "Document")).index;
		int page = req.text("PageNo").isBlank() ? 0 : page(req);
		String type = req.text("AnnotationType").trim();
		List<Annotation> hits = new ArrayList<>();
		for (Annotation a : store.annotations.values())
			if (a.document == document && (page == 0 || a.page == page) && (type.isEmpty() || type.equalsIgnoreCase(a.type)))
				hits.add(a);
		List<Annotation> shown = AlarmCalls.page(req, hits, java.util.Comparator.comparingInt(a -> a.index));
		Answer answer = Answer.ok(req).open("AnnotationGroups");
		for (Annotation a : shown)
			answer.open("AnnotationGroup").add("PageNo", a.page).add("AnnotGroupIndex", a.index).add("AnnotGroupName", a.name)
					.add("AccessType", a.accessType).add("AnnotationBuffer", a.buffer).add("AnnotationType", a.type)
					.add("CreationDateTime", a.created).add("LoginUserRights", rights(a, req)).add("Owner", a.owner)
					.add("RevisedDateTime", a.created).add("FinalizedFlag", a.finalized).add("FinalizedDateTime", "")
					.add("FinalizedBy", "").close("AnnotationGroup");
		return answer.close("AnnotationGroups").add("NoOfRecordsFetched", shown.size()).add("TotalNoOfRecords", hits.size())
				.toString();
	}

	/** The group's LoginUserRights: those it was added with, else VM (view, modify) for its owner or an administrator, V for others. */
	static String rights(Annotation a, Request req) {
		if (!a.rights.isEmpty())
			return a.rights;
		return a.ownerIndex == req.session.user.index || UserCalls.admin(req.session) ? "VM" : "V";
	}

	/**
	 * The page's stamp image as NGOSetDocPageBinData last sent it; else the page's stamps as one
	 * TIFF image, in the encoded text form (AnnotationData), empty where none is drawn: each section
	 * of the page's annotation buffers whose header names a stamp ([Stamp1], [BmpStamp2]...) and that
	 * holds StampIndex=n draws the registered stamp n at X1,Y1 (sized to X2,Y2 when given) on white.
	 */
	static String pageBinData(Request req, Store store) throws CallException {
		int document = store.document(req.index("DocumentIndex", "Document")).index, page = page(req);
		if (store.pageImages.containsKey(document + "/" + page))
			return Answer.ok(req).add("AnnotationData", store.pageImages.get(document + "/" + page)).toString();
		List<Map<String, String>> placed = new ArrayList<>();
		for (Annotation a : store.annotations.values())
			if (a.document == document && a.page == page)
				placed.addAll(stampSections(a.buffer));
		List<BufferedImage> images = new ArrayList<>();
		int width = 1, height = 1;
		for (Map<String, String> s : placed) {
			int index = number(s, "StampIndex", -1);
			StampCalls.Stamp stamp = store.stamps.get(index);
			if (stamp == null)
				throw CallException.notFound("Stamp " + s.get("StampIndex"));
			BufferedImage image = StampCalls.image(stamp);
			int x = number(s, "X1", 0), y = number(s, "Y1", 0);
			int w = number(s, "X2", 0) > x ? number(s, "X2", 0) - x : image.getWidth();
			int h = number(s, "Y2", 0) > y ? number(s, "Y2", 0) - y : image.getHeight();
			images.add(image);
			width = Math.max(width, x + w);
			height = Math.max(height, y + h);
		}
		if (images.isEmpty())
			return Answer.ok(req).add("AnnotationData", "").toString();
		BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < images.size(); i++) {
			Map<String, String> s = placed.get(i);
			int x = number(s, "X1", 0), y = number(s, "Y1", 0);
			int w = number(s, "X2", 0) > x ? number(s, "X2", 0) - x : images.get(i).getWidth();
			int h = number(s, "Y2", 0) > y ? number(s, "Y2", 0) - y : images.get(i).getHeight();
			g.drawImage(images.get(i), x, y, w, h, null);
		}
		g.dispose();
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		try {
			ImageIO.write(canvas, "tiff", tiff);
		} catch (IOException e) {
			throw new CallException(CallException.INTERNAL, "Cannot write the page image: " + e.getMessage());
		}
		return Answer.ok(req).add("AnnotationData", Base64.getEncoder().encodeToString(tiff.toByteArray())).toString();
	}

	/** The key=value lines of each section of an ini text whose header names a stamp. */
	private static List<Map<String, String>> stampSections(String buffer) {
		List<Map<String, String>> sections = new ArrayList<>();
		Map<String, String> current = null;
		for (String line : buffer.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("[")) {
				current = line.contains("Stamp") ? new HashMap<>() : null;
				if (current != null)
					sections.add(current);
			} else if (current != null && line.indexOf('=') > 0)
				current.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		}
		sections.removeIf(s -> !s.containsKey("StampIndex"));
		return sections;
	}

	private static int number(Map<String, String> section, String key, int otherwise) {
		try {
			return Integer.parseInt(section.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static int page(Request req) throws CallException {
		int page = req.number("PageNo", 0);
		if (page < 1)
			throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. PageNo " + req.text("PageNo").trim());
		return page;
	}
}
