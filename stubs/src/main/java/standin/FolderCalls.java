// Stand-in for the document server, for local runs and tests: folders.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * NGOGetFolderProperty, NGOSearchFolder, NGOGetFolderListExt, NGOGetAncestorList, NGOAddFolder,
 * NGOChangeFolderProperty, NGOMoveFolder, NGOCopyFolder and NGOProcessLocks (folders and documents).
 * Rights (LoginUserRights) are read, write, modify, delete, annotate, manage physical folder,
 * print, copy and download, one character each (see rights).
 */
final class FolderCalls {
	static final String ALL_RIGHTS = "111111111";
	/** The rights of a user that the object's rights do not name: read. */
	static final String READ_RIGHTS = "100000000";

	static void register(Calls calls) {
		calls.add("NGOGetFolderProperty", FolderCalls::folderProperty);
		calls.add("NGOSearchFolder", FolderCalls::searchFolder);
		calls.add("NGOGetFolderListExt", FolderCalls::folderList);
		calls.add("NGOGetAncestorList", FolderCalls::ancestorList);
		calls.add("NGOAddFolder", FolderCalls::addFolder);
		calls.add("NGOChangeFolderProperty", FolderCalls::changeFolderProperty);
		calls.add("NGODeleteFolder", FolderCalls::deleteFolder);
		calls.add("NGOMoveFolder", FolderCalls::moveFolder);
		calls.add("NGOCopyFolder", FolderCalls::copyFolder);
		calls.add("NGOProcessLocks", FolderCalls::processLocks);
	}

	static String folderProperty(Request req, Store store) throws CallException {
		Store.Folder f = store.folder(req.index("FolderIndex", "Folder"));
		Answer a = Answer.ok(req).open("Folder");
		describe(a, store, req.session, f);
		a.add("Index", f.owner).add("OwnerType", "U").add("OwnerInheritance", "N").add("LockByUser", store.userName(f.lockedBy))
				.add("LockByUserID", f.lockedBy == 0 ? "" : f.lockedBy).add("VersionFlag", f.versionFlag)
				.add("Comment", f.comment).add("AccessType", f.accessType).add("EnableFTSFlag", f.enableFts)
				.add("NoOfSubFolders", store.folders.values().stream().filter(c -> c.index != 0 && c.parent == f.index).count())
				.add("NoOfDocuments", store.documents.values().stream().filter(d -> d.folder == f.index).count());
		if (req.flag("DataAlsoFlag"))
			DataDefCalls.values(a, store, f.dataDef, f.values);
		return a.close("Folder").toString();
	}

	/** What folder properties and folder lists share. */
	private static void describe(Answer a, Store store, Store.Session session, Store.Folder f) {
		Store.DataDef d = store.dataDefs.get(f.dataDef);
		a.add("FolderIndex", f.index).add("FolderName", f.name).add("ParentFolderIndex", f.parent)
				.add("Owner", store.userName(f.owner)).add("FolderType", f.folderType).add("ImageVolumeIndex", store.imageVolume)
				.add("CreationDateTime", f.created).add("RevisedDateTime", f.revised).add("AccessDateTime", f.revised)
				.add("DataDefIndex", d == null ? 0 : d.index).add("DataDefName", d == null ? "" : d.name)
				.add("FolderLock", f.lockedBy == 0 ? "N" : "Y").add("ISSecureFlag", "N")
				.add("LoginUserRights", rights(store, session, "F", f.index, f.owner));
	}

	/**
	 * The caller's rights on the folder (F) or document (D) index: all for its owner and for
	 * administrators, else those that the object's rights give the user and the user's groups
	 * together, else read only.
	 */
	static String rights(Store store, Store.Session session, String type, int index, int owner) {
		if (owner == session.user.index || UserCalls.admin(session))
			return ALL_RIGHTS;
		char[] rights = null;
		for (Store.Acl acl : store.acls.getOrDefault(type + index, List.of())) {
			Store.Group g = store.groups.get(acl.index());
			if (acl.type().equals("U") ? acl.index() == session.user.index : g != null && g.members.contains(session.user.index)) {
				if (rights == null)
					rights = "000000000".toCharArray();
				for (int i = 0; i < Math.min(rights.length, acl.rights().length()); i++)
					if (acl.rights().charAt(i) == '1')
						rights[i] = '1';
			}
		}
		return rights == null ? READ_RIGHTS : new String(rights);
	}

	/** Refuses the call unless the caller holds the right at position right (1 write, 2 modify, 3 delete, 7 copy) on f. */
	private static void allowed(Request req, Store store, Store.Folder f, int right) throws CallException {
		if (rights(store, req.session, "F", f.index, f.owner).charAt(right) != '1')
			throw new CallException(RightsCalls.NO_RIGHTS, "Insufficient rights on folder " + f.name + ".");
	}

	/**
	 * The folders in FolderIndex ordered by OrderBy (2 name, 3 owner, 5 revised, else index) in
	 * SortOrder (A, D), those after PreviousIndex (and LastSortField, else that folder's own value),
	 * NoOfRecordsToFetch of them (all for 0 or none).
	 */
	static String folderList(Request req, Store store) throws CallException {
		Store.Folder parent = store.folder(req.index("FolderIndex", "Folder"));
		int orderBy = req.number("OrderBy", 1);
		Comparator<Store.Folder> order = Comparator.comparing((Store.Folder f) -> sortKey(store, f, orderBy)).thenComparingInt(f -> f.index);
		if ("D".equalsIgnoreCase(req.text("SortOrder").trim()))
			order = order.reversed();
		List<Store.Folder> all = new ArrayList<>();
		for (Store.Folder f : store.folders.values())
			if (f.index != 0 && f.parent == parent.index)
				all.add(f);
		all.sort(order);
		List<Store.Folder> page = new ArrayList<>(all);
		int previous = req.number("PreviousIndex", 0);
		if (previous > 0) {
			Store.Folder pivot = new Store.Folder();
			pivot.index = previous;
			Store.Folder known = store.folders.get(previous);
			String last = req.text("LastSortField");
			Store.Folder from = known != null && last.isBlank() ? known : pivot;
			if (from == pivot)
				setSortKey(store, pivot, orderBy, last);
			Comparator<Store.Folder> o = order;
			page.removeIf(f -> o.compare(f, from) <= 0);
		}
		int count = req.number("NoOfRecordsToFetch", 0);
		if (count > 0 && page.size() > count)
			page = page.subList(0, count);
		boolean data = req.flag("DataAlsoFlag");
		Answer a = Answer.ok(req).open("Folders");
		for (Store.Folder f : page) {
			a.open("Folder");
			describe(a, store, req.session, f);
			a.add("FolderPath", path(store, f));
			if (data)
				DataDefCalls.values(a, store, f.dataDef, f.values);
			a.close("Folder");
		}
		return a.close("Folders").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", all.size()).toString();
	}

	private static String sortKey(Store store, Store.Folder f, int orderBy) {
		return switch (orderBy) {
			case 2 -> f.name.toLowerCase(Locale.ROOT);
			case 3 -> store.userName(f.owner).toLowerCase(Locale.ROOT);
			case 5 -> f.revised;
			default -> String.format("%010d", f.index);
		};
	}

	/** Gives a pivot folder the sort value that a client sent as LastSortField. */
	private static void setSortKey(Store store, Store.Folder pivot, int orderBy, String value) {
		switch (orderBy) {
			case 2 -> pivot.name = value;
			case 3 -> {
				Store.User u = store.userByName(value.trim());
				pivot.owner = u == null ? -1 : u.index;
			}
			case 5 -> pivot.revised = value;
			default -> {
			}
		}
	}

	/** Names from the cabinet's first level down to f, joined by '/'. */
	static String path(Store store, Store.Folder f) {
		StringBuilder path = new StringBuilder();
		for (Store.Folder a : ancestors(store, f))
			if (a.index != 0)
				path.append(path.length() > 0 ? "/" : "").append(a.name);
		return path.toString();
	}

	/** The cabinet root, then each folder down to f itself. */
	static List<Store.Folder> ancestors(Store store, Store.Folder f) {
		List<Store.Folder> chain = new ArrayList<>();
		for (Store.Folder at = f; at != null && chain.size() < 1000; at = at.index == 0 ? null : store.folders.get(at.parent))
			chain.add(0, at);
		return chain;
	}

	static String ancestorList(Request req, Store store) throws CallException {
		Answer a = Answer.ok(req).open("Folders");
		for (Store.Folder f : ancestors(store, store.folder(req.index("FolderIndex", "Folder"))))
			a.open("Folder").add("FolderIndex", f.index).add("FolderName", f.name).add("ParentFolderIndex", f.parent)
					.add("FolderType", f.folderType).add("Owner", store.userName(f.owner))
					.add("NoOfSubFolders", store.folders.values().stream().filter(c -> c.index != 0 && c.parent == f.index).count()).close("Folder");
		return a.close("Folders").toString();
	}

	/** A folder in ParentFolderIndex, owned by OwnerIndex (else the caller), with a DataDefinition when sent. */
	static String addFolder(Request req, Store store) throws CallException {
		Store.Folder parent = store.folder(req.index("ParentFolderIndex", "Folder"));
		String name = req.text("FolderName").trim();
		if (name.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "Folder name missing.");
		allowed(req, store, parent, 1);
		notNamed(store, parent.index, name);
		Store.Folder f = new Store.Folder();
		f.name = name;
		f.parent = parent.index;
		f.owner = req.text("OwnerIndex").isBlank() ? req.session.user.index : store.user(req.index("OwnerIndex", "User")).index;
		f.comment = req.text("Comment");
		f.folderType = text(req, "FolderType", f.folderType);
		f.accessType = text(req, "AccessType", f.accessType);
		f.versionFlag = text(req, "VersionFlag", f.versionFlag);
		f.enableFts = text(req, "EnableFTSFlag", f.enableFts);
		if (req.has("DataDefinition") || req.has("DataDefName"))
			setData(req, store, f);
		f.index = Store.nextIndex(store.folders);
		store.folders.put(f.index, f);
		return Answer.ok(req).open("Folder").add("FolderIndex", f.index).add("FolderName", f.name)
				.add("ParentFolderIndex", f.parent).add("CreationDateTime", f.created).close("Folder").toString();
	}

	/** Refuses a name (any case) that a folder in parent holds already. */
	private static void notNamed(Store store, int parent, String name) throws CallException {
		for (Store.Folder x : store.folders.values())
			if (x.index != 0 && x.parent == parent && x.name.equalsIgnoreCase(name))
				throw new CallException(-50124, "Folder " + name + " exists already.");
	}

	private static String text(Request req, String name, String otherwise) {
		String v = req.text(name).trim();
		return v.isEmpty() ? otherwise : v;
	}

	/** Sets the data definition sent (by DataDefIndex, else, or when no such index, DataDefName; 0 for none) and the values of its fields that were sent. */
	private static void setData(Request req, Store store, Store.Folder f) throws CallException {
		int dataDef = req.number("DataDefIndex", 0);
		String byName = req.text("DataDefName").trim();
		if ((req.text("DataDefIndex").isBlank() || !store.dataDefs.containsKey(dataDef)) && !byName.isEmpty())
			dataDef = store.dataDefs.values().stream().filter(d -> d.name.equalsIgnoreCase(byName)).findFirst()
					.orElseThrow(() -> CallException.notFound("Data definition " + byName)).index;
		if (dataDef <= 0) {
			f.dataDef = 0;
			f.values.clear();
			return;
		}
		Store.DataDef d = store.dataDef(dataDef);
		if (d.index != f.dataDef)
			f.values.clear();
		f.dataDef = d.index;
		for (Request field : req.all("Field")) {
			int id = field.number("IndexId", -1);
			if (d.fields.stream().noneMatch(x -> x.id == id))
				throw new CallException(CallException.BAD_PARAMETER, "Field " + field.text("IndexId").trim() + " is not in " + d.name + ".");
			f.values.put(id, field.text("IndexValue"));
		}
	}

	/** Holder of a lock other than the caller, as a refusal. */
	private static void notLockedByOther(Store store, Request req, int lockedBy, String what) throws CallException {
		if (lockedBy != 0 && lockedBy != req.session.user.index)
			throw new CallException(CallException.LOCKED, what + " is locked by " + store.userName(lockedBy) + ".");
	}

	/**
	 * Changes the properties sent; refused while another user holds the folder's lock, and for a
	 * name that another folder of its parent holds.
	 */
	static String changeFolderProperty(Request req, Store store) throws CallException {
		Store.Folder f = store.folder(req.index("FolderIndex", "Folder"));
		if (f.index == 0)
			throw new CallException(CallException.BAD_PARAMETER, "The cabinet cannot be changed.");
		allowed(req, store, f, 2);
		notLockedByOther(store, req, f.lockedBy, "Folder " + f.name);
		String name = text(req, "FolderName", f.name);
		if (!name.equalsIgnoreCase(f.name))
			notNamed(store, f.parent, name);
		int owner = f.owner;
		if (!req.text("OwnerIndex").isBlank())
			owner = store.user(req.index("OwnerIndex", "User")).index;
		else if (!req.text("Owner").isBlank()) {
			Store.User u = store.userByName(req.text("Owner").trim());
			if (u == null)
				throw new CallException(-50003, "User " + req.text("Owner").trim() + " does not exist.");
			owner = u.index;
		}
		int dataDef = f.dataDef;
		if (req.has("DataDefinition") || req.has("DataDefName"))
			setData(req, store, f);
		AuditCalls.dataClassChanged(req, store, "F", f.index, f.name, dataDef, f.dataDef);
		f.owner = owner;
		f.name = name;
		if (req.has("Comment"))
			f.comment = req.text("Comment");
		f.accessType = text(req, "AccessType", f.accessType);
		f.versionFlag = text(req, "VersionFlag", f.versionFlag);
		f.enableFts = text(req, "EnableFTSFlag", f.enableFts);
		String lock = req.text("LockFlag").trim();
		if (lock.equalsIgnoreCase("Y"))
			f.lockedBy = req.session.user.index;
		else if (lock.equalsIgnoreCase("N"))
			f.lockedBy = 0;
		f.revised = Store.now();
		return Answer.ok(req).add("FolderIndex", f.index).add("FolderName", f.name).add("ParentFolderIndex", f.parent)
				.toString();
	}

	/**
	 * Deletes FolderIndex with its sub-folders and their documents; ParentFolderIndex, when sent,
	 * must be its parent. Refused for the cabinet and while another user holds the folder's lock.
	 */
	static String deleteFolder(Request req, Store store) throws CallException {
		Store.Folder f = store.folder(req.index("FolderIndex", "Folder"));
		if (f.index == 0)
			throw new CallException(CallException.BAD_PARAMETER, "The cabinet cannot be deleted.");
		if (!req.text("ParentFolderIndex").isBlank() && req.index("ParentFolderIndex", "Folder") != f.parent)
			throw CallException.notFound("Folder " + f.index + " in folder " + req.text("ParentFolderIndex").trim());
		allowed(req, store, f, 3);
		notLockedByOther(store, req, f.lockedBy, "Folder " + f.name);
		List<Integer> gone = new ArrayList<>();
		for (Store.Folder x : store.folders.values())
			if (x.index == f.index || within(store, x, f.index, true))
				gone.add(x.index);
		store.folders.keySet().removeAll(gone);
		store.documents.values().removeIf(d -> gone.contains(d.folder));
		return Answer.ok(req).add("FolderIndex", f.index).add("NoOfFoldersDeleted", gone.size()).toString();
	}

	/** The folder and its target for a move or copy: not the cabinet, not into itself or below. */
	private static Store.Folder[] moveable(Request req, Store store) throws CallException {
		Store.Folder f = store.folder(req.index("FolderIndex", "Folder"));
		Store.Folder to = store.folder(req.index("DestFolderIndex", "Folder"));
		if (f.index == 0 || to.index == f.index || within(store, to, f.index, true))
			throw new CallException(-50124, "The folder cannot be moved there.");
		return new Store.Folder[] { f, to };
	}

	/**
	 * Moves FolderIndex into DestFolderIndex; ParentFolderIndex, when sent, must be its parent.
	 * Refused while another user holds its lock.
	 */
	static String moveFolder(Request req, Store store) throws CallException {
		Store.Folder[] ft = moveable(req, store);
		if (!req.text("ParentFolderIndex").isBlank() && req.index("ParentFolderIndex", "Folder") != ft[0].parent)
			throw CallException.notFound("Folder " + ft[0].index + " in folder " + req.text("ParentFolderIndex").trim());
		allowed(req, store, ft[0], 2);
		allowed(req, store, ft[1], 1);
		notLockedByOther(store, req, ft[0].lockedBy, "Folder " + ft[0].name);
		ft[0].parent = ft[1].index;
		ft[0].revised = Store.now();
		return Answer.ok(req).add("FolderIndex", ft[0].index).add("ParentFolderIndex", ft[1].index).toString();
	}

	/** Copies FolderIndex with its sub-folders and their documents into DestFolderIndex. */
	static String copyFolder(Request req, Store store) throws CallException {
		Store.Folder[] ft = moveable(req, store);
		allowed(req, store, ft[0], 7);
		allowed(req, store, ft[1], 1);
		Store.Folder copy = copy(store, ft[0], ft[1].index, req.session.user.index);
		return Answer.ok(req).add("FolderIndex", copy.index).add("ParentFolderIndex", ft[1].index).toString();
	}

	private static Store.Folder copy(Store store, Store.Folder f, int parent, int owner) {
		Store.Folder c = new Store.Folder();
		c.index = Store.nextIndex(store.folders);
		c.name = f.name;
		c.parent = parent;
		c.owner = owner;
		c.comment = f.comment;
		c.dataDef = f.dataDef;
		c.values.putAll(f.values);
		c.folderType = f.folderType;
		c.accessType = f.accessType;
		c.versionFlag = f.versionFlag;
		c.enableFts = f.enableFts;
		List<Store.Folder> children = store.folders.values().stream().filter(x -> x.index != 0 && x.parent == f.index).toList();
		store.folders.put(c.index, c);
		for (Store.Document d : store.documents.values().stream().filter(x -> x.folder == f.index).toList()) {
			// a new document of the owner at version 1.0, with the content, values and keywords
			Store.Document n = new Store.Document();
			n.index = Store.nextIndex(store.documents);
			n.name = d.name;
			n.extension = d.extension;
			n.folder = c.index;
			n.owner = owner;
			n.type = d.type;
			n.comment = d.comment;
			n.dataDef = d.dataDef;
			n.values.putAll(d.values);
			n.keywords.addAll(d.keywords);
			Store.Version v = new Store.Version();
			v.createdBy = owner;
			v.image = store.addImage(store.images.getOrDefault(d.image, new byte[0]).clone());
			n.image = v.image;
			n.versions.add(v);
			store.documents.put(n.index, n);
		}
		for (Store.Folder child : children)
			copy(store, child, c.index, owner);
		return c;
	}

	/**
	 * LockFlag Y locks the object (ObjectType F or D) for the caller, N unlocks it; another user's
	 * lock refuses both, and a folder wants the modify right.
	 */
	static String processLocks(Request req, Store store) throws CallException {
		String type = req.text("ObjectType").trim().toUpperCase(Locale.ROOT);
		boolean lock = req.flag("LockFlag");
		int user = req.session.user.index;
		if (type.equals("F")) {
			Store.Folder f = store.folder(req.index("ObjectIndex", "Folder"));
			allowed(req, store, f, 2);
			notLockedByOther(store, req, f.lockedBy, "Folder " + f.name);
			f.lockedBy = lock ? user : 0;
		} else if (type.equals("D")) {
			Store.Document d = store.document(req.index("ObjectIndex", "Document"));
			notLockedByOther(store, req, d.lockedBy, "Document " + d.name);
			d.lockedBy = lock ? user : 0;
		} else
			throw new CallException(CallException.BAD_PARAMETER, "Invalid ObjectType " + type);
		return Answer.ok(req).toString();
	}

	/**
	 * Folders in LookInFolder (its whole subtree with IncludeSubFolder Y), filtered by Name, Owner,
	 * the date ranges, DataDefinitions (any of those data definitions) and DataDefCriteria (each
	 * joined to the next by its JoinCondition, OR unless AND), sorted by OrderBy or SortDDTfield
	 * (see SearchCalls.sortKey) and SortOrder, paged by StartFrom (1-based) and NoOfRecordsToFetch;
	 * ReportFlag Y writes them all to a report instead.
	 */
	static String searchFolder(Request req, Store store) throws CallException {
		Store.Folder look = store.folder(req.text("LookInFolder").isBlank() ? 0 : req.index("LookInFolder", "Folder"));
		boolean subtree = req.flag("IncludeSubFolder");
		String name = req.text("Name").trim(), owner = req.text("Owner").trim();
		List<Integer> dataDefs = SearchCalls.dataDefs(req, store);
		List<Request> criteria = new ArrayList<>();
		for (Request c : req.all("DataDefCriteria"))
			if (!c.text("DataDefIndex").isBlank())
				criteria.add(c);
		List<Store.Folder> hits = new ArrayList<>();
		for (Store.Folder f : store.folders.values())
			if (f.index != 0 && within(store, f, look.index, subtree)
					&& (name.isEmpty() || (name.contains("*") ? wildcard(name, f.name) : f.name.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))))
					&& (owner.isEmpty() || owner.equalsIgnoreCase(store.userName(f.owner))) && SearchCalls.inDates(req, f.created, f.revised)
					&& (dataDefs.isEmpty() || dataDefs.contains(f.dataDef)) && matches(f, criteria))
				hits.add(f);
		Comparator<Store.Folder> order = Comparator.comparing(SearchCalls.sortKey(req, store, (Store.Folder f) -> f.name,
				f -> f.owner, f -> f.created, f -> f.revised, f -> f.dataDef, f -> f.values)).thenComparingInt(f -> f.index);
		hits.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		if (req.flag("ReportFlag"))
			return SearchCalls.report(req, store, hits, f -> f.name, f -> f.owner, f -> f.created, f -> f.revised,
					f -> f.dataDef, f -> f.values, "FolderName");
		int from = Math.max(1, req.number("StartFrom", 1)) - 1, count = req.number("NoOfRecordsToFetch", 0);
		List<Store.Folder> page = hits.subList(Math.min(from, hits.size()),
				count > 0 ? Math.min(hits.size(), from + count) : hits.size());
		boolean data = req.flag("DataAlsoFlag");
		Answer a = Answer.ok(req).open("Folders");
		for (Store.Folder f : page) {
			a.open("Folder");
			describe(a, store, req.session, f);
			a.add("OwnerIndex", f.owner).add("comment", f.comment).add("AccessType", f.accessType).add("FolderPath", path(store, f))
					.add("NoOfSubFolders", store.folders.values().stream().filter(c -> c.index != 0 && c.parent == f.index).count())
					.add("NoOfDocuments", store.documents.values().stream().filter(d -> d.folder == f.index).count());
			if (data)
				DataDefCalls.values(a, store, f.dataDef, f.values);
			a.close("Folder");
		}
		return a.close("Folders").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size())
				.add("MaximumHitCount", req.flag("MaximumHitCountFlag") ? hits.size() : "").toString();
	}

	/** Whether f is directly in folder, or anywhere below it when subtree. */
	private static boolean within(Store store, Store.Folder f, int folder, boolean subtree) {
		for (int depth = 0; f != null && f.index != 0 && depth < 1000; depth++) {
			if (f.parent == folder)
				return true;
			if (!subtree)
				return false;
			f = store.folders.get(f.parent);
		}
		return false;
	}

	private static boolean matches(Store.Folder f, List<Request> criteria) {
		Boolean result = null;
		String join = "OR";
		for (Request c : criteria) {
			boolean hit = f.dataDef == c.number("DataDefIndex", -1)
					&& compare(f.values.getOrDefault(c.number("IndexId", -1), ""), c.text("Operator").trim(), c.text("IndexValue"));
			result = result == null ? hit : join.equalsIgnoreCase("AND") ? result && hit : result || hit;
			join = c.text("JoinCondition").trim();
		}
		return result == null || result;
	}

	/** = and LIKE: wildcard or case-insensitive equality; <> or != the opposite; <, <=, >, >= compare. */
	static boolean compare(String value, String operator, String wanted) {
		switch (operator.toUpperCase(Locale.ROOT)) {
			case "<>", "!=":
				return !compare(value, "=", wanted);
			case "<", "<=", ">", ">=":
				int c;
				try {
					c = new BigDecimal(value.trim()).compareTo(new BigDecimal(wanted.trim()));
				} catch (NumberFormatException e) {
					c = value.compareToIgnoreCase(wanted);
				}
				return operator.startsWith("<") ? c < 0 || (c == 0 && operator.endsWith("=")) : c > 0 || (c == 0 && operator.endsWith("="));
			default:
				return wanted.contains("*") ? wildcard(wanted, value) : value.equalsIgnoreCase(wanted);
		}
	}

	/** Case-insensitive match of the whole text, * standing for any run of characters. */
	static boolean wildcard(String pattern, String text) {
		StringBuilder regex = new StringBuilder();
		for (String part : pattern.split("\\*", -1))
			regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(part));
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(text).matches();
	}
}
