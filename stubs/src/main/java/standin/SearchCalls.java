// Stand-in for the document server, for local runs and tests: document search, full text and easy search.
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * NGOSearchDocumentExt, NGOGetFTSText, NGOEasySearch and NGOEasySearchSuggestions: documents
 * matched against what the cabinet holds (names, owners, dates, data definition and global index
 * values, keywords and the text of their content). The helpers for date ranges, criteria, order
 * and reports also serve NGOSearchFolder (see FolderCalls).
 */
final class SearchCalls {
	/** Layout of a text page for the word boxes of NGOGetFTSText: character width, line height, margin. */
	private static final int CHAR_WIDTH = 10, LINE_HEIGHT = 20, MARGIN = 10;

	static void register(Calls calls) {
		calls.add("NGOSearchDocumentExt", SearchCalls::searchDocument);
		calls.add("NGOGetFTSText", SearchCalls::ftsText);
		calls.add("NGOEasySearch", SearchCalls::easySearch);
		calls.add("NGOEasySearchSuggestions", SearchCalls::suggestions);
	}

	/**
	 * Documents in the LookInFolder folders (with IncludeSubFolder Y their subtrees; 0 the whole
	 * cabinet) that match every criterion sent: Name (* any run of characters, else a part of the
	 * name), Owner, FullTextSearch (every word in the text), the date ranges, DataDefinitions and
	 * DataDefCriteria, GlobalIndexCriteria, Keywords, DocumentType, Size. Documents in the caller's
	 * trash only when IncludeSystemFolder starts with Y. Ordered by OrderBy or SortDDTfield in
	 * SortOrder, a batch of NoOfRecordsToFetch from StartFrom; ReportFlag Y writes them to a report.
	 */
	static String searchDocument(Request req, Store store) throws CallException {
		List<Integer> look = new ArrayList<>();
		for (Request l : req.all("LookInFolder"))
			look.add(store.folder(l.text().isBlank() ? 0 : index(l.text(), "Folder")).index);
		if (look.isEmpty())
			look.add(0);
		boolean subtree = req.flag("IncludeSubFolder");
		String name = req.text("Name").trim(), owner = req.text("Owner").trim();
		String type = !req.has("DocumentTypeFlag") || req.flag("DocumentTypeFlag") ? req.text("DocumentType").trim() : "";
		List<String> words = words(req.has("FullTextSearch") ? req.text("FullTextSearch") : req.text("FullText"));
		List<Integer> dataDefs = dataDefs(req, store);
		List<Request> criteria = criteria(req, "DataDefCriteria");
		List<Request> global = criteria(req, "GlobalIndexCriteria");
		List<String> keywords = new ArrayList<>();
		for (Request k : req.all("Keyword"))
			if (!k.text().isBlank())
				keywords.add(k.text().trim());
		boolean metaData = !req.all("MetaDataCriteria").isEmpty();
		String trash = req.session.user.trash, systemFolders = req.text("IncludeSystemFolder").trim();
		List<Store.Document> hits = new ArrayList<>();
		for (Store.Document d : store.documents.values()) {
			Store.Folder in = store.folders.get(d.folder);
			if (in != null && look.stream().anyMatch(l -> d.folder == l || ((subtree || l == 0) && within(store, in, l)))
					&& (systemFolders.startsWith("Y") || trash.isBlank() || !String.valueOf(d.folder).equals(trash.trim()))
					&& nameMatches(name, d.name) && (owner.isEmpty() || owner.equalsIgnoreCase(store.userName(d.owner)))
					&& (type.isEmpty() || type.equals("*") || type.equalsIgnoreCase("All") || type.equalsIgnoreCase(d.type))
					&& inDates(req, d.created, d.revised) && inRange(req.text("Size"), String.valueOf(content(store, d).length))
					&& (dataDefs.isEmpty() || dataDefs.contains(d.dataDef)) && matches(d.dataDef, d.values::get, criteria)
					&& matches(-1, id -> first(d.globalValues.get(id)), global)
					&& keywords.stream().allMatch(k -> d.keywords.stream().anyMatch(x -> FolderCalls.compare(x, "=", k))) && !metaData
					&& (words.isEmpty() || rank(text(store, d), words) > 0))
				hits.add(d);
		}
		Function<Store.Document, String> key = sortKey(req, store, d -> d.name, d -> d.owner, d -> d.created, d -> d.revised,
				d -> d.dataDef, d -> d.values);
		Comparator<Store.Document> order = Comparator.comparing(key).thenComparingInt(d -> d.index);
		hits.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		if (req.flag("ReportFlag"))
			return report(req, store, hits, d -> d.name, d -> d.owner, d -> d.created, d -> d.revised, d -> d.dataDef,
					d -> d.values, "DocumentName");
		List<Store.Document> page = page(req, hits);
		boolean data = req.flag("DataAlsoFlag"), thumbnails = req.flag("ThumbnailAlsoFlag");
		Answer a = Answer.ok(req).open("SearchResults");
		for (Store.Document d : page) {
			a.open("SearchResult").open("Document");
			describe(a, store, req.session, d);
			if (!words.isEmpty()) {
				String text = text(store, d);
				a.add("Rank", rank(text, words)).add("TextValue", snippet(text, words.get(0)));
			}
			if (thumbnails)
				a.add("ImageData", Base64.getEncoder().encodeToString(thumbnail(store, d)));
			if (data)
				DataDefCalls.values(a, store, d.dataDef, d.values);
			a.close("Document").close("SearchResult");
		}
		return a.close("SearchResults").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size())
				.add("MaximumHitCount", req.flag("MaximumHitCountFlag") ? hits.size() : "").toString();
	}

	/** A document found, with the caller's rights on it (see FolderCalls.rights). */
	static void describe(Answer a, Store store, Store.Session session, Store.Document d) {
		Store.DataDef dd = store.dataDefs.get(d.dataDef);
		byte[] content = content(store, d);
		a.add("DocumentIndex", d.index).add("DocumentName", d.name).add("ParentFolderIndex", d.folder)
				.add("Owner", store.userName(d.owner)).add("OwnerIndex", d.owner).add("OwnerType", "U")
				.add("Author", store.userName(d.owner)).add("DocumentAuthor", store.userName(d.owner))
				.add("CreationDateTime", d.created).add("RevisedDateTime", d.revised).add("AccessDateTime", d.revised)
				.add("DocumentType", d.type).add("CreatedByAppName", d.extension).add("DocumentSize", content.length)
				.add("NoOfPages", ContentCalls.pageCount(d, content)).add("Comment", d.comment).add("DocumentVersionNo", d.version)
				.add("ISIndex", d.image + "#" + store.imageVolume + "#").add("DataDefIndex", dd == null ? 0 : dd.index)
				.add("DataDefName", dd == null ? "" : dd.name)
				.add("LoginUserRights", FolderCalls.rights(store, session, "D", d.index, d.owner))
				.add("VersionFlag", d.versionFlag).add("AccessType", d.accessType).add("CheckoutStatus", d.checkedOutBy == 0 ? "N" : "Y").add("CheckoutBy", store.userName(d.checkedOutBy))
				.add("DocumentLock", d.lockedBy == 0 ? "N" : "Y").add("LockByUserIndex", d.lockedBy == 0 ? "" : d.lockedBy)
				.add("LockByUser", store.userName(d.lockedBy)).add("LockByUserName", store.userName(d.lockedBy)).add("ReferenceFlag", "N")
				.add("LinkDocFlag", d.globalValues.isEmpty() ? "N" : "Y")
				.add("AnnotationFlag", store.annotations.values().stream().anyMatch(n -> n.document == d.index) ? "Y" : "N")
				.add("ISSecureFlag", "N").add("RecordFlag", "N").add("DocOrderNo", d.index)
				.add("UsefulInfo", "");
	}

	/** Whether a name matches: * stands for any run of characters, else any part of the name (any case). */
	static boolean nameMatches(String wanted, String name) {
		if (wanted.isEmpty() || wanted.equals("*"))
			return true;
		return wanted.contains("*") ? FolderCalls.wildcard(wanted, name)
				: name.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
	}

	/** The CreationDateRange and RevisedDateRange (AccessDateRange too, as access is not kept apart) sent. */
	static boolean inDates(Request req, String created, String revised) {
		String accessed = req.has("AccessDateRange") ? req.text("AccessDateRange") : req.text("AccessedDateRange");
		return inRange(req.text("CreationDateRange"), created) && inRange(req.text("RevisedDateRange"), revised)
				&& inRange(accessed, revised);
	}

	/**
	 * "BETWEEN,from,to" (both ends included), or an operator and a value ("<=,1024"); numbers
	 * compare as numbers, dates ("yyyy-M-d H:m:s", padded or not) as dates. Empty: any value.
	 */
	static boolean inRange(String range, String value) {
		String[] parts = range.trim().split(",", -1);
		if (range.isBlank())
			return true;
		if (parts[0].trim().equalsIgnoreCase("BETWEEN") && parts.length == 3)
			return (parts[1].isBlank() || FolderCalls.compare(dateKey(value), ">=", dateKey(parts[1].trim())))
					&& (parts[2].isBlank() || FolderCalls.compare(dateKey(value), "<=", dateKey(parts[2].trim())));
		if (parts.length == 2)
			return FolderCalls.compare(dateKey(value), parts[0].trim(), dateKey(parts[1].trim()));
		throw new IllegalArgumentException("range " + range);
	}

	private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?: (\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

	/** A date as "yyyy-MM-dd HH:mm:ss", which orders as text; any other value as it is. */
	private static String dateKey(String value) {
		Matcher m = DATE.matcher(value.trim());
		if (!m.matches())
			return value;
		int[] parts = new int[5];
		for (int i = 0; i < parts.length; i++)
			parts[i] = m.group(i + 2) == null ? 0 : Integer.parseInt(m.group(i + 2));
		return String.format("%s-%02d-%02d %02d:%02d:%02d", m.group(1), parts[0], parts[1], parts[2], parts[3], parts[4]);
	}

	/** The data definitions of DataDefinitions; one that the cabinet does not have is refused. */
	static List<Integer> dataDefs(Request req, Store store) throws CallException {
		List<Integer> out = new ArrayList<>();
		for (Request d : req.all("DataDefinitions"))
			for (Request i : d.all("DataDefIndex"))
				if (!i.text().isBlank() && !i.text().trim().equals("0"))
					out.add(store.dataDef(index(i.text(), "Data definition")).index);
		return out;
	}

	private static List<Request> criteria(Request req, String name) {
		List<Request> out = new ArrayList<>();
		for (Request c : req.all(name))
			if (!c.text("IndexId").isBlank())
				out.add(c);
		return out;
	}

	/**
	 * Criteria joined in order, each to the next by its JoinCondition (AND, else OR). A criterion
	 * on another data definition than the object's fails (dataDef -1: global indexes, any). "**"
	 * asks for any value that is not empty.
	 */
	static boolean matches(int dataDef, Function<Integer, String> values, List<Request> criteria) {
		Boolean result = null;
		String join = "OR";
		for (Request c : criteria) {
			String value = values.apply(c.number("IndexId", -1)), wanted = c.text("IndexValue");
			boolean hit = (dataDef < 0 || c.text("DataDefIndex").isBlank() || dataDef == c.number("DataDefIndex", -1))
					&& value != null && (wanted.equals("**") ? !value.isBlank()
							: FolderCalls.compare(value, operator(c.text("Operator")), wanted));
			result = result == null ? hit : join.equalsIgnoreCase("AND") ? result && hit : result || hit;
			join = c.text("JoinCondition").trim();
		}
		return result == null || result;
	}

	private static String operator(String operator) {
		String op = operator.trim();
		return op.equalsIgnoreCase("like") ? "=" : op;
	}

	private static String first(List<String> values) {
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** Whether f lies anywhere below folder. */
	static boolean within(Store store, Store.Folder f, int folder) {
		for (int depth = 0; f != null && f.index != 0 && depth < 1000; depth++) {
			if (f.parent == folder)
				return true;
			f = store.folders.get(f.parent);
		}
		return false;
	}

	/**
	 * The sort value of an object: SortDDTfield ("dataDefIndex,fieldIndex") sorts on that field,
	 * else OrderBy 2 name, 3 owner, 4 created, 5 revised, other values the index.
	 */
	static <T extends Store.Item> Function<T, String> sortKey(Request req, Store store, Function<T, String> name,
			Function<T, Integer> owner, Function<T, String> created, Function<T, String> revised,
			Function<T, Integer> dataDef, Function<T, Map<Integer, String>> values) {
		String[] field = req.text("SortDDTfield").trim().split(",");
		if (field.length == 2) {
			int dd = Integer.parseInt(field[0].trim()), id = Integer.parseInt(field[1].trim());
			return o -> dataDef.apply(o) == dd ? sortable(values.apply(o).getOrDefault(id, "")) : "";
		}
		return switch (req.number("OrderBy", 1)) {
			case 2 -> o -> name.apply(o).toLowerCase(Locale.ROOT);
			case 3 -> o -> store.userName(owner.apply(o)).toLowerCase(Locale.ROOT);
			case 4 -> created;
			case 5 -> revised;
			default -> o -> String.format("%010d", o.index);
		};
	}

	/** A field value as a sort key: numbers by their value, other text in any case. */
	private static String sortable(String value) {
		try {
			return String.format("%030.10f", Double.parseDouble(value.trim()) + 1e18);
		} catch (NumberFormatException e) {
			return value.toLowerCase(Locale.ROOT);
		}
	}

	/** The batch of StartFrom (1-based) and NoOfRecordsToFetch (all for 0 or none). */
	static <T> List<T> page(Request req, List<T> hits) {
		int from = Math.max(1, req.number("StartFrom", 1)) - 1, count = req.number("NoOfRecordsToFetch", 0);
		return hits.subList(Math.min(from, hits.size()), count > 0 ? Math.min(hits.size(), from + count) : hits.size());
	}

	/**
	 * A workbook (xlsx) of every object found, with the ReportColumnList columns (Name, Owner,
	 * CreatedDate, ModifiedDate, AccessedDate, DataClass; when empty, the name, owner and dates) and
	 * the ReportDataDefColumnList fields; with no ReportColumnList at all, the columns of the folder
	 * and document report (DOCUMENT NAME or FOLDER NAME and FOLDER PATH, OWNER, the dates, DATA CLASS,
	 * a document's SIZE and PAGES) and, with DataAlsoFlag Y, a column for each field of the objects'
	 * data classes, by its name. Written to ReportLocation (else the temporary folder); the answer
	 * names the file by its whole path.
	 */
	static <T extends Store.Item> String report(Request req, Store store, List<T> hits, Function<T, String> name,
			Function<T, Integer> owner, Function<T, String> created, Function<T, String> revised,
			Function<T, Integer> dataDef, Function<T, Map<Integer, String>> values, String nameColumn) throws CallException {
		List<String> columns = new ArrayList<>();
		for (String c : req.text("ReportColumnList").split(","))
			if (!c.replace("\"", "").isBlank())
				columns.add(c.replace("\"", "").trim());
		Set<String> dataFields = new LinkedHashSet<>();
		if (columns.isEmpty() && req.has("ReportColumnList"))
			columns.addAll(List.of(nameColumn, "Owner", "CreatedDate", "ModifiedDate"));
		else if (columns.isEmpty()) {
			columns.addAll(nameColumn.equals("FolderName")
					? List.of("FOLDER NAME", "FOLDER PATH", "OWNER", "CREATED DATE", "MODIFIED DATE", "ACCESSED DATE", "DATA CLASS")
					: List.of("DOCUMENT NAME", "OWNER", "CREATED DATE", "MODIFIED DATE", "ACCESSED DATE", "DATA CLASS", "SIZE", "PAGES"));
			for (T o : hits)
				if (req.flag("DataAlsoFlag") && store.dataDefs.containsKey(dataDef.apply(o)))
					store.dataDefs.get(dataDef.apply(o)).fields.forEach(f -> dataFields.add(f.name));
		}
		Map<String, Integer> fields = new LinkedHashMap<>();
		for (Request f : req.all("DataClassOutputField"))
			fields.put(f.text("DataClassFieldName").trim(), f.number("DataClassFieldId", -1));
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			Sheet sheet = book.createSheet();
			List<String> head = new ArrayList<>(columns);
			head.addAll(fields.keySet());
			head.addAll(dataFields);
			row(sheet, head);
			for (T o : hits) {
				List<String> cells = new ArrayList<>();
				Store.DataDef dd = store.dataDefs.get(dataDef.apply(o));
				for (String c : columns)
					cells.add(switch (c.toLowerCase(Locale.ROOT).replace(" ", "")) {
						case "owner" -> store.userName(owner.apply(o));
						case "createddate" -> created.apply(o);
						case "modifieddate", "accesseddate" -> revised.apply(o);
						case "dataclass" -> dd == null ? "" : dd.name;
						case "folderpath" -> o instanceof Store.Folder f ? FolderCalls.path(store, f) : "";
						case "size" -> o instanceof Store.Document d ? String.valueOf(content(store, d).length) : "";
						case "pages" -> o instanceof Store.Document d ? String.valueOf(ContentCalls.pageCount(d, content(store, d))) : "";
						default -> name.apply(o);
					});
				for (int id : fields.values())
					cells.add(values.apply(o).getOrDefault(id, ""));
				for (String field : dataFields)
					cells.add(dd == null ? "" : dd.fields.stream().filter(f -> f.name.equals(field))
							.map(f -> values.apply(o).getOrDefault(f.id, "")).findFirst().orElse(""));
				row(sheet, cells);
			}
			Path dir = Path.of(req.text("ReportLocation").isBlank() ? System.getProperty("java.io.tmpdir") : req.text("ReportLocation").trim());
			Path file = Files.createTempFile(Files.createDirectories(dir), "Omni_SearchReport", ".xlsx");
			try (OutputStream out = Files.newOutputStream(file)) {
				book.write(out);
			}
			store.reportFiles.add(file.toAbsolutePath().toString());
			return Answer.ok(req).add("ReportFileName", file.toAbsolutePath()).add("TotalNoOfRecords", hits.size()).toString();
		} catch (IOException | RuntimeException e) {
			throw new CallException(CallException.INTERNAL, "Report not written: " + e.getMessage());
		}
	}

	/** An empty value gets a blank cell: a streaming reader fails on an empty shared string. */
	private static void row(Sheet sheet, List<String> cells) {
		Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
		for (int c = 0; c < cells.size(); c++) {
			Cell cell = row.createCell(c);
			if (!cells.get(c).isEmpty())
				cell.setCellValue(cells.get(c));
		}
	}

	private static int index(String value, String what) throws CallException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw CallException.notFound(what + " " + value.trim());
		}
	}

	static byte[] content(Store store, Store.Document d) {
		byte[] c = store.images.get(d.image);
		return c == null ? new byte[0] : c;
	}

	/** The text of each page: a PDF's pages, a text's parts between form feeds; none for other content. */
	static List<String> pages(Store store, Store.Document d) {
		byte[] c = content(store, d);
		List<String> out = new ArrayList<>();
		if (c.length > 4 && new String(c, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
			try (PDDocument pdf = PDDocument.load(c)) {
				PDFTextStripper stripper = new PDFTextStripper();
				for (int p = 1; p <= pdf.getNumberOfPages(); p++) {
					stripper.setStartPage(p);
					stripper.setEndPage(p);
					out.add(stripper.getText(pdf));
				}
			} catch (IOException e) {
				out.clear();
			}
			return out;
		}
		String text = new String(c, StandardCharsets.UTF_8);
		if (text.indexOf('\0') >= 0 || text.indexOf('\uFFFD') >= 0)
			return out;
		for (String p : text.split("\f", -1))
			out.add(p);
		return out;
	}

	static String text(Store store, Store.Document d) {
		return String.join("\n", pages(store, d));
	}

	/** The words of a full-text query: quotes, brackets, wildcards and the operators dropped. */
	static List<String> words(String query) {
		List<String> out = new ArrayList<>();
		for (String w : query.replaceAll("[\"()*%]|~\\d+", " ").trim().split("\\s+"))
			if (!w.isBlank() && !Set.of("and", "or", "not", "near", "formsof", "&&").contains(w.toLowerCase(Locale.ROOT)))
				out.add(w.toLowerCase(Locale.ROOT));
		return out;
	}

	/** How often the words occur in the text, 0 unless every one does. */
	static int rank(String text, List<String> words) {
		String lower = text.toLowerCase(Locale.ROOT);
		int total = 0;
		for (String w : words) {
			int n = 0;
			for (int at = lower.indexOf(w); at >= 0; at = lower.indexOf(w, at + w.length()))
				n++;
			if (n == 0)
				return 0;
			total += n;
		}
		return total;
	}

	private static String snippet(String text, String word) {
		int at = Math.max(0, text.toLowerCase(Locale.ROOT).indexOf(word));
		return text.substring(Math.max(0, at - 30), Math.min(text.length(), at + word.length() + 30)).replaceAll("\\s+", " ").trim();
	}

	/** A 100-pixel-wide PNG: the image itself scaled, else the first lines of the text. */
	static byte[] thumbnail(Store store, Store.Document d) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(content(store, d)));
			BufferedImage thumb;
			if (image != null) {
				int h = Math.max(1, image.getHeight() * 100 / Math.max(1, image.getWidth()));
				thumb = new BufferedImage(100, h, BufferedImage.TYPE_INT_RGB);
				thumb.createGraphics().drawImage(image, 0, 0, 100, h, null);
			} else {
				thumb = new BufferedImage(100, 130, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = thumb.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 100, 130);
				g.setColor(Color.BLACK);
				try {
					g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 8));
					String[] lines = text(store, d).split("\n");
					for (int i = 0; i < Math.min(12, lines.length); i++)
						g.drawString(lines[i], 4, 12 + i * 10);
				} catch (RuntimeException | InternalError e) {
					// a machine without fonts gets a blank page
				}
				g.dispose();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * The text of DocumentIndex for highlighting: PagesCount and, for each page n from 0, "Data n"
	 * (its words separated by single spaces) and "Page n" (a "left,top,right,bottom#" box for each
	 * of those words, as the page is laid out in fixed-width characters).
	 */
	static String ftsText(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		List<String> pages = pages(store, d);
		if (pages.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "Document " + d.name + " holds no text.");
		Answer a = Answer.ok(req).add("PagesCount", pages.size());
		for (int p = 0; p < pages.size(); p++) {
			StringBuilder data = new StringBuilder(), boxes = new StringBuilder();
			String[] lines = pages.get(p).split("\r?\n");
			for (int line = 0; line < lines.length; line++) {
				int col = 0;
				for (String word : lines[line].split(" ", -1)) {
					if (!word.isBlank()) {
						int left = MARGIN + col * CHAR_WIDTH, top = MARGIN + line * LINE_HEIGHT;
						data.append(data.length() > 0 ? " " : "").append(word.strip());
						boxes.append(left).append(',').append(top).append(',').append(left + word.length() * CHAR_WIDTH)
								.append(',').append(top + LINE_HEIGHT - 4).append('#');
					}
					col += word.length() + 1;
				}
			}
			a.add("Data " + p, data).add("Page " + p, boxes);
		}
		// the whole text too, its pages parted by form feeds (the OCR text of the document)
		return a.open("FTSDataList").open("FTSData").add("ObjectType", 1).add("Text", String.join("\f", pages))
				.close("FTSData").close("FTSDataList").toString();
	}

	/**
	 * Documents whose name, text or data definition values hold every word of SearchText (words
	 * joined by &amp;&amp; too); SearchField name or content narrows where. Sort name or
	 * createdDate (else the score, the occurrences) in Order asc or desc, BatchSize of them from
	 * From (0-based). Facets count the owners and data definitions of all documents found.
	 */
	static String easySearch(Request req, Store store) {
		List<String> words = words(req.text("SearchText").replace("&&", " "));
		String field = req.text("SearchField").trim().toLowerCase(Locale.ROOT);
		Map<Store.Document, Integer> score = new LinkedHashMap<>();
		for (Store.Document d : store.documents.values()) {
			Store.DataDef dd = store.dataDefs.get(d.dataDef);
			String text = switch (field) {
				case "name" -> d.name;
				case "content" -> text(store, d);
				default -> d.name + "\n" + text(store, d) + "\n" + (dd == null ? "" : dd.name) + "\n" + String.join("\n", d.values.values());
			};
			int s = words.isEmpty() ? 0 : rank(text, words);
			if (s > 0)
				score.put(d, s);
		}
		List<Store.Document> hits = new ArrayList<>(score.keySet());
		String sort = req.text("Sort").trim();
		Comparator<Store.Document> order = sort.equalsIgnoreCase("name") ? Comparator.comparing(d -> d.name.toLowerCase(Locale.ROOT))
				: sort.equalsIgnoreCase("createdDate") ? Comparator.comparing(d -> d.created) : Comparator.comparing(score::get);
		order = order.thenComparingInt(d -> d.index);
		hits.sort("desc".equalsIgnoreCase(req.text("Order").trim()) || (!sort.equalsIgnoreCase("name")
				&& !sort.equalsIgnoreCase("createdDate") && !"asc".equalsIgnoreCase(req.text("Order").trim())) ? order.reversed() : order);
		int from = Math.max(0, req.number("From", 0)), size = req.number("BatchSize", 10);
		List<Store.Document> batch = hits.subList(Math.min(from, hits.size()), Math.min(hits.size(), from + Math.max(0, size)));
		Map<String, Integer> owners = new LinkedHashMap<>(), classes = new LinkedHashMap<>();
		for (Store.Document d : hits) {
			owners.merge(store.userName(d.owner), 1, Integer::sum);
			Store.DataDef dd = store.dataDefs.get(d.dataDef);
			if (dd != null)
				classes.merge(dd.name, 1, Integer::sum);
		}
		Answer a = Answer.ok(req).open("Documents");
		for (Store.Document d : batch) {
			Store.DataDef dd = store.dataDefs.get(d.dataDef);
			StringBuilder source = new StringBuilder("{").append(json("name")).append(':').append(json(d.name)).append(',')
					.append(json("owner")).append(':').append(json(store.userName(d.owner))).append(',').append(json("createdDate"))
					.append(':').append(json(d.created)).append(',').append(json("dataClass")).append(':')
					.append(json(dd == null ? "" : dd.name));
			if (dd != null)
				for (Store.Field f : dd.fields)
					source.append(',').append(json(f.name)).append(':').append(json(d.values.getOrDefault(f.id, "")));
			String text = text(store, d);
			Store.Folder in = store.folders.get(d.folder);
			StringBuilder path = new StringBuilder(store.cabinetName).append('\\');
			if (in != null && in.index != 0)
				path.append(FolderCalls.path(store, in).replace('/', '\\')).append('\\');
			a.open("Document").add("DocumentID", d.index).add("DocumentSource", source.append('}'))
					.add("Highlight0", d.name).add("Highlight1", snippet(text, words.get(0)))
					.add("DocumentRights", FolderCalls.rights(store, req.session, "D", d.index, d.owner)).add("DataClassRights", FolderCalls.ALL_RIGHTS)
					.add("ObjectPath", path).add("CheckOutByUser", store.userName(d.checkedOutBy))
					.add("CheckOutStatus", d.checkedOutBy == 0 ? "N" : "Y").add("DocumentLock", d.lockedBy == 0 ? "N" : "Y")
					.add("LockByUser", d.lockedBy == 0 ? "" : d.lockedBy).add("ISIndex", d.image + "#" + store.imageVolume + "#")
					.add("ParentFolderIndex", d.folder).add("ReferenceFlag", "N").add("NoOfPages", ContentCalls.pageCount(d, content(store, d)))
					.add("RecordFlag", "N").add("RMObjectType", "")
					.add("ThumbNailData", req.flag("thumbnailalsoflag") ? Base64.getEncoder().encodeToString(thumbnail(store, d)) : "")
					.close("Document");
		}
		return a.close("Documents").add("Facets", "{" + json("owner") + ":" + counts(owners) + "," + json("dataClass") + ":"
				+ counts(classes) + "}").add("From", from).add("NoOfRecordsReturned", batch.size())
				.add("TotalNoOfRecords", hits.size()).add("SearchedKeyword", "{" + json("keyword") + ":"
						+ json(req.text("SearchText").trim()) + "}").toString();
	}

	/**
	 * Up to BatchSize distinct document names, data definition values and keywords that start with
	 * SearchText (any case), as {"suggestions":[...]}.
	 */
	static String suggestions(Request req, Store store) {
		String start = req.text("SearchText").trim().toLowerCase(Locale.ROOT);
		Set<String> found = new LinkedHashSet<>();
		List<String> candidates = new ArrayList<>();
		for (Store.Document d : store.documents.values()) {
			candidates.add(d.name);
			candidates.addAll(d.values.values());
		}
		for (Store.Keyword k : store.keywords.values())
			candidates.add(k.name);
		int size = req.number("BatchSize", 5);
		for (String c : candidates)
			if (!start.isEmpty() && found.size() < size && c.toLowerCase(Locale.ROOT).startsWith(start))
				found.add(c);
		StringBuilder list = new StringBuilder();
		for (String s : found)
			list.append(list.length() > 0 ? "," : "").append(json(s));
		return Answer.ok(req).add("Suggestions", "{" + json("suggestions") + ":[" + list + "]}").toString();
	}

	private static String counts(Map<String, Integer> counts) {
		StringBuilder out = new StringBuilder("{");
		counts.forEach((k, v) -> out.append(out.length() > 1 ? "," : "").append(json(k)).append(':').append(v));
		return out.append('}').toString();
	}

	private static String json(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return out.append('"').toString();
	}
}
