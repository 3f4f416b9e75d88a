// Stand-in for the document server's client library (not available here): the server's properties as
// a process that hosts the server holds them. The cabinet list is the server's own cache, which a web
// application that only calls the server does not have: it is empty, and callers ask the server.
package com.garlevel.omni.jts.srvr;

import java.util.Hashtable;

public class ServerProperty {
	private static final ServerProperty reference = new ServerProperty();
	private final Hashtable<String, Object> cabinets = new Hashtable<>();

	public static ServerProperty getReference() {
		return reference;
	}

	public Hashtable<String, Object> getCabinetList() {
		return cabinets;
	}
}
