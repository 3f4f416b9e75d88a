/*
 * Looks up the properties of each file part listed in a JSON request and returns them as a JSON
 * array with one object per part, in request order. initializeObject stores the request, session
 * bean and session. generateOutputParameterlist then reads the Fileparts array from the
 * JSONRequest attribute. For each FilePartId it calls NGRM_GetFilePartProperties on one RMFilePart
 * bound to the rmsSession and copies that object's getters into a result object after every call.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.fileplan.RMFilePart;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestFilePart extends ComponentBase {

    public void initializeObject(HttpServletRequest request,
            EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }

    public void generateInputXml() throws Exception {
    }

    public String generateOutputParameterlist() throws Exception {
        RMFilePart objRMFilePart = null;
        // One RMFilePart serves all parts. Each lookup replaces the values its getters return, so
        // every result is copied out before the next lookup.
        objRMFilePart = new RMFilePart((RMSSession) session.getAttribute("rmsSession"));
        JSONArray fileparts;
        try {
            JSONObject jsonObject = new JSONObject(this.request.getAttribute("JSONRequest").toString());
            // Fileparts is required: a missing key or malformed body becomes IOException, while an
            // empty array yields "[]".
            fileparts = jsonObject.getJSONArray("Fileparts");
        } catch (JSONException e) {
            EWNGLogger.debug("", e, "");
            throw new IOException("Error parsing JSON request string");
        }
        int status = 0;
        JSONArray resultArray = new JSONArray();
        for (int i = 0; i < fileparts.length(); i++) {
            // Each entry must be an object whose FilePartId is a numeric string. Failures here
            // happen outside the try and propagate unwrapped, as JSONException or
            // NumberFormatException.
            JSONObject filePart = fileparts.getJSONObject(i);
            JSONObject resultObj = new JSONObject();
            status = objRMFilePart.NGRM_GetFilePartProperties(Integer.parseInt(filePart.getString("FilePartId")));
            // A non-zero status throws the part's exception and aborts the whole request, so no
            // partial array is returned this way.
            if (status != 0) {
                throw objRMFilePart.m_objRMSException;
            }
            new RMDataField_Util();
            // A non-zero main code returns a single error object instead of the array, so parts
            // already collected are not returned. ErrorCode carries the main code as a string.
            if (objRMFilePart.m_objRMSException.getm_iMainCode() != 0) {
                resultObj.put("ErrorCode", String.valueOf(objRMFilePart.m_objRMSException.getm_iMainCode()));
                resultObj.put("ErrorDescription", objRMFilePart.m_objRMSException.getm_strErrDescription());
                return resultObj.toString();
            }
            // Output keys rename the getters, for example FilePartName comes from the folder name
            // and FilepartIndex from the folder index.
            resultObj.put("FilePartName", objRMFilePart.getM_strFolderName());
            resultObj.put("FilePartPhysicalLocationName", objRMFilePart.getM_strPhysicalLocation());
            resultObj.put("FilePartBoxName", objRMFilePart.getM_strBox());
            resultObj.put("FilePartStatus", objRMFilePart.getM_strStatus());
            resultObj.put("FilePartNumber", objRMFilePart.getM_strFilePartNumber());
            resultObj.put("FileNumber", objRMFilePart.getM_strFileNumber());
            resultObj.put("FilePartCategory", objRMFilePart.getM_strFileCategory());
            resultObj.put("FilePartCurrentBorrowerName", objRMFilePart.getM_strCurrentBorrower());
            resultObj.put("CreationDateTime", objRMFilePart.getM_strCreationDate());
            resultObj.put("RevisedDateTime", objRMFilePart.getM_strRevisedDate());
            resultObj.put("AccessDateTime", objRMFilePart.getM_strLastAccessedDate());
            resultObj.put("Comment", objRMFilePart.getM_strComment());
            resultObj.put("ExpiryDateTime", objRMFilePart.getM_strExpiryDate());
            resultObj.put("FilepartIndex", objRMFilePart.getM_iFolderIndex());
            resultObj.put("Suspended", objRMFilePart.getm_chSuspended());
            resultObj.put("FinalizedDateTime", objRMFilePart.getM_strFinalizedDate());
            resultObj.put("Owner", objRMFilePart.getM_strOwnerName());
            resultObj.put("objRMDataDefinition", objRMFilePart.getM_objDataDefinition());
            resultObj.put("objRMGetMarking", objRMFilePart.getM_objMarking());
            resultObj.put("ObjectType", objRMFilePart.getM_chObjectType());
            resultObj.put("BackupMedia", objRMFilePart.getM_strBackupmedia());
            resultObj.put("DispAuthority", objRMFilePart.getM_iDispAuthority());
            resultObj.put("BorrowPeriod", objRMFilePart.getM_iBorrowPeriod());
            resultObj.put("BarCode", objRMFilePart.getM_strBarCode());
            resultObj.put("OpenedDateTime", objRMFilePart.getM_strOpenedDateTime());
            resultObj.put("ClosedDateTime", objRMFilePart.getM_strClosedDateTime());
            resultObj.put("FilePartStatus", objRMFilePart.getM_strStatus());
            resultObj.put("ReturnDate", objRMFilePart.getM_strReturnDate());
            resultObj.put("CurrentBorrower", objRMFilePart.getM_iCurrentBorrower());
            resultObj.put("DispDueDate", objRMFilePart.getM_strDispDueDate());
            resultObj.put("NumOfRecords", objRMFilePart.getM_iNumOfRecords());
            resultObj.put("FilePartStatus", objRMFilePart.getM_strStatus());
            resultObj.put("ReturnDate", objRMFilePart.getM_strReturnDate());
            resultObj.put("CurrentBorrower", objRMFilePart.getM_iCurrentBorrower());
            // Each filled object is appended at the same position as its request entry.
            resultArray.put(resultObj);
        }
        return resultArray.toString();
    }
}
