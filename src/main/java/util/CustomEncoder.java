package util;

import java.util.regex.Pattern;

/**
 * Encoding and checks applied to values that come from requests or go back to the client.
 */
public class CustomEncoder {
	private static final Pattern DOTTED_NAME = Pattern.compile("[A-Za-z0-9_$]+(\\.[A-Za-z0-9_$]+)*");

	/**
	 * Hands the value back when it is a plain dotted name (a class name or an address) and null for
	 * anything else.
	 */
	public static String codeInjectionCheck(String value) {
		if (value == null || !DOTTED_NAME.matcher(value).matches()) {
			return null;
		}
		return value;
	}

	/**
	 * Drops the line breaks of a value so that it cannot start a new line in a header, a log or a
	 * call.
	 */
	public static String TO_SANITIZE_STRING(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\r", "").replace("\n", "");
	}

	/**
	 * Turns the HTML special characters of a value into entities; decode reverses it.
	 */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	public static String decode(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&#39;", "'").replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<")
				.replace("&amp;", "&");
	}

	/**
	 * Whether a report date is a real calendar date: yyyy-MM-dd or dd/MM/yyyy, each optionally
	 * followed by a time (HH:mm or HH:mm:ss). Null or empty is not a date.
	 */
	public static boolean isThisDateValid(String value) {
		if (value == null || value.trim().equals("")) {
			return false;
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy" };
		for (String pattern : patterns) {
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern);
			format.setLenient(false);
			java.text.ParsePosition position = new java.text.ParsePosition(0);
			if (format.parse(value.trim(), position) != null && position.getIndex() == value.trim().length()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A count or length that a loop may run to: the value itself from -1 (end of stream) up to
	 * Integer.MAX_VALUE - 1, else -1000.
	 */
	public static int checkIntRange(int value) {
		if (value < -1 || value == Integer.MAX_VALUE) {
			return -1000;
		}
		return value;
	}

	/** TO_SANITIZE_STRING on each value of the array, in place; the array itself is handed back. */
	public static String[] toSanitizeString(String[] values) {
		if (values == null) {
			return null;
		}
		for (int i = 0; i < values.length; i++) {
			values[i] = TO_SANITIZE_STRING(values[i]);
		}
		return values;
	}
}
