// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.dispatch;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMDataDefinition_Util;
import java.util.Vector;

public class RMDispatch extends RMCall {
	public RMDispatch(RMSSession session) {
		super(session);
	}

	public RMDataDefinition_Util m_objRMDataDefinitionProp = new RMDataDefinition_Util();
	public Vector m_vectTransferNoteIDs = new Vector();

	/** Dispatches the transfer notes of m_vectTransferNoteIDs with the dispatch data class values. */
	public int NGRM_DispatchTransferNotes() {
		return call("NGRM_DispatchTransferNotes", values("TransferNoteIDs", "TransferNoteID", m_vectTransferNoteIDs)
				+ tag("DataDefIndex", String.valueOf(m_objRMDataDefinitionProp.getm_iDataDefIndex()))
				+ beans("Fields", m_objRMDataDefinitionProp.m_vectListFields));
	}

}
