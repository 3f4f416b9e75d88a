package com.garlevel.eworkstyle.supportbeans;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;

/**
 * The connection part of a logged-in session: cabinet, user session id, server addresses, and the
 * ini look-ups. The general settings are read from eworkstyle.ini in the ini configuration folder;
 * a cabinet's own eworkstyle.ini in Custom/&lt;cabinet&gt; overrides them.
 */
public class EWSuperSessionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final HashMap<String, Properties> iniCache = new HashMap<String, Properties>();
	private static final HashMap<String, Long> iniLoaded = new HashMap<String, Long>();
	protected static String encoding = "UTF-8";

	protected String cabinetName = "";
	protected String userDbId = "";
	protected String jtsIpAddress = "127.0.0.1";
	protected String jtsPort = "3333";
	protected String omnidocsUID = "";
	protected String imgSrvrIP = "";
	protected String imgSrvrPort = "";
	protected String imgSrvrCabName = "";

	private static synchronized Properties loadIni(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		Long loaded = iniLoaded.get(path);
		if (loaded == null || loaded.longValue() != file.lastModified()) {
			Properties props = new Properties();
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				props.load(in);
			} catch (IOException e) {
				EWNGLogger.debug("", e, "");
				return iniCache.get(path);
			} finally {
				IOUtils.closeQuietly(in);
			}
			iniCache.put(path, props);
			iniLoaded.put(path, file.lastModified());
		}
		return iniCache.get(path);
	}

	public static String getIniValue(String cabinetName, String key, String defaultValue) {
		if (cabinetName != null && !cabinetName.trim().equals("")) {
			Properties cabinetIni = loadIni(EWContext.getCustomNgdbConfigurationPath() + cabinetName.trim() + File.separator + "eworkstyle.ini");
			if (cabinetIni != null && cabinetIni.getProperty(key) != null) {
				return cabinetIni.getProperty(key).trim();
			}
		}
		return getIniValue(key, defaultValue);
	}

	public static String getIniValue(String key, String defaultValue) {
		Properties ini = loadIni(EWContext.getIniConfigurationPath() + "eworkstyle.ini");
		if (ini != null && ini.getProperty(key) != null) {
			return ini.getProperty(key).trim();
		}
		return defaultValue;
	}

	public static String getIniValue(String key) {
		return getIniValue(key, "");
	}

	/**
	 * Text for a server or web error code, from the ngerrors bundle; "Message not found" when the
	 * code has none.
	 */
	public static String getMessage(int errorCode) {
		try {
			return ResourceBundle.getBundle("ngerrors", new UTF8Control()).getString(String.valueOf(errorCode));
		} catch (MissingResourceException e) {
			return "Message not found";
		}
	}

	public String getUserDbId() {
		return userDbId;
	}

	public String getomnidocsUID() {
		return omnidocsUID;
	}

	public void setomnidocsUID(String omnidocsUID) {
		this.omnidocsUID = omnidocsUID;
	}

	public String getImgSrvrIP() {
		return imgSrvrIP;
	}

	public short getImgSrvrPort() {
		try {
			return Short.parseShort(imgSrvrPort.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getImgSrvrCabName() {
		return imgSrvrCabName;
	}

	/**
	 * A small HTML page that shows the message (escaped), for servlets that answer a browser.
	 */
	public static String getErrorPage(String message) {
		return "<html><head><title>Error</title></head><body><p>" + EWUtility.escapeHtml(message == null ? "" : message)
				+ "</p></body></html>";
	}
}
