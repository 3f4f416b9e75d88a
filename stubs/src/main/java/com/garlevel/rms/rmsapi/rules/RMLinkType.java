// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.rules;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMLinkType_Util;
import java.util.Vector;

public class RMLinkType extends RMCall {
	public RMLinkType(RMSSession session) {
		super(session);
	}

	public int getm_iNoOfItemsFetched() { return i("NoOfItemsFetched"); }
	public void setM_chSortOrder(char value) { put("SortOrder", value); }
	public void setM_iFetchCount(int value) { put("FetchCount", value); }
	public void setM_strLastSortedField(String value) { put("LastSortedField", value); }
	public Vector m_vectList = new Vector();

	/** The link types, one batch. */
	public int NGRM_GetListOfLinks() throws RMSException {
		return list("NGRM_GetListOfLinks", "", m_vectList, RMLinkType_Util.class);
	}

}
