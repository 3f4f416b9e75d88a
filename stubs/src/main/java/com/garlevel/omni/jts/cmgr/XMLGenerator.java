// Stand-in for the document server's client library (not available here): writes one element of a
// call's XML, the value's XML special characters escaped.
package com.garlevel.omni.jts.cmgr;

public class XMLGenerator {
	public String writeValueOf(String tag, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + tag + ">" + text + "</" + tag + ">";
	}
}
