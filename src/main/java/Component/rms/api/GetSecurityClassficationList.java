/*
 * Lists security classifications as JSON, passing order criterion 1 and descending order "D" to
 * NGRM_GetListOfSecurityClassification. Each entry of m_arrList becomes a map with id, level and
 * name under "searchResult". The entries are counted as they are added, and both count keys carry
 * that total. On a nonzero result only the main code and the error subject are returned.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.classification.RMSecurityClassification;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMSecurityClassification_Base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetSecurityClassficationList extends ComponentBase {

    public GetSecurityClassficationList() {
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean ewSessionBean, HttpSession httpSession) throws Exception {
        this.request = request;
        this.sessionBean = ewSessionBean;
        this.session = httpSession;
    }

    @Override
    public void generateInputXml() throws Exception {

    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        JSONObject resultObj = new JSONObject();
        int result = -1;
        // The counter is local to one call and ends equal to itemList.size().
        AtomicInteger classficationCount = new AtomicInteger();
        int iOrderBy = 1;
        String strSortOrder = "D";
        RMSecurityClassification rmObject = new RMSecurityClassification(((RMSSession) this.session.getAttribute("rmsSession")));
        ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();

        result = rmObject.NGRM_GetListOfSecurityClassification(iOrderBy, strSortOrder);

        if (result == 0) {
            // Entries keep the order the API returned them in; an empty list gives counts of 0 and
            // an empty searchResult.
            for (RMSecurityClassification_Base classification : rmObject.m_arrList) {
                HashMap<String, Object> scItem = new HashMap<>();

                scItem.put("securityClassificationId", classification.getm_iSCID());
                scItem.put("securityClassificationLevel", classification.getm_iSecurityClassificationLevel());
                scItem.put("securityClassificationName", classification.getm_strSecurityClassificationName());
                itemList.add(scItem);
                classficationCount.getAndIncrement();
            }

            resultObj.put("noOfItemsFetched", classficationCount.get());
            resultObj.put("totalNumberOfItems", classficationCount.get());
            resultObj.put("searchResult", itemList);
            return resultObj.toString();
        } else {
            resultObj.put("code", String.valueOf(rmObject.m_objRMSException.getm_iMainCode()));
            // Only the error subject is returned in the description; the error description text is
            // not added.
            resultObj.put("description", rmObject.m_objRMSException.getm_strErrSubject());
        }
        return resultObj.toString();
    }
}
