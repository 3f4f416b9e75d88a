/*
 * Fetches the properties of one document and returns its data definition and index fields as a
 * JSON array. initializeObject stores the request and session objects. generateInputXml builds the
 * property request for the documentIndex parameter into inputXml. generateOutputParameterlist then
 * executes that request and flattens the reply into JSON.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class docDataProperty extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
        DMSInputXml dmsInputXml = new DMSInputXml();
        // documentIndex goes in exactly as read from the request, with flag "Y" and null for two
        // other arguments.
        inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(),
                null,
                request.getParameter("documentIndex"),
                "Y",
                null);
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        String retXml = sessionBean.execute(inputXml);
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        String dataDef = outputXml.getVal("DataDefinition");
        // The DataDefinition element is parsed as a separate XML response before Status is
        // checked. The Fields list comes from this inner response, not the outer one.
        DMSXmlResponse dataDefXml = new DMSXmlResponse(dataDef);
        if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            return (new JSONObject().put("Status", outputXml.getVal("Error"))).toString();
        } else {
            DMSXmlList fieldsList = dataDefXml.createList("Fields", "Field");
            JSONArray jsonArray = new JSONArray();
            // The array always starts with a DataDefIndex object and an AccessType object. A
            // DataDefName/Owner object follows only when DataDefIndex is not "0", and then comes
            // one object per field. For example, DataDefIndex "0" with two fields gives four
            // elements.
            jsonArray.put(new JSONObject().put("DataDefIndex", outputXml.getVal("DataDefIndex")));
            jsonArray.put(new JSONObject().put("AccessType", outputXml.getVal("AccessType")));
            if (!outputXml.getVal("DataDefIndex").equalsIgnoreCase("0")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("DataDefName", outputXml.getVal("DataDefName"));
                jsonObject1.put("Owner", outputXml.getVal("Owner"));
                jsonArray.put(jsonObject1);
            }
            fieldsList.reInitialize();
            // Each pass copies the seven Index* values of the current Field and ends with skip()
            // to move the cursor on to the next one.
            while (fieldsList.hasMoreElements()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("IndexId", fieldsList.getVal("IndexId"));
                jsonObject.put("IndexName", fieldsList.getVal("IndexName"));
                jsonObject.put("IndexType", fieldsList.getVal("IndexType"));
                jsonObject.put("IndexLength", fieldsList.getVal("IndexLength"));
                jsonObject.put("IndexValue", fieldsList.getVal("IndexValue"));
                jsonObject.put("IndexAttribute", fieldsList.getVal("IndexAttribute"));
                jsonObject.put("IndexFlag", fieldsList.getVal("IndexFlag"));
                jsonArray.put(jsonObject);
                fieldsList.skip();
            }
            return jsonArray.toString();
        }
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        // OptionalParameters is handled as in the other components: absent, empty or literal
        // "null" values are ignored, and otherwise each non-empty comma-separated token is added
        // to requiredParameters.
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer optionalParams = new StringTokenizer(optionalParam, ",");
            while (optionalParams.hasMoreElements()) {
                requiredParameters.add((String) optionalParams.nextElement());
            }
        }
    }
}
