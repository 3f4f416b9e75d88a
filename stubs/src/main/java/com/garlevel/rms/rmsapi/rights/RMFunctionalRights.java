// Stand-in for the maker's records-management library (not available here): the functional
// rights of a user, group or role. Each right of the rights string follows the session's log-in
// rights: a user without any set right gets none.
package com.garlevel.rms.rmsapi.rights;

import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.session.RMSSession;

public class RMFunctionalRights {
	public RMSException m_objRMSException;
	private final RMSSession session;
	private int m_iUserGroupRoleID;
	private char m_chUserGroupRoleFlag;
	private String m_strFSCL;

	public RMFunctionalRights(RMSSession session) {
		this.session = session;
	}

	public void setm_iUserGroupRoleID(int value) { m_iUserGroupRoleID = value; }
	public void setm_chUserGroupRoleFlag(char value) { m_chUserGroupRoleFlag = value; }
	public String getm_strFSCL() { return m_strFSCL; }
	public int getm_iUserGroupRoleID() { return m_iUserGroupRoleID; }
	public char getm_chUserGroupRoleFlag() { return m_chUserGroupRoleFlag; }

	public int NGRM_GetFunctionalRights() {
		if (m_chUserGroupRoleFlag != 'U' || m_iUserGroupRoleID != session.getm_iUserIndex()) {
			m_objRMSException = new RMSException("Rights of " + m_chUserGroupRoleFlag + m_iUserGroupRoleID + " are not known");
			return -1;
		}
		char right = session.getm_strLoginUserRights().indexOf('1') != -1 ? '1' : '0';
		StringBuilder fscl = new StringBuilder();
		String[] groups = { "FP", "R", "RR", "AF", "AL", "T", "S" };
		int[] sizes = { 13, 13, 5, 27, 3, 10, 1 };
		for (int i = 0; i < groups.length; i++) {
			fscl.append(groups[i]).append('#');
			for (int j = 0; j < sizes[i]; j++) {
				fscl.append(right);
			}
			fscl.append(';');
		}
		m_strFSCL = fscl.toString();
		return 0;
	}
}
