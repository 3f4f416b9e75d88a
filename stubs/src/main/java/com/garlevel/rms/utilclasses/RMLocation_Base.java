// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMLocation_Base extends RMBean {
	public String getM_strLocationPath() { return s("LocationPath"); }
	public int getm_iLocationID() { return i("LocationID"); }
	public String getm_strLocationName() { return s("LocationName"); }

}
