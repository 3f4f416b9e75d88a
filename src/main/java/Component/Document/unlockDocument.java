/*
 * Releases a document lock, but only when the logged-in user holds it. generateInputXml does
 * nothing. generateOutputParameterlist calls getDocProp and, when it returns "", sends a
 * process-locks request with lock type "N" for object type "D", then reports the outcome as a
 * Status message. Here getDocProp returns "unavailable" when the property query fails, so that
 * document is refused rather than unlocked.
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

public class unlockDocument extends ComponentBase {

    public void generateInputXml() throws Exception {

    }

    public String generateOutputParameterlist() throws Exception {
        String strLockType = "N";
        String strObjectType = "D";
        String docIndex = request.getParameter("documentIndex");
        docIndex=CustomEncoder.TO_SANITIZE_STRING(docIndex);        
        String strObjectId = docIndex;
        DMSInputXml dmsInputXml = new DMSInputXml();
        String lockbyuser = "";
        JSONObject jsonObject = new JSONObject();
        lockbyuser = getDocProp(sessionBean, strObjectId);
        // Only a lock held by the logged-in user can be released
        if (lockbyuser.equalsIgnoreCase("")) {
            // The unlock request is stored in the inherited inputXml and executed at once.
            inputXml = dmsInputXml.getProcessLocksXml(sessionBean.getCabinetName(),
                    sessionBean.getUserDbId(), "", "", strLockType, strObjectType, strObjectId);
            DMSXmlResponse unlockResponse = new DMSXmlResponse(sessionBean.execute(inputXml));
            // A non-zero unlock status gives the same refusal message as a lock held by someone
            // else.
            if (!"0".equals(unlockResponse.getVal("Status"))) {
                return jsonObject.put("Status", "Document cannot be unlocked").toString();
            }
            return jsonObject.put("Status", "Document unlocked Successfully").toString();
        }
       
        
         else {
          // Another user's lock and an "unavailable" reply both produce this single message, so
          // the caller cannot tell them apart.
          return jsonObject.put("Status", "Document cannot be unlocked").toString();
        }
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
     * Returns "" when the lock holder equals the logged-in user name exactly, case included.
     * Otherwise it returns the holder value, or a non-empty value when the property status is not "0".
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
        // Status is checked before LockByUser is read, so a failed property query is never taken
        // as lock data.
        if (!"0".equals(docPropXmlResponse.getVal("Status"))) {
            return "unavailable";
        }
        if ((docPropXmlResponse.getVal("LockByUser")).equals(sessionBean.getLoggedInUser().getUserName())) {

            lockbyuser = "";
        } else if (docPropXmlResponse.getVal("LockByUser").equalsIgnoreCase(null)) {

            lockbyuser = "unlocked";
        } else {

            lockbyuser = docPropXmlResponse.getVal("LockByUser");

        }
        return lockbyuser;
    }
}
