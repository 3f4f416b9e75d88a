/*
 * Records which message uids have already been stored as documents for each mail server number, in
 * the NDMessageUidList table. One method inserts a server, document and uid row, one reads every
 * uid for a server into the caller's Vector, and one removes the rows for a document on a server.
 * Each borrows a pooled connection and releases it in finally; success is reported as "1", and a
 * caught SQLException as a returned string rather than an exception ("0" from getAllMessageIds).
 */
package com.garlevel.MailViewer;

import com.garlevel.MailViewer.util.UtilityFunctions;
import com.garlevel.eworkstyle.mapdb.EWMapCabinet;
import com.garlevel.eworkstyle.mapdb.EWNewConnection;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class EWMessageUidList
{
	
	//update database as per msgid and documentId
	public static String updateDbForMsgList(long lServerNo,int iMainDocId,String uid) throws EWException
	{
		PreparedStatement stmt = null;
		String sQuery = "";	
		EWNewConnection userConn = null;
		try 
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMessageUidList updateDbForMsgList");
			sQuery = "INSERT INTO NDMessageUidList (ServerNo,DocId,MsgUid) values (?,?,?)";
			stmt = userConn.conn.prepareStatement(sQuery);
			stmt.setLong(1, lServerNo);
			stmt.setInt(2, iMainDocId);
			stmt.setString(3, uid);
			stmt.executeUpdate();
			stmt.close();
		}
		catch (SQLException ex) 
		{
			EWNGLogger.debug("",ex,"");
			return "Database query failed:" + ex.getMessage();
		}
		finally 
		{
			try 
			{
				if (stmt != null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			} 
			catch (SQLException sqle) 
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return "1";
	}
	
	//retrieve message uid's from the database for particular server no
	public static String getAllMessageIds(long lServerNo,Vector vect) throws EWException
	{
		Statement stmt = null;
		ResultSet rsRptInstance = null;
		String sQuery = "";
		EWNewConnection userConn = null;
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMessageUidList:: getAllMesageIds()");
			// lServerNo is a long, so concatenating it puts only digits into the SQL text.
			sQuery  = "Select MsgUid from NDMessageUidList where ServerNo=" + lServerNo; 
			stmt = userConn.conn.createStatement();
			rsRptInstance = stmt.executeQuery(sQuery);
			while (rsRptInstance.next()) 
			{
				vect.addElement(rsRptInstance.getString("MsgUid"));
			}
			rsRptInstance.close();
			stmt.close();
			// Shrinks the Vector's capacity to its element count once all uids are in.
			vect.trimToSize();
		}
		catch (SQLException ex) 
		{
			EWNGLogger.debug("",ex,"");
			return "0";
		}
		finally 
		{
			try 
			{
				if (rsRptInstance != null)
					rsRptInstance.close();
			} 
			catch (SQLException e) 
			{
				EWNGLogger.debug("",e,"");
				throw new EWException(e.getMessage());
			}
			try 
			{
				if (stmt != null)
					stmt.close();
					EWMapCabinet.ConnManager.freeNConnection(userConn);
					userConn = null;
			} 
			catch (SQLException sqle) 
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return "1";
	}
	
	//Deletes the entry from NDMessageUidList for iDocId and serverNo
	public static String deleteMsgIdFromDb(int iDocId,int serverNo)throws EWException
	{
		Statement stmt = null;
		String sQuery = "";
		EWNewConnection userConn = null;
	
		try 
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMessageUidList : deleteMsgIdFromDb");
			stmt = userConn.conn.createStatement();
			sQuery = "Delete From NDMessageUidList Where DocId=" + iDocId + " AND ServerNo=" + serverNo;			
			stmt.executeUpdate(sQuery);
			stmt.close();
			
		}
		catch (SQLException ex) 
		{
			EWNGLogger.debug("",ex,"");
			return "Database query failed:" + ex.getMessage();
		}
		finally 
		{
			try 
			{
				if (stmt != null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			} 
			catch (SQLException sqle) 
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return "1";
	}
}
