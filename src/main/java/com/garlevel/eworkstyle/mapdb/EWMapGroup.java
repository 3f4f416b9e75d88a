/*
 * Reads and updates rows of the NDGroup table through an in-memory group record with public
 * fields. Every method takes a connection from EWMapCabinet.ConnManager and frees it in a finally
 * block. A SQLException is logged and rethrown as an EWException carrying only its message.
 * Lookups by name or by cabinet and index build a new instance from the row's columns by position.
 * changeGroupProperty sends this instance's fields to a stored procedure and overwrites them from
 * the rows it returns. The remaining static methods read or write the UsedSpace or ExtraInfo
 * column of one row directly.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Fields are filled by column position: columns 1 to 11 and 13 to 15 of NDGroup map to these
 * fields in table order, so a change in the table's column order silently moves values into the
 * wrong fields.
 */
public class EWMapGroup
{
	public int		m_nGroupIndex;
	public String	m_strGroupName;
	public short	m_nCabinetId;
	public int		m_nHomeFolderId;
	public int		m_nMainGroupId;
	public int		m_nStartFolderId;
	public int		m_nAIFolderId;
	public int		m_nGuestUserId;
	public int		m_nMaxSpace;
	public int		m_nUsedSpace;
	public int		m_nNoOfDocs;
	public String	m_strFTSFlag;
    public String	m_strProvisioning;
	public String m_extraInfo;	
    public String   m_resellerPath;

	/**
	 * Trims every string argument and stores "" for null. Note that nAIFolderId comes after
	 * strFTSFlag here, unlike its position as column 13 in the table.
	 */
	EWMapGroup(int nGroupIndex, String strGroupName, short nCabinetId, int	nHomeFolderId, int nMainGroupId, int nStartFolderId, int nGuestUserId, int nMaxSpace,int nUsedSpace, int nNoOfDocs, String strFTSFlag,int nAIFolderId, String extraInfo, String CabinetProvisioning, String resellerPath)
	{
		 m_nGroupIndex		=	nGroupIndex;
		 m_strGroupName		=	(strGroupName == null ? "" : strGroupName.trim());
		 m_nCabinetId		=	nCabinetId;
		 m_nHomeFolderId	=	nHomeFolderId;
		 m_nMainGroupId		=	nMainGroupId;
		 m_nStartFolderId	=	nStartFolderId;
		 m_nAIFolderId	=	nAIFolderId;
		 m_nGuestUserId		=	nGuestUserId;
		 m_nMaxSpace		=	nMaxSpace;
		 m_nUsedSpace		=	nUsedSpace;
		 m_nNoOfDocs		=	nNoOfDocs;
		 m_strFTSFlag		=	(strFTSFlag == null ? "" : strFTSFlag.trim());
		 m_extraInfo		=	(extraInfo == null ? "" : extraInfo.trim());	 
		 m_strProvisioning	=	(CabinetProvisioning == null ? "" : CabinetProvisioning.trim());
                 m_resellerPath     =     (resellerPath == null ? "" : resellerPath.trim());
	} 
	/**
	 * Unlike the full constructor, this one leaves m_extraInfo, m_strProvisioning and
	 * m_resellerPath null rather than "".
	 */
	EWMapGroup(int nGroupIndex, String strGroupName, short nCabinetId, int	nHomeFolderId, int nMainGroupId, int nStartFolderId, int nGuestUserId, int nMaxSpace,int nUsedSpace, int nNoOfDocs, String strFTSFlag,int nAIFolderId)
	{
		 m_nGroupIndex		=	nGroupIndex;
		 m_strGroupName		=	(strGroupName == null ? "" : strGroupName.trim());
		 m_nCabinetId		=	nCabinetId;
		 m_nHomeFolderId	=	nHomeFolderId;
		 m_nMainGroupId		=	nMainGroupId;
		 m_nStartFolderId	=	nStartFolderId;
		 m_nAIFolderId	=	nAIFolderId;
		 m_nGuestUserId		=	nGuestUserId;
		 m_nMaxSpace		=	nMaxSpace;
		 m_nUsedSpace		=	nUsedSpace;
		 m_nNoOfDocs		=	nNoOfDocs;
		 m_strFTSFlag		=	(strFTSFlag == null ? "" : strFTSFlag.trim());
	}

	/**
	 * Zeroes the numbers, sets the name to "" and the FTS flag to "N"; m_extraInfo,
	 * m_strProvisioning and m_resellerPath stay null.
	 */
	public EWMapGroup()
	{
		m_nGroupIndex		=	0;
		m_strGroupName		=	"";
		m_nCabinetId		=	0;
		m_nHomeFolderId		=	0;
		m_nMainGroupId		=	0;
		m_nStartFolderId	=	0;
		m_nAIFolderId	=	0;
		m_nGuestUserId		=	0;
		m_nMaxSpace			=	0;
		m_nUsedSpace		=	0;
		m_nNoOfDocs			=	0;
		m_strFTSFlag		=	"N";
	}
	
	/**
	 * Matches without regard to case by upper-casing both the column and the argument. Returns
	 * null when no row matches, and the last row read when several do. A null strGroupName fails
	 * with a NullPointerException before any query runs, and it is not wrapped.
	 */
	public static EWMapGroup getMainGroupFromName(String strGroupName)throws EWException
	{
		EWNewConnection userConn	=	null;
		EWMapGroup mapGroup			=	null;
		int tempGroupIndex			=	0;
		String tempGroupName		=	null;
		int tempHomeFolderId		=	0;
		int tempMainGroupId			=	0;
		short tempCabinetId			=	0;
		int tempStartFolderId		=	0;
		int tempGuestUserId			=	0;
		int tempMaxSpace			=	0;
		int tempUsedSpace			=	0;
		int tempNoOfDocs			=	0;
		String tempFTSFlag			=	null;
		String tempExtraInfo		=	null;	
		int tempAIFolderId			=	0;
		String tempCabinetProvisioning	=	null;
                String tempResellerPath			=	null;
		String queryStr				=	null;
		PreparedStatement stmt		=	null;
		ResultSet rs				=	null;
		
		try
		{
			userConn	=	(EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapGroup : getMainGroupFromName()");
			queryStr	=	"SELECT * FROM NDGroup WHERE UPPER(GroupName) = ?";
			stmt		=	userConn.conn.prepareStatement(queryStr);
			// For example, " Sales " is sent as "SALES", which matches a stored "sales" or "Sales"
			// through UPPER.
			stmt.setString(1, strGroupName.trim().toUpperCase());
			rs			=	stmt.executeQuery();
			while(rs.next())
			{
				tempGroupIndex		=	rs.getInt(1);
				tempGroupName		=	rs.getString(2);
				tempHomeFolderId	=	rs.getInt(3);
				tempMainGroupId		=	rs.getInt(4);
				tempCabinetId		=	rs.getShort(5);
				tempStartFolderId	=	rs.getInt(6);
				tempGuestUserId		=	rs.getInt(7);
				tempMaxSpace		=	rs.getInt(8);
				tempUsedSpace		=	rs.getInt(9);
				tempNoOfDocs		=	rs.getInt(10);
				tempFTSFlag			=	rs.getString(11);
				// column 12 (ExtraInfo) is not read here
				tempExtraInfo		=	"";
				tempAIFolderId		=	rs.getInt(13);
				tempCabinetProvisioning		=	rs.getString(14);
                                tempResellerPath		=	rs.getString(15);
				mapGroup			=	new EWMapGroup(tempGroupIndex,tempGroupName,tempCabinetId,tempHomeFolderId,tempMainGroupId,tempStartFolderId,tempGuestUserId,tempMaxSpace,tempUsedSpace,tempNoOfDocs,tempFTSFlag,tempAIFolderId,tempExtraInfo, tempCabinetProvisioning,tempResellerPath);
			}
		}
		catch(SQLException sqle)
		{		
			EWNGLogger.debug("", sqle, "");
			throw new EWException(sqle.getMessage());
		}
		finally
		{	
			try
			{
				if(stmt != null)
					stmt.close();
				// The ResultSet is not closed on its own; closing its Statement closes it under
				// JDBC.
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn	=	null;
			}
			catch(SQLException sqle)
			{		
				EWNGLogger.debug("", sqle, "");
				throw new EWException(sqle.getMessage());
			}
		}
		return mapGroup;
	}

	/**
	 * Sends the cabinet, main group, name, max space and FTS flag held by this object, with the
	 * two deltas, to NDChangeGroupProperty. If the call yields rows, the fields are refreshed from
	 * them, the last row winning. Extra info, provisioning and reseller path are never refreshed.
	 */
	public void changeGroupProperty(int nCabinetId, int addToDocCount, int addToUsedSpace)throws EWException
	{
		EWNewConnection userConn	=	null;
		CallableStatement cstmt		=	null;
		ResultSet rs				=	null;
		try
		{
			userConn	=	(EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapGroup : changeGroupProperty()");
			cstmt		=	userConn.conn.prepareCall("{CALL NDChangeGroupProperty(?,?,?,?,?,?,?,?)}");
			cstmt.setShort(1,m_nCabinetId);
			cstmt.setInt(2,m_nMainGroupId);
			EWUtility.setJdbc20String(cstmt,3,m_strGroupName);
			cstmt.setInt(4,m_nMaxSpace);
			cstmt.setInt(5,addToUsedSpace);
			cstmt.setInt(6,addToDocCount);
			EWUtility.setJdbc20String(cstmt,7,m_strFTSFlag);
			// JDBC needs an out parameter registered before execute; parameter 8 is registered but
			// its value is not read here.
			cstmt.registerOutParameter(8,Types.INTEGER);

			cstmt.execute();
			// getResultSet returns null when the first result is an update count or there is none,
			// and then every field keeps its value.
			rs = cstmt.getResultSet();

			if(rs != null)
			{
				while(rs.next())
				{
					m_nGroupIndex		=	rs.getInt(1);
					m_strGroupName		=	rs.getString(2);
					m_strGroupName		=	(m_strGroupName == null ? "" : m_strGroupName.trim());
					m_nHomeFolderId		=	rs.getInt(3);
					m_nMainGroupId		=	rs.getInt(4);
					m_nCabinetId		=	rs.getShort(5);
					m_nStartFolderId	=	rs.getInt(6);
					m_nGuestUserId		=	rs.getInt(7);
					m_nMaxSpace			=	rs.getInt(8);
					m_nUsedSpace		=	rs.getInt(9);
					m_nNoOfDocs			=	rs.getInt(10);	
					// Read before column 11, out of column order; columns 12, 14 and 15 are
					// skipped, so those fields keep their old values.
					m_nAIFolderId		=	rs.getInt(13);
					m_strFTSFlag		=	rs.getString(11);
					m_strFTSFlag		=	(m_strFTSFlag == null ? "" : m_strFTSFlag.trim());
				}
				rs.close();
				rs	=	null;
			}
		}
		catch(SQLException sqle)
		{		
			EWNGLogger.debug("", sqle, "");
			throw new EWException(sqle.getMessage());
		}
		finally
		{	
			try
			{
				if(cstmt != null)
					cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn	=	null;
			}
			catch(SQLException sqle)
			{		
				EWNGLogger.debug("", sqle, "");
				throw new EWException(sqle.getMessage());
			}
		}
	}

	/**
	 * Returns null when no row matches and the last row when several do. It uses the shorter
	 * constructor, so extra info, provisioning and reseller path come back null. Both ids are
	 * joined into the SQL text as numbers rather than bound.
	 */
	public static EWMapGroup getGroupProperty(int nCabinetId, int nGroupIndex)throws EWException
	{
		EWNewConnection userConn	=	null;
		EWMapGroup mapGroup			=	null;
		int tempGroupIndex			=	0;
		String tempGroupName		=	null;
		int tempHomeFolderId		=	0;
		int tempMainGroupId			=	0;	
		short tempCabinetId			=	0;
		int tempStartFolderId		=	0;
		int tempGuestUserId			=	0;
		int tempMaxSpace			=	0;
		int tempUsedSpace			=	0;
		int tempNoOfDocs			=	0;
		String tempFTSFlag			=	null;
		int tempAIFolderId			=	0;
		String queryStr				=	null;
		Statement stmt				=	null;
		ResultSet rs				=	null;
		
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapGroup : getGroupProperty()");
			queryStr = "SELECT * FROM NDGroup WHERE CabinetId = "+nCabinetId+" AND GroupIndex = "+nGroupIndex;
			stmt = userConn.conn.createStatement();
			rs = stmt.executeQuery(queryStr);
			while(rs.next())
			{	
				tempGroupIndex = rs.getInt(1);
				tempGroupName = rs.getString(2);
				tempHomeFolderId = rs.getInt(3);
				tempMainGroupId = rs.getInt(4);
				tempCabinetId = rs.getShort(5);
				tempStartFolderId = rs.getInt(6);
				tempGuestUserId	= rs.getInt(7);
				tempMaxSpace = rs.getInt(8);
				tempUsedSpace = rs.getInt(9);
				tempNoOfDocs = rs.getInt(10);
				tempFTSFlag = rs.getString(11);
				tempAIFolderId = rs.getInt(13);
				
				mapGroup = new EWMapGroup(tempGroupIndex,tempGroupName,tempCabinetId,tempHomeFolderId,tempMainGroupId,tempStartFolderId,tempGuestUserId,tempMaxSpace,tempUsedSpace,tempNoOfDocs,tempFTSFlag,tempAIFolderId);
			}
		}
		catch(SQLException sqle)
		{		
			EWNGLogger.debug("", sqle, "");
			throw new EWException(sqle.getMessage());
		}
		finally
		{	
			try
			{
				if(stmt != null)
						stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn	=	null;
			}
			catch(SQLException sqle)
			{		
				EWNGLogger.debug("", sqle, "");
				throw new EWException(sqle.getMessage());
			}
		}		
		return	mapGroup;
	}

	/**
	 * Applies the change to the stored UsedSpace in a single UPDATE. If stored is 500
	 * and usedSpace is 120, val 0 stores 620 and any other val stores 380. With no matching row
	 * the UPDATE changes nothing.
	 */
	public static void setUsedSpace(int nCabinetId,int nGroupIndex,int usedSpace,int val)throws EWException
	{
		EWNewConnection userConn	=	null;
		String queryStr				=	null;
		PreparedStatement stmt		=	null;
		try
		{
			userConn	=	(EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapGroup : setUsedSpace()");

			// val == 0 adds the given space, any other value subtracts it
			if(val != 0)
				usedSpace	=	-usedSpace;

			queryStr	=	"UPDATE NDGroup SET UsedSpace = UsedSpace + ? WHERE CabinetId = ? AND GroupIndex = ?";
			stmt	=	userConn.conn.prepareStatement(queryStr);
			stmt.setInt(1, usedSpace);
			stmt.setInt(2, nCabinetId);
			stmt.setInt(3, nGroupIndex);
			stmt.executeUpdate();
		}
		catch(SQLException sqle)
		{		
			try
			{
				EWNGLogger.debug("", sqle, "");
				// Any error during the rollback is only logged, so the caller always gets the
				// message of the original SQL failure.
				userConn.conn.rollback();
			}
			catch(Exception ex)
			{
				EWNGLogger.debug("", ex, "");
			}
			throw new EWException(sqle.getMessage());
		}
		finally
		{	
			try
			{
				if(stmt != null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn	=	null;
			}
			catch(SQLException sqle)
			{		
				EWNGLogger.debug("", sqle, "");
				throw new EWException(sqle.getMessage());
			}
		}		
	}
	
	/**
	 * Stores extraInfo as given, with no trimming, in the row matching both ids. The ids are
	 * joined into the SQL text and the value is bound. With no matching row, nothing changes.
	 */
	public static void setExtraInfo(int nCabinetId,int nGroupIndex,String extraInfo)throws EWException
	{
		EWNewConnection userConn	=	null;
		String queryStr				=	null;
		PreparedStatement stmt		=	null;
		try
		{
			userConn	=	(EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapGroup : setExtraInfo()");

			queryStr	=	"UPDATE NDGroup SET ExtraInfo = ?  WHERE CabinetId = "+nCabinetId+" AND GroupIndex = "+nGroupIndex;
			stmt	=	userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, extraInfo);
			stmt.executeUpdate();
		}
		catch(SQLException sqle)
		{		
			try
			{
				EWNGLogger.debug("", sqle, "");
				userConn.conn.rollback();
			}
			catch(Exception ex)
			{
				EWNGLogger.debug("", ex, "");
			}
			throw new EWException(sqle.getMessage());
		}
		finally
		{	
			try
			{
				if(stmt != null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn	=	null;
			}
			catch(SQLException sqle)
			{		
				EWNGLogger.debug("", sqle, "");
				throw new EWException(sqle.getMessage());
			}
		}		
	}
	
	/**
	 * Returns "" when no row matches or the column is null, since a null stream skips the read
	 * loop. When several rows match, the last one's text is kept.
	 */
	public static String getExtraInfo(int nCabinetId,int nGroupIndex)throws EWException
	{
		EWNewConnection userConn	=	null;
		String queryStr				=	null;
		String tempExtraInfo		=	"";
		Statement stmt				=	null;
		try
		{
			userConn	=	(EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapGroup : getExtraInfo()");
			stmt	=	userConn.conn.createStatement();

			queryStr	=	"SELECT ExtraInfo FROM NDGroup WHERE CabinetId = "+nCabinetId+" AND GroupIndex = "+nGroupIndex;
			ResultSet rs	=	stmt.executeQuery(queryStr);
			while(rs.next())
			{
				// Each byte from read() (0 to 255) is cast straight to a char, so byte 65 becomes
				// 'A'. An IOException midway is logged, and the characters read so far are kept.
				InputStream inStream	=	rs.getAsciiStream(1);
				int ch	=	0;
				StringBuilder sb	=	new StringBuilder();
				try	{
						while(inStream != null && (ch = inStream.read()) != -1)
								sb.append((char)ch);
					}
				catch(IOException ioe)
					{
						EWNGLogger.debug("", ioe, "");
					}
				tempExtraInfo = sb.toString();

			}
		}
		
		catch(SQLException sqle)
		{		
			EWNGLogger.debug("", sqle, "");
			throw new EWException(sqle.getMessage());
		}
		finally
		{	
			try
			{
				if(stmt != null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn	=	null;
			}
			catch(SQLException sqle)
			{		
				EWNGLogger.debug("", sqle, "");
				throw new EWException(sqle.getMessage());
			}
		}		
		return tempExtraInfo;
	}	
}
