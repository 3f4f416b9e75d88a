/*
 * Locks a document for the logged-in user after checking who currently holds its lock.
 * generateInputXml does nothing. generateOutputParameterlist asks getDocProp for the lock holder,
 * refuses with a Status message when another user holds it, and otherwise sends a lock request
 * through the process-locks XML. When getDocProp returns "", meaning the user's own lock, an
 * unlock is sent before the lock.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class lockDocument extends ComponentBase {

    public void generateInputXml() throws Exception {

    }

    public String generateOutputParameterlist() throws Exception {
        DMSInputXml inputXml = new DMSInputXml();
        String lockbyuser = "";
        lockbyuser = getDocProp(sessionBean, CustomEncoder.TO_SANITIZE_STRING(request.getParameter("documentIndex")));
        // Any non-empty holder other than the text "null" is treated as another user and refused.
        // An empty LockByUser value also reaches getDocProp's last branch as "", so it follows the
        // same unlock-then-lock path as the user's own lock.
        if (!lockbyuser.equalsIgnoreCase("") && !lockbyuser.equalsIgnoreCase("null")) {
            return new JSONObject().put("Status", "Document in use by " + lockbyuser).toString();
        } else if (lockbyuser.equalsIgnoreCase("")) {
                // Releases the existing lock with lock type "N"; the request below then locks
                // again with type "Y".
                unlockObject(sessionBean, "N", "D", CustomEncoder.TO_SANITIZE_STRING(request.getParameter("documentIndex")));
            }
            String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", "Y", "D", CustomEncoder.TO_SANITIZE_STRING(request.getParameter("documentIndex")));
            // The lock reply is not parsed, so success is returned whenever execute does not
            // throw.
            sessionBean.execute(strLockObjectInputXml);
            return new JSONObject().put("Success", "Document locked Successfully").toString();
        }

    public void initializeObject(HttpServletRequest request,
            EWSessionBean sessionBean, HttpSession session) throws Exception {
        // Stores the request objects and splits OptionalParameters on commas into
        // requiredParameters, unless the value is null, "null" or empty.
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) {
                requiredParameters.add((String) tokenizer.nextElement());
            }
        }

    }

    /**
     * Returns "" when LockByUser equals the logged-in user name exactly, case included; otherwise
     * it returns the LockByUser value.
     */
    public String getDocProp(EWSessionBean sessionBean, String documentId) throws EWException {
        String lockbyuser = "";

        DMSXmlResponse docPropXmlResponse = null;
        DMSInputXml inputXml = new DMSInputXml();
        String infoDocPropXml = inputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), "", documentId, "N", null);

        String retDocPropXml = "";
        try {
            // An execute failure is logged at debug level and then rethrown.
            retDocPropXml = sessionBean.execute(infoDocPropXml);
        } catch (Exception e) {
            EWNGLogger.debug("", e, sessionBean.getCabinetName());
            if (e instanceof EWException) {
                throw (EWException) e;
            }
            throw new RuntimeException(e);
        }

        docPropXmlResponse = new DMSXmlResponse(retDocPropXml);

        if ((docPropXmlResponse.getVal("LockByUser")).equals(sessionBean.getLoggedInUser().getUserName())) {

            lockbyuser = "";

        } else if (docPropXmlResponse.getVal("LockByUser").equalsIgnoreCase(null)) {

            lockbyuser = "unlocked";

        } else {

            lockbyuser = docPropXmlResponse.getVal("LockByUser");

        }
        return lockbyuser;
    }

    /**
     * Sends a process-locks request for one object with the given lock type and object type; the
     * reply is not inspected.
     */
    public void unlockObject(EWSessionBean sessionBean, String strLockType, String strObjectType, String strObjectId) throws Exception {
        DMSInputXml inputXml = new DMSInputXml();
        String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), "", "", strLockType, strObjectType, strObjectId);
        sessionBean.execute(strLockObjectInputXml);
    }
}
