/*
 * Keeps per-user mail account rows in the NDMail table, keyed by user name and cabinet id, and
 * reads or changes them through pooled connections from EWMapCabinet.ConnManager. Each method that
 * borrows a connection runs one query or stored routine and gives the connection back in its
 * finally block, so none is held between calls. Results come back as strings: "1" or "true" for
 * success and "Database query failed" when a SQLException is caught. A nonzero stored-routine
 * status or a failure while closing the statement is thrown as EWException. addUser creates an
 * account row with empty server settings, updatePOPAccForUser fills those settings, and
 * validateLoginUser loads a row into the instance fields.
 */
package com.garlevel.MailViewer;

import com.garlevel.eworkstyle.mapdb.EWMapCabinet;
import com.garlevel.eworkstyle.mapdb.EWNewConnection;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class EWMail
{
	/**
	 * Filled by validateLoginUser from the first matching NDMail row, by column position 1 to 10
	 * in the order declared here; they keep their earlier values when no row matches.
	 */
	public int serverNo;
	public String userName=null;
    public short cabinetId;
    public int attachmentFolderId;
    public String serverIp=null;
    public String mailId=null;
    public String mailPassword=null;
    public int deleteMsgs;
    public int newMsgOnly;
    public String emailId=null;

    

    /**
     * Returns "1" when no NDMail row has this user name and cabinet id, "User already exists" when
     * one does, and "Database query failed" on a query error.
     */
    public static String validateUser( String sUserName, short cabinetId ) throws EWException
    {
        PreparedStatement stmt = null;
		ResultSet rsRptInstance = null;
		String sQuery= "";
		String found="1";
		EWNewConnection userConn = null;
		try
		{
			userConn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMail: validateUser()" );
			sQuery = "Select * from NDMail WHERE UserName=? AND CabinetId=?";
			stmt = userConn.conn.prepareStatement( sQuery );
			stmt.setString( 1, sUserName );
			stmt.setShort( 2, cabinetId );
			rsRptInstance = stmt.executeQuery();
			if ( rsRptInstance.next() )
			{
				found = "User already exists";			
			}	
			
            // Closing here and again in finally does no harm, since JDBC close on an already
            // closed object does nothing; the finally closes cover the error path.
            rsRptInstance.close();
            stmt.close();
        }
		catch ( SQLException ex )
		{
			EWNGLogger.debug( "", ex, "" );
			return "Database query failed";
		}
		finally
		{
			// A failure closing the result set is only logged, while a failure closing the
			// statement is rethrown as EWException.
			try
			{
				if ( rsRptInstance != null )
					rsRptInstance.close();
			}
			catch ( SQLException e )
			{
				EWNGLogger.debug( "", e, "" );
			}

			try
			{
				if ( stmt != null )
					stmt.close();
				// The connection goes back to the pool on both the success and the error path;
				// without this each call would keep a pooled connection.
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
					
			}
			catch ( SQLException sqle )
			{
				EWNGLogger.debug( "", sqle, "" );
				throw new EWException( sqle.getMessage( ) );
			}
		}

		return found;
    }

    /**
     * Chooses the insert path from the DatabaseType ini value: "postgres" in any letter case picks
     * addUserPostGres, and any other value or a missing key picks addUserGeneral.
     */
    public static String addUser( String sUserName, short cabinetId, int attachmentFolderId, int mainGroupId) throws EWException
    {
    	String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");
    	if(strDataBaseType != null)
    		return "POSTGRES".equalsIgnoreCase(strDataBaseType) ? addUserPostGres(sUserName, cabinetId, attachmentFolderId, mainGroupId) : addUserGeneral(sUserName, cabinetId, attachmentFolderId, mainGroupId);
    	
    	return  addUserGeneral(sUserName, cabinetId, attachmentFolderId, mainGroupId);
    }
    
    /**
     * Returns "1" on success or "Database query failed" on a SQLException; a nonzero routine
     * status or a status text that is not a number is thrown as EWException.
     */
    public static String addUserPostGres(String sUserName, short cabinetId, int attachmentFolderId, int mainGroupId) throws EWException
    {
        EWNewConnection userConn=null;
        PreparedStatement pstmt = null;
        String strResults = "";
        try
		{
			userConn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMail:: addUserPostGres()  " ); 
			// The routine is called as a function through SELECT with ten arguments and reports
			// its status in its single text result, unlike addUserGeneral, which reads an out
			// parameter.
			pstmt = userConn.conn.prepareStatement("select NDAddMailAccount(?,?,?,?,?,?,?,?,?,?)");
			
            pstmt.setString( 1, sUserName );
            pstmt.setShort( 2, cabinetId );
            pstmt.setInt(3, attachmentFolderId);
            // A new account starts with no server, login, password or address; updatePOPAccForUser
            // fills these later.
            pstmt.setNull( 4, Types.VARCHAR); // mailServerName
            pstmt.setNull( 5, Types.VARCHAR); // mailId
            pstmt.setNull( 6, Types.VARCHAR); // mailPassword
            // Passed as text here, while addUserGeneral passes the same defaults as integers.
            pstmt.setString( 7, "0"); // deleteMsgs
            pstmt.setString( 8, "1"); // newMsgOnly
            pstmt.setNull( 9, Types.VARCHAR); // emailId
            pstmt.setInt(10, mainGroupId);
            pstmt.execute();
            
            ResultSet rs = pstmt.getResultSet();
			if(rs != null && rs.next())
				strResults = rs.getString(1);

			// The status is the text before the first (char)255 character; for example a result of
			// "3" followed by that character and more text gives Status 3.
			int pos = strResults.indexOf((char)255);
			int Status=Integer.parseInt(strResults.substring(0,pos));
			
			if( Status != 0 )
			{
				/* Here Status is not 0 means some problem while execution of stored procedure.*/
				String strErrStatus = EWSessionBean.getMessage(Status);
				// EWException is not caught by the SQLException handler below, so it leaves the
				// method after the finally block has released the connection.
				throw new EWException( strErrStatus );
			}
        }catch ( SQLException ex )
		{
			EWNGLogger.debug( "", ex, "" );
			return "Database query failed";
		}catch(NumberFormatException nfe)
		{
			EWNGLogger.debug( "", nfe, "" );
			throw new EWException(nfe.getMessage());
		}finally
		{
			try
			{
				if ( pstmt != null )
					pstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch ( SQLException sqle )
			{
				EWNGLogger.debug( "", sqle, "" );
				throw new EWException( sqle.getMessage( ) );
			}
		}
        return "1";
	}
    
    
    public static String addUserGeneral(String sUserName, short cabinetId, int attachmentFolderId, int mainGroupId) throws EWException
    {
        CallableStatement cstmt = null;
        EWNewConnection userConn=null;
        try
		{
			userConn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMail:: addUser()  " ); 
			// Eleven placeholders: positions 1 to 9 and 11 are inputs, and position 10 is the
			// status out parameter read after execute.
			cstmt = userConn.conn.prepareCall("{call NDAddMailAccount(?,?,?,?,?,?,?,?,?,?,?)}");
      		EWUtility.setJdbc20String(cstmt, 1, sUserName);
            cstmt.setShort( 2, cabinetId );
            cstmt.setInt(3, attachmentFolderId);
            cstmt.setNull( 4, Types.VARCHAR); // mailServerName
            cstmt.setNull( 5, Types.VARCHAR); // mailId
            cstmt.setNull( 6, Types.VARCHAR); // mailPassword
            cstmt.setInt( 7, 0 ); // deleteMsgs
            cstmt.setInt( 8, 1 ); // newMsgOnly
            cstmt.setNull( 9, Types.VARCHAR); // emailId
            // Must be registered before execute; getInt(10) below reads the routine's status,
            // where any value other than 0 is turned into an exception.
            cstmt.registerOutParameter(10, Types.INTEGER);
            cstmt.setInt( 11, mainGroupId);
            cstmt.execute();
            int Status = cstmt.getInt(10);
            if( Status != 0 )
            {
				/* Here Status is not 0 means some problem while execution of stored procedure.*/
				throw new EWException( EWSessionBean.getMessage(Status) );
            }
        }catch ( SQLException ex )
		{
			EWNGLogger.debug( "", ex, "" );
			return "Database query failed";
		}finally
		{
			try
			{
				if ( cstmt != null )
					cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch ( SQLException sqle )
			{
				EWNGLogger.debug( "", sqle, "" );
				throw new EWException( sqle.getMessage( ) );
			}
		}
        return "1";
    }


    /**
     * Unlike the other methods this is an instance method: on a match it copies the row into this
     * object's fields and returns "true"; otherwise it returns "false", or "Database query failed"
     * on a query error.
     */
    public String validateLoginUser( String sUserName, short cabinetId ) throws EWException
    {
        String	sQuery="";
        PreparedStatement	stmt=null;
       

		String userFound="false";
        ResultSet rs= null;
        EWNewConnection userConn=null;
        try
        {
			userConn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMail:: validateLoginUser" );
            // SELECT * ties the positional reads below to the table's column order, so adding or
            // reordering NDMail columns shifts which value lands in which field.
            sQuery= "SELECT * FROM NDMail WHERE UserName=? AND CabinetId=?";
            stmt=userConn.conn.prepareStatement(sQuery);
            stmt.setString(1, sUserName);
            stmt.setShort(2, cabinetId);
            rs=stmt.executeQuery();

            // Only the first matching row is read; any further rows for the same user and cabinet
            // are ignored.
            if(rs.next())
            {
                userFound="true";
                this.serverNo=rs.getInt(1);
                this.userName=rs.getString(2);
                this.cabinetId=rs.getShort(3);
                this.attachmentFolderId=rs.getInt(4);
                this.serverIp=rs.getString(5);
                this.mailId=rs.getString(6);
                this.mailPassword=rs.getString(7);
                this.deleteMsgs=rs.getInt(8);
                this.newMsgOnly=rs.getInt(9);
                this.emailId=rs.getString(10);

            }

            rs.close();
            stmt.close();


        }catch(SQLException ex)
        {   
            EWNGLogger.debug("",ex,"");
            return ("Database query failed");
        }finally
        {
            try 
            {
                if(rs!=null)
                    rs.close();  
			}catch(SQLException e)
            {
				EWNGLogger.debug("",e,"");
                throw new EWException ( e.getMessage() ) ;
            }
			
			try 
            {
                    if(stmt!=null)
                        stmt.close();
					EWMapCabinet.ConnManager.freeNConnection(userConn);
					userConn = null;
			}catch(SQLException sqle)
            {
				EWNGLogger.debug("",sqle,"");
                throw new EWException ( sqle.getMessage() ) ;
            }

        }
        return userFound;
    }

		/**
		 * Looks through this user's accounts in the cabinet for one whose ServerIp and MailId
		 * equal the given server and account exactly, case included; on a match it stores that
		 * row's ServerNo in lServNo[0] and returns "true". The caller must pass an array of at
		 * least one element, and lServNo is left untouched when nothing matches.
		 */
		public static String checkAccount( String sUserName, String sUserPOP3SrvrName, String sUserPOP3Acc, long[] lServNo, short cabinetId ) throws EWException
    {
        PreparedStatement stmt = null;
		ResultSet rsRptInstance = null;
		String sQuery= "";
		String found="false";
		EWNewConnection userConn = null;
		try
		{
			userConn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMail checkaccount()" );
			
			sQuery = "Select ServerIp, MailId, ServerNo from NDMail WHERE UserName=? AND CabinetId=?";

			stmt = userConn.conn.prepareStatement( sQuery );
			stmt.setString( 1, sUserName );
			stmt.setShort( 2, cabinetId );
			rsRptInstance = stmt.executeQuery();

			while( rsRptInstance.next() )
			{
				String svr = rsRptInstance.getString( "ServerIp" );
				String userId = rsRptInstance.getString( "MailId" );
				// Rows with a null server or login never match, and the loop stops at the first
				// hit, so with duplicate accounts the first row the database returns wins.
				if( svr != null && userId != null && svr.equals(sUserPOP3SrvrName) && userId.equals(sUserPOP3Acc))
				{
					found= "true";
					lServNo[0] = rsRptInstance.getLong("ServerNo");
					break;
				}
			}
			
			rsRptInstance.close();
			stmt.close();

        }catch ( SQLException ex )
        {
			EWNGLogger.debug( "", ex, "" );
            return "Database query failed";
        }
        finally
        {
			try
			{
				if ( rsRptInstance != null )
					rsRptInstance.close();
            }
			catch ( SQLException e )
			{
				EWNGLogger.debug( "", e, "" );
				throw new EWException ( e.getMessage() ) ;
			}
            try
			{
                if(stmt!=null)
                    stmt.close();
                EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
            catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
                throw new EWException ( sqle.getMessage() ) ;
            }
        }
        return found;
    }

    /**
     * Overwrites server, login, password and address on every NDMail row for this user and
     * cabinet, and returns "1" even when no row matched, since the update count is not checked.
     */
    public static String updatePOPAccForUser( String sUserId, String sUserEmailId, String sUserPOP3SrvrName, String sUserPOP3Acc, String sUserPOP3passwd, short cabinetId ) throws EWException
    {
        String sQuery = "";
        PreparedStatement stmt = null;
		EWNewConnection userConn = null;
        try
        {
			userConn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMail updatePOPAccForUser()" );
			sQuery = "UPDATE NDMail SET ServerIp=? , MailId=?,MailPassword=? ,EmailId=? WHERE UserName=? AND CabinetId=?";
			stmt = userConn.conn.prepareStatement( sQuery );
			stmt.setString( 1, sUserPOP3SrvrName );
			stmt.setString( 2, sUserPOP3Acc );
			stmt.setString( 3, sUserPOP3passwd );
			stmt.setString( 4, sUserEmailId );
			stmt.setString( 5, sUserId );
			stmt.setShort( 6, cabinetId );
			stmt.executeUpdate();
			stmt.close();
        }
		catch ( SQLException ex )
		{
			EWNGLogger.debug( "", ex, "" );
			return "Database query failed";
		}
		finally
		{
			try
			{
				if ( stmt != null )
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch ( SQLException sqle )
			{
				EWNGLogger.debug( "", sqle, "" );
				throw new EWException ( sqle.getMessage() ) ;
			}
		}
		return "1";
	}

}
