// Stand-in for the document server, for local runs and tests: builds answer XML.
package standin;

/**
 * Builds {@code <X_Output><Option>X</Option><Status>n</Status>...</X_Output>}. Values are escaped;
 * no attributes, no self-closing tags, since the client reads answers by substring.
 */
final class Answer {
	private final String option;
	private final StringBuilder xml = new StringBuilder();

	Answer(String option, int status) {
		this.option = esc(option);
		xml.append('<').append(this.option).append("_Output>");
		add("Option", option).add("Status", status);
	}

	/** A success answer for the request's call. */
	static Answer ok(Request req) {
		return new Answer(req.option, 0);
	}

	static String error(String option, int status, String message) {
		return new Answer(option, status).add("Error", message).toString();
	}

	/** Adds {@code <tag>value</tag>}; null gives an empty element. */
	Answer add(String tag, Object value) {
		xml.append('<').append(tag).append('>').append(esc(value == null ? "" : String.valueOf(value)));
		return close(tag);
	}

	/** Adds an XML fragment as it is (one the store holds, such as stored preferences). */
	Answer raw(String fragment) {
		xml.append(fragment);
		return this;
	}

	Answer open(String tag) {
		xml.append('<').append(tag).append('>');
		return this;
	}

	Answer close(String tag) {
		xml.append("</").append(tag).append('>');
		return this;
	}

	@Override
	public String toString() {
		return xml + "</" + option + "_Output>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
