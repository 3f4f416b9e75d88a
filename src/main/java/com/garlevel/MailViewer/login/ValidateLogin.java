/*
 * Reads and updates per-user mail records through a JDBC Connection: message counts, header lists
 * in sorted batches, doc ids by position, user sort settings, inserts of received messages and
 * their UIDs, deletes, read flags and mail server settings. Every database method first checks
 * dbConnect and answers "Not connected", a negative number or a failure header when it is null;
 * otherwise most return "1" on success or a message string on failure. calTotalMes stores the
 * count that getMessageHeadersInBatches uses to size its result, so it must run first for the same
 * user. Sort column and order are checked by orderByClause before they are appended to SQL.
 */
package com.garlevel.MailViewer.login;

import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.MailViewer.util.UtilityFunctions;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

public class ValidateLogin {

	private Connection dbConnect =null;
	/**
	 * Holds Long doc ids; getMessageHeader reads the id at a given index, so this list must be
	 * filled before that call.
	 */
	public Vector vDocs = new Vector();
	/**
	 * Set by calTotalMes and read by getMessageHeadersInBatches to clip the last batch.
	 */
	private int no_of_messages=0;
	private String User=null;
 
    public ValidateLogin() 
	{
	}
  
  	public int getNoOfMessages()
	{
	 	return no_of_messages;
	}
 
	public Vector getAllDocIds()
	{
		return vDocs;
	}

	public Connection getDBConnection()
	{
		return dbConnect;
	}

	public boolean connectedToDB()
	{
		if(dbConnect==null)
			return false;
		else
			return true;
	}

    public String calTotalMes(String username)
	{
	 
	 if(dbConnect==null)
		return "Not connected";

	 User=username;

	 // The trimmed name is kept in User and bound as a parameter, so surrounding spaces do not
	 // affect the match.
	 User=User.trim();
	 String sql=null;
	 PreparedStatement stmt=null;
	 ResultSet rs =null;


		try
		{
			sql="Select COUNT(*) as Total from MailMessages where UserName =?";

			stmt=dbConnect.prepareStatement(sql);
			stmt.setString(1,User);

			rs=stmt.executeQuery();
			// COUNT(*) yields a single row, so one next() positions on the total.
			rs.next();
			no_of_messages=rs.getInt(1);
		}
		catch(SQLException ex){
			return "Database query failed::"+ex.getMessage();
		}
		catch(java.lang.NumberFormatException ex){
			return "DB:numberformat exception";
		}
		finally
		{
			try{
				if(rs!=null)
				rs.close();
			}catch(SQLException sqlex){
				EWNGLogger.debug("", sqlex, "");
			}
			
			try{
			if(stmt!=null)
				stmt.close();
			}catch(SQLException sqlex){
				EWNGLogger.debug("", sqlex, "");
			}
		}
	 return "1";
 }

 public MessageHeaders getMessageHeader(int iPos)
 {
  if(dbConnect==null)
  {
	 // Failures come back as a MessageHeaders whose status carries the reason and whose other
	 // fields are empty or zero, never as null.
	 return new MessageHeaders("Not connected",0,"","","",0,false,false,"");
  }

  String sqlHeader="";
  boolean found=false;
  MessageHeaders msg=null;
  ResultSet Header=null;
  Statement query=null;

  try
  {
	// iPos is a zero-based index into vDocs; the id is appended to the SQL as a number.
	long docid =  ((Long) vDocs.elementAt(iPos)).longValue();
	query = dbConnect.createStatement();

	sqlHeader="Select * from MailMessages where Docid ="+docid;

	Header=query.executeQuery(sqlHeader);

	if(Header.next())
	{
		String sSender = Header.getString("MsgFrom");
		String sSubject = Header.getString("Subject");
		String sDate = Header.getString("Date_rcvd");
		sDate=getDateString(sDate);


		boolean bRead = Header.getBoolean("Read");
		boolean bAttachments = Header.getBoolean("Attachments");
		long lSize = Header.getLong("Size");
 
		String sStatus="1";
		msg = new MessageHeaders(sStatus,docid,sSender,sSubject,sDate,lSize,bRead,bAttachments,"");

		found=true;
	}
	
	// A doc id with no row is reported through the status text.
	if(!(found))
		msg = new MessageHeaders("DB:No such record exists",0,"","","",0,false,false,"");
  }
  catch(SQLException e)
  {
	  	EWNGLogger.debug("", e, "");
		msg = new MessageHeaders("Database query failed",0,"","","",0,false,false,"");
  }
  finally
  {
	  try
	  {
		if(Header!=null)
		  Header.close();
	  }
	  catch(SQLException ex1){
		  	EWNGLogger.debug("", ex1, "");
	  }
	  try
	  {
		if(query!=null)
		  query.close();
	  }
	  catch(SQLException ex1){
		  	EWNGLogger.debug("", ex1, "");
	  }
  }
  return msg;
 }

 public MessageHeaders[] getMessageHeadersInBatches(String sUserName,int start_rec,int iBatchSize,String sSortOn,String sSortOrder)
 {
  if(dbConnect==null)
  {
	 MessageHeaders[] returnMsg = new MessageHeaders[1];
	 returnMsg[0] =  new MessageHeaders("Not connected",0,"","","",0,false,false,"");

	 return returnMsg;
  }

  String sqlHeader="";
  MessageHeaders[] msg=null;
  ResultSet Header=null;
  PreparedStatement query=null;

  int recNo = 0;
  int entryNo = 0;
  int iNoOfRecs = 0;

  // The last batch is clipped to the stored count: with 23 messages, start 21 and batch size 10,
  // 21+10-1=30 exceeds 23, so 23-21+1=3 entries are allocated.
  if((start_rec+iBatchSize-1)>no_of_messages)
	  iNoOfRecs = no_of_messages - start_rec + 1;
  else
	  iNoOfRecs = iBatchSize;

  // If the query returns fewer rows than allocated, the remaining slots stay null.
  msg =  new MessageHeaders[iNoOfRecs];

  try
  {
	sqlHeader="Select * from MailMessages where UserName =?"+orderByClause(sSortOn,sSortOrder);

	query = dbConnect.prepareStatement(sqlHeader);
	query.setString(1,sUserName);

	Header=query.executeQuery();

	// start_rec is 1-based: rows before it are read and skipped, so a start of 21 skips the first
	// 20.
	while(Header.next())
	{
	 recNo++;

	 if(recNo<start_rec)
		continue;

	 long docid = Header.getLong("Docid");
	 String sSender = Header.getString("MsgFrom");
	 String sSubject = Header.getString("Subject");
	 String sDate = Header.getString("Date_rcvd");

	 sDate=getDateString(sDate);

	 boolean bRead = Header.getBoolean("Read");
	 boolean bAttachments = Header.getBoolean("Attachments");
	 long lSize = Header.getLong("Size");
	 String sStatus="1";
	 msg[entryNo] = new MessageHeaders(sStatus,docid,sSender,sSubject,sDate,lSize,bRead,bAttachments,"");

	 // Stops as soon as the array is full, so later rows are not read.
	 if((++entryNo)==iNoOfRecs)
		break;
    }
  }
  catch(SQLException e){
	  	EWNGLogger.debug("", e, "");
		// On failure the partial array is replaced by one entry carrying the failure status.
		msg=null;
		msg = new MessageHeaders[1];
		msg[0] = new MessageHeaders("Database query failed",0,"","","",0,false,false,"");
  }
  finally
  {
	  try
	  {
		if(Header!=null)
		  Header.close();
	  }
	  catch(SQLException ex1){
		  	EWNGLogger.debug("", ex1, "");
	  }

	  try
	  {
		if(query!=null)
		  query.close();
	  }
	  catch(SQLException ex1){
		  	EWNGLogger.debug("", ex1, "");
	  }
  }
  return msg;
 }

 /**
  * Builds the ORDER BY suffix only from a column name of letters, digits and underscores plus an
  * optional ASC or DESC in either case: "Subject" and "desc" give " Order By Subject desc", while
  * an empty column, a space or a quote makes it throw.
  */
 private static String orderByClause(String sSortOn,String sSortOrder) throws SQLException
 {
	String sOn = (sSortOn==null) ? "" : sSortOn.trim();
	String sOrder = (sSortOrder==null) ? "" : sSortOrder.trim();
	boolean bValidOn = sOn.length()>0;
	for(int i=0;i<sOn.length() && bValidOn;i++)
	{
		char c = sOn.charAt(i);
		bValidOn = Character.isLetterOrDigit(c) || c=='_';
	}
	boolean bValidOrder = sOrder.length()==0 || "ASC".equalsIgnoreCase(sOrder) || "DESC".equalsIgnoreCase(sOrder);
	if(!bValidOn || !bValidOrder)
		throw new SQLException("Invalid sort option");
	return " Order By "+sOn+" "+sOrder;
 }

 private String getDateString(String sDate)
 {
    // Splits on spaces and hyphens into year, month, day and time; "year-07-day 14:05:33" becomes
    // "day Jul year 14:05".
    StringTokenizer st=new StringTokenizer(sDate," -");
    String sYear =st.nextToken();
    String sMonth=st.nextToken();
    String sDay= st.nextToken();
    String sTime= st.nextToken();

    // Keeps only the first five characters of the time, i.e. hours and minutes.
    if(sTime.length()>5)
	sTime = sTime.substring(0,5);

    return sDay+" "+getMonth(Integer.parseInt(sMonth))+" "+sYear+" "+sTime;
 }

 /**
  * Maps 1 to 12 to English month abbreviations; any other value falls back to "Jan".
  */
 private String getMonth(int iMonth)
 {
	 switch(iMonth)
	 {
		 case 1:
			return "Jan";
		 case 2:
			return "Feb";
		 case 3:
			return "Mar";
		 case 4:
			return "Apr";
		 case 5:
			return "May";
		 case 6:
			return "Jun";
		 case 7:
			return "Jul";
		 case 8:
			return "Aug";
		 case 9:
			return "Sep";
		 case 10:
			return "Oct";
		 case 11:
			return "Nov";
		 case 12:
			return "Dec";
	 }

	 return "Jan";
 }



 /**
  * msgNo is a 1-based position in the user's list under the given sort; returns that row's docId,
  * -1 when no row has that position or the query fails, and -4002 when not connected.
  */
 public long getDocIdForMessage(int msgNo,String sUserName,String orderBy,String sortOrder)
 {
  PreparedStatement stmt = null;
  ResultSet rs = null;
  String sQuery="";

  if(dbConnect==null)
	return -4002;

  try{
   sQuery="Select docId from MailMessages where UserName=?"+orderByClause(orderBy,sortOrder);
   stmt=dbConnect.prepareStatement(sQuery);
   stmt.setString(1,sUserName);
   rs = stmt.executeQuery();
   int next = 0;
   long lDocId=-1;
   // The loop reads every row; only the row whose count equals msgNo sets lDocId.
   while(rs.next())
   { 
	if((++next)==msgNo)
	{
	 lDocId=rs.getLong("docId");
	}
   }
   return lDocId;
   }catch(SQLException ex1){
	   EWNGLogger.debug("", ex1, "");
	return -1;
   }finally
     {
		try{
    	  if(rs!=null)
		     rs.close();
		}catch(SQLException ex1){
			 EWNGLogger.debug("", ex1, "");
		}

		try{
    	  if(stmt!=null)
		     stmt.close();
		}catch(SQLException ex1){
			 EWNGLogger.debug("", ex1, "");
		}
     }
 }

 /**
  * Appends "emailId#SortOn#SortOrder" from the Master row to the caller's buffer and returns "1".
  */
 public String getUserSettings(String sUserName,StringBuffer sUserSettings)
 {
  PreparedStatement stmt=null;
  String sQuery="";
  ResultSet rs=null;

  if(dbConnect ==null)
	return "Not connected";
  
  try{
  sQuery="Select emailId,SortOn,SortOrder from Master where UserName=?";
  stmt=dbConnect.prepareStatement(sQuery);
  stmt.setString(1,sUserName.trim());
  rs=stmt.executeQuery();
  rs.next();
  sUserSettings.append(rs.getString("emailId"));
  sUserSettings.append("#");
  sUserSettings.append(rs.getString("SortOn"));
  sUserSettings.append("#");
  sUserSettings.append(rs.getString("SortOrder"));
  return "1";
  }catch(SQLException ex1){
	return "Database query failed:"+ex1.getMessage();
  }finally
	{
		try{
	    if(rs!=null)	
		 rs.close();
		}catch(SQLException ex1){
			EWNGLogger.debug("", ex1, "");
		}

		try{
	    if(stmt!=null)
		 stmt.close();
		}catch(SQLException ex1){
			EWNGLogger.debug("", ex1, "");
		}
	}
 }

 /**
  * Both sort values and the user name are trimmed before the update; the update returns "1" even
  * when no Master row matches.
  */
 public String setSortOptionForUser(String sUserName,String sSortOn,String sSortOrder)
 {
  PreparedStatement stmt=null;
  String sQuery="";

  if(dbConnect==null)
	return "Not connected";
  
  try{  
  sQuery="Update Master set SortOn=?,SortOrder=? Where UserName=?";
  stmt=dbConnect.prepareStatement(sQuery);
  stmt.setString(1,sSortOn.trim());
  stmt.setString(2,sSortOrder.trim());
  stmt.setString(3,sUserName.trim());
  stmt.executeUpdate();
  return "1";
  }catch(SQLException ex1){
	  return "Database query failed:"+ex1.getMessage();
  }
  finally
  {
	  try{
	      if(stmt!=null)
		      stmt.close();
	  }catch(SQLException ex1){
		   EWNGLogger.debug("", ex1, "");
	  }
  }

 }
 
 public String deleteRec(String sUserName,long lDocId)
 {
	PreparedStatement stmt=null;
    String sQuery="";

    if(dbConnect ==null)
  	return "Not connected";
    
    try{
    // The user name is bound as a parameter, while the doc id is appended as a number.
    sQuery="Delete from MailMessages where username=? and docid="+lDocId;
    stmt=dbConnect.prepareStatement(sQuery);
    stmt.setString(1,sUserName);
    stmt.executeUpdate();
    return "1";
    }catch(SQLException ex){
  	return "Database query failed:"+ex.getMessage();
    }
	finally
	{
		try{
			if(stmt!=null)
				stmt.close();
		}catch(SQLException ex1){
			 EWNGLogger.debug("", ex1, "");
		}
	 }
 }

 public String updateDatabase(String sUserName,int iDocId,
								MessageHeaders msgHeaders)
 {
  Statement stmt=null;
  String sQuery="";

  if(dbConnect ==null)
		return "Not connected";

  String sFrom = msgHeaders.getFromFieldValue();
  String sSubject = msgHeaders.getSubjectFieldValue();
  String sDate = msgHeaders.getDateFieldValue();
  long lSize = msgHeaders.getSizeFieldValue();
  boolean bAttachments = msgHeaders.getAttachmentFieldValue();

  // Only empty strings are rejected here; null values pass this check.
  if(("".equals(sUserName)) || ("".equals(sFrom)) || ("".equals(sSubject)) || ("".equals(sDate)))
		return "DB:null parameter encountered";

  // Each text value is passed through replaceString with a single quote and two single quotes
  // because it is then placed inside a single-quoted SQL literal.
  sFrom = UtilityFunctions.replaceString(sFrom,"'","''");
  sSubject = UtilityFunctions.replaceString(sSubject,"'","''");
  if(sUserName!=null)
	sUserName = UtilityFunctions.replaceString(sUserName,"'","''");
  if(sDate!=null)
	sDate = UtilityFunctions.replaceString(sDate,"'","''");

  try
  {
	stmt=dbConnect.createStatement();
	// New rows always start with Read set to false; the attachment flag and size come from
	// msgHeaders.
	sQuery ="INSERT INTO MailMessages (UserName,DocId,Date_Rcvd,Subject,MsgFrom,Read,Attachments,Size) values ('"+sUserName+"',"+iDocId+",'"+sDate+"','"+sSubject+"','"+sFrom+"',"+"false,"+bAttachments+","+lSize+")";
	stmt.executeUpdate(sQuery);
	return "1";
  }catch(SQLException ex){
	  return "Database query failed:"+ex.getMessage();
  }
   finally
     {
		try{
			if(stmt!=null)
			   stmt.close();
		}catch(SQLException ex1){
			EWNGLogger.debug("", ex1, "");
		}
     }

 }

 /**
  * Records a message UID against a server number and doc id in MessageUidList, doubling quotes in
  * the UID first because it is placed inside a quoted literal.
  */
 public String updateDbForMsgList(long lServerNo,int iMainDocId,String uid)
 {
  Statement stmt = null;
  String sQuery="";

  if(dbConnect ==null)
		return "Not connected";

  uid = UtilityFunctions.replaceString(uid,"'","''");

  try
  {
	stmt=dbConnect.createStatement();
	sQuery = "INSERT INTO MessageUidList (ServerNo,DocId,MsgUid) values "+
		  "("+lServerNo+","+iMainDocId+",'"+uid+"')";
	stmt.executeUpdate(sQuery);
	return "1";
   }catch(SQLException ex){
	return "Database query failed:"+ex.getMessage();
   }
   finally{
		   try{
				if(stmt!=null)
				  stmt.close();
			}catch(SQLException ex1){
				 EWNGLogger.debug("", ex1, "");
			}
	}
 }

 public String deleteMsgIdFromDb(long lDocId)
 {
  Statement stmt = null;
  String sQuery = "";

  if(dbConnect ==null)
		return "Not connected";

  try
  {
    stmt=dbConnect.createStatement();
    // Removes every UID row that belongs to the given doc id.
    sQuery="Delete * From MessageUidList Where DocId="+lDocId;
    stmt.executeUpdate(sQuery);
    return "1";
  }catch(SQLException ex){
	return "Database query failed:"+ex.getMessage();
  }finally{
		try{
				if(stmt!=null)
				stmt.close();
		}catch(SQLException ex1){
			 EWNGLogger.debug("", ex1, "");
		}
  }
 }

 public String markAsRead(long lDocId)
 {
	Statement stmt=null;
	String sQuery="";

	if(dbConnect ==null)
 	   return "Not connected";
    
	try
	{
	  stmt=dbConnect.createStatement();
	  // Sets Read to 1 for the doc id; no user name is part of the condition.
	  sQuery="Update MailMessages set Read=1 where DocId="+lDocId;
	  stmt.executeUpdate(sQuery);
	  return "1";
	}catch(SQLException ex){
		return "Database query failed:"+ex.getMessage();
	}finally{
		try{
		   if(stmt!=null)
			stmt.close();
		}catch(SQLException ex1){
			EWNGLogger.debug("", ex1, "");
		}
	}
 }

 /**
  * Returns the count of Mail rows for the user, or -1 both when not connected and on any
  * exception.
  */
 public short getNoOfServersForUser(String sUserName)
 {
  PreparedStatement stmt=null;
  String sQuery="";
  ResultSet rs=null;

  if(dbConnect ==null)
	return -1;

  short totalSrv=0;
  try
  {
  sQuery="SELECT COUNT(*) FROM Mail WHERE UserName =?";
  stmt=dbConnect.prepareStatement(sQuery);
  stmt.setString(1,sUserName);
  rs=stmt.executeQuery();
  rs.next();
  totalSrv=rs.getShort(1);
  return totalSrv;
  }
  catch(Exception ex){
	EWNGLogger.debug("", ex, "");
	if(ex instanceof SQLException)
	{
		return -1;
	}
	else
	{
		return -1;
	}
  }
  finally{
	  try{
		if(rs!=null)
		  rs.close();
	  }catch(SQLException ex1){
		  EWNGLogger.debug("", ex1, "");
	  }

	  try{
		if(stmt!=null)
		   stmt.close();
	  }catch(SQLException ex1){
		  EWNGLogger.debug("", ex1, "");
	  }
  }
 }

 public String getPOPServerInfoForUser(String sUserName,Vector servInfo)
 {
  PreparedStatement stmt=null;
  String sQuery="";
  ResultSet rs=null;

  if(dbConnect ==null)
	return "Not connected";

  if(servInfo == null)
	return "DB:null parameter encountered";

  try
  {
	sQuery="SELECT * FROM Mail WHERE UserName =?";
	stmt=dbConnect.prepareStatement(sQuery);
	stmt.setString(1,sUserName);
	rs=stmt.executeQuery();
	sQuery="";
	
	while(rs.next())
	{
		// Each row becomes "ServerNo##ServerIp##MailId##DeleteMsgs##NewMsgOnly"; sQuery is reused
		// as the buffer for that string.
		sQuery = rs.getString("ServerNo")+"##";
   		sQuery=sQuery+rs.getString("ServerIp")+"##";
  		sQuery=sQuery+rs.getString("MailId")+"##";
 		sQuery=sQuery+rs.getString("DeleteMsgs")+"##";
 		sQuery=sQuery+rs.getString("NewMsgOnly");						
  
	    servInfo.addElement(sQuery);
	}
	// "1" is returned even when no row matched, leaving servInfo unchanged.
	return "1";
  }
  catch(Exception ex){
	EWNGLogger.debug("", ex, "");
		
	// SQL errors and other exceptions get different prefixes so callers can tell them apart.
	if(ex instanceof SQLException)
	{
  		return "Database query failed:"+ex.getMessage();
	}
	else
	{
		return "0:"+ex.getMessage();
	}
  }
  finally{
	  try{
		if(rs!=null)
		  rs.close();
	  }catch(SQLException ex1){
		   EWNGLogger.debug("", ex1, "");
	  }

	  try{
		if(stmt!=null)
		   stmt.close();
	  }catch(SQLException ex1){
		  EWNGLogger.debug("", ex1, "");
	  }
  }
 }
}
