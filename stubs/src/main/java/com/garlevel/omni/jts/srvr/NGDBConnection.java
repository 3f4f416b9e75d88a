// Stand-in for the document server's client library (not available here): hands out a JDBC
// connection to the cabinet's database, at the URL of the system property jts.db.url (user and
// password from jts.db.user and jts.db.password), and closes it again.
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class NGDBConnection {
	public static Connection getDBConnection(String cabinetName, String engineName) throws JTSException {
		String url = System.getProperty("jts.db.url");
		if (url == null || url.isEmpty()) {
			throw new JTSException(-50001, "No database for cabinet " + cabinetName);
		}
		try {
			return DriverManager.getConnection(url, System.getProperty("jts.db.user", ""),
					System.getProperty("jts.db.password", ""));
		} catch (SQLException e) {
			throw new JTSException(-50001, e.getMessage());
		}
	}

	public static void closeDBConnection(Connection connection, String engineName, String databaseType) throws JTSException {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			throw new JTSException(-50001, e.getMessage());
		}
	}
}
