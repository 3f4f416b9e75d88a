/*
 * Contract for adding, listing, modifying and removing named applications, each call taking an
 * application name and a connection-info string.
 */
package com.garlevel.imageEnabling;

import java.util.ArrayList;

public interface Applicationable {
	public boolean addApplication(String appName, String connectionInfo);
	public ArrayList<String> getApplicationList(String applName, String connectionInfo);
	public boolean modfiyApplication(String appName, String connectionInfo);
	public boolean removeApplication(String appName, String connectionInfo);
}
