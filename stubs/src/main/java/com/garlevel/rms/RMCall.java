// Stand-in for the maker's records-management library (not available here): how its calls reach
// the records store. The store lives in the document-server stand-in; each call goes there as
// <NGRM_X_Input> with the session's cabinet and UserDBId and the properties set on
// the call object, sent through the server's client library (address from jts.host/jts.port).
// The answer's scalar elements become properties of the call object, and each <Item> one bean.
package com.garlevel.rms;

import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.session.RMSSession;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RMCall extends RMBean {
	public RMSException m_objRMSException = new RMSException(0, "", "");
	protected final RMSSession session;
	/** The items of the last answer, each a map of its properties. */
	protected final List<Map<String, String>> items = new ArrayList<>();
	/** Properties that came with answers, not sent again. */
	private final java.util.Set<String> answered = new java.util.HashSet<>();

	protected RMCall(RMSSession session) {
		this.session = session;
	}

	/** Sends the call with the properties set and extra elements (XML); the Status of the answer. */
	protected int call(String option, String extra) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><").append(option).append("_Input><Option>").append(option)
				.append("</Option>");
		if (session != null)
			xml.append(tag("CabinetName", session.getm_strCabinetName())).append(tag("UserDBId", String.valueOf(session.getm_iUserDBID())));
		for (Map.Entry<String, Object> e : m_props.entrySet())
			if (e.getValue() != null && !answered.contains(e.getKey()) && !(e.getValue() instanceof java.util.Collection))
				xml.append(tag(e.getKey(), String.valueOf(e.getValue())));
		xml.append(extra == null ? "" : extra).append("</").append(option).append("_Input>");
		items.clear();
		try {
			String answer = new NGOEjbApi().ngoExecuteCall(xml.toString());
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(answer)))
					.getDocumentElement();
			int status = Integer.parseInt(text(root, "Status").trim());
			m_props.put("Status", status);
			answered.add("Status");
			if (status != 0) {
				m_objRMSException = new RMSException(status, option, text(root, "Error"));
				return status;
			}
			m_objRMSException = new RMSException(0, "", "");
			for (String key : answered)
				m_props.remove(key);
			answered.clear();
			m_props.put("Status", status);
			answered.add("Status");
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && n.getNodeName().equals("Item"))
					items.add(props((Element) n));
				else if (n instanceof Element && !n.getNodeName().equals("Option") && !n.getNodeName().equals("Status")) {
					m_props.put(n.getNodeName(), n.getTextContent());
					answered.add(n.getNodeName());
				}
			return 0;
		} catch (Exception e) {
			m_objRMSException = new RMSException(-1, option, "Records store not reachable: " + e.getMessage());
			return -1;
		}
	}

	/** Sends the call and takes its first item's properties as this object's own. */
	protected int properties(String option, String extra) {
		int status = call(option, extra);
		if (status == 0 && !items.isEmpty()) {
			m_props.putAll(items.get(0));
			answered.addAll(items.get(0).keySet());
		}
		return status;
	}

	/** Sends the call and puts the answer's items, as beans of the given class, into the list. */
	@SuppressWarnings("rawtypes")
	protected int list(String option, String extra, java.util.Collection into, Class<? extends RMBean> type) {
		int status = call(option, extra);
		if (status == 0)
			itemsInto(into, type);
		return status;
	}

	/** Elements for the given values: {@code <Outer><Inner>value</Inner>...</Outer>}. */
	@SuppressWarnings("rawtypes")
	protected static String values(String outer, String inner, java.util.Collection values) {
		StringBuilder xml = new StringBuilder("<").append(outer).append('>');
		for (Object value : values)
			xml.append(tag(inner, String.valueOf(value)));
		return xml.append("</").append(outer).append('>').toString();
	}

	/** Elements for beans: {@code <Outer><Item>properties</Item>...</Outer>}. */
	@SuppressWarnings("rawtypes")
	protected static String beans(String outer, java.util.Collection beans) {
		StringBuilder xml = new StringBuilder("<").append(outer).append('>');
		for (Object bean : beans)
			xml.append(((RMBean) bean).toXml());
		return xml.append("</").append(outer).append('>').toString();
	}

	/** The answer's items as beans of the given class. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void itemsInto(java.util.Collection into, Class<? extends RMBean> type) {
		into.clear();
		for (Map<String, String> item : items) {
			try {
				RMBean bean = type.getDeclaredConstructor().newInstance();
				bean.fill(item);
				into.add(bean);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static Map<String, String> props(Element item) {
		Map<String, String> props = new LinkedHashMap<>();
		for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				props.put(n.getNodeName(), n.getTextContent());
		return props;
	}

	protected static String tag(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) + "</" + name + ">";
	}

	private static String text(Element root, String name) {
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return n.getTextContent();
		return "";
	}
}
