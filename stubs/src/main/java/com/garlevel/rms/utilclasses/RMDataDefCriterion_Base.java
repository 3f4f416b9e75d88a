// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMDataDefCriterion_Base extends RMBean {
	public String m_strDataDefIndex = "";
	public String m_strIndexID = "";
	public String m_strIndexType = "";
	public String m_strIndexVal = "";
	public String m_strJoinCondition = "";
	public String m_strOperator = "";

}
