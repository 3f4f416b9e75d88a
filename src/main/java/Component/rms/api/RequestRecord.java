/*
 * Answers a JSON request for one record's details by reading "RecordIndex" from the "JSONRequest"
 * request attribute, loading that record through the RMS record API, and then loading its parent
 * file part or file according to the record's parent object type. All three API objects are built
 * on the same "rmsSession" taken from the HTTP session, so initializeObject must run first to
 * supply the request and session. The record's properties, its data-definition fields, its global
 * index values and the parent's properties are flattened into one JSON object, which is returned
 * as a string. A nonzero status from either lookup returns only an error code and description
 * instead.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.rmsapi.fileplan.RMFile;
import com.garlevel.rms.rmsapi.fileplan.RMFilePart;
import com.garlevel.rms.rmsapi.record.RMRecord;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestRecord extends ComponentBase {
	/**
	 * Only stores the three references in inherited fields; generateOutputParameterlist reads the
	 * request and session from them, so this call has to come first.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

	/**
	 * Does nothing, since this component builds its whole output in generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// The date pattern for every date field below comes from the cabinet's "DateFormat"
		// setting, with DD/MM/YYYY passed as the default.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		RMRecord objRMRecord = null;
		RMFilePart objRMFilePart = null;
		RMFile objRMFile = null;
		String recordId = "";
		int parentFolderIndex, status;
		JSONObject jsonObject;
		String parentObjectType = "";
		objRMRecord = new RMRecord((RMSSession) this.session.getAttribute("rmsSession"));
		objRMFilePart = new RMFilePart((RMSSession) this.session.getAttribute("rmsSession"));
		objRMFile = new RMFile((RMSSession) this.session.getAttribute("rmsSession"));
		try {
			// Only a JSONException is turned into an IOException here; the original cause is
			// logged, not attached.
			jsonObject = new JSONObject(this.request.getAttribute("JSONRequest").toString());
			recordId = jsonObject.getString("RecordIndex");
		} catch (JSONException e) {
			EWNGLogger.debug("", e, "");
			throw new IOException("Error parsing JSON request string");
		}
		status = 0;
		JSONObject resultObj = new JSONObject();
		objRMRecord.setM_chDataAlsoFlag('Y');
		// RecordIndex arrives as a string and is parsed here, outside any catch, so a non-numeric
		// value such as "12a" ends the method with a NumberFormatException instead of an error
		// JSON.
		status = objRMRecord.NGRM_GetRecordProperties(Integer.parseInt(recordId));
		// This error shape is shared with the parent lookup below: only ErrorCode and
		// ErrorDescription, with the description taken from the API object's exception holder.
		if (status != 0) {
			resultObj.put("ErrorCode", status);
			resultObj.put("ErrorDescription", objRMRecord.m_objRMSException.getm_strErrDescription());
			return resultObj.toString();
		}
		parentFolderIndex = objRMRecord.getm_iparentFolderIndex();
		parentObjectType = objRMRecord.getM_strParentObjectType();
		// Parent type "P" (any case) loads a file part and "F" loads a file. For any other type no
		// parent is loaded and status keeps the 0 from the record lookup, so the method carries on
		// and emits no parent fields.
		if (parentObjectType.equalsIgnoreCase("P")) {
			status = objRMFilePart.NGRM_GetFilePartProperties(parentFolderIndex);
		} else if (parentObjectType.equalsIgnoreCase("F")) {
			status = objRMFile.NGRM_GetFileProperties(parentFolderIndex);
		}
		if (status != 0) {
			resultObj.put("ErrorCode", status);
			// The description is read from whichever API object made the failing call, chosen by
			// the same type test as above.
			if (parentObjectType.equalsIgnoreCase("P")) {
				resultObj.put("ErrorDescription", objRMFilePart.m_objRMSException.getm_strErrDescription());
			} else {
				resultObj.put("ErrorDescription", objRMFile.m_objRMSException.getm_strErrDescription());
			}
			return resultObj.toString();
		}
		RMDataDefFields_Base objRMDataDefFields_Base = new RMDataField_Util();
		resultObj.put("LoginUserRights", objRMRecord.getm_strLoginUserRights());
		resultObj.put("ParentFolderIndex", objRMRecord.getm_iparentFolderIndex());
		resultObj.put("DocOrderNo", objRMRecord.getm_iDocumentOrder());
		resultObj.put("Name", objRMRecord.getm_strDocumentName());
		// A NumberFormatException raised while these fields are filled is logged and swallowed:
		// keys already put stay, the rest of this block is skipped, and the parent fields after
		// the catch are still added.
		try {
			resultObj.put("RecordID", objRMRecord.getm_iRecordID());
			resultObj.put("Owner", objRMRecord.getM_strOwnerName());
			resultObj.put("OwnerIndex", objRMRecord.getm_iOwnerID());
			resultObj.put("OwnerType", objRMRecord.getM_strOwnerType());
			resultObj.put("Author", objRMRecord.getm_strAuthor());
			resultObj.put("RecordType", objRMRecord.getM_strRecordType());
			resultObj.put("DocumentSize", objRMRecord.getm_iDocumentSize());
			// Character flags are appended to "" so they go into the JSON as one-character
			// strings.
			resultObj.put("PermanentRecord", objRMRecord.getm_chPermRecIndicator() + "");
			resultObj.put("PhysicalCopy", objRMRecord.getm_chPhysicalCopyExists() + "");
			resultObj.put("BarCode", objRMRecord.getm_strBarCode());
			resultObj.put("Suspended", objRMRecord.getm_chSuspended() + "");
			resultObj.put("VitalRecord", objRMRecord.getm_chVitalRecord() + "");
			resultObj.put("CreatedDate",
					EWUtility.dateWithOutTime(objRMRecord.getm_strCreatedDateTime(), dateFormat));
			resultObj.put("RecievedDate",
					EWUtility.dateWithOutTime(objRMRecord.getM_strReceivedDate(), dateFormat));
			resultObj.put("Comment", objRMRecord.getm_strComment());
			resultObj.put("ObsoleteRecord", objRMRecord.getM_chObsoleteRecord() + "");
			resultObj.put("FormatInformation", objRMRecord.getm_strCreatedByApplication());
			resultObj.put("MediaType", objRMRecord.getM_MediaType());
			resultObj.put("VersionFlag", objRMRecord.getM_strVersionFlag());
			resultObj.put("PhysicalLocationName", objRMRecord.getm_strPhysicalLocation());
			resultObj.put("BarCode", objRMRecord.getm_strBarCode());
			resultObj.put("BarCode", objRMRecord.getm_strBarCode());
			resultObj.put("BarCode", objRMRecord.getm_strBarCode());
			resultObj.put("PhysicalLocationName", objRMRecord.getm_strPhysicalLocation());
			resultObj.put("BoxName", objRMRecord.getM_strBoxName());
			resultObj.put("BarCode", objRMRecord.getm_strBarCode());
			resultObj.put("ReturnDate", EWUtility.dateWithOutTime(objRMRecord.getm_strReturnDate(), dateFormat));
			resultObj.put("PublicationDate",
					EWUtility.dateWithOutTime(objRMRecord.getM_strPublicationDate(), dateFormat));
			resultObj.put("OriginatingOrganisation", objRMRecord.getM_strOriginatingOrg());
			resultObj.put("RecordType", objRMRecord.getM_strRecordType());
			resultObj.put("BoxName", objRMRecord.getM_strBoxName());
			resultObj.put("BoxOwnerId", objRMRecord.getM_iBoxOwnerID());
			resultObj.put("BoxOwnerName", objRMRecord.getM_strBoxOwnerName());
			resultObj.put("BoxOwnerGroupID", objRMRecord.getM_iBoxOwnerGroupID());
			resultObj.put("BoxOwnerGroupName", objRMRecord.getM_strBoxOwnerGroupName());
			resultObj.put("BoxOwnerRoleID", objRMRecord.getM_iBoxOwnerRoleID());
			resultObj.put("BoxOwnerRoleName", objRMRecord.getM_strBoxOwnerRoleName());
			resultObj.put("CurrentRequestee", objRMRecord.getM_iCurrentRequestee());
			resultObj.put("CurrentBorrower", objRMRecord.getm_iCurrentBorrower());
			String currentBorrowerName = "";
			// A borrower id above zero uses the stored name, while zero or a negative id gives
			// "RMU"; a record with borrower 0 therefore reports CurrentBorrowerName "RMU".
			if (objRMRecord.getm_iCurrentBorrower() > 0) {
				currentBorrowerName = objRMRecord.getM_strCurrentBorrower();
			} else {
				currentBorrowerName = "RMU";
			}
			resultObj.put("CurrentBorrowerName", currentBorrowerName);
			resultObj.put("DataDefIndex", objRMRecord.m_objRMDataDefinition.getm_iDataDefIndex());
			// Field arrays are built only when a data definition is attached (index above zero);
			// with index 0, neither DataDefFields nor GlobalIndex appears in the output.
			if (objRMRecord.m_objRMDataDefinition.getm_iDataDefIndex() > 0) {
				JSONArray fieldArray = new JSONArray();
				// Each element is cast to RMDataField_Util and becomes one object with the same
				// eight keys used for the global indexes below, so clients can read both arrays
				// the same way.
				for (Object obj : objRMRecord.m_objRMDataDefinition.m_vectListFields) {
					String idxType, idxValue;
					RMDataField_Util dataField = (RMDataField_Util) obj;
					jsonObject = new JSONObject();
					jsonObject.put("IndexId", dataField.getm_iDataFieldIndex());
					jsonObject.put("IndexName", dataField.getm_strDataFieldName());
					idxType = dataField.getm_strDataFieldType();
					idxValue = dataField.getM_strDataFieldValue();
					// Type "D" (any case) marks a date value, which is reformatted without its
					// time part using dateFormat; values of other types pass through as stored.
					if (idxType.equalsIgnoreCase("D")) {
						jsonObject.put("IndexValue", EWUtility.dateWithOutTime(idxValue, dateFormat));
					} else {
						jsonObject.put("IndexValue", idxValue);
					}
					jsonObject.put("IndexType", idxType);
					jsonObject.put("IndexLength", dataField.getM_iDataFieldLength());
					jsonObject.put("IndexAttribute", dataField.getm_iFieldAttribute());
					jsonObject.put("IndexFlag", dataField.getM_strDataFieldFlag());
					jsonObject.put("ValueExist", dataField.getM_iPickable());
					fieldArray.put(jsonObject);
				}
				resultObj.put("DataDefFields", fieldArray);
				JSONArray globalIndexArray = new JSONArray();
				// Global index entries come from the record itself rather than from its data
				// definition, and are cast to the base field type.
				for (Object obj : objRMRecord.m_vectGlobalIndexCriteria) {
					String idxType, idxValue;
					RMDataDefFields_Base dataField = (RMDataDefFields_Base) obj;
					jsonObject = new JSONObject();
					jsonObject.put("IndexId", dataField.getm_iDataFieldIndex());
					jsonObject.put("IndexName", dataField.getm_strDataFieldName());
					idxType = dataField.getm_strDataFieldType();
					idxValue = dataField.getM_strDataFieldValue();
					if (idxType.equalsIgnoreCase("D")) {
						jsonObject.put("IndexValue", EWUtility.dateWithOutTime(idxValue, dateFormat));
					} else {
						jsonObject.put("IndexValue", idxValue);
					}
					jsonObject.put("IndexType", idxType);
					jsonObject.put("IndexLength", dataField.getM_iDataFieldLength());
					jsonObject.put("IndexAttribute", dataField.getm_iFieldAttribute());
					jsonObject.put("IndexFlag", dataField.getM_strDataFieldFlag());
					jsonObject.put("ValueExist", dataField.getM_iPickable());
					globalIndexArray.put(jsonObject);
				}
				resultObj.put("GlobalIndex", globalIndexArray);
			}
			resultObj.put("GlobalIndexName", objRMDataDefFields_Base.getm_strDataFieldName());
			resultObj.put("GlobalIndexValue", objRMDataDefFields_Base.getM_strDataFieldValue());
		} catch (NumberFormatException e) {
			EWNGLogger.debug("", e, "");
		}
		// None of the file-part keys is used by the record fields above, so nothing the record put
		// is replaced.
		if (parentObjectType.equalsIgnoreCase("P")) {
			resultObj.put("FilePartName", objRMFilePart.getM_strFolderName());
			resultObj.put("FilePartNumber", objRMFilePart.getM_strFilePartNumber());
			resultObj.put("FilePartCategory", objRMFilePart.getM_strFileCategory());
			resultObj.put("FileNumber", objRMFilePart.getM_strFileNumber());
			resultObj.put("FilePartPhysicalLocationName", objRMFilePart.getM_strPhysicalLocation());
			resultObj.put("FilePartBoxName", objRMFilePart.getM_strBox());
			resultObj.put("FilePartStatus", objRMFilePart.getM_strStatus());
			resultObj.put("FilePartCurrentBorrowerName", objRMFilePart.getM_strCurrentBorrower());
			resultObj.put("BorrowPeriod", objRMFilePart.getM_iBorrowPeriod());
			resultObj.put("BorrowPeriodUnit", objRMFilePart.getM_chBorrowPeriodUnit() + "");
		} else if (parentObjectType.equalsIgnoreCase("F")) {
			resultObj.put("FileName", objRMFile.getM_strFolderName());
			resultObj.put("FileNumber", objRMFile.getM_strFileNumber());
			resultObj.put("FileIdentifier", objRMFile.getM_strFileIdentifier());
			resultObj.put("DispAuthorityName", objRMFile.getM_strDispAuthority());
			resultObj.put("VitalRecord", objRMFile.getM_chVitalRecord());
			resultObj.put("FileCategory", objRMFile.getM_strFileCategory());
			resultObj.put("Owner", objRMFile.getM_strOwnerName());
			resultObj.put("PhysicalLocationName", objRMFile.getM_strPhysicalLocation());
			resultObj.put("BoxName", objRMFile.getM_strBox());
			resultObj.put("AggregationLevel", objRMFile.getM_strAggregationLevel());
			resultObj.put("BorrowPeriod", objRMFile.getM_iBorrowPeriod());
			resultObj.put("BorrowPeriodUnit", objRMFile.getM_chBorrowPeriodUnit() + "");
		}
		return resultObj.toString();
	}
}
