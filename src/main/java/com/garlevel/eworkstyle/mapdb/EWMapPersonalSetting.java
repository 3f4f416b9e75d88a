/*
 * Reads and writes one user's personal display settings (batch sizes, zoom factor, list-view
 * flags, preferred group and filter, native document view) for a given cabinet in the NDUser
 * table. An instance works as a value holder: the constructors fill its public fields,
 * getPersonalSettings builds a fresh instance from the database row, and changePersonalSettings
 * writes the receiving instance's fields back to that row. Both database methods borrow a
 * connection from EWMapCabinet.ConnManager and always hand it back in their finally block. A
 * SQLException surfaces as an EWException carrying only the message.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Value holder for one NDUser row's settings; the fields are public, so callers set them directly
 * before calling changePersonalSettings.
 */
public class EWMapPersonalSetting {

	/**
	 * Batch sizes and zoom factor are shorts because getPersonalSettings reads them with getShort.
	 */
	public short m_FolderBatchSize;
	public short m_DocumentBatchSize;
	public short m_DocSearchBatchSize;
	public short m_InitialZoomFactor;
	public short m_PickListBatchSize;
	public short m_FtsBatchSize;
	/**
	 * The same literal also serves as the fallback when a constructor receives a null list-view
	 * string.
	 */
	public String m_ListViewContents = "111010111001111";
	public short m_UserListBatchSize;
	public int m_PreferedGroup;
	public String m_PreferedGroupName;
	public int m_PreferredFilter;
	public String m_NativeAppDocview;
	
	/**
	 * Public defaults, also the result of getPersonalSettings when no row matches; unlike the
	 * package constructors, the strings start empty rather than null.
	 */
	public EWMapPersonalSetting() {
		this.m_FolderBatchSize = 10;
		this.m_DocumentBatchSize = 50;
		this.m_DocSearchBatchSize = 50;
		this.m_InitialZoomFactor = 0;
		this.m_ListViewContents = "111010111001111";
		this.m_PickListBatchSize = 10;
		this.m_FtsBatchSize = 50;
		this.m_UserListBatchSize = 10;
		this.m_PreferedGroup = 0;
		this.m_PreferedGroupName = "";
		this.m_PreferredFilter = 0;
		this.m_NativeAppDocview = "";
	}
	
	/**
	 * Fields this overload does not take (preferred group, group name, filter, native document
	 * view) keep Java defaults of 0 or null. A null listViewContents becomes the default string;
	 * anything else is trimmed.
	 */
	EWMapPersonalSetting(short folderBatchSize , short documentBatchSize , short DocSearchBatchSize , short initialZoomFactor , 
			String listViewContents , short pickListBatchSize,short ftsBatchSize,short userListBatchSize) {

		this.m_FolderBatchSize = folderBatchSize;
		this.m_DocumentBatchSize = documentBatchSize;
		this.m_DocSearchBatchSize = DocSearchBatchSize;
		this.m_InitialZoomFactor = initialZoomFactor;
		this.m_ListViewContents = ( listViewContents == null ) ? "111010111001111" : listViewContents.trim();
		this.m_PickListBatchSize = pickListBatchSize;
		this.m_FtsBatchSize = ftsBatchSize;
		this.m_UserListBatchSize = userListBatchSize;

	}
	
	/**
	 * Same as the eight-argument form plus the preferred group; the filter stays 0 and the native
	 * document view stays null.
	 */
	EWMapPersonalSetting(short folderBatchSize , short documentBatchSize , short DocSearchBatchSize , short initialZoomFactor , 
			String listViewContents , short pickListBatchSize, short ftsBatchSize, short userListBatchSize, int preferedGroup, String preferedGroupName) {

		this.m_FolderBatchSize = folderBatchSize;
		this.m_DocumentBatchSize = documentBatchSize;
		this.m_DocSearchBatchSize = DocSearchBatchSize;
		this.m_InitialZoomFactor = initialZoomFactor;
		this.m_ListViewContents = ( listViewContents == null ) ? "111010111001111" : listViewContents.trim();
		this.m_PickListBatchSize = pickListBatchSize;
		this.m_FtsBatchSize = ftsBatchSize;
		this.m_UserListBatchSize = userListBatchSize;
		this.m_PreferedGroup = preferedGroup;
		this.m_PreferedGroupName = preferedGroupName;
	}

	/**
	 * Adds the preferred filter; only m_NativeAppDocview is left at its null default.
	 */
	EWMapPersonalSetting(short folderBatchSize , short documentBatchSize , short DocSearchBatchSize , short initialZoomFactor , 
			String listViewContents , short pickListBatchSize, short ftsBatchSize, short userListBatchSize, int preferedGroup, String preferedGroupName, int preferredFilter) {

		this.m_FolderBatchSize = folderBatchSize;
		this.m_DocumentBatchSize = documentBatchSize;
		this.m_DocSearchBatchSize = DocSearchBatchSize;
		this.m_InitialZoomFactor = initialZoomFactor;
		this.m_ListViewContents = ( listViewContents == null ) ? "111010111001111" : listViewContents.trim();
		this.m_PickListBatchSize = pickListBatchSize;
		this.m_FtsBatchSize = ftsBatchSize;
		this.m_UserListBatchSize = userListBatchSize;
		this.m_PreferedGroup = preferedGroup;
		this.m_PreferedGroupName = preferedGroupName;
		this.m_PreferredFilter = preferredFilter;
	}

	/**
	 * Does not read this object's fields; it returns a new instance built from the row for
	 * nCabinetId and nUserIndex. The connection goes back to the pool in finally even when the
	 * query fails.
	 */
	public EWMapPersonalSetting getPersonalSettings(short nCabinetId,int nUserIndex)
	throws EWException {
		EWNewConnection userConn = null;
		EWMapPersonalSetting mapPersonalSetting = null;
		mapPersonalSetting = new EWMapPersonalSetting();
		String queryStr = null;
		Statement stmt = null;
		try {
			userConn =(EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapPersonalSetting : getPersonalSettings()");
			queryStr = "select * from NDUser where CabinetId = "+nCabinetId+" AND UserIndex = "+nUserIndex;
			stmt = userConn.conn.createStatement();
			ResultSet rs = stmt.executeQuery(queryStr);
			// With no matching row the defaults from the public constructor are returned; with
			// several rows the last one read wins.
			while(rs.next()) {
				
				// Columns are read by position from "select *", so this mapping depends on the
				// table's column order.
				mapPersonalSetting.m_FolderBatchSize = rs.getShort(26);
				mapPersonalSetting.m_DocumentBatchSize = rs.getShort(27);
				mapPersonalSetting.m_DocSearchBatchSize = rs.getShort(28);
				mapPersonalSetting.m_InitialZoomFactor = rs.getShort(29);
				mapPersonalSetting.m_ListViewContents =  rs.getString(30);
				
				mapPersonalSetting.m_PickListBatchSize = rs.getShort(31);
				mapPersonalSetting.m_FtsBatchSize = rs.getShort(36);
				mapPersonalSetting.m_UserListBatchSize = rs.getShort(37);
				// Preferred group is stored as "<groupIndex>#<groupName>"
				String tempPreferedList = rs.getString(38);
				// The column must contain '#': with none, indexOf gives -1 and substring throws
				// StringIndexOutOfBoundsException, which the SQLException catch does not handle.
				// For "12#Sales" the group becomes 12 and the name "Sales".
				mapPersonalSetting.m_PreferedGroup = Integer.parseInt(tempPreferedList.substring(0, tempPreferedList.indexOf("#")));
				mapPersonalSetting.m_PreferedGroupName = tempPreferedList.substring(tempPreferedList.indexOf("#")+1, tempPreferedList.length());
				mapPersonalSetting.m_PreferredFilter = rs.getInt(39);
				mapPersonalSetting.m_NativeAppDocview = rs.getString(40);
			}
		}
		catch(SQLException sqle) {
			EWNGLogger.debug("", sqle, "");
			throw new EWException(sqle.getMessage());
		}
		
		finally{
			try{
				if ( stmt != null ){
					stmt.close();
					stmt = null;
				}
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle) {
				EWNGLogger.debug("", sqle, "");
				throw new EWException(sqle.getMessage());
			}
		}
		return mapPersonalSetting;
	}


	/**
	 * Writes this object's current fields into the NDUser row identified by nCabinetId and
	 * nUserIndex inside a single transaction.
	 */
	public void changePersonalSettings(short nCabinetId,int nUserIndex)
	throws EWException {
		EWNewConnection userConn = null; 
		String queryStr = null;
		PreparedStatement stmt = null;
		
		String tempPreferedGroup = "";
		try {
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapPersonalSetting : changePersonalSettings()");
	
			// Auto-commit is turned off so the update is committed or rolled back explicitly
			// below.
			userConn.conn.setAutoCommit(false);
			
			// Preferred group is stored as "<groupIndex>#<groupName>"
			tempPreferedGroup = m_PreferedGroup+"#"+m_PreferedGroupName;
			
			// Free-text values go through the three ? placeholders; the numeric fields are
			// concatenated straight into the SQL.
			queryStr = "UPDATE NDUser "
				+ "SET FolderBatchSize = "+m_FolderBatchSize+
					  ", DocumentBatchSize = " + m_DocumentBatchSize +
					  ", PickListBatchSize = " + m_PickListBatchSize +
					  ", FtsBatchSize = " + m_FtsBatchSize +
					  ", UserListBatchSize = " + m_UserListBatchSize +
					  ", PreferedGroup = ?"+
					  ", PreferedFilter = "+m_PreferredFilter+
					  ", DocSearchBatchSize = "+m_DocSearchBatchSize+
					  ",InitialZoomFactor = "+m_InitialZoomFactor+
					  ", ListViewContents = ?, NativeAppDocTypes = ?";
			queryStr += " WHERE CabinetId = "+nCabinetId+" AND UserIndex = "+nUserIndex;
			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, tempPreferedGroup);
			// String.valueOf turns a null field into the four-character text "null" rather than
			// SQL NULL.
			stmt.setString(2, String.valueOf(m_ListViewContents));
			stmt.setString(3, String.valueOf(m_NativeAppDocview));
			stmt.executeUpdate(); 	
			userConn.conn.commit();
		}
		catch(SQLException sqle) {
			try {
				EWNGLogger.debug("", sqle, "");
				// Any failure while rolling back is only logged, so the caller still receives the
				// original SQL error.
				userConn.conn.rollback();
			}
			catch(Exception ex) {
				EWNGLogger.debug("", ex, "");
			}
			throw new EWException(sqle.getMessage());
		}
		
		finally{
			try{
				if ( stmt != null )
				{
					stmt.close();
					stmt = null;
				}
				// Auto-commit is restored before the connection goes back to the pool, so the next
				// borrower does not inherit manual-commit mode.
				if (userConn != null)
					userConn.conn.setAutoCommit(true);
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle) {
				EWNGLogger.debug("", sqle, "");
				throw new EWException(sqle.getMessage());
			}
		}
		
	}

}
