/*
 * Turns a group name into an XML fragment of mapping information.
 */
package com.garlevel.oaserver.mapdb;

public interface mapdbInterface {

	public String getRequestResults(String group);

}
