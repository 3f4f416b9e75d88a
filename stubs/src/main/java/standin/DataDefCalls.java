// Stand-in for the document server, for local runs and tests: data definitions (data classes).
package standin;

import java.util.Map;

/** NGOGetDataDefProperty, and the DataDefinition block that folders and documents show. */
final class DataDefCalls {
	static void register(Calls calls) {
		calls.add("NGOGetDataDefProperty", DataDefCalls::dataDefProperty);
	}

	static String dataDefProperty(Request req, Store store) throws CallException {
		Store.DataDef d = store.dataDef(req.index("DataDefIndex", "Data definition"));
		Answer a = Answer.ok(req).open("DataDefinition").add("DataDefIndex", d.index).add("DataDefName", d.name).open("Fields");
		for (Store.Field f : d.fields)
			a.open("Field").add("IndexId", f.id).add("IndexName", f.name).add("IndexType", f.type)
					.add("IndexLength", f.length).add("IndexAttribute", 0).close("Field");
		return a.close("Fields").close("DataDefinition").toString();
	}

	/** Adds the DataDefinition with the object's field values, when it has a data definition. */
	static void values(Answer a, Store store, int dataDef, Map<Integer, String> values) {
		Store.DataDef d = store.dataDefs.get(dataDef);
		if (d == null)
			return;
		a.open("DataDefinition").add("DataDefIndex", d.index).add("DataDefName", d.name).open("Fields");
		for (Store.Field f : d.fields)
			a.open("Field").add("IndexId", f.id).add("IndexName", f.name).add("IndexType", f.type)
					.add("IndexValue", values.getOrDefault(f.id, "")).close("Field");
		a.close("Fields").close("DataDefinition");
	}
}
