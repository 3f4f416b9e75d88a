// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.fileplan;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;

public class RMFile extends RMCall {
	public RMFile(RMSSession session) {
		super(session);
	}

	public char getM_chBorrowPeriodUnit() { return c("BorrowPeriodUnit"); }
	public char getM_chVitalRecord() { return c("VitalRecord"); }
	public int getM_iBorrowPeriod() { return i("BorrowPeriod"); }
	public int getM_iBoxOwnerGroupID() { return i("BoxOwnerGroupID"); }
	public int getM_iBoxOwnerID() { return i("BoxOwnerID"); }
	public int getM_iBoxOwnerRoleID() { return i("BoxOwnerRoleID"); }
	public String getM_strAggregationLevel() { return s("AggregationLevel"); }
	public String getM_strBox() { return s("Box"); }
	public String getM_strBoxOwnerGroupName() { return s("BoxOwnerGroupName"); }
	public String getM_strBoxOwnerName() { return s("BoxOwnerName"); }
	public String getM_strBoxOwnerRoleName() { return s("BoxOwnerRoleName"); }
	public String getM_strComment() { return s("Comment"); }
	public String getM_strDispAuthority() { return s("DispAuthority"); }
	public String getM_strFileCategory() { return s("FileCategory"); }
	public String getM_strFileIdentifier() { return s("FileIdentifier"); }
	public String getM_strFileNumber() { return s("FileNumber"); }
	public String getM_strFolderName() { return s("FolderName"); }
	public String getM_strOwnerName() { return s("OwnerName"); }
	public String getM_strPhysicalLocation() { return s("PhysicalLocation"); }

	/** The properties of a file of the file plan. */
	public int NGRM_GetFileProperties(int index) {
		return properties("NGRM_GetFileProperties", tag("FolderIndex", String.valueOf(index)));
	}

}
