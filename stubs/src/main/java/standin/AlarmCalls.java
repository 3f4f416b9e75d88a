// Stand-in for the document server, for local runs and tests: alarms and reminders.
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * NGOSetAlarms, NGODeleteAlarms, NGOAcknowledgeAlarms, NGOGetAllAlarms (an alarm rings when the
 * audit trail records its action on its object, see {@link #ring}); NGOSetReminder,
 * NGODeleteReminder, NGOGetPendingReminders; NGOGetUserListExt (the members of a group, whom a
 * group reminder reaches).
 */
final class AlarmCalls {
	/** An alarm: the user setForUser is told when actionType (an audit action id) happens to the object. */
	static final class Alarm extends Store.Item {
		String objectType = "D", actionType = "", alarmType = "", informFlag = "N", created = Store.now(), rungAt = "";
		int objectId, setForUser, setBy;
		boolean includeSubFolders, rung;
	}

	/** A reminder for the user userIndex at dateTime on a document (D), a folder (F) or the cabinet (C, object 0). */
	static final class Reminder extends Store.Item {
		String objectType = "C", dateTime = "", comment = "", type = "";
		int objectIndex, userIndex, setBy;
	}

	static void register(Calls calls) {
		calls.add("NGOSetAlarms", AlarmCalls::setAlarms);
		calls.add("NGODeleteAlarms", AlarmCalls::deleteAlarms);
		calls.add("NGOAcknowledgeAlarms", AlarmCalls::acknowledgeAlarms);
		calls.add("NGOGetAllAlarms", AlarmCalls::getAllAlarms);
		calls.add("NGOSetReminder", AlarmCalls::setReminder);
		calls.add("NGODeleteReminder", AlarmCalls::deleteReminder);
		calls.add("NGOGetPendingReminders", AlarmCalls::pendingReminders);
		calls.add("NGOGetUserListExt", AlarmCalls::userList);
	}

	/** Every Alarm is checked (its object and user exist) before any is set. */
	static String setAlarms(Request req, Store store) throws CallException {
		List<Alarm> added = new ArrayList<>();
		for (Request a : req.all("Alarm")) {
			Alarm alarm = new Alarm();
			alarm.objectType = a.text("ObjectType").trim().toUpperCase();
			alarm.objectId = a.index("ObjectId", alarm.objectType.equals("F") ? "Folder" : "Document");
			objectName(store, alarm.objectType, alarm.objectId);
			alarm.setForUser = store.user(a.index("SetForUser", "User")).index;
			alarm.actionType = a.text("ActionType").trim();
			if (!alarm.actionType.matches("[0-9]+"))
				throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. ActionType " + alarm.actionType);
			alarm.alarmType = a.text("AlarmType").trim();
			alarm.informFlag = a.text("InformFlag").trim();
			alarm.includeSubFolders = a.flag("IncludeSubFolders");
			alarm.setBy = req.session.user.index;
			added.add(alarm);
		}
		if (added.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. No alarm given");
		Answer answer = Answer.ok(req).open("Alarms");
		for (Alarm alarm : added) {
			alarm.index = Store.nextIndex(store.alarms);
			store.alarms.put(alarm.index, alarm);
			answer.open("Alarm").add("AlarmIndex", alarm.index).close("Alarm");
		}
		return answer.close("Alarms").toString();
	}

	static String deleteAlarms(Request req, Store store) throws CallException {
		for (Alarm alarm : alarms(req, store))
			store.alarms.remove(alarm.index);
		return Answer.ok(req).toString();
	}

	/** A rung alarm stays set and rings again the next time its action happens. */
	static String acknowledgeAlarms(Request req, Store store) throws CallException {
		for (Alarm alarm : alarms(req, store))
			alarm.rung = false;
		return Answer.ok(req).toString();
	}

	private static List<Alarm> alarms(Request req, Store store) throws CallException {
		List<Alarm> found = new ArrayList<>();
		for (Request a : req.all("Alarm")) {
			Alarm alarm = store.alarms.get(a.index("AlarmIndex", "Alarm"));
			if (alarm == null)
				throw CallException.notFound("Alarm " + a.text("AlarmIndex").trim());
			found.add(alarm);
		}
		return found;
	}

	static String getAllAlarms(Request req, Store store) throws CallException {
		int user = req.text("UserIndex").isBlank() ? req.session.user.index : req.index("UserIndex", "User");
		boolean all = req.flag("AllAlarms"), rungOnly = req.flag("AlarmGenerated");
		String type = req.text("ObjectType").trim().toUpperCase(), object = req.text("ObjectIndex").trim();
		String action = req.text("ActionType").trim();
		List<Alarm> hits = new ArrayList<>();
		for (Alarm a : store.alarms.values())
			if (a.setForUser == user && (!rungOnly || a.rung) && (action.isEmpty() || action.equals(a.actionType))
					&& (all || ((type.isEmpty() || type.equals("B") || type.equals(a.objectType))
							&& (object.isEmpty() || object.equals(String.valueOf(a.objectId))))))
				hits.add(a);
		List<Alarm> page = page(req, hits, Comparator.comparingInt(a -> a.index));
		Answer answer = Answer.ok(req).open("Alarms");
		for (Alarm a : page)
			answer.open("Alarm").add("AlarmIndex", a.index).add("AlarmType", a.alarmType).add("ObjectId", a.objectId)
					.add("ObjectName", objectName(store, a.objectType, a.objectId)).add("ObjectType", a.objectType)
					.add("ActionType", a.actionType).add("SetForUser", store.userName(a.setForUser))
					.add("SetByUserName", store.userName(a.setBy)).add("AlarmDateTime", a.rung ? a.rungAt : a.created)
					.add("AlarmGenerated", a.rung ? "Y" : "N").close("Alarm");
		answer.close("Alarms").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size());
		if (req.flag("CountFlag"))
			answer.add("AlarmCount", hits.size());
		return answer.toString();
	}

	/**
	 * Rings the alarms set on the audited object for the audited action, and those set with
	 * IncludeSubFolders on a folder above it.
	 */
	static void ring(Store store, String actionId, String objectType, String objectId) {
		int index;
		try {
			index = Integer.parseInt(objectId.trim());
		} catch (NumberFormatException e) {
			return;
		}
		String type = objectType.trim().toUpperCase();
		for (Alarm a : store.alarms.values())
			if (a.actionType.equals(actionId.trim())
					&& ((a.objectType.equals(type) && a.objectId == index) || (a.includeSubFolders && a.objectType.equals("F")
							&& within(store, type, index, a.objectId)))) {
				a.rung = true;
				a.rungAt = Store.now();
			}
	}

	/** Whether the document or folder lies somewhere below the folder. */
	private static boolean within(Store store, String type, int index, int folder) {
		Store.Document d = type.equals("D") ? store.documents.get(index) : null;
		Store.Folder f = d != null ? store.folders.get(d.folder) : type.equals("F") ? store.folders.get(index) : null;
		if (f != null && d == null)
			f = store.folders.get(f.parent);
		for (int depth = 0; f != null && depth < 1000; depth++) {
			if (f.index == folder)
				return true;
			if (f.index == 0)
				return false;
			f = store.folders.get(f.parent);
		}
		return false;
	}

	/**
	 * Every Reminder is checked before any is set: its user and object exist (ObjectType F: the
	 * FolderIndex; else the DocumentIndex, "0" or none for the cabinet) and its date is a date.
	 */
	static String setReminder(Request req, Store store) throws CallException {
		List<Reminder> added = new ArrayList<>();
		for (Request r : req.all("Reminder")) {
			Reminder reminder = new Reminder();
			reminder.userIndex = store.user(r.index("UserIndex", "User")).index;
			String document = r.text("DocumentIndex").trim();
			reminder.objectType = r.text("ObjectType").trim().toUpperCase();
			if (reminder.objectType.isEmpty())
				reminder.objectType = document.isEmpty() || document.equals("0") ? "C" : "D";
			if (reminder.objectType.equals("F"))
				reminder.objectIndex = r.index("FolderIndex", "Folder");
			else if (reminder.objectType.equals("D"))
				reminder.objectIndex = r.index("DocumentIndex", "Document");
			else if (!reminder.objectType.equals("C"))
				throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. ObjectType " + reminder.objectType);
			objectName(store, reminder.objectType, reminder.objectIndex);
			reminder.dateTime = dateTime(r.text("ReminderDateTime"));
			reminder.comment = r.text("Comment");
			reminder.type = r.text("ReminderType").trim();
			reminder.setBy = req.session.user.index;
			added.add(reminder);
		}
		if (added.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. No reminder given");
		Answer answer = Answer.ok(req).open("Reminders");
		for (Reminder reminder : added) {
			reminder.index = Store.nextIndex(store.reminders);
			store.reminders.put(reminder.index, reminder);
			answer.open("Reminder").add("ReminderIndex", reminder.index).add("ReminderDateTime", reminder.dateTime)
					.close("Reminder");
		}
		return answer.close("Reminders").toString();
	}

	static String deleteReminder(Request req, Store store) throws CallException {
		List<Integer> found = new ArrayList<>();
		for (Request r : req.all("Reminder")) {
			int index = r.index("ReminderIndex", "Reminder");
			if (!store.reminders.containsKey(index))
				throw CallException.notFound("Reminder " + index);
			found.add(index);
		}
		if (found.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. No reminder given");
		found.forEach(store.reminders::remove);
		return Answer.ok(req).toString();
	}

	/**
	 * ReminderFor T: set for the user, B: set by the user, Y or A: anybody's. Due ones only (by
	 * CurrentDateTime, else by now) when DueFlag is B or CurrentDateTime is given. ObjectType C, D,
	 * F (A or none: any), ObjectIndex, FromDate and ToDate narrow the list.
	 */
	static String pendingReminders(Request req, Store store) throws CallException {
		String forWhom = req.text("ReminderFor").trim().toUpperCase();
		int me = req.session.user.index;
		String current = req.text("CurrentDateTime").trim();
		String due = !current.isEmpty() ? dateTime(current) : req.text("DueFlag").trim().equalsIgnoreCase("B") ? Store.now() : null;
		String type = req.text("ObjectType").trim().toUpperCase(), object = req.text("ObjectIndex").trim();
		String from = req.text("FromDate").isBlank() ? null : dateTime(req.text("FromDate"));
		String to = req.text("ToDate").isBlank() ? null : dateTime(req.text("ToDate"));
		List<Reminder> hits = new ArrayList<>();
		for (Reminder r : store.reminders.values())
			if ((forWhom.equals("Y") || forWhom.equals("A") || (forWhom.equals("B") ? r.setBy == me : r.userIndex == me))
					&& (due == null || r.dateTime.compareTo(due) <= 0)
					&& (type.isEmpty() || type.equals("A") || type.equals(r.objectType))
					&& (object.isEmpty() || object.equals(String.valueOf(r.objectIndex)))
					&& (from == null || r.dateTime.compareTo(from) >= 0) && (to == null || r.dateTime.compareTo(to) <= 0))
				hits.add(r);
		List<Reminder> page = page(req, hits, Comparator.comparing((Reminder r) -> r.dateTime).thenComparingInt(r -> r.index));
		Answer answer = Answer.ok(req).open("Reminders");
		for (Reminder r : page) {
			String name = objectName(store, r.objectType, r.objectIndex);
			boolean document = r.objectType.equals("D");
			answer.open("Reminder").add("ReminderIndex", r.index).add("ObjectIndex", r.objectIndex).add("ObjectName", name)
					.add("ObjectType", r.objectType).add("ReminderDateTime", r.dateTime).add("Comment", r.comment)
					.add("UserName", store.userName(r.userIndex)).add("UserIndex", r.userIndex)
					.add("SetByUserName", store.userName(r.setBy)).add("DocumentIndex", document ? r.objectIndex : 0)
					.add("DocumentName", document ? name : "").add("ReminderType", r.type).add("CreatedByAppName", "")
					.close("Reminder");
		}
		return answer.close("Reminders").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", hits.size())
				.toString();
	}

	/** The users of GroupIndex sorted by OrderBy (1 index, 2 name) and SortOrder, NoOfRecordsToFetch of them. */
	static String userList(Request req, Store store) throws CallException {
		Store.Group group = store.groups.get(req.index("GroupIndex", "Group"));
		if (group == null)
			throw CallException.notFound("Group " + req.text("GroupIndex").trim());
		List<Store.User> members = new ArrayList<>();
		for (int member : group.members)
			if (store.users.containsKey(member))
				members.add(store.users.get(member));
		Comparator<Store.User> order = req.number("OrderBy", 2) == 1 ? Comparator.comparingInt(u -> u.index)
				: Comparator.comparing((Store.User u) -> u.name, String.CASE_INSENSITIVE_ORDER);
		members.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		int count = req.number("NoOfRecordsToFetch", 0);
		List<Store.User> page = count > 0 && count < members.size() ? members.subList(0, count) : members;
		Answer answer = Answer.ok(req).open("Users");
		for (Store.User u : page)
			answer.open("User").add("UserIndex", u.index).add("Name", u.name).add("PersonalName", u.personalName)
					.add("FamilyName", u.familyName).add("Mail", u.email).add("ParentGroupIndex", u.mainGroup).close("User");
		return answer.close("Users").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", members.size())
				.toString();
	}

	/** The name of a document (D), folder (F) or of the cabinet (C); an unknown one is not found. */
	static String objectName(Store store, String type, int index) throws CallException {
		switch (type) {
			case "D":
				return store.document(index).name;
			case "F":
				return store.folder(index).name;
			case "C":
				return store.cabinetName;
			default:
				throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. ObjectType " + type);
		}
	}

	/**
	 * A page of the hits sorted in SortOrder (A, D): the NoOfRecordsToFetch (0 or none: all) after
	 * the one with index PreviousIndex (0 or none: from the start).
	 */
	static <T extends Store.Item> List<T> page(Request req, List<T> hits, Comparator<T> order) {
		hits.sort("D".equalsIgnoreCase(req.text("SortOrder").trim()) ? order.reversed() : order);
		int previous = req.number("PreviousIndex", 0), from = 0;
		for (int i = 0; previous > 0 && i < hits.size(); i++)
			if (hits.get(i).index == previous)
				from = i + 1;
		int count = req.number("NoOfRecordsToFetch", 0);
		return new ArrayList<>(hits.subList(from, count > 0 ? Math.min(hits.size(), from + count) : hits.size()));
	}

	private static final DateTimeFormatter[] DATES = { Store.TIME, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss]") };

	/** A date and time as the server keeps it (yyyy-MM-dd HH:mm:ss); a plain date is its midnight. */
	static String dateTime(String value) throws CallException {
		String v = value.trim();
		if (v.matches("\\d{4}-\\d{2}-\\d{2}"))
			v += " 00:00:00";
		for (DateTimeFormatter f : DATES)
			try {
				return LocalDateTime.parse(v, f).format(Store.TIME);
			} catch (DateTimeParseException e) {
				// the next form
			}
		throw new CallException(CallException.BAD_PARAMETER, "Invalid parameters. Date " + value);
	}
}
