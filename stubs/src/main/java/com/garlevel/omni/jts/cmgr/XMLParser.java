// Stand-in for the document server's client library (not available here): reads the content of the
// first element of a name in an XML text, as it stands (nested elements included); "" when absent.
package com.garlevel.omni.jts.cmgr;

public class XMLParser {
	private final String xml;

	public XMLParser(String xml) {
		this.xml = xml == null ? "" : xml;
	}

	public String getValueOf(String tag) {
		int open = xml.indexOf("<" + tag + ">");
		if (open < 0)
			return "";
		int start = open + tag.length() + 2;
		int end = xml.indexOf("</" + tag + ">", start);
		return end < 0 ? "" : xml.substring(start, end);
	}
}
