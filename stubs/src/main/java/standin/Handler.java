// Stand-in for the document server, for local runs and tests: one call of the server.
package standin;

/**
 * Answers one call (one Option). The dispatcher has already checked the cabinet and, unless the
 * call was registered as open, the session (then in {@link Request#session}). The store is locked
 * while a handler runs.
 */
@FunctionalInterface
interface Handler {
	/** Returns the whole answer XML, usually built with {@link Answer}. */
	String handle(Request req, Store store) throws CallException;
}
