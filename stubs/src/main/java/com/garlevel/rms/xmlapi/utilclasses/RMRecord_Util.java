// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.xmlapi.utilclasses;

import com.garlevel.rms.utilclasses.RMRecord_Base;

public class RMRecord_Util extends RMRecord_Base {
	public char getM_chLinkDocFlag() { return c("LinkDocFlag"); }
	public int getM_iSecurityClassificationLevel() { return i("SecurityClassificationLevel"); }
	public String getM_strBoxName() { return s("BoxName"); }
	public String getM_strDataDefName() { return s("DataDefName"); }
	public String getM_strOwnerName() { return s("OwnerName"); }
	public String getM_strRecordNumber() { return s("RecordNumber"); }
	public String getM_strSecurityClassificationName() { return s("SecurityClassificationName"); }
	public char getm_chCheckOutFlag() { return c("CheckOutFlag"); }
	public char getm_chPermRecIndicator() { return c("PermRecIndicator"); }
	public int getm_iDocumentSize() { return i("DocumentSize"); }
	public int getm_iNoOfPages() { return i("NoOfPages"); }
	public int getm_iOwnerID() { return i("OwnerID"); }
	public int getm_iRecordID() { return i("RecordID"); }
	public int getm_iparentFolderIndex() { return i("ParentFolderIndex"); }
	public String getm_pageValue() { return s("pageValue"); }
	public String getm_searchRank() { return s("searchRank"); }
	public String getm_strAccessedDateTime() { return s("AccessedDateTime"); }
	public String getm_strAppName() { return s("AppName"); }
	public String getm_strAuthor() { return s("Author"); }
	public String getm_strCreatedDateTime() { return s("CreatedDateTime"); }
	public String getm_strDocumentName() { return s("DocumentName"); }
	public String getm_strDocumentType() { return s("DocumentType"); }
	public String getm_strImageIndex() { return s("ImageIndex"); }
	public String getm_strLoginUserRights() { return s("LoginUserRights"); }
	public String getm_strPhysicalLocation() { return s("PhysicalLocation"); }
	public String getm_strRevisedDateTime() { return s("RevisedDateTime"); }
	public String getm_strVersionNumber() { return s("VersionNumber"); }
	public RMDataDefinition_Util m_objRMDataDefinition = new RMDataDefinition_Util();

}
