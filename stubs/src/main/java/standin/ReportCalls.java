// Stand-in for the document server, for local runs and tests: summary reports.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * NGOGetCabinetReport, NGOGenerateSummaryReport, NGOGenerateSystemAccessReport,
 * NGOGenerateAccessLogSummaryReport, NGOGenerateApplicationLicenseSummaryReport,
 * NGOGenerateMakerCheckerReport and NGOGenerateReport: counts and rows computed from what the store
 * holds; NGOGetBinaryDataFromFile and NGODeleteFile read and remove the report files it wrote. A summary
 * report answers Columns (Column, LocaleColumn pairs) and ReportData with one Rows element a row,
 * its values under the column names.
 */
final class ReportCalls {
	private static final DateTimeFormatter[] DATES = { DateTimeFormatter.ofPattern("yyyy-MM-dd[ HH:mm[:ss]]"),
			DateTimeFormatter.ofPattern("dd/MM/yyyy[ HH:mm[:ss]]") };

	static void register(Calls calls) {
		calls.add("NGOGetCabinetReport", ReportCalls::cabinetReport);
		calls.add("NGOGenerateSummaryReport", ReportCalls::summaryReport);
		calls.add("NGOGenerateSystemAccessReport", ReportCalls::systemAccessReport);
		calls.add("NGOGenerateAccessLogSummaryReport", ReportCalls::accessLogReport);
		calls.add("NGOGenerateMakerCheckerReport", ReportCalls::makerCheckerReport);
		calls.add("NGOGenerateApplicationLicenseSummaryReport", ReportCalls::licenseUsageReport);
		calls.add("NGOGenerateReport", ReportCalls::cabinetTreeReport);
		calls.addOpen("NGOGetBinaryDataFromFile", ReportCalls::fileData);
		calls.addOpen("NGODeleteFile", ReportCalls::deleteFile);
	}

	static String cabinetReport(Request req, Store store) {
		long size = 0;
		for (byte[] content : store.images.values())
			size += content.length;
		int fields = 0;
		for (Store.DataDef d : store.dataDefs.values())
			fields += d.fields.size();
		long authorized = store.keywords.values().stream().filter(k -> !"N".equalsIgnoreCase(k.authorization)).count();
		return Answer.ok(req).add("NoOfFolders", store.folders.size() - 1).add("NoOfDocuments", store.documents.size())
				.add("NoOfDataDefinitions", store.dataDefs.size()).add("NoOfAuthorizedKeywords", authorized)
				.add("NoOfUnauthorizedKeywords", store.keywords.size() - authorized)
				.add("NoOfGlobalIndexes", store.globalIndexes.size()).add("NoOfDataTypeIndexes", fields)
				.add("NoOfUsers", store.users.size()).add("NoOfGroups", store.groups.size()).add("DataSize", size)
				.add("NoOfFolderReferences", store.references.stream().filter(r -> "F".equals(r.type())).count())
				.add("NoOfDocumentReferences", store.references.stream().filter(r -> "D".equals(r.type())).count())
				.toString();
	}

	/** Columns in order, each a tag name and its heading, and the rows under those tags. */
	private static final class Report {
		final Map<String, String> columns = new LinkedHashMap<>();
		final List<Map<String, Object>> rows = new ArrayList<>();

		Report(String... namesAndHeadings) {
			for (int i = 0; i + 1 < namesAndHeadings.length; i += 2)
				columns.put(namesAndHeadings[i], namesAndHeadings[i + 1]);
		}

		void row(Object... values) {
			Map<String, Object> row = new LinkedHashMap<>();
			int i = 0;
			for (String column : columns.keySet())
				row.put(column, i < values.length ? values[i++] : "");
			rows.add(row);
		}

		String answer(Request req) {
			Answer a = Answer.ok(req).open("Columns");
			columns.forEach((name, heading) -> a.add("Column", name).add("LocaleColumn", heading));
			a.close("Columns").open("ReportData");
			for (Map<String, Object> row : rows) {
				a.open("Rows");
				row.forEach(a::add);
				a.close("Rows");
			}
			return a.close("ReportData").toString();
		}
	}

	/**
	 * By ReportType: ULIR log-ins, DDACLR data definition rights, FACLR folder rights, UDR documents
	 * a user, DWDDR documents without a data definition, user listings (ULR, GPR, GRPR, DUR, FLAR);
	 * with no ReportType, the documents (ObjectType D) or folders (F) created between DateFrom and
	 * DateTo, or those of the data definition DataDefIndex that meet its DataDefCriteria.
	 */
	static String summaryReport(Request req, Store store) throws CallException {
		String type = req.text("ReportType").trim().toUpperCase();
		LocalDate from = date(req, "DateFrom", LocalDate.MIN), to = date(req, "DateTo", LocalDate.MAX);
		Set<Integer> members = members(req, store);
		Report r;
		switch (type) {
			case "ULIR" -> {
				r = new Report("USERNAME", "User Name", "LASTLOGINTIME", "Last Login Time", "LASTFAILEDLOGINTIME", "Last Failed Login Time");
				for (Store.User u : store.users.values())
					if (!u.lastLogin.isEmpty() && within(u.lastLogin, from, to))
						r.row(u.name, u.lastLogin, u.lastFailure);
			}
			case "DDACLR" -> {
				r = new Report("DATADEFINITIONNAME", "Data Class", "ACCESSLIST", "Users and Groups");
				for (Store.DataDef d : store.dataDefs.values())
					r.row(d.name, acl(store, "X" + d.index));
			}
			case "FACLR" -> {
				r = new Report("FOLDERNAME", "Folder Name", "OWNER", "Owner", "ACCESSLIST", "Users and Groups", "LEVEL", "Level");
				for (Map.Entry<Store.Folder, Integer> e : scope(req, store).entrySet())
					r.row(e.getKey().name, store.userName(e.getKey().owner), acl(store, "F" + e.getKey().index), e.getValue());
			}
			case "UDR" -> {
				r = new Report("USERNAME", "User Name", "NOOFDOCUMENTS", "Documents", "DOCUMENTSIZE", "Size (bytes)", "LASTMODIFIED", "Last Modified");
				Set<Integer> folders = indexes(scope(req, store));
				for (Store.User u : store.users.values()) {
					int count = 0;
					long size = 0;
					String last = "";
					for (Store.Document d : store.documents.values())
						if (d.owner == u.index && folders.contains(d.folder)) {
							count++;
							size += store.images.getOrDefault(d.image, new byte[0]).length;
							last = d.revised.compareTo(last) > 0 ? d.revised : last;
						}
					if (count > 0)
						r.row(u.name, count, size, last);
				}
			}
			case "DWDDR" -> {
				r = documentReport();
				Set<Integer> folders = indexes(scope(req, store));
				for (Store.Document d : store.documents.values())
					if (d.dataDef == 0 && folders.contains(d.folder))
						r.row(d.name, store.folders.get(d.folder).name, store.userName(d.owner), d.created);
			}
			case "ULR" -> {
				r = new Report("USERINDEX", "User Index", "USERNAME", "User Name", "PERSONALNAME", "Personal Name", "FAMILYNAME",
						"Family Name", "EMAIL", "Email", "MAINGROUP", "Main Group", "GROUPS", "Groups", "PRIVILEGES", "Privileges",
						"LOGINRIGHTS", "Login Rights", "ACCOUNT", "Account", "SITE", "Site", "LASTLOGINTIME", "Last Login Time",
						"LASTFAILEDLOGINTIME", "Last Failed Login Time", "ENABLED", "Enabled");
				for (Store.User u : store.users.values())
					if (members == null || members.contains(u.index))
						r.row(u.index, u.name, u.personalName, u.familyName, u.email, groupName(store, u.mainGroup),
								groups(store, u.index), u.privileges, u.loginRights, u.account, u.site, u.lastLogin, u.lastFailure, u.alive);
			}
			case "GPR" -> {
				r = new Report("GROUPNAME", "Group Name", "PRIVILEGES", "Privileges", "NOOFMEMBERS", "Members", "COMMENT", "Comment");
				for (Store.Group g : store.groups.values())
					if (members == null || listed(req, g.index))
						r.row(g.name, g.privileges, g.members.size(), g.comment);
			}
			case "GRPR" -> {
				r = new Report("GROUPNAME", "Group Name", "ROLENAME", "Role Name", "DESCRIPTION", "Description", "PRIVILEGES",
						"Privileges", "MANYUSERS", "Many Users", "GROUPROLEID", "Group Role Id");
				for (Store.Role role : store.roles.values())
					for (Map.Entry<Integer, Integer> e : role.groups.entrySet())
						if (members == null || listed(req, e.getKey()))
							r.row(groupName(store, e.getKey()), role.name, role.description, role.privileges, role.manyUsers, e.getValue());
			}
			case "DUR" -> {
				r = new Report("USERNAME", "User Name", "PERSONALNAME", "Personal Name", "FAMILYNAME", "Family Name", "EMAIL", "Email",
						"MAINGROUP", "Main Group", "LASTLOGINTIME", "Last Login Time", "CREATED", "Created", "ENABLED", "Enabled");
				for (Store.User u : store.users.values())
					if ((members == null || members.contains(u.index)) && (u.lastLogin.isEmpty() || !within(u.lastLogin, from, to)))
						r.row(u.name, u.personalName, u.familyName, u.email, groupName(store, u.mainGroup), u.lastLogin, "", u.alive);
			}
			case "FLAR" -> {
				r = new Report("USERNAME", "User Name", "LASTFAILEDLOGINTIME", "Last Failed Login Time", "FAILEDATTEMPTS",
						"Failed Attempts Since Last Log-in", "ENABLED", "Enabled");
				for (Store.User u : store.users.values())
					if ((members == null || members.contains(u.index)) && !u.lastFailure.isEmpty() && within(u.lastFailure, from, to))
						r.row(u.name, u.lastFailure, store.loginFailures.getOrDefault(u.name.toLowerCase(), 0), u.alive);
			}
			case "", "DCR" -> r = objectReport(req, store, from, to);
			default -> throw new CallException(CallException.BAD_PARAMETER, "Invalid ReportType " + type);
		}
		return r.answer(req);
	}

	private static Report documentReport() {
		return new Report("DOCUMENTNAME", "Document Name", "FOLDERNAME", "Folder Name", "OWNER", "Owner", "CREATIONDATETIME",
				"Created");
	}

	/** Documents or folders in scope: of one data definition (its fields as columns), else created in the range. */
	private static Report objectReport(Request req, Store store, LocalDate from, LocalDate to) throws CallException {
		boolean documents = !"F".equalsIgnoreCase(req.text("ObjectType").trim());
		Set<Integer> folders = indexes(scope(req, store));
		Store.DataDef dataDef = req.text("DataDefIndex").isBlank() ? null : store.dataDef(req.index("DataDefIndex", "Data definition"));
		Report r;
		if (dataDef != null) {
			List<String> heads = new ArrayList<>(List.of("NAME", documents ? "Document Name" : "Folder Name", "OWNER", "Owner"));
			for (Store.Field f : dataDef.fields)
				heads.addAll(List.of("FIELD" + f.id, f.name));
			r = new Report(heads.toArray(new String[0]));
		} else if (documents)
			r = documentReport();
		else
			r = new Report("FOLDERNAME", "Folder Name", "PARENTFOLDERNAME", "Parent Folder", "OWNER", "Owner", "CREATIONDATETIME", "Created");
		List<Request> criteria = req.all("DataDefCriteria");
		List<Store.Item> items = new ArrayList<>(documents ? store.documents.values() : store.folders.values());
		for (Store.Item item : items) {
			int folder = documents ? ((Store.Document) item).folder : item.index;
			int owner = documents ? ((Store.Document) item).owner : ((Store.Folder) item).owner;
			int def = documents ? ((Store.Document) item).dataDef : ((Store.Folder) item).dataDef;
			String created = documents ? ((Store.Document) item).created : ((Store.Folder) item).created;
			Map<Integer, String> values = documents ? ((Store.Document) item).values : ((Store.Folder) item).values;
			if (!folders.contains(folder))
				continue;
			if (dataDef != null) {
				if (def != dataDef.index || !meets(values, criteria))
					continue;
				List<Object> row = new ArrayList<>(List.of(item.name, store.userName(owner)));
				for (Store.Field f : dataDef.fields)
					row.add(values.getOrDefault(f.id, ""));
				r.row(row.toArray());
			} else if (within(created, from, to))
				r.row(item.name, documents ? store.folders.get(folder).name : store.folders.get(((Store.Folder) item).parent).name,
						store.userName(owner), created);
		}
		return r;
	}

	private static boolean meets(Map<Integer, String> values, List<Request> criteria) {
		Boolean result = null;
		String join = "OR";
		for (Request c : criteria) {
			boolean hit = FolderCalls.compare(values.getOrDefault(c.number("IndexId", -1), ""), c.text("Operator").trim(), c.text("IndexValue"));
			result = result == null ? hit : join.equalsIgnoreCase("AND") ? result && hit : result || hit;
			join = c.text("JoinCondition").trim();
		}
		return result == null || result;
	}

	/**
	 * LookInFolder and the folders below it, each with its depth: down to Level levels (0 or empty
	 * for all); IncludeLeafFlag N leaves out the folders below it that hold no sub-folder.
	 */
	private static Map<Store.Folder, Integer> scope(Request req, Store store) throws CallException {
		Store.Folder top = store.folder(req.text("LookInFolder").isBlank() ? 0 : req.index("LookInFolder", "Folder"));
		int level = Math.max(0, req.number("Level", 0));
		boolean leaves = !"N".equalsIgnoreCase(req.text("IncludeLeafFlag").trim());
		Map<Store.Folder, Integer> out = new LinkedHashMap<>(), seen = new LinkedHashMap<>();
		out.put(top, 0);
		seen.put(top, 0);
		List<Store.Folder> todo = new ArrayList<>(List.of(top));
		while (!todo.isEmpty()) {
			Store.Folder f = todo.remove(0);
			int depth = seen.get(f) + 1;
			if (level > 0 && depth > level)
				continue;
			for (Store.Folder child : store.folders.values())
				if (child.index != 0 && child.parent == f.index && !seen.containsKey(child)) {
					boolean leaf = store.folders.values().stream().noneMatch(g -> g.index != 0 && g.parent == child.index);
					if (leaves || !leaf)
						out.put(child, depth);
					seen.put(child, depth);
					todo.add(child);
				}
		}
		return out;
	}

	private static Set<Integer> indexes(Map<Store.Folder, Integer> folders) {
		Set<Integer> out = new LinkedHashSet<>();
		folders.keySet().forEach(f -> out.add(f.index));
		return out;
	}

	/** The users of the groups in GroupIndexList (comma-separated), or null when it is empty. */
	private static Set<Integer> members(Request req, Store store) {
		String list = req.text("GroupIndexList").trim();
		if (list.isEmpty())
			return null;
		Set<Integer> out = new LinkedHashSet<>();
		for (Store.Group g : store.groups.values())
			if (listed(req, g.index))
				out.addAll(g.members);
		return out;
	}

	private static boolean listed(Request req, int group) {
		for (String part : req.text("GroupIndexList").split("[,;]"))
			if (part.trim().equals(String.valueOf(group)))
				return true;
		return false;
	}

	private static String groupName(Store store, int index) {
		Store.Group g = store.groups.get(index);
		return g == null ? "" : g.name;
	}

	private static String groups(Store store, int user) {
		List<String> names = new ArrayList<>();
		for (Store.Group g : store.groups.values())
			if (g.members.contains(user))
				names.add(g.name);
		return String.join(", ", names);
	}

	/** The object's rights as "name (rights)" entries; empty when none were set. */
	private static String acl(Store store, String key) {
		List<String> out = new ArrayList<>();
		for (Store.Acl a : store.acls.getOrDefault(key, List.of()))
			out.add(("G".equalsIgnoreCase(a.type()) ? groupName(store, a.index()) : store.userName(a.index())) + " (" + a.rights() + ")");
		return String.join(", ", out);
	}

	/**
	 * Log-ins between DateFrom and DateTo a day (ReportType D) or a month, by application
	 * (ApplicationName, when given, keeps only that one): totals, unique users, hours logged in,
	 * users without a log-in, and log-ins shorter or longer than LoginDuration hours (9 a day, 20
	 * otherwise, when empty).
	 */
	static String systemAccessReport(Request req, Store store) throws CallException {
		boolean daily = "D".equalsIgnoreCase(req.text("ReportType").trim());
		LocalDate from = date(req, "DateFrom", LocalDate.MIN), to = date(req, "DateTo", LocalDate.MAX);
		String application = req.text("ApplicationName").trim();
		double limit = req.number("LoginDuration", daily ? 9 : 20);
		Map<String, List<Store.Login>> groups = new TreeMap<>();
		for (Store.Login l : store.logins)
			if (within(l.since, from, to) && (application.isEmpty() || application.equalsIgnoreCase(l.application)))
				groups.computeIfAbsent(l.since.substring(0, daily ? 10 : 7) + "\u0000" + l.application, k -> new ArrayList<>()).add(l);
		Answer a = Answer.ok(req).open("Applications");
		for (Map.Entry<String, List<Store.Login>> e : groups.entrySet()) {
			String[] key = e.getKey().split("\u0000", 2);
			Set<Integer> users = new LinkedHashSet<>();
			double total = 0;
			int shorter = 0;
			for (Store.Login l : e.getValue()) {
				users.add(l.user);
				double hours = hours(l);
				total += hours;
				if (hours < limit)
					shorter++;
			}
			int count = e.getValue().size();
			a.open("Application").add("ACCESSDATE", key[0]).add("APPLICATIONNAME", key[1]).add("TOTALLOGINS", count)
					.add("UNIQUELOGINS", users.size()).add("TOTALLOGINDURATION", String.format("%.2f", total))
					.add("AVERAGELOGINDURATION", String.format("%.2f", total / count)).add("NOLOGINS", store.users.size() - users.size())
					.add("LESSTHANHOURS", shorter).add("MORETHANHOURS", count - shorter).close("Application");
		}
		return a.close("Applications").toString();
	}

	/** Whether a store time ("yyyy-MM-dd HH:mm:ss") falls on a day from..to. */
	private static boolean within(String time, LocalDate from, LocalDate to) {
		LocalDate day = date(time, null);
		return day != null && !day.isBefore(from) && !day.isAfter(to);
	}

	/** The day of the date sent under key; none sent: otherwise; one that is no date is refused. */
	private static LocalDate date(Request req, String key, LocalDate otherwise) throws CallException {
		LocalDate day = date(req.text(key), null);
		if (day == null && !req.text(key).isBlank())
			throw new CallException(CallException.BAD_PARAMETER, "Invalid " + key + " " + req.text(key).trim());
		return day == null ? otherwise : day;
	}

	/** The day of a date as the clients send it (yyyy-MM-dd or dd/MM/yyyy, a time may follow). */
	private static LocalDate date(String text, LocalDate otherwise) {
		for (DateTimeFormatter f : DATES)
			try {
				return LocalDate.parse(text.trim(), f);
			} catch (DateTimeParseException e) {
				// try the next form
			}
		return otherwise;
	}

	/**
	 * The log-ins between DateFrom and DateTo written as a workbook the client reads back: row 1 the
	 * report's title, row 2 "Criteria", then the criteria (key, value), the column headings and the
	 * rows, hours last. ReportType USR lists each log-in of the users in UserIndexList (all when
	 * empty); GRP sums the log-ins of each member of the groups in GroupIndexList.
	 */
	static String accessLogReport(Request req, Store store) throws CallException {
		String type = req.text("ReportType").trim().toUpperCase();
		LocalDate from = date(req, "DateFrom", LocalDate.MIN), to = date(req, "DateTo", LocalDate.MAX);
		List<String[]> criteria = new ArrayList<>();
		criteria.add(new String[] { "From", req.text("DateFrom").trim(), "To", req.text("DateTo").trim() });
		List<List<Object>> rows = new ArrayList<>();
		String[] heads;
		String title;
		if (type.equals("USR")) {
			title = "User_Access_Detail_Report";
			heads = new String[] { "User Name", "Application", "Log-in Time", "Log-out Time", "Hours" };
			Set<Integer> users = new LinkedHashSet<>();
			for (String part : req.text("UserIndexList").split("[,;]"))
				if (!part.isBlank())
					users.add(store.user(Integer.parseInt(part.trim())).index);
			criteria.add(new String[] { "Users", users.isEmpty() ? "All" : String.join(", ", users.stream().map(store::userName).toList()) });
			for (Store.Login l : store.logins)
				if ((users.isEmpty() || users.contains(l.user)) && within(l.since, from, to))
					rows.add(List.of(store.userName(l.user), l.application, l.since, l.until, hours(l)));
		} else if (type.equals("GRP")) {
			title = "User_Access_Summary_Report";
			heads = new String[] { "Group Name", "User Name", "Log-ins", "Hours" };
			List<String> names = new ArrayList<>();
			for (Store.Group g : store.groups.values())
				if (listed(req, g.index)) {
					names.add(g.name);
					for (int user : g.members) {
						int count = 0;
						double total = 0;
						for (Store.Login l : store.logins)
							if (l.user == user && within(l.since, from, to)) {
								count++;
								total += hours(l);
							}
						rows.add(List.of(g.name, store.userName(user), count, total));
					}
				}
			criteria.add(new String[] { "Groups", String.join(", ", names) });
		} else
			throw new CallException(CallException.BAD_PARAMETER, "Invalid ReportType " + type);
		return workbook(req, store, title, criteria, heads, rows, "");
	}

	/**
	 * ALUR: log-ins a day of each application (ApplicationName, when given, keeps only that one);
	 * ALVR: the log-ins that found the application's licensed count (none when it holds no licence)
	 * already in use. As text cells, written to ReportLocation (a temporary file when empty).
	 */
	static String licenseUsageReport(Request req, Store store) throws CallException {
		String type = req.text("ReportType").trim().toUpperCase();
		if (!type.equals("ALUR") && !type.equals("ALVR"))
			throw new CallException(CallException.BAD_PARAMETER, "Invalid ReportType " + type);
		LocalDate from = date(req, "DateFrom", LocalDate.MIN), to = date(req, "DateTo", LocalDate.MAX);
		String application = req.text("ApplicationName").trim();
		if (type.equals("ALVR"))
			return licenseViolations(req, store, from, to, application);
		Map<String, Set<Integer>> users = new TreeMap<>();
		Map<String, Integer> counts = new TreeMap<>();
		for (Store.Login l : store.logins)
			if (within(l.since, from, to) && (application.isEmpty() || application.equalsIgnoreCase(l.application))) {
				String key = l.since.substring(0, 10) + "\u0000" + l.application;
				users.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(l.user);
				counts.merge(key, 1, Integer::sum);
			}
		List<List<Object>> rows = new ArrayList<>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			String[] key = e.getKey().split("\u0000", 2);
			rows.add(List.of(key[0], key[1], String.valueOf(e.getValue()), String.valueOf(users.get(e.getKey()).size())));
		}
		List<String[]> criteria = new ArrayList<>();
		criteria.add(new String[] { "From", req.text("DateFrom").trim(), "To", req.text("DateTo").trim() });
		return workbook(req, store, "Application_License_Usage_Summary_Report", criteria,
				new String[] { "Date", "Application", "Log-ins", "Users" }, rows, req.text("ReportLocation").trim());
	}

	private static String licenseViolations(Request req, Store store, LocalDate from, LocalDate to, String application)
			throws CallException {
		List<List<Object>> rows = new ArrayList<>();
		for (Store.Login l : store.logins)
			if (within(l.since, from, to) && (application.isEmpty() || application.equalsIgnoreCase(l.application))) {
				int licensed = store.licences.getOrDefault(l.application, 0), inUse = 0;
				for (Store.Login o : store.logins)
					if (o != l && o.application.equals(l.application) && o.since.compareTo(l.since) <= 0
							&& (o.until.isEmpty() || o.until.compareTo(l.since) > 0))
						inUse++;
				if (inUse >= licensed)
					rows.add(List.of(l.since, l.application, store.userName(l.user), String.valueOf(inUse + 1), String.valueOf(licensed)));
			}
		List<String[]> criteria = new ArrayList<>();
		criteria.add(new String[] { "From", req.text("DateFrom").trim(), "To", req.text("DateTo").trim() });
		return workbook(req, store, "Application_License_Violation_Details", criteria,
				new String[] { "Log-in Time", "Application", "User Name", "Log-ins", "Licensed" }, rows, req.text("ReportLocation").trim());
	}

	/**
	 * ReportType CS: the cabinet tree below LookInFolder (IncludeSubFolder N: its sub-folders only)
	 * as text, a line a folder (path, owner, documents, created), written to a file it answers.
	 */
	static String cabinetTreeReport(Request req, Store store) throws CallException {
		String type = req.text("ReportType").trim().toUpperCase();
		if (!type.equals("CS"))
			throw new CallException(CallException.BAD_PARAMETER, "Invalid ReportType " + type);
		Store.Folder top = store.folder(req.text("LookInFolder").isBlank() ? 0 : req.index("LookInFolder", "Folder"));
		StringBuilder text = new StringBuilder("Folder,Owner,Documents,Created\n");
		tree(store, top, top.name, req.flag("IncludeSubFolder"), text);
		try {
			Path file = Files.createTempFile("CabinetReport", ".csv");
			Files.writeString(file, text);
			store.reportFiles.add(file.toAbsolutePath().toString());
			return Answer.ok(req).add("ReportFileName", file.toAbsolutePath()).toString();
		} catch (IOException e) {
			throw new CallException(CallException.INTERNAL, "Report not written: " + e.getMessage());
		}
	}

	private static void tree(Store store, Store.Folder parent, String path, boolean deep, StringBuilder text) {
		for (Store.Folder f : store.folders.values())
			if (f.index != 0 && f.parent == parent.index) {
				long documents = store.documents.values().stream().filter(d -> d.folder == f.index).count();
				text.append(path + "/" + f.name).append(',').append(store.userName(f.owner)).append(',').append(documents)
						.append(',').append(f.created).append('\n');
				if (deep)
					tree(store, f, path + "/" + f.name, true, text);
			}
	}

	/** The bytes of a report file this server wrote (AbsoluteFileName), text or workbook, as UTF-8: no answer frame. */
	static String fileData(Request req, Store store) throws CallException {
		try {
			return new String(Files.readAllBytes(reportFile(req, store)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new CallException(CallException.INTERNAL, "File not read: " + e.getMessage());
		}
	}

	static String deleteFile(Request req, Store store) throws CallException {
		Path file = reportFile(req, store);
		try {
			Files.deleteIfExists(file);
		} catch (IOException e) {
			throw new CallException(CallException.INTERNAL, "File not deleted: " + e.getMessage());
		}
		store.reportFiles.remove(file.toString());
		return Answer.ok(req).toString();
	}

	/** AbsoluteFileName, when it names a report file this server wrote and still holds. */
	private static Path reportFile(Request req, Store store) throws CallException {
		String name = req.text("AbsoluteFileName").trim();
		if (!store.reportFiles.contains(name) || !Files.isRegularFile(Path.of(name)))
			throw CallException.notFound("Report file " + name);
		return Path.of(name);
	}

	private static double hours(Store.Login l) {
		return Duration.between(LocalDateTime.parse(l.since, Store.TIME),
				l.until.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(l.until, Store.TIME)).toSeconds() / 3600.0;
	}

	/** Writes the report workbook and answers its ReportFileName, InputRowsCount and SummaryDataColumnCount. */
	private static String workbook(Request req, Store store, String title, List<String[]> criteria, String[] heads, List<List<Object>> rows,
			String folder) throws CallException {
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			Sheet sheet = book.createSheet();
			sheet.createRow(0);
			sheet.createRow(1).createCell(0).setCellValue(title);
			sheet.createRow(2).createCell(0).setCellValue("Criteria");
			int at = 3;
			for (String[] pairs : criteria) {
				Row row = sheet.createRow(at++);
				for (int i = 0; i < pairs.length; i++)
					row.createCell(i).setCellValue(pairs[i]);
			}
			Row head = sheet.createRow(at++);
			for (int i = 0; i < heads.length; i++)
				head.createCell(i).setCellValue(heads[i]);
			for (List<Object> values : rows) {
				Row row = sheet.createRow(at++);
				for (int i = 0; i < values.size(); i++)
					if (values.get(i) instanceof Number n)
						row.createCell(i).setCellValue(n.doubleValue());
					else
						row.createCell(i).setCellValue(String.valueOf(values.get(i)));
			}
			Path file = folder.isEmpty() ? Files.createTempFile("report", ".xlsx") : Files.createTempFile(Path.of(folder), "report", ".xlsx");
			file.toFile().deleteOnExit();
			store.reportFiles.add(file.toAbsolutePath().toString());
			try (OutputStream out = Files.newOutputStream(file)) {
				book.write(out);
			}
			return Answer.ok(req).add("ReportFileName", file.toAbsolutePath()).add("InputRowsCount", criteria.size() + 1)
					.add("SummaryDataColumnCount", heads.length).toString();
		} catch (IOException | RuntimeException e) {
			throw new CallException(CallException.INTERNAL, "Report not written: " + e.getMessage());
		}
	}

	/**
	 * The maker-checker requests that meet every filter given: makers and checkers (user indexes or
	 * names; MakerOperation or CheckerOperation N leaves them out instead, Operator OR lets either
	 * match), OperationIdList, StateList (P, A, R, F), request and action dates, and NoOfDays (made at
	 * least that many days ago).
	 */
	static String makerCheckerReport(Request req, Store store) throws CallException {
		LocalDate requestFrom = date(req, "RequestDateFrom", LocalDate.MIN), requestTo = date(req, "RequestDateTo", LocalDate.MAX);
		LocalDate actionFrom = date(req, "ActionDateFrom", LocalDate.MIN), actionTo = date(req, "ActionDateTo", LocalDate.MAX);
		boolean actionDates = !req.text("ActionDateFrom").isBlank() || !req.text("ActionDateTo").isBlank();
		int days = req.number("NoOfDays", 0);
		Answer a = Answer.ok(req).open("ReportData");
		for (Store.MakerChecker m : store.makerCheckers) {
			Boolean maker = person(store, req.text("MakersList"), req.text("MakerOperation"), m.maker());
			Boolean checker = person(store, req.text("CheckersList"), req.text("CheckerOperation"), m.checker());
			boolean people = maker == null ? checker == null || checker : checker == null ? maker
					: "OR".equalsIgnoreCase(req.text("Operator").trim()) ? maker || checker : maker && checker;
			if (!people || !in(req.text("OperationIdList"), String.valueOf(m.operation())) || !in(req.text("StateList"), m.status())
					|| !within(m.requested(), requestFrom, requestTo) || actionDates && !within(m.actioned(), actionFrom, actionTo)
					|| days > 0 && date(m.requested(), LocalDate.MAX).isAfter(LocalDate.now().minusDays(days)))
				continue;
			a.open("Rows").add("OPERATIONID", m.operation()).add("USERNAME", m.user()).add("GROUPNAME", m.group())
					.add("ROLENAME", m.role()).add("MAKERNAME", store.userName(m.maker())).add("CHECKERNAME", store.userName(m.checker()))
					.add("COMMENTS", m.comment()).add("STATUS", m.status()).add("REQUESTDATETIME", m.requested())
					.add("ACTIONDATETIME", m.actioned()).close("Rows");
		}
		return a.close("ReportData").toString();
	}

	/** Null when the list is empty, else whether the user is in it (or not in it, with operation N). */
	private static Boolean person(Store store, String list, String operation, int user) {
		if (list.isBlank())
			return null;
		boolean listed = in(list, String.valueOf(user)) || in(list.toLowerCase(), store.userName(user).toLowerCase());
		return operation.trim().toUpperCase().startsWith("N") ? !listed : listed;
	}

	/** Whether the value is one of the comma-separated list; an empty list holds everything. */
	private static boolean in(String list, String value) {
		if (list.isBlank())
			return true;
		for (String part : list.split("[,;]"))
			if (part.trim().equalsIgnoreCase(value))
				return true;
		return false;
	}
}
