// Stand-in for the document server, for local runs and tests: the audit trail.
package standin;

/** NGOGenerateAuditTrail. */
final class AuditCalls {
	static void register(Calls calls) {
		calls.add("NGOGenerateAuditTrail", AuditCalls::generate);
	}

	static String generate(Request req, Store store) {
		store.audits.add(new Store.Audit(Store.now(), req.session.user.index, req.text("ActionId").trim(),
				req.text("Category").trim(), req.text("ActiveObjectId").trim(), req.text("ActiveObjectType").trim(),
				req.text("SubsdiaryObjectId").trim(), req.text("SubsdiaryObjectType").trim(), req.text("Comment")));
		return Answer.ok(req).toString();
	}
}
