/*
 * Tells a thumbnail server about one document by building a NotifyThumbnail_Input XML message and
 * sending it over a TCP socket. Connection and write errors are logged and swallowed, so the
 * caller is not told whether delivery worked.
 */
package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.DataOutputStream;
import java.net.Socket;

public class NotifyThumbnail
{
	/**
	 * Each argument is escaped into its own element; for a null argument escapeXml returns null
	 * and string concatenation writes the text null.
	 */
	public void notify( String cabinetName, String jtsIp, String jtsPort, String imageServerIp, String imageServerPort, String documentIndex, String isIndex, String createdByAppName, String docType, String documentName, String noOfPages, String user, String password, String thumbnailServerIP, int thumbnailServerPort)
	{
		String inXml = "<?xml version=\"1.0\"?>";
		inXml += "<NotifyThumbnail_Input>";
		inXml += "<AdminOption>Notify</AdminOption>";
		inXml += "<Documents><Document>";
		inXml += "<CabinetName>" + escapeXml(cabinetName) + "</CabinetName>";
		inXml += "<JtsIp>" + escapeXml(jtsIp) + "</JtsIp>";
		inXml += "<JtsPort>" + escapeXml(jtsPort)+ "</JtsPort>";
		inXml += "<ImageServerIp>" + escapeXml(imageServerIp) + "</ImageServerIp>";
		inXml += "<ImageServerPort>" + escapeXml(imageServerPort) + "</ImageServerPort>";
		inXml += "<DocumentIndex>" + escapeXml(documentIndex) + "</DocumentIndex>";
		inXml += "<ISIndex>" + escapeXml(isIndex) + "</ISIndex>";		
		inXml += "<CreatedByAppName>" + escapeXml(createdByAppName) + "</CreatedByAppName>";
		inXml += "<DocType>" + escapeXml(docType) + "</DocType>";
		inXml += "<DocumentName>" + escapeXml(documentName) + "</DocumentName>";
		inXml += "<NoOfPages>" + escapeXml(noOfPages) + "</NoOfPages>";
		inXml += "<User>" + escapeXml(user) + "</User>";
		inXml += "<Password>" + escapeXml(password) + "</Password>";
		inXml += "</Document></Documents>";
		inXml += "</NotifyThumbnail_Input>";

		Socket socket = null;
		try {
			socket = new Socket(thumbnailServerIP, thumbnailServerPort);
			DataOutputStream dataoutputstream = new DataOutputStream(socket.getOutputStream());
			// The message is framed as a 4-byte big-endian length from writeInt followed by the
			// bytes from getBytes in the platform default charset.
			int j = inXml.length();
			byte[] b = inXml.getBytes();
			dataoutputstream.writeInt(j);
			dataoutputstream.write(b, 0, b.length);
			dataoutputstream.flush();
			dataoutputstream.close();
			socket.close();
		} catch (Exception exception) {
			EWNGLogger.debug("",exception, cabinetName);
		} finally {
			// Closes the socket when an exception skipped the close above; closing an already
			// closed socket has no effect.
			if (socket != null) {
				try { socket.close(); } catch (Exception e) { }
			}
		}
	}

	/**
	 * Replaces the five XML special characters with entity references, e.g. a<b&c becomes
	 * a&lt;b&amp;c; null is returned as null.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
