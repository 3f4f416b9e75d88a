// Stand-in for the maker's records-management library (not available here): the records
// session of a logged-in user.
package com.garlevel.rms.session;

import java.io.Serializable;

public class RMSSession implements Serializable {
	private static final long serialVersionUID = 1L;
	public String m_strEncoding = "UTF-8";
	private int m_iUserDBID;
	private String m_strJTSIP;
	private int m_iPortID;
	private String m_strCabinetName;
	private int m_iUserIndex;
	private String m_strUserName;
	private String m_strLoginUserRights;
	private int m_iDebugValue;
	private String m_strRMSType;
	private boolean m_bInSupervisorGroup;
	private String m_strFSCL;

	public int getm_iUserDBID() { return m_iUserDBID; }
	public void setm_iUserDBID(int value) { m_iUserDBID = value; }
	public String getm_strJTSIP() { return m_strJTSIP; }
	public void setm_strJTSIP(String value) { m_strJTSIP = value; }
	public int getm_iPortID() { return m_iPortID; }
	public void setm_iPortID(int value) { m_iPortID = value; }
	public String getm_strCabinetName() { return m_strCabinetName; }
	public void setm_strCabinetName(String value) { m_strCabinetName = value; }
	public int getm_iUserIndex() { return m_iUserIndex; }
	public void setm_iUserIndex(int value) { m_iUserIndex = value; }
	public String getm_strUserName() { return m_strUserName; }
	public void setm_strUserName(String value) { m_strUserName = value; }
	public String getm_strLoginUserRights() { return m_strLoginUserRights; }
	public void setm_strLoginUserRights(String value) { m_strLoginUserRights = value; }
	public int getm_iDebugValue() { return m_iDebugValue; }
	public void setm_iDebugValue(int value) { m_iDebugValue = value; }
	public void setm_strRMSType(String value) { m_strRMSType = value; }
	public boolean getm_bInSupervisorGroup() { return m_bInSupervisorGroup; }
	public void setm_bInSupervisorGroup(boolean value) { m_bInSupervisorGroup = value; }
	public String getm_strFSCL() { return m_strFSCL; }
	public void setm_strFSCL(String value) { m_strFSCL = value; }
}
