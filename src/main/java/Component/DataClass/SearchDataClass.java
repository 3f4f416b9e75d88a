/*
 * Looks up the index of a data definition from its name. initializeObject stores the request,
 * session bean and session, and queues any optional parameter names. generateInputXml reads the
 * name from the JSON held in the JSONRequest request attribute and builds a lookup request.
 * generateOutputParameterlist sends that request through the session bean and turns the reply into
 * a one-key JSON string. Both generate methods use the shared inputXml field, so the input must be
 * built before the output is asked for.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchDataClass extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception
    {
        DMSInputXml dmsInputXml = new DMSInputXml();

        // The JSON comes from a request attribute rather than a parameter, so whatever sets
        // JSONRequest must run first, and getString throws if dataDefName is absent.
        JSONObject jsonObject =new JSONObject(request.getAttribute("JSONRequest").toString());
        String dataDefName  = jsonObject.getString("dataDefName");
        inputXml=dmsInputXml.getGetDataDefIdForNameXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), dataDefName );

    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
        String searchDataClassResponse = "";
        JSONObject statusMessage=new JSONObject();
        DMSXmlResponse dataClassResponse;

        try
        {
            searchDataClassResponse = sessionBean.execute(inputXml);
            dataClassResponse = new DMSXmlResponse(searchDataClassResponse);
        }
        catch(Exception e)
        {

            // A failed call or an unparseable reply is reported under Status with the exception
            // message instead of being rethrown.
            statusMessage.put("Status",e.getMessage());
            return statusMessage.toString();
        }


        // Any status other than 0 counts as an error, and the server's Error text is returned
        // under the key Error.
        if (!dataClassResponse.getVal("Status").equalsIgnoreCase("0"))
        {
            return new JSONObject().put("Error", dataClassResponse.getVal("Error")).toString();
        }


        return new JSONObject().put("DataDefIndex", dataClassResponse.getVal("DataDefIndex")).toString();



    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean , HttpSession session) throws Exception
    {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

        String optionalParam = this.request.getParameter("OptionalParameters");

        // A missing value, an empty value and the literal text null are all skipped; a value such
        // as a,b adds a and then b.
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
