/*
 * Loads user name and email details from NDUser for a set of user indexes and builds the index
 * strings that feed that lookup. getUserIndexList joins the UserIndex values of a DMSXmlList with
 * 'µ', and getUserListProperty splits such a string to query those users within one cabinet and
 * main group.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class EWMapListUser
{
	public int userIndex;
	public String userName;
	public String email;
	public String firstName;
	public String middleName;
	public String lastName;

	public EWMapListUser()
	{}

	public EWMapListUser(int userIndex,String userName,String firstName,String middleName,String lastName,String email)
	{
		this.userName	=	userName;
		this.userIndex	=	userIndex;
		this.email		=	email;
		this.firstName	=	firstName;
		this.middleName	=	middleName;
		this.lastName	=	lastName;
	}

	/**
	 * 'µ' is turned into ',' first, so either separator works: "3µ7µ12" becomes "3,7,12", which
	 * gives three placeholders "?,?,?" each bound as an int. An empty userList throws
	 * StringIndexOutOfBoundsException at charAt. sortBy 1 orders by index, 2 by name, and any
	 * other value leaves the order to the database.
	 */
	public static Vector<EWMapListUser> getUserListProperty(short nCabinetId,short mainGroupId, String userList,int sortBy)throws EWException	
	{
		EWNewConnection userConn	=	null;
		
		Vector<EWMapListUser> users	=	new Vector<EWMapListUser>();
                 
		userList		=	userList.replace('µ',',');	
                String tempUserList	=	userList;
		int listCount		=	0;
		
		if(userList.charAt(userList.length() - 1) != ',' )
			listCount++;

		while(tempUserList.indexOf(',') != -1)
		{
			tempUserList = tempUserList.substring(tempUserList.indexOf(',')+1);
			listCount++;
		}
		tempUserList = null;

		int tempUserIndex = 0;
		String tempUserName = null;
		String tempFirstName = null;
		String tempMiddleName = null;
		String tempLastName = null;
		String tempEmail = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String queryStr = null;
		try
		{
		userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapListUser : getUserListProperty()");
		
        	String orderBy = "";
		// 1 sorts by user index, 2 by user name
		if(sortBy == 1)
			orderBy = "order by UserIndex";
		else if(sortBy == 2)
			orderBy = "order by UserName";		
		
		// split drops trailing empty entries, so "3,7," yields two ids. An empty entry inside the
		// list, as in "3,,7", reaches parseInt as "" and becomes an EWException through the
		// NumberFormatException handler.
		String[] userIds = userList.split(",");
		StringBuilder marks = new StringBuilder();
		for(int i = 0; i < userIds.length; i++)
			marks.append(i == 0 ? "?" : ",?");

		queryStr = "select UserIndex,userName,FirstName,MiddleName,LastName,Email from NDUser where "
			   +"CabinetId = "+nCabinetId+" AND MainGroupId = "+mainGroupId+
			   " AND UserIndex in ("+marks+")"+orderBy;
		
		stmt = userConn.conn.prepareStatement(queryStr);
		for(int i = 0; i < userIds.length; i++)
			stmt.setInt(i + 1, Integer.parseInt(userIds[i].trim()));
		rs = stmt.executeQuery();
		
		int resultCount = 0;
		while(rs.next())
		{
			tempUserIndex = rs.getInt(1);
			tempUserName = rs.getString(2);
			// wasNull reports on the most recent getter, so each check must stay right after its
			// own getString. A null column becomes "" instead of failing on trim.
			tempUserName = ((rs.wasNull()) ? "" : tempUserName.trim());	
			tempFirstName = rs.getString(3);
			tempFirstName = ((rs.wasNull()) ? "" : tempFirstName.trim());
			tempMiddleName = rs.getString(4);
			tempMiddleName = ((rs.wasNull()) ? "" : tempMiddleName.trim());
			tempLastName = rs.getString(5);
			tempLastName = ((rs.wasNull()) ? "" : tempLastName.trim());
			tempEmail = rs.getString(6);
			tempEmail = ((rs.wasNull()) ? "" : tempEmail.trim());

			EWMapListUser mapUser = new EWMapListUser(tempUserIndex,tempUserName,tempFirstName,tempMiddleName,tempLastName,tempEmail);
			users.addElement(mapUser);
			resultCount++;
		}
		}
		catch(NumberFormatException nfe)
		{
			EWNGLogger.debug("", nfe, "");
			throw new EWException(nfe.getMessage());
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
		return	users;
	}

	/**
	 * Appends each entry's UserIndex value, with 'µ' before every value after the first, so values
	 * 3, 7 and 12 give "3µ7µ12" and an empty list gives "". reInitialize, hasMoreElements and skip
	 * all get the same isAscending flag.
	 */
	public static String getUserIndexList(DMSXmlList userList, boolean isAscending)throws EWException
	{
		String				tempUserList = "";
		int					count=0;
         	StringBuilder buf	=	new StringBuilder();
		
		userList.reInitialize(isAscending);
		while(userList.hasMoreElements(isAscending))
		{
			if(count == 0)
				buf.append(userList.getVal("UserIndex"));
			else
			{
				buf.append('µ');
				buf.append(userList.getVal("UserIndex"));
			}
			
			count++;
			userList.skip(isAscending);
		}
		tempUserList = tempUserList+buf.toString();
		return tempUserList;	
	}
    
}
