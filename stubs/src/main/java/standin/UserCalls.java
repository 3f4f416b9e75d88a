// Stand-in for the document server, for local runs and tests: users, groups, preferences, passwords.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * NGOChangeUserProperty, NGOAddMemberToGroupExt, NGODeleteMemberFromGroup, NGOGetGroupProperty,
 * NGOSearchGroupListExt, NGOGetUserPreference, NGOSetUserPreference, NGOChangeUserPassword,
 * NGOPasswordRequest.
 */
final class UserCalls {
	static void register(Calls calls) {
		calls.add("NGOChangeUserProperty", UserCalls::changeUserProperty);
		calls.add("NGOAddMemberToGroupExt", UserCalls::addMembers);
		calls.add("NGODeleteMemberFromGroup", UserCalls::deleteMember);
		calls.add("NGOGetGroupProperty", UserCalls::groupProperty);
		calls.add("NGOSearchGroupListExt", UserCalls::searchGroups);
		calls.add("NGOGetUserPreference", UserCalls::preference);
		calls.add("NGOSetUserPreference", UserCalls::setPreference);
		calls.addOpen("NGOChangeUserPassword", UserCalls::changePassword);
		calls.addOpen("NGOPasswordRequest", UserCalls::passwordRequest);
	}

	/** Whether the session's user has any administrative privilege. */
	static boolean admin(Store.Session session) {
		return session.user.privileges.indexOf('1') != -1;
	}

	/** A user may change only itself, unless an administrator. */
	private static Store.User changeable(Request req, Store store) throws CallException {
		Store.User u = store.user(req.index("UserIndex", "User"));
		if (u != req.session.user && !admin(req.session))
			throw new CallException(RightsCalls.NO_RIGHTS, "Insufficient rights to change user " + u.name);
		return u;
	}

	/** Changes the properties sent; a new name must not be another user's. */
	static String changeUserProperty(Request req, Store store) throws CallException {
		Store.User u = changeable(req, store);
		String name = req.text("UserName").trim();
		if (req.has("UserName")) {
			Store.User other = store.userByName(name);
			if (name.isEmpty())
				throw new CallException(CallException.BAD_PARAMETER, "Invalid user name");
			if (other != null && other != u)
				throw new CallException(-50173, "User " + name + " already exists.");
			u.name = name;
		}
		if (req.has("PersonalName"))
			u.personalName = req.text("PersonalName").trim();
		if (req.has("FamilyName"))
			u.familyName = req.text("FamilyName").trim();
		if (req.has("MailId"))
			u.email = req.text("MailId").trim();
		if (req.has("UserAlive"))
			u.alive = req.text("UserAlive").trim();
		return user(Answer.ok(req), u).toString();
	}

	static Answer user(Answer a, Store.User u) {
		return a.add("UserIndex", u.index).add("Name", u.name).add("PersonalName", u.personalName)
				.add("FamilyName", u.familyName).add("Privileges", u.privileges).add("Account", u.account)
				.add("UserAlive", u.alive).add("MailId", u.email).add("ParentGroupIndex", u.mainGroup);
	}

	private static Store.Group group(Request req, Store store) throws CallException {
		Store.Group g = store.groups.get(req.index("GroupIndex", "Group"));
		if (g == null)
			throw CallException.notFound("Group " + req.text("GroupIndex").trim());
		return g;
	}

	/** Adds every user of UserIndexList ("#" or "," between indexes) that is not yet a member. */
	static String addMembers(Request req, Store store) throws CallException {
		Store.Group g = group(req, store);
		if (!admin(req.session))
			throw new CallException(RightsCalls.NO_RIGHTS, "Insufficient rights to change group " + g.name);
		List<Store.User> users = new ArrayList<>();
		for (String index : req.text("UserIndexList").split("[#,]")) {
			if (index.isBlank())
				continue;
			try {
				users.add(store.user(Integer.parseInt(index.trim())));
			} catch (NumberFormatException e) {
				throw CallException.notFound("User " + index.trim());
			}
		}
		if (users.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "No user to add");
		Answer a = Answer.ok(req);
		for (Store.User u : users)
			if (!g.members.contains(u.index)) {
				g.members.add(u.index);
				a.add("UserIndex", u.index);
			}
		return a.toString();
	}

	static String deleteMember(Request req, Store store) throws CallException {
		Store.Group g = group(req, store);
		if (!admin(req.session))
			throw new CallException(RightsCalls.NO_RIGHTS, "Insufficient rights to change group " + g.name);
		Store.User u = store.user(req.index("UserIndex", "User"));
		if (!g.members.remove(Integer.valueOf(u.index)))
			throw CallException.notFound("User " + u.name + " in group " + g.name);
		return Answer.ok(req).add("UserIndex", u.index).toString();
	}

	static String groupProperty(Request req, Store store) throws CallException {
		Store.Group g = group(req, store);
		return Answer.ok(req).add("GroupIndex", g.index).add("GroupName", g.name).add("Privileges", g.privileges)
				.add("OwnerIndex", g.owner).add("OwnerName", store.userName(g.owner)).add("OwnerType", g.owner == 0 ? "" : "U")
				.add("Comment", g.comment).add("ParentGroupIndex", g.parent).add("NoOfMembers", g.members.size()).toString();
	}

	/** Groups whose name holds GroupName (or matches it, with "*"), sorted, one page from StartFrom. */
	static String searchGroups(Request req, Store store) {
		String name = req.text("GroupName").trim();
		List<Store.Group> hits = new ArrayList<>();
		for (Store.Group g : store.groups.values())
			if (matches(name, g.name))
				hits.add(g);
		Comparator<Store.Group> order = req.number("OrderBy", 2) == 1 ? Comparator.comparingInt(g -> g.index)
				: Comparator.comparing((Store.Group g) -> g.name, String.CASE_INSENSITIVE_ORDER);
		hits.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		List<Store.Group> page = page(hits, req.number("StartFrom", 1), req.number("NoOfRecordsToFetch", 0));
		Answer a = Answer.ok(req).open("Groups");
		for (Store.Group g : page)
			a.open("Group").add("GroupIndex", g.index).add("GroupName", g.name).add("CreationDateTime", g.created)
					.add("Privileges", g.privileges).add("ParentGroupIndex", g.parent).close("Group");
		return a.close("Groups").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size()).toString();
	}

	/** Empty matches all; with "*" a wildcard match, else the name holds it (case ignored). */
	static boolean matches(String wanted, String name) {
		if (wanted.isEmpty())
			return true;
		if (wanted.contains("*"))
			return FolderCalls.wildcard(wanted, name);
		return name.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
	}

	static <T> List<T> page(List<T> all, int startFrom, int count) {
		int from = Math.min(Math.max(1, startFrom) - 1, all.size());
		return all.subList(from, count > 0 ? Math.min(all.size(), from + count) : all.size());
	}

	/** The session user's stored preference XML; empty when the user stored none. */
	static String preference(Request req, Store store) {
		return Answer.ok(req).add("UserIndex", req.session.user.index).open("PreferenceXML")
				.raw(req.session.user.preferences).close("PreferenceXML").toString();
	}

	static String setPreference(Request req, Store store) throws CallException {
		Store.User u = changeable(req, store);
		u.preferences = req.text("PreferenceXML").trim();
		return Answer.ok(req).add("UserIndex", u.index).toString();
	}

	/** The old password proves the user; the new one must differ from it and not be empty. */
	static String changePassword(Request req, Store store) throws CallException {
		Store.User u = store.userByName(req.text("UserName").trim());
		if (u == null || !u.password.equals(req.text("OldPassword")))
			throw new CallException(CallException.BAD_LOGIN, "Invalid user name or password.");
		String password = req.text("NewPassword");
		if (password.isBlank() || password.equals(u.password))
			throw new CallException(CallException.BAD_PARAMETER, "The new password must differ from the old one.");
		u.password = password;
		return Answer.ok(req).add("UserIndex", u.index).toString();
	}

	/** The user's mail id must be MailId; unless ValidateOnly is Y the password is answered. */
	static String passwordRequest(Request req, Store store) throws CallException {
		Store.User u = store.userByName(req.text("UserName").trim());
		if (u == null || u.email.isEmpty() || !u.email.equalsIgnoreCase(req.text("MailId").trim()))
			throw new CallException(CallException.NOT_FOUND, "Invalid user name or mail id.");
		Answer a = Answer.ok(req).add("UserIndex", u.index).add("MailId", u.email);
		if (!req.flag("ValidateOnly"))
			a.add("Password", u.password);
		return a.toString();
	}
}
