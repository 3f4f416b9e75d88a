// Stand-in for the document server, for local runs and tests: the forms of the Office add-ins (a
// form's buffer, its data class form or a SharePoint rule, kept against an object).
package standin;

/**
 * NGOSetFormData, NGOGetFormsList, NGORetrieveFormData, NGOUpdateFormData, NGODeleteFormData. A
 * form of ObjectType 1 belongs to a data class (ObjectIndex, which must exist); the buffer
 * (FormBufferData, as sent: Base64) and its FormBufferType are kept as they are; an update replaces
 * the buffer only (the add-ins send the type iform with every update, SharePoint rules too).
 */
final class FormCalls {
	static final class Form extends Store.Item {
		String objectType = "", objectIndex = "", bufferData = "", bufferType = "", encrypted = "";
	}

	static void register(Calls calls) {
		calls.add("NGOSetFormData", FormCalls::set);
		calls.add("NGOGetFormsList", FormCalls::list);
		calls.add("NGORetrieveFormData", FormCalls::retrieve);
		calls.add("NGOUpdateFormData", FormCalls::update);
		calls.add("NGODeleteFormData", FormCalls::delete);
	}

	private static Form form(Request req, Store store) throws CallException {
		Form f = store.forms.get(req.index("FormId", "Form"));
		if (f == null)
			throw new CallException(CallException.NOT_FOUND, "Form " + req.text("FormId").trim() + " not found");
		return f;
	}

	static String set(Request req, Store store) throws CallException {
		Form f = new Form();
		f.name = req.text("FormName").trim();
		if (f.name.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "FormName is empty");
		f.objectType = req.text("ObjectType").trim();
		f.objectIndex = req.text("ObjectIndex").trim();
		if ("1".equals(f.objectType))
			store.dataDef(req.index("ObjectIndex", "Data definition"));
		f.bufferData = req.text("FormBufferData");
		f.bufferType = req.text("FormBufferType").trim();
		f.encrypted = req.text("isEncrypted").trim();
		f.index = Store.nextIndex(store.forms);
		store.forms.put(f.index, f);
		return Answer.ok(req).add("FormId", f.index).toString();
	}

	/** The forms of ObjectType, FormName, ObjectIndex and FormBufferType, each of these when given. */
	static String list(Request req, Store store) throws CallException {
		String type = req.text("ObjectType").trim(), name = req.text("FormName").trim(), object = req.text("ObjectIndex").trim(),
				bufferType = req.text("FormBufferType").trim();
		Answer a = Answer.ok(req).open("FormValues");
		int count = 0;
		for (Form f : store.forms.values()) {
			if ((!type.isEmpty() && !type.equals(f.objectType)) || (!name.isEmpty() && !name.equalsIgnoreCase(f.name))
					|| (!object.isEmpty() && !object.equals(f.objectIndex)) || (!bufferType.isEmpty() && !bufferType.equalsIgnoreCase(f.bufferType)))
				continue;
			a.open("FormValue").add("FormId", f.index).add("FormName", f.name).add("ObjectType", f.objectType)
					.add("ObjectId", f.objectIndex).add("isEncrypted", f.encrypted);
			buffer(a, f).close("FormValue");
			count++;
		}
		return a.close("FormValues").add("NoOfRecordsFetched", count).toString();
	}

	static String retrieve(Request req, Store store) throws CallException {
		Form f = form(req, store);
		Answer a = Answer.ok(req).add("FormId", f.index).add("FormName", f.name).add("ObjectType", f.objectType)
				.add("ObjectId", f.objectIndex);
		return buffer(a, f).toString();
	}

	static String update(Request req, Store store) throws CallException {
		Form f = form(req, store);
		f.bufferData = req.text("FormBufferData");
		return Answer.ok(req).add("FormId", f.index).toString();
	}

	static String delete(Request req, Store store) throws CallException {
		Form f = form(req, store);
		store.forms.remove(f.index);
		return Answer.ok(req).add("FormId", f.index).toString();
	}

	private static Answer buffer(Answer a, Form f) {
		return a.open("FormBuffer").add("FormBufferData", f.bufferData).add("FormBufferType", f.bufferType).close("FormBuffer");
	}
}
