// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMRetentionRule_Base extends RMBean {
	public int getM_iDispositionStatusId() { return i("DispositionStatusId"); }
	public String getM_strAggregationLevel() { return s("AggregationLevel"); }
	public String getM_strDipositonStatus() { return s("DipositonStatus"); }
	public int getm_iRetentionRuleID() { return i("RetentionRuleID"); }
	public String getm_strRetentionRuleName() { return s("RetentionRuleName"); }

}
