package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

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
	 * Picks the request's locale, keeps it in the session and returns it as "strlocale" (en_US) and
	 * "strCurrentLocale" (en-US).
	 */
	public static HashMap<String, String> setLocaleToSession(HttpServletRequest request, HttpSession session) {
		Locale locale = request.getLocale();
		if (locale == null || locale.getLanguage().equals("")) {
			locale = Locale.US;
		}
		String languageTag = locale.toLanguageTag();
		session.setAttribute("acceptLangFormat", languageTag);
		session.setAttribute("locale", locale.toString());
		session.setAttribute("genRSB", getResourceBundle(session, "odwebgen"));
		HashMap<String, String> localeMap = new HashMap<String, String>();
		localeMap.put("strlocale", locale.toString());
		localeMap.put("strCurrentLocale", languageTag);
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

	public static void setJdbc20String(CallableStatement statement, int index, String value) throws SQLException {
		statement.setString(index, value);
	}

	/**
	 * Appends a line to a log file in the ini configuration folder.
	 */
	public static void generateLog(String fileName, String text) {
		try (FileWriter writer = new FileWriter(EWContext.getIniConfigurationPath() + fileName, true)) {
			writer.write(text);
		} catch (IOException e) {
			EWNGLogger.debug("", e, "");
		}
	}
}
