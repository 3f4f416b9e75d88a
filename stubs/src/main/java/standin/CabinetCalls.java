// Stand-in for the document server, for local runs and tests: cabinet, users and names.
package standin;

import java.util.Collection;

/** NGOGetCabinetProperty, NGOGetUserProperty, NGOGetIDFromName, NGOGetListOfCabinets. */
final class CabinetCalls {
	static void register(Calls calls) {
		calls.add("NGOGetCabinetProperty", CabinetCalls::cabinetProperty);
		calls.add("NGOGetUserProperty", CabinetCalls::userProperty);
		calls.add("NGOGetIDFromName", CabinetCalls::idFromName);
		calls.addOpen("NGOGetListOfCabinets", CabinetCalls::listOfCabinets);
	}

	static String cabinetProperty(Request req, Store store) {
		return Answer.ok(req).add("CabinetId", store.cabinetId).add("CabinetName", store.cabinetName)
				.add("ImageVolumeIndex", store.imageVolume).add("VersionFlag", "N").add("SecurityLevel", 1)
				.add("Privileges", req.session.user.privileges).add("ThemeColor", store.themeColor).toString();
	}

	/** The cabinets this server holds: the one of the store; needs no session. */
	static String listOfCabinets(Request req, Store store) {
		return Answer.ok(req).open("Cabinets").open("CabinetStructure").add("CabinetName", store.cabinetName)
				.add("CabinetId", store.cabinetId).close("CabinetStructure").close("Cabinets").toString();
	}

	/** UserIndex empty means the session's own user. */
	static String userProperty(Request req, Store store) throws CallException {
		Store.User u = req.text("UserIndex").isBlank() ? req.session.user : store.user(req.index("UserIndex", "User"));
		return Answer.ok(req).open("User").add("UserIndex", u.index).add("UserName", u.name)
				.add("PersonalName", u.personalName).add("FamilyName", u.familyName).add("MailId", u.email)
				.add("MainGroupIndex", u.mainGroup).add("Privileges", u.privileges).add("UserAccount", u.account)
				.add("SiteId", u.site).add("InboxFolderIndex", u.inbox).add("SentItemFolderIndex", "")
				.add("TrashFolderIndex", u.trash).add("Name", u.name).add("Account", u.account).add("UserAlive", u.alive)
				.add("ParentGroupIndex", u.mainGroup).close("User").toString();
	}

	/**
	 * ObjectType F, D, X, U or G; for F and D a ParentFolderIndex, when given, must hold it; for D a
	 * DocumentExt, when given, is the document's extension.
	 */
	static String idFromName(Request req, Store store) throws CallException {
		String type = req.text("ObjectType").trim().toUpperCase();
		String name = req.text("ObjectName").trim();
		boolean anyParent = req.text("ParentFolderIndex").isBlank();
		int parent = anyParent ? 0 : req.index("ParentFolderIndex", "Folder");
		String ext = req.text("DocumentExt").trim().replaceFirst("^\\.", "");
		Store.Item hit = switch (type) {
			case "F" -> first(store.folders.values().stream()
					.filter(f -> f.index != 0 && (anyParent || f.parent == parent)).toList(), name);
			case "D" -> first(store.documents.values().stream()
					.filter(d -> (anyParent || d.folder == parent) && (ext.isEmpty() || d.extension.equalsIgnoreCase(ext)))
					.toList(), name);
			case "X" -> first(store.dataDefs.values(), name);
			case "U" -> first(store.users.values(), name);
			case "G" -> first(store.groups.values(), name);
			default -> throw new CallException(CallException.BAD_PARAMETER, "Invalid ObjectType " + type);
		};
		if (hit == null)
			throw CallException.notFound("Object " + name);
		return Answer.ok(req).add("ObjectIndex", hit.index).toString();
	}

	private static Store.Item first(Collection<? extends Store.Item> items, String name) {
		return items.stream().filter(i -> i.name.equalsIgnoreCase(name)).findFirst().orElse(null);
	}
}
