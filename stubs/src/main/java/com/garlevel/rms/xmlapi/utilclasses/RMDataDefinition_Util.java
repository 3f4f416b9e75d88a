// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.xmlapi.utilclasses;

import com.garlevel.rms.RMBean;
import java.util.Vector;

public class RMDataDefinition_Util extends RMBean {
	public Vector m_vectListFields = new Vector();
	public void setm_iDataDefIndex(int value) { put("DataDefIndex", value); }
	public int getm_iDataDefIndex() { return i("DataDefIndex"); }

}
