// Stand-in for the document server, for local runs and tests: the in-memory cabinet.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
		String inbox = "", lastLogin = "", lastFailure = "";
	}

	static final class Group extends Item {
		final List<Integer> members = new ArrayList<>();
	}

	static final class Field {
		int id, length;
		String name = "", type = "S";
	}

	static final class DataDef extends Item {
		final List<Field> fields = new ArrayList<>();
	}

	static final class Folder extends Item {
		int parent, owner, dataDef;
		String comment = "", created = now(), revised = created;
		/** Data definition field values by IndexId. */
		final Map<Integer, String> values = new HashMap<>();
	}

	static final class Document extends Item {
		int folder, owner, dataDef;
		String type = "N", extension = "", comment = "", created = now(), revised = created;
		byte[] content = new byte[0];
		final Map<Integer, String> values = new HashMap<>();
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

	record Audit(String date, int user, String actionId, String category, String activeObjectId, String activeObjectType,
			String subsidiaryObjectId, String subsidiaryObjectType, String comment) {
	}

	int cabinetId = 1, imageVolume = 1;
	String cabinetName = "docs";
	final TreeMap<Integer, User> users = new TreeMap<>();
	final TreeMap<Integer, Group> groups = new TreeMap<>();
	final TreeMap<Integer, DataDef> dataDefs = new TreeMap<>();
	final TreeMap<Integer, Folder> folders = new TreeMap<>();
	final TreeMap<Integer, Document> documents = new TreeMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final List<Audit> audits = new ArrayList<>();
	/** NGOManageToken: token to value. */
	final Map<String, String> tokens = new HashMap<>();
	/** Failed log-ins since the last success, by lower-case user name. */
	final Map<String, Integer> loginFailures = new HashMap<>();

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
		}
		for (Element e : elements(root, "Group")) {
			Group g = item(new Group(), e, s.groups);
			for (String member : e.getAttribute("members").split(","))
				if (!member.isBlank())
					g.members.add(s.owner(member));
		}
		for (Element e : elements(root, "DataDef")) {
			DataDef d = item(new DataDef(), e, s.dataDefs);
			for (Element fe : elements(e, "Field")) {
				Field f = new Field();
				f.id = num(fe, "id");
				f.name = fe.getAttribute("name");
				f.type = fe.getAttribute("type");
				f.length = num(fe, "length");
				d.fields.add(f);
			}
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
			for (Element c : elements(e, "Content"))
				d.content = c.getTextContent().getBytes(StandardCharsets.UTF_8);
		}
		return s;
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
