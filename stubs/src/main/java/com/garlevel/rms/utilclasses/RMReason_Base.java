// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMReason_Base extends RMBean {
	public int getM_iReasonID() { return i("ReasonID"); }
	public String getM_strReason() { return s("Reason"); }

}
