// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.rules;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMCutRollRule_Base;
import java.util.Vector;

public class RMCutRollRule extends RMCall {
	public RMCutRollRule(RMSSession session) {
		super(session);
	}

	public int getm_iNoOfItemsFetched() { return i("NoOfItemsFetched"); }
	public Vector m_vectList = new Vector();

	/** The cut-off and roll-over rules, one batch. */
	public int NGRM_GetCRRuleList(int count, String sortOrder, int orderBy, char details) {
		return list("NGRM_GetCRRuleList", com.garlevel.rms.rmsapi.rules.RMRetentionRule.rules(count, sortOrder, orderBy, details), m_vectList,
				RMCutRollRule_Base.class);
	}

}
