/*
 * Sets a pick-list value on a data class field through two server calls made one after the other.
 * All of the work is in generateOutputParameterlist. It reads the data class index, field index,
 * value and action from the request, sanitizes the value and the action, and sends a first request
 * with the type argument D. Only if that call succeeds does it send a second request with F and
 * the same inputs. generateInputXml is empty, so the request XML is kept in this class's own
 * inputXML field.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class SetPickList extends ComponentBase
{
    DMSInputXml dmsInputXml=new DMSInputXml();
    /**
     * Holds the request XML built most recently; it is overwritten before the second call.
     */
    String inputXML = "";

    @Override
    public void generateInputXml() throws Exception {

    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session,"odadmingen");
        String dataclassIndex= request.getParameter("DataClassIndex");
        String dataFieldId ="";
        String dataFieldName ="";
        String dataFieldType ="";
        JSONObject jsonObject = new JSONObject();
        String dataFieldValue="";

        dataFieldId =request.getParameter("dataFieldIndex");
        dataFieldValue =request.getParameter("fieldValue");
               // The value and the action go through CustomEncoder before being placed in the
               // request XML, while the data class and field indexes are used exactly as received.
               dataFieldValue=CustomEncoder.TO_SANITIZE_STRING(dataFieldValue);
        String actionType =request.getParameter("actionType");
               actionType=CustomEncoder.TO_SANITIZE_STRING(actionType);

        inputXML = dmsInputXml.setPickList(sessionBean.getCabinetName(), sessionBean.getUserDbId(), dataclassIndex, "D", dataFieldId, dataFieldValue, actionType, "Y");
        String retSetDataXml="";
        try{
            retSetDataXml = sessionBean.execute(inputXML);
        }
        catch(Exception e)
        {
            jsonObject.put("Status",e.getMessage());
            return jsonObject.toString();
        }
        DMSXmlResponse xmlSetPickListResponse=new DMSXmlResponse(retSetDataXml);
        // If the first call fails, the second request is never sent and the Error text is returned
        // under Status.
        if (xmlSetPickListResponse.getVal("Status").equals("0") )
        {
            // Status is filled before the second call, so when both calls succeed the result
            // carries two keys: Status with the general success text and Status1 with the
            // pick-list text.
            jsonObject.put("Status", adminGenRSB.getString("Success"));
            inputXML = dmsInputXml.setPickList(sessionBean.getCabinetName(), sessionBean.getUserDbId(), dataclassIndex, "F", dataFieldId, dataFieldValue, actionType, "Y");
            String retSetDataXml2="";
            try{
                retSetDataXml2 = sessionBean.execute(inputXML);
            }
            catch(Exception e)
            {
                // If the second call fails, Status is overwritten with the failure, so the earlier
                // success text is not returned.
                jsonObject.put("Status",e.getMessage());
                return jsonObject.toString();
            }
            DMSXmlResponse xmlSetPickListResp=new DMSXmlResponse(retSetDataXml2);
            if(xmlSetPickListResp.getVal("Status").equals("0")){
                jsonObject.put("Status1", adminGenRSB.getString("PickList_Set_Successfully"));
                return jsonObject.toString();
            }
            else {
                jsonObject.put("Status",xmlSetPickListResp.getVal("Error"));
                return jsonObject.toString();
            }

        }
        else {
            jsonObject.put("Status",xmlSetPickListResponse.getVal("Error"));
            return jsonObject.toString();
        }
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }

}
