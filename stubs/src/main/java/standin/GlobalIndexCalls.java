// Stand-in for the document server, for local runs and tests: global indexes and their values on documents.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NGOGetGlobalIndexList, NGOAddGlobalIndexToDocument, NGOModifyGlobalIndexToDocument,
 * NGODeleteGlobalIndexFromDocument. A global index may hold several values on one document.
 */
final class GlobalIndexCalls {
	static void register(Calls calls) {
		calls.add("NGOGetGlobalIndexList", GlobalIndexCalls::list);
		calls.add("NGOAddGlobalIndexToDocument", GlobalIndexCalls::add);
		calls.add("NGOModifyGlobalIndexToDocument", GlobalIndexCalls::modify);
		calls.add("NGODeleteGlobalIndexFromDocument", GlobalIndexCalls::delete);
	}

	/** Global indexes with IndexFlag (empty: any) and IndexType (empty: any), after PreviousIndex. */
	static String list(Request req, Store store) {
		String flag = req.text("IndexFlag").trim(), type = req.text("IndexType").trim();
		int previous = req.number("PreviousIndex", 0), count = req.number("NoOfRecordsToFetch", 0);
		List<Store.Field> hits = new ArrayList<>();
		for (Store.Field f : store.globalIndexes.values())
			if ((flag.isEmpty() || flag.equalsIgnoreCase(f.flag)) && (type.isEmpty() || type.equalsIgnoreCase(f.type)))
				hits.add(f);
		Answer a = Answer.ok(req).open("GlobalIndexes");
		int fetched = 0;
		for (Store.Field f : hits)
			if (f.id > previous && (count <= 0 || fetched < count)) {
				fetched++;
				a.open("Field").add("IndexId", f.id).add("IndexName", f.name).add("IndexType", f.type)
						.add("IndexLength", f.length).add("IndexFlag", f.flag).add("Pickable", f.pickable)
						.add("FieldSecureFlag", f.secure).close("Field");
			}
		return a.close("GlobalIndexes").add("NoOfRecordsFetched", fetched).add("TotalNoOfRecords", hits.size()).toString();
	}

	/** Adds each Field's value; all are checked before any is added. */
	static String add(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		Map<Integer, List<String>> added = new HashMap<>();
		for (Request f : req.all("Field")) {
			Store.Field index = globalIndex(store, f);
			String value = DataDefCalls.checkValue(index, f.text("IndexValue"));
			List<String> values = added.computeIfAbsent(index.id, id -> new ArrayList<>(d.globalValues.getOrDefault(id, List.of())));
			if (values.contains(value))
				throw new CallException(CallException.EXISTS, "Value " + value + " of global index " + index.name + " exists already.");
			values.add(value);
		}
		d.globalValues.putAll(added);
		return Answer.ok(req).add("DocumentIndex", d.index).toString();
	}

	/** Replaces each Field's OldIndexValue with its IndexValue; all are checked first. */
	static String modify(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		Map<Integer, List<String>> changed = new HashMap<>();
		for (Request f : req.all("Field")) {
			Store.Field index = globalIndex(store, f);
			String value = DataDefCalls.checkValue(index, f.text("IndexValue")), old = f.text("OldIndexValue");
			List<String> values = changed.computeIfAbsent(index.id, id -> new ArrayList<>(d.globalValues.getOrDefault(id, List.of())));
			int at = values.indexOf(old);
			if (at < 0)
				throw CallException.notFound("Value " + old + " of global index " + index.name);
			values.set(at, value);
		}
		d.globalValues.putAll(changed);
		return Answer.ok(req).add("DocumentIndex", d.index).toString();
	}

	static String delete(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		Store.Field index = globalIndex(store, req);
		String value = req.text("IndexValue");
		List<String> values = d.globalValues.get(index.id);
		if (values == null || !values.remove(value))
			throw CallException.notFound("Value " + value + " of global index " + index.name);
		if (values.isEmpty())
			d.globalValues.remove(index.id);
		return Answer.ok(req).add("DocumentIndex", d.index).toString();
	}

	/** The global index named by IndexId; an IndexType that is given must be its type. */
	private static Store.Field globalIndex(Store store, Request f) throws CallException {
		int id = f.index("IndexId", "Global index");
		Store.Field index = store.globalIndexes.get(id);
		if (index == null)
			throw CallException.notFound("Global index " + id);
		String type = f.text("IndexType").trim();
		if (!type.isEmpty() && !type.equalsIgnoreCase(index.type))
			throw new CallException(CallException.BAD_PARAMETER, "Global index " + index.name + " is of type " + index.type + ", not " + type + ".");
		return index;
	}
}
