/*
 * Stores travel plans in the NDTravelPlan table and reads them back; each object holds one plan's
 * id, cabinet, user, date range, location and time zone. The add, edit and delete calls read the
 * DatabaseType setting and pick one of two paths. For POSTGRES they run a select on a database
 * function whose single text result carries a status code and, for add, a new id; otherwise they
 * make a JDBC procedure call with integer OUT parameters. The static readers query by cabinet and
 * user, optionally narrowed by a date or an id, and build a new object from each row. Each
 * database method takes its own pooled connection, closes its statement and hands the connection
 * back in a finally block, and turns SQL failures, and in the writers nonzero status codes, into
 * EWException.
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
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Instances are plain holders with public fields. The writers read travelPlanId, fromDate, toDate,
 * location and curTimeZone from this object, but they take the cabinet and user from the EWUser
 * passed in, not from cabinetId and userIndex here.
 */
public class EWTravelPlan {

	 /**
	  * Key of the row. Edit and delete send it, while add neither reads nor sets it, so it stays 0
	  * on a no-arg object until it is assigned.
	  */
	 public int travelPlanId;
	 public short cabinetId;
	 public int userIndex;
	 /**
	  * Start and end of the plan. The readers match a date d when fromDate <= d <= toDate, so both
	  * ends are included. The writers send them as text from EWUtility.fromCalToStringNormal.
	  */
	 public GregorianCalendar fromDate;
	 public GregorianCalendar toDate;
	 /**
	  * These start as empty text, and the full constructor also maps null to empty text and trims,
	  * so after either constructor they are not null unless a caller assigns null.
	  */
	 public String location = "";
	 public String curTimeZone = "";

	  /**
	   * Constructor
	   */
	  public EWTravelPlan(){
	  }

	  /**
	   * Constructor
	   */
	  public  EWTravelPlan (int travelPlanId, short cabinetId, int userIndex, GregorianCalendar fromDate, GregorianCalendar toDate,
	                        String location, String curTimeZone) {
	    this.travelPlanId = travelPlanId;
	    this.cabinetId = cabinetId;
	    this.userIndex = userIndex;
	    this.fromDate = fromDate;
	    this.toDate = toDate;
	    // Trimmed here so stored text has no outer blanks; for example "  Site A " becomes "Site
	    // A".
	    this.location = location==null ? "" : location.trim();
	    this.curTimeZone = curTimeZone==null ? "" : curTimeZone.trim();
	  }


	  /**
	   * Add a New Travel Plan
	   */
	  public int add(EWUser userInfo) throws EWException {
		// Only the value POSTGRES, in any letter case, picks the function-select path; a missing
		// (null) setting or any other value picks addGeneral.
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");
		if(strDataBaseType != null){
			if(strDataBaseType.equalsIgnoreCase("POSTGRES")){
				return addPostGres(userInfo);
			}else{
				return addGeneral(userInfo);
			}
		}else{
			return addGeneral(userInfo);
		}
		
	  }
	  
	   /**
	    * Calls NDAddNewTravelPlan as a function inside a select with six inputs and returns the
	    * new id decoded from its single text result. The cabinet and user come from userInfo, and
	    * the dates, location and time zone come from this object's fields.
	    */
	   public int addPostGres(EWUser userInfo) throws EWException {
			EWNewConnection userConn = null;
			PreparedStatement pstmt = null;
			String strResults = "";
		    int travelPlanId = 0;
		    
		    try{
				userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : addPostGres()");
				pstmt = userConn.conn.prepareStatement("select NDAddNewTravelPlan(?,?,?,?,?,?)");
				pstmt.setShort(1,userInfo.cabinetId);
				pstmt.setInt(2,userInfo.userIndex);
				// Dates are sent as text, not as timestamps, so the function receives whatever
				// form fromCalToStringNormal produces.
				pstmt.setString(3,EWUtility.fromCalToStringNormal(fromDate));
				pstmt.setString(4,EWUtility.fromCalToStringNormal(toDate));
				pstmt.setString(5,location);
				pstmt.setString(6,curTimeZone);
				// execute() is used rather than executeQuery(), so the result set is fetched
				// separately; if no row comes back, strResults keeps its empty starting value.
				pstmt.execute();
				
				ResultSet rs = pstmt.getResultSet();
				if(rs != null && rs.next()) strResults = rs.getString(1);

				// result fields are separated by char 255: status, then the new id
				int pos = strResults.indexOf((char)255);
			    int status = Integer.parseInt(strResults.substring(0,pos));
			    // Any nonzero status is looked up as a message and thrown. The handlers below do
			    // not catch EWException, so it reaches the caller after the finally block returns
			    // the connection.
			    if (status != 0){
			      throw new EWException(EWSessionBean.getMessage(status));
			    }

			    // Worked example: a result of 0<sep>42<sep>, where <sep> is char 255, gives pos 1
			    // and status 0; the remainder 42<sep> then gives pos 2 and id 42. The id therefore
			    // needs its own trailing separator.
			    strResults = strResults.substring(pos+1);
			    pos = strResults.indexOf((char)255);
			    travelPlanId = Integer.parseInt(strResults.substring(0,pos));
				
			}catch(SQLException sqle){
				EWNGLogger.debug("",sqle,"");
			    throw new EWException(sqle.getMessage());
			} catch (NumberFormatException nfe) {
			    EWNGLogger.debug("",nfe,"");
			    throw new EWException(nfe.getMessage());
			} finally {
			    // The statement is closed before the connection goes back to the pool, and this
			    // runs both on success and after each exception above.
			    try {
			       if (pstmt != null) pstmt.close();
			       EWMapCabinet.ConnManager.freeNConnection(userConn);
			       userConn = null;
			    }
			    catch (SQLException sqle) {
			       EWNGLogger.debug("",sqle,"");
			       throw new EWException(sqle.getMessage());
			    }
			}
			// Returned but not stored in this.travelPlanId, so a caller that later edits or
			// deletes through this object must assign it.
			return travelPlanId;
	  }
	  

	  /**
	   * Add a New Travel Plan
	   */
	  public int addGeneral(EWUser userInfo) throws EWException {
		  EWNewConnection userConn = null;
		    int travelPlanId = 0;
		    CallableStatement cstmt = null;
		    try {
		      userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : addGeneral()");
		      cstmt = userConn.conn.prepareCall("{call NDAddNewTravelPlan(?,?,?,?,?,?,?,?)}");
		      cstmt.setShort(1,userInfo.cabinetId);
		      cstmt.setInt(2,userInfo.userIndex);
		      // Strings go through EWUtility.setJdbc20String rather than setString; the general
		      // writers use this helper for every text parameter.
		      EWUtility.setJdbc20String(cstmt,3,EWUtility.fromCalToStringNormal(fromDate));
		      EWUtility.setJdbc20String(cstmt,4,EWUtility.fromCalToStringNormal(toDate));
		      EWUtility.setJdbc20String(cstmt,5,location);
		      EWUtility.setJdbc20String(cstmt,6,curTimeZone);
		      // Both OUT parameters are registered before execute(), as JDBC requires, so their
		      // values can be read once the call returns.
		      cstmt.registerOutParameter(7,java.sql.Types.INTEGER);
		      cstmt.registerOutParameter(8,java.sql.Types.INTEGER);
		      cstmt.execute();
		      int x = cstmt.getInt(7);
		      // A nonzero status aborts before the id is read. Zero means success, and after that
		      // parameter 8 holds the new id.
		      if (x != 0) {
		        throw new EWException(EWSessionBean.getMessage(x));
		      }
		      travelPlanId = cstmt.getInt(8);
		    }
		    catch (SQLException sqle) {
		       EWNGLogger.debug("",sqle,"");
		      throw new EWException(sqle.getMessage());
		    }
		    finally {
		      try {
		        if (cstmt != null) cstmt.close();
		        EWMapCabinet.ConnManager.freeNConnection(userConn);
		        userConn = null;
		      }
		      catch (SQLException sqle) {
		         EWNGLogger.debug("",sqle,"");
		        throw new EWException(sqle.getMessage());
		      }
		    }
		    return travelPlanId;
	  }

	  /**
	   * Edits a Travel Plan
	   */
	  public void edit(EWUser userInfo) throws EWException {
		// Uses the same dispatch as add: POSTGRES in any case goes to editPostGres, and everything
		// else, including a null setting, goes to editGeneral.
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");
		if(strDataBaseType != null){
			if(strDataBaseType.equalsIgnoreCase("POSTGRES")){
				editPostGres(userInfo);
			}else{
				editGeneral(userInfo);
			}
		}else{
			editGeneral(userInfo);
		}
		
	  }
	  
	  /**
	   * Updates the row keyed by this.travelPlanId with this object's dates, location and time
	   * zone, under the cabinet and user from userInfo. Only the status part of the function's
	   * text result is read.
	   */
	  public void editPostGres(EWUser userInfo) throws EWException {
		  EWNewConnection userConn = null;
		  PreparedStatement pstmt = null;
		  String strResults = "";
		  try {
			  userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : editPostGres()");
			  pstmt = userConn.conn.prepareStatement("select NDEditTravelPlan(?,?,?,?,?,?,?)");
			  pstmt.setInt(1,travelPlanId);
			  pstmt.setShort(2,userInfo.cabinetId);
			  pstmt.setInt(3,userInfo.userIndex);
			  pstmt.setString(4,EWUtility.fromCalToStringNormal(fromDate));
			  pstmt.setString(5,EWUtility.fromCalToStringNormal(toDate));
			  pstmt.setString(6,location);
			  pstmt.setString(7,curTimeZone);
			  pstmt.execute();
			  
			  ResultSet rs = pstmt.getResultSet();
			  if(rs != null && rs.next()) strResults = rs.getString(1);
			  
			  // The result uses the same char-255 layout as in addPostGres, but only the leading
			  // status is parsed; for example 0<sep> passes, while 3<sep> throws the message for
			  // code 3.
			  int pos = strResults.indexOf((char)255);
			  int status = Integer.parseInt(strResults.substring(0,pos));
			  if (status != 0){
			      throw new EWException(EWSessionBean.getMessage(status));
			  }
		  }catch (SQLException sqle) {
			  EWNGLogger.debug("",sqle,"");
			  throw new EWException(sqle.getMessage());
		  } catch (NumberFormatException nfe) {
			  EWNGLogger.debug("",nfe,"");
		       throw new EWException(nfe.getMessage());
		  } finally {
			  try {
				  if (pstmt != null) pstmt.close();
				  EWMapCabinet.ConnManager.freeNConnection(userConn);
				  userConn = null;
			  }catch (SQLException sqle) {
			      EWNGLogger.debug("",sqle,"");
		    	  throw new EWException(sqle.getMessage());
			  }
		  }
	  }
	  

	  /**
	   * Edits a Travel Plan
	   */
	  public void editGeneral(EWUser userInfo) throws EWException {
		      EWNewConnection userConn = null;
		      CallableStatement cstmt = null;
		      try {
		        userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : editGeneral()");
		        

		        // The procedure takes seven inputs in the same order as the function in
		        // editPostGres, plus OUT parameter 8 for the status. There is no id output because
		        // the key is already known.
		        cstmt = userConn.conn.prepareCall("{call NDEditTravelPlan(?,?,?,?,?,?,?,?)}");
		        cstmt.setInt(1,travelPlanId);
		        cstmt.setShort(2,userInfo.cabinetId);
		        cstmt.setInt(3,userInfo.userIndex);
		        EWUtility.setJdbc20String(cstmt,4,EWUtility.fromCalToStringNormal(fromDate));
		        EWUtility.setJdbc20String(cstmt,5,EWUtility.fromCalToStringNormal(toDate));
		        EWUtility.setJdbc20String(cstmt,6,location);
		        EWUtility.setJdbc20String(cstmt,7,curTimeZone);
		        cstmt.registerOutParameter(8,java.sql.Types.INTEGER);
		        cstmt.execute();
		        // The status is read only after execute() returns, and any nonzero code becomes an
		        // EWException built from the looked-up message.
		        int x = cstmt.getInt(8);
		        if (x != 0) {
		          throw new EWException(EWSessionBean.getMessage(x));
		        }
		      }
		      catch (SQLException sqle) {
		         EWNGLogger.debug("",sqle,"");
		        throw new EWException(sqle.getMessage());
		      }
		      finally {
		        try {
		          if (cstmt != null) cstmt.close();
		          EWMapCabinet.ConnManager.freeNConnection(userConn);
		          userConn = null;
		        }
		        catch (SQLException sqle) {
		           EWNGLogger.debug("",sqle,"");
		          throw new EWException(sqle.getMessage());
		        }
		      }
	  }

	  /**
	   * Deletes a Travel Plan
	   */
	  public void delete() throws EWException {
		// Dispatches the same way as add and edit. Only this.travelPlanId is sent, so the other
		// fields of this object do not matter for a delete.
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");
		if(strDataBaseType != null){
			if(strDataBaseType.equalsIgnoreCase("POSTGRES")){
				deletePostGres();
			}else{
				deleteGeneral();
			}
		}else{
			deleteGeneral();
		}
		
	  }
	  
	  /**
	   * Removes the row with this.travelPlanId by calling NDDeleteTravelPlan in a select and
	   * checking the status at the front of its text result.
	   */
	  public void deletePostGres() throws EWException {
		  EWNewConnection userConn = null;
		  PreparedStatement pstmt = null;
		  String strResults = "";
		  try {
			  userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : deletePostGres()");
			  pstmt = userConn.conn.prepareStatement("select NDDeleteTravelPlan(?)");
			  pstmt.setInt(1,travelPlanId);
			  pstmt.execute();
			  
			  ResultSet rs = pstmt.getResultSet();
			  if(rs != null && rs.next()) strResults = rs.getString(1);
			  
			  // For example, a result of 0<sep> gives pos 1 and status 0, so nothing is thrown and
			  // the method returns normally.
			  int pos = strResults.indexOf((char)255);
			  int status = Integer.parseInt(strResults.substring(0,pos));
			  if (status != 0){
			      throw new EWException(EWSessionBean.getMessage(status));
			  }
		  }catch (SQLException sqle) {
			  EWNGLogger.debug("",sqle,"");
			  throw new EWException(sqle.getMessage());
		  } catch (NumberFormatException nfe) {
		      EWNGLogger.debug("",nfe,"");
		      throw new EWException(nfe.getMessage());
		  } finally {
		    try {
		        if (pstmt != null) pstmt.close();
		        EWMapCabinet.ConnManager.freeNConnection(userConn);
		        userConn = null;
		    }catch (SQLException sqle) {
		        EWNGLogger.debug("",sqle,"");
		    	throw new EWException(sqle.getMessage());
		    }
		  }
	  }
	  

	  /**
	   * Deletes a Travel Plan
	   */
	  public void deleteGeneral() throws EWException {
		      EWNewConnection userConn = null;
		      CallableStatement cstmt = null;
		      try {
		        userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : deleteGeneral()");
		        // Parameter 1 is the id and parameter 2 is the OUT status.
		        cstmt = userConn.conn.prepareCall("{call NDDeleteTravelPlan(?,?)}");
		        cstmt.setInt(1,travelPlanId);
		        cstmt.registerOutParameter(2,java.sql.Types.INTEGER);
		        cstmt.execute();
		        int x = cstmt.getInt(2);
		        if (x != 0) {
		          throw new EWException(EWSessionBean.getMessage(x));
		        }
		      }
		      catch (SQLException sqle) {
		         EWNGLogger.debug("",sqle,"");
		        throw new EWException(sqle.getMessage());
		      }
		      finally {
		        try {
		          if (cstmt != null) cstmt.close();
		          EWMapCabinet.ConnManager.freeNConnection(userConn);
		          userConn = null;
		        }
		        catch (SQLException sqle) {
		           EWNGLogger.debug("",sqle,"");
		          throw new EWException(sqle.getMessage());
		        }
		      }
	  }

	  /**
	   * Returns every plan of one user in one cabinet whose range covers date, with both ends
	   * included. An empty Vector means no plan covers it, and each matching row becomes a new
	   * EWTravelPlan.
	   */
	  public static Vector getLocation(GregorianCalendar date, int userIndex, short cabinetId) throws EWException {
	        EWNewConnection userConn = null;
		    Vector plans = new Vector();
		    PreparedStatement pdst = null;
		    try {
		      userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : getLocation()");
		      // Cabinet and user are joined into the SQL text as numbers, while the date is bound
		      // as a parameter. The same instant fills both placeholders, which gives FromDate <=
		      // date AND ToDate >= date.
		      pdst = userConn.conn.prepareStatement("select * from NDTravelPlan where NDTravelPlan.CabinetId = "+ cabinetId +
		                                                " AND NDTravelPlan.UserIndex = "+ userIndex +
		                                            " AND NDTravelPlan.FromDate <= ? AND NDTravelPlan.ToDate   >= ?");
		      // Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...] text and throws
		      // IllegalArgumentException otherwise. The catch below does not handle that
		      // exception, so the output of fromCalToStringNormal must keep this form.
		      pdst.setTimestamp(1,Timestamp.valueOf((EWUtility.fromCalToStringNormal(date))));
		      pdst.setTimestamp(2,Timestamp.valueOf((EWUtility.fromCalToStringNormal(date))));
		      ResultSet rs = pdst.executeQuery();
		      while (rs.next()) {
		        // Columns are read by position, so the table's columns must come in the order id,
		        // cabinet, user, from, to, location, time zone, which is also the order of the
		        // constructor's parameters.
		        int tempTravelPlanId = rs.getInt(1);
		        short tempCabinetId = rs.getShort(2);
		        int tempUserIndex = rs.getInt(3);
		        String tempFromDate = rs.getString(4);
		        // wasNull reports on the last column read, so it must come straight after
		        // getString(4); a SQL null date becomes empty text.
		        tempFromDate = rs.wasNull() ? "" : tempFromDate.trim();
		        if(!tempFromDate.equalsIgnoreCase("")){
		        	// Example: yyyy-mm-dd hh:mm:ss+05 is cut at the plus to yyyy-mm-dd hh:mm:ss
		        	// and then given .000, yielding yyyy-mm-dd hh:mm:ss.000. Text without a plus
		        	// is passed on unchanged.
		        	int nPos = tempFromDate.indexOf("+");
		        	if(nPos != -1){
		        		tempFromDate = tempFromDate.substring(0, nPos);
		        		tempFromDate= tempFromDate+".000";
		        	}
		        }
		        String tempToDate = rs.getString(5);
		        // The to date gets the same null handling and offset cut as the from date.
		        tempToDate = rs.wasNull() ? "" : tempToDate.trim();
		        if(!tempToDate.equalsIgnoreCase("")){
		        	int nPos = tempToDate.indexOf("+");
		        	if(nPos != -1){
		        		tempToDate = tempToDate.substring(0, nPos);
		        		tempToDate= tempToDate+".000";
		        	}
		        }
		        String tempLocation = rs.getString(6);
		        // Location and time zone map SQL null to empty text and are trimmed; the
		        // constructor trims them again, which changes nothing.
		        tempLocation = rs.wasNull() ? "" : tempLocation.trim();
		        String tempCurTimeZone = rs.getString(7);
		        tempCurTimeZone = rs.wasNull() ? "" : tempCurTimeZone.trim();
		        // Like the other readers here, this one cuts a "+" offset from the date text
		        // before parsing.
		        plans.addElement(new EWTravelPlan(tempTravelPlanId,tempCabinetId,tempUserIndex,EWUtility.fromStringToCalNormal(tempFromDate),EWUtility.fromStringToCalNormal(tempToDate),tempLocation,tempCurTimeZone));
		      }
		    }
		    catch (SQLException sqle) {
		       EWNGLogger.debug("",sqle,"");
		      throw new EWException(sqle.getMessage());
		    }
		    finally {
		      try {
		        if (pdst != null) pdst.close();
		        EWMapCabinet.ConnManager.freeNConnection(userConn);
		        userConn = null;
		      }
		      catch (SQLException sqle) {
		         EWNGLogger.debug("",sqle,"");
		        throw new EWException(sqle.getMessage());
		      }
		    }
		    // Callers get an empty Vector when no row matches, never null, because a failure
		    // throws instead of returning.
		    return plans;
	  }


	  /**
	   * Same query as the overload above, with cabinet and user taken from userInfo, and the date
	   * text is cleaned before parsing.
	   */
	  public static Vector getLocation(GregorianCalendar date, EWUser userInfo) throws EWException {
		   EWNewConnection userConn = null;
		   Vector plans = new Vector();
		   PreparedStatement pdst = null;
		   try {
		      userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : getLocation()");
		      // Apart from taking the cabinet and user from userInfo, the query, the parameter
		      // binding and the row handling follow the overload above step for step.
		      pdst = userConn.conn.prepareStatement("select * from NDTravelPlan where NDTravelPlan.CabinetId = "+ userInfo.cabinetId +
		                                                " AND NDTravelPlan.UserIndex = "+ userInfo.userIndex +
		                                            " AND NDTravelPlan.FromDate <= ? AND NDTravelPlan.ToDate   >= ?");
		      pdst.setTimestamp(1,Timestamp.valueOf((EWUtility.fromCalToStringNormal(date))));
		      pdst.setTimestamp(2,Timestamp.valueOf((EWUtility.fromCalToStringNormal(date))));
		      ResultSet rs = pdst.executeQuery();
		      while (rs.next()) {
		        int tempTravelPlanId = rs.getInt(1);
		        short tempCabinetId = rs.getShort(2);
		        int tempUserIndex = rs.getInt(3);
		        String tempFromDate = rs.getString(4);
		        tempFromDate = rs.wasNull() ? "" : tempFromDate.trim();
		        
		        
		        if(!tempFromDate.equalsIgnoreCase("")){
		        	int nPos = tempFromDate.indexOf("+");
		        	if(nPos != -1){
		        		tempFromDate = tempFromDate.substring(0, nPos);
		        		tempFromDate= tempFromDate+".000";
		        	}
		        }
		        String tempToDate = rs.getString(5);
		        tempToDate = rs.wasNull() ? "" : tempToDate.trim();
		        if(!tempToDate.equalsIgnoreCase("")){
		        	int nPos = tempToDate.indexOf("+");
		        	if(nPos != -1){
		        		tempToDate = tempToDate.substring(0, nPos);
		        		tempToDate= tempToDate+".000";
		        	}
		        }
		        String tempLocation = rs.getString(6);
		        tempLocation = rs.wasNull() ? "" : tempLocation.trim();
		        String tempCurTimeZone = rs.getString(7);
		        tempCurTimeZone = rs.wasNull() ? "" : tempCurTimeZone.trim();
		        // Empty date text from a SQL null is handed to fromStringToCalNormal as it is.
		        plans.addElement(new EWTravelPlan(tempTravelPlanId,tempCabinetId,tempUserIndex,EWUtility.fromStringToCalNormal(tempFromDate),EWUtility.fromStringToCalNormal(tempToDate),tempLocation,tempCurTimeZone));
		      }
		    }
		      catch (SQLException sqle) {
		    	  EWNGLogger.debug("",sqle,"");
		         throw new EWException(sqle.getMessage());
		    }
		    finally {
		      try {
		        if (pdst != null) pdst.close();
		        EWMapCabinet.ConnManager.freeNConnection(userConn);
		        userConn = null;
		      }
		      catch (SQLException sqle) {
		    	   EWNGLogger.debug("",sqle,"");
		        throw new EWException(sqle.getMessage());
		      }
		    }
		    return plans;
	  }

	  /**
	   * Answers whether any plan of this user covers date. It uses the same inclusive range query
	   * as getLocation but checks only whether a first row exists.
	   */
	  public static boolean getPlanStatus(GregorianCalendar date, EWUser userInfo) throws EWException {
		    EWNewConnection userConn = null;
		    boolean plan = false;
		    PreparedStatement pdst = null;
		    try {
		      userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : getPlanStatus()");
		      pdst = userConn.conn.prepareStatement("select * from NDTravelPlan where NDTravelPlan.CabinetId = "+ userInfo.cabinetId +
		                                                " AND NDTravelPlan.UserIndex = "+ userInfo.userIndex +
		                                            " AND NDTravelPlan.FromDate <= ? AND NDTravelPlan.ToDate   >= ?");
		      pdst.setTimestamp(1,Timestamp.valueOf((EWUtility.fromCalToStringNormal(date))));
		      pdst.setTimestamp(2,Timestamp.valueOf((EWUtility.fromCalToStringNormal(date))));
		      ResultSet rs = pdst.executeQuery();
		      // One row is enough; the remaining rows are left unread and are closed along with
		      // the statement in the finally block.
		      if (rs.next()) {
		       plan = true;
		      }
		    }
		    catch (SQLException sqle) {
		    	 EWNGLogger.debug("",sqle,"");
		      throw new EWException(sqle.getMessage());
		    }
		    finally {
		      try {
		        if (pdst != null) pdst.close();
		        EWMapCabinet.ConnManager.freeNConnection(userConn);
		        userConn = null;
		      }
		      catch (SQLException sqle) {
		    	   EWNGLogger.debug("",sqle,"");
		        throw new EWException(sqle.getMessage());
		      }
		    }
		    return plan;
	  }


	  /**
	   * Returns every plan of the user in the cabinet, with no date filter. The whole query text
	   * is built by concatenation and run on a plain Statement, so nothing is bound.
	   */
	  public static Vector getAll( EWUser userInfo) throws EWException {
		    EWNewConnection userConn = null;
		    Vector plans = new Vector();
		    String queryStr = null;
		    Statement stmt = null;
		    try {
		      userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : getAll()");
		      // ORDER BY FromDate sorts in ascending order, so the first element of the Vector has
		      // the earliest start.
		      queryStr = "select * from NDTravelPlan where NDTravelPlan.CabinetId = "+ userInfo.cabinetId +
		                                " AND NDTravelPlan.UserIndex = "+ userInfo.userIndex + " ORDER BY FromDate" ;
		      stmt = userConn.conn.createStatement();
		      ResultSet rs = stmt.executeQuery(queryStr);
		      while (rs.next()) {
		        int tempTravelPlanId = rs.getInt(1);
		        short tempCabinetId = rs.getShort(2);
		        int tempUserIndex = rs.getInt(3);
		        String tempFromDate = rs.getString(4);
		        tempFromDate = rs.wasNull() ? "" : tempFromDate.trim();
		        if(!tempFromDate.equalsIgnoreCase("")){
		        	int nPos = tempFromDate.indexOf("+");
		        	if(nPos != -1){
		        		tempFromDate = tempFromDate.substring(0, nPos);
		        		tempFromDate= tempFromDate+".000";
		        	}
		        }
		        String tempToDate = rs.getString(5);
		        tempToDate = rs.wasNull() ? "" : tempToDate.trim();
		        if(!tempToDate.equalsIgnoreCase("")){
		        	int nPos = tempToDate.indexOf("+");
		        	if(nPos != -1){
		        		tempToDate = tempToDate.substring(0, nPos);
		        		tempToDate= tempToDate+".000";
		        	}
		        }
		        String tempLocation = rs.getString(6);
		        tempLocation = rs.wasNull() ? "" : tempLocation.trim();
		        String tempCurTimeZone = rs.getString(7);
		        tempCurTimeZone = rs.wasNull() ? "" : tempCurTimeZone.trim();
		        // Each row is converted exactly as in getLocation: null dates become empty text
		        // and a plus offset is cut and replaced by .000 before parsing.
		        plans.addElement(new EWTravelPlan(tempTravelPlanId,tempCabinetId,tempUserIndex,EWUtility.fromStringToCalNormal(tempFromDate),EWUtility.fromStringToCalNormal(tempToDate),tempLocation,tempCurTimeZone));
		      }
		    }
		    catch (SQLException sqle) {
		    	 EWNGLogger.debug("",sqle,"");
		      throw new EWException(sqle.getMessage());
		    }
		    finally {
		      try {
		        if (stmt != null) stmt.close();
		        EWMapCabinet.ConnManager.freeNConnection(userConn);
		        userConn = null;
		      }
		      catch (SQLException sqle) {
		    	  EWNGLogger.debug("",sqle,"");
		        throw new EWException(sqle.getMessage());
		      }
		    }
		    return plans;
	  }


	  /**
	   * Looks up a plan by id, restricted to the cabinet and user in userInfo, so an id stored
	   * under another user or cabinet yields an empty Vector rather than an exception.
	   */
	  public static Vector getFromTravelPlanId( EWUser userInfo, int travelPlanId) throws EWException {
		    EWNewConnection userConn = null;
		    Vector plans = new Vector();
		    String queryStr = null;
		    Statement stmt = null;
		    try {
		      userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWTravelPlan : getFromTravelPlanId()");
		      // The id is joined into the text as a number beside the cabinet and user; the loop
		      // and row conversion below are the same as in getAll.
		      queryStr = "select * from NDTravelPlan where NDTravelPlan.CabinetId = "+ userInfo.cabinetId +
		                                " AND NDTravelPlan.UserIndex = "+ userInfo.userIndex + " AND NDTravelPlan.TravelPlanId = "+travelPlanId + " ORDER BY FromDate" ;
		      stmt = userConn.conn.createStatement();
		      ResultSet rs = stmt.executeQuery(queryStr);
		      while (rs.next()) {
		        int tempTravelPlanId = rs.getInt(1);
		        short tempCabinetId = rs.getShort(2);
		        int tempUserIndex = rs.getInt(3);
		        String tempFromDate = rs.getString(4);
		        tempFromDate = rs.wasNull() ? "" : tempFromDate.trim();
		        if(!tempFromDate.equalsIgnoreCase("")){
		        	int nPos = tempFromDate.indexOf("+");
		        	if(nPos != -1){
		        		tempFromDate = tempFromDate.substring(0, nPos);
		        		tempFromDate= tempFromDate+".000";
		        	}
		        }
		        String tempToDate = rs.getString(5);
		        tempToDate = rs.wasNull() ? "" : tempToDate.trim();
		        if(!tempToDate.equalsIgnoreCase("")){
		        	int nPos = tempToDate.indexOf("+");
		        	if(nPos != -1){
		        		tempToDate = tempToDate.substring(0, nPos);
		        		tempToDate= tempToDate+".000";
		        	}
		        }
		        String tempLocation = rs.getString(6);
		        tempLocation = rs.wasNull() ? "" : tempLocation.trim();
		        String tempCurTimeZone = rs.getString(7);
		        tempCurTimeZone = rs.wasNull() ? "" : tempCurTimeZone.trim();
		        plans.addElement(new EWTravelPlan(tempTravelPlanId,tempCabinetId,tempUserIndex,EWUtility.fromStringToCalNormal(tempFromDate),EWUtility.fromStringToCalNormal(tempToDate),tempLocation,tempCurTimeZone));
		      }
		    }
		    catch (SQLException sqle) {
		    	 EWNGLogger.debug("",sqle,"");
		      throw new EWException(sqle.getMessage());
		    }
		    finally {
		      try {
		        if (stmt != null) stmt.close();
		        EWMapCabinet.ConnManager.freeNConnection(userConn);
		        userConn = null;
		      }
		      catch (SQLException sqle) {
		    	  EWNGLogger.debug("",sqle,"");
		        throw new EWException(sqle.getMessage());
		      }
		    }
		    // The Vector is empty when nothing matches and holds one object per matching row.
		    return plans;
	  }
	
}
