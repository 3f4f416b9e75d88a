/*
 * Adapts a JDBC Connection to the pool's NConnection type so the pool can close it.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.poolmanager.NConnection;

import java.sql.Connection;
import java.sql.SQLException;

public class EWNewConnection extends NConnection{
	public Connection conn = null;
	EWNewConnection (Connection con) {
		conn = con;
	}
	
	/**
	 * Closing failures are logged rather than thrown.
	 */
	@Override
	public void close() {
		try{
			conn.close();
		}
		catch(SQLException e){
			EWNGLogger.debug("", e, "");
		}
	}
}
