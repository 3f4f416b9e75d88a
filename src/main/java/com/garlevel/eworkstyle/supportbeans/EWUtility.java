package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helpers shared by the servlets, filters and components.
 */
public class EWUtility {
	private static final AtomicLong uniqueCounter = new AtomicLong();

	/**
	 * A number that no earlier call in this process returned, for tokens and request ids.
	 */
	public static String MakeUniqueNumber() {
		return System.currentTimeMillis() + "" + uniqueCounter.incrementAndGet();
	}

	/**
	 * Replaces every occurrence of find in source (literally); a null source stays null.
	 */
	public static String Replace(String source, String find, String replacement) {
		if (source == null || find == null || find.equals("")) {
			return source;
		}
		return source.replace(find, replacement == null ? "" : replacement);
	}

	/**
	 * URL-encodes a value in UTF-8, with %20 for spaces, as file names in headers and links want.
	 */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			EWNGLogger.debug("", e, "");
			return value;
		}
	}

	/**
	 * Reverses encode; a value that is not URL-encoded is returned as it is.
	 */
	public static String decode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			EWNGLogger.debug("", e, "");
			return value;
		} catch (IllegalArgumentException e) {
			EWNGLogger.debug("", e, "");
			return value;
		}
	}

	/**
	 * The MIME type of a file extension, application/octet-stream when it is not known.
	 */
	public static String getMimeType(String extension) {
		String type = extension == null ? null : URLConnection.guessContentTypeFromName("file." + extension.trim().toLowerCase(Locale.ROOT));
		return type == null ? "application/octet-stream" : type;
	}

	public static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * The client's address: the first entry of X-Forwarded-For when a proxy set it, else the peer.
	 */
	public static String getClientIpAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().equals("") && !"unknown".equalsIgnoreCase(forwarded.trim())) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * Turns a server date-time ("yyyy-MM-dd HH:mm:ss") into its date in the configured format
	 * (DD, MM and YYYY standing for day, month and year); an empty or unreadable value is returned
	 * as it is.
	 */
	public static String dateWithOutTime(String dateTime, String dateFormat) {
		if (dateTime == null || dateTime.trim().equals("")) {
			return "";
		}
		try {
			String pattern = dateFormat.replace("DD", "dd").replace("YYYY", "yyyy");
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd").parse(dateTime.trim()));
		} catch (ParseException e) {
			EWNGLogger.debug("", e, "");
			return dateTime;
		}
	}

	/**
	 * Picks the request's locale, keeps it in the session (as resourceLocale the Locale itself, which
	 * the add-ins' servlets read as one) and returns it as "strlocale" (en_US),
	 * "strCurrentLocale" (en-US) and "userLocale" (its language, en).
	 */
	public static HashMap<String, String> setLocaleToSession(HttpServletRequest request, HttpSession session) {
		Locale locale = request.getLocale();
		if (locale == null || locale.getLanguage().equals("")) {
			locale = Locale.US;
		}
		String languageTag = locale.toLanguageTag();
		session.setAttribute("acceptLangFormat", languageTag);
		session.setAttribute("locale", locale.toString());
		session.setAttribute("resourceLocale", locale);
		session.setAttribute("curLocale", languageTag);
		session.setAttribute("genRSB", getResourceBundle(session, "odwebgen"));
		HashMap<String, String> localeMap = new HashMap<String, String>();
		localeMap.put("strlocale", locale.toString());
		localeMap.put("strCurrentLocale", languageTag);
		localeMap.put("userLocale", locale.getLanguage());
		return localeMap;
	}

	/**
	 * The named bundle for the session's locale, as SetContext loaded it into the servlet context,
	 * falling back to the default-locale bundle.
	 */
	public static ResourceBundle getResourceBundle(HttpSession session, String bundleName) {
		Object locale = session.getAttribute("locale");
		ResourceBundle bundle = null;
		if (locale != null) {
			bundle = (ResourceBundle) session.getServletContext().getAttribute(bundleName + "_" + locale);
			if (bundle == null) {
				bundle = (ResourceBundle) session.getServletContext()
						.getAttribute(bundleName + "_" + locale.toString().split("_")[0]);
			}
		}
		if (bundle == null) {
			bundle = (ResourceBundle) session.getServletContext().getAttribute(bundleName + "_");
		}
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(bundleName, new UTF8Control());
		}
		return bundle;
	}

	private static String getIDFromName(String cabinetName, String userDbId, String objectType, String objectName,
			String parentId, EWSessionBean sessionBean) throws EWException, IOException {
		String outputXml = sessionBean.execute(
				new DMSInputXml().getGetIDFromNameXml(cabinetName, userDbId, objectType, objectName, parentId));
		return new DMSXmlResponse(outputXml).getVal("ObjectIndex");
	}

	/**
	 * Index of the system folder that holds the saved criteria and configurations.
	 */
	public static String getIDforSystemCriteria(String cabinetName, String userDbId, String objectType, String objectName,
			String parentId, EWSessionBean sessionBean) throws EWException, IOException {
		return getIDFromName(cabinetName, userDbId, objectType, objectName, parentId, sessionBean);
	}

	/**
	 * Index of the data class that the configuration folders carry.
	 */
	public static String getIDforSystemConfig(String cabinetName, String userDbId, String objectType, String objectName,
			String parentId, EWSessionBean sessionBean) throws EWException, IOException {
		return getIDFromName(cabinetName, userDbId, objectType, objectName, parentId, sessionBean);
	}

	/**
	 * Turns a server date-time ("yyyy-MM-dd HH:mm:ss", with or without milliseconds) into the
	 * configured date format followed by the time to the second; an empty or unreadable value is
	 * returned as it is.
	 */
	public static String dateAndTimeWithOutMilliSec(String dateTime, String dateFormat) {
		if (dateTime == null || dateTime.trim().equals("")) {
			return "";
		}
		String value = dateTime.trim();
		if (value.indexOf('.') != -1) {
			value = value.substring(0, value.indexOf('.'));
		}
		try {
			String pattern = dateFormat.replace("DD", "dd").replace("YYYY", "yyyy") + " HH:mm:ss";
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value));
		} catch (ParseException e) {
			EWNGLogger.debug("", e, "");
			return dateTime;
		}
	}

	/**
	 * Turns a date in the configured format (DD/MM/YYYY, MM/DD/YYYY, DD-MMM-YYYY...) into the
	 * server's "yyyy-MM-dd"; an empty or unreadable value is returned as it is.
	 */
	public static String convertDate(String date, String dateFormat) {
		if (date == null || date.trim().equals("")) {
			return date;
		}
		try {
			SimpleDateFormat input = new SimpleDateFormat(dateFormat.replace("DD", "dd").replace("YYYY", "yyyy"), Locale.ENGLISH);
			input.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd").format(input.parse(date.trim()));
		} catch (ParseException e) {
			EWNGLogger.debug("", e, "");
			return date;
		}
	}

	/**
	 * A global index date in the configured format, as the server's "yyyy-MM-dd".
	 */
	public static String convertDateForGlobalIndex(String date, String dateFormat) {
		return convertDate(date, dateFormat);
	}

	/**
	 * A media duration in seconds as "HH:mm:ss"; anything not a number is returned as it is.
	 */
	public static String convertDuration(String seconds) {
		if (seconds == null) {
			return null;
		}
		try {
			long total = (long) Double.parseDouble(seconds.trim());
			return String.format("%02d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/**
	 * A size in bytes for display: "n KB" up to a megabyte, then "n.nn MB"; anything not a number
	 * is returned as it is.
	 */
	public static String size(String bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			long value = Long.parseLong(bytes.trim());
			if (value < 1024L * 1024L) {
				return ((value + 1023) / 1024) + " KB";
			}
			return String.format(Locale.ENGLISH, "%.2f MB", value / (1024.0 * 1024.0));
		} catch (NumberFormatException e) {
			return bytes;
		}
	}

	/**
	 * Whether a request value is missing: null, empty, or the text "null" or "undefined" that a
	 * script client sends for an unset value.
	 */
	public static boolean isNullOrUndefinedConstant(String value) {
		return value == null || value.trim().equals("") || "null".equalsIgnoreCase(value.trim())
				|| "undefined".equalsIgnoreCase(value.trim());
	}

	public static void setJdbc20String(CallableStatement statement, int index, String value) throws SQLException {
		statement.setString(index, value);
	}

	/**
	 * Appends a line to a log file in the ini configuration folder.
	 */
	public static void generateLog(String fileName, String text) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(EWContext.getIniConfigurationPath() + fileName, true);
			writer.write(text);
		} catch (IOException e) {
			EWNGLogger.debug("", e, "");
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}

	/**
	 * The folder that targetFolderPath ("A/B", '\\' also splitting) names below toId, each missing
	 * folder of the path added on the way; toId itself when there is no path. The object (type F
	 * or D) is the one about to be moved there.
	 */
	public static String findTargetFolderID(EWSessionBean sessionBean, String toId, String targetFolderPath,
			String objectIndex, String objectType) throws EWException, IOException {
		if (targetFolderPath == null || targetFolderPath.trim().equals("")) {
			return toId;
		}
		DMSInputXml inputXml = new DMSInputXml();
		String parentIndex = toId;
		for (String folderName : targetFolderPath.replace("\\", "/").split("/")) {
			folderName = folderName.trim();
			if (folderName.equals("")) {
				continue;
			}
			try {
				parentIndex = getIDFromName(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderName,
						parentIndex, sessionBean);
			} catch (EWException e) {
				if (e.getErrorCode() != -50017) {
					throw e;
				}
				parentIndex = new DMSXmlResponse(sessionBean.execute(inputXml.getAddFolderXml(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), parentIndex, folderName, null, "I", null, "G", null, null, null, "",
						sessionBean.getLoggedInUser().getUserIndex() + "", null, null, null, null, null, null, null, null,
						null))).getVal("FolderIndex");
			}
		}
		EWNGLogger.debug("findTargetFolderID::" + objectType + " " + objectIndex + " goes to folder " + parentIndex,
				sessionBean.getCabinetName());
		return parentIndex;
	}

	/**
	 * Moves the instrument's folder from parentId into toId and returns its index there.
	 */
	public static String moveInstrumentFolder(EWSessionBean sessionBean, String parentId, String toId, String folderIndex,
			String instrumentName) throws EWException, IOException {
		String outputXml = sessionBean.execute(new DMSInputXml().getMoveFolderXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), null, folderIndex, toId, parentId, "N", null, null));
		String movedIndex = new DMSXmlResponse(outputXml).getVal("FolderIndex");
		EWNGLogger.debug("moveInstrumentFolder::" + instrumentName + " moved to " + toId, sessionBean.getCabinetName());
		return movedIndex.equals("") ? folderIndex : movedIndex;
	}

	/**
	 * Content type and attachment name of a report download: csv and txt as text, pdf as PDF, any
	 * other format as an Excel workbook (xlsx).
	 */
	public static void setResponseHeadersForContent(HttpServletRequest request, HttpServletResponse response,
			String fileFormat, String reportName) {
		String format = fileFormat == null ? "" : fileFormat.trim().toLowerCase(Locale.ENGLISH);
		String extension;
		if (format.equals("csv") || format.equals("txt")) {
			extension = format;
			response.setContentType((format.equals("csv") ? "text/csv" : "text/plain") + ";charset=UTF-8");
		} else if (format.equals("pdf")) {
			extension = "pdf";
			response.setContentType("application/pdf");
		} else if (format.equals("zip")) {
			extension = "zip";
			response.setContentType("application/zip");
			if (reportName != null && reportName.toLowerCase(Locale.ENGLISH).endsWith(".zip"))
				reportName = reportName.substring(0, reportName.length() - 4);
		} else {
			extension = "xlsx";
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		}
		String name = (reportName == null ? "report" : reportName).replaceAll("[\\r\\n\"\\\\/]", "_") + "." + extension;
		String encoded;
		try {
			encoded = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			encoded = name;
		}
		response.setHeader("Content-Disposition", "attachment; filename=\"" + name.replaceAll("[^\\x20-\\x7e]", "_")
				+ "\"; filename*=UTF-8''" + encoded);
	}

	public void setResponseContentDispositionHeader(HttpServletRequest request, HttpServletResponse response,
			String fileName, String fileFormat) {
		setResponseHeadersForContent(request, response, fileFormat, fileName);
	}

	/**
	 * Reads the request and writes the response as UTF-8.
	 */
	public void setCharcaterEncoding(HttpServletRequest request, HttpServletResponse response)
			throws UnsupportedEncodingException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
	}

	/**
	 * Checks every value of a component's JSON input against the setting WhiteList_&lt;component&gt;
	 * of the cabinet (a regular expression that each text value must match whole); without that
	 * setting every value passes. A value that does not match is refused with error 5001.
	 */
	public static void checkWhiteListing(String jsonText, HttpServletRequest request, String componentName)
			throws EWException {
		String pattern = EWSuperSessionBean.getIniValue(cabinetOf(request), "WhiteList_" + componentName, "");
		if (pattern.equals("") || jsonText == null) {
			return;
		}
		Pattern allowed = Pattern.compile(pattern);
		ArrayList<String> values = new ArrayList<String>();
		try {
			collectValues(new JSONTokener(jsonText).nextValue(), values);
		} catch (JSONException e) {
			throw new EWException("Invalid input for " + componentName, 5001, e);
		}
		for (String value : values) {
			if (!allowed.matcher(value).matches()) {
				EWNGLogger.debug(componentName + ": value refused by WhiteList_" + componentName, "");
				throw new EWException("Invalid input for " + componentName, 5001);
			}
		}
	}

	private static String cabinetOf(HttpServletRequest request) {
		HttpSession session = request == null ? null : request.getSession(false);
		Object bean = session == null ? null : session.getAttribute("sessionBean");
		return bean instanceof EWSessionBean ? ((EWSessionBean) bean).getCabinetNameCustom() : "";
	}

	private static void collectValues(Object value, List<String> into) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<?> keys = object.keys();
			while (keys.hasNext()) {
				collectValues(object.get((String) keys.next()), into);
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				collectValues(array.get(i), into);
			}
		} else if (value instanceof String) {
			into.add((String) value);
		}
	}

	/**
	 * The upload table of the cabinet: extension (lower case, or "default") to "true" where
	 * documents of that type may be added. Read from MimeUploadType.ini in the cabinet's own folder,
	 * else in the ini folder; empty when neither exists.
	 */
	public static Properties getMimeUploadTypeObject(String cabinetName) {
		Properties table = new Properties();
		File file = new File(EWContext.getCustomNgdbConfigurationPath() + cabinetName + File.separator
				+ "MimeUploadType.ini");
		if (cabinetName == null || cabinetName.trim().equals("") || !file.isFile()) {
			file = new File(EWContext.getIniConfigurationPath() + "MimeUploadType.ini");
		}
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				table.load(in);
			} catch (IOException e) {
				EWNGLogger.debug("", e, "");
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
		return table;
	}

	/** The upload table shared by all cabinets (cloud mode): MimeUploadType.ini in the ini folder. */
	public static Properties getMimeUploadTypeObject() {
		return getMimeUploadTypeObject("");
	}

	/**
	 * Media metadata of an audio (docType U) or video (V) file, by display name: its Format (the
	 * extension) and Size in bytes, and for audio that the JDK reads (WAV, AU, AIFF) its Codec,
	 * SampleRate, Channels and Duration in seconds.
	 */
	public static HashMap<String, String> fetchMediaMetaData(String filePath, String docType) {
		HashMap<String, String> metaData = new HashMap<String, String>();
		File file = new File(filePath);
		metaData.put("Format", FilenameUtils.getExtension(file.getName()).toLowerCase());
		metaData.put("Size", String.valueOf(file.length()));
		if ("U".equalsIgnoreCase(docType)) {
			try {
				AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
				AudioFormat audio = format.getFormat();
				metaData.put("Codec", audio.getEncoding().toString());
				metaData.put("SampleRate", String.valueOf((int) audio.getSampleRate()));
				metaData.put("Channels", String.valueOf(audio.getChannels()));
				if (format.getFrameLength() > 0 && audio.getFrameRate() > 0) {
					metaData.put("Duration", String.valueOf(Math.round(format.getFrameLength() / audio.getFrameRate())));
				}
			} catch (UnsupportedAudioFileException e) {
				EWNGLogger.debug("", e, "");
			} catch (IOException e) {
				EWNGLogger.debug("", e, "");
			}
		}
		return metaData;
	}

	/** Writes the file source gzip-compressed to target; false (target left out) when that fails. */
	public static boolean compressFile(String source, String target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new GZIPOutputStream(new FileOutputStream(target));
			IOUtils.copy(in, out);
			out.close();
			return true;
		} catch (IOException e) {
			EWNGLogger.debug("", e, "");
			IOUtils.closeQuietly(out);
			new File(target).delete();
			return false;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/** Whether the value is null, blank, or the text "null". */
	public static boolean isNullOrBlankStringOrNullConstant(String value) {
		return value == null || value.trim().equals("") || value.trim().equalsIgnoreCase("null");
	}

	/** Whether the value is null or blank. */
	public static boolean isNullOrBlankString(String value) {
		return value == null || value.trim().equals("");
	}

	/**
	 * Whether path names a file inside the report folder of the session's cabinet: its
	 * ReportLocation, else the temporary folder, where the server writes reports when none is set.
	 */
	public static boolean isReportFile(HttpSession session, String path) throws IOException, EWException {
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		String folder = EWSuperSessionBean.getIniValue(sessionBean == null ? "" : sessionBean.getCabinetName(), "ReportLocation", "");
		if ("".equals(folder))
			folder = System.getProperty("java.io.tmpdir");
		return path != null && new File(path).getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator);
	}

	/**
	 * The flag at place (0-based) of the provisioning string; "0" when the string is shorter.
	 */
	public static String getProvisioningFlag(int place, String provisioningString) {
		if (provisioningString == null || provisioningString.length() <= place) {
			return "0";
		}
		return provisioningString.substring(place, place + 1);
	}

	/**
	 * A date given as day, month and the rest (the year, maybe followed by the time) in the order
	 * of dateFormat (DD, MM and YYYY in any order, e.g. MM/DD/YYYY), joined by separator; the rest
	 * keeps its time.
	 */
	public static String standardizeDate(String day, String month, String yearAndTime, String separator, String dateFormat) {
		String format = dateFormat == null ? "DD/MM/YYYY" : dateFormat.toUpperCase();
		int d = format.indexOf("DD"), m = format.indexOf("MM"), y = format.indexOf("YYYY");
		if (d < 0 || m < 0 || y < 0) {
			d = 0;
			m = 1;
			y = 2;
		}
		String year = yearAndTime, time = "";
		int space = yearAndTime.indexOf(' ');
		if (space != -1) {
			year = yearAndTime.substring(0, space);
			time = yearAndTime.substring(space);
		}
		TreeMap<Integer, String> parts = new TreeMap<Integer, String>();
		parts.put(d, day);
		parts.put(m, month);
		parts.put(y, year);
		StringBuilder date = new StringBuilder();
		for (String part : parts.values()) {
			date.append(date.length() == 0 ? "" : separator).append(part);
		}
		return date + time;
	}

	/**
	 * As standardizeDate, for the audit-log reports.
	 */
	public static String standardizeDateForAuditLogs(String day, String month, String yearAndTime, String separator,
			String dateFormat) {
		return standardizeDate(day, month, yearAndTime, separator, dateFormat);
	}

	/**
	 * Refuses a name that an object of the type (D document, F folder) in the folder has already
	 * (-50173); false when the name is free.
	 */
	public static boolean isInstrumentExistWithSameName(EWSessionBean sessionBean, String parentFolderIndex, String name,
			String objectType, String documentExt) throws EWException, IOException {
		try {
			sessionBean.execute(new DMSInputXml().getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					objectType, name, parentFolderIndex, "", documentExt == null ? "" : documentExt, ""));
		} catch (EWException e) {
			if (e.getErrorCode() == -50017) {
				return false;
			}
			throw e;
		}
		throw new EWException(EWSuperSessionBean.getMessage(-50173), -50173);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss[.SSS]" as a time in the zone given; null for no date.
	 */
	public static GregorianCalendar fromStringToCal(String date, TimeZone timeZone) {
		if (date == null || date.trim().equals("")) {
			return null;
		}
		String value = date.trim();
		SimpleDateFormat format = new SimpleDateFormat(value.indexOf('.') != -1 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
		format.setTimeZone(zone);
		try {
			GregorianCalendar calendar = new GregorianCalendar(zone);
			calendar.setTime(format.parse(value));
			return calendar;
		} catch (ParseException e) {
			EWNGLogger.debug("", e, "");
			return null;
		}
	}

	/**
	 * As fromStringToCal, in the machine's own zone (durations, dates without a zone).
	 */
	public static GregorianCalendar fromStringToCalNormal(String date) {
		return fromStringToCal(date, TimeZone.getDefault());
	}

	/**
	 * Writes a date as "yyyy-MM-dd HH:mm:ss.SSS" in its own zone (the form Timestamp.valueOf reads);
	 * null for no date.
	 */
	public static String fromCalToString(GregorianCalendar calendar) {
		if (calendar == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * As fromCalToString, in the machine's own zone.
	 */
	public static String fromCalToStringNormal(GregorianCalendar calendar) {
		if (calendar == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return format.format(calendar.getTime());
	}

	/**
	 * Whole days from the first date to the second, negative when the second is earlier.
	 */
	public static int calculateDays(GregorianCalendar from, GregorianCalendar to) {
		if (from == null || to == null) {
			return 0;
		}
		return (int) Math.floorDiv(to.getTimeInMillis() - from.getTimeInMillis(), 24L * 60 * 60 * 1000);
	}

	/** The value, or "" for null. */
	public static String handleNullString(String value) {
		return value == null ? "" : value;
	}
}
