// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.rules;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMRetentionRule_Base;
import java.util.Vector;

public class RMRetentionRule extends RMCall {
	public RMRetentionRule(RMSSession session) {
		super(session);
	}

	public int getm_iNoOfItemsFetched() { return i("NoOfItemsFetched"); }
	public void setM_iDispositionStage(int value) { put("DispositionStage", value); }
	public void setm_chApprovedFlag(char value) { put("ApprovedFlag", value); }
	public Vector m_vectList = new Vector();

	public Vector m_VectorDisStatus = new Vector();

	/** The disposition statuses of the disposition stage set. */
	public int NGRM_GetDispositonStatusList() throws RMSException {
		return list("NGRM_GetDispositonStatusList", "", m_VectorDisStatus, RMRetentionRule_Base.class);
	}

	/** The retention rules (the approved ones where the approved flag is set), one batch. */
	public int NGRM_GetRetentionRuleList(int count, String sortOrder, int orderBy, char details) {
		return list("NGRM_GetRetentionRuleList", rules(count, sortOrder, orderBy, details), m_vectList, RMRetentionRule_Base.class);
	}

	static String rules(int count, String sortOrder, int orderBy, char details) {
		return tag("OrderBy", String.valueOf(orderBy)) + tag("SortOrder", sortOrder) + tag("NoOfRecordsToFetch", String.valueOf(count))
				+ tag("DetailsFlag", String.valueOf(details));
	}

}
