// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms;


public class RMUtility extends RMBean {

	/** The value, or "" for null. */
	public String handleNullString(String value) {
		return value == null ? "" : value;
	}

	/** A flag as text, "" for none. */
	public String handleNullString(char value) {
		return value == ' ' || value == 0 ? "" : String.valueOf(value);
	}

	public String handleNullString(int value) {
		return String.valueOf(value);
	}

	/** A date MM/dd/yyyy as yyyy-MM-dd; other text as it is. */
	public String changeDateFormat(String value) {
		String[] parts = value.split("/");
		return parts.length == 3 ? parts[2] + "-" + parts[0] + "-" + parts[1] : value;
	}

}
