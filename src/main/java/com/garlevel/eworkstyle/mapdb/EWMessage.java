/*
 * Holds one message row and moves messages between these objects and the NDMessage table, with
 * static helpers that also read and update NDUser rows. Instance methods create, edit and delete
 * the message described by the object's own fields through the NDAddNewMessage, NDEditMessage and
 * NDDeleteMessage routines, while static methods run direct SQL for listing, counting and flag
 * updates. Create and delete read the DatabaseType setting on each call and pick between two
 * paths: a PostgreSQL path that selects the routine as a function and splits a delimited text
 * result, and a general path that calls it as a stored procedure with OUT parameters. Every method
 * borrows one connection from EWMapCabinet.ConnManager and hands it back in a finally block. Each
 * SQLException, and some parse errors, reaches the caller as an EWException that carries only the
 * message text, and rows fetched by getAll pass through the package-private constructor, which
 * trims text and fills in defaults.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class EWMessage {
	/**
	 * Key of the message row. edit, delete and deletePostGres address the row by this value, so it
	 * must be set before those calls, and the create methods never write it.
	 */
	public int messageId;
	public short cabinetId;
	public int userIndex;
	/**
	 * Passed to NDEditMessage but not to NDAddNewMessage, and constructors without this argument
	 * set it to 0.
	 */
	public int inviteeId;
	public String subject = "";
	public String description = "";
	public String sender = "";
	public String receiver = "";
	public String owner = "";
	/**
	 * Null after the no-argument constructor; create and edit pass it through
	 * EWUtility.fromCalToString as text.
	 */
	public GregorianCalendar dispatchTime;
	/**
	 * The value 1 is what getNewMsgCount and getNewHistCount count, and both updateReadStatus and
	 * setHistory write 0. getAll lists higher values first.
	 */
	public int readStatus;
	public String accessFlag = "P"; //S/P Shared / Private
	public int senderIndex;
	/**
	 * In rows built by the package-private constructor, any negative stored value is held as -1.
	 */
	public int eventId; //Event message
	/**
	 * getAll returns only rows whose History equals the requested value, getNewHistCount counts
	 * rows with 1, and setHistory writes it.
	 */
	public int history;
	
	/**
	 * Leaves every field at its declared default: empty strings, access flag "P", a null dispatch
	 * time and zero numbers.
	 */
	public EWMessage() {
	}
	
	/**
	 * Same as the full public constructor, with inviteeId fixed at 0.
	 */
	public EWMessage(int messageId, short cabinetId, int userIndex, String subject, String description, String sender, String receiver,
			String owner, GregorianCalendar dispatchTime, int readStatus, String accessFlag, int senderIndex, int eventId, int history) {
		this(messageId, cabinetId, userIndex, 0, subject, description, sender, receiver, owner, dispatchTime, readStatus, accessFlag, senderIndex, eventId, history);
	}
	
	/**
	 * Copies each argument as given, with no trimming or null checks, so null strings stay null,
	 * unlike in the package-private constructor.
	 */
	public EWMessage(int messageId, short cabinetId, int userIndex, int inviteeId, String subject, String description, String sender, String receiver,
			String owner, GregorianCalendar dispatchTime, int readStatus, String accessFlag, int senderIndex, int eventId, int history) {
		this.messageId = messageId;
		this.cabinetId = cabinetId;
		this.userIndex = userIndex;
		this.inviteeId = inviteeId;
		this.subject = subject;
		this.description = description;
		this.sender = sender;
		this.receiver = receiver;
		this.owner = owner;
		this.dispatchTime = dispatchTime;
		this.readStatus = readStatus;
		this.accessFlag = accessFlag;
		this.senderIndex = senderIndex;
		this.eventId = eventId;
		this.history = history;
	}
	
	/**
	 * Delegates with inviteeId 0, and accessFlag, senderIndex and eventId keep their defaults of
	 * "P", 0 and 0.
	 */
	public EWMessage(int messageId, short cabinetId, int userIndex, String subject, String description, String sender, String receiver,
			String owner, GregorianCalendar dispatchTime, int readStatus, int history) {
		this(messageId, cabinetId, userIndex, 0, subject, description, sender, receiver, owner, dispatchTime, readStatus, history);
	}
	
	/**
	 * Sets every field except accessFlag, senderIndex and eventId, which keep their declared
	 * defaults.
	 */
	public EWMessage(int messageId, short cabinetId, int userIndex, int inviteeId, String subject, String description, String sender, String receiver,
			String owner, GregorianCalendar dispatchTime, int readStatus, int history) {
		this.messageId = messageId;
		this.cabinetId = cabinetId;
		this.userIndex = userIndex;
		this.inviteeId = inviteeId;
		this.subject = subject;
		this.description = description;
		this.sender = sender;
		this.receiver = receiver;
		this.owner = owner;
		this.dispatchTime = dispatchTime;
		this.readStatus = readStatus;
		this.history = history;
	}

	/**
	 * Used by getAll to turn one fetched row into an object. Null text becomes an empty string and
	 * other text is trimmed, a null access flag becomes "P", and the dispatch time text is parsed
	 * by EWUtility.fromStringToCal in the given time zone.
	 */
	EWMessage(int messageId, short cabinetId, int userIndex, int inviteeId, String subject, String description, String sender, String receiver, String owner,
			String dispatchTime, int readStatus, String accessFlag, TimeZone timeZone, int senderIndex, int eventId, int history) {
		this.messageId = messageId;
		this.cabinetId = cabinetId;
		this.userIndex = userIndex;
		this.inviteeId = inviteeId;
		this.subject = (subject == null ? "" : subject.trim());
		this.description = (description == null ? "" : description.trim());
		this.sender = (sender == null ? "" : sender.trim());
		this.receiver = (receiver == null ? "" : receiver.trim());
		this.owner = (owner == null ? "" : owner.trim());
		this.dispatchTime = EWUtility.fromStringToCal(dispatchTime, timeZone);
		this.readStatus = readStatus;
		this.accessFlag = (accessFlag == null ? "P" : accessFlag.trim());
		this.senderIndex = senderIndex;
		// Any negative id collapses to -1: for example, -7 becomes -1, while 0 and positive ids
		// pass through unchanged.
		this.eventId = (eventId >= 0 ? eventId : -1);
		this.history = history;
	}

	public void createMessages(Vector userInfos) throws EWException {
	}
	
	//Creates the message through NDAddNewMessage and returns the wrong users it reports
	public String create(short cabinetId, String userName, int mainGroupId) throws EWException {
		
		String strDataBaseType = null;
		
		// The setting is looked up on every call. Only a case-insensitive match of POSTGRES
		// chooses the function-style path; any other value, or no value, uses the stored-procedure
		// call.
		strDataBaseType = EWSessionBean.getIniValue( "DatabaseType" );			
		if( strDataBaseType != null ) {
			if( strDataBaseType.equalsIgnoreCase( "POSTGRES" ) ) {
				return createPostGres( cabinetId, userName,mainGroupId );
			}
			else {
				return createGeneral( cabinetId, userName,mainGroupId );
			}			
			
		}
		else {
			return createGeneral( cabinetId, userName,mainGroupId );
		}	
		
		
	}
	/**
	 * Runs NDAddNewMessage as a SELECT and reads its single text column, whose fields are
	 * separated by char 255. The first field is a status code, the second is skipped, and the
	 * third is returned as the wrong-user text.
	 */
	public String createPostGres(short cabinetId, String userName, int mainGroupId) throws EWException {
		EWNewConnection mapdbconn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strResults = "";
		int pos = 0;	
		int status = 0;
		String tempUserName = "";
		
		// A null user name is sent as an empty string.
		if( userName == null || userName.equals("") ) {
			tempUserName = "";

		}
		else {
			tempUserName = userName;
		}
		String wrongUsers = "";
		
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : createPostGres()" );
			
			pstmt = mapdbconn.conn.prepareStatement( "select NDAddNewMessage(?,?,?,?,?,?,?,?,?)" );		
			pstmt.setShort( 1, cabinetId );
			pstmt.setInt( 2, mainGroupId );			
			pstmt.setString( 3, tempUserName );
			
			pstmt.setString( 4, subject );
			// Pads the description field in place, so the object keeps the padded value after the
			// call. Null or empty becomes two spaces, and one character gets a trailing space, so
			// "x" becomes "x ". Longer text is sent unchanged.
			if( description == null || description.length() == 0 ) {
				description = "  ";
			}
			else if( description.length() == 1 ) {
				description = description + " ";
			}
			pstmt.setString( 5, description );
			pstmt.setString( 6, sender );
			pstmt.setString( 7, EWUtility.fromCalToString( dispatchTime ) );
			pstmt.setString( 8, accessFlag );
			pstmt.setInt( 9, senderIndex );

			pstmt.execute();
			// If no result set or no row comes back, strResults stays empty, indexOf returns -1
			// and substring(0, -1) throws; the general catch turns that into an EWException.
			rs = pstmt.getResultSet();
			if (rs != null){
				if( rs.next() )	
					strResults = rs.getString( 1 );
			}
			
			// Trace, with the delimiter written as |: a result "0|A|B|" gives status 0, then
			// "A|B|", then "B|", and returns "B". The string needs at least three delimiters or a
			// substring call throws.
			pos = strResults.indexOf( (char)255 );
			status = Integer.parseInt( strResults.substring( 0, pos ) );
			// A non-zero status becomes an EWException with the text from
			// EWSessionBean.getMessage. Because it is thrown inside the try, the catch for
			// Exception below rewraps it and keeps only that text.
			if( status != 0 ) {
				throw new EWException( EWSessionBean.getMessage( status ) );
			}					

			// Drops the status field, then drops the second field without reading it.
			strResults = strResults.substring( pos + 1 );
			pos = strResults.indexOf( (char)255 );

			strResults = strResults.substring( pos + 1 );
			pos = strResults.indexOf( (char)255 );
			
			// Text after the third delimiter is ignored.
			wrongUsers = strResults.substring(  0, pos );
		}
		catch( NumberFormatException nfe ) {
			// Reached when the first field is not an integer.
			EWNGLogger.debug("",nfe, "");
			throw new EWException( nfe.getMessage() );
		}
		catch( Exception backex ) {
			EWNGLogger.debug("",backex, "");
			throw new EWException( backex.getMessage() );
		}
		finally {
			// Runs even while an exception is in flight. If closing or freeing fails here, the new
			// EWException replaces the one being thrown.
			try {
				if( pstmt != null ) {
					pstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return wrongUsers;
	}
	/**
	 * Calls NDAddNewMessage as a stored procedure with nine inputs and three OUT parameters:
	 * status, a message id and the wrong-user text. The inputs follow the same order and padding
	 * as createPostGres, but text goes through EWUtility.setJdbc20String.
	 */
	public String createGeneral(short cabinetId, String userName, int mainGroupId) throws EWException {
		EWNewConnection mapdbconn = null;

		String tempUserName = "";
		
		if( userName == null || userName.equals("") ) {
			tempUserName = "";

		}
		else {
			tempUserName = userName;
		}
		int messageId = 0;
		int status = 0;
		String wrongUsers = "";
		java.sql.CallableStatement cstmt = null;
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : createGeneral()" );
			cstmt = mapdbconn.conn.prepareCall( "{call NDAddNewMessage(?,?,?,?,?,?,?,?,?,?,?,?)}" );		
			cstmt.setShort( 1, cabinetId );
			cstmt.setInt( 2, mainGroupId );			
			EWUtility.setJdbc20String(cstmt, 3, tempUserName);
			
			EWUtility.setJdbc20String(cstmt, 4, subject);
			if( description == null || description.length() == 0 ) {
				description = "  ";
			}
			else if( description.length() == 1 ) {
				description = description + " ";
			}

			EWUtility.setJdbc20String(cstmt, 5, description);
			EWUtility.setJdbc20String(cstmt, 6, sender);
			EWUtility.setJdbc20String(cstmt, 7, EWUtility.fromCalToString( dispatchTime ));
			EWUtility.setJdbc20String(cstmt, 8, accessFlag);
			cstmt.setInt( 9, senderIndex );
			// The OUT parameters must be registered before execute so that they can be read back
			// after it.
			cstmt.registerOutParameter( 10, Types.INTEGER );
			cstmt.registerOutParameter( 11, Types.INTEGER );
			cstmt.registerOutParameter( 12, Types.VARCHAR );
			cstmt.execute();
			
			// Status is checked before the other OUT values are read. A non-zero code is rethrown
			// through the catch below as an EWException with the same text.
			status = cstmt.getInt( 10 );
			
			if( status != 0 ) {
				throw new EWException( EWSessionBean.getMessage( status ) );
			}
					
			messageId = cstmt.getInt( 11 );
			// getString gives null when the procedure returns SQL NULL, so callers can receive
			// null as well as text.
			wrongUsers = cstmt.getString(12);
		}
		catch( Exception backex ) {
			EWNGLogger.debug("",backex, "");
			throw new EWException( backex.getMessage() );
		}
		finally {
			try {
				if( cstmt != null ) {
					cstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return wrongUsers;
	}
	/**
	 * Writes every field of this object back through NDEditMessage, taking the cabinet and user
	 * index from userInfo rather than from the object's own fields. The returned status is always
	 * 0, because any other value throws.
	 */
	public int edit(EWUser userInfo) throws EWException {
		EWNewConnection mapdbconn = null;
		int status = 0;

java.sql.CallableStatement cstmt = null;

		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : edit()" );
cstmt = mapdbconn.conn.prepareCall ( "{call NDEditMessage(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}" );		
cstmt.setInt( 1, messageId );
cstmt.setShort( 2, userInfo.cabinetId );
cstmt.setInt( 3, userInfo.userIndex );
cstmt.setInt( 4, inviteeId );
EWUtility.setJdbc20String ( cstmt,5, subject);
// Unlike the create methods, only a null or empty description is padded to two spaces; a
// one-character description is sent as is.
if( description == null || description.length() == 0 ) {
				description = "  ";
			}
EWUtility.setJdbc20String ( cstmt,6, description);
EWUtility.setJdbc20String ( cstmt,7, sender);
EWUtility.setJdbc20String ( cstmt,8, receiver);
EWUtility.setJdbc20String ( cstmt,9, owner);
EWUtility.setJdbc20String ( cstmt,10, EWUtility.fromCalToString( dispatchTime ));
cstmt.setInt( 11, readStatus );
EWUtility.setJdbc20String ( cstmt,12, accessFlag);
cstmt.setInt( 13, senderIndex );
// eventId and history are sent as held, so a -1 event id from a fetched row goes back as -1.
cstmt.setInt( 14, eventId );
	cstmt.setInt( 15, history );
cstmt.registerOutParameter( 16, Types.INTEGER );
cstmt.execute();
status = cstmt.getInt( 16 );
// Only SQLException is caught here, so this EWException reaches the caller directly without being
// rewrapped.
if( status != 0 ) {
				throw new EWException( EWSessionBean.getMessage( status ) );
			}					
		}
		catch( SQLException backex ) {
			EWNGLogger.debug("",backex, "");
			throw new EWException( backex.getMessage() );
		}
		finally {
			try {
				if( cstmt != null ) {
					cstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return status;
	}
	
	/**
	 * Chooses the delete path from DatabaseType the same way create does, then removes the row
	 * whose id is this object's messageId.
	 */
	public void delete() throws EWException {
		String strDataBaseType = null;
		
		strDataBaseType = EWSessionBean.getIniValue( "DatabaseType" );			
		if( strDataBaseType != null ) {
			if( strDataBaseType.equalsIgnoreCase( "POSTGRES" ) ) {
				deletePostGres( );
			}
			else {
				deleteGeneral( );
			}			
						
		}
		else {
			deleteGeneral( );
		}		
	}
	
	/**
	 * Runs NDDeleteMessage as a SELECT. The first char-255-delimited field of the text result is
	 * the status, and a non-zero status becomes an EWException. If the result has no delimiter,
	 * substring(0, -1) throws StringIndexOutOfBoundsException, which is not among the caught types
	 * and passes to the caller as is.
	 */
	public void deletePostGres() throws EWException {
		EWNewConnection mapdbconn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strResults = "";
		int pos = 0;
		int status = 0;
		
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : deletePostGres()" );
			pstmt = mapdbconn.conn.prepareStatement( "select NDDeleteMessage(?)" );		
			pstmt.setInt( 1, messageId );
			pstmt.execute();
			rs = pstmt.getResultSet();
			if (rs != null){
				if( rs.next() ) {
					strResults = rs.getString( 1 );
				}
			}
			
			pos = strResults.indexOf( (char)255 );
			status = Integer.parseInt( strResults.substring( 0, pos ) );

			// Neither handler below catches this EWException, so it leaves the method unchanged.
			if( status != 0 ) {
				throw new EWException( EWSessionBean.getMessage( status ) );
			}					
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		catch( NumberFormatException nfe ) {
			EWNGLogger.debug("",nfe, "");
			throw new EWException( nfe.getMessage() );
		}
		finally {
			try {
				if( pstmt != null ) {
					pstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
	}
	
	/**
	 * Calls NDDeleteMessage as a stored procedure whose second parameter returns the status; 0
	 * means success.
	 */
	public void deleteGeneral() throws EWException {
		EWNewConnection mapdbconn = null;
		int status = 0;
		CallableStatement cstmt = null;
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : deleteGeneral()" );
			cstmt = mapdbconn.conn.prepareCall( "{call NDDeleteMessage(?,?)}" );		
			cstmt.setInt( 1, messageId );
			cstmt.registerOutParameter( 2, Types.INTEGER );
			cstmt.executeUpdate();
			
			status = cstmt.getInt( 2 );

			if( status != 0 ) {
				throw new EWException( EWSessionBean.getMessage( status ) );
			}					
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( cstmt != null ) {
					cstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
	}

	/**
	 * Inbox in the JVM default time zone with history 0.
	 */
	public static Vector getAll(EWUser userInfo) throws EWException {
		return getAll(userInfo, TimeZone.getDefault(), 0);
	}
	
	/**
	 * Inbox in the given time zone with history 0.
	 */
	public static Vector getAll(EWUser userInfo, TimeZone timezone) throws EWException {
		return getAll(userInfo, timezone, 0);
	}
	
	/**
	 * Counts messages in the user's cabinet that are shared, or private to this user, and have
	 * ReadStatus 1. A count(*) query yields one row, so the first value is returned, and the
	 * trailing 0 is reached only if no row arrives.
	 */
	public static int getNewMsgCount(EWUser userInfo) throws EWException {
		EWNewConnection mapdbconn = null;
		int msgCount = 0;
		String queryStr = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : getNewMsgCount(EWUser userInfo)" );
			// UPPER on the column makes the flag match ignore case, so rows flagged s or p are
			// counted like S and P.
			queryStr =  "select count(*) " +
						"from NDMessage " + 
						"where NDMessage.CabinetId = " + userInfo.cabinetId +
						" AND (" + "UPPER(NDMessage.AccessFlag) = '" + "S".toUpperCase() + "' OR " + 
						"(NDMessage.UserIndex = " + userInfo.userIndex + " AND " + "UPPER(NDMessage.AccessFlag) = '" + "P".toUpperCase() + "'))" + 
						"AND NDMessage.ReadStatus = 1";

			stmt = mapdbconn.conn.createStatement();
			rs = stmt.executeQuery( queryStr );

			// Returning inside the loop still runs the finally block, so the connection is freed
			// before the count reaches the caller.
			while( rs.next() ) {
				msgCount = rs.getInt( 1 );
				return msgCount;
				
			}
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return 0;

	}	

	//Returns the in box messages
	public static Vector getAll(EWUser userInfo, TimeZone timeZone, int history) throws EWException {
		EWNewConnection mapdbconn = null;
		Vector messages = new Vector();
		String queryStr = null;
		Statement stmt = null;
		ResultSet rs = null;
		EWMessage ew = null;
		int tempMessageId = 0;
		short tempCabinetId = 0;
		int tempUserIndex = 0;
		int tempInviteeId = 0;
		String tempSubject = "";
		String tempDescription = "";
		String tempSender = "";
		String tempReceiver = "";
		String tempOwner = "";
		String tempDispatchTime = "";
		int tempReadStatus = 0;
		String tempAccessFlag = "";
		int tempSenderIndex = 0;
		int tempEventId = 0;
		int tempHistory = 0;
		
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : getAll(EWUser userInfo, TimeZone timeZone)" );
			// Selects the cabinet's messages that are shared or private to this user and whose
			// History equals the argument. Higher ReadStatus comes first, and within each status
			// the newest dispatch comes first.
			queryStr =  "select * " +
						"from NDMessage " + 
						"where NDMessage.CabinetId = " + userInfo.cabinetId +
						" AND (" + "UPPER(NDMessage.AccessFlag) = '" + "S".toUpperCase() + "' OR " + 
						"(NDMessage.UserIndex = " + userInfo.userIndex + " AND " + "UPPER(NDMessage.AccessFlag) = '" + "P".toUpperCase() + "'))" +
						" And history = " +  history + " ORDER BY readstatus DESC ,DispatchTime DESC ";
			stmt = mapdbconn.conn.createStatement();
			rs = stmt.executeQuery( queryStr );
			InputStream ins = null;
			// Columns are read by position, so this loop depends on the table's column order: id,
			// cabinet, user index, invitee, subject, description, sender, receiver, owner,
			// dispatch time, read status, access flag, sender index, event id and history.
			while( rs.next() ) {
				tempMessageId = rs.getInt( 1 );
				tempCabinetId = rs.getShort( 2 );
				tempUserIndex = rs.getInt( 3 );
				tempInviteeId = rs.getInt( 4 );
				tempSubject = rs.getString( 5 );
				// wasNull refers to the last column read, so it must follow each getString
				// directly. A null column becomes an empty string before trim can run on it.
				tempSubject = (rs.wasNull()?"":tempSubject.trim());
				tempDescription = rs.getString( 6 );
				tempDescription = (rs.wasNull()?"":tempDescription.trim());
				tempSender = rs.getString( 7 );
				tempSender = (rs.wasNull()?"":tempSender.trim());
				tempReceiver = "";
				// The receiver column is read as an ASCII stream, one byte per character. If the
				// stream is null or reading fails, the exception is logged, receiver stays empty
				// and the row is still added.
				ins = rs.getAsciiStream( 8 );
				try {
					StringBuilder sbf = new StringBuilder();
					int ch = ins.read();
					while (ch != -1) {
						sbf.append((char) ch);
						ch = ins.read();
					}
					tempReceiver = sbf.toString();
				} catch (Exception e) {
					EWNGLogger.debug("", e, "");
				}
				tempOwner = rs.getString( 9 );
				tempOwner = (rs.wasNull()?"":tempOwner.trim());
				tempDispatchTime = rs.getString( 10 );
				tempDispatchTime = (rs.wasNull()?"":tempDispatchTime.trim());

				// Everything from the first + onward is cut and .000 is appended, so "T+05"
				// becomes "T.000" before EWUtility.fromStringToCal parses it. Values without a +
				// pass unchanged.
				if( !tempDispatchTime.equalsIgnoreCase("") ) {
					int nPos = tempDispatchTime.indexOf("+");
					if (nPos != -1) {
						tempDispatchTime = tempDispatchTime.substring(0, nPos);
						tempDispatchTime += ".000";
					}
				}

				tempReadStatus = rs.getInt( 11 );
				tempAccessFlag = rs.getString( 12 );
				tempAccessFlag = (rs.wasNull()?"":tempAccessFlag.trim());
				tempSenderIndex = rs.getInt( 13 );
				tempEventId = rs.getInt( 14 );
				tempHistory = rs.getInt( 15 );
				// The constructor trims again and maps negative event ids to -1. A null access
				// flag column is already an empty string here, so it stays empty instead of
				// becoming P.
				ew = new EWMessage(tempMessageId, tempCabinetId, tempUserIndex, tempInviteeId, tempSubject, tempDescription, tempSender, 
						tempReceiver, tempOwner, tempDispatchTime, tempReadStatus, tempAccessFlag, timeZone, tempSenderIndex, tempEventId, tempHistory);
				messages.addElement( ew );
				
			}
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return messages;
	}	
	
	//Returns the users of the given user's cabinet and main group
	public static Vector getAllUsers(EWUser userInfo) throws EWException {
		EWNewConnection mapdbconn = null;
		Vector users = new Vector();
		String queryStr = null;
		Statement stmt = null;
		ResultSet rs = null;
		EWUser user = null;
		short tempCabinetId = 0;
		int tempMainGroupId = 0;
		int tempUserIndex = 0;
		String tempUserName = "";
		String tempEmail = "";
		String tempCity = "";
		String tempOnlineMessage = "";
		String tempOfflineMessage = "";
		String tempMessageList = "";
		
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : getAllUsers()" );
			queryStr =  "select CabinetId,MainGroupId,UserIndex,UserName,Email,City,OnlineMessage,OfflineMessage,MessageList " +
						"from NDUser " + 
						"where CabinetId = " + userInfo.getCabinetId() +
						" AND MainGroupId = " + userInfo.getMainGroupId() +
						" ORDER BY UserName";
			stmt = mapdbconn.conn.createStatement();
			rs = stmt.executeQuery( queryStr );
			// Rows arrive sorted by UserName, and the same wasNull pattern turns null text columns
			// into empty strings.
			while( rs.next() ) {
				tempCabinetId = rs.getShort( 1 );
				tempMainGroupId = rs.getInt( 2 );
				tempUserIndex = rs.getInt( 3 );
				tempUserName = rs.getString( 4 );
				tempUserName = (rs.wasNull() ? "" : tempUserName.trim());
				tempEmail = rs.getString( 5 );
				tempEmail = (rs.wasNull() ? "" : tempEmail.trim());
				tempCity = rs.getString( 6 );
				tempCity = (rs.wasNull() ? "" : tempCity.trim());
				tempOnlineMessage = rs.getString( 7 );
				tempOnlineMessage = (rs.wasNull() ? "" : tempOnlineMessage.trim());
				tempOfflineMessage = rs.getString( 8 );
				tempOfflineMessage = (rs.wasNull() ? "" : tempOfflineMessage.trim());
				tempMessageList = rs.getString( 9 );
				tempMessageList = (rs.wasNull() ? "" : tempMessageList.trim());
				user = new EWUser( tempCabinetId, tempMainGroupId, tempUserIndex, tempUserName, tempEmail, tempCity, tempOnlineMessage, 
						tempOfflineMessage, tempMessageList, 0 );
				users.addElement( user );
			}
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return users;
	}	
	
	/**
	 * Counts NDUser rows whose MainGroupId belongs to any group whose name matches strGroupName
	 * ignoring case, because both sides are upper-cased. A name matching several groups counts the
	 * users of all of them. strGroupName must not be null, since toUpperCase is called on it.
	 */
	public static int getUserCount(String strGroupName ) throws EWException {
		EWNewConnection mapdbconn = null;
		String queryStr = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int tempCount = 0;
		
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : getUserCount()" );
			queryStr =  "select count(*) from NDUser where  MainGroupId in ( select GroupIndex from ndgroup where UPPER(groupname) = ?)";
			stmt = mapdbconn.conn.prepareStatement( queryStr );
			stmt.setString( 1, strGroupName.toUpperCase() );
			rs = stmt.executeQuery();
			while( rs.next() ) {
				tempCount = rs.getInt( 1 );
				return tempCount;
			}
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return 0;
	}	

	/**
	 * Sets one message's History to the given value and its ReadStatus to 0 in a single committed
	 * statement.
	 */
	public static void setHistory(EWUser userInfo, int messageId, int history) throws EWException {
		EWNewConnection mapdbconn = null;
		String queryStr = null;
		Statement stmt = null;

		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : setHistory()" );
			// Auto-commit is turned off to allow an explicit commit or rollback, and it is turned
			// back on in finally, so the pooled connection goes back in auto-commit mode.
			mapdbconn.conn.setAutoCommit( false );
			queryStr =  "UPDATE NDMessage " +
						"SET History = " + history + ",ReadStatus = 0 " +
						"WHERE MessageId = " + messageId;
			
			stmt = mapdbconn.conn.createStatement();
			stmt.executeUpdate( queryStr );
			mapdbconn.conn.commit();
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			// If the connection was never obtained, the rollback itself fails and is only logged,
			// and the original SQLException is what reaches the caller.
			try { mapdbconn.conn.rollback(); } catch(Exception ex) { EWNGLogger.debug("",ex, ""); }
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				if( mapdbconn != null && mapdbconn.conn != null ) {
					mapdbconn.conn.setAutoCommit( true );
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
	}
	

	//Sets the current users online status to the specified onlineStatus.
	public static void setOnlineStatus(EWUser userInfo, String onlineStatus) throws EWException {
		EWNewConnection mapdbconn = null;
		String queryStr = null;
		PreparedStatement stmt = null;

		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : setOnlineStatus()" );
			mapdbconn.conn.setAutoCommit( false );
			// The new text is bound as a parameter, and the row is picked by the user's index and
			// cabinet id. The same commit, rollback and auto-commit restore pattern as setHistory
			// applies.
			queryStr =  "UPDATE NDUser " +
						"SET OnlineMessage = ? " +
						"WHERE UserIndex = '" + userInfo.userIndex + "' AND CabinetId = '" + userInfo.cabinetId + "'";
			
			stmt = mapdbconn.conn.prepareStatement( queryStr );
			stmt.setString( 1, onlineStatus );
			stmt.executeUpdate();
			mapdbconn.conn.commit();
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			try { mapdbconn.conn.rollback(); } catch(Exception ex) { EWNGLogger.debug("",ex, ""); }
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				if( mapdbconn != null && mapdbconn.conn != null ) {
					mapdbconn.conn.setAutoCommit( true );
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
	}
	
	//Sets the current users offline status to the specified offlineStatus.
	public static void setOfflineStatus(EWUser userInfo, String offlineStatus) throws EWException {
		EWNewConnection mapdbconn = null;
		String queryStr = null;
		PreparedStatement stmt = null;

		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : setOfflineStatus()" );
			mapdbconn.conn.setAutoCommit( false );
			// Same update pattern as setOnlineStatus, but it writes the OfflineMessage column.
			queryStr =  "UPDATE NDUser " +
						"SET OfflineMessage = ? " +
						"WHERE UserIndex = '" + userInfo.userIndex + "' AND CabinetId = '" + userInfo.cabinetId + "'";
			
			stmt = mapdbconn.conn.prepareStatement( queryStr );
			stmt.setString( 1, offlineStatus );
			stmt.executeUpdate();
			mapdbconn.conn.commit();
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			try { mapdbconn.conn.rollback(); } catch(Exception ex) { EWNGLogger.debug("",ex, ""); }
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				if( mapdbconn != null && mapdbconn.conn != null ) {
					mapdbconn.conn.setAutoCommit( true );
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
	}
	
	//Sets the current users message list to the specified setMessageList.
	public static void setMessageList(EWUser userInfo, String setMessageList) throws EWException {
		EWNewConnection mapdbconn = null;
		String queryStr = null;
		PreparedStatement stmt = null;

		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : setMessageList()" );
			mapdbconn.conn.setAutoCommit( false );
			
			//replace ',' with 'ü'
			char c = (char)252;
			
			// Every comma is swapped for char 252 before storing, so "a,b" is stored with char 252
			// between a and b. A null list skips the swap and is passed to setString unchanged.
			if( setMessageList != null )
				setMessageList = setMessageList.replace(',', c );
			
			queryStr =  "UPDATE NDUser " +
						"SET MessageList = ? " +
						"WHERE UserIndex = '" + userInfo.userIndex + "' AND CabinetId = '" + userInfo.cabinetId + "'";
			
			stmt = mapdbconn.conn.prepareStatement( queryStr );
			stmt.setString( 1, setMessageList );
			stmt.executeUpdate();
			mapdbconn.conn.commit();
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			try { mapdbconn.conn.rollback(); } catch(Exception ex) { EWNGLogger.debug("",ex, ""); }
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				if( mapdbconn != null && mapdbconn.conn != null ) {
					mapdbconn.conn.setAutoCommit( true );
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
	}
	

	//Deletes the specified message.
	public static void deleteMesg(EWUser userInfo, int mesgId) throws EWException {
		// Same DatabaseType switch as create and delete, but for an explicit message id instead of
		// this object's field.
		String strDataBaseType = null;
		
		strDataBaseType = EWSessionBean.getIniValue( "DatabaseType" );			
		if( strDataBaseType != null ) {
			if( strDataBaseType.equalsIgnoreCase( "POSTGRES" ) ) {
				deleteMesgPostGres( userInfo, mesgId );
			}
			else {
				deleteMesgGeneral( userInfo, mesgId );
			}			
						
		}
		else {
			deleteMesgGeneral( userInfo, mesgId );
		}		
	}
	
	/**
	 * Same function-style call and status parsing as deletePostGres, using mesgId in place of the
	 * object's messageId.
	 */
	public static void deleteMesgPostGres(EWUser userInfo, int mesgId) throws EWException {
		EWNewConnection mapdbconn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strResults = "";
		int pos = 0;
		int status = 0;
		
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : deleteMesgPostGres()" );
			pstmt = mapdbconn.conn.prepareStatement( "select NDDeleteMessage(?)" );		
			pstmt.setInt( 1, mesgId );
			pstmt.execute();
			rs = pstmt.getResultSet();
			if (rs != null){
				if( rs.next() ) {
					strResults = rs.getString( 1 );
				}
			}
			
			pos = strResults.indexOf( (char)255 );
			status = Integer.parseInt( strResults.substring( 0, pos ) );

			if( status != 0 ) {
				throw new EWException( EWSessionBean.getMessage( status ) );
			}					
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		catch( NumberFormatException nfe ) {
			EWNGLogger.debug("",nfe, "");
			throw new EWException( nfe.getMessage() );
		}
		finally {
			try {
				if( pstmt != null ) {
					pstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
	}
	/**
	 * Stored-procedure form of the delete for an explicit message id; OUT parameter 2 carries the
	 * status.
	 */
	public static void deleteMesgGeneral( EWUser userInfo, int mesgId) throws EWException {
		EWNewConnection mapdbconn = null;
		int status = 0;
		CallableStatement cstmt = null;
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : deleteMesgGeneral()" );
			cstmt = mapdbconn.conn.prepareCall( "{call NDDeleteMessage(?,?)}" );		
			cstmt.setInt( 1, mesgId );
			cstmt.registerOutParameter( 2, Types.INTEGER );
			cstmt.execute();
			
			status = cstmt.getInt( 2 );

			if( status != 0 ) {
				throw new EWException( EWSessionBean.getMessage( status ) );
			}					
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( cstmt != null ) {
					cstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				sqle.printStackTrace();
				throw new EWException( sqle.getMessage() );
			}
		}	
	}	
	//Updates the read status of the message with the given message id
	public static int updateReadStatus(EWUser userInfo, int mesgId) throws EWException {
		EWNewConnection mapdbconn = null;

		String queryStr = null;
		Statement stmt = null;
		int status = 0;
		String queryString = "";
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : updateReadStatus()" );
			mapdbconn.conn.setAutoCommit( false );
			queryString = "Update NDMessage set " +
					 "ReadStatus = 0 " + 
					 "where MessageId = "+mesgId;
			stmt = mapdbconn.conn.createStatement();
			// executeUpdate returns the number of rows changed, so the method returns 0 when no
			// message has that id.
			status = stmt.executeUpdate(queryString);		
			mapdbconn.conn.commit();
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			try { mapdbconn.conn.rollback(); } catch(Exception ex) { EWNGLogger.debug("",sqle, ""); }
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				if( mapdbconn != null && mapdbconn.conn != null ) {
					mapdbconn.conn.setAutoCommit( true );
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return status;
	}	
	/**
	 * Like getNewMsgCount, but it counts only messages with ReadStatus 1 that also have History 1.
	 * setHistory writes 0 to ReadStatus, so a message moved with it drops out of this count.
	 */
	public static int getNewHistCount(EWUser userInfo) throws EWException {
		EWNewConnection mapdbconn = null;
		int msgCount = 0;
		String queryStr = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			mapdbconn = ( EWNewConnection ) EWMapCabinet.ConnManager.getNConnection( "EWMessage : getNewHistCount(EWUser userInfo)" );
			queryStr =  "select count(*) " +
						"from NDMessage " + 
						"where NDMessage.CabinetId = " + userInfo.cabinetId +
						" AND (" + "UPPER(NDMessage.AccessFlag) = '" + "S".toUpperCase() + "' OR " + 
						"(NDMessage.UserIndex = " + userInfo.userIndex + " AND " + "UPPER(NDMessage.AccessFlag) = '" + "P".toUpperCase() + "'))" + 
						"AND NDMessage.ReadStatus = 1 "+
						"AND NDMessage.History = 1";

			stmt = mapdbconn.conn.createStatement();
			rs = stmt.executeQuery( queryStr );

			while( rs.next() ) {
				msgCount = rs.getInt( 1 );
				return msgCount;
				
			}
		}
		catch( SQLException sqle ) {
			EWNGLogger.debug("",sqle, "");
			throw new EWException( sqle.getMessage() );
		}
		finally {
			try {
				if( stmt != null ) {
					stmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection( mapdbconn );
				mapdbconn = null;
			}
			catch( SQLException sqle ) 	{
				EWNGLogger.debug("",sqle, "");
				throw new EWException( sqle.getMessage() );
			}
		}	
		return 0;

	}	
	
}
