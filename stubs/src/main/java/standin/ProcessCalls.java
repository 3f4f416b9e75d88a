// Stand-in for the document server, for local runs and tests: calls of the process configuration wizard.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** NGOAddGroup, NGOGetGroupListExt, NGODeleteDocumentExt. */
final class ProcessCalls {
	static void register(Calls calls) {
		calls.add("NGOAddGroup", ProcessCalls::addGroup);
		calls.add("NGOGetGroupListExt", ProcessCalls::groupList);
		calls.add("NGODeleteDocumentExt", ProcessCalls::deleteDocument);
	}

	/** A new group named GroupName, owned by the caller; an administrator's call, the name not yet taken. */
	static String addGroup(Request req, Store store) throws CallException {
		String name = req.text("GroupName").trim();
		if (!UserCalls.admin(req.session))
			throw new CallException(RightsCalls.NO_RIGHTS, "Insufficient rights to add group " + name);
		if (name.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "Group name missing.");
		if (store.groups.values().stream().anyMatch(g -> g.name.equalsIgnoreCase(name)))
			throw new CallException(CallException.EXISTS, "Group " + name + " already exists.");
		Store.Group g = new Store.Group();
		g.index = Store.nextIndex(store.groups);
		g.name = name;
		g.privileges = req.text("Privileges").trim();
		g.comment = req.text("Comment").trim();
		g.owner = req.session.user.index;
		store.groups.put(g.index, g);
		return Answer.ok(req).add("GroupIndex", g.index).add("GroupName", g.name).toString();
	}

	/**
	 * The groups (of UserIndex, when sent) ordered by OrderBy (1 index, else name) in SortOrder (A,
	 * D), those after the group PreviousIndex, at most NoOfRecordsToFetch (all for 0).
	 */
	static String groupList(Request req, Store store) throws CallException {
		int user = req.text("UserIndex").isBlank() ? 0 : store.user(req.index("UserIndex", "User")).index;
		List<Store.Group> all = new ArrayList<>();
		for (Store.Group g : store.groups.values())
			if (user == 0 || g.members.contains(user))
				all.add(g);
		Comparator<Store.Group> order = req.number("OrderBy", 2) == 1 ? Comparator.comparingInt(g -> g.index)
				: Comparator.comparing((Store.Group g) -> g.name, String.CASE_INSENSITIVE_ORDER).thenComparingInt(g -> g.index);
		all.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		List<Store.Group> page = new ArrayList<>(all);
		int previous = req.number("PreviousIndex", 0);
		if (previous > 0)
			for (Store.Group g : all) {
				page.remove(g);
				if (g.index == previous)
					break;
			}
		int count = req.number("NoOfRecordsToFetch", 0);
		if (count > 0 && page.size() > count)
			page = page.subList(0, count);
		Answer a = Answer.ok(req).open("Groups");
		for (Store.Group g : page)
			a.open("Group").add("GroupIndex", g.index).add("GroupName", g.name).add("GroupType", "G")
					.add("Privileges", g.privileges).add("ParentGroupIndex", g.parent).close("Group");
		return a.close("Groups").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", all.size()).toString();
	}

	/**
	 * Deletes DocumentIndex, which must be in ParentFolderIndex when that is sent, unless another
	 * user holds its lock; ReferenceFlag Y removes only its reference in ParentFolderIndex.
	 */
	static String deleteDocument(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		int folder = req.text("ParentFolderIndex").isBlank() ? d.folder : req.index("ParentFolderIndex", "Folder");
		if (req.flag("ReferenceFlag")) {
			if (!store.references.remove(new Store.Reference(folder, "D", d.index)))
				throw CallException.notFound("Reference of document " + d.index + " in folder " + folder);
			return Answer.ok(req).add("DocumentIndex", d.index).toString();
		}
		if (folder != d.folder)
			throw CallException.notFound("Document " + d.index + " in folder " + folder);
		if (d.lockedBy != 0 && d.lockedBy != req.session.user.index)
			throw new CallException(CallException.LOCKED, "Document " + d.name + " is locked by " + store.userName(d.lockedBy) + ".");
		store.documents.remove(d.index);
		store.references.removeIf(r -> "D".equals(r.type()) && r.object() == d.index);
		return Answer.ok(req).add("DocumentIndex", d.index).toString();
	}
}
