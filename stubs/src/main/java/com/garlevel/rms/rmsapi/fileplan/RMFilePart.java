// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.fileplan;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import java.util.Vector;

public class RMFilePart extends RMCall {
	public RMFilePart(RMSSession session) {
		super(session);
	}

	public char getM_chBorrowPeriodUnit() { return c("BorrowPeriodUnit"); }
	public char getM_chObjectType() { return c("ObjectType"); }
	public char getM_chVitalRecord() { return c("VitalRecord"); }
	public int getM_iBorrowPeriod() { return i("BorrowPeriod"); }
	public int getM_iBoxOwnerGroupID() { return i("BoxOwnerGroupID"); }
	public int getM_iBoxOwnerID() { return i("BoxOwnerID"); }
	public int getM_iBoxOwnerRoleID() { return i("BoxOwnerRoleID"); }
	public int getM_iCurrentBorrower() { return i("CurrentBorrower"); }
	public int getM_iCurrentRequestee() { return i("CurrentRequestee"); }
	public int getM_iDispAuthority() { return i("DispAuthority"); }
	public int getM_iFolderIndex() { return i("FolderIndex"); }
	public int getM_iNumOfRecords() { return i("NumOfRecords"); }
	public int getM_iOwnerIndex() { return i("OwnerIndex"); }
	public Object getM_objDataDefinition() { return get("DataDefinition"); }
	public Object getM_objMarking() { return get("Marking"); }
	public String getM_strBackupmedia() { return s("Backupmedia"); }
	public String getM_strBarCode() { return s("BarCode"); }
	public String getM_strBox() { return s("Box"); }
	public String getM_strBoxName() { return s("BoxName"); }
	public String getM_strBoxOwnerGroupName() { return s("BoxOwnerGroupName"); }
	public String getM_strBoxOwnerName() { return s("BoxOwnerName"); }
	public String getM_strBoxOwnerRoleName() { return s("BoxOwnerRoleName"); }
	public String getM_strClosedDateTime() { return s("ClosedDateTime"); }
	public String getM_strComment() { return s("Comment"); }
	public String getM_strCreationDate() { return s("CreationDate"); }
	public String getM_strCurrentBorrower() { return s("CurrentBorrowerName"); }
	public String getM_strDispDueDate() { return s("DispDueDate"); }
	public String getM_strExpiryDate() { return s("ExpiryDate"); }
	public String getM_strFileCategory() { return s("FileCategory"); }
	public String getM_strFileNumber() { return s("FileNumber"); }
	public String getM_strFilePartNumber() { return s("FilePartNumber"); }
	public String getM_strFinalizedDate() { return s("FinalizedDate"); }
	public String getM_strFolderName() { return s("FolderName"); }
	public String getM_strLastAccessedDate() { return s("LastAccessedDate"); }
	public String getM_strOpenedDateTime() { return s("OpenedDateTime"); }
	public String getM_strOwnerName() { return s("OwnerName"); }
	public String getM_strPhysicalLocation() { return s("PhysicalLocation"); }
	public String getM_strReturnDate() { return s("ReturnDate"); }
	public String getM_strRevisedDate() { return s("RevisedDate"); }
	public String getM_strStatus() { return s("Status"); }
	public char getm_chSuspended() { return c("Suspended"); }
	public Vector m_vectList = new Vector();

	/** The properties of a file part of the file plan. */
	public int NGRM_GetFilePartProperties(int index) {
		return properties("NGRM_GetFilePartProperties", tag("FolderIndex", String.valueOf(index)));
	}

}
