// Stand-in for the document server, for local runs and tests: the in-memory cabinet.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One cabinet in memory, seeded from the seed file (see stubs/seed.xml) at start. Calls that
 * change things change it; nothing is written back. Handlers run one at a time on it.
 */
final class Store {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final SecureRandom RANDOM = new SecureRandom();

	/** What users, groups, folders, documents and data definitions share. */
	static class Item {
		int index;
		String name = "";
	}

	static final class User extends Item {
		String password = "", personalName = "", familyName = "", email = "", privileges = "", loginRights = "";
		int mainGroup, account, site;
		String inbox = "", trash = "", lastLogin = "", lastFailure = "";
		/** The stored preferences, an XML fragment (NGOGetUserPreference); alive N: disabled. */
		String preferences = "", alive = "Y";
	}

	static final class Group extends Item {
		final List<Integer> members = new ArrayList<>();
		String privileges = "", comment = "", created = now();
		int owner, parent;
	}

	/** A role, and the groups that hold it: group index to the GroupRoleId of that holding. */
	static final class Role extends Item {
		String description = "", manyUsers = "Y", privileges = "";
		final TreeMap<Integer, Integer> groups = new TreeMap<>();
	}

	/** One entry of an object's rights: a user (U) or group (G) and its rights string. */
	record Acl(int index, String type, String rights) {
	}

	static final class Field {
		int id, length;
		String name = "", type = "S";
		/** Attribute bits, useful-info, precision, flag, rights check, pickable and secure flags as sent. */
		int attribute;
		String usefulInfo = "N", precision = "", flag = "", rightsCheck = "N", pickable = "N", secure = "N";
		/** Pick-list values by object type (D documents, F folders). */
		final Map<String, List<Pick>> picks = new HashMap<>();
	}

	record Pick(int index, String value) {
	}

	static final class DataDef extends Item {
		final List<Field> fields = new ArrayList<>();
		String comment = "", type = "G", enableLog = "N";
		int groupId;
	}

	static final class Keyword extends Item {
		int groupId;
		String authorization = "Y";
	}

	static final class Folder extends Item {
		int parent, owner, dataDef;
		String comment = "", created = now(), revised = created;
		/** User index holding the lock, 0 for none; the rest as the folder was added or changed. */
		int lockedBy;
		String folderType = "G", accessType = "I", versionFlag = "N", enableFts = "N";
		/** Data definition field values by IndexId. */
		final Map<Integer, String> values = new HashMap<>();
	}

	static final class Document extends Item {
		int folder, owner, dataDef;
		String type = "N", extension = "", comment = "", created = now(), revised = created;
		/** Image-server index of the current version's content, see {@link Store#images}. */
		int image;
		String version = "1.0", versionFlag = "N", accessType = "I";
		/** User index holding the lock, and the user who checked the document out; 0 for none. */
		int lockedBy, checkedOutBy;
		/** Every version, the current one last. */
		final List<Version> versions = new ArrayList<>();
		final List<String> keywords = new ArrayList<>();
		final Map<Integer, String> values = new HashMap<>();
		/** Global index values by IndexId; a global index may hold several values. */
		final Map<Integer, List<String>> globalValues = new TreeMap<>();
	}

	static final class Version {
		String no = "1.0", comment = "", created = now(), appName = "";
		int createdBy, image;
	}

	/** A shortcut: the document (D) or folder (F) with this index shown in another folder too. */
	record Reference(int folder, String type, int object) {
	}

	static final class Session {
		final String id;
		final User user;
		final String since = now();

		Session(String id, User user) {
			this.id = id;
			this.user = user;
		}
	}

	/** One log-in: who, with which application, from when, until when (empty while open). */
	static final class Login {
		final int user;
		final String application, since, session;
		String until = "";

		Login(int user, String application, String since, String session) {
			this.user = user;
			this.application = application;
			this.since = since;
			this.session = session;
		}
	}

	/**
	 * A maker-checker request: operation id (1 add user ... 11 delete a user's roles), its maker
	 * and checker (user indexes), the objects it names, status (P pending, A accepted, R rejected,
	 * F failed), comment, and when it was made and acted on.
	 */
	record MakerChecker(int operation, int maker, int checker, String user, String group, String role, String status,
			String comment, String requested, String actioned) {
	}

	record Audit(String date, int user, String actionId, String category, String activeObjectId, String activeObjectType,
			String subsidiaryObjectId, String comment) {
	}

	int cabinetId = 1, imageVolume = 1;
	String cabinetName = "docs";
	/** The cabinet's theme colour (NGOChangeCabinetProperty), answered at log-in. */
	String themeColor = "1281dd";
	final TreeMap<Integer, User> users = new TreeMap<>();
	final TreeMap<Integer, Group> groups = new TreeMap<>();
	final TreeMap<Integer, Role> roles = new TreeMap<>();
	int lastGroupRole;
	/** Rights set on folders and documents, by object type and index ("F2", "D1"). */
	final Map<String, List<Acl>> acls = new HashMap<>();
	final TreeMap<Integer, DataDef> dataDefs = new TreeMap<>();
	final TreeMap<Integer, Folder> folders = new TreeMap<>();
	final TreeMap<Integer, Document> documents = new TreeMap<>();
	/** Global indexes (fields that belong to no data definition) and the keyword dictionary. */
	final TreeMap<Integer, Field> globalIndexes = new TreeMap<>();
	final TreeMap<Integer, Keyword> keywords = new TreeMap<>();
	int lastPick;
	/** The image server's content by image index (one volume, imageVolume). */
	final TreeMap<Integer, byte[]> images = new TreeMap<>();
	int lastImage;
	final List<Reference> references = new ArrayList<>();
	/** User-defined tables (NGOExecuteUserSQL): rows of column name to value, by lower-case table name. */
	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final List<Audit> audits = new ArrayList<>();
	/** The old and new value of the audit entries of property changes, by AuditLogId. */
	final Map<Integer, String[]> auditValues = new HashMap<>();
	/** Alarms, reminders, annotation groups (notes) and registered stamps, by index. */
	final TreeMap<Integer, AlarmCalls.Alarm> alarms = new TreeMap<>();
	final TreeMap<Integer, AlarmCalls.Reminder> reminders = new TreeMap<>();
	final TreeMap<Integer, NoteCalls.Annotation> annotations = new TreeMap<>();
	final TreeMap<Integer, StampCalls.Stamp> stamps = new TreeMap<>();
	/** The stamp image of a page as NGOSetDocPageBinData sent it, by "document/page". */
	final Map<String, String> pageImages = new HashMap<>();
	final TreeMap<Integer, FormCalls.Form> forms = new TreeMap<>();
	final List<Login> logins = new ArrayList<>();
	final List<MakerChecker> makerCheckers = new ArrayList<>();
	/** Concurrent log-ins each application is licensed for, by application name (none: no licence). */
	final Map<String, Integer> licences = new HashMap<>();
	/** Report files this server wrote and has not deleted (NGOGetBinaryDataFromFile, NGODeleteFile). */
	final Set<String> reportFiles = new HashSet<>();
	/** NGOManageToken: token to value. */
	final Map<String, String> tokens = new HashMap<>();
	/** Failed log-ins since the last success, by lower-case user name. */
	final Map<String, Integer> loginFailures = new HashMap<>();
	/** The cabinet's password policy (NGOGetConfigurationInfoForUsers), by answer element name. */
	final Map<String, String> passwordPolicy = new HashMap<>();
	/** The cabinet's services (NGOGetServiceList), by service id. */
	final TreeMap<Integer, Service> services = new TreeMap<>();
	/** Multilingual values (NGOGetMultilingualData): object index, type, locale and value. */
	final List<String[]> multilingual = new ArrayList<>();
	/** The records-management objects by kind, each its properties by name (see RMSCalls). */
	final Map<String, List<Map<String, String>>> rms = new HashMap<>();

	List<Map<String, String>> rms(String kind) {
		return rms.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	record Service(int id, String name, int type, String typeName, String description, String status, String startTime,
			String duration) {
	}
	/**
	 * Volumes of the image server besides imageVolume whose content is kept in cloud storage
	 * (storageType as the image server's SMS type): only the file name of each image is held here.
	 * A volume with restoreHours is cold storage: its content is restored on request (restores: the
	 * days asked for, by image) in that many hours.
	 */
	final TreeMap<Integer, Volume> volumes = new TreeMap<>();

	record Volume(int id, int storageType, String label, Map<Integer, String> files, int restoreHours, Map<Integer, Integer> restores) {
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static int nextIndex(TreeMap<Integer, ? extends Item> items) {
		return items.isEmpty() ? 1 : items.lastKey() + 1;
	}

	User user(int index) throws CallException {
		return found(users.get(index), "User " + index);
	}

	Folder folder(int index) throws CallException {
		return found(folders.get(index), "Folder " + index);
	}

	Document document(int index) throws CallException {
		return found(documents.get(index), "Document " + index);
	}

	DataDef dataDef(int index) throws CallException {
		return found(dataDefs.get(index), "Data definition " + index);
	}

	private static <T> T found(T item, String what) throws CallException {
		if (item == null)
			throw CallException.notFound(what);
		return item;
	}

	/** The user with this name (any case), or null. */
	User userByName(String name) {
		return users.values().stream().filter(u -> u.name.equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	String userName(int index) {
		User u = users.get(index);
		return u == null ? "" : u.name;
	}

	Session session(String id) throws CallException {
		Session s = sessions.get(id.trim());
		if (s == null)
			throw new CallException(CallException.INVALID_SESSION, "Invalid session.");
		return s;
	}

	Session newSession(User user) {
		String id;
		do
			id = String.valueOf(1 + RANDOM.nextInt(Integer.MAX_VALUE - 1));
		while (sessions.containsKey(id));
		Session s = new Session(id, user);
		sessions.put(id, s);
		return s;
	}

	/** Reads the seed file: attributes on flat elements under the root, see stubs/seed.xml. */
	static Store load(Path seed) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(seed.toFile()).getDocumentElement();
		Store s = new Store();
		for (Element e : elements(root, "Cabinet")) {
			s.cabinetId = num(e, "id");
			s.cabinetName = e.getAttribute("name");
			s.imageVolume = num(e, "imageVolume");
		}
		for (Element e : elements(root, "User")) {
			User u = item(new User(), e, s.users);
			u.password = e.getAttribute("password");
			u.personalName = e.getAttribute("personalName");
			u.familyName = e.getAttribute("familyName");
			u.email = e.getAttribute("email");
			u.mainGroup = num(e, "mainGroup");
			u.privileges = e.getAttribute("privileges");
			u.loginRights = e.getAttribute("loginRights");
			u.account = num(e, "account");
			u.site = num(e, "site");
			u.inbox = e.getAttribute("inbox");
			u.trash = e.getAttribute("trash");
		}
		for (Element e : elements(root, "Group")) {
			Group g = item(new Group(), e, s.groups);
			for (String member : e.getAttribute("members").split(","))
				if (!member.isBlank())
					g.members.add(s.owner(member));
			g.privileges = e.getAttribute("privileges");
			g.comment = e.getAttribute("comment");
			g.owner = e.hasAttribute("owner") ? s.owner(e.getAttribute("owner")) : 0;
		}
		for (Element e : elements(root, "Role")) {
			Role r = item(new Role(), e, s.roles);
			r.description = e.getAttribute("description");
			r.privileges = e.getAttribute("privileges");
			for (String group : e.getAttribute("groups").split(","))
				for (Group g : s.groups.values())
					if (g.name.equalsIgnoreCase(group.trim()))
						r.groups.put(g.index, ++s.lastGroupRole);
		}
		for (Element e : elements(root, "Preferences"))
			s.users.get(s.owner(e.getAttribute("user"))).preferences = e.getTextContent().trim();
		for (Element e : elements(root, "DataDef")) {
			DataDef d = item(new DataDef(), e, s.dataDefs);
			if (e.hasAttribute("type"))
				d.type = e.getAttribute("type");
			d.comment = e.getAttribute("comment");
			for (Element fe : elements(e, "Field"))
				d.fields.add(s.field(fe));
		}
		for (Element e : elements(root, "GlobalIndex")) {
			Field f = s.field(e);
			s.globalIndexes.put(f.id, f);
		}
		for (Element e : elements(root, "Keyword")) {
			Keyword k = item(new Keyword(), e, s.keywords);
			k.groupId = num(e, "group");
			k.authorization = e.getAttribute("authorization");
		}
		Folder cabinetRoot = new Folder();
		cabinetRoot.name = s.cabinetName;
		cabinetRoot.owner = s.users.isEmpty() ? 0 : s.users.firstKey();
		s.folders.put(0, cabinetRoot);
		for (Element e : elements(root, "Folder")) {
			Folder f = item(new Folder(), e, s.folders);
			f.parent = num(e, "parent");
			f.owner = s.owner(e.getAttribute("owner"));
			f.comment = e.getAttribute("comment");
			f.dataDef = num(e, "dataDef");
			values(e, f.values);
			if (e.hasAttribute("created"))
				f.created = f.revised = e.getAttribute("created");
		}
		for (Element e : elements(root, "Document")) {
			Document d = item(new Document(), e, s.documents);
			d.folder = num(e, "folder");
			d.owner = s.owner(e.getAttribute("owner"));
			d.type = e.getAttribute("type");
			d.extension = e.getAttribute("extension");
			d.comment = e.getAttribute("comment");
			d.dataDef = num(e, "dataDef");
			values(e, d.values);
			if (e.hasAttribute("created"))
				d.created = d.revised = e.getAttribute("created");
			Version v = new Version();
			v.createdBy = d.owner;
			for (Element c : elements(e, "Content"))
				v.image = s.addImage(c.getTextContent().getBytes(StandardCharsets.UTF_8));
			d.image = v.image;
			d.versions.add(v);
		}
		for (Element e : elements(root, "MakerChecker"))
			s.makerCheckers.add(new MakerChecker(num(e, "operation"), s.owner(e.getAttribute("maker")),
					e.getAttribute("checker").isBlank() ? 0 : s.owner(e.getAttribute("checker")), e.getAttribute("user"),
					e.getAttribute("group"), e.getAttribute("role"), e.getAttribute("status"), e.getAttribute("comment"),
					e.getAttribute("requested"), e.getAttribute("actioned")));
		for (Element e : elements(root, "Table")) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Element r : elements(e, "Row")) {
				Map<String, String> row = new HashMap<>();
				for (int i = 0; i < r.getAttributes().getLength(); i++)
					row.put(r.getAttributes().item(i).getNodeName().toLowerCase(), r.getAttributes().item(i).getNodeValue());
				rows.add(row);
			}
			s.tables.put(e.getAttribute("name").toLowerCase(), rows);
		}
		for (Element e : elements(root, "Rms")) {
			Map<String, String> o = new java.util.LinkedHashMap<>();
			for (int i = 0; i < e.getAttributes().getLength(); i++)
				if (!e.getAttributes().item(i).getNodeName().equals("kind"))
					o.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
			s.rms(e.getAttribute("kind")).add(o);
		}
		for (Element e : elements(root, "PasswordPolicy"))
			for (int i = 0; i < e.getAttributes().getLength(); i++)
				s.passwordPolicy.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
		for (Element e : elements(root, "Volume")) {
			Volume v = new Volume(num(e, "id"), num(e, "storageType"), e.getAttribute("label"), new HashMap<>(), num(e, "restoreHours"),
					new HashMap<>());
			for (Element f : elements(e, "VideoFile"))
				v.files().put(num(f, "image"), f.getTextContent().trim());
			s.volumes.put(v.id(), v);
		}
		for (Element e : elements(root, "Licence"))
			s.licences.put(e.getAttribute("application"), num(e, "count"));
		for (Element e : elements(root, "Service"))
			s.services.put(num(e, "id"), new Service(num(e, "id"), e.getAttribute("name"), num(e, "type"),
					e.getAttribute("typeName"), e.getAttribute("description"), e.getAttribute("status"),
					e.getAttribute("startTime"), e.getAttribute("duration")));
		return s;
	}

	/** A data-definition field or global index of the seed, with its Pick children (objectType, value). */
	private Field field(Element e) {
		Field f = new Field();
		f.id = num(e, "id");
		f.name = e.getAttribute("name");
		f.type = e.getAttribute("type");
		f.length = num(e, "length");
		f.flag = e.getAttribute("flag");
		if (e.hasAttribute("pickable"))
			f.pickable = e.getAttribute("pickable");
		for (Element p : elements(e, "Pick"))
			f.picks.computeIfAbsent(p.getAttribute("objectType"), t -> new ArrayList<>()).add(new Pick(++lastPick, p.getTextContent()));
		return f;
	}

	/** Keeps content on the image server and returns its new image index. */
	int addImage(byte[] content) {
		int index = ++lastImage;
		images.put(index, content);
		return index;
	}

	private int owner(String name) throws CallException {
		User u = userByName(name.trim());
		if (u == null)
			throw CallException.notFound("Seed user " + name);
		return u.index;
	}

	private static <T extends Item> T item(T item, Element e, Map<Integer, T> into) {
		item.index = num(e, "index");
		item.name = e.getAttribute("name");
		into.put(item.index, item);
		return item;
	}

	private static void values(Element e, Map<Integer, String> into) {
		for (Element v : elements(e, "Value"))
			into.put(num(v, "field"), v.getTextContent());
	}

	private static int num(Element e, String attribute) {
		String v = e.getAttribute(attribute).trim();
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	private static List<Element> elements(Element parent, String name) {
		List<Element> out = new ArrayList<>();
		NodeList list = parent.getElementsByTagName(name);
		for (int i = 0; i < list.getLength(); i++)
			out.add((Element) list.item(i));
		return out;
	}
}
