/*
 * Loads one file part by the numeric FilepartIndex in the request's JSON body, through an
 * RMFilePart bound to the session's rmsSession attribute, and returns a flat JSON string of its
 * properties. initializeObject must run first, because generateOutputParameterlist reads the
 * request, session bean and session that it stores. A nonzero status or main code returns only
 * ErrorCode and ErrorDescription. Otherwise, dates are reformatted with the cabinet's configured
 * DateFormat, a borrower name is derived, and two global-index values are read from a separate
 * RMDataField_Util instance.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.rmsapi.fileplan.RMFilePart;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewFilepartProperties extends ComponentBase {

    
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }
    @Override
    public void generateInputXml() throws Exception {

    }
    @Override
public String generateOutputParameterlist() throws Exception 
    {
        // DateFormat is the cabinet's ini setting and falls back to DD/MM/YYYY. Each
        // dateWithOutTime call below uses it, while AccessDateTime and ClosedDateTime are passed
        // on exactly as their getters return them.
        String DateFormat=EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
        RMFilePart objRMFilePart = null;
		String iFilepartId = "";
		// The cast throws ClassCastException if rmsSession holds another type, before the request
		// body is read.
		objRMFilePart = new RMFilePart((RMSSession)session.getAttribute("rmsSession"));
                try{
                // An absent JSONRequest attribute causes a NullPointerException on toString, which
                // the JSONException handler below does not catch.
                JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
                iFilepartId = jsonObject.getString("FilepartIndex");
                }
                catch(JSONException e)
                {
                    EWNGLogger.debug("",e,"");
                    // Malformed JSON or a missing FilepartIndex key surfaces only as this
                    // IOException, and the cause goes to the debug log.
                    throw new IOException("Error parsing JSON request string");
                    
                }
		JSONObject resultObj=new JSONObject();
		int status = 0;
		// "12" parses to 12, while a non-numeric value throws NumberFormatException, which is not
		// caught.
		status = objRMFilePart.NGRM_GetFilePartProperties(Integer.parseInt(iFilepartId));
                // Any nonzero status returns just that code and the description from the file
                // part's exception object.
                if(status != 0)
		{
			resultObj.put("ErrorCode", status);
			resultObj.put("ErrorDescription", objRMFilePart.m_objRMSException.getm_strErrDescription());
                        return resultObj.toString();
		}
		// This is a fresh RMDataField_Util held as its base type. This method passes it no data,
		// and its field name and value become GlobalIndexName and GlobalIndexValue.
		RMDataDefFields_Base objRMDataDefFields_Base = new RMDataField_Util();
		// A zero status with a nonzero main code still counts as a failure, and ErrorCode then
		// carries the main code instead of the status.
		if(objRMFilePart.m_objRMSException.getm_iMainCode() != 0){
                   resultObj.put("ErrorCode", objRMFilePart.m_objRMSException.getm_iMainCode());
                   resultObj.put("ErrorDescription", objRMFilePart.m_objRMSException.getm_strErrDescription());
                   return resultObj.toString();
                }

		// JSONObject.put replaces an existing key, so FilePartStatus, ReturnDate, BoxName and
		// CurrentBorrower, each put more than once below, appear once with their last value. A
		// null value removes the key instead.
		resultObj.put("Name", objRMFilePart.getM_strFolderName());
                resultObj.put("FilePartPhysicalLocationName", objRMFilePart.getM_strPhysicalLocation());
                resultObj.put("BoxName", objRMFilePart.getM_strBoxName());
                resultObj.put("BoxOwnerId", objRMFilePart.getM_iBoxOwnerID());
                resultObj.put("BoxOwnerName", objRMFilePart.getM_strBoxOwnerName());
                resultObj.put("BoxOwnerGroupID", objRMFilePart.getM_iBoxOwnerGroupID());
                resultObj.put("BoxOwnerGroupName", objRMFilePart.getM_strBoxOwnerGroupName());
                resultObj.put("BoxOwnerRoleID", objRMFilePart.getM_iBoxOwnerRoleID());
                resultObj.put("BoxOwnerRoleName", objRMFilePart.getM_strBoxOwnerRoleName());
                resultObj.put("FilePartStatus", objRMFilePart.getM_strStatus());
                resultObj.put("FilePartNumber", objRMFilePart.getM_strFilePartNumber());
                resultObj.put("FileNumber", objRMFilePart.getM_strFileNumber());
                resultObj.put("FilePartCategory", objRMFilePart.getM_strFileCategory());
                resultObj.put("CurrentBorrower", objRMFilePart.getM_iCurrentBorrower());
                // A borrower id of 17 takes the name from getM_strCurrentBorrower, while 0 or any
                // negative id gives the literal RMU.
                String CurrrentBorrowerName="";
                if(objRMFilePart.getM_iCurrentBorrower() > 0)
                    CurrrentBorrowerName=objRMFilePart.getM_strCurrentBorrower();
                else
                    CurrrentBorrowerName="RMU";
                resultObj.put("CurrentBorrowerName", CurrrentBorrowerName);
                resultObj.put("CurrentRequestee", objRMFilePart.getM_iCurrentRequestee());
                // The creation, revised, expiry, finalized, opened, return and disposition-due
                // dates all pass through dateWithOutTime with the same DateFormat, so changing the
                // ini setting changes all seven at once.
                resultObj.put("CreationDateTime", EWUtility.dateWithOutTime(objRMFilePart.getM_strCreationDate(), DateFormat));
                resultObj.put("RevisedDateTime", EWUtility.dateWithOutTime(objRMFilePart.getM_strRevisedDate(), DateFormat));
                resultObj.put("AccessDateTime", objRMFilePart.getM_strLastAccessedDate());
                resultObj.put("Comment", objRMFilePart.getM_strComment());
                resultObj.put("ExpiryDateTime", EWUtility.dateWithOutTime(objRMFilePart.getM_strExpiryDate(), DateFormat));
                // FilepartIndex echoes the loaded object's folder index, not the string taken from
                // the request.
                resultObj.put("FilepartIndex", objRMFilePart.getM_iFolderIndex());
                resultObj.put("Suspended", objRMFilePart.getm_chSuspended());
                resultObj.put("FinalizedDateTime", EWUtility.dateWithOutTime(objRMFilePart.getM_strFinalizedDate(), DateFormat));
                resultObj.put("Owner", objRMFilePart.getM_strOwnerName());
                resultObj.put("OwnerIndex", objRMFilePart.getM_iOwnerIndex());
                // The data definition and marking objects are stored as they are, not expanded
                // into nested JSON here, so their output form depends on how org.json writes those
                // types.
                resultObj.put("objRMDataDefinition", objRMFilePart.getM_objDataDefinition());
                resultObj.put("objRMGetMarking", objRMFilePart.getM_objMarking());
                resultObj.put("ObjectType", objRMFilePart.getM_chObjectType());
                resultObj.put("BackupMedia", objRMFilePart.getM_strBackupmedia());
                resultObj.put("DispAuthority", objRMFilePart.getM_iDispAuthority());
                resultObj.put("BorrowPeriod", objRMFilePart.getM_iBorrowPeriod());
                // Appending "" turns the period-unit char into a one-character String before it is
                // stored.
                resultObj.put("BorrowPeriodUnit", objRMFilePart.getM_chBorrowPeriodUnit()+"");
                resultObj.put("BarCode", objRMFilePart.getM_strBarCode());
                resultObj.put("OpenedDateTime", EWUtility.dateWithOutTime(objRMFilePart.getM_strOpenedDateTime(), DateFormat));
                resultObj.put("ClosedDateTime", objRMFilePart.getM_strClosedDateTime());
                resultObj.put("FilePartStatus", objRMFilePart.getM_strStatus());
                resultObj.put("ReturnDate", EWUtility.dateWithOutTime(objRMFilePart.getM_strReturnDate(), DateFormat));
                resultObj.put("CurrentBorrower", objRMFilePart.getM_iCurrentBorrower());
                resultObj.put("DispDueDate", EWUtility.dateWithOutTime(objRMFilePart.getM_strDispDueDate(), DateFormat));
                resultObj.put("NumOfRecords", objRMFilePart.getM_iNumOfRecords());
                resultObj.put("FilePartStatus", objRMFilePart.getM_strStatus());
                resultObj.put("ReturnDate", EWUtility.dateWithOutTime(objRMFilePart.getM_strReturnDate(), DateFormat));
                resultObj.put("VitalRecord", objRMFilePart.getM_chVitalRecord());
                resultObj.put("BoxName", objRMFilePart.getM_strBoxName());
                // Unlike every key above, these two read from the separate RMDataField_Util
                // instance and not from objRMFilePart.
                resultObj.put("GlobalIndexName", objRMDataDefFields_Base.getm_strDataFieldName());
                resultObj.put("GlobalIndexValue", objRMDataDefFields_Base.getM_strDataFieldValue());
                return resultObj.toString();    
        }
    }
