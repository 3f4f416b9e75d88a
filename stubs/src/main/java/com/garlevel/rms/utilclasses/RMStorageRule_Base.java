// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMStorageRule_Base extends RMBean {
	public String getM_AggregationLevel() { return s("AggregationLevel"); }
	public int getm_iStorageRuleID() { return i("StorageRuleID"); }
	public String getm_strStorageRuleName() { return s("StorageRuleName"); }

}
