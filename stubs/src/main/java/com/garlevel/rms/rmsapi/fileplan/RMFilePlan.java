// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.fileplan;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMFilePlan_Base;
import java.util.Vector;

public class RMFilePlan extends RMCall {
	public RMFilePlan(RMSSession session) {
		super(session);
	}

	public int getM_iMaximumHitCount() { return i("MaximumHitCount"); }
	public int getM_iNoOfItemsFetched() { return i("NoOfItemsFetched"); }
	public int getM_iParentFolderIndex() { return i("ParentFolderIndex"); }
	public int getM_iStatus() { return i("Status"); }
	public int getM_iTotalNoOfRecords() { return i("TotalNoOfRecords"); }
	public int getNoOfBoxesFetched() { return i("NoOfBoxesFetched"); }
	public int getTotalNumberOfBoxes() { return i("TotalNumberOfBoxes"); }
	public boolean isM_bReverseListOrder() { return b("ReverseListOrder"); }
	public void setM_chFPObjectType(char value) { put("FPObjectType", value); }
	public void setM_iFolderIndex(int value) { put("FolderIndex", value); }
	public void setM_strAccessedDateRange(String value) { put("AccessedDateRange", value); }
	public void setM_strBarCode(String value) { put("BarCode", value); }
	public void setM_strBorrowPeriod(String value) { put("BorrowPeriod", value); }
	public void setM_strBoxID(String value) { put("BoxID", value); }
	public void setM_strClassNumber(String value) { put("ClassNumber", value); }
	public void setM_strCreationDateRange(String value) { put("CreationDateRange", value); }
	public void setM_strCurrentBorrowerID(String value) { put("CurrentBorrowerID", value); }
	public void setM_strCutoffRollOverRuleID(String value) { put("CutoffRollOverRuleID", value); }
	public void setM_strDataAlsoFlag(String value) { put("DataAlsoFlag", value); }
	public void setM_strDataDefCriteriaValue(String value) { put("DataDefCriteriaValue", value); }
	public void setM_strDataDefIndexesValue(String value) { put("DataDefIndexesValue", value); }
	public void setM_strFPDescription(String value) { put("FPDescription", value); }
	public void setM_strFPDispositionAuth(String value) { put("FPDispositionAuth", value); }
	public void setM_strFPObjectId(String value) { put("FPObjectId", value); }
	public void setM_strFileNumber(String value) { put("FileNumber", value); }
	public void setM_strFilePartNumber(String value) { put("FilePartNumber", value); }
	public void setM_strFolderName(String value) { put("FolderName", value); }
	public void setM_strGlobalIndexesValue(String value) { put("GlobalIndexesValue", value); }
	public void setM_strIncludeSubFolder(String value) { put("IncludeSubFolder", value); }
	public void setM_strLastSortField(String value) { put("LastSortField", value); }
	public void setM_strMaximumHitCountFlag(String value) { put("MaximumHitCountFlag", value); }
	public void setM_strNoOfRecordsToFetch(String value) { put("NoOfRecordsToFetch", value); }
	public void setM_strOrderBy(String value) { put("OrderBy", value); }
	public void setM_strOwnerName(String value) { put("OwnerName", value); }
	public void setM_strPhysicalLocationID(String value) { put("PhysicalLocationID", value); }
	public void setM_strPreviousIndex(String value) { put("PreviousIndex", value); }
	public void setM_strRecordPolicyXml(String value) { put("RecordPolicyXml", value); }
	public void setM_strReferenceFlag(String value) { put("ReferenceFlag", value); }
	public void setM_strRetentionRuleID(String value) { put("RetentionRuleID", value); }
	public void setM_strRevisedDateRange(String value) { put("RevisedDateRange", value); }
	public void setM_strSearchUID(String value) { put("SearchUID", value); }
	public void setM_strSecurityClassfication(String value) { put("SecurityClassfication", value); }
	public void setM_strSortOrder(String value) { put("SortOrder", value); }
	public void setM_strStartFrom(String value) { put("StartFrom", value); }
	public void setM_strStatus(String value) { put("StatusName", value); }
	public void setM_strStorageRuleID(String value) { put("StorageRuleID", value); }
	public void setM_strSuspendedBy(String value) { put("SuspendedBy", value); }
	public void setM_strSuspensionReason(String value) { put("SuspensionReason", value); }
	public void setM_strTransferNumber(String value) { put("TransferNumber", value); }
	public void setM_strVitalRecord(String value) { put("VitalRecord", value); }
	public void setM_vectLookInFolders(String value) { put("LookInFolders", value); }
	public void setm_chSuspended(char value) { put("Suspended", value); }
	public java.util.LinkedList<RMFilePlan_Base> m_linkedItemList = new java.util.LinkedList<>();
	public Vector m_vectDataDefCriteria = new Vector();
	public Vector m_vectDataDefinitionIndexes = new Vector();
	public Vector m_vectGlobalIndexCriteria = new Vector();
	public Vector m_vectList = new Vector();
	public Vector m_vectLookInFolders = new Vector();

	/** The classes, files and file parts in the folder set, one batch after PreviousIndex. */
	public int NGRM_GetFilePlanList() {
		return list("NGRM_GetFilePlanList", "", m_vectList, RMFilePlan_Base.class);
	}

	/** The boxes in the looked-in locations that meet the criteria of the record policy XML. */
	public int NGRM_SearchBoxExt() {
		return list("NGRM_SearchBoxExt", values("LookInFolders", "FolderIndex", m_vectLookInFolders), m_vectList, RMFilePlan_Base.class);
	}

	/** The file-plan objects that meet the criteria set. */
	public int NGRM_SearchFilePlanExt() {
		return list("NGRM_SearchFilePlanExt", "", m_linkedItemList, RMFilePlan_Base.class);
	}

}
