/*
 * Serves a paged listing of file-plan entries. The JSON request in the "JSONRequest" attribute
 * supplies a call type, folder index, paging marker, page size and sort settings. Only the call
 * type "GetFilePlanList" leads to an RMFilePlan query against the session's "rmsSession". After
 * the query, the RMFilePlan object's own fields hold both the error state and the results, and
 * each RMFilePlan_Base in its m_vectList is copied into one JSON object of FilePlanItemArray, next
 * to page and parent-folder values. initializeObject must run first to store the request, session
 * bean and session.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.rmsapi.fileplan.RMFilePlan;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMFilePlan_Base;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FilePlanApi  extends ComponentBase
{
	public FilePlanApi() {}
	
	@Override
	public void generateInputXml() throws Exception 
	{	
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		// The date format is read from the cabinet's ini settings and falls back to DD/MM/YYYY. It
		// is fetched before the call type is checked, but it is used only when items are written
		// out.
		String strDateFormat		  = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"DateFormat","DD/MM/YYYY");
		String strCallType 			  = "";
		String strFolderIndex 		  = "0";
		String strPreviousIndex		  = "";
		String strNoOfRecordsToFetch  = "";
		String strLastSortField 	  = "";
		String strSortOrder 		  = "";
		
		RMFilePlan objRMFilePlan 	  = null;
		DMSInputXml objDmsInput       = new DMSInputXml();
		
		try
		{
			//getting data from the request attribute named JSONRequest
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			// All six keys are required, because getString throws on a missing key. Any
			// JSONException is logged and rethrown as an IOException, so a partial request never
			// reaches the query.
			strCallType 		  = jsonObject.getString("CallType");
			strFolderIndex 		  = jsonObject.getString("FolderIndex");
			strPreviousIndex 	  = jsonObject.getString("PreviousIndex");
			strNoOfRecordsToFetch = jsonObject.getString("NoOfRecordsToFetch");
			strLastSortField	  = jsonObject.getString("LastSortField");
			strSortOrder		  = ""+jsonObject.getString("SortOrder");
		}
		catch(JSONException e)
		{
			EWNGLogger.debug("", e,"");
			throw new IOException("Error parsing JSON request string");
		}

		// The match is exact and case-sensitive. Any other call type leaves objRMFilePlan null,
		// and that case is answered below instead of throwing.
		if(strCallType.equals("GetFilePlanList"))
		{
			objRMFilePlan = new RMFilePlan((RMSSession)session.getAttribute("rmsSession"));
			// Previous index, page size, last sort field and sort order are passed through as
			// strings. Only the folder index is parsed, and a non-numeric value throws
			// NumberFormatException.
			objRMFilePlan.setM_iFolderIndex(Integer.parseInt(strFolderIndex));
			objRMFilePlan.setM_strPreviousIndex(strPreviousIndex);
			objRMFilePlan.setM_strNoOfRecordsToFetch(strNoOfRecordsToFetch);
			objRMFilePlan.setM_strLastSortField(strLastSortField);
			objRMFilePlan.setM_strSortOrder(strSortOrder);
			// The order-by value is fixed here and does not come from the request, while the last
			// sort field and sort order do.
			objRMFilePlan.setM_strOrderBy("2");
			// The call's return value is not used. Success and results are read afterwards from
			// the object's exception and list fields.
			objRMFilePlan.NGRM_GetFilePlanList();
		}
		
		
		JSONObject resultObj = new JSONObject();
		// An unsupported call type and a back-end error both return ErrorCode -6036, so a client
		// can tell them apart only by ErrorDescription. Neither response carries counts or items.
		if(objRMFilePlan == null)
		{
			resultObj.put("ErrorCode", "-6036");
			resultObj.put("ErrorDescription", "Unsupported CallType");
			return resultObj.toString();
		}
		if(objRMFilePlan.m_objRMSException.getm_iMainCode() != 0)
		{
			resultObj.put("ErrorCode", "-6036");
			resultObj.put("ErrorDescription", objRMFilePlan.m_objRMSException.getm_strErrDescription());
			return resultObj.toString();
		}

		// These three top-level values are copied from the RMFilePlan getters after the query,
		// alongside the item array written below.
		resultObj.put("NoOfRecordsFetched", objRMFilePlan.getM_iNoOfItemsFetched());
		resultObj.put("TotalNoOfRecords",objRMFilePlan.getM_iTotalNoOfRecords());
		resultObj.put("ParentFolderIndex",objRMFilePlan.getM_iParentFolderIndex());
		
		RMFilePlan_Base objFilePlanItem = null;
		Iterator itr = objRMFilePlan.m_vectList.iterator();
		
		//order by condition
		boolean bIsAscending=!objRMFilePlan.isM_bReverseListOrder();
		JSONArray filePlanItemArray = new JSONArray();
		// Items are written in the order m_vectList yields them. Because the Iterator is raw, each
		// element is cast, and an element that is not an RMFilePlan_Base throws
		// ClassCastException.
		while(itr.hasNext())
		{
			JSONObject fpItem =new JSONObject();
			objFilePlanItem = new RMFilePlan_Base();
			objFilePlanItem =(RMFilePlan_Base) itr.next();
			fpItem.put("FolderIndex", objFilePlanItem.getM_iFolderIndex());
			fpItem.put("ParentFolderIndex",objFilePlanItem.getM_iParentFolderIndex());
			fpItem.put("FolderName", objFilePlanItem.getM_strFolderName());
			fpItem.put("OwnerIndex",objFilePlanItem.getM_iOwnerIndex());
			// Creation, revision, access, expiry, vital-review, opened and closed dates go through
			// EWUtility.dateWithOutTime with the cabinet format. DeletedDateTime,
			// FinalizedDateTime and ReturnDate are copied unchanged.
			fpItem.put("CreationDateTime", EWUtility.dateWithOutTime(objFilePlanItem.getM_strCreationDate(),strDateFormat));
			fpItem.put("RevisedDateTime", EWUtility.dateWithOutTime(objFilePlanItem.getM_strRevisedDate(),strDateFormat));
			fpItem.put("AccessDateTime", EWUtility.dateWithOutTime(objFilePlanItem.getM_strLastAccessedDate(),strDateFormat));
			fpItem.put("DataDefinitionIndex", objFilePlanItem.getM_iDataDefId());
			fpItem.put("DataDefName", objFilePlanItem.getM_strDataDefName());
			// The data definition object is stored as the getter returns it, not expanded into
			// separate keys, so its JSON form depends on how org.json writes that type.
			fpItem.put("objDataDefUtil", objFilePlanItem.getM_objDataDefinition());
			fpItem.put("AccessType", objFilePlanItem.getM_chAccessType());
			fpItem.put("ImageVolumeIndex", objFilePlanItem.getM_iImageVolumeIndex());
			fpItem.put("FolderType", objFilePlanItem.getM_chFolderType());
			fpItem.put("FolderLock", objFilePlanItem.getM_chFolderLock());
			fpItem.put("Location", objFilePlanItem.getM_strLocation());
			fpItem.put("ExpiryDateTime",EWUtility.dateWithOutTime(objFilePlanItem.getM_strExpiryDate(),strDateFormat));
			fpItem.put("DeletedDateTime", objFilePlanItem.getM_strDeletedDate());
			fpItem.put("VersionFlag", objFilePlanItem.getM_chVersionFlag());
			fpItem.put("Comment", objFilePlanItem.getM_strComment());
			fpItem.put("ACL", objFilePlanItem.getM_strACL());
			fpItem.put("FinalizedFlag", objFilePlanItem.getM_chFinalizeFlag());
			fpItem.put("FinalizedBy",objFilePlanItem.getM_iFinalizedBy());
			fpItem.put("FinalizedDateTime", objFilePlanItem.getM_strFinalizedDate());
			fpItem.put("ACLMoreFlag", objFilePlanItem.getM_chACLMoreFlag());
			fpItem.put("LockByUser", objFilePlanItem.getM_iLockByUser());
			fpItem.put("EnableFTSFlag", objFilePlanItem.getM_chEnableFTSflag());
			fpItem.put("LockMessage", objFilePlanItem.getM_strLockMsg());
			fpItem.put("Owner", objFilePlanItem.getM_strOwnerName());
			fpItem.put("OwnerType", objFilePlanItem.getM_strOwnerType());
			// Fields receives the item's field list exactly as the string getter returns it, not
			// as a JSON array.
			fpItem.put("Fields",objFilePlanItem.getM_strDDIFieldList());
			// ObjectType is turned into a String by concatenation; the other single-character
			// getters are put as returned.
			fpItem.put("ObjectType", ""+objFilePlanItem.getM_chObjectType());
			fpItem.put("ClassType",objFilePlanItem.getM_chClassType());
			fpItem.put("Code", objFilePlanItem.getM_strCode());
			fpItem.put("VitalRecord", objFilePlanItem.getM_chVitalRecord());
			fpItem.put("SearchOptions", objFilePlanItem.getM_chSearchOptions());
			fpItem.put("BackupMedia", objFilePlanItem.getM_strBackupmedia());
			fpItem.put("NextClassType", objFilePlanItem.getM_strNextClassType());
			fpItem.put("FileNumberingID", objFilePlanItem.getM_iFileNumberingID());
			fpItem.put("CutOffRollOverRuleID", objFilePlanItem.getM_iCutoffRollOverRuleID());
			fpItem.put("RetentionRuleID", objFilePlanItem.getM_iRetentionRuleID());
			fpItem.put("StorageRuleID", objFilePlanItem.getM_iStorageRuleID());
			fpItem.put("FileNumberingRule", objFilePlanItem.getM_strFileNumberingRule());
			fpItem.put("CutOffRule", objFilePlanItem.getM_strCutOffRule());
			fpItem.put("RetentionRule", objFilePlanItem.getM_strRetentionRule());
			fpItem.put("StorageRule", objFilePlanItem.getM_strStorageRule());
			fpItem.put("DispAuthority", objFilePlanItem.getM_iDispAuthority());
			fpItem.put("DispAuthorityName", objFilePlanItem.getM_strDispAuthority());
			fpItem.put("BorrowPeriod", objFilePlanItem.getM_iBorrowPeriod());
			fpItem.put("BorrowPeriodUnit", objFilePlanItem.getM_chBorrowPeriodUnit());
			fpItem.put("VitalReviewDate",EWUtility.dateWithOutTime(objFilePlanItem.getM_strVitalReviewDate(),strDateFormat));
			fpItem.put("BarCode", objFilePlanItem.getM_strBarCode());
			fpItem.put("OpenedDateTime", EWUtility.dateWithOutTime(objFilePlanItem.getM_strOpenedDateTime(),strDateFormat));
			fpItem.put("ClosedDateTime", EWUtility.dateWithOutTime(objFilePlanItem.getM_strClosedDateTime(),strDateFormat));
			fpItem.put("FileStatus", objFilePlanItem.getM_strStatus());
			fpItem.put("PhysicalLocation", objFilePlanItem.getM_iPhysicalLocation());
			fpItem.put("BoxID", objFilePlanItem.getM_iBoxID());
			fpItem.put("PhysicalLocationName", objFilePlanItem.getM_strPhysicalLocation());
			fpItem.put("BoxName", objFilePlanItem.getM_strBox());
			fpItem.put("LocationOwnerID", objFilePlanItem.getM_iLocationOwnerID());
			fpItem.put("LocationOwnerName", objFilePlanItem.getM_strLocationOwnerName());
			fpItem.put("LocationOwnerGroupID", objFilePlanItem.getM_iLocationOwnerGroupID());
			fpItem.put("LocationOwnerGroupName", objFilePlanItem.getM_strLocationOwnerGroupName());
			fpItem.put("LocationOwnerRoleID", objFilePlanItem.getM_iLocationOwnerRoleID());
			fpItem.put("LocationOwnerRoleName", objFilePlanItem.getM_strLocationOwnerRoleName());
			fpItem.put("BoxOwnerID", objFilePlanItem.getM_iBoxOwnerID());
			fpItem.put("BoxOwnerName", objFilePlanItem.getM_strBoxOwnerName());
			fpItem.put("BoxOwnerGroupID", objFilePlanItem.getM_iBoxOwnerGroupID());
			fpItem.put("BoxOwnerGroupName", objFilePlanItem.getM_strBoxOwnerGroupName());
			fpItem.put("BoxOwnerRoleID", objFilePlanItem.getM_iBoxOwnerRoleID());
			fpItem.put("BoxOwnerRoleName", objFilePlanItem.getM_strBoxOwnerRoleName());
			fpItem.put("FileNumber", objFilePlanItem.getM_strFileNumber());
			fpItem.put("FilePartNumber", objFilePlanItem.getM_strFilePartNumber());
			fpItem.put("PhysicalHybridIndicator", objFilePlanItem.getM_chPhysicalHybridIndicator());
			fpItem.put("PhysicalLocationName", objFilePlanItem.getM_strPhysicalLocation());
			fpItem.put("ReturnDate", objFilePlanItem.getM_strReturnDate());
			fpItem.put("CurrentBorrower", objFilePlanItem.getM_iCurrentBorrower());
			fpItem.put("PermanentRecordIndicator", objFilePlanItem.getM_chPermRecIndicator());
			fpItem.put("Suspended", objFilePlanItem.getm_chSuspended());
			fpItem.put("SuspendList", objFilePlanItem.getM_VectTempSuspendList());
			fpItem.put("TransferNoteID", objFilePlanItem.getM_iTransferNoteID());
			fpItem.put("CurrentRequestee", objFilePlanItem.getM_iCurrentRequestee());
			fpItem.put("TransferNumber", objFilePlanItem.getM_strTransferNumber());
			fpItem.put("TransferStatus", objFilePlanItem.getM_strTransferStatus());
			fpItem.put("CurrentBorrowerName", objFilePlanItem.getM_strCurrentBorrower());
			fpItem.put("FileCategory", objFilePlanItem.getM_strFileCategory());
			fpItem.put("NoOfSubFolders", objFilePlanItem.getM_iNoOfSubFolders());
			
			filePlanItemArray.put(fpItem);
			fpItem 			= null;
			objFilePlanItem  = null;
		}
		// The array is added even when it is empty, so a successful call with no entries still
		// returns FilePlanItemArray as [].
		resultObj.put("FilePlanItemArray",filePlanItemArray);
		return resultObj.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request 		= request;		
		this.sessionBean	= sessionBean;
		this.session		= session;
		String optionalParam =this.request.getParameter("OptionalParameters");
		// An absent or empty parameter, or the text "null" in any case, adds nothing. Otherwise
		// each comma-separated name is appended to requiredParameters, and empty tokens between
		// commas are skipped.
		if(!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))){
			StringTokenizer token =new StringTokenizer(optionalParam,",");
			while(token.hasMoreElements()){
				requiredParameters.add( (String)token.nextElement());
			}
		}
	}
}
