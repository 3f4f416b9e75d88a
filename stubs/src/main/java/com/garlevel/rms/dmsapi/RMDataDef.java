// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.dmsapi;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;
import java.util.Vector;

public class RMDataDef extends RMCall {
	public RMDataDef(RMSSession session) {
		super(session);
	}

	public int getm_iDataDefIndex() { return i("DataDefIndex"); }
	public String getm_strDataDefName() { return s("DataDefName"); }
	public void setm_strDataDefName(String value) { put("DataDefName", value); }
	public Vector m_vectList = new Vector();

	/** The index of the data class named. */
	public int NGRM_GetDataDefID() {
		return call("NGRM_GetDataDefID", "");
	}

	/** The fields of the data class found by {@link #NGRM_GetDataDefID}. */
	public int NGRM_GetDataDefProperty() {
		return list("NGRM_GetDataDefProperty", tag("DataDefIndex", String.valueOf(getm_iDataDefIndex())), m_vectList, RMDataDefFields_Base.class);
	}

}
