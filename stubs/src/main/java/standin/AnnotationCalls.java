// Stand-in for the document server, for local runs and tests: the annotation groups of document
// pages as the image viewer keeps them (see NoteCalls for adding and listing them).
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NGOGetAnnotationGroupProperty, NGOModifyAnnotation, NGOSetAnnotations (the groups of one type on
 * a page, replaced by those sent), NGOSetDocPageBinData (the stamp image of a page, kept).
 */
final class AnnotationCalls {
	static void register(Calls calls) {
		calls.add("NGOGetAnnotationGroupProperty", AnnotationCalls::property);
		calls.add("NGOModifyAnnotation", AnnotationCalls::modify);
		calls.add("NGOSetAnnotations", AnnotationCalls::set);
		calls.add("NGOSetDocPageBinData", AnnotationCalls::setPageBinData);
	}

	/** The group AnnotGroupIndex; when DocumentIndex (and PageNo) are given, it must be on that document (page). */
	private static NoteCalls.Annotation group(Request req, Store store) throws CallException {
		NoteCalls.Annotation a = store.annotations.get(req.index("AnnotGroupIndex", "Annotation group"));
		if (a == null)
			throw CallException.notFound("Annotation group " + req.text("AnnotGroupIndex").trim());
		if (!req.text("DocumentIndex").isBlank() && store.document(req.index("DocumentIndex", "Document")).index != a.document
				|| !req.text("PageNo").isBlank() && req.number("PageNo", -1) != a.page)
			throw CallException.notFound("Annotation group " + a.index + " of document " + req.text("DocumentIndex").trim()
					+ " page " + req.text("PageNo").trim());
		return a;
	}

	static String property(Request req, Store store) throws CallException {
		NoteCalls.Annotation a = group(req, store);
		return Answer.ok(req).add("DocumentIndex", a.document).add("PageNo", a.page).add("AnnotGroupIndex", a.index)
				.add("AnnotGroupName", a.name).add("AccessType", a.accessType).add("AnnotationBuffer", a.buffer)
				.add("AnnotationType", a.type).add("Owner", a.owner).add("OwnerIndex", a.ownerIndex)
				.add("CreationDateTime", a.created).add("LoginUserRights", NoteCalls.rights(a, req)).add("RevisedDateTime", a.created)
				.add("FinalizedFlag", a.finalized).add("FinalizedDateTime", "").add("FinalizedBy", "").toString();
	}

	/** The values sent that are not empty replace the group's; only its owner or an administrator may. */
	static String modify(Request req, Store store) throws CallException {
		NoteCalls.Annotation a = group(req, store);
		if (a.ownerIndex != req.session.user.index && !UserCalls.admin(req.session))
			throw new CallException(CallException.BAD_PARAMETER, "Annotation group " + a.index + " belongs to " + a.owner + ".");
		Store.User owner = null;
		if (!req.text("OwnerIndex").isBlank())
			owner = store.user(req.index("OwnerIndex", "User"));
		else if (!req.text("Owner").isBlank() && (owner = store.userByName(req.text("Owner").trim())) == null)
			throw CallException.notFound("User " + req.text("Owner").trim());
		if (owner != null) {
			a.ownerIndex = owner.index;
			a.owner = owner.name;
		}
		if (!req.text("AnnotGroupName").isBlank())
			a.name = req.text("AnnotGroupName").trim();
		if (!req.text("AccessType").isBlank())
			a.accessType = req.text("AccessType").trim();
		if (!req.text("AnnotationBuffer").isEmpty())
			a.buffer = req.text("AnnotationBuffer");
		if (!req.text("AnnotationType").isBlank())
			a.type = req.text("AnnotationType").trim();
		if (!req.text("LoginUserRights").isBlank())
			a.rights = req.text("LoginUserRights").trim();
		if (!req.text("FinalizedFlag").isBlank())
			a.finalized = req.flag("FinalizedFlag") ? "Y" : "N";
		return Answer.ok(req).add("AnnotGroupIndex", a.index).toString();
	}

	/**
	 * The groups of AnnotationType (A) on page PageNo of the document become those sent: a group with
	 * AnnotGroupIndex 0 is added, one with an index is changed (it must be a group of that page), the
	 * page's other groups of that type are removed.
	 */
	static String set(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		int page = req.number("PageNo", 0);
		if (page < 1)
			throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. PageNo " + req.text("PageNo").trim());
		String type = req.text("AnnotationType").isBlank() ? "A" : req.text("AnnotationType").trim();
		List<NoteCalls.Annotation> sent = new ArrayList<>();
		for (Request g : req.all("AnnotationGroup")) {
			int index = g.number("AnnotGroupIndex", 0);
			NoteCalls.Annotation a;
			if (index == 0) {
				a = new NoteCalls.Annotation();
				a.document = d.index;
				a.page = page;
				a.type = type;
				a.owner = req.session.user.name;
				a.ownerIndex = req.session.user.index;
			} else {
				a = store.annotations.get(index);
				if (a == null || a.document != d.index || a.page != page || !a.type.equalsIgnoreCase(type))
					throw CallException.notFound("Annotation group " + index + " of document " + d.index + " page " + page);
			}
			if (g.text("AnnotGroupName").isBlank())
				throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. AnnotGroupName is empty.");
			a.name = g.text("AnnotGroupName").trim();
			a.accessType = g.text("AccessType").isBlank() ? "I" : g.text("AccessType").trim();
			a.buffer = g.text("AnnotationBuffer");
			sent.add(a);
		}
		Set<Integer> kept = new HashSet<>();
		for (NoteCalls.Annotation a : sent)
			if (a.index != 0)
				kept.add(a.index);
		store.annotations.values().removeIf(a -> a.document == d.index && a.page == page && a.type.equalsIgnoreCase(type)
				&& !kept.contains(a.index));
		Answer answer = Answer.ok(req).open("AnnotationGroups");
		for (NoteCalls.Annotation a : sent) {
			if (a.index == 0) {
				a.index = Store.nextIndex(store.annotations);
				store.annotations.put(a.index, a);
			}
			answer.open("AnnotationGroup").add("AnnotGroupIndex", a.index).add("AnnotGroupName", a.name)
					.close("AnnotationGroup");
		}
		return answer.close("AnnotationGroups").toString();
	}

	/** The stamp image of a page of a document, in the encoded text form: checked and kept (NGOGetDocPageBinData answers it). */
	static String setPageBinData(Request req, Store store) throws CallException {
		Store.Document d = store.document(req.index("DocumentIndex", "Document"));
		if (req.number("PageNo", 0) < 1)
			throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. PageNo " + req.text("PageNo").trim());
		try {
			if (Base64.getMimeDecoder().decode(req.text("AnnotationData").trim()).length == 0)
				throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. AnnotationData is empty.");
		} catch (IllegalArgumentException e) {
			throw new CallException(CallException.BAD_PARAMETER, "AnnotationData is not Base64.");
		}
		store.pageImages.put(d.index + "/" + req.number("PageNo", 0), req.text("AnnotationData").trim());
		return Answer.ok(req).add("DocumentIndex", d.index).add("PageNo", req.number("PageNo", 0)).toString();
	}
}
