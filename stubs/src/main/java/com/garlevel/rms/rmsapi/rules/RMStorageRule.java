// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.rules;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMStorageRule_Base;
import java.util.Vector;

public class RMStorageRule extends RMCall {
	public RMStorageRule(RMSSession session) {
		super(session);
	}

	public int getm_iNoOfItemsFetched() { return i("NoOfItemsFetched"); }
	public Vector m_vectList = new Vector();

	/** The storage rules, one batch. */
	public int NGRM_GetStorageRuleList(int count, String sortOrder, int orderBy, char details) {
		return list("NGRM_GetStorageRuleList", com.garlevel.rms.rmsapi.rules.RMRetentionRule.rules(count, sortOrder, orderBy, details), m_vectList,
				RMStorageRule_Base.class);
	}

}
