package com.garlevel.eworkstyle.supportbeans;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import com.garlevel.dmsapi.DMSXmlResponse;

/**
 * A connection to a document rendering server (the Inso conversion server or the print server),
 * that turns a non-image document of the image server into pages a browser shows. Calls go as the
 * document server's do: a 4-byte big-endian length, then the XML; the answer comes back the same way.
 */
public class EWClientSocket {
	private final Socket socket;

	/** Connects to the server; an address where none listens throws an IOException. */
	public EWClientSocket(InetAddress address, int port) throws IOException {
		socket = new Socket(address, port);
	}

	private String call(String option, String body) throws IOException {
		String input = "<" + option + "_Input><Option>" + option + "</Option>" + body + "</" + option + "_Input>";
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		byte[] bytes = input.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] answer = new byte[in.readInt()];
		in.readFully(answer);
		return new String(answer, "UTF-8");
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				+ "</" + name + ">";
	}

	private static String documentXml(String imageId, String siteId, String volId, String docStatus, String imgCabinetName,
			String docName, String pageNo, String docId, String jtsCabName, String zoomPercentage) {
		return tag("ImageIndex", imageId) + tag("SiteId", siteId) + tag("VolumeId", volId) + tag("DocStatus", docStatus)
				+ tag("ImageCabinetName", imgCabinetName) + tag("DocumentName", docName) + tag("PageNo", pageNo)
				+ tag("DocumentIndex", docId) + tag("CabinetName", jtsCabName) + tag("Zoom", zoomPercentage);
	}

	/**
	 * Asks the conversion server to render the document for the browser; answers the name of the
	 * file it made (under its image path), or "Fail".
	 */
	public String GetDocumentFromInso(OutputStream out, String imageId, String siteId, String volId, String docStatus,
			String imgCabinetName, String docName, String pageNo, String docId, String jtsCabName, String zoomPercentage,
			String docExt, String imgSvrName, String imgSvrIpAddress, String imgSvrPortNo) {
		try {
			DMSXmlResponse answer = new DMSXmlResponse(call("GetDocumentFromInso",
					documentXml(imageId, siteId, volId, docStatus, imgCabinetName, docName, pageNo, docId, jtsCabName,
							zoomPercentage) + tag("DocumentExt", docExt) + tag("ImageServerName", imgSvrName)
							+ tag("ImageServerIPAddress", imgSvrIpAddress) + tag("ImageServerPort", imgSvrPortNo)));
			if (!"0".equals(answer.getVal("Status")) || "".equals(answer.getVal("FileName"))) {
				return "Fail";
			}
			return answer.getVal("FileName");
		} catch (IOException e) {
			EWNGLogger.debug("", e, jtsCabName);
			return "Fail";
		} finally {
			close();
		}
	}

	/** Has the print server render the page and copies the HTML it answers to out. */
	public void getDocumentFromPS(OutputStream out, String imageId, String siteId, String volId, String docStatus,
			String imgCabinetName, String docName, String pageNo, String docId, String jtsCabName, String zoomPercentage)
			throws IOException {
		try {
			DMSXmlResponse answer = new DMSXmlResponse(call("GetDocumentFromPS", documentXml(imageId, siteId, volId,
					docStatus, imgCabinetName, docName, pageNo, docId, jtsCabName, zoomPercentage)));
			if (!"0".equals(answer.getVal("Status"))) {
				throw new IOException(answer.getVal("Error"));
			}
			out.write(answer.getVal("Content").getBytes("UTF-8"));
		} finally {
			close();
		}
	}

	private void close() {
		try {
			socket.close();
		} catch (IOException e) {
			EWNGLogger.debug("", e, "");
		}
	}
}
