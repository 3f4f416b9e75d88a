// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.record;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMDataDefinition_Util;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;
import com.garlevel.rms.xmlapi.utilclasses.RMRecord_Util;
import java.util.Vector;

public class RMRecord extends RMCall {
	public RMRecord(RMSSession session) {
		super(session);
	}

	public RMRecord() {
		super(null);
	}

	public String getM_MediaType() { return s("MediaType"); }
	public char getM_chObsoleteRecord() { return c("ObsoleteRecord"); }
	public int getM_iBoxOwnerGroupID() { return i("BoxOwnerGroupID"); }
	public int getM_iBoxOwnerID() { return i("BoxOwnerID"); }
	public int getM_iBoxOwnerRoleID() { return i("BoxOwnerRoleID"); }
	public int getM_iCurrentRequestee() { return i("CurrentRequestee"); }
	public int getM_iMaximumHitCount() { return i("MaximumHitCount"); }
	public int getM_iNoOfRecordsFetched() { return i("NoOfRecordsFetched"); }
	public int getM_iTotalNoOfRecords() { return i("TotalNoOfRecords"); }
	public String getM_strBoxName() { return s("BoxName"); }
	public String getM_strBoxOwnerGroupName() { return s("BoxOwnerGroupName"); }
	public String getM_strBoxOwnerName() { return s("BoxOwnerName"); }
	public String getM_strBoxOwnerRoleName() { return s("BoxOwnerRoleName"); }
	public String getM_strCurrentBorrower() { return s("CurrentBorrowerName"); }
	public String getM_strOriginatingOrg() { return s("OriginatingOrg"); }
	public String getM_strOwnerName() { return s("OwnerName"); }
	public String getM_strOwnerType() { return s("OwnerType"); }
	public String getM_strParentObjectType() { return s("ParentObjectType"); }
	public String getM_strPublicationDate() { return s("PublicationDate"); }
	public String getM_strReceivedDate() { return s("ReceivedDate"); }
	public String getM_strRecordType() { return s("RecordType"); }
	public String getM_strVersionFlag() { return s("VersionFlag"); }
	public char getm_chPermRecIndicator() { return c("PermRecIndicator"); }
	public char getm_chPhysicalCopyExists() { return c("PhysicalCopyExists"); }
	public char getm_chSuspended() { return c("Suspended"); }
	public char getm_chVitalRecord() { return c("VitalRecord"); }
	public int getm_iCurrentBorrower() { return i("CurrentBorrower"); }
	public int getm_iDocumentOrder() { return i("DocumentOrder"); }
	public int getm_iDocumentSize() { return i("DocumentSize"); }
	public int getm_iOwnerID() { return i("OwnerID"); }
	public int getm_iRecordID() { return i("RecordID"); }
	public int getm_iparentFolderIndex() { return i("ParentFolderIndex"); }
	public String getm_strAuthor() { return s("Author"); }
	public String getm_strBarCode() { return s("BarCode"); }
	public String getm_strComment() { return s("Comment"); }
	public String getm_strCreatedByApplication() { return s("CreatedByApplication"); }
	public String getm_strCreatedDateTime() { return s("CreatedDateTime"); }
	public String getm_strCurrentBorrower() { return s("CurrentBorrowerName"); }
	public String getm_strDocumentName() { return s("DocumentName"); }
	public String getm_strLoginUserRights() { return s("LoginUserRights"); }
	public String getm_strPhysicalLocation() { return s("PhysicalLocation"); }
	public String getm_strReturnDate() { return s("ReturnDate"); }
	public void setM_ReceivedDateTime(String value) { put("ReceivedDateTime", value); }
	public void setM_chDataAlsoFlag(char value) { put("DataAlsoFlag", value); }
	public void setM_iDestFolderIndex(int value) { put("DestFolderIndex", value); }
	public void setM_iNoOfRecordsToFetch(int value) { put("NoOfRecordsToFetch", value); }
	public void setM_strAccessedDateRange(String value) { put("AccessedDateRange", value); }
	public void setM_strArtist(String value) { put("Artist", value); }
	public void setM_strAttachment(String value) { put("Attachment", value); }
	public void setM_strBitDepth(String value) { put("BitDepth", value); }
	public void setM_strBitrate(String value) { put("Bitrate", value); }
	public void setM_strBoxID(String value) { put("BoxID", value); }
	public void setM_strCaption(String value) { put("Caption", value); }
	public void setM_strCaptureDate(String value) { put("CaptureDate", value); }
	public void setM_strCaptureMethod(String value) { put("CaptureMethod", value); }
	public void setM_strCategory(String value) { put("Category", value); }
	public void setM_strCheckOutByUser(String value) { put("CheckOutByUser", value); }
	public void setM_strCodec(String value) { put("Codec", value); }
	public void setM_strCompany(String value) { put("Company", value); }
	public void setM_strCompression(String value) { put("Compression", value); }
	public void setM_strContact(String value) { put("Contact", value); }
	public void setM_strContentMgmtSystem(String value) { put("ContentMgmtSystem", value); }
	public void setM_strCopyright(String value) { put("Copyright", value); }
	public void setM_strCreatingApp(String value) { put("CreatingApp", value); }
	public void setM_strCreationDateRange(String value) { put("CreationDateRange", value); }
	public void setM_strDataDefCriteriaValue(String value) { put("DataDefCriteriaValue", value); }
	public void setM_strDataDefIndexesValue(String value) { put("DataDefIndexesValue", value); }
	public void setM_strDataDefName(String value) { put("DataDefName", value); }
	public void setM_strDateFiled(String value) { put("DateFiled", value); }
	public void setM_strDocSecuritySettings(String value) { put("DocSecuritySettings", value); }
	public void setM_strDocumentSizeCriteria(String value) { put("DocumentSizeCriteria", value); }
	public void setM_strDuration(String value) { put("Duration", value); }
	public void setM_strEXIFInfo(String value) { put("EXIFInfo", value); }
	public void setM_strFileName(String value) { put("FileName", value); }
	public void setM_strFormatAndVersion(String value) { put("FormatAndVersion", value); }
	public void setM_strGenre(String value) { put("Genre", value); }
	public void setM_strGlobalIndexesValue(String value) { put("GlobalIndexesValue", value); }
	public void setM_strHidden(String value) { put("Hidden", value); }
	public void setM_strImageBitDepth(String value) { put("ImageBitDepth", value); }
	public void setM_strImageResolution(String value) { put("ImageResolution", value); }
	public void setM_strImageSize(String value) { put("ImageSize", value); }
	public void setM_strImageSource(String value) { put("ImageSource", value); }
	public void setM_strIncludeSubFolder(String value) { put("IncludeSubFolder", value); }
	public void setM_strKeywordValue(String value) { put("KeywordValue", value); }
	public void setM_strMaximumHitCountFlag(String value) { put("MaximumHitCountFlag", value); }
	public void setM_strMediaType(String value) { put("MediaType", value); }
	public void setM_strObjectIndex(String value) { put("ObjectIndex", value); }
	public void setM_strOrderBy(String value) { put("OrderBy", value); }
	public void setM_strOriginatingOrg(String value) { put("OriginatingOrg", value); }
	public void setM_strOwnerName(String value) { put("OwnerName", value); }
	public void setM_strPDFVersion(String value) { put("PDFVersion", value); }
	public void setM_strPhotographer(String value) { put("Photographer", value); }
	public void setM_strPrimary(String value) { put("Primary", value); }
	public void setM_strPriority(String value) { put("Priority", value); }
	public void setM_strProducingApp(String value) { put("ProducingApp", value); }
	public void setM_strProducingAppVersion(String value) { put("ProducingAppVersion", value); }
	public void setM_strProfile(String value) { put("Profile", value); }
	public void setM_strPublicationDate(String value) { put("PublicationDate", value); }
	public void setM_strReceivedTime(String value) { put("ReceivedTime", value); }
	public void setM_strRecordType(String value) { put("RecordType", value); }
	public void setM_strReferenceFlag(String value) { put("ReferenceFlag", value); }
	public void setM_strRevisedDateRange(String value) { put("RevisedDateRange", value); }
	public void setM_strSamplerate(String value) { put("Samplerate", value); }
	public void setM_strSearchOnPreviousVersions(String value) { put("SearchOnPreviousVersions", value); }
	public void setM_strSearchText(String value) { put("SearchText", value); }
	public void setM_strSearchUID(String value) { put("SearchUID", value); }
	public void setM_strSecondary(String value) { put("Secondary", value); }
	public void setM_strSender(String value) { put("Sender", value); }
	public void setM_strSenderName(String value) { put("SenderName", value); }
	public void setM_strSentTime(String value) { put("SentTime", value); }
	public void setM_strSetDateOperators(String value) { put("SetDateOperators", value); }
	public void setM_strSortOrder(String value) { put("SortOrder", value); }
	public void setM_strSource(String value) { put("Source", value); }
	public void setM_strStartFrom(String value) { put("StartFrom", value); }
	public void setM_strSubject(String value) { put("Subject", value); }
	public void setM_strSuspendedStatus(String value) { put("SuspendedStatus", value); }
	public void setM_strSuspensionBy(String value) { put("SuspensionBy", value); }
	public void setM_strSuspensionReason(String value) { put("SuspensionReason", value); }
	public void setM_strThesaurusFlag(String value) { put("ThesaurusFlag", value); }
	public void setM_strTitle(String value) { put("Title", value); }
	public void setM_strURL(String value) { put("URL", value); }
	public void setM_strWebPlatform(String value) { put("WebPlatform", value); }
	public void setM_strWebSiteName(String value) { put("WebSiteName", value); }
	public void setm_chCheckOutFlag(char value) { put("CheckOutFlag", value); }
	public void setm_chPhysicalCopyExists(char value) { put("PhysicalCopyExists", value); }
	public void setm_chSuspended(char value) { put("Suspended", value); }
	public void setm_chVitalRecord(char value) { put("VitalRecord", value); }
	public void setm_iCurrentBorrower(int value) { put("CurrentBorrower", value); }
	public void setm_iDataDefinitionIndex(int value) { put("DataDefinitionIndex", value); }
	public void setm_iFiledBy(int value) { put("FiledBy", value); }
	public void setm_iSuspendedBy(int value) { put("SuspendedBy", value); }
	public void setm_strAuthor(String value) { put("Author", value); }
	public void setm_strBarCode(String value) { put("BarCode", value); }
	public void setm_strCheckOutFlag(String value) { put("CheckOutFlag", value); }
	public void setm_strCurrentBorrower(String value) { put("CurrentBorrowerName", value); }
	public void setm_strDocumentName(String value) { put("DocumentName", value); }
	public void setm_strDocumentType(String value) { put("DocumentType", value); }
	public void setm_strFiledByStatus(String value) { put("FiledByStatus", value); }
	public void setm_strPhysicalLocation(String value) { put("PhysicalLocation", value); }
	public void setm_strVitalRecord(String value) { put("VitalRecord", value); }
	public java.util.Map<String, String> m_OrderSortMap = new java.util.LinkedHashMap<>();
	public java.util.LinkedList<RMRecord_Util> m_linkedRecordItemList = new java.util.LinkedList<>();
	public RMDataDefinition_Util m_objRMDataDefinition = new RMDataDefinition_Util();
	public Vector m_vectDataDefCriteria = new Vector();
	public Vector m_vectDataDefinitionIndexes = new Vector();
	public Vector m_vectGlobalIndexCriteria = new Vector();
	public Vector m_vectKeywords = new Vector();
	public Vector m_vectLookInFolders = new Vector();
	public Vector m_vectRecord = new Vector();
	public void setM_strRecordIdentifier(String value) { put("RecordIdentifier", value); }
	public void setM_strAddresseeList(String value) { put("AddresseeList", value); }
	public void setM_strOtherAddresseeList(String value) { put("OtherAddresseeList", value); }
	public void setM_strFormat(String value) { put("Format", value); }
	public void setM_strTransferNumber(String value) { put("TransferNumber", value); }
	public void setM_strRecordNumber(String value) { put("RecordNumber", value); }
	public void setM_strSecurityClassificationName(String value) { put("SecurityClassificationName", value); }

	/** Files each record of m_vectRecord (a document with its data class values) into the destination folder. */
	public int NGRM_FileDocumentToFilePlan() {
		StringBuilder xml = new StringBuilder("<Records>");
		for (Object o : m_vectRecord) {
			RMRecord record = (RMRecord) o;
			String item = record.toXml();
			xml.append(item, 0, item.length() - "</Item>".length()).append(beans("Fields", record.m_objRMDataDefinition.m_vectListFields)).append("</Item>");
		}
		return call("NGRM_FileDocumentToFilePlan", xml.append("</Records>").toString());
	}

	/** The properties of a record; its data class (DataDefIndex) with the record's value of each field (the answer's further items). */
	@SuppressWarnings("unchecked")
	public int NGRM_GetRecordProperties(int index) {
		int status = properties("NGRM_GetRecordProperties", tag("RecordID", String.valueOf(index)));
		m_objRMDataDefinition.setm_iDataDefIndex(i("DataDefIndex"));
		m_objRMDataDefinition.m_vectListFields.clear();
		for (int j = 1; status == 0 && j < items.size(); j++) {
			RMDataField_Util field = new RMDataField_Util();
			field.fill(items.get(j));
			m_objRMDataDefinition.m_vectListFields.add(field);
		}
		return status;
	}

	/** The records that meet the criteria set. */
	public int NGRM_SearchRecordExt() {
		return list("NGRM_SearchRecordExt", values("LookInFolders", "FolderIndex", m_vectLookInFolders), m_linkedRecordItemList, RMRecord_Util.class);
	}

}
