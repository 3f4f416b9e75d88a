/*
 * Adds one reminder through the records-management API from a JSON request body and answers with a
 * JSON success object. initializeObject stores the servlet request, session bean and HTTP session.
 * It must run first, because generateOutputParameterlist reads the JSONRequest request attribute
 * and the rmsSession session attribute through those fields. The parsed fields are copied onto an
 * RMReminder bound to that session, and the reminder's setter is the session's own user.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.fileplan.RMFilePart;
import com.garlevel.rms.rmsapi.reminder.RMReminder;
import com.garlevel.rms.session.RMSSession;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RMRemind extends ComponentBase {

    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        RMReminder objRMReminder = null;
        RMFilePart objRMFilePart = null;
        String recordId = "";

        objRMReminder = new RMReminder((RMSSession) session.getAttribute("rmsSession"));
        String strItemName = "", strItemType = "", strRemindToName = "", strComment = "";
        // Keys absent from the JSON keep these defaults of empty text and zero.
        int iItemID = 0, iRemindToID = 0, iRemindToRole = 0, iRemindToGroup = 0;

        try {
            JSONObject jsonObject = new JSONObject(this.request.getAttribute("JSONRequest").toString());
            if (jsonObject.has("ItemName")) {
                strItemName = jsonObject.getString("ItemName");
            }
            if (jsonObject.has("ItemID")) {
                // Numeric fields arrive as JSON strings and go through Integer.parseInt, so a
                // non-numeric value raises NumberFormatException, which the JSONException handler
                // below does not catch.
                iItemID = Integer.parseInt(jsonObject.getString("ItemID"));
            }
            if (jsonObject.has("ItemType")) {
                strItemType = jsonObject.getString("ItemType");
            }
            if (jsonObject.has("RemindToName")) {
                strRemindToName = jsonObject.getString("RemindToName");
            }
            if (jsonObject.has("RemindToID")) {
                iRemindToID = Integer.parseInt(jsonObject.getString("RemindToID"));
            }
            if (jsonObject.has("RemindToRole")) {
                iRemindToRole = Integer.parseInt(jsonObject.getString("RemindToRole"));
            }
            if (jsonObject.has("RemindToGroup")) {
                iRemindToGroup = Integer.parseInt(jsonObject.getString("RemindToGroup"));
            }
            if (jsonObject.has("Comments")) {
                strComment = jsonObject.getString("Comments");
            }

        } catch (JSONException e) {
            EWNGLogger.debug("", e, "");
            // Parse failures are logged and rethrown as IOException, so callers see one error type
            // for malformed JSON.
            throw new IOException("Error parsing JSON request string");
        }

        objRMReminder.setm_iUserIndex(iRemindToID);
        objRMReminder.setM_iRoleIndex(iRemindToRole);
        objRMReminder.setM_iGroupIndex(iRemindToGroup);
        objRMReminder.setm_iObjectID(iItemID);
        objRMReminder.setm_strObjectName(strItemName);
        // Only the first character of ItemType is kept, so ItemType must be present and non-empty;
        // the default empty string has no character at index 0.
        objRMReminder.setm_chObjectType(strItemType.charAt(0));
        objRMReminder.setm_strComment(strComment);
        objRMReminder.setm_iSetByUser(((RMSSession) session.getAttribute("rmsSession")).getm_iUserIndex());

        int status = 0;
        // A non-zero status throws the exception held by the reminder, so only a zero status
        // reaches the JSON result.
        status = objRMReminder.NGRM_AddReminder();
        if (status != 0) {
            throw objRMReminder.m_objRMSException;
        }

        JSONObject resultObj = new JSONObject();

        if (status == 0) {
            resultObj.put("Success", "Items Received Successfully");
        } else {
            resultObj.put("ErrorCode", status);
            resultObj.put("ErrorDescription", objRMReminder.m_objRMSException.getm_strErrDescription());
        }
        return resultObj.toString();
    }
}
