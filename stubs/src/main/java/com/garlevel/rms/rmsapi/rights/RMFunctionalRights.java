// Stand-in for the maker's records-management library (not available here): the functional
// rights of a user, group or role, as the records store keeps them (NGRM_GetFunctionalRights
// through RMCall).
package com.garlevel.rms.rmsapi.rights;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;

public class RMFunctionalRights extends RMCall {
	public RMFunctionalRights(RMSSession session) {
		super(session);
	}

	public void setm_iUserGroupRoleID(int value) { put("UserGroupRoleID", value); }
	public void setm_chUserGroupRoleFlag(char value) { put("UserGroupRoleFlag", value); }
	public String getm_strFSCL() { return s("FSCL"); }
	public int getm_iUserGroupRoleID() { return i("UserGroupRoleID"); }
	public char getm_chUserGroupRoleFlag() { return c("UserGroupRoleFlag"); }

	/** The rights string (FSCL) of the user, group or role set. */
	public int NGRM_GetFunctionalRights() {
		return call("NGRM_GetFunctionalRights", "");
	}
}
