// Stand-in for the document server, for local runs and tests: data definitions (data classes).
package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * NGOGetDataDefProperty, NGOAddDataDefinition, NGOChangeDataDefinition, NGODeleteDataDefinition,
 * NGOGetDataDefListExt, NGOGetDataDefIdForName, NGOSetDataFieldOrder, NGOSetPickList,
 * NGOGetPickListValues, and the DataDefinition block that folders and documents show. Data
 * definition names are unique (any case); a field's IndexId is unique among all fields and global
 * indexes.
 */
final class DataDefCalls {
	/** Field types: text, integer, long, float, date, long text. */
	private static final String TYPES = "SILFDT";

	static void register(Calls calls) {
		calls.add("NGOGetDataDefProperty", DataDefCalls::dataDefProperty);
		calls.add("NGOAddDataDefinition", DataDefCalls::add);
		calls.add("NGOChangeDataDefinition", DataDefCalls::change);
		calls.add("NGODeleteDataDefinition", DataDefCalls::delete);
		calls.add("NGOGetDataDefListExt", DataDefCalls::list);
		calls.add("NGOGetDataDefIdForName", DataDefCalls::idForName);
		calls.add("NGOSetDataFieldOrder", DataDefCalls::fieldOrder);
		calls.add("NGOSetPickList", DataDefCalls::setPickList);
		calls.add("NGOGetPickListValues", DataDefCalls::pickListValues);
	}

	static String dataDefProperty(Request req, Store store) throws CallException {
		Store.DataDef d = store.dataDef(req.index("DataDefIndex", "Data definition"));
		Answer a = Answer.ok(req).open("DataDefinition").add("DataDefIndex", d.index).add("DataDefName", d.name)
				.add("Comment", d.comment).add("Type", d.type).add("EnableLogFlag", d.enableLog).add("GroupId", d.groupId)
				.open("Fields");
		for (Store.Field f : d.fields)
			a.open("Field").add("IndexId", f.id).add("IndexName", f.name).add("IndexType", f.type)
					.add("IndexLength", f.length).add("IndexAttribute", f.attribute).add("UsefulInfoFlag", f.usefulInfo)
					.add("IndexPrecision", f.precision).add("IndexFlag", f.flag).add("RightsCheckFlag", f.rightsCheck)
					.add("Pickable", f.pickable).add("FieldSecureFlag", f.secure).close("Field");
		return a.close("Fields").close("DataDefinition").toString();
	}

	/** A new data definition with new fields (the IndexIds sent are not kept). */
	static String add(Request req, Store store) throws CallException {
		String name = req.text("DataDefName").trim();
		checkName(store, name, 0);
		Store.DataDef d = new Store.DataDef();
		d.name = name;
		d.comment = req.text("Comment");
		d.type = or(req.text("Type"), "G");
		d.enableLog = or(req.text("EnableLogFlag"), "N");
		d.groupId = req.number("GroupId", 0);
		int next = nextFieldId(store);
		for (Request f : fields(req))
			d.fields.add(field(new Store.Field(), f, next++));
		d.index = Store.nextIndex(store.dataDefs);
		store.dataDefs.put(d.index, d);
		Answer a = Answer.ok(req).add("DataDefIndex", d.index).add("DataDefName", d.name).open("Fields");
		for (Store.Field f : d.fields)
			a.open("Field").add("IndexId", f.id).add("IndexName", f.name).add("IndexType", f.type).close("Field");
		return a.close("Fields").toString();
	}

	/**
	 * Name, comment, type, log flag and group where given; when Fields holds fields, they become
	 * the fields: those of this data definition by IndexId (keeping their pick lists), IndexId 0 new.
	 */
	static String change(Request req, Store store) throws CallException {
		Store.DataDef d = store.dataDef(req.index("DataDefIndex", "Data definition"));
		String name = req.text("DataDefName").trim();
		if (!name.isEmpty())
			checkName(store, name, d.index);
		List<Request> sent = fields(req);
		List<Store.Field> fields = new ArrayList<>();
		int next = nextFieldId(store);
		for (Request f : sent) {
			int id = f.number("IndexId", 0);
			Store.Field old = d.fields.stream().filter(x -> x.id == id).findFirst().orElse(null);
			if (id != 0 && old == null)
				throw CallException.notFound("Field " + id + " of data definition " + d.name);
			fields.add(old != null ? field(old, f, id) : field(new Store.Field(), f, next++));
		}
		if (!name.isEmpty())
			d.name = name;
		d.comment = req.text("Comment");
		d.type = or(req.text("Type"), d.type);
		d.enableLog = or(req.text("EnableLogFlag"), d.enableLog);
		d.groupId = req.number("GroupId", d.groupId);
		if (!sent.isEmpty()) {
			d.fields.clear();
			d.fields.addAll(fields);
		}
		return Answer.ok(req).add("DataDefIndex", d.index).add("DataDefName", d.name).toString();
	}

	/** Refused while folders or documents use it, unless DeleteOption is 1: then they lose it and its values. */
	static String delete(Request req, Store store) throws CallException {
		Store.DataDef d = store.dataDef(req.index("DataDefIndex", "Data definition"));
		boolean force = "1".equals(req.text("DeleteOption").trim());
		long users = store.folders.values().stream().filter(f -> f.dataDef == d.index).count()
				+ store.documents.values().stream().filter(x -> x.dataDef == d.index).count();
		if (users > 0 && !force)
			throw new CallException(CallException.BAD_PARAMETER, "Data definition " + d.name + " is in use.");
		for (Store.Folder f : store.folders.values())
			if (f.dataDef == d.index) {
				f.dataDef = 0;
				f.values.clear();
			}
		for (Store.Document x : store.documents.values())
			if (x.dataDef == d.index) {
				x.dataDef = 0;
				x.values.clear();
			}
		store.dataDefs.remove(d.index);
		return Answer.ok(req).add("DataDefIndex", d.index).toString();
	}

	/** Data definitions of Type (empty: any) and GroupId (0: any), one batch, see {@link #batch}. */
	static String list(Request req, Store store) {
		String type = req.text("Type").trim();
		int group = req.number("GroupId", 0);
		List<Store.DataDef> hits = new ArrayList<>();
		for (Store.DataDef d : store.dataDefs.values())
			if ((type.isEmpty() || type.equalsIgnoreCase(d.type)) && (group == 0 || group == d.groupId))
				hits.add(d);
		List<Store.DataDef> batch = batch(req, hits);
		Answer a = Answer.ok(req).open("DataDefinitions");
		for (Store.DataDef d : batch)
			a.open("DataDefinition").add("DataDefIndex", d.index).add("DataDefName", d.name).add("Type", d.type)
					.add("GroupId", d.groupId).close("DataDefinition");
		return a.close("DataDefinitions").add("NoOfRecordsFetched", batch.size()).add("TotalNoOfRecords", hits.size()).toString();
	}

	static String idForName(Request req, Store store) throws CallException {
		String name = req.text("DataDefName").trim();
		for (Store.DataDef d : store.dataDefs.values())
			if (d.name.equalsIgnoreCase(name))
				return Answer.ok(req).add("DataDefIndex", d.index).add("DataDefName", d.name).toString();
		throw CallException.notFound("Data definition " + name);
	}

	/** FieldOrder: comma-separated IndexIds of this data definition, each once; the others follow. */
	static String fieldOrder(Request req, Store store) throws CallException {
		Store.DataDef d = store.dataDef(req.index("DataDefIndex", "Data definition"));
		List<Store.Field> ordered = new ArrayList<>();
		for (String part : req.text("FieldOrder").split(",")) {
			if (part.isBlank())
				continue;
			int id;
			try {
				id = Integer.parseInt(part.trim());
			} catch (NumberFormatException e) {
				throw CallException.notFound("Field " + part.trim());
			}
			Store.Field f = d.fields.stream().filter(x -> x.id == id).findFirst().orElse(null);
			if (f == null)
				throw CallException.notFound("Field " + id + " of data definition " + d.name);
			if (ordered.contains(f))
				throw new CallException(CallException.BAD_PARAMETER, "Field " + id + " is named twice.");
			ordered.add(f);
		}
		if (ordered.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "No field order given.");
		for (Store.Field f : d.fields)
			if (!ordered.contains(f))
				ordered.add(f);
		d.fields.clear();
		d.fields.addAll(ordered);
		return Answer.ok(req).add("DataDefIndex", d.index).toString();
	}

	/** ActionType A adds FieldValue to the pick list of ObjectType (D or F), D deletes it. */
	static String setPickList(Request req, Store store) throws CallException {
		Store.Field f = pickableField(req, store);
		List<Store.Pick> picks = f.picks.computeIfAbsent(objectType(req), t -> new ArrayList<>());
		String value = req.text("FieldValue").trim(), action = req.text("ActionType").trim().toUpperCase(Locale.ROOT);
		Store.Pick there = picks.stream().filter(p -> p.value().equalsIgnoreCase(value)).findFirst().orElse(null);
		if (action.equals("A")) {
			checkValue(f, value);
			if (value.isEmpty())
				throw new CallException(CallException.BAD_PARAMETER, "No pick-list value given.");
			if (there != null && req.flag("CheckDuplicate"))
				throw new CallException(CallException.EXISTS, "Pick-list value " + value + " exists already.");
			if (there == null)
				picks.add(new Store.Pick(++store.lastPick, value));
		} else if (action.equals("D")) {
			if (there == null)
				throw CallException.notFound("Pick-list value " + value);
			picks.remove(there);
		} else
			throw new CallException(CallException.BAD_PARAMETER, "Unknown action " + action + ".");
		return Answer.ok(req).add("IndexId", f.id).toString();
	}

	/** The values of the ObjectType's pick list that start with Prefix, by value, from StartFrom (1-based). */
	static String pickListValues(Request req, Store store) throws CallException {
		Store.Field f = pickableField(req, store);
		String prefix = req.text("Prefix").trim().toLowerCase(Locale.ROOT);
		List<Store.Pick> hits = new ArrayList<>();
		for (Store.Pick p : f.picks.getOrDefault(objectType(req), List.of()))
			if (p.value().toLowerCase(Locale.ROOT).startsWith(prefix))
				hits.add(p);
		hits.sort(Comparator.comparing(Store.Pick::value, String.CASE_INSENSITIVE_ORDER));
		int from = Math.max(1, req.number("StartFrom", 1)) - 1, count = req.number("NoOfRecordsToFetch", 0);
		List<Store.Pick> page = hits.subList(Math.min(from, hits.size()), count > 0 ? Math.min(hits.size(), from + count) : hits.size());
		Answer a = Answer.ok(req).open("Fields");
		for (Store.Pick p : page)
			a.open("PickListValue").add("PickListIndex", p.index()).add("FieldValue", p.value()).close("PickListValue");
		return a.close("Fields").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size()).toString();
	}

	/** Adds the DataDefinition with the object's field values, when it has a data definition. */
	static void values(Answer a, Store store, int dataDef, Map<Integer, String> values) {
		Store.DataDef d = store.dataDefs.get(dataDef);
		if (d == null)
			return;
		a.open("DataDefinition").add("DataDefIndex", d.index).add("DataDefName", d.name).open("Fields");
		for (Store.Field f : d.fields)
			a.open("Field").add("IndexId", f.id).add("IndexName", f.name).add("IndexType", f.type)
					.add("IndexValue", values.getOrDefault(f.id, "")).add("IndexLength", f.length).add("IndexAttribute", f.attribute).add("Pickable", f.pickable)
					.add("IndexFlag", f.flag).close("Field");
		a.close("Fields").close("DataDefinition");
	}

	/**
	 * One batch of items in the order of OrderBy (1 index, 2 name) and SortOrder (D descending),
	 * those after PreviousIndex and LastSortField (the last of the previous batch; 0 from the start),
	 * at most NoOfRecordsToFetch (0: all). Sorts the given list.
	 */
	static <T extends Store.Item> List<T> batch(Request req, List<T> items) {
		boolean byName = req.number("OrderBy", 1) == 2, descending = "D".equalsIgnoreCase(req.text("SortOrder").trim());
		Comparator<Store.Item> order = byName
				? Comparator.comparing((Store.Item i) -> i.name, String.CASE_INSENSITIVE_ORDER).thenComparingInt(i -> i.index)
				: Comparator.comparingInt(i -> i.index);
		if (descending)
			order = order.reversed();
		items.sort(order);
		int previous = req.number("PreviousIndex", 0), count = req.number("NoOfRecordsToFetch", 0);
		Store.Item last = new Store.Item();
		last.index = previous;
		last.name = req.text("LastSortField");
		List<T> out = new ArrayList<>();
		for (T item : items)
			if ((previous == 0 || order.compare(item, last) > 0) && (count <= 0 || out.size() < count))
				out.add(item);
		return out;
	}

	/** The value when it suits the field's type and length; throws otherwise. */
	static String checkValue(Store.Field f, String value) throws CallException {
		String v = value.trim();
		try {
			if (!v.isEmpty())
				switch (f.type.toUpperCase(Locale.ROOT)) {
					case "I" -> Integer.parseInt(v);
					case "L" -> Long.parseLong(v);
					case "F" -> new BigDecimal(v);
					case "D" -> LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
					default -> {
						if (f.length > 0 && value.length() > f.length)
							throw new CallException(CallException.BAD_PARAMETER, "Value of " + f.name + " is longer than " + f.length + ".");
						return value;
					}
				}
		} catch (NumberFormatException | DateTimeParseException e) {
			throw new CallException(CallException.BAD_PARAMETER, "Value " + v + " does not suit " + f.name + " of type " + f.type + ".");
		}
		return v;
	}

	private static void checkName(Store store, String name, int self) throws CallException {
		if (name.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "No data definition name given.");
		for (Store.DataDef d : store.dataDefs.values())
			if (d.index != self && d.name.equalsIgnoreCase(name))
				throw new CallException(CallException.EXISTS, "Data definition " + name + " exists already.");
	}

	/** The Field elements under Fields; names must be given, known types, and unique. */
	private static List<Request> fields(Request req) throws CallException {
		List<Request> out = req.all("Field");
		Set<String> names = new HashSet<>();
		for (Request f : out) {
			String name = f.text("IndexName").trim(), type = f.text("IndexType").trim().toUpperCase(Locale.ROOT);
			if (name.isEmpty())
				throw new CallException(CallException.BAD_PARAMETER, "A field has no name.");
			if (type.length() != 1 || TYPES.indexOf(type.charAt(0)) < 0)
				throw new CallException(CallException.BAD_PARAMETER, "Field " + name + " has an unknown type " + type + ".");
			if (!names.add(name.toLowerCase(Locale.ROOT)))
				throw new CallException(CallException.BAD_PARAMETER, "Field " + name + " is named twice.");
		}
		return out;
	}

	private static Store.Field field(Store.Field f, Request from, int id) {
		f.id = id;
		f.name = from.text("IndexName").trim();
		f.type = from.text("IndexType").trim().toUpperCase(Locale.ROOT);
		f.length = from.number("IndexLength", 0);
		f.attribute = from.number("IndexAttribute", 0);
		f.usefulInfo = or(from.text("UsefulInfoFlag"), "N");
		f.precision = from.text("IndexPrecision").trim();
		f.flag = from.text("IndexFlag").trim();
		f.rightsCheck = or(from.text("RightsCheckFlag"), "N");
		f.pickable = or(from.text("Pickable"), "N");
		f.secure = or(from.text("FieldSecureFlag"), "N");
		return f;
	}

	private static int nextFieldId(Store store) {
		int max = store.globalIndexes.isEmpty() ? 0 : store.globalIndexes.lastKey();
		for (Store.DataDef d : store.dataDefs.values())
			for (Store.Field f : d.fields)
				max = Math.max(max, f.id);
		return max + 1;
	}

	/** The field of DataDefIndex (0: the global index) named by IndexId, when it has a pick list. */
	private static Store.Field pickableField(Request req, Store store) throws CallException {
		int dataDef = req.index("DataDefIndex", "Data definition"), id = req.index("IndexId", "Field");
		Store.Field f = dataDef == 0 ? store.globalIndexes.get(id)
				: store.dataDef(dataDef).fields.stream().filter(x -> x.id == id).findFirst().orElse(null);
		if (f == null)
			throw CallException.notFound("Field " + id);
		if (!"Y".equalsIgnoreCase(f.pickable))
			throw new CallException(CallException.BAD_PARAMETER, "Field " + f.name + " has no pick list.");
		return f;
	}

	private static String objectType(Request req) throws CallException {
		String type = req.text("ObjectType").trim().toUpperCase(Locale.ROOT);
		if (!type.equals("D") && !type.equals("F"))
			throw new CallException(CallException.BAD_PARAMETER, "Unknown object type " + type + ".");
		return type;
	}

	private static String or(String value, String otherwise) {
		return value.trim().isEmpty() ? otherwise : value.trim();
	}
}
