// Stand-in for the maker's records-management library (not available here): what its beans
// share. A bean holds its properties by name, as the records store sends them (see RMCall).
package com.garlevel.rms;

import java.util.LinkedHashMap;
import java.util.Map;

public class RMBean {
	protected final Map<String, Object> m_props = new LinkedHashMap<>();

	/** Takes every property of an item of an answer. */
	public void fill(Map<String, String> props) {
		m_props.putAll(props);
	}

	/** The properties as {@code <Item><Name>value</Name>...</Item>} (nested beans flattened in). */
	public String toXml() {
		StringBuilder xml = new StringBuilder("<Item>");
		for (Map.Entry<String, Object> e : m_props.entrySet())
			if (e.getValue() != null && !(e.getValue() instanceof java.util.Collection))
				xml.append('<').append(e.getKey()).append('>')
						.append(String.valueOf(e.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</")
						.append(e.getKey()).append('>');
		return xml.append("</Item>").toString();
	}

	protected Object get(String key) {
		return m_props.get(key);
	}

	protected String s(String key) {
		Object value = m_props.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	protected int i(String key) {
		try {
			return Integer.parseInt(s(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected char c(String key) {
		String value = s(key);
		return value.isEmpty() ? ' ' : value.charAt(0);
	}

	protected boolean b(String key) {
		return Boolean.parseBoolean(s(key)) || "Y".equals(s(key));
	}

	protected void put(String key, Object value) {
		m_props.put(key, value);
	}
}
