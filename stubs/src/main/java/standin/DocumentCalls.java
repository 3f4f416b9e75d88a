// Stand-in for the document server, for local runs and tests: documents, their locks, check-outs,
// shortcuts and versions.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * NGOGetDocumentProperty, NGOGetDocumentListExt, NGOChangeDocumentProperty,
 * NGOCheckinCheckoutExt, NGOMoveDocumentExt,
 * NGOCopyDocumentExt, NGOGetFolderIdForName, NGOCreateReferences, NGODeleteReferences,
 * NGOMoveReferences, the version calls, NGOSearchUserListExt and NGOExecuteUserSQL.
 */
final class DocumentCalls {
	static void register(Calls calls) {
		calls.add("NGOGetDocumentProperty", DocumentCalls::documentProperty);
		calls.add("NGOGetDocumentListExt", DocumentCalls::documentList);
		calls.add("NGOChangeDocumentProperty", DocumentCalls::changeDocumentProperty);
		calls.add("NGOCheckinCheckoutExt", DocumentCalls::checkinCheckout);
		calls.add("NGOMoveDocumentExt", DocumentCalls::moveDocuments);
		calls.add("NGOCopyDocumentExt", DocumentCalls::copyDocuments);
		calls.add("NGOGetFolderIdForName", DocumentCalls::folderIdForName);
		calls.add("NGOCreateReferences", DocumentCalls::createReference);
		calls.add("NGODeleteReferences", DocumentCalls::deleteReferences);
		calls.add("NGOMoveReferences", DocumentCalls::moveReference);
		calls.add("NGOGetVersionList", DocumentCalls::versionList);
		calls.add("NGOCreateDocumentVersion", DocumentCalls::createVersion);
		calls.add("NGOSetAsLatestVersion", DocumentCalls::setLatestVersion);
		calls.add("NGODeleteDocumentVersion", DocumentCalls::deleteVersion);
		calls.add("NGOModifyDocumentVersion", DocumentCalls::modifyVersion);
		calls.add("NGOSearchUserListExt", DocumentCalls::searchUsers);
		calls.add("NGOExecuteUserSQL", DocumentCalls::userSql);
	}

	/** The document's properties; a VersionNo shows that version's number, content and author. */
	static String documentProperty(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		Store.Version v = req.text("VersionNo").isBlank() ? current(d) : version(d, req.text("VersionNo"));
		Answer a = Answer.ok(req);
		document(a, store, req.session, d, v, false, req.flag("DataAlsoFlag"));
		a.open("Keywords");
		for (String k : d.keywords)
			a.open("KeywordProperty").add("Keyword", k).close("KeywordProperty");
		a.close("Keywords");
		return globalIndexes(a, store, d).toString();
	}

	/** One Document element: the document as it is, or as version v; with data, its field values. */
	private static void document(Answer a, Store store, Store.Session session, Store.Document d, Store.Version v,
			boolean reference, boolean data) {
		Store.DataDef dataDef = store.dataDefs.get(d.dataDef);
		byte[] content = store.images.getOrDefault(v.image, new byte[0]);
		a.open("Document").add("DocumentIndex", d.index).add("DocumentName", d.name).add("ParentFolderIndex", d.folder)
				.add("Owner", store.userName(d.owner)).add("OwnerIndex", d.owner).add("OwnerType", "U")
				.add("DocumentAuthor", store.userName(v.createdBy)).add("CreationDateTime", d.created)
				.add("RevisedDateTime", d.revised).add("AccessDateTime", d.revised).add("ExpiryDateTime", "")
				.add("DocumentSize", content.length).add("NoOfPages", ContentCalls.pageCount(d, content))
				.add("CreatedByAppName", d.extension).add("DocumentType", d.type).add("ISIndex", v.image + "#" + store.imageVolume + "#")
				.add("DocumentVersionNo", v.no).add("VersionFlag", d.versionFlag).add("AccessType", d.accessType)
				.add("Comment", d.comment).add("CheckoutStatus", d.checkedOutBy != 0 ? "Y" : "N")
				.add("CheckoutBy", store.userName(d.checkedOutBy)).add("DocumentLock", d.lockedBy != 0 ? "Y" : "N")
				.add("LockByUser", store.userName(d.lockedBy)).open("LockByUserInfo").add("Name", store.userName(d.lockedBy))
				.add("Index", d.lockedBy).close("LockByUserInfo").add("DataDefIndex", dataDef == null ? 0 : dataDef.index)
				.add("DataDefName", dataDef == null ? "" : dataDef.name)
				.add("LoginUserRights", FolderCalls.rights(store, session, "D", d.index, d.owner)).add("ReferenceFlag", reference ? "Y" : "N")
				.add("AnnotationFlag", store.annotations.values().stream().anyMatch(n -> n.document == d.index) ? "Y" : "N")
				.add("LinkDocFlag", d.globalValues.isEmpty() ? "N" : "Y").add("UsefulInfo", "")
				.add("DocOrderNo", d.index).add("ISSecureFlag", "N").add("RecordFlag", "N");
		if (data)
			DataDefCalls.values(a, store, d.dataDef, d.values);
		a.close("Document");
	}

	/** The document's global index values, one Field a value. */
	private static Answer globalIndexes(Answer a, Store store, Store.Document d) {
		a.open("GlobalIndexes").open("Fields");
		for (Map.Entry<Integer, List<String>> e : d.globalValues.entrySet()) {
			Store.Field f = store.globalIndexes.get(e.getKey());
			for (String value : e.getValue())
				a.open("Field").add("IndexId", e.getKey()).add("IndexName", f == null ? "" : f.name)
						.add("IndexType", f == null ? "" : f.type).add("IndexValue", value)
						.add("IndexLength", f == null ? "" : f.length).add("IndexFlag", f == null ? "" : f.flag)
						.add("Pickable", f == null ? "N" : f.pickable).close("Field");
		}
		return a.close("Fields").close("GlobalIndexes");
	}

	/**
	 * The documents of FolderIndex (with RecursiveFlag Y of its sub-folders too) and the documents
	 * shown there as shortcuts; DocCountOnly Y answers only their number. Ordered by OrderBy (1
	 * index, 2 name, 3 owner, 4 type, 5 revised, 11 size) in SortOrder, the batch after the
	 * document PreviousIndex; then the folder's folder shortcuts, NoOfReferenceToFetch of them after
	 * PreviousRefIndex.
	 */
	static String documentList(Request req, Store store) throws CallException {
		Store.Folder folder = store.folder(req.index("FolderIndex", "Folder"));
		boolean recursive = req.flag("RecursiveFlag");
		List<Store.Document> docs = new ArrayList<>();
		List<Store.Document> shortcuts = new ArrayList<>();
		for (Store.Document d : store.documents.values())
			if (d.folder == folder.index || (recursive && below(store, d.folder, folder.index)))
				docs.add(d);
		for (Store.Reference r : store.references)
			if (r.folder() == folder.index && r.type().equals("D") && store.documents.containsKey(r.object()))
				shortcuts.add(store.documents.get(r.object()));
		docs.addAll(shortcuts);
		if (req.flag("DocCountOnly"))
			return Answer.ok(req).add("NoOfDocuments", docs.size()).toString();
		int only = req.number("DocumentIndex", 0);
		if (only != 0)
			docs.removeIf(d -> d.index != only);
		List<Store.Document> page = batch(req, docs, order(store, req.number("OrderBy", 1), req.text("SortOrder")),
				"PreviousIndex", "NoOfRecordsToFetch", d -> d.index);
		Answer a = Answer.ok(req).open("Documents");
		for (Store.Document d : page)
			document(a, store, req.session, d, current(d), shortcuts.contains(d) && d.folder != folder.index,
					req.flag("DataAlsoFlag"));
		a.close("Documents").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", docs.size());
		List<Store.Folder> folders = new ArrayList<>();
		for (Store.Reference r : store.references)
			if (r.folder() == folder.index && r.type().equals("F") && store.folders.containsKey(r.object()))
				folders.add(store.folders.get(r.object()));
		Comparator<Store.Folder> refOrder = req.number("RefOrderBy", 2) == 2
				? Comparator.comparing((Store.Folder f) -> f.name, String.CASE_INSENSITIVE_ORDER).thenComparingInt(f -> f.index)
				: Comparator.comparingInt(f -> f.index);
		List<Store.Folder> refs = batch(req, folders, "D".equalsIgnoreCase(req.text("RefSortOrder").trim()) ? refOrder.reversed()
				: refOrder, "PreviousRefIndex", "NoOfReferenceToFetch", f -> f.index);
		a.open("FolderReferences");
		for (Store.Folder f : refs)
			a.open("Reference").add("FolderIndex", f.index).add("FolderName", f.name).close("Reference");
		return a.close("FolderReferences").add("NoOfReferenceFetched", refs.size()).add("TotalNoOfReference", folders.size())
				.toString();
	}

	/** Sorts the items and answers the batch after the item numbered by the named element. */
	private static <T> List<T> batch(Request req, List<T> items, Comparator<T> order, String previous, String count,
			ToIntFunction<T> index) {
		items.sort(order);
		int after = req.number(previous, 0), max = req.number(count, 0), from = 0;
		for (int i = 0; after != 0 && i < items.size(); i++)
			if (index.applyAsInt(items.get(i)) == after)
				from = i + 1;
		return items.subList(from, max > 0 ? Math.min(items.size(), from + max) : items.size());
	}

	private static Comparator<Store.Document> order(Store store, int orderBy, String sortOrder) {
		Comparator<Store.Document> order = switch (orderBy) {
			case 2 -> Comparator.comparing((Store.Document d) -> d.name, String.CASE_INSENSITIVE_ORDER);
			case 3 -> Comparator.comparing((Store.Document d) -> store.userName(d.owner), String.CASE_INSENSITIVE_ORDER);
			case 4 -> Comparator.comparing((Store.Document d) -> d.extension, String.CASE_INSENSITIVE_ORDER);
			case 5 -> Comparator.comparing((Store.Document d) -> d.revised);
			case 11 -> Comparator.comparingInt((Store.Document d) -> store.images.getOrDefault(d.image, new byte[0]).length);
			default -> Comparator.comparingInt((Store.Document d) -> 0);
		};
		order = order.thenComparingInt(d -> d.index);
		return "D".equalsIgnoreCase(sortOrder.trim()) ? order.reversed() : order;
	}

	/** Whether folder lies anywhere below ancestor. */
	private static boolean below(Store store, int folder, int ancestor) {
		Store.Folder f = store.folders.get(folder);
		for (int depth = 0; f != null && f.index != 0 && depth < 1000; depth++) {
			if (f.parent == ancestor)
				return true;
			f = store.folders.get(f.parent);
		}
		return false;
	}

	/**
	 * Changes what the Document element holds: name, owner (by name or OwnerIndex), version flag,
	 * access type, comment, the Keywords and the DataDefinition (by name) with its Fields. Refused
	 * while another user locks or checks the document out; every value is checked before any is set.
	 */
	static String changeDocumentProperty(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		free(store, req.session, d);
		String name = req.text("DocumentName").trim();
		if (req.has("DocumentName") && name.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "Document name is empty.");
		int owner = d.owner;
		if (!req.text("OwnerIndex").isBlank())
			owner = store.user(req.index("OwnerIndex", "User")).index;
		else if (!req.text("Owner").isBlank()) {
			Store.User u = store.userByName(req.text("Owner").trim());
			if (u == null)
				throw CallException.notFound("User " + req.text("Owner").trim());
			owner = u.index;
		}
		Store.DataDef dataDef = null;
		Map<Integer, String> values = new java.util.HashMap<>();
		String dataDefName = req.text("DataDefName").trim();
		if (!dataDefName.isEmpty()) {
			dataDef = store.dataDefs.values().stream().filter(x -> x.name.equalsIgnoreCase(dataDefName)).findFirst()
					.orElseThrow(() -> CallException.notFound("Data definition " + dataDefName));
			for (Request f : req.all("Field")) {
				int id = f.number("IndexId", -1);
				Store.Field field = dataDef.fields.stream().filter(x -> x.id == id).findFirst()
						.orElseThrow(() -> CallException.notFound("Field " + f.text("IndexId").trim() + " of " + dataDefName));
				values.put(id, DataDefCalls.checkValue(field, f.text("IndexValue")));
			}
		}
		int image = 0;
		if (!req.text("ISIndex").isBlank()) {
			// the content of the document's current version becomes the image "index#volume#" names
			String[] is = req.text("ISIndex").trim().split("#");
			try {
				image = Integer.parseInt(is[0].trim());
				if (is.length < 2 || Integer.parseInt(is[1].trim()) != store.imageVolume)
					image = -1;
			} catch (NumberFormatException e) {
				image = -1;
			}
			if (!store.images.containsKey(image))
				throw CallException.notFound("Image document " + req.text("ISIndex").trim());
		}
		if (!name.isEmpty())
			d.name = name;
		if (image != 0)
			current(d).image = image;
		d.owner = owner;
		if (req.has("VersionFlag"))
			d.versionFlag = req.text("VersionFlag").trim();
		if (req.has("AccessType"))
			d.accessType = req.text("AccessType").trim();
		if (req.has("Comment"))
			d.comment = req.text("Comment");
		if (req.has("Keywords")) {
			d.keywords.clear();
			for (Request k : req.all("KeywordProperty"))
				if (!k.text("Keyword").isBlank())
					d.keywords.add(k.text("Keyword").trim());
		}
		if (dataDef != null) {
			AuditCalls.dataClassChanged(req, store, "D", d.index, d.name, d.dataDef, dataDef.index);
			d.dataDef = dataDef.index;
			d.values.clear();
			d.values.putAll(values);
		}
		d.revised = Store.now();
		return globalIndexes(Answer.ok(req).add("DocumentIndex", d.index), store, d).toString();
	}

	/** CheckInOutFlag Y checks the Documents out to the caller, U undoes the caller's check-out. */
	static String checkinCheckout(Request req, Store store) throws CallException {
		String flag = req.text("CheckInOutFlag").trim().toUpperCase(Locale.ROOT);
		if (!flag.equals("Y") && !flag.equals("U"))
			throw new CallException(CallException.BAD_PARAMETER, "Invalid CheckInOutFlag " + flag);
		int me = req.session.user.index;
		List<Store.Document> docs = new ArrayList<>();
		for (Request r : req.all("Document")) {
			Store.Document d = store.document(r.index("DocumentIndex", "Document"));
			if (flag.equals("Y")) {
				free(store, req.session, d);
				if (d.checkedOutBy == me)
					throw new CallException(CallException.LOCKED, "Document " + d.name + " is checked out already.");
			} else if (d.checkedOutBy != me && !(d.checkedOutBy != 0 && UserCalls.admin(req.session)))
				throw new CallException(CallException.BAD_PARAMETER, d.name + " is not checked out by " + req.session.user.name + ".");
			docs.add(d);
		}
		Answer a = Answer.ok(req).open("Documents");
		for (Store.Document d : docs) {
			d.checkedOutBy = flag.equals("Y") ? me : 0;
			a.open("Document").add("DocumentIndex", d.index).add("DocumentName", d.name)
					.add("CheckoutStatus", flag.equals("Y") ? "Y" : "N").close("Document");
		}
		return a.close("Documents").toString();
	}

	/** Refuses a document that another user has locked or checked out. */
	private static void free(Store store, Store.Session session, Store.Document d) throws CallException {
		int me = session.user.index;
		if (d.lockedBy != 0 && d.lockedBy != me)
			throw new CallException(CallException.LOCKED, "Document " + d.name + " is locked by " + store.userName(d.lockedBy) + ".");
		if (d.checkedOutBy != 0 && d.checkedOutBy != me)
			throw new CallException(CallException.LOCKED, "Document " + d.name + " is checked out by " + store.userName(d.checkedOutBy) + ".");
	}

	/** The Documents, each from its ParentFolderIndex, after every one is checked. */
	private static List<Store.Document> documents(Request req, Store store) throws CallException {
		List<Store.Document> docs = new ArrayList<>();
		for (Request r : req.all("Document")) {
			Store.Document d = store.document(r.index("DocumentIndex", "Document"));
			if (!r.text("ParentFolderIndex").isBlank() && r.number("ParentFolderIndex", -1) != d.folder)
				throw CallException.notFound("Document " + d.index + " in folder " + r.text("ParentFolderIndex").trim());
			docs.add(d);
		}
		return docs;
	}

	/** Moves the Documents into DestFolderIndex. */
	static String moveDocuments(Request req, Store store) throws CallException {
		Store.Folder dest = store.folder(req.index("DestFolderIndex", "Folder"));
		List<Store.Document> docs = documents(req, store);
		for (Store.Document d : docs)
			free(store, req.session, d);
		Answer a = Answer.ok(req).open("Documents");
		for (Store.Document d : docs) {
			d.folder = dest.index;
			d.revised = Store.now();
			a.open("Document").add("DocumentIndex", d.index).add("ParentFolderIndex", d.folder).close("Document");
		}
		return a.close("Documents").toString();
	}

	/**
	 * Copies the Documents, with their content, values and keywords, into DestFolderIndex as new
	 * documents of the caller at version 1.0. With DuplicateName A a copy whose name the folder
	 * holds already gets " (n)" added.
	 */
	static String copyDocuments(Request req, Store store) throws CallException {
		Store.Folder dest = store.folder(req.index("DestFolderIndex", "Folder"));
		List<Store.Document> docs = documents(req, store);
		Answer a = Answer.ok(req).open("Documents");
		for (Store.Document d : docs) {
			Store.Document c = new Store.Document();
			c.index = Store.nextIndex(store.documents);
			c.name = d.name;
			c.extension = d.extension;
			if ("A".equalsIgnoreCase(req.text("DuplicateName").trim()))
				for (int n = 1; named(store, dest.index, c.name, c.extension); n++)
					c.name = d.name + " (" + n + ")";
			c.folder = dest.index;
			c.owner = req.session.user.index;
			c.type = d.type;
			c.comment = d.comment;
			c.dataDef = d.dataDef;
			c.values.putAll(d.values);
			c.keywords.addAll(d.keywords);
			Store.Version v = new Store.Version();
			v.createdBy = c.owner;
			v.image = store.addImage(store.images.getOrDefault(d.image, new byte[0]).clone());
			c.image = v.image;
			c.versions.add(v);
			store.documents.put(c.index, c);
			a.open("Document").add("DocumentIndex", c.index).add("DocumentName", c.name).close("Document");
		}
		return a.close("Documents").toString();
	}

	private static boolean named(Store store, int folder, String name, String extension) {
		return store.documents.values().stream()
				.anyMatch(d -> d.folder == folder && d.name.equalsIgnoreCase(name) && d.extension.equalsIgnoreCase(extension));
	}

	static String folderIdForName(Request req, Store store) throws CallException {
		Store.Folder parent = store.folder(req.index("ParentFolderIndex", "Folder"));
		String name = req.text("FolderName").trim();
		for (Store.Folder f : store.folders.values())
			if (f.index != 0 && f.parent == parent.index && f.name.equalsIgnoreCase(name))
				return Answer.ok(req).add("FolderIndex", f.index).add("FolderName", f.name).toString();
		throw CallException.notFound("Folder " + name);
	}

	/** The object (ObjectType D or F) of the request, by the named index. */
	private static Store.Item object(Store store, String type, Request r) throws CallException {
		return switch (type) {
			case "D" -> store.document(r.index("ObjectIndex", "Document"));
			case "F" -> store.folder(r.index("ObjectIndex", "Folder"));
			default -> throw new CallException(CallException.BAD_PARAMETER, "Invalid ObjectType " + type);
		};
	}

	/** Shows the object in FolderIndex too; once only, and not where it is. */
	static String createReference(Request req, Store store) throws CallException {
		String type = req.text("ObjectType").trim().toUpperCase(Locale.ROOT);
		Store.Item item = object(store, type, req);
		Store.Folder folder = store.folder(req.index("FolderIndex", "Folder"));
		int home = item instanceof Store.Document d ? d.folder : ((Store.Folder) item).parent;
		Store.Reference r = new Store.Reference(folder.index, type, item.index);
		if (home == folder.index || store.references.contains(r))
			throw new CallException(CallException.EXISTS, item.name + " is in " + folder.name + " already.");
		store.references.add(r);
		return Answer.ok(req).add("ObjectIndex", item.index).add("FolderIndex", folder.index).toString();
	}

	/** Removes from FolderIndex the shortcuts to each ObjectIndex of Objects; all must be there. */
	static String deleteReferences(Request req, Store store) throws CallException {
		String type = req.text("ObjectType").trim().toUpperCase(Locale.ROOT);
		Store.Folder folder = store.folder(req.index("FolderIndex", "Folder"));
		List<Store.Reference> gone = new ArrayList<>();
		for (Request o : req.all("Object")) {
			Store.Reference r = new Store.Reference(folder.index, type, o.number("ObjectIndex", -1));
			if (!store.references.contains(r))
				throw CallException.notFound("Shortcut to " + o.text("ObjectIndex").trim() + " in folder " + folder.index);
			gone.add(r);
		}
		store.references.removeAll(gone);
		return Answer.ok(req).add("NoOfReferencesDeleted", gone.size()).toString();
	}

	static String moveReference(Request req, Store store) throws CallException {
		String type = req.text("ObjectType").trim().toUpperCase(Locale.ROOT);
		Store.Item item = object(store, type, req);
		Store.Reference from = new Store.Reference(req.number("FromFolderIndex", -1), type, item.index);
		if (!store.references.contains(from))
			throw CallException.notFound("Shortcut to " + item.name + " in folder " + req.text("FromFolderIndex").trim());
		Store.Folder to = store.folder(req.index("ToFolderIndex", "Folder"));
		Store.Reference r = new Store.Reference(to.index, type, item.index);
		if (store.references.contains(r))
			throw new CallException(CallException.EXISTS, item.name + " is in " + to.name + " already.");
		store.references.set(store.references.indexOf(from), r);
		return Answer.ok(req).add("ObjectIndex", item.index).add("FolderIndex", to.index).toString();
	}

	private static Store.Version current(Store.Document d) {
		return d.versions.get(d.versions.size() - 1);
	}

	private static Store.Version version(Store.Document d, String no) throws CallException {
		for (Store.Version v : d.versions)
			if (same(v.no, no))
				return v;
		throw CallException.notFound("Version " + no.trim() + " of " + d.name);
	}

	private static boolean same(String a, String b) {
		try {
			return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
		} catch (NumberFormatException e) {
			return a.trim().equals(b.trim());
		}
	}

	/** The versions from VersionNo on, oldest first, at most NoOfRecordsToFetch. */
	static String versionList(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		BigDecimal from;
		try {
			from = new BigDecimal(req.text("VersionNo").trim());
		} catch (NumberFormatException e) {
			from = BigDecimal.ZERO;
		}
		List<Store.Version> hits = new ArrayList<>();
		for (Store.Version v : d.versions)
			if (new BigDecimal(v.no).compareTo(from) >= 0)
				hits.add(v);
		List<Store.Version> page = UserCalls.page(hits, 1, req.number("NoOfRecordsToFetch", 0));
		Answer a = Answer.ok(req).open("Versions");
		for (Store.Version v : page)
			a.open("Version").add("VersionNo", v.no).add("CreatedByUser", store.userName(v.createdBy))
					.add("CreationDateTime", v.created).add("CreatedByAppName", v.appName).add("VersionComment", v.comment)
					.add("ISIndex", v.image + "#" + store.imageVolume + "#").close("Version");
		return a.close("Versions").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size()).toString();
	}

	/** A new latest version with a copy of the content: the next major number, or the next minor one. */
	private static Store.Version newVersion(Store store, Store.Session session, Store.Document d, byte[] content,
			boolean major, String comment) {
		BigDecimal last = new BigDecimal(current(d).no);
		Store.Version v = new Store.Version();
		v.no = (major ? last.setScale(0, java.math.RoundingMode.DOWN).add(BigDecimal.ONE).setScale(1) : last.add(new BigDecimal("0.1")))
				.toPlainString();
		v.comment = comment;
		v.createdBy = session.user.index;
		v.appName = d.extension;
		v.image = store.addImage(content.clone());
		d.versions.add(v);
		d.version = v.no;
		d.image = v.image;
		d.revised = v.created;
		return v;
	}

	/** Keeps the current content as a new version; refused while another user locks or checks it out. */
	static String createVersion(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		free(store, req.session, d);
		Store.Version v = newVersion(store, req.session, d, store.images.getOrDefault(d.image, new byte[0]),
				req.flag("MajorVersion"), req.text("VersionComment"));
		return Answer.ok(req).add("DocumentVersionNo", v.no).add("ISIndex", v.image + "#" + store.imageVolume + "#").toString();
	}

	/** An older version's content becomes a new latest version. */
	static String setLatestVersion(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		free(store, req.session, d);
		Store.Version old = version(d, req.text("VersionNo"));
		if (old == current(d))
			throw new CallException(CallException.BAD_PARAMETER, "Version " + old.no + " is the latest already.");
		Store.Version v = newVersion(store, req.session, d, store.images.getOrDefault(old.image, new byte[0]), false,
				req.text("VersionComment"));
		return Answer.ok(req).add("DocumentVersionNo", v.no).add("ISIndex", v.image + "#" + store.imageVolume + "#").toString();
	}

	/** Deletes an older version; its content stays on the image server, whose index is answered. */
	static String deleteVersion(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		free(store, req.session, d);
		Store.Version v = version(d, req.text("VersionNo"));
		if (v == current(d))
			throw new CallException(CallException.BAD_PARAMETER, "The latest version " + v.no + " cannot be deleted.");
		d.versions.remove(v);
		return Answer.ok(req).add("ISIndex", v.image + "#" + store.imageVolume + "#").toString();
	}

	static String modifyVersion(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		version(d, req.text("VersionNo")).comment = req.text("VersionComment");
		return Answer.ok(req).toString();
	}

	/**
	 * Users (of GroupIndex when given) whose user, personal or family name matches the one given
	 * for it (empty any, "*" any run of characters), sorted by OrderBy (1 index, 2 name) in
	 * SortOrder, a page of NoOfRecordsToFetch from StartFrom.
	 */
	static String searchUsers(Request req, Store store) throws CallException {
		Store.Group group = null;
		if (!req.text("GroupIndex").isBlank()) {
			group = store.groups.get(req.index("GroupIndex", "Group"));
			if (group == null)
				throw CallException.notFound("Group " + req.text("GroupIndex").trim());
		}
		String user = req.text("UserName").trim(), personal = req.text("PersonalName").trim(), family = req.text("FamilyName").trim();
		boolean any = user.isEmpty() && personal.isEmpty() && family.isEmpty();
		List<Store.User> hits = new ArrayList<>();
		for (Store.User u : store.users.values())
			if ((group == null || group.members.contains(u.index)) && (any || (!user.isEmpty() && UserCalls.matches(user, u.name))
					|| (!personal.isEmpty() && UserCalls.matches(personal, u.personalName))
					|| (!family.isEmpty() && UserCalls.matches(family, u.familyName))))
				hits.add(u);
		Comparator<Store.User> order = req.number("OrderBy", 2) == 2
				? Comparator.comparing((Store.User u) -> u.name, String.CASE_INSENSITIVE_ORDER).thenComparingInt(u -> u.index)
				: Comparator.comparingInt(u -> u.index);
		hits.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		List<Store.User> page = UserCalls.page(hits, req.number("StartFrom", 1), req.number("NoOfRecordsToFetch", 0));
		Answer a = Answer.ok(req).open("Users");
		for (Store.User u : page)
			a.open("User").add("UserIndex", u.index).add("UserName", u.name).add("PersonalName", u.personalName)
					.add("FamilyName", u.familyName).add("MailId", u.email).add("UserType", "U").close("User");
		return a.close("Users").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size()).toString();
	}

	/**
	 * QueryType S: the ColumnNames of the rows of TableName that the WhereCriteria picks
	 * (Expression1 a column, Operator =, Expression2 a quoted text), or of all rows without one.
	 */
	static String userSql(Request req, Store store) throws CallException {
		if (!req.text("QueryType").trim().equalsIgnoreCase("S"))
			throw new CallException(CallException.BAD_PARAMETER, "Invalid QueryType " + req.text("QueryType").trim());
		String table = req.text("TableName").trim();
		List<Map<String, String>> rows = store.tables.get(table.toLowerCase(Locale.ROOT));
		if (rows == null)
			throw CallException.notFound("Table " + table);
		String column = null, wanted = null;
		if (req.has("WhereCriteria")) {
			if (!req.text("Operator").trim().equals("="))
				throw new CallException(CallException.BAD_PARAMETER, "Invalid Operator " + req.text("Operator").trim());
			column = req.text("Expression1").trim().toLowerCase(Locale.ROOT);
			wanted = req.text("Expression2").trim();
			if (wanted.length() < 2 || !wanted.startsWith("'") || !wanted.endsWith("'"))
				throw new CallException(CallException.BAD_PARAMETER, "Invalid Expression2 " + wanted);
			wanted = wanted.substring(1, wanted.length() - 1).replace("''", "'");
		}
		Answer a = Answer.ok(req).open("Rows");
		int fetched = 0;
		for (Map<String, String> row : rows)
			if (column == null || wanted.equalsIgnoreCase(row.getOrDefault(column, ""))) {
				a.open("Row");
				for (String c : req.text("ColumnNames").split(","))
					if (!c.isBlank())
						a.add(c.trim(), row.getOrDefault(c.trim().toLowerCase(Locale.ROOT), ""));
				a.close("Row");
				fetched++;
			}
		return a.close("Rows").add("NoOfRecordsFetched", fetched).toString();
	}
}
