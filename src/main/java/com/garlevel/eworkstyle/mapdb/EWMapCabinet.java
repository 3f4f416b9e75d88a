/*
 * Represents one NDCabinet row and holds the static connection pool that EWInvitee and the methods
 * here borrow from. registerCabinet sends the current name and site to the database and stores the
 * cabinet id it returns. It uses a function call for Postgres and a stored procedure with out
 * parameters for any other database. getCabinetList and getCabinetProperty read rows back into
 * instances.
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
import java.sql.Types;
import java.util.Vector;

public class EWMapCabinet 
{
	public short m_CabinetId;
	public String m_CabinetName;
	public String m_CabinetSite;

	/**
	 * Built once when the class loads, from ini settings; Debug defaults to "0", but a missing or
	 * non-numeric NoOfConn or TimeOut makes parseInt throw, so the class fails to initialise and
	 * so does every use of ConnManager.
	 */
	public static EWConnectionManager ConnManager = new EWConnectionManager(
	EWSessionBean.getIniValue("Driver"),EWSessionBean.getIniValue("DriverUrl"),
	Integer.parseInt(EWSessionBean.getIniValue("NoOfConn")),Integer.parseInt(EWSessionBean.getIniValue("TimeOut")),
	EWSessionBean.getIniValue("UserName"),
				EWSessionBean.getIniValue("Password"),EWSessionBean.getIniValue("DatabaseName"),
				Integer.parseInt(EWSessionBean.getIniValue("Debug","0")),EWSessionBean.getIniValue("DatabaseType"));

	/**
	 * Trims both strings and turns null into "", so rows read back never expose null text.
	 */
	EWMapCabinet(short nCabinetId,String strCabinetName,String strcabinetSite)
	{
		m_CabinetId=nCabinetId;
		m_CabinetName=((strCabinetName==null)?"":strCabinetName.trim());
		m_CabinetSite=((strcabinetSite==null)?"":strcabinetSite.trim());
	}
	public EWMapCabinet()
	{
		m_CabinetId=0;
		m_CabinetName="";
		m_CabinetSite="";
	}

	/**
	 * "POSTGRES" in any letter case selects registerCabinetPostGres; any other value, or no value
	 * at all, selects registerCabinetGeneral.
	 */
	public void registerCabinet() throws EWException
	{
		String strDataBaseType = EWSessionBean.getIniValue("DatabaseType");
		if(strDataBaseType != null)
		{
			if("POSTGRES".equalsIgnoreCase(strDataBaseType))
			{
				registerCabinetPostGres();
			}
			else
			{
				registerCabinetGeneral();
			}
		}
		else
		{
			registerCabinetGeneral();
		}
	}
	public void registerCabinetPostGres() throws EWException
	{
		EWNewConnection userConn = null;
		PreparedStatement pstmt = null;
		String strTemp = "";

		try
		{
			userConn = (EWNewConnection)ConnManager.getNConnection("EWMapCabinet : registerCabinetPostGres()");
			// The function's result comes back as a one-column result set instead of through out
			// parameters.
			pstmt = userConn.conn.prepareStatement("select NDRegisterCabinet(?,?)");
			pstmt.setString(1,m_CabinetName);
			// The site is padded to at least two characters, so "" becomes two spaces and "A"
			// becomes "A "; the padded value stays in m_CabinetSite after the call.
			if(m_CabinetSite == null || m_CabinetSite.length() == 0 )
			{
				m_CabinetSite = "  ";
			}
			else if(m_CabinetSite.length()==1)
			{
				m_CabinetSite += " ";
			}
			pstmt.setString(2,m_CabinetSite);
			pstmt.execute();
			ResultSet rs = pstmt.getResultSet();

			if((rs != null) && rs.next())
			{
				strTemp = rs.getString(1);
			}

			// the function returns the status and the cabinet id, each terminated by 0xff
			int pos = strTemp.indexOf(0xff);
			// Example: a result of "0", separator, "12", separator gives status 0, and the
			// remainder "12" plus separator gives cabinet id 12; non-numeric parts raise
			// NumberFormatException, which is wrapped below.
			int status = (Integer.parseInt(strTemp.substring(0,pos)));
			
			if(status!=0)
			{
				throw new EWException(EWSessionBean.getMessage(status));
			}
			strTemp = strTemp.substring(pos+1);
			pos = strTemp.indexOf(0xff);
			m_CabinetId = (Short.parseShort(strTemp.substring(0,pos)));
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
				if(pstmt!=null) pstmt.close();
				ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
	}

	public void registerCabinetGeneral() throws EWException
	{
		EWNewConnection userConn = null;
		CallableStatement cstmt = null;
		try
		{
			userConn = (EWNewConnection)ConnManager.getNConnection("EWMapCabinet : registerCabinet()");
			cstmt = userConn.conn.prepareCall("{call NDRegisterCabinet(?,?,?,?)}");
			// Unlike the Postgres variant, this one rejects a null name or site; the exception
			// comes after the connection is taken, and finally still releases it.
			if(m_CabinetName==null||m_CabinetSite==null)
			{
				throw new EWException("Invalid Parameters.");
			}
			EWUtility.setJdbc20String(cstmt,1,m_CabinetName);
			// Same two-character padding as the Postgres variant, also kept in the field.
			if(m_CabinetSite.length()==0)
			{
				m_CabinetSite="  ";
			}
			else if(m_CabinetSite.length()==1)
			{
				m_CabinetSite+=" ";
			}
			cstmt.setString(2,m_CabinetSite);
			cstmt.registerOutParameter(3,Types.INTEGER);
			cstmt.registerOutParameter(4,Types.INTEGER);
			cstmt.execute();
			int x=cstmt.getInt(3);
			if(x!=0)
			{
				throw new EWException(EWSessionBean.getMessage(x));
			}
			// Parameter 4 is registered as INTEGER but read with getShort to fit the short field,
			// and only after the status is 0.
			m_CabinetId=cstmt.getShort(4);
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
				if(cstmt!=null) cstmt.close();
				ConnManager.freeNConnection(userConn);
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
	 * Returns one instance per NDCabinet row, reading columns by position as id, name and site; an
	 * empty table gives an empty Vector.
	 */
	public static Vector getCabinetList() throws EWException
	{
		EWNewConnection userConn = null;
		short tempCabinetId;
		String tempCabinetName;
		String tempCabinetSite;
		Vector cabinets = new Vector();
		EWMapCabinet ew;
		String queryStr = null;
		Statement stmt = null;
		try
		{
			userConn = (EWNewConnection)ConnManager.getNConnection("EWMapCabinet : getCabinetList()");
			queryStr="select * from NDCabinet";
			stmt = userConn.conn.createStatement();
			ResultSet rs = stmt.executeQuery(queryStr);
			while(rs.next())
			{
				tempCabinetId=rs.getShort(1);
				tempCabinetName=rs.getString(2);
				tempCabinetSite=rs.getString(3);
				
				ew = new EWMapCabinet(tempCabinetId,tempCabinetName,tempCabinetSite);

				cabinets.addElement(ew);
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
				if(stmt!=null) stmt.close();
				ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return cabinets;
	}
	/**
	 * Returns null when no cabinet has that index; if several rows match, the last one read is
	 * returned.
	 */
	public static EWMapCabinet getCabinetProperty(short nCabinetId) throws EWException
	{
		EWNewConnection userConn = null;
		short tempCabinetId;
		String tempCabinetName;
		String tempCabinetSite;
		EWMapCabinet mapCabinet=null;
		String queryStr = null;
		Statement stmt = null;
		try
		{
			userConn = (EWNewConnection)ConnManager.getNConnection("EWMapCabinet : getCabinetProperty()");
			queryStr="select * from NDCabinet WHERE CabinetIndex = " + nCabinetId;
			stmt = userConn.conn.createStatement();
			ResultSet rs = stmt.executeQuery(queryStr);
			while(rs.next())
			{
				tempCabinetId=rs.getShort(1);
				tempCabinetName=rs.getString(2);
				tempCabinetSite=rs.getString(3);
				
				mapCabinet=new EWMapCabinet(tempCabinetId,tempCabinetName,tempCabinetSite);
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
				if(stmt!=null) stmt.close();
				ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				EWNGLogger.debug("",sqle,"");
				throw new EWException(sqle.getMessage());
			}
		}
		return mapCabinet;
	}
}
