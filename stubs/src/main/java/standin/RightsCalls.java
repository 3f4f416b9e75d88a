// Stand-in for the document server, for local runs and tests: roles and rights.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** NGOGetRole, NGOGetRoleList, NGOGetGroupRoles, NGOGetRights, NGOSetACL, NGOChangeCabinetProperty. */
final class RightsCalls {
	/** The caller may not give rights on, or change, this object. */
	static final int NO_RIGHTS = -50073;

	static void register(Calls calls) {
		calls.add("NGOGetRole", RightsCalls::role);
		calls.add("NGOGetRoleList", RightsCalls::roleList);
		calls.add("NGOGetGroupRoles", RightsCalls::groupRoles);
		calls.add("NGOGetRights", RightsCalls::rights);
		calls.add("NGOSetACL", RightsCalls::setAcl);
		calls.add("NGOChangeCabinetProperty", RightsCalls::changeCabinetProperty);
	}

	/** With AssociationFlag Y, RoleInfo lists the groups that hold the role. */
	static String role(Request req, Store store) throws CallException {
		Store.Role r = store.roles.get(req.index("RoleIndex", "Role"));
		if (r == null)
			throw CallException.notFound("Role " + req.text("RoleIndex").trim());
		Answer a = Answer.ok(req).add("RoleId", r.index).add("RoleName", r.name).add("RoleDescription", r.description)
				.add("ManyUserFlag", r.manyUsers).open("RoleInfo");
		if (req.flag("AssociationFlag"))
			for (Map.Entry<Integer, Integer> e : r.groups.entrySet())
				a.open("Group").add("GroupIndex", e.getKey()).add("GroupName", store.groups.get(e.getKey()).name)
						.add("GroupRoleId", e.getValue()).close("Group");
		return a.close("RoleInfo").toString();
	}

	static String roleList(Request req, Store store) {
		List<Store.Role> roles = sorted(req, new ArrayList<>(store.roles.values()));
		List<Store.Role> page = after(req, roles);
		Answer a = Answer.ok(req).open("RoleList");
		for (Store.Role r : page)
			a.open("Role").add("RoleId", r.index).add("RoleName", r.name).close("Role");
		return a.close("RoleList").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", roles.size()).toString();
	}

	/**
	 * The roles of the group ObjectIndex (ObjectType G) or of the user's groups (U), whose name
	 * matches RoleName, sorted, from after PreviousIndex.
	 */
	static String groupRoles(Request req, Store store) throws CallException {
		String type = req.text("ObjectType").trim().toUpperCase();
		int index = req.index("ObjectIndex", type.equals("U") ? "User" : "Group");
		List<Integer> groups = new ArrayList<>();
		if (type.equals("U")) {
			store.user(index);
			for (Store.Group g : store.groups.values())
				if (g.members.contains(index))
					groups.add(g.index);
		} else if (type.equals("G")) {
			if (!store.groups.containsKey(index))
				throw CallException.notFound("Group " + index);
			groups.add(index);
		} else
			throw new CallException(CallException.BAD_PARAMETER, "Invalid ObjectType " + type);
		Map<Store.Role, Integer> held = new LinkedHashMap<>();
		for (Store.Role r : store.roles.values())
			for (int g : groups)
				if (r.groups.containsKey(g) && UserCalls.matches(req.text("RoleName").trim(), r.name))
					held.putIfAbsent(r, r.groups.get(g));
		List<Store.Role> roles = sorted(req, new ArrayList<>(held.keySet()));
		List<Store.Role> page = after(req, roles);
		Answer a = Answer.ok(req).open("RoleInfo");
		for (Store.Role r : page)
			a.open("Role").add("RoleId", r.index).add("RoleName", r.name).add("GroupRoleId", held.get(r))
					.add("Privileges", r.privileges).close("Role");
		return a.close("RoleInfo").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", roles.size()).toString();
	}

	/** OrderBy 1 by index, else by name; SortOrder D reverses. */
	private static List<Store.Role> sorted(Request req, List<Store.Role> roles) {
		Comparator<Store.Role> order = req.number("OrderBy", 1) == 1 ? Comparator.comparingInt(r -> r.index)
				: Comparator.comparing((Store.Role r) -> r.name, String.CASE_INSENSITIVE_ORDER);
		roles.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		return roles;
	}

	/** The roles after the one with index PreviousIndex (all when 0 or absent), NoOfRecordsToFetch of them. */
	private static List<Store.Role> after(Request req, List<Store.Role> roles) {
		int previous = req.number("PreviousIndex", 0), from = 0;
		for (int i = 0; previous > 0 && i < roles.size(); i++)
			if (roles.get(i).index == previous)
				from = i + 1;
		return UserCalls.page(roles, from + 1, req.number("NoOfRecordsToFetch", 0));
	}

	/** The folder (F), document (D) or data definition (T) the call names; its owner's index (none for T). */
	private static int owner(Request req, Store store) throws CallException {
		String type = req.text("ObjectType").trim().toUpperCase();
		if (type.equals("F"))
			return store.folder(req.index("ObjectIndex", "Folder")).owner;
		if (type.equals("D"))
			return store.document(req.index("ObjectIndex", "Document")).owner;
		if (type.equals("T")) {
			store.dataDef(req.index("ObjectIndex", "Data definition"));
			return 0;
		}
		throw new CallException(CallException.BAD_PARAMETER, "Invalid ObjectType " + type);
	}

	private static String key(Request req) {
		return req.text("ObjectType").trim().toUpperCase() + req.text("ObjectIndex").trim();
	}

	static String rights(Request req, Store store) throws CallException {
		owner(req, store);
		Answer a = Answer.ok(req).open("UserGroupACLs");
		for (Store.Acl acl : store.acls.getOrDefault(key(req), List.of()))
			a.open("UserGroupACL").add("UserGroupIndex", acl.index()).add("UserGroupName", name(store, acl.type(), acl.index()))
					.add("UserGroupType", acl.type()).add("Rights", acl.rights()).close("UserGroupACL");
		return a.close("UserGroupACLs").toString();
	}

	private static String name(Store store, String type, int index) {
		Store.Item item = type.equals("U") ? store.users.get(index) : store.groups.get(index);
		return item == null ? "" : item.name;
	}

	/**
	 * Mode X replaces the object's rights with the entries sent, any other mode adds them (an entry
	 * for the same user or group replaces its earlier one). Only the owner or an administrator may.
	 */
	static String setAcl(Request req, Store store) throws CallException {
		if (owner(req, store) != req.session.user.index && !UserCalls.admin(req.session))
			throw new CallException(NO_RIGHTS, "Insufficient rights to assign rights.");
		List<Store.Acl> sent = new ArrayList<>();
		for (Request e : req.all("UserGroupACL")) {
			String type = e.text("UserGroupType").trim().toUpperCase();
			int index = e.index("UserGroupIndex", type.equals("U") ? "User" : "Group");
			if (!(type.equals("U") ? store.users : type.equals("G") ? store.groups : Map.of()).containsKey(index))
				throw CallException.notFound((type.equals("U") ? "User " : "Group ") + index);
			String rights = e.text("Rights").trim();
			if (!rights.matches("[01]+"))
				throw new CallException(CallException.BAD_PARAMETER, "Invalid rights " + rights);
			sent.add(new Store.Acl(index, type, rights));
		}
		List<Store.Acl> acls = "X".equalsIgnoreCase(req.text("Mode").trim()) ? new ArrayList<>()
				: new ArrayList<>(store.acls.getOrDefault(key(req), List.of()));
		for (Store.Acl acl : sent) {
			acls.removeIf(old -> old.index() == acl.index() && old.type().equals(acl.type()));
			acls.add(acl);
		}
		store.acls.put(key(req), acls);
		return Answer.ok(req).add("NoOfEntries", acls.size()).toString();
	}

	/** Only an administrator changes the cabinet; ThemeColor, when sent, must be a hex colour. */
	static String changeCabinetProperty(Request req, Store store) throws CallException {
		if (!UserCalls.admin(req.session))
			throw new CallException(NO_RIGHTS, "Insufficient rights to change the cabinet.");
		if (req.has("ThemeColor")) {
			String color = req.text("ThemeColor").trim();
			if (!color.matches("#?[0-9A-Fa-f]{6}"))
				throw new CallException(CallException.BAD_PARAMETER, "Invalid theme colour " + color);
			store.themeColor = color;
		}
		return Answer.ok(req).add("ThemeColor", store.themeColor).toString();
	}
}
