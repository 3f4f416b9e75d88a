// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.reason;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMReason_Base;
import java.util.Vector;

public class RMReason extends RMCall {
	public RMReason(RMSSession session) {
		super(session);
	}

	public Vector m_vectList = new Vector();

	/** The reasons for rejections and transfers. */
	public int NGRM_GetListOfReasons() {
		return list("NGRM_GetListOfReasons", "", m_vectList, RMReason_Base.class);
	}

}
