// Stand-in for the document server's client library (not available here): finds the
// configuration root folder, the system property omni.config.location or else the folder
// "config" under the working directory.
package com.garlevel.omni.jts.srvr;

import java.io.File;
import java.util.Properties;

public class OmniConfigLocator {
	private static final OmniConfigLocator instance = new OmniConfigLocator();
	private static final Properties locations = new Properties();

	public static OmniConfigLocator getInstance() {
		return instance;
	}

	public static synchronized void loadProperty() {
		String location = System.getProperty("omni.config.location",
				System.getProperty("user.dir") + File.separator + "config");
		locations.setProperty("Omni_Config_Location", new File(location).getAbsolutePath() + File.separator);
	}

	public boolean getStatus() {
		String location = locations.getProperty("Omni_Config_Location");
		return location != null && new File(location).isDirectory();
	}

	public String getLocation(String key) {
		return locations.getProperty(key);
	}
}
