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
}
