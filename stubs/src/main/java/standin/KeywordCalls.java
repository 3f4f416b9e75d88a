// Stand-in for the document server, for local runs and tests: the keyword dictionary.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** NGOGetAllKeyWordFromDictExt. */
final class KeywordCalls {
	static void register(Calls calls) {
		calls.add("NGOGetAllKeyWordFromDictExt", KeywordCalls::keywords);
	}

	/**
	 * Keywords of GroupId (0: any) with AuthorizationFlag (* or empty: any) that start with Query (or
	 * match it where it holds *), one batch after PreviousIndex and LastSortField, ordered by
	 * OrderBy (1 index, 2 keyword) and SortOrder.
	 */
	static String keywords(Request req, Store store) {
		int group = req.number("GroupId", 0);
		String flag = req.text("AuthorizationFlag").trim(), query = req.text("Query").trim();
		List<Store.Keyword> hits = new ArrayList<>();
		for (Store.Keyword k : store.keywords.values())
			if ((group == 0 || k.groupId == group) && (flag.isEmpty() || flag.equals("*") || flag.equalsIgnoreCase(k.authorization))
					&& (query.isEmpty() || (query.contains("*") ? FolderCalls.wildcard(query, k.name)
							: k.name.toLowerCase(Locale.ROOT).startsWith(query.toLowerCase(Locale.ROOT)))))
				hits.add(k);
		List<Store.Keyword> batch = DataDefCalls.batch(req, hits);
		Answer a = Answer.ok(req).open("Keywords");
		for (Store.Keyword k : batch)
			a.open("KeywordProperty").add("KeywordIndex", k.index).add("KeywordValue", k.name).add("GroupId", k.groupId)
					.add("AuthorizationFlag", k.authorization).close("KeywordProperty");
		return a.close("Keywords").add("NoOfRecordsFetched", batch.size()).add("TotalNoOfRecords", hits.size()).toString();
	}
}
