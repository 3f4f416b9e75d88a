/*
 * Locks one folder, named by the folderIndex request parameter, for the current user and reports
 * the outcome as a JSON string. generateOutputParameterlist does all the work. getFolProp reads
 * who holds the folder's lock, and a folder held by another user is refused. A lock already held
 * by this user is first released through unlockObject, then a lock request is sent and its status
 * checked. generateInputXml builds nothing, so the inherited inputXml is not used here.
 */
package Component.Folder;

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

/**
 * This Class locks folder 
 * Input parameters : Folder Index
 */
public class lockFolder extends ComponentBase{
    @Override
    public void generateInputXml() throws Exception  {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        DMSInputXml inputXml = new DMSInputXml();
        String lockbyuser = "";
        // getFolProp returns "" when the caller already holds the lock and otherwise the lock
        // holder's name, so any other non-empty value except "null" means another user has the
        // folder.
        lockbyuser = getFolProp(sessionBean, CustomEncoder.TO_SANITIZE_STRING(request.getParameter("folderIndex")));
        if (!lockbyuser.equalsIgnoreCase("") && !lockbyuser.equalsIgnoreCase("null")) {
            return new JSONObject().put("Status", "Folder in use by " + lockbyuser).toString();
		}
        else if (lockbyuser.equalsIgnoreCase("")) {
            unlockObject(sessionBean, "N", "F", CustomEncoder.TO_SANITIZE_STRING(request.getParameter("folderIndex")));
        }
        // Lock type "Y" on object type "F" requests the lock, in contrast to the "N" passed to
        // unlockObject for release.
        String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", "Y", "F", CustomEncoder.TO_SANITIZE_STRING(request.getParameter("folderIndex")));
        DMSXmlResponse xmlResponse = null;
        // Success is reported only when the response status is "0".
        xmlResponse = new DMSXmlResponse(sessionBean.execute(strLockObjectInputXml));
        if (!"0".equals(xmlResponse.getVal("Status"))) {
            return new JSONObject().put("Status", "Folder could not be locked").toString();
        }
        return new JSONObject().put("Success", "Folder locked Successfully").toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        
        String optionalParam = this.request.getParameter("OptionalParameters");
        if ((optionalParam != null) && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) 
        {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) 
            {
                    requiredParameters.add((String) tokenizer.nextElement());
            } 
    }
    }   
    
    /**
     * Sends a folder-property request and returns "" if LockByUser matches the logged-in user name
     * exactly, otherwise the LockByUser value. A failed request is only logged at debug level, and
     * parsing then goes on with the empty reply string.
     */
    public String getFolProp(EWSessionBean sessionBean, String folId) throws EWException {
        String lockbyuser = "";
        DMSXmlResponse folPropXmlResponse = null;
        DMSInputXml inputXml = new DMSInputXml();
        String infolPropXml = inputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", folId, "N");
        String retFolPropXml = "";
        try {
            retFolPropXml = sessionBean.execute(infolPropXml);
        } catch (Exception e) {
            EWNGLogger.debug("", e, sessionBean.getCabinetName());
        }
        folPropXmlResponse = new DMSXmlResponse(retFolPropXml);
        if (folPropXmlResponse.getVal("LockByUser").equals(sessionBean.getLoggedInUser().getUserName())) {
            lockbyuser = "";
        } else if (folPropXmlResponse.getVal("LockByUser").equalsIgnoreCase(null)) {
            lockbyuser = "unlocked";
        } else {
            lockbyuser = folPropXmlResponse.getVal("LockByUser");
        }
        return lockbyuser;
    }
    
    /**
     * Sends one process-locks request with the given lock type, object type and id; the reply is
     * discarded, so only a thrown exception signals failure to the caller.
     */
    public void unlockObject(EWSessionBean sessionBean, String strLockType, String strObjectType,String strObjectId) throws Exception {
        DMSInputXml inputXml = new DMSInputXml();
        String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", strLockType, strObjectType, strObjectId);
        sessionBean.execute(strLockObjectInputXml);
    }
}
