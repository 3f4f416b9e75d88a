/*
 * Reads a user's POP3 account rows and the already-stored message UIDs from the Mail and
 * MessageUidList tables, using a JDBC connection the caller supplies. getServAccounts turns each
 * Mail row for a user name into a POP3ServerInfo. getAllMessageIds appends every MsgUid for one
 * server number to a Vector the caller owns. Both close their statement and result set in finally
 * blocks, log SQL failures and report them by return value rather than throwing, and leave the
 * connection open.
 */
package com.garlevel.MailViewer.checkmessages;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

public class LocalDatabase {	


	public static POP3ServerInfo[] getServAccounts(Connection dbConn,String sUserName) {
		POP3ServerInfo[] pop3 = null;
		PreparedStatement stmt = null;
		ResultSet rsRptInstance = null;
		String sQuery = "";
		// Four parallel arrays start at ten slots and double together when full, so 25 rows grow
		// them from 10 to 20 to 40; i is both the row count and the next free slot.
		long[] lServerNo = new long[10];
		String[] sServIP = new String[10];
		String[] sMailId = new String[10];
		String[] sPasswd = new String[10];
		int i = 0;

		sQuery = "SELECT * FROM Mail where UserName=?";
		try {
			stmt = dbConn.prepareStatement(sQuery);
			stmt.setString(1, sUserName);
			rsRptInstance = stmt.executeQuery();

			while (rsRptInstance.next()) {
				if (i == lServerNo.length) {
					lServerNo = Arrays.copyOf(lServerNo, i * 2);
					sServIP = Arrays.copyOf(sServIP, i * 2);
					sMailId = Arrays.copyOf(sMailId, i * 2);
					sPasswd = Arrays.copyOf(sPasswd, i * 2);
				}
				lServerNo[i] = rsRptInstance.getLong("ServerNo");
				sServIP[i] = rsRptInstance.getString("ServerIp");
				sMailId[i] = rsRptInstance.getString("MailId");
				sPasswd[i] = rsRptInstance.getString("MailPasswd");
				i++;
			}
			rsRptInstance.close();
			stmt.close();
		} catch (SQLException ex) {
			EWNGLogger.debug("",ex,"");
			return null;
		}		
		finally 
		{
			try{
				if (rsRptInstance != null)
					rsRptInstance.close();
			}catch(SQLException ex){ EWNGLogger.debug("",ex,"");}
			
			try{	
				if (stmt != null)
					stmt.close();
			}catch(SQLException ex){ EWNGLogger.debug("",ex,"");}			
		}
		// With no rows the result is a one-element array whose first argument carries the
		// not-found text, not null; null comes back only on SQLException.
		if (i == 0) {
			pop3 = new POP3ServerInfo[1];
			pop3[0] = new POP3ServerInfo("DB:No such record exists", 0, null,
					null, null);
			return pop3;
		}
		pop3 = new POP3ServerInfo[i];
		for (int ii = 0; ii < i; ii++) {
			pop3[ii] = new POP3ServerInfo("1", lServerNo[ii]
					,sServIP[ii], sMailId[ii], sPasswd[ii]);			
		}
		 			
		return pop3;
	}

	/**
	 * Returns "1" on success and "0" on SQLException; rows are appended, so entries already in
	 * vect stay, and a failure partway through leaves the rows read so far.
	 */
	public static String getAllMessageIds(Connection dbConnect,long lServerNo,Vector vect) {
		Statement stmt = null;
		ResultSet rsRptInstance = null;
		String sQuery = "";
		
		try {
			sQuery = "Select MsgUid from MessageUidList where ServerNo=" + lServerNo;
			stmt = dbConnect.createStatement();
			rsRptInstance = stmt.executeQuery(sQuery);
			while (rsRptInstance.next()) {
				vect.addElement(rsRptInstance.getString("MsgUid"));
			}
			rsRptInstance.close();
			stmt.close();
			vect.trimToSize();
			
		} catch (SQLException ex) {
			EWNGLogger.debug("",ex,"");
			return "0";
		}
		finally 
		{
			try{
				if (rsRptInstance != null)
					rsRptInstance.close();
			}catch(SQLException ex){ EWNGLogger.debug("",ex,"");}
			
			try{	
				if (stmt != null)
					stmt.close();
			}catch(SQLException ex){ EWNGLogger.debug("",ex,"");}
		}		
		return "1";
	}
}
