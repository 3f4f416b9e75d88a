/*
 * Maps rows of the NDInvitation table to invitation objects and wraps the database calls that
 * create, look up, change and delete invitations. Each database method borrows a connection from
 * EWMapCabinet.ConnManager and runs a statement or stored routine. It converts any SQLException
 * into an EWException, then closes the statement and frees the connection in a finally block.
 * Instance methods such as inviteUser and inviteUserList send the public fields set by the caller
 * as parameters, while the static lookups build new objects from result rows. Two operations use a
 * PostgreSQL function returning one delimited string, or otherwise a stored procedure with output
 * parameters, depending on the DatabaseType setting.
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
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds one invitation as public mutable fields. Constructors trim string arguments, turn null
 * strings into empty ones, and parse date strings into calendars in the JVM default time zone.
 */
public class EWMapInvitation
{

	/**
	 * Full form used by the guid lookup: besides the row columns it carries the day difference
	 * computed at lookup time and three values read from the NDGroup row of the main group.
	 */
	EWMapInvitation(int invitationId, int mainGroupId, short cabinetId,int invitedByUser,String email,String userName,String password, String expiryDate,int folderIndex,int documentIndex,String comment,String guid, String startDate,int duration,int difference,String provisioning, String resellerPath,String groupName)
	{
		m_InvitationId = invitationId;
		m_MainGroupId = mainGroupId;
		m_CabinetId = cabinetId;
		m_InvitedByUser = invitedByUser;
		m_Email = (email == null)? "": email.trim();
		m_UserName = (userName == null)? "": userName.trim();
		m_Password = (password == null)? "": password.trim();
		m_ExpiryDate = EWUtility.fromStringToCal(expiryDate, java.util.TimeZone.getDefault());
		m_FolderIndex = folderIndex;
		m_DocumentIndex = documentIndex;
		m_Comment = (comment == null)? "": comment.trim();
		m_Guid = (guid == null)? "": guid.trim();
		m_StartDate = EWUtility.fromStringToCal(startDate, java.util.TimeZone.getDefault());
		m_Duration = duration;
		m_Difference = difference;
		m_Provisioning = (provisioning == null)? "": provisioning.trim();
		m_ResellerPath = (resellerPath == null)? "": resellerPath.trim();
		m_GroupName = (groupName == null)? "": groupName.trim();
	}

	/**
	 * Same as the full form, but m_Provisioning, m_ResellerPath and m_GroupName are not assigned
	 * and keep their Java default of null.
	 */
	EWMapInvitation( int invitationId, int mainGroupId, short cabinetId,int invitedByUser,String email,String userName,String password, String expiryDate,int folderIndex,int documentIndex,String comment,String guid, String startDate,int duration,int difference)
	{
		m_InvitationId = invitationId;
		m_MainGroupId = mainGroupId;
		m_CabinetId = cabinetId;
		m_InvitedByUser = invitedByUser;
		m_Email = (email == null)? "": email.trim();
		m_UserName = (userName == null)? "": userName.trim();
		m_Password = (password == null)? "": password.trim();
		m_ExpiryDate = EWUtility.fromStringToCal(expiryDate, java.util.TimeZone.getDefault());
		m_FolderIndex = folderIndex;
		m_DocumentIndex = documentIndex;
		m_Comment = (comment == null)? "": comment.trim();
		m_Guid = (guid == null)? "": guid.trim();
		m_StartDate = EWUtility.fromStringToCal(startDate, java.util.TimeZone.getDefault());
		m_Duration = duration;
		m_Difference = difference;
	}

	/**
	 * Used for rows read without a group lookup; m_Difference stays 0 and the three group fields
	 * stay null.
	 */
	EWMapInvitation( int invitationId, int mainGroupId, short cabinetId,int invitedByUser,String email,String userName,String password, String expiryDate,int folderIndex,int documentIndex,String comment,String guid, String startDate,int duration)
	{
		m_InvitationId = invitationId;
		m_MainGroupId = mainGroupId;
		m_CabinetId = cabinetId;
		m_InvitedByUser = invitedByUser;
		m_Email = (email == null)? "": email.trim();
		m_UserName = (userName == null)? "": userName.trim();
		m_Password = (password == null)? "": password.trim();
		m_ExpiryDate = EWUtility.fromStringToCal(expiryDate, java.util.TimeZone.getDefault());
		m_FolderIndex = folderIndex;
		m_DocumentIndex = documentIndex;
		m_Comment = (comment == null)? "": comment.trim();
		m_Guid = (guid == null)? "": guid.trim();
		m_StartDate = EWUtility.fromStringToCal(startDate, java.util.TimeZone.getDefault());
		m_Duration = duration;
	}

	/**
	 * Starts with zero ids, empty strings and both dates set to the current time by new
	 * GregorianCalendar(); m_Difference and the group fields are not assigned and keep their
	 * defaults.
	 */
	public EWMapInvitation()
	{
		m_InvitationId = 0;
		m_MainGroupId = 0;
		m_CabinetId = 0;
		m_InvitedByUser = 0;
		m_Email = "";
		m_UserName = "";
		m_Password = "";
		m_ExpiryDate = new GregorianCalendar();
		m_DocumentIndex = 0;
		m_FolderIndex = 0;
		m_Comment = "";
		m_Guid = "";
		m_StartDate = new GregorianCalendar();
		m_Duration = 0;
	}

	/**
	 * Sends this object's email, dates, target indexes, comment, inviting user, group and duration
	 * to NDInviteUser for the given cabinet. The cabinet argument is sent rather than m_CabinetId,
	 * which may then be overwritten from a returned row.
	 */
	public void inviteUser(short cabinetId) throws EWException
	{
		EWNewConnection userConn = null;
		CallableStatement cstmt = null;
		ResultSet rs;
		try
		{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapInvitation : inviteUser()");
			cstmt = userConn.conn.prepareCall("{CALL NDInviteUser(?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setShort(1	,cabinetId);
			EWUtility.setJdbc20String(cstmt,2	,m_Email);
			// Dates travel as text: fromCalToString on the way in, fromStringToCal when a row
			// comes back.
			EWUtility.setJdbc20String(cstmt,3	,EWUtility.fromCalToString(m_ExpiryDate));
			cstmt.setInt(4		,m_FolderIndex);
			cstmt.setInt(5		,m_DocumentIndex);
			EWUtility.setJdbc20String(cstmt,6	,	m_Comment);
			cstmt.setInt(7		,m_InvitedByUser);
			cstmt.setInt(8		,m_MainGroupId);
			EWUtility.setJdbc20String(cstmt,9	,EWUtility.fromCalToString(m_StartDate));
			cstmt.setInt(10		,m_Duration);
			cstmt.registerOutParameter(11		,java.sql.Types.INTEGER);
			cstmt.execute();

			// If the procedure returns a result set, each row overwrites this object's fields, so
			// with several rows the last one wins. With no result set the fields keep the values
			// that were sent.
			rs = cstmt.getResultSet();
			if(rs!=null)
			{
				while(rs.next())
				{
					m_InvitationId  = rs.getInt(1);
					m_MainGroupId = rs.getInt(2);
					m_CabinetId  = rs.getShort(3);
					m_InvitedByUser = rs.getInt(4);
					String email = rs.getString(5);
					String userName = rs.getString(6);
					String password = rs.getString(7);
					String expiryDate = rs.getString(8);
					m_FolderIndex = rs.getInt(9);
					m_DocumentIndex = rs.getInt(10);
					String comment = rs.getString(11);
					String guid = rs.getString(12);
					String startDate = rs.getString(13);
					m_Duration = rs.getInt(14);

					// Null columns become empty strings, matching what the constructors do.
					m_Email = (email == null)? "": email.trim();
					m_UserName = (userName == null)? "": userName.trim();
					m_Password = (password == null)? "": password.trim();
					// m_Difference and the group fields are not part of the returned row and are
					// left unchanged.
					m_ExpiryDate= EWUtility.fromStringToCal(expiryDate, java.util.TimeZone.getDefault());
					m_StartDate = EWUtility.fromStringToCal(startDate, java.util.TimeZone.getDefault());
					m_Comment = (comment == null)? "": comment.trim();
					m_Guid = (guid == null)? "": guid.trim();
				}
				rs.close();
				rs = null;
			}

		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			// Cleanup runs on success and on failure. A failing close is itself reported as an
			// EWException, which replaces any exception already in flight.
			try
			{
				if(cstmt != null)
					cstmt.close();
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
	 * Finds an invitation by login: the user name is matched case-insensitively by upper-casing
	 * both sides, and the password must match exactly after the argument is trimmed. Returns null
	 * when no row matches and the last matching row when several do.
	 */
	public static EWMapInvitation getInvitedUser(String strUserName,String strPassword) throws EWException
	{
		EWNewConnection userConn = null;
		EWMapInvitation mapInvitation  = null;

		String queryStr = null;
		PreparedStatement stmt = null;

		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitation : getInvitedUser(String strUserName, String strPassword)");

			// Columns are read below by position 1 to 14, so this SELECT * depends on the column
			// order of NDInvitation.
			queryStr ="SELECT * FROM NDInvitation WHERE UPPER(UserName) = ? AND Password = ?";
			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, strUserName.trim().toUpperCase());
			stmt.setString(2, strPassword.trim());
			ResultSet rs = stmt.executeQuery();

			while(rs.next())
			{
				int tempInvitationId = 0;
				int tempMainGroupId = 0;
				short tempCabinetId = 0;
				int tempInvitedByUser = 0;
				String tempEmail = "";
				String tempUserName = "";
				String tempPassword = "";
				String tempExpiryDate = "";
				int tempFolderIndex = 0;
				int tempDocumentIndex = 0;
				String tempComment = "";
				String tempGuid = "";
				String tempStartDate = "";
				int tempDuration = 0;

				tempInvitationId =  rs.getInt(1);
				tempMainGroupId = rs.getInt(2);
				tempCabinetId =  rs.getShort(3);
				tempInvitedByUser = rs.getInt(4);
				// wasNull is checked right after each getString, so a SQL NULL becomes an empty
				// string and any other value is trimmed.
				tempEmail = rs.getString(5);	tempEmail = rs.wasNull() ? "": tempEmail.trim();
				tempUserName = rs.getString(6);	tempUserName = rs.wasNull() ? "": tempUserName.trim();
				tempPassword = rs.getString(7);	tempPassword = rs.wasNull() ? "": tempPassword.trim();
				tempExpiryDate = rs.getString(8); tempExpiryDate = rs.wasNull() ? "": tempExpiryDate.trim();
				tempFolderIndex = rs.getInt(9);
				tempDocumentIndex = rs.getInt(10);
				tempComment = rs.getString(11); tempComment = rs.wasNull() ? "": tempComment.trim();
				tempGuid = rs.getString(12); tempGuid = rs.wasNull() ? "": tempGuid.trim();
				tempStartDate = rs.getString(13); tempStartDate = rs.wasNull() ? "": tempStartDate.trim();
				tempDuration = rs.getInt(14);

				mapInvitation = new EWMapInvitation(tempInvitationId,tempMainGroupId,tempCabinetId,tempInvitedByUser, tempEmail,tempUserName ,tempPassword, tempExpiryDate,tempFolderIndex ,tempDocumentIndex,tempComment ,tempGuid ,tempStartDate ,tempDuration);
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
				if(stmt != null)
					stmt.close();

				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}

		return mapInvitation;
	}

	/**
	 * Looks up an invitation by its guid and rejects it with an EWException when it is suspended,
	 * expired or missing. Otherwise it returns the invitation together with provisioning, reseller
	 * path and group name from the NDGroup row of its main group.
	 */
	public static EWMapInvitation getInvitedUser(String guid) throws EWException
	{
		guid = guid.trim();
		EWNewConnection userConn = null;
		EWMapInvitation mapInvitation  = null;

		int tempInvitationId=0;
		int tempMainGroupId=0;
		short tempCabinetId=0;
		int tempInvitedByUser=0;
		String tempEmail="";
		String tempUserName="";
		String tempPassword="";
		String tempExpiryDate="";
		int tempFolderIndex=0;
		int tempDocumentIndex = 0;
		String tempComment = "";
		String tempGuid = "";
		String tempStartDate="";
		int tempDuration=0;
		int tempDiffer=0;
		String tempProvisioning="";
		String tempResellerPath="";
		String tempGroupName="";

		String queryStr = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;

		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitation : getInvitedUser(String guid)");
			// Current time, captured once and compared against each row's expiry date.
			GregorianCalendar gt=new GregorianCalendar();

			// Trimming the stored Guid on the database side lets a padded column value still match
			// the trimmed argument.
			queryStr ="SELECT * FROM NDInvitation WHERE LTRIM(RTRIM(Guid)) = ?" ;
			pstmt = userConn.conn.prepareStatement(queryStr);
			pstmt.setString(1, guid.trim());
			ResultSet rs = pstmt.executeQuery();
			int totalNo=0;
			// Every matching row is checked, and the values of the last row are the ones kept;
			// totalNo only tells whether any row was found.
			while(rs.next())
			{
				totalNo++;
				tempInvitationId =  rs.getInt(1);
				tempMainGroupId = rs.getInt(2);
				tempCabinetId =  rs.getShort(3);
				tempInvitedByUser = rs.getInt(4);
				tempEmail = rs.getString(5);	tempEmail = rs.wasNull() ? "": tempEmail.trim();
				tempUserName = rs.getString(6);	tempUserName = rs.wasNull() ? "": tempUserName.trim();
				tempPassword = rs.getString(7);	tempPassword = rs.wasNull() ? "": tempPassword.trim();
				tempExpiryDate = rs.getString(8); tempExpiryDate = rs.wasNull() ? "": tempExpiryDate.trim();
				tempFolderIndex = rs.getInt(9);
				tempDocumentIndex = rs.getInt(10);
				tempComment = rs.getString(11); tempComment = rs.wasNull() ? "": tempComment.trim();
				tempGuid = rs.getString(12); tempGuid = rs.wasNull() ? "": tempGuid.trim();
				tempStartDate = rs.getString(13); tempStartDate = rs.wasNull() ? "": tempStartDate.trim();
				tempDuration = rs.getInt(14);
				// calculateDays works from the current time and the expiry date. A negative result
				// is treated as expired below, and the value is also stored as m_Difference.
				tempDiffer=EWUtility.calculateDays(gt,EWUtility.fromStringToCalNormal(tempExpiryDate));

				// Equal start and expiry dates mark a suspended invitation. This test runs before
				// the expiry test, so such an invitation reports suspension even when its expiry
				// date has passed.
				if(EWUtility.fromStringToCalNormal(tempStartDate).equals(EWUtility.fromStringToCalNormal(tempExpiryDate)))
				{
					throw new EWException(" Your invitation is temporarily suspended by the owner of the document.");//throws Exception if invitation is suspended.
				}

				else if(tempDiffer < 0)
				{
					throw new EWException("Your invitation period has expired.");//throws Exception if invitation period has expired
				}
			}

			// Reached only when no row failed the checks above; zero rows means the guid matched
			// nothing.
			if(totalNo == 0)
				throw new EWException("Your invitation is terminated. Either Invitation has been deleted or invitation period expired.");//throws Exception if invitation does not exist.

			rs=null;
			// tempMainGroupId is an int, so the concatenation adds only digits. If no group row
			// exists the three group values stay empty strings; with several rows the last one
			// wins.
			queryStr ="SELECT CabinetProvisioning,ResellerPath,GroupName FROM NDGroup WHERE GroupIndex = " + tempMainGroupId ;
			stmt = userConn.conn.createStatement();
			rs = stmt.executeQuery(queryStr);

			while(rs.next())
			{
				tempProvisioning = rs.getString(1);
				tempResellerPath = rs.getString(2);
				tempGroupName = rs.getString(3);
			}

			// Uses the full constructor so the day difference and group values travel with the
			// result.
			mapInvitation = new EWMapInvitation(tempInvitationId,tempMainGroupId,tempCabinetId, tempInvitedByUser, tempEmail,tempUserName,tempPassword, tempExpiryDate, tempFolderIndex, tempDocumentIndex,tempComment, tempGuid,tempStartDate,tempDuration, tempDiffer, tempProvisioning,tempResellerPath, tempGroupName);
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
				// Both statements are closed, since the group query used a second statement on the
				// same connection.
				if(pstmt != null)
					pstmt.close();

				if(stmt != null)
					stmt.close();

				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return mapInvitation;
	}

	/**
	 * Deletes the invitation rows whose trimmed Guid equals the trimmed argument, inside an
	 * explicit transaction on the borrowed connection.
	 */
	public static void deleteInvitedUser(String guid) throws EWException
	{
		EWNewConnection userConn = null;

		String queryStr = null;
		PreparedStatement stmt = null;

		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitation : deleteInvitedUser(String guid)");
			// Auto-commit is switched off so the delete is applied by the commit below or undone
			// by the rollback in the catch block.
			userConn.conn.setAutoCommit(false);

			queryStr ="DELETE FROM NDInvitation WHERE ltrim(rtrim(Guid)) = ?";
			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, guid.trim());

			stmt.execute();

			userConn.conn.commit();
		}
		catch(SQLException sqle)
		{
			try
			{
				EWNGLogger.debug("",sqle,"");
				// If getNConnection itself failed, userConn is null here; the resulting exception
				// is absorbed by the inner catch, and the original SQL message is what gets
				// thrown.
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
				if(stmt != null)
					stmt.close();

				// Restores auto-commit before the connection is freed, so it is not released still
				// in manual-commit mode.
				if(userConn != null && userConn.conn != null)
					userConn.conn.setAutoCommit(true);

				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}
	}

	/**
	 * Bulk delete of invitations in one cabinet, keyed by the column chosen by type: d for
	 * DocumentIndex, u for InvitedByUser, f for FolderIndex, g for MainGroupId, in either letter
	 * case. For example (3, 57, 'F') runs DELETE FROM NDInvitation WHERE FolderIndex = 57 AND
	 * CabinetId = 3.
	 */
	public static void deleteInvitedUser(short nCabinetId,int nIndex,char type) throws EWException
	{
		EWNewConnection userConn = null;

		String queryStr = null;
		Statement stmt = null;

		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitation : deleteInvitedUser(short nCabinetId,int nIndex,char type)");
			userConn.conn.setAutoCommit(false);

			if ((type=='d')||(type=='D'))
				queryStr ="DELETE FROM NDInvitation WHERE DocumentIndex = " + nIndex + " AND CabinetId = " + nCabinetId;
			else if ((type=='u')||(type=='U'))
				queryStr ="DELETE FROM NDInvitation WHERE InvitedByUser = " + nIndex + " AND CabinetId = " + nCabinetId ;
			else if ((type=='f')||(type=='F'))
				queryStr ="DELETE FROM NDInvitation WHERE FolderIndex = " + nIndex + " AND CabinetId = " + nCabinetId;
			else if ((type=='g')||(type=='G'))
				queryStr ="DELETE FROM NDInvitation WHERE MainGroupId = " + nIndex + " AND CabinetId = " + nCabinetId ;

			// A plain Statement is used because the numeric values are already part of the text.
			// Commit and rollback follow the same pattern as the guid delete.
			stmt = userConn.conn.createStatement();
			stmt.execute(queryStr);
			userConn.conn.commit();

		}
		catch(SQLException sqle)
		{
			try
			{
				EWNGLogger.debug("",sqle,"");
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
				if(stmt != null)
					stmt.close();

				if(userConn != null && userConn.conn != null)
					userConn.conn.setAutoCommit(true);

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

	public Vector<String> emailConversion(String invitee) throws EWException
	{
		Vector<String> emailList = new Vector<String>();
		String list = "";
		int nb=0;
		char c = '\u00fc';
		// The comma at the cut point is dropped: the piece ends before it and the rest starts
		// after it.
		while(invitee.length() > 255)
		{
			list = invitee.substring(0,255);
			nb = list.lastIndexOf(",");
			list = list.substring(0,nb);
			list=list.replace(',',c);
			emailList.addElement(list);
			invitee = invitee.substring(nb+1,invitee.length());
		}
		// An empty remainder adds nothing, so an empty input returns an empty vector.
		if(invitee.length() > 0)
		{
			invitee=invitee.replace(',',c);
			emailList.addElement(invitee);
		}
		return emailList;
	}

	/**
	 * Invites every address in m_Email in one database call and returns one new invitation per
	 * returned record. The PostgreSQL variant runs when DatabaseType is POSTGRES in any letter
	 * case; a missing setting or any other value uses the stored-procedure variant.
	 */
	public Vector<EWMapInvitation> inviteUserList(short cabinetId) throws EWException
	{
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");
		if(strDataBaseType != null)
		{
			if("POSTGRES".equalsIgnoreCase(strDataBaseType))
				return inviteUserListPostGres(cabinetId);
			else
				return inviteUserListGeneral(cabinetId);
		}
		else
			return inviteUserListGeneral(cabinetId);
	}

	/**
	 * Calls the NDInviteUserList function, which returns one string: a numeric status, char 255,
	 * then records separated by char 254 whose fields are separated by char 255. The final
	 * character of the string is dropped before the records are parsed.
	 */
	public Vector<EWMapInvitation> inviteUserListPostGres(short cabinetId) throws EWException
	{
		EWNewConnection userConn = null;
		Vector<EWMapInvitation> invitationList = new Vector<EWMapInvitation>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int tempInvitationId = -1;
		// Values shared by every created invitation come from this object. The invitation id is -1
		// for all of them, since no id is parsed from the records.
		int tempMainGroupId = m_MainGroupId;
		short tempCabinetId = cabinetId;
		int tempInvitedByUser = m_InvitedByUser;
		String tempEmail = "";
		String tempUserName = "";
		String tempPassword = "";
		String tempExpiryDate = EWUtility.fromCalToString(m_ExpiryDate);
		int tempFolderIndex = m_FolderIndex;
		int tempDocumentIndex = m_DocumentIndex;
		String tempComment = m_Comment;
		String tempGuid="";
		String tempStartDate = EWUtility.fromCalToString(m_StartDate);
		int tempDuration = m_Duration;
		String strResults = "";
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitationList : inviteUserListPostGres()");

			// Changes m_Email on this object: a trailing char 255 is appended and every comma
			// becomes char 255, so a@x,b@y is sent as a@x, 255, b@y, 255. A second call on the
			// same object appends another terminator.
			m_Email = m_Email + '\u00ff';
			m_Email = m_Email.replace(',','\u00ff');

			pstmt = userConn.conn.prepareStatement("select NDInviteUserList(?,?,?,?,?,?,?,?,?,?)");
			pstmt.setShort(1	,cabinetId);
			pstmt.setString(2	,EWUtility.fromCalToString(m_ExpiryDate));
			pstmt.setInt(3		,m_FolderIndex);
			pstmt.setInt(4		,m_DocumentIndex);
			pstmt.setString(5	,m_Comment);
			pstmt.setInt(6		,m_InvitedByUser);
			pstmt.setInt(7		,m_MainGroupId);
			pstmt.setString(8	,EWUtility.fromCalToString(m_StartDate));
			pstmt.setInt(9		,m_Duration);
			pstmt.setString(10	,m_Email);

			pstmt.execute();

			rs = pstmt.getResultSet();
			if(rs!=null)
			{
				if(rs.next()){
					strResults = rs.getString(1);
				}
			}
			// indexOf(255) searches for the character with code 255. A status other than 0 is
			// turned into the message from EWSessionBean.getMessage and thrown.
			int pos = strResults.indexOf(255);
			int status = Integer.parseInt(strResults.substring(0, pos));
			if(status !=0)
			{
				throw new EWException(EWSessionBean.getMessage(status));
			}
			strResults = strResults.substring(pos + 1);
			strResults = strResults.substring(0, strResults.length() - 1);
			if(strResults != null)
			{
				// StringTokenizer treats a run of delimiters as one and returns no empty tokens.
				// Each record therefore needs five non-empty fields, in order: email, user name,
				// password, guid and duration.
				StringTokenizer strInvitedUserList = new StringTokenizer(strResults,'\u00fe'+"");
				while(strInvitedUserList.hasMoreTokens())
				{
					String strInvitedUser = strInvitedUserList.nextToken();
					if(strInvitedUser != null)
					{
						StringTokenizer strInvitedUserProperty = new StringTokenizer(strInvitedUser,'\u00ff'+"");
						tempEmail = strInvitedUserProperty.nextToken();
						tempUserName = strInvitedUserProperty.nextToken();
						tempPassword = strInvitedUserProperty.nextToken();
						tempGuid = strInvitedUserProperty.nextToken();
						tempDuration = Integer.parseInt(strInvitedUserProperty.nextToken());

						invitationList.addElement(new EWMapInvitation(tempInvitationId,tempMainGroupId,tempCabinetId,tempInvitedByUser, tempEmail,tempUserName ,tempPassword, tempExpiryDate,tempFolderIndex ,tempDocumentIndex,tempComment ,tempGuid ,tempStartDate ,tempDuration));
					}
				}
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
				if(pstmt != null)
					pstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return invitationList;
	}

	/**
	 * Calls the NDInviteUserList stored procedure: parameter 11 returns a status and parameter 12
	 * a list of records, each ended by char 254, with fields separated by char 255.
	 */
	public Vector<EWMapInvitation> inviteUserListGeneral(short cabinetId) throws EWException
	{
		EWNewConnection userConn = null;
		Vector<EWMapInvitation> invitationList = new Vector<EWMapInvitation>();
		CallableStatement cstmt = null;
		int tempInvitationId = -1;
		int tempMainGroupId = m_MainGroupId;
		short tempCabinetId = cabinetId;
		int tempInvitedByUser = m_InvitedByUser;
		String tempEmail = "";
		String tempUserName = "";
		String tempPassword = "";
		String tempExpiryDate = EWUtility.fromCalToString(m_ExpiryDate);
		int tempFolderIndex = m_FolderIndex;
		int tempDocumentIndex = m_DocumentIndex;
		String tempComment = m_Comment;
		String tempGuid = "";
		String tempStartDate = EWUtility.fromCalToString(m_StartDate);
		int tempDuration = m_Duration;

		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitationList : inviteUserListGeneral()");
			m_Email = m_Email + '\u00ff';
			char c = '\u00fc';
			m_Email=m_Email.replace(',',c);

			cstmt = userConn.conn.prepareCall("{CALL NDInviteUserList(?,?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setShort(1	,cabinetId);
			EWUtility.setJdbc20String(cstmt,2	,EWUtility.fromCalToString(m_ExpiryDate));
			cstmt.setInt(3		,m_FolderIndex);
			cstmt.setInt(4		,m_DocumentIndex);
			EWUtility.setJdbc20String(cstmt,5	,m_Comment);
			cstmt.setInt(6		,m_InvitedByUser);
			cstmt.setInt(7		,m_MainGroupId);
			EWUtility.setJdbc20String(cstmt,8	,EWUtility.fromCalToString(m_StartDate));
			cstmt.setInt(9		,m_Duration);
			EWUtility.setJdbc20String(cstmt,10	,m_Email);
			cstmt.registerOutParameter(11	,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(12	,java.sql.Types.VARCHAR);

			cstmt.execute();
			int x = cstmt.getInt(11);

			// A non-zero status is reported through EWSessionBean.getMessage before the list is
			// read.
			if(x !=0)
				throw new EWException(EWSessionBean.getMessage(x));

			String tempList = cstmt.getString(12);
			// Each pass consumes one record up to the next char 254; text after the last 254 is
			// not parsed. For a record e, 255, u, 255, p, 255, g, 255, 30, the four 255 positions
			// split out e, u, p and g, and the trimmed tail 30 becomes the duration.
			while( (tempList !=null) && (!tempList.equalsIgnoreCase("")) && (tempList.indexOf((char)254) != -1) )
			{
				String tempInfo = tempList.substring(0,tempList.indexOf((char)254));

				int ind = tempInfo.indexOf((char)255);
				tempEmail = tempInfo.substring(0,ind);

				int ind1 = tempInfo.indexOf((char)255,ind+1);
				tempUserName = tempInfo.substring(ind+1,ind1);

				ind = tempInfo.indexOf((char)255,ind1+1);
				tempPassword = tempInfo.substring(ind1+1,ind);

				ind1 = tempInfo.indexOf((char)255,ind+1);
				tempGuid = tempInfo.substring(ind+1,ind1);

				tempDuration = Integer.parseInt(tempInfo.substring(ind1+1).trim());

				invitationList.addElement(new EWMapInvitation(tempInvitationId,tempMainGroupId,tempCabinetId,tempInvitedByUser, tempEmail,tempUserName ,tempPassword, tempExpiryDate,tempFolderIndex ,tempDocumentIndex,tempComment ,tempGuid ,tempStartDate ,tempDuration));
				// Drops the parsed record and its terminator so the loop moves to the next one.
				tempList = tempList.substring(tempList.indexOf((char)254)+1,tempList.length());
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
				if(cstmt != null)
					cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return invitationList;
	}

	/**
	 * Changes the duration of the invitation with the given guid and returns the string the
	 * database sends back for it. The variant is chosen by DatabaseType exactly as in
	 * inviteUserList.
	 */
	public static String changeInviteUser(String guid, int duration) throws EWException
	{
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");
		if(strDataBaseType != null)
		{
			if("POSTGRES".equalsIgnoreCase(strDataBaseType))
				return changeInviteUserPostGres(guid, duration);
			else
				return changeInviteUserGeneral(guid,duration);
		}
		else
			return changeInviteUserGeneral(guid, duration);
	}

	/**
	 * The function result is a status, char 255, then a value ended by another char 255; only that
	 * value is returned, so for 0, 255, v, 255 the method returns v.
	 */
	public static String changeInviteUserPostGres(String guid, int duration) throws EWException
	{
		EWNewConnection userConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strResults = "";
		String strEmailIdPlusDocId = "";
		
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitation : changeInviteUserPostGres()");

			pstmt = userConn.conn.prepareStatement("select NDChangeInvitedUser(?,?,?)");
			pstmt.setString(1	,guid.trim());
			pstmt.setInt(2		,duration);
			// The current time is passed as text, in the same format fromCalToString gives the
			// stored dates.
			pstmt.setString(3,	EWUtility.fromCalToString(new GregorianCalendar()));

			pstmt.execute();

			rs = pstmt.getResultSet();
			if(rs!=null)
			{
				if(rs.next()){
					strResults = rs.getString(1);
				}
			}
			int pos = strResults.indexOf(255);
			int status = Integer.parseInt(strResults.substring(0, pos));
			if(status !=0)
			{
				throw new EWException(EWSessionBean.getMessage(status));
			}
			strResults = strResults.substring(pos + 1);
			pos = strResults.indexOf(255);
			strEmailIdPlusDocId = strResults.substring(0,pos);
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
				if(pstmt != null)
					pstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return strEmailIdPlusDocId;
	}

	/**
	 * The status comes back in output parameter 4 and the returned value in parameter 5; a null
	 * value is returned as an empty string.
	 */
	public static String changeInviteUserGeneral(String guid, int duration) throws EWException
	{
		EWNewConnection userConn = null;
		CallableStatement cstmt = null;
		String EmailIdPlusDocId = "";

		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitation : changeInviteUserGeneral()");

			cstmt = userConn.conn.prepareCall("{CALL NDChangeInvitedUser(?,?,?,?,?)}");
			EWUtility.setJdbc20String(cstmt,1	,guid.trim());
			cstmt.setInt(2		,duration);
			cstmt.setString(3,	EWUtility.fromCalToString(new GregorianCalendar()));
			cstmt.registerOutParameter(4		,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5	,java.sql.Types.VARCHAR);

			cstmt.execute();

			int x = cstmt.getInt(4);

			if(x !=0)
				throw new EWException(EWSessionBean.getMessage(x));

			EmailIdPlusDocId = cstmt.getString(5);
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
				if(cstmt != null)
					cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		if(EmailIdPlusDocId == null)
			EmailIdPlusDocId = "";

		return EmailIdPlusDocId;
	}
	
	
	/**
	 * Lists the invitations one user created for one document in a given cabinet and main group.
	 * Unlike the login lookups, string columns are not null-checked here; the constructor turns
	 * null strings into empty ones.
	 */
	public static Vector<EWMapInvitation> getInvitedUserList(Short cabinetId,int mainGroupId,int userIndex,int documentIndex) throws EWException
	{
		EWNewConnection userConn = null;
		Vector<EWMapInvitation> invitationList  = new Vector<EWMapInvitation>();
		
		String queryStr = null;
		Statement stmt = null;

		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapInvitation : getInvitedUserList()");

			// userIndex is written as a quoted literal while the other values are bare numbers.
			// cabinetId is a Short object, so a null would appear in the query as the text null.
			queryStr ="SELECT * FROM NDInvitation WHERE InvitedByUser = '" + userIndex + "' AND DocumentIndex = "+documentIndex+" AND CabinetId ="+cabinetId+"  AND MainGroupId = "+mainGroupId;
			stmt = userConn.conn.createStatement();
			ResultSet rs = stmt.executeQuery(queryStr);
			while(rs.next())
			{
				int tempInvitationId = 0;
				int tempMainGroupId = 0;
				short tempCabinetId = 0;
				int tempInvitedByUser = 0;
				String tempEmail = "";
				String tempUserName = "";
				String tempPassword = "";
				String tempExpiryDate = "";
				int tempFolderIndex = 0;
				int tempDocumentIndex = 0;
				String tempComment = "";
				String tempGuid = "";
				String tempStartDate = "";
				int tempDuration = 0;

				tempInvitationId =  rs.getInt(1);
				tempMainGroupId = rs.getInt(2);
				tempCabinetId =  rs.getShort(3);
				tempInvitedByUser = rs.getInt(4);
				tempEmail = rs.getString(5);	
				tempUserName = rs.getString(6);	
				tempPassword = rs.getString(7);	
				tempExpiryDate = rs.getString(8);
				
				// Date text containing a plus sign is cut there and given a .000 suffix, so a
				// value ending in 10:15:30+05:30 ends in 10:15:30.000 before fromStringToCal
				// parses it. The offset itself is discarded.
				if(!"".equalsIgnoreCase(tempExpiryDate)) 
				{
					int nPos= tempExpiryDate.indexOf("+");
					if(nPos!=-1)
					{
						tempExpiryDate = tempExpiryDate.substring(0, nPos);
						tempExpiryDate = tempExpiryDate + ".000";
					}
				}
				tempFolderIndex = rs.getInt(9);
				tempDocumentIndex = rs.getInt(10);
				tempComment = rs.getString(11); 
				tempGuid = rs.getString(12);
				tempStartDate = rs.getString(13); 
				
				if(!"".equalsIgnoreCase(tempStartDate)) 
				{
					int nPos= tempStartDate.indexOf("+");
					if(nPos!=-1)
					{
						tempStartDate = tempStartDate.substring(0, nPos);
						tempStartDate = tempStartDate + ".000";
					}
				}
				tempDuration = rs.getInt(14);

				invitationList.addElement(new EWMapInvitation(tempInvitationId,tempMainGroupId,tempCabinetId,tempInvitedByUser, tempEmail,tempUserName,tempPassword,tempExpiryDate,tempFolderIndex ,tempDocumentIndex,tempComment ,tempGuid ,tempStartDate ,tempDuration));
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
				if(stmt != null)
					stmt.close();

				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return invitationList;
	}


	/**
	 * Public fields are read and written directly by callers; inviteUser and the list methods send
	 * them as call parameters.
	 */
	public int m_InvitationId;
	public int m_MainGroupId;
	public short m_CabinetId;
	public int m_InvitedByUser;
	public String m_Email;
	public String m_UserName;
	public String m_Password;
	/**
	 * Dates are kept as calendars; constructors parse them in the JVM default time zone, and they
	 * are sent back as text through fromCalToString.
	 */
	public GregorianCalendar m_ExpiryDate;
	public int m_FolderIndex;
	public int m_DocumentIndex;
	public String m_Comment;
	public String m_Guid;
	public GregorianCalendar m_StartDate;
	public int m_Duration;
	/**
	 * Day difference from calculateDays, set only by the two longest constructors; the others
	 * leave it 0.
	 */
	public int m_Difference;
	/**
	 * Set only by the full constructor from the NDGroup row; the other constructors leave these
	 * three fields null.
	 */
	public String m_Provisioning;
	public String m_ResellerPath;
	public String m_GroupName;
}
