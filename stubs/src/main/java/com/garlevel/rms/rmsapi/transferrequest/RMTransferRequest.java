// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.transferrequest;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.rmsapi.transfernote.RMTransferNote;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMTransferRequest_Base;
import java.util.Vector;

public class RMTransferRequest extends RMCall {
	public RMTransferRequest(RMSSession session) {
		super(session);
	}

	public int getM_iRequestedToGroup() { return i("RequestedToGroup"); }
	public int getM_iRequestedToRole() { return i("RequestedToRole"); }
	public String getM_strRequestedToUserName() { return s("RequestedToUserName"); }
	public int getm_iNoOfItemsFetched() { return i("NoOfItemsFetched"); }
	public int getm_iRequestReferenceID() { return i("RequestReferenceID"); }
	public int getm_iRequestToUser() { return i("RequestToUser"); }
	public int getm_iRequestedByUser() { return i("RequestedByUser"); }
	public String getm_strComment() { return s("Comment"); }
	public String getm_strPriority() { return s("Priority"); }
	public String getm_strRequestedDate() { return s("RequestedDate"); }
	public String getm_strRequiredDate() { return s("RequiredDate"); }
	public String getm_strReturnDate() { return s("ReturnDate"); }
	public String getm_strTransferRequestNumber() { return s("TransferRequestNumber"); }
	public void setM_iRequestedToGroup(int value) { put("RequestedToGroup", value); }
	public void setM_iRequestedToRole(int value) { put("RequestedToRole", value); }
	public void setM_iSentBy(int value) { put("SentBy", value); }
	public void setM_strCallFrom(String value) { put("CallFrom", value); }
	public void setM_strObjectType(String value) { put("ObjectType", value); }
	public void setM_strTransferNoteFrom(String value) { put("TransferNoteFrom", value); }
	public void setM_strTransferNumber(String value) { put("TransferNumber", value); }
	public void setm_iRequestToUser(int value) { put("RequestToUser", value); }
	public void setm_iRequestedByUser(int value) { put("RequestedByUser", value); }
	public void setm_iTransferNoteID(int value) { put("TransferNoteID", value); }
	public void setm_strComment(String value) { put("Comment", value); }
	public void setm_strPriority(String value) { put("Priority", value); }
	public void setm_strReceivedDateFrom(String value) { put("ReceivedDateFrom", value); }
	public void setm_strReceivedDateTo(String value) { put("ReceivedDateTo", value); }
	public void setm_strRequestStatus(String value) { put("RequestStatus", value); }
	public void setm_strRequestedDateFrom(String value) { put("RequestedDateFrom", value); }
	public void setm_strRequestedDateTo(String value) { put("RequestedDateTo", value); }
	public void setm_strRequiredDate(String value) { put("RequiredDate", value); }
	public void setm_strRequiredDateFrom(String value) { put("RequiredDateFrom", value); }
	public void setm_strRequiredDateTo(String value) { put("RequiredDateTo", value); }
	public void setm_strReturnDate(String value) { put("ReturnDate", value); }
	public void setm_strReturnDateFrom(String value) { put("ReturnDateFrom", value); }
	public void setm_strReturnDateTo(String value) { put("ReturnDateTo", value); }
	public void setm_strTransferRequestNumber(String value) { put("TransferRequestNumber", value); }
	public RMObjectInfo_Base m_objInfo = new RMObjectInfo_Base();
	public Vector m_vectObjects = new Vector();

	public Vector m_VectTR = new Vector();

	/** A transfer request for the objects of m_vectObjects; m_vectObjects then holds each object's outcome. */
	public int NGRM_GenerateTransferRequest() {
		return list("NGRM_GenerateTransferRequest", beans("Objects", m_vectObjects), m_vectObjects, RMObjectInfo_Base.class);
	}

	/** Takes the items of m_VectTR out of their transfer requests. */
	public int NGRM_DeleteItemFromTransferRequest() {
		return call("NGRM_DeleteItemFromTransferRequest", beans("Objects", m_VectTR));
	}

	/** The items held by the user of m_objInfo, one batch, into m_vectObjects. */
	public int NGRM_GetListOfItemsHeldWithUser(int count, String sortOrder, int orderBy, int previous, String lastValue) {
		return list("NGRM_GetListOfItemsHeldWithUser", batch(count, sortOrder, orderBy, previous, lastValue) + tag("HolderIndex", String.valueOf(m_objInfo.getm_iUserIndex())),
				m_vectObjects, RMObjectInfo_Base.class);
	}

	/** The items of transfer requests, by the filters set, one batch. */
	public int NGRM_GetListOfTransferRequestItems(int count, String sortOrder, int orderBy, int previous, String lastValue) {
		return list("NGRM_GetListOfTransferRequestItems", batch(count, sortOrder, orderBy, previous, lastValue), m_VectTR, RMTransferRequest_Base.class);
	}

	/** Sets the properties of the items of m_vectObjects (receiving, returning, locating them). */
	public int NGRM_SetItemProperties() {
		return call("NGRM_SetItemProperties", beans("Objects", m_vectObjects));
	}

	private static String batch(int count, String sortOrder, int orderBy, int previous, String lastValue) {
		return com.garlevel.rms.rmsapi.transfernote.RMTransferNote.batch(count, sortOrder, orderBy, previous, lastValue);
	}

}
