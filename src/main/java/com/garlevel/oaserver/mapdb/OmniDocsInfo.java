/*
 * Answers a group query with zero main group and start folder IDs, plus a Site built from the
 * group's server info and name.
 */
package com.garlevel.oaserver.mapdb;

import com.garlevel.oaserver.util.oautility;

public class OmniDocsInfo implements mapdbInterface {
	public String getRequestResults(String group) {
		String retXml = "<MainGroupID>0</MainGroupID>";
		retXml += "<StartFolderID>0</StartFolderID>";
		retXml += "<Site>" + oautility.getODJTSInfoFromIni(group) + "#"+ group + ",</Site>";
		return retXml;
	}
}
