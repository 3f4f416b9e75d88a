/*
 * Reads group mapping information from an ODBC database and adjusts a group's used space. The
 * database name, user and password come from oautility settings. getRequestResults matches the
 * group name without regard to case and joins NDGroup with NDCabinet. It wraps the first row's IDs
 * and site in a mapdbInfo element. On driver or SQL errors it logs and returns the XML built so
 * far, which may be empty. setUsedSpace changes UsedSpace by a signed amount for one cabinet and
 * group pair and rethrows failures.
 */
package com.garlevel.oaserver.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.oaserver.util.oautility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class eWorkStyleInfo implements mapdbInterface {
	public String getRequestResults(String group) {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String queryStr = null;
		String retXml = "";
		try {
			// Connect to the database...
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			con = DriverManager.getConnection("jdbc:odbc:"+ oautility.getIniValue("DatabaseName"),
					oautility.getIniValue("UserName"),
					oautility.getIniValue("Password"));
			// The execution query...
			queryStr = "SELECT NDGroup.MainGroupId, "
					+ " NDGroup.StartFolderId,"
					+ " NDGroup.CabinetId,"
					+ " NDGroup.GroupIndex,"
					+ " NDCabinet.Site "
					+ " FROM   NDGroup,NDCabinet "
					+ " WHERE  UPPER(NDGroup.GroupName)= ?"
					+ " AND NDGroup.CabinetId=NDCabinet.CabinetIndex ";
			stmt = con.prepareStatement(queryStr);
			// Uppercasing both sides makes the match ignore case, so "sales" finds a group named
			// "Sales".
			stmt.setString(1, group.toUpperCase());

			// to store the results of a query
			rs = stmt.executeQuery();
			retXml += "<mapdbInfo>";
			// Only the first matching row is used; no match yields just <mapdbInfo></mapdbInfo>.
			if (rs.next()) {
				retXml += "<MainGroupID>" + rs.getInt(1) + "</MainGroupID>";
				retXml += "<StartFolderID>" + rs.getInt(2) + "</StartFolderID>";
				retXml += "<CabinetID>" + rs.getInt(3) + "</CabinetID>";
				retXml += "<GroupIndex>" + rs.getInt(4) + "</GroupIndex>";
				retXml += "<Site>" + rs.getString(5) + "</Site>";
			}
			retXml += "</mapdbInfo>";
			// Nulling each closed object makes the finally block skip it.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		} // end try
		catch (SQLException se) {
			EWNGLogger.debug("", se, "");
		} catch (ClassNotFoundException cnfe) {
			EWNGLogger.debug("", cnfe, "");
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqlEx) {
				EWNGLogger.debug("", sqlEx, "");
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqlEx) {
				EWNGLogger.debug("", sqlEx, "");
			}
			try {
				if (con != null)
					con.close();
			} catch (SQLException sqlEx) {
				EWNGLogger.debug("", sqlEx, "");
			}
		}
		return retXml;
	}

	public void setUsedSpace(int nCabinetId, int nGroupIndex, int usedSpace,
			int val) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		try {
			// Load Connection
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");

			// get DatabaseName name,user name and password
			String databaseName = oautility.getIniValue("DatabaseName");
			String userName = oautility.getIniValue("UserName");
			String password = oautility.getIniValue("Password");

			// create the connection
			conn = DriverManager.getConnection("jdbc:odbc:" + databaseName,
					userName, password);

			// create the statement
			stmt = conn.createStatement();
			// now update the usedSpace column in NDGroup table
			if (val != 0)
				usedSpace = -usedSpace;
			// Any nonzero val flips the sign. For example, usedSpace 50 and val 1 give "UsedSpace
			// + (-50)"; the parentheses keep the negative number valid SQL.
			String query = "update NDGroup set UsedSpace = UsedSpace + ("
					+ usedSpace + ")";

			query = query + " where CabinetId = " + nCabinetId
					+ " and GroupIndex = " + nGroupIndex;
			stmt.executeUpdate(query);
		} catch (ClassNotFoundException cnfe) {
			throw cnfe;
		} catch (SQLException sqle) {
			EWNGLogger.debug("", sqle, "");
			// Rollback errors are only logged, so the original SQL exception is still rethrown.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (Exception ex) {
				EWNGLogger.debug("", ex, "");
			}
			throw sqle;
		} finally {
			// close statement
			try {
				if (stmt != null) {
					stmt.close();
				}

			} catch (SQLException sqle) {
				// A failure closing the statement propagates, but the nested finally still closes
				// the connection.
				throw sqle;
			} finally {
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException sqlEx) {
					EWNGLogger.debug("", sqlEx, "");
				}
			}
			conn = null;
		}
	}
}
