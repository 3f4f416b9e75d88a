/*
 * Sends a check-in/check-out request for one document and returns that document's name.
 * generateInputXml stores the DocIndex parameter and builds an index list from it and ISIndex. It
 * wraps that list in a request stamped with the session's current date and time.
 * generateOutputParameterlist executes the request and reads DocumentName from the Document
 * entries under Documents in the reply. initializeObject must run first, because both methods read
 * the request and session bean it stores; it also queues optional parameter names from a
 * comma-separated list.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Checkoutdoc  extends ComponentBase
{
    String DocIndex;
    DMSInputXml dmsInputXml;
    DMSInputXml inputXml1;
    @Override
    public void generateInputXml() throws Exception
    {
        DocIndex = request.getParameter("DocIndex");
        String ISIndex = request.getParameter("ISIndex");
        dmsInputXml=new DMSInputXml();
        // Only DocIndex and ISIndex are supplied, and the other five arguments are passed as null.
        String documentList = dmsInputXml.getCheckinCheckoutIndexList(DocIndex, ISIndex, null, null, null, null, null);
        inputXml = dmsInputXml.getCheckinCheckoutExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), "1000", "Y", "N", documentList);

    }



    @Override
    public String generateOutputParameterlist() throws Exception
    {
        String outputxml ="";
        JSONObject statusMessage=new JSONObject();
        JSONObject jsonObject=new JSONObject();


        try
        {
            // Parsing and the list lookup sit inside the try, so a failure in any of these steps
            // returns a Status JSON carrying the exception message instead of throwing.
            outputxml= sessionBean.execute(inputXml);
            DMSXmlResponse checkoutResponse = new DMSXmlResponse(outputxml);
            DMSXmlList dmsxmlList=checkoutResponse.createList("Documents","Document");
            jsonObject.put("DocumentName",dmsxmlList.getVal("DocumentName"));
        }
        catch(Exception e)
        {

            statusMessage.put("Status",e.getMessage());
            return statusMessage.toString();
        }
        return jsonObject.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean , HttpSession session) throws Exception
    {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

        String optionalParam = this.request.getParameter("OptionalParameters");

        // A missing value, an empty value and the literal text null are all skipped; any other
        // value is split on commas.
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
