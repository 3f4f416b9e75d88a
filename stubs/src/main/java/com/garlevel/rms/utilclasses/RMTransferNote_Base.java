// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMTransferNote_Base extends RMBean {
	public String getM_strRecipientUserName() { return s("RecipientUserName"); }
	public String getM_strSentByUserName() { return s("SentByUserName"); }
	public String getM_strTransferNumber() { return s("TransferNumber"); }
	public String getM_strTransferRequestNumber() { return s("TransferRequestNumber"); }
	public int getm_iDispatchID() { return i("DispatchID"); }
	public int getm_iRequestReferenceID() { return i("RequestReferenceID"); }
	public int getm_iSentByUser() { return i("SentByUser"); }
	public String getm_strSentOnDate() { return s("SentOnDate"); }
	public RMObjectInfo_Base m_objInfo = new RMObjectInfo_Base();

	@Override
	public void fill(java.util.Map<String, String> props) {
		super.fill(props);
		m_objInfo.fill(props);
	}

}
