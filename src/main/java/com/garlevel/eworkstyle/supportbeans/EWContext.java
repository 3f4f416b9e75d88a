package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.File;

/**
 * Paths of the running web application: its context folder and the configuration folders under
 * the configuration root (ngdbini/odwebini for the ini files, ngdbini/Custom/&lt;cabinet&gt; for each
 * cabinet's own files).
 */
public class EWContext {
	private static String contextPath = "";
	public static String iniConfigurationPath = "";
	private static String configRoot = "";

	// Until SetContext or Log4JServlet set it, the configuration folder is the one OmniConfigLocator
	// names (else the working directory), as SetContext finds it.
	static {
		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		OmniConfigLocator.loadProperty();
		if (!configInstance.getStatus())
			setIniConfigurationPath(System.getProperty("user.dir"));
		else
			setIniConfigurationPath(configInstance.getLocation("Omni_Config_Location"));
	}

	public static String getContextPath() {
		return contextPath;
	}

	public static void setContextPath(String path) {
		if (path != null) {
			contextPath = path.endsWith(File.separator) ? path : path + File.separator;
		}
	}

	public static void setIniConfigurationPath(String path) {
		configRoot = path.endsWith(File.separator) ? path : path + File.separator;
		iniConfigurationPath = configRoot + "ngdbini" + File.separator + "odwebini" + File.separator;
	}

	public static String getIniConfigurationPath() {
		return iniConfigurationPath;
	}

	public static String getCustomNgdbConfigurationPath() {
		return configRoot + "ngdbini" + File.separator + "Custom" + File.separator;
	}

	public static String getSSOConfigurationPath() {
		return configRoot + "ngdbini" + File.separator + "SSO";
	}
}
