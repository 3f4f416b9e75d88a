// Stand-in for the maker's records-management library (not available here): the cabinet calls.
// A user is a records administrator when the first place of the log-in rights is set.
package com.garlevel.rms.rmsapi.cabinet;

import com.garlevel.rms.exception.RMSException;

public class RMCabinet {
	public RMSException m_objRMSException;
	private int m_iLoginUserIndex;
	private int m_iUserDBID;
	private String m_strCabinetName;
	private String m_strLoginUserRights;
	private String m_strIsAdmin = "N";

	public RMCabinet(String jtsIp, int port, int debug) {
	}

	public void setm_iLoginUserIndex(int value) { m_iLoginUserIndex = value; }
	public void setm_iUserDBID(int value) { m_iUserDBID = value; }
	public void setm_strCabinetName(String value) { m_strCabinetName = value; }
	public void setm_strLoginUserRights(String value) { m_strLoginUserRights = value; }
	public String getm_strIsAdmin() { return m_strIsAdmin; }

	public int NGRM_IsAdmin() {
		if (m_strLoginUserRights == null || m_strLoginUserRights.equals("")) {
			m_objRMSException = new RMSException("No log-in rights for user " + m_iLoginUserIndex);
			return -1;
		}
		m_strIsAdmin = m_strLoginUserRights.charAt(0) == '1' ? "Y" : "N";
		return 0;
	}
}
