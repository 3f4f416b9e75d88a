// Stand-in for the document server, for local runs and tests: folders.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** NGOGetFolderProperty, NGOSearchFolder. */
final class FolderCalls {
	static void register(Calls calls) {
		calls.add("NGOGetFolderProperty", FolderCalls::folderProperty);
		calls.add("NGOSearchFolder", FolderCalls::searchFolder);
	}

	static String folderProperty(Request req, Store store) throws CallException {
		Store.Folder f = store.folder(req.index("FolderIndex", "Folder"));
		Answer a = Answer.ok(req).open("Folder").add("FolderIndex", f.index).add("FolderName", f.name)
				.add("ParentFolderIndex", f.parent).add("Owner", store.userName(f.owner))
				.add("CreationDateTime", f.created).add("RevisedDateTime", f.revised).add("AccessType", "S");
		if (req.flag("DataAlsoFlag"))
			DataDefCalls.values(a, store, f.dataDef, f.values);
		return a.close("Folder").toString();
	}

	/**
	 * Folders in LookInFolder (its whole subtree with IncludeSubFolder Y), filtered by Name, Owner,
	 * DataDefinitions (any of those data definitions) and DataDefCriteria (each joined to the next by
	 * its JoinCondition, OR unless AND), sorted by OrderBy (1 index, 2 name) and SortOrder, paged by
	 * StartFrom (1-based) and NoOfRecordsToFetch.
	 */
	static String searchFolder(Request req, Store store) throws CallException {
		Store.Folder look = store.folder(req.text("LookInFolder").isBlank() ? 0 : req.index("LookInFolder", "Folder"));
		boolean subtree = req.flag("IncludeSubFolder");
		String name = req.text("Name").trim(), owner = req.text("Owner").trim();
		List<Integer> dataDefs = new ArrayList<>();
		for (Request d : req.all("DataDefinitions"))
			dataDefs.add(d.number("DataDefIndex", -1));
		List<Request> criteria = new ArrayList<>();
		for (Request c : req.all("DataDefCriteria"))
			if (!c.text("DataDefIndex").isBlank())
				criteria.add(c);
		List<Store.Folder> hits = new ArrayList<>();
		for (Store.Folder f : store.folders.values())
			if (f.index != 0 && within(store, f, look.index, subtree)
					&& (name.isEmpty() || (name.contains("*") ? wildcard(name, f.name) : f.name.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))))
					&& (owner.isEmpty() || owner.equalsIgnoreCase(store.userName(f.owner)))
					&& (dataDefs.isEmpty() || dataDefs.contains(f.dataDef)) && matches(f, criteria))
				hits.add(f);
		Comparator<Store.Folder> order = req.number("OrderBy", 1) == 2
				? Comparator.comparing((Store.Folder f) -> f.name, String.CASE_INSENSITIVE_ORDER).thenComparingInt(f -> f.index)
				: Comparator.comparingInt(f -> f.index);
		hits.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		int from = Math.max(1, req.number("StartFrom", 1)) - 1, count = req.number("NoOfRecordsToFetch", 0);
		List<Store.Folder> page = hits.subList(Math.min(from, hits.size()),
				count > 0 ? Math.min(hits.size(), from + count) : hits.size());
		boolean data = req.flag("DataAlsoFlag");
		Answer a = Answer.ok(req).open("Folders");
		for (Store.Folder f : page) {
			a.open("Folder").add("FolderIndex", f.index).add("FolderName", f.name).add("ParentFolderIndex", f.parent)
					.add("Owner", store.userName(f.owner)).add("comment", f.comment).add("CreationDateTime", f.created);
			if (data)
				DataDefCalls.values(a, store, f.dataDef, f.values);
			a.close("Folder");
		}
		return a.close("Folders").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size()).toString();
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
