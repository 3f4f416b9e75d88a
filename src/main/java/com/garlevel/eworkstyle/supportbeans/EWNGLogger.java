/*
 * Sends the web layer's debug output to java.util.logging, choosing a logger by cabinet name;
 * messages go at FINE and XML at FINEST.
 */
package com.garlevel.eworkstyle.supportbeans;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug logging of the web layer, one logger per cabinet name.
 */
public class EWNGLogger {
	private static Logger getLogger(String cabinetName) {
		// A null or empty name gives "omnidocs", and cabinet "Sales" gives "omnidocs.Sales", so
		// each cabinet's output can be filtered by its own logger's level.
		return Logger.getLogger(cabinetName == null || cabinetName.equals("") ? "omnidocs" : "omnidocs." + cabinetName);
	}

	public static void debug(String message, String cabinetName) {
		getLogger(cabinetName).log(Level.FINE, message);
	}

	public static void debug(String message, Throwable throwable) {
		debug(message, throwable, "");
	}

	public static void debug(String message, Throwable throwable, String cabinetName) {
		getLogger(cabinetName).log(Level.FINE, message, throwable);
	}

	public static void debugxml(String xml, String cabinetName) {
		// XML is logged at FINEST, so it appears only when the logger allows finer output than the
		// FINE debug messages.
		getLogger(cabinetName).log(Level.FINEST, xml);
	}
}
