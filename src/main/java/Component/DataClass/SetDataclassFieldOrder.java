/*
 * Applies a new field order to a data class. generateInputXml builds the request from the
 * DataFieldOrder and DataclassIndex parameters. generateOutputParameterlist executes it through
 * the session bean and reports, under the single key Status, either a localized success text or
 * the server's error. initializeObject only stores the request, session bean and session that the
 * other two methods read, so it has to run first.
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

public class SetDataclassFieldOrder extends ComponentBase
{
    DMSInputXml dmsInputXml=new DMSInputXml();

    @Override
    public void generateInputXml() throws Exception
    {
        String dataFieldOrder =request.getParameter("DataFieldOrder");
        String dataclassIndex=request.getParameter("DataclassIndex");
        inputXml = dmsInputXml. setDataClassFieldOrder(sessionBean.getCabinetName(),sessionBean.getUserDbId(),
                dataclassIndex,dataFieldOrder);
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        // The bundle is loaded before the call so the success text can be looked up, and a missing
        // Success_Field_Order key makes getString throw.
        ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");
        String orderDataXml = "";
        JSONObject jsonObject = new JSONObject();
        try{
            orderDataXml = sessionBean.execute(inputXml);
        }
        catch(Exception e)
        {
            jsonObject.put("Status",e.getMessage());
            return jsonObject.toString();
        }
        DMSXmlResponse xmlOrderdataResponse=new DMSXmlResponse(orderDataXml);
        // With the literal on the left, a null status would give false here and lead to the error
        // branch instead of throwing.
        if (("0").equals(xmlOrderdataResponse.getVal("Status")))
        {
            jsonObject.put("Status", adminGenRSB.getString("Success_Field_Order"));
            return jsonObject.toString();
        }
        else{
            jsonObject.put("Status",xmlOrderdataResponse.getVal("Error"));
            return jsonObject.toString();
        }
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }

}
