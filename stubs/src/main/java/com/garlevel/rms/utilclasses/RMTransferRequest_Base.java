// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.utilclasses;

import com.garlevel.rms.RMBean;

public class RMTransferRequest_Base extends RMBean {
	public int getM_iRequestedToGroup() { return i("RequestedToGroup"); }
	public int getM_iRequestedToRole() { return i("RequestedToRole"); }
	public String getM_strBox() { return s("Box"); }
	public String getM_strIssueDate() { return s("IssueDate"); }
	public String getM_strLocation() { return s("Location"); }
	public String getM_strRequestedByUserName() { return s("RequestedByUserName"); }
	public String getM_strRequestedToGroupName() { return s("RequestedToGroupName"); }
	public String getM_strRequestedToRoleName() { return s("RequestedToRoleName"); }
	public String getM_strRequestedToUserName() { return s("RequestedToUserName"); }
	public int getm_iRequestToUser() { return i("RequestToUser"); }
	public int getm_iRequestedByUser() { return i("RequestedByUser"); }
	public String getm_strPriority() { return s("Priority"); }
	public String getm_strRequestedDate() { return s("RequestedDate"); }
	public String getm_strRequiredDate() { return s("RequiredDate"); }
	public String getm_strReturnDate() { return s("ReturnDate"); }
	public String getm_strTransferRequestNumber() { return s("TransferRequestNumber"); }
	public RMObjectInfo_Base m_objInfo = new RMObjectInfo_Base();

	@Override
	public void fill(java.util.Map<String, String> props) {
		super.fill(props);
		m_objInfo.fill(props);
	}

}
