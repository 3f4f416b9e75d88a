// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMSecurityClassification_Base extends RMBean {
	public int getm_iSCID() { return i("SCID"); }
	public int getm_iSecurityClassificationLevel() { return i("SecurityClassificationLevel"); }
	public String getm_strSecurityClassificationName() { return s("SecurityClassificationName"); }

}
