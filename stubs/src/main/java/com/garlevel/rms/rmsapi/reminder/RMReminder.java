// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.reminder;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;

public class RMReminder extends RMCall {
	public RMReminder(RMSSession session) {
		super(session);
	}

	public void setM_iGroupIndex(int value) { put("GroupIndex", value); }
	public void setM_iRoleIndex(int value) { put("RoleIndex", value); }
	public void setm_chObjectType(char value) { put("ObjectType", value); }
	public void setm_iObjectID(int value) { put("ObjectID", value); }
	public void setm_iUserIndex(int value) { put("UserIndex", value); }
	public void setm_strComment(String value) { put("Comment", value); }
	public void setm_strObjectName(String value) { put("ObjectName", value); }
	public void setm_iSetByUser(int value) { put("SetByUser", value); }

	/** Adds a reminder on an object for a user, group or role. */
	public int NGRM_AddReminder() {
		return call("NGRM_AddReminder", "");
	}

}
