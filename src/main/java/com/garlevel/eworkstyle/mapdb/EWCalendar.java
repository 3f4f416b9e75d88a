/*
 * Models one NDCalendar row as a mutable bean and runs the calendar and meeting database
 * operations on it. Most writes first read the DatabaseType setting: for POSTGRES they run a
 * stored function through a select and split its text result on char 255, otherwise they use a
 * JDBC call escape whose output parameters carry a status code and any result. Reads select
 * NDCalendar rows, normalise each column, and build beans through the package-private string
 * constructor, which parses the stored times in a caller-chosen time zone. Each database method
 * borrows its own connection from EWMapCabinet.ConnManager and frees it in finally, and a nonzero
 * status or an SQLException surfaces as an EWException.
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
* This bean represents a calendar event and performs its database operations.
*/

public class EWCalendar{

/**
 * Fields follow NDCalendar's column order: the readers copy columns 1 to 17 of a select * into
 * them by position, so eventId is column 1 and organizationId column 17. edit and delete locate
 * the row by eventId.
 */
public int eventId;
public short cabinetId;
public int userIndex;
public String eventName = "";
/**
 * Start, end and reminder times are formatted with EWUtility.fromCalToString before binding, while
 * duration uses fromCalToStringNormal and is parsed back without a time zone.
 */
public GregorianCalendar startDate;
public GregorianCalendar endDate;
public int type;
public GregorianCalendar duration;
public String description = "";
public int priority;
/**
 * Defaults to "P"; getAll with loggedInFlag false keeps only rows whose AccessFlag, upper-cased,
 * equals S.
 */
public String accessFlag = "P";
/**
 * Stored as text and sent to the database unchanged; it plays no part in parsing the dates, which
 * use the TimeZone passed to the readers.
 */
public String curTimeZone = "";
public GregorianCalendar remTime;
/**
 * Defaults to "F"; getEventsWithReminders selects only rows whose RemFlag upper-cases to T, and
 * updateEventReminder writes F when a reminder is dismissed with remTime "00".
 */
public String remFlag = "F";
public String location = "";
/**
 * getAll treats a requested status of 2 as no filter; any other requested value must match this
 * column exactly.
 */
public int eventStatus;
/**
 * Links invitee events to a meeting: getEventsWithOrganizationId, modifyInviteeEvents and
 * getEventId select by it, and the name-based add methods overwrite it with -1 before inserting.
 */
public int organizationId;

/**
 * Leaves every calendar field null and the string fields at their declared defaults.
 */
EWCalendar(){}

/**
* This method is used to create Calendar Object
*/

public EWCalendar(int eventId,short cabinetId,int userIndex,String eventName,GregorianCalendar startDate,GregorianCalendar endDate,int type,GregorianCalendar duration,String description,int priority,String accessFlag,GregorianCalendar remTime,String remFlag,int eventStatus,int organizationId){

  // Stores each reference as given, so the calendars are shared with the caller and later changes
  // to them show in this bean; curTimeZone and location keep their defaults.
  this.eventId = eventId;
  this.cabinetId = cabinetId;
  this.userIndex = userIndex;
  this.eventName = eventName;
  this.startDate = startDate;
  this.endDate = endDate;
  this.type = type;
  this.duration = duration;
  this.description = description;
  this.priority = priority;
  this.accessFlag = accessFlag;
  this.remTime = remTime;
  this.remFlag = remFlag;
  this.eventStatus = eventStatus;
  this.organizationId = organizationId;
  
}

/**
 * Same as the previous constructor but also sets curTimeZone; location stays "".
 */
public EWCalendar(int eventId, short cabinetId, int userIndex, String eventName, GregorianCalendar startDate, GregorianCalendar endDate, int type, GregorianCalendar duration, String description, int priority, String accessFlag, String curTimeZone, GregorianCalendar remTime, String remFlag, int eventStatus, int organizationId){

  this.eventId = eventId;
  this.cabinetId = cabinetId;
  this.userIndex = userIndex;
  this.eventName = eventName;
  this.startDate = startDate;
  this.endDate = endDate;
  this.type = type;
  this.duration = duration;
  this.description = description;
  this.priority = priority;
  this.accessFlag = accessFlag;
  this.curTimeZone = curTimeZone;
  this.remTime = remTime;
  this.remFlag = remFlag;
  this.eventStatus = eventStatus;
  this.organizationId = organizationId;

}

/**
 * Takes every field as an already-built value; no trimming or null defaulting is applied, so a
 * null string passed here is stored as null.
 */
public EWCalendar(int eventId,
				  short cabinetId,
				  int userIndex,
				  String eventName,
				  GregorianCalendar startDate,
				  GregorianCalendar endDate,
				  int type,
                  GregorianCalendar duration,
                  String description,
				  int priority,
				  String accessFlag,
				  String curTimeZone,
				  GregorianCalendar remTime,
				  String remFlag,
				  String location,
				  int eventStatus,
				  int organizationId){

  this.eventId = eventId;
  this.cabinetId = cabinetId;
  this.userIndex = userIndex;
  this.eventName = eventName;
  this.startDate = startDate;
  this.endDate = endDate;
  this.type = type;
  this.duration = duration;
  this.description = description;
  this.priority = priority;
  this.accessFlag = accessFlag;
  this.curTimeZone = curTimeZone;
  this.remTime = remTime;
  this.remFlag = remFlag;
  this.location = location;
  this.eventStatus = eventStatus;
  this.organizationId = organizationId;

}

/**
 * Converting constructor used by the readers, which pass column text and the zone to parse it in.
 * A null name, description or location becomes "", a null access flag "P" and a null reminder flag
 * "F"; non-null values of those five are trimmed, while curTimeZone is stored as passed.
 */
EWCalendar(int eventId,
		   short cabinetId,
		   int userIndex,
		   String eventName,
		   String startDate,
		   String endDate,
		   int type,
           String duration,
           String description,
		   int priority,
		   String accessFlag,
		   String curTimeZone,
		   TimeZone timeZone,
		   String remTime,
		   String remFlag,
		   String location,
		   int eventStatus,
		   int organizationId)
{
  this.eventId = eventId;
  this.cabinetId = cabinetId;
  this.userIndex = userIndex;
  this.eventName = eventName == null ? "" : eventName.trim();
  // Start, end and reminder text are parsed in the supplied timeZone, so the same stored text
  // yields different instants for different zones; duration is parsed without one.
  this.startDate = EWUtility.fromStringToCal(startDate, timeZone);
  this.endDate = EWUtility.fromStringToCal(endDate, timeZone);
  this.type = type;
  this.duration = EWUtility.fromStringToCalNormal(duration);
  this.description = description == null ? "" : description.trim();
  this.priority = priority;
  this.accessFlag = accessFlag == null ? "P" : accessFlag.trim();
  this.curTimeZone = curTimeZone;
  this.remTime = EWUtility.fromStringToCal(remTime, timeZone);
  this.remFlag = remFlag == null ? "F" : remFlag.trim();
  this.location = location == null ? "" : location.trim();
  this.eventStatus = eventStatus;
  this.organizationId = organizationId;
}

/**
* This method is used to add new event in calendar
*	@param userinfo bean EWUser for user who is adding event.
*	@return Returns the event id of event created.
*/

public int add(EWUser userInfo) throws EWException
{
		// The DatabaseType setting picks the protocol: POSTGRES in any letter case selects the
		// function form, while any other value or a missing setting falls back to the call escape.
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");	
		if (strDataBaseType != null)
		{
			if("POSTGRES".equalsIgnoreCase(strDataBaseType))  
			{
				return addPostGres(userInfo);
			}
		else
			{
				return addGeneral(userInfo);
			}
		}
		else
		{
			return addGeneral(userInfo);
		}
}

/**
 * Inserts this bean as a new event through the NDAddNewEvent function and returns the id parsed
 * from its text result. Cabinet and user index are taken from userInfo, not from this bean's own
 * cabinetId and userIndex fields.
 */
public int addPostGres(EWUser userInfo) throws EWException{
  EWNewConnection userConn = null;
  PreparedStatement pstmt = null;
  String strResults = "";
  int eventId = 0;
  ResultSet rs = null;
  try{
	// The label passed to getNConnection names the calling method; the connection is handed back
	// in finally whether or not the insert succeeds.
	userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : addPostGres()");   
	// The select form makes the function's return value the single column of a one-row result set;
	// the placeholders must match the function's 16 arguments in order.
	pstmt = userConn.conn.prepareStatement("select NDAddNewEvent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	pstmt.setShort(1,userInfo.cabinetId);
	pstmt.setInt(2,userInfo.userIndex);
	pstmt.setString(3,this.eventName);
	// Times are bound as formatted strings rather than timestamps, so the function receives the
	// exact text fromCalToString produces.
	pstmt.setString(4,EWUtility.fromCalToString(this.startDate));
	pstmt.setString(5,EWUtility.fromCalToString(this.endDate));
	pstmt.setInt(6,this.type);
	pstmt.setString(7,EWUtility.fromCalToStringNormal(this.duration));
	pstmt.setString(8,this.description);
	pstmt.setInt(9,this.priority);
	pstmt.setString(10,this.accessFlag);
	pstmt.setString(11,this.curTimeZone);
	pstmt.setString(12,EWUtility.fromCalToString(this.remTime));
	pstmt.setString(13,this.remFlag);
	pstmt.setString(14,this.location);
	pstmt.setInt(15,this.eventStatus);
	pstmt.setInt(16,this.organizationId);
	pstmt.execute();
	// strResults keeps its initial value unless the function returns a row.
	rs = pstmt.getResultSet();

	if(rs != null){
      if (rs.next() == true)
		strResults = rs.getString(1);
    }
	
	// result holds the status followed by the event id, each terminated by char 255
	int pos = strResults.indexOf((char)255);
    // Writing char 255 as <255>, a result of "0<255>42<255>" gives pos 1 and status 0; a nonzero
    // status is turned into its configured message by EWSessionBean.getMessage and thrown instead
    // of returning an id.
    int status = Integer.parseInt(strResults.substring(0,pos));
    if(status!=0)
        throw new EWException(EWSessionBean.getMessage(status));

    // Dropping the status and its terminator leaves "42<255>", and the text before the next
    // terminator parses as event id 42.
    strResults = strResults.substring(pos + 1);
    pos = strResults.indexOf((char)255);

    eventId = Integer.parseInt(strResults.substring(0, pos));
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(NumberFormatException nfe){
    EWNGLogger.debug("",nfe,"");
    throw new EWException(nfe.getMessage());
  }finally{
    // Closing the statement also closes its result set, so rs needs no close of its own; an
    // exception thrown in this block replaces any exception already leaving the try.
    try{
      if(pstmt != null)
        pstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  return eventId;
}

/**
 * Call-escape form of the insert: inputs 1 to 16 mirror the function form, and two INTEGER outputs
 * return the status (17) and the new event id (18).
 */
public int addGeneral(EWUser userInfo) throws EWException{
  EWNewConnection userConn = null;
  CallableStatement cstmt = null;
  int eventId = 0;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : addGeneral()");   
    cstmt = userConn.conn.prepareCall("{call NDAddNewEvent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

    cstmt.setShort(1,userInfo.cabinetId);
    cstmt.setInt(2,userInfo.userIndex);

    // String inputs go through EWUtility.setJdbc20String rather than setString, while shorts and
    // ints are bound directly.
    EWUtility.setJdbc20String(cstmt,3,this.eventName);
    EWUtility.setJdbc20String(cstmt,4,EWUtility.fromCalToString(this.startDate));
    EWUtility.setJdbc20String(cstmt,5,EWUtility.fromCalToString(this.endDate));

    cstmt.setInt(6, this.type);

    EWUtility.setJdbc20String(cstmt,7,EWUtility.fromCalToStringNormal(this.duration));

    EWUtility.setJdbc20String(cstmt,8,this.description);

    cstmt.setInt(9,this.priority);

    EWUtility.setJdbc20String(cstmt,10,this.accessFlag);
    EWUtility.setJdbc20String(cstmt,11,this.curTimeZone);

    EWUtility.setJdbc20String(cstmt,12,EWUtility.fromCalToString(this.remTime));

    EWUtility.setJdbc20String(cstmt,13,this.remFlag);

    EWUtility.setJdbc20String(cstmt,14,this.location);
    cstmt.setInt(15,this.eventStatus);
    cstmt.setInt(16,this.organizationId);

    // Outputs are registered before execute, since JDBC reads them with getInt only after a
    // registered call has run.
    cstmt.registerOutParameter(17,Types.INTEGER);

    cstmt.registerOutParameter(18,Types.INTEGER);

    cstmt.execute();
    int x = cstmt.getInt(17);
    // The id in output 18 is read only after a zero status, so a failed insert throws rather than
    // returning an id.
    if(x != 0)
      throw new EWException(EWSessionBean.getMessage(x));

    eventId = cstmt.getInt(18);
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  return eventId;
}

/**
* This method is used to add new event in calendar
*	@param cabinetId,userName,mainGroupId.
*	@return Returns the event id of event created.
*/

public int add(short cabinetId,String userName,int mainGroupId) throws EWException
{
	String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");	
	if (strDataBaseType != null)
	{
		if("POSTGRES".equalsIgnoreCase(strDataBaseType))
		{
			return addPostGres(cabinetId,userName,mainGroupId);
		}
		else
		{
			return addGeneral(cabinetId,userName,mainGroupId);
		}
	}
	else
	{
			return addGeneral(cabinetId,userName,mainGroupId);
	}
}

/**
 * Name-based insert through the function form: the user is identified by name instead of index,
 * and mainGroupId is the 17th and last argument.
 */
public int addPostGres(short cabinetId,String userName,int mainGroupId) throws EWException{
  EWNewConnection userConn = null;
  PreparedStatement pstmt = null;
  String strResults = "";
  int eventId = 0;
  ResultSet rs = null;
  String tempUserName = userName;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : addPostGres()");   
    pstmt = userConn.conn.prepareStatement("select NDAddNewEvent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

    pstmt.setShort(1,cabinetId);
    pstmt.setString(2,tempUserName);

	pstmt.setString(3,this.eventName);	
	pstmt.setString(4,EWUtility.fromCalToString(this.startDate));
	pstmt.setString(5,EWUtility.fromCalToString(this.endDate));

    pstmt.setInt(6,this.type);

    pstmt.setString(7,EWUtility.fromCalToStringNormal(this.duration));

	pstmt.setString(8,this.description);

	pstmt.setInt(9,this.priority);

	pstmt.setString(10,this.accessFlag);
	pstmt.setString(11,this.curTimeZone);

	pstmt.setString(12,EWUtility.fromCalToString(this.remTime));
	
	pstmt.setString(13,this.remFlag);

	pstmt.setString(14,this.location);
	
	pstmt.setInt(15,this.eventStatus);

    // Overwriting the field rather than binding -1 directly leaves this bean's organizationId at
    // -1 after the call, whether or not the insert then succeeds.
    this.organizationId = -1;
	pstmt.setInt(16,this.organizationId);
	pstmt.setInt(17,mainGroupId);

    pstmt.execute();
    rs = pstmt.getResultSet();
    if(rs != null){
      if (rs.next() == true)
		strResults = rs.getString(1);
    }

    // Parsed like the EWUser overload: the status precedes the first char 255 and the event id
    // precedes the second.
    int pos = strResults.indexOf((char)255);
    int status = Integer.parseInt(strResults.substring(0,pos));
    if(status!=0)
      throw new EWException(EWSessionBean.getMessage(status));
    strResults = strResults.substring(pos + 1);
    pos = strResults.indexOf((char)255);

    eventId = Integer.parseInt(strResults.substring(0, pos));
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(NumberFormatException nfe){
    EWNGLogger.debug("",nfe,"");
    throw new EWException(nfe.getMessage());
  }catch(Exception sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }
  finally{
    try{
      if(pstmt != null)
        pstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  return eventId;
}

/**
 * Call-escape form of the name-based insert with 19 parameters: outputs stay at 17 (status) and 18
 * (event id), and mainGroupId follows them as input 19, whereas the function form takes it as
 * argument 17.
 */
public int addGeneral(short cabinetId,String userName,int mainGroupId) throws EWException{
  EWNewConnection userConn = null;
  CallableStatement cstmt = null;
  String tempUserName = userName;
  int eventId = 0;
  try{
	userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : addGeneral()");   
	cstmt = userConn.conn.prepareCall("{call NDAddNewEvent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

	cstmt.setShort(1,cabinetId);

	EWUtility.setJdbc20String(cstmt,2,tempUserName);
	EWUtility.setJdbc20String(cstmt,3,this.eventName);
	EWUtility.setJdbc20String(cstmt,4,EWUtility.fromCalToString(this.startDate));
	EWUtility.setJdbc20String(cstmt,5,EWUtility.fromCalToString(this.endDate));

	cstmt.setInt(6, this.type);

	EWUtility.setJdbc20String(cstmt,7,EWUtility.fromCalToStringNormal(this.duration));

	EWUtility.setJdbc20String(cstmt,8,this.description);

	cstmt.setInt(9,this.priority);

	EWUtility.setJdbc20String(cstmt,10,this.accessFlag);
	EWUtility.setJdbc20String(cstmt,11,this.curTimeZone);

	EWUtility.setJdbc20String(cstmt,12,EWUtility.fromCalToString(this.remTime));

	EWUtility.setJdbc20String(cstmt,13,this.remFlag);

	EWUtility.setJdbc20String(cstmt,14,this.location);
	cstmt.setInt(15,this.eventStatus);

	// As in the function form, the bean's organizationId is forced to -1 and that value is what
	// gets bound.
	this.organizationId = -1;

	cstmt.setInt(16,this.organizationId);
	cstmt.registerOutParameter(17,Types.INTEGER);

	cstmt.registerOutParameter(18,Types.INTEGER);
	cstmt.setInt(19,mainGroupId);

	cstmt.execute();
	// Status 0 means success; any other code is mapped to a message and thrown before the id is
	// read.
	int x = cstmt.getInt(17);

	if(x != 0)
      throw new EWException(EWSessionBean.getMessage(x));

    eventId = cstmt.getInt(18);

  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(Exception sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }
  finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  return eventId;
}

/**
* This method is used to edit event of user.
*	@param userinfo bean EWUser for user who is editing event.
*/

public void edit(EWUser userInfo) throws EWException{
  // Updates the row identified by this.eventId with every other field of this bean through the
  // NDEditEvent call escape, reading the status from output 18. This overload does not consult
  // DatabaseType and always uses the call form.
  EWNewConnection userConn = null;
  CallableStatement cstmt = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : edit()");
    cstmt = userConn.conn.prepareCall("{call NDEditEvent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
    // The event id leads the argument list, shifting each field one position later than in the add
    // calls.
    cstmt.setInt(1,this.eventId);
    cstmt.setShort(2,userInfo.cabinetId);
    cstmt.setInt(3,userInfo.userIndex);

    EWUtility.setJdbc20String(cstmt,4,this.eventName);

    EWUtility.setJdbc20String(cstmt,5,EWUtility.fromCalToString(this.startDate));
    EWUtility.setJdbc20String(cstmt,6,EWUtility.fromCalToString(this.endDate));

    cstmt.setInt(7, this.type);

    EWUtility.setJdbc20String(cstmt,8,EWUtility.fromCalToStringNormal(this.duration));

    EWUtility.setJdbc20String(cstmt,9,this.description);

    cstmt.setInt(10,this.priority);

    EWUtility.setJdbc20String(cstmt,11,this.accessFlag);
    EWUtility.setJdbc20String(cstmt,12,this.curTimeZone);

    EWUtility.setJdbc20String(cstmt,13,EWUtility.fromCalToString(this.remTime));

    EWUtility.setJdbc20String(cstmt,14,this.remFlag);

    EWUtility.setJdbc20String(cstmt,15,this.location);
    cstmt.setInt(16,this.eventStatus);
    // organizationId is sent as the bean holds it, unlike the name-based add methods, which force
    // -1.
    cstmt.setInt(17,this.organizationId);

    cstmt.registerOutParameter(18,Types.INTEGER);
    cstmt.execute();
    int x = cstmt.getInt(18);
    if(x != 0)
      throw new EWException(EWSessionBean.getMessage(x));
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}
  
/**
* This method is used to edit event of user.
*	@param cabinetId,userName,mainGroupId.
*/

public void edit(short cabinetId,String userName,int mainGroupId) throws EWException
{
	// Same DatabaseType dispatch as add; unlike edit(EWUser), this overload identifies the editor
	// by name and also passes the group id.
	String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");	
	if(strDataBaseType != null)
	{
		if("POSTGRES".equalsIgnoreCase(strDataBaseType))
		{
			editPostGres(cabinetId,userName,mainGroupId);
		}
		else
		{
			editGeneral(cabinetId,userName,mainGroupId);
		}
	}
	else
	{
		editGeneral(cabinetId,userName,mainGroupId);
	}
}

/**
 * Function form of the name-based edit: 18 arguments with mainGroupId last, and the text result is
 * checked only for its status since nothing else is returned to the caller.
 */
public void editPostGres(short cabinetId, String userName, int mainGroupId) throws EWException
{
  EWNewConnection userConn = null;
  PreparedStatement pstmt = null;
  String strResults = "";
  ResultSet rs = null;
  String tempUserName = userName;
  try
  {
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : editPostGres()");   
    pstmt = userConn.conn.prepareStatement("select NDEditEvent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

    pstmt.setInt(1,this.eventId);
    pstmt.setShort(2,cabinetId);
    pstmt.setString(3,tempUserName);

	pstmt.setString(4,this.eventName);
	pstmt.setString(5,EWUtility.fromCalToString(this.startDate));
	pstmt.setString(6,EWUtility.fromCalToString(this.endDate));

    pstmt.setInt(7,this.type);

    pstmt.setString(8,EWUtility.fromCalToStringNormal(this.duration));

	pstmt.setString(9,this.description);

	pstmt.setInt(10,this.priority);

	pstmt.setString(11,this.accessFlag);
	pstmt.setString(12,this.curTimeZone);

	pstmt.setString(13,EWUtility.fromCalToString(this.remTime));

	pstmt.setString(14,this.remFlag);

	pstmt.setString(15,this.location);

	pstmt.setInt(16,this.eventStatus);
	pstmt.setInt(17,this.organizationId);

	pstmt.setInt(18,mainGroupId);

    pstmt.execute();

    rs = pstmt.getResultSet();
    
	if(rs != null)
    {
      if (rs.next() == true)
		strResults = rs.getString(1);
    }

    // Only the leading status is parsed; anything after the first char 255 is ignored.
    int pos = strResults.indexOf((char)255);
    int status = Integer.parseInt(strResults.substring(0,pos));
		
	if(status != 0)
      throw new EWException(EWSessionBean.getMessage(status));
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(NumberFormatException nfe){
    EWNGLogger.debug("",nfe,"");
    throw new EWException(nfe.getMessage());
  }finally{
    try{
      if(pstmt != null)
        pstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
 * Call-escape form: the status comes back in output 18, and mainGroupId is input 19, placed after
 * that output.
 */
public void editGeneral(short cabinetId,String userName,int mainGroupId) throws EWException{
  EWNewConnection userConn = null;
  String tempUserName = userName;
  CallableStatement cstmt = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : editGeneral()");   
    cstmt = userConn.conn.prepareCall("{call NDEditEvent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

    cstmt.setInt(1,this.eventId);
    cstmt.setShort(2,cabinetId);

	EWUtility.setJdbc20String(cstmt,3,tempUserName);

	EWUtility.setJdbc20String(cstmt,4,this.eventName);

	EWUtility.setJdbc20String(cstmt,5,EWUtility.fromCalToString(this.startDate));
	EWUtility.setJdbc20String(cstmt,6,EWUtility.fromCalToString(this.endDate));

    cstmt.setInt(7, this.type);

	EWUtility.setJdbc20String(cstmt,8,EWUtility.fromCalToStringNormal(this.duration));

	EWUtility.setJdbc20String(cstmt,9,this.description);

    cstmt.setInt(10,this.priority);


	EWUtility.setJdbc20String(cstmt,11,this.accessFlag);
    EWUtility.setJdbc20String(cstmt,12,this.curTimeZone);


    EWUtility.setJdbc20String(cstmt,13,EWUtility.fromCalToString(this.remTime));

	EWUtility.setJdbc20String(cstmt,14,this.remFlag);

	EWUtility.setJdbc20String(cstmt,15,this.location);
    cstmt.setInt(16,this.eventStatus);
	
    // organizationId is sent as held by the bean, so the edited row keeps whatever meeting link
    // the bean carries.
    cstmt.setInt(17,this.organizationId);

	cstmt.registerOutParameter(18,Types.INTEGER);

	cstmt.setInt(19,mainGroupId);

	cstmt.execute();
	int x = cstmt.getInt(18);

	if(x != 0)
      throw new EWException(EWSessionBean.getMessage(x));
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
* This method is used to delete event of user.
*	no parameter.
*/

public void delete() throws EWException
{
	// Same DatabaseType dispatch; both paths address the row only by this.eventId.
	String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");	
	if(strDataBaseType != null)
	{
		if("POSTGRES".equalsIgnoreCase(strDataBaseType))
		{
			deletePostGres();
		}
		else
		{
			deleteGeneral();
		}
	}
	else
	{
		deleteGeneral();
	}
}

/**
 * Function form of delete: NDDeleteEvent takes only the event id here, and the status is the text
 * before the first char 255.
 */
public void deletePostGres() throws EWException
{
  EWNewConnection userConn = null;
  PreparedStatement pstmt = null;
  String strResults = "";
  ResultSet rs = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : deletePostGres()");   
    pstmt = userConn.conn.prepareStatement("select NDDeleteEvent(?)");

    pstmt.setInt(1,this.eventId);

    pstmt.execute();

	rs = pstmt.getResultSet();

	if(rs != null){
      if (rs.next() == true)
		strResults = rs.getString(1);
    }
	int pos = strResults.indexOf((char)255);
    int status = Integer.parseInt(strResults.substring(0,pos));
    if(status != 0)
      throw new EWException(EWSessionBean.getMessage(status));
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(NumberFormatException nfe){
    EWNGLogger.debug("",nfe,"");
    throw new EWException(nfe.getMessage());
  }finally{
    try{
      if(pstmt != null)
        pstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
 * Call-escape delete: the event id is input 1 and output 2 holds the status.
 */
public void deleteGeneral() throws EWException{
  EWNewConnection userConn = null;
  CallableStatement cstmt = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : deleteGeneral()");   
    cstmt = userConn.conn.prepareCall("{call NDDeleteEvent(?,?)}");
    cstmt.setInt(1, this.eventId);
    cstmt.registerOutParameter(2,Types.INTEGER);
    cstmt.execute();
    int x = cstmt.getInt(2);
    if(x!=0)
      throw new EWException(EWSessionBean.getMessage(x));
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
* This method is used to get a particular Event.
*	@param  eventId event id of event to be fetched
*	@return Return EWCalender object.
*/

public static EWCalendar get(int eventId) throws EWException{
  // Parses the stored times in the JVM's default time zone.
  return get(eventId,TimeZone.getDefault());
}

/**
 * Loads the NDCalendar row whose EventId equals the given id and builds a bean from it, parsing
 * times in timeZone. If several rows match, the last one read wins; if none match, an EWException
 * with a cancellation message is thrown instead of returning null.
 */
public static EWCalendar get(int eventId,TimeZone timeZone) throws EWException{
  EWNewConnection userConn = null;
  EWCalendar event = null;
  int countRs = 0;
  ResultSet rs = null;
  String queryStr = null;
  Statement stmt = null;

  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : get(int eventId, TimeZone timeZone)");   
    // The id is an int, so concatenating it puts only digits, possibly with a minus sign, into the
    // SQL text.
    queryStr = "select * from NDCalendar WHERE EventId = "+eventId;
    stmt = userConn.conn.createStatement();

    rs = stmt.executeQuery(queryStr);

    while(rs.next()== true){
      countRs++;

      int eventId1 = rs.getInt(1);
      short cabinetId = rs.getShort(2);
      int userIndex = rs.getInt(3);
      
	  String eventName = rs.getString(4);
      // wasNull reports on the last column read, so each getString is followed at once by its own
      // check; a NULL becomes "" instead of reaching trim.
      eventName = rs.wasNull()?"":eventName.trim();

      String startDate = rs.getString(5);
      startDate = rs.wasNull()?"":startDate.trim();
	  // Stored times may end in a '+' offset. Text of the form "YYYY-MM-DD hh:mm:ss+05" is cut at
	  // the '+' and given ".000", giving "YYYY-MM-DD hh:mm:ss.000"; empty text and text without
	  // '+' pass through unchanged.
	  if(!"".equalsIgnoreCase(startDate))
	  {
		int nPos = startDate.indexOf("+");
		if(nPos != -1)
		{
		startDate  = startDate.substring(0,nPos);
		startDate  = startDate + ".000";
	  }
	  }

      String endDate = rs.getString(6);
      endDate = rs.wasNull()?"":endDate.trim();
	  if(!"".equalsIgnoreCase(endDate))
	  {
		int nPos = endDate.indexOf("+");
		if(nPos != -1)
		{
		endDate  = endDate.substring(0,nPos);
		endDate  = endDate + ".000";
	  }
	  }
      // Numeric columns use getInt or getShort, which return 0 for SQL NULL, so they need no
      // wasNull check.
      int type = rs.getInt(7);

      String duration = rs.getString(8);
      duration = rs.wasNull()?"":duration.trim();

	  // Duration gets the same offset stripping as the dates before fromStringToCalNormal parses
	  // it.
	  if(!"".equalsIgnoreCase(duration))
	  {
		int nPos = duration.indexOf("+");
		if(nPos != -1)
		{
		duration  = duration.substring(0,nPos);
		duration  = duration + ".000";
	  }
	  }

	  duration = duration.trim();

      String description = rs.getString(9);
      description = rs.wasNull()?"":description.trim();

      int priority = rs.getInt(10);

      String accessFlag = rs.getString(11);
      // A NULL access flag becomes "" here, so the constructor's "P" default never applies to rows
      // read this way.
      accessFlag = rs.wasNull()?"":accessFlag.trim();

      String curTimeZone = rs.getString(12);
      curTimeZone = rs.wasNull()?"":curTimeZone.trim();

      String remTime = rs.getString(13);
      remTime = rs.wasNull()?"":remTime.trim();
	  if(!"".equalsIgnoreCase(remTime))
	  {
		int nPos = remTime.indexOf("+");
		if(nPos != -1)
		{
			remTime  = remTime.substring(0,nPos);
			remTime  = remTime + ".000";
	    }
	  }
      String remFlag = rs.getString(14);
      // Likewise a NULL RemFlag arrives as "" rather than the constructor's "F".
      remFlag = rs.wasNull()?"":remFlag.trim();

	  String location = rs.getString(15);
      location = rs.wasNull()?"":location.trim();

	  int eventStatus = rs.getInt(16);

	  int organizationId = rs.getInt(17);

      // Reassigning event on every row is what makes the last matching row the result.
      event = new EWCalendar(eventId1, cabinetId, userIndex,
							 eventName, startDate, endDate,
							 type, duration, description,
							 priority, accessFlag, curTimeZone,
							 timeZone, remTime, remFlag, location,
							 eventStatus, organizationId);	    	 
    }
    // countRs separates an empty result from a row that was read.
    if(countRs == 0)
      throw new EWException("This Meeting has already been canceled by the organizer.");
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(stmt != null)
        stmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  return event;
}

/**
* This method is used to get all event of user in particular time frame.
*	@param userinfo bean EWUser for user who is getting event.
*	@param  startDate,endDate time frame.
*	@return Return EWCalender objects.
*/

public static Vector<EWCalendar> getAll(GregorianCalendar startDate, GregorianCalendar endDate, EWUser userInfo,int eventStatus) throws EWException{
  // Uses the default time zone and loggedInFlag true, so rows of every access flag are returned.
  return getAll(startDate, endDate, userInfo, TimeZone.getDefault(), true,eventStatus);
}

public static Vector<EWCalendar> getAll(GregorianCalendar startDate, GregorianCalendar endDate, EWUser userInfo, boolean loggedInFlag,int eventStatus) throws EWException{
  // Default time zone with the caller's choice of access filter.
  return getAll(startDate, endDate, userInfo, TimeZone.getDefault(), loggedInFlag,eventStatus);
}

public static Vector<EWCalendar> getAll(GregorianCalendar startDate, GregorianCalendar endDate, EWUser userInfo, TimeZone timeZone,int eventStatus) throws EWException{
  // Caller's time zone with no access filter.
  return getAll(startDate, endDate, userInfo, timeZone, true,eventStatus);
}

/**
 * Returns the events of one user, given by cabinet id and user index, whose StartDate lies in the
 * half-open range from startDate up to but not including endDate, ordered by StartDate. Rows go to
 * the converting constructor without the '+' offset stripping that the EWUser overload applies.
 */
public static Vector<EWCalendar> getAll(GregorianCalendar startDate, GregorianCalendar endDate, short cabinetId, int userIndex, TimeZone timeZone, boolean loggedInFlag,int eventStatus) throws EWException{
  EWNewConnection userConn = null;
  Vector<EWCalendar> events = new Vector<EWCalendar>();
  ResultSet rs = null;		
  PreparedStatement pdst = null;		
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : getAll()"); 
    String scope = "";
    // With loggedInFlag false only rows whose AccessFlag upper-cases to S are kept; the fragment
    // is built from fixed text alone.
    scope = loggedInFlag ? "":" AND UPPER(NDCalendar.AccessFlag) = '"+"S".toUpperCase()+"'";

	// Status 2 leaves EventStatus unfiltered; any other value adds an exact match, so eventStatus
	// 1 returns only rows whose EventStatus is 1.
	if (eventStatus == 2)
	{
		pdst = userConn.conn.prepareStatement("select * from NDCalendar where NDCalendar.CabinetId = "+ cabinetId+" AND NDCalendar.UserIndex = "+userIndex+scope+" AND NDCalendar.StartDate >= ? AND NDCalendar.StartDate < ? ORDER BY StartDate");
	}
	else
	{
		pdst = userConn.conn.prepareStatement("select * from NDCalendar where NDCalendar.CabinetId = "+ cabinetId+" AND NDCalendar.UserIndex = "+userIndex+scope+" AND NDCalendar.StartDate >= ? AND NDCalendar.StartDate < ? AND NDCalendar.EventStatus = "+eventStatus+" ORDER BY StartDate");
	}	
    // Timestamp.valueOf accepts only JDBC escape text (yyyy-mm-dd hh:mm:ss with an optional
    // fraction) and throws IllegalArgumentException otherwise, so fromCalToString must produce
    // that form.
    pdst.setTimestamp(1,Timestamp.valueOf(EWUtility.fromCalToString(startDate)));
    pdst.setTimestamp(2,Timestamp.valueOf(EWUtility.fromCalToString(endDate)));

    rs = pdst.executeQuery();

    // Each row becomes a new bean appended in StartDate order; an empty range yields an empty
    // Vector rather than null.
    while(rs.next()== true){
      int eventId = rs.getInt(1);
      short tempCabinetId = rs.getShort(2);
      int tempUserIndex = rs.getInt(3);

      String eventName = rs.getString(4);
      eventName = rs.wasNull()?"":eventName.trim();

      String eventStartDate = rs.getString(5);
      eventStartDate = rs.wasNull()?"":eventStartDate.trim();

      String eventEndDate = rs.getString(6);
      int type = rs.getInt(7);

      String duration = rs.getString(8);
      duration = rs.wasNull()?"":duration.trim();

      String description = rs.getString(9);
      description = rs.wasNull()?"":description.trim();

      int priority = rs.getInt(10);

      String accessFlag = rs.getString(11);
      accessFlag = rs.wasNull()?"":accessFlag.trim();

      String curTimeZone = rs.getString(12);
      curTimeZone = rs.wasNull()?"":curTimeZone.trim();

      String remTime = rs.getString(13);
      remTime = rs.wasNull()?"":remTime.trim();

      // remFlag skips the wasNull step; the converting constructor trims it and stores "F" when it
      // is null.
      String remFlag = rs.getString(14);

    String location = rs.getString(15);
      location = rs.wasNull()?"":location.trim();

	  int tempEventStatus = rs.getInt(16);

	  int organizationId = rs.getInt(17);


      events.addElement(new EWCalendar(eventId, tempCabinetId, tempUserIndex,
					   eventName,
					   eventStartDate,
					   eventEndDate,
					   type, duration, description,
					   priority, accessFlag, curTimeZone,
					   timeZone, remTime, remFlag,
					   location,
					   tempEventStatus,
					   organizationId));

    }
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(pdst != null)
        pdst.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  return events;
}

/**
 * Same range query as the cabinet and index overload, but the owner comes from userInfo, and each
 * time column loses any '+' offset before being parsed in timeZone.
 */
public static Vector<EWCalendar> getAll(GregorianCalendar startDate, GregorianCalendar endDate, EWUser userInfo, TimeZone timeZone, boolean loggedInFlag,int eventStatus) throws EWException{
  EWNewConnection userConn = null;
  Vector<EWCalendar> events = new Vector<EWCalendar>();
  ResultSet rs = null;		
  PreparedStatement pdst = null;		
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : getAll()"); 
    String scope = "";
    scope = loggedInFlag ? "":" AND UPPER(NDCalendar.AccessFlag) = '"+"S".toUpperCase()+"'";

	if (eventStatus == 2)
	{
		pdst = userConn.conn.prepareStatement("select * from NDCalendar where NDCalendar.CabinetId = "+ userInfo.cabinetId+" AND NDCalendar.UserIndex = "+userInfo.userIndex+scope+" AND NDCalendar.StartDate >= ? AND NDCalendar.StartDate < ? ORDER BY StartDate");
	}
	else
	{
		pdst = userConn.conn.prepareStatement("select * from NDCalendar where NDCalendar.CabinetId = "+ userInfo.cabinetId+" AND NDCalendar.UserIndex = "+userInfo.userIndex+scope+" AND NDCalendar.StartDate >= ? AND NDCalendar.StartDate < ? AND NDCalendar.EventStatus = "+eventStatus+" ORDER BY StartDate");
	}	
    // Because the upper bound is exclusive, passing the next midnight as endDate covers a whole
    // day without including events that start exactly at that midnight.
    pdst.setTimestamp(1,Timestamp.valueOf(EWUtility.fromCalToString(startDate)));
    pdst.setTimestamp(2,Timestamp.valueOf(EWUtility.fromCalToString(endDate)));

    rs = pdst.executeQuery();

    while(rs.next()== true){
      int eventId = rs.getInt(1);
      short cabinetId = rs.getShort(2);
      int userIndex = rs.getInt(3);

      String eventName = rs.getString(4);
      eventName = rs.wasNull()?"":eventName.trim();

      String eventStartDate = rs.getString(5);
      eventStartDate = rs.wasNull()?"":eventStartDate.trim();
	  // Offset stripping as in get: only a '+' is searched for, and ".000" is appended after
	  // cutting.
	  if(!"".equalsIgnoreCase(eventStartDate))
	  {
		int nPos = eventStartDate.indexOf("+");
		if(nPos != -1)
		{
		   eventStartDate  = eventStartDate.substring(0,nPos);
		   eventStartDate  = eventStartDate + ".000";
	     }
	  }

      String eventEndDate = rs.getString(6);
      eventEndDate = rs.wasNull()?"":eventEndDate.trim();
	  // The end date gets the same wasNull/trim step as the other columns, so a NULL column
	  // becomes "" before the offset stripping.
	  if(!"".equalsIgnoreCase(eventEndDate))
	  {
		int nPos = eventEndDate.indexOf("+");
		if(nPos != -1)
		{
		   eventEndDate  = eventEndDate.substring(0,nPos);
		   eventEndDate  = eventEndDate + ".000";
	     }
	  }
      int type = rs.getInt(7);

      String duration = rs.getString(8);
      duration = rs.wasNull()?"":duration.trim();
	  if(!"".equalsIgnoreCase(duration))
	  {
		int nPos = duration.indexOf("+");
		if(nPos != -1)
		{
		   duration  = duration.substring(0,nPos);
		   duration  = duration + ".000";
	     }
	  }
	  duration = duration.trim();

      String description = rs.getString(9);
      description = rs.wasNull()?"":description.trim();

      int priority = rs.getInt(10);

      String accessFlag = rs.getString(11);
      accessFlag = rs.wasNull()?"":accessFlag.trim();

      String curTimeZone = rs.getString(12);
      curTimeZone = rs.wasNull()?"":curTimeZone.trim();

      String remTime = rs.getString(13);
      remTime = rs.wasNull()?"":remTime.trim();
	  if(!"".equalsIgnoreCase(remTime))
	  {
		int nPos = remTime.indexOf("+");
		if(nPos != -1)
		{
		   remTime  = remTime.substring(0,nPos);
		   remTime  = remTime + ".000";
	     }
	  }

      // As in the other getAll, RemFlag goes to the constructor untrimmed, and a NULL arrives as
      // null.
      String remFlag = rs.getString(14);

    String location = rs.getString(15);
      location = rs.wasNull()?"":location.trim();

	  int tempEventStatus = rs.getInt(16);

	  int organizationId = rs.getInt(17);


      events.addElement(new EWCalendar(eventId, cabinetId, userIndex,
					   eventName,
					   eventStartDate,
					   eventEndDate,
					   type, duration, description,
					   priority, accessFlag, curTimeZone,
					   timeZone, remTime, remFlag,
					   location,
					   tempEventStatus,
					   organizationId));

    }
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(pdst != null)
        pdst.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  return events;
}

/**
* This method is used to get details of all Events of a given user for which user has set reminders.
*	@param userinfo bean EWUser of user.
*	@return Returns Vector of bean EWCalender.
*/

public static Vector<EWCalendar> getEventsWithReminders(EWUser userInfo, GregorianCalendar currentTime) throws EWException{
  // Returns the user's events whose reminder is on (RemFlag T in any case) and whose RemTime is at
  // or before currentTime; such a row keeps matching until updateEventReminder changes its flag or
  // time. Times are parsed in the JVM default zone, not a caller-chosen one.
  EWNewConnection userConn = null;
  Vector<EWCalendar> events = new Vector<EWCalendar>();
  ResultSet rs = null;
  PreparedStatement pdst = null;		

  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : getEventsWithReminders()"); 
    pdst = userConn.conn.prepareStatement("select * from NDCalendar where NDCalendar.CabinetId = "+userInfo.cabinetId+" AND NDCalendar.UserIndex = "+userInfo.userIndex+" AND UPPER(NDCalendar.RemFlag) = '"+"T".toUpperCase()+"'"+"  AND NDCalendar.RemTime <= ?");
    // currentTime is bound as a timestamp, and a RemTime equal to it counts as due.
    pdst.setTimestamp(1,Timestamp.valueOf(EWUtility.fromCalToString(currentTime)));

    rs = pdst.executeQuery();
    while(rs.next()== true){
      int eventId = rs.getInt(1);
      short cabinetId = rs.getShort(2);
      int userIndex = rs.getInt(3);

      String eventName = rs.getString(4);
      eventName = rs.wasNull()?"":eventName.trim();

      String eventStartDate = rs.getString(5);
      eventStartDate = rs.wasNull()?"":eventStartDate.trim();

	  if(!"".equalsIgnoreCase(eventStartDate))
	  {
		int nPos = eventStartDate.indexOf("+");
		if(nPos != -1)
		{
		   eventStartDate  = eventStartDate.substring(0,nPos);
		   eventStartDate  = eventStartDate + ".000";
	     }
	  }
	  
      String eventEndDate = rs.getString(6);
      eventEndDate = rs.wasNull()?"":eventEndDate.trim();
	  if(!"".equalsIgnoreCase(eventEndDate))
	  {
		int nPos = eventEndDate.indexOf("+");
		if(nPos != -1)
		{
		   eventEndDate  = eventEndDate.substring(0,nPos);
		   eventEndDate  = eventEndDate + ".000";
	     }
	  }

      int type = rs.getInt(7);

      // Duration is only trimmed here, without the offset stripping applied to the start, end and
      // reminder times.
      String duration = rs.getString(8);
      duration = rs.wasNull()?"":duration.trim();

      String description = rs.getString(9);
      description = rs.wasNull()?"":description.trim();

      int priority = rs.getInt(10);

      String accessFlag = rs.getString(11);
      accessFlag = rs.wasNull()?"":accessFlag.trim();

      String curTimeZone = rs.getString(12);
      curTimeZone = rs.wasNull()?"":curTimeZone.trim();

      String remTime = rs.getString(13);
      remTime = rs.wasNull()?"":remTime.trim();

	  if(!"".equalsIgnoreCase(remTime))
	  {
		int nPos = remTime.indexOf("+");
		if(nPos != -1)
		{
		   remTime  = remTime.substring(0,nPos);
		   remTime  = remTime + ".000";
	  } 
	  } 

      String remFlag = rs.getString(14);
      remFlag = rs.wasNull()?"":remFlag.trim();

    String location = rs.getString(15);
      location = rs.wasNull()?"":location.trim();

	  int tempEventStatus = rs.getInt(16);

	  int organizationId = rs.getInt(17);


      // TimeZone.getDefault() governs parsing, so results follow the server's zone setting rather
      // than the row's curTimeZone.
      events.addElement(new EWCalendar(eventId, cabinetId, userIndex,
					   eventName, 
					   eventStartDate,
					   eventEndDate,
					   type, duration,
					   description, priority,
					   accessFlag, curTimeZone,
					   TimeZone.getDefault(),
					   remTime, remFlag,
					   location,tempEventStatus,organizationId));

    }
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(pdst != null)
        pdst.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  return events;
}

/**
* This method is used to get details of all Events with given organizationId(main meeting).
*	@param userinfo bean EWUser of user and organizationId(EventID of the main group).
*	@return Returns Vector of bean EWCalender.
*/

public static Vector<EWCalendar> getEventsWithOrganizationId(EWUser userInfo, int organizationId) throws EWException{
	// Returns each NDCalendar row carrying the given OrganizationId, across users and cabinets,
	// including a row whose own EventId equals it. Columns are null-checked and trimmed but keep
	// any offset suffix, and times are parsed in the default zone.
	EWNewConnection userConn = null;
	Vector<EWCalendar> events = new Vector<EWCalendar>();
	ResultSet rs = null;
	String queryStr = null;
	Statement stmt = null;		

	try
	{
		userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : getEventsWithOrganizationId()"); 
		queryStr = "select * from NDCalendar where NDCalendar.OrganizationId = "+organizationId;
			
		stmt = userConn.conn.createStatement();
		rs = stmt.executeQuery(queryStr);	
	    // The query has no ORDER BY, so events come in whatever order the database yields.
	    while(rs.next()== true)
	    {
			int eventId = rs.getInt(1);
	        short cabinetId = rs.getShort(2);
	        int userIndex = rs.getInt(3);

	        String eventName = rs.getString(4);
	        eventName = rs.wasNull()?"":eventName.trim();

	        String eventStartDate = rs.getString(5);
	        eventStartDate = rs.wasNull()?"":eventStartDate.trim();

	        String eventEndDate = rs.getString(6);
	        eventEndDate = rs.wasNull()?"":eventEndDate.trim();	  

	        int type = rs.getInt(7);

	        String duration = rs.getString(8);
	        duration = rs.wasNull()?"":duration.trim();

	        String description = rs.getString(9);
	        description = rs.wasNull()?"":description.trim();

	        int priority = rs.getInt(10);

	        String accessFlag = rs.getString(11);
	        accessFlag = rs.wasNull()?"":accessFlag.trim();

	        String curTimeZone = rs.getString(12);
	        curTimeZone = rs.wasNull()?"":curTimeZone.trim();

	        String remTime = rs.getString(13);
	        remTime = rs.wasNull()?"":remTime.trim();

	        String remFlag = rs.getString(14);
	        remFlag = rs.wasNull()?"":remFlag.trim();

	        String location = rs.getString(15);
	        location = rs.wasNull()?"":location.trim();

	        int tempEventStatus = rs.getInt(16);

			int tempOrganizationId = rs.getInt(17);


	        events.addElement(new EWCalendar(eventId, cabinetId, userIndex,
								 eventName, 
								 eventStartDate,
								 eventEndDate,
								 type, duration,
								 description, priority,
								 accessFlag, curTimeZone,
								 TimeZone.getDefault(),
								 remTime, remFlag,
								 location,tempEventStatus,tempOrganizationId));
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
		}catch(SQLException sqle){
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
	}
	return events;
}
  
/**
* This method is used to update remTime of an event whenever reminder is dismissed or activated.
*	@param eventId, isDismiss, remTime.
*/

public static void updateEventReminder(int eventId, boolean isDismiss, String remTime) throws EWException{
  // Either switches a reminder off or moves its time. Only the exact pair of isDismiss true and
  // remTime "00" sets RemFlag to F and leaves RemTime alone; every other pair writes remTime,
  // which must be JDBC timestamp text, into RemTime.
  EWNewConnection userConn = null;
  String strQuery = null;
  Statement stmt = null;
  PreparedStatement ps = null;

  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalendar : updateEventReminder()");
    // Auto-commit is turned off so a failed update can be rolled back; finally turns it back on
    // before the pooled connection is freed, so the next borrower gets the default mode.
    userConn.conn.setAutoCommit(false);	 
	if(isDismiss && "00".equals(remTime))
	{
		strQuery = "update NDCalendar set remFlag='F' where eventid=" + eventId;
		stmt = userConn.conn.createStatement();
		stmt.executeUpdate(strQuery);
		userConn.conn.commit();
	}else
	{
		strQuery = "update NDCalendar set remTime=? where eventid=" + eventId;
		ps = userConn.conn.prepareStatement(strQuery);
		Timestamp t1 = Timestamp.valueOf(remTime);
		ps.setTimestamp(1,t1);
		ps.executeUpdate();
		userConn.conn.commit();
	}
  }catch(SQLException sqle){
    // The rollback sits in its own try, so a failure there, including a null connection, does not
    // hide the original SQLException, which is rethrown afterwards.
    try{		
      EWNGLogger.debug("",sqle,"");
      userConn.conn.rollback();
    }catch(Exception ex){
      EWNGLogger.debug("",sqle,"");
    }
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(stmt!=null)
        stmt.close();
      if(ps!=null)
        ps.close();
      // The null check matters because getNConnection may have failed before a connection was
      // assigned.
      if(userConn!=null)
        userConn.conn.setAutoCommit(true);
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
* This method is used to modify the invitee events of a meeting.
*	@param eventName, startDate, endDate, type, duration, description, priority, scope, timezone, status, organizationId.
*/

public static void modifyInviteeEvents(String eventName, GregorianCalendar startDate, GregorianCalendar endDate, int type, GregorianCalendar duration, String description, int priority, String scope, String timezone, int status, int organizationId) throws EWException{
  // Copies the meeting details onto the invitee rows: those with this OrganizationId except the
  // row whose EventId equals it. A single-character eventName, description, timezone or scope gets
  // a trailing space, so "x" is stored as "x "; empty and longer strings are unchanged. All four
  // must be non-null, since length() is called on them.
  if(eventName.length()==1)
    eventName=eventName+" ";
  if(description.length()==1)
    description=description+" ";
  if(timezone.length()==1)
    timezone=timezone+" ";
  if(scope.length()==1)
    scope=scope+" ";
  EWNewConnection userConn = null;
  String queryStr = null;
  PreparedStatement stmt = null;

  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalendar : modifyInviteeEvents()");
    // The update runs in a manual transaction that is committed on success and rolled back on an
    // SQLException.
    userConn.conn.setAutoCommit(false);
    // Free-text values are bound as parameters, while times, numbers and status are inlined as
    // literals. Location, the reminder columns and OrganizationId of the matched rows are left as
    // they were.
    queryStr = "UPDATE NDCalendar SET EventName = ?, StartDate = '"+EWUtility.fromCalToString(startDate)+"', EndDate = '"+EWUtility.fromCalToString(endDate)+"', Type = "+type+", Duration = '"+EWUtility.fromCalToStringNormal(duration)+"', Description = ?, Priority = "+priority+", AccessFlag = ?, TimeZone = ?, EventStatus ="+status+" WHERE OrganizationId = "+organizationId+" AND EventId <> "+organizationId;
    stmt = userConn.conn.prepareStatement(queryStr);
    stmt.setString(1,eventName);
    stmt.setString(2,description);
    stmt.setString(3,scope);
    stmt.setString(4,timezone);
    stmt.executeUpdate();
    userConn.conn.commit();
  }catch(SQLException sqle){
    try{
      EWNGLogger.debug("",sqle,"");
      userConn.conn.rollback();
    }catch(Exception ex){
      EWNGLogger.debug("",ex,"");
    }
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(stmt!=null)
        stmt.close();
      if(userConn!=null)
        userConn.conn.setAutoCommit(true);
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
* This method is used to accept/reject an event in case of invitees.
*	@param eventId,eventStatus,inviteeIndex,inviteeStatus.
*/

public static void acceptRejectMeeting(int eventId, String eventStatus, int inviteeIndex, String inviteeStatus) throws EWException
{

		// Same DatabaseType dispatch; both forms pass the four values in one argument order.
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");	
		if (strDataBaseType != null)
		{
			if("POSTGRES".equalsIgnoreCase(strDataBaseType))  
			{
				acceptRejectMeetingPostGres(eventId,eventStatus,inviteeIndex,inviteeStatus);
			}
		else
			{
				acceptRejectMeetingGeneral(eventId,eventStatus,inviteeIndex,inviteeStatus);
			}
		}
		else
		{
				acceptRejectMeetingGeneral(eventId,eventStatus,inviteeIndex,inviteeStatus);
		}
}

/**
 * Records an invitee's response through the NDAcceptRejectMeeting function: invitee index first,
 * then event id, invitee status and event status, which is not the order the Java method takes
 * them in.
 */
public static void acceptRejectMeetingPostGres(int eventId, String eventStatus, int inviteeIndex, String inviteeStatus) throws EWException
{
  EWNewConnection userConn = null;
  PreparedStatement pstmt = null;
  String strResults = "";
  ResultSet rs = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : acceptRejectMeetingPostGres()");   
	pstmt = userConn.conn.prepareStatement("select NDAcceptRejectMeeting(?,?,?,?)");

    pstmt.setInt(1,inviteeIndex);
    pstmt.setInt(2,eventId);

    pstmt.setString(3,inviteeStatus);
	pstmt.setString(4,eventStatus);

	pstmt.execute();
	rs = pstmt.getResultSet();

	if(rs != null){
      if (rs.next() == true)
		strResults = rs.getString(1);
    }
	// Only the status before the first char 255 is checked.
	int pos = strResults.indexOf((char)255);
    int status = Integer.parseInt(strResults.substring(0,pos));
    
	if(status != 0)
      throw new EWException(EWSessionBean.getMessage(status));

  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(NumberFormatException nfe){
    EWNGLogger.debug("",nfe,"");
    throw new EWException(nfe.getMessage());
  }finally{
    try{
      if(pstmt != null)
        pstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
 * Call-escape form with the same four inputs and the status in output 5.
 */
public static void acceptRejectMeetingGeneral(int eventId, String eventStatus, int inviteeIndex, String inviteeStatus) throws EWException{
  EWNewConnection userConn = null;
  CallableStatement cstmt = null;
  try{ 
	userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : acceptRejectMeetingGeneral()");
	cstmt = userConn.conn.prepareCall("{call NDAcceptRejectMeeting(?,?,?,?,?)}");

    cstmt.setInt(1,inviteeIndex);
    cstmt.setInt(2,eventId);
    EWUtility.setJdbc20String(cstmt,3,inviteeStatus);
	EWUtility.setJdbc20String(cstmt,4,eventStatus);

    cstmt.registerOutParameter(5,Types.INTEGER);

    cstmt.execute();
    int status = cstmt.getInt(5);
    if(status!=0)
      throw new EWException(EWSessionBean.getMessage(status));
	}catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
	      cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
  }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
* This method is used to get the event id of a user's event for a given meeting.
*	@param userName, organizationId.
*	@return Returns the event id, 0 if none is found.
*/

public static int getEventId(String userName, int organizationId) throws EWException{
	// Finds the event a user, matched by name in NDUser, holds for the meeting with the given
	// OrganizationId. The name is upper-cased here and compared with UPPER(UserName), so "abc" and
	// "ABC" match the same user.
	EWNewConnection userConn = null;
	int tempEventId = 0;
	ResultSet rs = null;
	String queryStr = null;
	PreparedStatement stmt = null;		

	try
	{
		userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : getEventsWithOrganizationId()"); 
		queryStr = "select EventId from NDCalendar where NDCalendar.OrganizationId = "+organizationId+" AND NDCalendar.UserIndex = (select UserIndex from NDUser where UPPER(UserName) = ?)";
			
		stmt = userConn.conn.prepareStatement(queryStr);
		// userName must be non-null, since toUpperCase is called on it.
		stmt.setString(1,userName.toUpperCase());
		rs = stmt.executeQuery();	
		// If several rows match, the id from the last row read is returned; with no match the
		// result stays 0.
		while(rs.next()== true)
		{
			tempEventId = rs.getInt(1);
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
	return tempEventId;
}

/**
 * Static delete by id that always uses the call escape, whatever DatabaseType says; delete() is
 * the form that switches on it.
 */
public static void deleteEvent(int eventId) throws EWException
{
  EWNewConnection userConn = null;
  CallableStatement cstmt = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : delete()");   
    cstmt = userConn.conn.prepareCall("{call NDDeleteEvent(?,?)}");
    cstmt.setInt(1, eventId);
    cstmt.registerOutParameter(2,Types.INTEGER);
    cstmt.execute();
    int x = cstmt.getInt(2);
    if(x!=0)
      throw new EWException(EWSessionBean.getMessage(x));
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
* This method is used to add a meeting - this will create events in calendars of all the invitees
*	@param cabinetId, organizerId, organizationId(organizerEventId) userList(invitees list), description, startDate, endDate, valarm(type), duration, priority, accesssFlag, curTimeZone, remTime, remFlag and mesgDescription
*	@return Returns the comma separated list of invitees that could not be added.
*/

public static String addMeeting(short cabinetId, int organisorId, int mainGroupId, String userList, String description, GregorianCalendar startDate, GregorianCalendar endDate, int type, GregorianCalendar duration, int priority, String accessFlag, String curTimeZone, GregorianCalendar remTime, String remFlag, String mesgDescription) throws EWException
{
		// Same dispatch as the other writes; both forms return the invitees the database could not
		// add, as a comma separated string.
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");	
		if (strDataBaseType != null)
		{
			if("POSTGRES".equalsIgnoreCase(strDataBaseType))  
			{
				return addMeetingPostGres(cabinetId,organisorId,mainGroupId,userList,description,startDate,endDate,type,duration,priority,accessFlag,curTimeZone,remTime,remFlag,mesgDescription);
			}
		else
			{
				return addMeetingGeneral(cabinetId,organisorId,mainGroupId,userList,description,startDate,endDate,type,duration,priority,accessFlag,curTimeZone,remTime,remFlag,mesgDescription);
			}
		}
		else
		{
				return addMeetingGeneral(cabinetId,organisorId,mainGroupId,userList,description,startDate,endDate,type,duration,priority,accessFlag,curTimeZone,remTime,remFlag,mesgDescription);
		}
}

/**
 * Creates a meeting through NDAddNewMeeting from the organizer, the group id, the raw invitee list
 * and the shared meeting details. dispatchTime is the current time when the method runs, sent
 * alongside the message description.
 */
public static String addMeetingPostGres(short cabinetId, int organisorId, int mainGroupId, String userList, String description, GregorianCalendar startDate, GregorianCalendar endDate, int type, GregorianCalendar duration, int priority, String accessFlag, String curTimeZone, GregorianCalendar remTime, String remFlag, String mesgDescription) throws EWException
{
  EWNewConnection userConn = null;
  PreparedStatement pstmt = null;
  String wrongUserList = "";
  GregorianCalendar dispatchTime = new GregorianCalendar();
  String strResults = "";
  ResultSet rs = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : addMeetingPostGres()");   
    pstmt = userConn.conn.prepareStatement("select NDAddNewMeeting(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

    pstmt.setShort(1,cabinetId);
    pstmt.setInt(2,organisorId);
	
	pstmt.setInt(3,mainGroupId);

    pstmt.setString(4,userList);

    pstmt.setString(5,description);	
	pstmt.setString(6,EWUtility.fromCalToString(startDate));
	pstmt.setString(7,EWUtility.fromCalToString(endDate));

    pstmt.setInt(8,type);

	pstmt.setString(9,EWUtility.fromCalToStringNormal(duration));

	pstmt.setInt(10,priority);

    pstmt.setString(11,accessFlag);
    pstmt.setString(12,curTimeZone);

    // A missing reminder time is sent as the four-letter text NULL rather than an SQL NULL, so the
    // database function must recognise that string.
    if(remTime != null)
			pstmt.setString(13,EWUtility.fromCalToString(remTime));
    else
      pstmt.setString(13, "NULL");

	pstmt.setString(14,remFlag);

	pstmt.setString(15,mesgDescription);
	// The dispatch time is formatted with fromCalToStringNormal here, the formatter the durations
	// use.
	pstmt.setString(16,EWUtility.fromCalToStringNormal(dispatchTime));
    
	pstmt.execute();

    rs = pstmt.getResultSet();
    if(rs != null){
      if (rs.next() == true)
		strResults = rs.getString(1);
    }

	// The result holds a status and then the list, each ended by char 255; writing it as <255>,
	// "0<255>L<255>" gives status 0 and list "L".
	int pos = strResults.indexOf((char)255);
    int status = Integer.parseInt(strResults.substring(0,pos));
    if(status!=0)
      throw new EWException(EWSessionBean.getMessage(status));
	strResults = strResults.substring(pos + 1);
	pos = strResults.indexOf((char)255);
	wrongUserList = strResults.substring(0,pos);

  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(NumberFormatException nfe){
    EWNGLogger.debug("",nfe,"");
    throw new EWException(nfe.getMessage());
  }finally{
    try{
      if(pstmt != null)
        pstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  // Every char 255 in the list becomes char 44, a comma, giving the comma separated form the
  // javadoc promises.
  wrongUserList = wrongUserList.replace((char)255,(char)44);
  return wrongUserList;
}

/**
 * Call-escape form with 18 parameters: the status returns in INTEGER output 17 and the unaddable
 * invitees in VARCHAR output 18, which is trimmed, or becomes "" when NULL.
 */
public static String addMeetingGeneral(short cabinetId, int organisorId, int mainGroupId, String userList, String description, GregorianCalendar startDate, GregorianCalendar endDate, int type, GregorianCalendar duration, int priority, String accessFlag, String curTimeZone, GregorianCalendar remTime, String remFlag, String mesgDescription) throws EWException{
  EWNewConnection userConn = null;
  String wrongUserList = "";
  GregorianCalendar dispatchTime = new GregorianCalendar();
  CallableStatement cstmt = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : addMeetingGeneral()");   
    cstmt = userConn.conn.prepareCall("{call NDAddNewMeeting(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

    cstmt.setShort(1,cabinetId);
    cstmt.setInt(2,organisorId);

	cstmt.setInt(3,mainGroupId);

    EWUtility.setJdbc20String(cstmt,4,userList);

	EWUtility.setJdbc20String(cstmt,5,description);

    EWUtility.setJdbc20String(cstmt,6,EWUtility.fromCalToString(startDate));
    EWUtility.setJdbc20String(cstmt,7,EWUtility.fromCalToString(endDate));

	cstmt.setInt(8, type);

	EWUtility.setJdbc20String(cstmt,9,EWUtility.fromCalToStringNormal(duration));

	cstmt.setInt(10,priority);

	EWUtility.setJdbc20String(cstmt,11,accessFlag);
	EWUtility.setJdbc20String(cstmt,12,curTimeZone);

    if(remTime != null)
    	EWUtility.setJdbc20String(cstmt,13,EWUtility.fromCalToString(remTime));
    else
      EWUtility.setJdbc20String(cstmt,13, "NULL");

	EWUtility.setJdbc20String(cstmt,14,remFlag);

	EWUtility.setJdbc20String(cstmt,15,mesgDescription);
	EWUtility.setJdbc20String(cstmt,16,EWUtility.fromCalToStringNormal(dispatchTime));

	cstmt.registerOutParameter(17,Types.INTEGER);

	// Both outputs are registered before execute, and the list is read only after a zero status.
	cstmt.registerOutParameter(18,Types.VARCHAR);
    cstmt.execute();

    int x = cstmt.getInt(17);

    if(x != 0)
      throw new EWException(EWSessionBean.getMessage(x));

	wrongUserList = cstmt.getString(18);
    wrongUserList = cstmt.wasNull()?"":wrongUserList.trim();
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  wrongUserList = wrongUserList.replace((char)255,(char)44);
  return wrongUserList;
}

/**
* This method is used to modify a meeting - this will modify events in calendars of all the invitees
*	@param eventId, cabinetId, organisorId, organizationId(organizerEventId) newUserList(invitees list), oldUserList(in case invitee addition), deletedUserList(invitees to be removed), description, startDate, endDate, valarm(type), duration, priority, accesssFlag, curTimeZone, remTime, remFlag and mesgDescription
*/

public static String modifyMeeting(int eventId, short cabinetId, int organisorId, int mainGroupId, String newUserList, String oldUserList, String deletedUserList, String description, GregorianCalendar startDate, GregorianCalendar endDate, int type, GregorianCalendar duration, int priority, String accessFlag, String curTimeZone, GregorianCalendar remTime, String remFlag, String mesgDescription) throws EWException
{

		// Same DatabaseType dispatch, forwarding all 18 arguments unchanged.
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");	
		if (strDataBaseType != null)
		{
			if("POSTGRES".equalsIgnoreCase(strDataBaseType))  
			{
				return modifyMeetingPostGres(eventId,cabinetId,organisorId,mainGroupId,newUserList,oldUserList,deletedUserList,description,startDate,endDate,type,duration,priority,accessFlag,curTimeZone,remTime,remFlag,mesgDescription);
			}
		else
			{
				return modifyMeetingGeneral(eventId,cabinetId,organisorId,mainGroupId,newUserList,oldUserList,deletedUserList,description,startDate,endDate,type,duration,priority,accessFlag,curTimeZone,remTime,remFlag,mesgDescription);
			}
		}
		else
		{
				return modifyMeetingGeneral(eventId,cabinetId,organisorId,mainGroupId,newUserList,oldUserList,deletedUserList,description,startDate,endDate,type,duration,priority,accessFlag,curTimeZone,remTime,remFlag,mesgDescription);
		}
}

/**
 * Edits a meeting through NDEditMeeting: event id, cabinet, organizer and group id first, then the
 * new, old and deleted invitee lists, then the meeting details as in addMeeting. Returns the
 * invitees the database could not process, as a comma separated string.
 */
public static String modifyMeetingPostGres(int eventId, short cabinetId, int organisorId, int mainGroupId, String newUserList, String oldUserList, String deletedUserList, String description, GregorianCalendar startDate, GregorianCalendar endDate, int type, GregorianCalendar duration, int priority, String accessFlag, String curTimeZone, GregorianCalendar remTime, String remFlag, String mesgDescription) throws EWException
{
  EWNewConnection userConn = null;
  PreparedStatement pstmt = null;
  String strResults = "";
  String wrongUserList = "";
  ResultSet rs = null;
  GregorianCalendar dispatchTime = new GregorianCalendar();
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : modifyMeetingPostGres()");   
    pstmt = userConn.conn.prepareStatement("select NDEditMeeting(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

    pstmt.setInt(1,eventId);
    pstmt.setShort(2,cabinetId);
    pstmt.setInt(3,organisorId);
	pstmt.setInt(4,mainGroupId);
    pstmt.setString(5,newUserList);
	pstmt.setString(6,oldUserList);
    pstmt.setString(7,deletedUserList);

	pstmt.setString(8,description);

    pstmt.setString(9,EWUtility.fromCalToString(startDate));
    pstmt.setString(10,EWUtility.fromCalToString(endDate));

	pstmt.setInt(11, type);

    pstmt.setString(12,EWUtility.fromCalToStringNormal(duration));

	pstmt.setInt(13,priority);
	pstmt.setString(14,accessFlag);
	pstmt.setString(15,curTimeZone);

    if(remTime != null)
      pstmt.setString(16,EWUtility.fromCalToString(remTime));
    else
      pstmt.setString(16, "NULL");

	pstmt.setString(17,remFlag);

	pstmt.setString(18,mesgDescription);
	// Here the dispatch time is formatted with fromCalToString, not the fromCalToStringNormal used
	// by addMeetingPostGres.
	pstmt.setString(19,EWUtility.fromCalToString(dispatchTime));

	pstmt.execute();

	rs = pstmt.getResultSet();
    if(rs != null){
      if (rs.next() == true)
		strResults = rs.getString(1);
    }

	// Parsed like addMeetingPostGres: status first, then the list up to the next char 255.
	int pos = strResults.indexOf((char)255);
    int status = Integer.parseInt(strResults.substring(0,pos));
    if(status!=0)
      throw new EWException(EWSessionBean.getMessage(status));
    strResults = strResults.substring(pos + 1);
	pos = strResults.indexOf((char)255);
	wrongUserList = strResults.substring(0,pos);

  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(NumberFormatException nfe){
    EWNGLogger.debug("",nfe,"");
    throw new EWException(nfe.getMessage());
  }finally{
    try{
      if(pstmt != null)
        pstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  wrongUserList = wrongUserList.replace((char)255,(char)44);
  return wrongUserList;
}

/**
 * Call-escape form with 19 inputs, the status in INTEGER output 20 and the unprocessed invitees in
 * VARCHAR output 21.
 */
public static String modifyMeetingGeneral(int eventId, short cabinetId, int organisorId, int mainGroupId, String newUserList, String oldUserList, String deletedUserList, String description, GregorianCalendar startDate, GregorianCalendar endDate, int type, GregorianCalendar duration, int priority, String accessFlag, String curTimeZone, GregorianCalendar remTime, String remFlag, String mesgDescription) throws EWException{
  EWNewConnection userConn = null;
  String wrongUserList = "";
  GregorianCalendar dispatchTime = new GregorianCalendar();
  CallableStatement cstmt = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : modifyMeetingGeneral()");   
    cstmt = userConn.conn.prepareCall("{call NDEditMeeting(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

    cstmt.setInt(1, eventId);
    cstmt.setShort(2,cabinetId);
    cstmt.setInt(3,organisorId);

	cstmt.setInt(4,mainGroupId);
    EWUtility.setJdbc20String(cstmt,5,newUserList);

	EWUtility.setJdbc20String(cstmt,6,oldUserList);
    EWUtility.setJdbc20String(cstmt,7,deletedUserList);

	EWUtility.setJdbc20String(cstmt,8,description);

    EWUtility.setJdbc20String(cstmt,9,EWUtility.fromCalToString(startDate));
    EWUtility.setJdbc20String(cstmt,10,EWUtility.fromCalToString(endDate));

	cstmt.setInt(11, type);

	EWUtility.setJdbc20String(cstmt,12,EWUtility.fromCalToStringNormal(duration));

	cstmt.setInt(13,priority);

	EWUtility.setJdbc20String(cstmt,14,accessFlag);

	EWUtility.setJdbc20String(cstmt,15,curTimeZone);

    if(remTime != null)
    	EWUtility.setJdbc20String(cstmt,16,EWUtility.fromCalToString(remTime));
    else
      EWUtility.setJdbc20String(cstmt,16, "NULL");

	EWUtility.setJdbc20String(cstmt,17,remFlag);
	EWUtility.setJdbc20String(cstmt,18,mesgDescription);

	EWUtility.setJdbc20String(cstmt,19,EWUtility.fromCalToString(dispatchTime));
    cstmt.registerOutParameter(20,Types.INTEGER);

	cstmt.registerOutParameter(21,Types.VARCHAR);
    cstmt.execute();

    int x = cstmt.getInt(20);

    if(x != 0)
      throw new EWException(EWSessionBean.getMessage(x));

	wrongUserList = cstmt.getString(21);
    wrongUserList = cstmt.wasNull()?"":wrongUserList.trim();
  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
  // Same char 255 to comma conversion as addMeeting, applied after the connection is freed.
  wrongUserList = wrongUserList.replace((char)255,(char)44);
  return wrongUserList;
}

/**
* This method is used to delete a meeting - this will delete events of all the invitees
*	@param eventId, cabinetId
*/

public static void deleteMeeting(int eventId, short cabinetId) throws EWException
{
		// Same DatabaseType dispatch; both forms send the current time as the dispatch time.
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");	
		if (strDataBaseType != null)
		{
			if("POSTGRES".equalsIgnoreCase(strDataBaseType))  
			{
				deleteMeetingPostGres(eventId,cabinetId);
			}
		else
			{
				deleteMeetingGeneral(eventId,cabinetId);
			}
		}
		else
		{
				deleteMeetingGeneral(eventId,cabinetId);
		}
}

/**
 * Deletes a meeting through NDDeleteMeeting, passing the cabinet first and the event id second,
 * the reverse of this method's parameter order, plus the current time formatted by
 * fromCalToString.
 */
public static void deleteMeetingPostGres(int eventId, short cabinetId) throws EWException
{
  EWNewConnection userConn = null;
  GregorianCalendar dispatchTime = new GregorianCalendar();
  PreparedStatement pstmt = null;
  String strResults = "";
  ResultSet rs = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : deleteMeetingPostGres()");   
	pstmt = userConn.conn.prepareStatement("select NDDeleteMeeting(?,?,?)");

    pstmt.setShort(1,cabinetId);
    pstmt.setInt(2, eventId);
	pstmt.setString(3, EWUtility.fromCalToString(dispatchTime));

    pstmt.execute();

	rs = pstmt.getResultSet();

	if(rs != null){
      if (rs.next() == true)
		strResults = rs.getString(1);
    }
	// Only the leading status is parsed; nothing else in the result is used.
	int pos = strResults.indexOf((char)255);
    int status = Integer.parseInt(strResults.substring(0,pos));
    if(status!=0)
      throw new EWException(EWSessionBean.getMessage(status));

  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }catch(NumberFormatException nfe){
    EWNGLogger.debug("",nfe,"");
    throw new EWException(nfe.getMessage());
  }finally{
    try{
      if(pstmt != null)
        pstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

/**
 * Call-escape form with the same three inputs and the status in output 4.
 */
public static void deleteMeetingGeneral(int eventId, short cabinetId) throws EWException{
  EWNewConnection userConn = null;
  GregorianCalendar dispatchTime = new GregorianCalendar();
  CallableStatement cstmt = null;
  try{
    userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWCalender : deleteMeetingGeneral()");   
    cstmt = userConn.conn.prepareCall("{call NDDeleteMeeting(?,?,?,?)}");

    cstmt.setShort(1,cabinetId);
    cstmt.setInt(2, eventId);

	EWUtility.setJdbc20String(cstmt, 3, EWUtility.fromCalToString(dispatchTime));

	cstmt.registerOutParameter(4,Types.INTEGER);
    cstmt.execute();

    int x = cstmt.getInt(4);

    if(x != 0)
      throw new EWException(EWSessionBean.getMessage(x));

  }catch(SQLException sqle){
    EWNGLogger.debug("",sqle,"");
    throw new EWException(sqle.getMessage());
  }finally{
    try{
      if(cstmt != null)
        cstmt.close();
      EWMapCabinet.ConnManager.freeNConnection(userConn);
      userConn = null;
    }catch(SQLException sqle){
      EWNGLogger.debug("",sqle,"");
      throw new EWException(sqle.getMessage());
    }
  }
}

}
