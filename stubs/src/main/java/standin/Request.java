// Stand-in for the document server, for local runs and tests: one parsed call.
package standin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * A call's input XML, {@code <X_Input><Option>X</Option>...</X_Input>}. Parsed with DOM; input that
 * is not well-formed (callers build XML by concatenation) is read leniently by substring, as the
 * client reads answers. A Request is also a view on one element, see {@link #all}.
 */
final class Request {
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]{1,6}|#[0-9]{1,7}|lt|gt|quot|apos|amp);");
	private static final Pattern ROOT = Pattern.compile("<\\s*([A-Za-z0-9_]+?)_Input\\s*>");

	/** The call name: the Option element, else the root element's name without _Input. */
	final String option;
	/** The caller's session, set by the dispatcher for calls that need one. */
	Store.Session session;
	private final Element element;
	private final String raw;

	private Request(String option, Element element, String raw) {
		this.element = element;
		this.raw = raw;
		this.option = option != null ? option : text("Option").trim();
	}

	static Request parse(String xml) {
		Request req;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) throws SAXParseException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXParseException {
					throw e;
				}
			});
			req = new Request(null, builder.parse(new InputSource(new StringReader(xml))).getDocumentElement(), null);
		} catch (Exception e) {
			req = new Request(null, null, xml);
		}
		if (!req.option.isEmpty())
			return req;
		String root = req.element != null ? req.element.getNodeName() : "";
		Matcher m = ROOT.matcher(xml);
		if (root.endsWith("_Input"))
			root = root.substring(0, root.length() - 6);
		else
			root = m.find() ? m.group(1) : "";
		return req.element != null ? new Request(root, req.element, null) : new Request(root, null, xml);
	}

	/** Text of the named child (else of the first such element further down); "" when absent. */
	String text(String name) {
		if (element != null) {
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && n.getNodeName().equals(name))
					return n.getTextContent();
			NodeList all = element.getElementsByTagName(name);
			return all.getLength() > 0 ? all.item(0).getTextContent() : "";
		}
		String open = "<" + name + ">";
		int start = find(raw, open, 0);
		if (start < 0)
			return "";
		start += open.length();
		int end = find(raw, "</" + name + ">", start);
		return unescape(raw.substring(start, end < 0 ? raw.length() : end));
	}

	/** The text of this element itself, for the views of {@link #all}. */
	String text() {
		return element != null ? element.getTextContent() : unescape(raw);
	}

	boolean has(String name) {
		return element != null ? element.getElementsByTagName(name).getLength() > 0 : find(raw, "<" + name + ">", 0) >= 0;
	}

	/** The named element as an index; unparsable answers "what ... not found". */
	int index(String name, String what) throws CallException {
		String value = text(name).trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw CallException.notFound(what + " " + value);
		}
	}

	/** The named element as a number, or the default when empty or unparsable. */
	int number(String name, int otherwise) {
		try {
			return Integer.parseInt(text(name).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	boolean flag(String name) {
		return "Y".equalsIgnoreCase(text(name).trim());
	}

	/** Every element with this name anywhere below, as views (nested or unclosed ones included). */
	List<Request> all(String name) {
		List<Request> out = new ArrayList<>();
		if (element != null) {
			NodeList list = element.getElementsByTagName(name);
			for (int i = 0; i < list.getLength(); i++)
				out.add(new Request(option, (Element) list.item(i), null));
			return out;
		}
		String open = "<" + name + ">";
		for (int at = find(raw, open, 0); at >= 0;) {
			int from = at + open.length();
			int next = find(raw, open, from), end = find(raw, "</" + name + ">", from);
			int stop = end >= 0 && (next < 0 || end < next) ? end : next >= 0 ? next : raw.length();
			out.add(new Request(option, null, raw.substring(from, stop)));
			at = next;
		}
		return out;
	}

	private static int find(String s, String what, int from) {
		for (int i = from; i <= s.length() - what.length(); i++)
			if (s.regionMatches(true, i, what, 0, what.length()))
				return i;
		return -1;
	}

	private static String unescape(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			String e = m.group(1);
			String r = switch (e) {
				case "lt" -> "<";
				case "gt" -> ">";
				case "quot" -> "\"";
				case "apos" -> "'";
				case "amp" -> "&";
				default -> {
					int cp = e.charAt(1) == 'x' ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
					yield Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
				}
			};
			m.appendReplacement(out, Matcher.quoteReplacement(r));
		}
		return m.appendTail(out).toString();
	}
}
