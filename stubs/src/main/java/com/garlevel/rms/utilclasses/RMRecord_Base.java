// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMRecord_Base extends RMBean {
	public String getFileIdentifier() { return s("FileIdentifier"); }
	public String getM_strCurrentBorrower() { return s("CurrentBorrower"); }
	public String getM_strFileCategory() { return s("FileCategory"); }
	public String getM_strMediaType() { return s("MediaType"); }
	public String getM_strOriginatingOrg() { return s("OriginatingOrg"); }
	public String getM_strPublicationDate() { return s("PublicationDate"); }
	public String getM_strReceivedDate() { return s("ReceivedDate"); }
	public String getM_strTransferNumber() { return s("TransferNumber"); }
	public String getM_strVitalReviewDate() { return s("VitalReviewDate"); }
	public char getm_chPermRecIndicator() { return c("PermRecIndicator"); }
	public char getm_chPhysicalCopyExists() { return c("PhysicalCopyExists"); }
	public char getm_chSuspended() { return c("Suspended"); }
	public char getm_chVitalRecord() { return c("VitalRecord"); }
	public int getm_iNoOfPages() { return i("NoOfPages"); }
	public int getm_iRecordID() { return i("RecordID"); }
	public String getm_searchRank() { return s("searchRank"); }
	public String getm_strAppName() { return s("AppName"); }
	public String getm_strBarCode() { return s("BarCode"); }
	public String getm_strComment() { return s("Comment"); }
	public String getm_strFinalizedDateTime() { return s("FinalizedDateTime"); }
	public String getm_strReturnDate() { return s("ReturnDate"); }
	public String getm_strVersionNumber() { return s("VersionNumber"); }
	public void setM_iBoxID(int value) { put("BoxID", value); }
	public void setM_iPhysicalLocation(int value) { put("PhysicalLocation", value); }
	public void setm_iRecordID(int value) { put("RecordID", value); }

}
