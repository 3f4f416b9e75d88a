/*
 * Stores and reads the invitees of an event in the NDInvitee table. An instance carries one row,
 * and add, edit and delete pass its fields to stored procedures. Each procedure reports a status
 * code, and a nonzero code becomes an EWException with text from EWSessionBean.getMessage. The
 * static methods query or update rows by event id and invitee name. Every method borrows a pooled
 * connection from EWMapCabinet.ConnManager and, in its finally block, closes its statement and
 * then returns the connection, so callers never hold one between calls.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

public class EWInvitee
{
	public int inviteeId;
	public int eventId;
	public String inviteeName="";
	public String inviteeStatus="D";

	EWInvitee()
	{
	}
	/**
	 * Leaves inviteeId at 0, which suits add, where the procedure assigns the id.
	 */
	public EWInvitee(int eventId,String strInviteeName,String strInviteeStatus)
	{
		this.eventId=eventId;
		this.inviteeName=strInviteeName;
		this.inviteeStatus=strInviteeStatus;
	}
	/**
	 * Trims both strings and turns a null name into "" and a null status into "D", so loaded
	 * objects never hold null text.
	 */
	EWInvitee(int nInviteeId,int nEventId,String strInviteeName,String strInviteeStatus)
	{
		this.inviteeId=nInviteeId;
		this.eventId=nEventId;
		this.inviteeName = ((strInviteeName == null) ? "" : strInviteeName.trim());
		this.inviteeStatus = ((strInviteeStatus == null) ? "D" : strInviteeStatus.trim());
	}
	/**
	 * Inserts this invitee and returns the id the procedure generates; this object's inviteeId is
	 * left unchanged, and since edit and delete key on inviteeId, the returned id must be set on
	 * the object before calling them.
	 */
	public int add() throws EWException
	{
		EWNewConnection userConn = null;
		int newInviteeId=0;
		CallableStatement cstmt = null;
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWInvitee : add()");
			cstmt = userConn.conn.prepareCall("{call NDAddNewInvitee(?,?,?,?,?)}");
			cstmt.setInt(1,eventId);
			EWUtility.setJdbc20String(cstmt,2,inviteeName);
			EWUtility.setJdbc20String(cstmt,3,inviteeStatus);
			cstmt.registerOutParameter(4,Types.INTEGER);
			cstmt.registerOutParameter(5,Types.INTEGER);
			cstmt.execute();
			int x=cstmt.getInt(4);
			// A nonzero code is not a SQLException, so it skips the catch below but still passes
			// through finally, which releases the connection.
			if(x!=0)
			{
				throw new EWException(EWSessionBean.getMessage(x));
			}
			newInviteeId=cstmt.getInt(5);				
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			try
			{
				if(cstmt!=null) cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return newInviteeId;
	}
	/**
	 * Updates the row with this inviteeId to the current eventId, name and status; parameter 5
	 * returns the status code.
	 */
	public void edit() throws EWException
	{
		EWNewConnection userConn = null;
		CallableStatement cstmt = null;
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWInvitee : edit()");
			cstmt = userConn.conn.prepareCall("{call NDEditInvitee(?,?,?,?,?)}");
			cstmt.setInt(1,inviteeId);
			cstmt.setInt(2,eventId);
			EWUtility.setJdbc20String(cstmt,3,inviteeName);
			EWUtility.setJdbc20String(cstmt,4,inviteeStatus);
			cstmt.registerOutParameter(5,Types.INTEGER);
			int status=0;
			cstmt.execute();
			status=cstmt.getInt(5);
			if(status!=0)
			{
				throw new EWException(EWSessionBean.getMessage(status));
			}
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			try
			{
				if(cstmt!=null) cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
	}
	/**
	 * Deletes by inviteeId alone, so an object built with the three-argument constructor targets
	 * id 0.
	 */
	public void delete() throws EWException
	{
		EWNewConnection userConn = null;
		CallableStatement cstmt = null;
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWInvitee : delete()");
			cstmt = userConn.conn.prepareCall("{call NDDeleteInvitee(?,?)}");
			cstmt.setInt(1,inviteeId);
			cstmt.registerOutParameter(2,Types.INTEGER);
			cstmt.execute();
			int x=cstmt.getInt(2);
			if(x!=0)
			{
				throw new EWException(EWSessionBean.getMessage(x));
			}
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			try
			{
				if(cstmt!=null) cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
	}
	/**
	 * Loads the event's invitees in the order the database returns them, reading columns by
	 * position as id, event id, name and status; when no rows match it returns an empty Vector,
	 * not null.
	 */
	public static Vector getAll(EWUser userInfo,int nEventId) throws EWException
	{
		EWNewConnection userConn = null;
		EWInvitee tempInvitee = null;
		Vector invitees = new Vector();
		String queryStr = null;
		Statement stmt = null;
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWInvitee : getAll()");
			queryStr="select * from NDInvitee WHERE EventId = " + nEventId;
			stmt = userConn.conn.createStatement();
			ResultSet rs = stmt.executeQuery(queryStr);
			while(rs.next())
			{
				int tempInviteeId=rs.getInt(1);
				int tempEventId=rs.getInt(2);
				String tempInviteeName = rs.getString(3);
				tempInviteeName = rs.wasNull() ? "" : tempInviteeName.trim();
				String tempInviteeStatus=rs.getString(4);
				// A NULL status becomes "" here, and because the constructor only replaces null,
				// the object keeps "" rather than the "D" default.
				tempInviteeStatus = rs.wasNull() ? "" : tempInviteeStatus.trim();
				
				tempInvitee = new EWInvitee(tempInviteeId,tempEventId,tempInviteeName,tempInviteeStatus);
				invitees.addElement(tempInvitee);

			}
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			try
			{
				if(stmt!=null) stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return invitees;
	}
	/**
	 * Resets one event's statuses in a single transaction: auto-commit is switched off, the update
	 * runs and is committed, and any SQLException rolls it back.
	 */
	public static void setStatus(int eventId) throws EWException
	{
		EWNewConnection userConn = null;
		String queryStr = null;
		Statement stmt = null;
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWInvitee : setStatus()");
			userConn.conn.setAutoCommit(false);

			// reset every invitee except the organizer back to the default status
			queryStr="UPDATE NDInvitee SET InviteeStatus = 'D' WHERE EventId = " + eventId + " AND InviteeStatus <> '" + "O" +"'";
			stmt = userConn.conn.createStatement();
			stmt.executeUpdate(queryStr);
			userConn.conn.commit();

		}
		catch(SQLException sqle)
		{
			try
			{
				EWNGLogger.debug("",sqle,"");
				// If the rollback itself fails, that failure is swallowed, so the original
				// SQLException is the one rethrown.
				userConn.conn.rollback();				
			}
			catch(Exception ex)
			{
				EWNGLogger.debug("",sqle,"");
			}
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			try
			{
				if(stmt!=null) stmt.close();
				// Auto-commit is restored before the connection goes back to the pool, so later
				// borrowers get the default mode.
				if(userConn!=null) userConn.conn.setAutoCommit(true);				
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
	}
	/**
	 * Matches the name without regard to case by upper-casing both sides, and returns 0 if nothing
	 * matches or the id of the last row read if several do. inviteeName must not be null.
	 */
	public static int getFromEventId(String eventId, String inviteeName) throws EWException
	{
		EWNewConnection userConn = null;
		int tempInviteeId=0;
		String queryStr = null;
		PreparedStatement stmt = null;
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWInvitee : getFromEventId()");
			queryStr = "select InviteeId from NDInvitee WHERE EventId = ? AND UPPER(InviteeName) = ?";
			stmt = userConn.conn.prepareStatement(queryStr);
			// A null event id is bound as SQL NULL, and "EventId = NULL" is never true, so no row
			// matches and the method returns 0.
			if(eventId == null)
			{
				stmt.setNull(1, Types.INTEGER);
			}
			else
			{
				// The text is trimmed first, so " 42 " parses to 42; non-numeric text raises
				// NumberFormatException, which is wrapped in an EWException below.
				stmt.setInt(1, Integer.parseInt(eventId.trim()));
			}
			stmt.setString(2, inviteeName.toUpperCase());
			ResultSet rs = stmt.executeQuery();
			while(rs.next())
			{
				tempInviteeId=rs.getInt(1);
			}
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		catch(NumberFormatException nfe)
		{
			EWNGLogger.debug("",nfe,"");
			throw new EWException(nfe.getMessage());
		}
		finally
		{
			try
			{
				if(stmt!=null) stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return tempInviteeId;
	}
	/**
	 * Removes every row of the event whose name matches without regard to case, and returns the id
	 * found just before the delete: 0 if none matched, or the last one read if several did.
	 */
	public static int deleteInvitee(int eventId,String inviteeName) throws EWException
	{
		EWNewConnection userConn = null;
		PreparedStatement stmt = null;
		
		int foundInviteeId = 0;
		String queryStr = "";
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWInvitee : deleteInvitee()");

			// look up the invitee id before the row is removed
			queryStr = "SELECT InviteeId from NDInvitee where EventId ="+eventId+" and UPPER(InviteeName) =?";
			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, inviteeName.toUpperCase());
			ResultSet rs = stmt.executeQuery();

			while(rs.next())
			{
				foundInviteeId = rs.getInt(1);
			}
			// Closed here because stmt is reassigned next and finally closes only the last
			// statement.
			stmt.close();

			queryStr = "DELETE from NDInvitee where EventId ="+eventId+" and UPPER(InviteeName) =?";
			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, inviteeName.toUpperCase());
			
			stmt.execute();
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			try
			{
				if(stmt!=null) stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return foundInviteeId;
	}
}
