// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.classification;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMSecurityClassification_Base;

public class RMSecurityClassification extends RMCall {
	public RMSecurityClassification(RMSSession session) {
		super(session);
	}


	public java.util.ArrayList<RMSecurityClassification_Base> m_arrList = new java.util.ArrayList<>();

	/** The security classifications, ordered by OrderBy (1 id, 2 name, 3 level) and SortOrder. */
	public int NGRM_GetListOfSecurityClassification(int orderBy, String sortOrder) {
		return list("NGRM_GetListOfSecurityClassification", tag("OrderBy", String.valueOf(orderBy)) + tag("SortOrder", sortOrder), m_arrList,
				RMSecurityClassification_Base.class);
	}

}
