/*
 * Fetches the full list of reasons from RMReason and returns it as JSON. The call needs no input
 * besides the "rmsSession" from the HTTP session. Status is put in the reply in every case. A
 * nonzero status adds an "Error" description; otherwise a "Reasons" array of id and name pairs
 * follows the order of m_vectList.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.reason.RMReason;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMReason_Base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetListOfReasons extends ComponentBase {
    public GetListOfReasons() {}
    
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
    public String generateOutputParameterlist() throws Exception {
        
        RMReason objReason = new RMReason((RMSSession) session.getAttribute("rmsSession"));
        
        JSONObject resultObject = new JSONObject();
        
        JSONArray reasons = new JSONArray();
        
        int iStatus = objReason.NGRM_GetListOfReasons();
        
        resultObject.put("Status", iStatus);
        
        // A failed call has no "Reasons" key, so a reader has to check Status before using it.
        if(iStatus != 0)
        {
            resultObject.put("Error", objReason.m_objRMSException.getm_strErrDescription());
        }
        else
        {
            // An empty m_vectList yields an empty Reasons array with status 0.
            for (int i = 0; i < objReason.m_vectList.size(); i++)
            {
                JSONObject jsonObj = new JSONObject();
                
                RMReason_Base objReasonTemp = new RMReason_Base();
                
                objReasonTemp = (RMReason_Base) objReason.m_vectList.get(i);
                
                jsonObj.put("ReasonId", objReasonTemp.getM_iReasonID());
                jsonObj.put("ReasonName", objReasonTemp.getM_strReason());
                
                reasons.put(jsonObj);
            }
            
            resultObject.put("Reasons", reasons);
        }
         
        return resultObject.toString();
    }
}
