// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses.dms;

import com.garlevel.rms.RMBean;

public class RMDataDefFields_Base extends RMBean {
	public int getM_iDataFieldLength() { return i("DataFieldLength"); }
	public int getM_iPickable() { return i("Pickable"); }
	public String getM_strDataFieldFlag() { return s("DataFieldFlag"); }
	public String getM_strDataFieldValue() { return s("DataFieldValue"); }
	public int getm_iDataFieldIndex() { return i("DataFieldIndex"); }
	public int getm_iFieldAttribute() { return i("FieldAttribute"); }
	public String getm_strDataFieldName() { return s("DataFieldName"); }
	public String getm_strDataFieldType() { return s("DataFieldType"); }
	public void setM_iDataFieldLength(int value) { put("DataFieldLength", value); }
	public void setM_strDataFieldValue(String value) { put("DataFieldValue", value); }
	public void setm_iDataFieldIndex(int value) { put("DataFieldIndex", value); }
	public void setm_iFieldAttribute(int value) { put("FieldAttribute", value); }
	public void setm_strDataFieldName(String value) { put("DataFieldName", value); }
	public void setm_strDataFieldType(String value) { put("DataFieldType", value); }

}
