/*
 * Looks up one key in a named .ini file in the AddInsConfig folder under the configured location,
 * or under the working directory when no location is set. A request for configPath from AddinsPath
 * is special: a value of "n" yields null, and any other value returns uploadLocation after
 * creating that directory. A missing file or any failure yields null.
 */
package com.garlevel.ini;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class IniReader {

	public static String getIniValue(String iniKey,String iniFileName) {
		Properties prop = new Properties();
		FileInputStream is = null;
		File f = null;
		OmniConfigLocator omniConfigLocator = OmniConfigLocator.getInstance();
		String PropPath = omniConfigLocator
				.getLocation("Omni_Config_Location");

		if (PropPath == null || PropPath.trim().equalsIgnoreCase("")) {
			PropPath = System.getProperty("user.dir");
		}
		// For example, location /opt/cfg and name AddinsPath give
		// /opt/cfg/AddInsConfig/AddinsPath.ini.
		String strFilePath = PropPath + File.separator + "AddInsConfig"
				+ File.separator + iniFileName + ".ini";

		f = new File(strFilePath);
		try {
			if (f.isFile() && f.exists()) {
				is = new FileInputStream(f);
				prop.load(is);
				is.close();
				if ("configPath".equals(iniKey)
						&& "AddinsPath".equals(iniFileName)) {
					// Lowercasing first means "N" also disables the path.
					if ("n".equals(prop.getProperty(iniKey).toLowerCase())) {
						return null;
					} else {
						// Creating the folder first means callers get a directory that exists.
						if (!new File(prop.getProperty("uploadLocation"))
								.exists()) {
							new File(prop.getProperty("uploadLocation"))
									.mkdirs();
						}
						return prop.getProperty("uploadLocation");
					}
				} else
					return prop.getProperty(iniKey);
			} else
				System.out.println("Error loading ini");
		} catch (Exception ex) {
			System.out.println("Error loading ini :: " + ex.getMessage());
			EWNGLogger.debug("", ex, "");
		} finally {
			// This runs again in case load threw before the stream was closed.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
