// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.location;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMLocation_Base;
import java.util.Vector;

public class RMLocation extends RMCall {
	public RMLocation(RMSSession session) {
		super(session);
	}

	public int getTotalNumberOfLocations() { return i("TotalNumberOfLocations"); }
	public int getm_iNoOfItemsFetched() { return i("NoOfItemsFetched"); }
	public int getm_iStatus() { return i("Status"); }
	public void setM_strNoOfItemsToFetch(String value) { put("NoOfItemsToFetch", value); }
	public void setM_strOrderBy(String value) { put("OrderBy", value); }
	public void setM_strSearchXml(String value) { put("SearchXml", value); }
	public void setM_strSortOrder(String value) { put("SortOrder", value); }
	public void setM_strStartFrom(String value) { put("StartFrom", value); }
	public Vector m_vectList = new Vector();
	public void setm_strCabinetName(String value) { put("CabinetName", value); }

	/** The locations that meet the criteria of the search XML, one batch. */
	public int NGRM_SearchLocation() {
		return list("NGRM_SearchLocation", "", m_vectList, RMLocation_Base.class);
	}

}
