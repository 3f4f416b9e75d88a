/*
 * Fetches a document's properties and flattens them into a JSON array. generateInputXml builds a
 * property request for the DocIndex parameter. generateOutputParameterlist executes it and emits
 * one object with the data definition index, the definition name and ISIndex. After that it adds
 * one object for each field of the data definition. Both methods read the request and session bean
 * stored by initializeObject, which also collects optional parameter names.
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

public class DocumentPropertyNew extends ComponentBase {

    DMSInputXml dmsInputXml=new DMSInputXml();

    @Override
    public void generateInputXml() throws Exception
    {


        String docIndex = request.getParameter("DocIndex");
        String yesFlag = "Y";

        // The empty strings and the Y flag are the same on every call, and only the document index
        // comes from the request.
        inputXml=dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),"", docIndex, yesFlag, "");
    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
        String emptyValue="";
        JSONObject statusMessage=new JSONObject();
        DMSXmlResponse response;

        try
        {
            String xml= sessionBean.execute(inputXml);
            response=new DMSXmlResponse(xml);

        }
        catch(Exception e)
        {

            statusMessage.put("Status",e.getMessage());
            return statusMessage.toString();
        }
        // Fields are read from the Field elements nested under DataDefinition in the reply.
        DMSXmlList fieldList=response.createList("DataDefinition","Field");

        JSONArray resultArray = new JSONArray();
        JSONObject docInfo = new JSONObject();
        docInfo.put("DataDefIndex", response.getVal("DataDefIndex"));
        docInfo.put("DataDefName", response.getVal("DataDefName"));
        docInfo.put("ISIndex", response.getVal("ISIndex"));
        // The header object is always at index 0, so fields start at index 1; a document with no
        // fields gives a one-element array.
        resultArray.put(docInfo);

        // The cursor is reset before the loop, and skip moves it to the next Field once that
        // field's four values are copied.
        fieldList.reInitialize(true);
        while(fieldList.hasMoreElements(true))
        {
            JSONObject fieldInfo = new JSONObject();

            fieldInfo.put("IndexId", fieldList.getVal("IndexId"));
            fieldInfo.put("IndexName", fieldList.getVal("IndexName"));
            fieldInfo.put("IndexValue", fieldList.getVal("IndexValue"));
            fieldInfo.put("IndexType", fieldList.getVal("IndexType"));
            resultArray.put(fieldInfo);
            fieldList.skip(true);
        }


        return resultArray.toString();

    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean , HttpSession session) throws Exception
    {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

        String optionalParam = this.request.getParameter("OptionalParameters");

        if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
        {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");

            while(tokenizer.hasMoreElements())
            {
                requiredParameters.add((String) tokenizer.nextElement());
            }
        }

    }

}
