/*
 * Updates the transfer state of a batch of records-management items from a JSON request and
 * returns a JSON success or error object. initializeObject stores the request, session bean and
 * session, and adds any comma-separated OptionalParameters to requiredParameters.
 * generateOutputParameterlist reads CallType, List and the optional fields, and splits each List
 * entry into ';'-separated columns. According to CallType, it fills the RMTransferRequest's
 * m_vectObjects with one RMObjectInfo_Base per entry. A single NGRM_SetItemProperties call then
 * applies the whole batch, and its status decides the response.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.fileplan.RMFilePart;
import com.garlevel.rms.rmsapi.record.RMRecord;
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMFilePlan_Base;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMRecord_Base;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RMSetItemProperties extends ComponentBase {

    public void generateInputXml() throws Exception {

    }

    public String generateOutputParameterlist() throws Exception {
        String callType = "", WithRMU = "";
        // CallMode defaults to 1; only 2 and 3 change the transfer status set on received items.
        int iCallMode = 1;
        String modeType = "";
        // -1 stands for an absent LocationID or BoxID; a non-numeric value is swallowed below and
        // also leaves -1.
        int iPhysicalLocation = -1;
        int iBoxID = -1;
        String comments = "";
        RMSSession rmsession = (RMSSession) session.getAttribute("rmsSession");
        RMTransferRequest objRMTransferRequest = new RMTransferRequest(rmsession);
        RMFilePart objRMFilePart = new RMFilePart(rmsession);
        RMRecord objRMRecord = new RMRecord(rmsession);
        int iPreviousIndex = 0;
        int status = 0;
        // The logged-in user's index is recorded on items received in mode 2 and on every rejected
        // document.
        int iCurrentBorrower = sessionBean.getLoggedInUser().getUserIndex();
        JSONArray jsonListOfItems = null;

        try {
            JSONObject jsonObject = new JSONObject(this.request.getAttribute("JSONRequest").toString());
            if (jsonObject.has("CallType")) {
                callType = jsonObject.getString("CallType");
            }
            if (jsonObject.has("List")) {
                jsonListOfItems = jsonObject.getJSONArray("List");
            }
            if (jsonObject.has("CallMode")) {
                iCallMode = Integer.parseInt(jsonObject.getString("CallMode"));
            }
            if (jsonObject.has("Comments")) {
                comments = jsonObject.getString("Comments");
            }
            if (jsonObject.has("LocationID")) {
                try {
                    iPhysicalLocation = Integer.parseInt(jsonObject.getString("LocationID"));
                } catch (NumberFormatException e) {
                }
            }
            if (jsonObject.has("BoxID")) {
                try {
                    iBoxID = Integer.parseInt(jsonObject.getString("BoxID"));
                } catch (NumberFormatException e) {
                }
            }
            if (jsonObject.has("WithRMU")) {
                WithRMU = jsonObject.getString("WithRMU");
            }

        } catch (JSONException e) {
            EWNGLogger.debug("", e, "");
            throw new IOException("Error parsing JSON request string");
        }
        // List must be present, since its length sizes the arrays below and bounds each item loop.
        int countToken = jsonListOfItems.length();
        String forHash[] = new String[countToken];
        // Each entry fills one row of at most 12 columns. Columns the entry does not supply stay
        // null, including trailing empty fields that String.split drops. For example "5;12;R"
        // gives the row {"5","12","R",null,...}.
        String itemFields[][] = new String[countToken][12];
        String[] arrListOfItems = new String[jsonListOfItems.length()];
        for (int i = 0; i < arrListOfItems.length; i++) {
            arrListOfItems[i] = jsonListOfItems.optString(i);
        }
        // Each list entry holds its fields separated by ';'
        for (int j = 0; j < countToken; j++) {
            String listItems = arrListOfItems[j];
            String[] arrayOfStringElements = listItems.split(";");
            int k = 0;
            for (String element : arrayOfStringElements) {
                itemFields[j][k] = element;
                k++;
            }
        }

        int i = 0;
        String strTransferStatus = "";
        // ReceiveDocuments is matched case-sensitively, while both reject call types ignore case.
        if (callType.equals("ReceiveDocuments")) {
            for (i = 0; i < forHash.length; i++) {
                // Each item gets a fresh info object that is filled through m_objInfo and then
                // added to m_vectObjects.
                objRMTransferRequest.m_objInfo = new RMObjectInfo_Base();
                RMFilePlan_Base objTempFilePart = new RMFilePlan_Base();
                RMRecord_Base objTempRecord = new RMRecord_Base();
                // Receive columns: 0 ID, 1 object ID, 2 object type, 4 request reference, 5
                // transfer note; column 3 is not read. A missing or non-numeric number only skips
                // that setter instead of failing the batch.
                try {
                    objRMTransferRequest.m_objInfo.setm_ID(Integer.parseInt(itemFields[i][0]));
                } catch (NumberFormatException e) {
                }
                try {
                    objRMTransferRequest.m_objInfo.setm_iobjectID(Integer.parseInt(itemFields[i][1]));
                } catch (NumberFormatException e) {
                }
                objRMTransferRequest.m_objInfo.setm_strobjectType(itemFields[i][2]);
                try {
                    objRMTransferRequest.m_objInfo.setm_iRequestReferenceID(Integer.parseInt(itemFields[i][4]));
                } catch (NumberFormatException e) {
                }
                try {
                    objRMTransferRequest.m_objInfo.setm_iTransferNoteID(Integer.parseInt(itemFields[i][5]));
                } catch (NumberFormatException e) {
                }
                try {
                    // The transfer note ID is also set on the request itself, so the last item
                    // with a parsable value decides it.
                    objRMTransferRequest.setm_iTransferNoteID(Integer.parseInt(itemFields[i][5]));
                } catch (NumberFormatException e) {
                }
                // Mode 2 marks items V and assigns them to the current user, mode 3 marks them R,
                // and any other mode leaves the status empty. Because iCallMode does not change
                // inside the loop, every item gets the same status.
                if (iCallMode == 2 || iCallMode == 3) {
                    if (iCallMode == 2) {
                        strTransferStatus = "V";
                        objRMTransferRequest.m_objInfo.setm_iUserIndex(iCurrentBorrower);
                    } else {
                        strTransferStatus = "R";
                    }
                }
                objRMTransferRequest.m_objInfo.setm_strTransferStatus(strTransferStatus);
                objRMTransferRequest.m_vectObjects.add(objRMTransferRequest.m_objInfo);
                if (itemFields[i][2].equalsIgnoreCase("P")) {
                    objTempFilePart.setM_iFolderIndex(objRMTransferRequest.m_objInfo.getm_iobjectID());
                    objTempFilePart.setM_iPhysicalLocation(iPhysicalLocation);
                    objTempFilePart.setM_iBoxID(iBoxID);
                    if (iPhysicalLocation > 0) {
                        objRMFilePart.m_vectList.add(objTempFilePart);
                    }
                }
                if (itemFields[i][2].equalsIgnoreCase("R")) {
                    objTempRecord.setm_iRecordID(objRMTransferRequest.m_objInfo.getm_iobjectID());
                    objTempRecord.setM_iPhysicalLocation(iPhysicalLocation);
                    objTempRecord.setM_iBoxID(iBoxID);
                    if (iPhysicalLocation > 0) {
                        objRMRecord.m_vectRecord.add(objTempRecord);
                    }
                }
            }
            objRMTransferRequest.setM_strCallFrom("ID");
            // Outside mode 3, only the last item's status is overwritten here, because m_objInfo
            // refers to that item.
            if (iCallMode != 3) {
                objRMTransferRequest.m_objInfo.setm_strTransferStatus("V");
            }
        }
        if (callType.equalsIgnoreCase("RejectRequest")) {
            // Reject-request columns: 0 object ID, 1 object type, 7 request reference. These
            // parses are unguarded, so a missing or non-numeric value throws NumberFormatException
            // before NGRM_SetItemProperties is called.
            for (i = 0; i < forHash.length; i++) {
                objRMTransferRequest.m_objInfo = new RMObjectInfo_Base();
                objRMTransferRequest.m_objInfo.setm_iobjectID(Integer.parseInt(itemFields[i][0]));
                objRMTransferRequest.m_objInfo.setm_strobjectType(itemFields[i][1]);
                objRMTransferRequest.m_objInfo.setm_iRequestReferenceID(Integer.parseInt(itemFields[i][7]));
                // Each item gets request status R and the shared Comments text as its reject
                // comments.
                objRMTransferRequest.m_objInfo.setm_strRequestStatus("R");
                objRMTransferRequest.m_objInfo.setm_strRejectComments(comments);
                objRMTransferRequest.m_vectObjects.add(objRMTransferRequest.m_objInfo);
            }
            // strTransferStatus is only assigned in the ReceiveDocuments branch, so here the last
            // item's transfer status is set to an empty string.
            objRMTransferRequest.m_objInfo.setm_strTransferStatus(strTransferStatus);
            objRMTransferRequest.setM_strCallFrom("IR");
        }

        if (callType.equalsIgnoreCase("RejectDocuments")) {
            // Reject-document columns: 0 object ID, 1 type, 2 name, 3 optional request reference,
            // 8 transfer note. Every item is marked R with the shared comments and the current
            // user's index.
            for (int count = 0; count < forHash.length; count++) {
                objRMTransferRequest.m_objInfo = new RMObjectInfo_Base();
                objRMTransferRequest.m_objInfo.setm_iobjectID(Integer.parseInt(itemFields[count][0]));
                objRMTransferRequest.m_objInfo.setm_strobjectType(itemFields[count][1]);
                objRMTransferRequest.m_objInfo.setm_strobjName(itemFields[count][2]);
                // Column 3 is skipped when it is empty or when the entry had fewer than four
                // fields. The "" test cannot throw on null because equals is called on the
                // literal.
                if (!"".equals(itemFields[count][3]) && itemFields[count][3] != null) {
                    objRMTransferRequest.m_objInfo.setm_iRequestReferenceID(Integer.parseInt(itemFields[count][3]));
                }
                objRMTransferRequest.m_objInfo.setm_iTransferNoteID(Integer.parseInt(itemFields[count][8]));
                objRMTransferRequest.m_objInfo.setm_strTransferStatus("R");
                objRMTransferRequest.m_objInfo.setm_strRejectComments(comments);
                objRMTransferRequest.m_objInfo.setm_iUserIndex(iCurrentBorrower);
                objRMTransferRequest.m_vectObjects.add(objRMTransferRequest.m_objInfo);
            }
            objRMTransferRequest.setM_strCallFrom("ID");
        }

        // One call applies every queued item. On failure the status and the description held by
        // the request's exception are returned. With status 0 but an unrecognised CallType, the
        // result is an empty JSON object.
        status = objRMTransferRequest.NGRM_SetItemProperties();
        JSONObject resultObj = new JSONObject();
        if (status == 0) {
            if (callType.equalsIgnoreCase("ReceiveDocuments")) {
                resultObj.put("Success", "Items received successfully");
            } else if (callType.equalsIgnoreCase("RejectRequest") || callType.equalsIgnoreCase("RejectDocuments")) {
                resultObj.put("Success", "Request rejected successfully");
            }
        } else {
            resultObj.put("ErrorCode", status);
            resultObj.put("ErrorDescription", objRMTransferRequest.m_objRMSException.getm_strErrDescription());
        }

        return resultObj.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request,
            EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        // The literal text null and the empty string both count as no optional parameters.
        if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {
            // Tokens are added as they stand, without trimming, so "a, b" yields "a" and " b".
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) {
                requiredParameters.add((String) tokenizer.nextElement());
            }
        }
    }

    /**
     * Reverses the '/'-separated parts and joins them with '-': "1/2/3" becomes "3-2-1". A single
     * part comes back unchanged, and null or empty input returns an empty string.
     */
    String converToProperFormat(String strDate) {
        String returnDate = "";
        if (strDate != null && !"".equals(strDate)) {
            String[] parts = strDate.split("/");
            int length = parts.length;
            for (int i = length - 1; i >= 0; i--) {
                returnDate = returnDate + parts[i] + "-";
            }
            // Removes the '-' appended after the final part.
            returnDate = returnDate.substring(0, returnDate.length() - 1);
        }
        return returnDate;
    }
}
