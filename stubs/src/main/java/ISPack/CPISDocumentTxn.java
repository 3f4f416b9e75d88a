// Stand-in for the image-server client (not available here). The image server's part lives in the
// document-server stand-in (standin.ImageCalls): each call is sent to the address given, framed as
// the document server's calls are (a 4-byte big-endian length, then the UTF-8 XML), and the content
// travels Base64-encoded.
package ISPack;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Document transactions of the image server. The first argument (a connection) may be null. */
public class CPISDocumentTxn {
	private static final Pattern STATUS = Pattern.compile("<Status>(-?\\d+)</Status>");

	/** Writes the content of image document docIndex on volume volumeId to out; siteName gets the site's name. */
	public static void GetDocInFile_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			short siteId, short volumeId, int docIndex, String userIndex, OutputStream out, JPDBString siteName)
			throws JPISException {
		String answer = call(serverIp, serverPort, "ISGetDocument", cabinetName, "<SiteId>" + siteId + "</SiteId><VolumeId>"
				+ volumeId + "</VolumeId><DocIndex>" + docIndex + "</DocIndex><UserIndex>" + text(userIndex) + "</UserIndex>");
		try {
			out.write(Base64.getDecoder().decode(value(answer, "Content")));
			out.flush();
		} catch (IOException e) {
			throw new JPISException(-1, e.getMessage());
		}
		siteName.value = value(answer, "SiteName");
	}

	/** As above, into the file fileName, which is written only when the content was read. */
	public static void GetDocInFile_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			short siteId, short volumeId, int docIndex, String userIndex, String fileName, JPDBString siteName)
			throws JPISException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		GetDocInFile_MT(connection, serverIp, serverPort, cabinetName, siteId, volumeId, docIndex, userIndex,
				(OutputStream) content, siteName);
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			content.writeTo(out);
		} catch (IOException e) {
			throw new JPISException(-1, e.getMessage());
		}
	}

	/**
	 * Asks for content kept in cold storage to be restored for noOfDays as fileName; isIndex tells
	 * whether it lies there, whether a restore was requested and the hours until it is available.
	 */
	public static void GetDocInFileRequest_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			short siteId, short volumeId, int docIndex, String userIndex, String fileName, JPDBString siteName,
			short noOfDays, Object reserved, JPISIsIndex isIndex) throws JPISException {
		String answer = call(serverIp, serverPort, "ISRestoreRequest", cabinetName, "<SiteId>" + siteId
				+ "</SiteId><VolumeId>" + volumeId + "</VolumeId><DocIndex>" + docIndex + "</DocIndex><UserIndex>"
				+ text(userIndex) + "</UserIndex><FileName>" + text(fileName) + "</FileName><NoOfDays>" + noOfDays
				+ "</NoOfDays>");
		siteName.value = value(answer, "SiteName");
		isIndex.m_nDocIndex = docIndex;
		isIndex.m_sVolumeId = volumeId;
		isIndex.m_nS3Glacier = Integer.parseInt(value(answer, "Glacier"));
		isIndex.m_nRequestRestoreFile = Integer.parseInt(value(answer, "RequestRestoreFile"));
		isIndex.m_nHourRestoration = Integer.parseInt(value(answer, "HourRestoration"));
	}

	/**
	 * The file name, volume label and storage type (smsType: 1 on line, 2 CloudFront, 4 Azure) of
	 * image document docIndex on volume volumeId; siteName gets the site's name.
	 */
	public static void GetFileName_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			short siteId, short volumeId, int docIndex, String userIndex, JPDBString siteName, JPDBString fileName,
			JPDBString label, JPDBShort smsType) throws JPISException {
		String answer = call(serverIp, serverPort, "ISGetFileName", cabinetName, "<SiteId>" + siteId + "</SiteId><VolumeId>"
				+ volumeId + "</VolumeId><DocIndex>" + docIndex + "</DocIndex><UserIndex>" + text(userIndex) + "</UserIndex>");
		siteName.value = value(answer, "SiteName");
		fileName.value = value(answer, "FileName");
		label.value = value(answer, "Label");
		smsType.value = Short.parseShort(value(answer, "SMSType"));
	}

	/** Deletes the image document isIndex names. */
	public static void DeleteDoc_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			JPISIsIndex isIndex) throws JPISException {
		call(serverIp, serverPort, "ISDeleteDocument", cabinetName, "<VolumeId>" + isIndex.m_sVolumeId
				+ "</VolumeId><DocIndex>" + isIndex.m_nDocIndex + "</DocIndex>");
	}

	/**
	 * Writes to out pages startPage to endPage (from 1) of image document docIndex: a TIFF of those
	 * pages for a TIFF, a PDF of them for a PDF; page 1 of any other content is the whole content.
	 */
	public static void GetPage_MT(Object connection, String serverIp, short serverPort, String cabinetName, short siteId,
			short volumeId, int docIndex, String userIndex, int startPage, int endPage, OutputStream out)
			throws JPISException {
		String answer = call(serverIp, serverPort, "ISGetPage", cabinetName, "<SiteId>" + siteId + "</SiteId><VolumeId>"
				+ volumeId + "</VolumeId><DocIndex>" + docIndex + "</DocIndex><UserIndex>" + text(userIndex)
				+ "</UserIndex><StartPage>" + startPage + "</StartPage><EndPage>" + endPage + "</EndPage>");
		try {
			out.write(Base64.getDecoder().decode(value(answer, "Content")));
			out.flush();
		} catch (IOException e) {
			throw new JPISException(-1, e.getMessage());
		}
	}

	/** Page pageNo of image document docIndex (see above); the extension the caller knows is not needed. */
	public static void GetPage_MT(Object connection, String serverIp, short serverPort, String cabinetName, short siteId,
			short volumeId, int docIndex, String userIndex, int pageNo, String extension, OutputStream out)
			throws JPISException {
		GetPage_MT(connection, serverIp, serverPort, cabinetName, siteId, volumeId, docIndex, userIndex, pageNo, pageNo, out);
	}

	public static void GetPage_MT(Object connection, String serverIp, short serverPort, String cabinetName, short siteId,
			short volumeId, int docIndex, String userIndex, int pageNo, OutputStream out) throws JPISException {
		GetPage_MT(connection, serverIp, serverPort, cabinetName, siteId, volumeId, docIndex, userIndex, pageNo, pageNo, out);
	}

	/** Page pageNo of a PDF document as a one-page PDF. */
	public static void GetPdfPage_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			short siteId, short volumeId, int docIndex, String userIndex, int pageNo, OutputStream out)
			throws JPISException {
		GetPage_MT(connection, serverIp, serverPort, cabinetName, siteId, volumeId, docIndex, userIndex, pageNo, pageNo, out);
	}

	/**
	 * Stores the content of the file at path as a new image document on volume volumeId; isIndex
	 * gets its index and volume. The document data's type and size go with it.
	 */
	public static void AddDocument_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			short volumeId, String path, ISPack.ISUtil.JPDBRecoverDocData docData, String reserved, JPISIsIndex isIndex)
			throws JPISException {
		byte[] content;
		try {
			content = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
		} catch (IOException e) {
			throw new JPISException(-1, "Cannot read " + path + ": " + e.getMessage());
		}
		String answer = call(serverIp, serverPort, "ISAddDocument", cabinetName, "<VolumeId>" + volumeId
				+ "</VolumeId><DocumentType>" + (docData == null ? "N" : text(String.valueOf(docData.m_cDocumentType)))
				+ "</DocumentType><Content>" + Base64.getEncoder().encodeToString(content) + "</Content>");
		isIndex.m_nDocIndex = Integer.parseInt(value(answer, "DocIndex"));
		isIndex.m_sVolumeId = Short.parseShort(value(answer, "VolumeId"));
	}

	/** The size in bytes of the content of image document docIndex. */
	static int size(String serverIp, short serverPort, String cabinetName, short volumeId, int docIndex)
			throws JPISException {
		String answer = call(serverIp, serverPort, "ISGetDocument", cabinetName, "<VolumeId>" + volumeId
				+ "</VolumeId><DocIndex>" + docIndex + "</DocIndex>");
		return Base64.getDecoder().decode(value(answer, "Content")).length;
	}

	private static String call(String serverIp, int serverPort, String option, String cabinetName, String body)
			throws JPISException {
		String xml = "<" + option + "_Input><Option>" + option + "</Option><CabinetName>" + text(cabinetName)
				+ "</CabinetName>" + body + "</" + option + "_Input>";
		String answer;
		try (Socket socket = connect(serverIp, serverPort)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] request = xml.getBytes(StandardCharsets.UTF_8);
			out.writeInt(request.length);
			out.write(request);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			answer = new String(bytes, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new JPISException(-1, "Image server not reachable: " + e.getMessage());
		}
		Matcher status = STATUS.matcher(answer);
		int code = status.find() ? Integer.parseInt(status.group(1)) : -1;
		if (code != 0)
			throw new JPISException(code, value(answer, "Error"));
		return answer;
	}

	/**
	 * The image server at the address given. Only loopback addresses are contacted: a call with any
	 * other address (the add-ins pass a placeholder, 1.1.1.1:1111, with their null connection) goes
	 * to the document server's address, jts.host and jts.port as NGOEjbApi's.
	 */
	private static Socket connect(String serverIp, int serverPort) throws IOException {
		InetAddress address = InetAddress.getByName(serverIp);
		if (!address.isLoopbackAddress())
			return new Socket(System.getProperty("jts.host", "127.0.0.1"), Integer.parseInt(System.getProperty("jts.port", "3333")));
		return new Socket(address, serverPort);
	}

	private static String value(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">"), end = xml.indexOf("</" + tag + ">");
		if (start < 0 || end < start)
			return "";
		return xml.substring(start + tag.length() + 2, end).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	private static String text(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
