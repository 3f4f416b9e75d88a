// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMCutRollRule_Base extends RMBean {
	public char getM_chAggregationLevel() { return c("AggregationLevel"); }
	public int getm_iCutOffRollOverID() { return i("CutOffRollOverID"); }
	public String getm_strCutOffRollRuleName() { return s("CutOffRollRuleName"); }

}
