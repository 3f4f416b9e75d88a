/*
 * Holds one user's details within a cabinet: index, name, email, folder ids, city and status
 * messages. It also reads and writes that user's rows in the NDUser and NDUserQuery tables. Each
 * method that touches the database borrows a connection from EWMapCabinet.ConnManager, runs one
 * statement, and in its finally block closes the statement and returns the connection. Saved
 * queries are keyed by this object's userIndex and cabinetId plus a query type and name.
 * setMapdbQuery and deleteMapdbQuery choose a PostgreSQL function call or a stored-procedure call
 * from the DatabaseType ini value. SQL errors are logged and rethrown as EWException.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringBufferInputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * This class represents all information about one user for the particular cabinet
 */
 
public class EWUser implements Serializable
{
    /**
     * Fixed stream version for Java serialization of this class; instances written with one
     * version read back only while the field layout stays compatible.
     */
    static final long serialVersionUID = 1;
	/**
	 * Together with userIndex, this is the key that the saved-query methods pass to NDUserQuery in
	 * their WHERE clauses and procedure arguments.
	 */
	short  cabinetId;
	/**
	 * Row key into NDUser; the instance getters for status messages and message list filter on
	 * this value alone.
	 */
	public int userIndex;
    int    mainGroupId;
    public String userName;
    public String email;
    String inboxFolderId;
    String sentItemFolderId;
    String trashFolderId;
    String city;
	public String onlineMessage;
	public String offlineMessage;
    String messageList;
    String firstName;
    String lastName;
	/**
	 * No constructor takes userAccount, siteId or isDomainUser, so they keep these defaults unless
	 * their setters are called.
	 */
	int userAccount=0;
	int siteId=0;
	boolean isDomainUser=false;


	
	/**
	 * The only constructor that fills firstName and lastName; every other constructor leaves them
	 * null.
	 */
	public EWUser(short cabinetId,int mainGroupId,int userIndex,String userName,String email,String inboxFolderId,String sentItemFolderId,String trashFolderId,String city,String onlineMessage,String offlineMessage,String messageList,String firstName,String lastName)
	{
		this.cabinetId=cabinetId;
		this.mainGroupId=mainGroupId;

		this.userIndex=userIndex;
		this.userName=userName;
		this.email=email;
		this.inboxFolderId=inboxFolderId;
		this.sentItemFolderId=sentItemFolderId;
		this.trashFolderId=trashFolderId;

		this.city=city;
		
		this.onlineMessage=onlineMessage;
		this.offlineMessage=offlineMessage;
		this.messageList=messageList;
		this.firstName=firstName;
		this.lastName=lastName;
	}

	/**
	 * Same as the full constructor minus the name fields, which stay null.
	 */
	public EWUser(short cabinetId,int mainGroupId,int userIndex,String userName,String email,String inboxFolderId,String sentItemFolderId,String trashFolderId,String city,String onlineMessage,String offlineMessage,String messageList)
	{
		this.cabinetId=cabinetId;
		this.mainGroupId=mainGroupId;

		this.userIndex=userIndex;
		this.userName=userName;
		this.email=email;
		this.inboxFolderId=inboxFolderId;
		this.sentItemFolderId=sentItemFolderId;
		this.trashFolderId=trashFolderId;

		this.city=city;
		
		this.onlineMessage=onlineMessage;
		this.offlineMessage=offlineMessage;
		this.messageList=messageList;
	}

	/**
	 * Leaves the three message fields and the name fields null.
	 */
	public EWUser(short cabinetId,int mainGroupId,int userIndex,String userName,String email,String inboxFolderId,String sentItemFolderId,String trashFolderId,String city)
	{
		this.cabinetId=cabinetId;
		this.mainGroupId=mainGroupId;

		this.userIndex=userIndex;
		this.userName=userName;
		this.email=email;
		this.inboxFolderId=inboxFolderId;
		this.sentItemFolderId=sentItemFolderId;
		this.trashFolderId=trashFolderId;

		this.city=city;
	}

	/**
	 * Folder ids and name fields stay null; the status argument is not stored in any field.
	 */
	public EWUser(short cabinetId,int mainGroupId,int userIndex,String userName,String email,String city,String onlineMessage,String offlineMessage,String messageList,int status)
	{
		this.cabinetId=cabinetId;
		this.mainGroupId=mainGroupId;

		this.userIndex=userIndex;
		this.userName=userName;
		this.email=email;
		this.city=city;
		this.onlineMessage=onlineMessage;
		this.offlineMessage=offlineMessage;
		this.messageList=messageList;
	}

	/**
	 * getUser builds its result through this constructor from the five columns it selects, so
	 * folder ids and messages stay null there.
	 */
	public EWUser(short cabinetId,int mainGroupId,int userIndex,String userName,String email,String city)
	{
		this.cabinetId=cabinetId;
		this.mainGroupId=mainGroupId;

		this.userIndex=userIndex;
		this.userName=userName;
		this.email=email;
		this.city=city;
	}

	/**
	 * City, messages and name fields stay null.
	 */
	public EWUser(short cabinetId,int mainGroupId,int userIndex,String userName,String email,String inboxFolderId,String sentItemFolderId,String trashFolderId)
	{
		this.cabinetId=cabinetId;
		this.mainGroupId=mainGroupId;

		this.userIndex=userIndex;
		this.userName=userName;
		this.email=email;
		this.inboxFolderId=inboxFolderId;
		this.sentItemFolderId=sentItemFolderId;
		this.trashFolderId=trashFolderId;
	}

	/**
	 * Every other String field stays null; cabinetId, userIndex and mainGroupId are the only
	 * non-default numbers.
	 */
	public EWUser(short cabinetId,int mainGroupId,int userIndex,String userName,String email)
	{
		this.cabinetId=cabinetId;		
		this.mainGroupId=mainGroupId;

		this.userIndex=userIndex;
		this.userName=userName;
		this.email=email;
	}

	/**
	 * All strings null, all numbers 0, isDomainUser false; the fields must be filled before the
	 * database methods use userIndex and cabinetId.
	 */
	public EWUser()
	{
		
		
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * Reads the value fresh from NDUser by userIndex instead of returning the offlineMessage
	 * field, which the local variable shadows. With no matching row the result is "", and a NULL
	 * column yields null.
	 */
	public String getOfflineStatus() throws EWException
	{
		String offlineMessage="";

		EWNewConnection userConn=null;
		String queryStr=null;
		Statement stmt=null;
		try
		{
			
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : getOfflineStatus()");
		
			queryStr="select OfflineMessage from NDUser where NDUser.UserIndex = " +    userIndex;
			stmt = userConn.conn.createStatement();
		
			ResultSet rs=stmt.executeQuery(queryStr);

			// If several rows match, each overwrites the previous one, so the last row returned
			// wins.
			while(rs.next())
			{
				offlineMessage=rs.getString(1);
			}

			
			return offlineMessage;

		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			// The caller sees only the generic text "Exception"; the SQL detail survives only in
			// the debug log.
			throw new EWException("Exception");
		}
		finally
		{
			// Runs after success and failure alike, so the borrowed connection is handed back to
			// the manager in both cases.
			try
			{
				if(stmt!=null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}

	}

	/**
	 * Same pattern as getOfflineStatus, for the OnlineMessage column: "" when no row matches, last
	 * row when several do.
	 */
	public String getOnlineStatus() throws EWException
	{
		String onlineMessage="";

		EWNewConnection userConn=null;
		String queryStr=null;
		Statement stmt=null;
		try
		{
			
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : getOnlineStatus()");
		
			queryStr="select OnlineMessage from NDUser where NDUser.UserIndex = " +    userIndex;
			stmt = userConn.conn.createStatement();
		
			ResultSet rs=stmt.executeQuery(queryStr);

			while(rs.next())
			{
				onlineMessage=rs.getString(1);
			}

			
			return onlineMessage;

		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException("Exception");
		}
		finally
		{
			try
			{
				if(stmt!=null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}

	}
    
	/**
	 * Reads MessageList from NDUser by userIndex, ignoring the messageList field; "" when no row
	 * matches.
	 */
	public String getMessageList() throws EWException
	{
		String messageList="";

		EWNewConnection userConn=null;
		String queryStr=null;
		Statement stmt=null;
		try
		{
			
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : getMessageList()");
		
			queryStr="select MessageList from NDUser where NDUser.UserIndex = " +    userIndex;
			stmt = userConn.conn.createStatement();
		
			ResultSet rs=stmt.executeQuery(queryStr);

			while(rs.next())
			{
				messageList=rs.getString(1);
			}

			
			return messageList;

		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException("Exception");
		}
		finally
		{
			try
			{
				if(stmt!=null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}

	}

    
    
	public String getSentItemFolderId()
	{
		return sentItemFolderId;
	}
	
	public String getInboxFolderId()
	{
		return inboxFolderId;
	}

	public String getTrashFolderId()
	{
		return trashFolderId;
	}

	public String getEmail()
	{
		return email;
	}

	/** sets email address of user
    * @param email the email address */

	public void setEmail(String email)
	{
		this.email=email;
	}

    /**
     * Strips surrounding whitespace on every read, so " abc " comes back as "abc"; a null city is
     * returned as null.
     */
    public String getCity()
    {
		if(city!=null)
			return city.trim();
	    return city;
    }

    
    /**
	* Returns the user index for this user.
	*  @return int the user index for this user
	*/
	public int getUserIndex()
    {
	    return userIndex;
    }
    
    public int getMainGroupId()
    {
	    return mainGroupId;
    }
    
    public short getCabinetId()
    {
	    return cabinetId;
    }
	/**
	* 
	* Returns the First name for this user.
	* @return String to return First Name
	*/
    public String getFirstName()
	{
		return firstName;
	}

	/**
	* Set First name for this user.
	* @param firstName the First Name
	*/
	
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	/**
	* 
	* Returns the last name for this user.
	* @return String to return user's last name
	*/
	
	public String getLastName()
	{
		return lastName;
	}

	/**
	* Set the last name for this user.
	* @param lastName the User's Last Name
	*/
	
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public int getUserAccount()
	{
		return userAccount;
	}
	public void setUserAccount(int acc)
	{
		userAccount=acc;
	}

	/**
	 * Looks up NDUser by the given userIndex alone, without a CabinetId filter. It returns null
	 * when no row matches, and the user from the last row when several match. Only the five
	 * selected columns are set; folder ids and messages stay null.
	 */
	public static EWUser getUser(EWUser userInfo, int userIndex) throws EWException
	{
		
		EWNewConnection userConn=null;
		String queryStr=null;
		Statement stmt=null;
		try
		{
			
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : getUser()");
		
			queryStr="select CabinetId,MainGroupId,UserName,Email,City from NDUser where NDUser.UserIndex = " +    userIndex;
			stmt = userConn.conn.createStatement();
		
			ResultSet rs=stmt.executeQuery(queryStr);
			EWUser ew=null;
	
			// Each row replaces ew, so only the final row's values reach the caller.
			while(rs.next())
			{
				short tempCabinetId=rs.getShort(1);
				int tempMainGroupId=rs.getInt(2);
				String tempUserName=rs.getString(3);
				String tempEmail=rs.getString(4);
				String tempCity=rs.getString(5);
				ew=new EWUser(tempCabinetId,tempMainGroupId,userIndex,tempUserName,tempEmail,tempCity);
				
			}
	
			
			return ew;
	
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException("Exception");
		}
		finally
		{
			try
			{
				if(stmt!=null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}

	}

	/**
	 * Unlike the instance version, also filters on CabinetId, so the same index in another cabinet
	 * is not picked up; "" when nothing matches.
	 */
	public static String getOfflineStatus(int userIndex,short cabinetId) throws EWException
	{
		String offlineMessage="";

		EWNewConnection userConn=null;
		String queryStr=null;
		Statement stmt=null;
		try
		{
			
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : getOfflineStatus()");
		
			queryStr="select OfflineMessage from NDUser where NDUser.UserIndex = " +    userIndex+" AND CabinetId = "+cabinetId;
			stmt = userConn.conn.createStatement();
		
			ResultSet rs=stmt.executeQuery(queryStr);

			while(rs.next())
			{
				offlineMessage=rs.getString(1);
			}

			
			return offlineMessage;

		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException("Exception");
		}
		finally
		{
			try
			{
				if(stmt!=null)
					stmt.close();
					
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}

	}

	/**
	 * Filters on both UserIndex and CabinetId like the static offline variant; returns "" when no
	 * row matches.
	 */
	public static String getOnlineStatus(int userIndex,short cabinetId) throws EWException
	{
		String onlineMessage="";

		EWNewConnection userConn=null;
		String queryStr=null;
		Statement stmt=null;
		try
		{
			
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : getOnlineStatus()");
		
			queryStr="select OnlineMessage from NDUser where NDUser.UserIndex = " +    userIndex+" AND CabinetId = "+cabinetId;
			stmt = userConn.conn.createStatement();
		
			ResultSet rs=stmt.executeQuery(queryStr);

			while(rs.next())
			{
				onlineMessage=rs.getString(1);
			}

			
			return onlineMessage;

		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException("Exception");
		}
		finally
		{
			try
			{
				if(stmt!=null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}

	}
    
	/**
	 * The comparison ignores case, so "postgres" or "Postgres" also take the PostgreSQL route; a
	 * missing DatabaseType falls to the general path.
	 */
	public void setMapdbQuery(String queryType,String queryName,String queryText) throws EWException
	{
		String strDataBaseType =  EWSessionBean.getIniValue("DatabaseType");		
		if(strDataBaseType !=  null)
		{			
			if (strDataBaseType.equalsIgnoreCase("POSTGRES")) 
			{
				setMapdbQueryPostGres(queryType,queryName,queryText);
			}  
			else
			{
				setMapdbQueryGeneral(queryType,queryName,queryText);
			}		 	
		}
		else
		{
				setMapdbQueryGeneral(queryType,queryName,queryText);
		}		
	}//setMapdbQuery

	/**
	 * Calls NDAddUserQuery as a SELECT function, since this path uses a SELECT rather than a CALL.
	 * The function's single result column carries a status code before a (char)255 separator, and
	 * a non-zero code becomes an EWException.
	 */
	public void setMapdbQueryPostGres(String queryType,String queryName,String queryText) throws EWException
	{
		EWNewConnection userConn=null;
		PreparedStatement pstmt=null;  		
		String strResults = ""; 
		try
		{
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : setMapdbQuery()");

			pstmt = userConn.conn.prepareStatement("select NDAddUserQuery(?,?,?,?,?)" );
			pstmt.setInt(1,userIndex);
			pstmt.setShort(2,cabinetId);
			pstmt.setString(3,queryType);
			pstmt.setString(4,queryName);
			pstmt.setString(5,queryText);			

			pstmt.execute();

			// getResultSet can return null; strResults then stays "".
			ResultSet rs = pstmt.getResultSet();
			if(rs != null)
			{
				if (rs.next())
					strResults = rs.getString(1); 				
			}

			// the status code precedes the (char)255 separator
			int pos=strResults.indexOf((char)255);		
			// Example: a result of "12" + (char)255 + "..." gives pos 2, substring "12" and status
			// 12, so the message for code 12 is thrown. A leading "0" means success.
			int status = Integer.parseInt(strResults.substring(0,pos));					
			if(status != 0)
			{
				throw new EWException(EWSessionBean.getMessage(status));
			}
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		catch(NumberFormatException nfe)
		{
			// A non-numeric status prefix is turned into an EWException carrying the parse error
			// text.
			EWNGLogger.debug("",nfe,"");
			throw new EWException(nfe.getMessage());
		}
		finally
		{
			try
			{
				if(pstmt!=null)
					pstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}
	} //setMapdbQueryPostGres


	/**
	 * Uses a JDBC escape CALL with six parameters; the sixth is an OUT integer status, where 0
	 * means success and anything else is mapped to a message and thrown.
	 */
	public void setMapdbQueryGeneral(String queryType,String queryName,String queryText) throws EWException
	{
		EWNewConnection userConn=null;
		CallableStatement cstmt = null;
		try
		{
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : setMapdbQuery()");

			cstmt = userConn.conn.prepareCall("{CALL NDAddUserQuery(?,?,?,?,?,?)}");			
			cstmt.setInt(1,userIndex);
			cstmt.setShort(2,cabinetId);
			cstmt.setString(3,queryType);
			EWUtility.setJdbc20String(cstmt, 4, queryName);

			// StringBufferInputStream emits one byte per char (the low eight bits), so
			// queryText.length() is exactly the stream length passed to setAsciiStream.
			StringBufferInputStream sb = new StringBufferInputStream(queryText);
			int le = queryText.length();

			cstmt.setAsciiStream(5,sb,le);			
			// The OUT parameter must be registered before execute so that getInt(6) can read the
			// procedure's status afterwards.
			cstmt.registerOutParameter(6,java.sql.Types.INTEGER); 
			cstmt.execute();

			int x = cstmt.getInt(6);
			if(x!=0)
				throw new EWException(EWSessionBean.getMessage(x));
			
		}
		catch(SQLException sqle)
		{
			EWNGLogger.debug("",sqle,"");
			throw new EWException(sqle.getMessage());
		}
		catch(EWException ewe)
		{
			// Rethrown unchanged so that the non-zero-status exception reaches the caller instead
			// of being caught by the general Exception handler below.
			throw ewe;
		}
		catch(Exception ex)
		{
			EWNGLogger.debug("",ex,"");
		}
		finally
		{
			try
			{
				if(cstmt != null)
				{
					cstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
			catch(Exception ex)
			{
				EWNGLogger.debug("",ex,"");
			}
		}
	}//setMapdbQueryGeneral

	/**
	 * An empty queryType lists queries of all types; otherwise only that type is returned.
	 * queryType must be non-null because equals is called on it. Each entry is name + (char)255 +
	 * type; for example, name "Open" with type "W" gives "Open" + (char)255 + "W".
	 */
	public Vector<String> getMapdbQueryList(String queryType) throws EWException
	{
		EWNewConnection userConn=null;
		Vector<String> vQueryList = new Vector<String>();
		String queryStr=null;
		Statement stmt=null;
		try
		{
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWWorkItem : getMapdbQueryNames()");

			if(queryType.equals(""))
			{
				queryStr = "Select QueryName, QueryType from NDUserQuery where UserIndex =\'"+ userIndex +"\'"+" and CabinetId =\'"+cabinetId+"\'" ;
			}
			else
			{
				queryStr = "Select QueryName, QueryType from NDUserQuery where UserIndex =\'"+ userIndex +"\'"+" and CabinetId =\'"+cabinetId+"\'"+" and QueryType=?";
			}
			// The prepared statement is also stored in stmt so the finally block closes it.
			PreparedStatement pstmt = userConn.conn.prepareStatement(queryStr);
			stmt = pstmt;
			// The parameter is bound only when the query text contains the QueryType placeholder;
			// the empty-type query has no placeholder to bind.
			if(!queryType.equals(""))
				pstmt.setString(1,queryType);
		
			ResultSet rs = pstmt.executeQuery();
			while(rs.next())
			{
				try
				{
					// The name column is read as an ASCII stream, one byte at a time, each byte
					// appended as one char until read returns -1.
					InputStream ins = rs.getAsciiStream(1);
					StringBuffer sbf = new StringBuffer();
					int ch = ins.read();
					while(ch != -1)
					{
						sbf.append((char)ch);
						ch = ins.read();
					}
					String type = rs.getString(2);

					// entries are "name" + (char)255 + "type"
					vQueryList.addElement(sbf.toString()+ (char)255 +type );
				}
				catch(Exception exep)
				{
					EWNGLogger.debug("",exep,"");
					throw new EWException(exep.getMessage());
				}
			}

			return vQueryList;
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
				if(stmt!=null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}

	}


	/**
	 * Returns the QueryText for this user, cabinet, type and name. The result is "" when nothing
	 * matches and the last row's text when several rows match.
	 */
	public String getMapdbQueryText(String queryType,String queryName) throws EWException
	{
		EWNewConnection userConn=null;
		String sQueryText="";
		String queryStr=null;
		Statement stmt=null;
		try
		{
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWWorkItem : getMapdbQueryText()");

			queryStr = "Select QueryText from NDUserQuery where UserIndex =\'"+ userIndex +"\'"+" and CabinetId =\'"+cabinetId+"\'"+" and QueryType=?"+ " and QueryName=?";
			PreparedStatement pstmt = userConn.conn.prepareStatement(queryStr);
			stmt = pstmt;
			pstmt.setString(1,queryType);
			pstmt.setString(2,queryName);
		
			ResultSet rs = pstmt.executeQuery();
			while(rs.next())
			{
				try
				{
					// Reads the text byte by byte as ASCII, matching how setMapdbQueryGeneral
					// stores it through an ASCII stream.
					InputStream ins = rs.getAsciiStream(1);
					StringBuffer sbf = new StringBuffer();
					int ch = ins.read();
					while(ch != -1)
					{
						sbf.append((char)ch);
						ch = ins.read();
					}
					sQueryText = sbf.toString();
				}
				catch(Exception exep)
				{
					EWNGLogger.debug("",exep,"");
					throw new EWException(exep.getMessage());
				}
			}

			return sQueryText;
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
				if(stmt!=null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}

	}


	/**
	 * Routes to the PostgreSQL or generic delete the same way setMapdbQuery routes inserts, with a
	 * case-insensitive "POSTGRES" match and the generic path when the ini value is absent.
	 */
	public void deleteMapdbQuery(String queryType,String queryName) throws EWException
	{
		String strDataBaseType =  EWSessionBean.getIniValue("DatabaseType");		
		if(strDataBaseType !=  null)
		{			
			if (strDataBaseType.equalsIgnoreCase("POSTGRES")) 
			{
				deleteMapdbQueryPostGres(queryType,queryName);
			}  
			else
			{
				deleteMapdbQueryGeneral(queryType,queryName);
			}		 	
		}
		else
		{
				deleteMapdbQueryGeneral(queryType,queryName);
		}		
	}//deleteMapdbQuery

	/**
	 * Calls NDDeleteUserQuery as a SELECT function with four inputs and reads the same
	 * status-before-(char)255 result as setMapdbQueryPostGres; a non-zero status is thrown as its
	 * mapped message.
	 */
	public void deleteMapdbQueryPostGres(String queryType,String queryName) throws EWException
	{
		EWNewConnection userConn=null;
		PreparedStatement pstmt=null;  
		String strResults = "";  

		try
		{
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : deleteMapdbQuery()");

			pstmt = userConn.conn.prepareStatement("select NDDeleteUserQuery(?,?,?,?)");
			pstmt.setInt(1,userIndex);
			pstmt.setShort(2,cabinetId);
			pstmt.setString(3,queryType);
			pstmt.setString(4,queryName);

			pstmt.execute();

			ResultSet rs = pstmt.getResultSet();
			if(rs != null)
			{
				if (rs.next())
					strResults = rs.getString(1); 				
			}

			// the status code precedes the (char)255 separator
			int pos=strResults.indexOf((char)255);		
			int status = Integer.parseInt(strResults.substring(0,pos));					
			if(status != 0)
			{
				throw new EWException(EWSessionBean.getMessage(status));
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
				if(pstmt!=null)
					pstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}
	}//deleteMapdbQueryPostGres
	
	/**
	 * The CALL form takes a fifth OUT integer for the status; 0 means success, and any other value
	 * is mapped through EWSessionBean.getMessage and thrown.
	 */
	public void deleteMapdbQueryGeneral(String queryType,String queryName) throws EWException
	{
		EWNewConnection userConn=null;
		CallableStatement cstmt=null;  
	
		try
		{
			userConn=(EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWUser : deleteMapdbQuery()");

			cstmt = userConn.conn.prepareCall("{CALL NDDeleteUserQuery(?,?,?,?,?)}");

			cstmt.setInt(1,userIndex);
			cstmt.setShort(2,cabinetId);
			cstmt.setString(3,queryType);
			EWUtility.setJdbc20String(cstmt, 4, queryName); 			

			// Registered before execute so that getInt(5) can return the procedure's status.
			cstmt.registerOutParameter(5,java.sql.Types.INTEGER); 

			cstmt.execute();

			int x = cstmt.getInt(5);
			if(x!=0)
				throw new EWException(EWSessionBean.getMessage(x));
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
				{
					cstmt.close();
				}
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn=null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}

		}
	}//deleteMapdbQueryGeneral


    /**
     * siteId is set only through setSiteId; no constructor or query in this class fills it.
     */
    public int getSiteId(){
        return siteId;
    }
    public void setSiteId(int siteId){
        this.siteId=siteId;
    }
    
	public void setInboxFolderId(String inboxFolderId)
	{
		this.inboxFolderId=inboxFolderId;
	}
    
	/**
	 * Stays false unless setDomainUser is called, because no constructor or query sets it.
	 */
	public boolean isDomainUser()
	{
		return isDomainUser;
	}
	
	public void setDomainUser(boolean isDomainUser)
	{
		this.isDomainUser=isDomainUser;
	}
	
}
