// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMObjectInfo_Base extends RMBean {
	public int getM_iSentByUser() { return i("SentByUser"); }
	public String getM_strSentByUser() { return s("SentByUserName"); }
	public String getM_strTransferNumber() { return s("TransferNumber"); }
	public String getM_strTransferRequestNumber() { return s("TransferRequestNumber"); }
	public int getm_ID() { return i("ID"); }
	public int getm_iRequestReferenceID() { return i("RequestReferenceID"); }
	public int getm_iSubStatus() { return i("SubStatus"); }
	public int getm_iTransferNoteID() { return i("TransferNoteID"); }
	public int getm_iobjectID() { return i("ObjectID"); }
	public String getm_strAppName() { return s("AppName"); }
	public String getm_strReceivedDate() { return s("ReceivedDate"); }
	public String getm_strReturnDate() { return s("ReturnDate"); }
	public String getm_strTransferStatus() { return s("TransferStatus"); }
	public String getm_strobjName() { return s("ObjName"); }
	public String getm_strobjectType() { return s("ObjectType"); }
	public void setm_iRequestReferenceID(int value) { put("RequestReferenceID", value); }
	public void setm_iobjectID(int value) { put("ObjectID", value); }
	public void setm_strobjName(String value) { put("ObjName", value); }
	public void setm_strobjectType(String value) { put("ObjectType", value); }
	public void setM_iPrevTransferNoteID(int value) { put("PrevTransferNoteID", value); }
	public void setM_iReason(int value) { put("Reason", value); }
	public String getM_strTransferNoteFrom() { return s("TransferNoteFrom"); }
	public String getm_strRejectComments() { return s("RejectComments"); }
	public void setm_iUserIndex(int value) { put("UserIndex", value); }
	public String getm_strRequestStatus() { return s("RequestStatus"); }
	public int getM_iCurrentRequestee() { return i("CurrentRequestee"); }
	public void setm_ID(int value) { put("ID", value); }
	public void setm_iTransferNoteID(int value) { put("TransferNoteID", value); }
	public void setm_strTransferStatus(String value) { put("TransferStatus", value); }
	public void setm_strRequestStatus(String value) { put("RequestStatus", value); }
	public void setm_strRejectComments(String value) { put("RejectComments", value); }
	public int getm_iUserIndex() { return i("UserIndex"); }

}
