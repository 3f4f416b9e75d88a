// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;
import com.garlevel.rms.xmlapi.utilclasses.RMDataDefinition_Util;
import java.util.Vector;

public class RMFilePlan_Base extends RMBean {
	public String getBoxID() { return s("BoxID"); }
	public String getBoxName() { return s("BoxName"); }
	public Vector getM_VectTempSuspendList() { return (Vector) get("TempSuspendList"); }
	public char getM_chACLMoreFlag() { return c("ACLMoreFlag"); }
	public char getM_chAccessType() { return c("AccessType"); }
	public char getM_chBorrowPeriodUnit() { return c("BorrowPeriodUnit"); }
	public char getM_chClassType() { return c("ClassType"); }
	public char getM_chEnableFTSflag() { return c("EnableFTSflag"); }
	public char getM_chFinalizeFlag() { return c("FinalizeFlag"); }
	public char getM_chFolderLock() { return c("FolderLock"); }
	public char getM_chFolderType() { return c("FolderType"); }
	public char getM_chObjectType() { return c("ObjectType"); }
	public char getM_chPermRecIndicator() { return c("PermRecIndicator"); }
	public char getM_chPhysicalHybridIndicator() { return c("PhysicalHybridIndicator"); }
	public char getM_chSearchOptions() { return c("SearchOptions"); }
	public char getM_chVersionFlag() { return c("VersionFlag"); }
	public char getM_chVitalRecord() { return c("VitalRecord"); }
	public int getM_iBorrowPeriod() { return i("BorrowPeriod"); }
	public int getM_iBoxID() { return i("BoxID"); }
	public int getM_iBoxOwnerGroupID() { return i("BoxOwnerGroupID"); }
	public int getM_iBoxOwnerID() { return i("BoxOwnerID"); }
	public int getM_iBoxOwnerRoleID() { return i("BoxOwnerRoleID"); }
	public int getM_iCurrentBorrower() { return i("CurrentBorrower"); }
	public int getM_iCurrentRequestee() { return i("CurrentRequestee"); }
	public int getM_iCutoffRollOverRuleID() { return i("CutoffRollOverRuleID"); }
	public int getM_iDataDefId() { return i("DataDefId"); }
	public int getM_iDispAuthority() { return i("DispAuthority"); }
	public int getM_iFileNumberingID() { return i("FileNumberingID"); }
	public int getM_iFinalizedBy() { return i("FinalizedBy"); }
	public int getM_iFolderIndex() { return i("FolderIndex"); }
	public int getM_iImageVolumeIndex() { return i("ImageVolumeIndex"); }
	public int getM_iLocationOwnerGroupID() { return i("LocationOwnerGroupID"); }
	public int getM_iLocationOwnerID() { return i("LocationOwnerID"); }
	public int getM_iLocationOwnerRoleID() { return i("LocationOwnerRoleID"); }
	public int getM_iLockByUser() { return i("LockByUser"); }
	public int getM_iNoOfSubFolders() { return i("NoOfSubFolders"); }
	public int getM_iOwnerIndex() { return i("OwnerIndex"); }
	public int getM_iParentFolderIndex() { return i("ParentFolderIndex"); }
	public int getM_iPhysicalLocation() { return i("PhysicalLocation"); }
	public int getM_iRetentionRuleID() { return i("RetentionRuleID"); }
	public int getM_iSecurityClassfication() { return i("SecurityClassfication"); }
	public int getM_iStorageRuleID() { return i("StorageRuleID"); }
	public int getM_iTransferNoteID() { return i("TransferNoteID"); }
	public Object getM_objDataDefinition() { return get("DataDefinition"); }
	public String getM_strACL() { return s("ACL"); }
	public String getM_strBackupmedia() { return s("Backupmedia"); }
	public String getM_strBarCode() { return s("BarCode"); }
	public String getM_strBox() { return s("Box"); }
	public String getM_strBoxOwnerGroupName() { return s("BoxOwnerGroupName"); }
	public String getM_strBoxOwnerName() { return s("BoxOwnerName"); }
	public String getM_strBoxOwnerRoleName() { return s("BoxOwnerRoleName"); }
	public String getM_strClassNumber() { return s("ClassNumber"); }
	public String getM_strClosedDateTime() { return s("ClosedDateTime"); }
	public String getM_strCode() { return s("Code"); }
	public String getM_strComment() { return s("Comment"); }
	public String getM_strCreationDate() { return s("CreationDate"); }
	public String getM_strCurrentBorrower() { return s("CurrentBorrowerName"); }
	public String getM_strCutOffRule() { return s("CutOffRule"); }
	public String getM_strDDIFieldList() { return s("DDIFieldList"); }
	public String getM_strDataDefName() { return s("DataDefName"); }
	public String getM_strDeletedDate() { return s("DeletedDate"); }
	public String getM_strDispAuthority() { return s("DispAuthorityName"); }
	public String getM_strExpiryDate() { return s("ExpiryDate"); }
	public String getM_strFPObjectId() { return s("FPObjectId"); }
	public String getM_strFileCategory() { return s("FileCategory"); }
	public String getM_strFileNumber() { return s("FileNumber"); }
	public String getM_strFileNumberingRule() { return s("FileNumberingRule"); }
	public String getM_strFilePartNumber() { return s("FilePartNumber"); }
	public String getM_strFinalizedDate() { return s("FinalizedDate"); }
	public String getM_strFolderName() { return s("FolderName"); }
	public String getM_strLastAccessedDate() { return s("LastAccessedDate"); }
	public String getM_strLocation() { return s("Location"); }
	public String getM_strLocationOwnerGroupName() { return s("LocationOwnerGroupName"); }
	public String getM_strLocationOwnerName() { return s("LocationOwnerName"); }
	public String getM_strLocationOwnerRoleName() { return s("LocationOwnerRoleName"); }
	public String getM_strLockMsg() { return s("LockMsg"); }
	public String getM_strNextClassType() { return s("NextClassType"); }
	public String getM_strOpenedDateTime() { return s("OpenedDateTime"); }
	public String getM_strOwnerName() { return s("OwnerName"); }
	public String getM_strOwnerType() { return s("OwnerType"); }
	public String getM_strPhysicalLocation() { return s("PhysicalLocationName"); }
	public String getM_strRetentionRule() { return s("RetentionRule"); }
	public String getM_strReturnDate() { return s("ReturnDate"); }
	public String getM_strRevisedDate() { return s("RevisedDate"); }
	public String getM_strSecurityClassfication() { return s("SecurityClassficationName"); }
	public String getM_strStatus() { return s("Status"); }
	public String getM_strStorageRule() { return s("StorageRule"); }
	public String getM_strTransferNumber() { return s("TransferNumber"); }
	public String getM_strTransferStatus() { return s("TransferStatus"); }
	public String getM_strVitalReviewCycle() { return s("VitalReviewCycle"); }
	public String getM_strVitalReviewDate() { return s("VitalReviewDate"); }
	public String getM_strVitalReviewType() { return s("VitalReviewType"); }
	public char getm_chSuspended() { return c("Suspended"); }
	public void setM_iBoxID(int value) { put("BoxID", value); }
	public void setM_iPhysicalLocation(int value) { put("PhysicalLocation", value); }
	public RMDataDefinition_Util m_objRMDataDefinition = new RMDataDefinition_Util();
	public void setM_iFolderIndex(int value) { put("FolderIndex", value); }

}
