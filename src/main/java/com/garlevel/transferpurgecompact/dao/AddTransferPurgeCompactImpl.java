/*
 * Implements those operations with JDBC. Each method gets its own connection from NGDBConnection
 * using the cabinet name in the property object, turns off auto-commit and runs one statement. In
 * finally it closes the statement and hands the connection back through closeDBConnection with
 * type "ORACLE". The connection and statements live in instance fields that every method shares,
 * so one instance must not serve concurrent calls. Errors are logged through EWNGLogger and turned
 * into return values (a message, an empty list, -1 or 0) instead of being thrown.
 */
package com.garlevel.transferpurgecompact.dao;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.NGDBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AddTransferPurgeCompactImpl implements AddTransferPurgeCompact{

	/**
	 * Each method reassigns these fields, and conn is set back to null after it is closed.
	 */
	Connection conn = null;
	PreparedStatement pstmt=null;
	Statement stmt=null;
	@Override
	public String AddTransferPurgeCompact(TransferDocumetProperty sTransferDocumetProperty) {
		// A null result means the insert was committed; any other value is a message for the
		// caller.
		String msg=null;
		try{
			conn=NGDBConnection.getDBConnection(sTransferDocumetProperty.getStrCabinetName(),"");
			// With auto-commit off, the row is kept only by the commit after execute.
			conn.setAutoCommit(false);
			if(conn!=null)
			{
				// The values are positional, so the table's column order must be docid, csvname,
				// volume id, volume block, size, status.
				pstmt=conn.prepareStatement("insert into PDBTRANSDOCTOVOL values (?,?,?,?,?,?)");
				pstmt.setInt(1,sTransferDocumetProperty.getiDocmentId());
				pstmt.setString(2, sTransferDocumetProperty.getStrCsvName());
				pstmt.setInt(3, sTransferDocumetProperty.getiVolumeId());
				pstmt.setInt(4, sTransferDocumetProperty.getiVolBlockId());				
				pstmt.setLong(5, sTransferDocumetProperty.getlDocSize());
				pstmt.setString(6, sTransferDocumetProperty.getStrtransactionStatus());
				
				pstmt.execute();
				conn.commit();
			}
		}
		catch (SQLIntegrityConstraintViolationException e) {
			// A duplicate key is reported as already copied, and no rollback is done on this path.
			msg="Document is already Copyed to New Volume ";
		}
		catch (SQLException e) {
			EWNGLogger.debug("",e,"");
			msg="Document could not be Copyed to New Volume ";
			if(conn!=null)
				try {
					// Undoes the failed insert before the connection is closed.
					conn.rollback();
				} catch (SQLException e1) {
					EWNGLogger.debug("",e1,"");
				}
		}
		catch (JTSException e) {
			EWNGLogger.debug("",e,"");
			msg="Document could not be Copyed to New Volume ";
		}finally
		{
			if(pstmt!=null)
				try {
					pstmt.close();
				} catch (SQLException e) {
					EWNGLogger.debug("",e,"");
				}
				
			if(conn!=null)
				try {
					// Errors while closing are ignored; conn is cleared so a later call starts
					// from a new connection.
					NGDBConnection.closeDBConnection(conn,"","ORACLE");
					conn=null;
				} catch (JTSException e) {
				}	
		}
		
		return msg;
		
	}

	@Override
	public List<TransferDocumetProperty> getTransferPurgeCompact(
			TransferDocumetProperty stTransferDocumetProperty) {
		// Created before the try, so a failure returns an empty list, or the rows read before the
		// error.
		List<TransferDocumetProperty> statusList = new ArrayList<TransferDocumetProperty>();
		try{
			conn=NGDBConnection.getDBConnection(stTransferDocumetProperty.getStrCabinetName(),"");
			conn.setAutoCommit(false);
			
			PreparedStatement selectStmt=conn.prepareStatement("select * from PDBTRANSDOCTOVOL where csvname=?");
			// The prepared statement is stored in the shared field so that finally can close it.
			stmt=selectStmt;
			selectStmt.setString(1, stTransferDocumetProperty.getStrCsvName());
	        ResultSet rs=selectStmt.executeQuery();
	        while (rs.next())   
	         {  
	        	 // The csv name is not copied into each row; the caller already has it from the
	        	 // argument.
	        	 TransferDocumetProperty dbListObject = new TransferDocumetProperty();
	        	 dbListObject.setiDocmentId(rs.getInt("docid"));
	        	 dbListObject.setiVolBlockId(rs.getInt("VOLBLOCK"));
	        	 dbListObject.setiVolumeId(rs.getInt("VOLUMEID"));
	        	 dbListObject.setlDocSize(rs.getLong("DOCSIZE"));
	        	 dbListObject.setStrtransactionStatus(rs.getString("STATUS"));  
	            statusList.add(dbListObject);
	         } 
		}
		 catch (JTSException e) {
			EWNGLogger.debug("",e,"");
		}catch (SQLException e) {
			EWNGLogger.debug("",e,"");
		}finally
		{
			if(stmt!=null)
				try {
					stmt.close();
				} catch (SQLException e) {
					EWNGLogger.debug("",e,"");
				}
				
			if(conn!=null)
				try {
					NGDBConnection.closeDBConnection(conn,"","ORACLE");
					conn=null;
				} catch (JTSException e) {}	
		}
		return statusList;
	}

	@Override
	public int CheckDocumentExits(TransferDocumetProperty stTransferDocumetProperty) {
		int noOfDocs=0;
		ResultSet rs=null;
		try{
			conn=NGDBConnection.getDBConnection(stTransferDocumetProperty.getStrCabinetName(),"");
			conn.setAutoCommit(false);
			
			stmt=conn.createStatement();
	         // The query yields one row with 1 if any transfer row has this docid and no row
	         // otherwise. For example, a present doc gives 1, an absent one leaves 0, and an error
	         // gives -1.
	         rs=stmt.executeQuery("select 1 from dual where exists (select 1 from PDBTRANSDOCTOVOL where docid="+stTransferDocumetProperty.getiDocmentId()+")");
	        while (rs.next())   
	         {  
	        	 noOfDocs = rs.getInt(1);
	         } 
		}
		 catch (JTSException e) {
			EWNGLogger.debug("",e,"");
			noOfDocs=-1;
		}catch (SQLException e) {
			EWNGLogger.debug("",e,"");
			noOfDocs=-1;
		}finally
		{
			rs=null;
			if(stmt!=null)
				try {
					stmt.close();
				} catch (SQLException e) {
					EWNGLogger.debug("",e,"");
				}
				
			if(conn!=null)
				try {
					NGDBConnection.closeDBConnection(conn,"","ORACLE");
					conn=null;
				} catch (JTSException e) {}	
		}
		return noOfDocs;
	}

	@Override
	public int getVolBlockIndex(
			TransferDocumetProperty stTransferDocumetProperty) {
		int volblockid=0;
		ResultSet rs=null;
		try{
			conn=NGDBConnection.getDBConnection(stTransferDocumetProperty.getStrCabinetName(),"");
			conn.setAutoCommit(false);
			
			stmt=conn.createStatement();
	         // The volume id is compared as a quoted text literal, and the image index is matched
	         // against docindex.
	         rs=stmt.executeQuery("select volblockid from isdoc where volumeid='"+stTransferDocumetProperty.getiVolumeId()+"' AND "+
	        		 "docindex="+stTransferDocumetProperty.getiImageIndex()+"");
	        // If several rows match, the last one read wins; with no row, 0 is returned.
	        while (rs.next())   
	         {  
	        	volblockid = rs.getInt("volblockid");
	         } 
		}
		 catch (JTSException e) {
			EWNGLogger.debug("",e,"");
		}catch (SQLException e) {
			EWNGLogger.debug("",e,"");
		}finally
		{
			rs=null;
			if(stmt!=null)
				try {
					stmt.close();
				} catch (SQLException e) {
					EWNGLogger.debug("",e,"");
				}
				
			if(conn!=null)
				try {
					NGDBConnection.closeDBConnection(conn,"","ORACLE");
					conn=null;
				} catch (JTSException e) {}	
		}
		return volblockid;
	}

	@Override
	public int upDateDocumentVersion(TransferDocumetProperty sTransferDocumetProperty) {
		// Stays -1 on any failure; otherwise it is the updated row count, which is 0 when no
		// version row matches.
		int status = -1;
		try{
			conn = NGDBConnection.getDBConnection(sTransferDocumetProperty.getStrCabinetName(),"");
			conn.setAutoCommit(false);
			if(conn!=null)
			{
				String updateQuery = "UPDATE PDBDOCUMENTVERSION SET IMAGEINDEX = ? , VOLUMEINDEX=? WHERE DOCUMENTINDEX = ? AND VERSIONNUMBER=?";
				pstmt=conn.prepareStatement(updateQuery);
				pstmt.setInt(1,sTransferDocumetProperty.getiImageIndex());
				pstmt.setInt(2, sTransferDocumetProperty.getiVolumeId());
				pstmt.setInt(3, sTransferDocumetProperty.getiDocmentId());
				// The version number is bound as a string, not a number.
				pstmt.setString(4, sTransferDocumetProperty.getStrVersionNumber());
				status = pstmt.executeUpdate();
				conn.commit();
			}
		}
		catch (SQLException e) {
			EWNGLogger.debug("",e,"");
		}
		catch (JTSException e) {
			EWNGLogger.debug("",e,"");
		}finally
		{
			if(pstmt!=null)
				try {
					pstmt.close();
				} catch (SQLException e) {
					EWNGLogger.debug("",e,"");
				}
				
			if(conn!=null)
				try {
					NGDBConnection.closeDBConnection(conn,"","ORACLE");
					conn=null;
				} catch (JTSException e) {}	
		}
		return status;
		
	}

}
