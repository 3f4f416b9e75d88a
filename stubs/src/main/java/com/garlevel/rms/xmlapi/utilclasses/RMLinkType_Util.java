// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.xmlapi.utilclasses;

import com.garlevel.rms.RMBean;

public class RMLinkType_Util extends RMBean {
	public int getM_iLinkID() { return i("LinkID"); }
	public String getM_strLinkType() { return s("LinkType"); }

}
