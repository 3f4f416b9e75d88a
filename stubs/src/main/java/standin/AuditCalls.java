// Stand-in for the document server, for local runs and tests: the audit trail.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * NGOGenerateAuditTrail (an entry also rings the alarms set on its action and object, see
 * {@link AlarmCalls#ring}), NGOFetchAuditTrail, and the entries the server makes itself where a
 * call changes a data class. An entry's AuditLogId is its place in the trail, from 1.
 */
final class AuditCalls {
	static void register(Calls calls) {
		calls.add("NGOGenerateAuditTrail", AuditCalls::generate);
		calls.add("NGOFetchAuditTrail", AuditCalls::fetch);
	}

	static String generate(Request req, Store store) {
		store.audits.add(new Store.Audit(Store.now(), req.session.user.index, req.text("ActionId").trim(),
				req.text("Category").trim(), req.text("ActiveObjectId").trim(), req.text("ActiveObjectType").trim(),
				req.text("SubsdiaryObjectId").trim(), req.text("Comment")));
		AlarmCalls.ring(store, req.text("ActionId"), req.text("ActiveObjectType"), req.text("ActiveObjectId"));
		return Answer.ok(req).toString();
	}

	/**
	 * Audits, as the server does, a change of the data class of a folder (F: 635 associated, 636
	 * dissociated, 637 set) or document (D: 643 added, 644 removed, 645 modified) with the old and
	 * new class names; no entry where it stays the same.
	 */
	static void dataClassChanged(Request req, Store store, String type, int object, String name, int before, int after) {
		if (before == after)
			return;
		String[] actions = type.equals("F") ? new String[] { "635", "636", "637" } : new String[] { "643", "644", "645" };
		String action = before == 0 ? actions[0] : after == 0 ? actions[1] : actions[2];
		store.audits.add(new Store.Audit(Store.now(), req.session.user.index, action, type, String.valueOf(object), type, "-1", name));
		store.auditValues.put(store.audits.size(), new String[] { className(store, before), className(store, after) });
		AlarmCalls.ring(store, action, type, String.valueOf(object));
	}

	private static String className(Store store, int index) {
		Store.DataDef d = store.dataDefs.get(index);
		return d == null ? "" : d.name;
	}

	/**
	 * The entries of Category, of ActiveObjectId and ActiveObjectType when given, dated from FromDate
	 * to ToDate when given; NoOfRecordsToFetch (0 or none: 100) of them after LastAuditLogId in
	 * SortOrder (A, D). TotalNoOfRecords counts the matching entries after LastAuditLogId.
	 */
	static String fetch(Request req, Store store) throws CallException {
		String category = req.text("Category").trim(), objectId = req.text("ActiveObjectId").trim();
		String objectType = req.text("ActiveObjectType").trim();
		String from = req.text("FromDate").isBlank() ? null : AlarmCalls.dateTime(req.text("FromDate"));
		String to = req.text("ToDate").isBlank() ? null : AlarmCalls.dateTime(req.text("ToDate"));
		boolean descending = "D".equalsIgnoreCase(req.text("SortOrder").trim());
		int last = req.number("LastAuditLogId", 0), count = req.number("NoOfRecordsToFetch", 0);
		List<Integer> hits = new ArrayList<>();
		for (int id = 1; id <= store.audits.size(); id++) {
			Store.Audit a = store.audits.get(id - 1);
			if ((category.isEmpty() || category.equalsIgnoreCase(a.category()))
					&& (objectId.isEmpty() || objectId.equals(a.activeObjectId()))
					&& (objectType.isEmpty() || objectType.equalsIgnoreCase(a.activeObjectType()))
					&& (from == null || a.date().compareTo(from) >= 0) && (to == null || a.date().compareTo(to) <= 0)
					&& (last <= 0 || (descending ? id < last : id > last)))
				hits.add(id);
		}
		if (descending)
			Collections.reverse(hits);
		List<Integer> page = hits.subList(0, Math.min(hits.size(), count > 0 ? count : 100));
		Answer answer = Answer.ok(req).open("AuditLogs");
		for (int id : page) {
			Store.Audit a = store.audits.get(id - 1);
			Store.User user = store.users.get(a.user());
			answer.open("AuditLog").add("AuditLogId", id).add("ActionId", a.actionId()).add("Category", a.category())
					.add("ActiveObjectId", a.activeObjectId()).add("ActiveObjectType", a.activeObjectType())
					.add("ActiveObjectName", objectName(store, a.activeObjectType(), a.activeObjectId()))
					.add("SubsdiaryObjectId", a.subsidiaryObjectId()).add("UserName", user == null ? "" : user.name)
					.add("PersonalName", user == null ? "" : user.personalName)
					.add("FamilyName", user == null ? "" : user.familyName).add("ActionDateTime", a.date())
					.add("Comment", a.comment()).add("OldValue", store.auditValues.getOrDefault(id, new String[] { "", "" })[0])
					.add("NewValue", store.auditValues.getOrDefault(id, new String[] { "", "" })[1]).close("AuditLog");
		}
		return answer.close("AuditLogs").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size())
				.toString();
	}

	/** The name of the audited document, folder or user as it is now; "" when it is gone. */
	private static String objectName(Store store, String type, String id) {
		Store.Item item;
		try {
			int index = Integer.parseInt(id.trim());
			item = switch (type.trim().toUpperCase()) {
				case "D" -> store.documents.get(index);
				case "F" -> store.folders.get(index);
				case "U" -> store.users.get(index);
				default -> null;
			};
		} catch (NumberFormatException e) {
			item = null;
		}
		return item == null ? "" : item.name;
	}
}
