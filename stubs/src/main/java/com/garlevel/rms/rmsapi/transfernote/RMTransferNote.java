// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.transfernote;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMTransferNote_Base;
import java.util.Vector;

public class RMTransferNote extends RMCall {
	public RMTransferNote(RMSSession session) {
		super(session);
	}

	public String getM_strTransferNumber() { return s("TransferNumber"); }
	public int getm_iNoOfItemsFetched() { return i("NoOfItemsFetched"); }
	public int getm_iTransferNoteID() { return i("TransferNoteID"); }
	public void setM_iReason(int value) { put("Reason", value); }
	public void setM_iRecipientRoleId(int value) { put("RecipientRoleId", value); }
	public void setM_strCallFrom(String value) { put("CallFrom", value); }
	public void setM_strObjectType(String value) { put("ObjectType", value); }
	public void setM_strTransferNoteFrom(String value) { put("TransferNoteFrom", value); }
	public void setM_strTransferStatus(String value) { put("TransferStatus", value); }
	public void setm_iDispatchID(int value) { put("DispatchID", value); }
	public void setm_iRecipientGroupID(int value) { put("RecipientGroupID", value); }
	public void setm_iRecipientUserID(int value) { put("RecipientUserID", value); }
	public void setm_iRequestReferenceID(int value) { put("RequestReferenceID", value); }
	public void setm_iSentByUser(int value) { put("SentByUser", value); }
	public void setm_iTransferNoteID(int value) { put("TransferNoteID", value); }
	public void setm_strSentOnDateFrom(String value) { put("SentOnDateFrom", value); }
	public void setm_strSentOnDateTo(String value) { put("SentOnDateTo", value); }
	public RMObjectInfo_Base m_objInfo = new RMObjectInfo_Base();
	public Vector m_vectObjects = new Vector();

	public Vector m_VectTN = new Vector();

	/** A transfer note for the objects of m_vectObjects to the recipient set; m_VectTN holds each object's outcome. */
	public int NGRM_GenerateTransferNote() {
		return list("NGRM_GenerateTransferNote", beans("Objects", m_vectObjects), m_VectTN, RMObjectInfo_Base.class);
	}

	/** The items of transfer notes, by the filters set, one batch. */
	public int NGRM_GetListOfTransferNoteItems(int count, String sortOrder, int orderBy, int previous, String lastValue) {
		return list("NGRM_GetListOfTransferNoteItems", batch(count, sortOrder, orderBy, previous, lastValue), m_VectTN, RMTransferNote_Base.class);
	}

	public static String batch(int count, String sortOrder, int orderBy, int previous, String lastValue) {
		return tag("OrderBy", String.valueOf(orderBy)) + tag("SortOrder", sortOrder) + tag("NoOfRecordsToFetch", String.valueOf(count))
				+ tag("PreviousIndex", String.valueOf(previous)) + tag("LastSortField", lastValue);
	}

}
